/*
 * Receives notice when a report node is added or removed.
 */
package elrono.report;

public interface ReportListener  {
	public void reportAdded(ContentNode node);
	public void reportRemoved(ContentNode node);
}
