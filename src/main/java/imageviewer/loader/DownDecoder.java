/*
 * Downloads and decodes DataSets taken from a DataSetList shared with other decoders, each on its
 * own thread started by onStart. run() blocks until work arrives and passes the head DataSet to
 * downloadUrl. downloadUrl opens the resolved URL and decodes it either as one DICOM stream or
 * entry by entry from a zip; run then re-queues the DataSet when isComplete() is true afterwards.
 * The decoder is its own progress, read and data-set listener, so decoding callbacks update the
 * current DataSet's loadProgress and are relayed to DownDecoderListeners. current, zipMode,
 * bytesDone and the entry sizes are per-DataSet state, written by the decoder thread and read in
 * those callbacks.
 */
package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import elrono.progress.AuthCallback;
import elrono.progress.ProgressListener;
import elrono.callback.ReadCallback;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dataset.DataSetListener;
import elrono.exception.LoadException;
import elrono.fileio.FileUtil;
import elrono.fileio.RecordingInputStream;
import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.net.DefaultTransformer;
import elrono.net.Connection;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.StringReplacer;
import elrono.util.StringUtil;

public class DownDecoder implements Runnable,DataSetListener,ReadCallback,ProgressListener,AuthCallback
{
  private ImageViewer imageViewer=null;
  /**
   * Shared with the other decoders and the owning loader; its list monitor guards re-adding and
   * sorting.
   */
  private DataSetList dataSetQueue=null;
  /**
   * Study of the last image this decoder produced, cleared when it goes idle; DicomLoader.onSeries
   * compares against it.
   */
  private Study currentSeries=null;

  /**
   * True while the decoder waits for work; only a change of this flag triggers notifyCleared or
   * notifyStarted.
   */
  private boolean idle=true;
  private int index=0;
  private boolean stopRequested=false;
  private Thread thread=null;
  /**
   * DataSet being processed, and null while waiting; onClear and cancelMatching read it from other
   * threads.
   */
  private DataSet current=null;
  /**
   * 999999999 means no maximum is known yet, and progressChanged ignores updates while it holds.
   * downloadUrl sets it to 0 and progressStarted then sets the real maximum.
   */
  private int totalItems=999999999;
  /**
   * Set by downloadUrl while a zip is decoded, and reset in its finally block.
   */
  private boolean zipMode=false;
  /**
   * Compressed bytes of zip entries already finished; the zip progress formula starts from this
   * base.
   */
  private long bytesDone=0;
  private long compressedSize=0,uncompressedSize=0;

  private final ArrayList listeners=new ArrayList();
  /**
   * Static, so local-file reads are serialized across all decoder instances.
   */
  private static final Object decodeLock=new Object();


  public DownDecoder(ImageViewer imageViewer, DataSetList dataSetQueue,
                     int index)
  {
    this.imageViewer=imageViewer;
    this.dataSetQueue=dataSetQueue;
    this.index=index;
  }


  public void addListener(DownDecoderListener listener)
  {
    synchronized(listeners)
    {
      listeners.add(listener);
    }
  }


  /**
   * Records the study before telling listeners, so a listener that calls getSeries already sees
   * the new study.
   */
  public void onSeries(DicomImage i)
  {
    currentSeries=i.getImageStack().getStudy();
    synchronized(listeners)
    {
      for(int i1=0;i1<listeners.size();i1++)
        ((DownDecoderListener)listeners.get(i1)).onSeries(i);
    }
  }

  public void onDataSet(DataSet d)
  {
    synchronized(listeners)
    {
      for(int i1=0;i1<listeners.size();i1++)
        ((DownDecoderListener)listeners.get(i1)).onDataSet(d);
    }
  }

  public void notifyProgress(int i,String msg)
  {
    synchronized(listeners)
    {
      for(int i1=0;i1<listeners.size();i1++)
        ((DownDecoderListener)listeners.get(i1)).onProgress(current,i,msg);
    }
  }

