/*
 * Finishes a template load in the dialog. It re-enables the query controls, then fills the dialog
 * from templateTask's template on success. Otherwise it shows an error dialog over the parent.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class LoadTemplateTask implements Runnable {
    final CreateEditSRDialog2 parent;
    final CreateEditSRDialog2 viewer;

    LoadTemplateTask(CreateEditSRDialog2 viewer, CreateEditSRDialog2 parent) {
        this.viewer = viewer;
        this.parent = parent;
    }

    @Override
    public void run() {
        viewer.enableOnQuery();

        // A missing task counts the same as a failed one and leads to the error dialog.
        if (viewer.templateTask != null && viewer.templateTask.isSuccess()) {
            viewer.loadFromTemplate(viewer.templateTask.getTemplate());
        } else {
            GUIUtil.showMessageDialog(parent, ServiceLocator.getResources().getString("err.dlg.unableToRetrieveSRTemplate.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
