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
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.dicom2.Study;
import elrono.dicom2.TaskListener;
import elrono.resources.ServiceLocator;

/**
 * The table model of a PatientStudyTable.
 * <P>
 * It supports the displaying of a list of patient nodes or a list of studies. Mode 0 lists the patient nodes, each
 * of which has a child table with its studies. Mode 1 lists the studies, each of which has a child table with its
 * series.
 * <P>
 *
 * @see PatientStudyTable
 * @see com.jidesoft.grid.HierarchicalTableModel
 */
public class PatientStudyTableModel extends AbstractTableModel implements
      HeaderStyleModel,
      HierarchicalTableModel,
      FilterListener2,
      TaskListener,
      RecordListener {
   /**
    * The data source to be synchronized.
    */
   private ExportContext dataSource;

   /**
    * The active mode of the table: 0 for patients, 1 for studies.
    */
   private int mode = 1;

   /**
    * Lock that stands for synchronizing multithreaded access with the data.
    */
   private final Object lock = new Object();

   /**
    * Patients rows entity index.
    * <P>
    * It represents a vector of references to patient entity objects of the table model. Its elements are,
    * successively, represented in each corresponding row of the table.
    */
   private Vector patients;

   /**
    * Maps each patient to the row where getValueAt first rendered it. Filling it also registers
    * this model as that patient's listener. Row notifications only reach records in this map, with
    * the row recorded then. reloadRows empties it and unregisters the listeners.
    */
   private HashMap patientRows = new HashMap();
   /**
    * Studies rows entity index.
    * <P>
    * It represents a vector of references to study entity objects of the table model. Its elements are,
    * successively, represented in each corresponding row of the table.
    */
   private Vector studies;
   /**
    * Same as patientRows, for studies in mode 1.
    */
   private HashMap studyRows = new HashMap();

   /**
    * The study filter that applies on the source data.
    */
   private StudyFilter filter;

   /**
    * Set only as a side effect of getHeaderStyleAt for header row 0. It reflects the filter as of
    * the last header paint.
    */
   private boolean filterActive = false;

   /**
    * The list of child table models that are bound to its entities.
    */
   private final ArrayList patientChildren = new ArrayList();
   /**
    * Each list is guarded by its own monitor, not by lock.
    */
   private final ArrayList studyChildren = new ArrayList();

   /**
    * The base cell styles/appearance attributes for the table model.
    */
   private static final CellStyle defaultStyle = new CellStyle();
   /**
    * The four header styles differ only in icon. Each uses the default font, bold italic and 3
    * points larger, so a 12 point default gives 15. Closed styles serve patient mode, open styles
    * study mode.
    */
   private static final CellStyle closedStyle = new CellStyle();
   private static final CellStyle openStyle = new CellStyle();
   private static final CellStyle filteredClosedStyle = new CellStyle();
   private static final CellStyle filteredOpenStyle = new CellStyle();

   static {
      closedStyle.setHorizontalAlignment(SwingConstants.CENTER);
      closedStyle.setVerticalAlignment(SwingConstants.CENTER);
      final Font f1 = GUIUtil.defaultFont;
      final Font f2 = f1.deriveFont(Font.BOLD | Font.ITALIC, f1.getSize() + 3);
      closedStyle.setFont(f2);
      closedStyle.setIcon(PatientStudyTable.PATIENT_ICON);

      openStyle.setHorizontalAlignment(SwingConstants.CENTER);
      openStyle.setVerticalAlignment(SwingConstants.CENTER);
      final Font f3 = GUIUtil.defaultFont;
      final Font f4 = f3.deriveFont(Font.BOLD | Font.ITALIC, f3.getSize() + 3);
      openStyle.setFont(f4);
      openStyle.setIcon(PatientStudyTable.STUDY_ICON);

      filteredClosedStyle.setHorizontalAlignment(SwingConstants.CENTER);
      filteredClosedStyle.setVerticalAlignment(SwingConstants.CENTER);
      final Font f5 = GUIUtil.defaultFont;
      final Font f6 = f5.deriveFont(Font.BOLD | Font.ITALIC, f5.getSize() + 3);
      filteredClosedStyle.setFont(f6);
      filteredClosedStyle.setIcon(PatientStudyTable.FILTERED_PATIENT_ICON);

      filteredOpenStyle.setHorizontalAlignment(SwingConstants.CENTER);
      filteredOpenStyle.setVerticalAlignment(SwingConstants.CENTER);
      final Font f7 = GUIUtil.defaultFont;
      final Font f8 = f7.deriveFont(Font.BOLD | Font.ITALIC, f7.getSize() + 3);
      filteredOpenStyle.setFont(f8);
      filteredOpenStyle.setIcon(PatientStudyTable.FILTERED_STUDY_ICON);

   }

   /**
    * Build an initial data source study model to be hold.
    *
    * @param dataSource the data source to be applied as a study model.
    */
   public PatientStudyTableModel(final ExportContext dataSource) {
      super();

      this.dataSource = dataSource;
      // The filter must exist before reloadRows, which calls filter.isEmpty(). A null data source
      // leaves both lists null, so the table has zero rows.
      this.filter = new StudyFilter();
      filter.addListener(this);
      this.reloadRows();

      if (this.dataSource != null) {
         this.dataSource.addListener(this);
      }

   }

   /**
    * Returns whether the filter is active or not.
    *
    * @return true if the filter is active, false otherwise.
    */
   public boolean isFilterActive() {
      return filterActive;
   }

   /**
    * Reloads the rows and notifies all the listeners that the row data in this model has
    * changed. Invoking this method will cause <code>JTable</code> to rebuild the
    * table contents.
    *
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    * @see javax.swing.event.TableModelListener
    */
   @Override
   public void fireTableDataChanged() {
      // Rows are rebuilt before listeners are told, so the JTable reads the new lists when it
      // repaints.
      this.reloadRows();
      super.fireTableDataChanged();
   }

   /**
    * Reloads the rows and notifies all listeners that the table's structure has changed.
    */
   @Override
   public void fireTableStructureChanged() {
      this.reloadRows();
      super.fireTableStructureChanged();
   }

   /**
    * Returns the study filter.
    *
    * @return the study filter.
    */
   public StudyFilter getFilter() {
      return filter;
   }

   /**
    * Clears the index of rows.
    */
   private void clearRowIndexes() {
      synchronized (lock) {

         // Unregisters from every indexed record, so rows from an earlier load stop sending
         // notifications with stale row numbers.
         for (final Iterator iter = patientRows.keySet().iterator(); iter.hasNext(); ) {
            final PatientNode patientNode = (PatientNode)iter.next();
            patientNode.removeListener(this);
         }
         patientRows.clear();

         for (final Iterator iter = studyRows.keySet().iterator(); iter.hasNext(); ) {
            final Study study = (Study)iter.next();
            study.removeListener(this);
         }
         studyRows.clear();

      }
   }

   /**
    * Loads rows data of the study model.
    */
   private void reloadRows() {
      synchronized (lock) {

         this.clearRowIndexes();

         if (mode == 1) {

            patients = null;
            studies = null;

            if (dataSource != null) {
               // Works on a copy of the data source's list, because filtering removes entries in
               // place.
               studies = (Vector)dataSource.getChildrenOfType("STUDY").clone();

               // Applies the filter.
               if (!filter.isEmpty()) {
                  // The index advances only when an entry is kept, and n shrinks on each removal.
                  // For [A, B, C] with B rejected: keep A (i=1), remove B (n=2), keep C (i=2),
                  // stop.
                  for (int i = 0, n = studies.size(); i < n;) {
                     final Study study = (Study)studies.get(i);
                     final boolean matches = filter.matchesStudy(study, false);
                     if (!matches) {
                        studies.remove(i);
                        n--;
                     }
                     else {
                        i++;
                     }
                  }
               }

            }
         }
         else if (mode == 0) {

            patients = null;
            studies = null;

            if (dataSource != null) {
               patients = (Vector)dataSource.getChildrenOfType("PATIENT").clone();

               // Applies the filter.
               if (!filter.isEmpty()) {
                  // Same in-place filtering as for studies. Patients are matched with true as the
                  // second argument, studies with false.
                  for (int i = 0, n = patients.size(); i < n;) {
                     final PatientNode patient = (PatientNode)patients.get(i);
                     final boolean matches = filter.matchesPatient(patient, true);
                     if (!matches) {
                        patients.remove(i);
                        n--;
                     }
                     else {
                        i++;
                     }
                  }
               }

            }
         }

      }
   }

   /**
    * Returns the mode of the table. There are two modes: <br>
    *  - 0, in which each patient is outlined in a row of the table;<br>
    *  - 1, in which each study is outlined in a row of the table.<br>
    *
    * @return the table mode.
    */
   public int getMode() {
      return mode;
   }

   /**
    * Sets the mode of the table. There are two modes: <br>
    *  - 0, in which each patient is outlined in a row of the table;<br>
    *  - 1, in which each study is outlined in a row of the table.<br>
    *
    * @param mode the table mode.
    */
   public void setMode(final int mode) {
      // Setting the current mode again does nothing. A real change rebuilds the rows and the
      // columns: 12 in study mode, 4 in patient mode.
      if (this.mode != mode) {
         this.mode = mode;
         this.fireTableStructureChanged();
      }
   }

   /**
    * Returns the item at the given row. While the internal representation is synchronized during the recalculation of
    * the rows,
    * the method will always return either an object reference that exists at time of the call, or null if the row is out
    * of bound.<br>
    *
    * @param row an <code>int</code> value
    * @return a <code>Record</code> object
    * @see PatientNode
    * @see Study
    */
   public Record getItemAt(final int row) {
      synchronized (lock) {

         // Only the upper bound is checked: a row at or past the end gives null, and the row must
         // not be negative.
         if ((mode == 1) && (studies != null) && (row < studies.size())) {
            return (Study)studies.get(row);
         }
         else if ((mode == 0) && (patients != null) && (row < patients.size())) {
            return (PatientNode)patients.get(row);
         }
         else {
            return null;
         }

      }
   }

   /**
    * Returns the header style at the given cell position.
    *
    * @param rowIndex    row index.
    * @param columnIndex column index.
    * @return a <code>CellStyle</code> object of the header.
    */
   @Override
   public CellStyle getHeaderStyleAt(final int rowIndex, final int columnIndex) {
      // Only header row 0 gets the mode and filter icon; every other header row gets the plain
      // default style.
      if (rowIndex == 0) {
         if (mode == 0) {
            if (!filter.isEmpty()) {
               filterActive = true;
               return filteredClosedStyle;
            }
            else {
               filterActive = false;
               return closedStyle;
            }
         }
         else {
            if (!filter.isEmpty()) {
               filterActive = true;
               return filteredOpenStyle;
            }
            else {
               filterActive = false;
               return openStyle;
            }
         }
      }
      else {
         return defaultStyle;
      }
   }

   /**
    * Returns whether of the header is enabled.
    *
    * @return true if it is enabled, false otherwise.
    */
   @Override
   public boolean isHeaderStyleOn() {
      return true;
   }

   /**
    * Returns the number of table columns.
    *
    * @return the number of table columns.
    */
   @Override
   public int getColumnCount() {
      // These counts must match the cases in getColumnName and getValueAt. StatusCellRenderer also
      // depends on column 0 and on column 11 in study mode. Any other mode value gives no columns.
      if (mode == 1) {
         return 12;
      }
      else if (mode == 0) {
         return 4;
      }
      else {
         return 0;
      }

   }

   /**
    * Returns the name of a column.
    *
    * @param column the given column.
    * @return a <code>String</code> object which denotes the column's name.
    */
   @Override
   public String getColumnName(final int column) {
      if (mode == 1) {
         switch (column) {
         case 0:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientNameCaption");
         case 1:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientIDCaption");
         case 2:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientBirthdateCaption");
         case 3:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientSexCaption");
         case 4:
            return ServiceLocator.getResources().getString("findFrame.treeView.studyDescrCaption");
         case 5:
            return ServiceLocator.getResources().getString("findFrame.treeView.seriesModalityCaption");
         case 6:
            return ServiceLocator.getResources().getString("findFrame.treeView.refPhysCaption");
         case 7:
            return ServiceLocator.getResources().getString("findFrame.treeView.studyDateCaption");
         case 8:
            return ServiceLocator.getResources().getString("findFrame.treeView.studyTimeCaption");
         case 9:
            return ServiceLocator.getResources().getString("findFrame.treeView.studyAccNumCaption");
         case 10:
            return ServiceLocator.getResources().getString("findFrame.treeView.numOfStudyInstsCaption");
         case 11:
            return ServiceLocator.getResources().getString("findFrame.treeView.studyStatusCaption");
         default:
            return "";
         }
      }
      else if (mode == 0) {
         switch (column) {
         case 0:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientNameCaption");
         case 1:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientIDCaption");
         case 2:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientBirthdateCaption");
         case 3:
            return ServiceLocator.getResources().getString("findFrame.treeView.patientSexCaption");
         default:
            return "";
         }
      }
      else {
         return "";
      }

   }

   /**
    * Returns the number of table rows.
    *
    * @return the number of table rows.
    */
   @Override
   public int getRowCount() {
      synchronized (lock) {
         if ((mode == 1) && (studies != null)) {
            return studies.size();
         }
         else if ((mode == 0) && (patients != null)) {
            return patients.size();
         }
         else {
            return 0;
         }

      }
   }

   /**
    * Returns the cell value at the specified rowIndex and columnIndex.
    *
    * @param row    the row number.
    * @param column the column number.
    * @return an <code>Object</code> value.
    */
   @Override
   public Object getValueAt(final int row, final int column) {
      synchronized (lock) {

         // Rendering a row is what indexes it and registers the listener. So records never painted
         // get no row change or removal events.
         if ((mode == 1) && (studies != null)) {
            if (row < studies.size()) {
               final Study study = (Study)studies.get(row);
               if (!studyRows.containsKey(study)) {
                  studyRows.put(study, new Integer(row));
                  study.addListener(this);
               }
               final PatientNode patient = (PatientNode)study.getParent();
               switch (column) {
               case 0:
                  return PersonNameElement.formatName(patient.getPatientName());
               case 1:
                  // An ID with a non-empty issuer reads "ID1 [ISS]"; otherwise the bare ID is
                  // shown.
                  if ((patient.getIssuerId() != null) && (patient.getIssuerId().length() > 0)) {
                     return patient.getPatientId() + " [" + patient.getIssuerId() + "]";
                  }
                  else {
                     return patient.getPatientId();
                  }
               case 2:
                  return DateFormatter.format(patient.getBirthDate());
               case 3:
                  return patient.getPatientSex();
               case 4:
                  return study.getStudyDescription();
               case 5:
                  return study.getModalitiesText();
               case 6:
                  return PersonNameElement.formatName(study.getReferringPhysicianName());
               case 7:
                  return DateFormatter.format(study.getStudyDate());
               case 8:
                  return TimeFormatter.format(study.getStudyTime());
               case 9:
                  return study.getAccessionNumber();
               case 10:
                  // A negative read level shows as an empty cell.
                  if (study.getReadLevel() >= 0) {
                     return study.getReadLevel() + "";
                  }
                  else {
                     return "";
                  }
               case 11:
                  // Column 11 returns the Study itself, not a String, even though getColumnClass
                  // reports String for every column.
                  return study;
               default:
                  return "";
               }
            }
            else {
               return null;
            }
         }
         else if ((mode == 0) && (patients != null)) {
            if (row < patients.size()) {
               final PatientNode patient = (PatientNode)patients.get(row);

               if (!patientRows.containsKey(patient)) {
                  patientRows.put(patient, new Integer(row));
                  patient.addListener(this);
               }

               switch (column) {
               case 0:
                  return PersonNameElement.formatName(patient.getPatientName());
               case 1:
                  if ((patient.getIssuerId() != null) && (patient.getIssuerId().length() > 0)) {
                     return patient.getPatientId() + " [" + patient.getIssuerId() + "]";
                  }
                  else {
                     return patient.getPatientId();
                  }
               case 2:
                  return DateFormatter.format(patient.getBirthDate());
               case 3:
                  return patient.getPatientSex();
               default:
                  return "";
               }
            }
            else {
               return null;
            }
         }
         else {
            return null;
         }
      }
   }

   /**
    * Returns the class of a column.
    *
    * @param column the given column.
    * @return a <code>Class</code> object which denotes the column's class type.
    */
   @Override
   public Class getColumnClass(final int column) {
      return String.class;
   }

   /**
    * Returns the row value at the specified row in child table. This table must be hierarchical table, which can be
    * checked with method
    *
    * @param row the row number.
    * @return an <code>Object</code> value.
    *
    * @see #isHierarchical(int)
    */
   @Override
   public Object getChildValueAt(final int row) {
      synchronized (lock) {
         // Builds a new child model on every call and records it. Study mode gives a series table
         // per study, patient mode a study table per patient. Rows past the end give null.
         if ((mode == 1) && (studies != null)) {
            if (row < studies.size()) {
               final Study study = (Study)studies.get(row);
               final SeriesTableModel model = new SeriesTableModel(this, study);
               synchronized (studyChildren) {
                  studyChildren.add(model);
               }
               return model;
            }
         }
         else if ((mode == 0) && (patients != null)) {
            if (row < patients.size()) {
               final PatientNode patient = (PatientNode)patients.get(row);
               final StudyTableModel model = new StudyTableModel(this, patient);
               synchronized (patientChildren) {
                  patientChildren.add(model);
               }
               return model;
            }
         }

         return null;

      }
   }

   /**
    * Returns true if this row has a child table.
    *
    * @param row an integer value.
    * @return true if it has a child, false otherwise.
    */
   @Override
   public boolean hasChild(final int row) {
      // Every row reports a child; these three methods must agree for all rows, or the
      // hierarchical table loses a line or column.
      return true;
   }

   /**
    * Returns true if this row is expandable.
    *
    * @param row an integer value.
    * @return true if it has a child, false otherwise.
    */
   @Override
   public boolean isExpandable(final int row) {
      return true;
   }

   /**
    * This method is called by jide-common to know if this row contains a child table or not. If this table may have an
    * expand icon for this row, then this method can return true. If you return true for one row, then you will need to
    * return either the same value for all the rows or you might have a line/column missing for that row.
    *
    * @param row an integer value.
    * @return true if it is hierarchical.
    */
   @Override
   public boolean isHierarchical(final int row) {
      return true;
   }

   /**
    * Fires that a cell of a row of the table has been updated with a data change.
    *
    * @param firstRow int
    * @param column   int
    */
   protected void fireRowsUpdated(final int firstRow, final int column) {
      // Using firstRow as both first and last row limits the event to one row and one column.
      final TableModelEvent tme = new TableModelEvent(this, firstRow, firstRow, column, TableModelEvent.UPDATE);
      // The event is handed to GUIUtil.runOnEventThread rather than fired directly, since
      // synchronization callbacks may call this.
      GUIUtil.runOnEventThread(new TableChangeNotifier(this, tme), false);
   }

   /**
    * Fires a row have been removed with a data change.
    *
    * @param row int
    */
   protected void fireRowRemoved(final int row) {
      GUIUtil.runOnEventThread(new RowRemoveNotifier(this, row), false);
   }

   /**
    * Fires a row have been inserted with a data change.
    *
    * @param row int
    */
   protected void fireRowInserted(final int row) {
      GUIUtil.runOnEventThread(new RowInsertNotifier(this, row), false);
   }

   /**
    * Fires that the data in the table model have been changed.
    */
   protected void fireDataChangedLater() {
      GUIUtil.runOnEventThread(new DataChangeNotifier(this), false);
   }

   /**
    * Occurs when the exchange context synchronization task has been started.
    *
    * @param ex ExportContext
    */
   @Override
   public void onStarted(final ExportContext ex) {
      // A new synchronization run triggers a full reload of the rows.
      this.fireDataChangedLater();
   }

   /**
    * Occurs when a patient record synchronization has completed.
    *
    * @param ex  ExportContext
    * @param pat PatientNode
    */
   @Override
   public void onResult(final ExportContext ex, final PatientNode pat) {

      this.addItem(pat);

   }

   /**
    * Occurs when a study synchronization of a patient record has completed.
    *
    * @param ex    ExportContext
    * @param study Study
    */
   @Override
   public void onProgress(final ExportContext ex, final Study study) {

      this.addItem(study);

   }

   /**
    * Occurs when the exchange context synchronization task has been stopped.
    *
    * @param ex ExportContext
    */
   @Override
   public void onStopped(final ExportContext ex) {

      // Do nothing.

   }

   /**
    * Occurs when a record has been replaced in a record list entity.
    *
    * @param record      Record
    * @param replacement Record
    */
   @Override
   public void childReplaced(final Record record, final Record replacement) {
      // A replaced record is offered to addItem only while a filter is set. addItem still applies
      // the filter and the duplicate check.
      if (!filter.isEmpty()) {
         this.addItem(record);
      }
   }

   /**
    * Occurs when a record has been added to a record list entity.
    *
    * @param record Record
    */
   @Override
   public void childAdded(final Record record) {
      this.notifyRowChanged(0, record);
   }

   /**
    * Occurs when a record has been removed from a record list entity.
    *
    * @param record Record
    */
   @Override
   public void childRemoved(final Record record) {
      this.notifyRowRemoved(record);
   }

   /**
    * Occurs when the count of children of a record has changed.
    *
    * @param record Record
    */
   @Override
   public void countChanged(final Record record) {
      // A changed child count is reported as an update of column 0 of that record's row.
      this.notifyRowChanged(0, record);
   }

   /**
    * Occurs when the read attribute has been changed to a study entity.
    *
    * @param record Record
    */
   @Override
   public void levelChanged(final Record record) {
      // Do nothing.
   }

   /**
    * Adds an item to the table model.
    *
    * @param record Record
    */
   private void addItem(final Record record) {

      // Records whose type does not match the current mode are ignored. The mode is read before
      // lock is taken.
      if ((mode == 0) && (record instanceof PatientNode)) {
         synchronized (lock) {

            final PatientNode patient = (PatientNode)record;
            final boolean matches = filter.isEmpty() || filter.matchesPatient(patient, true);
            // contains() keeps a record from being listed twice. New rows always go at the end, so
            // the inserted row is size - 1. The row index is filled later, when the row is
            // rendered.
            if (matches && (patients != null) && !patients.contains(patient)) {
               patients.add(patient);
               this.fireRowInserted(patients.size() - 1);
            }

         }
      }
      else if ((mode == 1) && (record instanceof Study)) {
         synchronized (lock) {

            final Study study = (Study)record;
            final boolean matches = filter.isEmpty() || filter.matchesStudy(study, false);
            if (matches && (studies != null) && !studies.contains(study)) {
               studies.add(study);
               this.fireRowInserted(studies.size() - 1);
            }

         }
      }

   }

   /**
    * Notifies the patient or study row has been changed.
    *
    * @param column int
    * @param record Record
    */
   private void notifyRowChanged(final int column, final Record record) {
      // Records that were never rendered have no index entry and produce no event.
      if ((mode == 0) && (record instanceof PatientNode)) {
         final PatientNode patient = (PatientNode)record;
         final Integer pos = (Integer)patientRows.get(patient);
         if (pos != null) {
            this.fireRowsUpdated(pos.intValue(), column);
         }
      }
      else if ((mode == 1) && (record instanceof Study)) {
         final Study study = (Study)record;
         final Integer pos = (Integer)studyRows.get(study);
         if (pos != null) {
            this.fireRowsUpdated(pos.intValue(), column);
         }
      }

   }

   /**
    * Notifies the patient or study row has been removed.
    *
    * @param record Record
    */
   private void notifyRowRemoved(final Record record) {
      if ((mode == 0) && (record instanceof PatientNode)) {
         final PatientNode patient = (PatientNode)record;
         final Integer pos = (Integer)patientRows.get(patient);
         if (pos != null) {
            this.fireRowRemoved(pos.intValue());
         }
      }
      else if ((mode == 1) && (record instanceof Study)) {
         final Study study = (Study)record;
         final Integer pos = (Integer)studyRows.get(study);
         if (pos != null) {
            this.fireRowRemoved(pos.intValue());
         }
      }

   }

   /**
    * Occurs when the filter has been changed.
    *
    * @param filter         a study filter object.
    * @param patientChanged whether the patient part changed.
    * @param studyChanged   whether the study part changed.
    * @param otherChanged   whether another part changed.
    */
   @Override
   public void filterChanged(final StudyFilter filter,
         final boolean patientChanged,
         final boolean studyChanged,
         final boolean otherChanged) {
      // Any filter change leads to a full reload: DataChangeNotifier calls fireTableDataChanged,
      // which reruns reloadRows with the new filter.
      if (patientChanged || studyChanged || otherChanged) {
         this.fireDataChangedLater();
      }

   }
}
