/*
 * Shows the records of an ExportContext as a hierarchical table in one of two modes, patients (0)
 * or studies (1); expanding a row asks that mode's child component factory for a nested component.
 * The constructor installs the PatientStudyTableModel and then runs the column setup steps.
 * tableChanged repeats those steps whenever the model reports a header change, and every model
 * change refreshes the row count in the grouped header caption. Mouse presses on this or on nested
 * Study, Series and Instance tables are resolved to model nodes and sent to weakly held
 * SelectionListener objects, and row expansion is reported the same way. As a TaskListener the
 * table collapses all rows when a task starts, reloads on the event thread when it stops, and
 * mirrors the data source's busy state with a spinner overlay.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.ListSelectionModelGroup;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.InfiniteProgressPanel;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.dicom2.TaskListener;
import elrono.resources.ServiceLocator;

/**
 * PatientStudyTable.java
 * <p/>
 * Extends the HierarchicalTable. This table displays a 'flat' view of patients or studies, and if a
 * row is expanded, a child component created by the current component factory is displayed beneath it
 * (the 'hierarchical' portion of the display).
 *
 */
public class PatientStudyTable extends HierarchicalTable implements MouseListener, MouseMotionListener, TreeExpansionListener, TaskListener
{
    /**
     * Row backgrounds chosen by view mode: the first for patient mode 0, the second for study mode
     * 1, applied in the constructor and in setViewMode.
     */
    public static final Color PATIENT_BACKGROUND = new Color(235, 235, 235);
    public static final Color STUDY_BACKGROUND = new Color(207, 235, 255);
    public static final Color WARM_HIGHLIGHT = new Color(255, 231, 203);
    public static final Color GREEN_HIGHLIGHT = new Color(211, 255, 218);

    /**
     * The data source whose records are displayed by the table. The table listens to it so that it can
     * react when a task starts or stops.
     */
    private ExportContext dataSource;

    /**
     * getModel() may return a sorting wrapper around this model, so view rows are mapped to this
     * model's rows with TableModelWrapperUtils.getActualRowAt before getItemAt is called.
     */
    private PatientStudyTableModel tableModel;

    /**
     * Group holding this table's selection model; exposed through getSelectionGroup so other
     * selection models can join it.
     */
    private ListSelectionModelGroup selectionGroup = new ListSelectionModelGroup();

    /**
     * One factory per level, each built with this table: the patient factory serves mode 0, the
     * study factory every other mode, and the instance factory is only handed out through its
     * getter.
     */
    private HierarchyChildComponentFactory patientComponentFactory;
    private ChildComponentFactory studyComponentFactory;
    private InstanceChildComponentFactory instanceComponentFactory;

    /**
     * Tracks whether the spinner is meant to be visible, so refreshOverlay only starts or stops it
     * when the data source's busy state changes; read and written inside the synchronized overlay
     * methods.
     */
    private boolean overlayShown = false;
    /**
     * Both stay null until createOverlay runs; before that, showOverlay and hideOverlay only
     * update overlayShown.
     */
    private DefaultOverlayable overlayable = null;
    private InfiniteProgressPanel progressPanel = null;

    /**
     * Single column group spanning every model column; its header value carries the caption with
     * the item count.
     */
    private TableColumnGroup headerGroup;

    /**
     * Row counts last written into the caption, one per mode, so updateHeaderCaption can skip
     * unchanged counts; configureHeaderGroup resets both to 0 because it builds a new caption that
     * reads 0 items.
     */
    private int studyCount = 0;
    private int patientCount = 0;

    /**
     * Header column under the mouse at the last mouseMoved, so the tooltip is only changed when
     * the pointer crosses into another column.
     */
    private TableColumn lastHoveredColumn = null;
    /**
     * True only while processMouseEvent hands a plain left-button press (no Shift, no Ctrl) to the
     * superclass; read by isCellSelected.
     */
    private boolean pressedWithoutModifiers = false;

    /**
     * Icons shared by every instance and loaded once when the class is initialised.
     */
    public static final SVGIcon PATIENT_ICON;
    public static final SVGIcon STUDY_ICON;
    public static final SVGIcon WAIT_ICON;
    public static final SVGIcon FILTERED_PATIENT_ICON;
    public static final SVGIcon FILTERED_STUDY_ICON;

    /**
     * Each icon gets a square preferred size equal to GUIUtil's tool icon size; for example, a
     * size of 24 gives 24 by 24.
     */
    static
    {
        PATIENT_ICON = GUIUtil.loadSvgIcon("Patient.svg");
        PATIENT_ICON.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        STUDY_ICON = GUIUtil.loadSvgIcon("Study.svg");
        STUDY_ICON.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        WAIT_ICON = GUIUtil.loadSvgIcon("Wait.svg");
        WAIT_ICON.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        FILTERED_PATIENT_ICON = GUIUtil.loadSvgIcon("PatientFiltered.svg");
        FILTERED_PATIENT_ICON.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        FILTERED_STUDY_ICON = GUIUtil.loadSvgIcon("StudyFiltered.svg");
        FILTERED_STUDY_ICON.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }

