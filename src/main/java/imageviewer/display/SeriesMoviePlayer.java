/*
 * Plays a series panel's images as a movie on one background thread. play starts that thread or
 * wakes it from a pause, and stop clears the running flag. The loop paces frames against a ring
 * buffer of recent timestamps, waits for each image to load, repaints on the Swing thread, and
 * returns the previous frame's pixel buffers to the pool. playState moves between stopped, running
 * and paused; each change is signalled on stateLock, where waitForState blocks, and is sent to
 * weakly held listeners.
 */
package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.render.LoggerHolder;

import java.awt.image.RenderedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model.Series;
import elrono.model.SeriesListener2;
import elrono.resources.ServiceLocator;

/**
 * Registers with the series panel for series changes and with each image while it loads. Most of
 * the overlay and series callbacks are empty.
 */
public class SeriesMoviePlayer implements DisplayedImageListener, Runnable, OverlayVisitor, SeriesListener2 {

    SeriesDisplayPanel displayPanel = null;
    private ImageViewer imageViewer = null;
    /**
     * Written by the player thread and read by the is* methods and waitForState. Each change is
     * followed by notifyAll on stateLock.
     */
    private int playState = MOVIE_STOPPED;
    private final static int MOVIE_STOPPED = 0;
    private final static int MOVIE_RUNNING = 1;
    private final static int MOVIE_PAUSED = 2;
    private final Object stateLock = new Object();
    /**
     * Clearing running ends the loop at its next check; setting paused parks the loop on
     * pauseLock.
     */
    private boolean running = true, paused = false;
    private final Object pauseLock = new Object();
    private long frameCount = 0;
    private final Object imageLoadLock = new Object();
    private final Object sequenceLock = new Object();
    private long lastFpsUpdate = 0;

    /**
     * Ring buffer of recent frame timestamps in ms. frameTimesStart is the oldest slot, and
     * frameTimesCount is the number of filled slots, where 0 means empty. After setFps the length
     * is fps plus one, so a full buffer spans about one second.
     */
    private long[] frameTimes = new long[2];
    private int frameTimesStart = -1;
    private int frameTimesCount = 0;

    private int fps = 1;
    /**
     * 0 stops at the last image, 1 wraps to the first, and 2 bounces back and forth. Any other
     * value also stops at the end.
     */
    private int loopMode = 1;

    private Thread playerThread = null;
    /**
     * Holds WeakReferences, so a listener referenced nowhere else can be collected; its entry is
     * then dropped on the next copy.
     */
    private final ArrayList listeners = new ArrayList();

    public SeriesMoviePlayer(ImageViewer imageViewer, SeriesDisplayPanel displayPanel) {
        this.imageViewer = imageViewer;
        this.displayPanel = displayPanel;
    }

    /**
     * Registers for series changes and reports the current fps to listeners.
     */
    public void attach() {
        displayPanel.addListener(this);
        fireFpsChanged(fps);
    }

    public void detach() {
        stop();
        displayPanel.removeListener(this);
        fireLoopModeChanged(loopMode);
    }

