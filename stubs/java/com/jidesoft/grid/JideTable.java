// Stand-in for the commercial JIDE grid class com.jidesoft.grid.JideTable (not served): a JTable with a
// nested (grouped) header, per-row heights, row auto-resizing, table selection and row height events, and
// focus hand-over to cell editors. It joins the in-tree JideTable$N parts.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import com.jidesoft.swing.JideSwingUtilities;

public class JideTable extends JTable {
    /** Flags the in-tree parts test; they stay off, so every part takes its normal path. */
    public static boolean bypass = false;
    public static boolean flowFlag = false;

    private boolean nestedTableHeader;
    private boolean rowAutoResizes;
    private boolean scrollRowWhenRowHeightChanges;
    private EventListenerList jideListeners;
    int focusRow = -1;
    JideTable$HierarchyRefresher hierarchyRefresher;
    private JideTable$FocusOwnerEditStopper editStopper;
    private JideTable$FocusOwnerRowResetter rowResetter;

    /** Re-measures the rows when the column widths change, for row auto-resizing. */
    final TableColumnModelListener columnModelListener = new TableColumnModelListener() {
        public void columnAdded(TableColumnModelEvent e) { }
        public void columnRemoved(TableColumnModelEvent e) { }
        public void columnMoved(TableColumnModelEvent e) { }
        public void columnSelectionChanged(ListSelectionEvent e) { }
        public void columnMarginChanged(ChangeEvent e) {
            if (isRowAutoResizes()) {
                autoResizeRows();
            }
        }
    };

    public JideTable() {
        super();
        initTable();
    }

    public JideTable(TableModel model) {
        super(model);
        initTable();
    }

