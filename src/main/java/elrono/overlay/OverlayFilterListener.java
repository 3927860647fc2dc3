/*
 * Callback that PresentationStateList calls for each filter it adds or drops.
 */
package elrono.overlay;

/**
 * Told when an overlay filter is added or removed.
 */
public interface OverlayFilterListener {
	void onFilterAdded(OverlayFilter filter);

	void onFilterRemoved(OverlayFilter filter);
}
