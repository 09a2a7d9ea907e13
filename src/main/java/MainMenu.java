/*
 * Shows a four-row menu and routes the chosen row to the clock: the city picker, the time zone
 * screen, options or help. Back closes the menu through closeMenu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {
    
    private WorldClock clock = null;
    
    private Command backCommand   = new Command(Strings.get(1), Command.BACK, 0);
    private Command selectCommand = new Command(Strings.get(8), Command.ITEM, 0);
    
    /**
     * These defaults match append order; the constructor overwrites them with the indexes append
     * returns, so dispatch follows the real row positions.
     */
    private int firstItem  = 0;
    private int secondItem = 1;
    private int thirdItem  = 2;
    private int fourthItem = 3;
    
    public MainMenu(WorldClock clock) {
        
        super(Strings.get(158), List.IMPLICIT);
        
        this.clock = clock;
        
        this.addCommand(backCommand);
        this.setSelectCommand(selectCommand);
        this.setCommandListener(this);
        
        firstItem  = this.append(Strings.get(147), null);
        secondItem = this.append(Strings.get(161), null);
        thirdItem  = this.append(Strings.get(155), null);
        fourthItem = this.append(Strings.get(5), null);
        
    }
    
    /**
     * Choosing a row fires selectCommand, because it replaces the implicit list's default select
     * command.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if(cmd == backCommand) {
            clock.closeMenu();
        }
        else if(cmd == selectCommand) {
            // Each branch compares the highlighted row with an index recorded at append time; a
            // row matching none of them does nothing.
            if(this.getSelectedIndex() == firstItem) {
                clock.showCityPicker();
            }
            else if(this.getSelectedIndex() == secondItem) {
                clock.showTimeZoneScreen();
            }
            else if(this.getSelectedIndex() == thirdItem) {
                clock.showOptions();
            }
            else if(this.getSelectedIndex() == fourthItem) {
                clock.showHelp();
            }
        }
    }
    
}
