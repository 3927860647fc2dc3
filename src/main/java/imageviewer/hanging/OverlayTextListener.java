/*
 * Callbacks from OverlayTextTableModel: a single HangingProtocolFrame was added or removed, or the
 * list was replaced, cleared or changed in place.
 */
package imageviewer.hanging;

import elrono.cadmarker.HangingProtocolFrame;

public interface OverlayTextListener {
	public void repositoryModified( OverlayTextTableModel sender);

	public void overlayTextAdded( OverlayTextTableModel sender, HangingProtocolFrame overlayText);

	public void overlayTextRemoved( OverlayTextTableModel sender, HangingProtocolFrame overlayText);
}
