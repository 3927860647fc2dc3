// Stand-in for the commercial JIDE grid class com.jidesoft.grid.FilterableTreeTableModel (not served): the filterable
// model of a tree table, with the options to keep the parent of a kept row and all children of a kept row. The
// tables here have no tree rows, so each row is filtered on its own and the options are only kept.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class FilterableTreeTableModel extends FilterableTableModel {
    private boolean keepParentNode;
    private boolean keepAllChildren;

    public FilterableTreeTableModel(TableModel model) {
        super(model);
    }

    public boolean isKeepParentNode() { return keepParentNode; }

    public void setKeepParentNode(boolean keep) { keepParentNode = keep; }

    public boolean isKeepAllChildren() { return keepAllChildren; }

    public void setKeepAllChildren(boolean keep) { keepAllChildren = keep; }
}
