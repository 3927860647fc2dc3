/*
 * Provides the ExComboBox form of a combo box whose value is an array of items picked in a
 * multi-select list popup. The constructors set the array type, install a DefaultComboBoxModel
 * with nothing selected, and turn on stretch-to-fit. createPopupComponent builds a
 * MultiSelectListChooserPanel whose setupList hook calls back here, and it keeps that panel's list
 * in popupList for getList. setSelectedItem and getSelectedItem coerce values through
 * convertArrayType into an array of the configured component type, and the index methods translate
 * between that array and model positions. The list listener writes each finished selection back
 * through setSelectedItem without notification.
 */
package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableUtils;

import java.awt.Font;
import java.lang.reflect.Array;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;

/**
 * MultiSelectListExComboBox is a combo box with a jlist in the popup and allows user to select multiple items. It is using MultiSelectListChooserPanel inside.
 */
public class MultiSelectListExComboBox extends ExComboBox {

    /**
     * When false, the list listener in setupList ignores selection changes, so the selection is
     * not updated while the user picks items.
     */
    private boolean updateOnChange = true;

    /**
     * Read by createPopupComponent for each new panel, and changed through setMaximumRowCount.
     */
    protected int maximumRowCount = 8;
    /**
     * Replaced each time a popup is built, and read by getList only while the popup is visible.
     */
    private JList popupList;
    protected int _selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    public MultiSelectListExComboBox() {
        this(new Object[]{});
    }

    public MultiSelectListExComboBox(Object[] items) {
        // The default type Object[] gives component type Object, so convertArrayType accepts any
        // element.
        this(items, Object[].class);
    }

    public MultiSelectListExComboBox(Object[] items, Class type) {
        super(0);

        // The type should be an array class, because the popup, setSelectedIndex and
        // convertArrayType read its component type.
        setType(type);

        DefaultComboBoxModel model = new DefaultComboBoxModel(items);
        // Clears the selection that DefaultComboBoxModel gives the first item of a non-empty
        // array.
        model.setSelectedItem(null);
        setModel(model);

        setStretchToFit(true);
    }

    /**
     * Creates popup component
     */
    @Override
    public PopupPanel createPopupComponent() {
        // The list works on single elements, so it gets the component type and the element
        // converter context rather than those of the array.
        MultiSelectListChooserPanel panel = createListChooserPanel(dataModel, getType().getComponentType(), ConverterContext.getElementConverterContext(getConverterContext()));
        panel.setRenderer(getRenderer());
        panel.setResizable(true);
        panel.setResizableCorners(16);
        panel.setMaximumRowCount(getMaximumRowCount());
        // Keeps the newest list so getList can return it without holding the panel.
        popupList = panel.getList();
        return panel;
    }

