/*
 * Saves and restores the arrangement of a DocumentPane, either as XML through
 * DocumentPanePersistenceUtils or as a binary stream of ints, strings, booleans and doubles.
 * saveLayoutTo and loadLayoutFrom must agree on the binary order: version, flags, active document
 * name, docked groups (preferred size, selected index, document names), floating containers
 * (bounds, selected index, names), then proportional data. Loading clears the pane and rebuilds it
 * by looking documents up by name. When a read fails, resetToDefault reopens every document in the
 * pane's _allDocuments list instead. Both loading and resetting fill that list from the open
 * documents the first time it is null.
 */
package com.jidesoft.document;

import com.jidesoft.swing.AbstractLayoutPersistence;
import com.jidesoft.swing.PersistenceUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Bound to a single DocumentPane, whose package-level fields (_allDocuments, _floatingContainers)
 * it reads and changes directly.
 */
class LayoutPersistence2 extends AbstractLayoutPersistence {

        /**
         * Result of the most recent binary load: cleared when loading starts and set true only
         * after every field has been applied to the pane.
         */
        private boolean _loaded = true;
        final DocumentPane _documentPane;

        LayoutPersistence2(DocumentPane documentPane) {
            _documentPane = documentPane;
        }

        @Override
        public void beginLoadLayoutData() {
        }

