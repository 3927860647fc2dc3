/*
 * Runs once from a 100 ms timer that the dialog starts. It focuses the spinner's text field and
 * selects its text, so typing replaces the prefilled count, then repacks the dialog and recenters
 * it on its viewer.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;

class FocusSelectTimerListener implements ActionListener {

    final JFormattedTextField textField;
    final SlabParametersDialog dialog;

    FocusSelectTimerListener(SlabParametersDialog dlg, JFormattedTextField tf) {
        this.dialog = dlg;
        this.textField = tf;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        textField.requestFocus();
        textField.selectAll();
        // Ensure layout is updated and centered on viewer after UI is realized
        dialog.pack();
        dialog.revalidate();
        dialog.repaint();
        dialog.setLocationRelativeTo(dialog.viewer);
    }
}
