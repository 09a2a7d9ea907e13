/*
 * Lists every city from the clock's getAllCities in the Vector's order and keeps that Vector, so a
 * list row maps straight back to its TimeZoneEntry. Select passes the chosen entry to applyCity.
 * The details command opens showCityDetail with this list as the screen to return to, and back
 * calls closeTimeZoneScreen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Time zones selection menu (with details command).
public final class ZonePickerList extends List implements CommandListener
{
  private WorldClock clock = null;
  private Command backCommand = new Command(Strings.get(1), Command.BACK, 0);
  private Command selectCommand = new Command(Strings.get(8), Command.ITEM, 0);
  private Command detailsCommand = new Command(Strings.get(150), Command.ITEM, 1);
  private Vector zones = null;
  
  public ZonePickerList(WorldClock clock)
  {
    super(Strings.get(162), List.IMPLICIT);
    this.clock = clock;
    addCommand(backCommand);
    addCommand(detailsCommand);
    setSelectCommand(selectCommand);
    setCommandListener(this);
    // The returned Vector is stored and indexed later by selected row, so list position i must
    // match element i.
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
      clock.closeTimeZoneScreen();
      return;
    }
    
    if (c == selectCommand)
    {
      // getSelectedIndex gives the highlighted row; with an empty list it is -1 and elementAt
      // throws.
      TimeZoneEntry zone = (TimeZoneEntry)zones.elementAt(getSelectedIndex());
      // Selecting makes this the home city; no slot is passed.
      clock.applyCity(zone);
      return;
    }
    
    if (c == detailsCommand)
    {
      TimeZoneEntry zone = (TimeZoneEntry)zones.elementAt(getSelectedIndex());
      clock.showCityDetail(zone, this);
      return;
    }
  }
}
