/*
 * Applies a prepared text and icon to the dialog's warning label, then repacks so the window
 * resizes to fit; empty text with a null icon blanks the label.
 */
package imageviewer.dialogs;

import javax.swing.Icon;

class WarningLabelUpdater implements Runnable {
	final String text; 
	final Icon icon;
	final TranscribeDialog dialog;
	
	WarningLabelUpdater(
			TranscribeDialog dialog, 
			String text, Icon icon) {
		this.dialog = dialog;
		this.text = text;
		this.icon = icon;
	}
	@Override
	public void run() {
		dialog.warningLabel.setText(this.text);
		dialog.warningLabel.setIcon(this.icon);
	    dialog.pack();
		dialog.revalidate();
		dialog.repaint();
	}
}
