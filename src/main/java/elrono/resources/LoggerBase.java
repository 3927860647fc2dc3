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

  /**
   * Same as logMessage.
   */
  public void info(String category, String message)
  {
    logMessage(category, message);
  }

  /**
   * Logs a message without a category.
   */
  public void info(String message)
  {
    logMessage("", message);
  }

  /**
   * Logs a message without a category.
   */
  public void log(String message)
  {
    logMessage("", message);
  }

  /**
   * Same as logMessage.
   */
  public void log(String category, String message)
  {
    logMessage(category, message);
  }

  /**
   * Same as logWarning.
   */
  public void warn(String category, String message)
  {
    logWarning(category, message);
  }

  /**
   * Same as logError.
   */
  public void error(String category, String message)
  {
    logError(category, message);
  }

  /**
   * Logs that an instance was exported (count files) to the target.
   */
  public void logExport(String sopInstanceUid, int count, String target)
  {
    logMessage("Export", sopInstanceUid + " (" + count + ") -> " + target);
  }

}
