/*
 * Runnable that handles a finished template query on a CreateEditSRDialog2: re-enables controls
 * with enableOnStart, then refreshes the templates on success or shows an error dialog.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

/**
 * Handles the result of the template query.
 */
class QueryTemplatesTask implements Runnable {

    final CreateEditSRDialog2 parent;
    final CreateEditSRDialog2 dialog;

    QueryTemplatesTask(CreateEditSRDialog2 parent, CreateEditSRDialog2 dialog) {
        // The first argument becomes dialog, whose templatesQuery is checked; the second becomes
        // parent, the owner of the error message.
        this.dialog = parent;
        this.parent = dialog;
    }

    @Override
    public void run() {
        dialog.enableOnStart();
        if (dialog.templatesQuery != null && dialog.templatesQuery.isSuccess()) {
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
