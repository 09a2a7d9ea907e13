import java.util.Calendar;

// Class represting a timezone.
public final class TimeZoneEntry
{
  private String nameLabel = "";
  private String zoneLabel = "";
  private String city = "";
  private String country = "";
  private String utcOffset = "";
  private boolean valid = true;
  private String stdStart = "";
  private String stdEnd = "";
  private String dstStart = "";
  private String dstEnd = "";
  
  // Offsets are stored shifted by 4; the getters subtract it.
  private int standardOffset = 0;
  private int dstOffset = 0;
  
  /**
   * Date strings hold day at 0-2, month at 3-5, year at 6-10 and hour at 11-13. They must be at
   * least 13 characters when valid, or parsing throws.
   */
  public TimeZoneEntry(int index, int nameLabelIndex, int zoneLabelIndex, String cityName, String countryName, String utcOffset, int standardGmtOffset, int dstGmtOffset, String stdStartDate, String stdEndDate, String dstStartDate, String dstEndDate)
  {
    nameLabel = Strings.get(nameLabelIndex);
    zoneLabel = Strings.get(zoneLabelIndex);
    city = cityName;
    country = countryName;
    this.utcOffset = utcOffset;
    standardOffset = standardGmtOffset;
    dstOffset = dstGmtOffset;
    stdStart = stdStartDate;
    stdEnd = stdEndDate;
    dstStart = dstStartDate;
    dstEnd = dstEndDate;

    // Any "nan" or empty date marks the zone invalid. isDstNow then returns false and both labels
    // return "---".
    if (stdStart.startsWith("nan") || stdEnd.startsWith("nan") || dstStart.startsWith("nan") || dstEnd.startsWith("nan"))
      valid = false;
    if (stdStart.length() == 0 || stdEnd.length() == 0 || dstStart.length() == 0 || dstEnd.length() == 0)
      valid = false;
  }

  public final String getNameLabel()
  {
    return nameLabel;
  }
  
  public final String getZoneLabel()
  {
    return zoneLabel;
  }
  
  public final String getCity()
  {
    return city;
  }
  
  public final String getCountry()
  {
    return country;
  }
  
  public final String getUtcOffset()
  {
    return utcOffset;
  }
  
  public final int getStandardOffset()
  {
    // A stored 9 reads as 5.
    return standardOffset - 4;
  }
  
  public final int getDstOffset()
  {
    return dstOffset - 4;
  }
  
  public final boolean isValid()
  {
    return valid;
  }
  
  /**
   * The checks assume the four dates are in ascending order. The time from stdStart up to stdEnd,
   * and from dstStart up to dstEnd, counts as true. Each test relies on the earlier ones having
   * failed, so keep this order.
   */
  public final boolean isDstNow()
  {
    if (valid == false)
      return false;
    
    Calendar cal = Calendar.getInstance();
    if (cal.before(parseCalendar(stdStart)) == true)
      return false;
    if (cal.before(parseCalendar(stdEnd)) == true)
      return true;
    if (cal.before(parseCalendar(dstStart)) == true)
      return false;
    if (cal.before(parseCalendar(dstEnd)) == true)
      return true;
    
    return false;
  }
  
  /**
   * Returns the next start still ahead, or "---" once both have passed.
   */
  public final String getStartLabel()
  {
    if (valid == false)
      return "---";
    
    Calendar cal = Calendar.getInstance();
    if (cal.before(parseCalendar(stdStart)) == true)
      return formatDate(stdStart);
    if (cal.before(parseCalendar(dstStart)) == true)
      return formatDate(dstStart);
  
    return "---";
  }
  
  /**
   * Returns the next end still ahead, or "---" once both have passed.
   */
  public final String getEndLabel()
  {
    if (valid == false)
      return "---";
    
    Calendar cal = Calendar.getInstance();
    if (cal.before(parseCalendar(stdEnd)) == true)
      return formatDate(stdEnd);
    if (cal.before(parseCalendar(dstEnd)) == true)
      return formatDate(dstEnd);
    
    return "---";
  }
  
  // Fills day, month and year of the date string into the localized DD/MM/YYYY pattern.
  private static String formatDate(String date)
  {
    String timeFormat = Strings.get(2);
    int index = 0;

    // Parsing drops leading zeros, so "05" and "03" fill in as "5" and "3". Only the first
    // occurrence of each placeholder is replaced, and a missing placeholder is skipped.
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
    // Starts from the current time, so seconds and milliseconds keep their current values. Only
    // minutes are zeroed.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, Integer.parseInt(date.substring(6, 10)));
    // Calendar months are zero-based, so "03" becomes 2.
    cal.set(Calendar.MONTH, Integer.parseInt(date.substring(3, 5)) - 1);
    cal.set(Calendar.DATE, Integer.parseInt(date.substring(0, 2)));
    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(11, 13)));
    cal.set(Calendar.MINUTE, 0);    
    return cal;
  }  
}
