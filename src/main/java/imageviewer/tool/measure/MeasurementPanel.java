/*
 * Provides the options panel for a measurement tool, built twice over: a wide horizontal layout
 * and a narrow vertical one. Only one of them is attached at a time, and each control has a twin
 * in the other layout. The controls read their start state from the user settings and write every
 * change straight back to them. A refresh runs this way: drawZoomInfo queues a RefreshPanelTask on
 * the event thread, which calls clearPendingRefresh, which finds the selected measurement
 * annotation and shows its pixel length and its real-world length in the chosen unit. The two
 * small Runnable tasks below each just call clearPendingRefresh on the panel they were given.
 */
package imageviewer.tool.measure;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;
import elrono.util.NumberFormatter;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.ViewEvent;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

/**
 * This panel allows to manage some special options used in measurements.
 * In particular:
 * <pre>
 * - Apply to the whole series
 * - Annotation creation
 * - Units of measure select
 * </pre>
 *
 */
public class MeasurementPanel extends ToolPanelBase implements ActionListener {
	/**
	 * When true the apply to whole series toggles are disabled
	 */
	private boolean readOnly = false;

    /**
     * When true only the calibration buttons are shown instead of the annotation controls
     */
    private boolean compactLayout = false;

    /**
     * This record the icon to use by the delete annotation button.
     */
    private SVGIcon deleteIcon;

    /**
     * This records the icon to use by the delete all annotations button.
     */
    private SVGIcon deleteAllIcon;

    /**
     * "active tool" label
     */
    private JLabel activeToolLabel;

    /**
     * "active tool" label (alternative layout)
     */
    private JLabel altActiveToolLabel;

    /**
     * Active tool value
     */
    private JLabel activeToolValue;

    /**
     * Active tool value (alternative layout)
     */
    private JLabel altActiveToolValue;

    /**
     * Apply to whole series
     */
    private JToggleButton applyToSeriesToggle;

    /**
     * Apply to whole series (alternative layout)
     */
    private JToggleButton altApplyToSeriesToggle;

    /**
     * Clear calibration on selection
     */
    private JButton clearCalibrationButton;

    /**
     * Clear calibration on selection (alternative layout)
     */
    private JButton altClearCalibrationButton;

    /**
     * Clear calibration on series
     */
    private JButton clearCalibrationSeriesButton;

    /**
     * Clear calibration on series (alternative layout)
     */
    private JButton altClearCalibrationSeriesButton;

    /**
     * CM radio
     */
    private JRadioButton cmRadio;

    /**
     * CM radio (alternative layout)
     */
    private JRadioButton altCmRadio;

    /**
     * Create annotation
     */
    private JCheckBox createAnnotationCheck;

    /**
     * Create annotation (alternative layout)
     */
    private JCheckBox altCreateAnnotationCheck;

    /**
     * Delete all annotations
     */
    private JButton deleteAllButton;

    /**
     * Delete all annotations (alternative layout)
     */
    private JButton altDeleteAllButton;

    /**
     * Delete selected annotation
     */
    private JButton deleteSelectedButton;

    /**
     * Delete selected annotation (alternative layout)
     */
    private JButton altDeleteSelectedButton;

    /**
     * Primary layout panel
     */
    private JPanel primaryPanel;

    /**
     * IN radio
     */
    private JRadioButton inRadio;

    /**
     * IN radio (alternative layout)
     */
    private JRadioButton altInRadio;

    /**
     * First separator
     */
    private JSeparator firstSeparator;

    /**
     * Second separator
     */
    private JSeparator secondSeparator;

    /**
     * Third separator
     */
    private JSeparator thirdSeparator;

    /**
     * Fourth separator
     */
    private JSeparator fourthSeparator;

    /**
     * Fifth separator
     */
    private JSeparator fifthSeparator;

    /**
     * Unit group
     */
    private ButtonGroup unitGroup;

    /**
     * Unit group (alternative layout)
     */
    private ButtonGroup altUnitGroup;

    /**
     * Measure unit label
     */
    private JLabel measUnitLabel;

    /**
     * Measure unit label (alternative layout)
     */
    private JLabel altMeasUnitLabel;

    /**
     * Label showing the selected unit next to the real world length
     */
    private JLabel unitValueLabel;

    /**
     * Label showing the selected unit next to the real world length (alternative layout)
     */
    private JLabel altUnitLabel;

    /**
     * Display the length expressed in the selected unit
     */
    private JLabel yValueLabel;

    /**
     * Display the length expressed in the selected unit (alternative layout)
     */
    private JLabel altYValueLabel;

    /**
     * MM radio
     */
    private JRadioButton mmRadio;

    /**
     * MM radio (alternative layout)
     */
    private JRadioButton altMmRadio;

    /**
     * "px" label next to the length in pixels
     */
    private JLabel pxLabel;

    /**
     * "px" label next to the length in pixels (alternative layout)
     */
    private JLabel altPxLabel;

    /**
     * Length expressed in pixels
     */
    private JLabel xValueLabel;

