/*
 * Relays every change event from the dialog's slab spinner to onSpinnerChanged, so the millimetre
 * thickness label is recomputed right away.
 */
package imageviewer.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener {

    final SlabParametersDialog dialog;

    SpinnerChangeListener(SlabParametersDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        dialog.onSpinnerChanged(e);
    }
}
