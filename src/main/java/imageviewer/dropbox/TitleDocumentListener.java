package imageviewer.dropbox;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Rechecks the owner's Next button after every change to the watched document, whether an
 * insertion, a removal or an attribute change, so that field counts toward the button's state.
 */
class TitleDocumentListener implements DocumentListener
{
	final EspAccountPanel owner;

	TitleDocumentListener(EspAccountPanel owner)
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
