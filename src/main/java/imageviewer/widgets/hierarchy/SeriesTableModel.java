package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HeaderStyleModel;
import com.jidesoft.grid.HierarchicalTableModel;

import imageviewer.hanging.FilterListener2;
import imageviewer.hanging.StudyFilter;
import imageviewer.utility.GUIUtil;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;
import elrono.util.NumberValue;

// Table model listing the series of a particular study
public class SeriesTableModel extends AbstractTableModel
	implements HeaderStyleModel,
	HierarchicalTableModel,
	FilterListener2,
	RecordListener
{
	// Current session context
	private PatientStudyTableModel context;

	// Data source
	private Study dataSource;
	/**
	 * Guards seriesList and rowIndexes, which the table reads and the record callbacks rebuild or
	 * extend. clearRowIndexes and reloadSeries take it again inside each other, which works
	 * because Java monitors are reentrant.
	 */
	private final Object lock = new Object();
	
	// Cached series list
	private Vector seriesList;
	
	// Current row indexes
	private HashMap rowIndexes = new HashMap();

	// Child level models
	private final ArrayList childNodes = new ArrayList();

	// Styles
	private static final CellStyle normalStyle = new CellStyle();
	/**
	 * These styles are static, so every series table shares them. Only the header row gets the
	 * centered bold-italic style with the series icon.
	 */
	private static final CellStyle headerStyle = new CellStyle();
	static {
		headerStyle.setHorizontalAlignment(SwingConstants.CENTER);
		headerStyle.setVerticalAlignment(SwingConstants.CENTER);
		Font font = GUIUtil.defaultFont.deriveFont(Font.BOLD | Font.ITALIC);
		headerStyle.setFont(font);
		headerStyle.setIcon(SeriesTable.seriesIcon);
	}
	
	public SeriesTableModel(PatientStudyTableModel context, Study study)
	{
		this.context = context;
		// This filter registration and the study registration below are undone only in dispose(),
		// so every model must be disposed.
		this.context.getFilter().addListener(this);
		
		dataSource = study;
		
		// Initialize series cache
		reloadSeries();
		
		// The study listener is added after the cache is loaded, so no callback can see a null
		// seriesList.
		dataSource.addListener(this);
	}

	// Dispose of the series model
	public void dispose(boolean recursive)
	{
		if(context != null) {
			context.getFilter().removeListener(this);
		}
		
		dataSource.removeListener(this);
		
		// Clear row indexes
		clearRowIndexes();
		
		// If recursive, also close child levels
		if(recursive) {
			// A non-recursive dispose leaves the child TreeLevelTableModels registered.
			releaseChildNodes();
		}
	}
	
	private void releaseChildNodes()
	{
		// childNodes has its own monitor, separate from lock. getChildValueAt adds to it while
		// holding both.
		synchronized(childNodes) {
			for(int k = 0; k < childNodes.size(); k++) {
				TreeLevelTableModel model = (TreeLevelTableModel)childNodes.get(k);
				model.unregister();
			}
			childNodes.clear();
		}
	}
	
	// Clear array of current rows
	private void clearRowIndexes()
	{
		// Remove series-level listeners
		synchronized(lock) {
			// Series listeners are attached lazily in getValueAt, only for rows that have been
			// rendered. The keys here are exactly the series being listened to.
			Set set = rowIndexes.keySet();
			Iterator it = set.iterator();
			Series patient = null;
			while(it.hasNext()) {
				patient = (Series)it.next();
				patient.removeListener(this);
			}

			rowIndexes.clear();
		}
	}
	
	// Reloads the series cache
	private void reloadSeries()
	{
		synchronized(lock) {
			// Clear row indexes
			clearRowIndexes();
			
			// Retrieve series list
			seriesList = dataSource.getChildrenByType("SERIES", false, null);

			// Apply current filter
			StudyFilter filter = context.getFilter();
			// Filtering happens in place. After remove(k), both k and max step back, so the
			// element shifted into slot k is checked next. For example, removing index 1 of 4
			// leaves 3 items and index 1 is tested again.
			if(!filter.isEmpty()) {
				Series patient = null;
				for(int k = 0, max = seriesList.size(); k < max; k++) {
					patient = (Series)seriesList.get(k);
					if(!filter.matchesModality(patient)) {
						seriesList.remove(k);
						k = k - 1;
						max = max - 1;
					}
				}
			}
		}		
	}
	
	// Returns the study for this model
	public Study getDataSource()
	{
		return dataSource;
	}
	
	// Returns the series at a row
	public Series getSeries(int row)
	{
		synchronized(lock) {
			// A row past the end yields null instead of throwing.
			if(seriesList != null && row < seriesList.size()) {
				return (Series)seriesList.get(row);
			} else {
				return null;
			}
		}
	}
	
	// Reload the series cache before firing data changed
	@Override
	public void fireTableDataChanged() {
		// Update series cache
		reloadSeries();
		
		// Default behavior
		super.fireTableDataChanged();
	}

	// Fired when the structure changes
	@Override
	public void fireTableStructureChanged() {
		// Update series cache
		reloadSeries();
		
		// Default behavior
		super.fireTableStructureChanged();
	}
	
	// Implementation of header style rendering
	@Override
	public CellStyle getHeaderStyleAt(int row, int column) {
		if(row == 0)
			return headerStyle;
		else
			return normalStyle;
	}
	@Override
	public boolean isHeaderStyleOn() {
		return true;
	}
	
	// Returns the number of columns
	@Override
	public int getColumnCount()
	{
		// There are three fixed columns: number, modality and description. This must agree with
		// getColumnName and getColumnClass.
		return 3;
	}

	// Returns the column names
	@Override
	public String getColumnName(int column)
	{
		switch(column) {
			case 0: return ServiceLocator.getResources().getString("findFrame.treeView.seriesNumberCaption");
			case 1: return ServiceLocator.getResources().getString("findFrame.treeView.seriesModalityCaption");
			case 2: return ServiceLocator.getResources().getString("findFrame.treeView.seriesDescrCaption");
			default: return "";
		}
	}
	
	// Returns the row count
	@Override
	public int getRowCount()
	{
		// Return the cached series count
		synchronized(lock) {
			if(seriesList != null) {
				return seriesList.size();
			} else {
				return 0;
			}
		}
	}
	
	// Returns a table entry
	@Override
	public Object getValueAt(int row, int column) {
		// Locate the series
		synchronized(lock) {
			if(seriesList != null) {
				if(row < seriesList.size()) {
					Series patient = (Series)seriesList.get(row);
					// The first time a row is rendered, its row index is stored and the model
					// subscribes to that series. The stored index is not updated later, and rows
					// never rendered get no row events.
					if(!rowIndexes.containsKey(patient)) {
						rowIndexes.put(patient, new Integer(row));
						patient.addListener(this);
					}

					Object value;
					switch(column) {
						// The number is wrapped so the column sorts numerically, which matches
						// getColumnClass.
						case 0: value = new NumberValue(patient.getSeriesNumber()); break;
						case 1: value = patient.getModality(); break;
						case 2: value = patient.getSeriesDescription(); break;
						default: value = ""; break;
					}
					return value;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}
	
	// Returns the column types
	@Override
	public Class getColumnClass(int column)
	{
		// Series number column uses its own sortable type
		switch(column) {
			case 0: return NumberValue.class;
			default: return String.class;
		}
	}
	
	// Returns the child level model
	@Override
	public Object getChildValueAt(int row)
	{
		Object value = null;
		
		// Generate a child level model for a series
		synchronized(lock) {
			if(seriesList != null && row < seriesList.size()) {
				Series study = (Series)seriesList.get(row);
				// Each call creates a new child model. It stays in childNodes until
				// releaseChildNodes unregisters it.
				TreeLevelTableModel model = new TreeLevelTableModel(study);
				synchronized(childNodes) {
					childNodes.add(model);
				}
				value = model;
			}
		}
		
		return value;
	}
	
	// We always return 'true' here
	@Override
	public boolean hasChild(int row)
	{
		// Every series row reports a child, whatever its contents.
		return true;
	}
	
	// All items are expandable
	@Override
	public boolean isExpandable(int row)
	{
		return true;
	}
	
	// All items are hierarchical
	@Override
	public boolean isHierarchical(int row)
	{
		return true;
	}
	
	// Fire an update of a single row and column later
	protected void fireRowRangeChanged(int row, int column)
	{
		// This is a single-cell UPDATE event, handed to GUIUtil.runOnEventThread and not fired
		// directly.
		TableModelEvent evt = new TableModelEvent(this, row, row, column, TableModelEvent.UPDATE);
		GUIUtil.runOnEventThread(new TableChangedTask(this, evt), false);
	}

	// Fire a row updated event
	protected void fireRowUpdatedLater(int row)
	{
		GUIUtil.runOnEventThread(new RowUpdatedTask(this, row), false);
	}

	// Fire a row inserted event
	protected void fireRowInsertedLater(int row)
	{
		GUIUtil.runOnEventThread(new RowInsertedTask(this, row), false);
	}

	// Fire table data changed later
	protected void fireDataChangedLater()
	{
		GUIUtil.runOnEventThread(new DataChangedTask(this), false);
	}
		
	// A series replaced within a study is added to the model
	@Override
	public void childReplaced(Record oldStudy, Record newStudy) {
		context.getFilter();
		// Reacts only when a Study record is replaced by a Series. Other combinations are ignored.
		if(oldStudy instanceof Study && newStudy instanceof Series) {
			addSeries(newStudy);
		}
	}

	// Refresh the study or the series row
	@Override
	public void childAdded(Record record) {
		// A Study child causes a full reload. A Series only refreshes its row, and only if that
		// row has been rendered.
		if(record instanceof Study) {
			fireDataChangedLater();
		} else if(record instanceof Series) {
			removeSeries(record);
		}
	}
	
	// Update the appropriate row
	@Override
	public void childRemoved(Record record) {
		if(record instanceof Series) {
			removeSeries(record);
		}
	}
	
	// Update the appropriate row
	@Override
	public void countChanged(Record record) {
		if(record instanceof Series) {
			// Only column 0, the series number, is refreshed.
			fireSeriesRowChanged(0, record);
		}
	}
	
	// Not notified
	@Override
	public void levelChanged(Record item) {}
	
	// Add a series to the model
	private void addSeries(Record rec)
	{
		StudyFilter filter = context.getFilter();
		if(rec instanceof Series) {
			synchronized(lock) {
				Series s = (Series)rec;
				// Series rejected by the modality filter and duplicates are skipped. New series
				// are appended, so the inserted row is the last one. With 3 rows, the event names
				// row 3.
				if((filter.isEmpty() || filter.matchesModality(s)) && seriesList != null && !seriesList.contains(s)) {
					seriesList.add(s);
					fireRowInsertedLater(seriesList.size() - 1);
				}
			}
		}
	}
	
	// Fire a change for the column of the series row
	private void fireSeriesRowChanged(int col, Record rec)
	{
		if(rec instanceof Series) {
			Series study = (Series)rec;
			Integer index = (Integer)rowIndexes.get(study);
			// A series with no stored index was never rendered, so nothing is fired.
			if(index != null) {
				fireRowRangeChanged(index.intValue(), col);
			}
		}
	}

	// Fire an update for the row of the series
	private void removeSeries(Record rec)
	{
		if(rec instanceof Series) {
			Series study = (Series)rec;
			Integer index = (Integer)rowIndexes.get(study);
			if(index != null) {
				fireRowUpdatedLater(index.intValue());
			}
		}
	}
		
	// React to filter change
	@Override
	public void filterChanged(StudyFilter oldFilter, boolean includeModality, boolean includeDate, boolean studyDataChanged)
	{
		// Check if fresh data is needed
		if(studyDataChanged) {
			// Only changes to study data trigger a reload. Other filter changes are ignored here.
			fireDataChangedLater();
		}
	}
	
}