  public void notifyStatus(int i,String msg)
  {
    synchronized(listeners)
    {
      for(int i1=0;i1<listeners.size();i1++)
        ((DownDecoderListener)listeners.get(i1)).onStatus(current,i,msg);
    }
  }


  /**
   * Relays to onMessage rather than onError, so progressFinished texts reach the loader as
   * progress refreshes and stay out of its error list.
   */
  public void onError(String t)
  {
    synchronized(listeners)
    {
      for(int i=0;i<listeners.size();i++)
        ((DownDecoderListener)listeners.get(i)).onMessage(current,t);
    }
  }


  /**
   * Clears the study first, so DicomLoader sees this decoder as off every study once it goes idle.
   */
  public void notifyCleared()
  {
    currentSeries=null;
    synchronized(listeners)
    {
      for(int i=0;i<listeners.size();i++)
        ((DownDecoderListener)listeners.get(i)).onClear();
    }
  }


  public void notifyStarted()
  {
    synchronized(listeners)
    {
      for(int i=0;i<listeners.size();i++)
        ((DownDecoderListener)listeners.get(i)).onStart();
    }
  }


  public void notifyError(String msg)
  {
    synchronized(listeners)
    {
      for(int i=0;i<listeners.size();i++)
        ((DownDecoderListener)listeners.get(i)).onError(msg);
    }
  }


  /**
   * Acts only outside zip mode and with modified server settings: when the queue head has a lower
   * revision than the remote DataSet being loaded, the current network stream is flushed. The
   * queue lock keeps the head stable during the comparison.
   */
  @Override
  public void onChanged(DataSet ds)
  {
    if(ServerSettings.getInstance().isModified() && !zipMode)
    {
      synchronized(dataSetQueue.getList())
      {
        if(!dataSetQueue.isEmpty())
        {
          DataSet firstInQueue=dataSetQueue.get(0);
          if(current!=null && firstInQueue!=null && !Strings.isLocalUrl(
              current.getFileUrl())
              && current.getRevision()>firstInQueue.getRevision())
          {
            current.flushNetworkStream();
          }
        }
      }
    }
  }


  @Override
  public void onExported(DataSet ds,File f)
  {

  }


  @Override
  public void onDataSetLoaded(DataSet ds)
  {
    onDataSet(ds);
  }


  /**
   * A missing document root is resolved from the session cache before the pixel handler opens the
   * image; listeners receive the opened image, not the argument.
   */
  @Override
  public void onImageAdded(DicomImage img)
  {
    if(img.getDataSet().getDocumentRoot()==null)
    {
      img.getDataSet().setDocumentRoot(img.getDataSet()
          .resolveDocumentRoot(ViewerSession.getInstance()
              .getCache()));
    }

    DicomImage s=ViewerSession.getInstance().getClient().getPixelHandler().openImage(
        img);
    onSeries(s);
  }


  @Override
  public void onImageUpdated(DicomImage img)
  {

  }


  /**
   * Marks the current DataSet fully loaded and relays the text through onError.
   */
  @Override
  public void progressFinished(Object sender,String msg)
  {
    if(current!=null)
    {
      current.setLoadProgress(100);
    }

    onError(msg);
  }

  /**
   * maximum replaces the sentinel, or the 0 set by downloadUrl; from downloadUrl it is the
   * connection's total size.
   */
  @Override
  public void progressStarted(Object sender,int maximum,String text)
  {
    totalItems=maximum;
    if(current!=null)
    {
      current.setLoadProgress(0);
    }

    notifyProgress(maximum,text);
  }

  @Override
  public void progressChanged(Object sender,int value,String text)
  {
    if(current!=null && value>=0 && totalItems!=999999999)
    {
      //This is an integer, so double versions are used internally
      if(zipMode)
      {
        // Zip example: totalItems 1000, bytesDone 400, entry compressed 200 and uncompressed 800,
        // value 400 gives 100 * (0.4 + 0.2 * 0.5) + 0.5 = 50.5, stored as 50. This is the finished
        // entries plus the compressed share of this entry, scaled by how much of it is
        // decompressed.
        int newProgress=(int)( 100* ( (double)bytesDone/totalItems
            +(double)compressedSize/totalItems
            * ((double)value/uncompressedSize)) + .5);

        current.setLoadProgress(newProgress);
      }
      else
      {
        // Example: value 250 of 1000 gives 25.5, stored as 25; adding 0.5 before truncation rounds
        // to the nearest percent.
        int newProgress=(int)( (100 *((double)value/totalItems)) + .5);
        current.setLoadProgress(newProgress);
      }
    }

    // Status is relayed even when no progress is applied.
    notifyStatus(value,text);
  }

