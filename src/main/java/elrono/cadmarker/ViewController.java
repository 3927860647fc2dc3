/*
 * Keeps an ordered list of MeasurementLine segments and drives them through drawing, editing,
 * image transforms and export. While the measurement is unfinished, handleMouse and handleDrag
 * build segments one at a time through the active field. Once it is finished, hitTest picks the
 * active segment and the part that was hit, handleDrag moves that part by the offset from lastX
 * and lastY, and handleRelease lets it go. Every change to the geometry or to the
 * intersecting-only switch is followed by refreshLayout, so lengths and angles stay in step. Each
 * segment is built with this object, whose imageHolder follows the current image.
 */
package elrono.cadmarker;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

import elrono.model.DicomImage;
import elrono.model2.GraphicLayer;
import elrono.model2.GraphicObject;

/**
 * The distances-and-angles measurement: a set of named segments, each labelled with its length and
 * its angles to the other segments. Segments are drawn one after another, a press for the start
 * and a press for the end, until the segment count is reached (0 leaves it open, ended by a press
 * on the last end point).
 */
public class ViewController extends Annotation2
{
	/** Names given to the segments in order. */
	public static final String[] LINE_NAMES = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** The MeasurementLine segments. */
	ArrayList lines = new ArrayList();

	/**
	 * Replaced in the constructor and in setImage, so it always wraps the current image.
	 */
	ImageHolder imageHolder;

	boolean showHandles = true;
	boolean showLengths = true;
	boolean lockedMode = false;
	/** Angles only to the segments that intersect. */
	boolean limitToIntersecting = false;
	Vector rotations = new Vector();

	/**
	 * Number of segments after which drawing ends; 0 means the count is not fixed.
	 */
	protected int segmentCount = 0;
	protected int style = 0;
	protected int angleStyle = 0;

	/** Segment being drawn or edited. */
	protected MeasurementLine active = null;

	public ViewController( DicomImage image )
	{
		super( image );
		type = "MEAS_DISTANDANGLES";
		maxPoints = 0;
		imageHolder = new ImageHolder( image );
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, so lines, active and rotations would still point at
		// this object's data; each of them is replaced below.
		ViewController clone = (ViewController) super.clone();
		clone.lines = new ArrayList();
		clone.active = null;
		clone.rotations = new Vector();
		for( int i = 0; i < lines.size(); i++ )
		{
			// Each copy is built on the clone, so it refers to the clone rather than to this
			// object, and then takes the original's data through copyFrom.
			MeasurementLine copy = new MeasurementLine( clone );
			copy.copyFrom( (MeasurementLine) lines.get( i ) );
			clone.lines.add( copy );
		}
		return clone;
	}

	@Override
	public void setImage( DicomImage image )
	{
		super.setImage( image );
		// Rebuilt so that spacing lookups follow the new image.
		imageHolder = new ImageHolder( image );
	}

	public ArrayList getMeasurements()
	{
		return lines;
	}

	public boolean isNameTaken( String name )
	{
		// Labels are compared exactly, so case matters.
		for( int i = 0; i < lines.size(); i++ )
			if( ((MeasurementLine) lines.get( i )).getLabel().equals( name ) )
				return true;
		return false;
	}

	public void setStyle( int style )
	{
		this.style = style;
	}

	public void setAngleStyle( int angleStyle )
	{
		this.angleStyle = angleStyle;
	}

	public void setSegmentCount( int count )
	{
		segmentCount = count;
	}

	public boolean isIntersAnglesOnly()
	{
		return limitToIntersecting;
	}

	public void setIntersAnglesOnly( boolean only )
	{
		limitToIntersecting = only;
		// Which angles are shown depends on this switch, so the metrics are recomputed before the
		// repaint.
		refreshLayout();
		repaint();
	}

	/** Takes the display options of the settings before editing. */
	public void applyDefaults( Object settings )
	{
		showHandles = true;
		showLengths = true;
		lockedMode = false;
	}

	/** Ends editing: the measurement is finished and shown without handles. */
	public void finishEditing()
	{
		// A segment whose start equals its end, such as one begun by a press with no movement
		// after it, is dropped instead of being kept as a zero-length line. Only the segment being
		// drawn is checked.
		if( active != null && active.line != null && active.line.getP1().equals( active.line.getP2() ) )
			lines.remove( active );
		active = null;
		finish();
		repaint();
	}

