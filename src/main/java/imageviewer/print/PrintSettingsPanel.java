/*
 * Builds a print-settings panel with three buttons and a movable popup that holds a grid of
 * film-box controls, and keeps those controls in step with a page controller and its selected
 * page. Control handlers write in one or both directions: the apply methods write to the selected
 * PrintLayoutPanel, and the set methods write to the PrintLayoutPanel2 controller. In the other
 * direction, updateViewFromModel copies the selected page's values back into the controls with
 * their listeners detached. It runs on construction, on a selection change, and from the
 * ImageBoxRenderer callbacks that the selected page fires. Callers attach and detach the panel's
 * controller and page registrations through addListeners and removeListeners.
 */
package imageviewer.print;

import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.ColorChooserCombo;
import imageviewer.widgets.DisplayModeChooserComboBox;
import imageviewer.widgets.SizeListener;
import elrono.util.StringUtil;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as a PrintLayoutListener on the controller, to follow page selection, and as an
 * ImageBoxRenderer on the selected page, to refresh controls when that page changes. The renderer
 * callbacks ignore their page argument and reread the controller's selected page.
 */
public class PrintSettingsPanel extends JPanel implements ImageBoxRenderer, PrintLayoutListener {

    /**
     * Button icons shared by all instances; the static block loads each SVG once, when the class
     * is initialized.
     */
    public static final SVGIcon contentIcon;
    public static final SVGIcon applyAllIcon;
    public static final SVGIcon printIcon;
    static {
        // Width and height are both the large icon size, so all three icons are square.
        Dimension prefSize = new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize());
        contentIcon = GUIUtil.loadSvgIcon("PrintPageContentConfig.svg");
        contentIcon.setPreferredSize(prefSize);
        applyAllIcon = GUIUtil.loadSvgIcon("PrintApplyPageAttrsToAllPages.svg");
        applyAllIcon.setPreferredSize(prefSize);
        printIcon = GUIUtil.loadSvgIcon("Printer.svg");
        printIcon.setPreferredSize(prefSize);
    }

    /**
     * Popup that holds filmBoxPanel; it is built once in the constructor and toggled by the
     * content button.
     */
    protected JidePopup popup;
    /**
     * Holds the pages, the selection and the controller-level defaults; every apply and update
     * method reads its selected page, which may be null.
     */
    protected PrintLayoutPanel2 controller;

    /**
     * The order is required: buildPopup adds filmBoxPanel, which buildComponents creates, and both
     * update calls read the controls built there. updateViewFromModel first loads the selected
     * page's values, if a page is selected. updateModelFromView then pushes the display mode,
     * orientation, film size and both colors to the controller, so with no selection the
     * controller gets the built-in defaults such as A4 and black. No listeners are registered
     * here; callers must call addListeners.
     */
    public PrintSettingsPanel(PrintLayoutPanel2 controller) {
        this.controller = controller;
        buildComponents();
        buildPopup();
        updateViewFromModel();
        updateModelFromView();
    }

    /**
     * Undoes addListeners, detaching the renderer from whichever page is selected at the time of
     * the call; pages selected earlier are detached by onSelectionChanged.
     */
    public void removeListeners() {
        controller.removeListener(this);
        if (controller.getSelectedPage() != null) {
            controller.getSelectedPage().removeListener(this);
        }
    }

    /**
     * Registers with the controller for selection and page-count events and, if a page is
     * selected, with that page in its ImageBoxRenderer role, so the page's color, position and
     * size callbacks refresh the matching controls.
     */
    public void addListeners() {
        controller.addListener(this);
        if (controller.getSelectedPage() != null) {
            controller.getSelectedPage().addListener((ImageBoxRenderer) this);
        }
    }

    /**
     * The popup is focusable and movable and shows filmBoxPanel filling its content pane;
     * onContentButtonClicked later sets its owner and makes it resizable.
     */
    private void buildPopup() {
        popup = new JidePopup();
        popup.setFocusable(true);
        popup.setMovable(true);
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(filmBoxPanel, BorderLayout.CENTER);
    }

    /**
     * Pushes only the five controller-level settings from the controls. Trim, magnification,
     * smoothing, the two spinners and the note exist per page only, so they are absent here. Each
     * color setter writes only when the chosen color differs from the controller's.
     */
    protected final void updateModelFromView() {
        setModelDisplayMode();
        setOrientation();
        setFilmSize();
        setBorderColor();
        setEmptyImageColor();
    }

    /**
     * Sets the chooser's grid on the selected page, or does nothing when no page is selected; the
     * cast holds because displayModeCombo is always created as a DisplayModeChooserComboBox.
     */
    protected void applyDisplayMode() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setGrid(((DisplayModeChooserComboBox) displayModeCombo).getColumns(),
                    ((DisplayModeChooserComboBox) displayModeCombo).getRows());
        }
    }

    /**
     * Controller-side counterpart of applyDisplayMode; it records the chosen columns and rows
     * whether or not a page is selected.
     */
    protected void setModelDisplayMode() {
        controller.setColumnsAndRows(((DisplayModeChooserComboBox) displayModeCombo).getColumns(),
                ((DisplayModeChooserComboBox) displayModeCombo).getRows());
    }

    /**
     * Does nothing without a selected page; onOrientationSelected follows it with setOrientation
     * so the controller gets the same index.
     */
    protected void applyOrientation() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setOrientation(orientationCombo.getSelectedIndex());
        }
    }

    /**
     * Stores the orientation index on the controller even when no page is selected.
     */
    protected void setOrientation() {
        controller.setOrientation(orientationCombo.getSelectedIndex());
    }

    /**
     * The index into the film-size list built in buildComponents goes straight to
     * setStandardPaper, so reordering that list changes the paper that every stored index means.
     */
    protected void applyFilmSize() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setStandardPaper(filmSizeCombo.getSelectedIndex());
        }
    }

    /**
     * Controller-level copy of the film-size index; onFilmSizeSelected calls applyFilmSize first
     * and then this.
     */
    protected void setFilmSize() {
        controller.setPaperSize(filmSizeCombo.getSelectedIndex());
    }

    /**
     * The chooser labelled as border density drives the page's background color. The write is
     * skipped when StringUtil.areEqual finds the colors equal, so picking the color already in use
     * sends no page update.
     */
    protected void applyBorderColor() {
        Color color = borderColorChooser.getSelectedColor();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null && !StringUtil.areEqual(color, layout.getBackgroundColor())) {
            layout.setBackgroundColor(color);
        }
    }

    /**
     * Makes the same comparison against the controller's background color, so an unchanged choice
     * never calls setBackgroundColor.
     */
    protected void setBorderColor() {
        Color color = borderColorChooser.getSelectedColor();
        if (!StringUtil.areEqual(color, controller.getBackgroundColor())) {
            controller.setBackgroundColor(color);
        }
    }

    /**
     * The empty-image chooser drives the page's border color, and it writes only when the color
     * differs from the page's current one.
     */
    protected void applyEmptyImageColor() {
        Color color = emptyImageColorChooser.getSelectedColor();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null && !StringUtil.areEqual(color, layout.getBorderColor())) {
            layout.setBorderColor(color);
        }
    }

    /**
     * Controller-level counterpart, compared against the controller's border color.
     */
    protected void setEmptyImageColor() {
        Color color = emptyImageColorChooser.getSelectedColor();
        if (!StringUtil.areEqual(color, controller.getBorderColor())) {
            controller.setBorderColor(color);
        }
    }

    /**
     * The literal NO or YES string from the trim combo goes unchanged to setScaleMode; no
     * controller-level counterpart exists, so this setting lives on the page only.
     */
    protected void applyTrim() {
        String trim = (String) trimCombo.getSelectedItem();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setScaleMode(trim);
        }
    }

    /**
     * Passes the selected interpolation name, for example CUBIC, to the page.
     */
    protected void applyMagnification() {
        String magn = (String) magnifTypeCombo.getSelectedItem();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setInterpolation(magn);
        }
    }

    /**
     * Passes SMOOTH, MEDIUM or SHARP to the page's smoothing setting.
     */
    protected void applySmooth() {
        String smooth = (String) smoothCombo.getSelectedItem();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setSmoothing(smooth);
        }
    }

    /**
     * The cast to Integer holds because buildComponents leaves the spinner's default number model
     * in place. The value is stored through setRotation, and updateMinDensityView reads it back
     * through getRotation, so the two stay paired.
     */
    protected void applyMinDensity() {
        int minDens = ((Integer) minDensSpinner.getValue()).intValue();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setRotation(minDens);
        }
    }

    /**
     * Same pattern for the second spinner, paired with setResolution and getResolution.
     */
    protected void applyMaxDensity() {
        int resol = ((Integer) maxDensSpinner.getValue()).intValue();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setResolution(resol);
        }
    }

    /**
     * Runs on every document edit, so each keystroke stores the trimmed field text as the page
     * note, and a field holding only spaces stores an empty note. Only the stored value is
     * trimmed; the text in the field is left as typed.
     */
    protected void applyConfigInfo() {
        String note = configInfoField.getText().trim();
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            layout.setNote(note);
        }
    }

    // Listeners are detached while a control is synchronized, so the model is not written back.
    protected final void updateViewFromModel() {
        // Each update method reads the selected page and returns early when none is selected, so
        // with no selection every control keeps its current value.
        updateDisplayModeView();
        updateOrientationView();
        updateFilmSizeView();
        updateBorderColorView();
        updateEmptyImageColorView();
        updateTrimView();
        updateMagnificationView();
        updateSmoothView();
        updateMinDensityView();
        updateMaxDensityView();
        updateConfigInfoView();
    }

    /**
     * Rewrites the grid chooser only when its size differs from the page's, and detaches the
     * combo's action listeners during setGridSize, restoring them afterwards.
     */
    protected void updateDisplayModeView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            if (((DisplayModeChooserComboBox) displayModeCombo).getColumns() != layout.getRows()
                    || ((DisplayModeChooserComboBox) displayModeCombo).getRows() != layout.getColumns()) {
                ActionListener[] listeners = GUIUtil.removeComboActionListeners(displayModeCombo);
                ((DisplayModeChooserComboBox) displayModeCombo).setGridSize(layout.getRows(), layout.getColumns());
                GUIUtil.restoreComboActionListeners(displayModeCombo, listeners);
            }
        }
    }

    /**
     * Selects the page's orientation index only when it differs. Detaching the action listeners
     * keeps setSelectedIndex from reaching onOrientationSelected, which would write the value back
     * to the page and the controller.
     */
    protected void updateOrientationView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null && layout.getOrientation() != orientationCombo.getSelectedIndex()) {
            ActionListener[] listeners = GUIUtil.removeComboActionListeners(orientationCombo);
            orientationCombo.setSelectedIndex(layout.getOrientation());
            GUIUtil.restoreComboActionListeners(orientationCombo, listeners);
        }
    }

    /**
     * Same guarded refresh for the film size: an equal index leaves the combo alone, and a
     * different one is selected without firing onFilmSizeSelected.
     */
    protected void updateFilmSizeView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null && filmSizeCombo.getSelectedIndex() != layout.getStandardPaperIndex()) {
            ActionListener[] listeners = GUIUtil.removeComboActionListeners(filmSizeCombo);
            filmSizeCombo.setSelectedIndex(layout.getStandardPaperIndex());
            GUIUtil.restoreComboActionListeners(filmSizeCombo, listeners);
        }
    }

    /**
     * Shows the page's background color, mirroring applyBorderColor; equal colors are skipped so
     * the chooser's selection is not reset needlessly.
     */
    protected void updateBorderColorView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            Color color = layout.getBackgroundColor();
            if (!StringUtil.areEqual(borderColorChooser.getSelectedColor(), color)) {
                ActionListener[] listeners = GUIUtil.removeComboActionListeners(borderColorChooser);
                borderColorChooser.setSelectedColor(color);
                GUIUtil.restoreComboActionListeners(borderColorChooser, listeners);
            }
        }
    }

    /**
     * Mirrors applyEmptyImageColor by showing the page's border color.
     */
    protected void updateEmptyImageColorView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            Color color = layout.getBorderColor();
            if (!StringUtil.areEqual(emptyImageColorChooser.getSelectedColor(), color)) {
                ActionListener[] listeners = GUIUtil.removeComboActionListeners(emptyImageColorChooser);
                emptyImageColorChooser.setSelectedColor(color);
                GUIUtil.restoreComboActionListeners(emptyImageColorChooser, listeners);
            }
        }
    }

    /**
     * Unlike the guarded refreshes above, the trim, magnification and smoothing combos are
     * reselected every time. If the page returns a string that is not in the model,
     * setSelectedItem on a non-editable combo keeps the current selection.
     */
    protected void updateTrimView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            ActionListener[] listeners = GUIUtil.removeComboActionListeners(trimCombo);
            trimCombo.setSelectedItem(layout.getScaleMode());
            GUIUtil.restoreComboActionListeners(trimCombo, listeners);
        }
    }

    /**
     * Reselects the page's interpolation name with listeners detached, so onMagnificationSelected
     * does not fire.
     */
    protected void updateMagnificationView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            ActionListener[] listeners = GUIUtil.removeComboActionListeners(magnifTypeCombo);
            magnifTypeCombo.setSelectedItem(layout.getInterpolation());
            GUIUtil.restoreComboActionListeners(magnifTypeCombo, listeners);
        }
    }

    /**
     * Reselects the page's smoothing name the same way.
     */
    protected void updateSmoothView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            ActionListener[] listeners = GUIUtil.removeComboActionListeners(smoothCombo);
            smoothCombo.setSelectedItem(layout.getSmoothing());
            GUIUtil.restoreComboActionListeners(smoothCombo, listeners);
        }
    }

    /**
     * The spinner's change listeners are removed around setValue; otherwise the loaded value would
     * go straight back to the page through applyMinDensity.
     */
    protected void updateMinDensityView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            ChangeListener[] listeners = GUIUtil.removeSpinnerChangeListeners(minDensSpinner);
            minDensSpinner.setValue(new Integer(layout.getRotation()));
            GUIUtil.restoreSpinnerChangeListeners(minDensSpinner, listeners);
        }
    }

    /**
     * Shows the page's resolution in the second spinner with its change listeners detached.
     */
    protected void updateMaxDensityView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            ChangeListener[] listeners = GUIUtil.removeSpinnerChangeListeners(maxDensSpinner);
            maxDensSpinner.setValue(new Integer(layout.getResolution()));
            GUIUtil.restoreSpinnerChangeListeners(maxDensSpinner, listeners);
        }
    }

    /**
     * Detaching the document listeners matters here, because setText raises document events that
     * would otherwise call applyConfigInfo and store the text back to the page while it is being
     * loaded.
     */
    protected void updateConfigInfoView() {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            DocumentListener[] listeners = GUIUtil.removeDocumentListeners(configInfoField);
            configInfoField.setText(layout.getNote());
            GUIUtil.restoreDocumentListeners(configInfoField, listeners);
        }
    }

    /**
     * Creates every control, fills the combo models and defaults, and wires each control to its
     * handler. It then lays out two GroupLayouts: one for filmBoxPanel, which is shown in the
     * popup, and one for this panel, which holds only the three buttons. Each default is set
     * before its listener is added, so construction fires no handler.
     */
    private void buildComponents() {
        filmBoxPanel = new JPanel();
        displayFormatLabel = new JLabel();
        filmSizeLabel = new JLabel();
        filmSizeCombo = new JComboBox<>();
        orientationLabel = new JLabel();
        orientationCombo = new JComboBox<>();
        magnifTypeLabel = new JLabel();
        magnifTypeCombo = new JComboBox<>();
        smoothLabel = new JLabel();
        smoothCombo = new JComboBox<>();
        borderDensLabel = new JLabel();
        emptyImageDensLabel = new JLabel();
        minDensLabel = new JLabel();
        minDensSpinner = new JSpinner();
        maxDensLabel = new JLabel();
        maxDensSpinner = new JSpinner();
        trimLabel = new JLabel();
        trimCombo = new JComboBox<>();
        configInfoLabel = new JLabel();
        configInfoField = new JTextField();
        displayModeCombo = new DisplayModeChooserComboBox();
        borderColorChooser = new ColorChooserCombo();
        emptyImageColorChooser = new ColorChooserCombo();
        contentButton = new JideButton();
        applyAllButton = new JideButton();
        printButton = new JideButton();

        // Titled border around the film-box grid; like every caption here, its text comes from the
        // resource bundle.
        filmBoxPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString(
                "dicomPrinter.filmBoxGroupCaption"))); // NOI18N

        displayFormatLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.imageDispFormatLabel")); // NOI18N

        filmSizeLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.filmSizeIDLabel")); // NOI18N

        // Twelve film sizes. Their positions are the indexes that setStandardPaper and
        // setPaperSize receive; for example, A4 is index 10.
        filmSizeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "8INX10IN", "8_5INX11IN", "10INX12IN",
                "10INX14IN", "11INX14IN", "11INX17IN", "14INX14IN", "14INX17IN", "24CMX24CM", "24CMX30CM", "A4", "A3" }));
        // Preselected before the listener is attached, so this default reaches the page and
        // controller only when the constructor runs updateModelFromView.
        filmSizeCombo.setSelectedItem("A4");
        filmSizeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onFilmSizeSelected(evt);
            }
        });

        orientationLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.filmOrientLabel")); // NOI18N

        // Index 0 is PORTRAIT and 1 is LANDSCAPE; the page and controller receive the index, not
        // the text.
        orientationCombo.setModel(new DefaultComboBoxModel<>(new String[] { "PORTRAIT", "LANDSCAPE" }));
        orientationCombo.addActionListener(new PrintSettingsPanel.OrientationRelay(this));

        magnifTypeLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.magnifTypeLabel")); // NOI18N

        // Index 2, CUBIC, is shown until a page's own interpolation is loaded.
        magnifTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "REPLICATE", "BILINEAR", "CUBIC", "NONE" }));
        magnifTypeCombo.setSelectedIndex(2);
        magnifTypeCombo.addActionListener(new PrintSettingsPanel.MagnificationRelay(this));

        smoothLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.smoothTypeLabel")); // NOI18N

        smoothCombo.setModel(new DefaultComboBoxModel<>(new String[] { "SMOOTH", "MEDIUM", "SHARP" }));
        smoothCombo.addActionListener(new PrintSettingsPanel.SmoothRelay(this));

        borderDensLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.borderDensLabel")); // NOI18N

        emptyImageDensLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.emptyImageDensLabel")); // NOI18N

        minDensLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.minDensLabel")); // NOI18N

        // Both spinners keep the default number model, so their values are the Integer objects
        // that the apply methods cast to.
        minDensSpinner.addChangeListener(new PrintSettingsPanel.MinDensityRelay(this));

        maxDensLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.maxDensLabel")); // NOI18N

        maxDensSpinner.addChangeListener(new PrintSettingsPanel.MaxDensityRelay(this));

        trimLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.trimLabel")); // NOI18N

        // The trim setting is stored on the page as the literal NO or YES string.
        trimCombo.setModel(new DefaultComboBoxModel<>(new String[] { "NO", "YES" }));
        trimCombo.addActionListener(new PrintSettingsPanel.TrimRelay(this));

        configInfoLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.configInfoLabel")); // NOI18N

        // On each resize of the grid chooser, onComponentResized registers the chooser's popup
        // with the outer popup.
        displayModeCombo.addComponentListener(new ResizeRelay(this));

        // Both color choosers offer only their fixed palette, with no default entry, no
        // more-colors option and no value text, and both start at black.
        borderColorChooser.setAllowDefaultColor(false);
        borderColorChooser.setAllowMoreColors(false);
        borderColorChooser.setColorValueVisible(false);
        borderColorChooser.setSelectedColor(Color.BLACK);
        borderColorChooser.addActionListener(new PrintSettingsPanel.BorderColorRelay(this));

        emptyImageColorChooser.setAllowDefaultColor(false);
        emptyImageColorChooser.setAllowMoreColors(false);
        emptyImageColorChooser.setColorValueVisible(false);
        emptyImageColorChooser.setSelectedColor(Color.BLACK);
        emptyImageColorChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onEmptyImageColorSelected(evt);
            }
        });

        // The horizontal groups form four columns: left labels, left controls with the grid
        // chooser at 150, right labels, and right controls with the note field at 99 and the
        // empty-image chooser at 150. A gap of at least 45 stretches between the two halves, and
        // borderColorChooser sits in its own branch under the left controls.
        GroupLayout filmBoxPanelLayout = new GroupLayout(filmBoxPanel);
        filmBoxPanel.setLayout(filmBoxPanelLayout);
        filmBoxPanelLayout.setHorizontalGroup(filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                filmBoxPanelLayout.createSequentialGroup().addContainerGap().addGroup(
                        filmBoxPanelLayout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(displayFormatLabel)
                                .addComponent(filmSizeLabel)
                                .addComponent(orientationLabel)
                                .addComponent(magnifTypeLabel)
                                .addComponent(smoothLabel)
                                .addComponent(borderDensLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                                filmBoxPanelLayout
                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(
                                                filmBoxPanelLayout
                                                        .createSequentialGroup()
                                                        .addGroup(
                                                                filmBoxPanelLayout
                                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(filmSizeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(orientationCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(magnifTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(smoothCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(displayModeCombo, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 45, Short.MAX_VALUE).addGroup(
                                                                filmBoxPanelLayout
                                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(emptyImageDensLabel)
                                                                        .addComponent(minDensLabel)
                                                                        .addComponent(maxDensLabel)
                                                                        .addComponent(trimLabel)
                                                                        .addComponent(configInfoLabel))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                                                                filmBoxPanelLayout
                                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(minDensSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(maxDensSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(trimCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(configInfoField, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(emptyImageColorChooser, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(
                                                filmBoxPanelLayout
                                                        .createSequentialGroup()
                                                        .addComponent(borderColorChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));

        // The four links give each label column the width of its widest label and each control
        // column the width of its widest control, so the rows line up.
        filmBoxPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { configInfoLabel, emptyImageDensLabel, maxDensLabel, minDensLabel, trimLabel });

        filmBoxPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { borderDensLabel, orientationLabel, filmSizeLabel, displayFormatLabel, magnifTypeLabel,
                smoothLabel });

        filmBoxPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { borderColorChooser, orientationCombo, filmSizeCombo, displayModeCombo,
                magnifTypeCombo, smoothCombo });

        filmBoxPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { configInfoField, emptyImageColorChooser, maxDensSpinner, minDensSpinner, trimCombo });

        // The vertical layout is two independent stacks of baseline-aligned label and control
        // rows, six on the left and five on the right, with the spare height left at the bottom.
        filmBoxPanelLayout.setVerticalGroup(filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                filmBoxPanelLayout.createSequentialGroup().addContainerGap().addGroup(
                        filmBoxPanelLayout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(
                                        filmBoxPanelLayout
                                                .createSequentialGroup()
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(displayFormatLabel).addComponent(
                                                                displayModeCombo,
                                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(filmSizeCombo,
                                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE).addComponent(
                                                                filmSizeLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(orientationCombo,
                                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE).addComponent(
                                                                orientationLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(magnifTypeCombo,
                                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE).addComponent(
                                                                magnifTypeLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(smoothCombo,
                                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE).addComponent(
                                                                smoothLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(borderDensLabel)
                                                                .addComponent(borderColorChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE)))
                                .addGroup(
                                        filmBoxPanelLayout
                                                .createSequentialGroup()
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(emptyImageDensLabel).addComponent(
                                                                emptyImageColorChooser,
                                                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(minDensLabel)
                                                                .addComponent(minDensSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(maxDensLabel)
                                                                .addComponent(maxDensSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(trimCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE).addComponent(
                                                                trimLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(
                                                        filmBoxPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(configInfoLabel)
                                                                .addComponent(configInfoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE)))).addContainerGap(GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)));

        // Every row in a stack shares one height, so the spacing stays even even though the two
        // stacks hold different row counts.
        filmBoxPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { borderColorChooser, borderDensLabel, orientationCombo, orientationLabel, filmSizeCombo,
                filmSizeLabel, displayModeCombo, displayFormatLabel, magnifTypeCombo, magnifTypeLabel, smoothCombo, smoothLabel });

        filmBoxPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { configInfoLabel, configInfoField, emptyImageColorChooser, emptyImageDensLabel,
                maxDensLabel, maxDensSpinner, minDensLabel, minDensSpinner, trimCombo, trimLabel });

        // Every insert, removal or attribute change in the note field stores the note on the
        // selected page immediately; there is no separate commit step.
        configInfoField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent evt) {
                applyConfigInfo();
            }

            @Override
            public void insertUpdate(DocumentEvent evt) {
                applyConfigInfo();
            }

            @Override
            public void removeUpdate(DocumentEvent evt) {
                applyConfigInfo();
            }
        });
        ((DisplayModeChooserComboBox) displayModeCombo).addSelectionListener(new SizeListener() {
            @Override
            public void onSizeChosen(int columns, int rows) {
                // The grid goes to the selected page first and then to the controller. The columns
                // and rows arguments go unused because both calls reread the chooser.
                applyDisplayMode();
                setModelDisplayMode();
            }
        });

        // The content button shows or hides the popup holding the film-box controls.
        contentButton.setIcon(contentIcon);
        contentButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.mainContent"));
        contentButton.setFocusPainted(false);
        contentButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onContentButtonClicked(evt);
            }
        });

        // Copies the selected page's settings to all pages.
        applyAllButton.setIcon(applyAllIcon);
        applyAllButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.applyAttrsToAllPages"));
        applyAllButton.setFocusPainted(false);
        applyAllButton.setMargin(new Insets(3, 6, 3, 6));
        applyAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onApplyAllClicked(evt);
            }
        });

        printButton.setIcon(printIcon);
        printButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.proceedToPrint"));
        printButton.setFocusPainted(false);
        printButton.setMargin(new Insets(3, 6, 3, 6));
        // Opens printer selection through PrintRelay.
        printButton.addActionListener(new PrintSettingsPanel.PrintRelay(this));

        // The panel's own layout right-aligns the three buttons: a leading gap of at least 470
        // absorbs extra width, and 18-pixel gaps separate the buttons.
        GroupLayout printSettingsLayout = new GroupLayout(this);
        this.setLayout(printSettingsLayout);
        printSettingsLayout.setHorizontalGroup(printSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING,
                printSettingsLayout.createSequentialGroup().addContainerGap(470, Short.MAX_VALUE).addComponent(contentButton, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(applyAllButton, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(printButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // The three buttons are linked to one width here and to one height further down.
        printSettingsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { contentButton, printButton, applyAllButton });

        // Fixed 4-pixel gaps above and below the single button row.
        printSettingsLayout.setVerticalGroup(printSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                printSettingsLayout.createSequentialGroup()
                        .addGap(4, 4, 4)
                        .addGroup(
                                printSettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(applyAllButton, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                        .addComponent(contentButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(printButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(4, 4, 4)));

        printSettingsLayout.linkSize(SwingConstants.VERTICAL, new Component[] { contentButton, printButton, applyAllButton });
    }

    /**
     * Film size goes to the selected page and then to the controller.
     */
    private void onFilmSizeSelected(ActionEvent evt) {
        applyFilmSize();
        setFilmSize();
    }

    /**
     * Orientation is written the same way, page first and then controller.
     */
    void onOrientationSelected(ActionEvent evt) {
        applyOrientation();
        setOrientation();
    }

    /**
     * Trim, magnification and smoothing change the selected page only; the controller keeps no
     * such settings.
     */
    final void onTrimSelected(ActionEvent evt) {
        applyTrim();
    }

    final void onMagnificationSelected(ActionEvent evt) {
        applyMagnification();
    }

    final void onSmoothSelected(ActionEvent evt) {
        applySmooth();
    }

    /**
     * Spinner changes are also written to the selected page only.
     */
    private void onMinDensityChanged(ChangeEvent evt) {
        applyMinDensity();
    }

    private void onMaxDensityChanged(ChangeEvent evt) {
        applyMaxDensity();
    }

    /**
     * Both color handlers write to the page and then the controller, and each write is skipped
     * when the color already matches.
     */
    final void onBorderColorSelected(ActionEvent evt) {
        applyBorderColor();
        setBorderColor();
    }

    final void onEmptyImageColorSelected(ActionEvent evt) {
        applyEmptyImageColor();
        setEmptyImageColor();
    }

    /**
     * Owner, resizable and movable are reapplied on every click before the toggle. When shown, the
     * popup's right edge lines up with the button's right edge and its top with the button's
     * bottom. For a button at screen x 900, 40 wide, and a film-box panel 500 wide, x is 900 -
     * (500 - 40) = 440, so the popup spans 440 to 940.
     */
    final void onContentButtonClicked(ActionEvent evt) {
        popup.setOwner(contentButton);
        popup.setResizable(true);
        popup.setMovable(true);
        if (popup.isPopupVisible())
            popup.hidePopup();
        else {
            // getLocation is relative to the button's parent, so the point is converted to screen
            // coordinates in place before the popup is positioned.
            Point pt = contentButton.getLocation();
            SwingUtilities.convertPointToScreen(pt, contentButton.getParent());
            popup.showPopup((int) (pt.x - (filmBoxPanel.getPreferredSize().getWidth() - contentButton.getWidth())),
                    pt.y + contentButton.getHeight(), contentButton);
        }
    }

    /**
     * Calls copySettings with the selected page on every page index from 0 to getPageCount() - 1,
     * which includes the selected page itself; nothing happens when no page is selected.
     */
    final void onApplyAllClicked(ActionEvent evt) {
        PrintLayoutPanel layout = controller.getSelectedPage();
        if (layout != null) {
            for (int i = 0; i < controller.getPageCount(); i++) {
                controller.getPage(i).copySettings(layout);
            }
        }
    }

    /**
     * Hands the controller and the context's screen panel to the viewer's printer-selection
     * command, so the controller's context must already be available.
     */
    final void onPrintClicked(ActionEvent evt) {
        ImageViewer app = controller.getContext().getViewer();
        ScreenPanel displayPane = controller.getContext().getScreenPanel();
        app.getToolCommands().showPrinterSelection(displayPane, controller);
    }

    /**
     * Once the grid chooser reports that it is initialized, its popup becomes an excluded
     * component of the outer JIDE popup. Clicks inside it are then not treated as outside clicks,
     * so using the nested chooser does not hide the settings popup.
     */
    void onComponentResized(ComponentEvent evt) {
        if (((DisplayModeChooserComboBox) displayModeCombo).isInitialized())
            popup.addExcludedComponent(((DisplayModeChooserComboBox) displayModeCombo).getPopup());
    }

    // --------- PrintLayoutListener methods ---------

    @Override
    public void onPageCountChanged(PrintLayoutPanel2 controller, int newCount) {
    }

    /**
     * Moves the renderer registration from the old page to the new one, reloads the controls from
     * the new page, and then pushes the five controller-level settings to the controller. With a
     * null new page, the controls keep their values and those values go to the controller.
     */
    @Override
    public void onSelectionChanged(PrintLayoutPanel2 controller, PrintLayoutPanel oldLayout, PrintLayoutPanel newLayout, int index) {
        if (oldLayout != null) {
            oldLayout.removeListener(this);
        }
        if (newLayout != null) {
            newLayout.addListener((ImageBoxRenderer) this);
        }
        updateViewFromModel();
        updateModelFromView();
    }

    // ----------------- ImageBoxRenderer methods ----------------

    /*
     * (non-Javadoc)
     * 
     * @see imageviewer.print.ImageBoxRenderer#setBounds(imageviewer.print.PrintLayoutPanel, double, double, double, double)
     */
    @Override
    public void setBounds(PrintLayoutPanel printLayoutPanel, double x, double y, double width, double height) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see imageviewer.print.ImageBoxRenderer#setColor(imageviewer.print.PrintLayoutPanel, java.awt.Color)
     */
    @Override
    public void setColor(PrintLayoutPanel printLayoutPanel, Color lineColor) {
        // Refreshes the border-density chooser from the selected page's background color rather
        // than from the passed color or page.
        updateBorderColorView();
    }

    /*
     * (non-Javadoc)
     * 
     * @see imageviewer.print.ImageBoxRenderer#setFillColor(imageviewer.print.PrintLayoutPanel, java.awt.Color)
     */
    @Override
    public void setFillColor(PrintLayoutPanel printLayoutPanel, Color fillColor) {
        // Refreshes the empty-image chooser from the selected page's border color.
        updateEmptyImageColorView();
    }

    /*
     * (non-Javadoc)
     * 
     * @see imageviewer.print.ImageBoxRenderer#setPosition(imageviewer.print.PrintLayoutPanel, double, double)
     */
    @Override
    public void setPosition(PrintLayoutPanel printLayoutPanel, double x, double y) {
        // A position change rereads orientation and film size from the selected page.
        updateOrientationView();
        updateFilmSizeView();
    }

    /*
     * (non-Javadoc)
     * 
     * @see imageviewer.print.ImageBoxRenderer#setSize(imageviewer.print.PrintLayoutPanel, int, int)
     */
    @Override
    public void setSize(PrintLayoutPanel printLayoutPanel, int width, int height) {
        // A size change rereads the grid from the selected page.
        updateDisplayModeView();
    }

    /**
     * Declared as ColorExComboBox but created as ColorChooserCombo; it chooses the page's
     * background color.
     */
    private ColorExComboBox borderColorChooser;
    private JLabel borderDensLabel;
    private JLabel configInfoLabel;
    private JTextField configInfoField;
    /**
     * Chooses the page's border color.
     */
    private ColorExComboBox emptyImageColorChooser;
    private JLabel emptyImageDensLabel;
    /**
     * Content of the popup; it is never added to this panel.
     */
    private JPanel filmBoxPanel;
    private JComboBox orientationCombo;
    private JLabel orientationLabel;
    private JComboBox filmSizeCombo;
    private JLabel filmSizeLabel;
    /**
     * Always a DisplayModeChooserComboBox, which every cast in this class relies on.
     */
    private JComboBox displayModeCombo;
    private JLabel displayFormatLabel;
    private JComboBox magnifTypeCombo;
    private JLabel magnifTypeLabel;
    private JLabel maxDensLabel;
    /**
     * Edits the page's resolution.
     */
    private JSpinner maxDensSpinner;
    private JLabel minDensLabel;
    /**
     * Edits the page's rotation.
     */
    private JSpinner minDensSpinner;
    /**
     * The three buttons are the only components laid out on this panel itself.
     */
    private JideButton contentButton;
    private JideButton printButton;
    private JideButton applyAllButton;
    private JComboBox smoothCombo;
    private JLabel smoothLabel;
    private JComboBox trimCombo;
    private JLabel trimLabel;
    
    /**
     * Each relay holds an explicit reference to the panel and forwards its event to a
     * package-private handler. The relays are inner classes created from the panel's own methods
     * with this, so access and the implicit outer instance are the same panel.
     */
    private class OrientationRelay implements ActionListener {
        private PrintSettingsPanel access;

        OrientationRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            access.onOrientationSelected(evt);
        }
    }

    /**
     * Forwards trim selections, which reach the selected page only.
     */
    private class TrimRelay implements ActionListener {
        private PrintSettingsPanel access;

        TrimRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            access.onTrimSelected(evt);
        }
    }

    /**
     * Forwards interpolation selections to onMagnificationSelected.
     */
    private class MagnificationRelay implements ActionListener {
        private PrintSettingsPanel access;

        MagnificationRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            access.onMagnificationSelected(evt);
        }
    }

    private class SmoothRelay implements ActionListener {
        private PrintSettingsPanel access;

        SmoothRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            access.onSmoothSelected(evt);
        }
    }

    /**
     * Forwards border-density color selections, which go to both the page and the controller.
     */
    private class BorderColorRelay implements ActionListener {
        private PrintSettingsPanel access;

        BorderColorRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            access.onBorderColorSelected(evt);
        }
    }

    /**
     * Forwards clicks on the print button to onPrintClicked.
     */
    private class PrintRelay implements ActionListener {
        private PrintSettingsPanel access;

        PrintRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            access.onPrintClicked(evt);
        }
    }

    /**
     * Listens only to the grid chooser's resize events.
     */
    private class ResizeRelay extends ComponentAdapter {
        private PrintSettingsPanel access;

        ResizeRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void componentResized(ComponentEvent evt) {
            access.onComponentResized(evt);
        }
    }

    /**
     * Forwards minDensSpinner changes, which end in the page's setRotation.
     */
    private class MinDensityRelay implements ChangeListener {
        private PrintSettingsPanel access;

        MinDensityRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void stateChanged(ChangeEvent evt) {
            access.onMinDensityChanged(evt);
        }
    }

    /**
     * Forwards maxDensSpinner changes, which end in the page's setResolution.
     */
    private class MaxDensityRelay implements ChangeListener {
        private PrintSettingsPanel access;

        MaxDensityRelay(PrintSettingsPanel access) {
            this.access = access;
        }

        @Override
        public void stateChanged(ChangeEvent evt) {
            access.onMaxDensityChanged(evt);
        }
    }
}
