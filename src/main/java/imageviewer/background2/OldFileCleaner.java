package imageviewer.background2;

import java.io.File;

import elrono.fileio.FileUtil;

/**
 * Removes all files older than given number of days from the given folder.
 *
 */
public class OldFileCleaner implements Runnable {
	private String folder = "";
	private int maxAgeDays = 30;
	private long intervalMillis = 1000 * 60 * 60;   //Scan folder every hour
	private boolean deleteEmptyDirs = false;
	private boolean running = true;
	private Thread thread = null;

	public OldFileCleaner(String folder, int maxAgeDays) {
		this.folder = folder;
		this.maxAgeDays = maxAgeDays;
	}

	/**
	 * Set the flag indicating if empty directories should be deleted.
	 */
	public void setDeleteEmptyDirs(boolean delete) {
		deleteEmptyDirs = delete;
	}

	/**
	 * Each pass deletes files older than maxAgeDays, optionally deletes empty directories, then
	 * sleeps one hour. The loop ends when running is false or the thread is interrupted outside
	 * the sleep.
	 */
	@Override
	public void run() {
		thread = Thread.currentThread();

		//Check for directory existence
		while(running && !Thread.currentThread().isInterrupted()) {
			File dir = new File(folder);
			if(dir.exists() && dir.isDirectory()) {
				File[] files = FileUtil.listEntries(dir, true, true, false);
				for(int i = 0; i < files.length; i++) {
					// The long cast keeps the limit from overflowing int: 30 days is 2,592,000,000
					// ms, above 2,147,483,647. A maxAgeDays of 0 deletes every file with an mtime
					// in the past.
					try {
						//Check file age
						long fileTime = files[i].lastModified();
						//Delete file if it is older than the given number of days
						if(System.currentTimeMillis() - fileTime > (long)maxAgeDays * 24L * 60L * 60L * 1000L) files[i].delete();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				if(deleteEmptyDirs) {
					//Delete empty sub-directories
					files = FileUtil.listEntries(dir, true, false, true);
					for(int i = 0; i < files.length; i++) {
						try {
							// File.list returns null on an I/O error. The resulting exception is
							// caught, and that entry is skipped.
							String[] list = files[i].list();
							//Delete directory if is empty
							if(list.length == 0) files[i].delete();
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			//Sleep for a bit before performing the next check
			try {
				// An interrupt during the sleep is caught, which clears the flag, so the loop
				// check does not see that interrupt.
				Thread.sleep(intervalMillis);
			} catch(Exception ex) {
			}
		}
	}

}
