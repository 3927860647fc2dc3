// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableUtils (not served): column auto-resizing
// and saving or restoring a table's column layout (order, width, visibility) as a string.
package com.jidesoft.grid;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableUtils {
    /** Sets the view column's width to fit its header and cells. */
    public static void autoResizeColumn(JTable table, int viewColumn) {
        if (viewColumn < 0 || viewColumn >= table.getColumnCount()) {
            return;
        }
        TableColumn column = table.getColumnModel().getColumn(viewColumn);
        int width = 0;
        TableCellRenderer headerRenderer = column.getHeaderRenderer();
        if (headerRenderer == null && table.getTableHeader() != null) {
            headerRenderer = table.getTableHeader().getDefaultRenderer();
        }
        if (headerRenderer != null) {
            Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, viewColumn);
            width = c.getPreferredSize().width;
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            Component c = table.prepareRenderer(table.getCellRenderer(row, viewColumn), row, viewColumn);
            width = Math.max(width, c.getPreferredSize().width);
        }
        width += table.getIntercellSpacing().width + 4;
        column.setPreferredWidth(width);
        column.setWidth(width);
    }

    public static void autoResizeAllColumns(JTable table) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            autoResizeColumn(table, i);
        }
    }

    /**
     * The column layout as "name:width;name:width;..." for the visible columns in view order; hidden
     * columns are left out.
     */
    public static String getTablePreferenceByName(JTable table) {
        StringBuilder buffer = new StringBuilder();
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            if (buffer.length() > 0) {
                buffer.append(';');
            }
            buffer.append(escape(table.getModel().getColumnName(column.getModelIndex()))).append(':').append(column.getWidth());
        }
        return buffer.toString();
    }

    /** Restores a layout saved by getTablePreferenceByName; columns are found by name, unknown names are skipped. */
    public static void setTablePreferenceByName(JTable table, String preference) {
        if (preference == null || preference.length() == 0) {
            return;
        }
        List<Integer> order = new ArrayList<Integer>();
        List<Integer> widths = new ArrayList<Integer>();
        for (String entry : preference.split(";")) {
            int colon = entry.lastIndexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = unescape(entry.substring(0, colon));
            int width;
            try {
                width = Integer.parseInt(entry.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            for (int m = 0; m < table.getModel().getColumnCount(); m++) {
                if (name.equals(table.getModel().getColumnName(m)) && !order.contains(m)) {
                    order.add(m);
                    widths.add(width);
                    break;
                }
            }
        }
        if (order.isEmpty()) {
            return;
        }
        for (int m = 0; m < table.getModel().getColumnCount(); m++) {
            if (order.contains(m)) {
                TableColumnChooser.showColumn(table, m);
            } else {
                TableColumnChooser.hideColumn(table, m);
            }
        }
        TableColumnModel model = table.getColumnModel();
        for (int target = 0; target < order.size(); target++) {
            int view = TableColumnChooser.getViewIndex(table, order.get(target));
            if (view != -1 && view != target) {
                model.moveColumn(view, target);
            }
            TableColumn column = model.getColumn(target);
            column.setPreferredWidth(widths.get(target));
            column.setWidth(widths.get(target));
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("%", "%25").replace(";", "%3B").replace(":", "%3A");
    }

    private static String unescape(String s) {
        return s.replace("%3A", ":").replace("%3B", ";").replace("%25", "%");
    }
}
