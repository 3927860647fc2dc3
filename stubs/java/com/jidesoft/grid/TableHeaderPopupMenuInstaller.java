// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableHeaderPopupMenuInstaller (not served):
// shows a popup menu on the table header, built by the registered customizers.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableHeaderPopupMenuInstaller extends MouseAdapter implements PropertyChangeListener {
    private final JTable table;
    private final List<TableHeaderPopupMenuCustomizer> customizers = new ArrayList<TableHeaderPopupMenuCustomizer>();

    public TableHeaderPopupMenuInstaller(JTable table) {
        this.table = table;
        installListener(table.getTableHeader());
        table.addPropertyChangeListener("tableHeader", this);
    }

    private void installListener(JTableHeader header) {
        if (header != null) {
            header.removeMouseListener(this);
            header.addMouseListener(this);
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getOldValue() instanceof JTableHeader) {
            ((JTableHeader) e.getOldValue()).removeMouseListener(this);
        }
        installListener((JTableHeader) e.getNewValue());
    }

    public void uninstallListeners() {
        if (table.getTableHeader() != null) {
            table.getTableHeader().removeMouseListener(this);
        }
        table.removePropertyChangeListener("tableHeader", this);
    }

    public void addTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        customizers.add(customizer);
    }

    public void removeTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        customizers.remove(customizer);
    }

    public TableHeaderPopupMenuCustomizer[] getTableHeaderPopupMenuCustomizers() {
        return customizers.toArray(new TableHeaderPopupMenuCustomizer[0]);
    }

    /** The popup for a click on the given view column: one the customizers filled. */
    public JPopupMenu createPopupMenu(int clickingColumn) {
        JPopupMenu popup = new JPopupMenu();
        for (TableHeaderPopupMenuCustomizer customizer : customizers) {
            customizer.customizePopupMenu(table.getTableHeader(), popup, clickingColumn);
        }
        return popup;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || table.getTableHeader() == null) {
            return;
        }
        JPopupMenu popup = createPopupMenu(table.getTableHeader().columnAtPoint(e.getPoint()));
        if (popup.getComponentCount() > 0) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
