/*
 * Stand-in for the commercial JIDE DocumentPane (not served): a split pane of document groups
 * (tabbed panes), plus floating groups, whose layout the in-tree LayoutPersistence2 and
 * DocumentPanePersistenceUtils save and restore. Only the members that those files call.
 */
package com.jidesoft.document;

import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.LayoutPersistence;

import java.awt.Component;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentPane extends JideSplitPane {
    /** Documents known before a binary layout load (LayoutPersistence2). */
    List<DocumentComponent> _allDocuments;
    /** Documents known before an XML layout load (DocumentPanePersistenceUtils). */
    List<DocumentComponent> knownDocuments;
    final List<FloatingDocumentContainer> _floatingContainers = new ArrayList<FloatingDocumentContainer>();
    /** The same list under the name the XML persistence uses. */
    final List<FloatingDocumentContainer> floatingContainers = _floatingContainers;

    private final Map<String, DocumentComponent> registered = new LinkedHashMap<String, DocumentComponent>();
    private DocumentComponentFactory documentComponentFactory;
    private LayoutPersistence layoutPersistence;
    private String activeDocumentName;

    public DocumentPane() {
        super(HORIZONTAL_SPLIT);
    }

    public LayoutPersistence getLayoutPersistence() {
        if (layoutPersistence == null) {
            layoutPersistence = new LayoutPersistence2(this);
        }
        return layoutPersistence;
    }

    public DocumentComponentFactory getDocumentComponentFactory() {
        return documentComponentFactory;
    }

    public void setDocumentComponentFactory(DocumentComponentFactory factory) {
        this.documentComponentFactory = factory;
    }

    public IDocumentGroup createDocumentGroup() {
        return new DocumentGroup();
    }

    public FloatingDocumentContainer createFloatingDocumentContainer() {
        return new FloatingDocumentContainer(this);
    }

    public List<FloatingDocumentContainer> getFloatingContainers() {
        return _floatingContainers;
    }

    public IDocumentGroup getDocumentGroupAt(int index) {
        return (IDocumentGroup) getPaneAt(index);
    }

    /** All groups: the docked ones, then those of the floating containers. */
    private List<IDocumentGroup> getAllGroups() {
        List<IDocumentGroup> groups = new ArrayList<IDocumentGroup>();
        for (int i = 0; i < getPaneCount(); i++) {
            if (getPaneAt(i) instanceof IDocumentGroup) {
                groups.add((IDocumentGroup) getPaneAt(i));
            }
        }
        for (FloatingDocumentContainer container : _floatingContainers) {
            groups.add(container.getDocumentGroup());
        }
        return groups;
    }

    /** The documents in the groups, in group and tab order. */
    private List<DocumentComponent> getOpenedDocuments() {
        List<DocumentComponent> documents = new ArrayList<DocumentComponent>();
        for (IDocumentGroup group : getAllGroups()) {
            for (int i = 0; i < group.getDocumentCount(); i++) {
                DocumentComponent document = findByComponent(group.getDocumentAt(i));
                if (document != null) {
                    documents.add(document);
                }
            }
        }
        return documents;
    }

    private DocumentComponent findByComponent(Component c) {
        for (DocumentComponent document : registered.values()) {
            if (document.getComponent() == c) {
                return document;
            }
        }
        return null;
    }

    public int getDocumentCount() {
        return getOpenedDocuments().size();
    }

    public DocumentComponent getDocumentAt(int index) {
        return getOpenedDocuments().get(index);
    }

    public boolean isDocumentOpened(String name) {
        for (DocumentComponent document : getOpenedDocuments()) {
            if (document.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The document of that name that the pane knows, open or not. */
    public DocumentComponent findDocumentComponent(String name) {
        return registered.get(name);
    }

    public DocumentComponent findDocument(String name) {
        return findDocumentComponent(name);
    }

    public String getNameOf(Component component) {
        DocumentComponent document = findByComponent(component);
        return document == null ? null : document.getName();
    }

    /** Makes the document known to the pane, before it goes into a group. */
    public void prepareDocument(DocumentComponent document) {
        document.setDocumentPane(this);
        registered.put(document.getName(), document);
    }

    public void registerDocument(DocumentComponent document) {
        prepareDocument(document);
    }

    /** Opens the document in the first group (a new one when there is none) and selects it. */
    public void openDocument(DocumentComponent document) {
        prepareDocument(document);
        if (isDocumentOpened(document.getName())) {
            setActiveDocument(document.getName());
            return;
        }
        IDocumentGroup group;
        if (getPaneCount() > 0 && getPaneAt(0) instanceof IDocumentGroup) {
            group = (IDocumentGroup) getPaneAt(0);
        } else {
            group = createDocumentGroup();
            add((Component) group, "flexible");
        }
        group.addDocument(document);
        document.fireDocumentComponentEvent(DocumentComponentEvent.DOCUMENT_COMPONENT_OPENED);
        setActiveDocument(document.getName());
        refreshLayout();
    }

    /**
     * Closing fires no document event in this stub, unlike JIDE's DocumentPane, which tells the
     * document's listeners as it closes and once it is closed.
     */
    public void closeDocument(String name) {
        DocumentComponent document = registered.get(name);
        if (document == null) {
            return;
        }
        for (IDocumentGroup group : getAllGroups()) {
            group.removeDocument(document);
        }
        if (name.equals(activeDocumentName)) {
            activeDocumentName = null;
        }
        refreshLayout();
    }

    public void closeAll() {
        for (DocumentComponent document : getOpenedDocuments()) {
            closeDocument(document.getName());
        }
    }

    /** Empties the pane: every group and floating container goes; the documents stay known. */
    public void removeAllDocuments(boolean keepKnown) {
        for (IDocumentGroup group : getAllGroups()) {
            while (group.getDocumentCount() > 0) {
                DocumentComponent document = findByComponent(group.getDocumentAt(0));
                if (document == null) {
                    break;
                }
                group.removeDocument(document);
            }
        }
        while (getPaneCount() > 0) {
            removePane(0);
        }
        for (FloatingDocumentContainer container : _floatingContainers) {
            container.dispose();
        }
        _floatingContainers.clear();
        activeDocumentName = null;
        if (!keepKnown) {
            registered.clear();
        }
    }

    public String getActiveDocumentName() {
        return activeDocumentName;
    }

    /** Selects the document's tab; nothing happens for a document that is not open. */
    public void setActiveDocument(String name) {
        DocumentComponent document = registered.get(name);
        if (document == null) {
            return;
        }
        for (IDocumentGroup group : getAllGroups()) {
            for (int i = 0; i < group.getDocumentCount(); i++) {
                if (group.getDocumentAt(i) == document.getComponent()) {
                    group.setSelectedDocument(document.getComponent());
                    activeDocumentName = name;
                    return;
                }
            }
        }
    }

    /** Before a layout load: the groups are emptied so the load can rebuild them. */
    public void prepareLayoutLoad(boolean keepKnown) {
        removeAllDocuments(keepKnown);
    }

    public void finishLayoutLoad() {
        refreshLayout();
    }

    /** Drops empty docked groups and lays the pane out again. */
    public void refreshLayout() {
        for (int i = getPaneCount() - 1; i >= 0; i--) {
            Component pane = getPaneAt(i);
            if (pane instanceof IDocumentGroup && ((IDocumentGroup) pane).getDocumentCount() == 0) {
                removePane(i);
            }
        }
        revalidate();
        repaint();
    }

    /** Reads a string written by writeString (null allowed). */
    public static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }
}
