/*
 * Finishes a template store in the dialog. It re-enables the store controls, then adds the stored
 * template as an item on success. Otherwise it shows an error dialog over the parent.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class StoreTemplateTask implements Runnable {
    final CreateEditSRDialog2 parent;
    final CreateEditSRDialog2 viewer;

    StoreTemplateTask(CreateEditSRDialog2 viewer, CreateEditSRDialog2 parent) {
        this.viewer = viewer;
        this.parent = parent;
    }

    @Override
    public void run() {
        viewer.enableOnStore();

        // A missing task counts the same as a failed one and leads to the error dialog.
        if (viewer.templateStoreTask != null && viewer.templateStoreTask.isSuccess()) {
            viewer.addTemplateItem(viewer.templateStoreTask.getTemplate(), true, true);
        } else {
            GUIUtil.showMessageDialog(parent, ServiceLocator.getResources().getString("err.dlg.unableToStoreSRTemplate.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
