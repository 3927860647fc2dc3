package imageviewer.graphics;

import imageviewer.ImageViewer;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImagePanel;
import imageviewer.display.MPR3DViewerCanvas;
import imageviewer.display.MprFrame;
import imageviewer.tool.Cursor3DTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.util.Vector;

import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

import elrono.cadmarker.Annotation2;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.util.Point3D;

import vtk.vtkImageReslice;
import vtk.vtkNeoImagePlaneWidget;

/**
 * An object for drawing a line in the main image panel used in the MPR2D image viewer.
 * This is used for drawing both the main line and the parallel lines.
 * One parallel line represents the top, the other bottom of the current slab thickness.
 * The line can be dragged to other positions and end points of the line can be adjusted.
 * The line can also be "snapped" if it overlaps another line from a different image plane.
 */
public class LineTool{

	/** reference to main application */
	protected ImageViewer viewer = null;
	/** view which shows the viewer panel with this line */
	protected int viewIndex = 0;
	/** is this annotation currently active (selected) */
	protected boolean active = false;
	/** is this annotation currently enabled (can it be added to the panel) */
	protected boolean enabled = true;
	/** main viewing panel */
	protected ImageDisplayPanelMPR2D mainPane = null;
	/** the planes view panel, showing where the annotation's plane intersects the image */
	protected ImageDisplayPanelMPR2D planePane = null;

	/** the reference line, representing the annotation's plane */
	protected Line2D.Double line = new Line2D.Double(0,0,0,0);
	/** left line, represents the left of the current slab thickness
	 * @see #rightLine
	 */
	protected Line2D.Double leftLine = null;
	/** right line, represents the right of the current slab thickness
	 * @see #leftLine
	 */
	protected Line2D.Double rightLine = null;

	/** the start point of the reference line, at the edges of the viewing panel */
	protected Point2D.Double startClip = new Point2D.Double(0,0);
	/** the end point of the reference line, at the edges of the viewing panel */
	protected Point2D.Double endClip = new Point2D.Double(0,0);
	
	/** the color to draw the annotation in */
	protected Color color = Color.GREEN;
	/** the center of the annotation, where line rotates along */
	protected Point2D.Double center = new Point2D.Double(0,0);
	
	/** is the annotation "snapped", overlapping other (rotatating) annotations */
	protected boolean snapped = false;
	
	/** is the annotation's center selected */
	protected boolean centerHovered = false;
	/** is the start point of the reference line selected */
	protected boolean startHovered = false;
	/** is the end point of the reference line selected */
	protected boolean endHovered = false;
	/** is the reference line selected */
	protected boolean lineHovered = false;

	/** drag tool's last x position */
	protected double dragStartX = 0;
	/** drag tool's last y position */
	protected double dragStartY = 0;

	/** the current hover cursor */
	protected Cursor cursor = Annotation2.DEFAULT_CURSOR;

	/** disable the fill for the slab thickness region */
	protected boolean noFill = false;

	/**
	 * Constructor for a <code>LineTool</code> object.
	 * @param viewer			reference to main viewer
	 * @param viewIndex			reference to the view index
	 * @param mainPane			the image display panel showing the image
	 * @param planePane			the image display panel showing the planes
	 */
	public LineTool(ImageViewer viewer, int viewIndex,
			ImageDisplayPanelMPR2D mainPane, ImageDisplayPanelMPR2D planePane){
		this.viewer = viewer;
		this.viewIndex = viewIndex;
		this.mainPane = mainPane;
		this.planePane = planePane;
		// The color is picked by the plane pane's index, so planePane must be non-null.
		setColor(MprFrame.PANE_COLORS[planePane.getPanelIndex()]);
	}

	/**
	 * Gets the active status of this annotation.
	 * @return		active annotation status
	 */
	public boolean isActive(){
		return active;
	}

	/**
	 * Gets the visible (enabled) status of this annotation; the cut-lines toggle reads it.
	 * @return		visible annotation status
	 */
	public boolean isVisible(){
		return enabled;
	}

	/**
	 * Gets the image display panel showing the planes.
	 * @return		the planes image display panel associated with this line
	 */
	public ImageDisplayPanelMPR2D getPlanePane(){
		return planePane;
	}

	/**
	 * Gets the index of the view containing this annotation.
	 * @return		the view index containing this annotation
	 */
	public int getViewIndex(){
		return viewIndex;
	}

	/**
	 * Gets the center of this annotation, which is the intersection point once snapped.
	 * @return		point representing this annotation's center
	 */
	public Point2D.Double getIntersection(){
		return center;
	}
	
	/**
	 * Gets the current hovering cursor.
	 * @return		the cursor to use for current hovering position
	 */
	public Cursor getCursor(){
		return cursor;
	}

	/**
	 * Sets the active status of this annotation.
	 * @param active		the new active status
	 */
	public void setActive(boolean active){
		this.active = active;
	}

	/**
	 * Sets the visible (enabled) status of this annotation; a hidden line is neither drawn nor
	 * handles the mouse.
	 * @param enabled		the new visible status
	 */
	public void setVisible(boolean enabled){
		this.enabled = enabled;
	}

	/**
	 * Sets the center (intersection point) of this annotation.
	 * @param center		the new center to set to
	 */
	public void setIntersection(Point2D.Double center){
		// Stores the given object itself, so later changes to it move this center.
		this.center = center;
	}

	/**
	 * Sets the snapped status of this annotation; a snapped center is shown and can be dragged.
	 * @param snapped		the new snapped status
	 */
	public void setIntersectionVisible(boolean snapped){
		this.snapped = snapped;
	}

	/**
	 * Sets the color of this annotation.
	 * @param color		the new color to set to
	 */
	public void setColor(Color color){
		this.color = color;
	}

	/**
	 * Sets the line dimensions of this annotation.
	 * @param x1		the new start point's x value
	 * @param y1		the new start point's y value
	 * @param x2		the new end point's x value
	 * @param y2		the new end point's y value
	 */
	public void setLine(double x1, double y1, double x2, double y2){
		// An existing line object is changed in place, so anyone holding the reference sees the
		// new coordinates.
		if(line == null){
			line = new Line2D.Double(x1,y1,x2,y2);
		}else{
			line.x1 = x1;
			line.y1 = y1;
			line.x2 = x2;
			line.y2 = y2;
		}
	}

	/**
	 * Sets the dimensions of the left line.
	 * @param x1		the new start point's x value
	 * @param y1		the new start point's y value
	 * @param x2		the new end point's x value
	 * @param y2		the new end point's y value
	 */
	public void setLeftLine(double x1, double y1, double x2, double y2){
		if(leftLine == null){
			leftLine = new Line2D.Double(x1,y1,x2,y2);
		}else{
			leftLine.x1 = x1;
			leftLine.y1 = y1;
			leftLine.x2 = x2;
			leftLine.y2 = y2;
		}
	}

	/**
	 * Sets the dimensions of the right line.
	 * @param x1		the new start point's x value
	 * @param y1		the new start point's y value
	 * @param x2		the new end point's x value
	 * @param y2		the new end point's y value
	 */
	public void setRightLine(double x1, double y1, double x2, double y2){
		if(rightLine == null){
			rightLine = new Line2D.Double(x1,y1,x2,y2);
		}else{
			rightLine.x1 = x1;
			rightLine.y1 = y1;
			rightLine.x2 = x2;
			rightLine.y2 = y2;
		}
	}

