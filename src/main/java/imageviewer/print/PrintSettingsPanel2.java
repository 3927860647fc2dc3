/*
 * Builds a print settings toolbar whose first three buttons toggle movable popups holding the main
 * content, header and footer settings panels, while the other three copy the selected page's
 * settings to all pages, open page setup with a printer dropdown, and start printing. Each setting
 * has a pair of push methods: the ToModel one writes the widget value into the controller's
 * selected page when there is one, and the ToController one writes it to the controller itself.
 * The refresh methods go the other way, copying the selected page's values into the widgets with
 * the widget's action or document listeners taken off around each set. When the controller reports
 * a new selection, the panel moves its page listener to the new page, refreshes the widgets from
 * it and then pushes the widget values to the controller. The constructor needs initComponents to
 * run before initPopups, and attach must be called before any controller or page event reaches the
 * panel.
 */
package imageviewer.print;

import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.combobox.FontExComboBox;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.ExtensionFileFilter;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.ColorChooserCombo;
import imageviewer.widgets.DisplayModeChooserComboBox;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;
import elrono.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.PrintService;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

/**
 * Receives two kinds of events: page callbacks through ImageBoxRenderer, of which setColor and
 * setSize update widgets, and selection and page count events from the controller through
 * PrintLayoutListener. The constructor registers neither; attach and detach add and remove both
 * registrations, and onSelectionChanged moves the page registration whenever the selection
 * changes.
 */
