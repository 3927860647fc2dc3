/*
 * Treats Enter in the spinner's text field as OK. It calls the dialog's onOk, which stores the
 * count and disposes the dialog.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SpinnerFieldActionListener implements ActionListener {

    final SlabParametersDialog dialog;

    SpinnerFieldActionListener(SlabParametersDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onOk(evt);
    }
}
