/*
 * Turns an overlay filter's graphic layers for one image frame into PresentationOverlay
 * annotations, binding each layer to the filter and to its index along the way.
 */
package elrono.model.cadmarker;

import java.util.ArrayList;
import java.util.Vector;

import elrono.model.DicomImage;
import elrono.model.annotation.PresentationOverlay;
import elrono.model2.GraphicLayer;
import elrono.overlay.OverlayFilter;
import elrono.overlay.OverlayFilterBinding;

/**
 * Builds the overlays that an overlay filter lays over one image.
 */
public class CadMarkers
{
	/**
	 * One PresentationOverlay per graphic layer of the filter that references the image's SOP
	 * instance and frame, in the filter's order. Each layer is bound to the filter and to its
	 * position among those layers. Returns an empty list for a null filter or image.
	 */
	public static ArrayList collectFor( OverlayFilter filter, DicomImage image )
	{
		ArrayList marks = new ArrayList();
		if( filter == null || image == null || image.getDataSet() == null )
			return marks;

		// The frame argument is 1-based, so stack index 0 asks for frame 1. A null result is
		// treated as no layers.
		Vector layers = filter.findGraphicAnnotations( image.getDataSet().getSopInstanceUid(), image.getStackIndex() + 1 );
		for( int i = 0; layers != null && i < layers.size(); i++ )
		{
			GraphicLayer layer = (GraphicLayer) layers.elementAt( i );
			// The index is the layer's position in the returned vector, not a number stored in the
			// layer; the binding is set on the layer object itself.
			layer.setBinding( new OverlayFilterBinding( filter, i ) );
			marks.add( new PresentationOverlay( image, layer ) );
		}
		return marks;
	}
}
