/*
 * Option panel for a distance-and-angle measurement tool. It builds every control twice: a wide
 * one-row layout in primaryPanel and a narrow one-column layout in secondaryPanel, and only one of
 * them is added to the panel at a time. Checkbox, toggle, radio and combo changes go through
 * actionPerformed and are written to the UserSettings singleton. The segment count and the
 * intersection-angles flag are also pushed to the measurement that findMeasurement locates.
 * showMeasurement formats that measurement's line lengths and angles into both result areas, and
 * onLayoutChanged copies the stored settings back into both control sets.
 */
package imageviewer.tool.measure;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import elrono.model.DicomImage;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.AngleIntersection;
import elrono.cadmarker.MeasurementLine;
import elrono.cadmarker.ViewController;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;

/**
 * The panel registers itself as the ActionListener of every checkbox, toggle, combo and radio in
 * both layouts. The segment and delete buttons get their behaviour from shared Actions instead and
 * never reach actionPerformed.
 */
public class MeasDistAndAnglesPanel extends ToolPanelBase implements ActionListener {

	/**
	 * Set once in the constructor. It is read only in onLayoutChanged, where it decides whether
	 * the two apply-to-whole-series toggles are enabled.
	 */
	private boolean readOnly = false;
	
	/**
	 * Each icon instance is shared by the matching delete button in both layouts, so loadIcons
	 * must run before initComponents assigns them.
	 */
	private SVGIcon deleteSelectedIcon;
	private SVGIcon deleteAllIcon;

	/**
	 * Fields come in pairs: the plain name belongs to primaryPanel (wide layout) and the "second"
	 * prefix to secondaryPanel (narrow layout). Nothing binds a pair together, so any code that
	 * changes one copy must set the other as well.
	 */
	private javax.swing.JLabel activeToolLabel;
	private javax.swing.JLabel secondActiveToolLabel;
	private javax.swing.JLabel activeToolValue;
	private javax.swing.JLabel secondActiveToolValue;
	private javax.swing.JButton addSegmentButton;
	private javax.swing.JButton secondAddSegmentButton;
	private javax.swing.JTextArea resultArea;
	private javax.swing.JScrollPane resultScroll;
	private javax.swing.JScrollPane secondResultScroll;
	private javax.swing.JTextArea secondResultArea;
	private javax.swing.JToggleButton applyWholeSeriesToggle;
	private javax.swing.JToggleButton secondApplyWholeSeriesToggle;
	private javax.swing.JRadioButton cmUnitRadio;
	private javax.swing.JRadioButton secondCmUnitRadio;
	private javax.swing.JCheckBox createAnnotCheck;
	private javax.swing.JCheckBox secondCreateAnnotCheck;
	private javax.swing.JButton deleteAllButton;
	private javax.swing.JButton secondDeleteAllButton;
	private javax.swing.JButton deleteSelectedButton;
	private javax.swing.JButton secondDeleteSelectedButton;
	private javax.swing.JPanel primaryPanel;
	private javax.swing.JRadioButton inUnitRadio;
	private javax.swing.JRadioButton secondInUnitRadio;
	private javax.swing.JSeparator firstSeparator;
	private javax.swing.JSeparator secondSeparator;
	private javax.swing.JSeparator thirdSeparator;
	private javax.swing.JSeparator fourthSeparator;
	private javax.swing.JSeparator fifthSeparator;
	private javax.swing.JSeparator sixthSeparator;
	/**
	 * Two separate groups make the mm/cm/in radios exclusive within one layout only. Choosing a
	 * unit in one layout leaves the other layout's group unchanged until onLayoutChanged copies
	 * the stored unit into both.
	 */
	private javax.swing.ButtonGroup unitGroup;
	private javax.swing.ButtonGroup secondUnitGroup;
	private javax.swing.JLabel measUnitLabel;
	private javax.swing.JLabel secondMeasUnitLabel;
	private javax.swing.JRadioButton mmRadio;
	private javax.swing.JRadioButton secondMmRadio;
	private javax.swing.JComboBox segmentCountCombo;
	private javax.swing.JComboBox secondSegmentCountCombo;
	private javax.swing.JLabel numSegmentsLabel;
	private javax.swing.JLabel secondNumSegmentsLabel;
	private javax.swing.JButton removeLastSegmentButton;
	private javax.swing.JButton secondRemoveLastSegmentButton;
	private javax.swing.JCheckBox intersAnglesOnlyCheck;
	private javax.swing.JCheckBox secondIntersAnglesOnlyCheck;
	private javax.swing.JCheckBox showOnScreenCheck;
	private javax.swing.JCheckBox secondShowOnScreenCheck;
	private javax.swing.JPanel secondaryPanel;


	/**
	 * The order matters. loadIcons fills the icon fields that initComponents puts on the delete
	 * buttons, and initComponents creates primaryPanel and secondaryPanel, which the layout switch
	 * below adds to this panel.
	 */
	public MeasDistAndAnglesPanel(ImageViewer imageViewer, ScreenPanel screenPanel, ToolOptionsContainer parent, Tool activeTool, boolean readOnly) {
		super(imageViewer, screenPanel, parent, activeTool);
		this.readOnly = readOnly;
		loadIcons();
		initComponents();

		// layout mode 1 is the wide layout
		if (parent.getLayoutMode() == 1)
			showWideLayout();
		else
			showNarrowLayout();
	}
	
	/**
	 * Both icons are sized as squares whose side is GUIUtil.getToolIconSize().
	 */
	private void loadIcons()
	{
		this.deleteSelectedIcon = GUIUtil.loadSvgIcon("Delete.svg");
		this.deleteSelectedIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
		this.deleteAllIcon = GUIUtil.loadSvgIcon("DeleteAll.svg");
		this.deleteAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	}

