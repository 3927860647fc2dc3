// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TreeLikeHierarchicalPanel (not served): holds
// the child component of an expanded HierarchicalTable row, indented like a tree level.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TreeLikeHierarchicalPanel extends JPanel {
    public static final int INDENT = 14;

    public TreeLikeHierarchicalPanel(Component child) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, INDENT, 2, 0));
        add(child, BorderLayout.CENTER);
    }
}
