/*
 * Declares an annotation holding a GUI order hint and a key-binding support flag.
 */
package imageviewer.commands.actions;

public @interface ActionAnnotation {
	int guiOrderHint();
	boolean supportsKeyBinding();
}
