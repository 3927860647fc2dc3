package com.jidesoft.combobox;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

/**
 * A combo box for dates. Its popup is a DateChooserPanel. When the combo box is editable, the date can also be typed
 * into a text field.
 */
public class DateComboBox extends AbstractComboBox implements DateModelListener {

    private DateModel dateModel; // model that this combo box will use.
    private boolean showTodayButton = true; // whether to show "today" button in the popup panel
    private boolean showNoneButton = true; // whether to show "none" button in the popup panel
    private boolean showOKButtonForDate = false; // whether to show OK button; when time is displayed, only used if showOKButtonWithTime is true.
    private boolean showOKButtonWithTime = false; // if false, the OK button is always shown when time is displayed.
    private boolean showWeekNumbers = true; // whether to show a extra column with week number. Default is true.
    private boolean timeDisplayed = false; // whether to show time.
    private boolean invalidValueAllowed = false; // whether to allow invalid value to be the selected item

    /**
     * Create a DateComboBox using the default DateModel.
     */
    public DateComboBox() {
        this(new DefaultDateModel());
    }

    /**
     * Create a DateComboBox using the given DateModel.
     *
     * @param dateModel the given dateModel.
     */
    public DateComboBox(DateModel dateModel) {
        super(0);
        // The model is set before initComponent so anything built there can already reach
        // getDateModel.
        setDateModel(dateModel);
        initComponent();
    }

    /**
     * Returns the current DateModel.
     *
     * @return the DateModel in use
     */
    public DateModel getDateModel() {
        return dateModel;
    }