    /**
     * Constructor. Initializes the table with the given data source, and sets up the table
     * columns for the given view mode.
     *
     * @param dataSource The given data source for the table.
     * @param viewMode   The view mode for the table (0 = patients, 1 = studies).
     */
    public PatientStudyTable(ExportContext dataSource, int viewMode)
    {
        super();

        // A null data source only skips listener registration here, but refreshOverlay reads the
        // source without a check and so requires it to be non-null.
        this.dataSource = dataSource;
        if (this.dataSource != null)
        {
            this.dataSource.addListener(this);
        }

        // The factories are built before the model so that the factory matching the mode can be
        // installed further down.
        patientComponentFactory = new HierarchyChildComponentFactory(this);
        studyComponentFactory = new ChildComponentFactory(this);
        instanceComponentFactory = new InstanceChildComponentFactory(this);

        // The mode is set on the model before setModel, so the columns created from the model
        // already belong to the requested mode.
        tableModel = new PatientStudyTableModel(this.dataSource);
        tableModel.setMode(viewMode);

        setModel(tableModel);
        setAutoResizeMode(256);
        setAutoRefreshOnRowUpdate(false);

        // Only modes 0 and 1 set a background; any other value keeps the default.
        if (viewMode == 0)
        {
            setBackground(PATIENT_BACKGROUND);
        }
        else if (viewMode == 1)
        {
            setBackground(STUDY_BACKGROUND);
        }

        setRowHeight(30);
        setDoubleClickEnabled(false);
        setName("Patients/Studies Table");

        // Gives the header a popup menu with automatic column resizing and a column chooser.
        final TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(this);
        installer.addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());
        installer.addTableHeaderPopupMenuCustomizer(new TableColumnChooserPopupMenuCustomizer());

        // Any mode other than 0 gets the study factory, matching the rule in setViewMode.
        if (tableModel.getMode() == 0)
        {
            setComponentFactory(getPatientComponentFactory());
        }
        else
        {
            setComponentFactory(getStudyComponentFactory());
        }

        selectionGroup.add(getSelectionModel());
        setFillsViewportHeight(true);

        // This table listens to itself; mousePressed and treeExpanded turn these events into
        // SelectionListener notifications.
        addMouseListener(this);
        addTreeExpansionListener(this);

