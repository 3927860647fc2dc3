/*
 * Swing table of studies backed by a StudyTableModel2 over a SeriesList, with one nested header
 * group whose caption shows the row count, per-column renderers and widths, drag-and-drop through
 * the shared StudyTransferHandler, and study click events. Model events arrive in tableChanged,
 * which rebuilds renderers, grouping and widths after a structure change and refreshes the count
 * caption after every event. Presses on the table body are mapped from view rows to model rows and
 * forwarded to weakly held StudyClickListeners, while header mouse moves set a legend tooltip over
 * the status column. processMouseEvent and isCellSelected share the pressSelecting flag to change
 * press-time selection.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.hanging.SeriesList;
import imageviewer.utility.GUIUtil;

import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StudyListTable extends JideTable implements MouseListener, MouseMotionListener
{
    /**
     * Light pink background (RGB 255, 211, 211), which also fills the empty viewport area below
     * the rows because setFillsViewportHeight is on.
     */
    public static final Color backgroundColor = new Color(255, 211, 211);
    private SeriesList studyList;
    private StudyTableModel2 tableModel;
    private TableColumnGroup studyColumnGroup;
    /**
     * Row count last written into the group caption; updateGroupHeader compares against it so an
     * unchanged count does not rewrite the caption.
     */
    private int itemCount = 0;
    /**
     * Header column under the pointer at the last tooltip update, so the tooltip text is only
     * reset when the pointer crosses into another column.
     */
    private TableColumn lastHoveredColumn = null;
    private boolean pressSelecting = false; // used by isCellSelected()

    public static final SVGIcon studyIcon = GUIUtil.loadSvgIcon("Study.svg");
    public static final SVGIcon  prefetchingIcon = GUIUtil.loadSvgIcon("StudyPrefetching.svg");
    public static final SVGIcon  prefetchedIcon = GUIUtil.loadSvgIcon("StudyPrefetched.svg");

	static {
		// Shared icons for the patient-name cell, picked by study level in StudyStatusRenderer,
		// all sized to the square tool icon size.
		studyIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        prefetchingIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        prefetchedIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	}

    /**
     * The model is set before the setup calls because each of them works on the columns created
     * from that model; every setup call skips its work while no columns exist.
     */
    public StudyListTable(SeriesList studyList)
    {
        this.studyList = studyList;
        this.tableModel = new StudyTableModel2(this.studyList);
        setModel(tableModel);
        setBackground(backgroundColor);
        setRowHeight(30);
        setName("Patients/Studies Table");
        setAutoResizeMode(256);

        // install a popup menu that allows the user to auto-resize columns and change column visibility:
        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(this);
        installer.addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());
        installer.addTableHeaderPopupMenuCustomizer(new TableColumnChooserPopupMenuCustomizer());
        setFillsViewportHeight(true);
        // Presses on the table body go to mousePressed; header mouse motion is registered
        // separately in setupColumnGroups.
        addMouseListener(this);

        setupColumnGroups();
        updateGroupHeader();
        installCellRenderers();
        setColumnWidths();
        hideInstanceCountColumn();
        configureDragAndDrop();
    }

    /**
     * INSERT_ROWS makes drop locations fall between rows, which gives importData the row before
     * which the dropped studies are placed.
     */
    private void configureDragAndDrop() {
        setTransferHandler(StudyTransferHandler.getInstance());
        setDragEnabled(true);
        setDropMode(DropMode.INSERT_ROWS);
    }

    /**
     * Patient-name cells get the level-icon renderer and the status column gets the icon renderer
     * whose legend the header tooltip shows.
     */
    private void installCellRenderers() {
        if (getColumnModel().getColumnCount() > 0) {
            getColumnModel().getColumn(StudyTableModel2.COLUMN_PATIENT_NAME).setCellRenderer(new StudyStatusRenderer());
            if (tableModel != null) {
                getColumnModel().getColumn(StudyTableModel2.COLUMN_STUDY_STATUS).setCellRenderer(new StatusIconRenderer());
            }
        }
    }

    /**
     * The instance-count column stays in the model but starts hidden; the column chooser installed
     * in the header popup can show it again.
     */
    private void hideInstanceCountColumn() {
        if (getColumnModel().getColumnCount() > 0) {
            TableColumnChooser.hideColumn(this, StudyTableModel2.COLUMN_INSTANCE_COUNT);
        }
    }

    /**
     * Preferred widths in pixels per column, applied again after structure changes because newly
     * created columns start with default widths.
     */
    private void setColumnWidths() {
        if (tableModel != null) {
            getColumnModel().getColumn(StudyTableModel2.COLUMN_PATIENT_NAME).setPreferredWidth(195);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_PATIENT_ID).setPreferredWidth(90);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_BIRTHDATE).setPreferredWidth(65);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_SEX).setPreferredWidth(30);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_STUDY_DESCRIPTION).setPreferredWidth(100);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_MODALITY).setPreferredWidth(55);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_REFERRING_PHYSICIAN).setPreferredWidth(100);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_STUDY_DATE).setPreferredWidth(65);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_STUDY_TIME).setPreferredWidth(65);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_ACCESSION_NUM).setPreferredWidth(80);
            getColumnModel().getColumn(StudyTableModel2.COLUMN_STUDY_STATUS).setPreferredWidth(85);
        }  
    }

    /**
     * Puts every column into one group so the nested header shows a caption row above the column
     * names. The caption starts at zero items and itemCount is reset to match, so
     * updateGroupHeader writes the real count whenever rows exist. Runs again after structure
     * changes, when the columns may have been replaced.
     */
    private void setupColumnGroups()
    {
        if (tableModel != null && getColumnModel().getColumnCount() > 0) {
            setNestedTableHeader(true);
            ((NestedTableHeader) getTableHeader()).setUseNativeHeaderRenderer(true);
            itemCount = 0;
            studyColumnGroup = new TableColumnGroup(ServiceLocator.getResources().getString("findFrame.studiesCaption")
                    + " (0 " + ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                studyColumnGroup.add(getColumnModel().getColumn(i));
            }
            ((NestedTableHeader) getTableHeader()).clearColumnGroups();
            ((NestedTableHeader) getTableHeader()).addColumnGroup(studyColumnGroup);
            // Removing first keeps the header from getting this listener twice when the method
            // runs again for the same header.
            getTableHeader().removeMouseMotionListener(this);
            getTableHeader().addMouseMotionListener(this);
        }
    }

    /**
     * Rewrites the caption only when the row count changed; with itemCount 0 and 7 rows it becomes
     * the studies caption followed by (7 and the items-displayed caption), and the header is
     * repainted to show it.
     */
    private void updateGroupHeader()
    {
        if (tableModel != null && itemCount != tableModel.getRowCount()) {
            itemCount = tableModel.getRowCount();
            studyColumnGroup.setHeaderValue(ServiceLocator.getResources().getString("findFrame.studiesCaption") + " (" + itemCount
                    + " " + ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
            if (getTableHeader() != null) {
                getTableHeader().repaint();
            }
        }
    }

    /**
     * Receives every model event, including those fired later by the model's notifier runnables.
     */
    public void tableChanged(final TableModelEvent event)
    {
        super.tableChanged(event);
        // HEADER_ROW marks a structure change, after which the columns may be recreated, so
        // renderers, grouping and widths are set up again.
        if (event.getFirstRow() == TableModelEvent.HEADER_ROW)
        {
            installCellRenderers();
            setupColumnGroups();
            setColumnWidths();
        }
        // Runs for every event, so inserts, deletions and clears all keep the caption count
        // current.
        updateGroupHeader();
    }

    /**
     * Returns a snapshot of listeners still reachable, or null when none are; references whose
     * listeners were garbage collected are removed while iterating, under the list's lock.
     */
    protected ArrayList getLiveListeners()
    {
        WeakReference listenerRef;
        StudyClickListener listener;
        Iterator iter;

        ArrayList liveList = null;

        synchronized (clickListeners)
        {
            if (!clickListeners.isEmpty())
            {
                iter = clickListeners.iterator();
                while (iter.hasNext())
                {
                    listenerRef = (WeakReference) iter.next();
                    listener = (StudyClickListener) listenerRef.get();
                    if (listener != null)
                    {
                        if (liveList == null)
                            liveList = new ArrayList();
                        liveList.add(listener);
                    }
                    else
                        iter.remove();
                }
            }
        }
        return liveList;
    }

    /**
     * Holds WeakReferences, so a registered listener only keeps receiving events while something
     * else references it strongly.
     */
    private final ArrayList clickListeners = new ArrayList();

    public void addClickListener(StudyClickListener newListener)
    {
        synchronized (clickListeners)
        {
            clickListeners.add(new WeakReference(newListener));
        }
    }

    /**
     * Calls each live listener in registration order; the snapshot is taken under the lock but the
     * callbacks run outside it.
     */
    public void fireDoubleClicked(MouseEvent event, Study series, ArrayList selectedStudies)
    {
        System.out.println("fireDoubleClickedStudyDirRec() --> " + series.toString());
        ArrayList listeners = getLiveListeners();
        for (int i = 0; (listeners != null) && (i < listeners.size()); i++)
        {
            StudyClickListener listener;

            listener = (StudyClickListener) listeners.get(i);
            listener.studyDoubleClicked(event, (Study) series, selectedStudies);
        }
    }

    public void fireRightClicked(MouseEvent event, Study series, ArrayList selectedStudies)
    {
        System.out.println("fireRightClickedStudyDirRec() --> " + series.toString());
        ArrayList listeners = getLiveListeners();
        for (int i = 0; (listeners != null) && (i < listeners.size()); i++)
        {
            StudyClickListener listener;

            listener = (StudyClickListener) listeners.get(i);
            listener.studyRightClicked(event, (Study) series, selectedStudies);
        }
    }

    /**
     * Maps each selected view row to its StudyTableModel2 row, so sorting or filtering in wrapping
     * models still yields the right Study; nothing selected gives an empty list.
     */
    public ArrayList getSelectedStudies(boolean copied)
    {
        ArrayList selected = new ArrayList();

        if (tableModel != null) {
            int[] rows = getSelectedRows();

            for (int i = 0; i < rows.length; i++) {
                int actualIndex = TableModelWrapperUtils.getActualRowAt(getModel(), rows[i], StudyTableModel2.class);
                selected.add(tableModel.getStudy(actualIndex));
            }
        }
        return selected;
    }

    public SeriesList getStudyList() {
        return studyList;
    }

    public StudyTableModel2 getTableModel() {
        return tableModel;
    }

    public void mouseDragged(MouseEvent me) {
    }

    /**
     * Header mouse-motion handler: the status legend becomes the tooltip over the status column,
     * and the tooltip is cleared over any other column.
     */
    public void mouseMoved(MouseEvent me) {
        if (me.getSource().equals(getTableHeader())) {
            TableColumn currentlyHoveredColumn = null;
            JTableHeader th = (JTableHeader) me.getSource();
            TableColumnModel tcm = th.getTable().getColumnModel();
            int col = tcm.getColumnIndexAtX(me.getX());
            // Converted to the model index so the status column is still recognised after the user
            // reorders columns.
            int modelCol = convertColumnIndexToModel(col);
            if (col >= 0) {
                currentlyHoveredColumn = tcm.getColumn(col);
            }
            if (currentlyHoveredColumn != null && !currentlyHoveredColumn.equals(lastHoveredColumn))
            {
                if (tableModel != null && modelCol == StudyTableModel2.COLUMN_STUDY_STATUS)
                {
                    th.setToolTipText(StatusIconRenderer.getLegendHtml());
                }
                else
                    th.setToolTipText(null);
                lastHoveredColumn = currentlyHoveredColumn;
            }
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    /**
     * A press on an unselected row selects just that row, while a press inside the selection keeps
     * it, so a right-click on a multi-row selection acts on all of it. The pressed row's study and
     * all selected studies are passed on: a left double-click fires the double-click event, a
     * single right-click fires the right-click event, and other presses fire nothing.
     */
    public void mousePressed(MouseEvent me) {
        if (me.getSource() instanceof JTable) {
            JTable source = (JTable) me.getSource();
            int row = source.rowAtPoint(me.getPoint());
            // a press below the last row hits no row
            if (row < 0) {
                return;
            }
            if (!source.getSelectionModel().isSelectedIndex(row)) {
                source.setRowSelectionInterval(row, row);
            }
            int[] selectedRows = source.getSelectedRows();

            Object rightClickInstance = null;
            ArrayList selectedInstances = new ArrayList();

            if (source instanceof StudyListTable)
            {
                // View row mapped through any wrapping models to the underlying StudyTableModel2
                // row.
                int actualIndex = TableModelWrapperUtils.getActualRowAt(source.getModel(), row, StudyTableModel2.class);
                rightClickInstance = tableModel.getStudy(actualIndex);
            }

            for (int i = 0; i < selectedRows.length; i++) {
                if (source instanceof StudyListTable)
                {
                    int actualIndex = TableModelWrapperUtils.getActualRowAt(source.getModel(), selectedRows[i], StudyTableModel2.class);
                    selectedInstances.add(tableModel.getStudy(actualIndex));
                }
            }

            if ((rightClickInstance instanceof Study) && (me.getClickCount() == 2)
                    && (SwingUtilities.isLeftMouseButton(me)))
            {
                fireDoubleClicked(me, (Study) rightClickInstance, selectedInstances);
            }
            else
            {
                if ((rightClickInstance instanceof Study) && (me.getClickCount() == 1)
                        && (SwingUtilities.isRightMouseButton(me)))
                {
                    fireRightClicked(me, (Study) rightClickInstance, selectedInstances);
                }
            }
        }
    }

    public void mouseReleased(MouseEvent me) {
    }



    // Sets the pressSelecting flag while a plain left-button press is processed;
    // isCellSelected() below reads it:
    protected void processMouseEvent(MouseEvent me)
    {
        pressSelecting =
                me.getID() == MouseEvent.MOUSE_PRESSED
                        && SwingUtilities.isLeftMouseButton(me)
                        && !me.isShiftDown()
                        && !me.isControlDown();
        // The finally block resets the flag even if the superclass handling throws, so later
        // isCellSelected calls report the real selection.
        try
        {
            super.processMouseEvent(me);
        }
        finally
        {
            pressSelecting = false;
        }
    }

    // During a plain left-button press every cell reports as selected; a press on an
    // unselected cell first clears the current selection:
    public boolean isCellSelected(int row, int column)
    {
        // Outside a plain left-button press, including shift or control presses, the real
        // selection state is returned unchanged.
        boolean isSelected = super.isCellSelected(row, column);
        if (pressSelecting)
        {
            if (!isSelected)
            {
                clearSelection();
            }
            return true;
        }
        return isSelected;
    }
}
