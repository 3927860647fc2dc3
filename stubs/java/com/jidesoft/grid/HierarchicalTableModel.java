// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.HierarchicalTableModel (not served): a
// table model whose rows can be expanded to show a child value.
package com.jidesoft.grid;

public interface HierarchicalTableModel {
    boolean hasChild(int row);

    boolean isExpandable(int row);

    boolean isHierarchical(int row);

    Object getChildValueAt(int row);
}