        // The order matters: the header group must exist before updateHeaderCaption writes the
        // count into it, and the later steps act on the columns created by setModel.
        configureHeaderGroup();
        updateHeaderCaption();
        configureRenderers();
        sortColumns();
        setColumnWidths();
        hideUnusedColumns();
        initDragAndDrop();
    }

    /**
     * Drag and drop goes through the shared StudyTransferHandler instance, and drops are placed
     * between rows rather than onto them.
     */
    private void initDragAndDrop()
    {
        setTransferHandler(StudyTransferHandler.getInstance());
        setDragEnabled(true);
        setDropMode(DropMode.INSERT_ROWS);
    }

    /**
     * Column 0 always gets a StatusCellRenderer; in study mode column 11 also gets a
     * StatusIconRenderer, so study mode needs at least 12 columns. Nothing happens while the
     * column model is empty.
     */
    private void configureRenderers()
    {
        if (getColumnModel().getColumnCount() > 0)
        {
            getColumnModel().getColumn(0).setCellRenderer(new StatusCellRenderer());

            if (tableModel != null && tableModel.getMode() == 1)
            {
                //the status icon column gets its own renderer
                getColumnModel().getColumn(11).setCellRenderer(
                        new StatusIconRenderer());
            }
        }
    }

    /**
     * Column 10 is hidden in study mode through the JIDE column chooser. This runs only from the
     * constructor, so a later switch to study mode does not hide it again.
     */
    private void hideUnusedColumns()
    {
        if (getColumnModel().getColumnCount() > 0 && tableModel != null &&
            tableModel.getMode() == 1)
        {
            TableColumnChooser.hideColumn(this, 10);
        }
    }

    /**
     * Widths are set by column index, so patient mode needs at least 4 columns and study mode at
     * least 12; other modes and an empty column model leave widths alone. tableChanged calls this
     * again so that columns recreated for a new header get these widths again.
     */
    private void setColumnWidths()
    {
        if (getColumnModel().getColumnCount() > 0)
        {
            if (tableModel != null && tableModel.getMode() == 0)
            {
                //set patient mode column widths
                getColumnModel().getColumn(0).setPreferredWidth(540);
                getColumnModel().getColumn(1).setPreferredWidth(250);
                getColumnModel().getColumn(2).setPreferredWidth(80);
                getColumnModel().getColumn(3).setPreferredWidth(60);
            }
            else if (tableModel != null && tableModel.getMode() == 1)
            {
                //set study mode column widths
                getColumnModel().getColumn(0).setPreferredWidth(195);
                getColumnModel().getColumn(1).setPreferredWidth(90);
                getColumnModel().getColumn(2).setPreferredWidth(65);
                getColumnModel().getColumn(3).setPreferredWidth(30);
                getColumnModel().getColumn(4).setPreferredWidth(100);
                getColumnModel().getColumn(5).setPreferredWidth(55);
                getColumnModel().getColumn(6).setPreferredWidth(100);
                getColumnModel().getColumn(7).setPreferredWidth(65);
                getColumnModel().getColumn(8).setPreferredWidth(65);
                getColumnModel().getColumn(9).setPreferredWidth(80);
                getColumnModel().getColumn(11).setPreferredWidth(85);
                getColumnModel().getColumn(10).setPreferredWidth(55);
            }
        }
    }

    /**
     * Rebuilds the nested header with one group spanning all model columns and a caption reading 0
     * items. It runs again on every header change, which is why the old groups are cleared before
     * the new one is added.
     */
    private void configureHeaderGroup()
    {
        if (tableModel != null && getColumnModel().getColumnCount() > 0)
        {
            setNestedTableHeader(true);
            ((NestedTableHeader) getTableHeader()).setUseNativeHeaderRenderer(true);

            patientCount = 0;
            studyCount = 0;

            // A mode other than 0 or 1 leaves headerGroup as it was, possibly null.
            if (tableModel.getMode() == 1)
            {
                headerGroup = new TableColumnGroup(
                        ServiceLocator.getResources().getString("findFrame.studiesCaption") + " (0 " +
                        ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
            }
            else if (tableModel.getMode() == 0)
            {
                headerGroup = new TableColumnGroup(
                        ServiceLocator.getResources().getString("findFrame.patientsCaption") + " (0 " +
                        ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
            }

            // The loop bound comes from the model while the columns come from the column model, so
            // both must hold the same number of columns at this point.
            for (int x = 0; x < tableModel.getColumnCount(); x++)
            {
                headerGroup.add(getColumnModel().getColumn(x));
            }

            ((NestedTableHeader) getTableHeader()).clearColumnGroups();
            ((NestedTableHeader) getTableHeader()).addColumnGroup(headerGroup);

            // Removing before adding keeps exactly one registration, even though this method runs
            // again on each header change.
            getTableHeader().removeMouseMotionListener(this);
            getTableHeader().addMouseMotionListener(this);
        }
    }

    /**
     * Writes the caption as the mode's caption, then " (", the count, a space, the items caption
     * and ")"; for example, 12 study rows give the studies caption followed by " (12 " and the
     * items caption. The count is the row count of tableModel itself, not of the sorting wrapper.
     */
    private void updateHeaderCaption()
    {
        if (tableModel != null && tableModel.getMode() == 1)
        {
            if (studyCount != tableModel.getRowCount() ||
                (tableModel.isFilterActive() && !tableModel.getFilter().isEmpty()) ||
                (!tableModel.isFilterActive() && tableModel.getFilter().isEmpty()))
            {
                //besides a changed row count, the caption is also refreshed whenever the
                //model's filter state matches the filter's own flag

                studyCount = tableModel.getRowCount();

                // headerGroup is null if the column model was empty when configureHeaderGroup last
                // ran; the counter is still updated in that case.
                if (headerGroup != null)
                {
                    headerGroup.setHeaderValue(
                            ServiceLocator.getResources().getString("findFrame.studiesCaption") + " (" + studyCount + " " +
                            ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
                }

                // The header is repainted so that the new caption is drawn.
                if (getTableHeader() != null)
                {
                    getTableHeader().repaint();
                }
            }
        }
        else if (tableModel != null && tableModel.getMode() == 0)
        {
            // Patient mode keeps its own counter, so after a mode switch the comparison is against
            // the last patient count, not the study count.
            if (patientCount != tableModel.getRowCount() ||
                (tableModel.isFilterActive() && !tableModel.getFilter().isEmpty()) ||
                (!tableModel.isFilterActive() && tableModel.getFilter().isEmpty()))
            {
                //besides a changed row count, the caption is also refreshed whenever the
                //model's filter state matches the filter's own flag

                patientCount = tableModel.getRowCount();

                if (headerGroup != null)
                {
                    headerGroup.setHeaderValue(
                            ServiceLocator.getResources().getString("findFrame.patientsCaption") + " (" + patientCount + " " +
                            ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
                }

                if (getTableHeader() != null)
                {
                    getTableHeader().repaint();
                }
            }
        }
    }

    /**
     * Reapplies the default sort for the current mode; called from the constructor and after each
     * header change, and public so that callers can restore it.
     */
    public void sortColumns()
    {
        if (tableModel != null && getColumnModel().getColumnCount() > 0)
        {
            if (tableModel.getMode() == 1)
            {
                //study mode - sort first by column 7, then by column 8

                sortColumn(7, true, false);
                // The two calls pass different flags; together they give the column 7 then column
                // 8 order named above.
                sortColumn(8, false, true);

                // Applies only when the table's model is a SortableTableModel, and keeps the
                // status icon column 11 out of sorting.
                if (getModel() instanceof SortableTableModel)
                {
                (( SortableTableModel )getModel()).setColumnSortable( 11, false);
                }
              }
            else if (tableModel.getMode() == 0)
            {
                //patient mode - sort by the first column

                sortColumn(0, true, true);
            }
        }
    }

    /**
     * Wraps the given component with the loading spinner as an overlay and returns the wrapper,
     * which is the component to place in a layout. A second call replaces the stored overlay and
     * spinner. The spinner starts visible if the data source is already busy.
     */
    public DefaultOverlayable createOverlay(JComponent component)
    {
        overlayable = new DefaultOverlayable(component);

        progressPanel = new LoadingSpinner(this);
        overlayable.addOverlayComponent(progressPanel);
        overlayable.setOverlayLocation(progressPanel, 1);

        if (dataSource != null && dataSource.isBusy())
        {
            showOverlay();
        }
        else
        {
            hideOverlay();
        }

        return overlayable;
    }

    /**
     * Starts or stops the spinner only when the busy state differs from overlayShown, so repeated
     * calls while busy do not restart it. Requires a non-null data source.
     */
    public synchronized void refreshOverlay()
    {
        if (dataSource.isBusy() && !overlayShown)
        {
            showOverlay();
        }
        else if (!dataSource.isBusy() && overlayShown)
        {
            hideOverlay();
        }
    }

    /**
     * Synchronized with refreshOverlay and hideOverlay so the flag and the spinner state change
     * together. The null checks let it run before createOverlay.
     */
    public synchronized void showOverlay()
    {
        overlayShown = true;

        if (progressPanel != null)
        {
            progressPanel.start();
        }

        if (overlayable != null)
        {
            overlayable.setOverlayVisible(true);
        }
    }

    /**
     * Mirror of showOverlay: clears the flag, stops the spinner and hides the overlay, each step
     * only if it exists.
     */
    public synchronized void hideOverlay()
    {
        overlayShown = false;

        if (progressPanel != null)
        {
            progressPanel.stop();
        }

        if (overlayable != null)
        {
            overlayable.setOverlayVisible(false);
        }
    }

    /**
     * Handle table updates.
     *
     * @param e the table model event
     * @see javax.swing.event.TableModelListener
     */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        // The superclass handles the event first, so the column model already reflects the change
        // when the setup steps below read it.
        super.tableChanged(e);

        // A first row of HEADER_ROW marks a structure change, after which the columns may be new.
        // Renderers, header group, sort and widths are reapplied, but column 10 is not hidden
        // again.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
        {
            configureRenderers();
            configureHeaderGroup();
            sortColumns();
            setColumnWidths();
        }

        // Runs for every event, so inserts, deletes and filter changes all refresh the count.
        updateHeaderCaption();
    }

    /**
     * These listeners are held by strong references, unlike the double-click listeners, and each
     * list is its own lock. Duplicates are kept, and remove drops only the first match.
     */
    private final ArrayList patientSelectionListeners = new ArrayList();

    private final ArrayList studySelectionListeners = new ArrayList();

    /**
     * Patient listeners are StudyTable instances and study listeners are SeriesTable instances;
     * getSelectedItems asks them for their own selections.
     */
    public void addPatientListener(StudyTable h1)
    {
        synchronized (patientSelectionListeners)
        {
            patientSelectionListeners.add(h1);
        }
    }

    public void addStudyListener(SeriesTable w1)
    {
        synchronized (studySelectionListeners)
        {
            studySelectionListeners.add(w1);
        }
    }

    public void removePatientListener(StudyTable h1)
    {
        synchronized (patientSelectionListeners)
        {
            patientSelectionListeners.remove(h1);
        }
    }

    public void removeStudyListener(SeriesTable w1)
    {
        synchronized (studySelectionListeners)
        {
            studySelectionListeners.remove(w1);
        }
    }

    /**
     * Holds WeakReferences to SelectionListener objects. Once a listener has been garbage
     * collected, getActiveListeners drops its entry, so no explicit removal is needed.
     */
    private final ArrayList weakDoubleClickListeners = new ArrayList();

    /**
     * Returns a new list of the listeners still alive, or null when none are left, so callers must
     * check for null. Because the result is a snapshot, the fire methods call listeners without
     * holding the lock.
     */
    protected ArrayList getActiveListeners()
    {
        ArrayList result = null;

        synchronized (weakDoubleClickListeners)
        {
            if (!weakDoubleClickListeners.isEmpty())
            {
                Iterator it = weakDoubleClickListeners.iterator();
                while (it.hasNext())
                {
                    WeakReference ref = (WeakReference) it.next();

                    SelectionListener e1 = (SelectionListener) ref.get();
                    if (e1 != null)
                    {
                        if (result == null)
                        {
                            result = new ArrayList();
                        }

                        result.add(e1);
                    }
                    else
                    {
                        // Removing through the iterator is allowed during the walk; this prunes
                        // references whose listener has been collected.
                        it.remove();
                    }
                }
            }
        }

        return (result);
    }

    /**
     * The caller must keep its own strong reference to e1. This list holds only a weak one, so
     * without it the listener can be collected and stop receiving events.
     */
    public void addDoubleClickListener(SelectionListener e1)
    {
        synchronized (weakDoubleClickListeners)
        {
            weakDoubleClickListeners.add(new WeakReference(e1));
        }
    }

    /**
     * Each fire method logs to standard output and then calls one SelectionListener method on a
     * snapshot of the live listeners. Double clicks on a patient, series or instance go to
     * mousePressed; double clicks on a study go to studyDoubleClicked.
     */
    public void fireDoubleClickedPatient(MouseEvent event, PatientNode j1, ArrayList selected)
    {
        System.out.println("fireDoubleClickedPatientDirRec() --> " + j1.toString());

        ArrayList selectionListeners = getActiveListeners();

        // The null check in the loop condition is needed because getActiveListeners returns null
        // when no listener is left.
        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).mousePressed(event, j1, selected);
        }
    }

    public void fireDoubleClickedStudy(MouseEvent event, Study r1, ArrayList selected)
    {
        System.out.println("fireDoubleClickedStudyDirRec() --> " + r1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).studyDoubleClicked(event, r1, selected);
        }
    }

    public void fireDoubleClickedSeries(MouseEvent event, Series q1, ArrayList selected)
    {
        System.out.println("fireDoubleClickedSeriesDirRec() --> " + q1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).mousePressed(event, q1, selected);
        }
    }

    public void fireDoubleClickedInstance(MouseEvent event, Record c1, ArrayList selected)
    {
        System.out.println("fireDoubleClickedInstanceDirRec() --> " + c1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).mousePressed(event, c1, selected);
        }
    }

    /**
     * Expansion calls only itemSelected, with no mouse event or selection list.
     */
    public void fireExpandedPatient(PatientNode j1)
    {
        System.out.println("fireExpandedPatientDirRec() --> " + j1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).itemSelected(j1);
        }
    }

    public void fireExpandedStudy(Study r1)
    {
        System.out.println("fireExpandedStudyDirRec() --> " + r1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).itemSelected(r1);
        }
    }

    public void fireExpandedSeries(Series q1)
    {
        System.out.println("fireExpandedSeriesDirRec() --> " + q1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).itemSelected(q1);
        }
    }

    /**
     * Right clicks on a patient, series or instance go to mouseReleased, and right clicks on a
     * study go to studyRightClicked, mirroring the double-click methods.
     */
    public void fireRightClickedPatient(MouseEvent event, PatientNode j1, ArrayList selected)
    {
        System.out.println("fireRightClickedPatientDirRec() --> " + j1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).mouseReleased(event, j1, selected);
        }
    }

    public void fireRightClickedStudy(MouseEvent event, Study r1, ArrayList selected)
    {
        System.out.println("fireRightClickedStudyDirRec() --> " + r1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).studyRightClicked(event, r1, selected);
        }
    }

    public void fireRightClickedSeries(MouseEvent event, Series q1, ArrayList selected)
    {
        System.out.println("fireRightClickedSeriesDirRec() --> " + q1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).mouseReleased(event, q1, selected);
        }
    }

    public void fireRightClickedInstance(MouseEvent event, Record c1, ArrayList selected)
    {
        System.out.println("fireRightClickedInstanceDirRec() --> " + c1.toString());

        ArrayList selectionListeners = getActiveListeners();

        for (int x = 0; (selectionListeners != null) && (x < selectionListeners.size()); x++)
        {
            ((SelectionListener) selectionListeners.get(x)).mouseReleased(event, c1, selected);
        }
    }

    /**
     * Returns a component factory for patient rows in the 'patients' display mode.
     *
     * @return A component factory for 'patient' rows.
     */
    public HierarchyChildComponentFactory getPatientComponentFactory()
    {
        return patientComponentFactory;
    }

    /**
     * Returns a component factory for study rows in the 'studies' display mode.
     *
     * @return A component factory for 'study' rows.
     */
    public ChildComponentFactory getStudyComponentFactory()
    {
        return studyComponentFactory;
    }

    /**
     * Returns the component factory for instance rows.
     *
     * @return A component factory for 'instance' rows.
     */
    public InstanceChildComponentFactory getInstanceComponentFactory()
    {
        return instanceComponentFactory;
    }

    /**
     * Returns all items (patients or studies, depending on the selected display mode) that are
     * currently displayed in the table, in their sorted order within the JTable. Each view row is
     * mapped to its row in the underlying PatientStudyTableModel with
     * TableModelWrapperUtils.getActualRowAt() before the node is taken from the model.
     *
     * @return The list of patients or studies displayed in the table.
     */
    public ArrayList getDisplayedItems()
    {
        ArrayList result = new ArrayList();

        if (tableModel != null)
        {
            // The row count comes from getModel(), the model the table displays, so each of its
            // rows is visited once in display order.
            int dataRows = getModel().getRowCount();
            int targetRow;

            for (int x = 0; x < dataRows; x++)
            {
                // For example, if sorting puts model row 3 at row 0, the first item in the list is
                // the node at model row 3.
                targetRow = TableModelWrapperUtils.getActualRowAt(getModel(), x, PatientStudyTableModel.class);
                result.add(tableModel.getItemAt(targetRow));
            }
        }

        return result;
    }

    /**
     * This method retrieves all selected items (patients or studies, depending on the currently selected display mode)
     * in the table. The method will also optionally retrieve all selected items contained in the registered StudyTable
     * (in patient mode) or SeriesTable (in study mode) instances.
     * NOTE: See the getDisplayedItems() method for notes on how the items are retrieved in regards to sorting.
     *
     * @param collectFromOtherTable When set to true, then the method will also collect selected items contained in the nested tables.
     * @return A list of items selected in the client.
     */
    public ArrayList getSelectedItems(boolean collectFromOtherTable)
    {
        ArrayList result = new ArrayList();
        int targetRow;

        if (tableModel != null)
        {
            // Selected rows are mapped the same way as in getDisplayedItems, so the list follows
            // the order of the selected rows.
            int[] rows = getSelectedRows();

            for (int x = 0; x < rows.length; x++)
            {
                targetRow = TableModelWrapperUtils.getActualRowAt(getModel(), rows[x], PatientStudyTableModel.class);
                result.add(tableModel.getItemAt(targetRow));
            }

            // Nested selections are appended after this table's own items. A StudyTable receives
            // collectSelectedSeries and a SeriesTable receives collectSelected, both with the flag
            // passed on; other modes add nothing.
            if (collectFromOtherTable)
            {
                if (tableModel.getMode() == 0)
                {
                    synchronized (patientSelectionListeners)
                    {
                        for (int x = 0; x < patientSelectionListeners.size(); x++)
                        {
                            ((StudyTable) patientSelectionListeners.get(x)).collectSelectedSeries(result, collectFromOtherTable);
                        }
                    }
                }
                else if (tableModel.getMode() == 1)
                {
                    synchronized (studySelectionListeners)
                    {
                        for (int x = 0; x < studySelectionListeners.size(); x++)
                        {
                            ((SeriesTable) studySelectionListeners.get(x)).collectSelected(result, collectFromOtherTable);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Does nothing if the mode is unchanged. Unlike the constructor, it does not rerun the column
     * setup itself; that happens in tableChanged only if the model fires a header-row event for
     * the new mode.
     */
    public void setViewMode(int newMode)
    {
        if (tableModel != null && tableModel.getMode() != newMode)
        {
            // Rows are collapsed while the old factory and mode are still in place, before either
            // is changed.
            collapseAllRows();

            if (newMode == 0)
            {
                setComponentFactory(getPatientComponentFactory());
            }
            else
            {
                setComponentFactory(getStudyComponentFactory());
            }

            if (newMode == 0)
            {
                setBackground(PATIENT_BACKGROUND);
            }
            else if (newMode == 1)
            {
                setBackground(STUDY_BACKGROUND);
            }

            tableModel.setMode(newMode);

            // Column 0 gets a fresh StatusCellRenderer right after the mode change.
            getColumnModel().getColumn(0).setCellRenderer(new StatusCellRenderer());
        }
    }

    public ExportContext getDataSource()
    {
        return (dataSource);
    }

    public PatientStudyTableModel getTableModel()
    {
        return (tableModel);
    }

    public ListSelectionModelGroup getSelectionGroup()
    {
        return (selectionGroup);
    }

    ///////////begin mouse events handling

    /**
     * Invoked when a mouse button is pressed on a component and then
     * dragged.  <code>MOUSE_DRAGGED</code> events will continue to be
     * delivered to the component where the drag originated until the
     * mouse button is released (regardless of whether the mouse position
     * is within the bounds of the component).
     * <p/>
     * Due to platform-dependent Drag&Drop implementations,
     * <code>MOUSE_DRAGGED</code> events may not be delivered during a native
     * Drag&Drop operation.
     *
     * @param e the event to be processed
     */
    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    /**
     * Invoked when the mouse cursor has been moved onto a component
     * but no buttons have been pushed.
     *
     * @param e the event to be processed
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
        // Only motion over the header is handled; configureHeaderGroup registers this listener on
        // the header.
        if (e.getSource().equals(getTableHeader()))
        {
            TableColumn column = null;
            JTableHeader header = (JTableHeader) e.getSource();
            TableColumnModel columnModel = header.getTable().getColumnModel();
            // getColumnIndexAtX returns -1 beyond the last column. The model index is used for the
            // status column test, so the column is still recognised after the user moves it.
            int viewColumnIndex = columnModel.getColumnIndexAtX(e.getX());
            int modelColumnIndex = convertColumnIndexToModel(viewColumnIndex);

            if (viewColumnIndex >= 0)
            {
                column = columnModel.getColumn(viewColumnIndex);
            }

            // Comparing with the last hovered column keeps the tooltip from being reset on every
            // move inside the same column.
            if (column != null && !column.equals(lastHoveredColumn))
            {
                //The user has just moved the mouse from another column onto column 'viewColumnIndex' -
                //update the header tooltip for the new column.

                if (tableModel != null && tableModel.getMode() == 1 &&
                    modelColumnIndex == 11)
                {
                    //we are hovering over the 'status icon' column - display its legend

                    header.setToolTipText(StatusIconRenderer.getLegendHtml());
                }
                else
                {
                    //user has hovered over a different column, so remove the tooltip

                    header.setToolTipText(null);
                }

                lastHoveredColumn = column;
            }
        }
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     *
     * @param e the event to be processed
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    /**
     * Invoked when the mouse enters a component.
     *
     * @param e the event to be processed
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * Invoked when the mouse exits a component.
     *
     * @param e the event to be processed
     */
    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     *
     * @param e the event to be processed
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // The source may be this table or a nested StudyTable, SeriesTable or InstanceTable. Any
        // other table leaves c1 null, so nothing is fired.
        if (e.getSource() instanceof JTable)
        {
            JTable table = (JTable) e.getSource();

            int clickedRowViewIndex = table.rowAtPoint(e.getPoint());
            // A press below the last row gives -1 and is ignored; because the table fills the
            // viewport height, such presses do reach this method.
            if (clickedRowViewIndex < 0)
            {
                return;
            }
            // A press on an unselected row replaces the selection with that row. A press on a
            // selected row keeps a multi-row selection intact, so the lists passed to listeners
            // contain every selected row.
            if (!table.getSelectionModel().isSelectedIndex(clickedRowViewIndex))
            {
                table.setRowSelectionInterval(clickedRowViewIndex, clickedRowViewIndex);
            }

            int[] selectedRows = table.getSelectedRows();

            PatientNode j1 = null;
            Study r1 = null;
            Series q1 = null;
            Record c1 = null;

            ArrayList selectedPatients = new ArrayList();
            ArrayList selectedStudies = new ArrayList();
            ArrayList selectedSeries = new ArrayList();
            ArrayList selectedInstances = new ArrayList();

            // The clicked node is resolved through the model class of the source table, because
            // each kind of table maps its rows through a different model.
            if (table instanceof PatientStudyTable)
            {
                int targetRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), clickedRowViewIndex,
                                                       PatientStudyTableModel.class);
                c1 = tableModel.getItemAt(targetRow);
            }
            else if (table instanceof StudyTable)
            {
                StudyTable st = (StudyTable) table;
                c1 = st.getStudyModel().getStudyAt(TableModelWrapperUtils.getActualRowAt(table.getModel(), clickedRowViewIndex, StudyTableModel.class));
            }
            else if (table instanceof SeriesTable)
            {
                SeriesTable st = (SeriesTable) table;
                c1 = st.getSeriesModel().getSeries(TableModelWrapperUtils.getActualRowAt(table.getModel(), clickedRowViewIndex, SeriesTableModel.class));
            }
            else if (table instanceof InstanceTable)
            {
                InstanceTable it = (InstanceTable) table;
                c1 = it.getInstanceModel().getEntry(TableModelWrapperUtils.getActualRowAt(table.getModel(), clickedRowViewIndex,
                                                              TreeLevelTableModel.class));
            }

            // Selected rows are gathered into the list that matches the table kind; in this table,
            // mode 0 fills the patient list and mode 1 the study list. Only the list for the
            // clicked node's kind is passed on below.
            for (int x = 0; x < selectedRows.length; x++)
            {
                if (table instanceof PatientStudyTable)
                {
                    int targetRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), selectedRows[x],
                                                           PatientStudyTableModel.class);
                    if (tableModel.getMode() == 0)
                    {
                        selectedPatients.add((PatientNode) tableModel.getItemAt(targetRow));
                    }
                    else if (tableModel.getMode() == 1)
                    {
                        selectedStudies.add((Study) tableModel.getItemAt(targetRow));
                    }
                }
                else if (table instanceof StudyTable)
                {
                    StudyTable st = (StudyTable) table;
                    int targetRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), selectedRows[x],
                                                           StudyTableModel.class);
                    selectedStudies.add(st.getStudyModel().getStudyAt(targetRow));
                }
                else if (table instanceof SeriesTable)
                {
                    SeriesTable st = (SeriesTable) table;
                    int targetRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), selectedRows[x],
                                                           SeriesTableModel.class);
                    selectedSeries.add(st.getSeriesModel().getSeries(targetRow));
                }
                else if (table instanceof InstanceTable)
                {
                    InstanceTable it = (InstanceTable) table;
                    int targetRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), selectedRows[x],
                                                           TreeLevelTableModel.class);
                    selectedInstances.add(it.getInstanceModel().getEntry(targetRow));
                }
            }

            // A left double click (click count 2) fires the double-click event and a single right
            // click fires the right-click event; other combinations, such as a single left click,
            // fire nothing. The specific types are tested first, so the final Record branches take
            // only nodes that matched none of them.
            if ((c1 instanceof PatientNode) && (e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e))
            {
                j1 = (PatientNode) c1;
                fireDoubleClickedPatient(e, j1, selectedPatients);
            }
            else if ((c1 instanceof PatientNode) && (e.getClickCount() == 1) && SwingUtilities.isRightMouseButton(e))
            {
                j1 = (PatientNode) c1;
                fireRightClickedPatient(e, j1, selectedPatients);
            }
            else if ((c1 instanceof Study) && (e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e))
            {
                r1 = (Study) c1;
                fireDoubleClickedStudy(e, r1, selectedStudies);
            }
            else if ((c1 instanceof Study) && (e.getClickCount() == 1) && SwingUtilities.isRightMouseButton(e))
            {
                r1 = (Study) c1;
                fireRightClickedStudy(e, r1, selectedStudies);
            }
            else if ((c1 instanceof Series) && (e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e))
            {
                q1 = (Series) c1;
                fireDoubleClickedSeries(e, q1, selectedSeries);
            }
            else if ((c1 instanceof Series) && (e.getClickCount() == 1) && SwingUtilities.isRightMouseButton(e))
            {
                q1 = (Series) c1;
                fireRightClickedSeries(e, q1, selectedSeries);
            }
            else if ((c1 instanceof Record) && (e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e))
            {
                fireDoubleClickedInstance(e, c1, selectedInstances);
            }
            else if ((c1 instanceof Record) && (e.getClickCount() == 1) && SwingUtilities.isRightMouseButton(e))
            {
                fireRightClickedInstance(e, c1, selectedInstances);
            }
        }
    }

    /**
     * Invoked when a mouse button has been released on a component.
     *
     * @param e the event to be processed
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    ////////end mouse events handling

    ///////start tree expansion event handling

    /**
     * Called whenever an item in the tree has collapsed.
     *
     * @param event the event that characterizes the expansion
     */
    @Override
    public void treeCollapsed(TreeExpansionEvent event)
    {
    }

    /**
     * Called whenever an item in the tree has expanded.
     *
     * @param event the event that characterizes the expansion
     */
    @Override
    public void treeExpanded(TreeExpansionEvent event)
    {
        // The last path component is expected to be the row index as an Integer; any other object
        // is ignored.
        Object expandedObject = event.getPath().getLastPathComponent();
        if (expandedObject instanceof Integer)
        {
            Integer rowIndex = (Integer) expandedObject;
            // The row is mapped through the sorting wrapper before the node is read, as in
            // getDisplayedItems.
            int targetRow = TableModelWrapperUtils.getActualRowAt(getModel(), rowIndex.intValue(), PatientStudyTableModel.class);
            Record record = getTableModel().getItemAt(targetRow);
            // Only patients and studies are reported; other records are ignored.
            if (record instanceof PatientNode)
            {
                fireExpandedPatient((PatientNode) record);
            }
            else if (record instanceof Study)
            {
                fireExpandedStudy((Study) record);
            }
        }
    }

    ///////end tree expansion event handling

    public static void scrollToRectangle(Component c, Rectangle r)
    {
        // Adds c's own position to those of its ancestors below the JViewport marked with the
        // "HierarchicalTable.mainViewport" client property, which converts r into that viewport's
        // coordinates. For example, c at (10, 5) inside a panel at (0, 40) gives an offset of (10,
        // 45), so an r at (0, 0) is scrolled as (10, 45).
        int cx = c.getX();
        int cy = c.getY();

        Container parent = c.getParent();

        // The loop stops at the marked viewport without adding that viewport's own bounds.
        while (parent != null && !(parent instanceof JViewport && ((JViewport) parent).getClientProperty(
                "HierarchicalTable.mainViewport") != null))
        {
            Rectangle bounds = parent.getBounds();
            cx += bounds.x;
            cy += bounds.y;
            parent = parent.getParent();
        }

        // If no marked viewport is found among the ancestors, nothing is scrolled and r is left
        // unchanged.
        if (parent != null)
        {
            r.x += cx;
            r.y += cy;
            ((JComponent) parent).scrollRectToVisible(r);
            // r is shifted back afterwards, so the caller's rectangle ends up in c's coordinates
            // again.
            r.x -= cx;
            r.y -= cy;
        }
    }

    @Override
    public void onStarted(final ExportContext source)
    {
        // Expanded rows and their nested components are closed as soon as a task starts; the
        // reload follows in onStopped. This runs on whatever thread delivers the notification.
        collapseAllRows();
    }

    @Override
    public void onResult(ExportContext source, PatientNode result)
    {
    }

    @Override
    public void onProgress(ExportContext source, Study result)
    {
    }

    @Override
    public void onStopped(final ExportContext source)
    {
        // The reload for this table is posted to the event thread through GUIUtil rather than run
        // on the thread that delivers the notification.
        GUIUtil.runOnEventThread(new ReloadTask(this), false);
    }

    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        // The flag is true only for a left-button press without Shift or Ctrl; releases, clicks
        // and other events set it to false.
        pressedWithoutModifiers =
          e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e) && !e.isShiftDown() &&
          !e.isControlDown();

        try
        {
            super.processMouseEvent(e);
        }
        finally
        {
            // The finally block clears the flag even if a listener throws, so later isCellSelected
            // calls behave normally again.
            pressedWithoutModifiers = false;
        }
    }

    /**
     * While a plain left press is being processed, every queried cell reports as selected, and if
     * the queried cell was not selected the whole selection is cleared first. Outside such a press
     * the superclass answer is returned unchanged. For example, with rows 2 and 3 selected, a
     * query for row 5 during the press clears the selection and returns true, while a query for
     * row 2 keeps the selection and returns true.
     */
    @Override
    public boolean isCellSelected(int rowIndex, int columnIndex)
    {
        boolean result = super.isCellSelected(rowIndex, columnIndex);

        if (pressedWithoutModifiers)
        {
            if (!result)
            {
                clearSelection();
            }
            return true;
        }

        return result;
    }
}
