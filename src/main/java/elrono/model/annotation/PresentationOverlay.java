/*
 * Wraps one graphic layer as a point-style annotation that loads its points from the layer while
 * it is constructed.
 */
package elrono.model.annotation;

import elrono.model.DicomImage;
import elrono.model2.GraphicLayer;
import elrono.model.cadmarker.PointAnnotation;

/**
 * An annotation drawn from a graphic layer of an overlay filter; the layer's binding tells which
 * filter and layer it came from.
 */
public class PresentationOverlay extends PointAnnotation {
	private final GraphicLayer source;

	public PresentationOverlay(DicomImage image, GraphicLayer source) {
		super(image);
		this.source = source;
		// A layer's outline takes all of its points.
		maxPoints = 0;
		// maxPoints has to be reset before loading, because PointAnnotation's constructor limits
		// it to one point.
		loadFromLayer(source);
	}

	public GraphicLayer getSource() {
		return source;
	}
}
