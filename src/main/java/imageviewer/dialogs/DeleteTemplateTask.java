/*
 * Finishes a template delete in the dialog. It re-enables the delete controls, then removes the
 * template item if templateStoreTask reports success. Otherwise it shows an error dialog over the
 * parent.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class DeleteTemplateTask implements Runnable {
    final CreateEditSRDialog2 parent;
    final CreateEditSRDialog2 viewer;

    DeleteTemplateTask(CreateEditSRDialog2 viewer, CreateEditSRDialog2 parent) {
        this.viewer = viewer;
        this.parent = parent;
    }

    @Override
    public void run() {
        viewer.enableOnDelete();

        // A missing task counts the same as a failed one and leads to the error dialog.
        if (viewer.templateStoreTask != null && viewer.templateStoreTask.isSuccess()) {
            viewer.removeTemplateItem(viewer.templateStoreTask.getTemplate());
        } else {
            GUIUtil.showMessageDialog(parent, ServiceLocator.getResources().getString("err.dlg.unableToDeleteSRTemplate.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