	@Override
	public void setShowLabel( boolean showLabel )
	{
		super.setShowLabel( showLabel );
		// Each segment holds its own label visibility, so the switch is passed on to all of them.
		for( int i = 0; i < lines.size(); i++ )
			((MeasurementLine) lines.get( i )).setLabelVisible( showLabel );
	}

	/** Recomputes lengths and angles of all segments. */
	public void refreshLayout()
	{
		for( int i = 0; i < lines.size(); i++ )
		{
			MeasurementLine ml = (MeasurementLine) lines.get( i );
			// Segments with no line yet have nothing to measure and are skipped.
			if( ml.line != null )
				ml.computeMetrics();
		}
	}

	@Override
	public void recalculate()
	{
		super.recalculate();
		refreshLayout();
	}

	public void repaint()
	{
		// Flags the change for listeners and repaints the attached panel if there is one; with no
		// panel, only the flag is set.
		listenerChanged = true;
		if( attached != null )
			attached.repaint();
	}

	/** Adds a segment from (x1, y1) to (x2, y2) in image pixels. */
	public MeasurementLine addLine( double x1, double y1, double x2, double y2 )
	{
		// The new segment is appended, so it takes the next position in the list, and it gets the
		// current label visibility.
		MeasurementLine ml = new MeasurementLine( this );
		lines.add( ml );
		ml.setLabelVisible( showLabel );
		ml.setLine( x1, y1, x2, y2 );
		return ml;
	}

	// ------------------------------------------------------------ geometry ops used by the lines

	public void moveBy( Line2D.Double l, double dx, double dy )
	{
		// Both ends shift by the same offset, so the length and direction are kept.
		if( l != null )
			l.setLine( l.x1 + dx, l.y1 + dy, l.x2 + dx, l.y2 + dy );
	}

	public void moveBy( Point2D.Float p, double dx, double dy )
	{
		if( p != null )
			p.setLocation( p.x + dx, p.y + dy );
	}

	/** Quarter turn back in an image of width x height: (x, y) to (y, width - 1 - x). */
	public void resizeBy( Line2D.Double l, int width, int height )
	{
		// In a 100 x 50 image, (10, 20) goes to (20, 89). Given the width of a rotated image, this
		// undoes rotateBy: a point turned to (h - 1 - y, x) comes back to (x, y).
		if( l != null )
			l.setLine( l.y1, width - 1 - l.x1, l.y2, width - 1 - l.x2 );
	}

	public void resizeBy( Point2D.Float p, int width, int height )
	{
		if( p != null )
			p.setLocation( p.y, width - 1 - p.x );
	}

	/** Quarter turn in an image of width x height: (x, y) to (height - 1 - y, x). */
	public void rotateBy( Line2D.Double l, int width, int height )
	{
		// In a 100 x 50 image, (10, 20) goes to (29, 10), a point of the 50 x 100 image that
		// results.
		if( l != null )
			l.setLine( height - 1 - l.y1, l.x1, height - 1 - l.y2, l.x2 );
	}

	public void rotateBy( Point2D.Float p, int width, int height )
	{
		if( p != null )
			p.setLocation( height - 1 - p.y, p.x );
	}

	/** Mirror on x when width is given, on y when height is given. */
	public void flipBy( Line2D.Double l, int width, int height )
	{
		if( l == null )
			return;
		// A width or height of 0 or less skips that axis. When both are positive, both mirrors
		// apply, which amounts to a half turn.
		if( width > 0 )
			l.setLine( width - 1 - l.x1, l.y1, width - 1 - l.x2, l.y2 );
		if( height > 0 )
			l.setLine( l.x1, height - 1 - l.y1, l.x2, height - 1 - l.y2 );
	}

	public void flipBy( Point2D.Float p, int width, int height )
	{
		if( p == null )
			return;
		if( width > 0 )
			p.x = width - 1 - p.x;
		if( height > 0 )
			p.y = height - 1 - p.y;
	}

	@Override
	public void rotate90( int width, int height )
	{
		// Every segment is transformed with the image size, and then lengths and angles are
		// recomputed from the new ends.
		for( int i = 0; i < lines.size(); i++ )
			((MeasurementLine) lines.get( i )).rotateBy( width, height );
		refreshLayout();
	}

	@Override
	public void rotate270( int width, int height )
	{
		for( int i = 0; i < lines.size(); i++ )
			((MeasurementLine) lines.get( i )).resizeBy( width, height );
		refreshLayout();
	}

