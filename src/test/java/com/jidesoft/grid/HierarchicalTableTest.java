/*
 * Checks the expansion path of a HierarchicalTable under sorting. A view row is mapped to its
 * model row, and the model's hasChild decides whether the row may expand. The component factory
 * supplies the child, which becomes a child of the table and is placed below the row's cell. On
 * collapse the factory's destroy method receives the child and the row height returns to normal.
 * The listener and the destroy callback write into lists so the test can assert the values they
 * received.
 */
package com.jidesoft.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

import org.junit.Test;

public class HierarchicalTableTest {
    /** Rows "a", "b", "c"; only "b" and "c" can be expanded, their child value is "child of x". */
    static class Model extends AbstractTableModel implements HierarchicalTableModel {
        /**
         * The rows are stored unsorted so that an ascending sort moves every row: view rows 0, 1,
         * 2 map to model rows 1, 2, 0.
         */
        final String[] rows = {"c", "a", "b"};
        public int getRowCount() { return rows.length; }
        public int getColumnCount() { return 1; }
        public Object getValueAt(int row, int column) { return rows[row]; }
        /**
         * Only "a" reports no child, so its row is the one that must refuse to expand.
         */
        public boolean hasChild(int row) { return !"a".equals(rows[row]); }
        public boolean isExpandable(int row) { return hasChild(row); }
        public boolean isHierarchical(int row) { return false; }
        public Object getChildValueAt(int row) { return "child of " + rows[row]; }
    }

    @Test
    public void expandingASortedRowShowsTheFactoryChildBeneathIt() {
        final List<String> destroyed = new ArrayList<String>();
        final List<Object> expanded = new ArrayList<Object>();
        HierarchicalTable table = new HierarchicalTable(new Model());
        table.setRowHeight(20);
        table.setSize(200, 200);
        table.setComponentFactory(new HierarchicalTableComponentFactory() {
            public Component createChildComponent(HierarchicalTable t, Object value, int row) {
                JLabel label = new JLabel((String) value);
                // The 50-pixel preferred height is what is added to the 20-pixel row when the row
                // is expanded.
                label.setPreferredSize(new java.awt.Dimension(100, 50));
                return label;
            }

            public void destroyChildComponent(HierarchicalTable t, Component component, int row) {
                destroyed.add(((JLabel) component).getText());
            }
        });
        table.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) { expanded.add(event.getPath().getLastPathComponent()); }
            public void treeCollapsed(TreeExpansionEvent event) { }
        });
        table.sortColumn(0, true, true);
        // sorted view: a, b, c; view row 1 is model row 2 ("b")
        assertEquals(2, TableModelWrapperUtils.getActualRowAt(table.getModel(), 1, Model.class));
        // View row 0 is model row 1, "a", for which hasChild is false, so expandRow returns false.
        assertFalse(table.expandRow(0));

        assertTrue(table.expandRow(1));
        JLabel child = (JLabel) table.getChildComponentAt(1);
        assertEquals("child of b", child.getText());
        assertSame(table, child.getParent());
        // The listener's path ends in the view row index 1 as an Integer, not the model row 2.
        assertEquals(Integer.valueOf(1), expanded.get(0));
        // the row keeps its cell height and the child lies beneath it
        assertEquals(70, table.getRowHeight(1));
        assertEquals(20, table.getCellRect(1, 0, true).height);
        // Only doLayout places the child: its y is the cell's top plus 20, directly below the
        // cell.
        table.doLayout();
        assertEquals(table.getCellRect(1, 0, true).y + 20, child.getY());
        assertEquals(50, child.getHeight());

        // Collapsing removes the child from row 1, passes the same label to destroyChildComponent
        // and restores the 20-pixel height.
        table.collapseAllRows();
        assertNull(table.getChildComponentAt(1));
        assertEquals("child of b", destroyed.get(0));
        assertEquals(20, table.getRowHeight(1));
    }
}
