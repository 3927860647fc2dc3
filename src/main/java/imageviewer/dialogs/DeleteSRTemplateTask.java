package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

/** Handles the result of deleting a template. */
class DeleteSRTemplateTask implements Runnable {

    final CreateEditSRDialog parent;
    final CreateEditSRDialog dialog;

    DeleteSRTemplateTask(CreateEditSRDialog parent, CreateEditSRDialog dialog) {
        // The first argument becomes dialog, whose state is read. The second becomes parent, the
        // owner of the error message.
        this.dialog = parent;
        this.parent = dialog;
    }

    @Override
    public void run() {
        // Unlocks before the outcome is checked, so the dialog is not left locked after a failed
        // delete.
        dialog.enableOnDelete();
        if (dialog.storeTask != null && dialog.storeTask.isSuccess()) {
            // Deletion was successful: remove the item from the collection and from UI
            dialog.removeTemplateItem(dialog.storeTask.getTemplate());
        } else {
            // Report about the error to the user
            GUIUtil.showMessageDialog(parent, 
                    ServiceLocator.getResources().getString("err.dlg.unableToDeleteSRTemplate.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                    0);
        }
    }
}
