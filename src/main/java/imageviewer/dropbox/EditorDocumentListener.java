/*
 * Calls the owner's setNote after every insertion, removal or attribute change in the watched
 * document. This runs setNote once for each edit, whatever its kind.
 */
package imageviewer.dropbox;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorDocumentListener implements DocumentListener
{
	final ShareRecipientPanel owner;

	EditorDocumentListener(ShareRecipientPanel owner)
	{
		this.owner=owner;
	}
	public void insertUpdate(DocumentEvent e) 
	{
		owner.setNote();
	}
	public void removeUpdate(DocumentEvent e)
	{
		owner.setNote();
	}
	public void changedUpdate(DocumentEvent e) 
	{
		owner.setNote();
	}
}
