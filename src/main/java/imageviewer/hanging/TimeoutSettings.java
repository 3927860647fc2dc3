/*
 * Holds a name and a timeout in milliseconds (30000 unless given) and starts a PeriodicTask that
 * is built on this object.
 */
package imageviewer.hanging;

import imageviewer.background2.PeriodicTask;

public class TimeoutSettings {
    private String name = null;
    private long timeoutMillis = 30000;

    private PeriodicTask handler = null;


    public TimeoutSettings() {
    }

    public TimeoutSettings( final String aName, final long aTimeoutMillis) {
        name = aName;
        timeoutMillis = aTimeoutMillis;
    }


    public String getName() {
        return name;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Starts calling the named URL every timeoutMillis.
     */
    public void start() {
        // Each call creates and starts a new PeriodicTask, and handler keeps only the latest one.
        handler = new PeriodicTask(this);
        handler.start();
    }

}
