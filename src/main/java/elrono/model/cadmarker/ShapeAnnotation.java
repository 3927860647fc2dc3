/*
 * Exposes the shape kind number; PolyAnnotation returns the kind set by setType.
 */
package elrono.model.cadmarker;

/**
 * A line, polyline, interpolated, rectangle or free hand shape (kind 0 to 4).
 */
public interface ShapeAnnotation {

	public int getKind();
}