    /**
     * Returns strong references to the live listeners, or null when there are none, and removes
     * cleared references on the way. The fire methods loop over this copy outside the lock, so a
     * callback can add or remove listeners without disturbing the loop.
     */
    protected ArrayList copyListeners() {
        ArrayList lc = null;

        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                MoviePlayerListener l;
                Iterator i = listeners.iterator();

                while (i.hasNext()) {
                    l = (MoviePlayerListener) ((WeakReference) i.next()).get();

                    if (l != null) {
                        if (lc == null) {
                            lc = new ArrayList();
                        }
                        lc.add(l);
                    } else {
                        i.remove();
                    }
                }
            }
        }
        return lc;
    }

    public void addListener(MoviePlayerListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference(listener));
        }
    }

    public void removeListener(MoviePlayerListener listener) {
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                WeakReference wr;
                Iterator i = listeners.iterator();
                MoviePlayerListener l;

                // Cleared references met before the match are removed as well; only the first
                // equal listener is dropped.
                while (i.hasNext()) {
                    wr = (WeakReference) i.next();
                    l = (MoviePlayerListener) wr.get();

                    if (l != null) {
                        if (l.equals(listener)) {
                            i.remove();
                            break;
                        }
                    } else {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * Like the other fire methods, this calls listeners on the calling thread. For start, stop,
     * pause and measured fps, that is the player thread.
     */
    public void fireMovieStarted() {
        ArrayList lc = copyListeners();
        MoviePlayerListener l;

        for (int i=0; lc!=null && i<lc.size(); i++) {
            l = (MoviePlayerListener) lc.get(i);
            l.movieStarted(this);
        }
    }

    public void fireMovieStopped() {
        ArrayList lc = copyListeners();
        MoviePlayerListener l;

        for (int i=0; lc!=null && i<lc.size(); i++) {
            l = (MoviePlayerListener) lc.get(i);
            l.movieStopped(this);
        }
    }

    public void fireMoviePaused() {
        ArrayList lc = copyListeners();
        MoviePlayerListener l;

        for (int i=0; lc!=null && i<lc.size(); i++) {
            l = (MoviePlayerListener) lc.get(i);
            l.moviePaused(this);
        }
    }

    public void fireFpsChanged(int fps) {
        ArrayList lc = copyListeners();
        MoviePlayerListener l;

        for (int i=0; lc!=null && i<lc.size(); i++) {
            l = (MoviePlayerListener) lc.get(i);
            l.fpsChanged(this, fps);
        }
    }

    public void fireLoopModeChanged(int mode) {
        ArrayList lc = copyListeners();
        MoviePlayerListener l;

        for (int i=0; lc!=null && i<lc.size(); i++) {
            l = (MoviePlayerListener) lc.get(i);
            l.loopModeChanged(this, mode);
        }
    }

    public void fireActualFpsUpdated(double fps) {
        ArrayList lc = copyListeners();
        MoviePlayerListener l;

        for (int i=0; lc!=null && i<lc.size(); i++) {
            l = (MoviePlayerListener) lc.get(i);
            l.actualFPSUpdated(this, fps);
        }
    }

    @Override
    public void displayedViewingSeriesChanged(Series previous, Series current) {
        // Handled on a new thread, so the code that sent the notice is not blocked while the
        // player stops and restarts.
        SeriesRefreshTask srt = new SeriesRefreshTask(this, previous, current, this);
        Thread t = new Thread(srt);
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }

    @Override
    public void displayedImageChanged(ImagePanel panel, DicomImage previous, DicomImage current) {}

    @Override
    public void drawTopLeft(DicomImage image) {
        // Wakes the player thread that is waiting for an image to load; that thread rechecks the
        // image type after each wake or timeout.
        synchronized(imageLoadLock) {
            imageLoadLock.notifyAll();
        }
    }

    @Override
    public void drawBottomLeft(DicomImage image) {}

    @Override
    public void drawTopRight(DicomImage image) {}

    @Override
    public void drawBottomRight(DicomImage image) {}

    @Override
    public void drawCenter(DicomImage image) {}

    @Override
    public void drawPatientInfo(DicomImage image) {}

    @Override
    public void drawStudyInfo(DicomImage image) {}

    @Override
    public void drawSeriesInfo(DicomImage image) {}

    @Override
    public void drawImageInfo(DicomImage image) {}

    @Override
    public void drawWindowInfo(DicomImage image) {}

    @Override
    public void drawZoomInfo(DicomImage image) {}

    @Override
    public void drawAnnotations(DicomImage image) {}

    @Override
    public void drawScale(DicomImage image) {}

    @Override
    public void blendImages(RenderedImage srcImg1, RenderedImage srcImg2) {}

    @Override
    public void onImageAdded(Series s, DicomImage i) {
        synchronized (sequenceLock) {
            sequenceLock.notifyAll();
        }
    }

    @Override
    public void onImageReplaced(Series s, DicomImage oldImage, DicomImage newImage) {}

    @Override
    public void onSelectionChanged(Series s, boolean selected) {}

    @Override
    public void onHiddenChanged(Series s, boolean hidden) {}

    public boolean isPlaying() {
        return (playState == MOVIE_RUNNING);
    }

    public boolean isPaused() {
        return (playState == MOVIE_PAUSED);
    }

    public boolean isStopped() {
        return (playState == MOVIE_STOPPED);
    }

    public int getFps() {
        return fps;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public void setFps(int fps) {
        if (this.fps != fps) {
            this.fps = fps;
            // Resizing to fps+1 slots and emptying the buffer keeps pacing and measurement from
            // mixing timestamps taken at the old rate. Only a real change resets the buffer and
            // notifies listeners.
            frameTimes = new long[this.fps + 1];
            frameTimesStart = -1;
            frameTimesCount = 0;
            fireFpsChanged(this.fps);
        }
    }

    /**
     * Derives the rate from the first image's frame time in ms. With no series the rate is 1 fps,
     * and with no data set the 1000 ms default gives 1 fps.
     */
    public void adjustFpsToSeries() {
        double delta = 1000.0;
        Series series = displayPanel.getDisplayedSeries();

        if (series == null) {
            setFps(1);
            return;
        }

        DicomImage img = series.getImage(0);
        DataSet ds = null;

        if (img != null) {
            ds = img.getDataSet();
        }

        if (ds != null) {
            delta = (double)ds.getFrameTime();
            // A zero frame time counts as 100 ms (10 fps) for multi-frame data and 1000 ms (1 fps)
            // otherwise.
            if (delta == 0.0) {
                if (ds.getFrameCount() > 1) {
                    delta = 100.0;
                } else {
                    delta = 1000.0;
                }
            }
        }
        // The rate is clamped to 1..80 and rounded. A 33.3 ms frame time gives 30.03 fps, set as
        // 30; a 5 ms frame time gives 200, set as 80.
        double fps = (1000.0 / delta);
        if (fps > 80) {
            setFps(80);
        } else if (fps < 1) {
            setFps(1);
        } else {
            setFps((int)(fps + 0.5));
        }
    }

    public void setLoopMode(int mode) {
        if (loopMode != mode) {
            loopMode = mode;
            fireLoopModeChanged(loopMode);
        }
    }

    // Stores the timestamp in a ring buffer of recent frame times
    private void recordFrameTime(long time) {
        // The first stamp goes into slot 0. Until the buffer is full, each stamp goes after the
        // youngest. Once it is full, the oldest slot is overwritten and becomes the youngest as
        // the start moves on.
        if (frameTimesCount == 0) {
            frameTimesStart = 0;
            frameTimes[frameTimesStart] = time;
            frameTimesCount++;
        } else if (frameTimesCount < frameTimes.length) {
            frameTimes[(frameTimesStart + frameTimesCount) % frameTimes.length] = time;
            frameTimesCount++;
        } else {
            frameTimes[frameTimesStart] = time;
            frameTimesStart = (frameTimesStart + 1) % frameTimes.length;
        }
    }

    /**
     * Returns how long to sleep before the next frame. It is 0 if the buffer is empty or playback
     * has fallen behind; otherwise it is what remains of one frame interval since the youngest
     * stamp.
     */
    private long computeFrameDelay(long time) {
        if (frameTimesCount <= 0) {
            return 0;
        }

        double desiredDelta = 1000.0/(double)fps;
        double lastMeasuredTime = (double)frameTimes[frameTimesStart];
        double youngestFrameTime = (double)frameTimes[(frameTimesStart + (frameTimesCount - 1)) % frameTimes.length];

        // Playback is behind when now is past the oldest stamp plus the interval times the stamp
        // count. Example at 10 fps with 11 stamps, oldest 0 and youngest 1000: now 1030 gives a 70
        // ms sleep, while now 1150 is past 1100 and gives 0.
        if (time > lastMeasuredTime + desiredDelta*(double)frameTimesCount) {
            return 0;
        } else {
            return (long)Math.max(0.0, desiredDelta - (time - youngestFrameTime));
        }
    }

    /**
     * Averages the rate over the buffered intervals and returns the target fps when there are
     * fewer than two stamps. Example: 11 stamps spanning 1000 ms are 10 intervals of 100 ms,
     * giving 10 fps.
     */
    public double measureFps() {
        if (frameTimesCount < 2) {
            return fps;
        }
        
        long start = frameTimes[frameTimesStart];
        long end = frameTimes[(frameTimesStart + frameTimesCount - 1) % frameTimes.length];
        return 1000.0/((double)(end - start)/(double)(frameTimesCount - 1));
    }

    @Override
    public void run() {
        LoggerHolder.getInstance().getLogger().debug("SeriesDisplayPanelMoviePlayer.run().GC() - START");
        System.gc();
        LoggerHolder.getInstance().getLogger().debug("SeriesDisplayPanelMoviePlayer.run().GC() - END");

        // Marks the state as running and wakes waitForState callers before the first frame is
        // played.
        playState = MOVIE_RUNNING;
        synchronized (stateLock) {
            stateLock.notifyAll();
        }
        fireMovieStarted();

        playFrames();

        // Cleared before the stopped state is posted, so a later play does not take the resume
        // branch for a thread that has ended.
        playerThread = null;
        playState = MOVIE_STOPPED;

        synchronized (stateLock) {
            stateLock.notifyAll();
        }
        fireMovieStopped();

        System.out.println("Movie player exited.");
    }

    private void playFrames() {
        Series series = null;
        DicomImage image = null, previous = null;
        int imageIndex = 0;
        boolean order = true;
        BufferPool pixelOps = ServiceLocator.getPixelOps();
        // Only the first image panel shows the movie. The series is read once, so showing a new
        // series takes a stop and a restart, which SeriesRefreshTask performs.
        ImageDisplayPanelStd panel = displayPanel.getPanel(0);
        PanelRepaintTask frameRepaintTask = new PanelRepaintTask(this, panel);
        boolean pause = false;

        series = displayPanel.getDisplayedSeries();
        if (series == null) {
            return;
        }

        long lastFrameTime = 0, now = 0;
        frameCount = 0;
        frameTimesCount = 0;
        lastFpsUpdate = 0;

        while (running) {
            try {
                pause = false;
                // While paused, the state is posted again and listeners are told roughly once a
                // second, because pauseLock is waited on with a 1 s timeout.
                while (paused) {
                    pause = true;

                    playState = MOVIE_PAUSED;
                    synchronized (stateLock) {
                        stateLock.notifyAll();
                    }
                    fireMoviePaused();
                    synchronized (pauseLock) {
                        pauseLock.wait(1000l);
                    }
                    // Emptying the buffer keeps the paused gap out of the pacing and the measured
                    // rate after resuming.
                    frameTimesCount = 0;
                }

                if (running) {
                    // Leaving a pause reports running again before the next frame.
                    if (pause) {
                        playState = MOVIE_RUNNING;
                        synchronized (stateLock) {
                            stateLock.notifyAll();
                        }
                        fireMovieStarted();
                    }

                    // The measured fps is sent out at most about once a second.
                    if ((System.currentTimeMillis() - lastFpsUpdate) > 1000) {
                        lastFpsUpdate = System.currentTimeMillis();
                        fireActualFpsUpdated(measureFps());
                    }
                    now = System.currentTimeMillis();
                    long time = computeFrameDelay(now);
                    if (time > 0) {
                        Thread.sleep(time);
                    }
                    // The stamp is taken after the sleep, so it marks when the frame actually
                    // starts.
                    recordFrameTime(System.currentTimeMillis());

                    if (running) {
                        previous = image;

                        image = series.getImage(imageIndex);
                        // An image whose type is not yet 1 is waited for in 500 ms steps.
                        // drawTopLeft, reached through the listener registered here, can wake the
                        // wait early.
                        if (image.getImageType() != 1) {
                            image.addListener(this);
                            while (image.getImageType() != 1) {
                                synchronized (imageLoadLock) {
                                        imageLoadLock.wait(500l);
                                    }
                            }
                            image.removeListener(this);
                        }

                        panel.setImage(image, false);
                        // repaintAndWait returns only after the frame is painted or the player
                        // is stopped. The previous image's buffers are recycled afterwards.
                        repaintAndWait(frameRepaintTask);

                        // Each cached pixel array of the replaced frame is handed to the pool if
                        // one exists, and that frame's compressed-frames flag is cleared.
                        if (previous != null) {
                            byte[] bytes = previous.getCachedBytes();
                            short[] shorts = previous.getCachedShorts();
                            int[] ints = previous.getCachedInts();
                            previous.setCompressedFrames(false);
                            if (pixelOps != null) {
                                if (bytes != null) {
                                    pixelOps.recycleBytes(bytes);
                                }
                                if (shorts != null) {
                                    pixelOps.recycleShorts(shorts);
                                }
                                if (ints != null) {
                                    pixelOps.recycleInts(ints);
                                }
                            }
                        }

                        if (order) {
                            imageIndex++;
                        } else {
                            imageIndex--;
                        }

                        // Example in loop mode 2 with 5 images: 0,1,2,3,4 play, then index 5
                        // becomes 3 going down; 3,2,1,0 play, then -1 becomes 1 going up.
                        if (imageIndex == -1) {
                            imageIndex = 1;
                            order = true;
                        }
                        if (imageIndex == series.getImageCount()) {
                            if (loopMode == 0) {
                                break;
                            } else if (loopMode == 1) {
                                imageIndex = 0;
                            } else if (loopMode == 2) {
                                order = false;
                                imageIndex = Math.max(0, imageIndex - 2);
                            } else {
                                break;
                            }
                        }
                        frameCount++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
                handleOutOfMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a collection, shows the warning on the Swing thread and waits for it, then collects
     * again. Failures of the dialog call are ignored.
     */
    private final void handleOutOfMemory() {
        LoggerHolder.getInstance().getLogger().debug("SeriesDisplayPanelMoviePlayer.manageOutOfMemory().GC_1() - START");
        System.gc();
        LoggerHolder.getInstance().getLogger().debug("SeriesDisplayPanelMoviePlayer.manageOutOfMemory().GC_1() - END");
        try {
            SwingUtilities.invokeAndWait(new MemoryWarningTask(this));
        } catch (Exception e) {}
        LoggerHolder.getInstance().getLogger().debug("SeriesDisplayPanelMoviePlayer.manageOutOfMemory().GC_2() - START");
        System.gc();
        LoggerHolder.getInstance().getLogger().debug("SeriesDisplayPanelMoviePlayer.manageOutOfMemory().GC_2() - END");
    }

    /**
     * Blocks until playState equals state, rechecking at least once a second. It returns at once
     * if the state already matches and has no overall timeout.
     */
    public void waitForState(int state) {
        synchronized (stateLock) {
            while (playState != state) {
                try {
                    stateLock.wait(1000l);
                } catch (Exception e) {}
            }
            stateLock.notifyAll();
        }
    }

    /**
     * Also clears paused and wakes pauseLock, so a paused thread leaves its wait and exits instead
     * of resuming.
     */
    public synchronized void stop() {
        running = false;
        paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * Only sets the flag. The thread pauses before its next frame, and isPaused turns true once it
     * does.
     */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void play() {
        if (isPlaying() && !paused && running) {
            return;
        }

        // A live paused thread is resumed in place. Otherwise, including right after stop, play
        // waits for any old thread to report stopped and then starts a new one. Because this
        // method holds the player's monitor, stop and pause are held off during that wait.
        if (playerThread != null && paused) {
            paused = false;
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        } else {
            waitForState(MOVIE_STOPPED);
            paused = false;
            running = true;
        startThread();
        }
    }

    /**
     * Posts the task to the Swing thread and waits in 100 ms steps until it has run or running is
     * cleared. A stop is therefore noticed within about 100 ms even if the task has not run yet.
     */
    private void repaintAndWait(final Runnable task) throws InterruptedException {
        final boolean[] done = new boolean[1];
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Set in finally, so a task that throws still releases the waiting player
                    // thread.
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0] && running) {
                done.wait(100l);
            }
        }
    }

    /**
     * Starts a named, normal-priority thread that runs this player's run method. The reference is
     * kept for play's resume check.
     */
    private Thread startThread() {
        playerThread = new Thread(this);
        playerThread.setName("MoviePlayer");
        playerThread.setPriority(Thread.NORM_PRIORITY);
        playerThread.start();

        return playerThread;
    }
}
