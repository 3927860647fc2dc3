/*
 * Revalidates the recipient address on every change to the document it is attached to. Insertions,
 * removals and attribute changes all call ShareRecipientPanel.validateRecipient, so the icon, the
 * stored recipient and the Next button follow each keystroke.
 */
package imageviewer.dropbox;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A listener on the recipient e-mail text field.
 */
class RecipientEmailListener implements DocumentListener {

    final ShareRecipientPanel owner;

    RecipientEmailListener(ShareRecipientPanel owner) {
        this.owner = owner;

    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.validateRecipient();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.validateRecipient();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute changes do not alter the text, but they still trigger a full revalidation.
        owner.validateRecipient();
    }

}
