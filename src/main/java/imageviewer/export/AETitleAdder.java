/*
 * Runnable that AETitleFetchTask posts to the Swing event thread to append one AE title to the
 * panel's destination combo.
 */
package imageviewer.export;

class AETitleAdder implements Runnable {

    final String title;
    final AETitleFetchTask task;

    AETitleAdder(AETitleFetchTask task, String title) {
        this.task = task;
        this.title = title;
    }

    @Override
    public void run() {
        task.panel.aeTitleCombo.addItem(title);
    }
}
