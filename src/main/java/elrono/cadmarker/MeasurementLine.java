/*
 * Models one measured segment drawn over an image, kept in image coordinates and shown on screen
 * as image coordinate × zoom + origin offset. setLine and setEnd clamp the end points to the image
 * and ask the controller to refresh its layout and repaint. computeMetrics fills the pixel length,
 * the physical length and the angles to the controller's other lines, which paint then reads to
 * build the label text. paint also places the label and stores its screen-space box, which hitTest
 * and hitsLine later use. hitTest records which part was hit in the hit flags.
 */
package elrono.cadmarker;

import static java.lang.Math.PI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import elrono.util.NumberFormatter;

public class MeasurementLine implements Cloneable {
	/**
	 * End points in image coordinates; null until setLine is called, and hitTest, setEnd,
	 * computeMetrics and the label part of paint read it without a null check.
	 */
	Line2D.Double line;
	private boolean			labelVisible;
	private String			label;
	/**
	 * Holds AngleIntersection entries, one per other line that computeMetrics measured; paint
	 * reads them to add one label row each.
	 */
	private ArrayList		angles;

	/**
	 * Distance between the end points in image pixels, set by computeMetrics and used by
	 * isShortAt.
	 */
	private double			length;
	/**
	 * Physical length from computeMetrics, or -1 when the pixel spacing is unknown or differs
	 * between the two end points; paint shows -1 as "?".
	 */
	private double			realLength;
	/**
	 * Label text built by the last paint that drew a label, with rows separated by "\n".
	 */
	private String			text;
	/**
	 * Label box corners and label centre, all in image coordinates so they follow zoom and pan.
	 */
	Point2D.Float				boxMin, boxMax, labelAnchor;
	/**
	 * Set by moveAnchor once the user drags the label; while it is false, paint recomputes
	 * labelAnchor on every call.
	 */
	boolean					anchorSet;
	/**
	 * Label box in screen coordinates, rebuilt on each label paint; it stays null until the first
	 * one, so the hit tests skip it until then.
	 */
	private RoundRectangle2D.Float		box;
	Point2D.Float				midpoint;
	/**
	 * Which part the last successful hitTest matched; each call sets at most one of them.
	 */
	boolean					hitStart, hitEnd, hitBox, hitLine;
	final ViewController controller;

	public MeasurementLine( ViewController controller ) {
		this.controller = controller;
		labelVisible = false;
		label = "";
		angles = new ArrayList();

		length = 0.0;
		realLength = 0.0;
		text = "";
		boxMin = null;
		boxMax = null;
		labelAnchor = null;
		anchorSet = false;
		box = null;
		midpoint = null;
		hitStart = false;
		hitEnd = false;
		hitBox = false;
		hitLine = false;

		// Takes the first entry of LINE_NAMES that the controller does not already use, so new
		// lines get the lowest free name.
		String name = "";
		for ( int i = 0; i < ViewController.LINE_NAMES.length; i++ ) {
			if ( !controller.isNameTaken( ViewController.LINE_NAMES[i] ) ) {
				name = ViewController.LINE_NAMES[i];
				break;
			}
		}

		// Every name is already taken, so a fixed fallback name is used.
		if ( name.isEmpty() ) {
			name = "MaxNumOfSegmentsReached";
		}

		setLabel( name );
	}

	/**
	 * Copies state from another line and gives this one its own copies of the line and the point
	 * objects, so moving the copy does not move the source. The angle list starts empty and is
	 * only filled again by computeMetrics.
	 */
	protected void copyFrom( MeasurementLine other ) {
		line = null;
		if ( other.line != null ) {
			line = (Line2D.Double) other.line.clone();
		}
		labelVisible = other.labelVisible;
		label = other.label;
		angles = new ArrayList();  // Start blank for clone
		length = other.length;
		realLength = other.realLength;
		text = other.text;
		boxMin = null;
		if ( other.boxMin != null ) {
			boxMin = (Point2D.Float) other.boxMin.clone();
		}
		boxMax = null;
		if ( other.boxMax != null ) {
			boxMax = (Point2D.Float) other.boxMax.clone();
		}
		labelAnchor = null;
		if ( other.labelAnchor != null ) {
			labelAnchor = (Point2D.Float) other.labelAnchor.clone();
		}
		anchorSet = other.anchorSet;
		box = null;
		if ( other.box != null ) {
			box = (RoundRectangle2D.Float) other.box.clone();
		}
		midpoint = null;
		if ( other.midpoint != null ) {
			midpoint = (Point2D.Float) other.midpoint.clone();
		}
		hitStart = other.hitStart;
		hitEnd = other.hitEnd;
		hitBox = other.hitBox;
		hitLine = other.hitLine;
	}

