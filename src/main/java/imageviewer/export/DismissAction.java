/*
 * Swing action that closes an ExportDialog2 as dismissed: it records -1 as the dialog result,
 * hides the dialog and then disposes it.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DismissAction extends AbstractAction {

    DismissAction(ExportDialog2 dialog, String label) {
        super(label);
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.setDialogResult(-1);
        dialog.setVisible(false);
        dialog.dispose();
    }
    final ExportDialog2 dialog;
}
