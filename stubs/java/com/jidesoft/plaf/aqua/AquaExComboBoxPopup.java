// Stand-in for the commercial JIDE class com.jidesoft.plaf.aqua.AquaExComboBoxPopup (not served): the drop-down list of
// a list combo box under the macOS look, built on the in-tree list AquaExComboBoxPopup$0.
package com.jidesoft.plaf.aqua;

import java.awt.BorderLayout;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.jidesoft.combobox.PopupPanel;

public class AquaExComboBoxPopup extends PopupPanel {
    protected final JList list;

    public AquaExComboBoxPopup(ComboBoxModel model) {
        setLayout(new BorderLayout());
        list = new AquaExComboBoxPopup$0(this);
        list.setModel(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                setSelectedObject(list.getSelectedValue());
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        setDefaultFocusComponent(list);
    }

    public JList getList() { return list; }

    @Override
    public void setSelectedObject(Object object) {
        super.setSelectedObject(object);
        int index = -1;
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Object element = list.getModel().getElementAt(i);
            if (element == null ? object == null : element.equals(object)) {
                index = i;
                break;
            }
        }
        if (list.getSelectedIndex() != index) {
            list.setSelectedIndex(index);
        }
        list.ensureIndexIsVisible(index);
    }

    @Override
    public boolean needsButtons() {
        return false;
    }
}