	// <editor-fold defaultstate="collapsed" desc=" Actions ">
	/**
	 * Line actions
	 */
	public void setLine( double x1, double y1, double x2, double y2 ) {
		// Clamps each coordinate to 0..width and 0..height, with the upper bound included. For
		// example, on a 512-wide image x1 = -3 becomes 0 and x2 = 600 becomes 512. Without an
		// image the coordinates are kept as given.
		line = new Line2D.Double( x1, y1, x2, y2 );
		if ( controller.imageHolder != null && controller.imageHolder.getImage() != null ) {
			RenderedImage img = controller.imageHolder.getImage();
			if ( line.x1 > img.getWidth() ) {
				line.x1 = img.getWidth();
			}
			if ( line.x1 < 0 ) {
				line.x1 = 0;
			}
			if ( line.x2 > img.getWidth() ) {
				line.x2 = img.getWidth();
			}
			if ( line.x2 < 0 ) {
				line.x2 = 0;
			}
			if ( line.y1 > img.getHeight() ) {
				line.y1 = img.getHeight();
			}
			if ( line.y1 < 0 ) {
				line.y1 = 0;
			}
			if ( line.y2 > img.getHeight() ) {
				line.y2 = img.getHeight();
			}
			if ( line.y2 < 0 ) {
				line.y2 = 0;
			}
		}

		controller.refreshLayout();
		controller.repaint();
	}

	/**
	 * Moves only the end point, so line must already be set. Both points are clamped again, just
	 * as in setLine.
	 */
	public void setEnd( double x2, double y2 ) {
		line.x2 = x2;
		line.y2 = y2;
		if ( controller.imageHolder != null && controller.imageHolder.getImage() != null ) {
			RenderedImage img = controller.imageHolder.getImage();
			if ( line.x1 > img.getWidth() ) {
				line.x1 = img.getWidth();
			}
			if ( line.x1 < 0 ) {
				line.x1 = 0;
			}
			if ( line.x2 > img.getWidth() ) {
				line.x2 = img.getWidth();
			}
			if ( line.x2 < 0 ) {
				line.x2 = 0;
			}
			if ( line.y1 > img.getHeight() ) {
				line.y1 = img.getHeight();
			}
			if ( line.y1 < 0 ) {
				line.y1 = 0;
			}
			if ( line.y2 > img.getHeight() ) {
				line.y2 = img.getHeight();
			}
			if ( line.y2 < 0 ) {
				line.y2 = 0;
			}
		}

		controller.refreshLayout();
		controller.repaint();
	}

	/**
	 * The line is mapped to screen coordinates and cut to whole pixels, then tested against a
	 * HANDLE_SIZE square centred on the mouse. This gives a click tolerance around the thin drawn
	 * line.
	 */
	public boolean hitsLine( int x, int y, int xoffset, int yoffset, double zoom ) {
		if ( line == null ) {
			return false;
		}
		double xx1 = (int) (line.x1 * zoom + xoffset);
		double yy1 = (int) (line.y1 * zoom + yoffset);
		double xx2 = (int) (line.x2 * zoom + xoffset);
		double yy2 = (int) (line.y2 * zoom + yoffset);

		// Make a new line.
		Line2D.Double tLine = new Line2D.Double( xx1, yy1, xx2, yy2 );

		// Make a new Rect for intersestion checkup.
		Rectangle2D.Double tRect = new Rectangle2D.Double(
			x - Annotation2.HANDLE_SIZE / 2,
			y - Annotation2.HANDLE_SIZE / 2,
			Annotation2.HANDLE_SIZE,
			Annotation2.HANDLE_SIZE
		);

		// 1. Check if rect from mouse pointer hits line (will define if user
		// wants to move line by hitting it
		if ( tLine.intersects( tRect ) ) {
			return true;
		}

		// 2. Check if rect from mouse pointer hits line on its label (will
		// define if user wants to move visually label
		if ( box != null && box.intersects( tRect ) ) {
			return true;
		}
		return false;
	}

	/**
	 * The checks run in order of priority: start handle, end handle, label box, then the line
	 * body. The first match sets its flag and returns, so a click on a handle never counts as a
	 * click on the line. Handle squares are centred on the screen position of each end; with zoom
	 * 2 and offset 10, x1 = 50 gives a square centred at x = 110.
	 */
	public boolean hitTest( int x, int y, int xoffset, int yoffset, double zoom ) {
		// Define a single point in space to handle each point 
		// (xx1, xy1) and (xx2, xy2) of a line. Later on we will
		// check if mouse click defines by coords x:y is within
		// one of this:
		// a. End of the line
		// b. Start of the line
		// c. Label movie box
		// d. Some where else where we don't care

		Rectangle2D.Double r1 = new Rectangle2D.Double(
			line.x1 * zoom + xoffset - Annotation2.HANDLE_SIZE / 2,
			line.y1 * zoom + yoffset - Annotation2.HANDLE_SIZE / 2,
			Annotation2.HANDLE_SIZE,
			Annotation2.HANDLE_SIZE
		);

		Rectangle2D.Double r2 = new Rectangle2D.Double(
			line.x2 * zoom + xoffset - Annotation2.HANDLE_SIZE / 2,
			line.y2 * zoom + yoffset - Annotation2.HANDLE_SIZE / 2,
			Annotation2.HANDLE_SIZE,
			Annotation2.HANDLE_SIZE
		);

		// Hits start of line?
		if ( r1.contains( x, y ) ) {
			hitStart = true;
			return true;
		}

		// Hits end of line?
		if ( r2.contains( x, y ) ) {
			hitEnd = true;
			return true;
		}

		// Hits label box ?
		if ( box != null && box.contains( x, y ) ) {
			hitBox = true;
			return true;
		}

		// # Check if rect from mouse pointer hits the visible area of the line
		if ( hitsLine( x, y, xoffset, yoffset, zoom ) ) {
			hitLine = true;
			return true;
		}

		return false;
	}

