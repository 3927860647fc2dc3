package imageviewer.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes every document change, whether insert, remove or attribute change, to the owner through
 * onElemChanged.
 */
class DocumentEditForwarder implements DocumentListener {
    final DataElementDialog owner;

    DocumentEditForwarder(DataElementDialog parent) {
        owner = parent;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.onElemChanged(e);
    }
    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.onElemChanged(e);
    }
    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.onElemChanged(e);
    }

}