    /**
     * Length expressed in pixels (alternative layout)
     */
    private JLabel altXValueLabel;

    /**
     * Show on screen measurement
     */
    private JCheckBox showOnScreenCheck;

    /**
     * Show on screen measurement (alternative layout)
     */
    private JCheckBox altShowOnScreenCheck;

    /**
     * Alternative (vertical) layout panel
     */
    private JPanel altPanel;

    /**
     * Create a new panel
     *
     * @param parentWindow parent window
     * @param containingPanel parent screen's panel
     * @param parentContainer parent options panel
     * @param tool tool this panel belongs to
     * @param readOnlyMode true if read only
     * @param useCompactLayout true to use a compact layout
     */
    public MeasurementPanel(ImageViewer parentWindow, ScreenPanel containingPanel, ToolOptionsContainer parentContainer, Tool tool, boolean readOnlyMode, boolean useCompactLayout) {
        // The base constructor runs first, so fields it sets up (the active tool, the panel
        // manager, the container and the layout mode) already exist when initComponents uses them
        // below.
        super(parentWindow, containingPanel, parentContainer, tool);
        // Both flags must be set before initComponents, because secondSeparator's visibility is
        // fixed there from compactLayout and never changed again.
        readOnly = readOnlyMode;
        compactLayout = useCompactLayout;

        // Load icons
        loadIcons();
        
        // Init
        initComponents();

        // Icons are loaded before initComponents because the delete buttons take deleteIcon and
        // deleteAllIcon there; with the order swapped they would get null icons. A container
        // layout mode of 1 attaches the horizontal panel, and any other value attaches the
        // vertical one.
        if (container.getLayoutMode() == 1) {
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }

    /**
     * Load icons
     */
    private void loadIcons() {
        // Each icon gets a square preferred size, the tool icon size on both sides, so both delete
        // buttons show icons of equal size.
        deleteIcon = GUIUtil.loadSvgIcon("Delete.svg");
        deleteIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        deleteAllIcon = GUIUtil.loadSvgIcon("DeleteAll.svg");
        deleteAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }

    /**
     * Display the primary (horizontal) layout
     */
    @Override
    public void showWideLayout() {
        // removeAll detaches whichever panel was attached before, so at most one of the two
        // layouts is ever a child. The BorderLayout that CENTER relies on is installed at the end
        // of initComponents.
        removeAll();
        add(primaryPanel, BorderLayout.CENTER);
        // The base call comes after the swap, once the new child is in place.
        super.showWideLayout();
    }

    /**
     * Display the alternative (vertical) layout
     */
    @Override
    public void showNarrowLayout() {
        // This mirrors showWideLayout. The vertical panel replaces any current child in the CENTER
        // slot.
        removeAll();
        add(altPanel, BorderLayout.CENTER);
        super.showNarrowLayout();
    }

    /**
     * Return the suggested panel size
     *
     * @return panel size
     */
    @Override
    public Dimension getPreferredSize() {
        // The answer comes from whichever layout the layoutMode value selects (1 for the
        // horizontal one), so the fixed 150x85 size set in initComponents is never returned by
        // this method.
        if (layoutMode == 1)
            return primaryPanel.getPreferredSize();
        else
            return altPanel.getPreferredSize();
    }

    /**
     * Schedules a refresh of the panel on the event thread
     *
     * @param image displayed image
     */
    @Override
    public void drawZoomInfo(DicomImage image) {
        // The image argument is not used. The panel only queues a RefreshPanelTask, whose run
        // calls clearPendingRefresh on the event thread, and that reloads the selected
        // measurement.
        GUIUtil.runOnEventThread(new RefreshPanelTask(this), false);
    }

    /**
     * Updates the controls from the active tool and the user settings
     */
    @Override
    public void onLayoutChanged() {
        // Tool info
        activeToolValue.setIcon(activeTool.getIcon());
        // Both layouts are updated together so that switching layouts later shows the same tool
        // name and icon.
        altActiveToolValue.setIcon(activeTool.getIcon());
        activeToolValue.setText(activeTool.getDisplayName());
        altActiveToolValue.setText(activeTool.getDisplayName());

        // Panel toggle buttons
        applyToSeriesToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
        // In read-only mode the series toggle stays visible but disabled. Its selected state still
        // mirrors the stored setting.
        applyToSeriesToggle.setEnabled(!readOnly);
        // The compact layout swaps sets: the series toggle and the two delete buttons are hidden,
        // and the two clear-calibration buttons are shown in their place.
        applyToSeriesToggle.setVisible(!compactLayout);
        clearCalibrationButton.setVisible(compactLayout);
        clearCalibrationSeriesButton.setVisible(compactLayout);
        deleteSelectedButton.setVisible(!compactLayout);
        deleteAllButton.setVisible(!compactLayout);

        // Alternative panel toggle buttons
        altApplyToSeriesToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
        altApplyToSeriesToggle.setEnabled(!readOnly);
        altApplyToSeriesToggle.setVisible(!compactLayout);
        altClearCalibrationButton.setVisible(compactLayout);
        altClearCalibrationSeriesButton.setVisible(compactLayout);
        altDeleteSelectedButton.setVisible(!compactLayout);
        altDeleteAllButton.setVisible(!compactLayout);

        // Panel check buttons
        createAnnotationCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
        // The annotation and on-screen check boxes show only outside the compact layout, in both
        // layouts.
        createAnnotationCheck.setVisible(!compactLayout);
        altCreateAnnotationCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
        altCreateAnnotationCheck.setVisible(!compactLayout);
        showOnScreenCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
        showOnScreenCheck.setVisible(!compactLayout);
        altShowOnScreenCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
        altShowOnScreenCheck.setVisible(!compactLayout);

        // Panel radio buttons
        if (UserSettings.getInstance().getMeasUnitOnStartup().equalsIgnoreCase("cm")) {
            // The stored unit is matched without regard to case. For example, "CM" selects the cm
            // radios, and any value other than cm or in, including an unknown one, falls through
            // to mm. setSelected fires no action event, so applyUnitChange does not run from here.
            cmRadio.setSelected(true);
            altCmRadio.setSelected(true);
        } else if (UserSettings.getInstance().getMeasUnitOnStartup().equalsIgnoreCase("in")) {
            inRadio.setSelected(true);
            altInRadio.setSelected(true);
        } else {
            // This default keeps exactly one radio selected in each group. Until a radio is
            // selected, getSelectedUnit relies on its own mm fallback.
            mmRadio.setSelected(true);
            altMmRadio.setSelected(true);
        }
    }

    /**
     * Shows the measurement of the selected annotation of the displayed image
     */
    @Override
    public void clearPendingRefresh() {
        // The base refresh runs first, then the measurement labels are reloaded. RefreshPanelTask
        // reaches this method on the event thread.
        super.clearPendingRefresh();
        // This is where a queued refresh actually rewrites the measurement labels.
        showSelectedMeasurement();
    }

    /**
     * The measurement to show is chosen by priority: first the overlay of the selected image
     * panel, then the last selected measurement annotation stored on that panel's image, and
     * otherwise zeros.
     */
    private void showSelectedMeasurement() {
        // Search for a selected measure annotation on the overlay
        DicomImage displayedImage = null;
        boolean annotationFound = false;
        // A missing selected panel leaves displayedImage null, which skips both searches and ends
        // with zero values.
        ImagePanel displayedPanel = panelManager.getDisplayPanel().getSelectedPanel();
        if (displayedPanel != null) {
            displayedImage = displayedPanel.getImage();
            // Any non-null overlay counts as found, even one that is not a ViewEvent. In that case
            // showMeasurement changes nothing and the labels keep their previous values.
            if (displayedPanel.getOverlay() != null) {
                annotationFound = true;
                showMeasurement(displayedPanel.getOverlay());
                if (readOnly && !(displayedPanel.getOverlay() instanceof ViewEvent)) {
                }
            }
        }

        // Otherwise look for the last selected measurement annotation of the image
        if (!annotationFound && displayedImage != null) {
            // This fallback runs only when the panel had no overlay. A null annotation list is
            // treated like an empty one.
            Vector annotationList = displayedImage.getAnnotations();
            if (annotationList != null) {
                // The list is walked from the end, and the loop stops at the first match, so the
                // latest selected entry wins. For example, with [A selected, B unselected, C
                // selected], where A and C are ViewEvents, it checks index 2 first, shows C and
                // stops.
                for (int i = annotationList.size() - 1; i >= 0 && !annotationFound; i--) {
                    Annotation2 anno = (Annotation2) annotationList.elementAt(i);
                    if (anno.isSelected()) {
                        // A selected annotation that is not a ViewEvent carries no length, so it
                        // is skipped and the search goes on toward the start of the list.
                        if (anno instanceof ViewEvent) {
                            annotationFound = true;
                            showMeasurement(anno);
                        }
                    }
                }
            }
        }
         
        // When nothing is found, a null is passed so that showMeasurement writes zeros and no
        // stale value remains.
        if (!annotationFound) {
            showMeasurement((Annotation2) null);
        }
    }

    /**
     * Returns the currently selected unit of measure.
     *
     * @return the currently selected unit
    */
    private String getSelectedUnit() {
        // Only the radios of the attached layout are read. The two button groups are not linked,
        // so a click changes only its own group, and the other layout is brought back in line only
        // by onLayoutChanged.
        if (layoutMode == 1) {
            if (mmRadio.isSelected()) {
                return "mm";
            } else if (cmRadio.isSelected()) {
                return "cm";
            } else if (inRadio.isSelected()) {
                return "in";
            }
        } else {
            // The vertical-layout radios are used for any layout mode other than 1, just as in
            // getPreferredSize.
            if (altMmRadio.isSelected()) {
                return "mm";
            } else if (altCmRadio.isSelected()) {
                return "cm";
            } else if (altInRadio.isSelected()) {
                return "in";
            }
        }

        // Default
        return "mm";
    }

    /**
     * Update distance units (mm, cm or in) inside labels
     */
    private void updateUnitLabels()
    {
        // Update distance units in both panels
        if (unitValueLabel != null)
            unitValueLabel.setText(getSelectedUnit());

        // Both unit labels get the same text, so the panel swapped in later shows the current
        // unit. The null checks allow a call before initComponents has created the labels.
        if (altUnitLabel != null)
            altUnitLabel.setText(getSelectedUnit());
    }

    /**
     * Called when unit of measure change. Update labels and update measurement overlay, if
     * available.
     *
    */
    private void applyUnitChange() {
        // The chosen unit is saved first, so onLayoutChanged and a new panel's start-up label both
        // restore it later.
        UserSettings.getInstance().setMeasUnitOnStartup(getSelectedUnit());

        // Update measurement value labels
        updateUnitLabels();

        // Force a refresh
        showSelectedMeasurement();
    }

    /**
     * Show the given lengths. The real world length is displayed according
     * to the selected measurement unit.
     *
     * @param xValue length in pixels
     * @param yValue length in millimeters
     */
    public void showValues(float xValue, float yValue) {
        // The method returns early until all four value labels exist, so a call made before
        // initComponents does nothing.
        if (xValueLabel == null || yValueLabel == null || altXValueLabel == null || altYValueLabel == null) {
            return;
        }

        // Display pixel length
        if (xValue < 0) {
            // No measurement detected
            xValueLabel.setText("?");
            // A negative pixel length means no measurement, and both layouts show a question mark.
            altXValueLabel.setText("?");
        } else {
            // The pixel length is shown with one decimal and no unit conversion.
            xValueLabel.setText(NumberFormatter.format(xValue, 1));
            altXValueLabel.setText(NumberFormatter.format(xValue, 1));
        }

        // Display real world length
        if (yValue < 0) {
            // No measurement detected
            yValueLabel.setText("?");
            altYValueLabel.setText("?");
        } else if (getSelectedUnit().equals("mm")) {
            // Current unit is mm (millimeters)
            yValueLabel.setText(NumberFormatter.format(yValue, 1));
            // The real-world length comes in millimetres. In mm it is shown as is, with one
            // decimal.
            altYValueLabel.setText(NumberFormatter.format(yValue, 1));
        } else if (getSelectedUnit().equals("cm")) {
            // Current unit is cm (centimeters)
            yValueLabel.setText(NumberFormatter.format(yValue / 10, 2));
            // For cm the millimetre value is divided by 10 and shown with two decimals. For
            // example, 50.8 mm becomes 5.08.
            altYValueLabel.setText(NumberFormatter.format(yValue / 10, 2));
        } else if (getSelectedUnit().equals("in")) {
            // current unit is in (inches)
            yValueLabel.setText(NumberFormatter.format(yValue / 25.4f, 2));
            // For inches the millimetre value is divided by 25.4 and shown with two decimals. For
            // example, 50.8 mm becomes 2.00. getSelectedUnit returns only mm, cm or in, so one
            // branch always writes the label when the length is non-negative.
            altYValueLabel.setText(NumberFormatter.format(yValue / 25.4f, 2));
        }
    }

    /**
     * Show the measurement of an annotation in the panel.
     * Zero values are displayed if meas is null.
     *
     * @param meas measurement annotation object
     */
    public void showMeasurement(Annotation2 meas) {
        // A null annotation shows zero for both lengths, not the question mark that negative
        // lengths produce.
        if (meas == null) {
            showValues(0, 0);
            return ;
        }

        // Only ViewEvent annotations carry lengths. For any other type the labels are left
        // untouched.
        if (meas instanceof ViewEvent) {
            ViewEvent measAnnot = (ViewEvent) meas;
            // Both lengths are narrowed to float to match showValues. The second is passed as
            // millimetres and converted there to the selected unit.
            showValues((float) measAnnot.getLengthInPixels(), (float) measAnnot.getLengthInMm());
        }
    }


    /**
     * Creates the components of both layouts.
     */
    private void initComponents() {
        // Every component of both layouts is created up front. The layout methods only swap which
        // panel is attached, and onLayoutChanged updates both sets whichever one is showing.
        unitGroup = new javax.swing.ButtonGroup();
        altUnitGroup = new javax.swing.ButtonGroup();
        primaryPanel = new javax.swing.JPanel();
        activeToolLabel = new javax.swing.JLabel();
        activeToolValue = new javax.swing.JLabel();
        firstSeparator = new javax.swing.JSeparator();
        applyToSeriesToggle = new javax.swing.JToggleButton();
        clearCalibrationButton = new javax.swing.JButton();
        clearCalibrationSeriesButton = new javax.swing.JButton();
        secondSeparator = new javax.swing.JSeparator();
        createAnnotationCheck = new javax.swing.JCheckBox();
        showOnScreenCheck = new javax.swing.JCheckBox();
        thirdSeparator = new javax.swing.JSeparator();
        measUnitLabel = new javax.swing.JLabel();
        mmRadio = new javax.swing.JRadioButton();
        cmRadio = new javax.swing.JRadioButton();
        inRadio = new javax.swing.JRadioButton();
        fourthSeparator = new javax.swing.JSeparator();
        pxLabel = new javax.swing.JLabel();
        unitValueLabel = new javax.swing.JLabel();
        xValueLabel = new javax.swing.JLabel();
        yValueLabel = new javax.swing.JLabel();
        fifthSeparator = new javax.swing.JSeparator();
        deleteSelectedButton = new javax.swing.JButton();
        deleteAllButton = new javax.swing.JButton();
        altPanel = new javax.swing.JPanel();
        altActiveToolLabel = new javax.swing.JLabel();
        altActiveToolValue = new javax.swing.JLabel();
        altApplyToSeriesToggle = new javax.swing.JToggleButton();
        altCreateAnnotationCheck = new javax.swing.JCheckBox();
        altShowOnScreenCheck = new javax.swing.JCheckBox();
        altMeasUnitLabel = new javax.swing.JLabel();
        altMmRadio = new javax.swing.JRadioButton();
        altCmRadio = new javax.swing.JRadioButton();
        altInRadio = new javax.swing.JRadioButton();
        altPxLabel = new javax.swing.JLabel();
        altUnitLabel = new javax.swing.JLabel();
        altXValueLabel = new javax.swing.JLabel();
        altYValueLabel = new javax.swing.JLabel();
        altDeleteSelectedButton = new javax.swing.JButton();
        altDeleteAllButton = new javax.swing.JButton();
        altClearCalibrationButton = new javax.swing.JButton();
        altClearCalibrationSeriesButton = new javax.swing.JButton();

        // The bold style is added to the label's existing font style rather than replacing it.
        activeToolLabel.setFont(activeToolLabel.getFont().deriveFont(activeToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        activeToolLabel.setText(ServiceLocator.getResources().getString("tool.activeToolLabel")); // NOI18N

        // The tool name and icon are set here as well as in onLayoutChanged, so the label is
        // filled before the first layout change.
        activeToolValue.setText(activeTool.getDisplayName()); // NOI18N
        activeToolValue.setIcon(activeTool.getIcon()); // NOI18N

        firstSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        applyToSeriesToggle.setText(ServiceLocator.getResources().getString("tool.meas.applyToWholeSeriesCaption")); // NOI18N
        applyToSeriesToggle.setMargin(new java.awt.Insets(1, 14, 1, 14));
        applyToSeriesToggle.addActionListener(this);

        // The clear-calibration buttons take their text, icon and behaviour from shared actions
        // looked up by key. They are not routed through actionPerformed.
        clearCalibrationButton.setAction(panelManager.getActionsManager().getAction("imageClearCalibrOnSelImage"));
        clearCalibrationButton.setMargin(new java.awt.Insets(1, 14, 1, 14));

        clearCalibrationSeriesButton.setAction(panelManager.getActionsManager().getAction("imageClearCalibrOnSelViewSeries"));
        clearCalibrationSeriesButton.setMargin(new java.awt.Insets(1, 14, 1, 14));

        secondSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        // This is the only separator whose visibility depends on compactLayout, and it is set once
        // at creation.
        secondSeparator.setVisible(!compactLayout);

        createAnnotationCheck.setText(ServiceLocator.getResources().getString("tool.meas.createAnnotCaption")); // NOI18N
        createAnnotationCheck.addActionListener(this);

        showOnScreenCheck.setText(ServiceLocator.getResources().getString("tool.meas.showOnScreenMeasCaption")); // NOI18N
        showOnScreenCheck.addActionListener(this);

        thirdSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        measUnitLabel.setFont(measUnitLabel.getFont().deriveFont(measUnitLabel.getFont().getStyle() | java.awt.Font.BOLD));
        measUnitLabel.setText(ServiceLocator.getResources().getString("tool.meas.measUnitLabel")); // NOI18N

        // The three unit radios share one button group, so selecting one clears the others. This
        // panel is registered as their action listener, and actionPerformed routes their clicks to
        // applyUnitChange.
        unitGroup.add(mmRadio);
        mmRadio.setText("mm");
        mmRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        mmRadio.addActionListener(this);

        unitGroup.add(cmRadio);
        cmRadio.setText("cm");
        cmRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        cmRadio.addActionListener(this);

        unitGroup.add(inRadio);
        inRadio.setText("in");
        inRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        inRadio.addActionListener(this);

        fourthSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        pxLabel.setText("px");

        // The unit label starts from the stored setting as written, because no radio is selected
        // yet and getSelectedUnit would return the mm default.
        unitValueLabel.setText(imageviewer.settings.UserSettings.getInstance().getMeasUnitOnStartup());

        xValueLabel.setText("0");

        yValueLabel.setText("0");

        fifthSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        deleteSelectedButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
        // The caption is set after setAction because setAction copies the action's properties onto
        // the button. Setting text earlier would be overwritten.
        deleteSelectedButton.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption")); // NOI18N
        deleteSelectedButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
        // The icon is set after setAction for the same reason, replacing whatever icon the action
        // supplied.
        deleteSelectedButton.setIcon(deleteIcon);

        deleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllMeasAnnotations"));
        deleteAllButton.setText(ServiceLocator.getResources().getString("tool.meas.delAllMeasCaption")); // NOI18N
        deleteAllButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
        deleteAllButton.setIcon(deleteAllIcon);

        // The horizontal layout is a GroupLayout. It places the columns left to right, separated
        // by vertical separators with fixed 18-pixel gaps.
        javax.swing.GroupLayout primaryPanelLayout = new javax.swing.GroupLayout(primaryPanel);
        primaryPanel.setLayout(primaryPanelLayout);
        // The trailing container gap has a minimum of 136 and can grow without limit, so extra
        // width collects at the right edge instead of stretching the columns.
        primaryPanelLayout.setHorizontalGroup(
            primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(primaryPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(activeToolLabel)
                    .addComponent(activeToolValue))
                .addGap(18, 18, 18)
                .addComponent(firstSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(deleteSelectedButton)
                    .addComponent(applyToSeriesToggle)
                    .addComponent(clearCalibrationButton)
                    .addComponent(clearCalibrationSeriesButton)
                    .addComponent(deleteAllButton))
                .addGap(18, 18, 18)
                .addComponent(secondSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(createAnnotationCheck)
                    .addComponent(showOnScreenCheck))
                .addGap(18, 18, 18)
                .addComponent(thirdSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(measUnitLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(mmRadio)
                    .addComponent(cmRadio)
                    .addComponent(inRadio))
                .addGap(18, 18, 18)
                .addComponent(fourthSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(xValueLabel)
                    .addComponent(yValueLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pxLabel)
                    .addComponent(unitValueLabel))
                .addGap(18, 18, 18)
                .addComponent(fifthSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(136, Short.MAX_VALUE))
        );

        // linkSize gives the listed components one common width, the largest of their preferred
        // widths, so each column lines up.
        primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {activeToolLabel, activeToolValue});

        primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {createAnnotationCheck, showOnScreenCheck});

        primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cmRadio, inRadio, mmRadio});

        primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {unitValueLabel, pxLabel});

        primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {yValueLabel, xValueLabel});

        // The five action buttons share one width, so the widest caption decides the width of all
        // of them, including those hidden in compact mode.
        primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {applyToSeriesToggle, clearCalibrationButton, clearCalibrationSeriesButton, deleteAllButton, deleteSelectedButton});

        // The separators sit in a parallel group with the whole content stack, so they stretch to
        // the full height of the tallest column.
        primaryPanelLayout.setVerticalGroup(
            primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(primaryPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(fifthSeparator)
                    .addComponent(fourthSeparator)
                    .addComponent(thirdSeparator)
                    .addComponent(secondSeparator)
                    .addComponent(firstSeparator)
                    .addGroup(primaryPanelLayout.createSequentialGroup()
                        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(primaryPanelLayout.createSequentialGroup()
                                .addComponent(pxLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(unitValueLabel))
                            .addGroup(primaryPanelLayout.createSequentialGroup()
                                .addComponent(xValueLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(yValueLabel))
                            .addGroup(primaryPanelLayout.createSequentialGroup()
                                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(measUnitLabel)
                                    .addComponent(mmRadio))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cmRadio)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(inRadio))
                            .addGroup(primaryPanelLayout.createSequentialGroup()
                                .addComponent(createAnnotationCheck)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(showOnScreenCheck))
                            .addGroup(primaryPanelLayout.createSequentialGroup()
                                .addComponent(activeToolLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(activeToolValue))
                            .addGroup(primaryPanelLayout.createSequentialGroup()
                                .addComponent(applyToSeriesToggle)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(clearCalibrationButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(clearCalibrationSeriesButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(deleteSelectedButton)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteAllButton)
                        .addGap(0, 10, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // The five buttons also share one height, so a button with an icon and one without line up
        // in the column.
        primaryPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {applyToSeriesToggle, clearCalibrationButton, clearCalibrationSeriesButton, deleteAllButton, deleteSelectedButton});

        altActiveToolLabel.setFont(altActiveToolLabel.getFont().deriveFont(altActiveToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        altActiveToolLabel.setText(ServiceLocator.getResources().getString("tool.activeToolLabel")); // NOI18N

        altActiveToolValue.setText(activeTool.getDisplayName()); // NOI18N
        altActiveToolValue.setIcon(activeTool.getIcon()); // NOI18N

        altApplyToSeriesToggle.setText(ServiceLocator.getResources().getString("tool.meas.applyToWholeSeriesCaption")); // NOI18N
        altApplyToSeriesToggle.addActionListener(this);

        altCreateAnnotationCheck.setText(ServiceLocator.getResources().getString("tool.meas.createAnnotCaption")); // NOI18N
        altCreateAnnotationCheck.addActionListener(this);

        altShowOnScreenCheck.setText(ServiceLocator.getResources().getString("tool.meas.showOnScreenMeasCaption")); // NOI18N
        altShowOnScreenCheck.addActionListener(this);

        altMeasUnitLabel.setFont(altMeasUnitLabel.getFont().deriveFont(altMeasUnitLabel.getFont().getStyle() | java.awt.Font.BOLD));
        altMeasUnitLabel.setText(ServiceLocator.getResources().getString("tool.meas.measUnitLabel")); // NOI18N

        altUnitGroup.add(altMmRadio);
        altMmRadio.setText("mm");
        altMmRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        altMmRadio.addActionListener(this);

        altUnitGroup.add(altCmRadio);
        altCmRadio.setText("cm");
        altCmRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        altCmRadio.addActionListener(this);

        altUnitGroup.add(altInRadio);
        altInRadio.setText("in");
        altInRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        altInRadio.addActionListener(this);

        altPxLabel.setText("px");

        // The vertical layout's unit label starts from the stored setting as its twin did, since
        // no radio is selected yet.
        altUnitLabel.setText(imageviewer.settings.UserSettings.getInstance().getMeasUnitOnStartup());

        altXValueLabel.setText("0");

        altYValueLabel.setText("0");

        altDeleteSelectedButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
        altDeleteSelectedButton.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption")); // NOI18N
        altDeleteSelectedButton.setIcon(deleteIcon);

        altDeleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllMeasAnnotations"));
        altDeleteAllButton.setText(ServiceLocator.getResources().getString("tool.meas.delAllMeasCaption")); // NOI18N
        altDeleteAllButton.setIcon(deleteAllIcon);

        altClearCalibrationButton.setAction(panelManager.getActionsManager().getAction("imageClearCalibrOnSelImage"));

        altClearCalibrationSeriesButton.setAction(panelManager.getActionsManager().getAction("imageClearCalibrOnSelViewSeries"));

        // The vertical layout stacks every control in one left-aligned column and uses 18-pixel
        // gaps between the groups of related controls.
        javax.swing.GroupLayout altPanelLayout = new javax.swing.GroupLayout(altPanel);
        altPanel.setLayout(altPanelLayout);
        // The trailing gap grows without limit, so extra width goes to the right and the controls
        // keep their preferred widths.
        altPanelLayout.setHorizontalGroup(
            altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(altPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(altCreateAnnotationCheck)
                    .addComponent(altShowOnScreenCheck)
                    .addComponent(altActiveToolLabel)
                    .addComponent(altActiveToolValue)
                    .addComponent(altApplyToSeriesToggle)
                    .addGroup(altPanelLayout.createSequentialGroup()
                        .addComponent(altMeasUnitLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(altMmRadio)
                            .addComponent(altCmRadio)
                            .addComponent(altInRadio)))
                    .addGroup(altPanelLayout.createSequentialGroup()
                        .addGroup(altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(altXValueLabel)
                            .addComponent(altYValueLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(altPxLabel)
                            .addComponent(altUnitLabel)))
                    .addComponent(altDeleteSelectedButton)
                    .addComponent(altDeleteAllButton)
                    .addComponent(altClearCalibrationButton)
                    .addComponent(altClearCalibrationSeriesButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The series toggle and both delete buttons share one width, and the two calibration
        // buttons get a width of their own.
        altPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {altApplyToSeriesToggle, altDeleteAllButton, altDeleteSelectedButton});

        altPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {altClearCalibrationButton, altClearCalibrationSeriesButton});

        // The calibration buttons are stacked right under the series toggle. Because hidden
        // components are skipped, the compact and full modes each show only their own buttons
        // there.
        altPanelLayout.setVerticalGroup(
            altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(altPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(altActiveToolLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(altActiveToolValue)
                .addGap(18, 18, 18)
                .addComponent(altApplyToSeriesToggle)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(altClearCalibrationButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(altClearCalibrationSeriesButton)
                .addGap(18, 18, 18)
                .addComponent(altCreateAnnotationCheck)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(altShowOnScreenCheck)
                .addGap(18, 18, 18)
                .addGroup(altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(altMeasUnitLabel)
                    .addComponent(altMmRadio))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(altCmRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(altInRadio)
                .addGap(18, 18, 18)
                .addGroup(altPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(altPanelLayout.createSequentialGroup()
                        .addComponent(altPxLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(altUnitLabel))
                    .addGroup(altPanelLayout.createSequentialGroup()
                        .addComponent(altXValueLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(altYValueLabel)))
                .addGap(18, 18, 18)
                .addComponent(altDeleteSelectedButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(altDeleteAllButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // This fixed preferred size is stored on the component, but the getPreferredSize override
        // above answers from the attached layout instead.
        setPreferredSize(new java.awt.Dimension(150, 85));
        // A BorderLayout is needed because showWideLayout and showNarrowLayout add their panel
        // with the CENTER constraint.
        setLayout(new java.awt.BorderLayout());
    }

    /**
     * Handle actions on widgets.
     *
     * @param e the event to be processed
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Events are routed by comparing the source's identity with each control registered in
        // initComponents. A source matching none of them, such as a button bound to an action, is
        // ignored.
        if (e.getSource() == applyToSeriesToggle)
            onApplyWholeSeries(e);
        else if (e.getSource() == createAnnotationCheck)
            onCreateAnnotationChanged(e);
        else if (e.getSource() == showOnScreenCheck)
            onShowOnScreenChanged(e);
        else if (e.getSource() == mmRadio)
            onMmSelected(e);
        else if (e.getSource() == cmRadio)
            onCmSelected(e);
        else if (e.getSource() == inRadio)
            onInSelected(e);
        else if (e.getSource() == altApplyToSeriesToggle)
            onAltApplyWholeSeries(e);
        else if (e.getSource() == altCreateAnnotationCheck)
            onAltCreateAnnotationChanged(e);
        else if (e.getSource() == altShowOnScreenCheck)
            onAltShowOnScreenChanged(e);
        else if (e.getSource() == altMmRadio)
            onAltMmSelected(e);
        else if (e.getSource() == altCmRadio)
            onAltCmSelected(e);
        else if (e.getSource() == altInRadio)
            onAltInSelected(e);
    }

    /**
     * Apply or not the following actions to the whole series.
     *
     * @param e event to be processed
     */
    private void onApplyWholeSeries(ActionEvent e) {
        // The toggle state is written to the setting that onLayoutChanged reads back, so it also
        // becomes the state shown after the next layout change.
        UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(applyToSeriesToggle.isSelected());
    }

    /**
     * create or not annotation while making measurements
     *
     * @param e event to be processed
     */
    private void onCreateAnnotationChanged(ActionEvent e) {
        // The check box state is saved as the start-up default for annotation creation.
        UserSettings.getInstance().setCreateAnnotEnabledOnStartup(createAnnotationCheck.isSelected());
        // From here on, the horizontal series toggle is enabled exactly when annotation creation
        // is checked, whatever onLayoutChanged set from readOnly. The vertical toggle is left as
        // it was.
        applyToSeriesToggle.setEnabled(createAnnotationCheck.isSelected());
    }

    /**
     * Show or not measurements on screen
     *
     * @param e event to be processed
     */
    private void onShowOnScreenChanged(ActionEvent e) {
        // Only the stored setting changes here. Both check boxes pick it up again the next time
        // onLayoutChanged runs.
        UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(showOnScreenCheck.isSelected());
    }

    /**
     * Update measure labels in the panel (mm selected)
     *
     * @param e event to be processed
     */
    private void onMmSelected(ActionEvent e) {
        // The event is not used. Each of the three unit handlers runs the same save, relabel and
        // refresh sequence in applyUnitChange.
        applyUnitChange();
    }

    /**
     * Update measure labels in the panel (cm selected)
     *
     * @param e event to be processed
     */
    private void onCmSelected(ActionEvent e) {
        applyUnitChange();
    }

    /**
     * Update measure labels in the panel (in selected)
     *
     * @param e event to be processed
     */
    private void onInSelected(ActionEvent e) {
        applyUnitChange();
    }

    /**
     * Apply or not the following actions to the whole series.
     *
     * @param e event to be processed
     */
    private void onAltApplyWholeSeries(ActionEvent e) {
        // The vertical toggle writes the same setting as the horizontal one, so whichever toggle
        // was clicked last decides the stored value.
        UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(altApplyToSeriesToggle.isSelected());
    }

    /**
     * create or not annotation while making measurements
     *
     * @param e event to be processed
     */
    private void onAltCreateAnnotationChanged(ActionEvent e) {
        // This is the vertical-layout counterpart of onCreateAnnotationChanged and writes the same
        // setting.
        UserSettings.getInstance().setCreateAnnotEnabledOnStartup(altCreateAnnotationCheck.isSelected());
        // Only the vertical series toggle follows this check box. The horizontal toggle keeps its
        // own enabled state.
        altApplyToSeriesToggle.setEnabled(altCreateAnnotationCheck.isSelected());
    }

    /**
     * Show or not measurements on screen
     *
     * @param e event to be processed
     */
    private void onAltShowOnScreenChanged(ActionEvent e) {
        // The vertical check box writes the same on-screen setting as its horizontal twin.
        UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(altShowOnScreenCheck.isSelected());
    }

    /**
     * Update measure labels in the panel (mm selected)
     *
     * @param e event to be processed
     */
    private void onAltMmSelected(ActionEvent e) {
        // The vertical radios take the same path, and getSelectedUnit reads them while the
        // vertical layout is attached.
        applyUnitChange();
    }

    /**
     * Update measure labels in the panel (cm selected)
     *
     * @param e event to be processed
     */
    private void onAltCmSelected(ActionEvent e) {
        applyUnitChange();
    }

    /**
     * Update measure labels in the panel (in selected)
     *
     * @param e event to be processed
     */
    private void onAltInSelected(ActionEvent e) {
        applyUnitChange();
    }
}
