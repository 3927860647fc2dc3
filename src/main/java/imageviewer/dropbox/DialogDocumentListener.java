/*
 * Rechecks the owner's Next button state after any change to the watched document. Each of the
 * three document events makes the same call, so the kind of edit does not matter.
 */
package imageviewer.dropbox;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DialogDocumentListener implements DocumentListener
{
	final EspAccountPanel owner;

	DialogDocumentListener(EspAccountPanel owner)
	{
		this.owner=owner;
	}
	public void insertUpdate(DocumentEvent e) 
	{
		owner.updateNextButtonState(); 
	}
	public void removeUpdate(DocumentEvent e)
	{
		owner.updateNextButtonState(); 
	}
	public void changedUpdate(DocumentEvent e) 
	{
		owner.updateNextButtonState(); 
	}
}