    protected MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel model, Class type, ConverterContext context) {
        // The anonymous subclass runs the panel's own list setup first, then this combo box's
        // setupList on the same list.
        return new MultiSelectListChooserPanel(model, type, context, getDefaultOKAction(), getDefaultCancelAction()) {
            @Override
            protected void setupList(JList list) {
                super.setupList(list);
                MultiSelectListExComboBox.this.setupList(list);
            }
        };
    }

    @Override
    public void setMaximumRowCount(int count) {
        int oldValue = maximumRowCount;
        maximumRowCount = count;
        // Fires the event with the old and new counts, so listeners can react to the change.
        firePropertyChange("maximumRowCount", oldValue, maximumRowCount);
    }

    @Override
    public int getMaximumRowCount() {
        return maximumRowCount;
    }

    @Override
    public void setSelectedIndex(int index) {
        // Index -1 clears the selection, and any other out-of-range index throws. A valid index
        // selects that one element wrapped in an array of the component type; for example, index 2
        // of the model {a, b, c} selects {c}.
        int size = dataModel.getSize();
        if (index == -1) {
            super.setSelectedItem(null);
        }
        else if (index < -1 || index >= size) {
            throw new IllegalArgumentException("setSelectedIndex: " + index + " out of bounds");
        }
        else {
            Object array = Array.newInstance(getType().getComponentType(), 1);
            Array.set(array, 0, dataModel.getElementAt(index));
            super.setSelectedItem(array);
        }
    }

    @Override
    public int getSelectedIndex() {
        // Scans the model in order and returns the first position whose element equals any
        // selected item. With the model {a, b, c} and the selection {c, a}, the result is 0, not
        // the position of the first selected item.
        Object[] selected = getSelectedObjects();
        if (selected == null) {
            return -1;
        }

        int len = selected.length;
        if (len == 0) {
            return -1;
        }

        int size = dataModel.getSize();
        for (int i = 0; i < size; i++) {
            Object v = dataModel.getElementAt(i);
            for (int j = 0, n = selected.length; j < n; j++) {
                // Null model elements never match.
                if (v != null && v.equals(selected[j])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setSelectedItem(Object selected, boolean notify) {
        // Coerces before storing, so a non-null value is stored as an array whenever a type is
        // set.
        super.setSelectedItem(convertArrayType(selected), notify);
    }

    /**
     * Wraps a single value in a one-element array and copies an array whose element type does not
     * fit into a new array of the component type. Null values, fitting arrays, and any value when
     * no type is set come back unchanged. For example, with type String[], the Object[] {"a"}
     * becomes a String[] {"a"}.
     */
    public Object convertArrayType(Object selectedItem) {
        if (selectedItem != null && getType() != null) {
            Class type = selectedItem.getClass();
            if (type.isArray()) {
                Class componentType = getType().getComponentType();
                if (!componentType.isAssignableFrom(selectedItem.getClass().getComponentType())) {
                    int arrayLength = Array.getLength(selectedItem);

                    Object array = Array.newInstance(componentType, arrayLength);
                    for (int i = 0; i < arrayLength; i++) {
                        Object element = Array.get(selectedItem, i);
                        try {
                            // An element that cannot be stored in the new array type is skipped,
                            // and its slot keeps the default value.
                            Array.set(array, i, element);
                        }
                        catch (Exception e) {
                            // silent
                        }
                    }
                    return array;
                }
            }
            else {
                Object array = Array.newInstance(getType().getComponentType(), 1);
                Array.set(array, 0, selectedItem);
                return array;
            }
        }
        return selectedItem;
    }

    @Override
    public Object getSelectedItem() {
        // Reads the raw stored value and coerces it, so callers see an array even if a single item
        // was stored.
        return convertArrayType(super.getSelectedItem());
    }

    @Override
    public Object[] getSelectedObjects() {
        Object value = super.getSelectedItem();
        if (value == null) {
            return new Object[0];
        }

        try {
            // Array.getLength throws IllegalArgumentException for a non-array value, and the catch
            // turns that value into a one-element result.
            int arrayLength = Array.getLength(value);

            Object[] array = new Object[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                Object element = Array.get(value, i);
                array[i] = element;
            }
            return array;
        }
        catch (IllegalArgumentException e) {
            return new Object[]{value};
        }
    }

    public JList getList() {
        // Returns null while the popup is hidden, even though popupList still holds the last list.
        if (!isPopupVisible()) {
            return null;
        }
        return popupList;
    }

    @Override
    protected JComponent getDelegateTarget(PopupPanel popupPanel) {
        // Any other kind of popup panel falls back to the superclass choice.
        if (!(popupPanel instanceof MultiSelectListChooserPanel)) {
            return super.getDelegateTarget(popupPanel);
        }
        return ((MultiSelectListChooserPanel) popupPanel).getList();
    }

    @Override
    protected boolean validateValueForNonEditable(Object object) {
        // Null passes. An array passes only if every element passes the superclass check, and the
        // loop stops at the first element that fails.
        if (object == null) {
            return true;
        }
        else if (object.getClass().isArray()) {
            int arrayLength = Array.getLength(object);

            for (int i = 0; i < arrayLength; i++) {
                Object element = Array.get(object, i);
                if (!super.validateValueForNonEditable(element)) {
                    return false;
                }
            }
            return true;
        }
        else {
            return super.validateValueForNonEditable(object);
        }
    }

    protected void setupList(final JList list) {
        // When this combo box has a Searchable client property, any Searchable already installed
        // on the list is uninstalled before setup continues.
        if (getClientProperty("Searchable") instanceof Searchable) {
            if (list.getClientProperty("Searchable") instanceof Searchable) {
                SearchableUtils.uninstallSearchable((Searchable) list.getClientProperty("Searchable"));
            }
        }
        Font font = getFont();
        // Only a font set explicitly is copied. A UIResource font comes from the look and feel and
        // is left to the list.
        if (font != null && !(font instanceof UIResource)) {
            list.setFont(font);
        }

        list.getSelectionModel().setSelectionMode(getSelectionMode());
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events sent while a selection is still changing.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (!isUpdateOnChange()) {
                    return;
                }
                // Selections that the popup flags as made by mouse rollover do not change the
                // value.
                if (Boolean.TRUE.equals(list.getClientProperty("PopupPanel.selectedByMouseRollover"))) {
                    return;
                }

                Object value = convertArrayType(list.getSelectedValues());
                if (value != null) {
                    Object o = getEditor().getItem();
                    // Skips the update when JideSwingUtilities.equals reports that the editor
                    // already holds this value, rather than comparing by identity.
                    if (JideSwingUtilities.equals(o, value, true)) {
                        return;
                    }

                    // Stores through setSelectedItem with notify false, so the value is coerced
                    // again and saved as the selection rather than only shown in the editor.
                    setSelectedItem(value, false);
                }
            }
        });
    }

    public int getSelectionMode() {
        return _selectionMode;
    }

    public boolean isUpdateOnChange() {
        return updateOnChange;
    }
}
