// Stand-in for the commercial JIDE list class com.jidesoft.list.DefaultListModelWrapper (not served): a list model
// wrapper driven by an index array: entry i is the wrapped model's index shown at row i, or -1 for a row the wrapping
// model fills itself.
package com.jidesoft.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

public class DefaultListModelWrapper extends AbstractListModel implements ListModelWrapper {
    private ListModel actualModel;
    private int[] indexes;

    public DefaultListModelWrapper() {
    }

    public DefaultListModelWrapper(ListModel actualModel) {
        this.actualModel = actualModel;
    }

    public ListModel getActualModel() { return actualModel; }

    public void setActualModel(ListModel model) {
        actualModel = model;
        indexes = null;
    }

    public int[] getIndexes() { return indexes; }

    public void setIndexes(int[] indexes) { this.indexes = indexes; }

    public int getSize() {
        if (indexes != null) {
            return indexes.length;
        }
        return actualModel == null ? 0 : actualModel.getSize();
    }

    public Object getElementAt(int index) {
        int actual = getActualIndexAt(index);
        return actual < 0 || actualModel == null ? null : actualModel.getElementAt(actual);
    }

    public int getActualIndexAt(int index) {
        if (indexes == null) {
            return index;
        }
        return index >= 0 && index < indexes.length ? indexes[index] : -1;
    }

    public int getIndexAt(int actualIndex) {
        if (indexes == null) {
            return actualIndex;
        }
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == actualIndex) {
                return i;
            }
        }
        return -1;
    }
}
