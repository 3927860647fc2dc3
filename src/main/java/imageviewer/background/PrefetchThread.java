/*
 * Prefetches every instance of each study in a SeriesList, downloads them into the storage
 * directory and registers the files with the transformer. As a listener on the list, it clears
 * waiting on any add, remove or clear, which ends the current pass so the next pass starts again
 * from the first study. Each study is set to level 1 while it is worked on, level 2 once fully
 * fetched, and level 0 when an attempt failed or the pass was cut short. Two sets remember fetched
 * studies and completed series so later passes skip them. cancelFetch interrupts a matching
 * download and forgets the given UIDs. start launches the worker thread.
 */
package imageviewer.background;

import imageviewer.ImageViewer;
import imageviewer.background2.ClientActionNotifier;
import imageviewer.background2.ClientWillLoadNotifier;
import imageviewer.hanging.SeriesListListener;
import imageviewer.hanging.SeriesList;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.DebugLog;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.net.DefaultTransformer;
import elrono.net.Strings;
import elrono.util.StringUtil;
import elrono.resources.ServiceLocator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Vector;

/**
 * Prefetches images in a background thread
 */
public class PrefetchThread implements SeriesListListener, Runnable {
    private ImageViewer viewer;
    private SeriesList studyList;
    private boolean enabled;
    private String storageDir;
    /**
     * Checked at the top of each outer loop. When set, running is cleared, but that pass still
     * runs before the loop exits.
     */
    private boolean stopRequested;
    private Thread thread;
    /**
     * Number of attempts for each instance, not retries after the first attempt.
     */
    private int retryCount;
    private boolean running;
    /**
     * Set true at the start of each pass. Listener events and setEnabled clear it, which stops the
     * series and image loops at their next check.
     */
    private boolean waiting;
    /**
     * Set by cancelFetch to break out of the current pass. The outer loop clears it, together with
     * the thread's interrupt status, before the next pass.
     */
    private boolean interruptRequested;
    /**
     * Filled only while prefetchInstance is downloading, and compared by cancelFetch to decide
     * whether to interrupt.
     */
    private String currentStudy;
    private String currentSeries;
    private String currentSop;

    /**
     * Keeps track of studies that have already been fetched
     */
    private HashSet fetchedStudies;


    /**
     * Keeps track of series whose instances have all been fetched, so they
     * are skipped on later passes
     */
    private HashSet failedSeries;

    /**
     * Prefetches the studies of the given list, following its changes
     */
    public PrefetchThread(ImageViewer viewer, SeriesList studyList) {
        this.viewer = viewer;
        this.studyList = studyList;
        this.fetchedStudies = new HashSet();
        this.failedSeries = new HashSet();
        this.retryCount = 3;
        this.studyList.addListener(this);
    }

    public void start() {
        this.running = true;
        this.thread = new Thread(this, "PrefetchThread");
        // Minimum priority keeps prefetching from competing with the viewer's own loading.
        this.thread.setPriority(Thread.MIN_PRIORITY);
        this.thread.start();
    }

