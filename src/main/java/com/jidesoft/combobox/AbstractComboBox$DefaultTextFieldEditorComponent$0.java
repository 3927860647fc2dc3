/*
 * Keeps the editor component listening to whichever Document its text field currently uses.
 * Registered for the field's "document" property, it adds the editor as a DocumentListener on the
 * new document and removes it from the old one, so textChanged keeps firing after the document is
 * replaced.
 */
package com.jidesoft.combobox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.Document;

class AbstractComboBox$DefaultTextFieldEditorComponent$0 implements PropertyChangeListener {
    final AbstractComboBox comboBox;
    final AbstractComboBox$DefaultTextFieldEditorComponent editorComponent;

    AbstractComboBox$DefaultTextFieldEditorComponent$0(AbstractComboBox$DefaultTextFieldEditorComponent component,
                                                     AbstractComboBox box) {
        editorComponent = component;
        comboBox = box;
    }

    public void propertyChange(PropertyChangeEvent event) {
        boolean flag = PopupPanel.flowFlag != 0;
        boolean isDocument = event.getNewValue() instanceof Document;
        if (!flag) {
            if (isDocument) {
                ((Document) event.getNewValue()).addDocumentListener(editorComponent);
            }
            isDocument = event.getOldValue() instanceof Document;
        }
        // With a nonzero flowFlag only the removal runs, and it is gated by the new value's type,
        // not the old one's.
        if (isDocument) {
            Object oldValue = event.getOldValue();

            ((Document) oldValue).removeDocumentListener(editorComponent);
        }
    }
}
