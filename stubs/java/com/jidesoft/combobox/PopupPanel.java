// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.PopupPanel (not served): the panel shown in
// the popup (or dialog) of a combo box. It holds the selected object and tells item listeners when it changes.
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import com.jidesoft.swing.JideSwingUtilities;

public class PopupPanel extends JPanel implements ItemSelectable {
    /** Flags the in-tree combo box parts test; they stay 0, so every part takes its normal path. */
    public static int flowFlag = 0;
    public static int branchMode = 0;

    private Object selectedObject;
    private Object previousSelectedObject;
    private final List<ItemListener> itemListeners = new ArrayList<ItemListener>();
    private String title;
    private boolean resizable;
    private int resizableCorners;
    private boolean resetButtonVisible;
    private Component defaultFocusComponent;

    public PopupPanel() {
    }

    public PopupPanel(String title) {
        this.title = title;
    }

    public Object getSelectedObject() { return selectedObject; }

    /** The object selected before the current one. */
    public Object getPreviousSelectedObject() { return previousSelectedObject; }

    /** Selects an object; item listeners hear of the old one deselected and the new one selected. */
    public void setSelectedObject(Object object) {
        if (JideSwingUtilities.equals(selectedObject, object, true)) {
            return;
        }
        Object old = selectedObject;
        previousSelectedObject = old;
        selectedObject = object;
        if (old != null) {
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
        }
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, object, ItemEvent.SELECTED));
    }

    public Object[] getSelectedObjects() {
        return selectedObject == null ? null : new Object[]{selectedObject};
    }

    public void addItemListener(ItemListener l) {
        if (l != null && !itemListeners.contains(l)) {
            itemListeners.add(l);
        }
    }

    /** Adds a listener at a position in the listener list, so it hears an event before those after it. */
    public void addItemListener(ItemListener l, int index) {
        if (l != null && !itemListeners.contains(l)) {
            itemListeners.add(Math.max(0, Math.min(index, itemListeners.size())), l);
        }
    }

    public void removeItemListener(ItemListener l) {
        itemListeners.remove(l);
    }

    protected void fireItemStateChanged(ItemEvent e) {
        for (ItemListener l : new ArrayList<ItemListener>(itemListeners)) {
            l.itemStateChanged(e);
        }
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    /** Whether the combo box shows the panel in a dialog with OK and Cancel buttons. */
    public boolean needsButtons() { return true; }

    public boolean isResetButtonVisible() { return resetButtonVisible; }

    public void setResetButtonVisible(boolean visible) { resetButtonVisible = visible; }

    public boolean isResizable() { return resizable; }

    public void setResizable(boolean resizable) { this.resizable = resizable; }

    public int getResizableCorners() { return resizableCorners; }

    public void setResizableCorners(int corners) { resizableCorners = corners; }

    public Component getDefaultFocusComponent() { return defaultFocusComponent; }

    public void setDefaultFocusComponent(Component component) { defaultFocusComponent = component; }
}
