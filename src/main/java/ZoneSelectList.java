/*
 * Shows the same city list as the picker, but bound to a slot number fixed at construction. Select
 * stores the chosen entry into that slot through setSelectedCity. The info command opens
 * showCityDetail returning to this list, and back calls closeCitySelectScreen. Rows are appended
 * in getAllCities order, and the stored Vector is indexed by the selected row to recover the
 * entry.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Time zones selection menu (selectable time zones).
public final class ZoneSelectList extends List implements CommandListener
{
  private WorldClock clock = null;
  private Command backCommand = new Command(Strings.get(1), Command.BACK, 0);
  private Command selectCommand = new Command(Strings.get(8), Command.ITEM, 0);
  private Command infoCommand = new Command(Strings.get(3), Command.ITEM, 1);
  private int slot;
  private Vector zones = null;
  
  public ZoneSelectList(WorldClock clock, int slot)
  {
    super(Strings.get(160), List.IMPLICIT);
    this.clock = clock;
    // The slot is passed unchanged to setSelectedCity.
    this.slot = slot;
    addCommand(backCommand);
    addCommand(infoCommand);
    setSelectCommand(selectCommand);
    setCommandListener(this);
    zones = this.clock.getAllCities();
    int size = zones.size();
    for (int index = 0; index < size; index++)
    {
      TimeZoneEntry zone = (TimeZoneEntry)zones.elementAt(index);
      append(zone.getNameLabel(), null);
    }
  }
  
  public final void commandAction(Command c, Displayable d)
  {
    if (c == backCommand)
    {
      clock.closeCitySelectScreen();
      return;
    }
    
    if (c == selectCommand)
    {
      // Row index and Vector index coincide because rows were appended in Vector order; an empty
      // list gives -1 and elementAt throws.
      TimeZoneEntry zone = (TimeZoneEntry)zones.elementAt(getSelectedIndex());
      clock.setSelectedCity(zone, slot);
      return;
    }
    
    if (c == infoCommand)
    {
      TimeZoneEntry zone = (TimeZoneEntry)zones.elementAt(getSelectedIndex());
      clock.showCityDetail(zone, this);
      return;
    }
  }
}