	/**
	 * removeAll runs first so that only primaryPanel is a child. The CENTER constraint relies on
	 * the BorderLayout set at the end of initComponents.
	 */
	@Override
	public void showWideLayout() {
		this.removeAll();
		this.add(primaryPanel, java.awt.BorderLayout.CENTER);
		super.showWideLayout();
	}

	/**
	 * Mirror of showWideLayout that puts secondaryPanel in the centre instead.
	 */
	@Override
	public void showNarrowLayout() {
		this.removeAll();
		this.add(secondaryPanel, java.awt.BorderLayout.CENTER);
		super.showNarrowLayout();
	}

	/**
	 * Returns the preferred size of whichever inner panel matches layoutMode (1 means wide). The
	 * fixed 150x85 preferred size set in initComponents is therefore not what callers see.
	 */
	@Override
	public Dimension getPreferredSize(){
		if (layoutMode == 1)
			return primaryPanel.getPreferredSize();
		else
			return secondaryPanel.getPreferredSize();
	}

    /**
     * The image argument is not used; the method only queues an OverlayRefreshTask for this panel
     * through GUIUtil.runOnEventThread.
     */
    @Override
    public void drawZoomInfo(DicomImage img) {
    	GUIUtil.runOnEventThread(new OverlayRefreshTask(this), false);
    }

	/**
	 * Resets both control sets from UserSettings. The tool label and icon come from activeTool,
	 * and the apply-to-whole-series toggles are enabled only when the panel is not readOnly.
	 */
	@Override
	public void onLayoutChanged() 
	{
		activeToolValue.setIcon(activeTool.getIcon());
		secondActiveToolValue.setIcon(activeTool.getIcon());
	
		activeToolValue.setText(activeTool.getDisplayName());
		secondActiveToolValue.setText(activeTool.getDisplayName());
		
		applyWholeSeriesToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
		secondApplyWholeSeriesToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
		applyWholeSeriesToggle.setEnabled(!readOnly);
		secondApplyWholeSeriesToggle.setEnabled(!readOnly);
		
		createAnnotCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
		secondCreateAnnotCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
		
		showOnScreenCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
		secondShowOnScreenCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());

		// The comparison ignores case. Any stored value other than cm or in, including an
		// unexpected string, selects mm in both layouts.
		if (UserSettings.getInstance().getMeasUnitOnStartup().equalsIgnoreCase("cm")) {
			cmUnitRadio.setSelected(true);
			secondCmUnitRadio.setSelected(true);
		} else if (UserSettings.getInstance().getMeasUnitOnStartup().equalsIgnoreCase("in")) {
			inUnitRadio.setSelected(true);
			secondInUnitRadio.setSelected(true);
		} else {
			mmRadio.setSelected(true);
			secondMmRadio.setSelected(true);
		}

