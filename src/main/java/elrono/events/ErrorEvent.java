/*
 * Carries a fixed severity and message for display; toString puts the number first, so severity 1
 * with "Disk full" gives "1: Disk full".
 */
package elrono.events;

/**
 * An error, warning or note to show to the user.
 */
public class ErrorEvent
{
  /** Severities. */
  public static final int INFORMATION = 0;
  public static final int WARNING = 1;
  public static final int ERROR = 2;

  /**
   * Not checked against the constants: any int is kept as given.
   */
  private final int severity;
  private final String message;

  /**
   * @param severity 2 error, 1 warning, 0 information
   * @param message the text to show
   */
  public ErrorEvent(int severity, String message)
  {
    this.severity = severity;
    this.message = message;
  }

  public int getSeverity()
  {
    return severity;
  }

  public String getMessage()
  {
    return message;
  }

  public String toString()
  {
    return severity + ": " + message;
  }
}
