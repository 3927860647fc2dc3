// Stand-in for the commercial JIDE grid class com.jidesoft.grid.QuickTableFilterField (not served): a text field that
// filters a table model as the user types: a row stays when the text matches the value of one of the searched
// columns (from the start, to the end, or anywhere; * and ? as wildcards). Its right-click menu chooses the searched
// columns. It joins the in-tree QuickTableFilterField$N parts and declares no anonymous classes, whose class files
// would clash with them.
package com.jidesoft.grid;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

import com.jidesoft.converter.ObjectConverterManager;

public class QuickTableFilterField extends JTextField implements DocumentListener {
    private TableModel tableModel;
    private IFilterableTableModel displayTableModel;
    private JTable table;
    private final boolean treeTable;
    String _searchingText;
    Set<Integer> _actualSearchingColumnIndices = new LinkedHashSet<Integer>();
    /** searched model columns; null for all offered ones */
    private int[] searchingColumnIndices;
    /** offered model columns; null for all */
    private int[] columnIndices;
    private boolean fromStart;
    private boolean fromEnd;
    private boolean wildcardEnabled = true;
    private boolean caseSensitive;
    private boolean configurationChanged;
    private QuickTableFilterField$FieldTableFilter filter;
    private final QuickTableFilterField$ColumnModelListener columnModelListener = new QuickTableFilterField$ColumnModelListener(this);

    public QuickTableFilterField(TableModel model) {
        this(model, false);
    }

    /** With treeTable the display model is a FilterableTreeTableModel. */
    public QuickTableFilterField(TableModel model, boolean treeTable) {
        this.treeTable = treeTable;
        setTableModel(model);
        getDocument().addDocumentListener(this);
        addMouseListener(new MenuOpener(this));
    }

    /** Opens the column menu on the popup trigger. */
    private static class MenuOpener extends MouseAdapter {
        private final QuickTableFilterField field;

        MenuOpener(QuickTableFilterField field) {
            this.field = field;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            show(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            show(e);
        }

        private void show(MouseEvent e) {
            if (e.isPopupTrigger()) {
                field.createPopupMenu().show(field, e.getX(), e.getY());
            }
        }
    }

    public TableModel getTableModel() { return tableModel; }

    public void setTableModel(TableModel model) {
        tableModel = model;
        displayTableModel = treeTable ? new QuickTableFilterField$9(this, model) : new QuickTableFilterField$10(this, model);
        filter = new QuickTableFilterField$FieldTableFilter(this);
        displayTableModel.addFilter(FilterableTableModel.ANY_COLUMN, filter);
        applyFilter();
    }

    /** The model to show in the table: the table model with the rows the text does not match hidden. */
    public IFilterableTableModel getDisplayTableModel() { return displayTableModel; }

    public JTable getTable() { return table; }

    /** The table showing the display model; the searched columns follow the columns it shows. */
    public void setTable(JTable table) {
        if (this.table != null) {
            this.table.getColumnModel().removeColumnModelListener(columnModelListener);
        }
        this.table = table;
        if (table != null) {
            table.getColumnModel().addColumnModelListener(columnModelListener);
        }
    }

    public boolean isFromStart() { return fromStart; }
    public void setFromStart(boolean fromStart) { this.fromStart = fromStart; setConfigurationChanged(true); }
    public boolean isFromEnd() { return fromEnd; }
    public void setFromEnd(boolean fromEnd) { this.fromEnd = fromEnd; setConfigurationChanged(true); }
    public boolean isWildcardEnabled() { return wildcardEnabled; }
    public void setWildcardEnabled(boolean enabled) { wildcardEnabled = enabled; setConfigurationChanged(true); }
    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; setConfigurationChanged(true); }

    /** A changed setting makes the next filtering run over all rows. */
    public void setConfigurationChanged(boolean changed) { configurationChanged = changed; }

    public int[] getColumnIndices() {
        if (columnIndices != null) {
            return columnIndices;
        }
        int[] all = new int[tableModel.getColumnCount()];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        return all;
    }

    public void setColumnIndices(int[] columns) {
        columnIndices = columns;
        setConfigurationChanged(true);
        applyFilter();
    }

    public int[] getSearchingColumnIndices() {
        return searchingColumnIndices != null ? searchingColumnIndices : getColumnIndices();
    }

    /** The columns to search; null for all. */
    public void setSearchingColumnIndices(int[] columns) {
        searchingColumnIndices = columns;
        setConfigurationChanged(true);
        applyFilter();
    }

