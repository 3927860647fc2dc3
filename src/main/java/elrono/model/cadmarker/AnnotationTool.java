/*
 * Read access to entered text; TextAnnotation returns its own text field.
 */
package elrono.model.cadmarker;

/**
 * An annotation whose text the user enters.
 */
public interface AnnotationTool {

	public String getText();
}
