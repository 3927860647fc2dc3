/*
 * Clears cached data for a list of image records as a background worker. run records its thread
 * and start time, fires one progress event, calls clearCaches, optionally adds the studies back to
 * the main window, then fires the finished event. clearCaches makes two passes. The first pass
 * works per record: it prepares the transformer for the record's file URL, sets its priority and
 * cancels any status-handler fetch for its study and series. The second pass works once per
 * distinct study: it drops local loader and client caches when asked, then asks the server to
 * clear its cache when a proxy user is configured.
 */
package imageviewer.background;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.background2.StudyStatusUpdater;
import imageviewer.loader.DicomLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.net.Transformer2;
import elrono.resources.ServiceLocator;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CacheClearer extends ObservableWorker {
    private long startTime = 0;
    private DataSetList studies;
    private boolean clearLocalCache = false;
    private boolean refreshViewer = false;

    public CacheClearer(DataSetList studies, boolean clearLocalCache, boolean refreshViewer) {
        this.studies = studies;
        this.clearLocalCache = clearLocalCache;
        this.refreshViewer = refreshViewer;
    }

    public void clearCaches() {
        // Keyed by study UID. Only the first record seen for each study is kept, and the second
        // pass reads that record's patient and AE title fields.
        HashMap studyUids = new HashMap();
        Transformer2 tr = ServiceLocator.getTransformer();

        for (int i = 0; i < studies.size(); i++) {
            // Each record has its own try, so one bad record (for example a malformed file URL) is
            // printed and the remaining records are still processed.
            try {
                DataSet record = studies.get(i);
                String sopInstanceUid = record.getSopInstanceUid();

                if (!studyUids.containsKey(record.getStudyInstanceUid())) {
                    studyUids.put(record.getStudyInstanceUid(), record);
                }

                tr.prepare(new URL(record.getFileUrl()));
                tr.setPriority(record.getSopInstanceUid(), 999);
                ImageViewer.getInstance().getStatusHandler().cancelFetch(
                        record.getStudyInstanceUid(), record.getSeriesInstanceUid());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // HashMap iteration order, so studies are handled in no particular relation to their order
        // in the input list.
        Set keys = studyUids.entrySet();

        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            DataSet ds = (DataSet)e.getValue();

            // Local cache is dropped only when the constructor flag asks for it. The server-side
            // step below does not depend on this flag.
            if (clearLocalCache) {
                DicomLoader.getInstance().cancelPath(ds.getStudyInstanceUid());
                ViewerSession.getInstance().getClient().invalidate(ds.getStudyInstanceUid());
            }

            // The server-side clear happens only when a non-empty proxy user is set. run() is
            // called directly rather than started, so each study's request blocks this worker
            // until it returns.
            if (ServerSettings.getInstance().proxyUser != null
                    && !ServerSettings.getInstance().proxyUser.isEmpty()) {
                StudyStatusUpdater refresh = new StudyStatusUpdater(ImageViewer.getInstance(),
                        ImageViewer.getInstance().getPrimaryViewer());

                refresh.setQueryMode(0);
                refresh.setPatientId(ds.getPatientId());
                refresh.setIssuerOfPatientId(ds.getPatientIdIssuer());
                refresh.setStudyInstanceUid(ds.getStudyInstanceUid());
                refresh.setAccessionNumber(ds.getAccessionNumber());
                refresh.setCallingAeTitle(ds.getAlternateValue());
                refresh.setCalledAeTitle(ds.getAlternateValue2());
                refresh.setAction("ClearCache");

                refresh.run();

                // A failed server clear is only logged, and the loop goes on with the next study.
                if (!refresh.isSucceeded()) {
                    System.err.println("Failed to clear server-side cache related to study [" + 
                            ds.getStudyInstanceUid() + "]");
                }
            }
        }
    }

    @Override
    public String getName() {
        return "ClearCacheHelper";
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    /**
     * Returns milliseconds elapsed since run began, not a start time. Before run, startTime is 0,
     * so the result is the current epoch time.
     */
    @Override
    public long getStartTime() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public long getElapsedTime() {
        return -1;
    }

    @Override
    public int getProgress() {
        return 999999999;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    /**
     * Interrupts the thread that run stored. Before run has started, thread is null and cancel
     * does nothing.
     */
    @Override
    public void cancel() {        
        Thread worker = this.thread;
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public boolean isCancelled() {
        Thread worker = this.thread;
        return worker != null && worker.isInterrupted();
    }

    @Override
    public void run() {
        // Stored before any work begins so that cancel and isCancelled can reach the running
        // thread.
        this.thread = Thread.currentThread();
        this.startTime = System.currentTimeMillis();

        fireProgressEvent(this, 999999999, "");
        clearCaches();

        // Adds the same list back to the main window only after clearCaches has returned.
        if (this.refreshViewer) {
            ImageViewer.getInstance().getMainWindow().addDataSets(this.studies);
        }

        fireFinishedEvent(this, "");
    }    
}
