/*
 * Models one editable graphic annotation over a DicomImage and carries it through drawing,
 * editing, saving and loading. Mouse events convert screen positions to image pixels with (screen
 * - origin) / zoom and either grow the point list until the shape is finished or move one point or
 * the whole shape. Every geometry change calls recalculate, which sets listenerChanged for the
 * owner to repaint. Image rotations and flips are replayed onto the points through
 * applyImageTransforms, and exportTo and loadFromLayer move the points to and from presentation
 * state layers, as float x, y pairs in image pixels.
 */
package elrono.cadmarker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.util.Vector;

import javax.swing.JPanel;

import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.model2.GraphicLayer;
import elrono.model2.GraphicObject;
import elrono.model2.ImageReference;
import elrono.model2.LayerInfo;
import elrono.model2.PresentationState2;

/**
 * Base of the graphic annotations drawn over a DicomImage: measurements, shapes, texts, shutters
 * and CAD markers. The geometry is a list of points in image pixels; the screen position of a
 * point is point * zoom + origin. The mouse handlers build the shape point by point while it is
 * not finished, and move a point or the whole shape afterwards.
 */
public class Annotation2 implements Cloneable, OverlayVisitor
{
	/** Side of the square handles drawn at the points of a selected annotation, in screen pixels. */
	public static final int HANDLE_SIZE = 6;