	/**
	 * The x and y arguments are ignored. The result is true when the on-screen length is at most 5
	 * pixels: length 4 gives true at zoom 1 and false at zoom 2 (8 pixels). It depends on length
	 * from computeMetrics.
	 */
	public boolean isShortAt( int x, int y, double zoom ) {
		// Checks if line is length is short enough to be painted.
		return length * zoom <= 5.0;
	}

	/**
	 * Draws the line, its handles and the label box into g2 at zoom and origin offset. The colour,
	 * font and stroke are saved first and restored at the end. fakePaint marks a save or export
	 * render, which uses a fixed font, leaves out the handles and fills the box opaque.
	 */
	public void paint( Graphics2D g2, Rectangle2D.Double origin, Rectangle2D.Double image, Rectangle2D.Double selection, double zoom, boolean fakePaint, OverlayPainter overlay ) {
		Color save = g2.getColor();
		Font saveFont = g2.getFont();
		Stroke saveStroke = g2.getStroke();
		int xoffset, yoffset;
		xoffset = (int) origin.x;
		yoffset = (int) origin.y;
		Font font = null;
		if ( fakePaint ) {
			font = new Font( "Dialog", Font.BOLD, 11 );  // Default
		} else {
			font = overlay.getFont().deriveFont( Font.BOLD );  // Overlay
		}
		if ( selection != null ) {
			// With a selection the font is rescaled by image height / selection height × 25.4 / 72
			// and cut to an integer. Example: size 11, image height 1000 and selection height 254
			// give factor 100, so 11 × 100 / 72 = 15.27, which becomes size 15.
			double factor = (double) image.height / (double) selection.height * 25.4;
			font = font.deriveFont( (float) ((int) (font.getSize() * factor / 72)) );
		}
		FontMetrics fontMetrics = g2.getFontMetrics( font );
		g2.setFont( font );

		// The thin yellow stroke is drawn over the thick red one at the same coordinates, so the
		// line stays visible on both dark and bright images. Adding 0.5 before the int cast rounds
		// to the nearest pixel.
		if ( line != null ) {
			g2.setColor( Color.RED );
			g2.setStroke( overlay.getThickStroke() );
			g2.drawLine(
				(int) (line.getX1() * zoom + 0.5 + xoffset),
				(int) (line.getY1() * zoom + 0.5 + yoffset),
				(int) (line.getX2() * zoom + 0.5 + xoffset),
				(int) (line.getY2() * zoom + 0.5 + yoffset)
			);

			g2.setColor( Color.YELLOW );
			g2.setStroke( overlay.getThinStroke() );
			g2.drawLine(
				(int) (line.getX1() * zoom + 0.5 + xoffset),
				(int) (line.getY1() * zoom + 0.5 + yoffset),
				(int) (line.getX2() * zoom + 0.5 + xoffset),
				(int) (line.getY2() * zoom + 0.5 + yoffset)
			);

			if ( controller.showHandles && !fakePaint ) {
				// Show only if user wants them
				// don't show ends of the line small squares
				// of a line while user is saving or exporting view.
				if ( controller.showLengths && !controller.lockedMode ) {
					// ...unless we are in locked view.

					// Line edges
					g2.setColor( Color.RED );
					// The red square is the handle; the yellow one drawn next is one pixel larger
					// on each side and frames it.
					g2.drawRect(
						(int) (line.getX1() * zoom + xoffset - Annotation2.HANDLE_SIZE / 2 + 0.5),
						(int) (line.getY1() * zoom + yoffset - Annotation2.HANDLE_SIZE / 2 + 0.5),
						Annotation2.HANDLE_SIZE,
						Annotation2.HANDLE_SIZE
					);

					g2.setColor( Color.YELLOW );
					g2.drawRect(
						(int) (line.getX1() * zoom + xoffset - Annotation2.HANDLE_SIZE / 2 + 0.5 - 1),
						(int) (line.getY1() * zoom + yoffset - Annotation2.HANDLE_SIZE / 2 + 0.5 - 1),
						Annotation2.HANDLE_SIZE + 2,
						Annotation2.HANDLE_SIZE + 2
					);

					g2.setColor( Color.RED );
					g2.drawRect(
						(int) (line.getX2() * zoom + xoffset - Annotation2.HANDLE_SIZE / 2 + 0.5),
						(int) (line.getY2() * zoom + yoffset - Annotation2.HANDLE_SIZE / 2 + 0.5),
						Annotation2.HANDLE_SIZE,
						Annotation2.HANDLE_SIZE
					);

					g2.setColor( Color.YELLOW );
					g2.drawRect(
						(int) (line.getX2() * zoom + xoffset - Annotation2.HANDLE_SIZE / 2 + 0.5 - 1),
						(int) (line.getY2() * zoom + yoffset - Annotation2.HANDLE_SIZE / 2 + 0.5 - 1),
						Annotation2.HANDLE_SIZE + 2,
						Annotation2.HANDLE_SIZE + 2
					);
				}
			}
		}

		// Paint label only if needed and allowed
		if ( labelVisible && (!controller.lockedMode || controller.lockedMode && hitBox) ) {
			// Prepare the label
			text = "";
			StringBuilder builder = new StringBuilder();
			builder.append( label );

			// The label reads as "name   [value unit]" plus one row per angle, "-> other) a1° /
			// a2°". Lengths are shown as mm with 1 fraction digit, or divided by 10 for cm and by
			// 25.4 for inches with 2 digits. Any other unit leaves the brackets empty.
			if ( controller.showLengths ) {
				String unit = "";

				if ( realLength >= 0.0 ) {
					// User wants to do work in mm
					if ( overlay.getUnit().equals( "mm" ) ) {
						unit = "" + NumberFormatter.format( (float) realLength, 1 ) + " " + overlay.getUnit();
					} else if ( overlay.getUnit().equals( "cm" ) ) {
						unit = "" + NumberFormatter.format( ((float) realLength / (float) 10.0), 2 ) + " " + overlay.getUnit();
					} else if ( overlay.getUnit().equals( "in" ) ) {
						unit = "" + NumberFormatter.format( ((float) realLength / (float) 25.4), 2 ) + " " + overlay.getUnit();
					}
				} else {
					// No informaton
					unit = "? " + overlay.getUnit();
				}

				builder.append( "   [" + unit + "]" );
				for ( int i = 0; i < angles.size(); i++ ) {
					builder.append( "\n-> " ).append( ((AngleIntersection) angles.get( i )).getLine().getLabel() );
					builder.append( ") " );
					builder.append( NumberFormatter.format( ((AngleIntersection) angles.get( i )).getAngle1(), 1 ) );
					builder.append( "° / " );
					builder.append( NumberFormatter.format( ((AngleIntersection) angles.get( i )).getAngle2(), 1 ) );
					builder.append( "°" );
				}
			}
			text = builder.toString();

			// width is the widest row and height is ascent × row count; together they size the box
			// and decide how far the label sits from the line.
			String[] t = text.split( "\n" );
			int width = 0;
			int height = 0;

			// Finds the widest of the text lines.
			// Width used later for drawing text at same angle where
			// label is actually placed.
			for ( int i = 0; i < t.length; i++ ) {
				width = Math.max( width, fontMetrics.stringWidth( t[i] ) );
			}

			// Font ascent is used as the height of one text line.
			height = fontMetrics.getAscent() * t.length;

			// The midpoint is recomputed from the current end points on every paint, so the leader
			// line follows edits.
			if ( midpoint == null ) {
				midpoint = new Point2D.Float( (float) ((line.getX1() + line.getX2()) / 2), (float) ((line.getY1() + line.getY2()) / 2) );
			} else {
				midpoint.setLocation( (float) ((line.getX1() + line.getX2()) / 2), (float) ((line.getY1() + line.getY2()) / 2) );
			}

			float xlabel, ylabel;
			float mx, my;
			mx = (float) (midpoint.x * zoom + xoffset);
			my = (float) (midpoint.y * zoom + yoffset);

			xlabel = (float) mx;
			ylabel = (float) my;
			int xspacing, yspacing;
			xspacing = 4;
			yspacing = 4;

			// Once the user has dragged the label, its stored position is used as it is.
			if ( labelAnchor != null && anchorSet ) {
				xlabel = (float) (labelAnchor.x * zoom + xoffset);
				ylabel = (float) (labelAnchor.y * zoom + yoffset);
			} else {
				// Compute position of the label.
				// The label is placed away from the midpoint of the line,
				// along the normal of the line's unit direction vector:
				// xOl = (x2-x1)/lineLength
				// y0l = (y2-y1)/lineLength
				// The distance depends on the label size, scaled by 0.75.
				double xOl, y0l, dist;
				// Auto-placement moves the label from the midpoint along a normal to the line. A
				// zero-length line keeps the default direction (1, 0), which gives the normal (0,
				// 1).
				dist = 0.0;
				xOl = 1.0;
				y0l = 0.0;
				double lineLength = java.lang.Math.sqrt( (line.getX2() - line.getX1()) * (line.getX2() - line.getX1()) + (line.getY2() - line.getY1()) * (line.getY2() - line.getY1()) );
				if ( lineLength != 0 ) {
					xOl = ((line.getX2() - line.getX1()) / lineLength);
					y0l = ((line.getY2() - line.getY1()) / lineLength);
				}

				// Find orthogonal to that one
				double xol2, yol2;
				xol2 = 1.0;
				yol2 = 1.0;
				// The normal is (1, -xOl/y0l) normalised, with the vertical and horizontal cases
				// handled apart to avoid dividing by zero. For a 45° direction (0.707, 0.707) this
				// gives (0.707, -0.707).
				if ( xOl == 0.0 && y0l != 0 ) {
					xol2 = 1.0;
					yol2 = 0.0;
				} else if ( y0l == 0.0 && xOl != 0 ) {
					xol2 = 0.0;
					yol2 = 1.0;
				} else {
					xol2 = 1.0;
					yol2 = -xOl / y0l;
					double al = java.lang.Math.sqrt( xol2 * xol2 + yol2 * yol2 );
					xol2 /= al;
					yol2 /= al;
				}

				// The label is pushed further away by the box extent across the line, times 0.75.
				// For a horizontal line with a 60 × 13 text, dist = (0 × 68 + 21 × 1) × 0.75 =
				// 15.75 screen pixels below the midpoint.
				dist = ((width + xspacing * 2) * java.lang.Math.abs( y0l ) + (height + yspacing * 2) * java.lang.Math.abs( xOl )) * 0.75;
				xlabel = (float) (mx + xol2 * dist);
				ylabel = (float) (my + yol2 * dist);

				// ! Update the label new position.
				labelAnchor = new Point2D.Float( (float) ((xlabel - xoffset) / zoom), (float) ((ylabel - yoffset) / zoom) );
			}

			// The box is the anchor ± half of the text size plus spacing, divided by zoom so that
			// it is stored in image coordinates.
			if ( boxMin == null ) {
				boxMin = new Point2D.Float( (float) (labelAnchor.x - (width + xspacing * 2) / 2.0 / zoom), (float) (labelAnchor.y - (height + yspacing * 2) / 2.0 / zoom) );
			} else {
				boxMin.setLocation( (float) (labelAnchor.x - (width + xspacing * 2) / 2.0 / zoom), (float) (labelAnchor.y - (height + yspacing * 2) / 2.0 / zoom) );
			}

			if ( boxMax == null ) {
				boxMax = new Point2D.Float( (float) (labelAnchor.x + (width + xspacing * 2) / 2.0 / zoom), (float) (labelAnchor.y + (height + yspacing * 2) / 2.0 / zoom) );
			} else {
				boxMax.setLocation( (float) (labelAnchor.x + (width + xspacing * 2) / 2.0 / zoom), (float) (labelAnchor.y + (height + yspacing * 2) / 2.0 / zoom) );
			}

			// Maybe label went out of the image, lets fix the layout...
			boolean inverted = false;

			// The image is not null-checked here, so a visible label needs a loaded image.
			RenderedImage img = controller.imageHolder.getImage();

			// Each out-of-range edge moves the whole box, keeping its size, into 0..width-1 and
			// 0..height-1. The min checks run before the max checks, so for a box larger than the
			// image the max shift wins. Example: boxMax.x = 520 on a 512-wide image gives diff =
			// -9, and both corners move 9 left.
			if ( boxMin.x < 0 ) {
				float diff = 0 - boxMin.x;
				boxMin.x = boxMin.x + diff;
				boxMax.x = boxMax.x + diff;
				inverted = true;
			}

			if ( boxMin.x >= img.getWidth() ) {
				float diff = img.getWidth() - 1 - boxMin.x;
				boxMin.x = boxMin.x + diff;
				boxMax.x = boxMax.x + diff;
				inverted = true;
			}

			if ( boxMin.y < 0 ) {
				float diff = 0 - boxMin.y;
				boxMin.y = boxMin.y + diff;
				boxMax.y = boxMax.y + diff;
				inverted = true;
			}

			if ( boxMin.y >= img.getHeight() ) {
				float diff = img.getHeight() - 1 - boxMin.y;
				boxMin.y = boxMin.y + diff;
				boxMax.y = boxMax.y + diff;
				inverted = true;
			}

			if ( boxMax.x < 0 ) {
				float diff = 0 - boxMax.x;
				boxMax.x = boxMax.x + diff;
				boxMin.x = boxMin.x + diff;
				inverted = true;
			}

			if ( boxMax.x >= img.getWidth() ) {
				float diff = img.getWidth() - 1 - boxMax.x;
				boxMax.x = boxMax.x + diff;
				boxMin.x = boxMin.x + diff;
				inverted = true;
			}

			if ( boxMax.y < 0 ) {
				float diff = 0 - boxMax.y;
				boxMax.y = boxMax.y + diff;
				boxMin.y = boxMin.y + diff;
				inverted = true;
			}

			if ( boxMax.y >= img.getHeight() ) {
				float diff = img.getHeight() - 1 - boxMax.y;
				boxMax.y = boxMax.y + diff;
				boxMin.y = boxMin.y + diff;
				inverted = true;
			}

			// After a shift the anchor is re-centred on the box and kept, so the corrected
			// position stays for later paints.
			if ( inverted ) {
				labelAnchor.setLocation( (boxMin.x + boxMax.x) / 2, (boxMin.y + boxMax.y) / 2 );
				xlabel = (float) (labelAnchor.x * zoom + xoffset);
				ylabel = (float) (labelAnchor.y * zoom + yoffset);
			}

			// The screen box is stored even when overlay.isSizeVisible() is false, so hit tests
			// still find an undrawn label.
			box = new RoundRectangle2D.Float(
				(int) (boxMin.x * zoom + xoffset),
				(int) (boxMin.y * zoom + yoffset),
				(int) ((boxMax.x - boxMin.x) * zoom),
				(int) ((boxMax.y - boxMin.y) * zoom),
				8.0f,
				8.0f
			);

			if ( overlay.isSizeVisible() ) {
				double x, y, x2, y2;
				x = labelAnchor.x * zoom + xoffset;
				y = labelAnchor.y * zoom + yoffset;
				// width and height are ints, so the halves use integer division. Rows are drawn
				// upward from y + height/2, one ascent apart, the first row in green and the
				// others in cyan.
				x2 = x - width / 2;  // Draw a text at center of the label
				y2 = y + height / 2;

				g2.setColor( Color.RED );
				g2.setStroke( overlay.getDashedThickStroke() );  // Fake line
				// Dashed leader from the label centre to the line midpoint, drawn red and then
				// yellow like the line itself.
				g2.drawLine( (int) (xlabel), (int) (ylabel), (int) (mx), (int) (my) );

				g2.setColor( Color.YELLOW );
				g2.setStroke( overlay.getDashedThinStroke() );  // Fake line
				g2.drawLine( (int) (xlabel), (int) (ylabel), (int) (mx), (int) (my) );

				g2.setStroke( saveStroke );
				if ( fakePaint ) {  // User want's to save / export image.
					// On export the box fill is opaque; on screen alpha 190 lets the image show
					// through.
					g2.setColor( new Color( 50, 50, 50 ) );
				} else {
					g2.setColor( new Color( 50, 50, 50, 190 ) );
				}
				g2.fill( box );
				g2.setColor( Color.LIGHT_GRAY );  // Make visible on dar/bright images
				g2.draw( box );  // Paint box
				int h;
				h = (int) y2;
				for ( int i = t.length - 1; i >= 0; i-- ) {
					if ( i == 0 ) {
						g2.setColor( Color.GREEN );
					} else {
						g2.setColor( Color.CYAN );
					}
					g2.drawString( t[i], (int) x2, h );
					h -= fontMetrics.getAscent();
				}
			}
		}

		g2.setColor( save );
		g2.setFont( saveFont );
		g2.setStroke( saveStroke );
	}

