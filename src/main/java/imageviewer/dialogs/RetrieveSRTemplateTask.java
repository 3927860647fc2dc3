package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

/**
 * Handles the result of the template retrieval.
 */
class RetrieveSRTemplateTask implements Runnable {
    
    final CreateEditSRDialog dialog, parent;

    RetrieveSRTemplateTask(CreateEditSRDialog dialog, CreateEditSRDialog parent) {
        // Here dialog is the first argument and parent the second. Both are normally the same
        // dialog.
        this.dialog = dialog;
        this.parent = parent;
    }

    @Override
    public void run() {
        // Unlocks whatever the outcome, so a failed retrieve does not leave the dialog locked.
        dialog.enableOnStart();
        // A missing retrieve task counts as failure. The template is loaded only on success.
        if (dialog.retrieveTask != null && dialog.retrieveTask.isSuccess()) {
            // Retrieve was successful: update the dialog with the new template
            dialog.loadFromTemplate(dialog.retrieveTask.getTemplate());
        } else {
            // Report about the error to the user
            GUIUtil.showMessageDialog(parent, 
                    ServiceLocator.getResources().getString("err.dlg.unableToRetrieveSRTemplate.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                    0);
        }
    }
}
