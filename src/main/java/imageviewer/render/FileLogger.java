/*
 * Logger that writes timestamped lines to the console, to a daily file under a configurable
 * directory, or to both. Each write checks the current date and reopens the file when the day
 * changes, the directory changes or no writer is open; files are opened in append mode. Writing
 * and closing share the object's lock.
 */
package imageviewer.render;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import elrono.resources.LoggerBase;
import elrono.util.StringUtil;

public class FileLogger extends LoggerBase {

	private static FileLogger	instance		= null;
	private boolean				fileEnabled		= false;
	private boolean				consoleEnabled	= false;

	private String				logDir			= "";
	private String				logFileName		= null;
	private String				logDate			= "";
	private File				logFile			= null;
	private PrintWriter			writer			= null;

	/**
	 * Left-pads a number with zeros to n characters: pad(7,3) gives "007". Longer numbers are
	 * returned unchanged: pad(123,2) gives "123".
	 */
	private static String pad(int p, int n) {
		String s = "" + p;
		while (s.length() < n) {
			s = "0" + s;
		}
		return s;
	}

	public synchronized void setFileEnabled(boolean fileEnabled) {
		this.fileEnabled = fileEnabled;
	}

	public void setConsoleEnabled(boolean consoleEnabled) {
		this.consoleEnabled = consoleEnabled;
	}

	/**
	 * Changing the directory closes the current writer, so the next write opens a file in the new
	 * directory; setting the same directory again keeps the file open.
	 */
	public void setLogDir(String dir) {
		if (!StringUtil.areEqual(logDir, dir)) {
			logDir = dir;
			closeWriter();
		}
	}

	/**
	 * Called only from writeLine, so it runs under the logger's lock. Calendar months start at 0,
	 * hence the +1.
	 */
	private void rotateFileIfNeeded() {
		if (!fileEnabled) {
			return;
		}
		Calendar calendar = GregorianCalendar.getInstance();
		String date = pad(calendar.get(GregorianCalendar.YEAR), 4) + "-" + pad(calendar.get(GregorianCalendar.MONTH) + 1, 2) + "-"
				+ pad(calendar.get(GregorianCalendar.DAY_OF_MONTH), 2);
		// Reopens when the date differs from the open file's date or when no writer exists. This
		// also retries after a failed open, because writer then stays null.
		if (!StringUtil.areEqual(date, logDate) || writer == null) {
			closeWriter();

			// Prepare new log file
			logDate = date;
			// File name pattern: logDir + "/NL_Log_" + year-month-day + ".txt".
			logFileName = logDir + "/NL_Log_" + logDate + ".txt";
			logFile = new File(logFileName);
			try {
				File dirFile = logFile.getParentFile();
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(logFile, true);
				writer = new PrintWriter(fos);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Besides closing the stream, it clears the date, so the next write always opens a file again.
	 */
	public synchronized void closeWriter() {
		if (writer != null) {
			try {
				writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		logFile = null;
		writer = null;
		logFileName = "";
		logDate = "";
	}

	private synchronized void writeLine(String type, String message) {
		// With both outputs off, nothing is formatted or opened.
		if (!consoleEnabled && !fileEnabled) {
			return;
		}
		if (fileEnabled) {
			rotateFileIfNeeded();
		}
		StringBuffer sb = new StringBuffer();
		// Line layout: "> TYPE  yyyy/MM/dd HH:mm:ss.SSS      message".
		sb.append("> ");
		sb.append(type);
		sb.append("  ");
		Calendar calendar = GregorianCalendar.getInstance();
		sb.append(pad(calendar.get(GregorianCalendar.YEAR), 4));
		sb.append("/");
		sb.append(pad(calendar.get(GregorianCalendar.MONTH) + 1, 2));
		sb.append("/");
		sb.append(pad(calendar.get(GregorianCalendar.DAY_OF_MONTH), 2));
		sb.append(" ");
		sb.append(pad(calendar.get(GregorianCalendar.HOUR_OF_DAY), 2));
		sb.append(":");
		sb.append(pad(calendar.get(GregorianCalendar.MINUTE), 2));
		sb.append(":");
		sb.append(pad(calendar.get(GregorianCalendar.SECOND), 2));
		sb.append(".");
		sb.append(pad(calendar.get(GregorianCalendar.MILLISECOND), 3));
		sb.append("      ");
		sb.append(message);
		// If opening the file failed, the line still reaches the console when console output is
		// on.
		if (fileEnabled && writer != null) {
			writer.println(sb.toString());
			writer.flush();
		}
		if (consoleEnabled) {
			System.out.println(sb.toString());
			System.out.flush();
		}
	}

	@Override
	public void logMessage(String category, String message) {
		writeLine("MSG", "[" + category + "]  " + message);
	}

	@Override
	public void logWarning(String category, String message) {
		writeLine("WRN", "[" + category + "]  " + message);
	}

	@Override
	public void logError(String category, String message) {
		writeLine("ERR", "[" + category + "]  " + message);
	}

	public void debug(String message) {
		writeLine("MSG", message);
	}

}
