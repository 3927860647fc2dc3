package elrono.resources;

/**
   * Dummy implementation of a logger that simply does nothing. *
 */
public class LoggerBase
{

  /**
   * Dummy implementation. *
   * @param category
   * @param message
   */
  public void logMessage(String category, String message)
  {
  }

  /**
   * Dummy implementation. *
   * @param category
   * @param message
   */
  public void logWarning(String category, String message)
  {
  }

  /**
   * Dummy implementation.
   * @param category
   * @param message
   */
  public void logError(String category, String message)
  {
  }

}
