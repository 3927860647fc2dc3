/*
 * Prints messages prefixed with "> " to standard output when a viewer is passed and user settings
 * enable debug logging.
 */
package imageviewer.utility;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;

public class DebugLog
{
	public static synchronized void log(ImageViewer imageViewer, String message)
	{
		if(imageViewer != null && UserSettings.getInstance() != null && UserSettings.getInstance().debugLogging)
			System.out.println("> " + message);
	}
}
