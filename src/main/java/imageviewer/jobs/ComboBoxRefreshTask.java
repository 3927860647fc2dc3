package imageviewer.jobs;

import imageviewer.settings.UserSettings;
import imageviewer.hanging.StudyFilter;
import elrono.resources.ServiceLocator;

/**
 * Queued with invokeLater by JobCompletionTask, so it runs on the dispatch thread after the title
 * loading.
 */
class ComboBoxRefreshTask implements Runnable {
    ComboBoxRefreshTask(JobCompletionTask task) {
        this.task = task;
    }

    final JobCompletionTask task;

    /**
     * Adds a default item to empty AE title combo boxes and applies the selected saved filter.
     */
    @Override
    public void run() {
        // An empty list gets one placeholder item so the combo box still shows a choice.
        if (task.outer.callingAeCombo.getItemCount() == 0) {
            task.outer.callingAeCombo.addItem(ServiceLocator.getResources().getString("findFrame.allCallingAETitlesItemLabel"));
        }
        if (task.outer.calledAeCombo.getItemCount() == 0) {
            task.outer.calledAeCombo.addItem(ServiceLocator.getResources().getString("findFrame.allCalledAETitlesItemLabel"));
        }

        // Apply the selected saved filter, if any:
        String aCaption = (String) task.outer.filterCombo.getSelectedItem();
        // If no saved filter matches the caption, the entries are left unfiltered.
        StudyFilter aSavedFilter = UserSettings.getInstance().findSearchFilter(aCaption);
        if (aSavedFilter != null) {
            task.outer.applyFilter(aSavedFilter);
        }
    }
}
