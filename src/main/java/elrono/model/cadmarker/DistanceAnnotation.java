package elrono.model.cadmarker;

/**
 * A horizontal or vertical distance measurement.
 */
public interface DistanceAnnotation {
}
