/*
 * Converts a DocumentPane's layout to an XML DOM and rebuilds the pane from one. Saving starts at
 * the save overloads, which build a DOM through appendPaneLayout. That method writes a
 * DocumentPane element under a LayoutPersistence root, with one DocumentGroup child per pane group
 * and one FloatingDocumentContainer child per floating container, each holding Document children.
 * Loading runs restoreLayout on the event dispatch thread, which applies the attributes of the
 * matching element and then rebuilds groups, documents and containers between prepareLayoutLoad
 * and finishLayoutLoad. Optional Save and Load callbacks receive each element together with its
 * object so they can store or read extra data.
 */
package com.jidesoft.document;

import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.LayoutPersistence;
import com.jidesoft.swing.PersistenceUtils;
import com.jidesoft.utils.PersistenceUtilsCallback;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>DocumentPanePersistenceUtils</code> contains a set of helper method to save and restore the layout of DocumentPane.
 */
public class DocumentPanePersistenceUtils {
    /**
     * Saves DocumentPane to the given stream using the default encoding.
     *
     * @param documentPane the DocumentPane
     * @param outputStream the output stream
     * @throws javax.xml.parsers.ParserConfigurationException if failed
     */
    public static void save(DocumentPane documentPane, OutputStream outputStream) throws ParserConfigurationException {
        // Uses PersistenceUtils' default XML encoding and passes through to the encoding overload.
        save(documentPane, outputStream, PersistenceUtils.getDefaultXmlEncoding());
    }

    /**
     * Saves DocumentPane to the given stream using the given encoding.
     *
     * @param documentPane    the DocumentPane
     * @param outputStream    the output stream
     * @param encoding        the encoding
     * @throws javax.xml.parsers.ParserConfigurationException if failed
     */
    public static void save(DocumentPane documentPane, OutputStream outputStream, String encoding) throws ParserConfigurationException {
        // With a null callback, only the layout attributes and the document names are written; no
        // callback data is added.
        save(documentPane, outputStream, encoding, null);
    }


    /**
     * Saves DocumentPane to the given stream and provide a callback to save the DocumentComponent or DocumentGroup.
     *
     * @param documentPane    the DocumentPane
     * @param outputStream    the output stream
     * @param encoding        the encoding
     * @param saveCallback    the callback
     * @throws javax.xml.parsers.ParserConfigurationException  if failed
     */
    public static void save(DocumentPane documentPane, OutputStream outputStream, String encoding, PersistenceUtilsCallback.Save saveCallback) throws ParserConfigurationException {
        // Builds the whole DOM first and then writes it out, so a ParserConfigurationException
        // arises before anything reaches the stream.
        PersistenceUtils.saveXMLDocumentToStream(save(documentPane, saveCallback), outputStream, encoding);
    }

    /**
     * Returns a new DOM. If the pane is null or has no LayoutPersistence, the DOM comes back with
     * no root element.
     */
    public static Document save(DocumentPane documentPane, PersistenceUtilsCallback.Save saveCallback) throws ParserConfigurationException {
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        appendPaneLayout(documentPane, dom, saveCallback);
        return dom;
    }

