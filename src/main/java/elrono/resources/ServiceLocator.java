package elrono.resources;

import elrono.cache.BufferPool;
import elrono.cache.RecyclingBufferPool;
import elrono.io.BinaryFetcher;
import elrono.model.OverlayRenderer;
import elrono.model.TileCacheConfig;
import elrono.net.DefaultTransformer;
import elrono.net.Transformer2;

/**
 * Process-wide holders of shared services. The fields are static, so a setter changes the service
 * for every caller. Defaults are created when the class loads.
 */
public class ServiceLocator
{

  protected static LabelResources resources = new LabelResources();
  protected static OverlayRenderer dicomReader = new OverlayRenderer();
  protected static TileCacheConfig tagDictionary = new TileCacheConfig();
  protected static BufferPool pixelOps = new RecyclingBufferPool();
  protected static Transformer2 transformer = new DefaultTransformer();
  /**
   * Starts as null, so encrypted downloads can't be read until a fetcher of their keys is set
   * with setImageFetcher.
   */
  protected static BinaryFetcher imageFetcher = null;
  protected static LoggerBase logger = new LoggerBase();
  protected static SopHandlerFactory sopFactory = new SopHandlerFactory();

  private static final ServiceLocator instance = new ServiceLocator();

  /**
   * The locator as an object, for callers that look labels up through it.
   */
  public static ServiceLocator getInstance()
  {
    return instance;
  }

  /**
   * The label of the key from the current resources.
   */
  public String getString(String key)
  {
    return resources.getString(key);
  }

  public static LabelResources getResources()
  {
    return resources;
  }

  public static LoggerBase getLogger()
  {
    return logger;
  }
  
  public static SopHandlerFactory getSopFactory()
  {
    return sopFactory;
  }

  public static OverlayRenderer getDicomReader()
  {
    return dicomReader;
  }

  public static TileCacheConfig getTagDictionary()
  {
    return tagDictionary;
  }

  public static BufferPool getPixelOps()
  {
    return pixelOps;
  }
  
  /**
   * The pool of pixel buffers (the same as getPixelOps).
   */
  public static BufferPool getBufferPool()
  {
    return pixelOps;
  }

  public static Transformer2 getTransformer()
  {
    return transformer;
  }

  /**
   * The service that maps remote URLs to local cached files (the transformer).
   */
  public static Transformer2 getUrlResolver()
  {
    return transformer;
  }
  
  public static BinaryFetcher getImageFetcher()
  {
    return imageFetcher;
  }

  public static void setResources(LabelResources r)
  {
    resources = r;
  }
  
  public static void setImageFetcher(BinaryFetcher fetcher)
  {
    imageFetcher = fetcher;
  }

  public static void setDicomReader(OverlayRenderer dr)
  {
    dicomReader = dr;
  }
  
  /**
   * The default logger is the do-nothing LoggerBase. Install a subclass such as ConsoleLogger to
   * get any output.
   */
  public static void setLogger(LoggerBase l)
  {
    logger = l;
  }

}