  public Study getSeries()
  {
    return currentSeries;
  }

  @Override
  public void run()
  {
    stopRequested=false;
    // Assigned again here, because onStart assigned it before the thread ran; it is cleared at
    // exit, so getThread then returns null.
    thread=Thread.currentThread();
    DebugLog.log(imageViewer,"Downloader #"+index+" started");
    while(!stopRequested && !Thread.currentThread().isInterrupted())
    {
      // removeFirst gives null on an empty queue; the idle transition is reported once, before
      // blocking in waitForItems.
      current=dataSetQueue.removeFirst();
      while(current==null && !stopRequested)
      {
        if(!idle)
        {
          idle=true;
          notifyCleared();
        }

        dataSetQueue.waitForItems();
        current=dataSetQueue.removeFirst();
      }

      if(idle)
      {
        idle=false;
        notifyStarted();
      }

      // current can be null here only when a stop was requested while waiting.
      if(current!=null)
      {
        DebugLog.log(imageViewer,"DICOMDownDecoder #"+index+
            ": dequeued DataSet "+current+"...");
        LoggerHolder.getInstance().getLogger()
            .info(
                "DICOMDownDecoder #"+index+": dequeued DataSet "
                    +current.getSopInstanceUid()+"...");
        // Registering for the whole download routes onChanged and load callbacks to this decoder;
        // the registration is removed after the try.
        current.addListener(this);

        try
        {
          downloadUrl(this,ServiceLocator.getResources()
              .getString("mainStatusAndProgrPanel.status.downloading"));
          LoggerHolder.getInstance().getLogger()
              .info(
                  "DICOMDownDecoder #"+index+": finished down-decoding DataSet "
                      +current.getSopInstanceUid()+".");
          // A DataSet still reporting isComplete goes back into the queue and is re-sorted; a
          // later pass in downloadUrl opens it at its read offset.
          if(current.isComplete())
          {
            synchronized(dataSetQueue.getList())
            {
              dataSetQueue.add(current);
              dataSetQueue.sortItems();
            }
          }
        }
        catch(Exception re)
        {
          // Failed sets are still marked at 100 and level 5 with their waiters woken, so threads
          // waiting on them resume.
          re.printStackTrace();
          current.setLoadProgress(100);
          current.setLoadLevel(5);
          current.wakeWaiters();

          if(!stopRequested && current.getLoadLevel()!=3)
          {
            String msg="";
            if(re.getMessage()!=null && !re.getMessage().equals(""))
            {
              msg=current.getFileUrl()+": "+re.getMessage()+".";
            }
            else
            {
              msg=current.getFileUrl()+": "+ServiceLocator.getResources()
                  .getString("err.dlg.decodingExc.msg");
            }

            notifyError(msg);
          }
        }

        current.removeListener(this);
      }
    }

    thread=null;
    DebugLog.log(imageViewer,"Downloader #"+index+" exited");
  }

