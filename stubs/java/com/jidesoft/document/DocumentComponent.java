/*
 * Stand-in for the commercial JIDE DocumentComponent (not served): a component with a name,
 * title and icon that a DocumentPane shows as a document.
 */
package com.jidesoft.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class DocumentComponent {
    /** Read by the in-tree persistence; false selects its normal path. */
    static boolean flowFlag = false;

    private final JComponent component;
    private final String name;
    private String title;
    private Icon icon;
    private DocumentPane documentPane;
    private final List<DocumentComponentListener> listeners = new ArrayList<DocumentComponentListener>();

    public DocumentComponent(JComponent component, String name) {
        this(component, name, name, null);
    }

    public DocumentComponent(JComponent component, String name, String title, Icon icon) {
        this.component = component;
        this.name = name;
        this.title = title;
        this.icon = icon;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public DocumentPane getDocumentPane() {
        return documentPane;
    }

    public void setDocumentPane(DocumentPane documentPane) {
        this.documentPane = documentPane;
    }

    public void addDocumentComponentListener(DocumentComponentListener listener) {
        listeners.add(listener);
    }

    public void removeDocumentComponentListener(DocumentComponentListener listener) {
        listeners.remove(listener);
    }

    public void fireDocumentComponentEvent(int id) {
        DocumentComponentEvent event = new DocumentComponentEvent(this, id);
        for (DocumentComponentListener listener : new ArrayList<DocumentComponentListener>(listeners)) {
            listener.documentComponentChanged(event);
        }
    }
}
