/*
 * Stand-in for the commercial JIDE document event (not served): a document was opened into a
 * group, docked or floated.
 */
package com.jidesoft.document;

import java.awt.AWTEvent;

public class DocumentComponentEvent extends AWTEvent {
    public static final int DOCUMENT_COMPONENT_OPENED = 5999;
    public static final int DOCUMENT_COMPONENT_DOCKED = 6006;
    public static final int DOCUMENT_COMPONENT_FLOATING = 6007;

    public DocumentComponentEvent(DocumentComponent source, int id) {
        super(source, id);
    }

    public DocumentComponent getDocumentComponent() {
        return (DocumentComponent) getSource();
    }
}