  /**
   * Returns false when cancelled. A LoadException is rethrown, and any other exception is wrapped
   * as a LoadException with its class name; either way progressFinished is called first.
   */
  private boolean downloadUrl(ProgressListener listener,String msg)
      throws LoadException
  {

    String entry=current.getSopInstanceUid();
    URL theUrl=null;
    Object remoteEntryLock=null;

    // The client turns the SOP instance UID into the lock object, so decoders handling the same
    // UID synchronize on what it returns; an empty UID gets a private lock and no exclusion.
    if(entry.length()>0)
    {
      remoteEntryLock=ViewerSession.getInstance().getClient().intern(entry);
    }
    else
    {
      remoteEntryLock=new Object();
    }

    Connection in=null;
    RecordingInputStream inputStream=null;
    ZipInputStream zipStream=null;

    synchronized(remoteEntryLock)
    {
      try
      {
        // Replaces the sentinel, so progressChanged applies progress from here on for this DataSet.
        totalItems=0;
        bytesDone=0;

        String fileUrl=current.getFileUrl();
        URL baseUrl=new URL(null,fileUrl);
        int transformSopInstanceCount=1;
        if(current.getStreamState()==0)
        {
          transformSopInstanceCount=999;
        }

        theUrl=ServiceLocator.getTransformer()
            .resolveUrl(baseUrl,current.getSopInstanceUid(),
                transformSopInstanceCount);

        // Complete sets resume at their read offset; the others are fetched from the start.
        if(current.isComplete())
        {
          in=Strings.openAt(theUrl.toString(),
              current.getReadOffset());
        }
        else
        {
          in=Strings.open(theUrl.toString());
        }

        URL resolvedUrl=in.getUrl();

        // The URL reported by the connection replaces the stored one; the zip suffix check below
        // also uses it.
        current.setFileUrl(resolvedUrl.toString());

        if(listener!=null)
        {
          listener.progressStarted(this,in.getTotalSize(),msg);
        }

        // Zip is detected by either content type or by a .zip or .dcz suffix of the resolved URL.
        // zipMode also disables flushing in onChanged and switches the progressChanged formula.
        if(in.getContentType().equalsIgnoreCase("application/zip")
            || in.getContentType().equalsIgnoreCase("application/x-zip-compressed")
            || in.getUrl().toString().toLowerCase().endsWith(".zip")
            || in.getUrl().toString().toLowerCase().endsWith(".dcz"))
        {
          zipMode=true;
          try
          {
            zipStream=new ZipInputStream(in.getStream());
            decodeZip(current,zipStream,listener);
          }
          finally
          {
            zipStream.close();
            zipStream=null;
          }
        }
        else
        {
          try
          {
            inputStream=new RecordingInputStream(in.getStream());
            decodeStream(current,inputStream,listener);
          }
          finally
          {
            inputStream.close();
            inputStream=null;
          }
        }

        // Only sets that are not complete get progressFinished here; a complete set is re-queued
        // by run.
        if(!current.isComplete())
        {
          if(listener!=null)
          {
            listener.progressFinished(this,msg);
          }
        }

      }
      catch(LoadException re)
      {
        if(listener!=null)
        {
          listener.progressFinished(this,msg);
        }


        throw re;
      }
      catch(Exception re)
      {
        re.printStackTrace();

        if(listener!=null)
        {
          listener.progressFinished(this,msg);
        }

        throw new LoadException(re.getClass().getName()+": "+re.getMessage());
      }
      finally
      {
        // Reset on every exit so the next DataSet starts in stream mode; exceptions from closing
        // the connection are ignored.
        zipMode=false;

        try
        {
          in.close();
        }
        catch(Exception ex2)
        {
        }
        in=null;
      }

      if(isCancelled())
        return false;
      else
        return true;
    }
  }

  public boolean isIdle()
  {
    return idle;
  }

  /**
   * Cancels only the current DataSet's decoding; the thread keeps taking work.
   */
  public void onClear()
  {
    if(current!=null)
    {
      current.cancelDecoding();
    }
  }


  /**
   * Matches by study UID, so only a decoder busy with that study aborts its DataSet.
   */
  public void cancelMatching(String studyUid)
  {
    if(current!=null
        && StringUtil.areEqual(current.getStudyInstanceUid(),
        studyUid))
    {
      // escape current decoding dataset too
      current.cancelDecoding();
    }

  }


  /**
   * Creates and starts a new thread on each call, named DICOMDownDecoder and at normal priority.
   */
  public Thread onStart()
  {
    thread=new Thread(this,"DICOMDownDecoder");
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.start();
    return thread;
  }

