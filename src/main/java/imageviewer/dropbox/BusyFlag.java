package imageviewer.dropbox;

import elrono.auth.AuthCallback;

/**
 * Holds a single flag: markBusy sets it, reset clears it, isBusy reads it.
 */
public class BusyFlag implements AuthCallback {

    private boolean busy = false;

    public void reset() {
        busy = false;
    }

    @Override
    public void markBusy() {
        busy = true;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }
}
