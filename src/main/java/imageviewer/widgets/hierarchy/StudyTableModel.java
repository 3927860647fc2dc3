/*
 * Supplies the study rows under one patient for a hierarchical table. reload builds the row list
 * from the patient node's study children and drops any the shared filter rejects. The overridden
 * fire methods reload before notifying, so a full refresh always re-filters. Rows register a
 * listener on their Study only when first read by getValueAt, and rowIndexes maps those studies to
 * row numbers so record events become single-row or single-cell updates. These updates are sent
 * through the Fire*Task runnables on the event thread. Expanding a row creates a SeriesTableModel
 * that close(true) later disposes. The lock guards the study list and the row map.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HeaderStyleModel;
import com.jidesoft.grid.HierarchicalTableModel;

import imageviewer.hanging.FilterListener2;
import imageviewer.hanging.StudyFilter;
import imageviewer.utility.GUIUtil;

import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Lists the studies under one patient node that pass the session filter, one row each. Every row
 * can expand into a SeriesTableModel. The model listens to the filter, the patient node and each
 * study that has been rendered.
 */
public class StudyTableModel extends AbstractTableModel implements HeaderStyleModel, HierarchicalTableModel, FilterListener2, RecordListener {
    /**
     * Supplies the shared StudyFilter and is passed on to each child SeriesTableModel.
     */
    private PatientStudyTableModel context;
    private PatientNode dataSource;
    private final Object lock = new Object();
    /**
     * Filtered studies in row order; reload replaces it and addStudy appends to it.
     */
    private Vector studies;
    /**
     * Holds each study already read by getValueAt, mapped to its row. The keys are also the
     * studies this model listens to, which is why clearRowListeners unsubscribes from exactly this
     * set.
     */
    private HashMap<Study, Integer> rowIndexes = new HashMap<>();

    /**
     * Every SeriesTableModel handed out by getChildValueAt, kept so close(true) can dispose them.
     */
    private final ArrayList childModels = new ArrayList();

    private final static CellStyle plainStyle = new CellStyle();
    private final static CellStyle headerStyle;

    static {
        headerStyle = new CellStyle();
        headerStyle.setHorizontalAlignment(SwingConstants.CENTER);
        headerStyle.setVerticalAlignment(SwingConstants.CENTER);
        Font font = GUIUtil.defaultFont.deriveFont(Font.BOLD | Font.ITALIC);
        headerStyle.setFont(font);
        headerStyle.setIcon(PatientStudyTable.STUDY_ICON);
    }

    public StudyTableModel(PatientStudyTableModel context, PatientNode dataSource) {
        this.context = context;
        // Registration happens before reload because reload reads the filter; the node listener is
        // added once the first list exists.
        this.context.getFilter().addListener(this);
        this.dataSource = dataSource;
        reload();
        dataSource.addListener(this);
    }

    /**
     * Undoes every registration made by the constructor and by getValueAt. Child models are
     * disposed only when disposeChildren is true.
     */
    public void close(boolean disposeChildren) {
        if (context != null) {
            context.getFilter().removeListener(this);
        }
        dataSource.removeListener(this);
        clearRowListeners();

        if (disposeChildren) {
            clearChildModels();
        }
    }

    private void clearChildModels() {
        synchronized (childModels) {
            for (int i = 0; i < childModels.size(); i++) {
                SeriesTableModel child = (SeriesTableModel)childModels.get(i);
                child.dispose(true);
            }
            childModels.clear();
        }
    }

    private void clearRowListeners() {
        synchronized (lock) {
            Set<Study> keys = rowIndexes.keySet();
            // The keys are copied to an array so unsubscribing cannot disturb the iteration over
            // the live key set.
            Object[] studies = keys.toArray();
            for (Object study : studies) {
                ((Study) study).removeListener(this);
            }
            rowIndexes.clear();
        }
    }

