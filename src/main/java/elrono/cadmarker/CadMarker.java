/*
 * Turns findings and features of a structured report into drawable markers over an image, each
 * marker holding image-space geometry (an anchor point, an ellipse, or a closed polyline path)
 * read from the report's graphic items. setFinding and setFeature fill a marker and recursively
 * create child markers for the sub-findings and sub-features that match the image, then build the
 * tooltip text and, for image types of 1 or more, recompute the rotated dimensions. Drawing maps
 * image coordinates to the screen as value times zoom plus the source rectangle offset, and a
 * feature marker borrows its position, bounds and hit test from its primary child finding. The
 * rotate and flip methods rewrite the stored geometry in place, and the static icons set through
 * the setters must be in place before the legend is drawn.
 */
package elrono.cadmarker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;

import elrono.model.DicomImage;
import elrono.report.CodedConcept;
import elrono.report.ConceptCodeItem;
import elrono.report.ContentNode;
import elrono.report.Feature;
import elrono.report.Finding;
import elrono.report.GraphicItem;
import elrono.resources.ServiceLocator;

/**
 * Draw a CAD Marker graphic annotation in a image panel. The CAD Marker represents a finding or feature present in a
 * radiograph. In case of a finding the graphic item and a location marker show the kind of the finding. In case of a
 * feature the location of the primary child finding is displayed, together with a text tree for the feature and its
 * children.
 */
public class CadMarker extends Annotation2
{
	/** Kind of this marker instance: 0 for a finding, 1 for a feature. */
	protected int kind = 0;

	/** Finding for the marker. */
	protected Finding finding = null;

	/** Feature for the marker. */
	protected Feature feature = null;

	/** Anchor point for a location specific annotation. */
	protected Point2D.Float anchor = null;

	/** Ellipse shape of a circle or ellipse graphic item. */
	protected Ellipse2D.Float ellipse = null;

	/** Points of the polygonal annotations. */
	protected Point2D.Float[] points = null;

	/** Path for drawing the polygonal annotations. */
	protected GeneralPath path = null;

	/** Type of the graphic item: POINT, POLYLINE, CIRCLE, ELLIPSE. */
	protected String graphicType = "";

	/** Text contents of this marker. */
	protected String text = "";

	/** Click location, x component. */
	protected int clickX = 0;

	/** Click location, y component. */
	protected int clickY = 0;

	/** Icon for round shape annotation. */
	public static Icon iconRound = null;

	/** Icon for triangle shape annotation. */
	public static Icon iconTriangle = null;

	/** Icon for cross shape annotation. */
	public static Icon iconCross = null;

	/** Icon for square shaped annotation. */
	public static Icon iconSquare = null;

	/** Icon for dot shaped annotation. */
	public static Icon iconDot = null;

	/** Location of mouse, x component. */
	protected int mouseX = 0;

	/** Location of mouse, y component. */
	protected int mouseY = 0;

	/** Reference to parent instance. */
	protected CadMarker parent = null;

	/** List of children. */
	protected ArrayList children = new ArrayList();

	/** Locator for the displayed position of this marker. */
	protected PointLocator listener;

	/** Constructor. */
	public CadMarker( DicomImage image, int kind )
	{
		// The kind passed here holds only until setFinding or setFeature runs, since each of them
		// overwrites it with 0 or 1.
		super( image );
		this.kind = kind;
	}

	/**
	 * Set static icon for CAD Markers legend, round shape.
	 * 
	 * @param icon
	 */
	public static void setIconRound( Icon icon )
	{
		// The icons are static, so every marker and the legend share them; getMarkerIcon and
		// getLegendIcon choose among them, and drawLegend calls getIconWidth on the chosen ones,
		// so they must be set before any legend is drawn.
		iconRound = icon;
	}

	/**
	 * Set static icon for CAD Markers legend, triangle shape.
	 * 
	 * @param icon
	 */
	public static void setIconTriangle( Icon icon )
	{
		iconTriangle = icon;
	}

	/**
	 * Set static icon for CAD Markers legend, cross shape.
	 * 
	 * @param icon
	 */
	public static void setIconCross( Icon icon )
	{
		iconCross = icon;
	}

	/**
	 * Set static icon for CAD Markers legend, square shape.
	 * 
	 * @param icon
	 */
	public static void setIconSquare( Icon icon )
	{
		iconSquare = icon;
	}

	/**
	 * Set static icon for CAD Markers legend, dot shaped.
	 * 
	 * @param icon
	 */
	public static void setIconDot( Icon icon )
	{
		iconDot = icon;
	}

	/** Clone this instance. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Geometry is deep copied below so that rotating or flipping the clone leaves this marker
		// untouched, while finding, feature, text and parent are shared references.
		CadMarker clone = (CadMarker) super.clone();
		clone.finding = finding;
		clone.feature = feature;
		clone.kind = kind;
		clone.graphicType = graphicType;

		if( anchor != null )
			clone.anchor = (Point2D.Float) anchor.clone();

		if( ellipse != null )
			clone.ellipse = (Ellipse2D.Float) ellipse.clone();

		if( points != null )
		{
			clone.points = new Point2D.Float[points.length];
			// Each point is cloned separately, so for a closed polyline the last and first
			// entries, one object here, become two equal copies in the clone.
			for( int i = 0; i < points.length; i++ )
				clone.points[i] = (Point2D.Float) points[i].clone();
		}
		else
			clone.points = null;

		if( path != null )
			clone.path = (GeneralPath) path.clone();
		else
			clone.path = null;

		clone.text = text;
		clone.parent = parent;
		// ArrayList.clone copies only the list, so the clone's children are the same CadMarker
		// objects as this marker's children.
		clone.children = (ArrayList) children.clone();
		return clone;
	}

	/** Check if the bounding box of the given marker lies inside the bounding box of this marker. */
	@Override
	public boolean contains( Annotation2 a )
	{
		// Only CadMarker bounds are compared; any other annotation type counts as not contained.
		if( !(a instanceof CadMarker) )
			return false;

		CadMarker m = (CadMarker) a;
		Rectangle2D box1 = getBounds();
		Rectangle2D box2 = m.getBounds();

		// A marker without bounds, such as a finding with only an anchor point or a feature
		// without a suitable primary child, neither contains nor is contained.
		if( box1 != null && box2 != null )
			return box1.contains( box2 );

		return false;
	}

	/** Get bounds for this annotation. */
	public Rectangle2D getBounds()
	{
		// A finding's bounds come from its polyline path first, then its ellipse, in image
		// coordinates; a finding with neither returns null.
		if( kind == 0 )
		{
			// One finding
			if( path != null )
				return path.getBounds2D();
			else if( ellipse != null )
				return ellipse.getBounds2D();
		}
		else if( kind == 1 )
		{
			// A feature has no geometry of its own, so it reports the bounds of the child chosen
			// by findPrimaryChild.
			CadMarker cm = findPrimaryChild();
			if( cm != null )
				return cm.getBounds();
		}
		return null;
	}

	/** Find primary child. */
	public CadMarker findPrimaryChild()
	{
		// Only feature markers have a primary child; finding markers always get null.
		if( kind == 1 )
		{
			// Select graphics contents of primary finding
			if( feature != null && (feature.getFeatureKind() == 0 || feature.getFeatureKind() == 1) )
			{
				// Prefer child findings of kind 0, then kind 2, then kind 1
				for( int i = 0; i < children.size(); i++ )
					if( ((CadMarker) children.get( i )).getKind() == 0
							&& ((CadMarker) children.get( i )).getFinding().getFindingKind() == 0 )
						return (CadMarker) children.get( i );

				// This pass is reached only when no child finding of kind 0 exists. Example:
				// children holding findings of kinds 1 and 2 return the kind 2 child, because this
				// pass runs before the kind 1 pass.
				for( int i = 0; i < children.size(); i++ )
					if( ((CadMarker) children.get( i )).getKind() == 0
							&& ((CadMarker) children.get( i )).getFinding().getFindingKind() == 2 )
						return (CadMarker) children.get( i );

				// Last pass, for kind 1 findings; child markers of kind 1, which hold
				// sub-features, are skipped by all three passes.
				for( int i = 0; i < children.size(); i++ )
					if( ((CadMarker) children.get( i )).getKind() == 0
							&& ((CadMarker) children.get( i )).getFinding().getFindingKind() == 1 )
						return (CadMarker) children.get( i );

			}
			else
			{
				// Use first finding
				for( int i = 0; i < children.size(); i++ )
					if( ((CadMarker) children.get( i )).getKind() == 0 )
						return (CadMarker) children.get( i );
			}
		}
		// Null here means no child finding qualifies, which makes getBounds return null, hits
		// return false and drawFeatureLocation draw nothing.
		return null;
	}

