// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.ColorChooserPanel (not served): a popup panel
// with a grid of color buttons (in-tree ColorChooserPanel$ColorButton), an optional "default" (no color) button and
// an optional "more colors" button that opens a JColorChooser. Choosing a color fires "selectedColor" and selects it.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ColorChooserPanel extends PopupPanel {
    /** The default palette: 8 columns, 5 rows. */
    public static final Color[] DEFAULT_COLORS = {
            Color.BLACK, new Color(153, 51, 0), new Color(51, 51, 0), new Color(0, 51, 0), new Color(0, 51, 102), new Color(0, 0, 128), new Color(51, 51, 153), new Color(51, 51, 51),
            new Color(128, 0, 0), new Color(255, 102, 0), new Color(128, 128, 0), new Color(0, 128, 0), new Color(0, 128, 128), Color.BLUE, new Color(102, 102, 153), Color.GRAY,
            Color.RED, new Color(255, 153, 0), new Color(153, 204, 0), new Color(51, 153, 102), new Color(51, 204, 204), new Color(51, 102, 255), new Color(128, 0, 128), new Color(153, 153, 153),
            Color.MAGENTA, new Color(255, 204, 0), Color.YELLOW, Color.GREEN, Color.CYAN, new Color(0, 204, 255), new Color(153, 51, 102), new Color(192, 192, 192),
            Color.PINK, new Color(255, 204, 153), new Color(255, 255, 153), new Color(204, 255, 204), new Color(204, 255, 255), new Color(153, 204, 255), new Color(204, 153, 255), Color.WHITE,
    };
    /** focus index of the default color button */
    static final int DEFAULT_COLOR_INDEX = -1;
    /** focus index of the more colors button */
    static final int MORE_COLOR_INDEX = -2;
    /** focus index when no cell has the focus */
    static final int NO_INDEX = -3;

    private final Color[] possibleColors;
    String[] _colorNames;
    private final int columns;
    private final ColorChooserPanel$ColorButton[] buttons;
    AbstractButton _defaultColor;
    AbstractButton _moreColor;
    private Color selectedColor;
    private int focusedCellIndex = NO_INDEX;
    private final boolean allowMoreColors;
    private final boolean allowDefaultColor;

    public ColorChooserPanel() {
        this(DEFAULT_COLORS, null, 8, 5, true, true, Locale.getDefault());
    }

    public ColorChooserPanel(Color[] colors, String[] colorNames, int columns, int rows, boolean allowMoreColors,
                             boolean allowDefaultColor, Locale locale) {
        this.possibleColors = colors == null ? DEFAULT_COLORS : colors;
        this._colorNames = colorNames;
        this.columns = Math.max(1, columns);
        this.allowMoreColors = allowMoreColors;
        this.allowDefaultColor = allowDefaultColor;
        if (locale != null) {
            setLocale(locale);
        }
        setLayout(new BorderLayout(2, 2));
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        ColorChooserPanel$ColorButtonSelectAction select = new ColorChooserPanel$ColorButtonSelectAction(this);
        JPanel grid = new JPanel(new GridLayout(Math.max(rows, (possibleColors.length + this.columns - 1) / this.columns), this.columns));
        buttons = new ColorChooserPanel$ColorButton[possibleColors.length];
        for (int i = 0; i < possibleColors.length; i++) {
            buttons[i] = new ColorChooserPanel$NamedColorButton(this, possibleColors[i], i);
            buttons[i].setPreferredSize(new Dimension(18, 18));
            buttons[i].setToolTipText("");
            buttons[i].addActionListener(select);
            grid.add(buttons[i]);
        }
        add(grid, BorderLayout.CENTER);
        if (allowDefaultColor) {
            _defaultColor = new JButton(getResourceString("Color.default", getLocale()));
            _defaultColor.addActionListener(select);
            add(_defaultColor, BorderLayout.NORTH);
        }
        if (allowMoreColors) {
            _moreColor = new JButton(getResourceString("Color.moreColors", getLocale()));
            _moreColor.addActionListener(new ColorChooserPanel$ColorDialogAction(this));
            add(_moreColor, BorderLayout.SOUTH);
        }
        InputMap inputs = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actions = getActionMap();
        bind(inputs, actions, KeyEvent.VK_HOME, "firstCell", new ColorChooserPanel$FirstCellAction(this));
        bind(inputs, actions, KeyEvent.VK_END, "lastCell", new ColorChooserPanel$LastCellAction(this));
        bind(inputs, actions, KeyEvent.VK_RIGHT, "nextCell", new ColorChooserPanel$NextCellAction(this));
        bind(inputs, actions, KeyEvent.VK_LEFT, "prevCell", new ColorChooserPanel$PrevCellAction(this));
        bind(inputs, actions, KeyEvent.VK_DOWN, "nextRow", new ColorChooserPanel$NextRowAction(this));
        bind(inputs, actions, KeyEvent.VK_UP, "prevRow", new ColorChooserPanel$PrevRowAction(this));
        bind(inputs, actions, KeyEvent.VK_ENTER, "selectColor", new ColorChooserPanel$SelectColorAction(this));
        setFocusable(true);
        setDefaultFocusComponent(this);
    }

    private static void bind(InputMap inputs, ActionMap actions, int key, String name, javax.swing.Action action) {
        inputs.put(KeyStroke.getKeyStroke(key, 0), name);
        actions.put(name, action);
    }

    public boolean isAllowMoreColors() { return allowMoreColors; }

    public boolean isAllowDefaultColor() { return allowDefaultColor; }

    public Color[] getPossibleColors() { return possibleColors; }

    public Color getSelectedColor() { return selectedColor; }

    /** Selects the color (null for the default color) and fires "selectedColor". */
    public void setSelectedColor(Color color) {
        Color old = selectedColor;
        selectedColor = color;
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getColor().equals(color)) {
                focusedCellIndex = i;
            }
        }
        firePropertyChange("selectedColor", old, color);
        super.setSelectedObject(color);
    }

    @Override
    public void setSelectedObject(Object object) {
        if (object == null || object instanceof Color) {
            setSelectedColor((Color) object);
        }
    }

    @Override
    public boolean needsButtons() { return false; }

    /** Strings of the panel's buttons and dialog. */
    public String getResourceString(String key, Locale locale) {
        // The locale argument is ignored here, so the three known keys always give fixed English
        // text and any other key comes back as the key itself, whereas the JIDE class reads these
        // strings from its localized resource bundle.
        if ("Color.default".equals(key)) {
            return "Default";
        }
        if ("Color.moreColors".equals(key)) {
            return "More Colors...";
        }
        if ("Color.dialogTitle".equals(key)) {
            return "Choose a Color";
        }
        return key;
    }

    /** Shows a modal color chooser; the chosen color, or null when it was cancelled. */
    public Color showColorChooser(Component parent, String title, Color initial) {
        JColorChooser chooser = new JColorChooser(initial != null ? initial : Color.WHITE);
        ColorChooserPanel$ColorTracker tracker = new ColorChooserPanel$ColorTracker(chooser);
        JDialog dialog = JColorChooser.createDialog(parent, title, true, chooser, tracker, null);
        dialog.setVisible(true);
        dialog.dispose();
        return tracker.getColor();
    }

    // ---- keyboard focus over the cells: -1 the default button, -2 the more colors button

    int getFocusedCellIndex() { return focusedCellIndex; }

    private void focusCell(int index) {
        focusedCellIndex = index;
        Component target = index >= 0 && index < buttons.length ? buttons[index]
                : index == DEFAULT_COLOR_INDEX ? _defaultColor : index == MORE_COLOR_INDEX ? _moreColor : null;
        if (target != null) {
            target.requestFocusInWindow();
        }
        repaint();
    }

    void firstCell() { focusCell(_defaultColor != null ? DEFAULT_COLOR_INDEX : 0); }

    void lastCell() { focusCell(_moreColor != null ? MORE_COLOR_INDEX : buttons.length - 1); }

    void nextCell() {
        if (focusedCellIndex == DEFAULT_COLOR_INDEX || focusedCellIndex == NO_INDEX) {
            focusCell(0);
        } else if (focusedCellIndex >= 0 && focusedCellIndex < buttons.length - 1) {
            focusCell(focusedCellIndex + 1);
        } else {
            lastCell();
        }
    }

    void prevCell() {
        if (focusedCellIndex == MORE_COLOR_INDEX) {
            focusCell(buttons.length - 1);
        } else if (focusedCellIndex > 0) {
            focusCell(focusedCellIndex - 1);
        } else {
            firstCell();
        }
    }

    void nextRow() {
        if (focusedCellIndex < 0 && focusedCellIndex != MORE_COLOR_INDEX) {
            focusCell(0);
        } else if (focusedCellIndex >= 0 && focusedCellIndex + columns < buttons.length) {
            focusCell(focusedCellIndex + columns);
        } else {
            lastCell();
        }
    }

    void prevRow() {
        if (focusedCellIndex == MORE_COLOR_INDEX) {
            focusCell(buttons.length - 1);
        } else if (focusedCellIndex >= columns) {
            focusCell(focusedCellIndex - columns);
        } else {
            firstCell();
        }
    }
}
