package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.ListSelectionModelGroup;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.InfiniteProgressPanel;

import imageviewer.utility.GUIUtil;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

// Table containing studies for a given patient
public class StudyTable extends HierarchicalTable
	implements MouseMotionListener,
	TreeExpansionListener,
	RecordListener
{
	// Study-level icon renderer
	private static IconCellRenderer iconRenderer = null;

	// Status-icon study-level renderer
	private static imageviewer.widgets.hierarchy.StatusIconRenderer descriptionRenderer = null;
	
	// Reference to the parent patient-study table
	private PatientStudyTable parent;
	private HierarchicalTable parentTable;

	// Reference to the study model
	private StudyTableModel studyModel;
	
	// True iff the progress cursor should be active
	private boolean progressShown = false;
	
	// Default overlay for presenting search progress
	private DefaultOverlayable overlay = null;
	
	// Progress panel to show
	private InfiniteProgressPanel progressPanel = null;

	// Column groups
	private TableColumnGroup studyColumnGroup;
	
	// Last displayed number of records
	private int displayedCount = 0;

	// Last column that the mouse was hovering over
	private TableColumn lastColumn = null;
	
	// True if a single mouse click on a row should always select it
	private boolean singleClickSelect = false;
	
	// Child components
	private final ArrayList childComponents = new ArrayList();
	
	public StudyTable(PatientStudyTable parent, HierarchicalTable parentTable, TableModel model) {
		// Call constructor
		super(model);
		
		// We connect to the parent patient-study table
		this.parent = parent;
		this.parentTable = parentTable;

		// Store reference to study model
		studyModel = (StudyTableModel)model;
		
		// Register as study record listener
		if(studyModel != null && studyModel.getDataSource() != null) {
			// The table listens to its own study so countChanged can switch the progress indicator
			// on or off.
			studyModel.getDataSource().addListener(this);
		}
		
		// No automatic refresh on row update
		setAutoRefreshOnRowUpdate(false);

		// Set opaque flag to true
		setOpaque(true);

		// Increase the row height a bit
		setRowHeight(30);
		
		// Disable double-click
		setDoubleClickEnabled(false);
		
		// Set the component name
		setName("Study-level table");

		// Fill head-level table with a color
		setBackground(PatientStudyTable.STUDY_BACKGROUND);

		// Set the component factory
		setComponentFactory(parent.getStudyComponentFactory());
		
		// Register the selection model of this study table with the
		// parent's selection table
		this.parent.getSelectionGroup().add(getSelectionModel());
		
		// Add our mouse listener to this study table
		addMouseListener(this.parent);

		// Observe expansion
		addTreeExpansionListener(this);
		
		// Configure the column headers
		configureHeaderGroup();
		// This must follow configureHeaderGroup, which creates the studyColumnGroup this call
		// writes to.
		updateHeaderTitle();
		
		// Set up the correct renderers
		configureRenderers();
		
		// Configure column sorting
		configureSorting();
		
		// Set up transfer handler
		configureTransfer();
	}

	// Clean up this study table and release resources
	public void dispose()
	{
		if(studyModel != null) {
			if(studyModel.getDataSource() != null) {
				studyModel.getDataSource().removeListener(this);
			}
			// close(false) closes only this model. The child series tables are disposed separately
			// below.
			studyModel.close(false);
		}
		removeMouseListener(parent);
		removeTreeExpansionListener(this);

		disposeChildComponents();
	}

	// Dispose of all child components
	private void disposeChildComponents()
	{
		synchronized(childComponents) {
			for(int k = 0; k < childComponents.size(); k++) {
				SeriesTable table = (SeriesTable)childComponents.get(k);
				table.dispose();
			}
			childComponents.clear();
		}
	}
	
	// Wrap the component with an overlay and a progress indicator
	public DefaultOverlayable wrapWithProgress(JComponent component)
	{
		// Each call replaces the previous overlay and panel. The initial progress state follows
		// the study's lock.
		overlay = new DefaultOverlayable(component);
		progressPanel = new ProgressOverlay(this);
		
		overlay.addOverlayComponent(progressPanel);
		overlay.setOverlayLocation(progressPanel, SwingConstants.NORTH);
		
		// Start progress
		if(studyModel != null && studyModel.getDataSource() != null
				&& studyModel.getDataSource().isLocked()) {
			startProgress();
		} else {
			stopProgress();
		}

		return overlay;
	}

	// Start progress indicator
	public synchronized void startProgress()
	{
		progressShown = true;
		if(progressPanel != null) {
			progressPanel.start();
		}
		if(overlay != null) {
			overlay.setOverlayVisible(true);
		}
	}

	// Stop progress indicator
	public synchronized void stopProgress()
	{
		progressShown = false;
		if(progressPanel != null) {
			progressPanel.stop();
		}
		if(overlay != null) {
			overlay.setOverlayVisible(false);
		}
	}

	// Update whether the progress indicator is to be shown
	public synchronized void updateProgress()
	{
		// Toggles only when the lock state and progressShown disagree, so repeated calls do not
		// restart the indicator.
		if(studyModel != null && studyModel.getDataSource().isLocked() && !progressShown) {
			startProgress();
		} else if(studyModel != null && !studyModel.getDataSource().isLocked() && progressShown) {
			stopProgress();
		}
	}

	// Add a child component
	public void addChildComponent(SeriesTable comp)
	{
		synchronized(childComponents) {
			childComponents.add(comp);
		}
	}
	
	// Remove a child component from the study table
	public void removeChildComponent(SeriesTable comp)
	{
		synchronized(childComponents) {
			childComponents.remove(comp);
		}
	}
	
	// Remove our table and those of the child components from the selection group
	public void joinSelectionGroup(ListSelectionModelGroup group)
	{
		// Removes this table's selection model from the group, then does the same for every child
		// table.
		group.remove(getSelectionModel());

		// Also handle child components
		synchronized(childComponents) {
			for(int k = 0; k < childComponents.size(); k++) {
				SeriesTable table = (SeriesTable)childComponents.get(k);
				table.joinSelectionGroup(group);
			}
		}
	}
	
	// Return the icon renderer
	public static synchronized IconCellRenderer getIconRenderer() {
		// A single renderer is created lazily and shared by all study tables. The static
		// synchronized method ensures only one is made.
		if(iconRenderer == null) {
			iconRenderer = new IconCellRenderer();
		}
		return iconRenderer;
	}
	
	// Returns the study description renderer
	public static synchronized StatusIconRenderer getDescriptionRenderer() {
		if(descriptionRenderer == null) {
			descriptionRenderer = new StatusIconRenderer();
		}
		return descriptionRenderer;
	}
	
	// Returns our own study model
	public StudyTableModel getStudyModel()
	{
		return studyModel;
	}
	
	// Collect the selected studies, optionally with the selections of child tables
	public void collectSelectedSeries(ArrayList result, boolean includeChildren)
	{
		if(studyModel != null) {
			int[] rows = getSelectedRows();
			for(int k = 0; k < rows.length; k++) {
				// Maps the view row back through the sorting and filter wrappers to the
				// StudyTableModel row.
				int row = TableModelWrapperUtils.getActualRowAt(getModel(), rows[k], StudyTableModel.class);
				Study s = studyModel.getStudyAt(row);
				result.add(s);
			}
			if(includeChildren) {
				synchronized(childComponents) {
					for(int k = 0; k < childComponents.size(); k++) {
						SeriesTable table = (SeriesTable)childComponents.get(k);
						// Child table selections are appended after this table's own studies.
						table.collectSelected(result, includeChildren);
					}
				}
			}
		}
	}
	
	// Configure transfer handler
	private void configureTransfer()
	{
		// Register transfer model
		setTransferHandler(StudyTransferHandler.getInstance());

		// We support dragging
		setDragEnabled(true);
		
		// Row insertion mode is default
		setDropMode(DropMode.INSERT_ROWS);
	}
	
	// Configure our column renderers
	private void configureRenderers()
	{
		// Set up special renderers for the first and the status column
		if(getColumnModel().getColumnCount() > 0) {
			getColumnModel().getColumn(0).setCellRenderer(getIconRenderer());
			// Column 6 is the status column. Once any columns exist, at least seven are assumed.
			getColumnModel().getColumn(6).setCellRenderer(getDescriptionRenderer());
		}
	}
	
	// Adds the column header group
	private void configureHeaderGroup()
	{
		// Register column groups with the header renderer
		if(studyModel != null && getColumnModel().getColumnCount() > 0) {
			// Set up the nested header control
			setNestedTableHeader(true);
			((NestedTableHeader)getTableHeader()).setUseNativeHeaderRenderer(true);

			// Set up the study column group
			displayedCount = 0;
			// The header starts with a count of zero. updateHeaderTitle rewrites it when the count
			// changes.
			studyColumnGroup = new TableColumnGroup(ServiceLocator.getResources().getString("findFrame.studiesCaption")+" "+"(0 "+ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption")+")");
			for(int k = 0; k < studyModel.getColumnCount(); k++) {
				studyColumnGroup.add(getColumnModel().getColumn(k));
			}

			// Add the column group to the header
			((NestedTableHeader)getTableHeader()).clearColumnGroups();
			((NestedTableHeader)getTableHeader()).addColumnGroup(studyColumnGroup);					

			// Track the mouse for tooltip generation
			getTableHeader().removeMouseMotionListener(this);
			// The listener is removed before it is added, so repeated configuration on structure
			// changes does not stack listeners.
			getTableHeader().addMouseMotionListener(this);
		}
	}

	// Update the displayed study count in the header
	private void updateHeaderTitle()
	{
		// The header text is rebuilt only when the row count differs from the one last shown.
		if(studyModel != null && displayedCount != studyModel.getRowCount()) {
			displayedCount = studyModel.getRowCount();
			studyColumnGroup.setHeaderValue(ServiceLocator.getResources().getString("findFrame.studiesCaption")+" "+"("+displayedCount+" "+ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption")+")");
		}
	}
	
	// Sort appropriate columns
	public void configureSorting()
	{
		if(getColumnModel().getColumnCount() > 0) {
			sortColumn(3, true, false);
			sortColumn(4, false, true);
			// Column 6, the status column, is excluded from sorting.
			if(getModel() instanceof SortableTableModel) {
				((SortableTableModel)getModel()).setColumnSortable(6, false);
			}
		}
	}
	
	@Override
	public void tableChanged(TableModelEvent e) {
		// Execute default behavior
		super.tableChanged(e);
		
		// Set up renderers and column group if needed
		if(e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			// A HEADER_ROW event means the columns were rebuilt, so renderers, the header group
			// and sorting must all be applied again.
			configureRenderers();
			configureHeaderGroup();
			configureSorting();
		}
		
		// Refresh the study count in the header
		updateHeaderTitle();
	}
	
	// Nothing to do while dragging
	@Override
	public void mouseDragged(MouseEvent e) {}
	
	// Update hint while the mouse is moved
	@Override
	public void mouseMoved(MouseEvent e) {
		if(e.getSource().equals(getTableHeader())) {
			TableColumn column = null;
			JTableHeader header = (JTableHeader)e.getSource();
			TableColumnModel columnModel = header.getTable().getColumnModel();
			int columnIndex = columnModel.getColumnIndexAtX(e.getX());
			int realJ = convertColumnIndexToModel(columnIndex);
			
			// getColumnIndexAtX returns -1 outside all columns. In that case no tooltip change is
			// made.
			if(columnIndex >= 0) {
				column = columnModel.getColumn(columnIndex);
			}
			// The tooltip is recomputed only when the mouse enters a different column.
			if(column != null && !column.equals(lastColumn)) {
				// Model column 6 shows the status icon legend. All other columns show no tooltip.
				if(studyModel != null && realJ == 6) {
					header.setToolTipText(StatusIconRenderer.getLegendHtml());
				} else {
					header.setToolTipText(null);
				}
				lastColumn = column;
			}
		}
	}
	
	// Nothing to do on collapse
	@Override
	public void treeCollapsed(TreeExpansionEvent e) {
	}
	
	// On expand, fire study expansion
	@Override
	public void treeExpanded(TreeExpansionEvent e) {
		Object obj = e.getPath().getLastPathComponent();
		if(obj instanceof Integer) {
			Integer wrapper = (Integer)obj;
			// The path component is a view row, so it is mapped to the model row before the study
			// is looked up.
			int row = TableModelWrapperUtils.getActualRowAt(getModel(), wrapper.intValue(), StudyTableModel.class);
			Study study = getStudyModel().getStudyAt(row);
			// The instanceof check also skips a null study.
			if(study instanceof Study) {
				parent.fireExpandedStudy((Study)study);
			}
		}
	}
	
	// Not responding to this event
	@Override
	public void childReplaced(Record oldRecord, Record newRecord) {}
	@Override
	public void childAdded(Record record) {}
	@Override
	public void childRemoved(Record record) {}
	
	// Called when the count changes
	@Override
	public void countChanged(Record item)
	{
		// See whether the progress should be turned on / off
		GUIUtil.runOnEventThread(new ProgressRefreshTask(this), false);
	}
	
	// Not responding to this event
	@Override
	public void levelChanged(Record item) {}
	
	// Let the parent table handle scrolling
	@Override
	public void scrollRectToVisible(Rectangle rect)
	{
		// Scrolling is delegated so the enclosing table scrolls instead of this nested one.
		PatientStudyTable.scrollToRectangle(this, rect); 
	}
	
	// Keep track of single click
	@Override
	protected void processMouseEvent(MouseEvent evt)
	{
		// The flag is true only while a plain left-button press is processed. The finally block
		// resets it even if handling throws.
		singleClickSelect = evt.getID() == MouseEvent.MOUSE_PRESSED &&
			evt.getButton() == MouseEvent.BUTTON1 && !evt.isShiftDown() &&
			!evt.isControlDown();
		try {
			super.processMouseEvent(evt);
		} finally {
			singleClickSelect = false;
		}
	}

	// During a plain single click, report the cell as selected and clear other selections
	@Override
	public boolean isCellSelected(int row, int column)
	{
		boolean ret = super.isCellSelected(row, column);
		// During that press, every cell reports selected. If the queried cell was not selected,
		// the existing selection is cleared first.
		if(singleClickSelect) {
			if(!ret) {
				clearSelection();
			}
			return true;
		}
		
		return ret;
	}
}
