package com.jidesoft.combobox;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * <code>FontExComboBox</code> is a combo box component that combines a text field, a button for opening a
 * PopupPanel and a list to pick from.
 * <p/>
 * <code>FontExComboBox</code> will pop up a <code>FontChooserPanel</code> which can allow you to choose a font for
 * this combobox.
 */
public class FontExComboBox extends ExComboBox {
    public FontExComboBox() {
        super(0);
        setType(Font.class);
    }

    @Override
    public PopupPanel createPopupComponent() {
        PopupPanel panel = createFontChooserPanel();
        // Only the "font" property of the popup is watched. Each change sets the selection with
        // false, then fires both item events here: DESELECTED for the old value before SELECTED
        // for the new one.
        panel.addPropertyChangeListener("font",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Read before setSelectedItem so the DESELECTED event carries the previous
                        // value.
                        Object oldValue = getSelectedItem();
                        setSelectedItem(evt.getNewValue(), false);
                        fireItemStateChanged(new ItemEvent(FontExComboBox.this, ItemEvent.ITEM_STATE_CHANGED, oldValue, ItemEvent.DESELECTED));
                        fireItemStateChanged(new ItemEvent(FontExComboBox.this, ItemEvent.ITEM_STATE_CHANGED, evt.getNewValue(), ItemEvent.SELECTED));
                    }

                });
        return panel;
    }

    /**
     * Creates a font chooser panel, which visually lets users select a font.
     *
     * @return An instance of <code>FontChooserPanel</code>
     */
    protected PopupPanel createFontChooserPanel() {
        return new FontChooserPanel(getDefaultOKAction(), getDefaultCancelAction());
    }

    public Font getSelectedFont() {
        // Syncs from the editor first, so the result follows the editor rather than an older
        // selection. Returns null when the selection is not a Font.
        updateFontFromEditorComponent();
        final Object selectedValue = getSelectedItem();
        return (selectedValue instanceof Font ? (Font)
                getSelectedItem() : null);
    }

    /**
     * Updates the selected item from whatever has been input in the editor.
     */
    protected void updateFontFromEditorComponent() {
        Object value = getEditor().getItem();

        Object selectedItem = getSelectedItem();
        // A Font that differs from the selection replaces it, and an equal one is left alone. A
        // non-null value that is not a Font changes nothing.
        if (value instanceof Font) {
            if (!value.equals(selectedItem))
                setSelectedItem(value, false);
            return;
        }

        // A null editor value clears a non-null selection.
        if (value == null && selectedItem != null)
            setSelectedItem(null, false);
    }

    public void setSelectedFont(Font font) {
        setSelectedItem(font);
    }

    @Override
    protected boolean isUpdateFromPopupOnFly() {
        return false;
    }


}
