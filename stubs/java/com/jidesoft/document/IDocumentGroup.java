/*
 * Stand-in for the commercial JIDE IDocumentGroup (not served): a group of documents shown
 * together (as tabs) in a DocumentPane.
 */
package com.jidesoft.document;

import java.awt.Component;

public interface IDocumentGroup {
    void addDocument(DocumentComponent document);

    void removeDocument(DocumentComponent document);

    int getDocumentCount();

    Component getDocumentAt(int index);

    Component getSelectedDocument();

    void setSelectedDocument(Component document);

    int getSelectedIndex();
}
