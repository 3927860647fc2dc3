// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.ExComboBox (not served): an AbstractComboBox
// that builds itself in its constructor and has the list-like members of a JComboBox.
package com.jidesoft.combobox;

import javax.swing.ComboBoxModel;

public abstract class ExComboBox extends AbstractComboBox {
    private int maximumRowCount = 8;
    private boolean stretchToFit;

    public ExComboBox() {
        this(DROPDOWN);
    }

    public ExComboBox(int style) {
        super(style);
        initComponent();
    }

    public ExComboBox(ComboBoxModel model, int style) {
        super(style);
        initComponent(model);
    }

    public int getMaximumRowCount() { return maximumRowCount; }

    public void setMaximumRowCount(int count) {
        int old = maximumRowCount;
        maximumRowCount = count;
        firePropertyChange("maximumRowCount", old, count);
    }

    /** Whether the popup is stretched to the width of the combo box. */
    public boolean isStretchToFit() { return stretchToFit; }

    public void setStretchToFit(boolean stretch) { stretchToFit = stretch; }

    public int getSelectedIndex() {
        Object selected = getSelectedItem();
        for (int i = 0; i < dataModel.getSize(); i++) {
            Object element = dataModel.getElementAt(i);
            if (element != null && element.equals(selected)) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedIndex(int index) {
        if (index < -1 || index >= dataModel.getSize()) {
            throw new IllegalArgumentException("setSelectedIndex: " + index + " out of bounds");
        }
        setSelectedItem(index == -1 ? null : dataModel.getElementAt(index));
    }
}
