// Stand-in for the commercial JIDE list class com.jidesoft.list.DualListSelectionManager (not served): the selection of
// a dual list model: the model indices moved to the selected side, in the order they are shown there. Frozen indices
// stay selected.
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DualListSelectionManager {
    private final ListModel model;
    private final List<Integer> selected = new ArrayList<Integer>();
    private final TreeSet<Integer> frozen = new TreeSet<Integer>();
    private final EventListenerList listeners = new EventListenerList();
    private boolean valueIsAdjusting;
    private boolean changedWhileAdjusting;
    private int[] cache;

    public DualListSelectionManager(ListModel model) {
        this.model = model;
    }

    public int[] getSelectedIndices() {
        return internalGetSelectedIndices().clone();
    }

    public int[] internalGetSelectedIndices() {
        if (cache == null) {
            cache = new int[selected.size()];
            for (int i = 0; i < cache.length; i++) {
                cache[i] = selected.get(i);
            }
        }
        return cache;
    }

    public void addSelectionInterval(int index0, int index1) {
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            if (i >= 0 && i < model.getSize() && !selected.contains(i)) {
                selected.add(i);
            }
        }
        changed(index0, index1);
    }

    public void removeSelectionInterval(int index0, int index1) {
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++) {
            if (!frozen.contains(i)) {
                selected.remove(Integer.valueOf(i));
            }
        }
        changed(index0, index1);
    }

    /**
     * Moves the entries at positions index0..index1 of the selected side so that they start at position
     * target. The side that is not selected keeps the model's order, so a move there changes nothing.
     */
    public void moveSelection(int target, int index0, int index1, boolean isLeft) {
        if (isLeft || index0 < 0 || index1 >= selected.size() || index0 > index1) {
            return;
        }
        List<Integer> block = new ArrayList<Integer>(selected.subList(index0, index1 + 1));
        selected.subList(index0, index1 + 1).clear();
        int at = Math.max(0, Math.min(target, selected.size()));
        selected.addAll(at, block);
        changed(0, model.getSize() - 1);
    }

    public void clearSelection() {
        selected.retainAll(frozen);
        changed(0, model.getSize() - 1);
    }

    public void selectAll() {
        addSelectionInterval(0, model.getSize() - 1);
    }

    public void setValueIsAdjusting(boolean adjusting) {
        valueIsAdjusting = adjusting;
        if (!adjusting && changedWhileAdjusting) {
            changedWhileAdjusting = false;
            fire(0, model.getSize() - 1);
        }
    }

    public boolean getValueIsAdjusting() { return valueIsAdjusting; }

    public int getSelectionMode() { return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION; }

    public void addFreezeIndex(int index) {
        frozen.add(index);
        if (!selected.contains(index)) {
            selected.add(index);
            changed(index, index);
        }
    }

    public int[] getFrozenIndices() {
        int[] result = new int[frozen.size()];
        int i = 0;
        for (Integer index : frozen) {
            result[i++] = index;
        }
        return result;
    }

    public boolean isFreezeIndex(int index) { return frozen.contains(index); }

    public void addListSelectionListener(ListSelectionListener l) { listeners.add(ListSelectionListener.class, l); }

    public void removeListSelectionListener(ListSelectionListener l) { listeners.remove(ListSelectionListener.class, l); }

    private void changed(int index0, int index1) {
        cache = null;
        if (valueIsAdjusting) {
            changedWhileAdjusting = true;
        } else {
            fire(Math.min(index0, index1), Math.max(index0, index1));
        }
    }

    private void fire(int first, int last) {
        ListSelectionEvent event = new ListSelectionEvent(model, Math.max(0, first), Math.max(0, last), valueIsAdjusting);
        for (ListSelectionListener l : listeners.getListeners(ListSelectionListener.class)) {
            l.valueChanged(event);
        }
    }
}
