/*
 * Forwards null-safe equality to StringUtil.areEqual, so both helpers always agree.
 */
package elrono.util;

/**
 * General helpers.
 */
public final class Utils
{
  private Utils()
  {
  }

  /** Null-safe equality, as StringUtil.areEqual. */
  public static boolean isEqual(Object a, Object b)
  {
    return StringUtil.areEqual(a, b);
  }
}
