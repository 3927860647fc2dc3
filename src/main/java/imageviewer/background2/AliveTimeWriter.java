package imageviewer.background2;

import java.io.File;
import java.io.FileWriter;

import imageviewer.settings.ClientSettings;

/**
 * Updates the "Last Alive Time" file in local folder.
 *
 */
public class AliveTimeWriter implements Runnable {
	protected Thread worker;

	public Thread getThread() {
		return worker;
	}

	@Override
	public void run() {
		// Exposed through getWorker so another thread can interrupt this loop.
		worker = Thread.currentThread();

		//Update the file every 30 seconds
		while(!Thread.currentThread().isInterrupted()) {
			writeAliveTime(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());
			// pause swallows an interrupt that arrives during the sleep and clears the flag. Only
			// an interrupt outside the sleep ends the loop.
			pause();
		}
	}

	/**
	 * Writes current millisecond time to LastAliveTime.txt file in the given folder.
	 */
	public static void writeAliveTime(String localStorageFolder) {
		// Overwrites the file with the current time in milliseconds as decimal text, creating the
		// folder if needed. Write failures are only printed.
		String fileName = localStorageFolder + "/" + "LastAliveTime.txt";
		File file = new File(fileName);
		if(file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
		long time = System.currentTimeMillis();
		try {
			FileWriter writer = new FileWriter(file);
			writer.write("" + time);
			writer.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pause a bit before writing the next record
	 */
	private void pause() {
		try {
			//Wait for 30 seconds
			Thread.sleep(30000);
		} catch(InterruptedException ignored) {
		}
	}

}
