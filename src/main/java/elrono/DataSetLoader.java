package elrono;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.image.decode.PixelDataDecoder2;
import elrono.model.SeriesCollection;
import elrono.model.PlaceholderExporter;
import elrono.report.ContentNode;

/**
 * Handles loading of DICOM DataSets and keeping an index of types
 * of files that have been loaded. <br><br>
 *
 */
public class DataSetLoader
{

  /**
   * The five handlers are created once per loader and each is given this loader. process() sends
   * each DataSet to at most one of them, chosen by its kind.
   */
  private final SeriesCollection pixelHandler;
  private final elrono.model2.PresentationRegistry seriesHandler;
  private final elrono.report.KeyObjectRegistry reportHandler;
  private final elrono.overlay.PresentationStateList waveformHandler;
  private final elrono.report.ContentNodeRegistry structuredReportHandler;
  
  // The client's background activity: its pending jobs and its three workers
  private final elrono.image.parallel.FutureGroup jobQueue = new elrono.image.parallel.FutureGroup();
  private final ClientWorker retrieveWorker = new ClientWorker("retrieve");
  private final ClientWorker storeWorker = new ClientWorker("store");
  private final ClientWorker prefetchWorker = new ClientWorker("prefetch");

  private long accessCount = 0;
  /**
   * Maps a key string to a WeakReference to its lock object. An entry stays usable only while some
   * caller still holds that object.
   */
  private final HashMap cache = new HashMap();
  
  public DataSetLoader()
  {
    pixelHandler = new SeriesCollection(this);
    seriesHandler = new elrono.model2.PresentationRegistry(this);
    reportHandler = new elrono.report.KeyObjectRegistry(this);
    waveformHandler = new elrono.overlay.PresentationStateList(this);
    structuredReportHandler = new elrono.report.ContentNodeRegistry(this);
  }

