/*
 * Runnable that handles a finished template query: re-enables the controls locked by
 * disableOnQuery, then refreshes the templates on success or shows an error dialog.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

/**
 * Handles the result of the template query.
 */
class QuerySRTemplatesTask implements Runnable {

    final CreateEditSRDialog parent;
    final CreateEditSRDialog dialog;

    QuerySRTemplatesTask(CreateEditSRDialog parent, CreateEditSRDialog dialog) {
        // The first argument becomes dialog, whose queryTask is checked; the second becomes
        // parent, the owner of the error message.
        this.dialog = parent; 
        this.parent = dialog;
    }

    @Override
    public void run() {
        dialog.enableOnQuery();
        if (dialog.queryTask != null && dialog.queryTask.isSuccess()) {
            // Query succeeded: refresh templates
            dialog.refreshTemplates();
        } else {
            // Report about the error to the user
            GUIUtil.showMessageDialog(parent, 
                    ServiceLocator.getResources().getString("err.dlg.unableToQuerySRTemplates.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                    0);
        }
    }
}
