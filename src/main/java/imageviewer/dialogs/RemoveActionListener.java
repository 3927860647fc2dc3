/*
 * Forwards the remove button's action event to the dialog, which removes the selected table row
 * from the shared model.
 */
package imageviewer.dialogs;

import java.awt.event.ActionListener;

class RemoveActionListener implements ActionListener {
	final MediaContentDialog dialog;
	RemoveActionListener(MediaContentDialog dialog) {
		this.dialog = dialog;
	}
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        dialog.onRemoveClicked(e);
    }

}
