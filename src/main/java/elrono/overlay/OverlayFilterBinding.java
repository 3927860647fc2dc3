/*
 * Immutable pair of an overlay filter and a layer index; the index is stored as given, with no
 * check against the filter's layers.
 */
package elrono.overlay;

/**
 * Ties an overlay to the filter it came from and to the index of its graphic layer there.
 */
public class OverlayFilterBinding {
	private final OverlayFilter filter;
	private final int layerIndex;

	public OverlayFilterBinding(OverlayFilter filter, int layerIndex) {
		this.filter = filter;
		this.layerIndex = layerIndex;
	}

	public OverlayFilter getFilter() {
		return filter;
	}

	public int getLayerIndex() {
		return layerIndex;
	}
}
