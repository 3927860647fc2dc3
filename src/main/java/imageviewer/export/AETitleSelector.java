package imageviewer.export;

import imageviewer.settings.UserSettings;

/**
 * Runs on the event thread after every AETitleAdder, so the full list is present when the stored
 * AE is chosen.
 */
class AETitleSelector implements Runnable {

    final AETitleFetchTask task;

    AETitleSelector(AETitleFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // select the initial destination AE
        task.panel.aeTitleCombo.setSelectedItem(UserSettings.getInstance().dcmExportDestAeTitle);
        // just in case if previously selected AE is not in the list
        if (task.panel.aeTitleCombo.getSelectedItem() == null && task.panel.aeTitleCombo.getItemCount() > 0) {
            // Falls back to the first entry when nothing is selected. An empty combo is left as it
            // is.
            task.panel.aeTitleCombo.setSelectedIndex(0);
        }
    }
}