        /**
         * Returns false after resetting to the default layout when in is null, buffering fails,
         * the version is incompatible or any binary read fails; returns true after a successful
         * XML or binary load.
         */
        @Override
        public boolean loadLayoutFrom(InputStream in) {
            _loaded = false;

            if (in != null) {
                if (isNeedFormatCheck()) {
                    byte[] bytes;
                    try {
                        // The whole stream is buffered so its bytes can be tested for XML and then
                        // read again from the start through the ByteArrayInputStream, since the
                        // original stream has already been consumed.
                        bytes = PersistenceUtils.bufferStreamToArray(in);
                    }
                    catch (IOException e) {
                        resetToDefault();
                        return _loaded;
                    }
                    in = new ByteArrayInputStream(bytes);
                    if (com.jidesoft.document.DocumentComponent.flowFlag) {
                        return true;
                    }
                    if (PersistenceUtils.isXmlFormat(bytes)) {   // use XML layout file
                        try {
                            DocumentPanePersistenceUtils.load(_documentPane, in, getLoadCallback());
                        }
                        catch (Exception e) {
                            resetToDefault();
                            return _loaded;
                        }
                        return true;
                    }
                }
                // Reached when no format check is needed or when the buffered bytes are not XML,
                // so the data is taken as the binary layout.
                DataInputStream ds = new DataInputStream(in);

                try {
                    // read version number
                    int version = ds.readInt();
                    // The version is checked before the pane is touched, so an incompatible stream
                    // gives the default layout rather than a half-rebuilt one.
                    if (!isVersionCompatible(version)) {
                        resetToDefault();
                        return _loaded;
                    }

                    // The list is filled from the documents still open, before
                    // removeAllDocuments(true) empties the pane, so resetToDefault can later
                    // reopen them.
                    if (_documentPane._allDocuments == null) {
                        _documentPane._allDocuments = new ArrayList<DocumentComponent>();
                        for (int i = 0; i < _documentPane.getDocumentCount(); i++) {
                            _documentPane._allDocuments.add(_documentPane.getDocumentAt(i));

                            if (com.jidesoft.document.DocumentComponent.flowFlag) {
                                break;
                            }
                        }
                    }

                    _documentPane.removeAllDocuments(true);

                    // Flags hold the orientation in bit 0 and 0x10 when proportional data is
                    // present; saving an orientation of 1 writes 1 | 0x10 = 17, and 17 & 1 gives
                    // back 1.
                    int flags = ds.readInt();

                    // bit 0 holds the orientation
                    _documentPane.setOrientation(flags & 1);

                    String activeDocumentName = DocumentPane.readString(ds); // active document

                    int tabCount = ds.readInt();
                    for (int i = 0; i < tabCount; i++) {
                        Dimension preferredSize = new Dimension();
                        preferredSize.width = ds.readInt();
                        preferredSize.height = ds.readInt();
                        // Compared below with j, the position in the stream, not the position in
                        // the rebuilt group: with index 2 and the first name skipped, the document
                        // at stream position 2 is selected, which sits at group position 1.
                        int selectedDocumentIndex = ds.readInt();

                        Component selectedDocument = null;
                        IDocumentGroup documentGroup = _documentPane.createDocumentGroup();
                        int docCount = ds.readInt();
                        for (int j = 0; j < docCount; j++) {
                            String documentName = DocumentPane.readString(ds);
                            if (com.jidesoft.document.DocumentComponent.flowFlag) {
                                break;
                            }
                            // Missing or empty names are skipped without creating anything.
                            if (documentName == null || documentName.length() <= 0) {
                                continue;
                            }
                            DocumentComponent documentComponent = _documentPane.findDocumentComponent(documentName);
                            // Names not found are created through the factory and appended to
                            // _allDocuments so a later reset reopens them too; without a factory
                            // the name is dropped.
                            if (documentComponent == null) {
                                DocumentComponentFactory factory = _documentPane.getDocumentComponentFactory();
                                if (factory == null) {
                                    continue;
                                }
                                documentComponent = factory.create(documentName);
                                if (documentComponent != null) {
                                    _documentPane._allDocuments.add(documentComponent);
                                }
                            }

                            if (documentComponent == null) {
                                continue;
                            }

                            documentComponent.setDocumentPane(_documentPane);
                            _documentPane.prepareDocument(documentComponent);
                            documentGroup.addDocument(documentComponent);
                            // Docked documents fire 5999 then 6006; floating ones below fire 5999
                            // then 6007.
                            documentComponent.fireDocumentComponentEvent(5999);
                            documentComponent.fireDocumentComponentEvent(6006);
                            documentComponent.getComponent().setPreferredSize(new Dimension(200, 200));
                            if (j == selectedDocumentIndex) {
                                selectedDocument = documentComponent.getComponent();
                            }
                        }
                        // A group whose names were all skipped is never added to the pane;
                        // non-empty groups get the saved preferred size and the "flexible"
                        // constraint.
                        if (documentGroup.getDocumentCount() > 0) {
                            ((JComponent) documentGroup).setPreferredSize(preferredSize);
                            _documentPane.add(((JComponent) documentGroup), "flexible");

                            if (selectedDocument != null) {
                                documentGroup.setSelectedDocument(selectedDocument);
                            }
                        }

                        if (com.jidesoft.document.DocumentComponent.flowFlag) {
                            break;
                        }
                    }

                    int floatingTabCount = 0;
                    // A stream that ends before the floating count is read as having no floating
                    // containers, so the docked layout still loads.
                    try {
                        floatingTabCount = ds.readInt();
                    }
                    catch (IOException e) {
                        // no floating container data, treat it as none
                    }
                    for (int i = 0; i < floatingTabCount; i++) {
                        Rectangle bounds = new Rectangle();
                        bounds.x = ds.readInt();
                        bounds.y = ds.readInt();
                        bounds.width = ds.readInt();
                        bounds.height = ds.readInt();
                        int selectedDocumentIndex = ds.readInt();

                        Component selectedDocument = null;
                        FloatingDocumentContainer floatingTabbedPanes = _documentPane.createFloatingDocumentContainer();
                        // Registered with the pane before its documents are known, so it stays in
                        // _floatingContainers even when every name is skipped; only non-empty ones
                        // are packed and shown.
                        _documentPane._floatingContainers.add(floatingTabbedPanes);
                        IDocumentGroup documentGroup = floatingTabbedPanes.getDocumentGroup();
                        int docCount = ds.readInt();

                        for (int j = 0; j < docCount; j++) {
                            String documentName = DocumentPane.readString(ds);
                            if (com.jidesoft.document.DocumentComponent.flowFlag) {
                                break;
                            }
                            if (documentName == null || documentName.length() <= 0) {
                                continue;
                            }
                            DocumentComponent tabbedDocument = _documentPane.findDocumentComponent(documentName);
                            if (com.jidesoft.document.DocumentComponent.flowFlag) {
                                break;
                            }
                            // Unlike docked groups, floating ones never use the factory: a name
                            // that cannot be found is skipped.
                            if (tabbedDocument == null) {
                                continue;
                            }
                            tabbedDocument.setDocumentPane(_documentPane);
                            _documentPane.prepareDocument(tabbedDocument);
                            documentGroup.addDocument(tabbedDocument);
                            tabbedDocument.fireDocumentComponentEvent(5999);
                            tabbedDocument.fireDocumentComponentEvent(6007);
                            tabbedDocument.getComponent().setPreferredSize(new Dimension(200, 200));
                            if (j == selectedDocumentIndex) {
                                selectedDocument = tabbedDocument.getComponent();
                            }
                        }
                        if (documentGroup.getDocumentCount() > 0) {
                            // Packing first and then setting the bounds makes the saved position
                            // and size win over the packed size.
                            floatingTabbedPanes.pack();
                            floatingTabbedPanes.setBounds(bounds);
                            floatingTabbedPanes.setVisible(true);

                            if (selectedDocument != null) {
                                documentGroup.setSelectedDocument(selectedDocument);
                            }
                        }

                        if (com.jidesoft.document.DocumentComponent.flowFlag) {
                            break;
                        }
                    }

                    // bit 0x10 marks that proportional layout data follows
                    if ((flags & 0x10) != 0) {
                        // saveLayoutTo always sets the 0x10 flag; streams without it keep the
                        // pane's current proportional settings.
                        _documentPane.setProportionalLayout(ds.readBoolean());
                        if (_documentPane.isProportionalLayout()) {
                            _documentPane.setInitiallyEven(ds.readBoolean());
                            int length = ds.readInt();
                            // A length of -1, written when the pane had no proportions, or 0
                            // leaves the pane's proportions untouched.
                            if (length > 0) {
                                double[] proportions = new double[length];
                                for (int i = 0; i < proportions.length; i++) {
                                    proportions[i] = ds.readDouble();
                                    if (com.jidesoft.document.DocumentComponent.flowFlag) {
                                        break;
                                    }
                                }
                                _documentPane.setProportions(proportions);
                            }
                        }
                    }

                    // The saved active document is restored only if loading actually opened it.
                    if (activeDocumentName != null) {
                        if (_documentPane.isDocumentOpened(activeDocumentName)) {
                            _documentPane.setActiveDocument(activeDocumentName);
                        }
                    }
                    _documentPane.refreshLayout();

                    _loaded = true;
                }
                catch (IOException e) {
                    // A truncated stream ends here too, since DataInputStream throws EOFException,
                    // a subclass of IOException; the pane is reset and _loaded stays false.
                    resetToDefault();
                }
            }
            else {
                resetToDefault();
            }

            return _loaded;
        }