	/**
	 * length is the pixel distance. realLength is set only when both end points report the same
	 * positive spacing, as sqrt(dx² × spacingY² + dy² × spacingX²). For dx = 3, dy = 4 and both
	 * spacings 0.5 it is sqrt(2.25 + 4) = 2.5.
	 */
	final void computeMetrics() {
		// Length of line in units
		double a = ((line.x1 - line.x2) * (line.x1 - line.x2));
		double b = ((line.y1 - line.y2) * (line.y1 - line.y2));
		length = java.lang.Math.sqrt( a + b );

		// Length of line in mm, i.e. real length
		double spacingX1 = controller.imageHolder.getSpacingX( (int) line.x1, (int) line.y1 );
		double spacingY1 = controller.imageHolder.getSpacingY( (int) line.x1, (int) line.y1 );

		double spacingX2 = controller.imageHolder.getSpacingX( (int) line.x2, (int) line.y2 );
		double spacingY2 = controller.imageHolder.getSpacingY( (int) line.x2, (int) line.y2 );

		double angle1 = 0.0;
		double angle2 = 0.0;

		if ( spacingX1 == spacingX2 && spacingY1 == spacingY2 && spacingX1 > 0 && spacingY1 > 0 ) {
			realLength = java.lang.Math.sqrt( a * spacingY1 * spacingY1 + b * spacingX1 * spacingX1 );
		} else {
			realLength = -1;
		}

		// Multiplying by this value turns radians into degrees.
		double deg2rad = 180 / PI;

		// Compute the angles to the other lines
		angles.clear();
		// Every other line is measured, or, when limitToIntersecting is set, only those that cross
		// this one. A null or zero-length line returns from the whole method, so lines later in
		// the list get no entry.
		for ( int i = 0; i < controller.lines.size(); i++ ) {
			if ( controller.lines.get( i ) != this && (!controller.limitToIntersecting || controller.limitToIntersecting && ((MeasurementLine) controller.lines.get( i )).line.intersectsLine( line )) ) {
				angle1 = 0.0;
				angle2 = 0.0;

				if ( line == null || ((MeasurementLine) controller.lines.get( i )).line == null ) {
					// One of the lines is null, stop computing
					return;
				} else {
					double currentl1x, currentl1y, currentl2x, currentl2y, testedl1x, testedl1y;

					currentl1x = line.getX1();
					currentl1y = line.getY1();
					currentl2x = line.getX2();
					currentl2y = line.getY2();

					// End of the current line moved by the direction of the tested line
					testedl1x = ((MeasurementLine) controller.lines.get( i )).line.getX2() - (((MeasurementLine) controller.lines.get( i )).line.getX1() - line.getX2());
					testedl1y = ((MeasurementLine) controller.lines.get( i )).line.getY2() - (((MeasurementLine) controller.lines.get( i )).line.getY1() - line.getY2());

					if ( (currentl1x == currentl2x && currentl1y == currentl2y)
						|| (testedl1x == currentl2x && testedl1y == currentl2y) ) {
						// One of the lines has no length, stop computing
						return;
					} else {
						// Find needed info about the current line first
						// * Get current spacing
						// * Using rotations if needed
						// * Compute angle
						// * Find the second angle
						// * Add to the current set of angles

						double spacingx, spacingy;
						spacingx = controller.imageHolder.getSpacingX( (int) line.getX1(), (int) line.getY1() );
						spacingy = controller.imageHolder.getSpacingY( (int) line.getX1(), (int) line.getY1() );

						// A zero spacing falls back to 1:1, so the angles are computed in plain
						// pixels.
						if ( spacingx == 0.0 || spacingy == 0.0 ) {
							spacingx = 1.0;
							spacingy = 1.0;
						}

						// Current rotation
						boolean rotate = false;
						// The controller's rotation list is replaced by the image holder's. Each
						// R_90 or R_270 toggles the swap, so two of them cancel out.
						controller.rotations = controller.imageHolder.getRotations();
						for ( int j = controller.rotations.size() - 1; j >= 0; j-- ) {
							String r = (String) controller.rotations.elementAt( j );
							if ( r.equalsIgnoreCase( "R_90" ) || r.equalsIgnoreCase( "R_270" ) ) {
								rotate = !rotate;
							}
						}

						// see if we have to change spacings
						double tmp;
						if ( rotate ) {
							tmp = spacingx;
							spacingx = spacingy;
							spacingy = tmp;
						}

						// angle1 is the direction from the end point back to the start in 0..2π,
						// with screen y flipped so that up is positive and the tangent scaled by
						// spacingx/spacingy. The first four cases are the axis-aligned ones where
						// atan would divide by zero.
						if ( currentl1x == currentl2x && currentl2y - currentl1y > 0 ) {
							angle1 = PI / 2;
						} else if ( currentl1x == currentl2x && currentl2y - currentl1y < 0 ) {
							angle1 = PI + PI / 2;
						} else if ( currentl1y == currentl2y && currentl1x - currentl2x > 0 ) {
							angle1 = 0;
						} else if ( currentl1y == currentl2y && currentl1x - currentl2x < 0 ) {
							angle1 = PI;
						} else if ( currentl1x - currentl2x > 0 && currentl2y - currentl1y > 0 ) {
							angle1 = (java.lang.Math.atan( (currentl2y - currentl1y) * spacingx / ((currentl1x - currentl2x) * spacingy) ));
						} else if ( currentl1x - currentl2x < 0 && currentl2y - currentl1y > 0 ) {
							angle1 = PI - (java.lang.Math.atan( (currentl2y - currentl1y) * spacingx / ((-currentl1x + currentl2x) * spacingy) ));
						} else if ( currentl1x - currentl2x < 0 && currentl2y - currentl1y < 0 ) {
							angle1 = PI + (java.lang.Math.atan( (currentl2y - currentl1y) * spacingx / ((currentl1x - currentl2x) * spacingy) ));
						} else if ( currentl1x - currentl2x > 0 && currentl2y - currentl1y < 0 ) {
							angle1 = PI * 2 - (java.lang.Math.atan( (-currentl2y + currentl1y) * spacingx / ((currentl1x - currentl2x) * spacingy) ));
						}

						// Compute second angle
						if ( testedl1x == currentl2x && currentl2y - testedl1y > 0 ) {
							angle2 = PI / 2;
						} else if ( testedl1x == currentl2x && currentl2y - testedl1y < 0 ) {
							angle2 = PI + PI / 2;
						} else if ( testedl1y == currentl2y && testedl1x - currentl2x > 0 ) {
							angle2 = 0;
						} else if ( testedl1y == currentl2y && testedl1x - currentl2x < 0 ) {
							angle2 = PI;
						} else if ( testedl1x - currentl2x > 0 && currentl2y - testedl1y > 0 ) {
							angle2 = (java.lang.Math.atan( (currentl2y - testedl1y) * spacingx / ((testedl1x - currentl2x) * spacingy) ));
						} else if ( testedl1x - currentl2x < 0 && currentl2y - testedl1y > 0 ) {
							angle2 = PI - (java.lang.Math.atan( (currentl2y - testedl1y) * spacingx / ((-testedl1x + currentl2x) * spacingy) ));
						} else if ( testedl1x - currentl2x < 0 && currentl2y - testedl1y < 0 ) {
							angle2 = PI + (java.lang.Math.atan( (currentl2y - testedl1y) * spacingx / ((testedl1x - currentl2x) * spacingy) ));
						} else if ( testedl1x - currentl2x > 0 && currentl2y - testedl1y < 0 ) {
							angle2 = PI * 2 - (java.lang.Math.atan( (-currentl2y + testedl1y) * spacingx / ((testedl1x - currentl2x) * spacingy) ));
						}

						// Recalculate to degrees and cross them to proper angle on
						// the screen
						double degangle1;
						// The two directions' difference is folded into 0..180. Example: 30° and
						// 270° give 240°, which becomes 60°, and angle2 is stored as 120°. A
						// difference of exactly 180 is kept as 180.
						degangle1 = Math.abs( angle2 - angle1 ) * deg2rad;  // angle1 is the anlge from the line we are going to paint.
						if ( degangle1 > 180 ) {
							degangle1 = degangle1 - 180;
						}

						AngleIntersection angleIntersection = new AngleIntersection( controller );
						angleIntersection.setAngle1( (float) degangle1 );
						angleIntersection.setAngle2( (float) (180 - degangle1) );
						angleIntersection.setLine( ((MeasurementLine) controller.lines.get( i )) );

						angles.add( angleIntersection );
					} // If lines have some length
				} // If lines are null
			}
		}
	}