		// The combo listeners are detached while the stored count is shown, so this panel's
		// onSegmentCountChanged handlers do not run. Otherwise they would write the setting back
		// and call setSegmentCount on the selected measurement. The old listener arrays are
		// reattached afterwards.
		ActionListener[] listeners1 = GUIUtil.removeComboActionListeners(segmentCountCombo);
		ActionListener[] listeners2 = GUIUtil.removeComboActionListeners(secondSegmentCountCombo);
		int segmentCount = UserSettings.getInstance().getMeasDistAndAnglesNumOfSegm();
		// Only 2 to 5 have combo items. Any other stored count, such as the -1 that the handlers
		// save for the undefined choice, selects the localized undefined item. For example, a
		// stored 4 selects "4", and a stored -1 selects the undefined text.
		if (segmentCount >= 2  &&  segmentCount <= 5) {
			segmentCountCombo.setSelectedItem("" + segmentCount);
			secondSegmentCountCombo.setSelectedItem("" + segmentCount);
		} else {
			segmentCountCombo.setSelectedItem(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef"));
			secondSegmentCountCombo.setSelectedItem(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef"));
		}
		GUIUtil.restoreComboActionListeners(segmentCountCombo, listeners1);
		GUIUtil.restoreComboActionListeners(secondSegmentCountCombo, listeners2);
		
		// The intersection-only checkboxes are updated the same way: listeners are detached, the
		// value is set from UserSettings, and the listeners are reattached.
		ActionListener[] listeners3 = GUIUtil.removeActionListeners(intersAnglesOnlyCheck);
		ActionListener[] listeners4 = GUIUtil.removeActionListeners(secondIntersAnglesOnlyCheck);
		intersAnglesOnlyCheck.setSelected(UserSettings.getInstance().isMeasDistAndAnglesIntersAnglesOnly());
		secondIntersAnglesOnlyCheck.setSelected(UserSettings.getInstance().isMeasDistAndAnglesIntersAnglesOnly());
		GUIUtil.restoreActionListeners(intersAnglesOnlyCheck, listeners3);
		GUIUtil.restoreActionListeners(secondIntersAnglesOnlyCheck, listeners4);
		
	
	}
	
	/**
	 * After the base class clears its pending refresh, the result text is rebuilt from the current
	 * measurement. If findMeasurement finds none, showMeasurement just empties both areas.
	 */
	@Override
	public void clearPendingRefresh()
	{
		super.clearPendingRefresh();
		showMeasurement(findMeasurement());
	}

	/**
	 * Finds the measurement that this panel edits. The selected screen's overlay wins if it is a
	 * ViewController. Otherwise the image's annotations are searched from the end, and the last
	 * one that is both selected and a ViewController is returned. The result is null when there is
	 * no selected screen, no image, no annotation list or no match.
	 */
	protected ViewController findMeasurement() 
	{
		final ImagePanel selectedScreen = panelManager.getDisplayPanel().getSelectedPanel();
		DicomImage img = null;
		if (selectedScreen != null) {
			img = selectedScreen.getImage();
			// An overlay that is not a ViewController does not stop the search; the code falls
			// through to the image annotations, which is why img is taken before this check.
			if (selectedScreen.getOverlay() != null  &&  selectedScreen.getOverlay() instanceof ViewController) {
				return (ViewController) selectedScreen.getOverlay();
			}
		}
		if (img != null) {
			Vector annotations = img.getAnnotations();
			if (annotations != null) {
				// Searching backwards means that when several annotations are selected, the one
				// latest in the list wins.
				for (int i = annotations.size()-1; i >= 0; i--) { 
					Annotation2 annot = (Annotation2) annotations.elementAt(i);
					if (annot.isSelected() && annot instanceof ViewController) {
						return (ViewController) annot;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads only the radio group of the layout that layoutMode says is shown. If no radio is
	 * selected, "mm" is returned, which happens before onLayoutChanged has run.
	 */
	private String getSelectedUnit()
	{
		String selUnit = "mm";	// default
		if (layoutMode == 1) {
			if (mmRadio.isSelected()) { selUnit = "mm"; }
			else if (cmUnitRadio.isSelected()) { selUnit = "cm"; }
			else if (inUnitRadio.isSelected()) { selUnit = "in"; }
		} else {
			if (secondMmRadio.isSelected()) { selUnit = "mm"; }
			else if (secondCmUnitRadio.isSelected()) { selUnit = "cm"; }
			else if (secondInUnitRadio.isSelected()) { selUnit = "in"; }
		}
		return selUnit;
	}

	/**
	 * Stores the chosen unit and then redraws the text, because showMeasurement reads the unit
	 * back from UserSettings rather than from the radios.
	 */
	private void applyUnitAndRefresh()
	{
		UserSettings.getInstance().setMeasUnitOnStartup(getSelectedUnit()); // store the unit selected in the current layout

		final ImagePanel selectedScreen = panelManager.getDisplayPanel().getSelectedPanel();
		DicomImage img = null;
		if (selectedScreen != null) {
			img = selectedScreen.getImage();
			// Unlike findMeasurement, any overlay is used here whatever its type. showMeasurement
			// leaves both areas empty for an overlay that is not a ViewController.
			if (selectedScreen.getOverlay() != null) {
				showMeasurement(selectedScreen.getOverlay());
				return;
			}
		}
		// An annotation is taken here as soon as it is selected, without the ViewController check.
		// If nothing is found, the method returns without touching the result areas, so they keep
		// the text in the old unit.
		if (img != null  &&  img.getAnnotations() != null) {
			for (int i = img.getAnnotations().size()-1; i >= 0; i--) {
				Annotation2 a = (Annotation2) img.getAnnotations().elementAt(i);
				if (a.isSelected()) {
					showMeasurement(a);
					return;
				}
			}
		}
	}
	
	/**
	 * Fills both read-only result areas from a ViewController. It writes one line per
	 * MeasurementLine, then a dashed separator, then one line per distinct pair of intersecting
	 * lines. A null annotation, or one that is not a ViewController, leaves both areas empty.
	 */
	public void showMeasurement(Annotation2 annotation) 
	{
		resultArea.setText("");
		secondResultArea.setText("");
		if (annotation == null)
			return;

		if (annotation instanceof ViewController) {
			ViewController m = ((ViewController) annotation);
			// Holds the "A->B" keys already written, so that each intersection is printed once
			// even though both lines list it.
			HashSet addedAnglesCalced = new HashSet();
			ArrayList lines = m.getMeasurements();
			for (int i = 0; i < lines.size(); i++) 
			{
				MeasurementLine mp = (MeasurementLine) lines.get(i); 
				String txt = mp.getLabel() + " = ";
				// A negative real length is written as "? " followed by the unit. The conversions
				// divide millimetres by 10 for cm and by 25.4 for inches. For example, 123.4 mm
				// becomes 12.34 cm, with 2 as the second NumberFormatter argument.
				if (mp.getRealLength() >= 0) {
					// These checks use exact, case-sensitive equals, unlike onLayoutChanged. A
					// stored unit that is none of the three exact strings leaves only "label = "
					// on that line.
					if (UserSettings.getInstance().getMeasUnitOnStartup().equals("mm")) {
						txt += "" + NumberFormatter.format((float) (mp.getRealLength()), 1) + " mm";
					} else if (UserSettings.getInstance().getMeasUnitOnStartup().equals("cm")) {
						txt += "" + NumberFormatter.format((float) (mp.getRealLength()) / 10, 2) + " cm";
					} else if (UserSettings.getInstance().getMeasUnitOnStartup().equals("in")) {
						txt += "" + NumberFormatter.format((float) (mp.getRealLength()) / 25.4f, 2) + " in";
					}
				} else {
					txt += "? " + UserSettings.getInstance().getMeasUnitOnStartup();
				}
				// The newline goes before every line except the first, so the text has no leading
				// blank line. With no lines at all, the text starts with the newline of the dashed
				// separator.
				if (i > 0)
					resultArea.append("\n");
				resultArea.append(txt);
			}
			resultArea.append("\n------------");
			// Both orders of a pair are checked, but only the order that was printed is stored.
			// For lines A and B, A's angle to B prints "A->B) x° / y°". Later, B's angle to A
			// builds the key "B->A", whose mirror "A->B" is already stored, so it is skipped.
			for (int i = 0; i < lines.size(); i++) {
				MeasurementLine mp = (MeasurementLine) lines.get(i);
				ArrayList angles = mp.getAngles();
				for (int j = 0; j < angles.size(); j++) {
					AngleIntersection ap = (AngleIntersection) angles.get(j); 
					String angleOf = mp.getLabel() + "->" + ap.getLine().getLabel();
					String angleMirrored = ap.getLine().getLabel() + "->" + mp.getLabel();
					if (!addedAnglesCalced.contains(angleOf)  &&  !addedAnglesCalced.contains(angleMirrored)) {
						String txt = angleOf + ") " + 
							NumberFormatter.format(ap.getAngle1(), 1) + "\u00B0 / " +
							NumberFormatter.format(ap.getAngle2(),  1) + "\u00B0";
						addedAnglesCalced.add(angleOf);
						resultArea.append("\n" + txt);
					}
				} 
			}

			// The narrow layout's area gets an exact copy, so both layouts show the same text
			// whichever one is visible.
			secondResultArea.setText(resultArea.getText());
			
			// update checkboxes
			// (listeners are removed while the value is set, so no action is fired)
			ActionListener[] listeners1 = GUIUtil.removeActionListeners(intersAnglesOnlyCheck);
			ActionListener[] listeners2 = GUIUtil.removeActionListeners(secondIntersAnglesOnlyCheck);
			// Here the checkboxes follow the shown measurement's own flag rather than
			// UserSettings, and UserSettings is not changed.
			intersAnglesOnlyCheck.setSelected(((ViewController) annotation).isIntersAnglesOnly());
			secondIntersAnglesOnlyCheck.setSelected(((ViewController) annotation).isIntersAnglesOnly());
			GUIUtil.restoreActionListeners(intersAnglesOnlyCheck, listeners1);
			GUIUtil.restoreActionListeners(secondIntersAnglesOnlyCheck, listeners2);
		}
	}


	/**
	 * Creates and configures every control of both layouts, then builds a GroupLayout for each
	 * panel. Listeners are added only after each control's initial state is set.
	 */
	private void initComponents() {
		primaryPanel = new javax.swing.JPanel();
		activeToolLabel = new javax.swing.JLabel();
		activeToolValue = new javax.swing.JLabel();
		firstSeparator = new javax.swing.JSeparator();
		applyWholeSeriesToggle = new javax.swing.JToggleButton();
		secondSeparator = new javax.swing.JSeparator();
		createAnnotCheck = new javax.swing.JCheckBox();
		showOnScreenCheck = new javax.swing.JCheckBox();
		thirdSeparator = new javax.swing.JSeparator();
		fourthSeparator = new javax.swing.JSeparator();
		deleteSelectedButton = new javax.swing.JButton();
		deleteAllButton = new javax.swing.JButton();
		fifthSeparator = new javax.swing.JSeparator();
		resultScroll = new javax.swing.JScrollPane();
		resultArea = new javax.swing.JTextArea();
		numSegmentsLabel = new javax.swing.JLabel();
		segmentCountCombo = new javax.swing.JComboBox();
		measUnitLabel = new javax.swing.JLabel();
		mmRadio = new javax.swing.JRadioButton();
		cmUnitRadio = new javax.swing.JRadioButton();
		inUnitRadio = new javax.swing.JRadioButton();
		intersAnglesOnlyCheck = new javax.swing.JCheckBox();
		addSegmentButton = new javax.swing.JButton();
		removeLastSegmentButton = new javax.swing.JButton();
		sixthSeparator = new javax.swing.JSeparator();
		secondaryPanel = new javax.swing.JPanel();
		secondActiveToolLabel = new javax.swing.JLabel();
		secondActiveToolValue = new javax.swing.JLabel();
		secondApplyWholeSeriesToggle = new javax.swing.JToggleButton();
		secondCreateAnnotCheck = new javax.swing.JCheckBox();
		secondShowOnScreenCheck = new javax.swing.JCheckBox();
		secondDeleteSelectedButton = new javax.swing.JButton();
		secondDeleteAllButton = new javax.swing.JButton();
		secondNumSegmentsLabel = new javax.swing.JLabel();
		secondSegmentCountCombo = new javax.swing.JComboBox();
		secondMeasUnitLabel = new javax.swing.JLabel();
		secondMmRadio = new javax.swing.JRadioButton();
		secondCmUnitRadio = new javax.swing.JRadioButton();
		secondInUnitRadio = new javax.swing.JRadioButton();
		secondResultScroll = new javax.swing.JScrollPane();
		secondResultArea = new javax.swing.JTextArea();
		secondIntersAnglesOnlyCheck = new javax.swing.JCheckBox();
		secondAddSegmentButton = new javax.swing.JButton();
		secondRemoveLastSegmentButton = new javax.swing.JButton();
		unitGroup = new javax.swing.ButtonGroup();
		secondUnitGroup = new javax.swing.ButtonGroup();
		
		// OR-ing BOLD into the current style keeps any italic already present.
		activeToolLabel.setFont(activeToolLabel.getFont().deriveFont(activeToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
		activeToolLabel.setText(ServiceLocator.getResources().getString("tool.activeToolLabel")); // NOI18N

		activeToolValue.setText(activeTool.getDisplayName());
		activeToolValue.setIcon(activeTool.getIcon());

		firstSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

		applyWholeSeriesToggle.setText(ServiceLocator.getResources().getString("tool.meas.applyToWholeSeriesCaption")); // NOI18N
		applyWholeSeriesToggle.setMargin(new java.awt.Insets(1, 14, 1, 14));
		applyWholeSeriesToggle.addActionListener(this);

		secondSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

		createAnnotCheck.setText(ServiceLocator.getResources().getString("tool.meas.createAnnotCaption")); // NOI18N
		createAnnotCheck.addActionListener(this);

		showOnScreenCheck.setText(ServiceLocator.getResources().getString("tool.meas.showOnScreenMeasCaption")); // NOI18N
		showOnScreenCheck.addActionListener(this);

		thirdSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

		fourthSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
 		// setAction copies the Action's properties onto the button, so the text and icon must be
 		// set after it to replace the Action's own. Buttons in both layouts share one Action per
 		// key, so their enabled state follows that Action.
 		deleteSelectedButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
		deleteSelectedButton.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption")); // NOI18N
		deleteSelectedButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
		deleteSelectedButton.setIcon(deleteSelectedIcon);
		
		deleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllMeasAnnotations"));
		deleteAllButton.setText(ServiceLocator.getResources().getString("tool.meas.delAllMeasCaption")); // NOI18N
		deleteAllButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
		deleteAllButton.setIcon(deleteAllIcon);

		fifthSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

		resultScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		resultArea.setEditable(false);
		resultArea.setColumns(20);
		resultArea.setRows(5);
		resultScroll.setViewportView(resultArea);

		numSegmentsLabel.setFont(numSegmentsLabel.getFont().deriveFont(numSegmentsLabel.getFont().getStyle() | java.awt.Font.BOLD));
		numSegmentsLabel.setText(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegments")); // NOI18N

		// onSegmentCountChanged parses the numeric items with Integer.parseInt and matches the
		// last item against the same resource string. Both must stay in step with these items.
		segmentCountCombo.addItem("2");
		segmentCountCombo.addItem("3");
		segmentCountCombo.addItem("4");
		segmentCountCombo.addItem("5");
		segmentCountCombo.addItem(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef")); 
		// The selection is set before addActionListener. Neither the first addItem's automatic
		// selection nor this call therefore reaches actionPerformed while the panel is being
		// built.
		segmentCountCombo.setSelectedItem(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef")); 
		segmentCountCombo.addActionListener(this);

		measUnitLabel.setFont(measUnitLabel.getFont().deriveFont(measUnitLabel.getFont().getStyle() | java.awt.Font.BOLD));
		measUnitLabel.setText(ServiceLocator.getResources().getString("tool.meas.measUnitLabel")); // NOI18N

		// No radio is selected here. The first selection happens in onLayoutChanged, and until
		// then getSelectedUnit falls back to "mm".
		unitGroup.add(mmRadio);
		mmRadio.setText("mm"); // NOI18N
		mmRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
		mmRadio.addActionListener(this);

		unitGroup.add(cmUnitRadio);
		cmUnitRadio.setText("cm"); // NOI18N
		cmUnitRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
		cmUnitRadio.addActionListener(this);

		unitGroup.add(inUnitRadio);
		inUnitRadio.setText("in"); // NOI18N
		inUnitRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
		inUnitRadio.addActionListener(this);

		intersAnglesOnlyCheck.setText(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.intersAnglesOnly")); // NOI18N
		intersAnglesOnlyCheck.addActionListener(this);

		// The add and remove segment buttons keep the text and icon that come from their Actions,
		// since nothing is set after setAction.
		addSegmentButton.setAction(panelManager.getActionsManager().getAction("imageAddSegmMeasDistAndAnglesSelImage"));
		addSegmentButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
		
		deleteAllButton.setIcon(deleteAllIcon);

		removeLastSegmentButton.setAction(panelManager.getActionsManager().getAction("imageRemLastSegmMeasDistAndAnglesSelImage"));		
		removeLastSegmentButton.setMargin(new java.awt.Insets(1, 14, 1, 14));

		deleteAllButton.setIcon(deleteAllIcon);
		
		sixthSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

		// The wide layout is one horizontal row of columns divided by vertical separators with
		// 18-pixel gaps. The result scroll pane has a fixed width of 200, and the trailing
		// container gap absorbs any extra width.
		javax.swing.GroupLayout primaryPanelLayout = new javax.swing.GroupLayout(primaryPanel);
		primaryPanel.setLayout(primaryPanelLayout);
		primaryPanelLayout.setHorizontalGroup(
		    primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(primaryPanelLayout.createSequentialGroup()
		        .addContainerGap()
		        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addComponent(activeToolValue)
		            .addComponent(activeToolLabel))
		        .addGap(18, 18, 18)
		        .addComponent(firstSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addComponent(applyWholeSeriesToggle)
		            .addComponent(deleteSelectedButton)
		            .addComponent(deleteAllButton))
		        .addGap(18, 18, 18)
		        .addComponent(secondSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addComponent(intersAnglesOnlyCheck)
		            .addComponent(createAnnotCheck)
		            .addComponent(showOnScreenCheck))
		        .addGap(18, 18, 18)
		        .addComponent(thirdSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addGroup(primaryPanelLayout.createSequentialGroup()
		                .addComponent(numSegmentsLabel)
		                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(segmentCountCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
		            .addGroup(primaryPanelLayout.createSequentialGroup()
		                .addComponent(measUnitLabel)
		                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
		                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		                    .addComponent(mmRadio)
		                    .addComponent(cmUnitRadio)
		                    .addComponent(inUnitRadio))))
		        .addGap(18, 18, 18)
		        .addComponent(fourthSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addComponent(resultScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addComponent(fifthSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addComponent(addSegmentButton)
		            .addComponent(removeLastSegmentButton))
		        .addGap(18, 18, 18)
		        .addComponent(sixthSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addContainerGap(161, Short.MAX_VALUE))
		);
		// linkSize gives each listed group of components the same width, the largest preferred
		// width among them.
		primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {activeToolLabel, activeToolValue});
		primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {createAnnotCheck, showOnScreenCheck});
		primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {applyWholeSeriesToggle, deleteAllButton, deleteSelectedButton});
		primaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {addSegmentButton, removeLastSegmentButton});
		// Vertically, every separator and the result scroll pane share the column's full height,
		// while each column of controls is stacked from the top. The zero-to-max gap pushes any
		// extra height below the controls.
		primaryPanelLayout.setVerticalGroup(
		    primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(primaryPanelLayout.createSequentialGroup()
		        .addContainerGap()
		        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addComponent(sixthSeparator)
		            .addComponent(fourthSeparator)
		            .addComponent(thirdSeparator)
		            .addComponent(secondSeparator)
		            .addComponent(firstSeparator)
		            .addComponent(fifthSeparator)
		            .addComponent(resultScroll)
		            .addGroup(primaryPanelLayout.createSequentialGroup()
		                .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		                    .addGroup(primaryPanelLayout.createSequentialGroup()
		                        .addComponent(addSegmentButton)
		                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                        .addComponent(removeLastSegmentButton))
		                    .addGroup(primaryPanelLayout.createSequentialGroup()
		                        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		                            .addGroup(primaryPanelLayout.createSequentialGroup()
		                                .addComponent(applyWholeSeriesToggle)
		                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                                .addComponent(deleteSelectedButton))
		                            .addGroup(primaryPanelLayout.createSequentialGroup()
		                                .addComponent(activeToolLabel)
		                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                                .addComponent(activeToolValue)))
		                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                        .addComponent(deleteAllButton))
		                    .addGroup(primaryPanelLayout.createSequentialGroup()
		                        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		                            .addComponent(numSegmentsLabel)
		                            .addComponent(segmentCountCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
		                        .addGap(18, 18, 18)
		                        .addGroup(primaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		                            .addComponent(measUnitLabel)
		                            .addComponent(mmRadio))
		                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                        .addComponent(cmUnitRadio)
		                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                        .addComponent(inUnitRadio))
		                    .addGroup(primaryPanelLayout.createSequentialGroup()
		                        .addComponent(createAnnotCheck)
		                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                        .addComponent(showOnScreenCheck)
		                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                        .addComponent(intersAnglesOnlyCheck)))
		                .addGap(0, 0, Short.MAX_VALUE)))
		        .addContainerGap())
		);
		// The linked buttons also share one height, so the buttons in each column look the same.
		primaryPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {applyWholeSeriesToggle, deleteAllButton, deleteSelectedButton});
		primaryPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {addSegmentButton, removeLastSegmentButton});


		secondActiveToolLabel.setFont(secondActiveToolLabel.getFont().deriveFont(secondActiveToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
		secondActiveToolLabel.setText(ServiceLocator.getResources().getString("tool.activeToolLabel")); // NOI18N

		secondActiveToolValue.setText(activeTool.getDisplayName());
		secondActiveToolValue.setIcon(activeTool.getIcon());

		secondApplyWholeSeriesToggle.setText(ServiceLocator.getResources().getString("tool.meas.applyToWholeSeriesCaption")); // NOI18N
		secondApplyWholeSeriesToggle.addActionListener(this);

		secondCreateAnnotCheck.setText(ServiceLocator.getResources().getString("tool.meas.createAnnotCaption")); // NOI18N
		secondCreateAnnotCheck.addActionListener(this);

		secondShowOnScreenCheck.setText(ServiceLocator.getResources().getString("tool.meas.showOnScreenMeasCaption")); // NOI18N
		secondShowOnScreenCheck.addActionListener(this);

		secondDeleteSelectedButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
		secondDeleteSelectedButton.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption")); // NOI18N
		secondDeleteSelectedButton.setIcon(deleteSelectedIcon);

		secondDeleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllMeasAnnotations"));
		secondDeleteAllButton.setText(ServiceLocator.getResources().getString("tool.meas.delAllMeasCaption"));
		secondDeleteAllButton.setIcon(deleteAllIcon);

		secondNumSegmentsLabel.setFont(secondNumSegmentsLabel.getFont().deriveFont(secondNumSegmentsLabel.getFont().getStyle() | java.awt.Font.BOLD));
		secondNumSegmentsLabel.setText(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegments")); // NOI18N

		secondSegmentCountCombo.addItem("2");
		secondSegmentCountCombo.addItem("3");
		secondSegmentCountCombo.addItem("4");
		secondSegmentCountCombo.addItem("5");
		secondSegmentCountCombo.addItem(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef")); 
		secondSegmentCountCombo.setSelectedItem(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef"));
		secondSegmentCountCombo.addActionListener(this);

		secondMeasUnitLabel.setFont(secondMeasUnitLabel.getFont().deriveFont(secondMeasUnitLabel.getFont().getStyle() | java.awt.Font.BOLD));
		secondMeasUnitLabel.setText(ServiceLocator.getResources().getString("tool.meas.measUnitLabel")); // NOI18N

		secondUnitGroup.add(secondMmRadio);
		secondMmRadio.setText("mm"); // NOI18N
		secondMmRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
		secondMmRadio.addActionListener(this);

		secondUnitGroup.add(secondCmUnitRadio);
		secondCmUnitRadio.setText("cm"); // NOI18N
		secondCmUnitRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
		secondCmUnitRadio.addActionListener(this);

		secondUnitGroup.add(secondInUnitRadio);
		secondInUnitRadio.setText("in"); // NOI18N
		secondInUnitRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
		secondInUnitRadio.addActionListener(this);

		// With the horizontal scrollbar turned off, long result lines can only be read as far as
		// the area's width allows.
		secondResultScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		secondResultArea.setEditable(false);
		secondResultArea.setColumns(20);
		secondResultArea.setRows(5);
		// This minimum, together with the fixed height of 130 in the vertical group, sets how much
		// of the result list the narrow layout shows.
		secondResultArea.setMinimumSize(new Dimension(130, 94));
		secondResultScroll.setViewportView(secondResultArea);
		secondIntersAnglesOnlyCheck.setText(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.intersAnglesOnly")); // NOI18N
		secondIntersAnglesOnlyCheck.addActionListener(this);

		secondAddSegmentButton.setAction(panelManager.getActionsManager().getAction("imageAddSegmMeasDistAndAnglesSelImage"));
		secondAddSegmentButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
		deleteAllButton.setIcon(deleteAllIcon);

		secondRemoveLastSegmentButton.setAction(panelManager.getActionsManager().getAction("imageRemLastSegmMeasDistAndAnglesSelImage"));
		secondRemoveLastSegmentButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
		deleteAllButton.setIcon(deleteAllIcon);

		javax.swing.GroupLayout secondaryPanelLayout = new javax.swing.GroupLayout(secondaryPanel);
		secondaryPanel.setLayout(secondaryPanelLayout);
		// The narrow layout is one column. The result scroll pane stretches from zero to the full
		// column width, while the other controls keep their preferred widths.
		secondaryPanelLayout.setHorizontalGroup(
		    secondaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(secondaryPanelLayout.createSequentialGroup()
		        .addContainerGap()
		        .addGroup(secondaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		            .addComponent(secondResultScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
		            .addGroup(secondaryPanelLayout.createSequentialGroup()
		                .addGroup(secondaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		                    .addComponent(secondIntersAnglesOnlyCheck)
		                    .addGroup(secondaryPanelLayout.createSequentialGroup()
		                        .addComponent(secondMeasUnitLabel)
		                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
		                        .addGroup(secondaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		                            .addComponent(secondMmRadio)
		                            .addComponent(secondCmUnitRadio)
		                            .addComponent(secondInUnitRadio)))
		                    .addComponent(secondCreateAnnotCheck)
		                    .addComponent(secondActiveToolValue)
		                    .addComponent(secondActiveToolLabel)
		                    .addComponent(secondApplyWholeSeriesToggle)
		                    .addComponent(secondShowOnScreenCheck)
		                    .addComponent(secondDeleteAllButton)
		                    .addComponent(secondDeleteSelectedButton)
		                    .addComponent(secondNumSegmentsLabel)
		                    .addComponent(secondSegmentCountCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		                    .addComponent(secondAddSegmentButton)
		                    .addComponent(secondRemoveLastSegmentButton))
		                .addGap(0, 0, Short.MAX_VALUE)))
		        .addContainerGap())
		);
		// All five buttons of the narrow layout get one common width.
		secondaryPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {secondAddSegmentButton, secondApplyWholeSeriesToggle, secondDeleteAllButton, secondDeleteSelectedButton, secondRemoveLastSegmentButton});
		// Vertical order: tool, apply toggle, checkboxes, segment count, units, results with a
		// fixed height of 130, segment buttons, delete buttons. An 18-pixel gap separates each
		// group.
		secondaryPanelLayout.setVerticalGroup(
		    secondaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(secondaryPanelLayout.createSequentialGroup()
		        .addContainerGap()
		        .addComponent(secondActiveToolLabel)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondActiveToolValue)
		        .addGap(18, 18, 18)
		        .addComponent(secondApplyWholeSeriesToggle)
		        .addGap(18, 18, 18)
		        .addComponent(secondCreateAnnotCheck)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondShowOnScreenCheck)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondIntersAnglesOnlyCheck)
		        .addGap(18, 18, 18)
		        .addComponent(secondNumSegmentsLabel)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondSegmentCountCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addGroup(secondaryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		            .addComponent(secondMeasUnitLabel)
		            .addComponent(secondMmRadio))
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondCmUnitRadio)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondInUnitRadio)
		        .addGap(18, 18, 18)
		        .addComponent(secondResultScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
		        .addComponent(secondAddSegmentButton)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondRemoveLastSegmentButton)
		        .addGap(18, 18, 18)
		        .addComponent(secondDeleteSelectedButton)
		        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		        .addComponent(secondDeleteAllButton)
		        .addContainerGap(-1, Short.MAX_VALUE))
		);

		// The BorderLayout is required because showWideLayout and showNarrowLayout add their panel
		// with the CENTER constraint.
		setPreferredSize(new java.awt.Dimension(150, 85));
		setLayout(new java.awt.BorderLayout());
	}

	/**
	 * Dispatches by the identity of the event source to a handler for that exact control. Handlers
	 * for the same function in the two layouts do the same work on their own control.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == applyWholeSeriesToggle) {
			onApplyWholeSeriesToggled(e);
		} else if (e.getSource() == createAnnotCheck) {
			onCreateAnnotToggled(e);
		} else if (e.getSource() == showOnScreenCheck) {
			onShowOnScreenToggled(e);
		} else if (e.getSource() == segmentCountCombo) {
			onSegmentCountChanged(e);
		} else if (e.getSource() == mmRadio) {
			onMmUnitSelected(e);
		} else if (e.getSource() == cmUnitRadio) {
			onCmUnitSelected(e);
		} else if (e.getSource() == inUnitRadio) {
			onInUnitSelected(e);
		} else if (e.getSource() == intersAnglesOnlyCheck) {
			onIntersAnglesOnlyToggled(e);
		} else if (e.getSource() == secondApplyWholeSeriesToggle) {
			onSecondApplyWholeSeriesToggled(e);
		} else if (e.getSource() == secondCreateAnnotCheck) {
			onSecondCreateAnnotToggled(e);
		} else if (e.getSource() == secondShowOnScreenCheck) {
			onSecondShowOnScreenToggled(e);
		} else if (e.getSource() == secondSegmentCountCombo) {
			onSecondSegmentCountChanged(e);
		} else if (e.getSource() == secondMmRadio) {
			onSecondMmUnitSelected(e);
		} else if (e.getSource() == secondCmUnitRadio) {
			onSecondCmUnitSelected(e);
		} else if (e.getSource() == secondInUnitRadio) {
			onSecondInUnitSelected(e);
		} else if (e.getSource() == secondIntersAnglesOnlyCheck) {
			onSecondIntersAnglesOnlyToggled(e);
		}
	}

	/**
	 * This only stores the preference; nothing else in this panel changes.
	 */
	private void onApplyWholeSeriesToggled(ActionEvent e) {
		UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(applyWholeSeriesToggle.isSelected());
	}

	/**
	 * Turning annotation creation off disables the apply-to-whole-series toggle of the same layout
	 * only.
	 */
	private void onCreateAnnotToggled(ActionEvent e) {
		UserSettings.getInstance().setCreateAnnotEnabledOnStartup(createAnnotCheck.isSelected());
		applyWholeSeriesToggle.setEnabled(createAnnotCheck.isSelected());
	}

	private void onShowOnScreenToggled(ActionEvent e) {
		UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(showOnScreenCheck.isSelected());
	}

	private void onSecondApplyWholeSeriesToggled(ActionEvent e) {
		UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(secondApplyWholeSeriesToggle.isSelected());
	}

	private void onSecondCreateAnnotToggled(ActionEvent e) {
		UserSettings.getInstance().setCreateAnnotEnabledOnStartup(secondCreateAnnotCheck.isSelected());
		secondApplyWholeSeriesToggle.setEnabled(secondCreateAnnotCheck.isSelected());
	}

	private void onSecondShowOnScreenToggled(ActionEvent e) {
		UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(secondShowOnScreenCheck.isSelected());
	}

	/**
	 * Choosing the undefined item stores -1 and leaves the current measurement alone. A numeric
	 * item is stored and also applied through setSegmentCount to the measurement from
	 * findMeasurement, if there is one.
	 */
	private void onSegmentCountChanged(ActionEvent e) {
		Object itemObj = segmentCountCombo.getSelectedItem();
		if (itemObj != null) {
			String item = (String) itemObj;
			if (item.equals(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef"))) {
				UserSettings.getInstance().setMeasDistAndAnglesNumOfSegm(-1);
			} else {
				try {
					int cnt = Integer.parseInt(item);
					UserSettings.getInstance().setMeasDistAndAnglesNumOfSegm(cnt);
					ViewController vctrl = findMeasurement();
					if (vctrl != null)
						vctrl.setSegmentCount(cnt);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * All three unit handlers run the same refresh. applyUnitAndRefresh reads the radios of the
	 * shown layout, not the event source.
	 */
	private void onMmUnitSelected(ActionEvent e) {
		applyUnitAndRefresh();
	}

	private void onCmUnitSelected(ActionEvent e) {
		applyUnitAndRefresh();
	}

	private void onInUnitSelected(ActionEvent e) {
		applyUnitAndRefresh();
	}

	/**
	 * Same steps as onSegmentCountChanged, applied to the narrow layout's combo.
	 */
	private void onSecondSegmentCountChanged(ActionEvent e) {
		Object itemObj = secondSegmentCountCombo.getSelectedItem();
		if (itemObj != null) {
			String item = (String) itemObj;
			if (item.equals(ServiceLocator.getResources().getString("tool.MeasDistAndAngles.numOfSegmentsUndef"))) {
				UserSettings.getInstance().setMeasDistAndAnglesNumOfSegm(-1);
			} else {
				try {
					int cnt = Integer.parseInt(item);
					UserSettings.getInstance().setMeasDistAndAnglesNumOfSegm(cnt);
					ViewController vctrl = findMeasurement();
					if (vctrl != null)
						vctrl.setSegmentCount(cnt);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	private void onSecondMmUnitSelected(ActionEvent e) {
		applyUnitAndRefresh();
	}

	private void onSecondCmUnitSelected(ActionEvent e) {
		applyUnitAndRefresh();
	}

	private void onSecondInUnitSelected(ActionEvent e) {
		applyUnitAndRefresh();
	}

	/**
	 * Stores the flag and applies it to the current measurement, if any. A later showMeasurement
	 * reads the flag back from that measurement into both checkboxes.
	 */
	private void onIntersAnglesOnlyToggled(ActionEvent e) {
		UserSettings.getInstance().setMeasDistAndAnglesIntersAnglesOnly(intersAnglesOnlyCheck.isSelected());
		ViewController vctrl = findMeasurement();
		if (vctrl != null)
			vctrl.setIntersAnglesOnly(intersAnglesOnlyCheck.isSelected());
	}

	/**
	 * Same steps as onIntersAnglesOnlyToggled, driven by the narrow layout's checkbox.
	 */
	private void onSecondIntersAnglesOnlyToggled(ActionEvent e) {
		UserSettings.getInstance().setMeasDistAndAnglesIntersAnglesOnly(secondIntersAnglesOnlyCheck.isSelected());
		ViewController vctrl = findMeasurement();
		if (vctrl != null)
			vctrl.setIntersAnglesOnly(secondIntersAnglesOnlyCheck.isSelected());
	}

}
