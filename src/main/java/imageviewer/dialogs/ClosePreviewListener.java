/*
 * Action listener on the preview dialog's one-shot timer: it runs the dialog's print step first,
 * then disposes the dialog.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClosePreviewListener implements ActionListener{

    final PrintPreviewDialog dialog;

    ClosePreviewListener(PrintPreviewDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.print();
        dialog.dispose();
    }

}