	/**
	 * Moves the line and the stored label points together through the controller; midpoint and box
	 * are rebuilt on the next paint.
	 */
	public void moveBy( int dx, int dy ) {
		controller.moveBy( line, dx, dy );
		controller.moveBy( boxMin, dx, dy );
		controller.moveBy( boxMax, dx, dy );
		controller.moveBy( labelAnchor, dx, dy );
	}

	/**
	 * Applies the controller's resize to the line and to each stored label point in turn.
	 */
	public void resizeBy( int dx, int dy ) {
		controller.resizeBy( line, dx, dy );
		controller.resizeBy( boxMin, dx, dy );
		controller.resizeBy( boxMax, dx, dy );
		controller.resizeBy( labelAnchor, dx, dy );
	}

	/**
	 * Applies the controller's rotation to the line and to each stored label point in turn.
	 */
	public void rotateBy( int dx, int dy ) {
		controller.rotateBy( line, dx, dy );
		controller.rotateBy( boxMin, dx, dy );
		controller.rotateBy( boxMax, dx, dy );
		controller.rotateBy( labelAnchor, dx, dy );
	}

	/**
	 * Applies the controller's flip to the line and to each stored label point in turn.
	 */
	public void flipBy( int dx, int dy ) {
		controller.flipBy( line, dx, dy );
		controller.flipBy( boxMin, dx, dy );
		controller.flipBy( boxMax, dx, dy );
		controller.flipBy( labelAnchor, dx, dy );
	}

