/*
 * Declares a list model that also carries its own selection state. It adds interval selection,
 * frozen indices and selection and property listeners on top of the plain ListModel contract.
 */
package com.jidesoft.list;

import java.beans.PropertyChangeListener;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

/**
 * DualList uses two lists and the selection in each lists are synchronized.
 */
public interface DualListModel extends ListModel {

    /**
     * The implementation in this package passes these two indices on as anchor and lead.
     */
    void addSelectionInterval(int index1, int index2);

    void removeSelectionInterval(int index1, int index2);

    int[] getSelectedIndices();

    void moveSelection(int old1, int index0, int index1, boolean isLeftList);

    void clearSelection();

    void selectAll();

    void setValueIsAdjusting(boolean valueIsAdjusting);

    int getSelectionMode();

    void addFreezeIndex(int index);

    int[] getFrozenIndices();

    boolean isFreezeIndex(int index);

    void addListSelectionListener(ListSelectionListener listener);

    void removeListSelectionListener(ListSelectionListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
