/*
 * Places one line of text at a single point, with an optional line to an anchor point. A press
 * while unfinished sets the position and asks the attached panel for the text, discarding the
 * annotation if none is given. setFromAnnotation and exportTo move the text, its top-left corner
 * and its anchor between this annotation and a presentation state text object. Hit testing and
 * export both estimate the text box as 7 pixels per character by 14 high.
 */
package elrono.model.cadmarker;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.ChangeListener2;
import elrono.cadmarker.LineAnnotation;
import elrono.cadmarker.RenderSettings;
import elrono.model.DicomImage;
import elrono.model2.GraphicAnnotation;
import elrono.model2.GraphicLayer;
import elrono.model2.PresentationState2;
import elrono.model2.PresentationState;

/**
 * A text placed with one press. The panel it is drawn in (a ChangeListener2) asks for the text;
 * an empty or cancelled text discards the annotation. The optional anchor is the point the text
 * describes, joined to it by a line.
 */
public class TextAnnotation extends Annotation2 implements AnnotationTool, LineAnnotation
{
	protected String text = "";
	protected boolean autoWindow = false;
	protected boolean anchorShown = false;
	/**
	 * Stays null unless it is set from a presentation text object with a visible anchor; drawing
	 * and export skip it while it is null.
	 */
	protected Point2D.Double anchor = null;

	public TextAnnotation( DicomImage image )
	{
		super( image );
		type = "ANNOT_TEXT";
		maxPoints = 1;
	}

	public String getText()
	{
		return text;
	}

	public void setText( String text )
	{
		// Null becomes empty, which draw and exportTo treat as no text.
		this.text = text == null ? "" : text;
	}

	public void setAutoWindow( boolean autoWindow )
	{
		this.autoWindow = autoWindow;
	}

	public boolean isAnchorShown()
	{
		return anchorShown;
	}

	public void setAnchorShown( boolean shown )
	{
		anchorShown = shown;
	}

	/** Takes the text, its bounding box corner and the anchor of a presentation text object. */
	public void setFromAnnotation( GraphicAnnotation a, RenderedImage img, PresentationState disp )
	{
		reset();
		text = a.getTextValue();
		// Only the top-left corner is kept; the bottom-right corner is recomputed on export.
		addPoint( a.getBoundingTopLeftX(), a.getBoundingTopLeftY() );
		if( a.isAnchorVisible() )
		{
			anchor = new Point2D.Double( a.getAnchorX(), a.getAnchorY() );
			anchorShown = true;
		}
		finished = true;
	}

	/** Saves the text as a text object of its own layer, with its anchor when it is shown. */
	@Override
	public void exportTo( PresentationState2 pStore )
	{
		// Nothing is written for an unfinished, empty or image-less annotation.
		if( pStore == null || image == null || image.getDataSet() == null || !finished || points.isEmpty() || text.isEmpty() )
			return;
		GraphicLayer layer = newLayer( pStore );

		GraphicAnnotation a = new GraphicAnnotation( pStore );
		Point2D.Double p = getPoint( 0 );
		a.setAnnotationUnits( "PIXEL" );
		a.setTextValue( text );
		a.setBoundingTopLeft( (float) p.x, (float) p.y );
		// Estimated box: "Lesion" (6 characters) at (100,50) gets bottom right (142,64).
		a.setBoundingBottomRight( (float) p.x + 7 * text.length(), (float) p.y + 14 );
		if( anchor != null )
		{
			a.setAnchor( (float) anchor.x, (float) anchor.y );
			// Anchor visibility is exported as it stands, so a hidden anchor is kept but not
			// shown.
			a.setAnchorVisible( anchorShown );
		}
		layer.addTextObject( a );
		addLayer( pStore, layer );
	}

	@Override
	public boolean handleMouse( int x, int y, int clX, int clY, int modifiers, int kind, double zoom, JPanel cmp )
	{
		if( finished || kind != 1 )
			return super.handleMouse( x, y, clX, clY, modifiers, kind, zoom, cmp );
		addPoint( (x - clX) / zoom, (y - clY) / zoom );
		// Without a ChangeListener2 panel, the current text is kept as the answer.
		String entered = attached instanceof ChangeListener2 ? ((ChangeListener2) attached).promptText( this, text ) : text;
		// Null means the prompt was cancelled, and text of only whitespace counts as empty too.
		// finish still runs in both cases.
		if( entered == null || entered.trim().isEmpty() )
			discarded = true;
		else
			text = entered;
		finish();
		return true;
	}

	@Override
	public boolean isTooSmall( int clX, int clY, double zoom, JPanel cmp )
	{
		// A text needs only its single point, so once placed it is never rejected for its size.
		return points.isEmpty();
	}

	@Override
	public boolean hits( int x, int y, int clX, int clY, double zoom )
	{
		if( points.isEmpty() )
			return false;
		Point2D.Double p = getPoint( 0 );
		// Roughly the extent of the text at the default font
		Rectangle2D.Double r = new Rectangle2D.Double( p.x * zoom + clX, p.y * zoom + clY, Math.max( 7 * text.length(), HANDLE_SIZE ), 14 );
		// The box is in screen pixels and does not scale with zoom: at zoom 2 a 6-character text
		// still covers 42 by 14 pixels from its scaled corner.
		return r.contains( x, y );
	}

	@Override
	public void draw( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		if( !visible || points.isEmpty() || text.isEmpty() )
			return;
		Color oldCol = g2.getColor();
		Font oldFont = g2.getFont();
		if( rs != null && rs.getFont() != null )
			g2.setFont( rs.getFont() );
		// Metrics are taken after the font switch, so the ascent matches the font actually drawn.
		FontMetrics fm = g2.getFontMetrics();
		Point2D.Double p = getPoint( 0 );
		int x = (int) (p.x * zoom + srcRect.x);
		// The point is the text's top-left, so the baseline is placed one ascent lower.
		int y = (int) (p.y * zoom + srcRect.y);
		if( anchorShown && anchor != null )
		{
			g2.setColor( getColor() );
			g2.drawLine( x, y, (int) (anchor.x * zoom + srcRect.x), (int) (anchor.y * zoom + srcRect.y) );
		}
		// A black copy one pixel down and right acts as a shadow that keeps the text readable over
		// light and dark image areas.
		g2.setColor( Color.BLACK );
		g2.drawString( text, x + 1, y + fm.getAscent() + 1 );
		g2.setColor( getColor() );
		g2.drawString( text, x, y + fm.getAscent() );
		g2.setColor( oldCol );
		// Colour and font are restored so later drawing is unaffected.
		g2.setFont( oldFont );
	}
}