    /**
     * Adds one DocumentPane element to the DOM. Because the root is reused, a caller can pass a
     * DOM that already holds other layouts.
     */
    static void appendPaneLayout(DocumentPane documentPane, Document dom, PersistenceUtilsCallback.Save saveCallback) {
        if (documentPane == null) return;
        LayoutPersistence layoutPersistence = documentPane.getLayoutPersistence();
        if (layoutPersistence == null) return;
        // Only the first LayoutPersistence element is used. It is created and made the document
        // root when absent.
        Node rootNode = dom.getElementsByTagName("LayoutPersistence").item(0);
        if (rootNode == null) {
            rootNode = dom.createElement("LayoutPersistence");
            dom.appendChild(rootNode);
        }
        // Each call appends a new DocumentPane element. restoreLayout later picks among these
        // elements by their persistenceName attribute.
        Element root = dom.createElement("DocumentPane");
        rootNode.appendChild(root);
        // Written as a decimal string so that restoreLayout can parse it back with Short.valueOf.
        root.setAttribute("version", "" + layoutPersistence.getVersion());
        // When the name is null the attribute is left out, and restoreLayout then reads the name
        // as null.
        if (layoutPersistence.getLayoutPersistenceName() != null) {
            root.setAttribute("persistenceName", layoutPersistence.getLayoutPersistenceName());
        }
        root.setAttribute("orientation", "" + documentPane.getOrientation());
        // Booleans are stored as "1" or "0". On load, any value other than "1", including a
        // missing attribute, is read as false.
        root.setAttribute("proportionLayout", documentPane.isProportionalLayout() ? "1" : "0");
        root.setAttribute("initiallyEven", documentPane.isInitiallyEven() ? "1" : "0");
        if (documentPane.getProportions() != null) {
            // Joins the proportions with ';'. For example, {0.3, 0.7} builds "0.3;0.7;" and the
            // substring drops the trailing ';' to give "0.3;0.7".
            StringBuffer sb = new StringBuffer();
            for (double p : documentPane.getProportions()) {
                sb.append(p).append(';');
            }
            root.setAttribute("proportion", "" + sb.substring(0, sb.length() - 1));
        }
        // Concatenating with "" turns a null active document name into the text "null".
        root.setAttribute("activeDocument", "" + documentPane.getActiveDocumentName());
        // Groups are written in pane index order, and restoreLayout adds them back in the same
        // element order.
        for (int i = 0; i < documentPane.getPaneCount(); i++) {
            appendDocumentGroup(dom, root, documentPane, documentPane.getDocumentGroupAt(i), saveCallback);
        }
        List<FloatingDocumentContainer> floatingDocumentContainers = documentPane.getFloatingContainers();
        // Floating containers are written after all docked groups. With no containers, the method
        // ends here.
        if (floatingDocumentContainers == null) return;
        if (floatingDocumentContainers.size() <= 0) return;
        for (FloatingDocumentContainer container : floatingDocumentContainers) {
            appendFloatingContainer(dom, root, documentPane, container, saveCallback);
        }
    }

    /**
     * Writes one container element with an optional Bounds child and its single document group.
     * The container callback runs last, so it sees those children already appended.
     */
    private static void appendFloatingContainer(Document dom, Element root, DocumentPane documentPane, FloatingDocumentContainer container, PersistenceUtilsCallback.Save saveCallback) {
        if (container == null) return;
        Node floatingDocumentContainers = dom.createElement("FloatingDocumentContainer");
        root.appendChild(floatingDocumentContainers);

        // These bounds are read back by readBounds and applied after the restored container is
        // packed.
        Rectangle bounds = container.getBounds();
        if (bounds != null) {
            Node boundsNode = dom.createElement("Bounds");
            floatingDocumentContainers.appendChild(boundsNode);
            ((Element) boundsNode).setAttribute("x", bounds.x + "");
            ((Element) boundsNode).setAttribute("y", bounds.y + "");
            ((Element) boundsNode).setAttribute("width", bounds.width + "");
            ((Element) boundsNode).setAttribute("height", bounds.height + "");
        }

        // The node came from createElement, so the cast to Element holds. The group nests inside
        // the container element rather than under the pane.
        appendDocumentGroup(dom, (Element) floatingDocumentContainers, documentPane, container.getDocumentGroup(), saveCallback);
        if (saveCallback == null) return;
        saveCallback.save(dom, (Element) floatingDocumentContainers, container);
    }

    /**
     * Writes one group element with its preferred size and selected name. Each document's callback
     * runs as that document is added, and the group's callback runs after all documents.
     */
    private static void appendDocumentGroup(Document dom, Element root, DocumentPane documentPane, IDocumentGroup documentGroup, PersistenceUtilsCallback.Save saveCallback) {
        if (documentGroup == null) return;
        Node groupNode = dom.createElement("DocumentGroup");
        root.appendChild(groupNode);

        // This cast requires every IDocumentGroup passed here to be a JComponent; otherwise a
        // ClassCastException ends the save.
        Dimension size = ((JComponent) documentGroup).getPreferredSize();
        ((Element) groupNode).setAttribute("preferredWidth", "" + size.width);
        ((Element) groupNode).setAttribute("preferredHeight", "" + size.height);
        ((Element) groupNode).setAttribute("selectedComponent", "" + documentPane.getNameOf(documentGroup.getSelectedDocument()));

        // The count is read once before the loop. Null entries are skipped, so they write no
        // Document element.
        for (int j = 0, count = documentGroup.getDocumentCount(); j < count; j++) {
            Component component = documentGroup.getDocumentAt(j);
            if (component == null) continue;
            Node node = dom.createElement("Document");
            groupNode.appendChild(node);
            ((Element) node).setAttribute("name", documentPane.getNameOf(component));
            if (saveCallback != null) {
                // The callback receives the DocumentComponent found by name in the pane, not the
                // raw Swing component held by the group.
                saveCallback.save(dom, (Element) node, documentPane.findDocument(documentPane.getNameOf(component)));
            }
        }
        if (saveCallback == null) return;
        saveCallback.save(dom, (Element) groupNode, documentGroup);
    }