  public Thread getThread()
  {
    return thread;
  }

  /**
   * The run loop checks both stopRequested and the interrupt status; the flag alone also ends the
   * inner wait loop.
   */
  @Override
  public void cancel()
  {
    stopRequested=true;
    try
    {
      Thread t=getThread();
      if(t!=null && t.isAlive())
      {
        t.interrupt();
      }
    }
    catch(Throwable tr)
    {
      tr.printStackTrace();
    }
  }

  @Override
  public boolean isCancelled()
  {
    return stopRequested;
  }

  /**
   * Each non-directory entry becomes a new DataSet, named fileUrl/entryName and carrying the
   * parent's user object, decoded from the zip stream positioned at that entry.
   */
  private void decodeZip(DataSet dataSet,ZipInputStream zipStream,
                         ProgressListener listener)
      throws IOException,LoadException
  {
    ZipEntry entry=null;
    int count=0;
    int countMax=0;
    DataSet ds=null;

    while((entry=zipStream.getNextEntry())!=null)
    {
      // Set before decoding so that progressChanged calls during this entry use this entry's sizes.
      uncompressedSize=entry.getSize();
      compressedSize=entry.getCompressedSize();
      if(!entry.isDirectory())
      {
        ds=new DataSet(dataSet.getFileUrl()+"/"
            +entry.getName(),true);
        ds.setUserObject(dataSet.getUserObject());
        try
        {
          decodeStream(ds,new RecordingInputStream(zipStream),
              listener);
        }
        finally
        {
          // Clears the entry DataSet's input stream whether or not decoding failed.
          ds.setInputStream((RecordingInputStream)null);
        }
        count++;
      }

      // Counted after the entry, directories included, so the progressChanged zip formula starts the next
      // entry from this total.
      bytesDone+=compressedSize;
      zipStream.closeEntry();
      countMax++;
    }
  }

