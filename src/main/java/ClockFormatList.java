/*
 * Shows a two-entry implicit list for choosing 12- or 24-hour time and preselects the entry that
 * matches the clock's current setting. Back hands control to the clock's closeOptions. The select
 * command passes 12 or 24 to showFormatAlert, depending on the highlighted entry.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// 12/24 hour format display. 
public final class ClockFormatList extends List implements CommandListener
{
  private WorldClock clock = null;
  private Command backCommand = new Command(Strings.get(1), Command.BACK, 0);
  private Command selectCommand = new Command(Strings.get(8), Command.ITEM, 0);
  private int index12h = 0;
  private int index24h = 1;
  
  public ClockFormatList(WorldClock clock)
  {
    super(Strings.get(156), List.IMPLICIT);
    this.clock = clock;
    addCommand(backCommand);
    setSelectCommand(selectCommand);
    setCommandListener(this);
    // Indices come from append's return values rather than the field defaults, so the comparisons
    // in commandAction match the real list positions.
    index12h = append(Strings.get(142), null);
    index24h = append(Strings.get(144), null);
    
    if (this.clock.isTwelveHour() == true)
      setSelectedIndex(index12h, true);
    else
      setSelectedIndex(index24h, true);
  }
  
  public final void commandAction(Command c, Displayable d)
  {
    if (c == backCommand)
    {
      clock.closeOptions();
      return;
    }
    
    if (c == selectCommand)
    {
      if (getSelectedIndex() == index12h)
      {
        clock.showFormatAlert(12);
        return;
      }
      
      if (getSelectedIndex() == index24h)
      {
        clock.showFormatAlert(24);
        return;
      }
    }
  }
}
