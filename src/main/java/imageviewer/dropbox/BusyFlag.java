package imageviewer.dropbox;

import elrono.progress.AuthCallback;

/**
 * Holds a single flag: cancel sets it, reset clears it, isCancelled reads it.
 */
public class BusyFlag implements AuthCallback {

    private boolean busy = false;

    public void reset() {
        busy = false;
    }

    @Override
    public void cancel() {
        busy = true;
    }

    @Override
    public boolean isCancelled() {
        return busy;
    }
}
