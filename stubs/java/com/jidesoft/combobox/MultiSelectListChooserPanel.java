// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.MultiSelectListChooserPanel (not served): a
// popup panel with a multiple-selection list; OK selects the chosen items as an array of the element type.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.lang.reflect.Array;
import java.util.List;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import com.jidesoft.converter.ConverterContext;

public class MultiSelectListChooserPanel extends ListChooserPanel {
    private final Class<?> elementType;
    private final ConverterContext converterContext;

    public MultiSelectListChooserPanel(ComboBoxModel model, Class<?> elementType, ConverterContext context, Action okAction, Action cancelAction) {
        super(model);
        this.elementType = elementType == null ? Object.class : elementType;
        this.converterContext = context;
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JPanel buttons = new JPanel();
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            setSelectedObject(selectedArray());
            if (okAction != null) {
                okAction.actionPerformed(e);
            }
        });
        buttons.add(ok);
        if (cancelAction != null) {
            buttons.add(new JButton(cancelAction));
        }
        add(buttons, BorderLayout.SOUTH);
    }

    public ConverterContext getConverterContext() { return converterContext; }

    private Object selectedArray() {
        List<?> values = list.getSelectedValuesList();
        Object array = Array.newInstance(elementType, values.size());
        for (int i = 0; i < values.size(); i++) {
            Array.set(array, i, values.get(i));
        }
        return array;
    }

    /** Selects the array's elements in the list. */
    @Override
    public void setSelectedObject(Object object) {
        super.setSelectedObject(object);
        list.clearSelection();
        if (object != null && object.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(object); i++) {
                Object element = Array.get(object, i);
                for (int j = 0; j < list.getModel().getSize(); j++) {
                    if (element != null && element.equals(list.getModel().getElementAt(j))) {
                        list.addSelectionInterval(j, j);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isCommitOnClick() {
        return false;
    }

    @Override
    public boolean needsButtons() {
        return true;
    }
}
