// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.ListExComboBox (not served): an ExComboBox
// whose popup lists the items of its model.
package com.jidesoft.combobox;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ListExComboBox extends ExComboBox {
    public ListExComboBox() {
        this(new DefaultComboBoxModel(), Object.class);
    }

    public ListExComboBox(Object[] items) {
        this(new DefaultComboBoxModel(items), Object.class);
    }

    public ListExComboBox(ComboBoxModel model, Class type) {
        super(model == null ? new DefaultComboBoxModel() : model, DROPDOWN);
        if (type != null) {
            setType(type);
        }
    }

    @Override
    public PopupPanel createPopupComponent() {
        ListChooserPanel panel = new ListChooserPanel(dataModel);
        panel.setRenderer(getRenderer());
        panel.setMaximumRowCount(getMaximumRowCount());
        return panel;
    }

    @Override
    protected javax.swing.JComponent getDelegateTarget(PopupPanel popupPanel) {
        return popupPanel instanceof ListChooserPanel ? ((ListChooserPanel) popupPanel).getList() : super.getDelegateTarget(popupPanel);
    }
}
