/*
 * Static helpers whose only shared state is the id counter. The alias methods all delegate to
 * format, toHex or isClose, so changing those changes every alias.
 */
package elrono.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Number formatting shared by the toolkit and the viewer: whole numbers padded with leading
 * zeros, decimal numbers rounded to a fixed count of fraction digits (with a '.' separator),
 * hexadecimal tags, and tolerant comparison of floating point values.
 */
public final class NumberFormatter
{
  /**
   * Starts at 0, so the first nextId returns 1; AtomicLong keeps values distinct across threads.
   */
  private static final AtomicLong ids = new AtomicLong();

  private NumberFormatter()
  {
  }

  /**
   * Whole number as decimal text padded with leading zeros to at least the given width.
   */
  public static String format(long value, int width)
  {
    String digits = Long.toString(Math.abs(value));
    StringBuilder sb = new StringBuilder();
    if (value < 0)
      sb.append('-');
    // The sign is not counted in the width: format(-42, 5) gives "-00042". A width no greater than
    // the digit count adds no zeros.
    for (int i = digits.length(); i < width; i++)
      sb.append('0');
    return sb.append(digits).toString();
  }

  /**
   * Decimal number rounded half up to the given count of fraction digits.
   */
  public static String format(double value, int decimals)
  {
    if (Double.isNaN(value) || Double.isInfinite(value))
      return Double.toString(value);
    // Going through Double.toString rounds the shortest decimal text of the double, not its exact
    // binary value, so 2.345 to 2 decimals gives "2.35". A negative decimals count is treated as
    // 0.
    BigDecimal bd = new BigDecimal(Double.toString(value)).setScale(Math.max(0, decimals), RoundingMode.HALF_UP);
    if (bd.signum() == 0)
      bd = bd.abs();
    // toPlainString never uses exponent notation, so 1.0E10 with 1 decimal gives "10000000000.0".
    return bd.toPlainString();
  }

  public static String zeroPad(long value, int width)
  {
    return format(value, width);
  }

  public static String pad(long value, int width)
  {
    return format(value, width);
  }

  public static String padNumber(long value, int width)
  {
    return format(value, width);
  }

  public static String toPaddedString(long value, int width)
  {
    return format(value, width);
  }

  public static String formatPadded(long value, int width)
  {
    return format(value, width);
  }

  /**
   * Upper case hexadecimal text padded with leading zeros to the given width, as in DICOM tags
   * ("0028,0010").
   */
  public static String toHex(long value, int width)
  {
    // A negative value gives its two's complement in 16 hex digits, which is longer than a width
    // of 4 and is not cut.
    String hex = Long.toHexString(value).toUpperCase();
    StringBuilder sb = new StringBuilder();
    for (int i = hex.length(); i < width; i++)
      sb.append('0');
    return sb.append(hex).toString();
  }

  public static String toHexString(long value, int width)
  {
    return toHex(value, width);
  }

  public static String formatHex(long value, int width)
  {
    return toHex(value, width);
  }

  /**
   * True when a and b differ by no more than epsilon.
   */
  public static boolean isClose(double a, double b, double epsilon)
  {
    // The test is inclusive: a difference equal to epsilon counts as close. A NaN on either side
    // always gives false.
    return Math.abs(a - b) <= epsilon;
  }

  public static boolean approxEquals(double a, double b, double epsilon)
  {
    return isClose(a, b, epsilon);
  }

  public static boolean approximatelyEqual(double a, double b, double epsilon)
  {
    return isClose(a, b, epsilon);
  }

  /**
   * Next number of a sequence that is unique within this run.
   */
  public static long nextId()
  {
    return ids.incrementAndGet();
  }

  /**
   * The current time in milliseconds.
   */
  public static long currentTime()
  {
    return System.currentTimeMillis();
  }
}
