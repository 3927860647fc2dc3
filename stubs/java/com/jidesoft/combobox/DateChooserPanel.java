// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.DateChooserPanel (not served): the popup of a
// date combo box: a month grid of day cells with a header to change month and year, week numbers, Today/None/OK
// buttons and an optional time spinner. A click selects a day, a drag selects a run of days (the in-tree mouse
// handler DateChooserPanel$12), the keys move the focused day (DateChooserPanel$16..$27). It declares no anonymous
// classes, whose class files would clash with the in-tree DateChooserPanel$N parts.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideSwingUtilities;

public class DateChooserPanel extends PopupPanel implements DateSelectionListener {
    private DateModel dateModel;
    private DateSelectionModel selectionModel;
    private final boolean showTodayButton;
    private final boolean showNoneButton;
    private final boolean showWeekNumbers;
    private boolean timeDisplayed;
    private boolean showOKButton;
    private boolean toggleMode;
    private boolean viewOnly;
    private Date previousSelectedDate;

    boolean _suppressSelectionEvent;
    final Map<Component, Date> _componentDates = new HashMap<Component, Date>();
    Date _anchorDate;
    private Date leadDate;
    Calendar _focusedCalendar;
    int _cellWeekOfYearWidth = 22;
    int _cellWeekOfYearHeight = 16;
    private boolean mouseSelection;

    /** first day of the month shown */
    private Calendar displayMonth;
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JSpinner yearSpinner = new JSpinner(new SpinnerNumberModel(2000, 1, 9999, 1));
    private final JPanel header = new JPanel(new BorderLayout());
    private final JPanel dayGrid = new JPanel(new GridLayout(7, 7));
    private final JPanel weekColumn = new JPanel(new GridLayout(7, 1));
    private final JLabel[] dayCells = new JLabel[42];
    private final JLabel[] weekCells = new JLabel[6];
    private final JSpinner timeSpinner = new JSpinner(new SpinnerDateModel());
    private final ButtonPanel buttonPanel;
    private final JButton okButton;

    public DateChooserPanel() {
        this(new DefaultDateModel(), true, true, true, Locale.getDefault());
    }

