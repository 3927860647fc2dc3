/*
 * Downloads a list of URL strings in turn into new files in the client cache folder, reporting
 * status to observers as a worker. run passes itself to Strings.downloadFile so that its
 * ProgressListener callbacks feed in the current file's ratio. Progress counts 100 units per file:
 * getProgress is the total and getProgress2 the part done. cancel sets a flag that the loop checks
 * between files, and interrupts the thread.
 */
package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.DebugLog;
import elrono.util.StringReplacer;
import elrono.net.Strings;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;

public class FilesDownloader extends ObservableWorker implements ProgressListener
{
   private ImageViewer imageViewer = null;

   private long startTime = 0;

   /**
    * Set by cancel from another thread; run clears it when it starts.
    */
   private boolean stopRequested2 = false;

   // Downloaded files processing
   private int totalFiles = 0;
   private int completedFiles = 0;
   /**
    * Holds the ratio last reported by progressChanged for the file in progress; getProgress2 adds
    * it to completedFiles*100.
    */
   private int currentFileProgress = 0;

   private String dotExt = ".dwl";

   private final ArrayList sourceUrls = new ArrayList();
   private final ArrayList downloadedFiles = new ArrayList();


   public FilesDownloader(ImageViewer imageViewer, Collection sourceUrls, String dotExt)
   {
      this.imageViewer = imageViewer;
      this.sourceUrls.addAll(sourceUrls);
      this.totalFiles = this.sourceUrls.size();
      this.dotExt = dotExt;
   }

   @Override
   public String getName()
   {
      return "FilesDownloader";
   }

   @Override
   public boolean isBusy()
   {
      return true;
   }

   @Override
   public void cancel()
   {
      // The flag is set before the interrupt so the loop stops at its next check even if the
      // running download ignores the interrupt; any error while interrupting is ignored.
      stopRequested2 = true;
      try
      {
         Thread tmp = getThread();
         if(tmp != null && tmp.isAlive())
            tmp.interrupt();
      }
      catch(Throwable ignore)
      {}
   }

   @Override
   public boolean isCancelled()
   {
      return stopRequested2;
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

      // This is milliseconds per finished unit. For example, 3 files give 300 units; with 150 done
      // after 3000 ms the factor is 20, so the 150 remaining units estimate 3000 ms. Before any
      // unit is done, MAX_VALUE makes the product saturate to Long.MAX_VALUE, or gives 0 when
      // there are no files.
      double percentDownloadTimeNeeded = Double.MAX_VALUE;
      if(getProgress2() > 0)
         percentDownloadTimeNeeded = (double)getStartTime() / (double)getProgress2();

      result = (long)((double)(getProgress() - getProgress2()) * percentDownloadTimeNeeded);
      if(result < 0)
         result = 0;

      return result;
   }

   @Override
   public int getProgress()
   {
      return (totalFiles * 100);
   }

   public int getProgress2()
   {
      return ((completedFiles * 100) + currentFileProgress);
   }

   @Override
   public boolean isFinished()
   {
      return false;
   }


   @Override
   public void progressStarted(Object sender, int ratio, String message)
   {
      fireStatusEvent(this, getProgress2(), ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.downloading"));
   }

   @Override
   public void progressChanged(Object sender, int ratio, String message)
   {
      // ratio is taken as the finished share of the current file, so it must stay within 0 to 100
      // for getProgress2 to stay within getProgress.
      currentFileProgress = ratio;
      fireStatusEvent(this, getProgress2(), ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.downloading"));
   }

   @Override
   public void progressFinished(Object sender, String text)
   {
      fireStatusEvent(this, getProgress2(), ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.downloading"));
   }


   @Override
   public void run()
   {
      startTime = System.currentTimeMillis();
      thread = Thread.currentThread();
      stopRequested2 = false;

      this.completedFiles = 0;
      this.currentFileProgress = 0;

      try
      {
         fireProgressEvent(this, getProgress(), ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.downloading"));

         for(int i = 0; i < sourceUrls.size() && !isCancelled(); i++)
         {
            String localDirPath = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath();

            final String newDestFile =
               localDirPath + "/" + "DwlFile_" + StringReplacer.createUniqueId() + dotExt;

            DebugLog.log(imageViewer, "Downloading " + (String)sourceUrls.get(i) + "...");

            // Returns whether the file was saved; only then is its path kept in downloadedFiles.
            if(Strings.downloadFile((String)sourceUrls.get(i),
                  newDestFile, this, 0, 100,
                  ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.downloading"),
                  this, null))
            {
               downloadedFiles.add(newDestFile);
            }

            // The file is counted whether or not the download succeeded, so progress still reaches
            // the total when a URL fails.
            completedFiles++;
         }
      }
      finally
      {
         // Fires on cancel and when an exception leaves the loop, so observers still see the end.
         fireFinishedEvent(this, ServiceLocator.getResources().getString("mainStatusAndProgrPanel.status.downloading"));
      }
   }

}
