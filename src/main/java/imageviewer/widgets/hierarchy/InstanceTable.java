package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.ListSelectionModelGroup;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.InfiniteProgressPanel;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.resources.ServiceLocator;

/**
 * Table implementation for image selector tree view.
 *
 * @see PatientStudyTable
 * @see SeriesTable
 */
public class InstanceTable extends SortableTable implements RecordListener {

    /**
     * One renderer instance serves column 0 of every InstanceTable; getSharedRenderer creates it
     * on first use.
     */
    private static IconCellRenderer2 sharedRenderer = null;
    private PatientStudyTable mouseHandler;
    private HierarchicalTable parentTable;
    private TreeLevelTableModel instanceModel;
    /**
     * Records whether startOverlay or stopOverlay ran last, so refreshOverlay only acts when the
     * source's lock state differs from what is shown.
     */
    private boolean overlayActive = false;
    private DefaultOverlayable overlay = null;
    private InfiniteProgressPanel progressPanel = null;
    private TableColumnGroup instanceGroup;
    /**
     * Row count currently written into the header caption; updateHeaderCount skips rebuilding the
     * caption while this still matches the model.
     */
    private int displayedCount = 0;

    public static final SVGIcon imageIcon;;
    public static final SVGIcon srIcon;
    public static final SVGIcon presentationStateIcon;
    public static final SVGIcon pdfIcon;
    public static final SVGIcon keyIcon;
    public static final SVGIcon genericIcon;

