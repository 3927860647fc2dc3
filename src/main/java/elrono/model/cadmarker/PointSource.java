/*
 * Reports how many points an annotation holds; PointAnnotation returns its point count.
 */
package elrono.model.cadmarker;

/**
 * An annotation placed at points of a view; its view reports the origin it is drawn at.
 */
public interface PointSource {

	public int getPointCount();
}
