/*
 * Holds one shared FileLogger, created lazily by getInstance(). The logger starts pointed at a
 * logs folder in the user's home directory with file and console output both off, so nothing is
 * written until a caller enables an output.
 */
package imageviewer.render;

public class LoggerHolder {

	protected final static Object	lock			= new Object();
	protected FileLogger			logger			= new FileLogger();
	protected static LoggerHolder	instance		= null;

	public LoggerHolder() {
		logger.setLogDir(System.getProperty("user.home") + "/.LocalEye/logs");
		logger.setFileEnabled(false);
		logger.setConsoleEnabled(false);
	}

	public static LoggerHolder getInstance() {
		if (instance != null) {
			return instance;
		} else {
			synchronized (lock) {
				instance = new LoggerHolder();
				return instance;
			}
		}
	}

	public FileLogger getLogger() {
		return logger;
	}

}
