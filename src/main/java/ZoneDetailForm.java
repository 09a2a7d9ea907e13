/*
 * Builds a read-only form describing one TimeZoneEntry: name, country, country code and UTC
 * offset, plus a DST line when the entry is valid. Back asks the owner to restore the screen
 * passed in as returnTo, so the form returns to whichever list opened it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

// Time zone details window.
public final class ZoneDetailForm extends Form implements CommandListener
{
  private Displayable returnTo = null;
  private WorldClock owner = null;
  private Command backCommand = new Command(Strings.get(1), Command.BACK, 0);
  
  public ZoneDetailForm(WorldClock owner, TimeZoneEntry zone, Displayable returnTo)
  {
    super(Strings.get(151));
    
    this.owner = owner;
    this.returnTo = returnTo;
    addCommand(backCommand);
    setCommandListener(this);
    
    append(new StringItem(Strings.get(148), zone.getNameLabel()));
    append(new StringItem(Strings.get(149), zone.getCountryLabel()));
    append(new StringItem(Strings.get(152), zone.getCountryCode()));
    
    // Strip the GMT prefix from the offset string.
    String offset = zone.getUtcOffset();
    // An offset such as GMT+2 is shown as +2; strings without the prefix pass through unchanged.
    if (offset.startsWith("GMT") == true)
      offset = offset.substring(3);
    append(new StringItem(Strings.get(157), offset));
    String tmp = "";
    if (zone.isValid() == true)
    {
      // During DST the line names the coming end; otherwise it names the next start, which can be
      // the placeholder --- when no start remains.
      if (zone.isDstNow() == true)
      {
        tmp += Strings.get(153);
        tmp += " " + zone.getEndLabel();
      }
      else
      {
        tmp += Strings.get(154);
        tmp += " " + zone.getStartLabel();
      }
      StringItem dstDate = new StringItem("", tmp);
      append(dstDate);
    }
  }

  public final void commandAction(Command c, Displayable d)
  {
    if (c == backCommand)
    {
      owner.restoreScreen(returnTo);
      return;
    }
  }
}
