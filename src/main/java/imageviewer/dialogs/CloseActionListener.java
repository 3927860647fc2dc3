/*
 * Forwards the close button's action event to the media content dialog, whose handler disposes the
 * dialog.
 */
package imageviewer.dialogs;

import java.awt.event.ActionListener;

class CloseActionListener implements ActionListener {
	final MediaContentDialog dialog;
	CloseActionListener(MediaContentDialog dialog) {
		this.dialog = dialog;
	}
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        dialog.onCloseClicked(e);
    }

}
