/*
 * Forwards the remove-all button's action event to the dialog, which clears every entry from the
 * shared display model.
 */
package imageviewer.dialogs;

import java.awt.event.ActionListener;

class RemoveAllActionListener implements ActionListener {
	final MediaContentDialog dialog;
	RemoveAllActionListener(MediaContentDialog dialog) {
		this.dialog = dialog;
	}
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        dialog.onRemoveAllClicked(e);
    }

}
