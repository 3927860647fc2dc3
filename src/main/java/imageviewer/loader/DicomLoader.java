/*
 * Coordinates a pool of DownDecoder threads that drain one shared, sorted DataSetList, and turns
 * their callbacks into progress, study and error events. run() loops until its thread is
 * interrupted: startDecoders builds decoderThreadCount decoders on the shared queue,
 * waitForDecoders joins them, and resetCycle clears the batch and shows the errors it collected.
 * addDataSets feeds both queue, which holds work still to do, and activeQueue, which holds the
 * whole batch and is used only for progress. Decoder callbacks arrive on decoder threads; lock3
 * guards the decoders array, each list's own monitor guards its contents, and errorLock guards
 * error numbering.
 */
package imageviewer.loader;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.background2.ClientWillLoadNotifier;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.DebugLog;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.resources.ServiceLocator;

public class DicomLoader extends ObservableWorker
    implements DownDecoderListener
{
  ImageViewer viewer=null;
  private long lastCheck=0;
  private long lastStart=0;
  private long ticks=0;
  private long remainingTicks=0;
  private int loaded=0;
  private int loadedComplete=0;
  private int percentage=0;
  private int totalProgress=0;
  /**
   * Shared with every DownDecoder, which each take work from its head; it is re-sorted after each
   * addition.
   */
  private DataSetList queue=new DataSetList();
  /**
   * Every DataSet of the current batch, including ones already taken from queue; updateProgress
   * sums over it.
   */
  private DataSetList activeQueue=new DataSetList();
  /**
   * Study currently announced to LoaderListeners through onSeriesAdded; onSeries replaces it only
   * once no decoder is still working on it.
   */
  private Study currentSeries=null;
  private final Object lock3=new Object();
  private DownDecoder[] decoders=null;
  /**
   * Cached result of the last checkAllIdle(true); onStart clears it so that onClear can detect a
   * busy-to-idle transition.
   */
  private boolean allIdle=true;
  /**
   * HTML fragments appended by onError, wrapped and shown by showErrors at the end of a cycle,
   * then emptied; ErrorDialogTask reads this field directly.
   */
  String errorHtml="";
  private final Object errorLock=new Object();
  private int errorNumber=0;
  private final ArrayList listeners2=new ArrayList();

  /**
   * Last constructed loader, returned by getInstance; null before any construction.
   */
  private static DicomLoader instance=null;

  public DicomLoader(ImageViewer viewer)
  {
    this.viewer=viewer;
    queue.setSorted(true);
    instance=this;
  }

  public static DicomLoader getInstance()
  {
    return instance;
  }

  @Override
  public String getName()
  {
    return "DICOMLoader";
  }

  @Override
  public boolean isBusy()
  {
    return true;
  }

  @Override
  public void cancel()
  {
    // Pending work is dropped first so that decoders find an empty queue; a failure while
    // cancelling one decoder is swallowed so the remaining decoders still get cancelled.
    queue.clearAll();

    try
    {
      synchronized(lock3)
      {
        if(decoders!=null)
        {
          for(int i1=0;i1<decoders.length;i1++)
          {
            try
            {
              if(decoders[i1].getThread()!=null)
              {
                decoders[i1].cancel();
              }
            }
            catch(Throwable tc)
            {
            }
          }
        }
      }
    }
    catch(Throwable ex)
    {
    }
  }

  @Override
  public boolean isCancelled()
  {
    return false;
  }

  /**
   * Reports the milliseconds elapsed since the batch started, as computed in updateProgress,
   * rather than a clock time.
   */
  @Override
  public long getStartTime()
  {
    return ticks;
  }

  /**
   * Returns the estimated remaining milliseconds from updateProgress, which is Long.MAX_VALUE when
   * no estimate is possible.
   */
  @Override
  public long getElapsedTime()
  {
    return remainingTicks;
  }

  /**
   * Returns 100 times the batch size, the maximum that totalProgress is measured against.
   */
  @Override
  public int getProgress()
  {
    return percentage;
  }

  @Override
  public boolean isFinished()
  {
    return true;
  }

  public void addDisplayPanel(LoaderListener listener)
  {
    synchronized(listeners2)
    {
      listeners2.add(listener);
    }
  }


  public void removeDisplayPanel(LoaderListener listener)
  {
    synchronized(listeners2)
    {
      listeners2.remove(listener);
    }
  }


  /**
   * Listener callbacks run on the calling thread while listeners2 stays locked.
   */
  public void notifySeriesAdded(Study date)
  {
    synchronized(listeners2)
    {
      for(int i=0;i<listeners2.size();i++)
      {
        ((LoaderListener)listeners2.get(i)).onSeriesAdded(date);
      }
    }
  }


  public void notifySeriesRemoved(Study date)
  {
    synchronized(listeners2)
    {
      for(int i=0;i<listeners2.size();i++)
      {
        ((LoaderListener)listeners2.get(i)).onSeriesRemoved(date);
      }
    }
  }


  /**
   * Ends a cycle: withdraws the announced study, empties activeQueue, shows the errors collected,
   * fires the finished event and then tells listeners that a new cycle starts. Called from run
   * after all decoders exit, and from onClear when the loader becomes idle.
   */
  public void resetCycle()
  {
    if(currentSeries!=null)
    {
      notifySeriesRemoved(currentSeries);
      currentSeries=null;
    }

    boolean hasErrors;
    synchronized(activeQueue.getList())
    {
      activeQueue.clearAll();

      hasErrors=errorHtml.length()>0;
    }

    if(hasErrors)
    {
      showErrors();
    }

    fireFinishedEvent(this,ServiceLocator.getResources()
        .getString("mainStatusAndProgrPanel.status.downloading"));

    synchronized(listeners2)
    {
      for(int i=0;i<listeners2.size();i++)
      {
        ((LoaderListener)listeners2.get(i)).onCycleStart();
      }
    }
  }


  /**
   * Sent by onStart when a decoder leaves an all-idle state; listeners receive onCycleEnd,
   * followed by a progress event that carries percentage.
   */
  public void notifyStopped()
  {
    synchronized(listeners2)
    {
      for(int i=0;i<listeners2.size();i++)
      {
        ((LoaderListener)listeners2.get(i)).onCycleEnd();
      }
    }

    fireProgressEvent(this,percentage,ServiceLocator.getResources()
        .getString("mainStatusAndProgrPanel.status.downloading"));
  }


  public void notifyError(String t)
  {
    synchronized(listeners2)
    {
      for(int i=0;i<listeners2.size();i++)
      {
        ((LoaderListener)listeners2.get(i)).onError(t);
      }
    }
  }

  /**
   * Removes all work of one study. Entries are dropped from both lists, and decoders on that study
   * cancel their current DataSet. The removal is then repeated to catch entries re-added in the
   * meantime, since DownDecoder.run puts a DataSet back whose isComplete() is true.
   */
  public void cancelPath(String studyUid)
  {
    synchronized(lock3)
    {
      synchronized(queue.getList())
      {
        queue.removeByName(studyUid);
        activeQueue.removeByName(studyUid);
      }

      if(decoders!=null)
      {
        for(int i1=0;i1<decoders.length;i1++)
        {
          decoders[i1].cancelMatching(studyUid);
        }
      }

      synchronized(queue.getList())
      {
        queue.removeByName(studyUid);
        activeQueue.removeByName(studyUid);
      }

      updateProgress(true);
    }
  }


  /**
   * Follows the same two-pass pattern as cancelPath, for every study; decoders abort only their
   * current DataSet through onClear and keep running.
   */
  public void clear()
  {
    synchronized(lock3)
    {
      synchronized(queue.getList())
      {
        queue.clearAll();
        activeQueue.clearAll();
      }

      if(decoders!=null)
      {
        for(int i1=0;i1<decoders.length;i1++)
        {
          decoders[i1].onClear();
        }
      }

      synchronized(queue.getList())
      {
        queue.clearAll();
        activeQueue.clearAll();
      }

      updateProgress(true);
    }
  }


  public void addDataSets(DataSetList dcmQueue)
  {
    synchronized(lock3)
    {
      // The caller's list stays locked while showQueue hands it to a ClientWillLoadNotifier.
      synchronized(dcmQueue.getList())
      {
        showQueue(dcmQueue);
      }
      synchronized(queue.getList())
      {
        // A fresh batch starts only when no decoder is busy and the queue is empty; otherwise the
        // new sets join the running batch and keep its start time and counters.
        if(checkAllIdle(true))
        {
          lastStart=System.currentTimeMillis();
          remainingTicks=0;
          loaded=0;
          loadedComplete=0;
          activeQueue.clearAll();

          synchronized(errorLock)
          {
            errorNumber=0;
          }
        }

        queue.addAllFrom(dcmQueue);
        queue.sortItems();
        // activeQueue is appended to without sorting, because it only feeds the progress sums.
        activeQueue.addAllFrom(dcmQueue);
        updateProgress(true);
      }
    }
  }


  @Override
  public void run()
  {
    thread=Thread.currentThread();
    errorHtml="";
    errorNumber=0;

    DebugLog.log(viewer,"DICOMLoader thread started...");

    boolean keepLoader=true;
    // keepLoader is never cleared, so the loop ends only on interruption; each pass is one cycle
    // with newly created decoders.
    while(keepLoader && !Thread.currentThread().isInterrupted())
    {
      startDecoders();
      waitForDecoders();
      resetCycle();
    }

    DebugLog.log(viewer,"Exiting from loader thread");

    DemoLicense.incrementWarningCount();
  }


  /**
   * Runs on decoder threads, serialized by this object's monitor. Every DataSet counts toward
   * loaded, but only those at load level 9 or higher are handed to the client for processing. A
   * processing failure is recorded through onError, with the file URL prefixed.
   */
  @Override
  public synchronized void onDataSet(DataSet ds)
  {
    loaded++;

    if(ds.getLoadLevel()<9)
    {
      return;
    }

    try
    {
      ViewerSession.getInstance().getClient().process(ds);
    }
    catch(Exception re)
    {
      re.printStackTrace();
      String msg="";
      if(re.getMessage()!=null && !re.getMessage().equals(""))
      {
        msg=ds.getFileUrl()+": "+re.getMessage()+".";
      }
      else
      {
        msg=ds.getFileUrl()+": "+ServiceLocator.getResources()
            .getString("err.dlg.decodingExc.msg");
      }

      onError(msg);
    }
  }

  /**
   * Switches the announced study only when no decoder still reports the old study as its series.
   * Example: with three decoders, two on study B and one still on A, an image of B leaves A
   * announced (count 2, not 3). The switch happens on a later image, once none of them is on A.
   */
  @Override
  public synchronized void onSeries(DicomImage series)
  {
    loadedComplete++;

    if(currentSeries!=null
        && !currentSeries.equals(series.getImageStack().getStudy()))
    {
      int decodersIdle=0;
      for(int i1=0;i1<decoders.length;i1++)
      {
        if(!currentSeries.equals(decoders[i1].getSeries()))
        {
          decodersIdle++;
        }
      }

      if(decodersIdle==decoders.length)
      {
        notifySeriesRemoved(currentSeries);
        notifySeriesAdded(series.getImageStack().getStudy());
        currentSeries=series.getImageStack().getStudy();
      }
    }
    else if(currentSeries==null)
    {
      notifySeriesAdded(series.getImageStack().getStudy());
      currentSeries=series.getImageStack().getStudy();
    }

    // Each image goes to the I/O manager when the viewer has one, whether or not the study
    // switched.
    if(viewer.ioManager!=null)
    {
      viewer.ioManager.enqueue(series);
    }
  }

  /**
   * Progress, status and message callbacks only trigger a throttled recalculation; the values
   * themselves are read from activeQueue.
   */
  @Override
  public void onProgress(DataSet ds,int value,String text)
  {
    refreshProgress();
  }

  @Override
  public void onStatus(DataSet ds,int value,String text)
  {
    refreshProgress();
  }

  @Override
  public void onMessage(DataSet ds,String t)
  {
    refreshProgress();
  }

  /**
   * Called by a decoder that has just run out of work. Comparing the cached idle flag with the
   * recomputed one lets this call run resetCycle when it observes the transition to all-idle, and
   * it does so outside lock3.
   */
  @Override
  public void onClear()
  {
    boolean reset;
    synchronized(lock3)
    {
      boolean idleLastTime=checkAllIdle(false);
      boolean idleNow=checkAllIdle(true); // ook leeg als queue leeg

      // queue was nog niet leeg en wel nu, dan reset
      reset=idleNow && !idleLastTime;
    }

    if(reset)
    {
      resetCycle();
    }
  }

  /**
   * Called by a decoder that takes work after being idle; the cached flag is read before it is
   * cleared, so notifyStopped fires when the loader leaves the all-idle state.
   */
  @Override
  public void onStart()
  {
    synchronized(lock3)
    {
      boolean idleLastTime=checkAllIdle(false);

      allIdle=false;

      if(idleLastTime)
      {
        notifyStopped();
      }
    }
  }

  /**
   * Numbering is post-increment and restarts per batch, so the first two errors read "Error 0" and
   * "Error 1".
   */
  @Override
  public void onError(String t)
  {
    synchronized(errorLock)
    {
      errorHtml=errorHtml+"<b>Error "+errorNumber++
          +"</b>: "+t+"<br><br>";
    }

    notifyError(t);
  }

  /**
   * Builds a new decoders array on each cycle; each decoder's onStart launches its thread at once,
   * so callbacks can arrive before this loop ends.
   */
  private void startDecoders()
  {
    synchronized(lock3)
    {
      decoders=null;
      decoders=new DownDecoder[UserSettings.getInstance().decoderThreadCount];
      for(int i1=0;i1<UserSettings.getInstance().decoderThreadCount;i1++)
      {
        decoders[i1]=new DownDecoder(viewer,queue,i1);
        decoders[i1].addListener(this);
        decoders[i1].onStart();
      }
    }
  }

  /**
   * Polls each thread with one-second joins until it dies; a decoder clears its thread reference
   * when run exits, and that also ends the wait.
   */
  private void waitForDecoders()
  {
    DebugLog.log(viewer,"Waiting for exit of all down-decoder threads...");

    if(decoders!=null && decoders.length!=0)
    {
      for(int i1=0;i1<decoders.length;i1++)
      {
        while(decoders[i1]!=null
            && decoders[i1].getThread()!=null
            && decoders[i1].getThread().isAlive())
        {
          try
          {
            decoders[i1].getThread().join(1000);
          }
          catch(Exception tc)
          {
          }
        }
      }
      DebugLog.log(viewer,"All down-decoder threads exited");
    }
    else
    {
      DebugLog.log(viewer,"All down-decoder threads exited");
    }

  }

  /**
   * Starts a ClientWillLoadNotifier, with the list as its selection, only when a workstation id is
   * configured.
   */
  public void showQueue(DataSetList list)
  {
    if(ServerSettings.getInstance().workstationId
        .length()>0)
    {
      ClientWillLoadNotifier im=
          new ClientWillLoadNotifier();
      im.addSelection(list);
      im.start();
    }
  }

  /**
   * errorHtml is wrapped in html tags before the dialog task reads it through its owner, and is
   * cleared afterwards; exceptions from invokeAndWait are dropped so that the cycle continues.
   */
  private void showErrors()
  {
    errorHtml="<html>"+errorHtml+"</html>";

    try
    {
      // Blocks until the dialog task has run on the Swing event thread. Called by resetCycle
      // after it releases the activeQueue list lock.
      SwingUtilities.invokeAndWait(new ErrorDialogTask(this));
    }
    catch(Exception ex)
    {
    }

    errorHtml="";
  }

  public void refreshProgress()
  {
    updateProgress(false);
  }

  /**
   * Updates the progress bar information
   *
   * @param hard if true update never skipped
   */
  public void updateProgress(boolean hard)
  {
    boolean update=true;
    long curTime=System.currentTimeMillis();

    // ticks is refreshed on every call, including calls that skip the recalculation.
    ticks=curTime-lastStart;

    // Soft updates that come less than one second after the last recalculation are skipped.
    if(curTime-lastCheck<1000)
    {
      update=false;
    }

    if(update || hard)
    {
      synchronized(activeQueue.getList())
      {
        totalProgress=0;
        // Each DataSet is worth 100 points; percentage holds the total, so getProgress reports the
        // maximum, while totalProgress holds the points reached.
        percentage=100*activeQueue.size();
        for(int i=0;i<activeQueue.size();i++)
        {
          DataSet ds=activeQueue.get(i);
          // Sets at load level 2, 5 or 9 and above count as fully done; the others contribute
          // their own loadProgress.
          if(ds.getLoadLevel()!=2
              && ds.getLoadLevel()!=5
              && ds.getLoadLevel()<9)
          {
            totalProgress+=ds.getLoadProgress();
          }
          else
          {
            totalProgress+=100;
          }
        }
      }

      // Example: three sets at 100, 50 and 0 after 6000 ms give totalProgress 150, 40 ms per point
      // and 150 * 40 = 6000 ms remaining. With no progress yet, the product with Double.MAX_VALUE
      // casts to Long.MAX_VALUE, or to 0 for an empty batch.
      double timePerPercentage=java.lang.Double.MAX_VALUE;
      if(totalProgress>0)
      {
        timePerPercentage=(double)ticks/totalProgress;
      }

      remainingTicks=(long)
          ((percentage-totalProgress)* timePerPercentage);

      if(remainingTicks<0)
      {
        remainingTicks=0x7FFFFFFFFFFFFFFFL;
      }

      lastCheck=System.currentTimeMillis();

      // Hard updates from queue changes skip the status event; soft updates from decoder callbacks
      // fire it.
      if(!hard)
      {

        fireStatusEvent(this,totalProgress,
            ServiceLocator.getResources()
                .getString("mainStatusAndProgrPanel.status.downloading"));
      }
    }
  }

  /**
   * With update false, returns the cached flag without reading the decoders. With update true,
   * recomputes it from every decoder's isIdle and from queue emptiness, so a busy decoder over an
   * empty queue still counts as not idle.
   */
  public boolean checkAllIdle(boolean update)
  {
    if(update)
    {
      boolean localAllIdle=true;
      synchronized(lock3)
      {
        if(decoders!=null)
        {
          for(int i1=0;i1<decoders.length;i1++)
          {
            if(!decoders[i1].isIdle())
            {
              localAllIdle=false;
            }
          }
        }
      }
      allIdle=localAllIdle && queue.isEmpty();
    }

    return allIdle;
  }
}
