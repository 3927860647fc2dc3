/*
 * Stateless helpers; padNumber builds the same text as NumberFormatter.format(long, int).
 */
package elrono.util;

/**
 * Null-safe comparisons and small string helpers shared by the toolkit and the viewer.
 * Two values are equal when both are null or when the first one's equals accepts the second.
 */
public final class StringUtil
{
  private StringUtil()
  {
  }

  /**
   * Null-safe equality test.
   * @param a first value, may be null
   * @param b second value, may be null
   * @return true if both are null or a.equals(b)
   */
  public static boolean areEqual(Object a, Object b)
  {
    // This catches both values null and the same object before any equals call.
    if (a == b)
      return true;
    if (a == null || b == null)
      return false;
    // The result depends on a's equals, so areEqual(a, b) and areEqual(b, a) can differ when
    // equals is not symmetric.
    return a.equals(b);
  }

  /**
   * Decimal text of value with leading zeros up to the given width.
   * A negative value keeps its sign in front of the zeros.
   */
  public static String padNumber(long value, int width)
  {
    String digits = Long.toString(Math.abs(value));
    StringBuilder sb = new StringBuilder();
    // The sign goes first and is not counted in the width: padNumber(-42, 5) gives "-00042".
    if (value < 0)
      sb.append('-');
    for (int i = digits.length(); i < width; i++)
      sb.append('0');
    return sb.append(digits).toString();
  }
}
