package imageviewer.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes every document change, whether insert, remove or attribute change, to the owner through
 * onGroupChanged.
 */
class DocumentChangeForwarder implements DocumentListener {
    final DataElementDialog owner;

    DocumentChangeForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.onGroupChanged(e);
    }
    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.onGroupChanged(e);
    }
    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.onGroupChanged(e);
    }

}
