package elrono.cadmarker;

import elrono.model.cadmarker.AnnotationTool;

/**
 * Asks the user for the text of an annotation; the sole callback declared. Returns null when the
 * user cancels.
 */
public interface ChangeListener2 {

	public String promptText( AnnotationTool tool, String text );
}
