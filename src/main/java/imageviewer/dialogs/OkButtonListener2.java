/*
 * Forwards OK button clicks to the dialog's onOk, which stores the spinner's count as the
 * selection and disposes the dialog.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener2 implements ActionListener {

    final SlabParametersDialog dialog;

    OkButtonListener2(SlabParametersDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onOk(e);
    }
}
