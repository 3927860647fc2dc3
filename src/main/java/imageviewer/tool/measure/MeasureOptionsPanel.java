/*
 * Shows and edits the options of a measurement tool, with every control built twice: once in
 * horizontalPanel for the wide layout and once in verticalPanel for the narrow one. Only one of
 * the two panels is attached at a time. Control events write the user's choices into UserSettings
 * at once, and onLayoutChanged reads those settings back into both sets of controls. The displayed
 * x and y values come from the selected image panel, either its overlay or its most recent active
 * MeasureAnnotation. They are refreshed when a pending refresh is cleared and whenever a unit
 * radio button is chosen.
 */
package imageviewer.tool.measure;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import elrono.model.DicomImage;
import elrono.cadmarker.Annotation2;
import elrono.model.cadmarker.MeasureAnnotation;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;

/**
 * The fields layoutMode, activeTool and panelManager are used here without being declared, so they
 * come from ToolPanelBase; selectedUnit and getPreferredSize both depend on layoutMode being 1 for
 * the wide layout.
 */
public class MeasureOptionsPanel extends ToolPanelBase implements ActionListener {

	// fields
	private boolean readOnly = false;
	/**
	 * When hidden is true, the apply-to-series toggle, both delete buttons, the two check boxes
	 * and secondSeparator are made invisible; readOnly only keeps the apply-to-series toggles
	 * disabled.
	 */
	private boolean hidden = false;

	/**
	 * Each icon is loaded once and shared by the plain and Alt delete button of the same kind, so
	 * both layouts show the same icon object.
	 */
	private SVGIcon deleteIcon;
	private SVGIcon deleteAllIcon;

	/**
	 * Each plain-named control lives in horizontalPanel and its Alt or vertical-prefixed twin
	 * lives in verticalPanel; handlers update only the twin that fired, and the other is brought
	 * in line by onLayoutChanged.
	 */
	private JLabel activeToolCaption;
	private JLabel activeToolCaptionAlt;
	private JLabel activeToolName;
	private JLabel activeToolNameAlt;
	private JToggleButton applyToSeriesToggle;
	private JToggleButton applyToSeriesToggleAlt;
	private JRadioButton cmRadio;
	private JRadioButton cmRadioAlt;
	private JCheckBox createAnnotationCheck;
	private JCheckBox createAnnotationCheckAlt;
	private JButton deleteAllButton;
	private JButton deleteAllButtonAlt;
	private JButton deleteSelectedButton;
	private JButton deleteSelectedButtonAlt;
	private JPanel horizontalPanel;
	private JRadioButton inRadio;
	private JRadioButton inRadioAlt;
	private JSeparator firstSeparator;
	private JSeparator secondSeparator;
	private JSeparator thirdSeparator;
	private JSeparator fourthSeparator;
	private JSeparator fifthSeparator;
	/**
	 * Two separate groups keep mm, cm and in mutually exclusive within each layout; selecting a
	 * radio in one layout does not clear or set the radios of the other.
	 */
	private ButtonGroup horizontalUnitGroup;
	private ButtonGroup verticalUnitGroup;
	private JLabel horizontalUnitLabel;
	private JLabel verticalUnitLabel;
	private JButton horizontalMeasureCenterButton;
	private JButton verticalMeasureCenterButton;
	/**
	 * These labels show the unit name next to the y value and are set to the same string from
	 * selectedUnit in both layouts.
	 */
	private JLabel horizontalUnitValue;
	private JLabel verticalUnitValue;
	private JLabel horizontalYValue;
	private JLabel verticalYValue;
	private JRadioButton mmRadio;
	private JRadioButton mmRadioAlt;
	private JLabel horizontalPxLabel;
	private JLabel verticalPxLabel;
	private JLabel horizontalXValue;
	private JLabel verticalXValue;
	private JCheckBox showOnScreenCheck;
	private JCheckBox showOnScreenCheckAlt;
	private JComboBox typeCombo;
	private JComboBox typeComboAlt;
	private JLabel typeLabel;
	private JLabel typeLabelAlt;
	private JPanel verticalPanel;

	/**
	 * Construction order matters: the fields must be set and the icons loaded before
	 * initComponents builds the buttons, and both panels must exist before one of them is
	 * attached.
	 */
	public MeasureOptionsPanel(
			ImageViewer viewer, ScreenPanel panelManager, ToolOptionsContainer optionsContainer, Tool activeTool,
			boolean readOnly, boolean hidden) {
		super(viewer, panelManager, optionsContainer, activeTool);

		this.readOnly = readOnly;
		this.hidden = hidden;
		// initComponents assigns deleteIcon and deleteAllIcon to the delete buttons, so loading
		// them afterwards would leave those buttons without icons.
		loadIcons();
		initComponents();

		// layout mode 1 is the horizontal (wide) layout
		if (optionsContainer.getLayoutMode() == 1) {
			showWideLayout();
		} else {
			showNarrowLayout();
		}
	}

