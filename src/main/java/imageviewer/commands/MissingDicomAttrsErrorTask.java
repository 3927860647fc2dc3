/*
 * Shows an error dialog, parented to the MprCheckTask's frame, when the validation status has bit
 * 0x200 set; MprCheckTask then loads no volume.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class MissingDicomAttrsErrorTask implements Runnable  {
    /**
     * Supplies the study display panel used as the dialog's parent.
     */
    final MprCheckTask parent;

    MissingDicomAttrsErrorTask(MprCheckTask parent)   {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Message and title come from the resource bundle, so the wording changes with the
        // resource files and not here.
        GUIUtil.showMessageDialog(
            this.parent.frame,
            ServiceLocator.getResources().getString("err.dlg.mpr.missingDICOMAttrs.msg"),
            ServiceLocator.getResources().getString("err.dlg.generic.title"),
            JOptionPane.ERROR_MESSAGE
        );
    }
}