    public JideTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
        initTable();
    }

    public JideTable(int rows, int columns) {
        super(rows, columns);
        initTable();
    }

    public JideTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        initTable();
    }

    private void initTable() {
        addTableSelectionListener(new JideTable$10(this));
        addRowHeightChangeListener(new JideTable$7(this));
        addPropertyChangeListener("columnModel", new JideTable$9(this));
        hierarchyRefresher = new JideTable$HierarchyRefresher(this);
        addHierarchyListener(hierarchyRefresher);
    }

    /** Called by the hierarchy refresher when the table is added to or moved in a container. */
    static void resizeAndRepaintTable(JideTable table) {
        table.resizeAndRepaint();
    }

    private java.awt.Color marginBackground;

    /** The background of the margin around a child panel; the table's background unless set. */
    public java.awt.Color getMarginBackground() {
        return marginBackground != null ? marginBackground : getBackground();
    }

    public void setMarginBackground(java.awt.Color color) {
        marginBackground = color;
    }

    // ---- header

    public boolean isNestedTableHeader() { return nestedTableHeader; }

    public void setNestedTableHeader(boolean nested) {
        if (nestedTableHeader == nested && getTableHeader() != null) {
            return;
        }
        nestedTableHeader = nested;
        setTableHeader(createDefaultTableHeader());
        if (getParent() != null) {
            configureEnclosingScrollPane();
        }
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        if (nestedTableHeader) {
            return new JideTable$26(this, getColumnModel());
        }
        return new JideTable$27(this, getColumnModel());
    }

    /** The tooltip of the header at the event, or null to let the header give its own. */
    public String getTableHeaderToolTipText(MouseEvent event) {
        return null;
    }

    /** Paints over the header after it painted itself; nothing by default. */
    protected void paintFillHeader(Graphics g) {
    }

    // ---- selection events

    public void addTableSelectionListener(TableSelectionListener l) {
        listeners().add(TableSelectionListener.class, l);
    }

    public void removeTableSelectionListener(TableSelectionListener l) {
        listeners().remove(TableSelectionListener.class, l);
    }

    private EventListenerList listeners() {
        if (jideListeners == null) {
            jideListeners = new EventListenerList();
        }
        return jideListeners;
    }

    protected void fireTableSelectionChanged(TableSelectionEvent event) {
        if (jideListeners == null) {
            return;
        }
        for (TableSelectionListener l : jideListeners.getListeners(TableSelectionListener.class)) {
            l.valueChanged(event);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if (getColumnCount() > 0) {
            fireTableSelectionChanged(new TableSelectionEvent(this, e.getFirstIndex(), Math.min(e.getLastIndex(), getRowCount() - 1),
                    0, getColumnCount() - 1, e.getValueIsAdjusting()));
        }
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
        super.columnSelectionChanged(e);
        if (getRowCount() > 0) {
            fireTableSelectionChanged(new TableSelectionEvent(this, 0, getRowCount() - 1,
                    e.getFirstIndex(), Math.min(e.getLastIndex(), getColumnCount() - 1), e.getValueIsAdjusting()));
        }
    }

    // ---- row heights

    public void addRowHeightChangeListener(RowHeightChangeListener l) {
        listeners().add(RowHeightChangeListener.class, l);
    }

    public void removeRowHeightChangeListener(RowHeightChangeListener l) {
        listeners().remove(RowHeightChangeListener.class, l);
    }

    protected void fireRowHeightChanged(int firstRow, int lastRow) {
        if (jideListeners == null) {
            return;
        }
        RowHeightChangeEvent event = new RowHeightChangeEvent(this, firstRow, lastRow);
        for (RowHeightChangeListener l : jideListeners.getListeners(RowHeightChangeListener.class)) {
            l.rowHeightChanged(event);
        }
    }

    @Override
    public void setRowHeight(int row, int height) {
        int old = getRowHeight(row);
        super.setRowHeight(row, height);
        if (old != height) {
            fireRowHeightChanged(row, row);
        }
    }

    public boolean isScrollRowWhenRowHeightChanges() { return scrollRowWhenRowHeightChanges; }

    public void setScrollRowWhenRowHeightChanges(boolean scroll) { scrollRowWhenRowHeightChanges = scroll; }

    public void scrollRowToVisible(int row) {
        if (row >= 0 && row < getRowCount()) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    public boolean isRowAutoResizes() { return rowAutoResizes; }

    /** With auto-resizing each row is as high as its tallest rendered cell. */
    public void setRowAutoResizes(boolean autoResizes) {
        if (rowAutoResizes == autoResizes) {
            return;
        }
        rowAutoResizes = autoResizes;
        getColumnModel().removeColumnModelListener(columnModelListener);
        if (autoResizes) {
            getColumnModel().addColumnModelListener(columnModelListener);
            autoResizeRows();
        }
    }

    protected void autoResizeRows() {
        for (int row = 0; row < getRowCount(); row++) {
            int height = 1;
            for (int column = 0; column < getColumnCount(); column++) {
                Component c = prepareRenderer(getCellRenderer(row, column), row, column);
                height = Math.max(height, c.getPreferredSize().height);
            }
            if (height != getRowHeight(row)) {
                setRowHeight(row, height);
            }
        }
    }

    // ---- focus

    /** Forgets the row that had the focus; row -1 means none. */
    protected void resetFocusRow(int row) {
        if (focusRow != row && focusRow >= 0 && focusRow < getRowCount()) {
            repaint(getCellRect(focusRow, 0, true).union(getCellRect(focusRow, getColumnCount() - 1, true)));
        }
        focusRow = row;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (editStopper == null) {
            editStopper = new JideTable$FocusOwnerEditStopper(this, manager);
            manager.addPropertyChangeListener("permanentFocusOwner", editStopper);
        }
        if (rowResetter == null) {
            rowResetter = new JideTable$FocusOwnerRowResetter(this, manager);
            manager.addPropertyChangeListener("permanentFocusOwner", rowResetter);
        }
    }

    @Override
    public void removeNotify() {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (editStopper != null) {
            manager.removePropertyChangeListener("permanentFocusOwner", editStopper);
            editStopper = null;
        }
        if (rowResetter != null) {
            manager.removePropertyChangeListener("permanentFocusOwner", rowResetter);
            rowResetter = null;
        }
        super.removeNotify();
    }

    /** Starts editing, then hands the focus to the editor's text field, or the editor itself. */
    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        Component editor = getEditorComponent();
        if (editing && editor != null && e != null) {
            if (editor instanceof JideTable$TextComponentProvider) {
                JTextComponent text = ((JideTable$TextComponentProvider) editor).getTextComponent();
                if (text != null) {
                    SwingUtilities.invokeLater(new JideTable$16(this, text));
                    return true;
                }
            }
            Component text = JideSwingUtilities.getRecursively(editor, new JideTable$6(this));
            if (text instanceof JTextComponent) {
                SwingUtilities.invokeLater(new JideTable$16(this, (JTextComponent) text));
            } else if (editor instanceof JComponent && !editor.isFocusable() && ((JComponent) editor).getComponentCount() > 0) {
                SwingUtilities.invokeLater(new JideTable$3(this, editor));
            } else {
                SwingUtilities.invokeLater(new JideTable$4(this, editor));
            }
        }
        return editing;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        boolean hadFocus = getEditorComponent() != null && SwingUtilities.isDescendingFrom(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), getEditorComponent());
        super.editingStopped(e);
        if (hadFocus) {
            SwingUtilities.invokeLater(new JideTable$13(this));
        }
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        boolean hadFocus = getEditorComponent() != null && SwingUtilities.isDescendingFrom(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), getEditorComponent());
        super.editingCanceled(e);
        if (hadFocus) {
            SwingUtilities.invokeLater(new JideTable$14(this));
        }
    }

    /** The visible rectangle of a block of cells. */
    public Rectangle getCellRect(int firstRow, int firstColumn, int lastRow, int lastColumn, boolean includeSpacing) {
        return getCellRect(firstRow, firstColumn, includeSpacing).union(getCellRect(lastRow, lastColumn, includeSpacing));
    }
}