	/**
	 * Both icons are sized to a square of GUIUtil.getToolIconSize() on each side, so every delete
	 * button gets the same icon size in either layout.
	 */
	private void loadIcons() {
		deleteIcon = GUIUtil.loadSvgIcon("Delete.svg");
		deleteIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
		deleteAllIcon = GUIUtil.loadSvgIcon("DeleteAll.svg");
		deleteAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	}

	@Override
	public void showWideLayout() {
		// removeAll detaches whichever panel was showing before, so the two panels never sit in
		// this container together; the CENTER constraint relies on the BorderLayout set at the end
		// of initComponents.
		removeAll();
		add(horizontalPanel, BorderLayout.CENTER);
		// The panel is swapped in before the base method runs, so whatever the base class does for
		// the new mode already sees the right child.
		super.showWideLayout();
	}

	@Override
	public void showNarrowLayout() {
		removeAll();
		add(verticalPanel, BorderLayout.CENTER);
		super.showNarrowLayout();
	}

	@Override
	public Dimension getPreferredSize() {
		// The size is taken from the attached child panel rather than from this container, so a
		// mode switch changes the reported preferred size at once.
		if (layoutMode == 1) {
			return horizontalPanel.getPreferredSize();
		} else {
			return verticalPanel.getPreferredSize();
		}
	}

	@Override
	public void drawZoomInfo(DicomImage image) {
		// No measurement is read here; the work is passed to a RefreshOtherTask for this panel
		// through GUIUtil.runOnEventThread.
		GUIUtil.runOnEventThread(new RefreshOtherTask(this), false);
	}

