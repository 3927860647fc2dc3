package imageviewer.hanging;

/**
 * Callbacks fired when an anonymization flag, integer value or series filter changes.
 */
public interface AnonymizationListener
{
	/**
	 * is called if the flag value changes.<br>
	 * @param newFlag
	 */
	public void onFlagChanged(boolean newFlag);
	
	/**
	 * is called when the int value changes.<br>
	 * @param newValue
	 */
	public void onValueChanged(int newValue);

	/**
	 * is called when the series filter changes.<br>
	 * @param filt
	 */
	public void onRulesChanged(SeriesFilter filt);
}
