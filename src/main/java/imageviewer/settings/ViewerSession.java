/*
 * Holds one viewer's session objects: a data set loader, an export context, a series list, a media
 * content model, crypto keys and the session info. Each is created during construction. The
 * constructor also stores itself in a static field, so getInstance returns the most recently
 * constructed session, or null before any exists.
 */
package imageviewer.settings;

import imageviewer.ImageViewer;
import imageviewer.background2.OldFileCleaner;
import imageviewer.burn.MediaContentModel;
import imageviewer.hanging.CryptoKeys;
import imageviewer.hanging.SeriesList;
import imageviewer.render.StreamFileLoader;

import java.util.Hashtable;
import java.util.Vector;

import elrono.DataSetLoader;
import elrono.dicom2.ExportContext;
import elrono.util.StringReplacer;

/**
 * Session.
 * 
 */
public class ViewerSession {
    private ImageViewer viewer = null;

	/**
	 * Built by the field initializer, before the constructor body runs, unlike the other parts.
	 */
	private DataSetLoader client = new DataSetLoader();

    private ExportContext cache = null;
    private SeriesList options = null;
    private MediaContentModel display = null;
    /**
     * A Hashtable rejects null keys and values, so callers must not store null here.
     */
    public Hashtable attributes = new Hashtable();
    private Vector listeners = new Vector();

    private long lastAccess = 0;

	private SessionInfo sessionInfo;
    private CryptoKeys store = null;

    public StreamFileLoader viewerConfig;
    public boolean ready = false;
    public boolean closing = false;

    private String name = "";

    /**
     * Overwritten by every constructor call, so the last session created wins.
     */
    private static ViewerSession instance = null;
   
    public ViewerSession(ImageViewer viewer)
    {
    	this.viewer = viewer;

        this.cache = new ExportContext();
        this.options = new SeriesList();
        this.display = new MediaContentModel(viewer);
        this.store = new CryptoKeys();

    	// The id is a fixed prefix followed by a generated suffix; SessionInfo receives empty
    	// strings for its other two arguments.
    	String sessionId = "CliSessID_" + StringReplacer.generateId();
		this.sessionInfo = new SessionInfo("", sessionId, "");
        instance = this;
    }

    public static synchronized ViewerSession getInstance() {
    	return instance;
    }

    public DataSetLoader getClient() {
    	 return client;
    }

    public ExportContext getCache() {
    	return cache;
    }

    /**
     * Delegates to the export context held by this session.
     */
    public void refreshCache()
    {
    	this.cache.refresh();
    }

    public SeriesList getOptions()
    {
    	return options;
    }

    public MediaContentModel getDisplay()
    {
    	return display;
    }


	public SessionInfo getSessionInfo() {
		return this.sessionInfo;
	}

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Listeners are only collected here. The Vector keeps duplicates, so adding the same cleaner
     * twice stores it twice.
     */
    public void addListener(OldFileCleaner listener)
    {
        this.listeners.addElement(listener);
    }
}
