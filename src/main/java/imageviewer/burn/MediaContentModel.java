/*
 * Holds the patient and study records chosen for a burn and presents them as a two-column Swing
 * table. Records are added directly, or, when the server transfer mode is query, through a
 * background query whose result is appended once showMessage receives QUERY_THREAD. Reads and
 * edits of the list first wait for that query thread to end, and each change to the list deletes
 * the staged burn folder. startBurn runs a BurnerThread on its own thread, which reports back
 * through showMessage and resetState, and table refreshes are posted to the event thread through
 * TableRefresher.
 */
package imageviewer.burn;

import imageviewer.ImageViewer;
import imageviewer.background.QueryServerHelper;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import java.io.File;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Study;
import elrono.fileio.FileUtil;
import elrono.resources.ServiceLocator;

public class MediaContentModel
   extends AbstractTableModel
   implements MessageSink
{
   private ImageViewer viewer = null;
   private Vector items = new Vector();
   /**
    * These flags are only read and written through accessors; inside this class only resetState
    * changes busy, paused and stopped.
    */
   private boolean queryAllowed = true;
   private boolean fetchAllowed = true;
   private boolean burnAllowed = false;
   private boolean stopped = false;
   private boolean busy = false;
   private boolean paused = false;
   /**
    * Path of the staged burn folder; empty means nothing is staged.
    */
   private String tempFolder = "";
   private boolean includeLocal = false;
   private boolean includeViewer = false;
   private boolean winViewer = false;
   private boolean linuxViewer = false;
   private boolean macViewer = false;
   private boolean anonymize = false;
   private boolean burnOnSelect = false;
   /**
    * State of the one running query, set in addItem and cleared when showMessage receives
    * QUERY_THREAD.
    */
   private Record queryResult = null;
   private QueryServerHelper queryHelper = null;
   private Thread queryThread = null;
   /**
    * Set by startBurn and cleared when showMessage receives BURNER_THREAD.
    */
   private BurnerThread burnTask = null;
   private Thread burnThread = null;

   public MediaContentModel(ImageViewer viewer)
   {
      this.viewer = viewer;
   }

   public Vector getItems()
   {
      return items;
   }

   public boolean isQueryAllowed()
   {
      return queryAllowed;
   }

   public boolean isFetchAllowed()
   {
      return fetchAllowed;
   }

   public boolean isBurnAllowed()
   {
      return burnAllowed;
   }

   public boolean isStopped()
   {
      return stopped;
   }

   public boolean isEmpty()
   {
      // Polls in 500 ms joins until any running query thread ends, so a record still being queried
      // is counted; an interrupt is swallowed and the wait goes on.
      while (queryThread != null && queryThread.isAlive())
      {
         try
         {
            queryThread.join(500);
         }
         catch (Exception e) {}
      }
      return items.isEmpty();
   }

   public boolean isBusy()
   {
      return busy;
   }

   public boolean isPaused()
   {
      return paused;
   }

   public void setQueryAllowed(boolean queryAllowed)
   {
      this.queryAllowed = queryAllowed;
   }

   public void setFetchAllowed(boolean fetchAllowed)
   {
      this.fetchAllowed = fetchAllowed;
   }

   public void setBurnAllowed(boolean burnAllowed)
   {
      this.burnAllowed = burnAllowed;
   }

   public void setStopped(boolean stopped)
   {
      this.stopped = stopped;
   }

   public void setBusy(boolean busy)
   {
      this.busy = busy;
   }

   public void setPaused(boolean paused)
   {
      this.paused = paused;
   }

   /**
    * Set from the burn dialog: true when the compilation was made from the current selection
    * only. Such a burn runs silently, and its staged folder is deleted when the burn ends.
    */
   public void setIncludeLocal(boolean includeLocal)
   {
      this.includeLocal = includeLocal;
   }

   /**
    * Returns the same flag setIncludeLocal sets.
    */
   public boolean isSilentMode()
   {
      return includeLocal;
   }

   public void setIncludeViewer(boolean includeViewer)
   {
      this.includeViewer = includeViewer;
   }

   public boolean isIncludeViewer()
   {
      return includeViewer;
   }

   public void setWinViewer(boolean winViewer)
   {
      this.winViewer = winViewer;
   }

   public boolean isIncludeWindowsViewer()
   {
      return winViewer;
   }

   public void setLinuxViewer(boolean linuxViewer)
   {
      this.linuxViewer = linuxViewer;
   }

   public boolean isIncludeLinuxViewer()
   {
      return linuxViewer;
   }

   public void setMacViewer(boolean macViewer)
   {
      this.macViewer = macViewer;
   }

   public boolean isIncludeMacViewer()
   {
      return macViewer;
   }

   public void setAnonymize(boolean anonymize)
   {
      this.anonymize = anonymize;
   }

   public boolean isAnonymize()
   {
      return anonymize;
   }

   public void setBurnOnSelect(boolean burnOnSelect)
   {
      this.burnOnSelect = burnOnSelect;
   }

   /**
    * Called by the burn task when it ends, whatever the outcome: the model is idle again.
    */
   public void resetState()
   {
      busy = false;
      paused = false;
      stopped = false;
   }

   protected void refreshTable()
   {
      // Posts fireTableDataChanged to the event thread, since Swing models should notify listeners
      // there.
      GUIUtil.runOnEventThread(new TableRefresher(this), false);
   }

   public synchronized void addItem(Record record)
   {
      // wait(500) rather than join releases this object's monitor, so the synchronized showMessage
      // can still run while a previous query finishes.
      while (queryThread != null && queryThread.isAlive())
      {
         try
         {
            wait(500);
         }
         catch (Exception e) {}
      }
      // In query mode the record is not added here: it is kept as queryResult and a recursive
      // query that includes series is started with every criterion set to the wildcard and then
      // narrowed by applyCriteria from the record. The record joins the list when showMessage
      // receives QUERY_THREAD.
      if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query"))
      {
         queryResult = record;
         queryHelper = new QueryServerHelper(ViewerSession.getInstance().getCache());
         viewer.getController().register(queryHelper);
         queryHelper.addStatusListener(this);
         queryHelper.setPatientId("*");
         queryHelper.setPatientName("*");
         queryHelper.setStudyDate("*");
         queryHelper.setStudyDescription("*");
         queryHelper.setAccessionNumber("*");
         queryHelper.setRefPhysName("*");
         queryHelper.setCallingAeTitle("*");
         queryHelper.setCalledAeTitle("*");
         queryHelper.setModality("*");
         queryHelper.applyCriteria(queryResult);
         queryHelper.setRecursive(true);
         queryHelper.setSkipSeries(false);
         queryThread = new Thread(queryHelper, "QueryServerHelper");
         queryThread.setPriority(Thread.NORM_PRIORITY);
         queryThread.start();
      }
      else
      {
         // contains uses equals, so a record already listed is ignored and neither the staged
         // folder nor the table changes.
         if (!items.contains(record))
         {
            items.addElement(record);
            deleteTempFolder();
            refreshTable();
         }
      }
   }

   public void removeEntry(int index)
   {
      while (queryThread != null && queryThread.isAlive())
      {
         try
         {
            queryThread.join(500);
         }
         catch (Exception e) {}
      }
      // The index must be a valid row, or removeElementAt throws ArrayIndexOutOfBoundsException.
      items.removeElementAt(index);
      deleteTempFolder();
      refreshTable();
   }

   public void addPatient(Record patient)
   {
      addItem(patient);
   }

   public void addStudy(Record study)
   {
      addItem(study);
   }

   public void clear()
   {
      clearItems();
   }

   public void removeAllEntries()
   {
      clearItems();
   }

   public void clearItems()
   {
      while (queryThread != null && queryThread.isAlive())
      {
         try
         {
            queryThread.join(500);
         }
         catch (Exception e) {}
      }
      items.removeAllElements();
      deleteTempFolder();
      refreshTable();
   }

   public void deleteTempFolder()
   {
      // Resetting to empty after deleting makes repeated calls do nothing.
      if (tempFolder.length() > 0)
      {
         FileUtil.deleteRecursively(new File(tempFolder));
         tempFolder = "";
      }
   }

   public String getBurnFolder()
   {
      return tempFolder;
   }

   public void setBurnFolder(String tempFolder)
   {
      this.tempFolder = tempFolder;
   }

   public Vector getSeries()
   {
      while (queryThread != null && queryThread.isAlive())
      {
         try
         {
            queryThread.join(500);
         }
         catch (Exception e) {}
      }

      Vector series = new Vector();
      // PATIENT records contribute every SERIES under each of their STUDY descendants, STUDY
      // records their own SERIES, and other types nothing. Example: a patient with two studies of
      // three series each, plus a study with one series, gives seven series.
      for (int i = 0; i < items.size(); i++)
      {
         Record record = (Record)items.elementAt(i);
         if (record.getType().equals("PATIENT"))
         {
            Vector studies = ((PatientNode)record).getChildrenByType("STUDY", true, null);
            for (int k = 0; k < studies.size(); k++)
            {
               Vector vSeries = ((Study)studies.elementAt(k)).getChildrenByType("SERIES", true, null);
               series.addAll(vSeries);
            }
         }
         else
         {
            if (record.getType().equals("STUDY"))
            {
               Vector vSeries = ((Study)record).getChildrenByType("SERIES", true, null);
               series.addAll(vSeries);
            }
         }
      }

      return series;
   }

   public Vector getStudies()
   {
      while (queryThread != null && queryThread.isAlive())
      {
         try
         {
            queryThread.join(500);
         }
         catch (Exception e) {}
      }

      Vector studies = new Vector();
      // PATIENT records contribute all their STUDY descendants, STUDY records themselves, and
      // other types nothing.
      for (int i = 0; i < items.size(); i++)
      {
         Record record = (Record)items.elementAt(i);
         if (record.getType().equals("PATIENT"))
         {
            Vector vStudies = ((PatientNode)record).getChildrenByType("STUDY", true, null);
            studies.addAll(vStudies);
         }
         else
         {
            if (record.getType().equals("STUDY"))
            {
               studies.addElement(record);
            }
         }
      }

      return studies;
   }

   public void startBurn(Burner burner, ScreenPanel screenPanel)
   {
      // A pending query finishes first so the burn sees its record.
      while (queryThread != null && queryThread.isAlive())
      {
         try
         {
            queryThread.join(500);
         }
         catch (Exception e) {}
      }
      // The task gets this model and the chosen burner, and with this as listener its
      // BURNER_THREAD message clears the references below.
      burnTask = new BurnerThread(viewer, screenPanel, this, burner);
      burnTask.setListener(this);
      burnThread = new Thread(burnTask);
      burnThread.setPriority(Thread.NORM_PRIORITY);
      burnThread.start();
   }

   @Override
   public synchronized void showError(String message)
   {

   }

   @Override
   public synchronized void showMessage(String message)
   {
      // QUERY_THREAD marks the end of the query started in addItem: its record is appended unless
      // already listed, the staged folder is dropped and the query state is cleared so the next
      // addItem can start another query.
      if (message.equalsIgnoreCase("QUERY_THREAD"))
      {
         if (!items.contains(queryResult))
         {
            items.addElement(queryResult);
            deleteTempFolder();
            refreshTable();
         }
         queryResult = null;
         queryHelper = null;
         queryThread = null;
      }
      else
      {
         if (message.equalsIgnoreCase("BURNER_THREAD"))
         {
            burnTask = null;
            burnThread = null;
         }
      }
   }

   // AbstractTableModel stuff
   @Override
   public int getColumnCount()
   {
      // Column 0 shows the record type, column 1 its text.
      return 2;
   }

   @Override
   public int getRowCount()
   {
      return items.size();
   }

   @Override
   public String getColumnName(int column)
   {
      if (column == 0)
         return ServiceLocator.getResources().getString("viewEditMediaContentFrame.contentTable.itemTypeCaption");
      else
         if (column == 1)
            return ServiceLocator.getResources().getString("viewEditMediaContentFrame.contentTable.itemDescrCaption");
         else
            return "";
   }

   @Override
   public Object getValueAt(int row, int column)
   {
      // Each row is one record: column 0 returns getType, column 1 toString, and any other column
      // null.
      Record record = (Record)items.elementAt(row);
      if (record == null)
         return null;

      if (column == 0)
         return record.getType();
      else
         if (column == 1)
            return record.toString();
         else
            return null;
   }
}