	/** Kind of marker. */
	public int getKind()
	{
		return kind;
	}

	/** Get anchor point. */
	public Point2D.Float getAnchor()
	{
		return anchor;
	}

	/** Get content item. */
	public ConceptCodeItem getContentItem()
	{
		// Returns the content item of whichever of finding or feature matches the marker kind, or
		// null when that object is not set.
		ConceptCodeItem text = null;

		// Return contents item
		if( getKind() == 0 && getFinding() != null )
			text = getFinding().getContentItem();
		else if( getKind() == 1 && getFeature() != null )
			text = getFeature().getContentItem();

		return text;
	}

	/** Get finding of this cad marker. */
	public Finding getFinding()
	{
		return finding;
	}

	/** Get feature of this cad marker. */
	public Feature getFeature()
	{
		return feature;
	}

	/** Set the locator for the displayed position of this cad marker. */
	public void setLocator( PointLocator cmp )
	{
		// The locator is consulted in handleMouseOver to turn a hit into a displayed position
		// stored in clickX and clickY.
		this.listener = cmp;
	}

	/** Set parent of this cad marker. */
	public void setParent( CadMarker marker )
	{
		this.parent = marker;
	}

	/** Render annotations. */
	@Override
	public void draw( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		// CAD objects can be hidden independently
		if( !image.isCadMarked() )
			return;

		// A finding draws its children with the full draw method first, so its own graphic item
		// and location marker are painted on top of theirs.
		if( kind == 0 )
		{
			for( int i = 0; i < children.size(); i++ )
			{
				((CadMarker) children.get( i )).draw( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
			}

			// Paint graphics item
			if( rs.showGraphicItems() )
				drawFindingGraphic( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );

			// Paint location marker
			if( rs.showLocationMarkers() )
				drawFindingLocation( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
		}
		else if( kind == 1 )
		{
			// A feature draws only the graphic items of its children, not their location markers;
			// its own location marker is the cross hair placed at the primary child's anchor.
			for( int i = 0; i < children.size(); i++ )
			{
				((CadMarker) children.get( i )).drawGraphics( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
			}

			// Paint graphics item
			if( rs.showGraphicItems() )
				drawFeatureGraphic( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );

			// Paint location marker
			if( rs.showLocationMarkers() )
				drawFeatureLocation( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
		}
	}

	/** Render graphics item. */
	public void drawGraphics( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		// Unlike draw, a finding here paints its own graphic before its children, and no location
		// markers are drawn at any depth of this recursion.
		if( kind == 0 )
		{
			// Paint graphics item for markers against findings
			if( rs.showGraphicItems() )
				drawFindingGraphic( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );

			for( int i = 0; i < children.size(); i++ )
			{
				((CadMarker) children.get( i )).drawGraphics( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
			}
		}
		else if( kind == 1 )
		{
			// Paint graphics item
			if( rs.showGraphicItems() )
				drawFeatureGraphic( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );

			for( int i = 0; i < children.size(); i++ )
			{
				((CadMarker) children.get( i )).drawGraphics( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
			}
		}
	}

	/** Render graphics item for a finding only. */
	public void drawFindingGraphic( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		// The graphics color, font and stroke are saved here and restored at the end so the
		// caller's settings survive the drawing.
		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		Stroke oldStroke = g2.getStroke();

		// Default
		double mm2px = 1;
		// crossSize and the halved marker size come from the render settings and are replaced only
		// for thumbnails below.
		float crossSize = rs.getCrossSize();
		float markerSize = rs.getMarkerSize() / 2;

		// Scaling
		if( unzRect != null )
		{
			// mm2px scales line widths by the drawing area's height relative to the unzoomed one,
			// times 25.4/72. Example: drawRect height 1000 and unzRect height 500 give 2 × 25.4 /
			// 72 ≈ 0.706, so the outer stroke is about 2.12 and the inner about 0.706.
			mm2px = (drawRect.height / unzRect.height) * 25.4 / 72.0;
			// Thumbnails shrink strokes by a further 0.7 and derive cross and marker sizes from
			// the height ratio alone.
			if( thumb )
			{
				mm2px = mm2px * 0.7;
				crossSize = (float) 4.0 * (float) (drawRect.height / unzRect.height);
				markerSize = (float) 1.0 * (float) (drawRect.height / unzRect.height);
			}
		}

		// Set stroke width
		float lwi = (float) (3.0 * mm2px);
		float lwo = (float) (1.0 * mm2px);
		// Highlighting widens both strokes to 5 and 3 times mm2px, but never in thumbnails.
		if( highlighted && !thumb )
		{
			lwi = (float) (5.0 * mm2px);
			lwo = (float) (3.0 * mm2px);
		}

		BasicStroke outWidth = new BasicStroke( lwi, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		BasicStroke inWidth = new BasicStroke( lwo, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		Color col = getMarkerColor();

		// Switch marker type
		if( ellipse != null )
		{
			// The ellipse is held in image coordinates; each value is multiplied by zoom and
			// offset by srcRect to reach the screen. Drawing the wide dark gray stroke first and
			// the narrower marker-colored stroke over it leaves a dark edge around the colored
			// line.
			Ellipse2D.Float ell = new Ellipse2D.Float( (float) (ellipse.x * zoom + srcRect.x), (float) (ellipse.y
					* zoom + srcRect.y), (float) (ellipse.width * zoom), (float) (ellipse.height * zoom) );
			g2.setColor( Color.DARK_GRAY );
			g2.setStroke( outWidth );
			g2.draw( ell );
			g2.setColor( col );
			g2.setStroke( inWidth );
			g2.draw( ell );
		}
		else if( points != null && graphicType.equalsIgnoreCase( "POLYLINE" ) && path != null )
		{
			// The transform translates by srcRect and then scales by zoom, so a path point p lands
			// at p × zoom + srcRect, matching the ellipse mapping above; the stored path itself
			// stays in image coordinates.
			AffineTransform at = AffineTransform.getTranslateInstance( srcRect.x, srcRect.y );
			at.scale( zoom, zoom );
			GeneralPath rotPath = (GeneralPath) path.createTransformedShape( at );
			g2.setColor( Color.DARK_GRAY );
			g2.setStroke( outWidth );
			g2.draw( rotPath );
			g2.setColor( col );
			g2.setStroke( inWidth );
			g2.draw( rotPath );
		}
		else if( points != null
				&& (graphicType.equalsIgnoreCase( "POINT" ) || graphicType.equalsIgnoreCase( "MULTIPOINT" )) )
		{
			for( int i = 1; i < points.length; i++ )
				drawDot( g2, (float) (points[i].x * zoom + srcRect.x), (float) (points[i].y * zoom + srcRect.y),
						markerSize, lwi, lwo, col );
		}

		g2.setColor( oldCol );
		g2.setFont( oldFont );
		g2.setStroke( oldStroke );
	}

	/** Render location marker. */
	private void drawFindingLocation( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		Color col = getMarkerColor();

		if( anchor != null )
		{
			// The anchor is converted from image to screen coordinates with the same zoom and
			// srcRect mapping used for the graphic item.
			float locationPx = (float) (anchor.x * zoom + srcRect.x);
			float locationPy = (float) (anchor.y * zoom + srcRect.y);

			// Default
			double mm2px = 1;
			float crossSize = rs.getCrossSize();
			float markerSize = rs.getMarkerSize() / 2;

			// Scaling
			if( unzRect != null )
			{
				mm2px = (drawRect.height / unzRect.height) * 25.4 / 72.0;
				if( thumb )
				{
					mm2px = mm2px * 0.7;
					crossSize = 4 * (float) (drawRect.height / unzRect.height);
					markerSize = (float) 1.0 * (float) (drawRect.height / unzRect.height);
				}
			}

			// sz and lw become the outline and inner stroke widths of the symbol, 5 and 3 times
			// mm2px, or 7 and 5 times when highlighted outside thumbnails.
			float sz = (float) (5.0 * mm2px);
			float lw = (float) (3.0 * mm2px);
			if( highlighted && !thumb )
			{
				sz = (float) (7.0 * mm2px);
				lw = (float) (5.0 * mm2px);
			}

			// The symbol depends on finding kind: a triangle for 2 and a star for 0, both sized by
			// crossSize, and a dot sized by markerSize for 1 and every other kind. drawLegend uses
			// the same triangle and star so its rows match these markers.
			if( finding.getFindingKind() == 2 )
			{
				// Triangle
				drawTriangle( g2, locationPx, locationPy, crossSize, sz, lw, col );
			}
			else if( finding.getFindingKind() == 0 )
			{
				// Star
				drawStar( g2, locationPx, locationPy, crossSize, sz, lw, col );
			}
			else if( finding.getFindingKind() == 1 )
			{
				// Dot
				drawDot( g2, locationPx, locationPy, markerSize, sz, lw, col );
			}
			else
			{
				drawDot( g2, locationPx, locationPy, markerSize, sz, lw, col );
			}
		}
	}

	/** Render graphics item of a feature. */
	public void drawFeatureGraphic( Graphics2D g2, Rectangle2D.Double zb, Rectangle2D.Double db,
			Rectangle2D.Double sb, double zoom, boolean thumb, RenderSettings rs )
	{
		// Nothing to render
	}

	/** Render location marker. */
	private void drawFeatureLocation( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		// The color comes from this feature marker, so the cross hair is orange for feature kind 0
		// whatever the child finding's color.
		Color col = getMarkerColor();

		// Get primary finding
		CadMarker prim = findPrimaryChild();
		// Without a primary child finding there is no position to mark.
		if( prim == null )
			return;

		// Only the child's anchor point is used; a child with a region but no anchor produces no
		// cross hair.
		if( prim.getAnchor() != null )
		{
			// Default
			double mm2px = 1;
			float crossSize = rs.getCrossSize();
			float markerSize = rs.getMarkerSize() / 2;

			// Scaling
			if( unzRect != null )
			{
				mm2px = (drawRect.height / unzRect.height) * 25.4 / 72.0;
				if( thumb )
				{
					mm2px = mm2px * 0.7;
					crossSize = (float) 4.0 * (float) (drawRect.height / unzRect.height);
					markerSize = (float) 1.0 * (float) (drawRect.height / unzRect.height);
				}
			}

			float sz = (float) (5.0 * mm2px);
			float lw = (float) (3.0 * mm2px);
			if( highlighted && !thumb )
			{
				sz = (float) (7.0 * mm2px);
				lw = (float) (5.0 * mm2px);
			}

			// Check feature type
			if( feature != null )
			{
				// Only feature kind 0 gets a cross hair; other feature kinds draw no location
				// marker.
				if( feature.getFeatureKind() == 0 )
					drawCrossHair( g2, (float) (prim.getAnchor().x * zoom + srcRect.x),
							(float) (prim.getAnchor().y * zoom + srcRect.y), crossSize, sz, lw, col );
			}
		}
	}

	/** Draw a cross hair. */
	private static void drawCrossHair( Graphics2D g2, float centerX, float centerY, float length,
			float outlineWidth, float width, Color color )
	{
		// Draws two lines of the given length centered on the point, first in black with the
		// outline stroke and then in the marker color with the inner stroke. Example: center (100,
		// 100) and length 20 give lines from x 90 to 110 and from y 90 to 110.
		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		Stroke oldStroke = g2.getStroke();
		BasicStroke inWidth = new BasicStroke( width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );

		// Cross hair
		g2.setStroke( new BasicStroke( outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );
		g2.setColor( Color.BLACK );
		// Casting to int truncates toward zero, so fractional centers shift the lines by up to one
		// pixel.
		g2.drawLine( (int) (centerX - length / 2), (int) (centerY), (int) (centerX + length / 2), (int) (centerY) );
		g2.drawLine( (int) (centerX), (int) (centerY - length / 2), (int) (centerX), (int) (centerY + length / 2) );
		g2.setStroke( inWidth );
		g2.setColor( color );
		g2.drawLine( (int) (centerX - length / 2), (int) (centerY), (int) (centerX + length / 2), (int) (centerY) );
		g2.drawLine( (int) (centerX), (int) (centerY - length / 2), (int) (centerX), (int) (centerY + length / 2) );

		g2.setColor( oldCol );
		g2.setFont( oldFont );
		g2.setStroke( oldStroke );
	}

	/** Draw a filled triangle. */
	private static void drawTriangle( Graphics2D g2, float centerX, float centerY, float length,
			float outlineWidth, float width, Color color )
	{
		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		Stroke oldStroke = g2.getStroke();

		BasicStroke inWidth = new BasicStroke( width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		BasicStroke outWidth = new BasicStroke( outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		// The vertices are the two bottom corners of a square of side length around the center
		// plus its top middle, giving an upward-pointing triangle. Example: center (50, 50) and
		// length 10 give (45, 55), (55, 55) and (50, 45).
		Polygon p = new Polygon();
		p.addPoint( (int) (centerX - length / 2), (int) (centerY + length / 2) );
		p.addPoint( (int) (centerX + length / 2), (int) (centerY + length / 2) );
		p.addPoint( (int) (centerX), (int) (centerY - length / 2) );
		// The black outline is drawn with the wider stroke first; the fill and colored outline
		// then cover its inner part, leaving a black border.
		g2.setStroke( outWidth );
		g2.setColor( Color.BLACK );
		g2.drawPolygon( p );
		g2.setStroke( inWidth );
		g2.setColor( color );
		g2.fillPolygon( p );
		g2.drawPolygon( p );

		g2.setColor( oldCol );
		g2.setFont( oldFont );
		g2.setStroke( oldStroke );
	}

	/** Draw a star of four crossing lines. */
	private static void drawStar( Graphics2D g2, float centerX, float centerY, float length,
			float outlineWidth, float width, Color color )
	{
		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		Stroke oldStroke = g2.getStroke();

		float Y;
		BasicStroke inWidth = new BasicStroke( width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		BasicStroke outWidth = new BasicStroke( outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		// Y is the half-extent of each diagonal along x and y, so the diagonals are as long as the
		// horizontal and vertical lines. Example: length 20 gives Y = 10 × 0.7071 ≈ 7.07, and the
		// diagonal from (−7.07, −7.07) to (7.07, 7.07) spans 20 pixels before int truncation.
		Y = (float) (length / 2 * Math.cos( Math.PI / 4 ));
		// draw outline
		g2.setStroke( outWidth );
		g2.setColor( Color.BLACK );
		g2.drawLine( (int) (centerX - length / 2), (int) (centerY), (int) (centerX + length / 2), (int) (centerY) );
		g2.drawLine( (int) (centerX), (int) (centerY - length / 2), (int) (centerX), (int) (centerY + length / 2) );
		g2.drawLine( (int) (centerX - Y), (int) (centerY - Y), (int) (centerX + Y), (int) (centerY + Y) );
		g2.drawLine( (int) (centerX + Y), (int) (centerY - Y), (int) (centerX - Y), (int) (centerY + Y) );
		g2.setStroke( inWidth );
		g2.setColor( color );
		g2.drawLine( (int) (centerX - length / 2), (int) (centerY), (int) (centerX + length / 2), (int) (centerY) );
		g2.drawLine( (int) (centerX), (int) (centerY - length / 2), (int) (centerX), (int) (centerY + length / 2) );
		g2.drawLine( (int) (centerX - Y), (int) (centerY - Y), (int) (centerX + Y), (int) (centerY + Y) );
		g2.drawLine( (int) (centerX + Y), (int) (centerY - Y), (int) (centerX - Y), (int) (centerY + Y) );

		g2.setColor( oldCol );
		g2.setFont( oldFont );
		g2.setStroke( oldStroke );
	}

	/** Draw a filled dot. */
	private static void drawDot( Graphics2D g2, float centerX, float centerY, float length,
			float outlineWidth, float width, Color color )
	{
		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		Stroke oldStroke = g2.getStroke();

		BasicStroke inWidth = new BasicStroke( width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
		BasicStroke outWidth = new BasicStroke( outlineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );

		// The circle has diameter length and is centered on the point. Example: center (100, 100)
		// and length 8 give the frame (96, 96, 8, 8).
		Ellipse2D.Float ell = new Ellipse2D.Float( centerX - length / 2, centerY - length / 2, length, length );
		g2.setStroke( inWidth );
		g2.setColor( color );
		g2.fill( ell );

		g2.setColor( oldCol );
		g2.setFont( oldFont );
		g2.setStroke( oldStroke );
	}

	/** Render a text annotation. */
	@Override
	public void drawTooltip( Graphics2D g2, Rectangle2D.Double zb, Rectangle2D.Double db, Rectangle2D.Double sb,
			double zoom, boolean thumb, RenderSettings rs )
	{
		// Markers with empty text, such as findings whose kind has no template in buildText or
		// whose setup ended early, draw no tooltip.
		if( (text == null) || (text.isEmpty()) )
			return;

		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		Stroke oldStroke = g2.getStroke();

		// Get foreground color
		Color col = getMarkerColor();
		g2.setColor( col );

		// Draw the tool tip text when highlighted
		if( highlighted && !thumb )
		{
			// Get standard annotation font
			Font font = null;

			// Thumbnail?
			if( thumb )
				font = new Font( "Dialog", Font.BOLD, 11 );
			else
				font = rs.getFont().deriveFont( Font.BOLD );

			// Scaling
			if( sb != null )
			{
				// The font size is scaled by the same mm2px factor and truncated to an int.
				// Example: a 12 point font with mm2px 0.706 gives 8.47, stored as 8.
				double mm2px = (db.height / sb.height) * 25.4 / 72.0;

				int newSize = (int) (font.getSize() * mm2px);
				font = font.deriveFont( (float) newSize );
			}

			// Get the metrics to calculate the extents
			FontMetrics fm = g2.getFontMetrics( font );
			g2.setFont( font );

			// Split into lines of text
			int tw = 0;
			int th = 0;
			// StringTokenizer skips empty tokens, so consecutive newlines produce no blank line;
			// tw ends as the widest line and th as the line count.
			StringTokenizer st = new StringTokenizer( text, "\n" );
			Vector vPanels = new Vector();
			while( st.hasMoreTokens() )
			{
				String token = st.nextToken();
				vPanels.addElement( token );
				tw = Math.max( tw, fm.stringWidth( token ) );
				th++;
			}

			// Add lines for additional feature texts
			if( getKind() == 1 )
			{
				// Feature tooltips also show each child marker's text below their own, so those
				// lines count toward the box width and height here.
				for( int k = 0; k < children.size(); k++ )
				{
					st = new StringTokenizer( ((CadMarker) children.get( k )).getText(), "\n" );
					while( st.hasMoreTokens() )
					{
						tw = Math.max( tw, fm.stringWidth( st.nextToken() ) );
						th++;
					}
				}
			}

			// Calculate size of the tooltip
			int x = mouseX + 20;
			int y = mouseY + 20;
			int h = fm.getAscent() + fm.getDescent();
			int allTextHeight = (h * th);
			int bPad = 4;
			int fPad = bPad * 3 / 2;
			Rectangle rect = new Rectangle( x, y, fPad + tw + fPad, bPad + allTextHeight + bPad );

			// Adjust for bounds leftright
			if( rect.x < db.x )
			{
				// The box is shifted back inside db, left edge first and then right edge, and x
				// moves with it so the text follows; a box wider than db ends aligned to the right
				// edge because the second check runs last. Example: db from 0 to 800 and a 100
				// wide box at x 750 move by 50 to x 700.
				double delta = db.x - rect.x;
				rect.x = (int) (rect.x + delta);
				x = (int) (x + delta);
			}
			if( rect.x + rect.width > db.x + db.width )
			{
				double delta = (rect.x + rect.width) - (db.x + db.width);
				rect.x = (int) (rect.x - delta);
				x = (int) (x - delta);
			}

			// And top bottom
			if( rect.y < db.y )
			{
				// The vertical clamp works the same way, with the bottom edge winning when the box
				// is taller than db.
				double delta = db.y - rect.y;
				rect.y = (int) (rect.y + delta);
				y = (int) (y + delta);
			}
			if( rect.y + rect.height > db.y + db.height )
			{
				double delta = (rect.y + rect.height) - (db.y + db.height);
				rect.y = (int) (rect.y - delta);
				y = (int) (y - delta);
			}

			// Now we are ready to render everything
			g2.setColor( new Color( 50, 50, 50, 190 ) );
			g2.fillRoundRect( rect.x, rect.y, rect.width, rect.height, 8, 8 );
			g2.setColor( Color.LIGHT_GRAY );
			g2.drawRoundRect( rect.x, rect.y, rect.width, rect.height, 8, 8 );
			g2.setColor( col );
			int tx = x + fPad;
			// ty starts at the first baseline, top padding plus the font ascent; each line then
			// advances by h, the ascent plus descent.
			int ty = y + bPad + fm.getAscent();

			// Draw tooltip text
			Enumeration panels = vPanels.elements();
			while( panels.hasMoreElements() )
			{
				String panel = (String) panels.nextElement();

				g2.drawString( panel, tx, ty );

				ty += h;

			}

			// Draw text for additional features below
			if( getKind() == 1 )
			{
				// Each child block is preceded by a light gray separator across the full box width
				// at the top of the next line slot, and is drawn in that child's own marker color.
				for( int k = 0; k < children.size(); k++ )
				{
					g2.setColor( Color.LIGHT_GRAY );
					g2.drawLine( tx - fPad, ty - fm.getAscent(), tx + tw + fPad, ty - fm.getAscent() );

					g2.setColor( ((CadMarker) children.get( k )).getMarkerColor() );
					st = new StringTokenizer( ((CadMarker) children.get( k )).getText(), "\n" );
					while( st.hasMoreTokens() )
					{
						g2.drawString( st.nextToken(), tx, ty );
						ty += h;
					}
				}
			}
		}

		// Wrap up
		g2.setColor( oldCol );
		g2.setFont( oldFont );
		g2.setStroke( oldStroke );
	}

	/** Render the legend with the number of markers per kind. */
	public static void drawLegend( DicomImage image, Graphics2D g2, Rectangle2D.Double zBox,
			Rectangle2D.Double filledWidth, Rectangle2D.Double unzoomedDrawingSpace, double zoomFactor,
			boolean isThumb, boolean isNewWindow, RenderSettings rs )
	{
		// The legend is skipped for a missing image, a new window, when annotations or the legend
		// are switched off, or when the image is not CAD marked.
		if( image == null )
			return;

		if( isNewWindow )
			return;

		if( !(rs.showAnnotations() && rs.showLegend()) )
			return;

		// Don't render markers for non cad images
		if( !image.isCadMarked() )
			return;

		// Numbers of features and findings
		int cFeat = 0;
		int cFind2 = 0; // Findings of kind 2
		int cFind3 = 0; // Findings of kind 0

		// Only the image's top-level contour list is counted, and each entry is cast to CadMarker,
		// so that list must hold only CadMarker objects; nested child markers are not counted.
		// Each marker adds to at most one of the three counts, and other kinds are ignored.
		ArrayList annotations = image.getContours();
		if( annotations != null )
			for( int k = 0; k < annotations.size(); k++ )
			{
				if( ((CadMarker) annotations.get( k )).getKind() == 1
						&& ((CadMarker) annotations.get( k )).getFeature() != null
						&& ((CadMarker) annotations.get( k )).getFeature().getFeatureKind() == 0 )
					cFeat++;
				else if( ((CadMarker) annotations.get( k )).getKind() == 0
						&& ((CadMarker) annotations.get( k )).getFinding() != null
						&& ((CadMarker) annotations.get( k )).getFinding().getFindingKind() == 2 )
					cFind2++;
				else if( ((CadMarker) annotations.get( k )).getKind() == 0
						&& ((CadMarker) annotations.get( k )).getFinding() != null
						&& ((CadMarker) annotations.get( k )).getFinding().getFindingKind() == 0 )
					cFind3++;
			}

		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		Stroke oldStroke = g2.getStroke();

		// Get standard annotation font
		Font font = null;

		// Thumbnail?
		if( isNewWindow )
			font = new Font( "Dialog", Font.BOLD, 11 );
		else
			font = rs.getFont().deriveFont( Font.BOLD );

		// Legend
		Icon findingtype = getMarkerIcon( image );
		// Both icons are chosen from the image subtitle code and decorate the title row; their
		// widths set markerSize below.
		Icon featuretype = getLegendIcon( image );

		// Scaling
		double mm2px = 1;
		float crossSize = rs.getCrossSize();
		// markerSize is the wider of the two icon widths and sizes the icon slots of the title
		// row.
		float markerSize = Math.max( findingtype.getIconWidth(), featuretype.getIconWidth() );
		float findingSize = rs.getMarkerSize() / 2;
		if( unzoomedDrawingSpace != null )
		{
			// Here mm2px rescales the font and the symbol stroke widths; the font size is
			// truncated to an int as in drawTooltip.
			mm2px = (filledWidth.height / unzoomedDrawingSpace.height) * 25.4;
			mm2px = mm2px / 72.0;
			int newSize = (int) (font.getSize() * mm2px);
			font = font.deriveFont( (float) newSize );
			if( isNewWindow )
			{
				mm2px = mm2px * 0.7;
				crossSize = (float) 4.0 * (float) (filledWidth.height / unzoomedDrawingSpace.height);
				findingSize = (float) 1.0 * (float) (filledWidth.height / unzoomedDrawingSpace.height);
			}
		}

		// Add info on how many markers
		FontMetrics fm = g2.getFontMetrics( font );
		g2.setFont( font );

		float sz = (float) (5.0 * mm2px);
		float lw = (float) (3.0 * mm2px);

		int tw = 0;
		int th = 0;
		// Each of the four rows is as tall as the largest of the text height, 1.4 × crossSize and
		// 1.3 × markerSize. Example: text height 15, crossSize 20 and markerSize 16 give max(15,
		// 28, 20) = 28.
		int h = Math.max( Math.max( fm.getAscent() + fm.getDescent(), (int) (crossSize * 1.4) ), (int) (markerSize * 1.3) );

		String title = ServiceLocator.getResources().getString( "cadMarkers.legendTitle" );
		// The title row reserves 2.75 × markerSize beyond the title text for the two icons, drawn
		// at 0.5 and 1.75 marker widths past the title.
		tw = Math.max( tw, (int) (fm.stringWidth( title ) + markerSize * 2.75) );
		th += h;

		String featText = "   =   " + cFeat;
		// Each count row needs crossSize of room for its symbol to the left of the text.
		tw = Math.max( tw, (int) crossSize + fm.stringWidth( featText ) );
		th += h;

		String find2Text = "   =   " + cFind2;
		tw = Math.max( tw, (int) crossSize + fm.stringWidth( find2Text ) );
		th += h;

		String find3Text = "   =   " + cFind3;
		tw = Math.max( tw, (int) crossSize + fm.stringWidth( find3Text ) );
		th += h;

		int bPad = 4;
		int bPad2 = 4;
		int fPad = 8;
		// The box is tw plus 8 pixels of padding on each side wide and th plus 4 pixels on top and
		// bottom tall.
		Rectangle rect = new Rectangle( 0, 0, fPad + tw + fPad, bPad2 + th + bPad2 );
		int x = (int) (filledWidth.x + bPad);
		// The box hugs the left edge with a 4 pixel margin and is centered vertically; in
		// thumbnails it moves to the right edge instead.
		int y = (int) (filledWidth.y + (filledWidth.height - rect.height) / 2);
		if( isThumb )
			x = (int) (filledWidth.x + filledWidth.width - rect.width - bPad);
		// tx is where the count texts start, crossSize right of the padding so symbols can be
		// centered at tx − crossSize / 2; ty starts at the middle of the title row.
		int tx = x + fPad + (int) crossSize;
		int ty = y + h / 2;
		rect.setLocation( x, y );

		// Adjust for bounds leftright
		if( rect.x < filledWidth.x )
		{
			// The same clamping as in drawTooltip keeps the box within filledWidth, moving tx and
			// ty with it.
			double delta = filledWidth.x - rect.x;
			rect.x = (int) (rect.x + delta);
			tx = (int) (tx + delta);
		}
		if( rect.x + rect.width > filledWidth.x + filledWidth.width )
		{
			double delta = (rect.x + rect.width) - (filledWidth.x + filledWidth.width);
			rect.x = (int) (rect.x - delta);
			tx = (int) (tx - delta);
		}

		// And top bottom
		if( rect.y < filledWidth.y )
		{
			double delta = filledWidth.y - rect.y;
			rect.y = (int) (rect.y + delta);
			ty = (int) (ty + delta);
		}
		if( rect.y + rect.height > filledWidth.y + filledWidth.height )
		{
			double delta = (rect.y + rect.height) - (filledWidth.y + filledWidth.height);
			rect.y = (int) (rect.y - delta);
			ty = (int) (ty - delta);
		}

		// Render
		g2.setColor( new Color( 50, 50, 50, 190 ) );
		g2.fillRoundRect( rect.x, rect.y, rect.width, rect.height, 8, 8 );

		// Title
		g2.setColor( Color.LIGHT_GRAY );
		// The title strip is one row high in light gray, and the title starts at tx − crossSize,
		// the left padding, with its baseline lowered by half the ascent so it sits roughly
		// centered on ty.
		g2.fillRoundRect( x, y, rect.width, h, 8, 8 );
		g2.setColor( Color.DARK_GRAY ); // only legend title
		g2.drawString( title, tx - crossSize, ty + fm.getAscent() / 2 ); // legend title begins here

		// Draw icons
		int Width = fm.stringWidth( title );
		// Icons are centered vertically on ty by subtracting half of markerSize.
		findingtype.paintIcon( null, g2, (int) (tx - crossSize + Width + markerSize * 0.5), (int) (ty - markerSize / 2) );
		featuretype.paintIcon( null, g2, (int) (tx - crossSize + Width + markerSize * 1.75), (int) (ty - markerSize / 2) );

		// Draw text
		ty += (h + bPad2);
		// ty now points at the middle of the first count row, h plus the 4 pixel padding below the
		// title's center.
		g2.setColor( Color.LIGHT_GRAY );
		g2.drawRoundRect( rect.x, rect.y, rect.width, rect.height, 8, 8 );
		// Row colors and symbols match getMarkerColor and the location markers: an orange cross
		// hair for feature kind 0, a light green triangle for finding kind 2 and a cyan star for
		// finding kind 0.
		g2.setColor( getOrangeColor() );
		drawCrossHair( g2, tx - crossSize / 2, ty, crossSize, sz, lw, g2.getColor() );
		g2.drawString( featText, tx, ty + fm.getAscent() / 2 );

		ty += h;
		g2.setColor( getLightGreenColor() );
		drawTriangle( g2, tx - crossSize / 2, ty, crossSize, sz, lw, g2.getColor() );
		g2.drawString( find2Text, tx, ty + fm.getAscent() / 2 );

		ty += h;
		g2.setColor( getCyanColor() );
		drawStar( g2, tx - crossSize / 2, ty, crossSize, sz, lw, g2.getColor() );
		g2.drawString( find3Text, tx, ty + fm.getAscent() / 2 );

		g2.setColor( oldCol );
		g2.setFont( oldFont );
		g2.setStroke( oldStroke );
	}

	/** Check if a mouse position hits this marker. */
	@Override
	public boolean hits( int x, int y, int clX, int clY, double zoom )
	{
		boolean hit = false;
		if( kind == 0 )
		{
			// The mouse position is mapped back to image coordinates with rounding. Example: x
			// 250, clX 50 and zoom 2 give 200 / 2 + 0.5 = 100.5, truncated to 100.
			int ux = (int) ((x - clX) / zoom + 0.5);
			int uy = (int) ((y - clY) / zoom + 0.5);
			int size = 6;

			// Regions are tested against a 6 by 6 image-pixel square centered on that point, so at
			// higher zoom the tolerance covers more screen pixels.
			if( path != null )
				hit = path.intersects( ux - size / 2, uy - size / 2, size, size );
			else if( ellipse != null )
				hit = ellipse.intersects( ux - size / 2, uy - size / 2, size, size );
			else if( anchor != null )
			{
				// An anchor-only finding is tested in screen space instead, with a circle of
				// radius 4 screen pixels around the anchor, so its tolerance does not change with
				// zoom.
				int radius = 4;
				Ellipse2D.Float ell = new Ellipse2D.Float( (float) (anchor.x * zoom + clX - radius),
						(float) (anchor.y * zoom + clY - radius), radius * 2, radius * 2 );
				hit = ell.contains( x, y );
			}
		}
		else if( kind == 1 )
		{
			// A feature is hit exactly when its primary child is hit; without one it never is.
			CadMarker cm = findPrimaryChild();
			if( cm != null )
				hit = cm.hits( x, y, clX, clY, zoom );
		}

		return hit;
	}

	/**
	 * Set visibility for annotation.
	 * 
	 * @param isVisible
	 */
	@Override
	public void setVisible( boolean isVisible )
	{
		// Visibility propagates recursively through the child markers, so hiding a top-level
		// marker hides its whole subtree.
		super.setVisible( isVisible );

		// Depending on visibility update children accordingly
		for( int k = 0; k < children.size(); k++ )
		{
			((CadMarker) children.get( k )).setVisible( isVisible );
		}
	}

	/** Setup finding. */
	public void setFinding( Finding find )
	{
		// kind is forced to 0 whatever the constructor received.
		finding = find;
		kind = 0;

		// Get anchor point graphic item of finding
		GraphicItem item = ContentNode.findSpatialCoordinate( find.getContentItem() );
		// An anchor must be a POINT item with exactly two coordinates; any other spatial
		// coordinate ends setup early with the flag set, leaving no children, empty text and no
		// rotation update.
		if( item != null )
		{
			if( !item.getLayerLabel().equalsIgnoreCase( "POINT" ) )
			{
				// Assertion
				listenerChanged = true;
				return;
			}

			float[] coords = item.getCoordinates();
			if( coords == null || coords.length != 2 )
			{
				// Assertion
				listenerChanged = true;
				return;
			}
			anchor = new Point2D.Float( coords[0], coords[1] );
		}

		// The image region, when present, supplies the drawable geometry; a marker may have an
		// anchor, a region, both or neither.
		item = ContentNode.findImageRegion( find.getContentItem() );
		if( item != null )
		{
			float[] coords = item.getCoordinates();
			if( coords == null )
			{
				// Assertion
				listenerChanged = true;
				return;
			}

			// Create shape depending on kind of object
			graphicType = item.getLayerLabel();
			if( graphicType.equalsIgnoreCase( "CIRCLE" ) )
			{
				if( coords.length != 4 )
				{
					// Assertion
					listenerChanged = true;
					return;
				}

				// First point is the center, second point lies on the border
				Ellipse2D.Float bounds = null;
				Point2D.Float center = null;
				double radius = 0;

				center = new Point2D.Float( coords[0], coords[1] );
				Point2D.Float border = new Point2D.Float( coords[2], coords[3] );

				// Example: center (50, 50) and border (53, 54) give radius 5 and the bounding box
				// (45, 45, 10, 10).
				radius = center.distance( border );

				// Create bounding box
				float x = (float) (center.x - radius);
				float y = (float) (center.y - radius);
				float w = (float) (2 * radius);
				float h = (float) (2 * radius);

				ellipse = new Ellipse2D.Float( x, y, w, h );
			}
			else if( graphicType.equalsIgnoreCase( "ELLIPSE" ) )
			{
				// Four points: the endpoints of the major axis followed by those of the minor axis
				if( coords.length != 8 )
				{
					// Assertion
					listenerChanged = true;
					return;
				}

				// Get the axis endpoints
				Point2D.Float p1 = new Point2D.Float( coords[0], coords[1] );
				Point2D.Float p2 = new Point2D.Float( coords[2], coords[3] );
				Point2D.Float p3 = new Point2D.Float( coords[4], coords[5] );
				Point2D.Float p4 = new Point2D.Float( coords[6], coords[7] );

				if( p1 != null )
				{
					// First major axis then minor axis
					double axisA = p1.distance( p2 );
					// Example: major axis (10, 20) to (50, 20) and minor axis (30, 12) to (30, 28)
					// give axisA 40, axisB 16 and, since the major axis is horizontal, the frame
					// (10, 12, 40, 16).
					double axisB = p3.distance( p4 );
					float x = 0, y = 0, w = 0, h = 0;

					// Only handled when the major axis is exactly in x or y direction
					if( p1.y == p2.y )
					{
						if( p1.x < p2.x )
							x = p1.x;
						else
							x = p2.x;

						if( p3.y < p4.y )
							y = p3.y;
						else
							y = p4.y;

						w = (float) axisA;
						h = (float) axisB;
					}
					else if( p1.x == p2.x )
					{
						if( p1.y < p2.y )
							y = p1.y;
						else
							y = p2.y;

						if( p3.x < p4.x )
							x = p3.x;
						else
							x = p4.x;

						w = (float) axisB;
						h = (float) axisA;
					}

					// And now create ellipses from bounding box
					ellipse = new Ellipse2D.Float( x, y, w, h );
				}
			}
			else if( graphicType.equalsIgnoreCase( "POLYLINE" ) )
			{
				// Coordinates come in x, y pairs, so an odd count ends setup early.
				if( coords.length % 2 != 0 )
				{
					// Assertion
					listenerChanged = true;
					return;
				}

				// Is last point equal to first point
				boolean closePoly = false;
				// An outline whose last pair repeats the first is already closed; otherwise one
				// extra slot is reserved for the closing point. Example: six values for an open
				// triangle give num 3 and a points array of length 4.
				if( coords[0] == coords[coords.length - 2] && coords[1] == coords[coords.length - 1] )
					closePoly = true;

				int num = coords.length / 2;
				if( closePoly )
					this.points = new Point2D.Float[num];
				else
					this.points = new Point2D.Float[num + 1];
				for( int i = 0; i < num; i++ )
				{
					points[i] = new Point2D.Float();
					points[i].x = coords[i * 2];
					points[i].y = coords[i * 2 + 1];
				}

				// Close polygon
				if( !closePoly )
					points[num] = points[0];

				// For an open outline the closing entry is the same object as points[0], so the
				// path built from the points ends where it starts.
				path = buildPath();
			}
			else
			{
				// Unknown
				listenerChanged = true;
				// Any other region type also ends setup early, as in the invalid cases above.
				return;
			}
		}

		// Sub-findings and features that match this image become child markers, and each child's
		// setFinding or setFeature recurses further down the report tree the same way.
		ArrayList findings = find.getSubFindings();
		for( int k = 0; k < findings.size(); k++ )
		{
			if( ((Finding) findings.get( k )).matchesReference( image ) )
			{
				CadMarker cm = new CadMarker( image, 0 );
				cm.setParent( this );
				cm.setFinding( (Finding) findings.get( k ) );
				children.add( cm );
			}
		}
		ArrayList features = find.getFeatures();
		for( int k = 0; k < features.size(); k++ )
		{
			if( ((Feature) features.get( k )).matchesReference( image ) )
			{
				CadMarker cm = new CadMarker( image, 1 );
				cm.setParent( this );
				cm.setFeature( (Feature) features.get( k ) );
				children.add( cm );
			}
		}
		// The text is built after the children exist, though only this marker's own finding feeds
		// it.
		buildText();

		// The inherited flag is set on every exit path of setFinding, early returns included.
		listenerChanged = true;

		// Project versus rotation
		if( image.getImageType() >= 1 )
			updateRotation();
	}

	/** Setup feature. */
	public void setFeature( Feature feature )
	{
		// kind is forced to 1; unlike setFinding no geometry is read, because a feature is
		// positioned through its primary child.
		this.feature = feature;
		kind = 1;

		// Children are appended in report order, findings before features, and findPrimaryChild
		// later chooses among the finding children.
		ArrayList findings = feature.getSubFindings();
		for( int k = 0; k < findings.size(); k++ )
		{
			if( ((Finding) findings.get( k )).matchesReference( image ) )
			{
				CadMarker cm = new CadMarker( image, 0 );
				cm.setParent( this );
				cm.setFinding( (Finding) findings.get( k ) );
				children.add( cm );
			}
		}
		ArrayList features = feature.getSubFeatures();
		for( int k = 0; k < features.size(); k++ )
		{
			if( ((Feature) features.get( k )).matchesReference( image ) )
			{
				CadMarker cm = new CadMarker( image, 1 );
				cm.setParent( this );
				cm.setFeature( (Feature) features.get( k ) );
				children.add( cm );
			}
		}
		buildText();

		listenerChanged = true;

		// Project versus rotation
		if( image.getImageType() >= 1 )
			updateRotation();
	}

	/** Build path template. */
	private GeneralPath buildPath()
	{
		// Build polygon
		GeneralPath path = null;
		// Only POLYLINE markers get a path, moving to the first point and drawing lines through
		// the rest; any other graphic type returns null.
		if( graphicType.equalsIgnoreCase( "POLYLINE" ) )
		{
			path = new GeneralPath();
			for( int i = 0; i < points.length; i++ )
				if( i == 0 )
					path.moveTo( points[i].x, points[i].y );
				else
					path.lineTo( points[i].x, points[i].y );
		}

		return path;
	}

	/** Apply image transforms. */
	@Override
	public void applyImageTransforms( DicomImage img )
	{
		// Image types below 1 skip the rotation bookkeeping entirely.
		if( image.getImageType() >= 1 )
		{
			updateRotation();
		}
	}

	/** Update for rotations. */
	protected void updateRotation()
	{
		// Modify unrotated width, height according to rotation information
		transforms = image.getTransformOps();
		// The display image size is taken as the rotated size, and walking the transform list from
		// last to first swaps width and height once per R_90 or R_270 to get the size before those
		// rotations. Example: a 300 by 200 display with one R_90 gives 200 by 300; with R_90 and
		// R_270 the two swaps cancel. Other entries leave the size unchanged.
		imageWidth = image.getDisplayImage().getWidth();
		imageHeight = image.getDisplayImage().getHeight();

		for( int i = transforms.size() - 1; i >= 0; i-- )
		{
			String rot = (String) transforms.elementAt( i );
			if( rot.equalsIgnoreCase( "R_90" ) )
			{
				int x = imageWidth;
				imageWidth = imageHeight;
				imageHeight = x;
			}
			else if( rot.equalsIgnoreCase( "R_270" ) )
			{
				int x = imageWidth;
				imageWidth = imageHeight;
				imageHeight = x;
			}
		}

		// updateTransform runs after imageWidth and imageHeight hold the adjusted values, so it
		// sees the swapped size.
		updateTransform();
	}

	/** Rotate by 90 degrees. */
	@Override
	public void rotate90( int width, int height )
	{
		// Ellipse
		if( ellipse != null )
		{
			// A 90 degree rotation maps (x, y) to (height − 1 − y, x); for the ellipse frame the
			// new left edge is height − y − frame height, and width and height swap. Example:
			// height 100 and a frame at y 10 with height 20 give new x 100 − 1 − 10 − 19 = 70.
			float y = height - 1 - ellipse.y - (ellipse.height - 1);
			float x = ellipse.x;
			float h = ellipse.height;
			float w = ellipse.width;

			ellipse.setFrame( y, x, h, w );
		}
		if( points != null )
		{
			for( int i = 0; i < points.length; i++ )
			{
				// Each point is replaced by a new object rather than changed in place, so the
				// closing entry shared with points[0] is not rotated twice. Example: height 100
				// maps (5, 10) to (89, 5).
				Point2D.Float p = new Point2D.Float();
				p.x = height - 1 - points[i].y;
				p.y = points[i].x;
				points[i] = p;
			}

			// The path is rebuilt from the moved points, since it is not transformed itself.
			path = buildPath();
		}
		if( anchor != null )
		{
			Point2D.Float p = new Point2D.Float();
			p.x = height - 1 - anchor.y;
			p.y = anchor.x;
			anchor = p;
		}
	}

	/** Rotate by 270 degrees. */
	@Override
	public void rotate270( int width, int height )
	{
		// Ellipse
		if( ellipse != null )
		{
			float y = ellipse.y;
			// A 270 degree rotation maps (x, y) to (y, width − 1 − x); the frame's new top edge is
			// width − x − frame width. Example: width 200 and a frame at x 30 with width 40 give
			// new y 130.
			float x = width - 1 - ellipse.x - (ellipse.width - 1);
			float h = ellipse.height;
			float w = ellipse.width;

			ellipse.setFrame( y, x, h, w );
		}
		if( points != null )
		{
			for( int i = 0; i < points.length; i++ )
			{
				Point2D.Float p = new Point2D.Float();
				// Example: width 200 maps (5, 10) to (10, 194).
				p.x = points[i].y;
				p.y = width - 1 - points[i].x;
				points[i] = p;
			}

			path = buildPath();
		}
		if( anchor != null )
		{
			Point2D.Float p = new Point2D.Float();
			p.x = anchor.y;
			p.y = width - 1 - anchor.x;
			anchor = p;
		}
	}

	/** Mirror on vertical axis. */
	@Override
	public void flipHorizontal( int width, int height )
	{
		// Ellipse
		if( ellipse != null )
		{
			// Mirroring puts the frame's far edge where its mirrored near edge was: the new x is
			// width − x − frame width. Example: width 200, x 30 and frame width 40 give 130.
			float x = width - 1 - ellipse.x - (ellipse.width - 1);
			float y = ellipse.y;
			float w = ellipse.width;
			float h = ellipse.height;

			ellipse.setFrame( x, y, w, h );
		}
		if( points != null )
		{
			for( int i = 0; i < points.length; i++ )
			{
				Point2D.Float p = new Point2D.Float();
				// Example: width 200 maps x 5 to 194, with y unchanged.
				p.x = width - 1 - points[i].x;
				p.y = points[i].y;
				points[i] = p;
			}

			path = buildPath();
		}
		if( anchor != null )
		{
			Point2D.Float p = new Point2D.Float();
			p.x = width - 1 - anchor.x;
			p.y = anchor.y;
			anchor = p;
		}
	}

	/** Mirror on horizontal axis. */
	@Override
	public void flipVertical( int width, int height )
	{
		// Ellipse
		if( ellipse != null )
		{
			float x = ellipse.x;
			// Vertical mirroring works the same with y and height. Example: height 100, y 10 and
			// frame height 20 give 70.
			float y = height - 1 - ellipse.y - (ellipse.height - 1);
			float w = ellipse.width;
			float h = ellipse.height;

			ellipse.setFrame( x, y, w, h );
		}
		if( points != null )
		{
			for( int i = 0; i < points.length; i++ )
			{
				Point2D.Float p = new Point2D.Float();
				p.x = points[i].x;
				// Example: height 100 maps y 10 to 89, with x unchanged.
				p.y = height - 1 - points[i].y;
				points[i] = p;
			}

			path = buildPath();
		}
		if( anchor != null )
		{
			Point2D.Float p = new Point2D.Float();
			p.x = anchor.x;
			p.y = height - 1 - anchor.y;
			anchor = p;
		}
	}

	/** Handle right mouse click. */
	@Override
	public boolean handleRightClick( int x, int y, int clX, int clY, int sX, int sY, double zoom, JPanel cmp )
	{
		// Unused
		return false;
	}

	/** Handle left mouse click when adding annotation object. */
	@Override
	public boolean handleClick( int x, int y, int clX, int clY, int sX, double zoom, JPanel cmp )
	{
		// Unused
		return false;
	}

	/** Handle mouse drag. */
	@Override
	public boolean handleDrag( int x, int y, int clX, int clY, int sX, double zoom, JPanel cmp )
	{
		// Unused
		return false;
	}

	/** Test if cursor is on annotation. */
	@Override
	public boolean handleMouseOver( int x, int y, int clX, int clY, int sX, double zoom, JPanel cmp )
	{
		// Set mouse location
		mouseX = x;
		// The mouse position is stored on every call, hit or not, and later places the tooltip box
		// in drawTooltip.
		mouseY = y;

		// Make selectable by clicking on
		if( hits( x, y, clX, clY, zoom ) )
		{
			// A hit counts only when a locator is set; without one the marker reports no hit and
			// clickX and clickY keep their previous values.
			if( listener != null )
			{
				// Get the displayed location
				Point p = listener.locate( this );
				clickX = p.x;
				clickY = p.y;
				return true;
			}
		}

		return false;
	}

	/** Get text presentation of this annotation. */
	public String getText()
	{
		return text;
	}

	/** Get accumulated marker icon. */
	public static Icon getMarkerIcon( DicomImage image )
	{
		// Defaults to the cross icon, and the listed subtitle codes pick the round or triangle
		// icon instead; the subtitle must be non-null since equals is called on it.
		Icon icon = iconCross;
		String cd = image.getSubtitle();
		if( cd.equals( "111241" ) || cd.equals( "111242" ) )
			icon = iconRound;
		else if( cd.equals( "111243" ) || cd.equals( "111244" ) )
			icon = iconTriangle;

		return icon;
	}

	/** Get legend icon. */
	public static Icon getLegendIcon( DicomImage image )
	{
		// Defaults to the dot icon, and the three listed subtitle codes pick the square icon
		// instead.
		Icon icon = iconDot;
		String cd = image.getSubtitle();
		if( cd.equals( "111241" ) || cd.equals( "111243" ) || cd.equals( "111245" ) )
			icon = iconSquare;

		return icon;
	}

	/** Marker colors. */
	public static Color getYellowColor()
	{
		return Color.YELLOW;
	}

	public static Color getCyanColor()
	{
		return Color.CYAN;
	}

	public static Color getLightOrangeColor()
	{
		Color col = Color.ORANGE;
		return col.brighter();
	}

	public static Color getLightGreenColor()
	{
		return new Color( 228, 254, 126 );
	}

	public static Color getLilacColor()
	{
		return new Color( 255, 192, 255 );
	}

	public static Color getPinkColor()
	{
		return Color.PINK;
	}

	public static Color getLightPinkColor()
	{
		Color col = Color.PINK;
		return col.brighter();
	}

	public static Color getOrangeColor()
	{
		return Color.ORANGE;
	}

	/** Get the color for this marker. */
	protected Color getMarkerColor()
	{
		// Set case correct color
		Color col = getYellowColor();
		// Yellow stays for finding kinds outside 0 to 5, for feature kinds other than 0, and for
		// markers whose finding or feature is unset.
		if( kind == 0 && finding != null )
		{
			if( finding.getFindingKind() == 0 )
				col = getCyanColor();
			else if( finding.getFindingKind() == 1 )
				col = getLightOrangeColor();
			else if( finding.getFindingKind() == 2 )
				col = getLightGreenColor();
			else if( finding.getFindingKind() == 5 )
				col = getLilacColor();
			else if( finding.getFindingKind() == 3 )
				col = getPinkColor();
			else if( finding.getFindingKind() == 4 )
				col = getLightPinkColor();
		}
		else if( kind == 1 && feature != null )
		{
			if( feature.getFeatureKind() == 0 )
				col = getOrangeColor();
		}

		return col;
	}

	/** Create text contents from annotation contents. */
	protected void buildText()
	{
		// The text is rebuilt from scratch on each call; lines are joined with newlines and the
		// last has none, which drawTooltip splits back into lines.
		text = "";

		// Features get five labeled lines, the algorithm line combining name, version after a v,
		// and source in brackets.
		if( kind == 1 && feature != null )
		{
			// Some values of the feature
			text += ServiceLocator.getResources().getString( "cadMarkers.featureType" ) + ": "
					+ feature.getFeatureLabel() + "\n";
			text += ServiceLocator.getResources().getString( "cadMarkers.compositeType" ) + ": "
					+ feature.getFeatureValueText() + "\n";
			text += ServiceLocator.getResources().getString( "cadMarkers.scopeOfFeature" ) + ": "
					+ feature.getFeatureScope() + "\n";
			text += ServiceLocator.getResources().getString( "cadMarkers.algorithm" ) + ": "
					+ feature.getAlgorithmName() + ", v" + feature.getAlgorithmVersion() + " ["
					+ feature.getAlgorithmSource() + "]\n";
			text += ServiceLocator.getResources().getString( "cadMarkers.certOfFeat" ) + ": "
					+ feature.getQualifierName();
		}
		else if( kind == 0 && finding != null )
		{
			// Some values of the finding
			if( finding.getFindingKind() == 0 )
			{
				text += ServiceLocator.getResources().getString( "cadMarkers.findingType" ) + ": "
						+ finding.getFindingName() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.algorithm" ) + ": "
						+ finding.getAlgorithmName() + ", v" + finding.getAlgorithmVersion() + " ["
						+ finding.getAlgorithmSource() + "]\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.certOfFinding" ) + ": "
						+ finding.getPrimaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.longAxis" ) + ": "
						+ finding.getGradeText() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.distFromNipple" ) + ": "
						+ finding.getSecondaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.distFromChestwall" ) + ": "
						+ finding.getTertiaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.density" ) + ": "
						+ finding.getAnnotationA() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.degrOfSpiculation" ) + ": "
						+ finding.getAnnotationC();
			}
			else if( finding.getFindingKind() == 2 )
			{
				int numCalcs = 0;

				// Count number of calcifications, need to go deeper for this type of finding
				ArrayList list = new ArrayList();
				// Items under the finding's content item that carry the given concept are
				// collected with the recursion flag set, and only those whose coded concept has
				// the listed scheme and value add to the calcification count.
				finding.getContentItem().collectByConcept( list, "111059", "DCM", true );
				for( int i = 0; i < list.size(); i++ )
				{
					CodedConcept concept = ((ConceptCodeItem) list.get( i )).getConceptCodeSequence();
					// Items without a coded concept are skipped rather than counted.
					if( concept != null && concept.getCodingScheme().equals( "SRT" )
							&& concept.getCodeValue().equals( "F-01776" ) )
						numCalcs++;
				}

				// Some values of the finding
				text += ServiceLocator.getResources().getString( "cadMarkers.findingType" ) + ": "
						+ finding.getFindingName() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.algorithm" ) + ": "
						+ finding.getAlgorithmName() + ", v" + finding.getAlgorithmVersion() + " ["
						+ finding.getAlgorithmSource() + "]\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.certOfFinding" ) + ": "
						+ finding.getPrimaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.longAxis" ) + ": "
						+ finding.getGradeText() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.distFromNipple" ) + ": "
						+ finding.getSecondaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.distFromChestwall" ) + ": "
						+ finding.getTertiaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.contrast" ) + ": "
						+ finding.getAnnotationB() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.numOfCalcif" ) + ": " + numCalcs;
			}
			else if( finding.getFindingKind() == 1 )
			{
				text += ServiceLocator.getResources().getString( "cadMarkers.findingType" ) + ": "
						+ finding.getFindingName() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.algorithm" ) + ": "
						+ finding.getAlgorithmName() + ", v" + finding.getAlgorithmVersion() + " ["
						+ finding.getAlgorithmSource() + "]\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.certOfFinding" ) + ": "
						+ finding.getPrimaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.longAxis" ) + ": "
						+ finding.getGradeText() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.distFromNipple" ) + ": "
						+ finding.getSecondaryMeasure() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.distFromChestwall" ) + ": "
						+ finding.getTertiaryMeasure();
			}
			else if( finding.getFindingKind() == 3 )
			{
				// Finding kinds 3, 4 and 5 get only the type and algorithm lines.
				text += ServiceLocator.getResources().getString( "cadMarkers.findingType" ) + ": "
						+ finding.getFindingName() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.algorithm" ) + ": "
						+ finding.getAlgorithmName() + ", v" + finding.getAlgorithmVersion() + " ["
						+ finding.getAlgorithmSource() + "]";
			}
			else if( finding.getFindingKind() == 4 )
			{
				text += ServiceLocator.getResources().getString( "cadMarkers.findingType" ) + ": "
						+ finding.getFindingName() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.algorithm" ) + ": "
						+ finding.getAlgorithmName() + ", v" + finding.getAlgorithmVersion() + " ["
						+ finding.getAlgorithmSource() + "]";
			}
			else if( finding.getFindingKind() == 5 )
			{
				text += ServiceLocator.getResources().getString( "cadMarkers.findingType" ) + ": "
						+ finding.getFindingName() + "\n";
				text += ServiceLocator.getResources().getString( "cadMarkers.algorithm" ) + ": "
						+ finding.getAlgorithmName() + ", v" + finding.getAlgorithmVersion() + " ["
						+ finding.getAlgorithmSource() + "]";
			}
		}
	}
}
