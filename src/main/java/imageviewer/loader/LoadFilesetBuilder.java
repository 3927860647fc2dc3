/*
 * Collects the selected files into a DicomGroup of file URL strings on a worker thread; getFileset
 * reads the result back. An existing entry is added as it is, or, if it is a directory, the
 * regular files that FileUtil.listFiles returns for it are added. A missing entry is reported in a
 * MissingFileDialog passed to GUIUtil.runOnEventThread. cancel sets a volatile flag, interrupts
 * the thread and fires the finished event.
 */
package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.utility.GUIUtil;
import elrono.util.DicomGroup;
import elrono.fileio.FileUtil;
import elrono.resources.ServiceLocator;

import java.io.File;

public class LoadFilesetBuilder extends ObservableWorker
{
   ImageViewer viewer = null;

   private long startTime = 0;

   private volatile boolean stopRequested3 = false;

   private DicomGroup fileset;
   private File[] selectedFiles;

   public LoadFilesetBuilder(ImageViewer viewer, File[] selectedFiles)
   {
      this.viewer = viewer;
      this.selectedFiles = selectedFiles;

      this.fileset = new DicomGroup("");
   }

   public DicomGroup getFileset()
   {
      return fileset;
   }

   @Override
   public String getName()
   {
      return "LoadFilesetBuilder";
   }

   @Override
   public boolean isBusy()
   {
      return true;
   }

   @Override
   public void cancel()
   {
      stopRequested3 = true;
      try
      {
         Thread tmp = getThread();
         if(tmp != null && tmp.isAlive())
            tmp.interrupt();
      }
      catch(Throwable ignore)
      {}
      // The finished event is fired right away, without waiting for run to notice the flag.
      fireFinishedEvent(this, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));
   }

   @Override
   public boolean isCancelled()
   {
      return stopRequested3;
   }

   @Override
   public long getStartTime()
   {
      return System.currentTimeMillis() - startTime;
   }

   @Override
   public long getElapsedTime()
   {
      long result = 0;

      double percentImagesProcessTimeNeeded = Double.MAX_VALUE;
      if(getProcessedCount() > 0)
         percentImagesProcessTimeNeeded = (double)getStartTime() / (double)getProcessedCount();

      // Remaining units times milliseconds per processed unit, clamped at zero.
      result = (long)((double)(getProgress() - getProcessedCount()) * percentImagesProcessTimeNeeded);
      if(result < 0)
         result = 0;

      return result;
   }

   @Override
   public int getProgress()
   {
      return 999999999;
   }

   public int getProcessedCount()
   {
      return 0;
   }

   @Override
   public boolean isFinished()
   {
      return false;
   }

   @Override
   public void run()
   {
      startTime = System.currentTimeMillis();
      thread = Thread.currentThread();

      try
      {
         fireProgressEvent(this, getProgress(), ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));

         // Both loops stop before the next file once cancel sets the flag; the file being added is
         // finished first.
         for(int i = 0; i < selectedFiles.length && !stopRequested3; i++)
         {
            String filePath = "";

            // A selected entry that no longer exists is not added and brings up the missing-file
            // dialog instead.
            if(selectedFiles[i].exists())
            {
               filePath = selectedFiles[i].getAbsolutePath();

               File tmpFile = new File(filePath);
               if(tmpFile.isDirectory())
               {
                  // Only entries that are regular files are added, so subdirectories in the
                  // listing are skipped.
                  File[] files = FileUtil.listFiles(tmpFile, true);
                  for(int j = 0; j < files.length && !stopRequested3; j++)
                  {
                     if(files[j].isFile())
                        fileset.add(files[j].toURI().toURL().toString(), null);
                  }
               }
               else
                  fileset.add(tmpFile.toURI().toURL().toString(), null);
            }
            else
            {
               filePath = selectedFiles[i].getAbsolutePath();

               // report the missing file in a dialog
               GUIUtil.runOnEventThread(new MissingFileDialog(this, filePath), true);
            }
         } // for i
      }
      catch(Exception e)
      {
         // A failure such as a malformed URL ends the scan. Entries added so far stay in fileset,
         // and the finally block still fires the finished event.
         e.printStackTrace();
         return;
      }
      finally
      {
         fireFinishedEvent(this, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.scanning"));
      }
   }
}
