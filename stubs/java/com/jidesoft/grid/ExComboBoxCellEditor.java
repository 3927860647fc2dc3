// Stand-in for the commercial JIDE grid class com.jidesoft.grid.ExComboBoxCellEditor (not served): a table cell
// editor that edits the value in an ExComboBox.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.converter.ConverterContext;

public abstract class ExComboBoxCellEditor extends AbstractJideCellEditor {
    public static final String CLIENT_PROPERTY_TABLE_CELL_EDITOR = "AbstractComboBox.isTableCellEditor";

    private Class<?> type;
    private ConverterContext converterContext;
    private ExComboBox comboBox;

    protected ExComboBoxCellEditor(ComboBoxModel model, Class<?> type) {
        this.type = type;
        comboBox = createExComboBox(model, type);
        if (comboBox != null) {
            comboBox.putClientProperty(CLIENT_PROPERTY_TABLE_CELL_EDITOR, this);
        }
    }

    public abstract ExComboBox createExComboBox(ComboBoxModel model, Class type);

    public abstract ExComboBox createExComboBox();

    public ExComboBox getComboBox() { return comboBox; }

    public Class<?> getType() { return type; }

    public void setType(Class<?> type) {
        this.type = type;
        if (comboBox != null) {
            comboBox.setType(type);
        }
    }

    public ConverterContext getConverterContext() { return converterContext; }

    public void setConverterContext(ConverterContext context) {
        converterContext = context;
        if (comboBox != null) {
            comboBox.setConverterContext(context);
        }
    }

    public Object getCellEditorValue() {
        return comboBox == null ? null : comboBox.getSelectedItem();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        comboBox.setSelectedItem(value, false);
        return comboBox;
    }
}
