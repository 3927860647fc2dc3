/*
 * Stand-in for the commercial JIDE OutlookTabbedPane (not served): a tabbed pane shown as a
 * stack of large buttons, one per visible tab, under (or, at TOP placement, over) the selected
 * tab's component, with a divider to drag between them. The last "bottom button count" visible
 * tabs move to a row of small icon buttons in the button panel, which also has the menu button
 * (more tabs, fewer buttons, options dialog). Its listeners, dialog and painted parts are the
 * in-tree OutlookTabbedPane$N classes; it declares no nested or anonymous classes itself.
 */
package com.jidesoft.pane;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.BasicPainter;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.CheckBoxList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class OutlookTabbedPane extends JTabbedPane {
    /** Read by the in-tree classes; 0 selects their normal path. */
    static int iteration = 0;

    // state shared with the in-tree OutlookTabbedPane$N classes
    final Vector<AbstractButton> tabButtons = new Vector<AbstractButton>();
    final Vector<String> titles = new Vector<String>();
    /** Tabs that never take a large button (none unless added). */
    final Vector<Integer> bottomTabs = new Vector<Integer>();
    ThemePainter tabbedUI;
    int extraHeight = 6;
    boolean dragging;
    Point dragStart = new Point();
    JButton popupAnchor;
    JButton moveUpButton;
    JButton moveDownButton;
    CheckBoxList optionList;
    ListModel listModel;
    String[] optionTitles;
    OutlookTabbedPane$OptionDialog optionDialog;

    private int bottomButtonCount;
    private OutlookTabbedPane$DividerComponent divider;
    private OutlookTabbedPane$ButtonBackgroundPanel buttonPanel;

    public OutlookTabbedPane() {
        super(BOTTOM);
        tabbedUI = UIDefaultsLookup.get("Theme.painter") instanceof ThemePainter
                ? (ThemePainter) UIDefaultsLookup.get("Theme.painter") : BasicPainter.getInstance();
        divider = new OutlookTabbedPane$DividerComponent(this);
        OutlookTabbedPane$MouseHandler mouseHandler = new OutlookTabbedPane$MouseHandler(this);
        divider.addMouseListener(mouseHandler);
        divider.addMouseMotionListener(mouseHandler);
        buttonPanel = new OutlookTabbedPane$ButtonBackgroundPanel(this);
        buttonPanel.setLayout(null);
        popupAnchor = new JButton("\u00bb");
        popupAnchor.setMargin(new Insets(0, 2, 0, 2));
        popupAnchor.setFocusable(false);
        popupAnchor.addActionListener(new OutlookTabbedPane$PopupMenuListener2(this));
        addImpl(popupAnchor, null, -1);
        addImpl(divider, null, -1);
        addImpl(buttonPanel, null, -1);
        addChangeListener(new OutlookTabbedPane$SelectedButtonSync(this));
        setLayout(new OutlookLayout(this));
    }

    @Override
    public void updateUI() {
        setUI(new OutlookTabbedPaneUI());
        setLayout(new OutlookLayout(this));
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        JButton button = new JButton(new OutlookTabbedPane$TabSelectAction(this, title, icon));
        button.setToolTipText(tip != null ? tip : title);
        customizeButton(button);
        tabButtons.insertElementAt(button, index);
        titles.insertElementAt(title, index);
        addImpl(button, null, 0);
        if (getSelectedIndex() >= 0 && getSelectedIndex() < tabButtons.size()) {
            tabButtons.get(getSelectedIndex()).setSelected(true);
        }
        revalidate();
    }

    @Override
    public void removeTabAt(int index) {
        AbstractButton button = tabButtons.remove(index);
        titles.remove(index);
        if (button != null) {
            super.remove(button);
        }
        super.removeTabAt(index);
        if (bottomButtonCount > tabButtons.size()) {
            bottomButtonCount = tabButtons.size();
        }
        revalidate();
    }

    @Override
    public void setTitleAt(int index, String title) {
        super.setTitleAt(index, title);
        titles.set(index, title);
        tabButtons.get(index).setText(title);
    }

    public Vector<AbstractButton> getButtons() {
        return tabButtons;
    }

    /** Plain look of a tab button. */
    protected void customizeButton(JButton button) {
        button.setHorizontalAlignment(SwingConstants.LEADING);
        button.setFocusable(false);
        button.setMargin(new Insets(2, 4, 2, 4));
    }

    public int getBottomButtonCount() {
        return bottomButtonCount;
    }

    /** How many of the visible tabs show as small buttons in the button panel. */
    public void setBottomButtonCount(int count) {
        int old = bottomButtonCount;
        bottomButtonCount = Math.max(0, Math.min(count, tabButtons.size()));
        if (old != bottomButtonCount) {
            firePropertyChange("bottomButtonCount", old, bottomButtonCount);
            revalidate();
            repaint();
        }
    }

    public boolean isTabVisibleAt(int index) {
        return tabButtons.get(index).isVisible();
    }

    public void setTabVisibleAt(int index, boolean visible) {
        tabButtons.get(index).setVisible(visible);
        revalidate();
    }

    /** The tab indexes of the visible buttons, in order. */
    int[] createCounts() {
        List<Integer> visible = new ArrayList<Integer>();
        for (int i = 0; i < tabButtons.size(); i++) {
            if (tabButtons.get(i).isVisible()) {
                visible.add(i);
            }
        }
        int[] counts = new int[visible.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = visible.get(i);
        }
        return counts;
    }

    public int getButtonPanelHeight() {
        return Math.max(popupAnchor.getPreferredSize().height, 16) + 6;
    }

    public String getResourceString(String key) {
        return ResourceBundle.getBundle("com.jidesoft.pane.PaneBundle", getLocale()).getString(key);
    }

    String[] createTitles(Vector<String> source) {
        return source.toArray(new String[source.size()]);
    }

    /** The menu of the button panel: the tabs shown small, fewer buttons and the options. */
    protected JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        int[] counts = createCounts();
        OutlookTabbedPane$MenuItemSelectionListener selection = new OutlookTabbedPane$MenuItemSelectionListener(this);
        for (int i = Math.max(0, counts.length - bottomButtonCount); i < counts.length; i++) {
            JMenuItem item = new JMenuItem(titles.get(counts[i]), getIconAt(counts[i]));
            item.addActionListener(selection);
            menu.add(item);
        }
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        JMenuItem fewer = new JMenuItem(getResourceString("OutlookTabbedPane.showFewerButtons"));
        fewer.addActionListener(new OutlookTabbedPane$BottomButtonAddListener(this));
        menu.add(fewer);
        JMenuItem options = new JMenuItem(getResourceString("OutlookTabbedPane.options"));
        options.addActionListener(new OutlookTabbedPane$OptionButtonListener(this));
        menu.add(options);
        return menu;
    }

    /** Shows the dialog that orders the tabs and picks which are shown. */
    public void displayOptionDialog() {
        Window window = SwingUtilities.getWindowAncestor(this);
        String title = getResourceString("OutlookTabbedPane.option.title");
        if (window instanceof Dialog) {
            optionDialog = new OutlookTabbedPane$OptionDialog(this, (Dialog) window, title);
        } else {
            optionDialog = new OutlookTabbedPane$OptionDialog(this, (Frame) (window instanceof Frame ? window : null), title);
        }
        optionDialog.pack();
        optionDialog.setLocationRelativeTo(this);
        optionDialog.setVisible(true);
    }

    /**
     * Puts the tabs into the order of the titles and shows those checked in the option list (all
     * when there is no list). The selected tab stays selected.
     */
    void applyOptions(String[] newTitles, boolean useChecks) {
        Component selected = getSelectedComponent();
        List<Object[]> tabs = new ArrayList<Object[]>();
        for (String title : newTitles) {
            int index = titles.indexOf(title);
            if (index >= 0) {
                tabs.add(new Object[]{title, getIconAt(index), getComponentAt(index), getToolTipTextAt(index)});
            }
        }
        if (tabs.size() != getTabCount()) {
            return;
        }
        while (getTabCount() > 0) {
            removeTabAt(0);
        }
        for (int i = 0; i < tabs.size(); i++) {
            Object[] tab = tabs.get(i);
            insertTab((String) tab[0], (Icon) tab[1], (Component) tab[2], (String) tab[3], i);
            boolean visible = !useChecks || optionList == null
                    || optionList.getCheckBoxListSelectionModel().isSelectedIndex(i);
            tabButtons.get(i).setVisible(visible);
        }
        if (selected != null && indexOfComponent(selected) >= 0) {
            setSelectedComponent(selected);
        }
        revalidate();
        repaint();
    }

    /** The bounds of each part, worked out by OutlookLayout. */
    void layoutPane() {
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int[] counts = createCounts();
        int large = Math.max(0, counts.length - bottomButtonCount);
        int rowHeight = 0;
        if (!tabButtons.isEmpty()) {
            JButton sample = (JButton) tabButtons.get(0);
            rowHeight = sample.getPreferredSize().height;
        }
        int panelHeight = getButtonPanelHeight();
        int contentHeight = Math.max(0, getHeight() - insets.top - insets.bottom - large * rowHeight - panelHeight - extraHeight);
        boolean top = getTabPlacement() == TOP;
        int y = insets.top;
        if (top) {
            buttonPanel.setBounds(insets.left, y, width, panelHeight);
            y += panelHeight;
            y = layoutLargeButtons(counts, large, insets.left, y, width, rowHeight);
            divider.setBounds(insets.left, y, width, extraHeight);
            y += extraHeight;
            layoutContent(insets.left, y, width, contentHeight);
        } else {
            layoutContent(insets.left, y, width, contentHeight);
            y += contentHeight;
            divider.setBounds(insets.left, y, width, extraHeight);
            y += extraHeight;
            y = layoutLargeButtons(counts, large, insets.left, y, width, rowHeight);
            buttonPanel.setBounds(insets.left, y, width, panelHeight);
        }
        // small buttons and the menu button sit on the button panel, from the right
        Rectangle panel = buttonPanel.getBounds();
        Dimension anchor = popupAnchor.getPreferredSize();
        int x = panel.x + panel.width - anchor.width - 2;
        popupAnchor.setBounds(x, panel.y + (panel.height - anchor.height) / 2, anchor.width, anchor.height);
        for (int i = counts.length - 1; i >= large; i--) {
            AbstractButton button = tabButtons.get(counts[i]);
            button.setText(null);
            int size = panel.height - 4;
            x -= size + 2;
            button.setBounds(x, panel.y + 2, size, size);
        }
        for (AbstractButton button : tabButtons) {
            if (!button.isVisible()) {
                button.setBounds(0, 0, 0, 0);
            }
        }
    }

    private int layoutLargeButtons(int[] counts, int large, int x, int y, int width, int rowHeight) {
        for (int i = 0; i < large; i++) {
            AbstractButton button = tabButtons.get(counts[i]);
            button.setText(titles.get(counts[i]));
            button.setBounds(x, y, width, rowHeight);
            y += rowHeight;
        }
        return y;
    }

    private void layoutContent(int x, int y, int width, int height) {
        int selected = getSelectedIndex();
        for (int i = 0; i < getTabCount(); i++) {
            Component c = getComponentAt(i);
            if (c == null) {
                continue;
            }
            c.setVisible(i == selected);
            if (i == selected) {
                c.setBounds(x, y, width, height);
            }
        }
    }

    Dimension preferredPaneSize() {
        Insets insets = getInsets();
        int width = 0;
        int height = 0;
        for (int i = 0; i < getTabCount(); i++) {
            Component c = getComponentAt(i);
            if (c != null) {
                width = Math.max(width, c.getPreferredSize().width);
                height = Math.max(height, c.getPreferredSize().height);
            }
        }
        int[] counts = createCounts();
        int large = Math.max(0, counts.length - bottomButtonCount);
        for (int i = 0; i < large; i++) {
            Dimension d = tabButtons.get(counts[i]).getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height;
        }
        height += extraHeight + getButtonPanelHeight();
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }
}

/** Lays the pane out through OutlookTabbedPane.layoutPane. */
class OutlookLayout implements LayoutManager {
    private final OutlookTabbedPane pane;

    OutlookLayout(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return pane.preferredPaneSize();
    }

    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, pane.getButtonPanelHeight());
    }

    public void layoutContainer(Container parent) {
        pane.layoutPane();
    }
}
