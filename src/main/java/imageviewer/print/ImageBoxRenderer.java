/*
 * Declares operations that take a PrintLayoutPanel image box and set its position, color, fill
 * color, bounds or size.
 */
package imageviewer.print;

public interface ImageBoxRenderer {

	void setPosition(PrintLayoutPanel imageBox, double x1, double y1);

	void setColor(PrintLayoutPanel imageBox, java.awt.Color color);

	void setFillColor(PrintLayoutPanel imageBox, java.awt.Color fillColor);

	void setBounds(PrintLayoutPanel imageBox, double x1, double y1, double x2, double y2);

	void setSize(PrintLayoutPanel imageBox, int x, int y);
	
}