  /**
   * Picks a target file and reads the DataSet through one of three paths. For a fresh remote
   * download it then moves the temporary file into the cache and registers its URL and path with
   * the transformer.
   */
  private void decodeStream(DataSet ds,RecordingInputStream inputStream,
                            ProgressListener listener)
      throws MalformedURLException,LoadException
  {
    boolean hasLocalFile=false;
    String fileName="";
    DefaultTransformer transformer=(DefaultTransformer)ServiceLocator.getTransformer();
    String localPath=ClientSettings.getInstance().getLocalStoragePrefs()
        .getCacheFolderPath();

    try
    {
      ds.setInputStream(inputStream);

      // Target file: a local URL with a file uses that file; a complete set reuses the name stored
      // earlier through setPassword; a UID longer than three characters gets the cache name plus a
      // unique suffix; otherwise a uniquely named .dcm in the cache folder.
      if(Strings.isLocalUrl(ds.getFileUrl())
          && ds.getFile()!=null)
      {
        hasLocalFile=true;
        DebugLog.log(imageViewer,
            "DICOMDownDecoder #"+index+
                ": down-decoding DICOM file "
                +ds.getFileUrl()+"...");
      }
      else if(ds.isComplete() && ds.getPassword().length()>0)
      {
        fileName= ds.getPassword();
      }
      else if(ds.getSopInstanceUid()
          .length()>3)
      {
        fileName=transformer.cacheFileName(ds
            .getSopInstanceUid(),1,true)+"_"+StringReplacer
            .uniqueSuffix();
      }
      else
      {
        fileName=localPath+"/DcmFile_"+
            StringReplacer.uniqueSuffix()
            +".dcm";
      }

      if(!hasLocalFile)
      {
        DebugLog.log(imageViewer,"DICOMDownDecoder #"+index+
            ": down-decoding DICOM file "
            +ds.getFileUrl()+" --> "+fileName+")...");

        // Absolute locale bestandsnaam onthouden.
        ds.setPassword(fileName);
      }

      // Reads on the stream report to listener, which is what makes progressChanged fire.
      ds.getInputStream().setListener(listener);

      ds.setLoadProgress(0);

      // Local files are read under the static lock; complete sets go through loadFile; the others
      // go through readFileWithCallback without that lock.
      if(Strings.isLocalUrl(ds.getFileUrl()))
      {
        synchronized(decodeLock)
        {
          ds.readFileWithCallback(true,5,
              ClientSettings.getInstance()
                  .getLocalStoragePrefs()
                  .getCacheFolderPath(),
              ViewerSession.getInstance().getClient()
                  .getPixelHandler(),this,true);
        }
      }
      else if(ds.isComplete())
      {
        ds.loadFile(5,
            ClientSettings.getInstance()
                .getLocalStoragePrefs().getCacheFolderPath(),
            ViewerSession.getInstance().getClient()
                .getPixelHandler(),this,true);
      }
      else
      {
        ds.readFileWithCallback(true,5,
            ClientSettings.getInstance()
                .getLocalStoragePrefs().getCacheFolderPath(),
            ViewerSession.getInstance().getClient()
                .getPixelHandler(),this,true);
      }

      ds.closeQuietly();

      // Post-processing is skipped for sets still reported complete and for sets at load level 3.
      if(!ds.isComplete() && ds.getLoadLevel()!=3)
      {
        ds.setLoadProgress(100);
        ds.setLoadLevel(10);
        ds.wakeWaiters();

        // add new file to storage list and replace dataset file with this file
        int sopInstanceCount=1;
        // needsVendorFix switches the cache name and mappings to instance count 0, which also
        // allows the automatic re-queue below.
        if(ds.needsVendorFix())
        {
          sopInstanceCount=0;
        }

        if(!hasLocalFile)
        {
          String cacheFileName=transformer.cacheFileName(ds
              .getSopInstanceUid(),sopInstanceCount,true);
          File cacheFile=new File(cacheFileName);
          File materialized=new File(fileName);

          // Renames into the cache name. If that fails but a cache file exists, the temporary copy
          // is deleted and the existing file used. If both fail, the temporary file stays and
          // setFile isn't called.
          synchronized(ds.getFileLock())
          {
            if(FileUtil.renameFile(fileName,cacheFileName))
            {
              materialized=cacheFile;
              ds.setFile(materialized);
            }
            else if(cacheFile.exists())
            {
              materialized.delete();
              materialized=cacheFile;
              ds.setFile(materialized);
            }
          }


          // Both mappings use materialized, which is the cache file or, after a failed rename, the
          // temporary file.
          ServiceLocator.getTransformer().mapUrl(
              new URL(ds.getFileUrl()),materialized.toURI()
              .toURL());
          ServiceLocator.getTransformer().mapFile(
              ds.getSopInstanceUid(),sopInstanceCount,
              materialized.getAbsolutePath());
        }

        // Under these settings, a vendor-fixed image set is queued again through the main window
        // as a filtered copy, with status refreshed to 1 and every entry offset by 500,000,000.
        if(ServerSettings.getInstance().isReady() &&
            UserSettings.getInstance().isReqImgsAsLossyFirst()
            && UserSettings.getInstance().isReqImgsAsOrigAfterLossyAuto()
            && sopInstanceCount==0
            && ds.isImageStorage())
        {
          DataSetList autoDownQueue=new DataSetList();
          autoDownQueue.add(ds);

          DataSetList copy=autoDownQueue.copyFiltered(false);
          copy.refreshStatus(1);
          copy.offsetAll(500*1000*1000);
          imageViewer.getMainWindow().addDataSets(copy);
        }
      }
    }
    catch(LoadException re)
    {
      // Both failure paths close the stream and mark the set at level 5 with waiters woken before
      // rethrowing, the same end state run sets.
      ds.closeQuietly();
      ds.setLoadProgress(100);
      ds.setLoadLevel(5);
      ds.wakeWaiters();

      throw re;
    }
    catch(Exception re)
    {
      re.printStackTrace();
      ds.closeQuietly();
      ds.setLoadProgress(100);
      ds.setLoadLevel(5);
      ds.wakeWaiters();

      throw re;
    }
  }
}