    /**
     * Interrupts the running fetch when it concerns the given study or series
     * and forgets that the study and series were fetched
     */
    public void cancelFetch(String studyUid, String seriesUid) {
        // Either UID matching is enough, so cancelling a series also interrupts a download of any
        // series in the same study.
        if (StringUtil.areEqual(this.currentStudy, studyUid)
                || StringUtil.areEqual(this.currentSeries, seriesUid)) {
            interruptRequested = true;

            try {
                if (thread != null && thread.isAlive()) {
                    this.thread.interrupt();
                }
            } catch (Throwable t) {
                // Ignore
            }
        }

        // The UIDs are forgotten even when nothing was being downloaded, so the next pass fetches
        // that study and series again.
        this.fetchedStudies.remove(studyUid);
        this.failedSeries.remove(seriesUid);

        // Resets the level of the first study with this UID, under the list lock used by the pass
        // loop.
        synchronized (this.studyList.getLock()) {
            for (int i = 0; i < this.studyList.getSeriesCount(); i++) {
                Study study = this.studyList.getSeries(i);
                
                if (study != null && study.getStudyInstanceUid().equals(studyUid)) {
                    study.setLevel(0);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemAdded(Study study, int index) {
        this.waiting = false;
    }

    @Override
    public void onItemRemoved(Study study, int index) {
        this.waiting = false;
    }

    @Override
    public void onCleared() {
        this.waiting = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isStudyFetched(String studyInstanceUid) {
        if (this.fetchedStudies.contains(studyInstanceUid)) {
            return true;
        }

        return false;
    }

    public boolean isSeriesFailed(String seriesInstanceUid) {
        if (this.failedSeries.contains(seriesInstanceUid)) {
            return true;
        }

        return false;
    }

    public void setEnabled(boolean enabled) {
        // Only a real change clears waiting. Setting the same value again leaves a running pass
        // untouched.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            this.waiting = false;
        }
    }

    public void setStorageDir(String storageDir) {
        if (!StringUtil.areEqual(this.storageDir, storageDir)) {
            this.storageDir = storageDir;
        }
    }

    @Override
    public void run() {
        this.thread = Thread.currentThread();
        
        int studyIndex, imageIndex, seriesIndex;
        boolean loop = true, failed = false, seriesFailed = false;
        
        // Polls once a second and returns only when the session is gone or marked closing.
        this.waitForViewer();
        
        while (this.running && ViewerSession.getInstance() != null) {
            if (this.stopRequested) {
                this.running = false;
            }

            studyIndex = 0;
            loop = true;
            this.waiting = true;
            this.currentStudy = "";

            while (loop && this.waiting && isEnabled() && !interruptRequested) {
                try {
                    Study study = null;
                    failed = false;
                    
                    // Figure out which study needs to be fetched
                    synchronized (this.studyList.getLock()) {
                        // The index advances under the list lock. A null result, for example past
                        // the end of the list, ends this pass.
                        study = this.studyList.getSeries(studyIndex++);

                        if (study == null) {
                            loop = false;
                        }
                    }

                    if (study != null) {
                        study.setLevel(1);
                        
                        // A study that is already fetched is marked level 2 and skipped. The
                        // continue moves on to the next index.
                        if (this.isStudyFetched(study.getStudyInstanceUid())) {
                            study.setLevel(2);
                            continue;
                        }

                        // Notify the server that prefetching of this study starts
                        if (ServerSettings.getInstance().stationName.length() > 0) {
                            ClientActionNotifier notifier = new ClientActionNotifier(this.viewer, null);

                            notifier.fillFromStudy(study, "StudyPrefetchStart");
                            notifier.run();
                        }

                        // For this study, make sure to fetch all series and all
                        // instances withing each of these series.
                        Vector seriesList = this.listSeries(study);

                        for (seriesIndex = 0; seriesIndex < seriesList.size() && this.waiting; seriesIndex++) {
                            seriesFailed = false;

                            if (interruptRequested) {
                                break;
                            }
                            
                            Series series = (Series)seriesList.elementAt(seriesIndex);

                            // Series recorded as completed on an earlier pass are skipped.
                            if (this.isSeriesFailed(series.getSeriesUid())) {
                                continue;
                            }

                            Vector images = this.listImages(series);

                            for (imageIndex = 0; imageIndex < images.size() && this.waiting; imageIndex++) {
                                if (interruptRequested) {
                                    break;
                                }

                                Record r = (Record)images.elementAt(imageIndex);
                                
                                // Retry any failed instance a total of $retryCount times
                                // before giving up
                                boolean success = false;

                                // Up to retryCount attempts, and an exception counts as a failed
                                // attempt. failed stays set even if a later attempt succeeds. For
                                // example, one failure followed by a success still leaves the
                                // study at level 0, so it is tried again on the next pass.
                                for (int retries = 0; retries < retryCount && !success; retries++) {
                                    try {
                                        success = this.prefetchInstance(r);

                                        if (!success) {
                                            failed = true;
                                            seriesFailed = true;
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                        failed = true;
                                        seriesFailed = true;
                                    }
                                }
                            }

                            // A series is remembered only if none of its attempts failed and the
                            // pass was neither emptied nor interrupted.
                            if (this.waiting && !interruptRequested && !seriesFailed) {
                                this.failedSeries.add(series.getSeriesUid());
                            }
                        }

                        // A study is recorded as fetched only when the whole study went through
                        // without any failed attempt or interruption.
                        if (this.waiting && !interruptRequested && !failed) {
                            fetchedStudies.add(study.getStudyInstanceUid());
                            study.setLevel(2);
                        } else {
                            study.setLevel(0);
                        }

                        if (ServerSettings.getInstance().stationName.length() > 0) {
                            ClientActionNotifier notifier = new ClientActionNotifier(this.viewer, null);

                            notifier.fillFromStudy(study, "StudyPrefetchEnd");
                            notifier.run();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Wait until there is something to prefetch again
            if (!interruptRequested && this.running && (this.waiting || !this.isEnabled() || !loop)) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }

            if (interruptRequested) {
                interruptRequested = false;
                // Clears the thread's interrupt status so the next pass's sleeps and downloads are
                // not cut short.
                Thread.interrupted();
            }
        }
    }

    /**
     * Prefetch a single instance. Returns true when the instance was already
     * cached or has been fetched successfully, false otherwise
     */
    private boolean prefetchInstance(Record r) throws MalformedURLException {
        Series series = (Series)r.getParent();
        String studyUid = ((Study)series.getParent()).getStudyInstanceUid();
        String seriesUid = series.getSeriesUid();
        String sopUid = r.getSopInstanceUid();

        // Make sure we don't write on a file that is already
        // being fetched by potentially another thread
        synchronized (ViewerSession.getInstance().getClient().intern(sopUid)) {
            URL sop = new URL(Strings.getBaseUrl(), r.getFullUrl());
            // An instance the transformer reports as cached counts as success, without downloading
            // or touching the current UIDs.
            boolean exists = Strings.isCached(ServiceLocator.getTransformer().fetch(sop, sopUid, 1));

            if (exists) {
                return true;
            }

            // Published so that cancelFetch can tell this download belongs to the study or series
            // being cancelled.
            this.currentStudy = studyUid;
            this.currentSeries = seriesUid;
            this.currentSop = sopUid;

            // Notify the server which instance is about to be loaded
            if (ServerSettings.getInstance().workstationId.length() > 0) {
                ClientWillLoadNotifier rr = new ClientWillLoadNotifier();

                rr.addSelection(r.toDataSet());
                rr.start();
            }

            // The download goes to a ".tmp" file and is renamed afterwards, so the permanent path
            // only receives a download that passed the size check.
            String destPath = DefaultTransformer.buildFilePath(storageDir, sopUid, 1, true);
            File tempFile = new File(destPath + ".tmp");
            File permFile = new File(destPath);
            boolean fetched = false;

            DebugLog.log(this.viewer, "Prefetching SOP Instance " + sopUid + ": " + sop + 
                    " --> " + tempFile.getAbsolutePath() + ")...");

            fetched = Strings.download(sop.toString(), tempFile.getAbsolutePath(),
                            null, 0, 0, null, null, null);

            if (fetched) {
                // Downloads of 132 bytes or less are treated as failed
                if (tempFile.length() > 132) {
                    // The file is registered with the transformer only if the rename succeeds.
                    if (tempFile.renameTo(permFile)) {
                        try {
                            ServiceLocator.getTransformer().register(sop, permFile.toURI().toURL());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Registered under both the instance URL and the SOP UID.
                        ServiceLocator.getTransformer().register(sopUid, 1, permFile.getAbsolutePath());
                    }
                } else {
                    fetched = false;
                    tempFile.delete();
                }
            }

            // Cleared after the download so a later cancelFetch does not match an instance that is
            // no longer being fetched.
            this.currentStudy = "";
            this.currentSeries = "";
            this.currentSop = "";

            return fetched;
        }
    }

    private Vector listSeries(Study study) {
        Vector seriesList = null;

        // A selected study gets a fresh series query using its own AE titles. Its children are
        // replaced and each series is marked selected, so listImages also queries its instances.
        // An unselected study uses the series already in the tree.
        if (study.isSelected()) {
            Series series = null;
            QueryServerHelper query = new QueryServerHelper(null);

            query.setQueryLevel(1);
            query.setCalledAeTitle(study.getInstitutionName());
            query.setCallingAeTitle(study.getOperatorName());
            query.setModality("*");

            seriesList = query.querySeries(study);
            study.removeAllChildren();

            for (int i = 0; i < seriesList.size(); i++) {
                series = (Series)seriesList.elementAt(i);

                study.addChild(series);
                series.setSelected(true);
            }
        } else {
            seriesList = study.getChildrenByType("SERIES", true, null);
        }

        return seriesList;
    }

    private Vector listImages(Series series) {
        Vector instances = null;

        Study study = (Study)series.getParent();

        // A selected series replaces its children with the instances the server returns. Otherwise
        // the IMAGE children are used, followed by the other listed record types appended to the
        // same vector.
        if (series.isSelected()) {
            QueryServerHelper query = new QueryServerHelper(null);

            query.setQueryLevel(1);
            query.setCalledAeTitle(study.getInstitutionName());
            query.setCallingAeTitle(study.getOperatorName());

            instances = query.queryInstances(series);
            series.removeAllChildren();

            for (int i = 0; i < instances.size(); i++) {
                series.addChild((Record)instances.elementAt(i));
            }
        } else {
            instances = series.getChildrenByType("IMAGE", true, null);

            series.addChildrenByType(instances, "PRESENTATION", true, null);
            series.addChildrenByType(instances, "ENCAP DOC", true, null);
            series.addChildrenByType(instances, "SR DOCUMENT", true, null);
            series.addChildrenByType(instances, "RT DOSE", true, null);
            series.addChildrenByType(instances, "RT STRUCTURE SET", true, null);
            series.addChildrenByType(instances, "RT PLAN", true, null);
            series.addChildrenByType(instances, "RT TREAT RECORD", true, null);
            series.addChildrenByType(instances, "KEY OBJECT DOC", true, null);
        }

        return instances;
    }

    private void waitForViewer() {
        while (ViewerSession.getInstance() != null && !ViewerSession.getInstance().closing) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
