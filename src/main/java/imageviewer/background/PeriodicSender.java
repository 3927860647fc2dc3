/*
 * Every 60 seconds, re-applies a pending SeriesFilter to a SeriesList, but only while mode is 1
 * and a request has been set. setMode and setRequest may be called from other threads and share a
 * lock with the loop. The loop ends once its thread is interrupted.
 */
package imageviewer.background;

import imageviewer.hanging.SeriesFilter;
import imageviewer.hanging.SeriesList;

public class PeriodicSender implements Runnable {
    private SeriesList target;
    private int mode;
    private SeriesFilter pendingRequest;
    /**
     * Guards mode and pendingRequest. It is also held while applyFilter runs, so setters wait for
     * an apply in progress to finish.
     */
    private final Object lock = new Object();
    private boolean running;
    private Thread thread;

    public PeriodicSender(SeriesList target) {
        this.target = target;
    }

    public void setMode(int mode) {
        synchronized (lock) {
            this.mode = mode;
        }
    }

    public void setRequest(SeriesFilter request) {
        synchronized (lock) {
            this.pendingRequest = request;
        }
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
        this.running = true;

        while (this.running && !Thread.currentThread().isInterrupted()) {
            try {
                synchronized (lock) {
                    if (this.mode == 1 && pendingRequest != null) {
                        target.applyFilter(pendingRequest);
                    }                    
                }

                // The sleep is outside the lock, so setters are not held up during the wait.
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the while condition sees it and the loop ends.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
