// Stand-in for the commercial JIDE list class com.jidesoft.list.AbstractGroupListModel (not served): a list model whose
// rows are group header rows and element rows; it opens the list data events to the classes of its package.
package com.jidesoft.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

public abstract class AbstractGroupListModel extends AbstractListModel {
    public abstract ListModel getActualModel();

    /** The row of the group header above the row (the row itself for a header), or -1. */
    public abstract int getGroupRowIndex(int index);

    /** The row of the next group header after the row, or the size when there is none. */
    public abstract int getNextGroupRowIndex(int index);

    public abstract boolean isGroupRow(int index);

    public abstract int[] getGroupCellIndices();

    public abstract int getActualIndexAt(int index);

    public abstract int getIndexAt(int actualIndex);

    @Override
    protected void fireContentsChanged(Object source, int index0, int index1) {
        super.fireContentsChanged(source, index0, index1);
    }

    @Override
    protected void fireIntervalAdded(Object source, int index0, int index1) {
        super.fireIntervalAdded(source, index0, index1);
    }

    @Override
    protected void fireIntervalRemoved(Object source, int index0, int index1) {
        super.fireIntervalRemoved(source, index0, index1);
    }
}
