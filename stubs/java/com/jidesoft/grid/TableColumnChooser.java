// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableColumnChooser (not served): hides and
// shows table columns by model index. Hidden columns are kept on the table, so they can be shown again at
// their place.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnChooser {
    static final String HIDDEN_COLUMNS = "TableColumnChooser.hiddenColumns";

    @SuppressWarnings("unchecked")
    static Map<Integer, TableColumn> getHiddenColumns(JTable table) {
        Object value = table.getClientProperty(HIDDEN_COLUMNS);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<Integer, TableColumn>();
            table.putClientProperty(HIDDEN_COLUMNS, value);
        }
        return (Map<Integer, TableColumn>) value;
    }

    /** The view index of the column showing the model column, or -1 when it is hidden. */
    public static int getViewIndex(JTable table, int modelIndex) {
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumn(i).getModelIndex() == modelIndex) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isVisibleColumn(JTable table, int modelIndex) {
        return getViewIndex(table, modelIndex) != -1;
    }

    public static void hideColumn(JTable table, int modelIndex) {
        int view = getViewIndex(table, modelIndex);
        if (view == -1) {
            return;
        }
        TableColumn column = table.getColumnModel().getColumn(view);
        getHiddenColumns(table).put(modelIndex, column);
        table.getColumnModel().removeColumn(column);
    }

    public static void hideColumns(JTable table, int[] modelIndices) {
        for (int index : modelIndices) {
            hideColumn(table, index);
        }
    }

    /** Shows a hidden column again, before the first visible column with a higher model index. */
    public static void showColumn(JTable table, int modelIndex, int viewIndex) {
        if (isVisibleColumn(table, modelIndex)) {
            return;
        }
        TableColumn column = getHiddenColumns(table).remove(modelIndex);
        if (column == null) {
            if (modelIndex < 0 || modelIndex >= table.getModel().getColumnCount()) {
                return;
            }
            column = new TableColumn(modelIndex);
            column.setHeaderValue(table.getModel().getColumnName(modelIndex));
        }
        TableColumnModel model = table.getColumnModel();
        model.addColumn(column);
        int target = viewIndex;
        if (target < 0) {
            target = model.getColumnCount() - 1;
            for (int i = 0; i < model.getColumnCount() - 1; i++) {
                if (model.getColumn(i).getModelIndex() > modelIndex) {
                    target = i;
                    break;
                }
            }
        }
        model.moveColumn(model.getColumnCount() - 1, Math.min(target, model.getColumnCount() - 1));
    }

    public static void showColumn(JTable table, int modelIndex) {
        showColumn(table, modelIndex, -1);
    }

    public static void showAllColumns(JTable table) {
        for (int index = 0; index < table.getModel().getColumnCount(); index++) {
            showColumn(table, index, -1);
        }
    }

    /** Shows every column again, in model order. */
    public static void resetColumnsToDefault(JTable table) {
        showAllColumns(table);
        TableColumnModel model = table.getColumnModel();
        for (int target = 0; target < model.getColumnCount(); target++) {
            int smallest = target;
            for (int i = target + 1; i < model.getColumnCount(); i++) {
                if (model.getColumn(i).getModelIndex() < model.getColumn(smallest).getModelIndex()) {
                    smallest = i;
                }
            }
            if (smallest != target) {
                model.moveColumn(smallest, target);
            }
        }
    }

    /** The model indices of the visible columns, in view order. */
    public static int[] getVisibleColumns(JTable table) {
        List<Integer> visible = new ArrayList<Integer>();
        Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            visible.add(columns.nextElement().getModelIndex());
        }
        int[] result = new int[visible.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = visible.get(i);
        }
        return result;
    }
}