    /**
     * Sets the dateModel for this combo box.
     *
     * @param dateModel the DateModel to use.
     */
    public void setDateModel(DateModel dateModel) {
        // Setting the same model again does nothing, so this combo box is never registered twice
        // as a listener. getFormat and createCalendarInstance dereference the model, so it must
        // not be null when they are used.
        if (this.dateModel == dateModel) return;
        if (this.dateModel != null) {
            this.dateModel.removeDateModelListener(this);
        }
        this.dateModel = dateModel;
        if (this.dateModel != null) {
            this.dateModel.addDateModelListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    public AbstractComboBox$EditorComponent createEditorComponent() {
        if (isEditable()) {
            return new DateEditorComponent(Calendar.class);
        }
        else {
            return new DateRendererComponent(Calendar.class);
        }
    }

    /**
     * {@inheritDoc}
     */
    public PopupPanel createPopupComponent() {
        final DateChooserPanel panel = createDateChooserPanel();
        panel.setTimeDisplayed(isTimeDisplayed());
        panel.setShowOKButton(isShowOKButton());
        panel.getSelectionModel().addDateSelectionListener(new DateSelectionListener() {
            public void valueChanged(DateSelectionEvent e) {
                final Date date = panel.getSelectedDate();
                final Object item = getEditor().getItem();
                // nothing to do when the editor already shows the selected date
                if (item instanceof Date && item.equals(date)) {
                    return;
                }
                if (item instanceof Calendar && ((Calendar) item).getTime().equals(date)) {
                    return;
                }
                // If the date differs from the panel's previous selection, the editor text is
                // updated and the date is selected without forcing. If it equals the previous
                // selection, the one-argument setSelectedItem is used instead.
                boolean matched = JideSwingUtilities.equals(date, panel.getPreviousSelectedDate());
                if (!matched) {
                    getEditor().setItem(date);
                    setSelectedItem(date, false);
                }
                else {
                    setSelectedItem(date);
                }

                // Selecting all the text lets the next keystroke replace the date instead of
                // appending to it.
                getEditor().selectAll();
            }
        });
        return panel;
    }

    /**
     * Creates the date chooser panel.
     *
     * @return the date chooser grid.
     */
    protected DateChooserPanel createDateChooserPanel() {
        // The panel copies the flags and locale at creation time. Later changes show up only in a
        // newly created panel.
        return new DateChooserPanel(getDateModel(), isShowTodayButton(), isShowNoneButton(), isShowWeekNumbers(), getLocale());
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPopupVolatile() {
        return true;
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        // When the cancel behavior is 2, the panel is rolled back to the object it held before the
        // popup changed it. The superclass cancel handling is then skipped.
        if (getPopupCancelBehavior() == 2) {
            if (getPopupPanel() != null) {
                if (!(JideSwingUtilities.equals(getSelectedItem(), getPopupPanel().getPreviousSelectedObject()))) {
                    getPopupPanel().setSelectedObject(getPopupPanel().getPreviousSelectedObject());
                }
            }
            firePopupMenuCanceled();
            return;
        }
        super.popupMenuCanceled(e);
    }
    /**
     * {@inheritDoc}
     */
    protected boolean equals(Object anObject, Object anotherObject) {
        return JideSwingUtilities.equals(anObject, anotherObject);
    }

    /**
     * {@inheritDoc}
     */
    public void setSelectedItem(Object anObject, boolean forceSelection) {
        // Only a Calendar the model accepts is selected here. A rejected Calendar is not a Date,
        // so it falls through to the invalid-value rule at the end.
        if (anObject instanceof Calendar) {
            if (getDateModel().isValidDate((Calendar) anObject)) {
                super.setSelectedItem(anObject, forceSelection);
                return;
            }
        }
        // A Date is turned into the model's Calendar type so the selected item is always a
        // Calendar. A Date the model rejects leaves the selection unchanged rather than clearing
        // it.
        if (anObject instanceof Date) {
            Calendar calendar = createCalendarInstance();
            calendar.setTime((Date) anObject);
            if (getDateModel().isValidDate(calendar)) {
                super.setSelectedItem(calendar, forceSelection);
            }
            return;
        }
        else if (anObject == null) {
            super.setSelectedItem(anObject, forceSelection);
            return;
        }
        // Anything else, such as unparsed editor text, is kept only when invalid values are
        // allowed. Otherwise the selection becomes null.
        if (isInvalidValueAllowed()) {
            super.setSelectedItem(anObject, forceSelection);
        }
        else {
            super.setSelectedItem(null, false);
        }
    }

    /**
     * Creates the Calendar instance based on this combo box's dateModel.
     *
     * @return the new Calendar.
     */
    public Calendar createCalendarInstance() {
        return getDateModel().createCalendarInstance();
    }

    protected String convertElementToString(Object object, Class<?> theClass) {
        DateFormat format = getFormat();
        if (format == null) {
            if (object instanceof Calendar) {
                return ObjectConverterManager.toString(object, Calendar.class, getConverterContext());
            }
            else if (object instanceof Date) {
                return ObjectConverterManager.toString(object, Date.class, getConverterContext());
            }
            else {
                return ObjectConverterManager.toString(object, theClass, getConverterContext());
            }
        }
        // If the format throws, for example on an unexpected object, the text falls back to the
        // converter below rather than failing.
        try {
            if (object instanceof Calendar) {
                return getFormat().format(((Calendar) object).getTime());
            }
            else if (object instanceof Date) {
                return getFormat().format(object);
            }
            else {
                return ObjectConverterManager.toString(object, theClass, getConverterContext());
            }
        }
        catch (Exception e) {
            // unable to get the string using the formatter
        }
        return ObjectConverterManager.toString(object, theClass, getConverterContext());
    }

    /**
     * Gets the DateFormat for displaying the date.
     *
     * @return the DateFormat.
     */
    public DateFormat getFormat() {
        return getDateModel().getDateFormat();
    }

    /**
     * Gets the flag to tell if the combo box should show "today" button. The default value is true.
     *
     * @return true if it should show "today" button in the popup panel.
     */
    public boolean isShowTodayButton() {
        return showTodayButton;
    }

    /**
     * Gets the flag to tell if the combo box should show "none" button. The default value is true.
     *
     * @return true if it should show "none" button in the popup panel.
     */
    public boolean isShowNoneButton() {
        return showNoneButton;
    }


    /**
     * Gets the flag to tell if the combo box should show OK button. By default the OK button is shown only when time is
     * displayed.
     *
     * @return true if we should show the OK button.
     */
    public boolean isShowOKButton() {
        // Examples: with time shown and showOKButtonWithTime false, the result is true whatever
        // showOKButtonForDate is. With time hidden, or with showOKButtonWithTime true, the result
        // is showOKButtonForDate.
        if (isTimeDisplayed() && !showOKButtonWithTime) {
            return true;
        }
        return showOKButtonForDate;
    }

    /**
     * Whether to show week numbers in the date/time picker.
     *
     * @return true if the combo box should show week numbers.
     */
    public boolean isShowWeekNumbers() {
        return showWeekNumbers;
    }

    /**
     * For DateComboBox, we also delegate the key presses ctrl+page_down and ctrl+page_up to the popup panel.
     *
     * @return the new key strokes list.
     */
    protected List getDelegateKeyStrokes() {
        // This adds to the list the superclass returns, so that list must be modifiable.
        List list = super.getDelegateKeyStrokes();
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK));
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK));
        return list;
    }

    /**
     * Gets boolean var indicating whether to display both date and time.
     *
     * @return true if time is displayed.
     */
    public boolean isTimeDisplayed() {
        return timeDisplayed;
    }

    public class DateRendererComponent extends AbstractComboBox$DefaultRendererComponent {

        public DateRendererComponent(Class<?> theClass) {
            super(DateComboBox.this, theClass);
        }

        protected String convertElementToString(Object object) {
            return DateComboBox.this.convertElementToString(object, _class);
        }

        public Dimension getPreferredSize() {
            // The width is measured from the prototype value, or from the current time when there
            // is none. With a format set and a prototype that is neither Calendar nor Date, the
            // string stays empty and the width is just the padding.
            Object obj = DateComboBox.this.getPrototypeDisplayValue();
            if (obj == null) {
                obj = Calendar.getInstance();
            }
            String string = "";
            if (DateComboBox.this.getFormat() == null) {
                string = ObjectConverterManager.toString(obj, _class, DateComboBox.this.getConverterContext());
            }
            else {
                if (obj instanceof Calendar) {
                    string = DateComboBox.this.getFormat().format(((Calendar) obj).getTime());
                }
                else if (obj instanceof Date) {
                    string = DateComboBox.this.getFormat().format(obj);
                }
            }

            FontMetrics fm = getFontMetrics(getFont());
            int width = SwingUtilities.computeStringWidth(fm, string);
            // The 10 pixels of padding are added to the text width. For example, text 80 wide
            // gives a preferred width of 90, with the font's line height.
            return new Dimension(width + 10, fm.getHeight());
        }
    }

    /**
     * The editor component for DateComboBox.
     */
    public class DateEditorComponent extends AbstractComboBox$DefaultTextFieldEditorComponent {

        public DateEditorComponent(Class<?> theClass) {
            super(DateComboBox.this, theClass);
        }

        /**
         * {@inheritDoc}
         */
        public Object getItem() {
            if (DateComboBox.this.getFormat() == null) {
                return ObjectConverterManager.fromString(getText(), _class, DateComboBox.this.getConverterContext());
            }
            try {
                // Blank text means no date, so null is returned rather than a parse error.
                if (getText().trim().length() == 0) {
                    return null;
                }
                // DateFormat.parse(String) may ignore trailing text after a parsable date. The
                // result is wrapped in the model's Calendar so it matches what setSelectedItem
                // accepts.
                Date date = DateComboBox.this.getFormat().parse(getText());
                Calendar cal = DateComboBox.this.createCalendarInstance();
                cal.setTime(date);
                return cal;
            }
            catch (ParseException e) {
                // Text that does not parse is handed back by the superclass, so setSelectedItem
                // can apply the invalid-value rule to it.
                return super.getItem();
            }
        }

        /**
         * {@inheritDoc}
         */
        public void setItem(Object item) {
            setText(convertElementToString(item));
        }

        /**
         * {@inheritDoc}
         */
        protected String convertElementToString(Object object) {
            return DateComboBox.this.convertElementToString(object, _class);
        }

        public Dimension getPreferredSize() {
            // This uses the same sizing rule as the renderer, so both editor kinds ask for the
            // same space.
            Object obj = DateComboBox.this.getPrototypeDisplayValue();
            if (obj == null) {
                obj = Calendar.getInstance();
            }
            String string = "";
            if (DateComboBox.this.getFormat() == null) {
                string = ObjectConverterManager.toString(obj, _class, DateComboBox.this.getConverterContext());
            }
            else {
                if (obj instanceof Calendar) {
                    string = DateComboBox.this.getFormat().format(((Calendar) obj).getTime());
                }
                else if (obj instanceof Date) {
                    string = DateComboBox.this.getFormat().format(obj);
                }
            }

            FontMetrics fm = getFontMetrics(getFont());
            int width = SwingUtilities.computeStringWidth(fm, string);
            return new Dimension(width + 10, fm.getHeight());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setLocale(Locale l) {
        // The item is read before the locale changes and written back afterwards, so the text is
        // rendered again from the same value. An empty editor is left as it is.
        Object o = getEditor().getItem();
        super.setLocale(l);
        if (o != null)
            getEditor().setItem(o);
    }

    /**
     * {@inheritDoc}
     */
    public void resetPopup() {
        // A volatile popup is rebuilt from the current settings, so the old panel's link to the
        // DateModel is cleared before the superclass resets it.
        if (getPopupPanel() != null && isPopupVolatile() && getPopupPanel() instanceof DateChooserPanel) {
            ((DateChooserPanel) getPopupPanel()).setDateModel(null);
        }
        super.resetPopup();
    }

    /**
     * Returns true if DateComboBox allows invalid value to be set as the selected item. This is based on what isValidDate()
     * returns in DateModel. If it returns false, even when user types in the value in the editor component, setSelectedItem
     * will end up with selecting null.
     *
     * @return true if invalid value is allowed. By default it should be false.
     */
    public boolean isInvalidValueAllowed() {
        return invalidValueAllowed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    Object cloneSelectedItem() {
        Object selectedItem = getSelectedItem();
        // Calendar and Date are mutable, so copies are returned. Other items are returned as they
        // are.
        if (selectedItem instanceof Calendar) {
            return ((Calendar) selectedItem).clone();
        }
        else if (selectedItem instanceof Date) {
            return ((Date) selectedItem).clone();
        }
        return selectedItem;
    }

    protected void customizePopup(JidePopup popup) {
        super.customizePopup(popup);
        if (getPopupPanel() instanceof DateChooserPanel) {
            popup.putClientProperty("popupMenuToCancel", ((DateChooserPanel) getPopupPanel()).getPopupMenuToCancel());
        }
        // In button-only mode, the editable, enabled combo box is made the popup's owner.
        if (isEditable() && isEnabled() && isButtonOnly()) {
            popup.setOwner(this);
        }
    }
}
