/*
 * Part of the JIDE document stand-in (not served): a tab group of a DocumentPane, a plain
 * tabbed pane with a tab per document.
 */
package com.jidesoft.document;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;

public class DocumentGroup extends JideTabbedPane implements IDocumentGroup {
    public DocumentGroup() {
        setHideOneTab(false);
    }

    public void addDocument(DocumentComponent document) {
        Component c = document.getComponent();
        if (indexOfComponent(c) < 0) {
            addTab(document.getTitle(), document.getIcon(), c);
        }
    }

    public void removeDocument(DocumentComponent document) {
        int index = indexOfComponent(document.getComponent());
        if (index >= 0) {
            removeTabAt(index);
        }
    }

    public int getDocumentCount() {
        return getTabCount();
    }

    public Component getDocumentAt(int index) {
        return getComponentAt(index);
    }

    public Component getSelectedDocument() {
        return getSelectedComponent();
    }

    public void setSelectedDocument(Component document) {
        if (indexOfComponent(document) >= 0) {
            setSelectedComponent(document);
        }
    }
}
