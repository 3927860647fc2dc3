// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableColumnChooserDialog (not served): a dialog
// with a check box list of a table's columns. By default OK shows the checked columns and hides the others.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.CheckBoxList;

public class TableColumnChooserDialog extends StandardDialog {
    protected final JTable _table;
    /** The list the columns are shown in; the tree and dual-list views are not offered by this stand-in. */
    protected CheckBoxList _list;
    protected JTree _tree;
    protected JComponent _dualList;
    private int[] fixedColumns = new int[0];
    private int[] hiddenColumns = new int[0];
    private String[] descriptions;
    /** model indices offered in the list, in list order; null for all but the hidden ones */
    private int[] offeredColumns;
    /** model indices checked when the dialog opens; null for the visible columns */
    private int[] checkedColumns;

    public TableColumnChooserDialog(Window owner, String title, JTable table) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        _table = table;
    }

    public void setFixedColumns(int[] columns) { fixedColumns = columns == null ? new int[0] : columns; }

    public void setHiddenColumns(int[] columns) { hiddenColumns = columns == null ? new int[0] : columns; }

    public void setDescriptions(String[] descriptions) { this.descriptions = descriptions; }

    /** Sets the model columns the list offers (called by the quick filter field). */
    void setOfferedColumns(int[] columns) { offeredColumns = columns; }

    /** Sets the model columns checked when the dialog opens (called by the quick filter field). */
    void setCheckedColumns(int[] columns) { checkedColumns = columns; }

    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[] listedColumns() {
        if (offeredColumns != null) {
            return offeredColumns;
        }
        List<Integer> columns = new ArrayList<Integer>();
        for (int m = 0; m < _table.getModel().getColumnCount(); m++) {
            if (!contains(hiddenColumns, m)) {
                columns.add(m);
            }
        }
        int[] result = new int[columns.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = columns.get(i);
        }
        return result;
    }

    private String describe(int modelColumn) {
        if (descriptions != null && modelColumn < descriptions.length && descriptions[modelColumn] != null) {
            return descriptions[modelColumn];
        }
        return _table.getModel().getColumnName(modelColumn);
    }

    /** The checked entries of the list, as list indices. */
    public int[] getSelectedColumns() {
        return _list == null ? new int[0] : _list.getCheckBoxListSelectedIndices();
    }

    /** Turns list indices into model column indices. */
    int[] toModelColumns(int[] listIndices) {
        int[] listed = listedColumns();
        int[] result = new int[listIndices.length];
        for (int i = 0; i < listIndices.length; i++) {
            result[i] = listed[listIndices[i]];
        }
        return result;
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        int[] listed = listedColumns();
        String[] names = new String[listed.length];
        for (int i = 0; i < listed.length; i++) {
            names[i] = describe(listed[i]);
        }
        _list = new CheckBoxList(names);
        List<Integer> checked = new ArrayList<Integer>();
        for (int i = 0; i < listed.length; i++) {
            boolean on = checkedColumns != null ? contains(checkedColumns, listed[i])
                    : TableColumnChooser.isVisibleColumn(_table, listed[i]);
            if (on || contains(fixedColumns, listed[i])) {
                checked.add(i);
            }
        }
        int[] indices = new int[checked.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = checked.get(i);
        }
        _list.setCheckBoxListSelectedIndices(indices);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JScrollPane(_list), BorderLayout.CENTER);
        return panel;
    }

    /** The OK action: by default shows the checked columns and hides the others, fixed ones staying. */
    protected Action createOKAction(String name) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                int[] listed = listedColumns();
                int[] selected = toModelColumns(getSelectedColumns());
                for (int column : listed) {
                    if (contains(selected, column) || contains(fixedColumns, column)) {
                        TableColumnChooser.showColumn(_table, column);
                    } else {
                        TableColumnChooser.hideColumn(_table, column);
                    }
                }
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
            }
        };
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttons = new ButtonPanel();
        JButton ok = new JButton(createOKAction("OK"));
        JButton cancel = new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
            }
        });
        buttons.addButton(ok, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttons.addButton(cancel, ButtonPanel.CANCEL_BUTTON);
        getRootPane().setDefaultButton(ok);
        setDefaultCancelAction(cancel.getAction());
        buttons.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
        return buttons;
    }
}