    public DateChooserPanel(DateModel model, boolean showTodayButton, boolean showNoneButton, boolean showWeekNumbers, Locale locale) {
        this.dateModel = model != null ? model : new DefaultDateModel();
        this.showTodayButton = showTodayButton;
        this.showNoneButton = showNoneButton;
        this.showWeekNumbers = showWeekNumbers;
        if (locale != null) {
            setLocale(locale);
        }
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setSelectionModel(new DefaultDateSelectionModel());
        displayMonth = createCalendarInstance();
        displayMonth.set(Calendar.DAY_OF_MONTH, 1);

        JButton prev = new DateChooserPanel$2(this, "<");
        prev.addActionListener(e -> prevMonth());
        JButton next = new DateChooserPanel$2(this, ">");
        next.addActionListener(e -> nextMonth());
        header.add(prev, BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);
        monthLabel.addMouseListener(new YearSpinnerOpener(this));
        yearSpinner.addChangeListener(new DateChooserPanel$13(this));
        JSpinner.DefaultEditor yearEditor = new JSpinner.NumberEditor(yearSpinner, "#");
        yearSpinner.setEditor(yearEditor);
        yearEditor.getTextField().addActionListener(new DateChooserPanel$10(this));
        yearEditor.getTextField().addFocusListener(new DateChooserPanel$14(this));
        add(header, BorderLayout.NORTH);

        String[] weekdays = new DateFormatSymbols(getLocale()).getShortWeekdays();
        int firstDay = displayMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            JLabel label = new JLabel(weekdays[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER);
            dayGrid.add(label);
        }
        for (int i = 0; i < dayCells.length; i++) {
            dayCells[i] = new JLabel("", SwingConstants.CENTER);
            dayCells[i].setOpaque(true);
            dayGrid.add(dayCells[i]);
        }
        weekColumn.add(new JLabel(""));
        for (int i = 0; i < weekCells.length; i++) {
            weekCells[i] = new DateChooserPanel$4(this, "");
            weekCells[i].setHorizontalAlignment(SwingConstants.CENTER);
            weekColumn.add(weekCells[i]);
        }
        DateChooserPanel$15 orientationBorder = new DateChooserPanel$15(this);
        weekColumn.addPropertyChangeListener("componentOrientation", orientationBorder);
        orientationBorder.propertyChange(new PropertyChangeEvent(weekColumn, "componentOrientation", null, null));
        JPanel center = new JPanel(new BorderLayout());
        center.add(dayGrid, BorderLayout.CENTER);
        if (showWeekNumbers) {
            center.add(weekColumn, BorderLayout.WEST);
        }
        add(center, BorderLayout.CENTER);

        timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "HH:mm:ss"));
        timeSpinner.addChangeListener(new DateChooserPanel$11(this));
        buttonPanel = new DateChooserPanel$0(this);
        if (showTodayButton) {
            JButton today = new JButton(UIManager.getString("DateChooser.todayText") != null ? UIManager.getString("DateChooser.todayText") : "Today");
            today.addActionListener(e -> {
                moveToToday();
                changeSelection(_focusedCalendar.getTime(), false, false);
            });
            buttonPanel.addButton(today);
        }
        if (showNoneButton) {
            JButton none = new JButton("None");
            none.addActionListener(e -> {
                getSelectionModel().clearSelection();
                commitSelection(null);
            });
            buttonPanel.addButton(none);
        }
        okButton = new JButton("OK");
        okButton.addActionListener(e -> commitSelection(selectedCalendar()));
        buttonPanel.addButton(okButton);
        okButton.setVisible(false);
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttonPanel, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);

        DateChooserPanel$12 mouseHandler = new DateChooserPanel$12(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addMouseListener(new DayClickSelector(this));
        installKeys();
        setFocusable(true);
        setDefaultFocusComponent(this);
        updateCalendar();
    }

    /** Opens the year spinner in place of the month label on a click. */
    private static class YearSpinnerOpener extends MouseAdapter {
        private final DateChooserPanel panel;

        YearSpinnerOpener(DateChooserPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            panel.showYearSpinner();
        }
    }

    /** Selects the clicked day; ctrl toggles it, shift extends from the anchor. */
    private static class DayClickSelector extends MouseAdapter {
        private final DateChooserPanel panel;

        DayClickSelector(DateChooserPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e) || panel.isViewOnly()) {
                return;
            }
            Date date = panel._componentDates.get(panel.findComponentAt(e.getX(), e.getY()));
            if (date != null) {
                panel.changeSelection(date, JideSwingUtilities.isMenuShortcutKeyDown(e), e.isShiftDown());
            }
        }
    }

    private void installKeys() {
        InputMap inputs = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actions = getActionMap();
        Object[][] bindings = {
                {KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectFocused", new DateChooserPanel$16(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "selectFocused", null},
                {KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "prevDay", new DateChooserPanel$17(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "nextDay", new DateChooserPanel$18(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "prevWeek", new DateChooserPanel$19(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "nextWeek", new DateChooserPanel$20(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "prevMonth", new DateChooserPanel$21(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "nextMonth", new DateChooserPanel$22(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK), "prevYear", new DateChooserPanel$23(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK), "nextYear", new DateChooserPanel$24(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "firstDay", new DateChooserPanel$25(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "lastDay", new DateChooserPanel$26(this)},
                {KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), "today", new DateChooserPanel$27(this)},
        };
        for (Object[] binding : bindings) {
            inputs.put((KeyStroke) binding[0], binding[1]);
            if (binding[2] != null) {
                actions.put(binding[1], (javax.swing.Action) binding[2]);
            }
        }
    }

    // ---- models

    public DateModel getDateModel() { return dateModel; }

    public void setDateModel(DateModel model) { dateModel = model; }

    public DateSelectionModel getSelectionModel() { return selectionModel; }

    public void setSelectionModel(DateSelectionModel model) {
        if (selectionModel != null) {
            selectionModel.removeDateSelectionListener(this);
        }
        selectionModel = model;
        selectionModel.addDateSelectionListener(this);
    }

    public Calendar createCalendarInstance() {
        return dateModel != null ? dateModel.createCalendarInstance() : Calendar.getInstance();
    }

    public CalendarViewer getCalendarViewer() {
        return (CalendarViewer) SwingUtilities.getAncestorOfClass(CalendarViewer.class, this);
    }

    /**
     * A selection change shows the selected day and hands a selected day to the combo box (with an OK
     * button, only OK does). An emptied selection is handed on by the None button alone.
     */
    public void valueChanged(DateSelectionEvent e) {
        updateCalendar();
        if (getSelectionModel().getValueIsAdjusting() || showOKButton || getSelectionModel().isSelectionEmpty()) {
            return;
        }
        commitSelection(selectedCalendar());
    }

    private void commitSelection(Object value) {
        super.setSelectedObject(value);
    }

    private Calendar selectedCalendar() {
        Date date = getSelectedDate();
        if (date == null) {
            return null;
        }
        Calendar calendar = createCalendarInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** The selected day, with the time of the time spinner when time is shown. */
    public Date getSelectedDate() {
        Date date = getSelectionModel().getSelectedDate();
        if (date == null || !timeDisplayed) {
            return date;
        }
        Calendar day = createCalendarInstance();
        day.setTime(date);
        Calendar time = createCalendarInstance();
        time.setTime((Date) timeSpinner.getValue());
        day.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, time.get(Calendar.SECOND));
        return day.getTime();
    }

    public Date getPreviousSelectedDate() { return previousSelectedDate; }

    /** Shows the date (a Calendar or Date) selected, without telling the combo box again. */
    @Override
    public void setSelectedObject(Object object) {
        Date date = object instanceof Calendar ? ((Calendar) object).getTime() : object instanceof Date ? (Date) object : null;
        previousSelectedDate = getSelectionModel().getSelectedDate();
        if (!JideSwingUtilities.equals(date, getSelectionModel().getSelectedDate())) {
            _suppressSelectionEvent = true;
            try {
                getSelectionModel().setSelectedDate(date);
            } finally {
                _suppressSelectionEvent = false;
            }
        }
        if (date != null) {
            _suppressSelectionEvent = true;
            try {
                timeSpinner.setValue(date);
            } finally {
                _suppressSelectionEvent = false;
            }
            _focusedCalendar = createCalendarInstance();
            _focusedCalendar.setTime(date);
            setDisplayMonth(_focusedCalendar.get(Calendar.YEAR), _focusedCalendar.get(Calendar.MONTH));
        }
        super.setSelectedObject(object);
    }

    public boolean isTimeDisplayed() { return timeDisplayed; }

    public void setTimeDisplayed(boolean displayed) {
        timeDisplayed = displayed;
        if (displayed) {
            ((JComponent) getComponent(getComponentCount() - 1)).add(timeSpinner, BorderLayout.NORTH);
        } else if (timeSpinner.getParent() != null) {
            timeSpinner.getParent().remove(timeSpinner);
        }
        revalidate();
    }

    public boolean isShowOKButton() { return showOKButton; }

    public void setShowOKButton(boolean show) {
        showOKButton = show;
        okButton.setVisible(show);
    }

    public boolean isToggleMode() { return toggleMode; }

    public void setToggleMode(boolean toggle) { toggleMode = toggle; }

    public boolean isViewOnly() { return viewOnly; }

    public void setViewOnly(boolean viewOnly) { this.viewOnly = viewOnly; }

    @Override
    public boolean needsButtons() { return false; }

    /** The popup menu inside the panel that closing the combo popup must close too; this panel has none. */
    public JPopupMenu getPopupMenuToCancel() { return null; }

    // ---- anchor, lead and mouse selection

    public Date getAnchorDate() { return _anchorDate; }

    public void setAnchorDate(Date date, boolean repaint) {
        _anchorDate = date;
        if (repaint) {
            repaint();
        }
    }

    public Date getLeadDate() { return leadDate; }

    public void setLeadDate(Date date, boolean repaint) {
        leadDate = date;
        if (repaint) {
            repaint();
        }
    }

    void beginMouseSelection() { mouseSelection = true; }

    void endMouseSelection() {
        mouseSelection = false;
        updateCalendar();
    }

    /** Moves the focus to the day; false when the model does not allow it. */
    boolean updateMultiSelectionPosition(Calendar calendar) {
        if (dateModel != null && !dateModel.isValidDate(calendar)) {
            return false;
        }
        _focusedCalendar = (Calendar) calendar.clone();
        return true;
    }

    /** With shift or the menu shortcut key held, a press adds to the selection. */
    boolean shouldKeepCurrentSelection(MouseEvent e) {
        return e.isShiftDown() || JideSwingUtilities.isMenuShortcutKeyDown(e);
    }

    /** Selects the day: alone, toggled (toggle), or the run from the anchor (extend). */
    void changeSelection(Date date, boolean toggle, boolean extend) {
        Calendar calendar = createCalendarInstance();
        calendar.setTime(date);
        if (viewOnly || !updateMultiSelectionPosition(calendar)) {
            return;
        }
        previousSelectedDate = getSelectionModel().getSelectedDate();
        if (extend && _anchorDate != null) {
            getSelectionModel().setValueIsAdjusting(true);
            getSelectionModel().clearSelection();
            getSelectionModel().addSelectionInterval(_anchorDate, date);
            getSelectionModel().setValueIsAdjusting(false);
        } else if (toggle && getSelectionModel().isSelected(date)) {
            getSelectionModel().removeSelectionInterval(date, date);
        } else if (toggle) {
            getSelectionModel().addSelectionInterval(date, date);
        } else {
            getSelectionModel().setSelectedDate(date);
        }
        if (!extend) {
            _anchorDate = date;
        }
    }

    // ---- moving the focused day

    private void moveFocus(int field, int amount) {
        if (_focusedCalendar == null) {
            _focusedCalendar = (Calendar) displayMonth.clone();
        }
        _focusedCalendar.add(field, amount);
        setDisplayMonth(_focusedCalendar.get(Calendar.YEAR), _focusedCalendar.get(Calendar.MONTH));
    }

    void prevDay() { moveFocus(Calendar.DAY_OF_MONTH, -1); }
    void nextDay() { moveFocus(Calendar.DAY_OF_MONTH, 1); }
    void prevWeek() { moveFocus(Calendar.DAY_OF_MONTH, -7); }
    void nextWeek() { moveFocus(Calendar.DAY_OF_MONTH, 7); }

    void prevMonth() {
        if (_focusedCalendar == null) {
            setDisplayMonth(displayMonth.get(Calendar.YEAR), displayMonth.get(Calendar.MONTH) - 1);
        } else {
            moveFocus(Calendar.MONTH, -1);
        }
    }

    void nextMonth() {
        if (_focusedCalendar == null) {
            setDisplayMonth(displayMonth.get(Calendar.YEAR), displayMonth.get(Calendar.MONTH) + 1);
        } else {
            moveFocus(Calendar.MONTH, 1);
        }
    }

    void prevYear() { moveFocus(Calendar.YEAR, -1); }
    void nextYear() { moveFocus(Calendar.YEAR, 1); }

    void moveToFirstDay() {
        _focusedCalendar = (Calendar) displayMonth.clone();
        updateCalendar();
    }

    void moveToLastDay() {
        _focusedCalendar = (Calendar) displayMonth.clone();
        _focusedCalendar.set(Calendar.DAY_OF_MONTH, _focusedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        updateCalendar();
    }

    void moveToToday() {
        _focusedCalendar = createCalendarInstance();
        setDisplayMonth(_focusedCalendar.get(Calendar.YEAR), _focusedCalendar.get(Calendar.MONTH));
    }

    /** Shows the month (zero-based; out of range values roll into the next or previous year). */
    public void setDisplayMonth(int year, int month) {
        displayMonth = createCalendarInstance();
        displayMonth.clear();
        displayMonth.set(year, 0, 1);
        displayMonth.add(Calendar.MONTH, month);
        updateCalendar();
    }

    // ---- year spinner

    void showYearSpinner() {
        yearSpinner.setValue(displayMonth.get(Calendar.YEAR));
        header.remove(monthLabel);
        header.add(yearSpinner, BorderLayout.CENTER);
        header.revalidate();
        header.repaint();
        ((JSpinner.DefaultEditor) yearSpinner.getEditor()).getTextField().requestFocusInWindow();
    }

    void hideYearSpinner() {
        if (yearSpinner.getParent() == null) {
            return;
        }
        header.remove(yearSpinner);
        header.add(monthLabel, BorderLayout.CENTER);
        header.revalidate();
        header.repaint();
    }

    /** The year spinner changed: show that year. */
    void handleStateChange() {
        int year = ((Number) yearSpinner.getValue()).intValue();
        if (year != displayMonth.get(Calendar.YEAR)) {
            setDisplayMonth(year, displayMonth.get(Calendar.MONTH));
        }
    }

    /** Header buttons are square, as high as a line of text. */
    Dimension getButtonPreferredSize(AbstractButton button) {
        int size = button.getFontMetrics(button.getFont()).getHeight() + 4;
        return new Dimension(size, size);
    }

    // ---- painting the month

    /** Fills the day cells and week numbers for the shown month and marks the selected and focused days. */
    void updateCalendar() {
        if (dayCells[0] == null || displayMonth == null) {
            return;
        }
        String[] months = new DateFormatSymbols(getLocale()).getMonths();
        monthLabel.setText(months[displayMonth.get(Calendar.MONTH)] + " " + displayMonth.get(Calendar.YEAR));
        _componentDates.clear();
        Calendar day = (Calendar) displayMonth.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        Color selectionBackground = UIManager.getColor("List.selectionBackground");
        Color selectionForeground = UIManager.getColor("List.selectionForeground");
        for (int i = 0; i < dayCells.length; i++) {
            JLabel cell = dayCells[i];
            boolean inMonth = day.get(Calendar.MONTH) == displayMonth.get(Calendar.MONTH);
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            boolean valid = dateModel == null || dateModel.isValidDate(day);
            cell.setEnabled(inMonth && valid);
            boolean selected = getSelectionModel().isSelected(day.getTime());
            cell.setBackground(selected ? selectionBackground : getBackground());
            cell.setForeground(selected ? selectionForeground : (inMonth ? getForeground() : Color.GRAY));
            boolean focused = _focusedCalendar != null && sameDay(_focusedCalendar, day);
            cell.setBorder(focused ? BorderFactory.createLineBorder(Color.GRAY) : BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (valid) {
                _componentDates.put(cell, day.getTime());
            }
            if (i % 7 == 0) {
                weekCells[i / 7].setText(String.valueOf(day.get(Calendar.WEEK_OF_YEAR)));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        repaint();
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
