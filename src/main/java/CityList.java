/*
 * Lists the clock's selected cities by name and can preselect one row. Its commands lead back to
 * the clock: back finishes picking, select opens the city select screen for the highlighted row,
 * and info opens a detail view of that row's entry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class CityList extends List implements CommandListener {
	
	private WorldClock clock = null;
	
	private Command backCommand = new Command(Strings.get(1), Command.BACK, 0);
	private Command chooseCommand = new Command(Strings.get(159), Command.ITEM, 0);
	private Command infoCommand = new Command(Strings.get(3), Command.ITEM, 1);
	
	private int initialIndex = -1;
	private Vector cities = null;

	public CityList(WorldClock clock, int initialIndex) {
		
		super(Strings.get(146), List.IMPLICIT);
		
		this.clock = clock;
		this.initialIndex = initialIndex;
		
		addCommand(backCommand);
		addCommand(infoCommand);
		setSelectCommand(chooseCommand);
		setCommandListener(this);
		
		// Rows are appended in vector order, so a list index is also the vector index the info
		// command reads.
		cities = this.clock.getSelectedCities();
		int citiesCount = cities.size();
		for(int i = 0; i < citiesCount; i++) {
			append(((TimeZoneEntry)cities.elementAt(i)).getNameLabel(), null);
		}
		
		// -1 means no row is preselected.
		if(this.initialIndex != -1) {
			setSelectedIndex(this.initialIndex, true);
			this.initialIndex = -1;
		}
		
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if(cmd == backCommand) {
			clock.finishCityPicker();
		}
		else if(cmd == chooseCommand) {
			// Passes this list so the city select screen can come back to it.
			clock.showCitySelectScreen(getSelectedIndex(), this);
		}
		else if(cmd == infoCommand) {
			clock.showCityDetail((TimeZoneEntry)cities.elementAt(getSelectedIndex()), this);
		}
	}	

}
