/*
 * Holds one zone's labels, codes, UTC offset, map position and two daylight-saving periods, given
 * as four date strings. The constructor resolves the label indices through Strings and marks the
 * entry invalid when any date is empty or starts with "nan"; every DST query then returns early.
 * isDstNow, getStartLabel and getEndLabel compare the current time with dates built by
 * parseCalendar. The labels render the next upcoming boundary through formatDate.
 */
import java.util.Calendar;

// Class represting a timezone.
public final class TimeZoneEntry
{
  private String nameLabel = "";
  private String countryLabel = "";
  private String cityCode = "";
  private String countryCode = "";
  private String utcOffset = "";
  /**
   * Cleared only by the constructor on unusable dates; nothing else changes it.
   */
  private boolean valid = true;
  /**
   * Each date string is read by position: day at chars 0-1, month at 3-4, year at 6-9, hour at
   * 11-12.
   */
  private String firstDstStart = "";
  private String firstDstEnd = "";
  private String secondDstStart = "";
  private String secondDstEnd = "";
  
  // Map positions are stored shifted by 4; the getters subtract it.
  private int mapX = 0;
  private int mapY = 0;
  
  public TimeZoneEntry(int index, int nameLabelIndex, int countryLabelIndex, String cityCode, String countryCode, String utcOffset, int mapX, int mapY, String firstStartDate, String firstEndDate, String secondStartDate, String secondEndDate)
  {
    nameLabel = Strings.get(nameLabelIndex);
    countryLabel = Strings.get(countryLabelIndex);
    this.cityCode = cityCode;
    this.countryCode = countryCode;
    this.utcOffset = utcOffset;
    this.mapX = mapX;
    this.mapY = mapY;
    firstDstStart = firstStartDate;
    firstDstEnd = firstEndDate;
    secondDstStart = secondStartDate;
    secondDstEnd = secondEndDate;

    // Either check failing leaves valid false, which keeps Integer.parseInt in parseCalendar and
    // formatDate from being reached with these strings.
    if (firstDstStart.startsWith("nan") || firstDstEnd.startsWith("nan") || secondDstStart.startsWith("nan") || secondDstEnd.startsWith("nan"))
      valid = false;
    if (firstDstStart.length() == 0 || firstDstEnd.length() == 0 || secondDstStart.length() == 0 || secondDstEnd.length() == 0)
      valid = false;
  }

  public final String getNameLabel()
  {
    return nameLabel;
  }
  
  public final String getCountryLabel()
  {
    return countryLabel;
  }
  
  public final String getCityCode()
  {
    return cityCode;
  }
  
  public final String getCountryCode()
  {
    return countryCode;
  }
  
  public final String getUtcOffset()
  {
    return utcOffset;
  }
  
  public final int getMapX()
  {
    return mapX - 4;
  }
  
  public final int getMapY()
  {
    return mapY - 4;
  }
  
  public final boolean isValid()
  {
    return valid;
  }
  
  /**
   * The checks assume the four dates are in ascending order. The time from firstDstStart up to
   * firstDstEnd, and from secondDstStart up to secondDstEnd, counts as true. Each test relies on
   * the earlier ones having failed, so keep this order.
   */
  public final boolean isDstNow()
  {
    // Invalid entries never report DST, and no parsing happens.
    if (valid == false)
      return false;
    
    Calendar cal = Calendar.getInstance();
    if (cal.before(parseCalendar(firstDstStart)) == true)
      return false;
    if (cal.before(parseCalendar(firstDstEnd)) == true)
      return true;
    if (cal.before(parseCalendar(secondDstStart)) == true)
      return false;
    if (cal.before(parseCalendar(secondDstEnd)) == true)
      return true;
    
    return false;
  }
  
  public final String getStartLabel()
  {
    if (valid == false)
      return "---";
    
    Calendar cal = Calendar.getInstance();
    // Returns the earliest start still in the future; once both starts have passed the placeholder
    // is shown, even while the second period is running.
    if (cal.before(parseCalendar(firstDstStart)) == true)
      return formatDate(firstDstStart);
    if (cal.before(parseCalendar(secondDstStart)) == true)
      return formatDate(secondDstStart);
  
    return "---";
  }
  
  public final String getEndLabel()
  {
    if (valid == false)
      return "---";
    
    Calendar cal = Calendar.getInstance();
    // Ends follow the same scheme: during the first period this yields the first end, and between
    // the periods it yields the second end.
    if (cal.before(parseCalendar(firstDstEnd)) == true)
      return formatDate(firstDstEnd);
    if (cal.before(parseCalendar(secondDstEnd)) == true)
      return formatDate(secondDstEnd);
    
    return "---";
  }
  
  // Fills day, month and year of the date string into the localized DD/MM/YYYY pattern.
  private static String formatDate(String date)
  {
    // Strings.get(2) is the localized pattern; only the first occurrence of each placeholder is
    // replaced, and a missing placeholder drops that field.
    String timeFormat = Strings.get(2);
    int index = 0;

    // Parsing to int drops leading zeros, so a day field of 05 is written as 5; the same holds for
    // the month.
    int day = Integer.parseInt(date.substring(0, 2));
    if ((index = timeFormat.indexOf("DD")) != -1)
      timeFormat = timeFormat.substring(0, index) + day + timeFormat.substring(index + 2);
    
    int month = Integer.parseInt(date.substring(3, 5));
    if ((index = timeFormat.indexOf("MM")) != -1)
      timeFormat = timeFormat.substring(0, index) + month + timeFormat.substring(index + 2);

    int year = Integer.parseInt(date.substring(6, 10));
    if ((index = timeFormat.indexOf("YYYY")) != -1)
      timeFormat = timeFormat.substring(0, index) + year + timeFormat.substring(index + 4);
    
    return timeFormat;
  }
  
  private static Calendar parseCalendar(String date)
  {
    // Starts from the current instant, then overwrites year, month, day and hour from the string
    // and zeroes the minute.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, Integer.parseInt(date.substring(6, 10)));
    // Calendar months are zero-based, so a month field of 03 becomes 2.
    cal.set(Calendar.MONTH, Integer.parseInt(date.substring(3, 5)) - 1);
    cal.set(Calendar.DATE, Integer.parseInt(date.substring(0, 2)));
    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(11, 13)));
    cal.set(Calendar.MINUTE, 0);    
    return cal;
  }  
}
