/*
 * Keeps list items in the inherited DefaultListModel and passes every selection and frozen-index
 * call to one DualListSelectionManager built over this model. Property-change listeners live in a
 * separate PropertyChangeSupport. The one property this class fires itself is "valueIsAdjusting".
 * It fires only when that flag really changes, and only after the delegate holds the new value.
 */
package com.jidesoft.list;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionListener;

/**
 * Default implementation of DualListModel.
 */
public class DefaultDualListModel extends DefaultListModel implements DualListModel, InternalSelectionSupport {

    /**
     * Created with this model as its argument, so the manager is tied to this model instance.
     * Every selection query and change below reads or writes the state held here.
     */
    private DualListSelectionManager selectionDelegate = new DualListSelectionManager(this);

    /**
     * Protected so subclasses can fire their own events through the same listener list, with this
     * model as the event source.
     */
    protected PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    public DefaultDualListModel() {
    }

    public int[] getSelectedIndices() {
        return selectionDelegate.getSelectedIndices();
    }

    public void addSelectionInterval(int anchor, int lead) {
        selectionDelegate.addSelectionInterval(anchor, lead);
    }

    public void removeSelectionInterval(int index0, int index1) {
        selectionDelegate.removeSelectionInterval(index0, index1);
    }

    public void moveSelection(int old1, int index0, int index1, boolean isLeft) {
        selectionDelegate.moveSelection(old1, index0, index1, isLeft);
    }

    public void clearSelection() {
        selectionDelegate.clearSelection();
    }

    public void selectAll() {
        selectionDelegate.selectAll();
    }

    /**
     * {@inheritDoc}
     */
    public void setValueIsAdjusting(boolean valueIsAdjusting) {
        // Compares against the delegate's current flag so that repeated calls with the same value
        // change nothing and fire no event.
        boolean oldValue = getValueIsAdjusting();
        if (oldValue == valueIsAdjusting) {
            return;
        }
        // The delegate is updated before the event is fired. Listeners that call
        // getValueIsAdjusting from their handler therefore read the new value.
        selectionDelegate.setValueIsAdjusting(valueIsAdjusting);
        firePropertyChange("valueIsAdjusting", oldValue, valueIsAdjusting);
    }

    public boolean getValueIsAdjusting() {
        return selectionDelegate.getValueIsAdjusting();
    }

    /**
     * {@inheritDoc}
     */
    public int getSelectionMode() {
        return selectionDelegate.getSelectionMode();
    }

    public void addFreezeIndex(int index) {
        selectionDelegate.addFreezeIndex(index);
    }

    public int[] getFrozenIndices() {
        return selectionDelegate.getFrozenIndices();
    }

    public boolean isFreezeIndex(int index) {
        return selectionDelegate.isFreezeIndex(index);
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        selectionDelegate.addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        selectionDelegate.removeListSelectionListener(listener);
    }

    /**
     * Synchronized on this model, as is removePropertyChangeListener, so adding and removing
     * listeners do not interleave.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        _changeSupport.firePropertyChange(property, oldValue, newValue);
    }

    public int[] internalGetSelectedIndices() {
        return selectionDelegate.internalGetSelectedIndices();
    }
}
