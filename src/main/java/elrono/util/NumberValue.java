/*
 * Wraps a cell text and parses it once at construction, so sorting needs no further parsing.
 */
package elrono.util;

/**
 * A table cell value holding a number as text (for example an instance number): shown as the
 * text, sorted by its numeric value. Text that is no number sorts after all numbers, by text.
 */
public class NumberValue implements Comparable
{
  private final String text;
  private final Double number;

  public NumberValue(String text)
  {
    // A null text is stored as empty text, so toString never returns null.
    this.text = text == null ? "" : text;
    Double n = null;
    try
    {
      // Surrounding blanks are ignored, and Double.valueOf also accepts forms such as "1e3" and
      // "NaN".
      n = Double.valueOf(this.text.trim());
    }
    catch (NumberFormatException e)
    {
      n = null;
    }
    this.number = n;
  }

  public NumberValue(int value)
  {
    this(Integer.toString(value));
  }

  public int compareTo(Object o)
  {
    NumberValue other = (NumberValue) o;
    if (number != null && other.number != null)
      return number.compareTo(other.number);
    if (number != null)
      return -1;
    if (other.number != null)
      return 1;
    return text.compareTo(other.text);
  }

  public boolean equals(Object o)
  {
    // Equality goes by the text, so "1" and "1.0" are not equal although compareTo returns 0 for
    // them.
    return o instanceof NumberValue && ((NumberValue) o).text.equals(text);
  }

  public int hashCode()
  {
    return text.hashCode();
  }

  public String toString()
  {
    return text;
  }
}
