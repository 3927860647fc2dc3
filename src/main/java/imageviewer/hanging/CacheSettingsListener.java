/*
 * Callback that CacheSettings uses to report a change of cache policy or folder path.
 */
package imageviewer.hanging;

public interface CacheSettingsListener {
    public void settingsChanged( CacheSettings sender);
}