    /** Whether the column's value is matched: it is searched and, with a table, shown. */
    boolean shouldColumnBeIncluded(int column) {
        return _actualSearchingColumnIndices.contains(column);
    }

    /** With a table the values are matched as they are shown, else as their plain text. */
    boolean hasTable() {
        return table != null;
    }

    /** Filters the display model with the current text. */
    public void applyFilter() {
        _searchingText = getText();
        _actualSearchingColumnIndices.clear();
        for (int column : getSearchingColumnIndices()) {
            if (table == null || TableColumnChooser.isVisibleColumn(table, column)) {
                _actualSearchingColumnIndices.add(column);
            }
        }
        filter.setSearchingText(_searchingText);
        filter.setConfigureChanged(configurationChanged);
        displayTableModel.setFiltersApplied(_searchingText != null && _searchingText.length() > 0);
        configurationChanged = false;
    }

    /** True when the text matches the value. */
    protected boolean compare(Object value, String text) {
        if (text == null || text.length() == 0) {
            return true;
        }
        String s = value == null ? "" : value.toString();
        StringBuilder regex = new StringBuilder(fromStart ? "" : ".*");
        StringBuilder literal = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (wildcardEnabled && (ch == '*' || ch == '?')) {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(ch == '*' ? ".*" : ".");
            } else {
                literal.append(ch);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        regex.append(fromEnd ? "" : ".*");
        int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return Pattern.compile(regex.toString(), flags).matcher(s).matches();
    }

    /** True when the text matches the value as the column shows it. */
    protected boolean compare(Object value, String text, int row, int column) {
        return compare(ObjectConverterManager.toString(value, tableModel.getColumnClass(column)), text);
    }

    public String getResourceString(String key) {
        return GridResource.getResourceBundle(getLocale()).getString(key);
    }

    /** Adds or drops the column of a menu item from the searched columns. */
    void toggleSearchingColumn(JMenuItem item, int column) {
        Set<Integer> columns = new LinkedHashSet<Integer>();
        for (int c : getSearchingColumnIndices()) {
            columns.add(c);
        }
        if (item.isSelected()) {
            columns.add(column);
        } else {
            columns.remove(column);
        }
        int[] result = new int[columns.size()];
        int i = 0;
        for (int c : columns) {
            result[i++] = c;
        }
        setSearchingColumnIndices(result);
    }

    public TableColumnChooserDialog createFilterChooserDialog(Window owner, String title, JTable table) {
        return treeTable ? new QuickTableFilterField$1(this, owner, title, table) : new QuickTableFilterField$0(this, owner, title, table);
    }

    /** The menu: all columns, each column, more columns, and the tree options for a tree table. */
    protected JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        JCheckBoxMenuItem all = new JCheckBoxMenuItem(getResourceString("Filter.searchAll"), searchingColumnIndices == null);
        all.addActionListener(new QuickTableFilterField$3(this, all));
        menu.add(all);
        menu.addSeparator();
        Set<Integer> searched = new LinkedHashSet<Integer>();
        for (int c : getSearchingColumnIndices()) {
            searched.add(c);
        }
        for (int column : getColumnIndices()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(tableModel.getColumnName(column), searchingColumnIndices != null && searched.contains(column));
            item.addActionListener(treeTable ? new QuickTableFilterField$5(this, item, column) : new QuickTableFilterField$4(this, item, column));
            menu.add(item);
        }
        menu.addSeparator();
        menu.add(new JMenuItem(new QuickTableFilterField$6(this, getResourceString("Filter.moreColumns"))));
        if (displayTableModel instanceof FilterableTreeTableModel) {
            FilterableTreeTableModel tree = (FilterableTreeTableModel) displayTableModel;
            menu.addSeparator();
            JCheckBoxMenuItem parent = new JCheckBoxMenuItem(getResourceString("Filter.keepParentNode"), tree.isKeepParentNode());
            parent.addActionListener(new QuickTableFilterField$7(this, tree));
            menu.add(parent);
            JCheckBoxMenuItem children = new JCheckBoxMenuItem(getResourceString("Filter.keepAllChildren"), tree.isKeepAllChildren());
            children.addActionListener(new QuickTableFilterField$8(this, tree));
            menu.add(children);
        }
        return menu;
    }

    public void insertUpdate(DocumentEvent e) { applyFilter(); }

    public void removeUpdate(DocumentEvent e) { applyFilter(); }

    public void changedUpdate(DocumentEvent e) { applyFilter(); }
}
