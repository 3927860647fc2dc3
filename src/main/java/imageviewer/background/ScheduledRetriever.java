/*
 * Runs study queries on a Timer, either once or at a fixed period, and reports to weakly held
 * listeners. queryStudies cancels any earlier timer and schedules a ScheduledRetrieverTask, which
 * calls executeTask on the timer thread. executeTask resets the service, applies the filter to the
 * shared QueryServerHelper, runs it and sends the result to listeners. lock guards the timer and
 * runLock serializes query runs. The keys set holds study keys registered by callers and is
 * cleared after a run unless both auto-copy flags are set.
 */
package imageviewer.background;

import imageviewer.ImageViewer;
import imageviewer.hanging.StudyFilter;
import imageviewer.settings.UserSettings;
import elrono.dicom2.ExportContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;

public class ScheduledRetriever {
    private ImageViewer viewer;
    private ExportContext service;
    private QueryServerHelper task;
    private final Object lock = new Object();
    private final Object runLock = new Object();
    private Timer timer = null;
    private long lastTime = 0;
    private HashSet keys = new HashSet();
    private final ArrayList listeners = new ArrayList();

    public ScheduledRetriever(ImageViewer viewer, ExportContext service) {
        super();

        this.viewer = viewer;
        this.service = service;
        this.task = new QueryServerHelper(this.service);
        this.task.setFinished(true);
    }

    public void register() {
        this.viewer.getController().register(this.task);
    }

    public void setDisplayListener(RetrieverListener l) {
        synchronized (listeners) {
            // Only a weak reference is kept, so a listener that is no longer referenced elsewhere
            // is dropped at the next snapshot.
            listeners.add(new WeakReference(l));
        }
    }

    /**
     * Copies the live listeners under the lock and removes cleared references. It returns null
     * when none remain, so callbacks run outside the lock and callers must check for null.
     */
    protected ArrayList snapshotListeners() {
        ArrayList listeners = null;

        synchronized (this.listeners) {
            if (!this.listeners.isEmpty()) {
                for (Iterator it = this.listeners.iterator(); it.hasNext(); ) {
                    WeakReference e = (WeakReference)it.next();
                    RetrieverListener l = (RetrieverListener)e.get();

                    if (l != null) {
                        if (listeners == null) {
                            listeners = new ArrayList();
                        }

                        listeners.add(l);
                    } else {
                        it.remove();
                    }
                }
            }
        }

        return listeners;
    }

    public void notifyProgress(long timeLeftInSecs) {
        ArrayList listeners = snapshotListeners();
        
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            RetrieverListener l = (RetrieverListener)listeners.get(i);
            l.onProgress(this, timeLeftInSecs);
        }
    }

    public void notifyResult(StudyFilter filter) {
        ArrayList listeners = snapshotListeners();
        
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            RetrieverListener l = (RetrieverListener)listeners.get(i);
            l.onResult(this, filter);
        }
    }    

    public void registerStudy(String key) {
        this.keys.add(key);
    }

    public boolean isKnownStudy(String key) {
        return this.keys.contains(key);
    }

    public QueryServerHelper getStatusHolder() {
        return this.task;
    }

    /**
     * Listeners hear only changes. Reporting the same value twice notifies once.
     */
    public void updateTime(long time) {
        if (this.lastTime != time) {
            this.lastTime = time;
            this.notifyProgress(time);
        }
    }

    public void stopAutoRefresh() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;

                // The 0 update is sent only when a timer was actually running.
                this.updateTime(0);
            }
        }
    }

    public CompletableTask queryStudies(StudyFilter filter) {
        ScheduledRetrieverTask task = null;

        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
            }

            timer = new Timer();
            
            task = new ScheduledRetrieverTask(this, filter);

            // A positive interval repeats the query, starting immediately. For example, 30 seconds
            // schedules a run every 30000 ms and reports 30. A zero or negative interval runs the
            // query once.
            if (filter.getRefreshResultsEverySecs() > 0) {
                timer.schedule(task, 0L, filter.getRefreshResultsEverySecs() * 1000L);
                
                this.updateTime(filter.getRefreshResultsEverySecs());
            } else {
                timer.schedule(task, 0L);

                this.updateTime(filter.getRefreshResultsEverySecs());
            }
        }

        return task;
    }

    final void executeTask(StudyFilter task) {
        synchronized (runLock) {
            service.reset();
            this.task.applyCriteria(task);
            this.task.setSkipSeries(UserSettings.getInstance().enableQueryByClick);
            this.task.run();

            // Known study keys survive only when results are auto-copied to the worklist and only
            // new results are copied. Otherwise every run starts with an empty set.
            if (!task.isAutoCopyResultsToWl() || !task.isAutoCopyNewResultsOnly()) {
                keys.clear();
            }

            this.notifyResult(task);
        }
    }
}
