/*
 * One switch that shows or hides the anchor line of a text annotation.
 */
package elrono.cadmarker;

/**
 * A text with an anchor line to the point it describes.
 */
public interface LineAnnotation {

	public boolean isAnchorShown();

	public void setAnchorShown(boolean shown);
}
