/*
 * Callbacks through which KeyObjectRegistry reports added and removed documents.
 */
package elrono.report;

public interface KeyObjectListener {

	public void onAdded(KeyObjectDocument doc);
	
	public void onRemoved(KeyObjectDocument doc);
}
