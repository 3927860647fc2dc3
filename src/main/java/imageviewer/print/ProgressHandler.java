/*
 * Passes progress from a long task to a ProgressDialog and switches the panel's print button. The
 * start and finish calls are wrapped in runnables given to GUIUtil.runOnEventThread; these disable
 * the button before the dialog starts and re-enable it before the dialog finishes.
 */
package imageviewer.print;

import imageviewer.dialogs.ProgressDialog;
import imageviewer.utility.GUIUtil;
import elrono.progress.ProgressListener;

class ProgressHandler implements ProgressListener { final ProgressDialog dialog; final PrintSettingsPanel2 panel;
    ProgressHandler(PrintSettingsPanel2 panel, ProgressDialog dialog) { this.panel = panel; this.dialog = dialog; }
    @Override
    public void progressStarted(Object source, int maxTaskCount, String message) {
        GUIUtil.runOnEventThread(new EnableOffRunnable(this, source, maxTaskCount, message), false);
    }

    @Override
    public void progressChanged(Object source, int progress, String message) {
        // Step updates skip that wrapping and reach the dialog directly, on whatever thread
        // reports them.
        dialog.progressChanged(source, progress, message);
    }

    @Override
    public void progressFinished(Object source, String message) {
        GUIUtil.runOnEventThread(new EnableOnRunnable(this, source, message), false);
    }
}
