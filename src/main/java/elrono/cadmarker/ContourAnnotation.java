/*
 * Reports a contour's type and keeps two independent switches, filled and closed, each read and
 * set on its own.
 */
package elrono.cadmarker;

/**
 * A polyline, interpolated, free hand or rectangle contour (type 1 to 4) that can be filled and closed.
 */
public interface ContourAnnotation {

	public int getContourType();

	public boolean isFilled();

	public void setFilled(boolean filled);

	public boolean isClosed();

	public void setClosed(boolean closed);
}