	/**
	 * Update the center point of this annotation,
	 * based on the reference line, clearing the intersection.
	 */
	public void clearIntersection(){
		// Placing the center at the line's midpoint always clears the snapped state, even when
		// there is no line.
		if(center == null) center = new Point2D.Double(0,0);
		if(line != null){
			center.x = (line.x1+line.x2)/2.0;
			center.y = (line.y1+line.y2)/2.0;
		}
		snapped = false;
	}

	/**
	 * Snap this annotation's line to a given other (intersecting) line.
	 * @param other		reference to the annotation to snap to
	 * @return						<code>true</code> if the line is "snapped", false otherwise
	 */
	public boolean intersects(LineTool other){
		// Returns false without changes when there is no image or no other line.
		if(center == null) center = new Point2D.Double(0,0);
		DicomImage image = mainPane.getImage();
		if(image == null) return false;
		DataSet ds = image.getDataSet();
		if(other != null){
			double dx = line.x2-line.x1;
			double dy = line.y2-line.y1;
			double dr = Math.sqrt(dx*dx+dy*dy);
			double ux = dx/dr;
			double uy = dy/dr;
			double dx2 = other.line.x2-other.line.x1;
			double dy2 = other.line.y2-other.line.y1;
			double dr2 = Math.sqrt(dx2*dx2+dy2*dy2);
			double wx = dx2/dr2;
			double wy = dy2/dr2;
			// test if the two lines are parallel; then project the center
			// onto this line instead of intersecting
			if(Math.abs(ux*wx+uy*wy) > 0.999){
				double cx = center.x;
				double cy = center.y;
				double ax = line.x1;
				double ay = line.y1;
				double a = (cx-ax)*ux+(cy-ay)*uy;
				double rx = ax+a*ux;
				double ry = ay+a*uy;
				// A projection that falls outside the display image is rejected, and the center
				// goes back to the line's midpoint.
				if(rx < 0 || ry < 0 || rx >= image.getDisplayImage().getWidth()
						|| ry >= image.getDisplayImage().getHeight()){
					clearIntersection();
					return false;
				}
				center.x = rx;
				center.y = ry;
				snapped = true;
				return true;
			}
			double ax = other.line.x1;
			double ay = other.line.y1;
			double bx = line.x1;
			double by = line.y1;
			// Solves line.start + s*u = other.start + t*w for t using 2D cross products; since w
			// is a unit vector, t is the distance in pixels from the other line's start. The
			// parallel test above keeps the denominator, the sine of the angle between the lines,
			// from nearing zero.
			double t = (ay*ux-by*ux-ax*uy+bx*uy)/(wx*uy-wy*ux);
			double rx = ax+wx*t;
			double ry = ay+wy*t;
			// s is the intersection's distance along this line from its start point, also in
			// pixels because u is a unit vector.
			double s = (rx-bx)*ux+(ry-by)*uy;
			// test if intersection point is on one of the line segments,
			// otherwise do not allow to snap
			if(!(t >= 0 && t <= dr2)){
				if(!(s >= 0 && s <= dr)){
					clearIntersection();
					return false;
				}
			}

			center.x = rx;
			center.y = ry;

			snapped = true;
			return true;
		}

		return false;
	}

	/**
	 * Rotate the line and center 90 degrees, for given
	 * image width and image height.
	 * @param width			the image width to rotate
	 * @param height		the image height to rotate
	 */
	public void rotate90(int width, int height){
		if(line != null){
			// Maps (x, y) to (height-1-y, x); with height 512, the point (10, 20) becomes (491,
			// 10). Coordinates are truncated to int, so fractional positions are lost. center must
			// be non-null whenever line is.
			int x1 = height-1-(int)line.y1;
			int y1 = (int)line.x1;
			int x2 = height-1-(int)line.y2;
			int y2 = (int)line.x2;
			line.setLine(x1,y1,x2,y2);
			int cx = height-1-(int)center.y;
			int cy = (int)center.x;
			center.x = cx;
			center.y = cy;
		}
	}
	
	/**
	 * Flip the line and center horizontally, for given
	 * image width and image height.
	 * @param width			the image width to flip
	 * @param height		the image height to flip
	 */
	public void flipHorizontal(int width, int height){
		if(line != null){
			// Maps x to width-1-x; with width 512, x = 10 becomes 501. Values are truncated to
			// int.
			int x1 = width-1-(int)line.x1;
			int y1 = (int)line.y1;
			int x2 = width-1-(int)line.x2;
			int y2 = (int)line.y2;
			line.setLine(x1,y1,x2,y2);
			int cx = width-1-(int)center.x;
			int cy = (int)center.y;
			center.x = cx;
			center.y = cy;
		}
	}
	
	/**
	 * Flip the line and center vertically, for given
	 * image width and image height.
	 * @param width			the image width to flip
	 * @param height		the image height to flip
	 */
	public void flipVertical(int width, int height){
		if(line != null){
			// Maps y to height-1-y; values are truncated to int.
			int x1 = (int)line.x1;
			int y1 = height-1-(int)line.y1;
			int x2 = (int)line.x2;
			int y2 = height-1-(int)line.y2;
			line.setLine(x1,y1,x2,y2);
			int cx = (int)center.x;
			int cy = height-1-(int)center.y;
			center.x = cx;
			center.y = cy;
		}
	}

