/*
 * Stand-in for the commercial JIDE FloatingDocumentContainer (not served): a window holding a
 * document group outside the DocumentPane.
 */
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class FloatingDocumentContainer extends JDialog {
    private final IDocumentGroup documentGroup;

    public FloatingDocumentContainer(DocumentPane documentPane) {
        super((Window) SwingUtilities.getWindowAncestor(documentPane));
        this.documentGroup = documentPane.createDocumentGroup();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add((java.awt.Component) documentGroup, BorderLayout.CENTER);
    }

    public IDocumentGroup getDocumentGroup() {
        return documentGroup;
    }
}
