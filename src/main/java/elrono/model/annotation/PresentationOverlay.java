package elrono.model.annotation;

import elrono.cadmarker.Annotation2;
import elrono.model.DicomImage;
import elrono.model2.GraphicLayer;

/**
 * An annotation drawn from a graphic layer of an overlay filter; the layer's binding tells which
 * filter and layer it came from.
 */
public class PresentationOverlay extends Annotation2 {
	private final GraphicLayer source;

	public PresentationOverlay(DicomImage image, GraphicLayer source) {
		super(image);
		this.source = source;
		loadFromLayer(source);
	}

	public GraphicLayer getSource() {
		return source;
	}
}
