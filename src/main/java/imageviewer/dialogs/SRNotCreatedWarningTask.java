package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

/**
 * The task warns the user that the SR belonging to foreign application won't be
 * copied.
 */
class SRNotCreatedWarningTask implements Runnable {

    final SRSelectionDialog dialog;

    SRNotCreatedWarningTask(SRSelectionDialog parent) {
        // Holds the dialog only to reach its parentWindow as the message owner.
        dialog = parent;
    }

    @Override
    public void run() {
        // Runs later than onOk through invokeLater, while the selection dialog is still open.
        GUIUtil.showMessageDialog(
                dialog.parentWindow, ServiceLocator.getResources().getString("warn.dlg.srNotCreatedByREWarn.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                2);
    }
}
