// Stand-in for the commercial JIDE grid class com.jidesoft.grid.HierarchicalTable (not served): a sortable
// table whose rows can be expanded. The model (a HierarchicalTableModel, possibly wrapped) gives each row's
// child value; the component factory turns it into a component that is shown beneath the row, inside the
// row's own height. A row is expanded or collapsed by a click on the marker at the left of the hierarchical
// column or, when enabled, by a double click on the row.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class HierarchicalTable extends SortableTable {
    public static final String CLIENT_PROPERTY_MAIN_VIEWPORT = "HierarchicalTable.mainViewport";
    private static final int MARKER_WIDTH = 14;

    private HierarchicalTableComponentFactory componentFactory;
    /** view row -> child component shown beneath it */
    private TreeMap<Integer, Component> children;
    /** view row -> height given to its child */
    private TreeMap<Integer, Integer> childHeights;
    private boolean autoRefreshOnRowUpdate = true;
    private boolean doubleClickEnabled = true;
    private int hierarchicalColumn = 0;

    public HierarchicalTable() {
        super();
        initHierarchicalTable();
    }

    public HierarchicalTable(TableModel model) {
        super(model);
        initHierarchicalTable();
    }

    private void initHierarchicalTable() {
        ensureMaps();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                int row = rowAtPoint(e.getPoint());
                if (row < 0) {
                    return;
                }
                int column = columnAtPoint(e.getPoint());
                boolean onMarker = column >= 0 && convertColumnIndexToModel(column) == hierarchicalColumn
                        && e.getX() - getCellRect(row, column, true).x < MARKER_WIDTH && e.getClickCount() == 1;
                boolean doubleClick = isDoubleClickEnabled() && e.getClickCount() == 2;
                if (onMarker || doubleClick) {
                    if (isExpanded(row)) {
                        collapseRow(row);
                    } else {
                        expandRow(row);
                    }
                }
            }
        });
    }

    private void ensureMaps() {
        if (children == null) {
            children = new TreeMap<Integer, Component>();
            childHeights = new TreeMap<Integer, Integer>();
        }
    }

    public HierarchicalTableComponentFactory getComponentFactory() { return componentFactory; }

    public void setComponentFactory(HierarchicalTableComponentFactory factory) { componentFactory = factory; }

    public boolean isAutoRefreshOnRowUpdate() { return autoRefreshOnRowUpdate; }

    /** When on, a row update rebuilds the child of an expanded row; when off, the child stays. */
    public void setAutoRefreshOnRowUpdate(boolean autoRefresh) { autoRefreshOnRowUpdate = autoRefresh; }

    public boolean isDoubleClickEnabled() { return doubleClickEnabled; }

    public void setDoubleClickEnabled(boolean enabled) { doubleClickEnabled = enabled; }

    public int getHierarchicalColumn() { return hierarchicalColumn; }

    public void setHierarchicalColumn(int modelColumn) {
        hierarchicalColumn = modelColumn;
        repaint();
    }

    public void addTreeExpansionListener(TreeExpansionListener l) { listenerList.add(TreeExpansionListener.class, l); }

    public void removeTreeExpansionListener(TreeExpansionListener l) { listenerList.remove(TreeExpansionListener.class, l); }

    private void fireExpansion(int row, boolean expanded) {
        TreeExpansionEvent event = new TreeExpansionEvent(this, new TreePath(Integer.valueOf(row)));
        for (TreeExpansionListener l : listenerList.getListeners(TreeExpansionListener.class)) {
            if (expanded) {
                l.treeExpanded(event);
            } else {
                l.treeCollapsed(event);
            }
        }
    }

    private HierarchicalTableModel getHierarchicalModel() {
        return (HierarchicalTableModel) TableModelWrapperUtils.getActualTableModel(getModel(), HierarchicalTableModel.class);
    }

    private int toModelRow(int row) {
        return TableModelWrapperUtils.getActualRowAt(getModel(), row, HierarchicalTableModel.class);
    }

    /** True when the model says the row can be expanded. */
    public boolean isExpandable(int row) {
        HierarchicalTableModel model = getHierarchicalModel();
        int actual = toModelRow(row);
        return model != null && actual >= 0 && model.isExpandable(actual);
    }

    public boolean isExpanded(int row) {
        return children != null && children.containsKey(row);
    }

    /** The component shown beneath the row, or null when the row is collapsed. */
    public Component getChildComponentAt(int row) {
        return children == null ? null : children.get(row);
    }

    /** Expands the row: asks the factory for the child component of the row's child value and shows it. */
    public boolean expandRow(int row) {
        ensureMaps();
        if (row < 0 || row >= getRowCount() || isExpanded(row) || componentFactory == null || !isExpandable(row)) {
            return false;
        }
        Object value = getHierarchicalModel().getChildValueAt(toModelRow(row));
        Component child = componentFactory.createChildComponent(this, value, row);
        if (child == null) {
            return false;
        }
        children.put(row, child);
        add(child);
        layoutChild(row, child);
        fireExpansion(row, true);
        return true;
    }

    /** Collapses the row: the factory disposes of its child component. */
    public boolean collapseRow(int row) {
        if (!isExpanded(row)) {
            return false;
        }
        removeChild(row);
        fireExpansion(row, false);
        return true;
    }

    public void expandAllRows() {
        for (int row = 0; row < getRowCount(); row++) {
            expandRow(row);
        }
    }

    public void collapseAllRows() {
        if (children == null) {
            return;
        }
        for (Integer row : new ArrayList<Integer>(children.keySet())) {
            collapseRow(row);
        }
    }

    private void removeChild(int row) {
        Component child = children.remove(row);
        childHeights.remove(row);
        remove(child);
        if (row < getRowCount()) {
            super.setRowHeight(row, getRowHeight());
        }
        if (componentFactory != null) {
            componentFactory.destroyChildComponent(this, child, row);
        }
        revalidate();
        repaint();
    }

    private void layoutChild(int row, Component child) {
        int height = child.getPreferredSize().height;
        Integer old = childHeights.get(row);
        if (old == null || old != height) {
            childHeights.put(row, height);
            super.setRowHeight(row, getRowHeight() + height);
        }
        Rectangle r = super.getCellRect(row, 0, true);
        child.setBounds(0, r.y + getRowHeight(), getWidth(), height);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        if (children != null) {
            for (Map.Entry<Integer, Component> entry : children.entrySet()) {
                layoutChild(entry.getKey(), entry.getValue());
                entry.getValue().validate();
            }
        }
    }

    /** The cell of an expanded row is the row's top part; its child takes the rest. */
    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        Rectangle r = super.getCellRect(row, column, includeSpacing);
        if (childHeights != null) {
            Integer height = childHeights.get(row);
            if (height != null) {
                r.height = Math.max(0, r.height - height);
            }
        }
        return r;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (children == null || children.isEmpty()) {
            super.tableChanged(e);
            return;
        }
        int first = e == null ? TableModelEvent.HEADER_ROW : e.getFirstRow();
        int last = e == null ? Integer.MAX_VALUE : e.getLastRow();
        if (e == null || first == TableModelEvent.HEADER_ROW || last == Integer.MAX_VALUE) {
            collapseAllRows();
            super.tableChanged(e);
            return;
        }
        int count = last - first + 1;
        if (e.getType() == TableModelEvent.INSERT) {
            super.tableChanged(e);
            shiftChildren(first, count);
        } else if (e.getType() == TableModelEvent.DELETE) {
            for (Integer row : new ArrayList<Integer>(children.subMap(first, true, last, true).keySet())) {
                collapseRow(row);
            }
            super.tableChanged(e);
            shiftChildren(last + 1, -count);
        } else {
            List<Integer> refreshed = new ArrayList<Integer>();
            if (autoRefreshOnRowUpdate) {
                for (Integer row : new ArrayList<Integer>(children.subMap(first, true, last, true).keySet())) {
                    collapseRow(row);
                    refreshed.add(row);
                }
            }
            super.tableChanged(e);
            for (Integer row : refreshed) {
                expandRow(row);
            }
        }
        revalidate();
    }

    private void shiftChildren(int from, int by) {
        TreeMap<Integer, Component> moved = new TreeMap<Integer, Component>();
        TreeMap<Integer, Integer> movedHeights = new TreeMap<Integer, Integer>();
        for (Map.Entry<Integer, Component> entry : children.entrySet()) {
            int row = entry.getKey();
            int target = row >= from ? row + by : row;
            moved.put(target, entry.getValue());
            movedHeights.put(target, childHeights.get(row));
        }
        children = moved;
        childHeights = movedHeights;
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (childHeights != null) {
            childHeights.clear();
            revalidate();
        }
    }

    /** Makes room in the hierarchical column for the expand marker. */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (c instanceof JComponent && convertColumnIndexToModel(column) == hierarchicalColumn) {
            JComponent jc = (JComponent) c;
            jc.setBorder(new CompoundBorder(new EmptyBorder(0, MARKER_WIDTH, 0, 0), jc.getBorder()));
        }
        return c;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int view = convertColumnIndexToView(hierarchicalColumn);
        if (view < 0 || getHierarchicalModel() == null) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        int firstRow = clip == null ? 0 : Math.max(0, rowAtPoint(clip.getLocation()));
        int lastRow = clip == null ? getRowCount() - 1 : rowAtPoint(new java.awt.Point(clip.x, clip.y + clip.height - 1));
        if (lastRow < 0) {
            lastRow = getRowCount() - 1;
        }
        g.setColor(Color.DARK_GRAY);
        for (int row = firstRow; row <= lastRow; row++) {
            if (!isExpandable(row)) {
                continue;
            }
            Rectangle r = getCellRect(row, view, true);
            int cx = r.x + MARKER_WIDTH / 2;
            int cy = r.y + r.height / 2;
            if (isExpanded(row)) {
                g.fillPolygon(new int[]{cx - 4, cx + 4, cx}, new int[]{cy - 2, cy - 2, cy + 3}, 3);
            } else {
                g.fillPolygon(new int[]{cx - 2, cx - 2, cx + 3}, new int[]{cy - 4, cy + 4, cy}, 3);
            }
        }
    }

    /** The viewport of the outermost hierarchical table is marked, so nested components can find it. */
    @Override
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        Container parent = SwingUtilities.getUnwrappedParent(this);
        if (parent instanceof JViewport && SwingUtilities.getAncestorOfClass(HierarchicalTable.class, parent) == null
                && parent.getParent() instanceof JScrollPane) {
            ((JViewport) parent).putClientProperty(CLIENT_PROPERTY_MAIN_VIEWPORT, Boolean.TRUE);
        }
    }
}