	@Override
	public void flipHorizontal( int width, int height )
	{
		// A height of 0 limits the mirror to x.
		for( int i = 0; i < lines.size(); i++ )
			((MeasurementLine) lines.get( i )).flipBy( width, 0 );
		refreshLayout();
	}

	@Override
	public void flipVertical( int width, int height )
	{
		// A width of 0 limits the mirror to y.
		for( int i = 0; i < lines.size(); i++ )
			((MeasurementLine) lines.get( i )).flipBy( 0, height );
		refreshLayout();
	}

	@Override
	public void reset()
	{
		super.reset();
		// The segments and the active reference are cleared together, so no removed segment can
		// still be edited.
		lines.clear();
		active = null;
	}

	// ------------------------------------------------------------ shape, hits and mouse

	@Override
	public Shape getShape()
	{
		GeneralPath path = new GeneralPath();
		for( int i = 0; i < lines.size(); i++ )
		{
			Line2D.Double l = ((MeasurementLine) lines.get( i )).line;
			// Segments are appended unconnected, so the shape is a set of separate lines rather
			// than one polyline.
			if( l != null )
				path.append( l, false );
		}
		return path;
	}

	@Override
	public boolean isTooSmall( int clX, int clY, double zoom, JPanel cmp )
	{
		// The measurement counts as too small only when every segment is short at this zoom; an
		// empty measurement counts as too small.
		for( int i = 0; i < lines.size(); i++ )
			if( !((MeasurementLine) lines.get( i )).isShortAt( clX, clY, zoom ) )
				return false;
		return true;
	}

	@Override
	public boolean hits( int x, int y, int clX, int clY, double zoom )
	{
		for( int i = 0; i < lines.size(); i++ )
			if( ((MeasurementLine) lines.get( i )).hitsLine( x, y, clX, clY, zoom ) )
				return true;
		return false;
	}

	@Override
	public boolean hitTest( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		active = null;
		// Image coordinates of the press; the first drag offset is measured from here.
		lastX = (x - clX) / zoom;
		lastY = (y - clY) / zoom;
		// Segments are tried from last to first, so the most recently added one wins; draw paints
		// it last, so it is the one on top. Hit flags are cleared on every segment, even after the
		// active one is found, so only the active segment keeps the flags set by its own hitTest.
		for( int i = lines.size() - 1; i >= 0; i-- )
		{
			MeasurementLine ml = (MeasurementLine) lines.get( i );
			ml.hitStart = ml.hitEnd = ml.hitBox = ml.hitLine = false;
			if( active == null && ml.line != null && ml.hitTest( x, y, clX, clY, zoom ) )
				active = ml;
		}
		cursor = active != null ? MOVE_CURSOR : SELECT_CURSOR;
		return active != null;
	}

	@Override
	public boolean hasSelectedPoint()
	{
		// Only a grabbed end point of a finished measurement counts; a grabbed label box or line
		// body does not.
		return active != null && finished && (active.hitStart || active.hitEnd);
	}

	@Override
	public boolean handleMouse( int x, int y, int clX, int clY, int modifiers, int kind, double zoom, JPanel cmp )
	{
		// Screen to image pixels: subtract the panel origin, then divide by zoom. At zoom 2 with
		// an origin of 10, screen x 50 is image x 20.
		double ix = (x - clX) / zoom;
		double iy = (y - clY) / zoom;
		if( finished )
		{
			// In a finished measurement only kind 2 edits; every other event just updates the last
			// position.
			if( kind == 2 )
				editActive( ix, iy );
			lastX = ix;
			lastY = iy;
			return false;
		}
		// Kind 1 is a press; while a segment is open, any other event only moves its end to the
		// pointer.
		if( kind == 1 )
		{
			// First press: a zero-length segment at the press point, whose end then follows the
			// pointer until the next press.
			if( active == null )
			{
				// Start a new segment
				active = addLine( ix, iy, ix, iy );
			}
			else
			{
				// A press ends the segment being drawn; on its own start it ends the measurement
				Line2D.Double l = active.line;
				// The test is in screen pixels: the start is mapped back with zoom and origin and
				// must lie within HANDLE_SIZE on each axis.
				boolean onStart = Math.abs( l.x1 * zoom + clX - x ) <= HANDLE_SIZE
						&& Math.abs( l.y1 * zoom + clY - y ) <= HANDLE_SIZE;
				// Only an open-ended measurement with at least one earlier segment can be ended
				// this way; the segment being drawn is dropped and the earlier ones are kept.
				if( onStart && segmentCount == 0 && lines.size() > 1 )
				{
					lines.remove( active );
					finishEditing();
					return true;
				}
				active.setEnd( ix, iy );
				active = null;
				// With a fixed count, reaching it ends drawing: with a count of 3, the press that
				// ends the third segment finishes the measurement. True reports that drawing has
				// ended.
				if( segmentCount > 0 && lines.size() >= segmentCount )
				{
					finishEditing();
					return true;
				}
			}
		}
		else if( active != null )
			active.setEnd( ix, iy );
		return false;
	}