    private void reload() {
        synchronized (lock) {
            // Dropping the listeners and row map first makes getValueAt re-register studies
            // against the new row numbers.
            clearRowListeners();
            studies = dataSource.getChildrenByType("STUDY", false, null);
            StudyFilter filter = context.getFilter();
            if (!filter.isEmpty()) {
                int size = studies.size();
                Object removedObject = null;
                int i = 0;
                // Filters the vector in place: i advances only when a study is kept, because a
                // removal shifts the next study into slot i. With [A,B,C] and B rejected, i stays
                // 1 after removing B, so C is checked next.
                while (i < size) {
                    if (!filter.matchesStudy((Study) studies.get(i), true)) {
                        removedObject = studies.remove(i);
                        size = size-1;
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    public PatientNode getDataSource() {
        return dataSource;
    }

    public Study getStudyAt(int n) {
        synchronized (lock) {
            // Returns null for an index past the end or before any list exists.
            if ((studies != null) && (n < studies.size())) {
                return (Study) studies.get(n);
            } else {
                return null;
            }
        }
    }

    @Override
    public void fireTableDataChanged() {
        // Reloading before notifying means listeners always see the re-filtered list. Filter
        // changes and added patient nodes reach this through FireDataChangedTask.
        reload();
        super.fireTableDataChanged();
    }

    @Override
    public void fireTableStructureChanged() {
        reload();
        super.fireTableStructureChanged();
    }


    /** Implementation of HeaderStyleModel interface */

    public CellStyle getHeaderStyleAt(int rowIndex, int columnIndex) {
        if (rowIndex == 0) {
            return headerStyle;
        } else {
            return plainStyle;
        }
    }

    public boolean isHeaderStyleOn() {
        return true;
    }

    /** Implementation of TableModel interface */
    
    public int getColumnCount() {
        // Seven columns, matching the cases in getColumnName and getValueAt.
        return 7;
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return ServiceLocator.getResources().getString("findFrame.treeView.studyDescrCaption");
            case 1: return ServiceLocator.getResources().getString("findFrame.treeView.seriesModalityCaption");
            case 2: return ServiceLocator.getResources().getString("findFrame.treeView.refPhysCaption");
            case 3: return ServiceLocator.getResources().getString("findFrame.treeView.studyDateCaption");
            case 4: return ServiceLocator.getResources().getString("findFrame.treeView.studyTimeCaption");
            case 5: return ServiceLocator.getResources().getString("findFrame.treeView.studyAccNumCaption");
            case 6: return ServiceLocator.getResources().getString("findFrame.treeView.studyStatusCaption");
            default: return "";
        }
    }

    public int getRowCount() {
        synchronized (lock) {
            if (studies != null) {
                return studies.size();
            } else {
                return 0;
            }
        }
    }

    public Object getValueAt(int row, int columns) {
        synchronized (lock) {
            if (studies != null) {
                if (row < studies.size()) {
                    Study study = (Study) studies.get(row);
                    // The first read of a row subscribes to its study, so only studies that have
                    // been displayed produce later row or cell updates.
                    if (!rowIndexes.containsKey(study)) {
                        rowIndexes.put(study, new Integer(row));
                        study.addListener(this);
                    }
                    switch (columns) {
                        case 0: return study.getStudyDescription();
                        case 1: return study.getModalitiesText();
                        case 2: return study.getReferringPhysicianName();
                        case 3: return DateFormatter.format(study.getStudyDate());
                        case 4: return TimeFormatter.format(study.getStudyTime());
                        case 5: return study.getAccessionNumber();
                        // The status column returns the Study itself for StatusIconRenderer to
                        // draw.
                        case 6: return study;
                        default: return "";
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public Class getColumnClass(int columns) {
        return String.class;
    }

    /** Implementation of HierarchicalTableModel interface */

    public Object getChildValueAt(int parentRow) {
        synchronized (lock) {
            if ((studies != null) && (parentRow < studies.size())) {
                Study study = (Study) studies.get(parentRow);
                SeriesTableModel childModel = new SeriesTableModel(context, study);
                synchronized (childModels) {
                    childModels.add(childModel);
                }
                return childModel;
            } else {
                return null;
            }
        }
    }

    /**
     * Every row is treated as expandable without checking whether the study has series.
     */
    public boolean hasChild(int row) {
        return true;
    }

    public boolean isExpandable(int row) {
        return true;
    }

    public boolean isHierarchical(int row) {
        return true;
    }

    protected void fireCellUpdatedLater(int row, int column) {
        // Builds an UPDATE event limited to one cell, so only that cell repaints.
        TableModelEvent event = new TableModelEvent(this, row, row, column, TableModelEvent.UPDATE);
        GUIUtil.runOnEventThread(new FireTableChangedTask(this, event), false);
    }
    protected void fireRowUpdatedLater(int row) {
        GUIUtil.runOnEventThread(new FireRowUpdatedTask(this, row), false);
    }

    protected void fireRowInsertedLater(int row) {
        GUIUtil.runOnEventThread(new FireRowInsertedTask(this,row), false);
    }

    protected void fireDataChangedLater() {
        GUIUtil.runOnEventThread(new FireDataChangedTask(this), false);
    }

    /** Implementation of RecordListener interface */

    public void childReplaced(Record oldChild, Record newChild) {
        // A patient node replaced by a study adds the study. A replaced study is re-added, subject
        // to the filter, only while a filter is active.
        StudyFilter filter = context.getFilter();
        if (oldChild instanceof PatientNode && newChild instanceof Study) {
            addStudy(newChild);
        } else if (oldChild instanceof Study && !filter.isEmpty()) {
            addStudy(oldChild);
        }
    }

    public void childAdded(Record added) {
        // The filter is re-applied by the overridden fireTableDataChanged() method.
        if (added instanceof PatientNode) {
            fireDataChangedLater();
        } else if (added instanceof Study) {
            fireStudyRowUpdated(added);
        }
    }

    public void childRemoved(Record removed) {
        if (removed instanceof Study) {
            fireStudyRowUpdated(removed);
        }
    }

    public void countChanged(Record counted) {
        // Count changes refresh only column 0 of the study's row.
        if (counted instanceof Study) {
            fireStudyCellChanged(0, counted);
        }
    }

    public void levelChanged(Record level) {
    }


    /** Other methods */

    private void addStudy(Record record) {
        // Appends a study that passes the filter and is not already listed, then announces the
        // insert at the last index. With 3 rows, the study becomes row 3 and an insert event for
        // row 3 is queued. Its listener is added later, when getValueAt first reads it.
        StudyFilter filter = context.getFilter();
        if (record instanceof Study) {
            synchronized (lock) {
                Study study = (Study) record;
                if (filter.isEmpty() || filter.matchesStudy(study, true)) {
                    if (studies != null) {
                        if (!studies.contains(study)) {
                            studies.add(study);
                            fireRowInsertedLater(studies.size() - 1);
                        }
                    }
                }
            }
        }
    }

    private void fireStudyCellChanged(int col, Record record) {
        if (record instanceof Study) {
            Study study = (Study) record;
            // Studies never read by getValueAt have no entry, so their events are ignored.
            Integer row = rowIndexes.get(study);  //  Look up in lookup table.
            if (row != null) {
                fireCellUpdatedLater(row.intValue(), col);
            }
        }
    }

    private void fireStudyRowUpdated(Record record) {
        if (record instanceof Study) {
            Study study = (Study) record;
            Integer row = rowIndexes.get(study);  //  Look up in lookup table.
            if (row != null) {
                fireRowUpdatedLater(row.intValue());
            }
        }
    }

    /** FilterListener2 interface */

    public void filterChanged(StudyFilter filter, boolean userByteInChanged, boolean filterChanged, boolean combinationsChanged) {
        // A change to userByteInChanged alone does not refresh the rows.
        if (filterChanged || combinationsChanged) {
            fireDataChangedLater();
        }
    }
}
