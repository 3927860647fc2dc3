/*
 * Holds the image cache choice (memory cache or a cache folder), the folder path and a debug-file
 * flag. It tells weakly held CacheSettingsListener objects when the policy or the path changes,
 * and the setters fire only when the value really differs. saveTo and loadFrom map the three
 * values to child elements, and they write and read the folder path only under the folder policy.
 * Switching to the memory policy resets the path to a unique file name under the Java temp
 * directory, which is built once at construction.
 */
package imageviewer.hanging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import elrono.util.StringReplacer;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CacheSettings {

    /**
     * Built once in the constructor and never reassigned: java.io.tmpdir + "/" + "LocalEye_" + a
     * unique id + ".tmp", so a tmpdir of "/tmp" gives "/tmp/LocalEye_<id>.tmp". setCachePolicy
     * copies it back into cacheFolderPath.
     */
    private String defaultCachePath;
    /**
     * Meant to hold I_USE_MEMORY_CACHE (0) or I_USE_CACHE_FOLDER (1). setCachePolicy stores any
     * other int as given.
     */
    private int cachePolicy;
    private String cacheFolderPath;

    /**
     * Saved and loaded with the other settings, but changing it fires no listener event.
     */
    private boolean debugFileEnabled = false;



    public CacheSettings() {
        defaultCachePath =
                System.getProperty( CacheSettings.CACHE_SETTINGS_TEMP_DIR_PROPERTY) +
                        "/" +
                        CacheSettings.CACHE_SETTINGS_TEMP_DIR_PREFIX + StringReplacer.createUniqueId() + ".tmp";

        // New settings start on the memory cache, with the folder path equal to the default path.
        cachePolicy = CacheSettings.I_USE_MEMORY_CACHE;
        cacheFolderPath = defaultCachePath;
    }




    /**
     * Entries are WeakReferences, so registering does not keep a listener alive. removeListener
     * and fireSettingsChanged prune cleared entries, and all access synchronizes on this list.
     */
    protected final ArrayList listeners = new ArrayList();

    public void addListener( final CacheSettingsListener listener) {
        synchronized ( listeners) {
            listeners.add( new WeakReference( listener));
        }
    }

    // removes the given listener and drops cleared references on the way
    public void removeListener( final CacheSettingsListener listener) {
        // The lock is taken for each step, not for the whole scan. Index i moves on only past a
        // live entry that does not match, because removing at i shifts the next entry into i. Only
        // the first equal listener is removed, and cleared entries after it stay until a later
        // scan.
        boolean whileNxt = true;
        int i = 0;
        while ( whileNxt) {
            synchronized ( listeners) {
                if ( i < listeners.size()) {
                    final WeakReference ref = (WeakReference)listeners.get( i);
                    final CacheSettingsListener lstn = (CacheSettingsListener)ref.get();
                    if ( lstn != null) {
                        if ( lstn.equals( listener)) {
                            listeners.remove( i);
                            whileNxt = false;
                            continue;
                        }
                        i++;
                    }
                    else {
                        listeners.remove( i);
                    }
                }
                else whileNxt = false;
            }
        }
    }


    // listeners are notified outside the lock
    public void fireSettingsChanged( final CacheSettings sender) {

        // Each step fetches one entry under the lock and calls it after releasing the lock, so a
        // listener may add or remove listeners from inside its callback. The local lstn holds a
        // strong reference for the length of the call.
        boolean whileNxt = true;
        int i = 0;
        while ( whileNxt) {
            CacheSettingsListener lstn = null;
            synchronized ( listeners) {
                if ( i < listeners.size()) {
                    final WeakReference ref = (WeakReference)listeners.get( i);
                    lstn = (CacheSettingsListener)ref.get();
                    // A cleared entry is removed in place and i stays put, so the following entry
                    // is visited on the next step.
                    if ( lstn != null)
                        i++;
                    else
                        listeners.remove( i);
                }
                else whileNxt = false;
            }
            if ( lstn != null)
                lstn.settingsChanged( sender);
        }
    }



    public String getDefaultCachePath() {
        return defaultCachePath;
    }

    public int getCachePolicy() {
        return cachePolicy;
    }

    public String getCacheFolderPath() {
        return cacheFolderPath;
    }



    public void setCachePolicy( final int newValue) {
        // Setting the current policy again does nothing and fires nothing.
        if ( cachePolicy != newValue) {
            cachePolicy = newValue;
            // Switching to the memory cache discards any custom folder path. Switching to the
            // folder policy keeps whatever path is current.
            if ( cachePolicy == CacheSettings.I_USE_MEMORY_CACHE)
                cacheFolderPath = defaultCachePath;

            fireSettingsChanged( this);
        }
    }

    public void setCacheFolderPath( final String newPath) {
        // StringUtil.areEqual decides whether the path changed. An equal path fires no event.
        if ( ! StringUtil.areEqual( cacheFolderPath, newPath)) {
            cacheFolderPath = newPath;

            fireSettingsChanged( this);
        }
    }

    
    public void setDebugFileEnabled( final boolean newValue) {
        debugFileEnabled = newValue;
    }

    
    
    
    private static final String CACHE_SETTINGS_SAVETO_TAG_TMP_DIR_POLICY = "CachePolicy";
    private static final String CACHE_SETTINGS_SAVETO_TAG_TMP_DIR_PATH = "CacheFolderPath";
    private static final String CACHE_SETTINGS_SAVETO_TAG_DEBUG_FILE = "DebugFileEnabled";
    
    public void saveTo(final Document doc, final Element elem) {
        XmlUtil.appendElement( doc, elem, CACHE_SETTINGS_SAVETO_TAG_TMP_DIR_POLICY, "" + cachePolicy);
        // The path is written only under the folder policy, which matches the condition loadFrom
        // uses to read it.
        if ( cachePolicy == CacheSettings.I_USE_CACHE_FOLDER)
            XmlUtil.appendElement( doc, elem, CACHE_SETTINGS_SAVETO_TAG_TMP_DIR_PATH, cacheFolderPath);

        XmlUtil.appendElement( doc, elem, CACHE_SETTINGS_SAVETO_TAG_DEBUG_FILE, "" + debugFileEnabled);
    }
    
    public void loadFrom(final Node node) {
        // The policy is applied first because setCachePolicy to memory resets the path, and the
        // current values are passed as fallbacks for missing elements. Loading policy 1 together
        // with a new path can fire two settingsChanged events, one from each setter.
        setCachePolicy( XmlUtil.readInt( node, CACHE_SETTINGS_SAVETO_TAG_TMP_DIR_POLICY, cachePolicy));
        if ( cachePolicy == CacheSettings.I_USE_CACHE_FOLDER)
            setCacheFolderPath( XmlUtil.readString( node, CACHE_SETTINGS_SAVETO_TAG_TMP_DIR_PATH, cacheFolderPath));

        setDebugFileEnabled( XmlUtil.readBoolean( node, CACHE_SETTINGS_SAVETO_TAG_DEBUG_FILE, debugFileEnabled));
    }

    
    
    static public final String CACHE_SETTINGS_TEMP_DIR_PROPERTY = "java.io.tmpdir";
    static public final String CACHE_SETTINGS_TEMP_DIR_PREFIX = "LocalEye_";

    static public final int I_USE_MEMORY_CACHE = 0;
    static public final int I_USE_CACHE_FOLDER = 1;
}
