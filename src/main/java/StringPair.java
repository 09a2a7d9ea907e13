// String pair class.
public final class StringPair
{
  private String key = "";
  private String value = "";
  
  /**
   * Stores both references as passed with no checks, so a null argument is what the getters
   * return.
   */
  public StringPair(String key, String value)
  {
    this.key = key;
    this.value = value;
  }
  
  public final String getKey()
  {
    return key;
  }
  
  public final String getValue()
  {
    return value;
  }
}
