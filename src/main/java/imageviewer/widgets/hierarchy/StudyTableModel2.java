/*
 * Table model exposing a SeriesList of studies as rows of twelve patient and study columns. It
 * listens to the list for adds, removals and clears, and to each study once getValueAt first reads
 * it, tracking those studies in rowIndexByStudy so they can be unsubscribed later. Every change
 * becomes a notifier Runnable handed to GUIUtil.runOnEventThread, which fires the matching row,
 * cell or whole-table event. The header style methods give header row 0 a bold italic centred
 * style with an icon.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HeaderStyleModel;

import imageviewer.hanging.SeriesList;
import imageviewer.hanging.SeriesListListener;
import imageviewer.utility.GUIUtil;

import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

import java.awt.Font;
import java.util.HashMap;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class StudyTableModel2 extends AbstractTableModel implements HeaderStyleModel, SeriesListListener, RecordListener {
    private SeriesList studyList;
    /**
     * Guards every read and write of rowIndexByStudy.
     */
    private final Object lock = new Object();
    /**
     * Maps a study to the row index it had when getValueAt first read it; being a key also means
     * this model is registered as that study's listener.
     */
    private HashMap rowIndexByStudy = new HashMap();
    private static final CellStyle defaultHeaderStyle = new CellStyle();
    private static final CellStyle firstColumnHeaderStyle = new CellStyle();

    /**
     * Model column indexes 0 to 11, matching the count of 12 returned by getColumnCount.
     */
    public static final int COLUMN_PATIENT_NAME = 0;
    public static final int COLUMN_PATIENT_ID = 1;
    public static final int COLUMN_BIRTHDATE = 2;
    public static final int COLUMN_SEX = 3;
    public static final int COLUMN_STUDY_DESCRIPTION = 4;
    public static final int COLUMN_MODALITY = 5;
    public static final int COLUMN_REFERRING_PHYSICIAN = 6;
    public static final int COLUMN_STUDY_DATE = 7;
    public static final int COLUMN_STUDY_TIME = 8;
    public static final int COLUMN_ACCESSION_NUM = 9;
    public static final int COLUMN_INSTANCE_COUNT = 10;
    public static final int COLUMN_STUDY_STATUS = 11;

    /**
     * Header row 0 style: centred both ways, default font made bold italic and 3 points larger (a
     * 12-point font becomes 15), with the study icon.
     */
    static
    {
        firstColumnHeaderStyle.setHorizontalAlignment(SwingConstants.CENTER);
        firstColumnHeaderStyle.setVerticalAlignment(SwingConstants.CENTER);

        Font defaultTableCellFont = GUIUtil.defaultFont;
        Font newTableCellFont = defaultTableCellFont.deriveFont(Font.BOLD | Font.ITALIC,
                defaultTableCellFont.getSize() + 3);
        firstColumnHeaderStyle.setFont(newTableCellFont);

        firstColumnHeaderStyle.setIcon(PatientStudyTable.STUDY_ICON);
    }

    /**
     * Registers with the list right away; a null list yields a model with no rows.
     */
    public StudyTableModel2(SeriesList studyList) {
        this.studyList = studyList;
        if (this.studyList != null) {
            this.studyList.addListener(this);
        }
    }

    /**
     * Unsubscribes from every tracked study and forgets them all, under the lock; onCleared calls
     * it before refreshing.
     */
    private void releaseStudies() {
        synchronized(lock) {
            Set set = rowIndexByStudy.keySet();
            for (Object o : set) {
                Study st = (Study) o;
                st.removeListener(this);
            }
            rowIndexByStudy.clear();
        }
    }

    public void fireTableDataChanged() {
        super.fireTableDataChanged();
    }

    public void fireTableStructureChanged() {
        super.fireTableStructureChanged();
    }

    public SeriesList getStudyList() {
        return studyList;
    }

    /**
     * idx is a model row, so callers holding view rows convert first; returns null when no list is
     * set.
     */
    public Study getStudy(int idx) {
        if (studyList != null) {
            return studyList.getSeries(idx);
        }
        return null;
    }

    /**
     * Header row 0 gets the special style and every other header row the default one.
     */
    public CellStyle getHeaderStyleAt(int rowIdx, int columnIdx) {
        if (rowIdx == 0) {
            return firstColumnHeaderStyle;
        }
        return defaultHeaderStyle;
    }

    public boolean isHeaderStyleOn() {
        return true;
    }

    public int getColumnCount() {
        return 12;
    }

    /**
     * Captions come from the resource bundle; an index outside 0 to 11 gives an empty name.
     */
    public String getColumnName(int columnIndex) {
        String colName = "";

        switch (columnIndex) {
            case COLUMN_PATIENT_NAME:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.patientNameCaption");
                break;
            case COLUMN_PATIENT_ID:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.patientIDCaption");
                break;
            case COLUMN_BIRTHDATE:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.patientBirthdateCaption");
                break;
            case COLUMN_SEX:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.patientSexCaption");
                break;
            case COLUMN_STUDY_DESCRIPTION:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.studyDescrCaption");
                break;
            case COLUMN_MODALITY:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.seriesModalityCaption");
                break;
            case COLUMN_REFERRING_PHYSICIAN:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.refPhysCaption");
                break;
            case COLUMN_STUDY_DATE:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.studyDateCaption");
                break;
            case COLUMN_STUDY_TIME:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.studyTimeCaption");
                break;
            case COLUMN_ACCESSION_NUM:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.studyAccNumCaption");
                break;
            case COLUMN_INSTANCE_COUNT:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.numOfStudyInstsCaption");
                break;
            case COLUMN_STUDY_STATUS:
                colName = ServiceLocator.getResources().getString("findFrame.treeView.studyStatusCaption");
                break;
        }
        return colName;
    }

    public int getRowCount() {
        if (studyList != null) {
            return studyList.getSeriesCount();
        } else {
            return 0;
        }
    }

    /**
     * A null list, or a row at or beyond the series count, gives null. The first read of a row
     * subscribes the model to that study, so level and child changes are only tracked for rows
     * that have been read.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value;

        if (studyList != null) {
            if (rowIndex < studyList.getSeriesCount()) {
                Study study;
                PatientNode patient;

                study = studyList.getSeries(rowIndex);
                synchronized(lock) {
                    if (!rowIndexByStudy.containsKey(study)) {
                        rowIndexByStudy.put(study, new Integer(rowIndex));
                        study.addListener(this);
                    }
                }
                // Patient columns are read from the study's parent record.
                patient = (PatientNode) study.getParent();

                switch (columnIndex) {
                    case COLUMN_PATIENT_NAME:
                        value = PersonNameElement.formatName(patient.getPatientName());
                        break;
                    case COLUMN_PATIENT_ID:
                        value = patient.getPatientId();
                        break;
                    case COLUMN_BIRTHDATE:
                        value = DateFormatter.format(patient.getBirthDate());
                        break;
                    case COLUMN_SEX:
                        value = patient.getPatientSex();
                        break;
                    case COLUMN_STUDY_DESCRIPTION:
                        value = study.getStudyDescription();
                        break;
                    case COLUMN_MODALITY:
                        value = study.getModalitiesText();
                        break;
                    case COLUMN_REFERRING_PHYSICIAN:
                        value = PersonNameElement.formatName(study.getReferringPhysicianName());
                        break;
                    case COLUMN_STUDY_DATE:
                        value = DateFormatter.format(study.getStudyDate());
                        break;
                    case COLUMN_STUDY_TIME:
                        value = TimeFormatter.format(study.getStudyTime());
                        break;
                    case COLUMN_ACCESSION_NUM:
                        value = study.getAccessionNumber();
                        break;
                    case COLUMN_INSTANCE_COUNT:
                        // A read level of 3 shows as "3"; a negative level shows as empty text.
                        int readLevel = study.getReadLevel();
                        if (readLevel >= 0) {
                            value = "" + readLevel;
                        } else {
                            value = "";
                        }
                        break;
                    case COLUMN_STUDY_STATUS:
                        // The Study itself is returned so the status column's renderer can work
                        // from it.
                        value = study;
                        break;
                    default:
                        value = "";
                }
            } else {
                value = null;
            }
        } else {
            value = null;
        }
        return value;
    }

    public Class getColumnClass(int i) {
        return String.class;
    }

    /**
     * Builds an UPDATE event for a single cell and fires it later through a TableChangedNotifier.
     */
    protected void notifyTableEvent(int rowIndex, int columnIndex) {
        TableModelEvent tableEvent;

        tableEvent = new TableModelEvent(this, rowIndex, rowIndex, columnIndex, TableModelEvent.UPDATE);
        GUIUtil.runOnEventThread(new TableChangedNotifier(this, tableEvent), false);
    }

    protected void notifyRowsInserted(int rowIndex) {
        GUIUtil.runOnEventThread(new RowsInsertedNotifier(this, rowIndex), false);
    }

    protected void notifyRowsDeleted(int rowIndex) {
        GUIUtil.runOnEventThread(new RowsDeletedNotifier(this, rowIndex), false);
    }

    protected void notifyDataChanged() {
        GUIUtil.runOnEventThread(new DataChangedNotifier(this), false);
    }

    /**
     * On clear, every study subscription is dropped before the whole table is refreshed.
     */
    public void onCleared() {
        releaseStudies();
        notifyDataChanged();
    }

    /**
     * No subscription here; the new study is subscribed when its row is first read.
     */
    public void onItemAdded(Study studyDir, int itemIndex) {
        notifyRowsInserted(itemIndex);
    }

    /**
     * Unsubscribes only when the study was tracked; the deletion event always uses the list's
     * itemIndex, not the stored index.
     */
    public void onItemRemoved(Study studyDir, int itemIndex) {
        Integer rowIndex;

        synchronized(lock) {
            rowIndex = (Integer) rowIndexByStudy.get(studyDir);
            if (rowIndex != null) {
                studyDir.removeListener(this);
                rowIndexByStudy.remove(studyDir);
            }
        }
        notifyRowsDeleted(itemIndex);
    }

    public void childReplaced(Record oldChild, Record newChild) {
    }

    /**
     * Child additions and removals refresh the whole table, since the callback carries no row
     * index.
     */
    public void childAdded(Record child) {
        notifyDataChanged();
    }

    public void childRemoved(Record child) {
        notifyDataChanged();
    }

    public void countChanged(Record record) {
    }

    /**
     * Only the patient-name cell is updated, because that cell carries the level icon; the row
     * used is the one stored when the study was first read.
     */
    public void levelChanged(Record record) {
        Study studyDir;
        Integer rowIndex;

        if (record instanceof Study) {
            studyDir = (Study) record;
            synchronized(lock) {
                rowIndex = (Integer) rowIndexByStudy.get(studyDir);
            }
            if (rowIndex != null) {
                notifyTableEvent(rowIndex.intValue(), COLUMN_PATIENT_NAME);
            }
        }
    }
}