        @Override
        public void saveLayoutTo(OutputStream out) throws IOException {
            // XML output goes entirely through DocumentPanePersistenceUtils; a
            // ParserConfigurationException is printed rather than thrown.
            if (com.jidesoft.document.DocumentComponent.flowFlag || isXmlFormat()) {
                try {
                    DocumentPanePersistenceUtils.save(_documentPane, out);
                }
                catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                return;
            }

            // The version comes from the inherited _version and is checked by isVersionCompatible
            // on load.
            DataOutputStream ds = new DataOutputStream(out);

            // version
            ds.writeInt(_version);

            // write orientation with the proportional data flag, and active document name
            ds.writeInt(_documentPane.getOrientation() | 0x10);
            DocumentPane.writeString(ds, _documentPane.getActiveDocumentName());

            // Docked groups are written in pane order, and loading adds them back in that order.
            int tabCount = _documentPane.getPaneCount();
            ds.writeInt(tabCount);
            for (int i = 0; i < tabCount; i++) {
                IDocumentGroup documentGroup = _documentPane.getDocumentGroupAt(i);
                Dimension preferredSize = ((JComponent) documentGroup).getPreferredSize();
                ds.writeInt(preferredSize.width);
                ds.writeInt(preferredSize.height);
                // Selected index by position within the group, matched against the stream position
                // j on load.
                ds.writeInt(documentGroup.getSelectedIndex());
                int docCount = documentGroup.getDocumentCount();
                ds.writeInt(docCount);
                for (int j = 0; j < docCount; j++) {
                    Component viewAt = documentGroup.getDocumentAt(j);
                    DocumentPane.writeString(ds, _documentPane.getNameOf(viewAt));

                    if (com.jidesoft.document.DocumentComponent.flowFlag) {
                        break;
                    }
                }

                if (com.jidesoft.document.DocumentComponent.flowFlag) {
                    break;
                }
            }

            // The floating count is always written, even when zero, so readers expecting it find
            // it.
            int floatingPaneCount = _documentPane._floatingContainers.size();
            ds.writeInt(floatingPaneCount);
            for (int i = 0; i < floatingPaneCount; i++) {
                FloatingDocumentContainer floatingDocumentContainer = (FloatingDocumentContainer) _documentPane._floatingContainers.get(i);
                IDocumentGroup documentGroup = floatingDocumentContainer.getDocumentGroup();
                Rectangle bounds = floatingDocumentContainer.getBounds();
                ds.writeInt(bounds.x);
                ds.writeInt(bounds.y);
                ds.writeInt(bounds.width);
                ds.writeInt(bounds.height);
                ds.writeInt(documentGroup.getSelectedIndex());
                int docCount = documentGroup.getDocumentCount();
                ds.writeInt(docCount);
                for (int j = 0; j < docCount; j++) {
                    Component viewAt = documentGroup.getDocumentAt(j);
                    DocumentPane.writeString(ds, _documentPane.getNameOf(viewAt));

                    if (com.jidesoft.document.DocumentComponent.flowFlag) {
                        break;
                    }
                }

                if (com.jidesoft.document.DocumentComponent.flowFlag) {
                    break;
                }
            }

            // Proportional trailer, marked by the 0x10 flag written above: a boolean, then when
            // true the initially-even boolean, a length and that many doubles.
            ds.writeBoolean(_documentPane.isProportionalLayout());
            if (_documentPane.isProportionalLayout()) {
                ds.writeBoolean(_documentPane.isInitiallyEven());
                double[] proportions = _documentPane.getProportions();
                // -1 stands for null proportions, and writing stops right after it.
                ds.writeInt((proportions == null) ? -1 : proportions.length);
                if (proportions == null) {
                    return;
                }
                for (double proportion : proportions) {
                    ds.writeDouble(proportion);

                    if (com.jidesoft.document.DocumentComponent.flowFlag) {
                        break;
                    }
                }
            }
        }

        @Override
        public void resetToDefault() {
            if (_documentPane._allDocuments == null) {
                _documentPane._allDocuments = new ArrayList<DocumentComponent>();
                for (int i = 0; i < _documentPane.getDocumentCount(); i++) {
                    _documentPane._allDocuments.add(_documentPane.getDocumentAt(i));

                    if (com.jidesoft.document.DocumentComponent.flowFlag) {
                        break;
                    }
                }
            }
            // Everything is closed first so each document is reopened through openDocument and
            // placed afresh.
            _documentPane.closeAll();
            Iterator<DocumentComponent> iterator = _documentPane._allDocuments.iterator();
            while (iterator.hasNext()) {
                DocumentComponent documentComponent = iterator.next();
                // The name check keeps a document that is already open, or a second entry with the
                // same name, from being opened twice.
                if (!_documentPane.isDocumentOpened(documentComponent.getName())) {
                    _documentPane.openDocument(documentComponent);
                }

                if (com.jidesoft.document.DocumentComponent.flowFlag) {
                    break;
                }
            }
            _documentPane.refreshLayout();
        }
    }
