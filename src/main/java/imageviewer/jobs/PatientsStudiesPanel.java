/*
 * Builds the find-and-worklist panel: a filter form, a patient/study results table and a worklist
 * table, placed in JIDE dockable frames whose arrangement is restored from client settings and can
 * be captured as layout data. Filter values travel through StudyFilter objects in two directions.
 * applyFilter copies a stored or default filter into the widgets. collectFilter reads the widgets
 * back into a filter, which search either keeps on the table model (push mode) or passes to the
 * display manager's queryStudies. In query mode the panel registers itself as the display listener
 * and, through its RetrieverListener methods, toggles the refresh widgets and may copy result
 * studies into the session worklist options. The refreshing and paused flags are shared state that
 * updateControlStates turns into the enabled state of the filter controls, and the constructor's
 * call order matters because later steps read what earlier ones build.
 */
package imageviewer.jobs;

import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.JideToggleButton;
import com.jidesoft.swing.TristateCheckBox;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.background.RetrieverListener;
import imageviewer.background.ScheduledRetriever;
import imageviewer.dialogs.PurgeCriteriaDialog;
import imageviewer.loader.SelectionActions;
import imageviewer.loader.WorklistMenuHandler;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.PatientsStudiesPanelData;
import imageviewer.hanging.ReportStatusFilter;
import imageviewer.hanging.StudyFilter;
import imageviewer.hanging.ViewerOptions;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SelectedTabColorProvider;
import imageviewer.widgets.hierarchy.PatientStudyTable;
import imageviewer.widgets.hierarchy.PatientStudyTableModel;
import imageviewer.widgets.hierarchy.SelectionListener;
import imageviewer.widgets.hierarchy.StudyClickListener;
import imageviewer.widgets.hierarchy.StudyListTable;
import imageviewer.widgets.hierarchy.StudyTransferHandler;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.XmlUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

	/**
	 * Panel on the docking holder that owns both tables, the filter form and their handlers. It
	 * implements three listener interfaces, so one object receives retriever progress and results,
	 * worklist clicks, and results-table selections and double clicks. The widgets are fields so
	 * that applyFilter, collectFilter and updateControlStates can reach them after initComponents
	 * has built them.
	 */
	public class PatientsStudiesPanel extends DockableHolderPanel implements RetrieverListener, StudyClickListener, SelectionListener
	{		
	// Constants
	
		// Window widths
		
		public static final int [] WINDOW_WIDTHS = {1024, 1024, 1280, 1600, 1920};
				
		// Window heights
			
		public static final int[] WINDOW_HEIGHTS = {720, 720, 800, 950, 1050};
			
	// Members
		
		// Viewer

		private ImageViewer viewer = null;
		
		// Title
		
		private String title;
		
		// Actions
		
		private FilterAction filterAction = new FilterAction(this);
		/**
		 * Both actions are created during field initialisation, before the constructor body runs,
		 * and each gets a reference to this panel. filterAction becomes the Filter button's action
		 * and the Enter-key target installed by bindEnterKey; clearFilterAction backs the Clear
		 * button.
		 */
		private ClearFilterAction clearFilterAction = new ClearFilterAction(this);
		
		// Results table
		
		public PatientStudyTable resultsTable = null;
			
		// Results table handler
		
		SelectionActions patientHandler = null;
		
		// Worklist table
		
		private StudyListTable worklistTable = null;
						
		// Worklist handler
		
		WorklistMenuHandler worklistHandler = null;

		// The dialog
		
		private JDialog dialog = null;
		
		// Dockable frames
		
		private DockableFrame findFrame = null;
		/**
		 * Both frames are built on every construction in initDocking. Each is handed to the
		 * docking manager only when its user setting allows it, so either field may hold a frame
		 * that never appears on screen.
		 */
		private DockableFrame worklistFrame = null;
					
		// Refreshing state
		
		private boolean paused = false;
		/**
		 * Set by onProgress whenever retrieverCount is above zero. Together with paused it decides
		 * the enabled state of the filter controls: updateControlStates enables them only when
		 * both flags are false. The two flags are independent, so resuming from a pause while a
		 * refresh runs still leaves the controls disabled.
		 */
		private boolean refreshing = false;
		
		// Calendar field format
		
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	// Swing bindings
	
		// Variables
		
		private JTextField accessionField;
		private JLabel accessionLabel;
		private JComboBox accessionOpCombo;
		private JCheckBox autoCloseCheck;
		/**
		 * refreshingLabel, refreshCountLabel, refreshUnitLabel and stopRefreshButton start hidden.
		 * onProgress shows them only while retrieverCount is above zero and, at the same moments,
		 * hides the auto-refresh check, spinner and unit label that share their row.
		 */
		private JLabel refreshingLabel;
		private JLabel refreshUnitLabel;
		private JideButton stopRefreshButton;
		private JLabel refreshCountLabel;
		/**
		 * bottomPanel holds only the auto-close check box and is never added to this panel.
		 * showDialog places it under the panel in the dialog's main panel, so it is seen only when
		 * the panel is shown through that dialog.
		 */
		private JPanel bottomPanel;
		
		// Called AE combo
		
		JComboBox calledAeCombo;
		
		// Called AE label
		
		private JLabel calledAeLabel;
		
		// Calling AE combo
		
		JComboBox callingAeCombo;
		
		// Calling AE label
		
		private JLabel callingAeLabel;
		
		// Auto-copy 'new only' option
		
		private JCheckBox autoCopyNewOnlyCheck;
		
		// Auto-copy option
		
		private JCheckBox autoCopyCheck;
		
		// Delete filter button
		
		private JButton deleteFilterButton;
		
		// Filter name label
		
		private JLabel filterNameLabel;
		
		// Load button panel
		
		private JPanel loadButtonPanel;
		
		// Clear filter button
		
		private JButton clearFilterButton;
		
		// Copy all to worklist button
		
		private JideButton copyAllButton;
		
		// Copy selected to worklist button
		
		private JideButton copySelButton;
		
		// Filter button
		
		private JButton filterButton;
		
		// Filter pane
		
		private CollapsiblePane filterPane;
		
		// Filter fields panel
		
		private JPanel filterFieldsPanel;
		
		// Load button
		
		private JideSplitButton loadButton;
		/**
		 * Holds the filter pane in its north and centerPanel in its center. initDocking passes it
		 * to createFindFrame, so it becomes the content of the find frame rather than a child laid
		 * out by this panel.
		 */
		private JPanel filterNorthPanel;
		private JPanel centerPanel;
		/**
		 * resultsPanel holds the overlay-wrapped results table in its center and the load and copy
		 * buttons along its south edge. centerPanel adds the header label above it and the root
		 * tabs to its left.
		 */
		private JPanel resultsPanel;
		private JLabel treeHeaderLabel;
		
		// Modality combo
		
		private JComboBox modalityCombo;
		
		// Modality label
		
		private JLabel modalityLabel;
		
		// Birth date from time field
		
		private DateExComboBox birthDateFrom;
		
		// Birth date from label
		
		private JLabel birthFromLabel;
		
		// Birth date latel
		
		private JLabel birthDateLabel;
		
		// Patient birthdate reset button
		
		private JideButton birthResetButton;
		
		// Birth date to time field
		
		private DateExComboBox birthDateTo;
		
		// Birth date to label
		
		private JLabel birthToLabel;
		
		// Patient ID text field
		
		private JTextField patientIdField;
		
		// Patient ID label
		
		private JLabel patientIdLabel;
		
		// Patient ID op combo
		
		private JComboBox patientIdOpCombo;
		
		// Patient Name text field
		
		private JTextField patientNameField;
		
		// Patient Name label
		
		private JLabel patientNameLabel;
		
		// Patient Name op combo
		
		private JComboBox patientNameOpCombo;
		
		// Separator
		
		private JSeparator separator;
		
		// Stored filters combo
		
		JComboBox filterCombo;
		
		// Referring physician text field
		
		private JTextField refPhysField;
		
		// Referring physician label
		
		private JLabel refPhysLabel;
		
		// Referring physician op combo
		
		private JComboBox refPhysOpCombo;
		
		// Auto-refresh check box
		
		private JCheckBox autoRefreshCheck;
		
		// Auto-refresh seconds label
		
		private JLabel autoRefreshUnitLabel;
		
		// Auto-refresh interval seconds spinner
		
		private JSpinner refreshIntervalSpinner;
		
		// Save filter button
		
		private JButton saveFilterButton;
		
		// Worklist status filters
		
		private TristateCheckBox dictatedCheck;
		/**
		 * collectFilter reads the six tristate status boxes in a fixed order: read, dictated,
		 * transcribed, report present, report complete, verified. That order must match the
		 * parameter order of setStatusFilters. applyFilter fills each box from its own getter.
		 */
		private TristateCheckBox readCheck;
		private TristateCheckBox repCompleteCheck;
		private TristateCheckBox repPresentCheck;
		private TristateCheckBox transcribedCheck;
		private TristateCheckBox verifiedCheck;
		
		// 'Any' filter toggle
		
		private JideToggleButton anyDateToggle;
		
		// Date button group
		
		private ButtonGroup dateButtonGroup;
		
		// Date from time field
		
		private DateExComboBox dateFrom;
		
		// Date from label
		
		private JLabel dateFromLabel;
		
		// Study date label
		
		private JLabel studyDateLabel;
		
		// 'Last month' filter toggle
		
		private JideToggleButton lastMonthToggle;
		
		// 'Last week' filter toggle
		
		private JideToggleButton lastWeekToggle;
		
		// Date to time field
		
		private DateExComboBox dateTo;
		
		// Date to label
		
		private JLabel dateToLabel;
		
		// 'Today' filter toggle
		
		private JideToggleButton todayToggle;
		
		// Study description text field
		
		private JTextField studyDescField;
		
		// Study description label
		
		private JLabel studyDescLabel;
		
		// Study description op combo
		
		private JComboBox studyDescOpCombo;
		
		// Study status label
		
		private JLabel worklistStatusLabel;
		
		// Root tabs
		
		private JideTabbedPane rootTabs;
		
		// Worklist clear button
		
		private JideButton worklistClearButton;
		
		// Load worklist button
		
		private JideSplitButton loadWorklistButton;
		
		// Move down button
		
		private JButton moveDownButton;
		
		// 'Move up' button
		
		private JButton moveUpButton;
		
		// Pre-fetch checkbox
		
		private JCheckBox prefetchCheck;
		
		// Purge criteria button
		
		private JideButton purgeButton;
		
		// Remove selected items from worklist button
		
		private JideButton removeButton;
		
		// Worklist button panel
		
		private JPanel worklistButtonPanel;
		
		// Worklist panel
		
		private JPanel worklistPanel;
		
		// Reorder panel
		
		private JPanel reorderPanel;
						
	// Constructor
		
		public PatientsStudiesPanel(ImageViewer viewer, String title)
		{
			// The fields are stored first because the init steps below depend on them: initTables
			// and initWorklist pass viewer to their handlers, and showDialog later uses title. The
			// remaining calls must keep their order, since initComponents wraps the tables that
			// initTables creates and every later step reads widgets that initComponents creates.
			this.viewer = viewer;
			// title is used only for the JDialog that showDialog creates; the dockable frames take
			// their titles from resource strings instead.
			this.title = title;
					
			// Disable date format parsing leniency
			
			dateFormat.setLenient(false);
			
			// Find selected filter name
			
			String selectedName = null;
			
			// The stored filter is read before any widget exists. Its name can then be reselected
			// by refreshFilterList, and the filter itself is applied once the form is built.
			StudyFilter sFilter = UserSettings.getInstance().getSelectedSearchFilter();
			
			// With no selected filter, selectedName stays null, which makes refreshFilterList
			// clear the combo selection instead of choosing an entry.
			if (sFilter != null)
			{
				// Selected filter name
				
				selectedName = sFilter.getFilterName();
			}
									
			// Init tables
		
			initTables();
			
			// Init worklist
			
			initWorklist();
				
			// Init swing components
			
			initComponents();
			
			// Reset date pickers
			
			resetBirthDates();
								
			// Set up the filter list
			
			refreshFilterList(selectedName);
								
			// Initialize dockable frames
			
			initDocking();
			
			// Set up filter
			
			if (sFilter == null)
			{
				// Create default filter (last week)
				
				sFilter = new StudyFilter();
				// Preset 1 is the last-week branch of applyFilter. A first start with no saved
				// filter therefore selects lastWeekToggle, and onLastWeek fills the date fields
				// with a range from seven days before now up to now. This default filter has no
				// name and is never added to the user's stored filters.
				sFilter.setStudyDatePreset(1);
			}
			
			// Apply filter
			
			applyFilter(sFilter);
									
			// Set up key bindings
			
			bindEnterKey();
			
			// Check for QUERY mode
			
			if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query"))
			{
				// Listen for refresh progress
			
				viewer.getDisplayManager().getStatusHolder().addStatusListener(new PanelLoaderForwarder(this));
				
				// Set display listener
				
				viewer.getDisplayManager().setDisplayListener(this);
			}
		}
		
		// Do layout
		
		@Override
		public void doLayout()
		{
			// Do layout
		
			super.doLayout();
			
			// Check if layout is loaded
			
			if (!layoutLoaded)
			{
				// Load AE titles
				
				startAeTitleLoad();
				
				// Set status
				
				layoutLoaded = true;
			}
		}
		
		// Layout loaded flag
		
		private boolean layoutLoaded = false;
		
		// Initialize docking
				
		private void initDocking()
		{
			// Configure docking manager
			
			configureDockingManager(getDockingManager());			
			
			// Create dockable frames
			
			findFrame = createFindFrame(filterNorthPanel);
			// The worklist frame is created even when the worklist preference is off; only the
			// addFrame call below depends on that preference.
			worklistFrame = createWorklistFrame(worklistPanel);
			
			// Add dockable frames to docking manager
			
			getDockingManager().beginLoadLayoutData();
			// Any frames registered earlier are dropped inside the begin-load phase. The
			// registered set then reflects the current enableFind and worklist settings before
			// loadLayout applies the stored arrangement.
			getDockingManager().removeAllFrames();
			
			// Add 'Find' frame
			
			if (UserSettings.getInstance().enableFind)
			{
				// Add
				
				getDockingManager().addFrame(findFrame);
			}
			
			// Check if the worklist is enabled
			
			if (UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled())
			{
				// Add worklist frame
			
				getDockingManager().addFrame(worklistFrame);
			}
										
			// Load layout from client settings
			
			PatientsStudiesPanelData layoutData = ClientSettings.getInstance().getPatientsStudiesPanelData();
			
			// A null layout object from client settings resets the docking manager to its default
			// arrangement. A layout that fails to load is only printed, which leaves the frames as
			// just added.
			loadLayout(layoutData);						
						
			// Set table preferences
			
			setTablePreferences(ClientSettings.getInstance().getPatientsStudiesFindTablePrefsDescr(), ClientSettings.getInstance().getPatientsStudiesWLTablePrefsDescr());
		}
			
		// Coupling of Enter key to the 'Filter' button
		
		private void bindEnterKey()
		{
			// Get the input map
			
			InputMap inputMap = filterPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			
			// Add binding for enter key
			
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "filterActionID");
			
			// Get the action map
			
			ActionMap actionMap = filterPane.getActionMap();
			
			// Put filter action
			
			actionMap.put("filterActionID", filterAction);
		}
		
	// Retriever listener handling
		
		// On progress
		
		@Override
		public void onProgress(ScheduledRetriever retriever, long retrieverCount)
		{
			// Set refreshing state
			
			refreshing = retrieverCount > 0;
			
			// Set visibility of refresh related widgets
			
			refreshingLabel.setVisible(refreshing);
			// onProgress gives the four progress widgets and the three auto-refresh widgets
			// opposite visibility, so one group replaces the other in the same row of the filter
			// form while a refresh runs.
			refreshCountLabel.setVisible(refreshing);
			refreshUnitLabel.setVisible(refreshing);
			stopRefreshButton.setVisible(refreshing);
			autoRefreshCheck.setVisible(!refreshing);
			refreshIntervalSpinner.setVisible(!refreshing);
			autoRefreshUnitLabel.setVisible(!refreshing);
			// Concatenating with an empty string turns the long into text; for example, a count of
			// 42 shows as 42, followed by the unit label.
			refreshCountLabel.setText(retrieverCount + "");
			
			// Update control states
			
			updateControlStates();
		}
		
		// On result
		
		@Override
		public void onResult(ScheduledRetriever retriever, StudyFilter filter)
		{
			// Check if auto-copy is enabled
			
			if (!filter.isAutoCopyResultsToWl())
			{
				// No need to add results
				
				return;
			}
			
			// Get table model
			
			PatientStudyTableModel tModel = resultsTable.getTableModel();
			
			// Copy logic depends on selected view type
			
			if (tModel.getMode() == 1)
			{
				// Study root: each row is a study
				
				for (int i = 0; i < tModel.getRowCount(); ++i)
				{
					// Get study from row (actual row, not view reference)
				
					Study study = (Study)tModel.getItemAt(TableModelWrapperUtils.getActualRowAt(resultsTable.getModel(), i, PatientStudyTableModel.class));
					
					// Check if study is valid
					
					if (study != null)
					{
						// Check if auto-copy is enabled
						
						if (filter.isAutoCopyResultsToWl())
						{
							// A study is copied into the session's worklist options, the same list
							// the worklist table was built on, only if it passes two gates: this
							// new-only check and the report status check below. For example, with
							// new-only on, a study registered by an earlier result batch is
							// skipped, while a study seen for the first time is added and then
							// registered.
							boolean addToOptions = true;
							
							// Skip studies that are already known when only
							// new results are copied
							
							if (filter.isAutoCopyNewResultsOnly() && retriever.isKnownStudy(study.getStudyInstanceUid()))
							{
								// The isKnownStudy test must run before registerStudy at the end
								// of the loop body. If the two were swapped, every study would
								// look known and nothing would be copied in new-only mode.
								addToOptions = false;
							}
							
							// Check if we need to add the study
							
							if (addToOptions)
							{
								// Check report status filter
								
								boolean add = true;
								
								// The report status filter comes from the worklist preferences,
								// not from the search filter that produced these results.
								ReportStatusFilter repFilter = UserSettings.getInstance().getWorklistPrefs().getFilter();
							
								// The report status filter applies only under purge policy 1, and
								// a study it accepts is kept out of the options. With a null
								// report filter or any other policy, every study that reaches this
								// point is added.
								if ((UserSettings.getInstance().getWorklistPrefs().getPurgePolicy() == 1)
									&&
									(repFilter != null)
									&&
									repFilter.accepts(study))
								{
									// Excluded by the report status filter
									
									add = false;
								}
								
								// Check if we need to add the study
								
								if (add)
								{
									// Add the study to the options
			
									ViewerSession.getInstance().getOptions().addSeries(study);
								}
							}
						}
					
						// Register the study with the scheduled retriever
					
						retriever.registerStudy(study.getStudyInstanceUid());
					}
				}
			}
			else if (tModel.getMode() == 0)
			{
				// Patient root: each row is a patient
				
				for (int i = 0; i < tModel.getRowCount(); ++i)
				{
					// Get patient from row (actual row, not view reference)
				
					PatientNode node = (PatientNode)tModel.getItemAt(TableModelWrapperUtils.getActualRowAt(resultsTable.getModel(), i, PatientStudyTableModel.class));
					
					// Get the studies of the patient
					
					Vector list = node.getDescendants("STUDY", true, null);
					
					// Check all studies
					
					for (int j = 0; j < list.size(); ++j)
					{
						// Get the study
							
						Study study = (Study)list.get(j);
					
						// Check if auto-copy is enabled
						
						if (filter.isAutoCopyResultsToWl())
						{
							// Applies the same gating as the study-root branch above, here to each
							// STUDY descendant of a patient row. A change to either branch has to
							// be repeated in the other so that both views copy the same studies.
							boolean addToOptions = true;
							
							// Skip studies that are already known when only
							// new results are copied
							
							if (filter.isAutoCopyNewResultsOnly() && retriever.isKnownStudy(study.getStudyInstanceUid()))
							{
								// The study is skipped as already known, but it is still
								// registered below, so it stays known for later batches.
								addToOptions = false;
							}
							
							// Check if we need to add the study
							
							if (addToOptions)
							{
								// Check report status filter
								
								boolean add = true;
								
								// As in the study-root branch, the filter and the purge policy are
								// read from the worklist preferences for each study.
								ReportStatusFilter repFilter = UserSettings.getInstance().getWorklistPrefs().getFilter();
							
								// Purge policy 1 with a non-null filter that accepts the study
								// excludes it; any other combination lets the study through to
								// addSeries.
								if ((UserSettings.getInstance().getWorklistPrefs().getPurgePolicy() == 1)
									&&
									(repFilter != null)
									&&
									repFilter.accepts(study))
								{
									// Excluded by the report status filter
									
									add = false;
								}
								
								// Check if we need to add the study
								
								if (add)
								{
									// Add the study to the options
			
									ViewerSession.getInstance().getOptions().addSeries(study);
								}
							}
						}
					
						// Register the study with the scheduled retriever
					
						retriever.registerStudy(study.getStudyInstanceUid());
					}
				}
			}
		}
					
	// Methods

		// On worklist item clicked
		
		@Override
		public void mousePressed(MouseEvent e, PatientNode node, ArrayList patNodes)
		{
			// Close if needed
		
			closeIfAutoClose();
		}
		
		/**
		 * Releases on a patient node need no action; only the press runs the auto-close check.
		 */
		@Override
		public void mouseReleased(MouseEvent e, PatientNode node, ArrayList patNodes)
		{
		}
		
		/**
		 * Double-clicking a study runs the same auto-close check as a press on a patient, series
		 * or record.
		 */
		@Override
		public void studyDoubleClicked(MouseEvent e, Study study, ArrayList patNodes)
		{
			// Close if needed
			
			closeIfAutoClose();
		}

		/**
		 * Right clicks on a study cause no action here.
		 */
		@Override
		public void studyRightClicked(MouseEvent e, Study study, ArrayList patNodes)
		{
		}
		
		/**
		 * Pressing a series applies the same auto-close rule as pressing a patient.
		 */
		@Override
		public void mousePressed(MouseEvent e, Series series, ArrayList studies)
		{
			// Close if needed
			
			closeIfAutoClose();
		}
		
		/**
		 * Empty body; of the series events, only the press is acted on.
		 */
		@Override
		public void mouseReleased(MouseEvent e, Series series, ArrayList studies)
		{
		}
		
		/**
		 * A press on a record also runs the auto-close check, so a press at patient, series or
		 * record level can close the dialog.
		 */
		@Override
		public void mousePressed(MouseEvent e, Record rec, ArrayList series)
		{
			// Close if needed
			
			closeIfAutoClose();
		}
		
		/**
		 * Releasing a record causes no action.
		 */
		@Override
		public void mouseReleased(MouseEvent e, Record rec, ArrayList series)
		{
		}
		
		/**
		 * The three itemSelected overrides have empty bodies, so selection changes in the tables
		 * do not alter the filter form or the worklist.
		 */
		@Override
		public void itemSelected(PatientNode curNode)
		{
		}

		/**
		 * Study selections are ignored as well.
		 */
		@Override
		public void itemSelected(Study curItem)
		{
		}

		/**
		 * Series selections are ignored as well.
		 */
		@Override
		public void itemSelected(Series curItem)
		{
		}
					
		// Returns the dialog
		
		public JDialog getDialog() 
		{
			// Null until showDialog first runs. showDialog keeps the existing dialog while its
			// owner has the same screen index; otherwise it disposes that dialog and builds a new
			// one, so the returned reference changes when the panel is shown for a different
			// screen.
			return dialog;
		}		
			
		// Screen panel reference
		
		private ScreenPanel dialogOwner = null;
		
		// Shows the find dialog
		
		public JDialog showDialog(ScreenPanel owner)
		{
			// Check if a dialog is currently open and the owner is not the
			// same as the owner
			
			if ((dialog == null) || (dialogOwner == null) || (dialogOwner.getScreenIndex() != owner.getScreenIndex()))
			{
				// Check if a previous dialog exists
				
				if (dialog != null)
				{
					// Dispose the previous dialog
					
					dialog.dispose();
				}
				
				// Create a new dialog
				
				dialog = new JDialog(owner.getOwnerFrame(), title, false);
						
				// Store owner
				
				dialogOwner = owner;
				
				// Set dialog title
	
				dialog.setTitle(title);		
				
				// Set dialog size
				
				dialog.setSize(ClientSettings.getInstance().getPatientsStudiesDlgSize());
				
				// Set dialog layout
				
				dialog.setLayout(new BorderLayout());
								
				// Create main panel
				
				JPanel mainPanel = new JPanel();
				
				// Set layout
				
				mainPanel.setLayout(new BorderLayout());
				
				// Add this panel
									
				mainPanel.add(this, BorderLayout.CENTER);
				
				// Add bottom panel
				
				mainPanel.add(bottomPanel, BorderLayout.SOUTH);
				
				// Add main panel to window content pane
				
				dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
				
				// Validate dialog
				
				dialog.validate();
									
				// Add onscreen progress layer
			
				GUIUtil.wrapDialogWithWaitLayer(dialog);
										
				// Check if focus should be set to the 'Filter' button
				
				if (UserSettings.getInstance().enableFind)
				{
					// Set as default button
				
					dialog.getRootPane().setDefaultButton(filterButton);
				}
														
				// Add size listener
				
				dialog.addComponentListener(new DisplaySizeListener(this));
									
				// Center on owner
			
				dialog.setLocationRelativeTo(dialog.getOwner());
			}
			
			// Return dialog
			
			return dialog;
		}
			
		// Configures the docking manager
		
		private void configureDockingManager(DockingManager dockingManager)
		{
			// Set profile key
			
			dockingManager.setProfileKey("PatientsStudiesDialog.DockingManager");
			
			// Set compression off
			
			getDockingManager().setXmlFormat(false);
			
			// Set docking flags
			
			dockingManager.setShowGripper(true);
			// This configuration runs as the first step of initDocking, before any frame is
			// created or registered with the manager.
			dockingManager.setShowWorkspace(true);
			// The outline mode and the allowed dock sides are passed as bare integers rather than
			// named constants, so any change has to be checked against the docking library's own
			// constant values.
			dockingManager.setOutlineMode(3);
			dockingManager.setEasyTabDock(true);
			dockingManager.setAllowedDockSides(31);

			// Layout mode
			
			dockingManager.getWorkspace().setLayoutConstraint("flexible");
			// The workspace is set to accept dockable frames and gets the flexible layout
			// constraint string.
			dockingManager.getWorkspace().setAcceptDockableFrame(true);
			dockingManager.getWorkspace().setOpaque(true);
			// Being opaque with a dark gray background, the workspace shows that colour wherever
			// no frame covers it.
			dockingManager.getWorkspace().setBackground(Color.DARK_GRAY);
			
			// Set docked tab customizer
			
			dockingManager.setTabbedPaneCustomizer(new DockingTabCustomizer(this));
		}
			
		// Set up a frame for the 'Find' page
		
		private DockableFrame createFindFrame(final JPanel panel)
		{
			// Create the frame
			
			DockableFrame frame = new DockableFrame("PatientsStudiesDialog.FindPanel.DockableFrame");
		
			// Don't allow floating
			
			frame.setFloatable(false);
			// Floating and maximizing are both turned off, so the frame stays within this panel's
			// docking area.
			frame.setMaximizable(false);
	    
			// Configure buttons
					    
			frame.setAvailableButtons(6);
	    
			// Wrap the original close action
	    
			frame.setCloseAction(new FilterDelegateAction(this, frame.getCloseAction()));
	    
			// Set title
	    
			frame.setTitle(ServiceLocator.getResources().getString("findFrame.findTabTitle"));
			// One resource string serves as the frame title, the side title and the tab title, so
			// the frame reads the same in each of these places.
			frame.setSideTitle(ServiceLocator.getResources().getString("findFrame.findTabTitle"));
			frame.setTabTitle(ServiceLocator.getResources().getString("findFrame.findTabTitle"));
			
			// Add 'Find' panel
			
			frame.getContentPane().add(panel, BorderLayout.CENTER);
		
			// The worklist frame receives exactly the same initial mode, side and index values as
			// this frame.
			frame.getContext().setInitMode(4);
			frame.getContext().setInitSide(16);
			frame.getContext().setInitIndex(0);
		
			// Set docked size
		
			frame.setDockedWidth(400);
			// 400 by 400 pixels is used for the docked, undocked and autohide sizes alike, the
			// same figures as the worklist frame.
			frame.setDockedHeight(400);
			
			// Set floating size
			
			frame.setUndockedBounds(new Rectangle(32, 32, 400, 400));
			
			// Autohide size
			
			frame.setAutohideWidth(400);
			frame.setAutohideHeight(400);
	    
			// Return the frame
			
			return frame;
		}
		
		/**
		 * Mirrors createFindFrame except for the frame key, the title resource and the close
		 * action wrapper: the frame's own close action is wrapped in a HiddenDelegateAction
		 * instead of a FilterDelegateAction.
		 */
		private DockableFrame createWorklistFrame(final JPanel panel)
		{
			// Create the frame
			
			DockableFrame frame = new DockableFrame("PatientsStudiesDialog.WorklistPanel.DockableFrame");
		
		    // Configure buttons
		    
		    frame.setAvailableButtons(6);
		    
		    // Prevent floating and maximizing buttons
		    
		    frame.setFloatable(false);
			// As with the find frame, floating and maximizing are turned off.
			frame.setMaximizable(false);
			
		    // Wrap the original close action
		    
		    frame.setCloseAction(new HiddenDelegateAction(this, frame.getCloseAction()));
		    
		    // Set titles
		    
		    frame.setTitle(ServiceLocator.getResources().getString("findFrame.worklistTabTitle"));
		    // A single worklist title string fills all three title slots.
		    frame.setSideTitle(ServiceLocator.getResources().getString("findFrame.worklistTabTitle"));
		    frame.setTabTitle(ServiceLocator.getResources().getString("findFrame.worklistTabTitle"));
		    
		    // Add panel
		    
			frame.getContentPane().add(panel, BorderLayout.CENTER);
		    
			// Same initial context values as the find frame.
			frame.getContext().setInitMode(4);
			frame.getContext().setInitSide(16);
			frame.getContext().setInitIndex(0);
			
			// Set docked size
			
			frame.setDockedWidth(400);
			// The docked size matches the find frame: 400 by 400.
			frame.setDockedHeight(400);
			
			// Set floating size
			
			frame.setUndockedBounds(new Rectangle(32, 32, 400, 400));
			
			// Autohide size
			
			frame.setAutohideWidth(400);
			// The autohide size is also 400 by 400, so a docked frame and an autohidden frame get
			// the same dimensions.
			frame.setAutohideHeight(400);
			
			// Return the frame
			
			return frame;
		}
			    
		// Loads the specified frame layout
		
		public void loadLayout(PatientsStudiesPanelData data)
		{
			// Validate data object
			
			if (data == null)
			{
				// Reset layout to default
				
				getDockingManager().resetToDefault();
			}
			else
			{
				// Any exception while reading the stored bytes is printed and swallowed, so a
				// corrupt saved layout leaves the frames as initDocking registered them instead of
				// stopping construction. A null byte array from getLayoutData also ends up here,
				// because the ByteArrayInputStream constructor throws on it.
				try
				{
					// Create a byte-array input stream
					
					ByteArrayInputStream bais = new ByteArrayInputStream(data.getLayoutData());
					
					// Load layout data
						
					getDockingManager().loadLayoutFrom(bais);
					
					// Close stream
					
					bais.close();
				}
				catch (Exception ex) { ex.printStackTrace(); }
			}
		}
						
		// Sets the preferences for the results and worklist tables
		
		public void setTablePreferences(String findPrefs, String wlPrefs)
		{
			// Set table preferences
			
			TableUtils.setTablePreferenceByName(resultsTable, findPrefs);
			// Both strings come from client settings and are the same kind of preference that
			// getResultsTablePreference and getWorklistTablePreference return, so a captured
			// preference can be passed back in here.
			TableUtils.setTablePreferenceByName(worklistTable, wlPrefs);
		}
			
		// Returns a new layout data object that contains the forms and frames
		// that are on this panel
	
		public PatientsStudiesPanelData createLayoutData()
		{
			// Create a new layout data object
	
			PatientsStudiesPanelData data = new PatientsStudiesPanelData();
			
			// Set content specific data
			
			data.setLayoutData(captureLayout());
			
			// Return data object
			
			return data;
		}
			
		// Returns an XML representation of the results table layout
		
		public String getResultsTablePreference()
		{
			// Return preference
			
			return TableUtils.getTablePreferenceByName(resultsTable);
		}
		
		// Returns an XML representation of the worklist table layout
		
		public String getWorklistTablePreference()
		{
			// Return preference
			
			return TableUtils.getTablePreferenceByName(worklistTable);
		}
					
		// Captures the current docking frame layout
		
		private byte [] captureLayout()
		{
			// Save result
			
			byte [] layoutData = null;
			
			// If saving fails, the exception is printed and null is returned. createLayoutData
			// then holds a null byte array, and a later loadLayout of that object goes through its
			// catch path.
			try
			{
				// Create a byte-array output stream
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// Save layout data
					
				getDockingManager().saveLayoutTo(baos);
				
				// Close stream
				
				baos.close();
				
				// Store layout data
				
				layoutData = baos.toByteArray();
			}
			catch (Exception ex) { ex.printStackTrace(); }
				
			// Return data
			
			return layoutData;
		}
		
	// Initialization
	
		// Initializes the results table
		
		private void initTables() 
		{					
			// Create results table
			
			if (UserSettings.getInstance().findTreeViewType.equalsIgnoreCase("PatientRoot"))
			{
				// The stored view type decides the table mode once, at construction. PatientRoot,
				// in any letter case, gives mode 0, where each row is a patient.
				resultsTable = new PatientStudyTable(ViewerSession.getInstance().getCache(), 0);
			}
			else
			{
				// Any other value, including StudyRoot, gives mode 1, with one study per row.
				// onRootTabChanged later switches the mode and stores the new name back.
				resultsTable = new PatientStudyTable(ViewerSession.getInstance().getCache(), 1);
			}
				
			// Create results handler
			
			patientHandler = new SelectionActions(viewer, resultsTable);
						
			// Register this panel as listener
			
			resultsTable.addDoubleClickListener((SelectionListener) this);
		}
		
		// Initializes the worklist
		
		private void initWorklist()
		{
			// Create study table
			
			worklistTable = new StudyListTable(ViewerSession.getInstance().getOptions());
			
			// Create worklist handler
			
			worklistHandler = new WorklistMenuHandler(viewer, worklistTable);
			
			// Add the worklist as a click listener
			
			worklistTable.addClickListener(PatientsStudiesPanel.this);
		}
				
		// Starts loading the AE titles for the comboboxes
		
		private void startAeTitleLoad()
		{
			// Create a runnable to load the AE titles in a background thread

			JobCompletionTask runnable = new JobCompletionTask(this);
		
			// Create and start the thread
			
			Thread t = new Thread(runnable, "CallingCalledAETitlesInitThread");
			// The loader runs on its own thread at normal priority. startAeTitleLoad is called
			// only from the first doLayout pass, guarded by layoutLoaded, so each panel instance
			// starts the titles load once, after its first layout.
			t.setPriority(Thread.NORM_PRIORITY);
			// The thread reference is dropped; nothing joins, waits for or stops this thread.
			t.start();
		}
		
		// Resets the date pickers
		
		private void resetBirthDates()
		{
			// Get time field handler
			
			ActionListener [] birthFromHandlers = GUIUtil.removeComboActionListeners(birthDateFrom);
			// The combo listeners are removed first so that the programmatic resets are not
			// reported to them. Each removed array is restored to the same combo afterward.
			ActionListener [] birthToHandlers = GUIUtil.removeComboActionListeners(birthDateTo);
			
			// Reset date fields
			
			birthDateFrom.setDate(null);
			// A null date empties each birth-date field.
			birthDateTo.setDate(null);
			
			// Restore action handlers
			
			GUIUtil.restoreComboActionListeners(birthDateFrom, birthFromHandlers);
			// Restoring right after the change keeps later user edits reported as before.
			GUIUtil.restoreComboActionListeners(birthDateTo, birthToHandlers);
			
			// Get time field handler
			
			ActionListener [] dateFromHandlers = GUIUtil.removeComboActionListeners(dateFrom);
			// Despite the method name, the study date range is reset as well, behind the same
			// listener guard.
			ActionListener [] dateToHandlers = GUIUtil.removeComboActionListeners(dateTo);
			
			// Reset date fields
			
			dateFrom.setDate(null);
			dateTo.setDate(null);
				
			// Set 'any date'
			
			anyDateToggle.setSelected(true);
			
			// Restore action handlers
			
			GUIUtil.restoreComboActionListeners(dateFrom, dateFromHandlers);
			// Ends with both date ranges empty and the any-date toggle selected, the same state
			// applyFilter produces for preset 3.
			GUIUtil.restoreComboActionListeners(dateTo, dateToHandlers);
		}
			
		// Refreshes the filters combo
		
		private void refreshFilterList(String selFilter)
		{
			// Get action handlers
			
			ActionListener [] filterHandlers = GUIUtil.removeComboActionListeners(filterCombo);
			
			// Update the filter list from the user settings
			
			filterCombo.removeAllItems();
			
			// The combo entries are filter names only, in the order held by user settings. The
			// combo's listeners stay detached for the whole rebuild, so emptying and refilling the
			// combo applies no filter.
			for (int i = 0; i < UserSettings.getInstance().getSearchFilterCount(); i ++)
			{
				// Get filter
				
				StudyFilter filter = UserSettings.getInstance().getSearchFilter(i);
				
				// Add filter
				
				filterCombo.addItem(filter.getFilterName());
			}
			
			// Select the selected filter
			
			UserSettings.getInstance().selectSearchFilter(selFilter);
			
			// The name is recorded as the selected search filter in user settings even when it is
			// null. A non-null name is selected by value, so a name missing from the list leaves
			// the combo as it was; null clears the selection to index -1.
			if (selFilter != null)
			{
				// Select filter
				
				filterCombo.setSelectedItem(selFilter);
			}
			else
			{
				// Clear selection
				
				filterCombo.setSelectedIndex(-1);
			}
			
			// Restore action handlers
			
			GUIUtil.restoreComboActionListeners(filterCombo, filterHandlers);
		}
		
	// Generic handling
		
		// Loads the calling AE titles
		
		final void loadCallingAeTitles()
		{
			// Check if server is provided and searching on calling AE titles
			// is enabled
			
			if ((ServerSettings.getInstance().storageCommitAeTitle.length() > 0) && UserSettings.getInstance().showCallingAESearchParam)
			{
				// Create the post data
				
				Properties p = new Properties();
				
				// Any failure in the post or in the XML parse is printed and swallowed, so the
				// combo then receives no titles, or only those queued before the failure.
				try
				{
					// Store parameters
					
					p.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
					// The request carries the session's authentication token and client session id
					// plus a context value; the context is the only parameter that differs from
					// loadCalledAeTitles. The reply must contain exactly one AETitlesResponse
					// element. Each direct child named AETitle, in any letter case, yields one
					// title, queued to the event dispatch thread with invokeLater in document
					// order.
					p.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
					
					// Set context
					
					p.setProperty("Context", "search_calling");
					
					// Post request
					
					byte [] data = Strings.postRequest(ServerSettings.getInstance().storageCommitAeTitle, p);
					
					// Check size
					
					if ((data != null) && (data.length > 0))
					{
						// Create a byte array input stream
						
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						
						// Create a document builder
						
						DocumentBuilder builder = XmlUtil.getDocumentBuilder();
						
						// Parse the document
						
						Document doc = builder.parse(bais);
						
						// Find the root
						
						NodeList lst = doc.getElementsByTagName("AETitlesResponse");
						
						// Validate
						
						if (lst.getLength() == 1)
						{
							// Get the root node
							
							Node rootNode = lst.item(0);
							
							// Get the child nodes
							
							NodeList children = rootNode.getChildNodes();
							
							// Process children
							
							for (int i = 0; i < children.getLength(); ++i)
							{
								// Get the child node
								
								Node item = children.item(i);
								
								// Check name
								
								if (item.getNodeName().equalsIgnoreCase("AETitle"))
								{
									// Get the text
									
									String title = XmlUtil.getText(item);
									
									// Add to the list
									
									SwingUtilities.invokeLater(new AddCallingTitleTask(this, title));
								}
							}
						}
					}
				}
				catch (Exception ex) { ex.printStackTrace(); }
			}
		}
		
		// Loads the called AE titles
		
		final void loadCalledAeTitles()
		{
			// Check if server is provided and searching on called AE titles
			// is enabled
			
			if ((ServerSettings.getInstance().storageCommitAeTitle.length() > 0) && UserSettings.getInstance().showCalledAESearchParam)
			{
				// Create the post data
				
				Properties p = new Properties();
				
				// Same request and parsing as loadCallingAeTitles, but guarded by the called-title
				// setting; failures are printed and swallowed.
				try
				{
					// Store parameters
					
					p.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
					// Only the context value differs from the calling-title request. Titles from
					// this reply are queued through AddCalledTitleTask rather than
					// AddCallingTitleTask.
					p.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
					
					// Set context
					
					p.setProperty("Context", "search_called");
					
					// Post request
					
					byte [] data = Strings.postRequest(ServerSettings.getInstance().storageCommitAeTitle, p);
					
					// Check size
					
					if ((data != null) && (data.length > 0))
					{
						// Create a byte array input stream
						
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						
						// Create a document builder
						
						DocumentBuilder builder = XmlUtil.getDocumentBuilder();
						
						// Parse the document
						
						Document doc = builder.parse(bais);
						
						// Find the root
						
						NodeList lst = doc.getElementsByTagName("AETitlesResponse");
						
						// Validate
						
						if (lst.getLength() == 1)
						{
							// Get the root node
							
							Node rootNode = lst.item(0);
							
							// Get the child nodes
							
							NodeList children = rootNode.getChildNodes();
							
							// Process children
							
							for (int i = 0; i < children.getLength(); ++i)
							{
								// Get the child node
								
								Node item = children.item(i);
								
								// Check name
								
								if (item.getNodeName().equalsIgnoreCase("AETitle"))
								{
									// Get the text
									
									String title = XmlUtil.getText(item);
									
									// Add to the list
									
									SwingUtilities.invokeLater(new AddCalledTitleTask(this, title));
								}
							}
						}
					}
				}
				catch (Exception ex) { ex.printStackTrace(); }
			}
		}
		
		// Applies a stored filter
		
		void applyFilter(StudyFilter filter)
		{
			// Validate filter
		
			if (filter == null)
			{
				// Abort
				
				return;
			}
			
			// Store text field contents
			
			patientNameField.setText(filter.getPatientName());
			// Match indices select operator items by their position as added in initComponents: 0
			// starts with, 1 contains, 2 equal to. For example, a stored patient name match of 2
			// selects the equal-to item.
			patientNameOpCombo.setSelectedIndex(filter.getPatientNameMatch());
			
			// Patient ID text and match index follow the same scheme.
			patientIdField.setText(filter.getPatientId());
			patientIdOpCombo.setSelectedIndex(filter.getPatientIdMatch());
				
			// Get time field handlers
			
			ActionListener [] birthFromHandlers = GUIUtil.removeComboActionListeners(birthDateFrom);
			// The birth-date combos lose their listeners while they are set, so loading a filter
			// is not reported as a user edit.
			ActionListener [] birthToHandlers = GUIUtil.removeComboActionListeners(birthDateTo);
			
			// Set fields
			
			birthDateFrom.setDate(filter.getBirthdateFrom());
			// A null bound from the filter leaves that field empty.
			birthDateTo.setDate(filter.getBirthdateTo());
				
			// Restore action handlers
			
			GUIUtil.restoreComboActionListeners(birthDateFrom, birthFromHandlers);
			GUIUtil.restoreComboActionListeners(birthDateTo, birthToHandlers);
			
			// Study description, accession number and referring physician use the same
			// text-plus-index scheme. Their fields are filled even when user settings hide them.
			studyDescField.setText(filter.getStudyDescr());
			studyDescOpCombo.setSelectedIndex(filter.getStudyDescrMatch());
			
			accessionField.setText(filter.getAccNum());
			accessionOpCombo.setSelectedIndex(filter.getAccNumMatch());
			
			refPhysField.setText(filter.getRefPhysName());
			// An index outside 0 to 2 would make setSelectedIndex throw, since each operator combo
			// holds exactly three items; collectFilter stores these values back from
			// getSelectedIndex.
			refPhysOpCombo.setSelectedIndex(filter.getRefPhysNameMatch());
			
			// Select modality, if not an empty string and not a *
			
			if ((filter.getModality().length() == 0) || filter.getModality().equals("*"))
			{
				// Select default item
				
				modalityCombo.setSelectedIndex(0);
			}
			else
			{
				// Select modality
				
				modalityCombo.setSelectedItem(filter.getModality());
			}
			
			// Select calling AE title, if not an empty string and not a *
			
			if ((filter.getCallingAe().length() == 0) || filter.getCallingAe().equals("*"))
			{
				// Select default item, if available
				
				if (callingAeCombo.getItemCount() > 0)
				{
					// Select default item
					
					callingAeCombo.setSelectedIndex(0);
				}
			}
			else
			{
				// Select item
				
				callingAeCombo.setSelectedItem(filter.getCallingAe());
			}
			
			// Select called AE title, if not an empty string and not a *
			
			if ((filter.getCalledAe().length() == 0) || filter.getCalledAe().equals("*"))
			{
				// Select default item, if available
				
				if (calledAeCombo.getItemCount() > 0)
				{
					// Select default item
					
					calledAeCombo.setSelectedIndex(0);
				}
			}
			else
			{
				// Select item
				
				calledAeCombo.setSelectedItem(filter.getCalledAe());
			}
		
			// Select date-filter (0 today, 1 last week, 2 last month, 3 any date, else custom)
			
			if (filter.getStudyDatePreset() == 0)
			{
				// Select button
				
				todayToggle.setSelected(true);
				
				// Update date from/to
				
				onToday(null);
			}
			else if (filter.getStudyDatePreset() == 1)
			{
				// Select button
				
				lastWeekToggle.setSelected(true);
				
				// Update date from/to
				
				onLastWeek(null);
			}
			else if (filter.getStudyDatePreset() == 2)
			{
				// Select button
				
				lastMonthToggle.setSelected(true);
				
				// Update date from/to
				
				onLastMonth(null);
			}
			else if (filter.getStudyDatePreset() == 3)
			{
				// Select button
				
				anyDateToggle.setSelected(true);
				
				// Update date from/to
				
				onAnyDate(null);
			}
			else
			{
				// Custom
				
				// Get time field handler
				
				ActionListener [] dateFromHandlers = GUIUtil.removeComboActionListeners(dateFrom);
				// A custom range clears the toggle group and writes the stored dates with the
				// combo listeners detached, so nothing reacts to the programmatic change.
				ActionListener [] dateToHandlers = GUIUtil.removeComboActionListeners(dateTo);
		
				// Deselect
				
				dateButtonGroup.clearSelection();
				
				// Set dates
			
				dateFrom.setDate(filter.getStudyDateFrom());
				dateTo.setDate(filter.getStudyDateTo());
				
				// Restore action handlers
				
				GUIUtil.restoreComboActionListeners(dateFrom, dateFromHandlers);
				// After the listeners are restored, no toggle is selected, which collectFilter
				// reads back as preset 4 with these dates.
				GUIUtil.restoreComboActionListeners(dateTo, dateToHandlers);
			}
			
			// Set studies state
			
			readCheck.setState(filter.getStatusRead());
			// The stored states pass straight to the tristate boxes, and collectFilter reads them
			// back in the same order.
			dictatedCheck.setState(filter.getStatusDictated());
			transcribedCheck.setState(filter.getStatusTranscribed());
			repPresentCheck.setState(filter.getStatusRepPresent());
			repCompleteCheck.setState(filter.getStatusRepComplete());
			verifiedCheck.setState(filter.getStatusVerified());
			
			// Set auto-copy options
				
			// Get action listeners
			
			ActionListener [] acHandlers = GUIUtil.removeActionListeners(autoCopyCheck);
			
				// Set selected
				
				autoCopyCheck.setSelected(filter.isAutoCopyResultsToWl());
				
			// Restore listeners
				
			GUIUtil.restoreActionListeners(autoCopyCheck, acHandlers);
				
			// Set auto-copy 'new only' check
			
			autoCopyNewOnlyCheck.setSelected(filter.isAutoCopyNewResultsOnly());
			// The listener on autoCopyCheck was detached while its state changed, so the dependent
			// new-only box is enabled or disabled here by hand, matching what onAutoCopyChanged
			// does.
			autoCopyNewOnlyCheck.setEnabled(autoCopyCheck.isSelected());
			
			// Set auto-refresh options
			
			// Get action listeners
			
			ActionListener [] arHandlers = GUIUtil.removeActionListeners(autoRefreshCheck);
			
				// Check if an interval is specified
				
				if (filter.getRefreshResultsEverySecs() > 0L)
				{
					// Enable checkbox
					
					autoRefreshCheck.setSelected(true);
					
					// Set interval
					
					refreshIntervalSpinner.setValue(new Long(filter.getRefreshResultsEverySecs()));
				}
				else
				{
					// Disable
					
					autoRefreshCheck.setSelected(false);
					
					// Set default
					
					refreshIntervalSpinner.setValue(new Long(60L));
				}
			
			// Restore listeners
				
			GUIUtil.restoreActionListeners(autoRefreshCheck, arHandlers);
			
			// Set status
			
			refreshIntervalSpinner.setEnabled(autoRefreshCheck.isSelected());
			// As with auto-copy, the listeners were detached, so the spinner and unit label states
			// are set here. For example, a filter that refreshes every 120 seconds selects the
			// check, sets the spinner to 120 and enables both. A value of 0 clears the check,
			// resets the spinner to 60 and disables both.
			autoRefreshUnitLabel.setEnabled(autoRefreshCheck.isSelected());
		}
			
		// Collects the filter from the fields
		
		private void collectFilter(StudyFilter filter)
		{
			// Reset filter state
			
			filter.reset();
			
			filter.reset();
		
			// Collect text field & combo fields
			
			filter.setPatientName(patientNameField.getText().trim(), patientNameOpCombo.getSelectedIndex());
			// Text is trimmed before it is stored, so an entry typed as ' abc ' is saved as 'abc'.
			// The match index comes from the operator combo beside the field.
			filter.setPatientId(patientIdField.getText().trim(), patientIdOpCombo.getSelectedIndex());
					
			// Get contents of time field
						
			Date birthFrom = birthDateFrom.getDate();
			Date birthTo = birthDateTo.getDate();
			
			// Set dates
			
			filter.setBirthdateFrom(birthFrom);
			filter.setBirthdateTo(birthTo);
			
			// Description, accession number and referring physician are trimmed and stored with
			// their operator index, even when their widgets are hidden.
			filter.setStudyDescr(studyDescField.getText().trim(), studyDescOpCombo.getSelectedIndex());
			filter.setAccNum(accessionField.getText().trim(), accessionOpCombo.getSelectedIndex());
			filter.setRefPhysName(refPhysField.getText().trim(), refPhysOpCombo.getSelectedIndex());
			
			// Index 0 is the all-modalities label and is stored as an empty string; any other
			// index stores the code shown, for example index 5 stores CT. applyFilter reverses
			// this by mapping an empty string or * back to index 0.
			String mod = "";
			
			// Get selected modality
			
			int modIndex = modalityCombo.getSelectedIndex();
			
			// Assign according to index
			
			if (modIndex == 0)
			{
				// Empty string
				
				mod = "";
			}
			else
			{
				// Modality
				
				mod = (String)modalityCombo.getItemAt(modIndex);
			}
				
			// Set modality
			
			filter.setModality(mod);
			
			// Get selected calling AE title
			
			int callingAeIdx = callingAeCombo.getSelectedIndex();
			// The localized all-titles label is turned into an empty string, so the filter holds
			// either a real AE title or nothing. applyFilter treats empty or * as a request for
			// the first item.
			String callingAe = (String)callingAeCombo.getItemAt(callingAeIdx);
			
			// Check title against special values
			
			if (callingAe.equals(ServiceLocator.getResources().getString("findFrame.allCallingAETitlesItemLabel")))
			{
				// Empty calling AE title
				
				callingAe = "";
			}
			
			// Set calling AE title in filter
			
			filter.setCallingAe(callingAe);
						
			// Get selected called AE title
			
			int calledAeIdx = calledAeCombo.getSelectedIndex();
			// Same mapping for called AE titles, using the called all-titles label.
			String calledAe = (String)calledAeCombo.getItemAt(calledAeIdx);
			
			// Check title against special values
			
			if (calledAe.equals(ServiceLocator.getResources().getString("findFrame.allCalledAETitlesItemLabel")))
			{
				// Empty called AE title
				
				calledAe = "";
			}
			
			// Set called AE title in filter
			
			filter.setCalledAe(calledAe);
			
			// The toggles are checked in the fixed order today, last week, last month, any date,
			// which yields presets 0 to 3. The button group allows at most one selection, so when
			// none is selected the chain falls through to custom preset 4.
			if (todayToggle.isSelected())
			{
				// Set filter flag
				
				filter.setStudyDatePreset(0);
			}
			else if (lastWeekToggle.isSelected())
			{
				// Set filter flag
				
				filter.setStudyDatePreset(1);
			}
			else if (lastMonthToggle.isSelected())
			{
				// Set filter flag
				
				filter.setStudyDatePreset(2);
			}
			else if (anyDateToggle.isSelected())
			{
				// Set filter flag
				
				filter.setStudyDatePreset(3);
			}
			else
			{
				// Get contents of time field
						
				Date studyFrom = dateFrom.getDate();
				// Explicit study dates are stored only in the custom case; with a preset, the
				// dates shown in the fields are not written to the filter.
				Date studyTo = dateTo.getDate();
				
				// Set filter flag (custom)
				
				filter.setStudyDatePreset(4);
				
				// Set dates
				
				filter.setStudyDateFrom(studyFrom);
				filter.setStudyDateTo(studyTo);
			}
			
			// Set study state
			
			filter.setStatusFilters(readCheck.getState(), dictatedCheck.getState(), transcribedCheck.getState(), repPresentCheck.getState(), repCompleteCheck.getState(), verifiedCheck.getState());
				
			// Check if we need to auto-copy results to the worklist
			
			filter.setAutoCopyResultsToWl(autoCopyCheck.isSelected());
			
			// Check if we only need to auto-copy new results
			
			filter.setAutoCopyNewResultsOnly(autoCopyNewOnlyCheck.isSelected());
						
			// Check if we need to refresh automatically
			
			if (autoRefreshCheck.isSelected())
			{
				// Set refresh interval
				
				filter.setRefreshResultsEverySecs(((Long)refreshIntervalSpinner.getValue()).longValue());
			}
			else
			{
				// Disable
				
				filter.setRefreshResultsEverySecs(0L);
			}
			
			// Set 'Filter applied' flag
			
			filter.clearChangeFlags();
		}
			
	// Search and filter facility
				
		// Queries studies using the current filter
		
		public void search()
		{
			// Check if the server is in push mode
			
			if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("push"))
			{
				// Collect settings into the table's filter
									
				collectFilter(resultsTable.getTableModel().getFilter());
			}
			else
			{
				// Collect settings from filter
				
				StudyFilter filter = new StudyFilter();
				
				// Collect filter
				
				collectFilter(filter);
				
				// Check if the query is unrestricted
				
				if (filter.isEmpty())
				{
					// Get owner
					
					Container owner = null;
					
					// The user must confirm an unrestricted query before it runs. The warning's
					// parent is this panel when it is visible; otherwise it is the main frame of
					// the screen that last opened the dialog, or null if no dialog was ever shown.
					// Only a NO_OPTION result aborts; any other result goes on to queryStudies.
					if (isVisible())
					{
						// Owner is this panel
						
						owner = PatientsStudiesPanel.this;
					}
					else
					{
						// Owner is the parent frame
						
						if (dialogOwner != null)
						{
							// Owner is main window
							
							owner = dialogOwner.getOwnerFrame();
						}
					}
					
					// Show the dialog
					
					if (GUIUtil.showWarningDialog(owner, ServiceLocator.getResources().getString("findFrame.confirmQueryAllWarn.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
					{
						// Abort
						
						return;
					}
				}
				
				// Start search
				
				viewer.getDisplayManager().queryStudies(filter);
			}
		}
		
		// Resets filter
		
		final void resetFilterState()
		{
			// Create new filter
			
			StudyFilter filter = new StudyFilter();
			
			// Apply filter to panel
			
			applyFilter(filter);

			// Check if the server is in push mode
			
			if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("push"))
			{
				// Get the filter from the table and reset
									
				PatientStudyTableModel model = resultsTable.getTableModel();
				
				// In push mode, the filter held by the table model is reset and its change flags
				// are cleared directly, in addition to the widgets having been refilled from a
				// fresh StudyFilter above.
				model.getFilter().reset();
				model.getFilter().reset();
				model.getFilter().clearChangeFlags();
			}
			else
			{
				// Find owner
				
				Container owner = null;
				
				if (isVisible())
				{
					// Owner is this panel
					
					owner = PatientsStudiesPanel.this;
				}
				else
				{
					// Owner is the parent frame
					
					if (dialogOwner != null)
					{
						// Owner is main window
						
						owner = dialogOwner.getOwnerFrame();
					}
				}
			}
		}
		
		// Pause and resume of refresh state
		
		final void pauseRefresh()
		{
			// Pause state
			
			paused = true;
			
			// Update status
			
			updateControlStates();
		}
		
		/**
		 * Clearing paused re-enables the controls only if no refresh is running, since
		 * updateControlStates also checks refreshing.
		 */
		final void resumeRefresh()
		{
			// Pause state
			
			paused = false;
			
			// Update status
			
			updateControlStates();
		}
		
		// Control state update method
		
		private void updateControlStates()
		{
			// Each widget listed here gets the same value: enabled only when no refresh is running
			// and the panel is not paused. For example, refreshing true with paused false still
			// disables all of them.
			filterNameLabel.setEnabled(!refreshing && !paused);
			filterCombo.setEnabled(!refreshing && !paused);
			deleteFilterButton.setEnabled(!refreshing && !paused);
			patientNameLabel.setEnabled(!refreshing && !paused);
			patientNameOpCombo.setEnabled(!refreshing && !paused);
			patientNameField.setEnabled(!refreshing && !paused);
			patientIdLabel.setEnabled(!refreshing && !paused);
			patientIdOpCombo.setEnabled(!refreshing && !paused);
			patientIdField.setEnabled(!refreshing && !paused);
			birthDateLabel.setEnabled(!refreshing && !paused); 
			birthFromLabel.setEnabled(!refreshing && !paused);
			birthDateFrom.setEnabled(!refreshing && !paused);
			birthToLabel.setEnabled(!refreshing && !paused);
			birthDateTo.setEnabled(!refreshing && !paused);
			birthResetButton.setEnabled(!refreshing && !paused);
			refPhysLabel.setEnabled(!refreshing && !paused);
			refPhysOpCombo.setEnabled(!refreshing && !paused);
			refPhysField.setEnabled(!refreshing && !paused);
			accessionLabel.setEnabled(!refreshing && !paused);
			accessionOpCombo.setEnabled(!refreshing && !paused);
			accessionField.setEnabled(!refreshing && !paused);
			studyDescLabel.setEnabled(!refreshing && !paused);
			studyDescOpCombo.setEnabled(!refreshing && !paused);
			studyDescField.setEnabled(!refreshing && !paused);
			modalityLabel.setEnabled(!refreshing && !paused);
			modalityCombo.setEnabled(!refreshing && !paused);
			studyDateLabel.setEnabled(!refreshing && !paused);
			todayToggle.setEnabled(!refreshing && !paused);
			lastWeekToggle.setEnabled(!refreshing && !paused);
			lastMonthToggle.setEnabled(!refreshing && !paused);
			anyDateToggle.setEnabled(!refreshing && !paused);
			dateFromLabel.setEnabled(!refreshing && !paused);
			dateFrom.setEnabled(!refreshing && !paused);
			dateToLabel.setEnabled(!refreshing && !paused);
			dateTo.setEnabled(!refreshing && !paused);
			callingAeLabel.setEnabled(!refreshing && !paused);
			callingAeCombo.setEnabled(!refreshing && !paused);
			calledAeLabel.setEnabled(!refreshing && !paused);
			calledAeCombo.setEnabled(!refreshing && !paused);
			worklistStatusLabel.setEnabled(!refreshing && !paused);
			readCheck.setEnabled(!refreshing && !paused);
			dictatedCheck.setEnabled(!refreshing && !paused);
			transcribedCheck.setEnabled(!refreshing && !paused);
			repPresentCheck.setEnabled(!refreshing && !paused);
			repCompleteCheck.setEnabled(!refreshing && !paused);
			verifiedCheck.setEnabled(!refreshing && !paused);
			autoCopyCheck.setEnabled(!refreshing && !paused);
			autoCopyNewOnlyCheck.setEnabled(!refreshing && !paused);
			filterButton.setEnabled(!refreshing && !paused);
			clearFilterButton.setEnabled(!refreshing && !paused);
			saveFilterButton.setEnabled(!refreshing && !paused);
		}
			
	// Swing component setup
	
    private void initComponents()
    {
        // Create widgets and layout
    	
    	dateButtonGroup = new ButtonGroup();
        // All widgets are constructed before any property is set, because the group layouts and
        // linked sizes further down refer to widgets from all over this list.
        filterNorthPanel = new JPanel();
        filterPane = new CollapsiblePane();
        filterFieldsPanel = new JPanel();
        filterNameLabel = new JLabel();
        // The combos are created with the diamond but assigned to raw JComboBox fields, so their
        // items are plain objects and readers cast them, as collectFilter does with String.
        filterCombo = new JComboBox<>();
        deleteFilterButton = new JButton();
        separator = new JSeparator();
        patientNameLabel = new JLabel();
        patientNameOpCombo = new JComboBox<>();
        patientNameField = new JTextField();
        patientIdLabel = new JLabel();
        patientIdOpCombo = new JComboBox<>();
        patientIdField = new JTextField();
        refPhysLabel = new JLabel();
        refPhysOpCombo = new JComboBox<>();
        refPhysField = new JTextField();
        accessionLabel = new JLabel();
        accessionOpCombo = new JComboBox<>();
        accessionField = new JTextField();
        studyDescLabel = new JLabel();
        studyDescOpCombo = new JComboBox<>();
        studyDescField = new JTextField();
        modalityLabel = new JLabel();
        modalityCombo = new JComboBox<>();
        studyDateLabel = new JLabel();
        todayToggle = new JideToggleButton();
        lastWeekToggle = new JideToggleButton();
        lastMonthToggle = new JideToggleButton();
        anyDateToggle = new JideToggleButton();
        dateFromLabel = new JLabel();
        dateFrom = new DateExComboBox();
        dateToLabel = new JLabel();
        dateTo = new DateExComboBox();
        calledAeCombo = new JComboBox<>();
        calledAeLabel = new JLabel();
        callingAeCombo = new JComboBox<>();
        callingAeLabel = new JLabel();
        worklistStatusLabel = new JLabel();
        dictatedCheck = new TristateCheckBox();
        readCheck = new TristateCheckBox();
        transcribedCheck = new TristateCheckBox();
        repPresentCheck = new TristateCheckBox();
        repCompleteCheck = new TristateCheckBox();
        verifiedCheck = new TristateCheckBox();
        autoCopyCheck = new JCheckBox();
        refreshIntervalSpinner = new JSpinner();
        autoRefreshCheck = new JCheckBox();
        autoRefreshUnitLabel = new JLabel();
        refreshingLabel = new JLabel();
        refreshCountLabel = new JLabel();
        refreshUnitLabel = new JLabel();
        stopRefreshButton = new JideButton();
        filterButton = new JButton();
        clearFilterButton = new JButton();
        saveFilterButton = new JButton();
        autoCopyNewOnlyCheck = new JCheckBox();
        birthDateLabel = new JLabel();
        birthFromLabel = new JLabel();
        birthDateFrom = new DateExComboBox();
        birthToLabel = new JLabel();
        birthDateTo = new DateExComboBox();
        birthResetButton = new JideButton();
        centerPanel = new JPanel();
        treeHeaderLabel = new JLabel();
        rootTabs = new JideTabbedPane();
        resultsPanel = new JPanel();
        loadButtonPanel = new JPanel();
        loadButton = new JideSplitButton();
        copySelButton = new JideButton();
        copyAllButton = new JideButton();
        worklistPanel = new JPanel();
        worklistButtonPanel = new JPanel();
        loadWorklistButton = new JideSplitButton();
        removeButton = new JideButton();
        worklistClearButton = new JideButton();
        purgeButton = new JideButton();
        prefetchCheck = new JCheckBox();
        reorderPanel = new JPanel();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        bottomPanel = new JPanel();
        autoCloseCheck = new JCheckBox();

        // A 5-pixel empty border on the left and right keeps the filter pane away from the frame
        // edges.
        filterNorthPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        filterNorthPanel.setLayout(new BorderLayout());

        filterPane.setBackground(new Color(255, 255, 255));
        filterPane.setBorder(new LineBorder(new Color(153, 180, 209), 1, true));
        // setStyle is called twice; the later value, 2, is the one that stays in effect.
        filterPane.setStyle(3);
        filterPane.setEmphasized(true);
        filterPane.setOpaque(true);
        filterPane.setStyle(2);
        filterPane.setTitle(ServiceLocator.getResources().getString("findFrame.filterFrameTitle"));
        
        SVGIcon filterIcon = GUIUtil.loadSvgIcon("Filter.svg");
    	// The SVG filter icon is scaled to the shared button icon size in both directions.
    	filterIcon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(),
    		GUIUtil.getButtonIconSize()));
    	
        filterPane.setTitleIcon(filterIcon);
      
        // Check if filter is enabled
                  
        if (!UserSettings.getInstance().showFilterPane)
        {
          // Hiding the pane keeps its widgets built, so applyFilter and collectFilter still work
          // on them when the user setting turns the pane off.
          filterPane.setVisible(false);
        }
        
        filterPane.setLayout(new BorderLayout());

        filterFieldsPanel.setOpaque(false);

        filterNameLabel.setText(ServiceLocator.getResources().getString("findFrame.filterNameLabel"));

        // refreshFilterList detaches this combo's listeners while it rebuilds the list, so the
        // rebuild does not reach this listener.
        filterCombo.addActionListener(new FitActionListener(this));

        deleteFilterButton.setText(ServiceLocator.getResources().getString("findFrame.deleteFilterCaption"));
        deleteFilterButton.addActionListener(new RefreshActionListener(this));

        patientNameLabel.setText(ServiceLocator.getResources().getString("findFrame.patientNameLabel"));

        patientNameOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.startsWithItemLabel"));
        patientNameOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.containsItemLabel"));
        patientNameOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.equalToItemLabel"));
        // Each operator combo holds exactly three items, in this order. Index 1, the contains
        // item, is the initial choice until applyFilter sets a stored index.
        patientNameOpCombo.setSelectedIndex(1);

        patientIdLabel.setText(ServiceLocator.getResources().getString("findFrame.patientIDLabel"));

        patientIdOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.startsWithItemLabel"));
        patientIdOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.containsItemLabel"));
        patientIdOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.equalToItemLabel"));
        patientIdOpCombo.setSelectedIndex(1);

        refPhysLabel.setText(ServiceLocator.getResources().getString("findFrame.refPhysNameLabel"));
        // The referring physician label, operator combo and field are shown only when the user
        // setting allows it; the field's visibility is set separately near the end of this method.
        refPhysLabel.setVisible(UserSettings.getInstance().showRefPhysSearchParam);
        
        refPhysOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.startsWithItemLabel"));
        refPhysOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.containsItemLabel"));
        refPhysOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.equalToItemLabel"));
        refPhysOpCombo.setSelectedIndex(1);
        refPhysOpCombo.setVisible(UserSettings.getInstance().showRefPhysSearchParam);

        accessionLabel.setText(ServiceLocator.getResources().getString("findFrame.accessionNumLabel"));
        // The accession label, operator combo and field share one visibility setting.
        accessionLabel.setVisible(UserSettings.getInstance().showAccNumSearchParam);

        accessionOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.startsWithItemLabel"));
        accessionOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.containsItemLabel"));
        accessionOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.equalToItemLabel"));
        accessionOpCombo.setSelectedIndex(1);
        accessionOpCombo.setVisible(UserSettings.getInstance().showAccNumSearchParam);
        
        accessionField.setVisible(UserSettings.getInstance().showAccNumSearchParam);

        studyDescLabel.setText(ServiceLocator.getResources().getString("findFrame.studyDescrLabel"));

        studyDescOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.startsWithItemLabel"));
        studyDescOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.containsItemLabel"));
        studyDescOpCombo.addItem(ServiceLocator.getResources().getString("findFrame.equalToItemLabel"));
        studyDescOpCombo.setSelectedIndex(1);

        modalityLabel.setText(ServiceLocator.getResources().getString("findFrame.modalityLabel"));

        // Index 0 must stay the all-modalities item, because collectFilter stores index 0 as an
        // empty string and applyFilter selects index 0 for an empty string or *.
        modalityCombo.addItem(ServiceLocator.getResources().getString("findFrame.allModalitiesItemLabel"));
        // applyFilter matches the remaining items by text, so a stored code that is not in this
        // list leaves the combo selection unchanged.
        modalityCombo.addItem("AU");
        modalityCombo.addItem("BI");
        modalityCombo.addItem("CD");
        modalityCombo.addItem("CR");
        modalityCombo.addItem("CT");
        modalityCombo.addItem("DD");
        modalityCombo.addItem("DF");
        modalityCombo.addItem("DG");
        modalityCombo.addItem("DX");
        modalityCombo.addItem("ECG");
        modalityCombo.addItem("EPS");
        modalityCombo.addItem("ES");
        modalityCombo.addItem("GM");
        modalityCombo.addItem("HC");
        modalityCombo.addItem("HD");
        modalityCombo.addItem("IO");
        modalityCombo.addItem("IVUS");
        modalityCombo.addItem("KO");
        modalityCombo.addItem("LS");
        modalityCombo.addItem("MG");
        modalityCombo.addItem("MR");
        modalityCombo.addItem("NM");
        modalityCombo.addItem("OP");
        modalityCombo.addItem("OT");
        modalityCombo.addItem("PR");
        modalityCombo.addItem("PT");
        modalityCombo.addItem("PX");
        modalityCombo.addItem("RF");
        modalityCombo.addItem("RG");
        modalityCombo.addItem("RTDOSE");
        modalityCombo.addItem("RTIMAGE");
        modalityCombo.addItem("RTPLAN");
        modalityCombo.addItem("RTRECORD");
        modalityCombo.addItem("RTSTRUCT");
        modalityCombo.addItem("SC");
        modalityCombo.addItem("SM");
        modalityCombo.addItem("SMR");
        modalityCombo.addItem("SR");
        modalityCombo.addItem("ST");
        modalityCombo.addItem("TG");
        modalityCombo.addItem("US");
        modalityCombo.addItem("XA");
        modalityCombo.addItem("XC");

        studyDateLabel.setText(ServiceLocator.getResources().getString("findFrame.studyDateLabel"));
        
        todayToggle.setText(ServiceLocator.getResources().getString("findFrame.todayCaption"));
        // The four date toggles share dateButtonGroup, so selecting one deselects the others. An
        // empty group selection is how a custom range is represented.
        dateButtonGroup.add(todayToggle);
        // All four toggles use the same 3 and 8 pixel margins, and the layout below links them to
        // equal widths.
        todayToggle.setMargin(new Insets(3, 8, 3, 8));
        todayToggle.addActionListener(new ToggleActionListener(this));

        lastWeekToggle.setText(ServiceLocator.getResources().getString("findFrame.lastWeekCaption"));
        dateButtonGroup.add(lastWeekToggle);
        lastWeekToggle.setMargin(new Insets(3, 8, 3, 8));
        lastWeekToggle.addActionListener(new SelectActionListener(this));

        lastMonthToggle.setText(ServiceLocator.getResources().getString("findFrame.lastMonthCaption"));
        dateButtonGroup.add(lastMonthToggle);
        lastMonthToggle.setMargin(new Insets(3, 8, 3, 8));
        lastMonthToggle.addActionListener(new ScrollActionListener(this));
        
        anyDateToggle.setText(ServiceLocator.getResources().getString("findFrame.anyDateCaption"));
        dateButtonGroup.add(anyDateToggle);
        anyDateToggle.setMargin(new Insets(3, 8, 3, 8));
        anyDateToggle.addActionListener(new PrevActionListener(this));

        dateFromLabel.setText(ServiceLocator.getResources().getString("findFrame.fromLabel"));

        dateFrom.addActionListener(new RotateActionListener(this));
        dateFrom.setEditable(true);
        // Both study-date combos are editable and use the shared yyyy.MM.dd format, which the
        // constructor makes non-lenient, so an impossible day is rejected rather than rolled over
        // into the next month.
        dateFrom.setFormat(dateFormat);
        
        dateToLabel.setText(ServiceLocator.getResources().getString("findFrame.toLabel"));

        dateTo.addActionListener(new FilterActionListener(this));
        dateTo.setEditable(true);
        dateTo.setFormat(dateFormat);

        callingAeLabel.setText(ServiceLocator.getResources().getString("findFrame.callingAETitleLabel"));

        // Check if calling AE titles should be available
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showCallingAESearchParam)
        {
          // The AE title search widgets appear only in query transfer mode and only when the
          // matching user setting is on; label and combo are decided by separate but identical
          // tests.
          callingAeLabel.setVisible(true);
        }
        else
        {
          callingAeLabel.setVisible(false);
        }

        // Check if calling AE titles should be available
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showCallingAESearchParam)
        {
          callingAeCombo.setVisible(true);
        }
        else
        {
          callingAeCombo.setVisible(false);
        }
        
        calledAeLabel.setText(ServiceLocator.getResources().getString("findFrame.calledAETitleLabel"));

        // Check if called AE titles should be available
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showCalledAESearchParam)
        {
          // The called AE label and combo follow the same rule, using the called-title setting.
          calledAeLabel.setVisible(true);
        }
        else
        {
          calledAeLabel.setVisible(false);
        }

        // Check if called AE titles should be available
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showCalledAESearchParam)
        {
          calledAeCombo.setVisible(true);
        }
        else
        {
          calledAeCombo.setVisible(false);
        }
        
        worklistStatusLabel.setText(ServiceLocator.getResources().getString("findFrame.worklist.studyStatusLabel"));
        
        // The status heading is shown in query mode if at least one of the six status settings is
        // on, so it never sits above a row with no visible boxes.
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && (UserSettings.getInstance().showReadStatus || UserSettings.getInstance().showDictatedStatus || UserSettings.getInstance().showTranscribedStatus || UserSettings.getInstance().showRepPresentStatus || UserSettings.getInstance().showRepCompleteStatus || UserSettings.getInstance().showVerifiedStatus))
        {
          worklistStatusLabel.setVisible(true);
        }
        else
        {
          worklistStatusLabel.setVisible(false);
        }
        
        readCheck.setText(ServiceLocator.getResources().getString("findFrame.worklist.readCaption"));
        readCheck.setOpaque(false);
        // Each status box starts at tristate value 2, which applyFilter later overwrites with the
        // stored filter state.
        readCheck.setState(2);
        
        // Each status box then gets its own test of query mode and its user setting.
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showReadStatus)
        {
          readCheck.setVisible(true);
        }
        else
        {
          readCheck.setVisible(false);
        }
        
        dictatedCheck.setText(ServiceLocator.getResources().getString("findFrame.worklist.dictatedCaption"));
        dictatedCheck.setOpaque(false);
        dictatedCheck.setState(2);
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showDictatedStatus)
        {
          dictatedCheck.setVisible(true);
        }
        else
        {
          dictatedCheck.setVisible(false);
        }
        
        transcribedCheck.setText(ServiceLocator.getResources().getString("findFrame.worklist.transcribedCaption"));
        transcribedCheck.setOpaque(false);
        transcribedCheck.setState(2);
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showTranscribedStatus)
        {
          transcribedCheck.setVisible(true);
        }
        else
        {
          transcribedCheck.setVisible(false);
        }
        
        repPresentCheck.setText(ServiceLocator.getResources().getString("findFrame.worklist.repPresentCaption"));
        repPresentCheck.setOpaque(false);
        repPresentCheck.setState(2);
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showRepPresentStatus)
        {
          repPresentCheck.setVisible(true);
        }
        else
        {
          repPresentCheck.setVisible(false);
        }
        
        repCompleteCheck.setText(ServiceLocator.getResources().getString("findFrame.worklist.repCompleteCaption"));
        repCompleteCheck.setOpaque(false);
        repCompleteCheck.setState(2);
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showRepCompleteStatus)
        {
          repCompleteCheck.setVisible(true);
        }
        else
        {
          repCompleteCheck.setVisible(false);
        }
        
        verifiedCheck.setText(ServiceLocator.getResources().getString("findFrame.worklist.verifiedCaption"));
        verifiedCheck.setOpaque(false);
        verifiedCheck.setState(2);
        
        if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().showVerifiedStatus)
        {
          verifiedCheck.setVisible(true);
        }
        else
        {
          verifiedCheck.setVisible(false);
        }

        autoCopyCheck.setText(ServiceLocator.getResources().getString("findFrame.autoCopyResToWLCaption"));
        autoCopyCheck.setOpaque(false);

        // Set visible in case we're in query mode and the worklist is enabled
        
        autoCopyCheck.setVisible(ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());
        // applyFilter detaches this listener while it sets the box from a filter, so only user
        // clicks reach it.
        autoCopyCheck.addActionListener(new HelpActionListener(this));
        
        // The spinner model holds Long values from 10 to 600 in steps of 1, starting at 60.
        // collectFilter casts the value to Long and applyFilter sets Long values, so the model
        // must keep Long numbers or that cast fails.
        refreshIntervalSpinner.setModel(new SpinnerNumberModel(Long.valueOf(60L), Long.valueOf(10L), Long.valueOf(600L), Long.valueOf(1L)));
        // Disabled until auto-refresh is checked; applyFilter and onAutoRefreshChanged keep it in
        // step with the check box.
        refreshIntervalSpinner.setEnabled(false);
        // The interval spinner, check box and unit label are visible only in query transfer mode.
        refreshIntervalSpinner.setVisible(ServerSettings.getInstance().transferMode.equalsIgnoreCase("query"));

        autoRefreshCheck.setText(ServiceLocator.getResources().getString("findFrame.autoRefreshResEveryCaption"));
        autoRefreshCheck.setOpaque(false);
        autoRefreshCheck.setVisible(ServerSettings.getInstance().transferMode.equalsIgnoreCase("query"));
        // applyFilter also detaches this listener while it loads a filter.
        autoRefreshCheck.addActionListener(new ShowActionListener(this));

        // Unit text shown after the interval spinner, whose value goes into the filter as the
        // refresh period in seconds.
        autoRefreshUnitLabel.setText("s");
        autoRefreshUnitLabel.setEnabled(false);
        autoRefreshUnitLabel.setVisible(ServerSettings.getInstance().transferMode.equalsIgnoreCase("query"));

        refreshingLabel.setText(ServiceLocator.getResources().getString("findFrame.autoRefreshingLabel"));
        // The progress label, count and unit start hidden until onProgress reveals them.
        refreshingLabel.setVisible(false);
        
        // Placeholder count, replaced by onProgress with the retriever count.
        refreshCountLabel.setText("0");
        refreshCountLabel.setVisible(false);
        
        refreshUnitLabel.setText("s");
        refreshUnitLabel.setVisible(false);

        // Stop caption
        
        stopRefreshButton.setText(ServiceLocator.getResources().getString("findFrame.stopRefreshingCaption"));
        
        // Stop icon
        
        SVGIcon stopIcon = GUIUtil.loadSvgIcon("Stop.svg");
    	stopIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),
    		GUIUtil.getToolIconSize()));
        // The stop icon uses the tool icon size, like the worklist buttons, not the button icon
        // size used for the filter pane title.
        stopRefreshButton.setIcon(stopIcon);
        
        // Hide
        
        stopRefreshButton.setVisible(false);
        
        // Add listener
        
        stopRefreshButton.addActionListener(new StopRefreshForwarder(this));
        
        // setAction copies the action's properties onto the button, including its text, so the
        // resource caption must be set after it to be the text shown.
        filterButton.setAction(filterAction);
        filterButton.setText(ServiceLocator.getResources().getString("findFrame.filterCaption"));
        
        // Same ordering rule for the clear button and its action.
        clearFilterButton.setAction(clearFilterAction);
        clearFilterButton.setText(ServiceLocator.getResources().getString("findFrame.clearFilterCaption"));

        saveFilterButton.setText(ServiceLocator.getResources().getString("findFrame.saveFilterCaption"));
        saveFilterButton.addActionListener(new SaveActionListener(this));

        autoCopyNewOnlyCheck.setText(ServiceLocator.getResources().getString("findFrame.autoCopyNewResOnly"));
        // Starts disabled and becomes usable only when autoCopyCheck is selected, through
        // applyFilter or onAutoCopyChanged.
        autoCopyNewOnlyCheck.setEnabled(false);
        autoCopyNewOnlyCheck.setOpaque(false);
              
        // Set visible in case we're in query mode and the worklist is enabled
        
        autoCopyNewOnlyCheck.setVisible(ServerSettings.getInstance().transferMode.equalsIgnoreCase("query") && UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());

        birthDateLabel.setText(ServiceLocator.getResources().getString("findFrame.patientBirthdateLabel"));
        
        birthFromLabel.setText(ServiceLocator.getResources().getString("findFrame.fromLabel"));
        
        birthDateFrom.setEditable(true);
        // The birth-date pickers share the same non-lenient date format as the study dates.
        birthDateFrom.setFormat(dateFormat);
        
        birthToLabel.setText(ServiceLocator.getResources().getString("findFrame.toLabel"));
        
        birthDateTo.setEditable(true);
        birthDateTo.setFormat(dateFormat);

        birthResetButton.setText(ServiceLocator.getResources().getString("findFrame.patientBirthdate.reset"));
        birthResetButton.setFocusPainted(false);
        birthResetButton.addActionListener(new CloseActionListener(this));

        // Filter storage buttons are only shown when a user name is set
        
        deleteFilterButton.setVisible(ViewerSession.getInstance().getSessionInfo().getUsername().length() > 0);
        // Saving and deleting named filters is hidden when the session user name is empty.
        saveFilterButton.setVisible(ViewerSession.getInstance().getSessionInfo().getUsername().length() > 0);
        
        GroupLayout filterFieldsPanelLayout = new GroupLayout(filterFieldsPanel);
        filterFieldsPanel.setLayout(filterFieldsPanelLayout);
        // The horizontal layout puts a label column on the left, operator combo and field pairs
        // beside it, and a column on the right for modality, description and AE titles. A gap that
        // prefers 243 pixels and can grow without limit separates the two. The filter name row,
        // the button row, the option row and the birth-date row span the width.
        filterFieldsPanelLayout.setHorizontalGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addContainerGap()
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addGap(21, 21, 21).addComponent(autoCopyNewOnlyCheck).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup()
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(separator)
            .addGroup(filterFieldsPanelLayout.createSequentialGroup()
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(refPhysLabel).addComponent(studyDateLabel)
            .addComponent(patientIdLabel).addComponent(patientNameLabel).addComponent(worklistStatusLabel))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(patientNameOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(patientNameField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(accessionLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(accessionOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(accessionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(readCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18)
            .addComponent(dictatedCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(transcribedCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18)
            .addComponent(repPresentCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(repCompleteCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18)
            .addComponent(verifiedCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
            .addGroup(GroupLayout.Alignment.TRAILING,
            filterFieldsPanelLayout.createSequentialGroup()
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(patientIdOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(patientIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(refPhysOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(refPhysField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(dateFromLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dateFrom, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18).addComponent(dateToLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(dateTo, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(todayToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lastWeekToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lastMonthToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(anyDateToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 243, Short.MAX_VALUE)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(modalityLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(modalityCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(studyDescLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(studyDescOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(studyDescField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(callingAeLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(callingAeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(calledAeLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(calledAeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(filterNameLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(filterCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(deleteFilterButton))
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(filterButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clearFilterButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(saveFilterButton))
            .addGroup(GroupLayout.Alignment.TRAILING,
            filterFieldsPanelLayout.createSequentialGroup().addComponent(autoCopyCheck)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(autoRefreshCheck)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(refreshIntervalSpinner, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(autoRefreshUnitLabel).addGap(0, 0, 0)
            .addComponent(refreshingLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(refreshCountLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(refreshUnitLabel).addGap(18, 18, 18)
            .addComponent(stopRefreshButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap())
            .addGroup(filterFieldsPanelLayout.createSequentialGroup().addComponent(birthDateLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(birthFromLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(birthDateFrom, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18).addComponent(birthToLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(birthDateTo, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(birthResetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)))));

        // linkSize with 0, the value of SwingConstants.HORIZONTAL, gives the listed widgets one
        // common width, so all five text fields line up.
        filterFieldsPanelLayout.linkSize(0, new Component[] {patientNameField, patientIdField, accessionField, refPhysField, studyDescField});

        // All operator combos, together with the modality and AE combos, share one width.
        filterFieldsPanelLayout.linkSize(0, new Component[] {accessionOpCombo, refPhysOpCombo, calledAeCombo, callingAeCombo, patientIdOpCombo, patientNameOpCombo, studyDescOpCombo, modalityCombo});

        filterFieldsPanelLayout.linkSize(0, new Component[] {clearFilterButton, filterButton});

        filterFieldsPanelLayout.linkSize(0, new Component[] {dateFrom, dateTo});

        filterFieldsPanelLayout.linkSize(0, new Component[] {anyDateToggle, lastMonthToggle, lastWeekToggle, todayToggle});

        filterFieldsPanelLayout.linkSize(0, new Component[] {accessionLabel, calledAeLabel, callingAeLabel, modalityLabel, studyDescLabel});

        // The left-column labels share one width, so the widgets after them start at the same x
        // position.
        filterFieldsPanelLayout.linkSize(0, new Component[] {birthDateLabel, patientIdLabel, patientNameLabel, refPhysLabel, studyDateLabel, worklistStatusLabel});

        filterFieldsPanelLayout.linkSize(0, new Component[] {birthDateFrom, birthDateTo});

        // Vertical order: filter name row, separator, patient name row, patient ID row, birth date
        // with modality, referring physician, date toggles, date range with the AE titles beside
        // them, status boxes, the auto-copy and refresh row, the new-only check, and finally the
        // filter buttons after a growing gap.
        filterFieldsPanelLayout.setVerticalGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING,
            filterFieldsPanelLayout.createSequentialGroup().addContainerGap()
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(filterNameLabel)
            .addComponent(filterCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(deleteFilterButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(patientNameLabel)
            .addComponent(patientNameOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(patientNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(accessionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(accessionOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(accessionLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(patientIdLabel)
            .addComponent(patientIdOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(patientIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(studyDescField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(studyDescLabel)
            .addComponent(studyDescOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(birthDateLabel).addComponent(birthFromLabel)
            .addComponent(birthDateFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(birthToLabel).addComponent(birthDateTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(birthResetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(modalityLabel)
            .addComponent(modalityCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(filterFieldsPanelLayout.createSequentialGroup()
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(refPhysLabel)
            .addComponent(refPhysOpCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(refPhysField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(studyDateLabel)
            .addComponent(todayToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lastWeekToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(lastMonthToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(anyDateToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(dateFromLabel)
            .addComponent(dateFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(dateToLabel).addComponent(dateTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addGroup(GroupLayout.Alignment.LEADING,
            filterFieldsPanelLayout.createSequentialGroup()
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(callingAeLabel)
            .addComponent(callingAeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(calledAeLabel)
            .addComponent(calledAeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(worklistStatusLabel)
            .addComponent(readCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(dictatedCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(transcribedCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(repPresentCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(repCompleteCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(verifiedCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(autoCopyCheck)
            .addComponent(refreshIntervalSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(autoRefreshCheck).addComponent(autoRefreshUnitLabel))
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(refreshingLabel).addComponent(refreshCountLabel)
            .addComponent(refreshUnitLabel)).addComponent(stopRefreshButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(autoCopyNewOnlyCheck).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(filterFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(filterButton).addComponent(clearFilterButton)
            .addComponent(saveFilterButton)).addContainerGap()));

        // linkSize with 1, the value of SwingConstants.VERTICAL, gives the five text fields one
        // height.
        filterFieldsPanelLayout.linkSize(1, new Component[] {patientNameField, patientIdField, accessionField, refPhysField, studyDescField});

        // The progress label, count, unit and stop button share one height.
        filterFieldsPanelLayout.linkSize(1, new Component[] {refreshingLabel, refreshUnitLabel, stopRefreshButton, refreshCountLabel});

        filterFieldsPanelLayout.linkSize(1, new Component[] {deleteFilterButton, filterNameLabel, filterCombo});
        
        // The referring physician field's visibility is set here rather than together with its
        // label and combo.
        refPhysField.setVisible(UserSettings.getInstance().showRefPhysSearchParam);

        filterPane.add(filterFieldsPanel, BorderLayout.CENTER);

        // The filter pane goes north and the results area center, inside the container that
        // becomes the find frame.
        filterNorthPanel.add(filterPane, BorderLayout.NORTH);

        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 1, 1));
        centerPanel.setOpaque(false);
        centerPanel.setLayout(new BorderLayout());

        treeHeaderLabel.setText(ServiceLocator.getResources().getString("findFrame.treeHeaderLabel"));

        centerPanel.add(treeHeaderLabel, BorderLayout.NORTH);

        rootTabs.setTabPlacement(JideTabbedPane.LEFT);
        rootTabs.setTabColorProvider(new SelectedTabColorProvider(rootTabs));

        // Both tabs hold empty labels and serve only as a selector; the chosen index drives
        // resultsTable's view mode in onRootTabChanged.
        rootTabs.addTab(ServiceLocator.getResources().getString("findFrame.patientRootCaption"), PatientStudyTable.PATIENT_ICON, new JLabel(""));
        rootTabs.addTab(ServiceLocator.getResources().getString("findFrame.studyRootCaption"), PatientStudyTable.STUDY_ICON, new JLabel(""));

        // The initial tab matches the mode that initTables chose from the same setting.
        if (UserSettings.getInstance().findTreeViewType.equalsIgnoreCase("PatientRoot"))
        {
          rootTabs.setSelectedIndex(0);
        }
        else
        {
          rootTabs.setSelectedIndex(1);
        }

        // The change listener is added after the initial selection, so setting the starting tab
        // does not reach the handler.
        rootTabs.addChangeListener(new TabChangeListener(this));

        centerPanel.add(rootTabs, BorderLayout.WEST);

        resultsPanel.setOpaque(false);
        resultsPanel.setLayout(new BorderLayout());

        loadButton.setText(ServiceLocator.getResources().getString("findFrame.loadSelCaption"));
        loadButton.setHorizontalAlignment(SwingConstants.CENTER);
        loadButton.setMargin(new Insets(4, 12, 4, 12));
        // This client property keeps the split button's background painted at all times.
        loadButton.putClientProperty("JideSplitButton.alwaysPaintBackground", Boolean.TRUE);
        loadButton.addActionListener(new ReportActionListener(this));

        JMenuItem item = new JMenuItem(ServiceLocator.getResources().getString("findFrame.loadSelFreshCopy"));
        item.addActionListener(new ReloadActionListener(this));
        // A second load choice, the fresh-copy item, sits in the split button's popup with its own
        // listener.
        loadButton.getPopupMenu().add(item);

        copySelButton.setText(ServiceLocator.getResources().getString("findFrame.copySelToWLCaption"));
        copySelButton.setFocusPainted(false);
        copySelButton.setMargin(new Insets(4, 12, 4, 12));
        copySelButton.setOpaque(true);
        // The copy buttons appear only when the worklist preference is enabled, the same test that
        // decides whether the worklist frame is added.
        copySelButton.setVisible(UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());
        copySelButton.addActionListener(new ExportActionListener(this));

        copyAllButton.setText(ServiceLocator.getResources().getString("findFrame.copyAllToWLCaption"));
        copyAllButton.setFocusPainted(false);
        copyAllButton.setMargin(new Insets(4, 12, 4, 12));
        copyAllButton.setOpaque(true);
        copyAllButton.setVisible(UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled());
        copyAllButton.addActionListener(new PrintActionListener(this));

        GroupLayout loadButtonPanelLayout = new GroupLayout(loadButtonPanel);
        loadButtonPanel.setLayout(loadButtonPanelLayout);
        loadButtonPanelLayout.setHorizontalGroup(
            loadButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(loadButtonPanelLayout.createSequentialGroup().addContainerGap().addComponent(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 599, Short.MAX_VALUE).addComponent(copySelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(copyAllButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
        );

        // The two copy buttons share one width; the load button is linked with them only in
        // height.
        loadButtonPanelLayout.linkSize(0, new Component[] {copyAllButton, copySelButton});

        loadButtonPanelLayout.setVerticalGroup(
            loadButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(loadButtonPanelLayout.createSequentialGroup().addContainerGap().addGroup(loadButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(copySelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(copyAllButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        loadButtonPanelLayout.linkSize(1, new Component[] {copyAllButton, copySelButton, loadButton});

        resultsPanel.add(loadButtonPanel, BorderLayout.SOUTH);
       
        // The results table is wrapped first in a scroll pane and then in an overlay that the
        // table itself creates; the overlay, not the scroll pane, is what gets added to
        // resultsPanel.
        JScrollPane resultsScrollPane = new JScrollPane(resultsTable);
        resultsScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        DefaultOverlayable redialOverlay = resultsTable.createOverlay(resultsScrollPane);
        resultsPanel.add(redialOverlay, BorderLayout.CENTER);
        

        centerPanel.add(resultsPanel, BorderLayout.CENTER);

        filterNorthPanel.add(centerPanel, BorderLayout.CENTER);

        worklistPanel.setLayout(new BorderLayout());
        
        JScrollPane worklistScrollPane = new JScrollPane(worklistTable);
        // The worklist scroll pane is given the shared StudyTransferHandler instance, so the pane
        // itself, and not only the table, takes part in transfers.
        worklistScrollPane.setTransferHandler(StudyTransferHandler.getInstance());
        worklistPanel.add(worklistScrollPane, BorderLayout.CENTER);

        loadWorklistButton.setText(ServiceLocator.getResources().getString("findFrame.loadSelCaption"));
        loadWorklistButton.setHorizontalAlignment(SwingConstants.CENTER);
        loadWorklistButton.setMargin(new Insets(4, 12, 4, 12));
        loadWorklistButton.setMaximumSize(null);
        loadWorklistButton.putClientProperty("JideSplitButton.alwaysPaintBackground", Boolean.TRUE);
        loadWorklistButton.addActionListener(new UndoActionListener(this));

        JMenuItem item2 = new JMenuItem(ServiceLocator.getResources().getString("findFrame.loadSelFreshCopy"));
        item2.addActionListener(new ShowPanelListener(this));
        // The worklist load button's popup offers a fresh-copy load and a clear-from-cache entry,
        // each with its own listener.
        loadWorklistButton.getPopupMenu().add(item2);
        
        JMenuItem item4 = new JMenuItem(ServiceLocator.getResources().getString("findFrame.clearSelFromCache"));
        item4.addActionListener(new HidePanelListener(this));
        loadWorklistButton.getPopupMenu().add(item4);

        removeButton.setText(ServiceLocator.getResources().getString("findFrame.worklist.removeSelCaption"));
        removeButton.setFocusPainted(false);
        removeButton.setMargin(new Insets(4, 12, 4, 12));
        removeButton.setMaximumSize(null);
        removeButton.setOpaque(true);
        
        SVGIcon removeIcon = GUIUtil.loadSvgIcon("Remove.svg");
    	removeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),
    		GUIUtil.getToolIconSize()));
    	// The remove, clear and move icons are all sized to the tool icon size.
    	removeButton.setIcon(removeIcon);
        
        removeButton.addActionListener(new RefreshForwarder(this));

        worklistClearButton.setText(ServiceLocator.getResources().getString("findFrame.worklist.clearCaption"));
        worklistClearButton.setFocusPainted(false);
        worklistClearButton.setMargin(new Insets(4, 12, 4, 12));
        worklistClearButton.setMaximumSize(null);
        worklistClearButton.setOpaque(true);
        
        SVGIcon clearIcon = GUIUtil.loadSvgIcon("RemoveAll.svg");
    	clearIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),
    		GUIUtil.getToolIconSize()));
        worklistClearButton.setIcon(clearIcon);
        
        worklistClearButton.addActionListener(new ZoomActionListener(this));

        purgeButton.setText(ServiceLocator.getResources().getString("findFrame.worklist.purgingCritCaption"));
        purgeButton.setFocusPainted(false);
        purgeButton.setMargin(new Insets(4, 12, 4, 12));
        purgeButton.setMaximumSize(null);
        purgeButton.setOpaque(true);
        purgeButton.addActionListener(new CloseForwarder(this));

        // The pre-fetch box starts from the worklist preference, and onPrefetchChanged writes the
        // box state back to that same preference.
        prefetchCheck.setText(ServiceLocator.getResources().getString("findFrame.worklist.prefetchCaption"));
        
        // Set pre-fetch state
        
        prefetchCheck.setSelected(UserSettings.getInstance().getWorklistPrefs().getPrefetchEnabled());
        
        // Add listener
        
        prefetchCheck.addActionListener(new PrintForwarder(this));

        GroupLayout worklistButtonPanelLayout = new GroupLayout(worklistButtonPanel);
        worklistButtonPanel.setLayout(worklistButtonPanelLayout);
        worklistButtonPanelLayout.setHorizontalGroup(
            worklistButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(worklistButtonPanelLayout.createSequentialGroup().addContainerGap().addGroup(worklistButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(worklistButtonPanelLayout.createSequentialGroup().addComponent(prefetchCheck).addGap(0, 0, Short.MAX_VALUE)).addGroup(worklistButtonPanelLayout.createSequentialGroup().addComponent(loadWorklistButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(worklistClearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(purgeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap())
        );

        worklistButtonPanelLayout.setVerticalGroup(
            worklistButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, worklistButtonPanelLayout.createSequentialGroup().addContainerGap().addComponent(prefetchCheck).addGap(18, 18, Short.MAX_VALUE).addGroup(worklistButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(loadWorklistButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(worklistClearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(purgeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap())
        );

        // The four worklist buttons share one height.
        worklistButtonPanelLayout.linkSize(1, new Component[] {worklistClearButton, loadWorklistButton, purgeButton, removeButton});

        worklistPanel.add(worklistButtonPanel, BorderLayout.SOUTH);

        moveUpButton.setToolTipText(ServiceLocator.getResources().getString("findFrame.worklist.moveUpCaption"));
        moveUpButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon upIcon = GUIUtil.loadSvgIcon("Up.svg");
    	upIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),
    		GUIUtil.getToolIconSize()));
        moveUpButton.setIcon(upIcon);
        
        moveUpButton.addActionListener(new CopySelectedForwarder(this));

        moveDownButton.setToolTipText(ServiceLocator.getResources().getString("findFrame.worklist.moveDownCaption"));
        moveDownButton.setMargin(new Insets(2, 6, 2, 6));
        
        SVGIcon downIcon = GUIUtil.loadSvgIcon("Down.svg");
    	downIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),
    		GUIUtil.getToolIconSize()));
        moveDownButton.setIcon(downIcon);
        
        moveDownButton.addActionListener(new CopyAllForwarder(this));

        GroupLayout reorderPanelLayout = new GroupLayout(reorderPanel);
        reorderPanel.setLayout(reorderPanelLayout);
        reorderPanelLayout.setHorizontalGroup(
            reorderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(reorderPanelLayout.createSequentialGroup().addContainerGap().addGroup(reorderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(moveUpButton).addComponent(moveDownButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The move-up and move-down buttons share one width.
        reorderPanelLayout.linkSize(0, new Component[] {moveDownButton, moveUpButton});

        reorderPanelLayout.setVerticalGroup(
            reorderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(reorderPanelLayout.createSequentialGroup().addContainerGap().addComponent(moveUpButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(moveDownButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The reorder buttons sit to the right of the worklist table; the worklist buttons sit
        // below it.
        worklistPanel.add(reorderPanel, BorderLayout.EAST);

        // Auto-close starts from the stored setting, and closeIfAutoClose writes the current state
        // back each time it runs.
        autoCloseCheck.setSelected(UserSettings.getInstance().autoCloseFindFrame);
        autoCloseCheck.setText(ServiceLocator.getResources().getString("findFrame.autoCloseOnLoad"));

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(bottomPanelLayout.createSequentialGroup().addContainerGap().addComponent(autoCloseCheck).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(bottomPanelLayout.createSequentialGroup().addContainerGap().addComponent(autoCloseCheck).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The panel places no widgets of its own here; the filter, results and worklist areas
        // reach the screen only through the dockable frames created in initDocking.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE)
        );
    }
    
    // Root tab changed
	
	final void onRootTabChanged(ChangeEvent e)
	{
		// Check index
		
		if (rootTabs.getSelectedIndex() == 0)
		{
			// Store in user settings
		
			UserSettings.getInstance().findTreeViewType = "PatientRoot";
			
			// Set root
			
			resultsTable.setViewMode(0);
		}
		else if (rootTabs.getSelectedIndex() == 1)
		{
			// Store in user settings
		
			UserSettings.getInstance().findTreeViewType = "StudyRoot";
			
			// Set root
			
			resultsTable.setViewMode(1);
		}
	}
	
// Handlers
    
	// Load selected options
	
	final void onLoadSelected(ActionEvent evt)
	{
		// Load
		
		patientHandler.loadSelection(true, false);
		
		// Close if needed
		
		closeIfAutoClose();
	}
	
	// Load selected studies... Fresh copy
	
	final void onLoadFreshCopy(ActionEvent evt)
	{
		// Execute
		
		patientHandler.addSelectedToQueue();
	}
				
	// Add to worklist
	
	final void onAddTopLevelToQueue(ActionEvent evt)
	{
		// Copy
		
		patientHandler.addTopLevelToQueue();
	}
	
	// Clear worklist
	
	final void onClearWorklist(ActionEvent evt)
	{
		// Clear
				
		worklistTable.getStudyList().clear();
	}
	
	// Worklist
	
	// Move up
	
	final void onMoveUp(ActionEvent evt)
	{
		// The selected rows are captured as Study objects before anything moves, since moving
		// changes which study sits at each index.
		int [] indices = worklistTable.getSelectedRows();
		
		ArrayList studies = new ArrayList();
		
		for (int i = 0; i < indices.length; i ++)
		{
			// Get study
			
			studies.add(worklistTable.getTableModel().getStudy(indices[i]));
		}
		
		// Check pre-condition
		
		if ((indices.length > 0) && (indices[0] > 0))
		{
			// Move studies up
			
			for (int i = 0; i < studies.size(); i ++)
			{
				// Cast
				
				Study study = (Study)studies.get(i);
				
				// Move
				
				worklistTable.getStudyList().moveSeries(study, -1);
			}
			
			// Reselect indices
			
			for (int i = 0; i < indices.length; i ++)
			{
				// Nothing moves unless the topmost selected row is above row 0. Each study then
				// moves one place up, in ascending order, and each old index minus one is added to
				// the selection; for example, rows 2 and 3 become rows 1 and 2.
				worklistTable.getSelectionModel().addSelectionInterval(indices[i] - 1, indices[i] - 1);
			}
		}
	}
	
	// Move down
	
	final void onMoveDown(ActionEvent evt)
	{
		// Same capture step as onMoveUp: the selected rows become Study objects before any of them
		// moves.
		int [] indices = worklistTable.getSelectedRows();
		
		ArrayList studies = new ArrayList();
		
		for (int i = 0; i < indices.length; i ++)
		{
			// Get study
			
			studies.add(worklistTable.getTableModel().getStudy(indices[i]));
		}
		
		// Check pre-condition
		
		if ((indices.length > 0) && (indices[indices.length - 1] < (worklistTable.getStudyList().getSeriesCount() - 1)))
		{
			// Move studies DOWN
			
			for (int i = studies.size() - 1; i >= 0; i --)
			{
				// Cast
				
				Study study = (Study)studies.get(i);
				
				// Move
				
				worklistTable.getStudyList().moveSeries(study, 1);
			}
			
			// Reselect indices
			
			for (int i = 0; i < indices.length; i ++)
			{
				// Moves happen only if the last selected row is above the last list entry, and
				// they run from the bottom selected study upward, mirroring onMoveUp. For example,
				// rows 3 and 4 in a list of 6 move to rows 4 and 5, and those indices are added to
				// the selection.
				worklistTable.getSelectionModel().addSelectionInterval(indices[i] + 1, indices[i] + 1);
			}
		}
	}
	
	// Remove selected studies
	
	final void onRemoveSelected(ActionEvent evt)
	{
		// Studies are collected first and then removed by object, because removing by row index
		// would shift every later index after the first removal; for example, removing rows 1 and
		// 3 by index would hit the wrong study the second time.
		int [] indices = worklistTable.getSelectedRows();
		
		ArrayList studies = new ArrayList();
		
		for (int i = 0; i < indices.length; i ++)
		{
			// Get study
			
			studies.add(worklistTable.getTableModel().getStudy(indices[i]));
		}
		
		// Remove studies
		
		for (int i = 0; i < studies.size(); i ++)
		{
			// Cast
			
			Study study = (Study)studies.get(i);
			
			// Remove
			
			worklistTable.getStudyList().removeSeries(study);
		}
	}
	
	// Load selected studies from worklist
	
	final void onLoadWorklist(ActionEvent evt)
	{
		// Load the selection
		
		worklistHandler.loadSelected(true, false);
				
		// Close if needed
		
		closeIfAutoClose();
	}
	
	// Purge criteria & options
		
	final void onPurgeCriteria(ActionEvent evt)
	{
		// Create copy of options
		
		ViewerOptions tmp = (ViewerOptions)UserSettings.getInstance().getWorklistPrefs().clone();
		
		// Show dialog
		
		PurgeCriteriaDialog purgeCritDialog = new PurgeCriteriaDialog(viewer, tmp, dialog, true);
		
		// The dialog edits a clone of the worklist preferences. Only an OK result copies the clone
		// back into the live preferences, so cancelling leaves them untouched. getResult is read
		// as soon as setVisible returns.
		purgeCritDialog.setVisible(true);
		
		// Check the result

		if (purgeCritDialog.getResult() == JOptionPane.OK_OPTION)
		{
			// Copy options
			
			UserSettings.getInstance().getWorklistPrefs().copyFrom(tmp);
		}
	}
	
	// Date choice handlers
	
	final void onToday(ActionEvent evt)
	{
		// Get system date
		
		Date now = new Date();
		
		// Get time field handler
		
		ActionListener [] dateFromHandlers = GUIUtil.removeComboActionListeners(dateFrom);
		// Both ends get the same current instant; the yyyy.MM.dd format shows only the day.
		ActionListener [] dateToHandlers = GUIUtil.removeComboActionListeners(dateTo);
		
		// Set from & to
		
		dateFrom.setDate(now);
		dateTo.setDate(now);
				
		// Restore action handlers
		
		GUIUtil.restoreComboActionListeners(dateFrom, dateFromHandlers);
		GUIUtil.restoreComboActionListeners(dateTo, dateToHandlers);
	}
	
	/**
	 * Sets a range from seven days before now up to now, with the date combos' listeners detached
	 * as in the other presets.
	 */
	final void onLastWeek(ActionEvent evt)
	{
		// Get system date
		
		GregorianCalendar today = (GregorianCalendar)GregorianCalendar.getInstance();
		// Cloning keeps today unchanged while seven days are subtracted from the copy; add with a
		// negative DATE amount carries correctly across month and year boundaries.
		GregorianCalendar weekAgo = (GregorianCalendar)today.clone();
		
		// Assign one week ago
		
		weekAgo.add(GregorianCalendar.DATE, -7);
		
		// Get time field handler
		
		ActionListener [] dateFromHandlers = GUIUtil.removeComboActionListeners(dateFrom);
		ActionListener [] dateToHandlers = GUIUtil.removeComboActionListeners(dateTo);
		
		// Set from & to
		
		dateFrom.setDate(weekAgo.getTime());
		dateTo.setDate(today.getTime());
				
		// Restore action handlers
		
		GUIUtil.restoreComboActionListeners(dateFrom, dateFromHandlers);
		GUIUtil.restoreComboActionListeners(dateTo, dateToHandlers);
	}
	
	/**
	 * Last month means a fixed 30 days back, not a calendar month.
	 */
	final void onLastMonth(ActionEvent evt)
	{
		// Get system date
		
		GregorianCalendar today = (GregorianCalendar)GregorianCalendar.getInstance();
		GregorianCalendar monthAgo = (GregorianCalendar)today.clone();
		
		// Assign month ago (30 days approx.)
		
		monthAgo.add(GregorianCalendar.DATE, -30);
		
		// Get time field handler
		
		ActionListener [] dateFromHandlers = GUIUtil.removeComboActionListeners(dateFrom);
		ActionListener [] dateToHandlers = GUIUtil.removeComboActionListeners(dateTo);
		
		// Set from & to
		
		dateFrom.setDate(monthAgo.getTime());
		dateTo.setDate(today.getTime());
				
		// Restore action handlers
		
		GUIUtil.restoreComboActionListeners(dateFrom, dateFromHandlers);
		GUIUtil.restoreComboActionListeners(dateTo, dateToHandlers);
	}
	
	/**
	 * Any date empties both range fields; the filter gets preset 3 from the selected toggle, not
	 * from the empty fields.
	 */
	final void onAnyDate(ActionEvent evt)
	{
		// Get time field handler
		
		ActionListener [] dateFromHandlers = GUIUtil.removeComboActionListeners(dateFrom);
		ActionListener [] dateToHandlers = GUIUtil.removeComboActionListeners(dateTo);
		
		// Clear from & to
		
		dateFrom.setDate(null);
		dateTo.setDate(null);
				
		// Restore action handlers
		
		GUIUtil.restoreComboActionListeners(dateFrom, dateFromHandlers);
		GUIUtil.restoreComboActionListeners(dateTo, dateToHandlers);
		
	}
	
	/**
	 * Clearing the group leaves no date toggle selected, which collectFilter stores as custom
	 * preset 4 with the dates in the fields.
	 */
	final void onDateGroupCleared(ActionEvent evt)
	{
		// Clear selection
		
		dateButtonGroup.clearSelection();
	}
	
	/**
	 * Same effect as onDateGroupCleared.
	 */
	final void onDateGroupReset(ActionEvent evt)
	{
		// Clear selection
		
		dateButtonGroup.clearSelection();
	}
	
	// Apply selected filter in the filters combo
	
	final void onFilterSelected(ActionEvent evt)
	{
		// Get filter name from the combo
		
		String filterName = (String)filterCombo.getSelectedItem();
		
		// Check name
		
		StudyFilter filter = UserSettings.getInstance().findSearchFilter(filterName);
		
		// A null or unknown name finds no filter and changes nothing; this happens, for example,
		// after refreshFilterList has cleared the selection to -1.
		if (filter != null)
		{
			// Apply filter
			
			applyFilter(filter);
			
			// Store selected filter to the user settings
			
			UserSettings.getInstance().selectSearchFilter(filter.getFilterName());
		}
	}
	
	// Deletes the currently selected filter
	
	final void onDeleteFilter(ActionEvent evt)
	{
		// Check if there is a selection
		
		if (filterCombo.getSelectedIndex() >= 0)
		{
			// Confirm delete
			
			if (GUIUtil.showQuestionDialog(PatientsStudiesPanel.this, 
				ServiceLocator.getResources().getString("warn.dlg.filterConfirmDelete.msg"), 
				ServiceLocator.getResources().getString("warn.dlg.generic.title"), 
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				// Get filter name
				
				String filterName = (String)filterCombo.getSelectedItem();
				
				// Remove filter from user settings
			
				if (UserSettings.getInstance().removeSearchFilter(filterName))
				{
					// Refresh list
					
					refreshFilterList(null);
				}
			}
		}
	}

	// Saves the current filter
	
	final void onSaveFilter(ActionEvent evt)
	{
		// Suggested filter name
		
		String selectedName = "";
		
		// Check selection
		
		if (filterCombo.getSelectedIndex() >= 0)
		{
			// Get stored filter name
			
			selectedName = (String)filterCombo.getSelectedItem();
		}
		
		// Continuation flag
		
		boolean doContinue = true;
		
		// The prompt repeats until the user cancels, confirms overwriting an existing name, or
		// enters a new name. Declining an overwrite reopens the prompt with the declined name as
		// the suggestion.
		while (doContinue)
		{
			// Request new filter name
			
			String filterName = GUIUtil.showInputDialog(PatientsStudiesPanel.this,  
				ServiceLocator.getResources().getString("findFrame.enterFilterNameLabel"), 
				ServiceLocator.getResources().getString("findFrame.enterFilterNameTitle"),
				JOptionPane.QUESTION_MESSAGE,
				selectedName);
				
			// Check name
			
			if (filterName != null)
			{
				// Check if a filter with the same name already exists
				
				StudyFilter existingFilter = UserSettings.getInstance().findSearchFilter(filterName);
				
				// Overwriting keeps the existing filter object and refills it in place with
				// collectFilter; the combo list is not rebuilt, since the set of names is
				// unchanged.
				if (existingFilter != null)
				{
					// Show confirmation dialog
					
					if (GUIUtil.showQuestionDialog(PatientsStudiesPanel.this,  
						ServiceLocator.getResources().getString("warn.dlg.filterAlreadyExisting.msg"), 
						ServiceLocator.getResources().getString("warn.dlg.generic.title"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						// Update filter
						
						collectFilter(existingFilter);
						
						// Finish up
						
						doContinue = false;
					}
					else
					{
						// Set current name as suggestion
						
						selectedName = filterName;
					}
				}
				else
				{
					// Create new filter
					
					StudyFilter newFilter = new StudyFilter();
					
					// Set name
					
					newFilter.setFilterName(filterName);				
				
					// Collect filter
					
					collectFilter(newFilter);
				
					// Add to current list
						
					UserSettings.getInstance().addSearchFilter(newFilter);
				
					// Refresh list
						
					refreshFilterList(newFilter.getFilterName());
					
					// Finish up
					
					doContinue = false;
				}
			}
			else
			{
				// Finish up
				
				doContinue = false;
			}
		}
	}
	
	/**
	 * Unchecking auto-refresh first means the next search collects a refresh interval of 0, and
	 * then the display manager's auto-refresh is stopped.
	 */
	final void onStopRefresh(ActionEvent evt)
	{
		// Disable auto-refresh
		
		autoRefreshCheck.setSelected(false);
		
		// Stop auto refresh
		
		viewer.getDisplayManager().stopAutoRefresh();
	}
	
	/**
	 * Keeps the interval spinner and unit label usable only while auto-refresh is checked.
	 */
	final void onAutoRefreshChanged(ActionEvent evt)
	{
		// Update state
		
		refreshIntervalSpinner.setEnabled(autoRefreshCheck.isSelected());
		autoRefreshUnitLabel.setEnabled(autoRefreshCheck.isSelected());
	}
	
	/**
	 * Writes the pre-fetch choice straight into the worklist preferences, with no confirmation
	 * step.
	 */
	final void onPrefetchChanged(ActionEvent evt)
	{
		// Update state
		
		UserSettings.getInstance().getWorklistPrefs().setPrefetchEnabled(prefetchCheck.isSelected());
	}
	
	/**
	 * New-only copying can be changed only while auto-copy is on.
	 */
	final void onAutoCopyChanged(ActionEvent evt)
	{
		// Update state
		
		autoCopyNewOnlyCheck.setEnabled(autoCopyCheck.isSelected());
	}
	
	/**
	 * Empty handlers; switching between patient root and study root is done by onRootTabChanged.
	 */
	final void onPatientRootSelected(ActionEvent evt)
	{
	}

	final void onStudyRootSelected(ActionEvent evt)
	{
	}
	
	/**
	 * Same guarded clearing as resetBirthDates, limited to the two birth-date pickers.
	 */
	final void onBirthDatesCleared(ActionEvent evt)
	{
		// Get time field handler
		
		ActionListener [] birthFromHandlers = GUIUtil.removeComboActionListeners(birthDateFrom);
		ActionListener [] birthToHandlers = GUIUtil.removeComboActionListeners(birthDateTo);
		
		// Clear birthfrom & to
		
		birthDateFrom.setDate(null);
		birthDateTo.setDate(null);
		
		// Restore action handlers
			
		GUIUtil.restoreComboActionListeners(birthDateFrom, birthFromHandlers);
		GUIUtil.restoreComboActionListeners(birthDateTo, birthToHandlers);
	}
	
	// Closes the panel if the auto-close option is turned on
		
	protected void closeIfAutoClose()
	{
		// Store the 'auto-close' option
		
		UserSettings.getInstance().autoCloseFindFrame = autoCloseCheck.isSelected();
		
		// Get the dialog
		
		JDialog dlg = getDialog();
		
		// Check if the dialog is configured to close on action
		
		if ((dlg != null) && autoCloseCheck.isSelected())
		{
			// Close
			
			dlg.dispose();
		}
	}
	}
