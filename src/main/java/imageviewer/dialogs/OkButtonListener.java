package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event handler for Ok button.
 *
 */
class OkButtonListener implements ActionListener {
    final DecodingErrorDialog dialog;

    /**
     * Pass reference to parent dialog.
     */
    OkButtonListener(final DecodingErrorDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Set result code and hide dialog.
     */
    public void actionPerformed(final ActionEvent e) {
        // Delegates to onOkClicked, which sets the result and hides the dialog.
        dialog.onOkClicked(e);
    }
}
