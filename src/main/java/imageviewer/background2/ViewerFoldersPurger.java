/*
 * Removes leftover cache folders from the system temp directory on a minimum-priority thread,
 * sweeping once a minute until the thread is interrupted. A candidate is a directory whose name
 * starts with the fixed prefix. A candidate is kept if it is the current cache folder, or if its
 * LastAliveTime.txt marker holds a time less than a minute old. A folder without a readable marker
 * counts as last alive at time zero and is deleted.
 */
package imageviewer.background2;

import imageviewer.settings.ClientSettings;
import imageviewer.utility.PrefixFileFilter;

import java.io.File;
import java.io.FileReader;

public class ViewerFoldersPurger implements Runnable {

    private Thread purgerThread;

    public ViewerFoldersPurger() {
    }

    public void run() {
        purgerThread = Thread.currentThread();

        while (!Thread.currentThread().isInterrupted()) {
            purgeOldFolders();
            sleepInterval();
        }
    }

    public void purgeOldFolders() {
        File[] candidateFolders = listCandidateFolders();

        for (int i = 0; i < candidateFolders.length; ++i) {
            if (Thread.currentThread().isInterrupted())
                return;

            /*do not delete the current folder*/
            File currentFolder = new File(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());

            // Compared by absolute path, so the folder this client is currently using is never
            // purged.
            if (currentFolder.getAbsolutePath().equals(candidateFolders[i].getAbsolutePath()))
                continue;

            /*do not delete folders that were alive recently*/
            long lastAliveTime = readLastAliveTime(candidateFolders[i]);

            // Example: a marker holding 1000 gives an age of now minus 1000 ms, far over the 60000
            // ms limit; a missing marker yields 0, so the folder always qualifies.
            long timeSinceDied = System.currentTimeMillis() - lastAliveTime;

            /*purge only folders whose last alive time is older than 1 minute*/
            if (timeSinceDied > 60000) {
                /*purge*/
                elrono.fileio.FileUtil.deleteRecursively(candidateFolders[i]);
            }
        }
    }

    public void sleepInterval() {
        try {
            Thread.sleep(60000);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that sleep cleared, so the loop in run sees it and
            // stops.
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private File[] listCandidateFolders() {
        /*We consider candidate folders the ones in the system tmp path whose names start with a specific prefix*/
        String allTmpPath = System.getProperty("java.io.tmpdir");
        File allTmpFolder = new File(allTmpPath);

        PrefixFileFilter fileFilter = new PrefixFileFilter();
        fileFilter.addPrefix("LocalEye_");
        fileFilter.setShowDirectories(true);
        fileFilter.setShowFiles(false);

        File[] result = allTmpFolder.listFiles(fileFilter);

        return result;
    }

    private long readLastAliveTime(File folder) {
        long result = 0;

        File liveMarkerFile = new File(folder, "LastAliveTime.txt");

        if (liveMarkerFile.exists()) {
            try {
                char[] aliveBuf = new char[128];

                FileReader fr = new FileReader(liveMarkerFile);
                int readCnt = fr.read(aliveBuf);
                fr.close();

                // Reads at most 128 characters in one call and parses them as a millisecond count;
                // empty or unparsable content falls back to 0, which makes the folder purgeable.
                if (readCnt > 0)
                    result = Long.parseLong((new String(aliveBuf, 0, readCnt)));
                else
                    result = 0;
            } catch (Exception ex) {
                result = 0;
                ex.printStackTrace();
            }
        }

        return result;
    }

    public void start() {
        purgerThread = new Thread(this, "ViewerFoldersPurger");
        purgerThread.setPriority(Thread.MIN_PRIORITY);
        purgerThread.start();
    }
}
