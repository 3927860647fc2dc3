/*
 * Reports a shape name; ShutterAnnotation returns its upper-cased shutter shape.
 */
package elrono.model.cadmarker;

/**
 * A shutter shape, RECTANGULAR, CIRCULAR or POLYGONAL.
 */
public interface DrawingShape {

	public String getShapeType();
}