    static {

        // Icons are loaded once per class and sized as squares of the tool icon size.
        // TreeLevelTableModel's static block also reads genericIcon, which triggers this block.
        imageIcon = GUIUtil.loadSvgIcon("Image.svg");
        imageIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        srIcon = GUIUtil.loadSvgIcon("SR.svg");
        srIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        presentationStateIcon = GUIUtil.loadSvgIcon("PresentationState.svg");
        presentationStateIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        pdfIcon = GUIUtil.loadSvgIcon("Pdf.svg");
        pdfIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        keyIcon = GUIUtil.loadSvgIcon("Key.svg");
        keyIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        genericIcon = GUIUtil.loadSvgIcon("InstanceGeneric.svg");
        genericIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));


    }

    /**
     * Create an Instance-level table for the given model.
     */
    public InstanceTable(PatientStudyTable handler, HierarchicalTable parent, TableModel model) {
        // JTable's constructor passes the model through setModel, which calls tableChanged before
        // the fields below are assigned. The null checks in setupHeader and updateHeaderCount make
        // that early call harmless.
        super(model);

        this.mouseHandler = handler;
        this.parentTable = parent;
        // Any model other than a TreeLevelTableModel fails this cast; null passes it.
        this.instanceModel = (TreeLevelTableModel) model;

        // Row count registration
        if (instanceModel != null && instanceModel.getSource() != null) {
            // Registers for countChanged so the progress overlay follows the source's lock state.
            instanceModel.getSource().addListener(this);
        }

        setOpaque(true);
        setAutoCreateColumnsFromModel(true);
        setRowHeight(30);
        setName("Instance-level table");
        setBackground(PatientStudyTable.PATIENT_BACKGROUND);
        addMouseListener(mouseHandler);

        // The handler must not be null; joining its selection group ties this table's selection to
        // the other tables in the hierarchy.
        mouseHandler.getSelectionGroup().add(getSelectionModel());
        // setupHeader must run before updateHeaderCount, which writes into the instanceGroup
        // created there.
        setupHeader();
        updateHeaderCount();
        updateRenderer();

        sortByFirstColumn();
    }

    /**
     * Dispose this InstanceTable. Should be called before the last reference to
     * this object is removed.
     */
    public void dispose() {
        // Undoes the listener registrations made by this table and by the model's constructor. The
        // selection group is left by removeFromGroup, not here.
        if (instanceModel != null) {

            // Unregister as count listener
            if (instanceModel.getSource() != null) {
                instanceModel.getSource().removeListener(this);
            }

            instanceModel.unregister();
        }

        removeMouseListener(mouseHandler);
    }

    /**
     * Remove this table's selection model from a ListSelectionModelGroup.
     *
     * @param g The ListSelectionGroup to remove the selection model from.
     */
    public void removeFromGroup(ListSelectionModelGroup g) {
        g.remove(getSelectionModel());
    }

    /**
     * Create the overlay specifier for the InstanceTable. When wrapped by the
     * overlay object, an InfiniteProgressPanel can be drawn over the table.
     *
     * @return The DefaultOverlayable that wraps the supplied component.
     */
    public DefaultOverlayable createOverlay(JComponent component) {
        // Each call replaces the stored overlay and progress panel, so start and stop act only on
        // the latest pair.
        overlay = new DefaultOverlayable(component);

        overlay.addOverlayComponent(progressPanel = new OverlayProgressPanel(this));
        overlay.setOverlayLocation(progressPanel, SwingConstants.NORTH);

        // Requires a model with a non-null source. The overlay starts out matching the source's
        // current lock state.
        if (instanceModel != null && instanceModel.getSource().isLocked()) {
            startOverlay();
        } else {
            stopOverlay();
        }

        // Return the overlay
        return overlay;
    }

    /**
     * Start the ProgressPanel overlay.
     */
    public synchronized void startOverlay() {
        // The flag is set even before an overlay exists, so refreshOverlay stays consistent when
        // it runs first.
        overlayActive = true;
        if (progressPanel != null) {
            progressPanel.start();
        }
        if (overlay != null) {
            overlay.setOverlayVisible(true);
        }
    }

    /**
     * Stop the ProgressPanel overlay.
     */
    public synchronized void stopOverlay() {
        overlayActive = false;
        if (progressPanel != null) {
            progressPanel.stop();
        }
        if (overlay != null) {
            overlay.setOverlayVisible(false);
        }
    }

    /**
     * Replace the column renderer for the first column with a specialized
     * icon renderer.
     *
     * <p><i>This method should be called if you add a new TableModel to this
     * instance of InstanceTable.</i></p>
     *
     * @see IconCellRenderer2
     */
    public void updateRenderer() {
        // With no columns yet, the renderer is left unchanged; tableChanged installs it again
        // after a structure change.
        if (getColumnModel().getColumnCount() > 0) {
            getColumnModel().getColumn(0).setCellRenderer(getSharedRenderer());
        }
    }

    /**
     * Set up an appropriate table header for the Instance-level table.
     *
     * <p><i>This method should be called if you add a new TableModel to this
     * instance of InstanceTable.</i></p>
     */
    private void setupHeader() {
        // Without a model or columns, the current header is kept.
        if (instanceModel != null && getColumnModel().getColumnCount() > 0) {
            // Set up the column group for the header display
            setNestedTableHeader(true);
            ((NestedTableHeader) getTableHeader()).setUseNativeHeaderRenderer(true);

            // Resetting to 0 matches the "0" in the new caption. With 12 rows, the next
            // updateHeaderCount sees 0 != 12 and rewrites the caption with 12.
            displayedCount = 0;
            instanceGroup = new TableColumnGroup(
                    ServiceLocator.getResources().getString("findFrame.instancesCaption")
                    + " (" + "0 "
                    + ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
            // Assumes the column model has at least as many columns as the model, which holds
            // while columns are auto-created from the model.
            for (int i = 0; i < instanceModel.getColumnCount(); i++) {
                instanceGroup.add(getColumnModel().getColumn(i));
            }
            ((NestedTableHeader) getTableHeader()).clearColumnGroups();
            ((NestedTableHeader) getTableHeader()).addColumnGroup(instanceGroup);
        }
    }

    private void updateHeaderCount() {
        if (instanceModel == null) {
            return;
        }

        if (displayedCount == instanceModel.getRowCount()) {
            return; // No update needed
        }

        displayedCount = instanceModel.getRowCount();
        instanceGroup.setHeaderValue(
                ServiceLocator.getResources().getString("findFrame.instancesCaption")
                + " (" + displayedCount + " "
                + ServiceLocator.getResources().getString("findFrame.itemsDisplayedCaption") + ")");
    }

    /**
     * Sort this InstanceTable ascending by its first column.
     */
    public void sortByFirstColumn() {
        if (getColumnModel().getColumnCount() > 0) {
            sortColumn(0, true, true);
        }
    }

    /**
     * Start or stop the overlay, depending on the lock state of the source.
     */
    public synchronized void refreshOverlay() {
        // Acts only on a transition; repeated calls with an unchanged lock state do nothing.
        if (instanceModel != null && instanceModel.getSource().isLocked() && !overlayActive) {
            startOverlay();
        } else if (instanceModel != null && !instanceModel.getSource().isLocked() && overlayActive) {
            stopOverlay();
        }
    }

    /**
     * Rebuild renderer, header and sorting when the table structure changes,
     * and update the header count on every change.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);

        // A first row of -1 (TableModelEvent.HEADER_ROW) marks a structure change. The columns are
        // then recreated, which drops the icon renderer and the column group, so both are rebuilt
        // and the sort is reapplied.
        if (e.getFirstRow() == -1) {
            updateRenderer();
            setupHeader();
            sortByFirstColumn();
        }
        // Runs for every event, so row additions and removals also update the caption.
        updateHeaderCount();
    }

    /**
     * Create a shared instance of the IconCellRenderer2.
     */
    public static synchronized IconCellRenderer2 getSharedRenderer() {
        if (sharedRenderer == null) {
            sharedRenderer = new IconCellRenderer2();
        }
        return sharedRenderer;
    }

    /**
     * Get the TreeLevelTableModel that is used by this table.
     */
    public TreeLevelTableModel getInstanceModel() {
        return instanceModel;
    }

    /**
     * Collect all the currently selected records of this table into the list.
     */
    public void collectSelected(ArrayList list) {
        if (instanceModel == null) {
            return;
        }

        // These are view rows; sorting makes them differ from model rows.
        int[] selection = getSelectedRows();
        for (int i = 0; i < selection.length; i++) {
            // Map the view row back to the model row
            int mappedNode = TableModelWrapperUtils.getActualRowAt(
                    getModel(), selection[i], TreeLevelTableModel.class);

            // Add the selected Record to the list
            list.add(instanceModel.getEntry(mappedNode));
        }
    }

    /**
     * Delegate scrolling to <code>PatientStudyTable.scrollToRectangle()</code>.
     */
    @Override
    public void scrollRectToVisible(Rectangle aRect) {
        PatientStudyTable.scrollToRectangle(this, aRect);
    }

    /**
     * Only countChanged matters here; row changes reach the table through the model's own
     * listener.
     */
    @Override
    public void childReplaced(Record oldRecord, Record newRecord) {
    }

    @Override
    public void childAdded(Record n) {
    }

    @Override
    public void childRemoved(Record removed) {
    }

    @Override
    public void countChanged(Record updated) {
        // The callback may arrive off the event thread, so the overlay refresh is posted to it.
        GUIUtil.runOnEventThread(new OverlayRefresher(this), false);
    }

    @Override
    public void levelChanged(Record changed) {
    }
}
