/*
 * Callback pair for reporting either an error text or a plain message.
 */
package imageviewer.error;

public interface MessageSink {
	public void showError(String message);
	public void showMessage(String message);
}
