/*
 * Keeps the owning group list model in step with its wrapped list model: on every data event it
 * rebuilds the owner's groups and header rows, maps the event's range through the owner's wrapper
 * with getIndexAt, and fires a matching event from the owner. It reaches the owner's package-level
 * wrapper and rebuildGroups directly.
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class GroupChangeHandler implements ListGroupChangeListener, ListDataListener {

    /**
     * The group list model whose groups are rebuilt on changes.
     */
    final DefaultGroupListModel owner;

    /**
     * create a new instance of GroupChangeHandler
     *
     * @param dgListModel the group list model to keep in sync
     */
    GroupChangeHandler(DefaultGroupListModel dgListModel) {
        owner = dgListModel;
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        // Rebuilding first means getMinIndex and getMaxIndex map through the new index table.
        owner.rebuildGroups();
        int start = getMinIndex(e);
        int end = getMaxIndex(e);
        owner.fireContentsChanged(owner, start, end);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        owner.rebuildGroups();
        int start = getMinIndex(e);
        int end = getMaxIndex(e);
        owner.fireIntervalAdded(owner, start, end);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // Removed rows are converted before rebuildGroups, while the wrapper's old table still
        // holds them.
        List<Integer> indexes = new ArrayList<>();
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            int actualIndex = owner._wrapper.getIndexAt(i);
            indexes.add(actualIndex);
        }
        owner.rebuildGroups();

        Integer[] integers = indexes.toArray(new Integer[indexes.size()]);
        // Sorted ascending, then walked from the highest value down, merging consecutive values
        // into one run: for 2,5,6,7 it fires removal 5..7, then 2..2 after the loop.
        Arrays.sort(integers);
        int index0 = -1;
        int index1 = -1;
        for (int i = integers.length - 1; i >= 0; i--) {
            if (index0 == -1) {
                index1 = index0 = integers[i];
            }
            else {
                if (integers[i] == index0 - 1) {
                    index0 = integers[i];
                }
                else {
                    owner.fireIntervalRemoved(owner, index0, index1);
                    index1 = index0 = integers[i];
                }
            }
        }
        if (index0 != -1) {
            owner.fireIntervalRemoved(owner, index0, index1);
        }
    }

    private int getMinIndex(ListDataEvent e) {
        int min = Math.min(e.getIndex0(), e.getIndex1());
        int max = Math.max(e.getIndex0(), e.getIndex1());
        // Starts at the last row so any mapped index above 0 lowers it; if none qualify, the
        // result stays at the last row, or 0 for an empty owner.
        int result = owner.getSize() > 0 ? owner.getSize() - 1 : 0;
        for (int i = min; i <= max; i++) {
            int index = owner._wrapper.getIndexAt(i);
            if (index > 0) {
                result = Math.min(result, index);
            }
        }
        return result;
    }

    private int getMaxIndex(ListDataEvent e) {
        int min = Math.min(e.getIndex0(), e.getIndex1());
        int max = Math.max(e.getIndex0(), e.getIndex1());
        // Mirrors getMinIndex: only mapped indices above 0 count, and the result stays 0 if none
        // do.
        int result = 0;
        for (int i = min; i <= max; i++) {
            int index = owner._wrapper.getIndexAt(i);
            if (index > 0) {
                result = Math.max(result, index);
            }
        }
        return result;
    }
}
