/*
 * Provides a combo box whose value is an array of items picked in a multi-select list popup. The
 * constructors store the array type and wrap the items in a DefaultComboBoxModel with nothing
 * selected. createPopupComponent builds a MultiSelectListChooserPanel over that model, and its
 * setupList hook calls back here to copy the font and selection mode and to add a listener that
 * pushes each finished list selection into the editor. Values passing through setSelectedItem and
 * getSelectedItem are coerced by convertArrayType into an array of the configured component type,
 * and getSelectedObjects flattens the stored value into an Object[].
 */
package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;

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
 * MultiSelectListComboBox is a combo box with a jlist in the popup and allows user to select multiple items. It is using MultiSelectListChooserPanel inside.
 */
public class MultiSelectListComboBox extends AbstractComboBox {

    /**
     * When false, the list listener in setupList ignores selection changes, so the editor is left
     * alone while the user picks items.
     */
    private boolean updateOnChange = true;

    /**
     * Passed to each new popup panel in createPopupComponent.
     */
    protected int maximumRowCount = 8;
    /**
     * Applied to the popup list's selection model in setupList.
     */
    protected int _selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    public MultiSelectListComboBox() {
        this(new Object[]{});
    }

    public MultiSelectListComboBox(Object[] items) {
        // The default type Object[] gives component type Object, so convertArrayType accepts any
        // element.
        this(items, Object[].class);
    }

    public MultiSelectListComboBox(Object[] items, Class type) {
        super(0);

        // The type should be an array class, because the popup and convertArrayType read its
        // component type.
        setType(type);

        DefaultComboBoxModel model = new DefaultComboBoxModel(items);
        // Clears the selection that DefaultComboBoxModel gives the first item of a non-empty
        // array.
        model.setSelectedItem(null);
        initComponent(model);
    }

    /**
     * Creates the delegate for AbstractComboBox.
     *
     * @return the default delegate.
     */
    @Override
    public AbstractComboBox$EditorComponent createEditorComponent() {
        if (isEditable()) {
            return new AbstractComboBox$DefaultTextFieldEditorComponent(this, getType());
        }
        else {
            return new AbstractComboBox$DefaultRendererComponent(this, getType());
        }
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
        return panel;
    }

    protected MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel model, Class type, ConverterContext context) {
        // The anonymous subclass runs the panel's own list setup first, then this combo box's
        // setupList on the same list.
        return new MultiSelectListChooserPanel(model, type, context, getDefaultOKAction(), getDefaultCancelAction()) {
            @Override
            protected void setupList(JList list) {
                super.setupList(list);
                MultiSelectListComboBox.this.setupList(list);
            }
        };
    }

    public int getMaximumRowCount() {
        return maximumRowCount;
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
     * no type is set come back unchanged. For example, with type String[], the Object[] {"a", "b"}
     * becomes a String[] holding the same two strings, and "a" becomes {"a"}.
     */
    public Object convertArrayType(Object selectedItem) {
        if (selectedItem != null && getType() != null) {
            Class type = selectedItem.getClass();
            if (type.isArray()) {
                Class componentType = getType().getComponentType();
                // A String[] given to an Object[] type passes this check and is returned as is,
                // since Object is assignable from String.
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

    @Override
    protected JComponent getDelegateTarget() {
        // There is no target before the first popup is built or when the popup is another kind of
        // panel.
        PopupPanel popupPanel = getPopupPanel();
        if (popupPanel == null) {
            return null;
        }
        if (!(popupPanel instanceof MultiSelectListChooserPanel)) {
            return null;
        }
        return ((MultiSelectListChooserPanel) getPopupPanel()).getList();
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
                // Selections that the popup flags as made by mouse rollover do not reach the
                // editor.
                if (Boolean.TRUE.equals(list.getClientProperty("PopupPanel.selectedByMouseRollover"))) {
                    return;
                }

                Object value = convertArrayType(list.getSelectedValues());
                if (value != null) {
                    Object o = getEditor().getItem();
                    // Compares by identity, not contents, so an equal but separate array still
                    // updates the editor.
                    if (o == value) {
                        return;
                    }

                    getEditor().setItem(value);
                    getEditor().selectAll();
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
