/*
 * Static helpers with two pieces of shared state, the id counter and the compiled address pattern.
 * The many id names all call uniqueId, and generateUid calls createUid.
 */
package elrono.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Literal text replacement, and the unique names, identifiers and durations that the toolkit
 * and the viewer build file names and labels from.
 */
public final class StringReplacer
{
  /**
   * One counter serves every uniqueId alias, so ids from different aliases never repeat a number
   * within the run.
   */
  private static final AtomicLong counter = new AtomicLong();

  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

  private StringReplacer()
  {
  }

  /**
   * Replaces every occurrence of target in text by replacement, literally (no patterns).
   * A null text is returned as null; a null or empty target leaves the text unchanged.
   */
  public static String replace(String text, String target, String replacement)
  {
    if (text == null || target == null || target.isEmpty())
      return text;
    // String.replace treats target literally, and a null replacement removes each occurrence.
    return text.replace(target, replacement == null ? "" : replacement);
  }

  /**
   * A name that is unique within this run and, through the time part, across runs:
   * the current time in milliseconds and a running number.
   */
  public static String uniqueId()
  {
    // Gives, for example, "<millis>_5" for the fifth call of the run.
    return System.currentTimeMillis() + "_" + counter.incrementAndGet();
  }

  public static String uniqueName()
  {
    return uniqueId();
  }

  public static String uniqueString()
  {
    return uniqueId();
  }

  public static String uniqueSuffix()
  {
    return uniqueId();
  }

  public static String createUniqueId()
  {
    return uniqueId();
  }

  public static String generateId()
  {
    return uniqueId();
  }

  public static String nextId()
  {
    return uniqueId();
  }

  public static String randomSuffix()
  {
    return uniqueId();
  }

  public static String randomToken()
  {
    return uniqueId();
  }

  /**
   * A random identifier for objects of the program itself (not a DICOM UID).
   */
  public static String createUid()
  {
    // A random version 4 UUID in its 36-character text form.
    return UUID.randomUUID().toString();
  }

  public static String generateUid()
  {
    return createUid();
  }

  /**
   * A duration in milliseconds as hours, minutes and seconds, "H:MM:SS".
   */
  public static String formatDuration(long millis)
  {
    // Negative input counts as zero, and hours are neither padded nor wrapped: 3725000 ms gives
    // "1:02:05" and 90000000 ms gives "25:00:00".
    long seconds = Math.max(0L, millis) / 1000L;
    long hours = seconds / 3600L;
    long minutes = (seconds / 60L) % 60L;
    long secs = seconds % 60L;
    return hours + ":" + NumberFormatter.format(minutes, 2) + ":" + NumberFormatter.format(secs, 2);
  }

  /**
   * True for text of the form name@domain.tld.
   */
  public static boolean isValidEmail(String text)
  {
    // Surrounding blanks are trimmed before matching, and the whole text must match.
    return text != null && EMAIL.matcher(text.trim()).matches();
  }

  /**
   * The title of a load that names none.
   */
  public static String getDefaultTitle()
  {
    return "";
  }
}
