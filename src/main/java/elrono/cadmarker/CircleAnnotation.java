/*
 * Fill switch for circle and ellipse annotations, read and set as one flag.
 */
package elrono.cadmarker;

/**
 * A circle or ellipse that can be filled.
 */
public interface CircleAnnotation {

	public boolean isFilled();

	public void setFilled(boolean filled);
}
