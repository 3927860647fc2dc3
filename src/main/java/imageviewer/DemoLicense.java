/*
 * Holds licensing state in static fields that the whole application shares, read through getters
 * and changed through setters. JavascriptStartupAction and RemoteFileLoadAction call
 * checkDemoExpired before doing their work. When demo level 1 has seen three or more warnings,
 * that method shows a shutdown dialog and then ends either the process or the applet.
 */
package imageviewer;

import imageviewer.settings.ServerSettings;
import imageviewer.utility.GUIUtil;

import elrono.resources.ServiceLocator;

public class DemoLicense {

	private static int demoLevel = 8;
	private static String serialKey = "00000";
	private static int flagMask = 6066;
	private static int warningCount = 0;
	private static String serialNumber = "";

	public static int getDemoLevel() {
		return demoLevel;
	}

	public static String getSerialKey() {
		return serialKey;
	}

	public static String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * The serial number read from License.xml; it names the installation (UID root) and opens no
	 * feature.
	 */
	public static void setSerialNumber(String serialNumber) {
		DemoLicense.serialNumber = serialNumber;
	}

	/**
	 * True when any bit of the argument is also set in the stored mask, not only when all of them
	 * are; with a stored mask of 6 (binary 110), isFlagSet(3) is true through the shared bit 2 and
	 * isFlagSet(1) is false.
	 */
	public static boolean isFlagSet(int flagMask) {
		return (DemoLicense.flagMask & flagMask) != 0;
	}

	public static void incrementWarningCount() {
		warningCount++;
	}

	public static void resetWarningCount() {
		warningCount = 0;
	}

	/**
	 * Any other level, or fewer than three warnings, returns true at once. Otherwise the JVM exits
	 * when either setting below is on; if neither is on, the applet is stopped and destroyed and
	 * false tells the caller to skip its work.
	 */
	public static boolean checkDemoExpired(ImageViewer viewer) {
		if (demoLevel == 1 && warningCount >= 3) {
			GUIUtil.showListQuestionDialog(viewer.getViewers(), ServiceLocator.getResources().getString("warn.dlg.demoVersionShutdownWarn.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 2);
			if (ServerSettings.getInstance().verifyOnConnect || ServerSettings.getInstance().debugLogging) {
				System.exit(0);
			} else {
				viewer.applet.stop();
				viewer.applet.destroy();
			}
			return false;
		}
		return true;
	}
	
	public static void setFlagMask(int flagMask) {
		DemoLicense.flagMask = flagMask;
	}
}
