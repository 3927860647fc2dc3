// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer (not
// served): adds header popup items to show or hide columns. Joins the in-tree
// TableColumnChooserPopupMenuCustomizer$N actions.
package com.jidesoft.grid;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {
    private int[] fixedColumns = new int[0];
    private int[] hiddenColumns = new int[0];
    private String[] displayColumnNames;

    public int[] getFixedColumns() { return fixedColumns; }

    public void setFixedColumns(int[] fixedColumns) { this.fixedColumns = fixedColumns == null ? new int[0] : fixedColumns; }

    public int[] getHiddenColumns() { return hiddenColumns; }

    public void setHiddenColumns(int[] hiddenColumns) { this.hiddenColumns = hiddenColumns == null ? new int[0] : hiddenColumns; }

    public String[] getDisplayColumnNames() { return displayColumnNames; }

    public void setDisplayColumnNames(String[] names) { displayColumnNames = names; }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        JTable table = header == null ? null : header.getTable();
        if (table == null) {
            return;
        }
        ResourceBundle bundle = GridResource.getResourceBundle(table.getLocale());
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        if (clickingColumn >= 0) {
            int modelIndex = table.convertColumnIndexToModel(clickingColumn);
            if (!contains(fixedColumns, modelIndex)) {
                popup.add(new JMenuItem(new TableColumnChooserPopupMenuCustomizer$2(this, bundle.getString("TableColumnChooser.hideColumn"), table, modelIndex)));
            }
        }
        JMenu columns = new JMenu(bundle.getString("TableColumnChooser.moreColumns"));
        for (int m = 0; m < table.getModel().getColumnCount(); m++) {
            if (contains(hiddenColumns, m)) {
                continue;
            }
            String name = displayColumnNames != null && m < displayColumnNames.length && displayColumnNames[m] != null
                    ? displayColumnNames[m] : table.getModel().getColumnName(m);
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, TableColumnChooser.isVisibleColumn(table, m));
            item.setEnabled(!contains(fixedColumns, m));
            item.addActionListener(new TableColumnChooserPopupMenuCustomizer$0(this, table, m, table.getModel().getColumnName(m)));
            columns.add(item);
        }
        columns.addSeparator();
        columns.add(new JMenuItem(new TableColumnChooserPopupMenuCustomizer$5(this, bundle.getString("TableColumnChooser.moreColumns"), table, fixedColumns, hiddenColumns)));
        popup.add(columns);
        popup.add(new JMenuItem(new TableColumnChooserPopupMenuCustomizer$3(this, bundle.getString("TableColumnChooser.showAllColumns"), table)));
        popup.add(new JMenuItem(new TableColumnChooserPopupMenuCustomizer$4(this, bundle.getString("TableColumnChooser.resetColumns"), table)));
    }

    public void showColumn(JTable table, int modelIndex, Object columnIdentifier) {
        TableColumnChooser.showColumn(table, modelIndex);
        int view = TableColumnChooser.getViewIndex(table, modelIndex);
        if (view >= 0 && columnIdentifier != null) {
            table.getColumnModel().getColumn(view).setIdentifier(columnIdentifier);
        }
    }

    public void hideColumn(JTable table, int modelIndex) {
        TableColumnChooser.hideColumn(table, modelIndex);
    }

    public void showAllColumns(JTable table) {
        for (int m = 0; m < table.getModel().getColumnCount(); m++) {
            if (!contains(hiddenColumns, m)) {
                TableColumnChooser.showColumn(table, m);
            }
        }
    }

    public TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
        return new TableColumnChooserDialog(owner, title, table);
    }

    /** The model indices of the visible columns, in view order, before columns are shown again. */
    List<Integer> getVisibleColumnOrder(JTable table) {
        List<Integer> visible = new ArrayList<Integer>();
        for (int m : TableColumnChooser.getVisibleColumns(table)) {
            visible.add(m);
        }
        return visible;
    }

    /** Puts the columns that were visible back in the order they had, ahead of the columns shown again. */
    static void restoreColumnOrder(TableColumnChooserPopupMenuCustomizer customizer, List<Integer> visibleBefore, JTable table) {
        TableColumnModel model = table.getColumnModel();
        int target = 0;
        for (Integer modelIndex : visibleBefore) {
            int view = TableColumnChooser.getViewIndex(table, modelIndex);
            if (view >= 0) {
                model.moveColumn(view, target++);
            }
        }
        table.getTableHeader().repaint();
    }
}
