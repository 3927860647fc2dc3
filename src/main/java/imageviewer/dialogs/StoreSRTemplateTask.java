package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

/** Handles the result of storing a template. */
class StoreSRTemplateTask implements Runnable {
    
    final CreateEditSRDialog parent;
    final CreateEditSRDialog dialog;

    StoreSRTemplateTask(CreateEditSRDialog parent, CreateEditSRDialog dialog) {
        // The first argument becomes dialog, whose store state is read. The second becomes parent,
        // the owner of the error message.
        this.dialog = parent;
        this.parent = dialog;
    }

    @Override
    public void run() {
        // Unlocks first, so the dialog is usable again even when the store failed.
        dialog.enableOnStore();
        // A missing store task is treated as failure. Only a successful store adds the returned
        // template to the list.
        if (dialog.storeTask != null && dialog.storeTask.isSuccess()) {
            // Store was successful: add the new template to the collection and to UI
            dialog.addTemplateItem(dialog.storeTask.getTemplate(), true, true);
        } else {
            // Report about the error to the user
            GUIUtil.showMessageDialog(parent, 
                    ServiceLocator.getResources().getString("err.dlg.unableToStoreSRTemplate.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                    0);
        }
    }
}
