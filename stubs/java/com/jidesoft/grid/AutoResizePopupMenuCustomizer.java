// Stand-in for the commercial JIDE grid class com.jidesoft.grid.AutoResizePopupMenuCustomizer (not served):
// adds header popup items that fit a column, or all columns, to their content.
package com.jidesoft.grid;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

public class AutoResizePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {
    public static final String CONTEXT_MENU_AUTO_RESIZE = "TableColumnChooser.autoResize";
    public static final String CONTEXT_MENU_AUTO_RESIZE_ALL = "TableColumnChooser.autoResizeAll";

    public void customizePopupMenu(final JTableHeader header, JPopupMenu popup, final int clickingColumn) {
        if (header == null || header.getTable() == null) {
            return;
        }
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        java.util.ResourceBundle bundle = GridResource.getResourceBundle(header.getLocale());
        if (clickingColumn >= 0) {
            JMenuItem item = new JMenuItem(bundle.getString(CONTEXT_MENU_AUTO_RESIZE));
            item.addActionListener(e -> TableUtils.autoResizeColumn(header.getTable(), clickingColumn));
            popup.add(item);
        }
        JMenuItem all = new JMenuItem(bundle.getString(CONTEXT_MENU_AUTO_RESIZE_ALL));
        all.addActionListener(e -> TableUtils.autoResizeAllColumns(header.getTable()));
        popup.add(all);
    }
}
