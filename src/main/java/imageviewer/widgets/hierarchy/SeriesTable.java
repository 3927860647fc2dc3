/*
 * Nested table listing series rows for a PatientStudyTable owner, with InstanceTable children
 * registered below it. It listens to its model's data source, and each count change queues a
 * refresh on the event thread that starts or stops a spinning overlay depending on whether the
 * source is locked. Registered instance tables sit in a synchronized list used to gather
 * selections, leave selection groups and dispose them along with this table. A grouped header
 * above the columns shows the series caption with the current row count and is rebuilt when the
 * model's columns change.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.ListSelectionModelGroup;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.InfiniteProgressPanel;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.dicom2.Series;
import elrono.resources.ServiceLocator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableModel;

public class SeriesTable extends HierarchicalTable implements TreeExpansionListener, RecordListener	{
	/**
	 * One renderer instance serves every series table; it is created lazily by the synchronized
	 * getSharedCellRenderer.
	 */
	static private SeriesCellRenderer sharedRenderer = null;

	private PatientStudyTable owner;
	private HierarchicalTable parentTable;
	private SeriesTableModel seriesModel;
	/**
	 * Records whether the spinner was last started or stopped, so updateProgress only acts when
	 * the lock state differs from it.
	 */
	private boolean progressRunning = false;
	private DefaultOverlayable overlay = null;
	private InfiniteProgressPanel progressPanel = null;
	private TableColumnGroup columnGroup;
	/**
	 * Row count last written into the header caption; updateHeaderCaption compares against it to
	 * skip rewrites.
	 */
	private int itemCount = 0;
	public final static SVGIcon seriesIcon = GUIUtil.loadSvgIcon("Series.svg");
	/**
	 * Holds InstanceTable objects only; every access synchronizes on the list itself.
	 */
	private final ArrayList listeners = new ArrayList();
	
	static {
		// Sizes the shared series icon to the tool icon size once, when the class loads.
		seriesIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	}
	
	public SeriesTable(PatientStudyTable owner, HierarchicalTable parent, TableModel model) {
		super(model);
		this.owner = owner;
		this.parentTable = parent;
		// A null model passes this cast, and the later methods check seriesModel for null before
		// using it.
		this.seriesModel = (SeriesTableModel)model;
		if (seriesModel != null 
				&& seriesModel.getDataSource() != null)
			seriesModel.getDataSource().addListener(this);
		setOpaque(true);
        setRowHeight(30);
        setDoubleClickEnabled(false);
        setName("Series-level table");
        setBackground(PatientStudyTable.WARM_HIGHLIGHT);
        setComponentFactory(owner.getInstanceComponentFactory());
        addMouseListener(owner);
        addTreeExpansionListener(this);
        // Adds this table's selection model to the owner's selection group.
        this.owner.getSelectionGroup().add(getSelectionModel());
        // buildColumnGroup runs before updateHeaderCaption because the caption is written into the
        // group it creates.
        buildColumnGroup();
        updateHeaderCaption();
        applyCellRenderer();
        sortByFirstColumn();
	}

	/**
	 * Detaches from the data source, mouse and tree events, disposes the model, then disposes and
	 * drops every registered instance table.
	 */
	public void dispose() {
		if (seriesModel != null)	{
			if (seriesModel.getDataSource() != null)
				seriesModel.getDataSource().removeListener(this);
			seriesModel.dispose(false);
        }
        removeMouseListener(owner);
        removeTreeExpansionListener(this);
        releaseChildNodes();
	}
	
	private void releaseChildNodes() {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++)	{
				InstanceTable table = (InstanceTable)listeners.get(i);
				table.dispose();
			}
			listeners.clear();
		}
	}
	
	public void addListener(InstanceTable listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(InstanceTable listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Removes this table's selection model from g and asks each registered instance table to leave
	 * g as well; nothing is added to g.
	 */
	public void joinSelectionGroup(ListSelectionModelGroup g) {
		g.remove(getSelectionModel());
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++)	{
				InstanceTable l = (InstanceTable)listeners.get(i);
				l.removeFromGroup(g);
			}
		}	
	}

	/**
	 * Wraps comp with an overlay that holds a spinner at the top edge; the starting state follows
	 * the data source, so the spinner shows at once if the source is already locked.
	 */
	public DefaultOverlayable createOverlay(JComponent comp) {
		overlay = new DefaultOverlayable(comp);
		progressPanel = new OverlayProgressPanel2(this);
		overlay.addOverlayComponent(progressPanel);
		overlay.setOverlayLocation(progressPanel, SwingConstants.NORTH);
		
        if (seriesModel != null && seriesModel.getDataSource() != null
        		&& seriesModel.getDataSource().isLocked())
        	startProgress();
        else
        	stopProgress();
		
		return overlay;
	}
	
	/**
	 * startProgress, stopProgress and updateProgress all lock this table, so the flag and spinner
	 * change together; before createOverlay the null checks leave only the flag set.
	 */
	public synchronized void startProgress() {
		progressRunning = true;
		if (progressPanel != null)
			progressPanel.start();
		if (overlay != null)
			overlay.setOverlayVisible(true);
	}

	public synchronized void stopProgress() {
		progressRunning = false;
		if (progressPanel != null)
			progressPanel.stop();
		if (overlay != null)
			overlay.setOverlayVisible(false);
	}
	
	public void applyCellRenderer() {
		if (getColumnModel().getColumnCount() > 0)
			getColumnModel().getColumn(0).setCellRenderer(getSharedCellRenderer());
	}
	
	/**
	 * Puts all model columns under one header group captioned with the series label and a zero
	 * count; itemCount is reset to 0 so the next updateHeaderCaption writes the real count.
	 */
	private void buildColumnGroup() {
		if (seriesModel != null
				&& getColumnModel().getColumnCount() > 0) {
			setNestedTableHeader(true);
			((NestedTableHeader)getTableHeader()).setUseNativeHeaderRenderer(true);
			itemCount = 0;
			columnGroup = new TableColumnGroup(ServiceLocator.getResources().getString("findFrame.seriesCaption") + " (0 " + ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
			for (int i = 0; i < seriesModel.getColumnCount(); i++)
				columnGroup.add(getColumnModel().getColumn(i));
			((NestedTableHeader)getTableHeader()).clearColumnGroups();
			((NestedTableHeader)getTableHeader()).addColumnGroup(columnGroup);		
		}
	}
	
	/**
	 * Rewrites the caption only when the row count changed; after a rebuild itemCount is 0, so a
	 * model with 5 rows gets a caption with (5 followed by the items-displayed text.
	 */
	private void updateHeaderCaption() {
		if (seriesModel != null
				&& itemCount != seriesModel.getRowCount())	{
			itemCount = seriesModel.getRowCount();
			Object s = ServiceLocator.getResources().getString("findFrame.seriesCaption") + " (" + itemCount + " " + ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")";
			columnGroup.setHeaderValue(s);
		}
	}
	
	public void sortByFirstColumn() {
		if (getColumnModel().getColumnCount() > 0)
			sortColumn(0, true, true);
	}

	/**
	 * Acts only on a mismatch: locked while not running starts the spinner, unlocked while running
	 * stops it, and matching states call nothing; a set model needs a non-null data source here.
	 */
	public synchronized void updateProgress() {
		if (seriesModel != null 
				&& seriesModel.getDataSource().isLocked() 
				&& !progressRunning)
        	startProgress();
        else
        if (seriesModel != null && !seriesModel.getDataSource().isLocked() 
        		&& progressRunning)
        	stopProgress();
	}
	
	/**
	 * A HEADER_ROW event means the columns were replaced, so the group, first-column renderer and
	 * sort are set up again; the caption is checked after every change because rows may have been
	 * added or removed.
	 */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)	{
			buildColumnGroup();
			applyCellRenderer();
			sortByFirstColumn();
		}
		updateHeaderCaption();
	}

	/**
	 * Releases listeners and children when the table is garbage collected; any exception during
	 * this is swallowed.
	 */
	public void finalize() {
		try	{
			dispose();
			super.finalize();
		}
		catch (Throwable ex)	{
		}
	}

	static synchronized public SeriesCellRenderer getSharedCellRenderer()	{
		if (sharedRenderer == null)
			sharedRenderer = new SeriesCellRenderer();
		return sharedRenderer;
	}

	public SeriesTableModel getSeriesModel() {
		return seriesModel;
	}
	
	/**
	 * Appends the Series of each selected row, mapping view rows to model rows, and with
	 * expandedOnly set each registered instance table also appends its own selections to v.
	 */
	public void collectSelected(ArrayList v, boolean expandedOnly)	{
		if (seriesModel != null)	{
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++)	{
				int row = TableModelWrapperUtils.getActualRowAt(getModel(), rows[i], SeriesTableModel.class);
				Series s = seriesModel.getSeries(row);
				v.add(s);
			}
			if (expandedOnly)
				synchronized (listeners) {
					for (int i = 0; i < listeners.size(); i++)	{
						InstanceTable t = (InstanceTable)listeners.get(i);
						t.collectSelected(v);
					}
				}
		}
	}

	/**
	 * Scrolling is handed to the PatientStudyTable helper instead of the default behaviour.
	 */
	public void scrollRectToVisible(Rectangle rect) {
		PatientStudyTable.scrollToRectangle(this, rect);
	}

	public void treeCollapsed(TreeExpansionEvent ev) {
	}

	/**
	 * The last path component is the expanded view row as an Integer; it is mapped to the model
	 * row and the owner is told which Series opened, while other path types are ignored.
	 */
	public void treeExpanded(TreeExpansionEvent ev) {
		Object o = ev.getPath().getLastPathComponent();
		if (o instanceof Integer)	{
			Integer i = (Integer)o;
			int row = TableModelWrapperUtils.getActualRowAt(getModel(), i.intValue(), SeriesTableModel.class);
			Series s = getSeriesModel().getSeries(row);
			if (s instanceof Series)	{
				owner.fireExpandedSeries(s);
			}
		}
	}
		
	/**
	 * Other record events need no reaction here; only count changes drive the spinner.
	 */
	public void childReplaced(Record oldChild, Record newChild) {
	}
	
	public void childAdded(Record child) {
	}
	
	public void childRemoved(Record child) {
	}
	
	public void countChanged(Record rec) {
		// The spinner check is queued on the event thread because updateProgress changes Swing
		// components.
		GUIUtil.runOnEventThread(new RefreshRunnable(this), false);
	}
	
	public void levelChanged(Record rec) {
	}

}