	/**
	 * Many names below are aliases of a few predefined cursors, so they compare equal to one
	 * another.
	 */
	public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR );
	public static final Cursor defaultCursor = DEFAULT_CURSOR;
	public static final Cursor DEFAULT_TOOL_CURSOR = DEFAULT_CURSOR;
	public static final Cursor IDLE_CURSOR = DEFAULT_CURSOR;
	public static final Cursor DRAWING_CURSOR = Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR );
	public static final Cursor CROSSHAIR_CURSOR = DRAWING_CURSOR;
	public static final Cursor PAN_CURSOR = Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR );
	public static final Cursor MOVE_CURSOR = PAN_CURSOR;
	public static final Cursor DRAG_CURSOR = PAN_CURSOR;
	public static final Cursor SELECT_CURSOR = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
	public static final Cursor ACTIVE_CURSOR = SELECT_CURSOR;
	public static final Cursor STACK_CURSOR = Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR );
	public static final Cursor MAGNIFIER_CURSOR = DRAWING_CURSOR;
	public static final Cursor EXIT_CURSOR = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );

	/** Image the annotation belongs to. */
	protected DicomImage image;

	/** Type name, e.g. "MEAS_DISTANCE" or "SHUTTER". Measurements start with "MEAS_". */
	protected String type = "";

	/** Points in image pixels. */
	protected Vector points = new Vector();

	/** Number of points that finish the shape, 0 for an open count. */
	protected int maxPoints = 2;

	/** Whether the outline closes back to the first point. */
	protected boolean closed = false;

	protected boolean selected = false;
	protected boolean highlighted = false;
	protected boolean visible = true;
	protected boolean persistent = false;
	protected boolean finished = false;
	protected boolean discarded = false;
	protected boolean showLabel = true;

	/** Set when the geometry changed and the owner should repaint. */
	protected boolean listenerChanged = false;

	/** Transform ops of the image and its unrotated size, read by updateTransform. */
	protected Vector transforms = new Vector();
	protected int imageWidth = 0;
	protected int imageHeight = 0;

	/** Index of the point being moved, or -1. */
	protected int selectedPoint = -1;

	/** Last mouse position in image pixels, for moving the whole shape. */
	protected double lastX, lastY;

	protected Cursor cursor = DRAWING_CURSOR;

	/** Panel the annotation is drawn in while it is edited. */
	protected JPanel attached = null;

	public Annotation2( DicomImage image )
	{
		this.image = image;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies the flags and shares the image; the points are then copied one by
		// one, so moving a point of the clone leaves this one unchanged.
		Annotation2 clone = (Annotation2) super.clone();
		clone.points = new Vector();
		for( int i = 0; i < points.size(); i++ )
			clone.points.addElement( ((Point2D.Double) points.elementAt( i )).clone() );
		// The new vector still holds the same op strings; the panel link is cleared so the copy
		// belongs to no editor until attachTo is called.
		clone.transforms = transforms == null ? null : (Vector) transforms.clone();
		clone.attached = null;
		return clone;
	}

	// ---------------------------------------------------------------- state

	public String getType()
	{
		return type;
	}

	public DicomImage getImage()
	{
		return image;
	}

	public void setImage( DicomImage image )
	{
		this.image = image;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected( boolean selected )
	{
		// Selecting also highlights; a later handleMouseOver can clear the highlight while the
		// annotation stays selected.
		this.selected = selected;
		this.highlighted = selected;
	}

	/** Active means selected: the annotation the tool panels show. */
	public boolean isActive()
	{
		return selected;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible( boolean isVisible )
	{
		this.visible = isVisible;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public void setPersistent( boolean persistent )
	{
		this.persistent = persistent;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public boolean isDiscarded()
	{
		return discarded;
	}

	public void setShowLabel( boolean showLabel )
	{
		this.showLabel = showLabel;
	}

	public boolean hasSelectedPoint()
	{
		return selectedPoint >= 0;
	}

	/** Tells this annotation apart from the others of the image, e.g. when the selection changes. */
	public String getSelectionKey()
	{
		// Built from the type and the object's identity hash, so it follows the object rather than
		// its points, e.g. MEAS_DISTANCE@ followed by hex digits.
		return type + "@" + Integer.toHexString( System.identityHashCode( this ) );
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	public void attachTo( JPanel panel )
	{
		this.attached = panel;
	}

	public void setAttached( boolean attached )
	{
		// Passing true leaves the panel unchanged; only attachTo sets one.
		if( !attached )
			this.attached = null;
	}

	public Vector getPoints()
	{
		return points;
	}

	/** Replaces the points; null clears them. */
	public void setPoints( Vector newPoints )
	{
		// The vector is new but its Point2D objects are the caller's, so later moves change the
		// caller's points too.
		points = new Vector();
		if( newPoints != null )
			points.addAll( newPoints );
		recalculate();
	}

	public Point2D.Double getPoint( int i )
	{
		// Throws when the index is outside the point list.
		return (Point2D.Double) points.elementAt( i );
	}

	public void addPoint( double x, double y )
	{
		points.addElement( new Point2D.Double( x, y ) );
	}

	/** Drops the geometry and starts the shape again. */
	public void reset()
	{
		// Leaves the selected, visible and discarded flags as they were.
		points.clear();
		finished = false;
		selectedPoint = -1;
	}

	/** Recomputes derived values after the geometry or the image changed. */
	public void recalculate()
	{
		listenerChanged = true;
	}

	/**
	 * Name of the presentation state layer the annotation is saved in. Measurements go to the
	 * RE_MS_ layers that GraphicsLoader reads back, e.g. MEAS_DISTANCE to RE_MS_DISTANCE.
	 */
	protected String getLayerName()
	{
		// Strips the five characters of "MEAS_", e.g. MEAS_ANGLE gives RE_MS_ANGLE; any other
		// type, such as SHUTTER, is used unchanged.
		return type.startsWith( "MEAS_" ) ? "RE_MS_" + type.substring( 5 ) : type;
	}

	/** The outlines saved for the annotation, as x, y pairs in image pixels. */
	protected Vector getExportedOutlines()
	{
		Vector outlines = new Vector();
		int n = points.size();
		if( n == 0 )
			return outlines;
		// A closed shape repeats its first point at the end, e.g. a closed triangle gives 4 pairs
		// (8 floats) with index 3 wrapping to point 0; fewer than 3 points are never closed.
		boolean close = closed && n > 2;
		float[] c = new float[2 * (close ? n + 1 : n)];
		for( int i = 0; i < c.length / 2; i++ )
		{
			Point2D.Double p = getPoint( i % n );
			c[2 * i] = (float) p.x;
			c[2 * i + 1] = (float) p.y;
		}
		outlines.addElement( c );
		return outlines;
	}

	/**
	 * Saves a finished annotation as a graphic layer of the presentation state: one PIXEL
	 * POLYLINE per outline, referencing this image and frame. The layer name is unique in the
	 * state, so each annotation gets its own layer.
	 */
	public void exportTo( PresentationState2 pStore )
	{
		// Unfinished annotations, or ones with no image or data set, are skipped without error.
		if( pStore == null || image == null || image.getDataSet() == null || !finished )
			return;
		Vector outlines = getExportedOutlines();
		if( outlines.isEmpty() )
			return;

		GraphicLayer layer = newLayer( pStore );
		for( int i = 0; i < outlines.size(); i++ )
		{
			GraphicObject go = new GraphicObject( pStore );
			go.setUnits( "PIXEL" );
			go.setText( "POLYLINE" );
			go.setDimensionCount( 2 );
			go.setPoints( (float[]) outlines.elementAt( i ) );
			go.setFilled( false );
			layer.addGraphicObject( go );
		}
		addLayer( pStore, layer );
	}

	/**
	 * A new graphic layer for this annotation, referencing its image and frame. The layer name is
	 * unique in the state, so each annotation gets its own layer.
	 */
	protected GraphicLayer newLayer( PresentationState2 pStore )
	{
		GraphicLayer layer = new GraphicLayer( pStore );
		// The identity hash suffix, e.g. RE_MS_DISTANCE_ followed by uppercase hex, keeps layers
		// of different annotations apart.
		layer.setLayerName( getLayerName() + "_" + Integer.toHexString( System.identityHashCode( this ) ).toUpperCase() );
		ImageReference ref = new ImageReference( pStore );
		ref.setSopClassUid( image.getDataSet().getSopClassUid() );
		ref.setSopInstanceUid( image.getDataSet().getSopInstanceUid() );
		// Frame numbers here are one more than the stack index, so index 0 refers to frame 1.
		ref.addFrameNumber( image.getStackIndex() + 1 );
		layer.mergeReference( ref );
		return layer;
	}

	/** Adds a filled layer to the presentation state, with the layer's entry in its layer list. */
	protected void addLayer( PresentationState2 pStore, GraphicLayer layer )
	{
		// The graphic annotation and its LayerInfo entry carry the same layer name, which ties the
		// two together in the state.
		pStore.addGraphicAnnotation( layer );
		LayerInfo info = new LayerInfo( pStore );
		info.setLayerName( layer.getLayerName() );
		pStore.addGraphicLayer( info );
	}

	/**
	 * Loads the points from the first graphic object of a presentation state layer, given in image
	 * pixels as x, y pairs. Returns false when the layer holds no usable object, or fewer points
	 * than a finished shape needs.
	 */
	public boolean loadFromLayer( GraphicLayer layer )
	{
		if( layer == null || layer.getGraphicObjects() == null || layer.getGraphicObjects().isEmpty() )
			return false;
		GraphicObject go = (GraphicObject) layer.getGraphicObjects().elementAt( 0 );
		float[] coords = go.getPoints();
		// Fewer than 4 floats is fewer than 2 points; a fixed count also needs at least maxPoints
		// pairs, e.g. maxPoints 3 rejects 4 floats.
		if( coords == null || coords.length < 4 || (maxPoints != 0 && coords.length / 2 < maxPoints) )
			return false;
		reset();
		// A fixed count takes only the first maxPoints pairs; an open count takes every full pair,
		// e.g. 7 floats give 3 points and drop the last float.
		int n = maxPoints != 0 ? maxPoints : coords.length / 2;
		for( int i = 0; i < n; i++ )
			addPoint( coords[2 * i], coords[2 * i + 1] );
		// Marks the shape finished, so the mouse handlers will move it rather than add points.
		finish();
		return true;
	}

	// ---------------------------------------------------------------- spacing

	/** Horizontal size of a pixel in mm at (x, y), 0 when unknown. */
	public double getSpacingX( int x, int y )
	{
		// With an odd number of quarter turns the screen axes are the image's swapped axes, so x
		// spacing comes from the image's y probe.
		return image == null ? 0.0 : isQuarterTurned() ? image.getProbeY( x, y ) : image.getProbeX( x, y );
	}

	/** Vertical size of a pixel in mm at (x, y), 0 when unknown. */
	public double getSpacingY( int x, int y )
	{
		return image == null ? 0.0 : isQuarterTurned() ? image.getProbeX( x, y ) : image.getProbeY( x, y );
	}

	/** The points follow the shown image; an odd count of quarter turns swaps its axes. */
	private boolean isQuarterTurned()
	{
		boolean turned = false;
		// an image not yet loaded is shown untransformed
		Vector ops = image.getImageType() < 1 ? null : image.getTransformOps();
		for( int i = 0; ops != null && i < ops.size(); i++ )
			if( "R_90".equalsIgnoreCase( (String) ops.elementAt( i ) ) || "R_270".equalsIgnoreCase( (String) ops.elementAt( i ) ) )
				turned = !turned;
		return turned;
	}

	/**
	 * Length from (x1, y1) to (x2, y2) in mm, or -1 when the spacing is unknown or differs
	 * between the two ends.
	 */
	public double getRealDistance( double x1, double y1, double x2, double y2 )
	{
		// Spacing is sampled at the truncated pixel of each end, e.g. 0.5 mm both ways from (0, 0)
		// to (30, 40) gives dx 15 and dy 20, so 25 mm.
		double sx = getSpacingX( (int) x1, (int) y1 );
		double sy = getSpacingY( (int) x1, (int) y1 );
		if( sx <= 0 || sy <= 0 || sx != getSpacingX( (int) x2, (int) y2 ) || sy != getSpacingY( (int) x2, (int) y2 ) )
			return -1;
		double dx = (x2 - x1) * sx;
		double dy = (y2 - y1) * sy;
		return Math.sqrt( dx * dx + dy * dy );
	}

	// ---------------------------------------------------------------- geometry

	/** Outline in image pixels, built from the points. */
	public Shape getShape()
	{
		GeneralPath path = new GeneralPath();
		for( int i = 0; i < points.size(); i++ )
		{
			Point2D.Double p = getPoint( i );
			if( i == 0 )
				path.moveTo( (float) p.x, (float) p.y );
			else
				path.lineTo( (float) p.x, (float) p.y );
		}
		// A two-point closed shape stays a single line; an empty list gives an empty path.
		if( closed && points.size() > 2 )
			path.closePath();
		return path;
	}

	/** Outline on the screen. */
	protected Shape toScreen( Shape shape, double originX, double originY, double zoom )
	{
		// Scale is applied to the point before the translation, e.g. point (10, 20) at zoom 2 with
		// origin (100, 50) lands at (120, 90).
		AffineTransform at = AffineTransform.getTranslateInstance( originX, originY );
		at.scale( zoom, zoom );
		return at.createTransformedShape( shape );
	}

	/** True when the screen point (x, y) lies within a handle size of the outline. */
	public boolean hits( int x, int y, int clX, int clY, double zoom )
	{
		if( points.isEmpty() )
			return false;
		for( int i = 0; i < points.size(); i++ )
		{
			Point2D.Double p = getPoint( i );
			double sx1 = p.x * zoom + clX, sy1 = p.y * zoom + clY;
			int j = i + 1;
			if( j == points.size() )
			{
				// An open shape has no segment after its last point, so only the point itself is
				// tested, which also covers a single-point shape.
				if( !closed || points.size() < 3 )
				{
					if( Point2D.distance( sx1, sy1, x, y ) <= HANDLE_SIZE )
						return true;
					continue;
				}
				j = 0;
			}
			Point2D.Double q = getPoint( j );
			// Segment distance is measured in screen pixels, so the 6-pixel tolerance is the same
			// at every zoom.
			if( Line2D.ptSegDist( sx1, sy1, q.x * zoom + clX, q.y * zoom + clY, x, y ) <= HANDLE_SIZE )
				return true;
		}
		return false;
	}

	public boolean contains( int x, int y, int clX, int clY, double zoom )
	{
		return hits( x, y, clX, clY, zoom );
	}

	/** Whether the given annotation lies inside this one. */
	public boolean contains( Annotation2 a )
	{
		// In this class nothing counts as inside, so isOverlappedBy answers false for any argument
		// using this version.
		return false;
	}

	/** Whether this annotation lies over the given one, so the given one is picked first. */
	public boolean isOverlappedBy( Annotation2 a )
	{
		return a != null && a.contains( this );
	}

	/** Index of the point within a handle size of the screen point, or -1. */
	protected int findPoint( int x, int y, int clX, int clY, double zoom )
	{
		// Scanning from the last point makes the later point win where handles overlap; the test
		// is a square of HANDLE_SIZE on each side of the point, not a circle.
		for( int i = points.size() - 1; i >= 0; i-- )
		{
			Point2D.Double p = getPoint( i );
			if( Math.abs( p.x * zoom + clX - x ) <= HANDLE_SIZE && Math.abs( p.y * zoom + clY - y ) <= HANDLE_SIZE )
				return i;
		}
		return -1;
	}

	/**
	 * Picks the point under the mouse for moving, or the whole shape when the outline is hit.
	 * Returns false when the annotation is missed.
	 */
	public boolean hitTest( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		selectedPoint = findPoint( x, y, clX, clY, zoom );
		// Remembered in image pixels so that handleDrag can move the whole shape by the difference
		// from this press.
		lastX = (x - clX) / zoom;
		lastY = (y - clY) / zoom;
		// Selecting point -1 with a hit on the outline means the whole shape is dragged.
		if( selectedPoint >= 0 || hits( x, y, clX, clY, zoom ) )
		{
			cursor = MOVE_CURSOR;
			return true;
		}
		cursor = SELECT_CURSOR;
		return false;
	}

	/** True when the outline spans fewer than 3 screen pixels. */
	public boolean isTooSmall( int clX, int clY, double zoom, JPanel cmp )
	{
		Rectangle2D b = getShape().getBounds2D();
		// Screen span is the image span times zoom, e.g. 1 pixel at zoom 2 is 2 screen pixels,
		// below 3, so too small; an empty list is always too small.
		return points.isEmpty() || Math.max( b.getWidth(), b.getHeight() ) * zoom < 3;
	}

	/** Called when the last point is placed. */
	protected void finish()
	{
		finished = true;
		cursor = SELECT_CURSOR;
		recalculate();
	}

	/**
	 * Mouse press (kind 1) or move (kind 2). While the shape is built, a press places a point and a
	 * move drags the last one. Returns true when the shape was finished by this event.
	 */
	public boolean handleMouse( int x, int y, int clX, int clY, int modifiers, int kind, double zoom, JPanel cmp )
	{
		double ix = (x - clX) / zoom;
		double iy = (y - clY) / zoom;
		if( !finished )
		{
			if( kind == 1 )
			{
				// An open count finishes on a press back on the last placed point
				if( maxPoints == 0 && points.size() > 2 && findPoint( x, y, clX, clY, zoom ) == points.size() - 2 )
				{
					points.removeElementAt( points.size() - 1 );
					finish();
					return true;
				}
				// The first press adds the anchor here and the rubber-band point below, so a press
				// gives 2 points at once.
				if( points.isEmpty() )
					addPoint( ix, iy );
				else if( maxPoints != 0 && points.size() >= maxPoints )
				{
					movePoint( points.size() - 1, ix, iy );
					finish();
					return true;
				}
				addPoint( ix, iy );
			}
			else if( !points.isEmpty() )
				movePoint( points.size() - 1, ix, iy );
			recalculate();
			return false;
		}
		// After finishing, a move only drags the point picked by hitTest; otherwise it just tracks
		// the last position.
		if( kind == 2 && selectedPoint >= 0 )
		{
			movePoint( selectedPoint, ix, iy );
			recalculate();
		}
		lastX = ix;
		lastY = iy;
		return false;
	}

	/** Drags the last point while building, else the selected point or the whole shape. */
	public boolean handleDrag( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		double ix = (x - clX) / zoom;
		double iy = (y - clY) / zoom;
		if( !finished )
		{
			if( !points.isEmpty() )
				movePoint( points.size() - 1, ix, iy );
		}
		else if( selectedPoint >= 0 )
			movePoint( selectedPoint, ix, iy );
		else
			moveBy( ix - lastX, iy - lastY );
		lastX = ix;
		lastY = iy;
		recalculate();
		return false;
	}

	/**
	 * A shape of a fixed point count drawn by dragging is finished on release. Returns true when
	 * the shape was finished by this event.
	 */
	public boolean handleRelease( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		selectedPoint = -1;
		// A press adds two points and dragging moves the second, so a long enough drag finishes a
		// two-point shape here; a short one stays open for handleMouse to finish on the next
		// press.
		if( !finished && maxPoints == 2 && points.size() == 2 && !isTooSmall( clX, clY, zoom, cmp ) )
		{
			finish();
			return true;
		}
		return false;
	}

	public boolean handleClick( int x, int y, int clX, int clY, int sX, double zoom, JPanel cmp )
	{
		// Acts as a press (kind 1) with no modifiers.
		return handleMouse( x, y, clX, clY, 0, 1, zoom, cmp );
	}

	public boolean handleRightClick( int x, int y, int clX, int clY, int sX, int sY, double zoom, JPanel cmp )
	{
		return false;
	}

	public boolean handleMouseOver( int x, int y, int clX, int clY, int sX, double zoom, JPanel cmp )
	{
		// Replaces the highlight set by setSelected with the hover result.
		highlighted = hits( x, y, clX, clY, zoom );
		return highlighted;
	}

	/** Moves one point; subclasses keep their constraints here. */
	protected void movePoint( int index, double x, double y )
	{
		getPoint( index ).setLocation( x, y );
	}

	protected void moveBy( double dx, double dy )
	{
		for( int i = 0; i < points.size(); i++ )
		{
			Point2D.Double p = getPoint( i );
			p.setLocation( p.x + dx, p.y + dy );
		}
	}

	// ---------------------------------------------------------------- image transforms

	public void rotate90( int width, int height )
	{
		for( int i = 0; i < points.size(); i++ )
		{
			Point2D.Double p = getPoint( i );
			// A quarter turn maps (x, y) to (height - 1 - y, x), e.g. with height 3, (0, 0)
			// becomes (2, 0); width is not used.
			p.setLocation( height - 1 - p.y, p.x );
		}
		recalculate();
	}

	public void rotate270( int width, int height )
	{
		for( int i = 0; i < points.size(); i++ )
		{
			Point2D.Double p = getPoint( i );
			// Maps (x, y) to (y, width - 1 - x), e.g. with width 4, (0, 0) becomes (0, 3).
			p.setLocation( p.y, width - 1 - p.x );
		}
		recalculate();
	}

	public void flipHorizontal( int width, int height )
	{
		for( int i = 0; i < points.size(); i++ )
		{
			Point2D.Double p = getPoint( i );
			p.setLocation( width - 1 - p.x, p.y );
		}
		recalculate();
	}

	public void flipVertical( int width, int height )
	{
		for( int i = 0; i < points.size(); i++ )
		{
			Point2D.Double p = getPoint( i );
			p.setLocation( p.x, height - 1 - p.y );
		}
		recalculate();
	}

	/** Brings the geometry, given for the untransformed image, to the displayed orientation. */
	public void applyImageTransforms( DicomImage img )
	{
		// The points must be in the untransformed orientation when this is called, because every
		// op is applied to them.
		transforms = img.getTransformOps();
		// The ops field is stored even when this returns early without a display image.
		RenderedImage ri = img.getDisplayImage();
		if( ri == null || transforms == null )
			return;
		imageWidth = ri.getWidth();
		imageHeight = ri.getHeight();
		int quarterTurns = 0;
		for( int i = 0; i < transforms.size(); i++ )
		{
			String op = (String) transforms.elementAt( i );
			if( op.equalsIgnoreCase( "R_90" ) || op.equalsIgnoreCase( "R_270" ) )
				quarterTurns++;
		}
		// The display image already shows the turns, so an odd count swaps back to the unrotated
		// size, e.g. 300 x 200 shown after one R_90 starts from 200 x 300.
		if( quarterTurns % 2 == 1 )
		{
			int w = imageWidth;
			imageWidth = imageHeight;
			imageHeight = w;
		}
		updateTransform();
	}

	/**
	 * Applies the image's transform ops in order to the geometry, starting from the unrotated size
	 * imageWidth x imageHeight.
	 */
	protected void updateTransform()
	{
		if( transforms == null )
			return;
		int w = imageWidth;
		int h = imageHeight;
		for( int i = 0; i < transforms.size(); i++ )
		{
			String op = (String) transforms.elementAt( i );
			// Each quarter turn swaps width and height for the ops that follow, so the order of
			// the ops matters.
			if( op.equalsIgnoreCase( "R_90" ) )
			{
				rotate90( w, h );
				int t = w; w = h; h = t;
			}
			else if( op.equalsIgnoreCase( "R_270" ) )
			{
				rotate270( w, h );
				int t = w; w = h; h = t;
			}
			else if( op.equalsIgnoreCase( "R_180" ) )
			{
				// Half a turn is both flips about the current size, without a swap.
				flipHorizontal( w, h );
				flipVertical( w, h );
			}
			else if( op.equalsIgnoreCase( "F_H" ) )
				flipHorizontal( w, h );
			else if( op.equalsIgnoreCase( "F_V" ) )
				flipVertical( w, h );
		}
	}

	// ---------------------------------------------------------------- painting

	protected Color getColor()
	{
		return selected ? Color.YELLOW : Color.GREEN;
	}

	/** Text of the label, empty for none. */
	public String getLabelText( RenderSettings rs )
	{
		return "";
	}

	/**
	 * Draws the outline with a dark rim, the handles of a selected shape, and the label.
	 * srcRect gives the screen origin of the image.
	 */
	public void draw( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		if( !visible || points.isEmpty() )
			return;
		Color oldCol = g2.getColor();
		Stroke oldStroke = g2.getStroke();
		Font oldFont = g2.getFont();

		Shape s = toScreen( getShape(), srcRect.x, srcRect.y, zoom );
		// A 3-pixel dark stroke under the 1-pixel colored one gives the outline a rim that shows
		// on both light and dark pixels.
		g2.setStroke( new BasicStroke( 3.0f ) );
		g2.setColor( Color.DARK_GRAY );
		g2.draw( s );
		g2.setStroke( new BasicStroke( 1.0f ) );
		g2.setColor( getColor() );
		g2.draw( s );

		// Handles are drawn only on a selected annotation and never on thumbnails.
		if( selected && !thumb )
			for( int i = 0; i < points.size(); i++ )
			{
				Point2D.Double p = getPoint( i );
				// Adding 0.5 rounds to the nearest pixel and subtracting HANDLE_SIZE / 2 (3)
				// centers the square on the point.
				g2.drawRect( (int) (p.x * zoom + srcRect.x + 0.5) - HANDLE_SIZE / 2,
						(int) (p.y * zoom + srcRect.y + 0.5) - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE );
			}

		// Restores the caller's color, stroke and font, so other overlays drawn later are
		// unaffected.
		g2.setColor( oldCol );
		g2.setStroke( oldStroke );
		g2.setFont( oldFont );
	}

	/** Second pass, drawn over the text labels. */
	public void drawForeground( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		drawTooltip( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
	}

	/** Draws the label next to the last point. */
	public void drawTooltip( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		String text = getLabelText( rs );
		if( !visible || !showLabel || text == null || text.isEmpty() || points.isEmpty() )
			return;
		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		if( rs != null && rs.getFont() != null )
			g2.setFont( rs.getFont() );
		FontMetrics fm = g2.getFontMetrics();
		Point2D.Double p = getPoint( points.size() - 1 );
		// Placed HANDLE_SIZE pixels right of the last point and lowered by the ascent, so the top
		// of the text lines up with the point.
		int x = (int) (p.x * zoom + srcRect.x) + HANDLE_SIZE;
		int y = (int) (p.y * zoom + srcRect.y) + fm.getAscent();
		g2.setColor( Color.BLACK );
		// A black copy one pixel down and right acts as a shadow under the colored text.
		g2.drawString( text, x + 1, y + 1 );
		g2.setColor( getColor() );
		g2.drawString( text, x, y );
		g2.setColor( oldCol );
		g2.setFont( oldFont );
	}

	// ---------------------------------------------------------------- OverlayVisitor

	public void drawTopLeft( DicomImage aImage ) {}

	public void drawBottomLeft( DicomImage aImage ) {}

	public void drawTopRight( DicomImage aImage ) {}

	public void drawBottomRight( DicomImage aImage ) {}

	public void drawCenter( DicomImage aImage ) {}

	public void drawPatientInfo( DicomImage aImage ) {}

	public void drawStudyInfo( DicomImage aImage ) {}

	public void drawSeriesInfo( DicomImage aImage ) {}

	public void drawImageInfo( DicomImage aImage ) {}

	public void drawWindowInfo( DicomImage aImage ) {}

	public void drawZoomInfo( DicomImage aImage ) {}

	public void drawAnnotations( DicomImage aImage ) {}

	/** The calibration of the image changed: the measured values follow. */
	public void drawScale( DicomImage aImage )
	{
		// Only a calibration change on this annotation's own image marks it for recomputation.
		if( aImage == image )
			recalculate();
	}

	public void blendImages( RenderedImage aImage1, RenderedImage aImage2 ) {}
}