	/**
	 * Draw the reference line, the parallel slab lines and the handles
	 * at the given offset and zoom factor.
	 * <br>
	 * The region between the two parallel lines is filled with a transparent color
	 * if {@link #noFill} is <code>false</code>.
	 * @param g			the container's graphics context
	 * @param offsetX	the horizontal scroll
	 * @param offsetY	the vertical scroll
	 * @param zoom		the zoom factor
	 */
	public void draw(Graphics2D g, int offsetX, int offsetY, double zoom){
		// Nothing is drawn, and the clip points are not updated, unless the line is both active
		// and enabled.
		if(active && enabled){
			Color prevColor = g.getColor();
			Font prevFont = g.getFont();
			Stroke prevStroke = g.getStroke();
			Stroke strokeThick = new BasicStroke(3);
			Stroke stroke1px = new BasicStroke(1);
			float[] dash = { 5.0f, 5.0f };
			Stroke strokeCenter = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
			        BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);

			g.setStroke(strokeThick);
			g.setColor(color);
			g.drawLine((int) (line.getX1() * zoom + 0.5 + offsetX),
			        (int) (line.getY1() * zoom + 0.5 + offsetY),
			        (int) (line.getX2() * zoom + 0.5 + offsetX),
			        (int) (line.getY2() * zoom + 0.5 + offsetY));

			if(leftLine != null){
				g.setStroke(strokeCenter);
				g.drawLine((int) (leftLine.getX1() * zoom + 0.5 + offsetX),
				        (int) (leftLine.getY1() * zoom + 0.5 + offsetY),
				        (int) (leftLine.getX2() * zoom + 0.5 + offsetX),
				        (int) (leftLine.getY2() * zoom + 0.5 + offsetY));
			}
			if(rightLine != null){
				g.setStroke(strokeCenter);
				g.drawLine((int) (rightLine.getX1() * zoom + 0.5 + offsetX),
				        (int) (rightLine.getY1() * zoom + 0.5 + offsetY),
				        (int) (rightLine.getX2() * zoom + 0.5 + offsetX),
				        (int) (rightLine.getY2() * zoom + 0.5 + offsetY));
			}
			if(leftLine != null && rightLine != null){
				int[] px = {
				        (int) (leftLine.getX1() * zoom + 0.5 + offsetX),
				        (int) (leftLine.getX2() * zoom + 0.5 + offsetX),
				        (int) (rightLine.getX2() * zoom + 0.5 + offsetX),
				        (int) (rightLine.getX1() * zoom + 0.5 + offsetX)
				};
				int[] py = {
				        (int) (leftLine.getY1() * zoom + 0.5 + offsetY),
				        (int) (leftLine.getY2() * zoom + 0.5 + offsetY),
				        (int) (rightLine.getY2() * zoom + 0.5 + offsetY),
				        (int) (rightLine.getY1() * zoom + 0.5 + offsetY)
				};
				// make sure the polygon points are ordered
				// for a correct fill
				int fx = (px[0]+px[1]+px[2]+px[3])/4;
				int fy = (py[0]+py[1]+py[2]+py[3])/4;
				int a1 = px[0]-fx;
				int a2 = py[0]-fy;
				int b1 = px[1]-fx;
				int b2 = py[1]-fy;
				int c1 = px[2]-fx;
				int c2 = py[2]-fy;
				int d1 = px[3]-fx;
				int d2 = py[3]-fy;
				// cross products
				int c12 = a1*b2-a2*b1;
				int c23 = c1*d2-c2*d1;
				// swap points 3 & 4
				if(Math.signum(c12) != Math.signum(c23)){
					int t1 = px[2];
					int t2 = py[2];
					px[2] = px[3];
					py[2] = py[3];
					px[3] = t1;
					py[3] = t2;
				}
				if(!noFill){
					Color oldColor = g.getColor();
					// An alpha of 70 out of 255 keeps the image visible under the slab fill.
					Color transColor = new Color(
							oldColor.getRed(),
							oldColor.getGreen(),
							oldColor.getBlue(),
							70);
					g.setColor(transColor);
					g.fillPolygon(px,py,px.length);
					g.setColor(oldColor);
				}
			}
			Rectangle viewRect =
				mainPane.getScrollPane().getViewport().getViewRect();
			// Converts the visible viewport from component pixels into image coordinates. With
			// viewRect.x 100, offsetX 20 and zoom 2, clipX is 40.
			double clipX = (viewRect.x-offsetX)/zoom;
			double clipY = (viewRect.y-offsetY)/zoom;
			double clipW = viewRect.width/zoom;
			double clipH = viewRect.height/zoom;
			int x1 = (int)(clipX+0.5);
			int y1 = (int)(clipY+0.5);
			int x2 = (int)(clipX+clipW+0.5);
			int y2 = (int)(clipY+clipH+0.5);
			double dx = line.getX2()-line.getX1();
			double dy = line.getY2()-line.getY1();
			double dr = Math.sqrt(dx*dx+dy*dy);
			double ux = dx/dr;
			double uy = dy/dr;
			// clip line to the visible area
			double ax = -Double.MAX_VALUE;
			double ay = -Double.MAX_VALUE;
			double bx = Double.MAX_VALUE;
			double by = Double.MAX_VALUE;
			// start point of line clipping
			double ux1 = line.getX1();
			double uy1 = line.getY1();

			// A start point that is outside the visible area is moved to where the line enters it,
			// using per-axis entry and exit distances along the unit direction. Entry is the
			// largest entry, exit the smallest exit.
			if(ux1 < x1 || ux1 > x2 || uy1 < y1 || uy1 > y2){
				if(ux > 0){
					ax = (x1-line.getX1())/ux;
					bx = (x2-line.getX1())/ux;
				}else if(ux < 0){
					// For a negative direction component the roles of the two edges swap, so
					// distances are measured toward the far edge.
					ax = (-x2+line.getX1())/-ux;
					bx = (-x1+line.getX1())/-ux;
				}
				if(uy > 0){
					ay = (y1-line.getY1())/uy;
					by = (y2-line.getY1())/uy;
				}else if(uy < 0){
					ay = (-y2+line.getY1())/-uy;
					by = (-y1+line.getY1())/-uy;
				}
				double t1 = Math.max(ax,ay);
				double t2 = Math.min(bx,by);
				// No overlap, or a visible range wholly behind the start, marks the handle as
				// absent with -Double.MAX_VALUE; the handle test below then skips drawing it.
				if(t1>t2||(t1<0&&t2<0)){
					ux1 = -Double.MAX_VALUE;
					uy1 = -Double.MAX_VALUE;
				}else{
					// A start point already past the entry edge is not moved backward.
					if(t1 < 0){ t1 = 0; }
					ux1 = line.getX1()+t1*ux;
					uy1 = line.getY1()+t1*uy;
				}
			}
			// startClip and endClip are what updateHoverState tests against, so handle hovering
			// reflects the last draw.
			startClip.x = ux1;
			startClip.y = uy1;
			// The direction is reversed so the end point is clipped by walking back toward the
			// start with the same code.
			ux = -ux;
			uy = -uy;
			// end point of line clipping
			ax = -Double.MAX_VALUE;
			ay = -Double.MAX_VALUE;
			bx = Double.MAX_VALUE;
			by = Double.MAX_VALUE;
			double ux2 = line.getX2();
			double uy2 = line.getY2();

			if(ux2 < x1 || ux2 > x2 || uy2 < y1 || uy2 > y2){
				if(ux > 0){
					ax = (x1-line.getX2())/ux;
					bx = (x2-line.getX2())/ux;
				}else if(ux < 0){
					ax = (-x2+line.getX2())/-ux;
					bx = (-x1+line.getX2())/-ux;
				}
				if(uy > 0){
					ay = (y1-line.getY2())/uy;
					by = (y2-line.getY2())/uy;
				}else if(uy < 0){
					ay = (-y2+line.getY2())/-uy;
					by = (-y1+line.getY2())/-uy;
				}
				double t1 = Math.max(ax,ay);
				double t2 = Math.min(bx,by);
				if(t1>t2||(t1<0&&t2<0)){
					ux2 = -Double.MAX_VALUE;
					uy2 = -Double.MAX_VALUE;
				}else{
					if(t1 < 0){ t1 = 0; }
					ux2 = line.getX2()+t1*ux;
					uy2 = line.getY2()+t1*uy;
				}
			}

			endClip.x = ux2;
			endClip.y = uy2;

			int radius = 6;
			int size = radius*2;
			int sx = 0;
			int sy = 0;
			// A hovered handle is drawn at twice the size, 24 instead of 12 pixels across, with a
			// 3-pixel stroke.
			if(ux1 != -Double.MAX_VALUE && uy1 != -Double.MAX_VALUE){
				if(startHovered){
					g.setStroke(strokeThick);
					sx = size*2;
				}else{
					g.setStroke(stroke1px);
					sx = size;
				}
				g.drawOval((int) (ux1 * zoom + 0.5 + offsetX)-sx/2,
				        (int) (uy1 * zoom + 0.5 + offsetY)-sx/2, sx, sx);
			}
			if(ux2 != -Double.MAX_VALUE && uy2 != -Double.MAX_VALUE){
				if(endHovered){
					g.setStroke(strokeThick);
					sy = size*2;
				}else{
					g.setStroke(stroke1px);
					sy = size;
				}
				g.drawOval((int) (ux2 * zoom + 0.5 + offsetX)-sy/2,
				        (int) (uy2 * zoom + 0.5 + offsetY)-sy/2, sy, sy);
			}

			if(center != null && (startHovered || endHovered || centerHovered)){
				size = 30;
				// on first view -2 pixels, on second +2 pixels,
				// to draw offset from other contour
				if(viewIndex == 0){
					size -= 2;
				}else if(viewIndex == 1){
					size += 2;
				}
				float[] dashArray = {4, 4};
				Stroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2, dashArray, 0);
				g.setStroke(dashStroke);
				g.drawOval((int)(center.getX() * zoom + offsetX - size / 2.0 + 0.5),
						(int)(center.getY() * zoom + offsetY - size / 2.0 + 0.5), size, size);
			}
			// Restores the caller's graphics state so later painting is not affected by the
			// strokes and colors set here.
			g.setStroke(prevStroke);
			g.setColor(prevColor);
			g.setFont(prevFont);
		}
	}

	/**
	 * Calculates and updates the intersection points of the
	 * reference line and reference parallel lines with the
	 * <code>planePane</code> view panel.
	 */
	public void refresh(){
		// lines where the line & parallel lines intersect the view
		Vector<Point3D> intersectionsRef = new Vector();
		Vector<Point3D> intersectionsLeft = new Vector();
		Vector<Point3D> intersectionsRight = new Vector();
		// The slab lines are cleared before any early return, so a failed update leaves no stale
		// slab lines; only the reference line keeps its old value.
		leftLine = null;
		rightLine = null;

		MPR3DViewerCanvas vCanvas =
		        mainPane.getViewerContainer().getOverview().getCanvas();
		vtkNeoImagePlaneWidget plane1 =
		        vCanvas.getPlaneWidget(mainPane.getPanelIndex());
		vtkNeoImagePlaneWidget plane2 =
		        vCanvas.getPlaneWidget(planePane.getPanelIndex());
		vtkImageReslice reslice2 = plane2.GetReslice();
		reslice2.Update();

		int[] extent2 = plane2.GetResliceOutput().GetExtent();
		// The extent bounds are inclusive, so 0..255 gives 256 pixels.
		int width2 = extent2[1]-extent2[0]+1;
		int height2 = extent2[3]-extent2[2]+1;

		double[] axisX = new double[3];
		double[] axisY = new double[3];
		double[] axisZ = new double[3];

		reslice2.GetResliceAxesDirectionCosines(axisX, axisY, axisZ);

		double[] origin = reslice2.GetResliceAxesOrigin();
		double[] scale2 = reslice2.GetOutputSpacing();

		DicomImage image = mainPane.getImage();
		if(image == null){
			setActive(false);
			return;
		}
		DataSet ds = image.getDataSet();
		if(ds == null){
			setActive(false);
			return;
		}
		// start point
		double px0 = origin[0];
		double py0 = origin[1];
		double pz0 = origin[2];
		// Double.MAX_VALUE serves as an unset marker here and in the checks below; any unset
		// coordinate deactivates the line instead of drawing it.
		if(px0 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(py0 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(pz0 == Double.MAX_VALUE){
			setActive(false);
			return;
		}

		double px1 = axisX[0];
		double py1 = axisX[1];
		double pz1 = axisX[2];
		if(px1 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(py1 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(pz1 == Double.MAX_VALUE){
			setActive(false);
			return;
		}

		double px2 = axisY[0];
		double py2 = axisY[1];
		double pz2 = axisY[2];
		if(px2 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(py2 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(pz2 == Double.MAX_VALUE){
			setActive(false);
			return;
		}

		// get unit vectors along X and Y directions
		double l1 = Math.sqrt(px1*px1+py1*py1+pz1*pz1);
		double ux = px1/l1;
		double uy = py1/l1;
		double uz = pz1/l1;

		double l2 = Math.sqrt(ux*ux+uy*uy+uz*uz);
		double vx = px2/l2;
		double vy = py2/l2;
		double vz = pz2/l2;

		double scaleY = scale2[1]; // row scale
		double scaleX = scale2[0]; // column scale

		int rows = height2;
		if(rows == 0){
			setActive(false);
			return;
		}
		int cols = width2;
		if(cols == 0){
			setActive(false);
			return;
		}
		// normal of the reslice plane
		double wx = uy*vz-uz*vy;
		double wy = -(ux*vz-uz*vx);
		double wz = ux*vy-uy*vx;

		// determine the origins of the outer planes of the slab
		double startX,endX,startY,endY,startZ,endZ;
		startX = endX = startY = endY = startZ = endZ = Double.MAX_VALUE;
		// With one slice or fewer, the slab planes stay at the Double.MAX_VALUE sentinel and no
		// left or right line is produced.
		if(vCanvas.getSlabNumOfSlices() > 1){
			// The outer slab planes sit half the slab depth on each side of the reslice origin
			// along its normal. For example, 5 slices spaced 2 apart give slabTotal 8, so the
			// planes are offset by +4 and -4.
			double slabTotal = (vCanvas.getSlabNumOfSlices()-1) * vCanvas.getSlabSlicesZSpacing();
			// calculate start extremity
			startX = px0 + wx * (slabTotal/2);
			startY = py0 + wy * (slabTotal/2);
			startZ = pz0 + wz * (slabTotal/2);
			// calculate end extremity
			endX = px0 - wx * (slabTotal/2);
			endY = py0 - wy * (slabTotal/2);
			endZ = pz0 - wz * (slabTotal/2);
		}
		// image origin
		double fx1 = image.getOriginX();
		double fy1 = image.getOriginY();
		double fz1 = image.getOriginZ();
		if(fx1 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(fy1 == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(fz1 == Double.MAX_VALUE){
			setActive(false);
			return;
		}

		// orientation vectors of the image plane
		double dx = image.getPixelSpacingX();
		double dy = image.getPixelSpacingY();
		double dz = image.getSliceThickness();
		double sx = image.getDirectionX();
		double sy = image.getDirectionY();
		double sz = image.getDirectionZ();
		if(dx == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(dy == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(dz == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(sx == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(sy == Double.MAX_VALUE){
			setActive(false);
			return;
		}
		if(sz == Double.MAX_VALUE){
			setActive(false);
			return;
		}

		double l3 = Math.sqrt(dx*dx+dy*dy+dz*dz);
		double wx2 = dx/l3;
		double wy2 = dy/l3;
		double wz2 = dz/l3;

		double l4 = Math.sqrt(wx2*wx2+wy2*wy2+wz2*wz2);
		double ux2 = sx/l4;
		double uy2 = sy/l4;
		double uz2 = sz/l4;
		double scaleR = image.getProbeY(0,0);
		double scaleC = image.getProbeX(0,0);

		int rows2 = ds.getRows();
		if(rows2 == 0){
			setActive(false);
			return;
		}
		int cols2 = ds.getColumns();
		if(cols2 == 0){
			setActive(false);
			return;
		}

		// normal of the image plane
		double wx5 = wy2*uz2-wz2*uy2;
		double wy5 = -(wx2*uz2-wz2*ux2);
		double wz5 = wx2*uy2-wy2*ux2;

		// intersect the edges of the reslice plane (and of the slab planes)
		// with the image plane
		double dot = ux*wx5+uy*wy5+uz*wz5;
		double a = 0;
		double b = 0;
		double t1;
		double t2;
		double tx,ty,tz;

		// For each edge of the reslice rectangle, a point T + t*dir lies on the image plane (point
		// F, normal n) when t = -n·(T-F) / (n·dir), which is a/b below. Edges within 0.001 of
		// parallel to the image plane are skipped so b never nears zero.
		if(Math.abs(dot) > 0.001){
			// edge along X from the origin
			tx = px0;
			ty = py0;
			tz = pz0;
			a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
			b = wx5*ux+wy5*uy+wz5*uz;
			t1 = a/b;

			// test for intersection with vector
			if(t1 > -0.001 && t1 < cols*scaleX+0.001)
				intersectionsRef.addElement(
				        new Point3D(tx+t1*ux,ty+t1*uy,tz+t1*uz));

			if(startX != Double.MAX_VALUE && startY != Double.MAX_VALUE &&
					startZ != Double.MAX_VALUE){
				// start extremity
				tx = startX;
				ty = startY;
				tz = startZ;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*ux+wy5*uy+wz5*uz;
				t1 = a/b;
				if(t1 > -0.001 && t1 < cols*scaleX+0.001)
					intersectionsLeft.addElement(
							new Point3D(tx+t1*ux,ty+t1*uy,tz+t1*uz));
			}
			if(endX != Double.MAX_VALUE && endY != Double.MAX_VALUE &&
					endZ != Double.MAX_VALUE){
				// end extremity
				tx = endX;
				ty = endY;
				tz = endZ;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*ux+wy5*uy+wz5*uz;
				t1 = a/b;
				if(t1 > -0.001 && t1 < cols*scaleX+0.001)
					intersectionsRight.addElement(
							new Point3D(tx+t1*ux,ty+t1*uy,tz+t1*uz));
			}
		}
		// Second edge: runs along X from the far end of Y, at origin + rows*scaleY*v.
		if(Math.abs(dot) > 0.001){
			// edge along X at the far end of Y
			tx = px0+rows*scaleY*vx;
			ty = py0+rows*scaleY*vy;
			tz = pz0+rows*scaleY*vz;
			a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
			b = wx5*ux+wy5*uy+wz5*uz;
			t1 = a/b;

			// test for intersection with vector
			if(t1 > -0.001 && t1 < cols*scaleX+0.001)
				intersectionsRef.addElement(
				        new Point3D(tx+t1*ux,ty+t1*uy,tz+t1*uz));

			if(startX != Double.MAX_VALUE && startY != Double.MAX_VALUE &&
					startZ != Double.MAX_VALUE){
				// start extremity
				tx = startX+rows*scaleY*vx;
				ty = startY+rows*scaleY*vy;
				tz = startZ+rows*scaleY*vz;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*ux+wy5*uy+wz5*uz;
				t1 = a/b;
				if(t1 > -0.001 && t1 < cols*scaleX+0.001)
					intersectionsLeft.addElement(
							new Point3D(tx+t1*ux,ty+t1*uy,tz+t1*uz));
			}
			if(endX != Double.MAX_VALUE && endY != Double.MAX_VALUE &&
					endZ != Double.MAX_VALUE){
				// end extremity
				tx = endX+rows*scaleY*vx;
				ty = endY+rows*scaleY*vy;
				tz = endZ+rows*scaleY*vz;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*ux+wy5*uy+wz5*uz;
				t1 = a/b;
				if(t1 > -0.001 && t1 < cols*scaleX+0.001)
					intersectionsRight.addElement(
							new Point3D(tx+t1*ux,ty+t1*uy,tz+t1*uz));
			}
		}
		// The two Y-direction edges use their own parallel test against the image normal.
		dot = vx*wx5+vy*wy5+vz*wz5;
		if(Math.abs(dot) > 0.001){
			// edge along Y from the origin
			tx = px0;
			ty = py0;
			tz = pz0;
			a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
			b = wx5*vx+wy5*vy+wz5*vz;
			t2 = a/b;

			// test for intersection with vector
			if(t2 > -0.001 && t2 < rows*scaleY+0.001)
				intersectionsRef.addElement(
				        new Point3D(tx+t2*vx,ty+t2*vy,tz+t2*vz));

			if(startX != Double.MAX_VALUE && startY != Double.MAX_VALUE &&
					startZ != Double.MAX_VALUE){
				// start extremity
				tx = startX;
				ty = startY;
				tz = startZ;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*vx+wy5*vy+wz5*vz;
				t2 = a/b;
				if(t2 > -0.001 && t2 < rows*scaleY+0.001)
					intersectionsLeft.addElement(
							new Point3D(tx+t2*vx,ty+t2*vy,tz+t2*vz));
			}
			if(endX != Double.MAX_VALUE && endY != Double.MAX_VALUE &&
					endZ != Double.MAX_VALUE){
				// end extremity
				tx = endX;
				ty = endY;
				tz = endZ;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*vx+wy5*vy+wz5*vz;
				t2 = a/b;
				if(t2 > -0.001 && t2 < rows*scaleY+0.001)
					intersectionsRight.addElement(
							new Point3D(tx+t2*vx,ty+t2*vy,tz+t2*vz));
			}
		}
		if(Math.abs(dot) > 0.001){
			// edge along Y at the far end of X
			tx = px0+cols*scaleX*ux;
			ty = py0+cols*scaleX*uy;
			tz = pz0+cols*scaleX*uz;
			a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
			b = wx5*vx+wy5*vy+wz5*vz;
			t2 = a/b;

			// test for intersection with vector
			if(t2 > -0.001 && t2 <= rows*scaleY+0.001)
				intersectionsRef.addElement(
				        new Point3D(tx+t2*vx,ty+t2*vy,tz+t2*vz));

			if(startX != Double.MAX_VALUE && startY != Double.MAX_VALUE &&
					startZ != Double.MAX_VALUE){
				// start extremity
				tx = startX+cols*scaleX*ux;
				ty = startY+cols*scaleX*uy;
				tz = startZ+cols*scaleX*uz;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*vx+wy5*vy+wz5*vz;
				t2 = a/b;
				if(t2 > -0.001 && t2 <= rows*scaleY+0.001)
					intersectionsLeft.addElement(
							new Point3D(tx+t2*vx,ty+t2*vy,tz+t2*vz));
			}
			if(endX != Double.MAX_VALUE && endY != Double.MAX_VALUE &&
					endZ != Double.MAX_VALUE){
				// end extremity
				tx = endX+cols*scaleX*ux;
				ty = endY+cols*scaleX*uy;
				tz = endZ+cols*scaleX*uz;
				a = -wx5*(tx-fx1)+-wy5*(ty-fy1)+-wz5*(tz-fz1);
				b = wx5*vx+wy5*vy+wz5*vz;
				t2 = a/b;
				if(t2 > -0.001 && t2 <= rows*scaleY+0.001)
					intersectionsRight.addElement(
							new Point3D(tx+t2*vx,ty+t2*vy,tz+t2*vz));
			}
		}

		// The reference plane must cross at least two edges of the image rectangle to form a line.
		// Otherwise the line is hidden, and only the first two hits are used.
		if(intersectionsRef.size() < 2){
			setActive(false);
			return; // 0 or 1 intersections
		}
		Point3D p1 = (Point3D)intersectionsRef.elementAt(0);
		Point3D p2 = (Point3D)intersectionsRef.elementAt(1);
		double x3 = p1.getX()-fx1;
		double y3 = p1.getY()-fy1;
		double z3 = p1.getZ()-fz1;

		// Projects each intersection point, relative to the image origin, onto the two image axes
		// and divides by the scale values to get 2D line coordinates.
		double l5 = x3*wx2+y3*wy2+z3*wz2;
		double l6 = x3*ux2+y3*uy2+z3*uz2;

		double l7 = l5/scaleC;
		double l8 = l6/scaleR;

		x3 = p2.getX()-fx1;
		y3 = p2.getY()-fy1;
		z3 = p2.getZ()-fz1;

		l5 = x3*wx2+y3*wy2+z3*wz2;
		l6 = x3*ux2+y3*uy2+z3*uz2;

		double l9 = l5/scaleC;
		double l10 = l6/scaleR;
		setLine(l7,l8,l9,l10);
		// Each slab line is set only when its plane also gives two hits; otherwise it is removed
		// and draw skips it.
		if(intersectionsLeft.size() >= 2){
			p1 = (Point3D)intersectionsLeft.elementAt(0);
			p2 = (Point3D)intersectionsLeft.elementAt(1);
			x3 = p1.getX()-fx1;
			y3 = p1.getY()-fy1;
			z3 = p1.getZ()-fz1;

			l5 = x3*wx2+y3*wy2+z3*wz2;
			l6 = x3*ux2+y3*uy2+z3*uz2;

			l7 = l5/scaleC;
			l8 = l6/scaleR;

			x3 = p2.getX()-fx1;
			y3 = p2.getY()-fy1;
			z3 = p2.getZ()-fz1;

			l5 = x3*wx2+y3*wy2+z3*wz2;
			l6 = x3*ux2+y3*uy2+z3*uz2;

			l9 = l5/scaleC;
			l10 = l6/scaleR;
			setLeftLine(l7,l8,l9,l10);
		}else{
			leftLine = null;
		}
		if(intersectionsRight.size() >= 2){
			p1 = (Point3D)intersectionsRight.elementAt(0);
			p2 = (Point3D)intersectionsRight.elementAt(1);
			x3 = p1.getX()-fx1;
			y3 = p1.getY()-fy1;
			z3 = p1.getZ()-fz1;

			l5 = x3*wx2+y3*wy2+z3*wz2;
			l6 = x3*ux2+y3*uy2+z3*uz2;

			l7 = l5/scaleC;
			l8 = l6/scaleR;

			x3 = p2.getX()-fx1;
			y3 = p2.getY()-fy1;
			z3 = p2.getZ()-fz1;

			l5 = x3*wx2+y3*wy2+z3*wz2;
			l6 = x3*ux2+y3*uy2+z3*uz2;

			l9 = l5/scaleC;
			l10 = l6/scaleR;
			setRightLine(l7,l8,l9,l10);
		}else{
			rightLine = null;
		}

		// find out if DICOM pixels were reordered due to a transposition
		Vector transposes = new Vector();
		RenderedImage rImg = mainPane.getImage().getDisplayImage();
		if(rImg instanceof RenderedOp){
			RenderedOp op = (RenderedOp)rImg;
			while(op != null && op.getNumSources() > 0 && op.getSourceObject(0) != null){
				if(!(op instanceof RenderedOp))break;
				if(op.getOperationName().equalsIgnoreCase("transpose")){
					// Walking from the display image back toward its sources finds transposes
					// last-applied first. Inserting at index 0 reverses that, so the loop below
					// replays them in pipeline order.
					transposes.insertElementAt(op, 0);
				}
				if(op.getSourceObject(0) instanceof RenderedOp){
					op = (RenderedOp)op.getSourceObject(0);
				}else{
					op = null;
				}
			}
		}
		// if transposes, then adjust line coordinates
		for(int i=0; i<transposes.size(); i++){
			RenderedOp op = (RenderedOp)transposes.elementAt(i);
			String opName = op.getOperationName();
			Object source = op.getSourceObject(0);
			if(source instanceof RenderedImage){
				RenderedImage raster = (RenderedImage)source;
				int rWidth = raster.getWidth();
				int rHeight = raster.getHeight();
				if(opName.equalsIgnoreCase("transpose")){
					TransposeType type = (TransposeType)op.getObjectParameter(0);
					// adjust coordinates
					if(type.equals(TransposeDescriptor.ROTATE_270)){
						// Each quarter turn swaps the image's dimensions, so consecutive calls
						// alternate width and height. The height of the image before each turn is
						// what rotate90 reads.
						rotate90(rWidth,rHeight);
						rotate90(rHeight,rWidth);
						rotate90(rWidth,rHeight);
					}else if(type.equals(TransposeDescriptor.ROTATE_180)){
						rotate90(rWidth,rHeight);
						rotate90(rHeight,rWidth);
					}else if(type.equals(TransposeDescriptor.ROTATE_90)){
						rotate90(rWidth,rHeight);
					}else if(type.equals(TransposeDescriptor.FLIP_HORIZONTAL)){
						flipHorizontal(rWidth,rHeight);
					}else if(type.equals(TransposeDescriptor.FLIP_VERTICAL)){
						flipVertical(rWidth,rHeight);
					}
				}
			}
		}
		// The line is activated only after every check has passed and the coordinates have been
		// adjusted for transposes.
		setActive(true);
	}

	/**
	 * Handle the mouse entering event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseEntered(ImagePanel source,
			int x, int y, int modifiers){
		return false;
	}

	/**
	 * Handle the mouse exiting event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseExited(ImagePanel source,
			int x, int y, int modifiers){
		return false;
	}

	/**
	 * Handle the mouse pressed event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mousePressed(ImagePanel source,
			int x, int y, int modifiers){
		// Records the press position in image coordinates as the origin for the first line-drag
		// delta.
		dragStartX = (x-source.getOffsetX())/source.getZoom();
		dragStartY = (y-source.getOffsetY())/source.getZoom();

		// Runs the hover test so the part under the cursor is selected before any drag begins.
		return mouseMoved(source,x,y,modifiers);
	}

	/**
	 * Handle the mouse clicked event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseClicked(ImagePanel source,
			int x, int y, int modifiers){
		return false;
	}

	/**
	 * Handle the mouse double clicked event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseDoubleClicked(ImagePanel source,
			int x, int y, int modifiers){
		return false;
	}

	/**
	 * Handle the mouse double pressed event in mouse interface;
	 * the second press of a double click acts as a press.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseDoublePressed(ImagePanel source,
			int x, int y, int modifiers){
		return mousePressed(source,x,y,modifiers);
	}

	/**
	 * Handle the mouse released event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseReleased(ImagePanel source,
			int x, int y, int modifiers){
		if(active && enabled){
			boolean startFlag = startHovered;
			boolean endFlag = endHovered;
			startHovered = false;
			endHovered = false;
			// After the reset, this is true only if a handle had been hovered, so its enlarged
			// drawing is cleared.
			if(startHovered != startFlag || endHovered != endFlag)
				mainPane.repaint();
			cursor = Annotation2.DEFAULT_CURSOR;
			// Returns whether the release ended a handle drag.
			return (startFlag || endFlag);
		}
		return false;
	}

	/**
	 * Handle the mouse moved event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseMoved(ImagePanel source,
			int x, int y, int modifiers){
		if(active && enabled){
			updateHoverState(source,x,y);
			return (startHovered || endHovered || centerHovered ||
					lineHovered);
		}
		return false;
	}

	/**
	 * Handle the mouse dragged event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseDragged(ImagePanel source,
			int x, int y, int modifiers){
		if(active && enabled){
			int xi = (int)(((x-source.getOffsetX())/source.getZoom())+0.5);
			int yi = (int)(((y-source.getOffsetY())/source.getZoom())+0.5);
			double dx,dy,a1,a2,a,b,ux,uy,vx,vy;

			// A drag acts on only one part, in priority order start, end, center, line, even when
			// several parts are hovered at once.
			if(startHovered){
				// rotate line
				dx = line.getX1()-center.getX();
				// Screen y grows downward, so it is negated to get counter-clockwise angles in the
				// usual math convention.
				dy = -(line.getY1()-center.getY());
				a = Math.sqrt(dx*dx+dy*dy);
				ux = dx/a;
				uy = dy/a;

				dx = xi-center.getX();
				dy = -(yi-center.getY());
				b = Math.sqrt(dx*dx+dy*dy);
				vx = dx/b;
				vy = dy/b;

				a1 = 0;
				// acos only returns 0..pi; for vectors below the horizontal axis (uy < 0) the
				// angle is mirrored to 2*pi - a. For example, (0, -1) gives pi/2, which becomes
				// 3*pi/2.
				a1 = Math.acos(ux);
				// angles below the horizontal axis
				if(!(ux >= 0 && uy >= 0) && !(ux <= 0 && uy >= 0)){
					if(ux <= 0 && uy <= 0)
						a1 = 2*Math.PI-a1;
					else if(ux >= 0 && uy <= 0)
						a1 = 2*Math.PI-a1;
				}

				a2 = 0;
				a2 = Math.acos(vx);
				// angles below the horizontal axis
				if(!(vx >= 0 && vy >= 0) && !(vx <= 0 && vy >= 0)){
					if(vx <= 0 && vy <= 0)
						a2 = 2*Math.PI-a2;
					else if(vx >= 0 && vy <= 0)
						a2 = 2*Math.PI-a2;
				}

				// The angle difference is wrapped into -pi..pi so the plane turns the short way.
				// Going from 350 to 10 degrees gives -340, which wraps to +20.
				a2 = a2-a1;
				if(a2 > Math.PI)
					a2 = a2-2*Math.PI;
				else if(a2 < -Math.PI)
					a2 = a2+2*Math.PI;
				double a3 = (a2/Math.PI)*180;

				MPR3DViewerCanvas vCanvas =
				        mainPane.getViewerContainer().getOverview().getCanvas();
				vtkNeoImagePlaneWidget plane1 =
				        vCanvas.getPlaneWidget(mainPane.getPanelIndex());
				vtkNeoImagePlaneWidget plane2 =
				        vCanvas.getPlaneWidget(planePane.getPanelIndex());
				double[] a4 = plane1.GetNormal();

				DicomImage image = mainPane.getImage();
				double zx = image.getOriginX();
				double zy = image.getOriginY();
				double zz = image.getOriginZ();

				double cx = center.x*image.getProbeX(0,0);
				double cy = center.y*image.getProbeY(0,0);

				// center in patient coordinates
				double px = zx+cx*image.getPixelSpacingX()+
				             cy*image.getDirectionX();
				double py = zy+cx*image.getPixelSpacingY()+
				             cy*image.getDirectionY();
				double pz = zz+cx*image.getSliceThickness()+
				             cy*image.getDirectionZ();

				double[] a5 = {
				        px, py, pz
				};


				// Without ALT held, the plane shown in the other view is rotated by the same angle
				// as well. otherView = 1 - viewIndex assumes view indices 0 and 1.
				if((modifiers&InputEvent.ALT_DOWN_MASK) == 0){
					int otherView = 1-getViewIndex();
					vCanvas.rotatePlaneAroundAxisAtPoint(
							mainPane.getOverlay(otherView)
									.getPlanePane().getPanelIndex(),
							a4,a5,-a3,false);
				}
				vCanvas.rotatePlaneAroundAxisAtPoint(
				        planePane.getPanelIndex(),
				        a4,a5,-a3,true);
			}else if(endHovered){
				// rotate line
				dx = line.getX2()-center.getX();
				dy = -(line.getY2()-center.getY());
				a = Math.sqrt(dx*dx+dy*dy);
				ux = dx/a;
				uy = dy/a;

				dx = xi-center.getX();
				dy = -(yi-center.getY());
				b = Math.sqrt(dx*dx+dy*dy);
				vx = dx/b;
				vy = dy/b;

				a1 = 0;
				a1 = Math.acos(ux);
				// angles below the horizontal axis
				if(!(ux >= 0 && uy >= 0) && !(ux <= 0 && uy >= 0)){
					if(ux <= 0 && uy <= 0)
						a1 = 2*Math.PI-a1;
					else if(ux >= 0 && uy <= 0)
						a1 = 2*Math.PI-a1;
				}

				a2 = 0;
				a2 = Math.acos(vx);
				// angles below the horizontal axis
				if(!(vx >= 0 && vy >= 0) && !(vx <= 0 && vy >= 0)){
					if(vx <= 0 && vy <= 0)
						a2 = 2*Math.PI-a2;
					else if(vx >= 0 && vy <= 0)
						a2 = 2*Math.PI-a2;
				}

				a2 = a2-a1;
				if(a2 > Math.PI)
					a2 = a2-2*Math.PI;
				else if(a2 < -Math.PI)
					a2 = a2+2*Math.PI;
				double a3 = (a2/Math.PI)*180;

				MPR3DViewerCanvas vCanvas =
				        mainPane.getViewerContainer().getOverview().getCanvas();
				vtkNeoImagePlaneWidget plane1 =
				        vCanvas.getPlaneWidget(mainPane.getPanelIndex());
				vtkNeoImagePlaneWidget plane2 =
				        vCanvas.getPlaneWidget(planePane.getPanelIndex());
				double[] a4 = plane1.GetNormal();

				DicomImage image = mainPane.getImage();
				double zx = image.getOriginX();
				double zy = image.getOriginY();
				double zz = image.getOriginZ();

				double cx = center.x*image.getProbeX(0,0);
				double cy = center.y*image.getProbeY(0,0);

				// center in patient coordinates
				double px = zx+cx*image.getPixelSpacingX()+
				             cy*image.getDirectionX();
				double py = zy+cx*image.getPixelSpacingY()+
				             cy*image.getDirectionY();
				double pz = zz+cx*image.getSliceThickness()+
				             cy*image.getDirectionZ();

				double[] a5 = {
				        px, py, pz
				};


				if((modifiers&InputEvent.ALT_DOWN_MASK) == 0){
					int otherView = 1-getViewIndex();
					vCanvas.rotatePlaneAroundAxisAtPoint(
							mainPane.getOverlay(otherView)
									.getPlanePane().getPanelIndex(),
							a4,a5,-a3,false);
				}
				vCanvas.rotatePlaneAroundAxisAtPoint(
				        planePane.getPanelIndex(),
				        a4,a5,-a3,true);
			}else if(centerHovered){
				Cursor3DTool cursor3DTool =
					(Cursor3DTool)viewer.getLayoutManager().findTool("Cursor3D");
				// Dragging the center is handed to the Cursor3D tool; if the layout manager has
				// none, the drag does nothing.
				if(cursor3DTool!=null){
					cursor3DTool.mouseDragged(source,x,y,modifiers);
				}
			}else if(lineHovered){
				double x1 = (x-source.getOffsetX())/source.getZoom();
				double y1 = (y-source.getOffsetY())/source.getZoom();
				// make difference
				dx = x1-dragStartX;
				dy = y1-dragStartY;
				DicomImage image = source.getImage();
				// The pixel delta is turned into a patient-space translation along the two image
				// axes, using the same axis pairing as the rotation code above.
				double xpix = dx*image.getProbeX(0,0);
				double ypix = dy*image.getProbeY(0,0);
				double[] pw1 = {
					xpix*image.getPixelSpacingX(),
					xpix*image.getPixelSpacingY(),
					xpix*image.getSliceThickness()};
				double[] pw2 = {
					ypix*image.getDirectionX(),
					ypix*image.getDirectionY(),
					ypix*image.getDirectionZ()};
				double[] pw3 = {
					pw1[0]+pw2[0],
					pw1[1]+pw2[1],
					pw1[2]+pw2[2]
				};
				MPR3DViewerCanvas vCanvas =
						((ImageDisplayPanelMPR2D)source).
							getViewerContainer().getOverview().getCanvas();
				vCanvas.movePlane(planePane.getPanelIndex(),pw3);
			}
			// This uses the hover flags set by the last mouseMoved or mousePressed; dragging does
			// not re-test hovering.
			if(!startHovered && !endHovered && !centerHovered && !lineHovered){
				cursor = Annotation2.DEFAULT_CURSOR;
			}else{
				cursor = Annotation2.ACTIVE_CURSOR;
			}
			dragStartX = (x-source.getOffsetX())/source.getZoom();
			dragStartY = (y-source.getOffsetY())/source.getZoom();
			return (startHovered || endHovered || centerHovered ||
					lineHovered);
		}
		return false;
	}

	/**
	 * Handle the mouse wheel moved event in mouse interface.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 * @param rotation	the rotation of the mouse cursor
	 * @param modifiers	key modifiers active during event
	 * @return			<code>true</code> if handled, false otherwise
	 */
	public boolean mouseWheelMoved(ImagePanel source,
			int x, int y, int rotation, int modifiers){
		// The hover test runs even when the line is inactive, but only Ctrl together with a
		// hovered line zooms the plane pane.
		updateHoverState(source,x,y);
	    if(
	    		(modifiers&InputEvent.CTRL_DOWN_MASK) != 0
	            && lineHovered)
	    {
	    	// A positive rotation calls zoomStep(false) and a negative one calls zoomStep(true);
	    	// zero does nothing but is still consumed.
	    	if(rotation > 0){
				planePane.zoomStep(false);
			}else if(rotation < 0){
				planePane.zoomStep(true);
			}
	    	return true;
	    }

	    return false;
	}

	/**
	 * Update which of the line parts is currently selected,
	 * for the given position of the mouse cursor.<br>
	 * It checks the line's start, end and center point and the line itself
	 * if they are in range for the mouse cursor.
	 * @param source	source panel for event
	 * @param x			the x coordinate of the mouse cursor
	 * @param y			the y coordinate of the mouse cursor
	 */
	protected void updateHoverState(ImagePanel source, int x, int y){
		boolean startFlag = startHovered;
		boolean endFlag = endHovered;
		boolean centerFlag = centerHovered;
		boolean line2dFlag = lineHovered;
		startHovered = false;
		endHovered = false;
		centerHovered = false;
		lineHovered = false;

		// start & end clipping segment checks
		int tolerance = 10;
		int x1,x2,y1,y2,dx,dy;

		x1 = (int)(source.getOffsetX()+(startClip.x*source.getZoom())+0.5);
		y1 = (int)(source.getOffsetY()+(startClip.y*source.getZoom())+0.5);
		dx = Math.abs(x1-x);
		dy = Math.abs(y1-y);
		if(dx <= tolerance && dy <= tolerance){
			startHovered = true;
		}
		x2 = (int)(source.getOffsetX()+(endClip.x*source.getZoom())+0.5);
		y2 = (int)(source.getOffsetY()+(endClip.y*source.getZoom())+0.5);
		dx = Math.abs(x2-x);
		dy = Math.abs(y2-y);
		if(dx <= tolerance && dy <= tolerance){
			endHovered = true;
		}
		// The center can only be grabbed while the line is snapped.
		if(center != null && snapped){
			x1 = (int)(source.getOffsetX()+center.x*source.getZoom()+0.5);
			y1 = (int)(source.getOffsetY()+center.y*source.getZoom()+0.5);
			dx = Math.abs(x1-x);
			dy = Math.abs(y1-y);
			if(dx <= tolerance && dy <= tolerance){
				centerHovered = true;
			}
		}
		double xi,yi,a,b,t1,t2;
		// project the mouse position onto the line through the reference line
		a = line.x2-line.x1;
		b = line.y2-line.y1;
		t1 = (int)(source.getOffsetX()+line.x1*source.getZoom()+0.5);
		t2 = (int)(source.getOffsetY()+line.y1*source.getZoom()+0.5);
		double d = Math.sqrt(a*a+b*b);
		a = a/d;
		b = b/d;
		xi = x;
		yi = y;
		// After normalization, a*a + b*b is 1, so t is the screen distance from the line's start
		// to the projected point.
		double t = (a*xi-a*t1+b*yi-b*t2)/(a*a+b*b);
		double xf = t1+t*a;
		double yf = t2+t*b;
		// distance between point and line
		d = Math.sqrt((xf-x)*(xf-x)+(yf-y)*(yf-y));
		// true if distance less than tolerance
		if(d < tolerance){
			lineHovered = true;
		}
		// repaint when the hover state changed
		if(startHovered != startFlag || endHovered != endFlag ||
				centerHovered != centerFlag || lineHovered != line2dFlag)
			mainPane.repaint();
		if(startHovered || endHovered || centerHovered || lineHovered){
			cursor = Annotation2.ACTIVE_CURSOR;
		}else{
			cursor = Annotation2.DEFAULT_CURSOR;
		}
	}
}