	@Override
	public void onLayoutChanged() {
		// Every control in both layouts is reset from the tool and from UserSettings, so the
		// hidden layout is in step before it is shown.
		activeToolName.setIcon(activeTool.getIcon());
		activeToolNameAlt.setIcon(activeTool.getIcon());
		activeToolName.setText(activeTool.getDisplayName());
		activeToolNameAlt.setText(activeTool.getDisplayName());

		applyToSeriesToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
		// The apply-to-series toggle is enabled only when the panel is not read-only and
		// annotation creation is on in the settings; the same rule is applied again in
		// onCreateAnnotationChanged.
		applyToSeriesToggle.setEnabled(!readOnly && UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
		applyToSeriesToggle.setVisible(!hidden);
		deleteSelectedButton.setVisible(!hidden);
		deleteAllButton.setVisible(!hidden);

		applyToSeriesToggleAlt.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
		applyToSeriesToggleAlt.setEnabled(!readOnly && UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
		applyToSeriesToggleAlt.setVisible(!hidden);
		deleteSelectedButtonAlt.setVisible(!hidden);
		deleteAllButtonAlt.setVisible(!hidden);

		createAnnotationCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
		createAnnotationCheck.setVisible(!hidden);

		createAnnotationCheckAlt.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
		createAnnotationCheckAlt.setVisible(!hidden);

		showOnScreenCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
		showOnScreenCheck.setVisible(!hidden);

		showOnScreenCheckAlt.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
		showOnScreenCheckAlt.setVisible(!hidden);

		// The saved unit is compared without case, so "CM" or "cm" both select centimetres; any
		// other string, including an empty one, falls through to mm.
		if (UserSettings.getInstance().getMeasUnitOnStartup().equalsIgnoreCase("cm")) {
			// JRadioButton.setSelected raises no ActionEvent, so restoring the unit here does not
			// call refreshMeasurements or write the setting back.
			this.cmRadio.setSelected(true);
			this.cmRadioAlt.setSelected(true);
		} else if (UserSettings.getInstance().getMeasUnitOnStartup().equalsIgnoreCase("in")) {
			this.inRadio.setSelected(true);
			this.inRadioAlt.setSelected(true);
		} else {
			this.mmRadio.setSelected(true);
			this.mmRadioAlt.setSelected(true);
		}
	}

	@Override
	public void clearPendingRefresh() {
		// The base class clears its pending state first, and then the displayed values are
		// reloaded from the currently selected panel.
		super.clearPendingRefresh();
		showActiveMeasurement();
	}

	/**
	 * Finds the measurement to show in a fixed order: the selected panel's overlay first, then the
	 * newest active MeasureAnnotation on its image, and otherwise zeros. The found flag stops the
	 * later steps once an earlier one has supplied a candidate.
	 */
	private void showActiveMeasurement() {
		ImagePanel activePanel = panelManager.getDisplayPanel().getSelectedPanel();

		DicomImage activeImage = null;
		boolean found = false;

		if (activePanel != null) {
			activeImage = activePanel.getImage();

			// Any non-null overlay counts as found, even one that is not a MeasureAnnotation;
			// showMeasurement ignores such an overlay, so the previously shown values stay and the
			// annotation list is not searched.
			if (activePanel.getOverlay() != null) {
				found = true;
				showMeasurement(activePanel.getOverlay());
				if (readOnly && !(activePanel.getOverlay() instanceof MeasureAnnotation)) {

				}
			}
		}

		// This search runs only when there is no overlay and the panel has an image; with no
		// selected panel, activeImage stays null and the code goes straight to the reset.
		if (found == false && activeImage != null) {
			Vector<Annotation2> annotations = activeImage.getAnnotations();
			if (annotations != null) {
				// The list is walked from its last element down, and the loop condition stops at
				// the first match, so the most recently added active MeasureAnnotation wins. For
				// example, with active measurements at indices 1 and 4, index 4 is shown.
				for (int i = annotations.size() - 1; i >= 0 && found == false; i--) {
					Annotation2 annotationBase = (Annotation2) annotations.elementAt(i);
					if (annotationBase.isActive() && annotationBase instanceof MeasureAnnotation) {
						found = true;
						showMeasurement(annotationBase);
					}
				}
			}
		}

		// Passing null makes showMeasurement write 0 for both values, so a stale measurement from
		// an earlier image is not left on screen.
		if (found == false) {
			showMeasurement((Annotation2) null);
		}
	}

	/**
	 * Reads only the radio group of the layout currently in use: mode 1 uses mmRadio, cmRadio and
	 * inRadio, and any other mode uses the Alt set. The other layout's selection may differ and is
	 * ignored.
	 */
	private String selectedUnit() {
		if (this.layoutMode == 1) {
			if (mmRadio.isSelected()) {
				return "mm";
			}
			if (cmRadio.isSelected()) {
				return "cm";
			}
			if (inRadio.isSelected()) {
				return "in";
			}
		} else {
			if (mmRadioAlt.isSelected()) {
				return "mm";
			}
			if (cmRadioAlt.isSelected()) {
				return "cm";
			}
			if (inRadioAlt.isSelected()) {
				return "in";
			}
		}
		// When no radio in the active group is selected, for example before onLayoutChanged has
		// run, the unit is taken to be mm.
		return "mm";
	}

	private void updateUnitLabels() {
		// Each label is checked on its own, so a call made before initComponents has created the
		// labels does nothing instead of failing.
		if (horizontalUnitValue != null) {
			horizontalUnitValue.setText(selectedUnit());
		}
		if (verticalUnitValue != null) {
			verticalUnitValue.setText(selectedUnit());
		}
	}

	/**
	 * Stores the chosen distance type as the default for new measurements and applies it to one
	 * existing measurement on the selected image. The value is the combo index: 0 is the item from
	 * the typeV resource key and 1 the item from typeH.
	 */
	private void applyDistanceType(int distanceType) {
		// The default is saved before any panel or image checks, so it is kept even when the
		// method returns early for lack of an image or annotations.
		UserSettings.getInstance().setMeasHvDistDefaultMode(distanceType);

		ImagePanel activePanel = panelManager.getDisplayPanel().getSelectedPanel();

		DicomImage activeImage = null;
		if (activePanel != null) {
			activeImage = activePanel.getImage();
		}

		if (activeImage == null || activeImage.getAnnotations() == null) {
			return;
		}

		// As in showActiveMeasurement, the search runs from the end of the list, so the newest
		// active MeasureAnnotation is the one changed.
		for (int i = activeImage.getAnnotations().size() - 1; i >= 0; i--) {
			Annotation2 annotationBase = (Annotation2) activeImage.getAnnotations().elementAt(i);
			if (annotationBase.isActive() && annotationBase instanceof MeasureAnnotation) {
				((MeasureAnnotation) annotationBase).setDistanceType(distanceType);
				// Returning here means only one annotation is changed, even if several active
				// MeasureAnnotations exist.
				return;
			}
		}
	}

	/**
	 * The selected unit is saved before anything else, so the choice persists even when no screen
	 * or image is active. The measurement is looked up in the same order as clearPendingRefresh:
	 * the overlay, then the last active MeasureAnnotation, and failing both the values are reset.
	 */
	private void refreshMeasurements() {
		UserSettings.getInstance().setMeasUnitOnStartup(selectedUnit());
		updateUnitLabels();
		showActiveMeasurement();
	}

	/**
	 * Writes x and y into both layouts' labels at once. x is always shown as is, beside the px
	 * label. y is taken to be in millimetres and is converted to the selected unit.
	 */
	public void showMeasurementValues(float xValue, float yValue) {
		// If any of the four labels is missing, nothing is written at all, so the two layouts
		// never show different values.
		if (horizontalXValue == null ||
				horizontalYValue == null ||
				verticalXValue == null ||
				verticalYValue == null) {
			return;
		}
		// A negative value is shown as "?" in place of a number, and x and y are checked
		// separately, so one can be "?" while the other is numeric.
		if (xValue < 0) {
			horizontalXValue.setText("?");
			verticalXValue.setText("?");
		} else {
			// x is formatted with 1 in both layouts whatever the unit, because it is not
			// converted.
			horizontalXValue.setText(NumberFormatter.format(xValue, 1));
			verticalXValue.setText(NumberFormatter.format(xValue, 1));
		}
		if (yValue < 0) {
			horizontalYValue.setText("?");
			verticalYValue.setText("?");
		} else {
			// Worked example for yValue 127: mm shows 127 formatted with 1; cm divides by 10 to
			// give 12.7, and in divides by 25.4 to give 5, both formatted with 2. No other unit
			// string is possible, because selectedUnit returns only these three.
			if (selectedUnit().equals("mm")) {
				horizontalYValue.setText(NumberFormatter.format(yValue, 1));
				verticalYValue.setText(NumberFormatter.format(yValue, 1));
			} else if (selectedUnit().equals("cm")) {
				horizontalYValue.setText(NumberFormatter.format(yValue / 10f, 2));
				verticalYValue.setText(NumberFormatter.format(yValue / 10f, 2));
			} else if (selectedUnit().equals("in")) {
				horizontalYValue.setText(NumberFormatter.format(yValue / 25.4f, 2));
				verticalYValue.setText(NumberFormatter.format(yValue / 25.4f, 2));
			}
		}
	}

	/**
	 * Pushes one annotation's values into the labels and its distance type into both combos. null
	 * resets the labels to zero. Any annotation that is not a MeasureAnnotation leaves the panel
	 * unchanged.
	 */
	public void showMeasurement(Annotation2 base) {
		if (base == null) {
			// Both values are 0, so the labels read 0 rather than "?".
			showMeasurementValues(0f, 0f);
			return;
		} else if (base instanceof MeasureAnnotation) {
			MeasureAnnotation measureAnnotation = (MeasureAnnotation) base;
			showMeasurementValues((float) measureAnnotation.getXValue(), (float) measureAnnotation.getYValue());
			// The combo's listeners are taken off around setSelectedIndex because JComboBox fires
			// an ActionEvent when its selection is set. Without this, showing a measurement would
			// run onTypeChanged, which writes the default mode setting and rewrites the
			// annotation. getDistanceType must be 0 or 1, the only indices the combos hold.
			ActionListener[] actionListeners = GUIUtil.removeComboActionListeners(this.typeCombo);
			this.typeCombo.setSelectedIndex(measureAnnotation.getDistanceType());
			GUIUtil.restoreComboActionListeners(this.typeCombo, actionListeners);
			ActionListener[] actionListenersAlt = GUIUtil.removeComboActionListeners(this.typeComboAlt);
			this.typeComboAlt.setSelectedIndex(measureAnnotation.getDistanceType());
			GUIUtil.restoreComboActionListeners(this.typeComboAlt, actionListenersAlt);
		} else {
			// Overlays of other types change neither the labels nor the combos.
			return;
		}
	}

	/**
	 * Builds every control for both layouts, wires this panel as their ActionListener, and lays
	 * each set out with its own GroupLayout. Neither panel is attached here; the constructor does
	 * that afterwards.
	 */
	private void initComponents() {
		horizontalUnitGroup = new ButtonGroup();
		verticalUnitGroup = new ButtonGroup();
		horizontalPanel = new JPanel();
		activeToolCaption = new JLabel();
		activeToolName = new JLabel();
		firstSeparator = new JSeparator();
		applyToSeriesToggle = new JToggleButton();
		secondSeparator = new JSeparator();
		createAnnotationCheck = new JCheckBox();
		showOnScreenCheck = new JCheckBox();
		thirdSeparator = new JSeparator();
		horizontalUnitLabel = new JLabel();
		mmRadio = new JRadioButton();
		cmRadio = new JRadioButton();
		inRadio = new JRadioButton();
		fourthSeparator = new JSeparator();
		horizontalPxLabel = new JLabel();
		horizontalUnitValue = new JLabel();
		horizontalXValue = new JLabel();
		horizontalYValue = new JLabel();
		fifthSeparator = new JSeparator();
		deleteSelectedButton = new JButton();
		deleteAllButton = new JButton();
		typeLabel = new JLabel();
		typeCombo = new JComboBox();
		horizontalMeasureCenterButton = new JButton();
		verticalPanel = new JPanel();
		activeToolCaptionAlt = new JLabel();
		activeToolNameAlt = new JLabel();
		applyToSeriesToggleAlt = new JToggleButton();
		createAnnotationCheckAlt = new JCheckBox();
		showOnScreenCheckAlt = new JCheckBox();
		verticalUnitLabel = new JLabel();
		mmRadioAlt = new JRadioButton();
		cmRadioAlt = new JRadioButton();
		inRadioAlt = new JRadioButton();
		verticalPxLabel = new JLabel();
		verticalUnitValue = new JLabel();
		verticalXValue = new JLabel();
		verticalYValue = new JLabel();
		deleteSelectedButtonAlt = new JButton();
		deleteAllButtonAlt = new JButton();
		typeLabelAlt = new JLabel();
		typeComboAlt = new JComboBox();
		verticalMeasureCenterButton = new JButton();

		// ---- activeToolCaption ----
		activeToolCaption.setFont(activeToolCaption.getFont().deriveFont(activeToolCaption.getFont().getStyle() | Font.BOLD));
		// Visible captions come from ServiceLocator resources by key; only the unit names and "px"
		// are fixed strings.
		activeToolCaption.setText(ServiceLocator.getResources().getString("tool.activeToolLabel"));

		// ---- activeToolName ----
		activeToolName.setText(activeTool.getDisplayName());
		activeToolName.setIcon(activeTool.getIcon());

		// ---- firstSeparator ----
		firstSeparator.setOrientation(SwingConstants.VERTICAL);

		// ---- applyToSeriesToggle ----
		applyToSeriesToggle.setText(ServiceLocator.getResources().getString("tool.meas.applyToWholeSeriesCaption"));
		// The margins of the toggle and delete buttons are set only in the wide layout; the Alt
		// buttons keep their default margins.
		applyToSeriesToggle.setMargin(new Insets(1, 14, 1, 14));
		applyToSeriesToggle.addActionListener(this);

		// ---- secondSeparator ----
		secondSeparator.setOrientation(SwingConstants.VERTICAL);
		// secondSeparator sits between the action buttons and the check boxes, which hidden
		// removes, so it is hidden too; the other separators stay visible.
		secondSeparator.setVisible(!hidden);

		// ---- createAnnotationCheck ----
		createAnnotationCheck.setText(ServiceLocator.getResources().getString("tool.meas.createAnnotCaption"));
		createAnnotationCheck.addActionListener(this);

		// ---- showOnScreenCheck ----
		showOnScreenCheck.setText(ServiceLocator.getResources().getString("tool.meas.showOnScreenMeasCaption"));
		showOnScreenCheck.addActionListener(this);

		// ---- thirdSeparator ----
		thirdSeparator.setOrientation(SwingConstants.VERTICAL);

		// ---- horizontalUnitLabel ----
		horizontalUnitLabel.setFont(horizontalUnitLabel.getFont().deriveFont(horizontalUnitLabel.getFont().getStyle()
				| Font.BOLD));
		horizontalUnitLabel.setText(ServiceLocator.getResources().getString("tool.meas.measUnitLabel"));

		// ---- mmRadio ----
		horizontalUnitGroup.add(mmRadio);
		mmRadio.setText("mm");
		mmRadio.setMargin(new Insets(0, 2, 0, 2));
		mmRadio.addActionListener(this);

		// ---- cmRadio ----
		horizontalUnitGroup.add(cmRadio);
		cmRadio.setText("cm");
		cmRadio.setMargin(new Insets(0, 2, 0, 2));
		cmRadio.addActionListener(this);

		// ---- inRadio ----
		horizontalUnitGroup.add(inRadio);
		inRadio.setText("in");
		inRadio.setMargin(new Insets(0, 2, 0, 2));
		inRadio.addActionListener(this);

		// ---- fourthSeparator ----
		fourthSeparator.setOrientation(SwingConstants.VERTICAL);

		// ---- horizontalPxLabel ----
		horizontalPxLabel.setText("px");

		// ---- horizontalUnitValue ----
		horizontalUnitValue.setText(UserSettings.getInstance().getMeasUnitOnStartup());

		// ---- horizontalXValue ----
		horizontalXValue.setText("0");

		// ---- horizontalYValue ----
		horizontalYValue.setText("0");

		// ---- fifthSeparator ----
		fifthSeparator.setOrientation(SwingConstants.VERTICAL);

		// ---- deleteSelectedButton ----
		deleteSelectedButton.setAction(panelManager.getActionsManager().getAction(
				"imageDelSelAnnotsSelImage"));
		// setAction sets the button's text and icon from the Action, so the caption and icon set
		// after it replace those values while the action itself still runs on click.
		deleteSelectedButton.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption"));
		deleteSelectedButton.setMargin(new Insets(1, 14, 1, 14));
		deleteSelectedButton.setIcon(deleteIcon);

		// ---- deleteAllButton ----
		deleteAllButton.setAction(panelManager.getActionsManager().getAction(
				"imageDeleteAllMeasAnnotations"));
		deleteAllButton.setText(ServiceLocator.getResources().getString("tool.meas.delAllMeasCaption"));
		deleteAllButton.setMargin(new Insets(1, 14, 1, 14));
		deleteAllButton.setIcon(deleteAllIcon);

		// ---- typeLabel ----
		typeLabel.setFont(typeLabel.getFont().deriveFont(typeLabel.getFont().getStyle()
				| Font.BOLD));
		typeLabel.setText(ServiceLocator.getResources().getString("tool.MeasHVDistance.type"));

		// ---- typeCombo ----
		typeCombo.addItem(ServiceLocator.getResources().getString("tool.MeasHVDistance.typeV"));
		typeCombo.addItem(ServiceLocator.getResources().getString("tool.MeasHVDistance.typeH"));
		// The index is set from the saved mode before the listener is added, so this first
		// selection does not call applyDistanceType; the saved mode must be 0 or 1.
		typeCombo.setSelectedIndex(UserSettings.getInstance().getMeasHvDistDefaultMode());
		typeCombo.addActionListener(this);

		// ---- horizontalMeasureCenterButton ----
		horizontalMeasureCenterButton.setAction(panelManager.getActionsManager().getAction(
				"imageMeasCTRSelImage"));

		// The wide layout is a single row of columns: tool name, action buttons, check boxes with
		// the centre-measure button, type and unit choice, then values and units. The columns are
		// split by vertical separators with 18-pixel gaps on each side.
		GroupLayout horizontalPanelLayout = new GroupLayout(horizontalPanel);
		horizontalPanel.setLayout(horizontalPanelLayout);
		horizontalPanelLayout.setHorizontalGroup(
				horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(horizontalPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(activeToolCaption)
										.addComponent(activeToolName))
								.addGap(18, 18, 18)
								.addComponent(firstSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(deleteSelectedButton)
										.addComponent(applyToSeriesToggle)
										.addComponent(deleteAllButton))
								.addGap(18, 18, 18)
								.addComponent(secondSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(createAnnotationCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(showOnScreenCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(horizontalMeasureCenterButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addGap(18, 18, 18)
								.addComponent(thirdSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(horizontalPanelLayout.createSequentialGroup()
												.addComponent(horizontalUnitLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(mmRadio)
														.addComponent(cmRadio)
														.addComponent(inRadio)))
										.addGroup(horizontalPanelLayout.createSequentialGroup()
												.addComponent(typeLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
								.addGap(18, 18, 18)
								.addComponent(fourthSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(horizontalXValue)
										.addComponent(horizontalYValue))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(horizontalPxLabel)
										.addComponent(horizontalUnitValue))
								.addGap(18, 18, 18)
								.addComponent(fifthSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// linkSize gives each listed group the same width, so the values and unit labels line up
		// in columns and the three buttons match in width.
		horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { activeToolCaption, activeToolName });
		horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { createAnnotationCheck, showOnScreenCheck });
		horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { cmRadio, inRadio, mmRadio });
		horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { horizontalUnitValue, horizontalPxLabel });
		horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { horizontalYValue, horizontalXValue });
		horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { applyToSeriesToggle, deleteAllButton, deleteSelectedButton });
		// Vertically every column starts at the top, and the separators share one parallel group
		// with the content, so they stretch to the column height.
		horizontalPanelLayout.setVerticalGroup(
				horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(horizontalPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(fifthSeparator)
										.addComponent(fourthSeparator)
										.addComponent(thirdSeparator)
										.addComponent(secondSeparator)
										.addComponent(firstSeparator)
										.addGroup(horizontalPanelLayout.createSequentialGroup()
												.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(horizontalPanelLayout.createSequentialGroup()
																.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																		.addComponent(typeLabel)
																		.addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																.addGap(18, 18, 18)
																.addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
																		.addComponent(horizontalUnitLabel)
																		.addComponent(mmRadio))
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(cmRadio)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(inRadio))
														.addGroup(horizontalPanelLayout.createSequentialGroup()
																.addComponent(horizontalPxLabel)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(horizontalUnitValue))
														.addGroup(horizontalPanelLayout.createSequentialGroup()
																.addComponent(horizontalXValue)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(horizontalYValue))
														.addGroup(horizontalPanelLayout.createSequentialGroup()
																.addComponent(createAnnotationCheck)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(showOnScreenCheck)
																.addGap(18, 18, 18)
																.addComponent(horizontalMeasureCenterButton))
														.addGroup(horizontalPanelLayout.createSequentialGroup()
																.addComponent(activeToolCaption)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(activeToolName))
														.addGroup(horizontalPanelLayout.createSequentialGroup()
																.addComponent(applyToSeriesToggle)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(deleteSelectedButton)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(deleteAllButton)))
												.addGap(0, 40, Short.MAX_VALUE)))
								.addContainerGap()));
		// The three action buttons also share one height, so the toggle and the two delete buttons
		// form an even stack.
		horizontalPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { applyToSeriesToggle, deleteAllButton, deleteSelectedButton });

		// ---- activeToolCaptionAlt ----
		activeToolCaptionAlt.setFont(activeToolCaptionAlt.getFont().deriveFont(activeToolCaptionAlt.getFont().getStyle() | Font.BOLD));
		activeToolCaptionAlt.setText(ServiceLocator.getResources().getString("tool.activeToolLabel"));

		// ---- activeToolNameAlt ----
		activeToolNameAlt.setText(activeTool.getDisplayName());
		activeToolNameAlt.setIcon(activeTool.getIcon());

		// ---- applyToSeriesToggleAlt ----
		applyToSeriesToggleAlt.setText(ServiceLocator.getResources().getString("tool.meas.applyToWholeSeriesCaption"));
		// The Alt controls are wired to the same actionPerformed as the wide ones and are told
		// apart there by event source.
		applyToSeriesToggleAlt.addActionListener(this);

		// ---- createAnnotationCheckAlt ----
		createAnnotationCheckAlt.setText(ServiceLocator.getResources().getString("tool.meas.createAnnotCaption"));
		createAnnotationCheckAlt.addActionListener(this);

		// ---- showOnScreenCheckAlt ----
		showOnScreenCheckAlt.setText(ServiceLocator.getResources().getString("tool.meas.showOnScreenMeasCaption"));
		showOnScreenCheckAlt.addActionListener(this);

		// ---- verticalUnitLabel ----
		verticalUnitLabel.setFont(verticalUnitLabel.getFont().deriveFont(verticalUnitLabel.getFont().getStyle() | Font.BOLD));
		verticalUnitLabel.setText(ServiceLocator.getResources().getString("tool.meas.measUnitLabel"));

		// ---- mmRadioAlt ----
		verticalUnitGroup.add(mmRadioAlt);
		mmRadioAlt.setText("mm");
		mmRadioAlt.setMargin(new Insets(0, 2, 0, 2));
		mmRadioAlt.addActionListener(this);

		// ---- cmRadioAlt ----
		verticalUnitGroup.add(cmRadioAlt);
		cmRadioAlt.setText("cm");
		cmRadioAlt.setMargin(new Insets(0, 2, 0, 2));
		cmRadioAlt.addActionListener(this);

		// ---- inRadioAlt ----
		verticalUnitGroup.add(inRadioAlt);
		inRadioAlt.setText("in");
		inRadioAlt.setMargin(new Insets(0, 2, 0, 2));
		inRadioAlt.addActionListener(this);

		// ---- verticalPxLabel ----
		verticalPxLabel.setText("px");

		// ---- verticalUnitValue ----
		verticalUnitValue.setText(UserSettings.getInstance().getMeasUnitOnStartup());

		// ---- verticalXValue ----
		verticalXValue.setText("0");

		// ---- verticalYValue ----
		verticalYValue.setText("0");

		// ---- deleteSelectedButtonAlt ----
		deleteSelectedButtonAlt.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
		deleteSelectedButtonAlt.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption"));
		deleteSelectedButtonAlt.setIcon(deleteIcon);

		// ---- deleteAllButtonAlt ----
		deleteAllButtonAlt.setAction(panelManager.getActionsManager().getAction("imageDeleteAllMeasAnnotations"));
		deleteAllButtonAlt.setText(ServiceLocator.getResources().getString("tool.meas.delAllMeasCaption"));
		deleteAllButtonAlt.setIcon(deleteAllIcon);

		// ---- typeLabelAlt ----
		typeLabelAlt.setFont(typeLabelAlt.getFont().deriveFont(typeLabelAlt.getFont().getStyle() | Font.BOLD));
		typeLabelAlt.setText(ServiceLocator.getResources().getString("tool.MeasHVDistance.type"));

		// ---- typeComboAlt ----
		typeComboAlt.addItem(ServiceLocator.getResources().getString("tool.MeasHVDistance.typeV"));
		typeComboAlt.addItem(ServiceLocator.getResources().getString("tool.MeasHVDistance.typeH"));
		// As in the wide layout, the index is set before the listener is added, so construction
		// does not rewrite the setting.
		typeComboAlt.setSelectedIndex(UserSettings.getInstance().getMeasHvDistDefaultMode());
		typeComboAlt.addActionListener(this);

		// ---- verticalMeasureCenterButton ----
		verticalMeasureCenterButton.setAction(panelManager.getActionsManager().getAction("imageMeasCTRSelImage"));

		// The narrow layout stacks every control in one column: tool name, apply-to-series, check
		// boxes, centre-measure, type, units, values and the delete buttons. It has no separators.
		GroupLayout verticalPanelLayout = new GroupLayout(verticalPanel);
		verticalPanel.setLayout(verticalPanelLayout);
		verticalPanelLayout.setHorizontalGroup(
				verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(verticalPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(createAnnotationCheckAlt)
										.addComponent(showOnScreenCheckAlt)
										.addComponent(activeToolCaptionAlt)
										.addComponent(activeToolNameAlt)
										.addComponent(applyToSeriesToggleAlt)
										.addGroup(verticalPanelLayout.createSequentialGroup()
												.addComponent(verticalUnitLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(mmRadioAlt)
														.addComponent(cmRadioAlt)
														.addComponent(inRadioAlt)))
										.addGroup(verticalPanelLayout.createSequentialGroup()
												.addGroup(verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(verticalXValue)
														.addComponent(verticalYValue))
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addGroup(verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(verticalPxLabel)
														.addComponent(verticalUnitValue)))
										.addComponent(deleteSelectedButtonAlt)
										.addComponent(deleteAllButtonAlt)
										.addComponent(typeLabelAlt)
										.addComponent(typeComboAlt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(verticalMeasureCenterButton))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// The four buttons share a width, so the narrow column has buttons of even width.
		verticalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { applyToSeriesToggleAlt, deleteAllButtonAlt, deleteSelectedButtonAlt,
				verticalMeasureCenterButton });
		verticalPanelLayout.setVerticalGroup(
				verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(verticalPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addComponent(activeToolCaptionAlt)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(activeToolNameAlt)
								.addGap(18, 18, 18)
								.addComponent(applyToSeriesToggleAlt)
								.addGap(18, 18, 18)
								.addComponent(createAnnotationCheckAlt)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(showOnScreenCheckAlt)
								.addGap(18, 18, 18)
								.addComponent(verticalMeasureCenterButton)
								.addGap(18, 18, 18)
								.addComponent(typeLabelAlt)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(typeComboAlt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(verticalUnitLabel)
										.addComponent(mmRadioAlt))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(cmRadioAlt)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(inRadioAlt)
								.addGap(18, 18, 18)
								.addGroup(verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(verticalPanelLayout.createSequentialGroup()
												.addComponent(verticalPxLabel)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(verticalUnitValue))
										.addGroup(verticalPanelLayout.createSequentialGroup()
												.addComponent(verticalXValue)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(verticalYValue)))
								.addGap(18, 18, 18)
								.addComponent(deleteSelectedButtonAlt)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(deleteAllButtonAlt)
								.addContainerGap(24, Short.MAX_VALUE)));

		// BorderLayout is required because showWideLayout and showNarrowLayout add the chosen
		// panel with the CENTER constraint.
		setPreferredSize(new Dimension(150, 85));
		setLayout(new BorderLayout());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events are routed by comparing the source object with each control, so each plain
		// control and its Alt twin reach separate handlers even when they do the same work.
		if (e.getSource() == applyToSeriesToggle) {
			onApplyToSeriesChanged(e);
		} else if (e.getSource() == createAnnotationCheck) {
			onCreateAnnotationChanged(e);
		} else if (e.getSource() == showOnScreenCheck) {
			onShowOnScreenChanged(e);
		} else if (e.getSource() == mmRadio) {
			onMmSelected(e);
		} else if (e.getSource() == cmRadio) {
			onCmSelected(e);
		} else if (e.getSource() == inRadio) {
			onInSelected(e);
		} else if (e.getSource() == typeCombo) {
			onTypeChanged(e);
		} else if (e.getSource() == applyToSeriesToggleAlt) {
			onApplyToSeriesAltChanged(e);
		} else if (e.getSource() == createAnnotationCheckAlt) {
			onCreateAnnotationAltChanged(e);
		} else if (e.getSource() == showOnScreenCheckAlt) {
			onShowOnScreenAltChanged(e);
		} else if (e.getSource() == mmRadioAlt) {
			onMmAltSelected(e);
		} else if (e.getSource() == cmRadioAlt) {
			onCmAltSelected(e);
		} else if (e.getSource() == inRadioAlt) {
			onInAltSelected(e);
		} else if (e.getSource() == typeComboAlt) {
			onTypeAltChanged(e);
		}
	}

	private void onApplyToSeriesChanged(ActionEvent e) {
		// The toggle state is saved at once as the start-up default; the Alt toggle is not changed
		// here.
		UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(applyToSeriesToggle.isSelected());
	}

	private void onCreateAnnotationChanged(ActionEvent e) {
		UserSettings.getInstance().setCreateAnnotEnabledOnStartup(createAnnotationCheck.isSelected());
		// Turning annotation creation off disables apply-to-series in this layout only; the Alt
		// toggle follows after the next onLayoutChanged.
		applyToSeriesToggle.setEnabled(!readOnly && createAnnotationCheck.isSelected());
	}

	private void onShowOnScreenChanged(ActionEvent e) {
		UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(showOnScreenCheck.isSelected());
	}

	private void onMmSelected(ActionEvent e) {
		// All three unit handlers do the same thing, because refreshMeasurements reads the chosen
		// unit back through selectedUnit instead of from the event.
		refreshMeasurements();
	}

	private void onCmSelected(ActionEvent e) {
		refreshMeasurements();
	}

	private void onInSelected(ActionEvent e) {
		refreshMeasurements();
	}

	private void onApplyToSeriesAltChanged(ActionEvent e) {
		// The narrow-layout counterpart of onApplyToSeriesChanged, reading the Alt toggle.
		UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(applyToSeriesToggleAlt.isSelected());
	}

	private void onCreateAnnotationAltChanged(ActionEvent e) {
		UserSettings.getInstance().setCreateAnnotEnabledOnStartup(createAnnotationCheckAlt.isSelected());
		// As in the wide handler, readOnly keeps the toggle disabled whatever the check box shows.
		applyToSeriesToggleAlt.setEnabled(!readOnly && createAnnotationCheckAlt.isSelected());
	}

	private void onShowOnScreenAltChanged(ActionEvent e) {
		UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(showOnScreenCheckAlt.isSelected());
	}

	private void onMmAltSelected(ActionEvent e) {
		refreshMeasurements();
	}

	private void onCmAltSelected(ActionEvent e) {
		refreshMeasurements();
	}

	private void onInAltSelected(ActionEvent e) {
		refreshMeasurements();
	}

	private void onTypeChanged(ActionEvent e) {
		// The combo index is passed on directly as the distance type, so the item order set in
		// initComponents must match the values MeasureAnnotation expects.
		applyDistanceType(typeCombo.getSelectedIndex());
	}

	private void onTypeAltChanged(ActionEvent e) {
		// The narrow-layout counterpart of onTypeChanged, reading the index of typeComboAlt.
		applyDistanceType(typeComboAlt.getSelectedIndex());
	}
}
