package elrono.model.cadmarker;

/**
 * An area measurement of an ellipse.
 */
public interface AreaAnnotation {
}