    /**
     * Parses the stream into a DOM with PersistenceUtils.getDocument and then delegates to the DOM
     * overload.
     */
    public static void load(DocumentPane documentPane, InputStream documentInput, PersistenceUtilsCallback.Load loadCallback) {
        load(documentPane, PersistenceUtils.getDocument(documentInput), loadCallback);
    }

    public static void load(final DocumentPane documentPane, final Document document, final PersistenceUtilsCallback.Load loadCallback) {
        // The restore changes Swing components, so it runs on the event dispatch thread. Off that
        // thread the call returns before restoring, and restoreLayout's boolean result is
        // discarded in both branches.
        if (SwingUtilities.isEventDispatchThread()) {
            restoreLayout(documentPane, document, loadCallback);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    restoreLayout(documentPane, document, loadCallback);
                }
            });
        }
    }

    /**
     * Returns true only when a matching element is found and restored completely. It returns false
     * when the pane or its LayoutPersistence is null. It also returns false when the DOM is null,
     * no element matches, or any exception is thrown; in those three cases the layout is first
     * reset to default.
     */
    static boolean restoreLayout(final DocumentPane documentPane, Document document, final PersistenceUtilsCallback.Load loadCallback) {
        if (documentPane == null) return false;
        if (documentPane.getLayoutPersistence() == null) return false;
        try {
            if (document == null) {
                documentPane.getLayoutPersistence().resetToDefault();
                return false;
            }
            // Only the first LayoutPersistence element is searched, matching how appendPaneLayout
            // reuses that root.
            Node rootNode = document.getElementsByTagName("LayoutPersistence").item(0);
            Node node = null;
            if (rootNode != null) {
                NodeList childNodes = rootNode.getChildNodes();
                // Scans the direct children. The first DocumentPane element whose persistenceName
                // equals the pane's name is chosen, and a missing attribute leaves the name null
                // for that comparison.
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node item = childNodes.item(i);
                    if ("DocumentPane".equals(item.getNodeName())) {
                        String name = null;
                        NamedNodeMap attributes = item.getAttributes();
                        for (int j = 0; j < attributes.getLength(); j++) {
                            Node namedItem = attributes.item(j);
                            if ("persistenceName".equals(namedItem.getNodeName())) {
                                name = namedItem.getNodeValue();
                                break;
                            }
                        }
                        if (JideSwingUtilities.equals(name, documentPane.getLayoutPersistence().getLayoutPersistenceName())) {
                            node = item;
                            break;
                        }
                    }
                }
            }
            // No saved layout for this pane, so it falls back to the default layout instead of
            // restoring partially.
            if (node == null) {
                documentPane.getLayoutPersistence().resetToDefault();
                return false;
            }

            String persistenceVersion = null, activeDocument = null, orientationString = null, proportionString = null, proportionLayout = null, initiallyEven = null;

            NamedNodeMap attributes = node.getAttributes();
            // Each known attribute is captured by name. Unknown attributes are ignored, and
            // missing ones stay null, so the step that uses them is skipped.
            for (int i = 0; i < attributes.getLength(); i++) {
                Node namedItem = attributes.item(i);
                if ("version".equals(namedItem.getNodeName())) {
                    persistenceVersion = namedItem.getNodeValue();
                }
                if ("orientation".equals(namedItem.getNodeName())) {
                    orientationString = namedItem.getNodeValue();
                }
                if ("activeDocument".equals(namedItem.getNodeName())) {
                    activeDocument = namedItem.getNodeValue();
                }
                if ("proportion".equals(namedItem.getNodeName())) {
                    proportionString = namedItem.getNodeValue();
                }
                if ("proportionLayout".equals(namedItem.getNodeName())) {
                    proportionLayout = namedItem.getNodeValue();
                }
                if ("initiallyEven".equals(namedItem.getNodeName())) {
                    initiallyEven = namedItem.getNodeValue();
                }
            }
            if (persistenceVersion != null) {
                // A value that is not a number throws NumberFormatException, which is caught below
                // and resets the layout.
                documentPane.getLayoutPersistence().setVersion(Short.valueOf(persistenceVersion));
            }

            if (orientationString != null) {
                documentPane.setOrientation(Integer.valueOf(orientationString));
            }
            // The proportional flag is set first because the initiallyEven flag and the
            // proportions are only applied when it ends up true.
            documentPane.setProportionalLayout("1".equals(proportionLayout));
            if (documentPane.isProportionalLayout()) {
                documentPane.setInitiallyEven("1".equals(initiallyEven));
                if (proportionString != null) {
                    // Reverses the save format. For example, "0.3;0.7" splits into ["0.3","0.7"]
                    // and becomes {0.3, 0.7}.
                    String[] split = proportionString.split(";");
                    double[] d = new double[split.length];
                    for (int i = 0; i < d.length; i++) {
                        d[i] = Double.valueOf(split[i]);
                    }
                    documentPane.setProportions(d);
                }
            }

            // On the first load, knownDocuments is seeded with the documents currently in the
            // pane. restoreDocument later appends any documents the factory creates.
            if (documentPane.knownDocuments == null) {
                documentPane.knownDocuments = new ArrayList<DocumentComponent>();
                for (int i = 0; i < documentPane.getDocumentCount(); i++) {
                    documentPane.knownDocuments.add(documentPane.getDocumentAt(i));
                }
            }
            // Groups are added between prepareLayoutLoad(true) and finishLayoutLoad. An exception
            // in between skips finishLayoutLoad and goes straight to the reset in the catch block.
            documentPane.prepareLayoutLoad(true);
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node item = childNodes.item(i);
                if ("DocumentGroup".equals(item.getNodeName())) {
                    // A fresh group is created for each element and filled first. It is attached
                    // only when at least one of its documents was restored, so empty groups are
                    // dropped.
                    IDocumentGroup documentGroup = documentPane.createDocumentGroup();
                    restoreDocumentGroup(document, documentPane, documentGroup, item, loadCallback);
                    if (documentGroup.getDocumentCount() > 0) {
                        documentPane.add((JComponent) documentGroup, "flexible");
                    }
                }
                else if ("FloatingDocumentContainer".equals(item.getNodeName())) {
                    // Restored containers are kept even when empty. restoreFloatingContainer only
                    // shows those that received documents.
                    documentPane.floatingContainers.add(restoreFloatingContainer(document, documentPane, item, loadCallback));
                }
            }
            if (activeDocument != null) {
                // The saved active document is applied only if a document with that name is open
                // after the restore.
                if (documentPane.isDocumentOpened(activeDocument)) {
                    documentPane.setActiveDocument(activeDocument);
                }
            }
            documentPane.finishLayoutLoad();
            return true;
        }
        catch (Exception e) {
            // ignore exception and reset document pane layout
            documentPane.getLayoutPersistence().resetToDefault();
        }
        return false;
    }

    /**
     * Missing or absent attributes keep Rectangle's zero defaults. For example, a Bounds element
     * with only x="10" yields (10, 0, 0, 0).
     */
    private static Rectangle readBounds(Node boundsNode) {
        String xString = null, yString = null, widthString = null, heightString = null;
        NamedNodeMap boundAttributes = boundsNode.getAttributes();
        for (int j = 0; j < boundAttributes.getLength(); j++) {
            Node boundAttribute = boundAttributes.item(j);
            if ("x".equals(boundAttribute.getNodeName())) {
                xString = boundAttribute.getNodeValue();
            }
            if ("y".equals(boundAttribute.getNodeName())) {
                yString = boundAttribute.getNodeValue();
            }
            if ("width".equals(boundAttribute.getNodeName())) {
                widthString = boundAttribute.getNodeValue();
            }
            if ("height".equals(boundAttribute.getNodeName())) {
                heightString = boundAttribute.getNodeValue();
            }
        }
        Rectangle bounds = new Rectangle();
        if (xString != null) {
            bounds.x = Integer.valueOf(xString);
        }
        if (yString != null) {
            bounds.y = Integer.valueOf(yString);
        }
        if (widthString != null) {
            bounds.width = Integer.valueOf(widthString);
        }
        if (heightString != null) {
            bounds.height = Integer.valueOf(heightString);
        }
        return bounds;
    }

    /**
     * Builds a new container from the pane and fills its own document group. If more than one
     * Bounds child is present, the last one wins.
     */
    private static FloatingDocumentContainer restoreFloatingContainer(Document document, final DocumentPane documentPane, final Node node, PersistenceUtilsCallback.Load loadCallback) {
        FloatingDocumentContainer container = documentPane.createFloatingDocumentContainer();
        IDocumentGroup documentGroup = container.getDocumentGroup();
        Rectangle bounds = null;

        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if ("Bounds".equals(item.getNodeName())) {
                bounds = readBounds(item);
            }
            else if ("DocumentGroup".equals(item.getNodeName())) {
                restoreDocumentGroup(document, documentPane, documentGroup, item, loadCallback);
            }
        }
        // pack runs first, and the saved bounds then override the packed size. A container with no
        // documents stays hidden but is still returned.
        if (documentGroup.getDocumentCount() > 0) {
            container.pack();
            if (bounds != null) {
                container.setBounds(bounds);
            }
            container.setVisible(true);
        }
        // The callback runs whether or not the container was shown.
        if (loadCallback != null && node instanceof Element) {
            loadCallback.load(document, (Element) node, container);
        }
        return container;
    }

    /**
     * Resolves a Document element by name. An open document in the pane comes first, then the
     * pane's factory. It returns null when the name is missing or empty, there is no factory, or
     * the factory returns null, and the caller then skips that entry.
     */
    private static DocumentComponent restoreDocument(final Document document, final DocumentPane documentPane, final Node node, PersistenceUtilsCallback.Load loadCallback) {
        String nameString = null;
        NamedNodeMap documentAttributes = node.getAttributes();
        for (int j = 0; j < documentAttributes.getLength(); j++) {
            Node documentAttribute = documentAttributes.item(j);
            if ("name".equals(documentAttribute.getNodeName())) {
                nameString = documentAttribute.getNodeValue();
            }
        }
        if (nameString != null && nameString.length() > 0) {
            // Reuses a document already known to the pane, which keeps its existing component and
            // state.
            DocumentComponent component = documentPane.findDocument(nameString);
            if (component == null) {
                DocumentComponentFactory documentComponentFactory = documentPane.getDocumentComponentFactory();
                if (documentComponentFactory == null) {
                    return null;
                }
                component = documentComponentFactory.create(nameString);
                if (component != null) {
                    // Factory-created documents are recorded in knownDocuments, which
                    // restoreLayout initialised before any groups are restored.
                    documentPane.knownDocuments.add(component);
                }
                else {
                    return null;
                }
            }
            // Attaches and registers the document with the pane, then fires events 5999 and 6006
            // in that order.
            component.setDocumentPane(documentPane);
            documentPane.registerDocument(component);
            component.fireDocumentComponentEvent(5999);
            component.fireDocumentComponentEvent(6006);
            // Every restored document gets a 200x200 preferred size, whatever its previous size.
            // Only the group sizes come from the saved attributes.
            component.getComponent().setPreferredSize(new Dimension(200, 200));
            // The document's callback runs before its group adds it, so the callback sees the
            // document not yet in any group.
            if (loadCallback != null && node instanceof Element) {
                loadCallback.load(document, (Element) node, component);
            }
            return component;
        }
        return null;
    }

    /**
     * Fills a given group from a DocumentGroup element; it is shared by the docked and floating
     * paths.
     */
    private static void restoreDocumentGroup(Document document, DocumentPane documentPane, IDocumentGroup documentGroup, Node node, PersistenceUtilsCallback.Load loadCallback) {
        String preferredWidthString = null, preferredHeightString = null, selectedComponentName = null;

        NamedNodeMap attributes = node.getAttributes();
        for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            if ("preferredWidth".equals(attribute.getNodeName())) {
                preferredWidthString = attribute.getNodeValue();
            }
            if ("preferredHeight".equals(attribute.getNodeName())) {
                preferredHeightString = attribute.getNodeValue();
            }
            if ("selectedComponent".equals(attribute.getNodeName())) {
                selectedComponentName = attribute.getNodeValue();
            }
        }
        // The preferred size is applied only when both attributes are present. A non-numeric value
        // throws an exception that restoreLayout catches.
        if (preferredWidthString != null && preferredHeightString != null) {
            ((JComponent) documentGroup).setPreferredSize(new Dimension(Integer.valueOf(preferredWidthString),
                    Integer.valueOf(preferredHeightString)));
        }

        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            // Documents are added in element order, which is the order they were saved in. Names
            // that cannot be resolved are skipped.
            if ("Document".equals(item.getNodeName())) {
                DocumentComponent component = restoreDocument(document, documentPane, item, loadCallback);
                if (component != null) {
                    documentGroup.addDocument(component);
                }
            }
        }
        if (selectedComponentName != null) {
            // The selection is looked up across the whole pane, and it is applied only if a
            // document with that name is found there.
            DocumentComponent selectedComponent = documentPane.findDocument(selectedComponentName);
            if (selectedComponent != null) {
                documentGroup.setSelectedDocument(selectedComponent.getComponent());
            }
        }
        // The group callback runs after all documents are added and the selection is set,
        // mirroring the save order.
        if (loadCallback == null) return;
        if (node instanceof Element) {
            loadCallback.load(document, (Element) node, documentGroup);
        }
    }
}
