/*
 * Builds a form that shows one localized text block with a single back command, and listens to
 * itself so that back returns control through the clock's closeHelp.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AboutForm extends Form implements CommandListener {
    
    private WorldClock clock = null;
	
	private Command backCommand = new Command(Strings.get(1), Command.BACK, 0);
    
    public AboutForm(WorldClock clock) {
    	
    	super(Strings.get(6));
        this.clock = clock;
    	
    	this.addCommand(backCommand);
    	
    	this.setCommandListener(this);
        
    	this.append(Strings.get(0));
    	
    }
    
    public final void commandAction(Command cmd, Displayable disp) {
    	// Commands are matched by reference to the field instance.
    	if(cmd == backCommand) {
    		clock.closeHelp();
    	}
    }
    
}