  /**
   * Processes a given DataSet.
   *
   * @param ds A DataSet to process.
   * @throws elrono.exception.LoadException
   */
  public void process(DataSet ds) throws elrono.exception.LoadException
  {
    // Order matters because the first matching test wins. isSupportedImage is tested before
    // isImage, so the isImage branch only sees images that have no supported decoder.
    if (ds.isPresentationState())
    {
      elrono.model2.PresentationState2 ps = new elrono.model2.PresentationState2(ds);
      ps.load();
      seriesHandler.register(ps);
    }
    else if(ds.getSopClassUid().equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.50"))
    {
      ContentNode srNode = new ContentNode(ds);
      srNode.loadFromDataSet();
      structuredReportHandler.registerNode(srNode);
    }
    else if (ds.isDocument())
    {
      elrono.report.ReportBuilder builder = new elrono.report.ReportBuilder(ds);
      builder.loadFromDataSet();
      
      DicomImage di = null;
      
      elrono.image.decode.DocumentImageRenderer documentDecoder = null;
      // The decoder is looked up and created under the DataSet's lock. Two threads processing the
      // same DataSet then share one decoder instead of each installing its own.
      synchronized (ds.getLock())
      {
        // Any decoder already stored on a document DataSet must be a DocumentImageRenderer, or
        // this cast throws ClassCastException.
        documentDecoder = (elrono.image.decode.DocumentImageRenderer) ds.getDecoder();
        if (documentDecoder == null)
        {
          documentDecoder = new elrono.image.decode.DocumentImageRenderer();
          documentDecoder.setDataSet(ds);
          ds.setDecoder(documentDecoder);
        }
      }

      // The image always starts as a single frame at index 0.
      di = new DicomImage(ds);

      di.setRenderer(getPixelHandler());
      di.setStackIndex(0);
      di.load();
      di.setImageType(1);
      // The renderer's representation must be a PlaceholderExporter. The loaded report builder is
      // attached to it.
      PlaceholderExporter pixelRep = (PlaceholderExporter) di.getColorPalette();
      pixelRep.setSource(builder);
      
      if ( di != null )
        ds.setImage(di);
        
      if ( di != null )
        pixelHandler.openImage(di);
    }
    else if (ds.isWaveform())
    {
      elrono.overlay.OverlayFilter wtf = new elrono.overlay.OverlayFilter(ds);
      wtf.load();
      waveformHandler.add(wtf);
    }
    else if (ds.isDeferredImage() || ds.isDeferredDocument())
    {
      // Nothing to do for these.
    }
    else if ( ds.isKeyObject())
    {
      elrono.report.KeyObjectDocument wtf = new elrono.report.KeyObjectDocument(ds);
      wtf.loadFromSource();
      reportHandler.addIfAbsent(wtf);
    }
    else if (ds.isSupportedImage())
    {
      DicomImage di = null;
      
      PixelDataDecoder2 decoder2 = null;
      synchronized (ds.getLock())
      {
        decoder2 = ds.getDecoder();
        if (decoder2 == null)
        {
          decoder2 = PixelDataDecoder2.createDecoder(ds);
          decoder2.setDataSet(ds);
          ds.setDecoder(decoder2);
        }
      }
      
      di = new DicomImage(ds);

      di.setRenderer(getPixelHandler());
      di.setStackIndex(0);
      di.load();
      di.setImageType(1);
      
      if ( di != null )
        ds.setImage(di);
      
      // This element is removed only after the decoder has been created and initialised from the
      // DataSet.
      ds.removeElement("0042,0011");
      
      if ( di != null )
        pixelHandler.openImage(di);

    }
    else if ( ds.isImage() )
    {
      // An image with pixel data but no supported decoder is accepted, yet registered with no
      // handler. Without pixel data the load fails.
      if ( ds.getElement("7FE0,0010") == null )
      {
        throw new elrono.exception.LoadException("File " + ds.getFileName() + " is an image but has no Pixel Data. Skipping...");
      }
    }
    // Free the pixel data, if any.
    ds.removeElement("7FE0,0010");
  }

  // -------------------------------------------------------------------------
  // Accessor methods
  // -------------------------------------------------------------------------
  
  /**
   * Provides access to an instance of a SeriesCollection.
   * @return An instance of a SeriesCollection.
   */
  public SeriesCollection getPixelHandler()
  {
    return pixelHandler;
  }
  
  /**
   * Provides access to an instance of a elrono.model2.PresentationRegistry.
   * @return An instance of a elrono.model2.PresentationRegistry.
   */
  public elrono.model2.PresentationRegistry getSeriesHandler()
  {
    return seriesHandler;
  }
  
  /**
   * Provides access to an instance of a elrono.report.KeyObjectRegistry.
   * @return An instance of a elrono.report.KeyObjectRegistry.
   */
  public elrono.report.KeyObjectRegistry getReportHandler()
  {
    return reportHandler;
  }
  
  /**
   * Provides access to an instance of a elrono.overlay.PresentationStateList.
   * @return An instance of a elrono.overlay.PresentationStateList.
   */
  public elrono.overlay.PresentationStateList getWaveformHandler()
  {
    return waveformHandler;
  }
  
  /**
   * Provides access to an instance of a elrono.report.ContentNodeRegistry.
   * @return An instance of a elrono.report.ContentNodeRegistry.
   */
  public elrono.report.ContentNodeRegistry getStructuredReportHandler()
  {
    return structuredReportHandler;
  }
  
  /**
   * Returns a shared lock object for the given key.
   * 
   * @param key the key to look up.
   * @return the object to use for synchronization.
   */
  public Object intern(String key)
  {
    // While any caller still references the object for a key, the same object is returned. Once it
    // is collected, a new one is created and stored. Synchronizing on the result is therefore
    // shared only among current holders.
    Object ret = null;
    synchronized (this.cache)
    { 
      this.accessCount++;
      // Every 1000th call (1000, 2000, ...) sweeps out entries whose referents have been
      // collected, so dead keys do not pile up in the map.
      if (this.accessCount % 1000 == 0L)
        this.evictCollected();

      WeakReference wr = (WeakReference) this.cache.get(key);
      if (wr != null)
      {
        ret = wr.get();
        if (ret != null)
          return ret;
      }
      ret = new Object();
      wr = new WeakReference(ret);
      this.cache.put(key, wr);
      return ret;
    }
  }
  
  /**
   * Removes cache entries whose objects have been garbage-collected.
   */
  private void evictCollected()
  {
    // intern calls this while already holding the cache lock, and Java monitors are reentrant.
    // Removal goes through the iterator so that iteration does not throw
    // ConcurrentModificationException.
    synchronized (this.cache)
    {
      for (Iterator it = this.cache.keySet().iterator(); it.hasNext();)
      {
        String key = (String) it.next();
        if (((WeakReference) this.cache.get(key)).get() == null)
          it.remove();
      }
    }
  }
  
  /**
   * Invalidates produced objects for the given identifier.
   * 
   * @param id the identifier to invalidate.
   */
  public void invalidate(String id)
  {
    // The id is passed to every handler. Each one handles the call independently.
    getPixelHandler().removeSeriesByKey(id);
    getSeriesHandler().removeBySeriesUid(id);
    getWaveformHandler().invalidate(id);
    getReportHandler().removeByStudyUid(id);
    getStructuredReportHandler().removeNodesByKey(id);
  }

  public elrono.image.parallel.FutureGroup getJobQueue()
  {
    return jobQueue;
  }

  public ClientWorker getRetrieveWorker()
  {
    return retrieveWorker;
  }

  public ClientWorker getStoreWorker()
  {
    return storeWorker;
  }

  public ClientWorker getPrefetchWorker()
  {
    return prefetchWorker;
  }
}
