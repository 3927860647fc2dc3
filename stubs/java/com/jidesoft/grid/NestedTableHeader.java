// Stand-in for the commercial JIDE grid class com.jidesoft.grid.NestedTableHeader (not served): a table
// header that shows TableColumnGroup captions in rows above the column captions.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NestedTableHeader extends CellStyleTableHeader {
    private final List<TableColumnGroup> columnGroups = new ArrayList<TableColumnGroup>();
    private boolean useNativeHeaderRenderer;

    public NestedTableHeader() {
    }

    public NestedTableHeader(TableColumnModel model) {
        super(model);
    }

    public boolean isUseNativeHeaderRenderer() { return useNativeHeaderRenderer; }

    /** With the native renderer the group captions are drawn by the look and feel's header renderer. */
    public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
        this.useNativeHeaderRenderer = useNativeHeaderRenderer;
        repaint();
    }

    public void addColumnGroup(TableColumnGroup group) {
        columnGroups.add(group);
        resizeAndRepaint();
    }

    public void removeColumnGroup(TableColumnGroup group) {
        columnGroups.remove(group);
        resizeAndRepaint();
    }

    public void clearColumnGroups() {
        columnGroups.clear();
        resizeAndRepaint();
    }

    public List<TableColumnGroup> getColumnGroups() { return columnGroups; }

    /** The number of caption rows the groups take above the column captions. */
    public int getGroupRowCount() {
        int depth = 0;
        for (TableColumnGroup group : columnGroups) {
            depth = Math.max(depth, group.getDepth());
        }
        return depth;
    }

    private int getCaptionHeight() {
        int height = 0;
        if (getDefaultRenderer() != null && getColumnModel().getColumnCount() > 0 && getTable() != null) {
            TableColumn column = getColumnModel().getColumn(0);
            Component c = getDefaultRenderer().getTableCellRendererComponent(getTable(), column.getHeaderValue(), false, false, -1, 0);
            height = c.getPreferredSize().height;
        }
        return Math.max(height, 18);
    }

    private int getGroupsHeight() {
        return getGroupRowCount() * getCaptionHeight();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.height += getGroupsHeight();
        return size;
    }

    /** The column captions sit below the group rows. */
    @Override
    public Rectangle getHeaderRect(int column) {
        Rectangle r = super.getHeaderRect(column);
        int groups = getGroupsHeight();
        r.y += groups;
        r.height = Math.max(0, r.height - groups);
        return r;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int rowHeight = getCaptionHeight();
        for (TableColumnGroup group : columnGroups) {
            paintGroup(g, group, 0, rowHeight);
        }
    }

    private void paintGroup(Graphics g, TableColumnGroup group, int level, int rowHeight) {
        Rectangle bounds = null;
        TableColumnModel model = getColumnModel();
        Enumeration<TableColumn> columns = model.getColumns();
        int x = 0;
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            if (group.contains(column)) {
                Rectangle r = new Rectangle(x, level * rowHeight, column.getWidth(), rowHeight);
                bounds = bounds == null ? r : bounds.union(r);
            }
            x += column.getWidth();
        }
        if (bounds == null) {
            return;
        }
        TableCellRenderer renderer = useNativeHeaderRenderer ? getDefaultRenderer() : null;
        Component c;
        if (renderer != null && getTable() != null) {
            c = renderer.getTableCellRendererComponent(getTable(), group.getHeaderValue(), false, false, -1, -1);
        } else {
            JLabel label = new JLabel(String.valueOf(group.getHeaderValue()));
            label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            c = label;
        }
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
            ((JLabel) c).setIcon(null);
        }
        c.setBounds(bounds);
        Graphics cg = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
        try {
            c.paint(cg);
        } finally {
            cg.dispose();
        }
        for (Object child : group.getChildren()) {
            if (child instanceof TableColumnGroup) {
                paintGroup(g, (TableColumnGroup) child, level + 1, rowHeight);
            }
        }
    }
}