	@Override
	public boolean handleDrag( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		double ix = (x - clX) / zoom;
		double iy = (y - clY) / zoom;
		if( !finished )
		{
			if( active != null )
				active.setEnd( ix, iy );
		}
		else
			editActive( ix, iy );
		// Updated after the edit, so each drag moves by the offset since the previous event, not
		// since the press.
		lastX = ix;
		lastY = iy;
		return false;
	}

	@Override
	public boolean handleRelease( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		// Letting go ends the edit: the flags and active are cleared, so the next drag moves
		// nothing until hitTest picks a segment again.
		if( finished && active != null )
		{
			active.hitStart = active.hitEnd = active.hitBox = active.hitLine = false;
			active = null;
		}
		return false;
	}

	/** Moves the hit part of the active segment to (ix, iy). */
	protected void editActive( double ix, double iy )
	{
		// The hit flags set by hitTest decide what moves. They are checked in the order start,
		// end, label box, line, and the first one set wins.
		if( active == null || active.line == null )
			return;
		Line2D.Double l = active.line;
		// Moving the start keeps the end where it is.
		if( active.hitStart )
			active.setLine( ix, iy, l.x2, l.y2 );
		else if( active.hitEnd )
			active.setEnd( ix, iy );
		else if( active.hitBox )
			active.moveAnchor( ix - lastX, iy - lastY );
		else if( active.hitLine )
		{
			// The whole segment moves by the offset since the last event, and then all segments
			// are recomputed, not only this one.
			active.moveLine( ix - lastX, iy - lastY );
			refreshLayout();
		}
	}

	/** Each segment is saved as its own two-point outline. */
	@Override
	protected Vector getExportedOutlines()
	{
		// Segments with no line are left out, so there can be fewer outlines than segments.
		Vector outlines = new Vector();
		for( int i = 0; i < lines.size(); i++ )
		{
			Line2D.Double l = ((MeasurementLine) lines.get( i )).line;
			if( l != null )
				outlines.addElement( new float[] { (float) l.x1, (float) l.y1, (float) l.x2, (float) l.y2 } );
		}
		return outlines;
	}

	/** Every POLYLINE object of two points in the layer becomes a segment. */
	@Override
	public boolean loadFromLayer( GraphicLayer layer )
	{
		// Returns false without touching the current segments when there is nothing to read.
		if( layer == null || layer.getGraphicObjects() == null )
			return false;
		// From here the current segments are gone even if nothing loads; with no usable object,
		// the measurement stays empty and false is returned.
		reset();
		Vector objs = layer.getGraphicObjects();
		for( int i = 0; i < objs.size(); i++ )
		{
			float[] c = ((GraphicObject) objs.elementAt( i )).getPoints();
			// Only objects of exactly four coordinates, x1 y1 x2 y2, become segments; all others
			// are skipped.
			if( c != null && c.length == 4 )
				addLine( c[0], c[1], c[2], c[3] );
		}
		if( lines.isEmpty() )
			return false;
		// The loaded segments are complete, so the measurement goes through finishEditing with no
		// active segment, as if drawing had just ended.
		finishEditing();
		refreshLayout();
		return true;
	}

	@Override
	public void draw( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		if( !visible )
			return;
		// Segments are painted in list order, so later ones land on top. The settings must be an
		// OverlayPainter, as the cast requires.
		for( int i = 0; i < lines.size(); i++ )
			((MeasurementLine) lines.get( i )).paint( g2, srcRect, drawRect, unzRect, zoom, thumb, (OverlayPainter) rs );
	}

	@Override
	public void drawTooltip( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		// The segments draw their own labels
	}
}
