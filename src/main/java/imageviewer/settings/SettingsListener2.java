/*
 * Declares six no-argument callbacks for settings-change notification, and implementers must
 * provide all six.
 */
package imageviewer.settings;

public interface SettingsListener2
{
	public void	imageDisplaySettingsChanged();

	public void refLinesSettingsChanged();
	
	public void	measSettingsChanged();

	public void	annotSettingsChanged();
	
	public void	toggleKeyImageActionChanged();

	public void resetActionChanged();
}
