// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableColumnGroup (not served): a caption
// shown above a run of columns in a NestedTableHeader.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

public class TableColumnGroup {
    private Object headerValue;
    private final List<Object> children = new ArrayList<Object>();

    public TableColumnGroup(Object headerValue) {
        this.headerValue = headerValue;
    }

    public Object getHeaderValue() { return headerValue; }

    public void setHeaderValue(Object headerValue) { this.headerValue = headerValue; }

    public void add(TableColumn column) { children.add(column); }

    public void add(TableColumnGroup group) { children.add(group); }

    public void remove(Object child) { children.remove(child); }

    /** The columns and groups directly under this group. */
    public List<Object> getChildren() { return children; }

    /** True when the column lies under this group, directly or through a sub group. */
    public boolean contains(TableColumn column) {
        for (Object child : children) {
            if (child == column || (child instanceof TableColumnGroup && ((TableColumnGroup) child).contains(column))) {
                return true;
            }
        }
        return false;
    }

    /** The number of group rows from this group down to its deepest sub group. */
    public int getDepth() {
        int depth = 0;
        for (Object child : children) {
            if (child instanceof TableColumnGroup) {
                depth = Math.max(depth, ((TableColumnGroup) child).getDepth());
            }
        }
        return depth + 1;
    }
}
