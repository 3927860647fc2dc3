/*
 * Read-only view of the font, marker sizes, visibility switches and length unit that annotations
 * consult while painting; the sizes are in screen pixels, not image pixels.
 */
package elrono.cadmarker;

import java.awt.Font;

/**
 * Display settings the annotations read while drawing. The OverlayPainter that draws them hands
 * itself in.
 */
public interface RenderSettings
{
	public Font getFont();

	/** Length of a marker's cross or star, in screen pixels. */
	public float getCrossSize();

	/** Diameter of a marker's dot, in screen pixels. */
	public float getMarkerSize();

	public boolean showGraphicItems();

	public boolean showLocationMarkers();

	public boolean showAnnotations();

	public boolean showLegend();

	/** Unit of the measured lengths: mm, cm or in. */
	public String getUnit();
}