	/**
	 * Moves only the line. A label set by the user stays put, while an auto-placed one is
	 * recomputed on the next paint.
	 */
	public void moveLine( double dx, double dy ) {
		controller.moveBy( line, dx, dy );
		controller.repaint();
	}

	public void moveAnchor( double dx, double dy ) {
		// Marking the anchor as set stops auto-placement. labelAnchor must exist already, which a
		// label paint or setAnchor ensures.
		anchorSet = true;
		setAnchor( (float) (labelAnchor.x + dx), (float) (labelAnchor.y + dy) );
	}

	/**
	 * Clamps the anchor to 0..width and 0..height, then reuses the existing point object when
	 * there is one.
	 */
	public void setAnchor( float x, float y ) {
		// Keep the anchor within the image bounds
		float xa = x;
		float ya = y;
		if ( controller.imageHolder != null && controller.imageHolder.getImage() != null ) {
			RenderedImage img = controller.imageHolder.getImage();
			if ( xa > img.getWidth() ) {
				xa = img.getWidth();
			}
			if ( xa < 0 ) {
				xa = 0;
			}
			if ( ya > img.getHeight() ) {
				ya = img.getHeight();
			}
			if ( ya < 0 ) {
				ya = 0;
			}
		}

		if ( labelAnchor != null ) {
			labelAnchor.setLocation( xa, ya );
		} else {
			labelAnchor = new Point2D.Float( xa, ya );
		}

		controller.repaint();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc=" Getters and Setters ">
	// Returs label angles
	public ArrayList getAngles() {
		// Returns the list itself, not a copy, so callers see it rebuilt by each computeMetrics.
		return angles;
	}

	public Line2D.Double getLine() {
		return line;
	}

	public String getLabel() {
		return label;
	}

	public String getText() {
		// Only a paint that draws a label rebuilds this text, so it keeps the last drawn value.
		return text;
	}

	public double getRealLength() {
		return realLength;
	}

	public void setLabel( String label ) {
		this.label = label;
	}

	public void setText( String text ) {
		this.text = text;
	}

	public void setLabelVisible( boolean v ) {
		// Layout and repaint are triggered only when the visibility actually changes.
		if ( labelVisible != v ) {
			labelVisible = v;
			controller.refreshLayout();
			controller.repaint();
		}
	}
	// </editor-fold>
}
