/*
 * Disposes the screen's current dialog, if there is one, and clears the reference so a later
 * warning starts fresh.
 */
package imageviewer.jobs;

class CloseDialogTask implements Runnable {
    final ScreenPanel owner;

    CloseDialogTask(ScreenPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.dialog != null) {
            owner.dialog.dispose();
            owner.dialog = null;
        }
    }
}
