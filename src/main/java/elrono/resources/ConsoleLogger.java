/*
 * Formats timestamped log lines and prints them to standard output and, when file output is on and
 * a writer is set, to a file. It overrides the three logging methods of LoggerBase, so that
 * class's info, log, warn and error shortcuts also end in write. getInstance creates one shared
 * instance lazily.
 */
package elrono.resources;

import java.io.File;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ConsoleLogger extends LoggerBase
{

  private static ConsoleLogger instance = null;

  private boolean fileEnabled = false;
  private boolean consoleEnabled = true;
  private String category = null;
  private File logFile = null;
  private PrintWriter fileWriter = null;

  /**
   * Synchronized so that two threads calling this first cannot each create an instance.
   */
  public static synchronized ConsoleLogger getInstance()
  {
    if (instance == null)
    {
      instance = new ConsoleLogger();
    }
    return instance;
  }

  /**
   * Left-pads with zeros up to size, e.g. padNumber(7, 2) gives "07"; longer numbers stay as they
   * are, so padNumber(123, 2) gives "123".
   */
  private static String padNumber(int i, int size)
  {
    String sRet = "" + i;
    while (sRet.length() < size)
    {
      sRet = "0" + sRet;
    }
    return sRet;
  }

  /**
   * Synchronized so that lines from different threads do not interleave; the whole line is built
   * before either output gets it.
   */
  private synchronized void write(String lead, String msg)
  {

    if (consoleEnabled || fileEnabled)
    {
      StringBuffer buf = new StringBuffer();
      StringBuffer bukLead = new StringBuffer();

      bukLead.append("> " + lead + "  ");

      buf.append(bukLead);
      Calendar cal = GregorianCalendar.getInstance();

      // append the date
      buf.append(padNumber(cal.get(Calendar.YEAR), 4) + "/");
      // Calendar.MONTH counts from zero, so January (0) is printed as "01".
      buf.append(padNumber(cal.get(Calendar.MONTH) + 1, 2) + "/");
      buf.append(padNumber(cal.get(Calendar.DAY_OF_MONTH), 2) + " ");
      // append the time.
      buf.append(padNumber(cal.get(Calendar.HOUR_OF_DAY), 2) + ":");
      buf.append(padNumber(cal.get(Calendar.MINUTE), 2) + ":");
      buf.append(padNumber(cal.get(Calendar.SECOND), 2) + ".");
      // Milliseconds are padded to three digits, so 5 becomes "005"; six spaces then separate the
      // timestamp from the message.
      buf.append(padNumber(cal.get(Calendar.MILLISECOND), 3) + "      ");

      buf.append(msg);

      if (fileEnabled && fileWriter != null)
      {
        fileWriter.println(buf.toString());
        // Flushing after every line keeps the file complete up to the last message, even if the
        // process stops.
        fileWriter.flush();
      }

      if (consoleEnabled)
      {
        System.out.println(buf.toString());
        System.out.flush();
      }
    }
  }

  /**
   * Logs a message. *
   * @param category
   * @param message
   */
  @Override
  public void logMessage(String category, String message)
  {
    // The message becomes "[category]  message"; the category-free shortcuts pass "", which prints
    // "[]".
    write("MSG", "[" + category + "]  " + message);
  }

  /**
   * Logs a warning. *
   * @param category
   * @param message
   */
  @Override
  public void logWarning(String category, String message)
  {
    write("WRN", "[" + category + "]  " + message);
  }

  /**
   * Logs an error. *
   * @param category
   * @param message
   */
  @Override
  public void logError(String category, String message)
  {
    write("ERR", "[" + category + "]  " + message);
  }

}