public class PrintSettingsPanel2 extends javax.swing.JPanel 
    implements ImageBoxRenderer, PrintLayoutListener 
{
    /**
     * Order matters: initComponents creates the three settings panels that initPopups puts into
     * popups, the font loader thread starts next, then refreshUiFromModel loads the selected
     * page's values into the widgets before applyUiToModel sends those same values to the
     * controller. With no selected page, refresh changes nothing and the controller receives the
     * widget defaults, such as the single space that starts in the header and footer text fields.
     */
    public PrintSettingsPanel2(PrintLayoutPanel2 controller)
    {
        this.controller = controller;
        initComponents();
        initPopups();
        // The loader runs on its own thread and the constructor does not wait for it, so the
        // refresh and apply steps below may run while it is still working.
        startFontLoading();
        refreshUiFromModel();
        applyUiToModel();
    }

    /**
     * Removes this panel from the controller and from whichever page is selected at the moment of
     * the call; with no selected page only the controller registration is removed.
     */
    public void detach()
    {
        controller.removeListener(this);
        // No page may be selected, so the page is checked for null before its listener list is
        // touched.
        if (controller.getSelectedPage() != null) {
            controller.getSelectedPage().removeListener(this);
        }
    }

    /**
     * Registers with the controller for selection and page count events and, when a page is
     * selected, with that page for its renderer callbacks.
     */
    public void attach()
    {
        controller.addListener(this);
        if (controller.getSelectedPage() != null) {
            // Registered as an ImageBoxRenderer so the page's setColor and setSize callbacks below
            // reach this panel and refresh the border colour and the grid chooser.
            controller.getSelectedPage().addListener((ImageBoxRenderer) this);
        }
    }

    /**
     * Wraps each of the three panels built by initComponents in its own focusable, movable popup
     * whose content pane uses a BorderLayout with the panel filling the centre. The popups stay
     * hidden until the matching toolbar button's handler toggles them; none of the three panels is
     * placed in the toolbar's own layout.
     */
    private void initPopups()
    {
        mainContentPopup = new JidePopup();
        mainContentPopup.setFocusable(true);
        mainContentPopup.setMovable(true);
        mainContentPopup.getContentPane().setLayout(new BorderLayout());
        mainContentPopup.getContentPane().add(mainContentPanel, BorderLayout.CENTER);
        headerPopup = new JidePopup();
        headerPopup.setFocusable(true);
        headerPopup.setMovable(true);
        headerPopup.getContentPane().setLayout(new BorderLayout());
        headerPopup.getContentPane().add(headerPanel, BorderLayout.CENTER);
        footerPopup = new JidePopup();
        footerPopup.setFocusable(true);
        footerPopup.setMovable(true);
        footerPopup.getContentPane().setLayout(new BorderLayout());
        footerPopup.getContentPane().add(footerPanel, BorderLayout.CENTER);
    }

    /**
     * Hands this panel to a FontListLoader and runs it on a new thread named
     * FontInitializationThread at normal priority. The method returns at once after starting the
     * thread.
     */
    private void startFontLoading()
    {
        FontListLoader fontLoader = new FontListLoader(this);
        Thread fontTh = new Thread(fontLoader);
        fontTh.setName("FontInitializationThread");
        fontTh.setPriority(Thread.NORM_PRIORITY);
        fontTh.start();
    }

    /**
     * Sends each widget's value to the controller only; the selected page is not written here,
     * because in the constructor and in onSelectionChanged, its callers in this class,
     * refreshUiFromModel has just copied the page's values into the widgets. The order is display
     * mode and border colour, then the header group and then the footer group, each in the
     * sequence text toggle, font, colour, text, image toggle, image path and height.
     */
    protected final void applyUiToModel()
    {
        pushDisplayModeToController();
        pushBorderColorToController();
        pushHeaderTextEnabledToController();
        pushHeaderFontToController();
        pushHeaderColorToController();
        pushHeaderTextToController();
        pushHeaderImageEnabledToController();
        pushHeaderImagePathToController();
        pushHeaderHeightToController();
        pushFooterTextEnabledToController();
        pushFooterFontToController();
        pushFooterColorToController();
        pushFooterTextToController();
        pushFooterImageEnabledToController();
        pushFooterImagePathToController();
        pushFooterHeightToController();
    }

    /**
     * Applies the chooser's columns and rows as the selected page's grid and does nothing when no
     * page is selected. The chooser field is typed as JComboBox, so each access casts it back to
     * DisplayModeChooserComboBox.
     */
    protected void pushDisplayModeToModel()
    {
        PrintLayoutPanel mdl = controller.getSelectedPage();
        if (mdl != null) {
            mdl.setGrid(((DisplayModeChooserComboBox) displayModeBox).getColumns(),
                    ((DisplayModeChooserComboBox) displayModeBox).getRows());
        }
    }

    /**
     * Sends the same columns and rows to the controller through setColumnsAndRows, whether or not
     * a page is selected.
     */
    protected void pushDisplayModeToController()
    {
        controller.setColumnsAndRows(
            ((DisplayModeChooserComboBox) displayModeBox).getColumns(), 
            ((DisplayModeChooserComboBox) displayModeBox).getRows());
    }

    /**
     * One colour serves as both background and border colour of the selected page.
     * refreshBorderColor reads the background colour back, so the combo shows this choice as long
     * as both setters receive the same value.
     */
    protected void pushBorderColorToModel()
    {
        Color c = (Color)borderColorBox.getSelectedItem();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setBackgroundColor(c);
            psdl.setBorderColor(c);
        }
    }

    /**
     * Controller counterpart, again giving background and border the one chosen colour; the
     * combo's selected item is cast to Color as in the page push.
     */
    protected void pushBorderColorToController()
    {
        Color c = (Color)borderColorBox.getSelectedItem();
        controller.setBackgroundColor(c);
        controller.setBorderColor(c);
    }

    /**
     * Receives the PageFormat already validated in showPageSetup and lets the selected page take
     * its settings from it; with no page selected the format reaches only the controller.
     */
    protected void pushPageFormatToModel(PageFormat newFmt)
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFromPageFormat(newFmt);
        }
    }

    /**
     * Stores the validated format on the controller, independent of any page selection.
     */
    protected void pushPageFormatToController(PageFormat newFmt)
    {
        controller.setPageFormat(newFmt);
    }

    /**
     * The header and footer font and colour pushes that follow share one pattern: read the combo's
     * current selection, then hand it to the selected page when there is one, or to the controller
     * unconditionally.
     */
    protected void pushHeaderFontToModel()
    {
        Font f = headerFontBox.getSelectedFont();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setHeaderFont(f);
        }
    }

    /**
     * Controller side of the header font; called from onHeaderFontChanged and from applyUiToModel.
     */
    protected void pushHeaderFontToController()
    {
        Font f = headerFontBox.getSelectedFont();
        controller.setHeaderFont(f);
    }

    /**
     * Footer font for the selected page, read from the footer font combo at the time of the call.
     */
    protected void pushFooterFontToModel()
    {
        Font f = footerFontBox.getSelectedFont();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFooterFont(f);
        }
    }

    /**
     * Controller side of the footer font; runs even when no page is selected.
     */
    protected void pushFooterFontToController()
    {
        Font f = footerFontBox.getSelectedFont();
        controller.setFooterFont(f);
    }

    /**
     * The colour combo's getSelectedColor is used here rather than getSelectedItem as for the
     * border combo.
     */
    protected void pushHeaderColorToModel()
    {
        Color c = headerColorBox.getSelectedColor();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setHeaderColor(c);
        }
    }

    /**
     * Controller side of the header colour, called after the page push in onHeaderColorChanged.
     */
    protected void pushHeaderColorToController()
    {
        Color c = headerColorBox.getSelectedColor();
        controller.setHeaderColor(c);
    }

    /**
     * Footer colour for the selected page, taken from the footer colour combo.
     */
    protected void pushFooterColorToModel()
    {
        Color c = footerColorBox.getSelectedColor();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFooterColor(c);
        }
    }

    /**
     * Controller side of the footer colour.
     */
    protected void pushFooterColorToController()
    {
        Color c = footerColorBox.getSelectedColor();
        controller.setFooterColor(c);
    }

    /**
     * Copies the header text field's full text, untrimmed, into the selected page, so leading and
     * trailing spaces are kept.
     */
    protected void pushHeaderTextToModel()
    {
        String text = headerTextField.getText();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setHeaderText(text);
        }
    }

    /**
     * Controller side of the header text; with no page selected, applyUiToModel sends whatever the
     * field holds, initially a single space.
     */
    protected void pushHeaderTextToController()
    {
        String text = headerTextField.getText();
        controller.setHeaderText(text);
    }

    /**
     * Footer text for the selected page, also untrimmed.
     */
    protected void pushFooterTextToModel()
    {
        String text = footerTextField.getText();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFooterText(text);
        }
    }

    /**
     * Controller side of the footer text.
     */
    protected void pushFooterTextToController()
    {
        String text = footerTextField.getText();
        controller.setFooterText(text);
    }

    /**
     * The header text checkbox maps to the page's header visibility; the enabled state of the
     * related widgets is handled separately by updateHeaderTextWidgets in onHeaderTextToggled.
     */
    protected void pushHeaderTextEnabledToModel()
    {
        boolean newState = headerTextEnabledBox.isSelected();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setHeaderVisible(newState);
        }
    }

    /**
     * On the controller the header text checkbox state is passed to setShowBorder.
     */
    protected void pushHeaderTextEnabledToController()
    {
        boolean newState = headerTextEnabledBox.isSelected();
        controller.setShowBorder(newState);
    }

    /**
     * The footer text checkbox maps to the page's footer visibility.
     */
    protected void pushFooterTextEnabledToModel()
    {
        boolean newState = footerTextEnabledBox.isSelected();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFooterVisible(newState);
        }
    }

    /**
     * On the controller the footer text checkbox state is passed to setShowHeaderSubtitle.
     */
    protected void pushFooterTextEnabledToController()
    {
        boolean newState = footerTextEnabledBox.isSelected();
        controller.setShowHeaderSubtitle(newState);
    }

    /**
     * The header image checkbox maps to the page's header image visibility.
     */
    protected void pushHeaderImageEnabledToModel()
    {
        boolean newState = headerImageEnabledBox.isSelected();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setHeaderImageVisible(newState);
        }
    }

    /**
     * On the controller the header image checkbox state is passed to setShowHeader.
     */
    protected void pushHeaderImageEnabledToController()
    {
        boolean newState = headerImageEnabledBox.isSelected();
        controller.setShowHeader(newState);
    }

    /**
     * The footer image checkbox maps to the page's footer image visibility.
     */
    protected void pushFooterImageEnabledToModel()
    {
        boolean newState = footerImageEnabledBox.isSelected();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFooterImageVisible(newState);
        }
    }

    /**
     * On the controller the footer image checkbox state is passed to setShowFooter.
     */
    protected void pushFooterImageEnabledToController()
    {
        boolean newState = footerImageEnabledBox.isSelected();
        controller.setShowFooter(newState);
    }

    /**
     * The path is trimmed before it is stored, so surrounding spaces around a chosen path never
     * reach the page.
     */
    protected void pushHeaderImagePathToModel()
    {
        String headerImagePath = headerImagePathField.getText().trim();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setHeaderImagePath(headerImagePath);
        }
    }

    /**
     * The controller receives the same trimmed header image path through setHeaderSubtitle.
     */
    protected void pushHeaderImagePathToController()
    {
        String headerImagePath = headerImagePathField.getText().trim();
        controller.setHeaderSubtitle(headerImagePath);
    }

    /**
     * Trimmed footer image path for the selected page.
     */
    protected void pushFooterImagePathToModel()
    {
        String footerImagePath = footerImagePathField.getText().trim();
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFooterImagePath(footerImagePath);
        }
    }

    /**
     * The controller receives the trimmed footer image path through setFooterSubtitle.
     */
    protected void pushFooterImagePathToController()
    {
        String footerImagePath = footerImagePathField.getText().trim();
        controller.setFooterSubtitle(footerImagePath);
    }

    /**
     * Parses the header height field as a double and falls back to 10.0 when parsing throws, for
     * example for an empty field or for "12mm"; "12.5" gives 12.5. No range check is made here, so
     * a value such as "-3" is passed on as -3.0. The result becomes the selected page's header
     * image size.
     */
    protected void pushHeaderHeightToModel()
    {
        String header_height_mm = headerHeightField.getText().trim();
        double val = 10.0;
        // Every exception is caught and dropped, so a bad entry gives no message and the 10.0
        // fallback is used instead.
        try { val = Double.parseDouble(header_height_mm); }
        catch (Exception ex) { ; }
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setHeaderImageSize(val);
        }
    }

    /**
     * Same parse and 10.0 fallback as the page push; the value goes to the controller's
     * setHeaderSpacing.
     */
    protected void pushHeaderHeightToController()
    {
        String header_height_mm = headerHeightField.getText().trim();
        double val = 10.0;
        try { val = Double.parseDouble(header_height_mm); }
        catch (Exception ex) { ; }
        controller.setHeaderSpacing(val);
    }

    /**
     * Footer height parsed the same way, with 10.0 when the text is not a number, and stored as
     * the page's footer image size.
     */
    protected void pushFooterHeightToModel()
    {
        String footer_height_mm = footerHeightField.getText().trim();
        double val = 10.0;
        try { val = Double.parseDouble(footer_height_mm); }
        catch (Exception ex) { ; }
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            psdl.setFooterImageSize(val);
        }
    }

    /**
     * Same parse for the controller, which receives the value through setFooterSpacing.
     */
    protected void pushFooterHeightToController()
    {
        String footer_height_mm = footerHeightField.getText().trim();
        double val = 10.0;
        try { val = Double.parseDouble(footer_height_mm); }
        catch (Exception ex) { ; }
        controller.setFooterSpacing(val);
    }

    // Copies the selected page's settings into the widgets without firing their listeners.
    protected final void refreshUiFromModel()
    {
        refreshDisplayMode();
        refreshBorderColor();

        refreshHeaderTextEnabled();
        refreshHeaderFont();
        refreshHeaderColor();
        refreshHeaderText();
        refreshHeaderImageEnabled();
        refreshHeaderImagePath();
        refreshHeaderHeight();

        refreshFooterTextEnabled();
        refreshFooterFont();
        refreshFooterColor();
        refreshFooterText();
        refreshFooterImageEnabled();
        refreshFooterImagePath();
        refreshFooterHeight();
    }

    /**
     * Updates the grid chooser only when its grid differs from the page's rows and columns, so an
     * unchanged page leaves the chooser and its listeners alone.
     */
    protected void refreshDisplayMode()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            if (((DisplayModeChooserComboBox) displayModeBox).getColumns() != psdl.getRows() ||
                    ((DisplayModeChooserComboBox) displayModeBox).getRows() != psdl.getColumns())
            {
                // The combo's action listeners are taken off around setGridSize and put back from
                // the returned array, so they do not see this update as a user choice.
                ActionListener[] actLset = GUIUtil.removeComboActionListeners(displayModeBox);
                ((DisplayModeChooserComboBox) displayModeBox).setGridSize(psdl.getRows(), psdl.getColumns());
                GUIUtil.restoreComboActionListeners(displayModeBox, actLset);
            }
        }
    }

    /**
     * Reads the page's background colour, which pushBorderColorToModel sets together with the
     * border colour, and selects it in the combo only when the two differ.
     */
    protected void refreshBorderColor()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            Color modelValue = psdl.getBackgroundColor();
            if (!StringUtil.areEqual((Color)borderColorBox.getSelectedItem(), modelValue)) 
            {
                // Taking the action listeners off first keeps onBorderColorAction, added in
                // initComponents, from running for this change and writing the same colour back to
                // the page and the controller.
                ActionListener[] actLset = GUIUtil.removeComboActionListeners(borderColorBox);
                borderColorBox.setSelectedColor(modelValue);
                GUIUtil.restoreComboActionListeners(borderColorBox, actLset);
            }
        }
    }

    /**
     * Syncs the checkbox with the page's header visibility. The dependent header text widgets are
     * re-enabled or disabled only when the value changed, since setSelected alone does not update
     * them.
     */
    protected void refreshHeaderTextEnabled()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            boolean modelValue = psdl.isHeaderVisible();
            if (modelValue != headerTextEnabledBox.isSelected()) {
                ActionListener[] actLset = GUIUtil.removeActionListeners(headerTextEnabledBox);
                headerTextEnabledBox.setSelected(modelValue);
                GUIUtil.restoreActionListeners(headerTextEnabledBox, actLset);
                updateHeaderTextWidgets();
            }
        }
    }

    /**
     * Selects the page's header font in the combo when it differs from the current one, comparing
     * with StringUtil.areEqual.
     */
    protected void refreshHeaderFont()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            Font modelValue = psdl.getHeaderFont();
            if (!StringUtil.areEqual(headerFontBox.getSelectedFont(), modelValue)) {
                ActionListener[] actLset = GUIUtil.removeComboActionListeners(headerFontBox);
                headerFontBox.setSelectedFont(modelValue);
                GUIUtil.restoreComboActionListeners(headerFontBox, actLset);
            }
        }
    }

    /**
     * Selects the page's header colour in the colour combo when it differs, with the combo's
     * action listeners off during the change.
     */
    protected void refreshHeaderColor()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            Color modelValue = psdl.getHeaderColor();
            if (!StringUtil.areEqual(headerColorBox.getSelectedColor(), modelValue)) {
                ActionListener[] actLset = GUIUtil.removeComboActionListeners(headerColorBox);
                headerColorBox.setSelectedColor(modelValue);
                GUIUtil.restoreComboActionListeners(headerColorBox, actLset);
            }
        }
    }

    /**
     * Text fields report edits through their document, so document listeners rather than action
     * listeners are taken off while setText replaces the contents.
     */
    protected void refreshHeaderText()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            String modelValue = psdl.getHeaderText();
            if (!StringUtil.areEqual(headerTextField.getText(), modelValue)) {
                DocumentListener[] actLset = GUIUtil.removeDocumentListeners(headerTextField);
                headerTextField.setText(modelValue);
                GUIUtil.restoreDocumentListeners(headerTextField, actLset);
            }
        }
    }

    /**
     * Syncs the header image checkbox with the page and, on a change, updates the path, browse and
     * height widgets to match.
     */
    protected void refreshHeaderImageEnabled()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            boolean modelValue = psdl.isHeaderImageVisible();
            if (modelValue != headerImageEnabledBox.isSelected()) {
                ActionListener[] actLset = GUIUtil.removeActionListeners(headerImageEnabledBox);
                headerImageEnabledBox.setSelected(modelValue);
                GUIUtil.restoreActionListeners(headerImageEnabledBox, actLset);
                updateHeaderImageWidgets();
            }
        }
    }

    /**
     * Copies the page's header image path into the read-only path field when the two differ, with
     * document listeners off during setText.
     */
    protected void refreshHeaderImagePath()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            String modelValue = psdl.getHeaderImagePath();
            if (!StringUtil.areEqual(modelValue, headerImagePathField.getText())) {
                DocumentListener[] actLset = GUIUtil.removeDocumentListeners(headerImagePathField);
                headerImagePathField.setText(modelValue);
                GUIUtil.restoreDocumentListeners(headerImagePathField, actLset);
            }
        }
    }

    /**
     * Compares numbers rather than strings, so a field showing "12" for a model value of 12.0 is
     * left as typed. A field that does not parse keeps the -Double.MAX_VALUE starting value, which
     * differs from any ordinary model size, so an empty or malformed field is replaced by the
     * model value formatted with NumberFormatter.format(value, 1).
     */
    protected void refreshHeaderHeight()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            double modelValueD = psdl.getHeaderImageSize();
            String fieldValue = headerHeightField.getText();
            double fieldValueD = -Double.MAX_VALUE;
            try { fieldValueD = Double.parseDouble(fieldValue); }
            catch (Exception ex) {}
            if (modelValueD != fieldValueD) {
                // The height field's document listener, added in initComponents, is removed here
                // so that writing the model value does not trigger it.
                DocumentListener[] actLset = GUIUtil.removeDocumentListeners(headerHeightField);
                headerHeightField.setText("" + NumberFormatter.format(modelValueD, 1));
                GUIUtil.restoreDocumentListeners(headerHeightField, actLset);
            }
        }
    }

    /**
     * Footer counterpart of refreshHeaderTextEnabled, updating the footer text widgets only when
     * the checkbox state changed.
     */
    protected void refreshFooterTextEnabled()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            boolean modelValue = psdl.isFooterVisible();
            if (modelValue != footerTextEnabledBox.isSelected()) {
                ActionListener[] actLset = GUIUtil.removeActionListeners(footerTextEnabledBox);
                footerTextEnabledBox.setSelected(modelValue);
                GUIUtil.restoreActionListeners(footerTextEnabledBox, actLset);
                updateFooterTextWidgets();
            }
        }
    }

    /**
     * Selects the page's footer font when it differs from the combo's current font.
     */
    protected void refreshFooterFont()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            Font modelValue = psdl.getFooterFont();
            if (!StringUtil.areEqual(footerFontBox.getSelectedFont(), modelValue)) {
                ActionListener[] actLset = GUIUtil.removeComboActionListeners(footerFontBox);
                footerFontBox.setSelectedFont(modelValue);
                GUIUtil.restoreComboActionListeners(footerFontBox, actLset);
            }
        }
    }

    /**
     * Selects the page's footer colour when it differs from the combo's current colour.
     */
    protected void refreshFooterColor()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            Color modelValue = psdl.getFooterColor();
            if (!StringUtil.areEqual(footerColorBox.getSelectedColor(), modelValue)) {
                ActionListener[] actLset = GUIUtil.removeComboActionListeners(footerColorBox);
                footerColorBox.setSelectedColor(modelValue);
                GUIUtil.restoreComboActionListeners(footerColorBox, actLset);
            }
        }
    }

    /**
     * Copies the page's footer text into the field when they differ, with its document listeners
     * off.
     */
    protected void refreshFooterText()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            String modelValue = psdl.getFooterText();
            if (!StringUtil.areEqual(footerTextField.getText(), modelValue)) {
                DocumentListener[] actLset = GUIUtil.removeDocumentListeners(footerTextField);
                footerTextField.setText(modelValue);
                GUIUtil.restoreDocumentListeners(footerTextField, actLset);
            }
        }
    }

    /**
     * Syncs the footer image checkbox and, on a change, the enabled state of the footer image
     * widgets.
     */
    protected void refreshFooterImageEnabled()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            boolean modelValue = psdl.isFooterImageVisible();
            if (modelValue != footerImageEnabledBox.isSelected()) {
                ActionListener[] actLset = GUIUtil.removeActionListeners(footerImageEnabledBox);
                footerImageEnabledBox.setSelected(modelValue);
                GUIUtil.restoreActionListeners(footerImageEnabledBox, actLset);
                updateFooterImageWidgets();
            }
        }
    }

    /**
     * Copies the page's footer image path into the read-only footer path field when they differ.
     */
    protected void refreshFooterImagePath()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            String modelValue = psdl.getFooterImagePath();
            if (!StringUtil.areEqual(modelValue, footerImagePathField.getText())) {
                DocumentListener[] actLset = GUIUtil.removeDocumentListeners(footerImagePathField);
                footerImagePathField.setText(modelValue);
                GUIUtil.restoreDocumentListeners(footerImagePathField, actLset);
            }
        }
    }

    /**
     * Same numeric comparison as refreshHeaderHeight: "8" against a model value of 8.0 is left
     * alone, while an unparsable field is rewritten from the model.
     */
    protected void refreshFooterHeight()
    {
        PrintLayoutPanel psdl = controller.getSelectedPage();
        if (psdl != null) {
            double modelValueD = psdl.getFooterImageSize();
            String fieldValue = footerHeightField.getText();
            double fieldValueD = -Double.MAX_VALUE;
            try { fieldValueD = Double.parseDouble(fieldValue); }
            catch (Exception ex) {}
            if (modelValueD != fieldValueD) {
                DocumentListener[] actLset = GUIUtil.removeDocumentListeners(footerHeightField);
                footerHeightField.setText("" + NumberFormatter.format(modelValueD, 1));
                GUIUtil.restoreDocumentListeners(footerHeightField, actLset);
            }
        }
    }

    /**
     * Page count changes need nothing from this panel; the body is empty.
     */
    @Override
    public void onPageCountChanged(PrintLayoutPanel2 board, int newCount) {}

    /**
     * Moves the page registration from the old page to the new one, loads the new page's values
     * into the widgets and then pushes them to the controller.
     */
    @Override
    public void onSelectionChanged(PrintLayoutPanel2 board, PrintLayoutPanel oldPage, PrintLayoutPanel newPage, int selectionCount) 
    {
        // oldPage is null when nothing was selected before and newPage when the selection is
        // cleared, so each is checked on its own.
        if (oldPage != null) {
            oldPage.removeListener(this);
        }
        if (newPage != null) {
            newPage.addListener((ImageBoxRenderer) this);
        }
        // Refresh must come before apply; the other way round, the controller would receive the
        // previous page's widget values instead of the new page's.
        refreshUiFromModel();
        applyUiToModel();
    }

    /**
     * Position changes affect no widget here.
     */
    @Override
    public void setPosition(PrintLayoutPanel item, double x, double y) {}

    /**
     * Ignores both arguments and rereads the selected page's background colour, so the combo shows
     * whatever the page holds now.
     */
    @Override
    public void setColor(PrintLayoutPanel item, Color c) {
        refreshBorderColor();
    }

    /**
     * Fill colour changes affect no widget here.
     */
    @Override
    public void setFillColor(PrintLayoutPanel item, Color c) {}

    /**
     * Bounds changes affect no widget here.
     */
    @Override
    public void setBounds(PrintLayoutPanel item, double x, double y, double w, double h) {}

    /**
     * The w and h arguments are not used; refreshDisplayMode reads rows and columns from the
     * selected page.
     */
    @Override
    public void setSize(PrintLayoutPanel item, int w, int h) {
        refreshDisplayMode();
    }

    /**
     * Splices val into the field at the caret and leaves the caret just after it: with text "AB",
     * caret 1 and val "x", the field becomes "AxB" with the caret at 2.
     */
    void insertTextAtCaret(JTextField field, String val)
    {
        int caretPos = field.getCaretPosition();
        String text2ins = val;
        String oldText = field.getText();
        String newText = oldText.substring(0, caretPos) + text2ins + oldText.substring(caretPos);
        // setText replaces the whole document, so the field's document listeners see the new text
        // as with typing.
        field.setText(newText);
        field.requestFocus();
        // The caret is set after setText, which would otherwise leave it wherever the document
        // replacement put it.
        field.setCaretPosition(caretPos + text2ins.length());
    }

    /**
     * Opens a file chooser limited to bmp, gif, jpg, png and tif files, starting at the path
     * currently in txt. Only an approved choice changes the field, to the chosen file's absolute
     * path; cancelling leaves it as it was. The path fields are not editable, so this is the way
     * the shown code changes them.
     */
    private void chooseImageFile(JTextField txt)
    {
        JFileChooser dlg = new JFileChooser();
        ExtensionFileFilter fltr = new ExtensionFileFilter();
        fltr.addExtension("bmp");
        fltr.addExtension("gif");
        fltr.addExtension("jpg");
        fltr.addExtension("png");
        fltr.addExtension("tif");
        fltr.setDescription("Image Files");
        dlg.setFileFilter(fltr);
        File imgFile = new File(txt.getText());
        dlg.setSelectedFile(imgFile);
        int retVal = dlg.showOpenDialog(this);
        if (retVal == javax.swing.JFileChooser.APPROVE_OPTION) {
            txt.setText(dlg.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Picks the printer named by the controller's job name, falling back to the default printer
     * when the name is empty or the lookup returns null, and stores the chosen printer's name back
     * as the job name. The page dialog starts from the selected page's format or, with no page, a
     * new one from the controller. Any exception is printed and the dialog is abandoned; with no
     * printer at all nothing is shown.
     */
    protected void showPageSetup() 
    {
        try {
            PrintService pCurService = null;
            if (controller.getJobName() != null && controller.getJobName().length()>0) {
                pCurService = PrinterLookup.findService(controller.getJobName());
            }
            if (pCurService == null) {
                pCurService = PrinterLookup.findDefaultService();
            }
            if (pCurService != null) 
            {
                // The job name is written before the dialog opens, so the default printer becomes
                // the named one even if the dialog is then cancelled.
                controller.setJobName(pCurService.getName());
                PrinterJob pj = PrinterJob.getPrinterJob();
                pj.setPrintService(pCurService);
                PageFormat pgFmt;
                if (controller.getSelectedPage() != null) {
                    pgFmt = controller.getSelectedPage().getPageFormat();
                }
                else {
                    pgFmt = controller.createPageFormat();
                }
                PageFormat newFmt = pj.pageDialog(pgFmt);
                // pageDialog returns its argument unchanged when the user cancels, so this
                // identity check skips cancelled dialogs.
                if (newFmt != pgFmt) {
                    // The new format is validated against the chosen printer before reaching the
                    // page and then the controller.
                    PageFormat vfmt = pj.validatePage(newFmt);
                    pushPageFormatToModel(vfmt);
                    pushPageFormatToController(vfmt);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enables the footer image path, browse button, height field and their labels exactly when the
     * footer image checkbox is ticked. Called from the toggle handler and, after a model-driven
     * change, from refreshFooterImageEnabled.
     */
    protected void updateFooterImageWidgets() 
    {
        footerImageLabel.setEnabled(footerImageEnabledBox.isSelected());
        footerImagePathField.setEnabled(footerImageEnabledBox.isSelected());
        footerBrowseButton.setEnabled(footerImageEnabledBox.isSelected());
        footerHeightLabel.setEnabled(footerImageEnabledBox.isSelected());
        footerHeightField.setEnabled(footerImageEnabledBox.isSelected());
        footerHeightUnitLabel.setEnabled(footerImageEnabledBox.isSelected());
    }

    /**
     * Enables the footer text field, font and colour combos, their labels and the insert button
     * exactly when the footer text checkbox is ticked.
     */
    protected void updateFooterTextWidgets() 
    {
        footerTextLabel.setEnabled(footerTextEnabledBox.isSelected());
        footerTextField.setEnabled(footerTextEnabledBox.isSelected());
        footerFontLabel.setEnabled(footerTextEnabledBox.isSelected());
        footerFontBox.setEnabled(footerTextEnabledBox.isSelected());
        footerColorLabel.setEnabled(footerTextEnabledBox.isSelected());
        footerColorBox.setEnabled(footerTextEnabledBox.isSelected());
        footerInsertButton.setEnabled(footerTextEnabledBox.isSelected());
    }

    /**
     * Enables the header image path, browse button, height field and their labels exactly when the
     * header image checkbox is ticked.
     */
    protected void updateHeaderImageWidgets() 
    {
        headerImageLabel.setEnabled(headerImageEnabledBox.isSelected());
        headerImagePathField.setEnabled(headerImageEnabledBox.isSelected());
        headerBrowseButton.setEnabled(headerImageEnabledBox.isSelected());
        headerHeightLabel.setEnabled(headerImageEnabledBox.isSelected());
        headerHeightField.setEnabled(headerImageEnabledBox.isSelected());
        headerHeightUnitLabel.setEnabled(headerImageEnabledBox.isSelected());
    }

    /**
     * Enables the header text field, font and colour combos, their labels and the insert button
     * exactly when the header text checkbox is ticked.
     */
    protected void updateHeaderTextWidgets() 
    {
        headerTextLabel.setEnabled(headerTextEnabledBox.isSelected());
        headerTextField.setEnabled(headerTextEnabledBox.isSelected());
        headerFontLabel.setEnabled(headerTextEnabledBox.isSelected());
        headerFontBox.setEnabled(headerTextEnabledBox.isSelected());
        headerColorLabel.setEnabled(headerTextEnabledBox.isSelected());
        headerColorBox.setEnabled(headerTextEnabledBox.isSelected());
        headerInsertButton.setEnabled(headerTextEnabledBox.isSelected());
    }

    // Adds one radio item per installed printer; the current job's printer (or the default one) is selected.
    protected void populatePrinterMenu(JPopupMenu popupMenu)
    {
        // Printers are listed in the order PrinterLookup returns them; an empty array leaves the
        // menu empty.
        PrintService[] pService = PrinterLookup.listServices();
        // The group lets at most one printer item be selected at a time.
        ButtonGroup bGrp = new ButtonGroup();
        for (int i=0; i<pService.length; i++) {
            String printerName = pService[i].getName();
            JRadioButtonMenuItem mi = new JRadioButtonMenuItem(printerName);
            bGrp.add(mi);
            // Each item carries its printer name into an InsertTextAction bound to this panel.
            mi.addActionListener(new InsertTextAction(this, printerName));
            // The default printer is preselected only when no job name is set; otherwise the item
            // whose name equals the job name is. With an empty job name and default printer P, P
            // is selected; with job name Q, Q is selected even when P is the default.
            if ((controller.getJobName()==null || controller.getJobName().length()==0)
                    && PrinterLookup.findDefaultService() != null
                    && printerName.equals(PrinterLookup.findDefaultService().getName())) 
            {
                mi.setSelected(true);
            }
            else if (StringUtil.areEqual(printerName, controller.getJobName())) {
                mi.setSelected(true);
            }
            else {
                mi.setSelected(false);
            }
            popupMenu.add(mi);
        }
    }

    // Creates the widgets of the main content, header and footer panels and the toolbar.
    private void initComponents() {
        // All widgets are created before any is configured, so the listeners and layouts below can
        // refer to any of them.
        mainContentPanel = new javax.swing.JPanel();
        displayModeLabel = new javax.swing.JLabel();
        borderDensityLabel = new javax.swing.JLabel();
        // The border colour combo is a ColorChooserCombo held in a ColorExComboBox field.
        borderColorBox = new ColorChooserCombo();
        displayModeBox = new imageviewer.widgets.DisplayModeChooserComboBox();
        headerPanel = new javax.swing.JPanel();
        headerImageEnabledBox = new javax.swing.JCheckBox();
        headerImageLabel = new javax.swing.JLabel();
        headerImagePathField = new javax.swing.JTextField();
        headerHeightLabel = new javax.swing.JLabel();
        headerHeightField = new javax.swing.JTextField();
        headerHeightUnitLabel = new javax.swing.JLabel();
        headerTextEnabledBox = new javax.swing.JCheckBox();
        headerTextLabel = new javax.swing.JLabel();
        headerTextField = new javax.swing.JTextField();
        headerFontBox = new com.jidesoft.combobox.FontExComboBox();
        headerFontLabel = new javax.swing.JLabel();
        headerColorLabel = new javax.swing.JLabel();
        headerColorBox = new com.jidesoft.combobox.ColorExComboBox();
        headerBrowseButton = new com.jidesoft.swing.JideButton();
        headerInsertButton = new com.jidesoft.swing.JideSplitButton();
        footerPanel = new javax.swing.JPanel();
        footerImageEnabledBox = new javax.swing.JCheckBox();
        footerImageLabel = new javax.swing.JLabel();
        footerImagePathField = new javax.swing.JTextField();
        footerHeightLabel = new javax.swing.JLabel();
        footerHeightField = new javax.swing.JTextField();
        footerHeightUnitLabel = new javax.swing.JLabel();
        footerTextEnabledBox = new javax.swing.JCheckBox();
        footerTextLabel = new javax.swing.JLabel();
        footerTextField = new javax.swing.JTextField();
        footerFontBox = new com.jidesoft.combobox.FontExComboBox();
        footerFontLabel = new javax.swing.JLabel();
        footerColorLabel = new javax.swing.JLabel();
        footerColorBox = new com.jidesoft.combobox.ColorExComboBox();
        footerBrowseButton = new com.jidesoft.swing.JideButton();
        footerInsertButton = new com.jidesoft.swing.JideSplitButton();
        mainContentButton = new com.jidesoft.swing.JideButton();
        headerButton = new com.jidesoft.swing.JideButton();
        footerButton = new com.jidesoft.swing.JideButton();
        applyAttrsButton = new com.jidesoft.swing.JideButton();
        pageFormatButton = new com.jidesoft.swing.JideSplitButton();
        printButton = new com.jidesoft.swing.JideButton();

        mainContentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("printFrame.mainContent")));

        displayModeLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.imageDispFormatLabel"));

        borderDensityLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.borderDensLabel"));

        // The combo offers only its own colour list, with no default or extra colour entries and
        // no colour value text, and starts with black selected.
        borderColorBox.setAllowDefaultColor(false);
        borderColorBox.setAllowMoreColors(false);
        borderColorBox.setColorValueVisible(false);
        borderColorBox.setSelectedColor(java.awt.Color.black);
        // User changes go through onBorderColorAction; refreshBorderColor takes this listener off
        // while it sets the colour itself.
        borderColorBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBorderColorAction(evt);
            }
        });

        // Each time the chooser is shown, onDisplayModeBoxShown gets a chance to register the
        // chooser's popup with the main content popup.
        displayModeBox.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                onDisplayModeBoxShown(evt);
            }
        });

        // Two label and combo rows, display mode above border colour, with labels and combos
        // linked to equal widths and all four linked to equal heights so the rows line up.
        GroupLayout mainContentPanelLayout = new GroupLayout(mainContentPanel);
        mainContentPanel.setLayout(mainContentPanelLayout);
        mainContentPanelLayout.setHorizontalGroup(
            mainContentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainContentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainContentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainContentPanelLayout.createSequentialGroup()
                        .addComponent(borderDensityLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(borderColorBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                    .addGroup(mainContentPanelLayout.createSequentialGroup()
                        .addComponent(displayModeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(displayModeBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        mainContentPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {borderDensityLabel, displayModeLabel});
        mainContentPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {borderColorBox, displayModeBox});

        mainContentPanelLayout.setVerticalGroup(
            mainContentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainContentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainContentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(displayModeLabel)
                    .addComponent(displayModeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainContentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(borderDensityLabel)
                    .addComponent(borderColorBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        mainContentPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {borderColorBox, borderDensityLabel, displayModeBox, displayModeLabel});

        ((DisplayModeChooserComboBox) displayModeBox).addSelectionListener(new PrintSizeListener(this));

        // The header panel has an image section and a text section, each switched on by its own
        // checkbox.
        headerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("printFrame.header.frameTitle")));

        headerImageEnabledBox.setText(ServiceLocator.getResources().getString("printFrame.header.enableHeaderImageLabel"));
        headerImageEnabledBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onHeaderImageToggled(evt);
            }
        });

        headerImageLabel.setText(ServiceLocator.getResources().getString("printFrame.header.headerImagePathnameLabel"));
        // Dependent widgets start disabled, matching the unchecked header checkboxes;
        // updateHeaderImageWidgets and updateHeaderTextWidgets enable them when a box is ticked.
        headerImageLabel.setEnabled(false);

        // The path field is read-only, so the header image path changes through the browse button.
        headerImagePathField.setEditable(false);
        headerImagePathField.setEnabled(false);
        headerImagePathField.setFocusable(true);

        headerHeightLabel.setText(ServiceLocator.getResources().getString("printFrame.header.headerImageHeightLabel"));
        headerHeightLabel.setEnabled(false);

        headerHeightField.setEnabled(false);
        headerHeightField.setFocusable(true);

        // The height entered beside this label is in millimetres.
        headerHeightUnitLabel.setText("mm");
        headerHeightUnitLabel.setEnabled(false);

        headerTextEnabledBox.setText(ServiceLocator.getResources().getString("printFrame.header.enableHeaderTextLabel"));
        headerTextEnabledBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onHeaderTextToggled(evt);
            }
        });

        headerTextLabel.setText(ServiceLocator.getResources().getString("printFrame.header.headerTextLabel"));
        headerTextLabel.setEnabled(false);

        // The header text starts as a single space; with no selected page that space is what
        // applyUiToModel sends to the controller.
        headerTextField.setText(" ");
        headerTextField.setEnabled(false);
        headerTextField.setFocusable(true);

        headerFontBox.setEnabled(false);
        // Font changes arrive as item events and are pushed to the page and the controller by
        // onHeaderFontChanged.
        headerFontBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onHeaderFontChanged(evt);
            }
        });

        headerFontLabel.setText(ServiceLocator.getResources().getString("printFrame.textFont"));
        headerFontLabel.setEnabled(false);

        headerColorLabel.setText(ServiceLocator.getResources().getString("printFrame.textColor"));
        headerColorLabel.setEnabled(false);

        headerColorBox.setEnabled(false);
        // Colour changes arrive as item events and go through onHeaderColorChanged.
        headerColorBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onHeaderColorChanged(evt);
            }
        });

        headerBrowseButton.setText(ServiceLocator.getResources().getString("printFrame.header.headerImageBrowseCaption"));
        headerBrowseButton.setFocusPainted(false);
        // The browse button opens the image chooser and then pushes the resulting path.
        headerBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onHeaderBrowseAction(evt);
            }
        });

        headerInsertButton.setText(ServiceLocator.getResources().getString("printFrame.insertDynField"));
        // Set to always drop down, so a click on the button opens its menu of insertable fields
        // filled further below.
        headerInsertButton.setAlwaysDropdown(true);

        // Header layout: the image checkbox with its path and height rows indented 21 beneath it,
        // then the text checkbox with its text and font and colour rows indented the same way.
        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(headerHeightLabel)
                            .addComponent(headerImageLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(headerPanelLayout.createSequentialGroup()
                                .addComponent(headerHeightField, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(headerHeightUnitLabel)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(headerPanelLayout.createSequentialGroup()
                                .addComponent(headerImagePathField)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(headerBrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addComponent(headerImageEnabledBox)
                        .addGap(0, 0, Short.MAX_VALUE))))
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addComponent(headerTextEnabledBox)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(headerTextLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(headerPanelLayout.createSequentialGroup()
                                .addComponent(headerFontLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(headerFontBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(headerColorLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(headerColorBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 59, Short.MAX_VALUE))
                            .addGroup(headerPanelLayout.createSequentialGroup()
                                .addComponent(headerTextField)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(headerInsertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        // Linked sizes give the three row labels one width, the font and colour combos one width
        // and the browse and insert buttons one width, so the columns align.
        headerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {headerHeightLabel, headerImageLabel, headerTextLabel});
        headerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {headerColorBox, headerFontBox});
        headerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {headerBrowseButton, headerInsertButton});

        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(headerImageEnabledBox)
                .addGap(9, 9, 9)
                .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(headerImageLabel)
                        .addComponent(headerImagePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(headerBrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(headerHeightLabel)
                    .addComponent(headerHeightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(headerHeightUnitLabel))
                .addGap(18, 18, 18)
                .addComponent(headerTextEnabledBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(headerTextLabel)
                        .addComponent(headerTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(headerInsertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(headerFontLabel)
                    .addComponent(headerFontBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(headerColorLabel)
                    .addComponent(headerColorBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The listed row widgets are linked to one height so the rows look even.
        headerPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {headerBrowseButton, headerHeightField, headerHeightLabel, headerHeightUnitLabel, headerImagePathField, headerImageLabel, headerInsertButton, headerTextField, headerTextLabel});

        // The height field's document listener is added after layout; refreshHeaderHeight removes
        // and restores it around its own setText.
        headerHeightField.getDocument().addDocumentListener(new PatientInfoChangeListener(this));

        // The text field's document listener is removed and restored by refreshHeaderText in the
        // same way.
        headerTextField.getDocument().addDocumentListener(new OverlayTextChangeListener(this));

        // The ten menu items from here on each add one insertable field to the header insert
        // button's menu, in the order added; every action object receives this panel.
        javax.swing.JMenuItem menuInsPatName = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insPatientNameCaption"));
        menuInsPatName.addActionListener(new InsertPatientNameAction(this));
        headerInsertButton.getPopupMenu().add(menuInsPatName);

        javax.swing.JMenuItem menuInsPatID = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insPatientIDCaption"));
        menuInsPatID.addActionListener(new InsertPatientIdAction(this));
        headerInsertButton.getPopupMenu().add(menuInsPatID);

        javax.swing.JMenuItem menuInsPatDOB = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insPatientBirthdateCaption"));
        menuInsPatDOB.addActionListener(new InsertPatientBirthDateAction(this));
        headerInsertButton.getPopupMenu().add(menuInsPatDOB);

        javax.swing.JMenuItem menuInsStudyDescr = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyDescrCaption"));
        menuInsStudyDescr.addActionListener(new InsertStudyDescrAction(this));
        headerInsertButton.getPopupMenu().add(menuInsStudyDescr);

        javax.swing.JMenuItem menuInsStudyDate = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyDateCaption"));
        menuInsStudyDate.addActionListener(new InsertStudyDateAction(this));
        headerInsertButton.getPopupMenu().add(menuInsStudyDate);

        javax.swing.JMenuItem menuInsStudyTime = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyTimeCaption"));
        menuInsStudyTime.addActionListener(new InsertStudyTimeAction(this));
        headerInsertButton.getPopupMenu().add(menuInsStudyTime);

        javax.swing.JMenuItem menuInsAccNum = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insAccNumCaption"));
        menuInsAccNum.addActionListener(new InsertAccNumberAction(this));
        headerInsertButton.getPopupMenu().add(menuInsAccNum);

        javax.swing.JMenuItem menuInsStudyUID = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyUIDCaption"));
        menuInsStudyUID.addActionListener(new InsertStudyUidAction(this));
        headerInsertButton.getPopupMenu().add(menuInsStudyUID);

        javax.swing.JMenuItem menuInsModality = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insModalityCaption"));
        menuInsModality.addActionListener(new InsertModalityAction(this));
        headerInsertButton.getPopupMenu().add(menuInsModality);

        javax.swing.JMenuItem menuInsSeriesDescr = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insSeriesDescrCaption"));
        menuInsSeriesDescr.addActionListener(new InsertSeriesDescrAction(this));
        headerInsertButton.getPopupMenu().add(menuInsSeriesDescr);

        // The footer panel repeats the header panel's structure with its own widgets, listeners
        // and handlers.
        footerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("printFrame.footer.frameTitle")));

        footerImageEnabledBox.setText(ServiceLocator.getResources().getString("printFrame.footer.enableFooterImageLabel"));
        footerImageEnabledBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFooterImageToggled(evt);
            }
        });

        footerImageLabel.setText(ServiceLocator.getResources().getString("printFrame.footer.footerImagePathnameLabel"));
        // Footer dependent widgets also start disabled, matching the unchecked footer checkboxes.
        footerImageLabel.setEnabled(false);

        // The footer image path is read-only as well and changes through the footer browse button.
        footerImagePathField.setEditable(false);
        footerImagePathField.setEnabled(false);
        footerImagePathField.setFocusable(true);

        footerHeightLabel.setText(ServiceLocator.getResources().getString("printFrame.footer.footerImageHeightLabel"));
        footerHeightLabel.setEnabled(false);

        footerHeightField.setEnabled(false);
        footerHeightField.setFocusable(true);

        footerHeightUnitLabel.setText("mm");
        footerHeightUnitLabel.setEnabled(false);

        footerTextEnabledBox.setText(ServiceLocator.getResources().getString("printFrame.footer.enableFooterTextLabel"));
        footerTextEnabledBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFooterTextToggled(evt);
            }
        });

        footerTextLabel.setText(ServiceLocator.getResources().getString("printFrame.footer.footerTextLabel"));
        footerTextLabel.setEnabled(false);

        // The footer text also starts as a single space.
        footerTextField.setText(" ");
        footerTextField.setEnabled(false);
        footerTextField.setFocusable(true);

        footerFontBox.setEnabled(false);
        footerFontBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onFooterFontChanged(evt);
            }
        });

        footerFontLabel.setText(ServiceLocator.getResources().getString("printFrame.textFont"));
        footerFontLabel.setEnabled(false);

        footerColorLabel.setText(ServiceLocator.getResources().getString("printFrame.textColor"));
        footerColorLabel.setEnabled(false);

        footerColorBox.setEnabled(false);
        footerColorBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onFooterColorChanged(evt);
            }
        });

        footerBrowseButton.setText(ServiceLocator.getResources().getString("printFrame.footer.footerImageBrowseCaption"));
        footerBrowseButton.setFocusPainted(false);
        footerBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFooterBrowseAction(evt);
            }
        });

        footerInsertButton.setText(ServiceLocator.getResources().getString("printFrame.insertDynField"));
        footerInsertButton.setAlwaysDropdown(true);

        // The footer layout mirrors the header layout, with the same 21 indent under each
        // checkbox.
        GroupLayout footerPanelLayout = new GroupLayout(footerPanel);
        footerPanel.setLayout(footerPanelLayout);
        footerPanelLayout.setHorizontalGroup(
            footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(footerPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(footerPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(footerHeightLabel)
                            .addComponent(footerImageLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(footerPanelLayout.createSequentialGroup()
                                .addComponent(footerHeightField, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(footerHeightUnitLabel)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(footerPanelLayout.createSequentialGroup()
                                .addComponent(footerImagePathField)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(footerBrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                    .addGroup(footerPanelLayout.createSequentialGroup()
                        .addComponent(footerImageEnabledBox)
                        .addGap(0, 0, Short.MAX_VALUE))))
            .addGroup(footerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(footerPanelLayout.createSequentialGroup()
                        .addComponent(footerTextEnabledBox)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(footerPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(footerTextLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(footerPanelLayout.createSequentialGroup()
                                .addComponent(footerFontLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(footerFontBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(footerColorLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(footerColorBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 47, Short.MAX_VALUE))
                            .addGroup(footerPanelLayout.createSequentialGroup()
                                .addComponent(footerTextField)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(footerInsertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        footerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {footerBrowseButton, footerInsertButton});
        footerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {footerHeightLabel, footerImageLabel, footerTextLabel});
        footerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {footerColorBox, footerFontBox});

        footerPanelLayout.setVerticalGroup(
            footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(footerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(footerImageEnabledBox)
                .addGap(9, 9, 9)
                .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(footerImageLabel)
                        .addComponent(footerImagePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(footerBrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(footerHeightLabel)
                    .addComponent(footerHeightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(footerHeightUnitLabel))
                .addGap(18, 18, 18)
                .addComponent(footerTextEnabledBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(footerTextLabel)
                        .addComponent(footerTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(footerInsertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(footerFontLabel)
                    .addComponent(footerFontBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(footerColorLabel)
                    .addComponent(footerColorBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // This vertical link also covers the footer font and colour combos and their labels.
        footerPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {footerBrowseButton, footerHeightField, footerHeightLabel, footerHeightUnitLabel, footerImagePathField, footerImageLabel, footerInsertButton, footerColorBox, footerColorLabel, footerTextField, footerFontBox, footerFontLabel, footerTextLabel});

        // refreshFooterHeight removes and restores this document listener around its own setText.
        footerHeightField.getDocument().addDocumentListener(new PatientInfoChangeListenerAlt(this));

        // refreshFooterText removes and restores this document listener in the same way.
        footerTextField.getDocument().addDocumentListener(new OverlayTextChangeListenerAlt(this));

        // The ten footer items repeat the header captions, each with its own action object bound
        // to this panel.
        javax.swing.JMenuItem menuFooterInsPatName = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insPatientNameCaption"));
        menuFooterInsPatName.addActionListener(new InsertPatientNameSecondaryAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsPatName);

        javax.swing.JMenuItem menuFooterInsPatID = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insPatientIDCaption"));
        menuFooterInsPatID.addActionListener(new InsertPatientIdSecondaryAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsPatID);

        javax.swing.JMenuItem menuFooterInsPatDOB = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insPatientBirthdateCaption"));
        menuFooterInsPatDOB.addActionListener(new InsertPatientBirthDateSecondaryAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsPatDOB);

        javax.swing.JMenuItem menuFooterInsStudyDescr = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyDescrCaption"));
        menuFooterInsStudyDescr.addActionListener(new InsertStudyDescrSecondaryAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsStudyDescr);

        javax.swing.JMenuItem menuFooterInsStudyDate = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyDateCaption"));
        menuFooterInsStudyDate.addActionListener(new InsertStudyDateSecondaryAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsStudyDate);

        javax.swing.JMenuItem menuFooterInsStudyTime = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyTimeCaption"));
        menuFooterInsStudyTime.addActionListener(new StudyTimeAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsStudyTime);

        javax.swing.JMenuItem menuFooterInsAccNum = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insAccNumCaption"));
        menuFooterInsAccNum.addActionListener(new AccNumberAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsAccNum);

        javax.swing.JMenuItem menuFooterInsStudyUID = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insStudyUIDCaption"));
        menuFooterInsStudyUID.addActionListener(new StudyUidAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsStudyUID);

        javax.swing.JMenuItem menuFooterInsModality = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insModalityCaption"));
        menuFooterInsModality.addActionListener(new ModalityAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsModality);

        javax.swing.JMenuItem menuFooterInsSeriesDescr = new javax.swing.JMenuItem(ServiceLocator.getResources().getString("printFrame.insSeriesDescrCaption"));
        menuFooterInsSeriesDescr.addActionListener(new SeriesDescrAction(this));
        footerInsertButton.getPopupMenu().add(menuFooterInsSeriesDescr);

        // The icons come from the static initializer, which has already run by the time any
        // instance is built.
        mainContentButton.setIcon(pageContentIcon);
        mainContentButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.mainContent"));
        mainContentButton.setFocusPainted(false);
        // The three section buttons each toggle their popup on click.
        mainContentButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showMainContentPopup(evt);
            }
        });

        headerButton.setIcon(pageHeaderIcon);
        headerButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.header.frameTitle"));
        headerButton.setFocusPainted(false);
        headerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHeaderPopup(evt);
            }
        });

        footerButton.setIcon(pageFooterIcon);
        footerButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.footer.frameTitle"));
        footerButton.setFocusPainted(false);
        footerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showFooterPopup(evt);
            }
        });

        applyAttrsButton.setIcon(applyAttrsIcon);
        // Applies the selected page's settings to all pages through onApplyAttrsAction.
        applyAttrsButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.applyAttrsToAllPages"));
        applyAttrsButton.setFocusPainted(false);
        applyAttrsButton.setMargin(new java.awt.Insets(3, 6, 3, 6));
        applyAttrsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onApplyAttrsAction(evt);
            }
        });

        // A click on the main part of the split button opens page setup; its dropdown holds the
        // printer list filled just below.
        pageFormatButton.setIcon(pageFormatIcon);
        pageFormatButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.pageFormat"));
        pageFormatButton.setMargin(new java.awt.Insets(3, 6, 3, 6));
        pageFormatButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPageSetupAction(evt);
            }
        });

        // The printer list is built once here, the only call of populatePrinterMenu in this class.
        populatePrinterMenu(pageFormatButton.getPopupMenu());

        printButton.setIcon(printerIcon);
        printButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.proceedToPrint"));
        printButton.setFocusPainted(false);
        printButton.setMargin(new java.awt.Insets(3, 6, 3, 6));
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPrintAction(evt);
            }
        });

        // Toolbar layout: a leading gap of at least 400 that grows with the width pushes all six
        // buttons to the right edge, with 18 gaps setting the apply button apart from the section
        // buttons and from the page format and print pair.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(400, Short.MAX_VALUE)
                .addComponent(mainContentButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(headerButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(footerButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(applyAttrsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(pageFormatButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(printButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All six buttons share one row with a gap of 4 above and below.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(applyAttrsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(footerButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(headerButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(mainContentButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(printButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pageFormatButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4))
        );
        // The six buttons are linked to one height.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {mainContentButton, footerButton, pageFormatButton, headerButton, printButton, applyAttrsButton});
    }

    /**
     * The page is updated before the controller, the same order every change handler in this class
     * uses.
     */
    private void onBorderColorAction(java.awt.event.ActionEvent evt)
    {
        pushBorderColorToModel();
        pushBorderColorToController();
    }

    /**
     * Builds a progress dialog owned by the screen panel's frame, with title and status text from
     * the resources, and hands it through a ProgressHandler to the viewer's print command together
     * with the screen panel and the controller. This method does not show the dialog itself.
     */
    void onPrintAction(java.awt.event.ActionEvent evt)
    {
        ImageViewer imgViewer = controller.getContext().getViewer();
        ScreenPanel scrPanel = controller.getContext().getScreenPanel();
        ProgressDialog pdlg = new ProgressDialog(scrPanel.getOwnerFrame(),
                ServiceLocator.getResources().getString("normalPrint.progrTitle"), 
                ServiceLocator.getResources().getString("normalPrint.progrStatus"), false, null);
        // Document modality blocks input to the windows of the owner's document while leaving
        // other top-level documents usable.
        pdlg.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        ProgressHandler hdl = new ProgressHandler(this, pdlg);
        imgViewer.getToolCommands().print(scrPanel, controller, hdl);
    }

    void onPageSetupAction(java.awt.event.ActionEvent evt)
    {
        showPageSetup();
    }

    /**
     * Copies the selected page's settings into every page, the selected one included, by index
     * from 0 to getPageCount() - 1. Nothing happens when no page is selected.
     */
    private void onApplyAttrsAction(java.awt.event.ActionEvent evt)
    {
        PrintLayoutPanel psdlSrc = controller.getSelectedPage();
        if (psdlSrc != null) {
            for (int i=0; i<controller.getPageCount(); i++) {
                PrintLayoutPanel psdlDst = controller.getPage(i);
                psdlDst.copySettings(psdlSrc);
            }
        }
    }

    /**
     * Runs both pushes after the chooser closes, whether or not a file was approved; on cancel
     * they resend the unchanged path.
     */
    final void onHeaderBrowseAction(java.awt.event.ActionEvent evt)
    {
        chooseImageFile(headerImagePathField);
        pushHeaderImagePathToModel();
        pushHeaderImagePathToController();
    }

    /**
     * Item events from the header colour combo push the current colour to the page and then the
     * controller.
     */
    void onHeaderColorChanged(java.awt.event.ItemEvent evt)
    {
        pushHeaderColorToModel();
        pushHeaderColorToController();
    }

    /**
     * Item events from the header font combo push the current font to the page and then the
     * controller.
     */
    void onHeaderFontChanged(java.awt.event.ItemEvent evt)
    {
        pushHeaderFontToModel();
        pushHeaderFontToController();
    }

    /**
     * Item events from the footer font combo push the current font to the page and then the
     * controller.
     */
    void onFooterFontChanged(java.awt.event.ItemEvent evt)
    {
        pushFooterFontToModel();
        pushFooterFontToController();
    }

    /**
     * Item events from the footer colour combo push the current colour to the page and then the
     * controller.
     */
    void onFooterColorChanged(java.awt.event.ItemEvent evt)
    {
        pushFooterColorToModel();
        pushFooterColorToController();
    }

    /**
     * Enables or disables the header text widgets first, then stores the checkbox state in the
     * page and the controller.
     */
    final void onHeaderTextToggled(java.awt.event.ActionEvent evt)
    {
        updateHeaderTextWidgets();
        pushHeaderTextEnabledToModel();
        pushHeaderTextEnabledToController();
    }

    /**
     * Updates the header image widgets, then pushes the checkbox state to the page and the
     * controller.
     */
    final void onHeaderImageToggled(java.awt.event.ActionEvent evt)
    {
        updateHeaderImageWidgets();
        pushHeaderImageEnabledToModel();
        pushHeaderImageEnabledToController();
    }

    /**
     * Updates the footer image widgets, then pushes the checkbox state to the page and the
     * controller.
     */
    final void onFooterImageToggled(java.awt.event.ActionEvent evt)
    {
        updateFooterImageWidgets();
        pushFooterImageEnabledToModel();
        pushFooterImageEnabledToController();
    }

    /**
     * Updates the footer text widgets, then pushes the checkbox state to the page and the
     * controller.
     */
    final void onFooterTextToggled(java.awt.event.ActionEvent evt)
    {
        updateFooterTextWidgets();
        pushFooterTextEnabledToModel();
        pushFooterTextEnabledToController();
    }

    /**
     * Same flow as the header browse: choose a file, then push the path whether or not it changed.
     */
    final void onFooterBrowseAction(java.awt.event.ActionEvent evt)
    {
        chooseImageFile(footerImagePathField);
        pushFooterImagePathToModel();
        pushFooterImagePathToController();
    }

    /**
     * Toggles the popup: hides it if shown, otherwise opens it just below the button with its
     * right edge at the button's right edge. A 40-wide button at screen x 800 and a 300-wide panel
     * give x = 800 - (300 - 40) = 540, so the popup spans 540 to 840.
     */
    final void showMainContentPopup(java.awt.event.ActionEvent evt)
    {
        // Owner, resize and move settings are set again on every click, before the visibility
        // check.
        mainContentPopup.setOwner(mainContentButton);
        mainContentPopup.setResizable(true);
        mainContentPopup.setMovable(true);
        if (mainContentPopup.isPopupVisible()) {
            mainContentPopup.hidePopup();
        } else {
            Point loc = mainContentButton.getLocation();
            // getLocation returns a new Point in the parent's coordinates, so converting it to
            // screen coordinates does not move the button.
            SwingUtilities.convertPointToScreen(loc, mainContentButton.getParent());
            mainContentPopup.showPopup(
                (int)(loc.x - (mainContentPanel.getPreferredSize().getWidth() - mainContentButton.getWidth())),
                loc.y + mainContentButton.getHeight(), mainContentButton);
        }
    }

    /**
     * Same toggle and right-aligned placement as the main content popup, using the header panel's
     * preferred width.
     */
    final void showHeaderPopup(java.awt.event.ActionEvent evt)
    {
        headerPopup.setOwner(headerButton);
        headerPopup.setResizable(true);
        headerPopup.setMovable(true);
        if (headerPopup.isPopupVisible()) {
            headerPopup.hidePopup();
        } else {
            Point loc = headerButton.getLocation();
            SwingUtilities.convertPointToScreen(loc, headerButton.getParent());
            headerPopup.showPopup(
                (int)(loc.x - (headerPanel.getPreferredSize().getWidth() - headerButton.getWidth())),
                loc.y + headerButton.getHeight(), headerButton);
        }
    }

    /**
     * Same toggle and right-aligned placement, using the footer panel's preferred width.
     */
    final void showFooterPopup(java.awt.event.ActionEvent evt) {
        footerPopup.setOwner(footerButton);
        footerPopup.setResizable(true);
        footerPopup.setMovable(true);
        if (footerPopup.isPopupVisible()) {
            footerPopup.hidePopup();
        } else {
            Point loc = footerButton.getLocation();
            SwingUtilities.convertPointToScreen(loc, footerButton.getParent());
            footerPopup.showPopup(
                    (int) (loc.x - (footerPanel.getPreferredSize().getWidth() - footerButton.getWidth())),
                    loc.y + footerButton.getHeight(), footerButton);
        }
    }

    // Keeps the main content popup open while the display mode chooser's own popup is used.
    void onDisplayModeBoxShown(java.awt.event.ComponentEvent evt)
    {
        // Registration waits until the chooser reports itself initialized; this check runs again
        // on every later componentShown event.
        if (((DisplayModeChooserComboBox) displayModeBox).isInitialized()) {
            mainContentPopup.addExcludedComponent(((DisplayModeChooserComboBox) displayModeBox).getPopup());
        }
    }

    private JideButton applyAttrsButton;
    private ColorExComboBox borderColorBox;
    private JLabel borderDensityLabel;
    private JLabel displayModeLabel;
    /**
     * Declared as JComboBox but created as a DisplayModeChooserComboBox, which is why every use
     * casts it.
     */
    private JComboBox displayModeBox;
    private JideButton footerBrowseButton;
    private JideButton footerButton;
    private JCheckBox footerImageEnabledBox;
    private JTextField footerImagePathField;
    private JLabel footerHeightLabel;
    private JTextField footerHeightField;
    private ColorExComboBox footerColorBox;
    private JLabel footerColorLabel;
    private JLabel footerFontLabel;
    private JLabel footerImageLabel;
    private JideSplitButton footerInsertButton;
    private JPanel footerPanel;
    private JLabel footerHeightUnitLabel;
    /**
     * Package-visible, unlike most widget fields, as are headerTextField and printButton.
     */
    JTextField footerTextField;
    private JLabel footerTextLabel;
    private JCheckBox footerTextEnabledBox;
    private FontExComboBox footerFontBox;
    private JideButton headerBrowseButton;
    private JideButton headerButton;
    private JCheckBox headerImageEnabledBox;
    private JTextField headerImagePathField;
    private JLabel headerHeightLabel;
    private JTextField headerHeightField;
    private ColorExComboBox headerColorBox;
    private JLabel headerColorLabel;
    private JLabel headerFontLabel;
    private JLabel headerImageLabel;
    private JideSplitButton headerInsertButton;
    private JPanel headerPanel;
    private JLabel headerHeightUnitLabel;
    JTextField headerTextField;
    private JLabel headerTextLabel;
    private JCheckBox headerTextEnabledBox;
    private FontExComboBox headerFontBox;
    private JPanel mainContentPanel;
    private JideButton mainContentButton;
    private JideSplitButton pageFormatButton;
    JideButton printButton;
    
    /**
     * Shared by all instances and built once by the static initializer at the end of the class.
     */
    public static final SVGIcon pageContentIcon;
    public static final SVGIcon pageHeaderIcon;
    public static final SVGIcon pageFooterIcon;
    public static final SVGIcon applyAttrsIcon;
    public static final SVGIcon pageFormatIcon;
    public static final SVGIcon printerIcon;
    /**
     * Created by initPopups and toggled by the three show methods.
     */
    protected JidePopup mainContentPopup;
    protected JidePopup headerPopup;
    protected JidePopup footerPopup;
    /**
     * Set once by the constructor; every push and refresh reaches the pages through its
     * getSelectedPage, which may return null.
     */
    protected PrintLayoutPanel2 controller;

    static {
        // All six icons get the same square preferred size from GUIUtil.getLargeIconSize and share
        // this one Dimension object.
        Dimension d = new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize());
        pageContentIcon = GUIUtil.loadSvgIcon("PrintPageContentConfig.svg");
        pageContentIcon.setPreferredSize(d);
        pageHeaderIcon = GUIUtil.loadSvgIcon("PrintPageHeaderConfig.svg");
        pageHeaderIcon.setPreferredSize(d);
        pageFooterIcon = GUIUtil.loadSvgIcon("PrintPageFooterConfig.svg");
        pageFooterIcon.setPreferredSize(d);
        applyAttrsIcon = GUIUtil.loadSvgIcon("PrintApplyPageAttrsToAllPages.svg");
        applyAttrsIcon.setPreferredSize(d);
        pageFormatIcon = GUIUtil.loadSvgIcon("PrintPageFormat.svg");
        pageFormatIcon.setPreferredSize(d);
        printerIcon = GUIUtil.loadSvgIcon("Printer.svg");
        printerIcon.setPreferredSize(d);
    }
}
