package imageviewer.settings;

/**
 * Implemented by objects needing to be notified of settings changes
 * 
 */
public interface SettingsObserver
{
	/**
	 * Inform observers that settings have changed
	 */
	public void settingsChanged(ServerSettings settings);
}
