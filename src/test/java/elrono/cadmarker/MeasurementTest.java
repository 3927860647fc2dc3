/*
 * Exercises the measurement tools on a small test image read from disk: lines added through a view
 * controller, distances drawn with mouse events, horizontal or vertical distances, and three-point
 * angles. Lengths and angles come from the image's pixel spacing, so two lines of equal pixel
 * length give different millimetre lengths when one runs across columns and the other down rows.
 * Some tests export a measurement into a presentation state and load it back from the graphic
 * layer it produced. The last test moves points through quarter turns and a flip.
 */
package elrono.cadmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.Vector;

import org.junit.Test;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.cadmarker.AngleMeasure;
import elrono.model.cadmarker.HvDistance;
import elrono.model2.GraphicLayer;
import elrono.model2.PresentationState2;

/**
 * Lengths and angles of the measurements on an image whose rows are 0.5 mm apart and whose
 * columns are 0.25 mm apart (Pixel Spacing 0.5\0.25).
 */
public class MeasurementTest
{
	/**
	 * Uses the open, read, close sequence, closing the input before the image is built from the
	 * data set.
	 */
	static DicomImage image() throws Exception
	{
		DataSet ds = new DataSet( "src/test/resources/elrono/report/ct-2x2.dcm", false );
		ds.openStream();
		ds.readFile( true, 3 );
		ds.closeInput();
		return new DicomImage( ds );
	}

	/** The image with a blank 400 x 400 display, which headless tests cannot render. */
	static class Holder extends ImageHolder
	{
		Holder( DicomImage image )
		{
			super( image );
		}

		/**
		 * Returns a new blank 400 x 400 grey image on each call, which gives layout and drawing a
		 * display size without rendering the data.
		 */
		public RenderedImage getImage()
		{
			return new BufferedImage( 400, 400, BufferedImage.TYPE_BYTE_GRAY );
		}

		public Vector getRotations()
		{
			return new Vector();
		}
	}

	static ViewController controller( DicomImage image )
	{
		// The holder is replaced right after construction, before any line is added, so every
		// layout and draw call in these tests uses the blank display.
		ViewController vc = new ViewController( image );
		vc.imageHolder = new Holder( image );
		return vc;
	}

	/**
	 * Compares the line on each recorded angle by identity with the target. It fails with the
	 * target's label when no angle matches, as happens when intersecting-only mode has dropped it.
	 */
	static AngleIntersection angleTo( MeasurementLine from, MeasurementLine to )
	{
		for( int i = 0; i < from.getAngles().size(); i++ )
			if( ((AngleIntersection) from.getAngles().get( i )).getLine() == to )
				return (AngleIntersection) from.getAngles().get( i );
		throw new AssertionError( "no angle to " + to.getLabel() );
	}

	@Test
	public void segmentLengthsAndAnglesFollowThePixelSpacing() throws Exception
	{
		ViewController vc = controller( image() );
		// All three lines start at (100, 100). Labels follow creation order, which is why the
		// diagonal, added third, is labelled C.
		MeasurementLine h = vc.addLine( 100, 100, 200, 100 );
		MeasurementLine v = vc.addLine( 100, 100, 100, 200 );
		MeasurementLine d = vc.addLine( 100, 100, 200, 200 );
		vc.refreshLayout();

		// Horizontal: 100 columns x 0.25 mm = 25 mm. Vertical: 100 rows x 0.5 mm = 50 mm.
		assertEquals( 25.0, h.getRealLength(), 1e-9 );
		assertEquals( 50.0, v.getRealLength(), 1e-9 );
		// 100 columns and 100 rows are 25 mm across and 50 mm down
		assertEquals( Math.hypot( 25, 50 ), d.getRealLength(), 1e-9 );
		assertEquals( "A", h.getLabel() );
		assertEquals( "C", d.getLabel() );

		// The horizontal and vertical lines meet at 90 degrees in both pixels and millimetres. The
		// diagonal's physical direction is (25, 50) mm, so its angle to the horizontal is
		// atan2(50, 25), about 63.43 degrees, not the 45 its pixels suggest. The two angles at a
		// crossing are supplements, so the smaller one is checked and both must sum to 180.
		AngleIntersection hv = angleTo( h, v );
		assertEquals( 90.0, hv.getAngle1(), 1e-3 );
		AngleIntersection hd = angleTo( h, d );
		double expected = Math.toDegrees( Math.atan2( 50, 25 ) );
		assertEquals( expected, Math.min( hd.getAngle1(), hd.getAngle2() ), 1e-3 );
		assertEquals( 180.0, hd.getAngle1() + hd.getAngle2(), 1e-3 );

		// The segments are drawn yellow over a red rim
		BufferedImage out = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
		// Source and destination areas are both the full 400 x 400 display at zoom 1.0. Pixel
		// (120, 100) therefore lies on the horizontal segment, and (120, 101) is just below it.
		Graphics2D g = out.createGraphics();
		Rectangle2D.Double area = new Rectangle2D.Double( 0, 0, 400, 400 );
		vc.draw( g, area, area, null, 1.0, false, new OverlayPainter() );
		g.dispose();
		assertEquals( Color.YELLOW.getRGB(), out.getRGB( 120, 100 ) );
		assertEquals( Color.RED.getRGB(), out.getRGB( 120, 101 ) );
	}

	@Test
	public void intersectingOnlyDropsAnglesToSeparateSegments() throws Exception
	{
		ViewController vc = controller( image() );
		// Line a runs along y = 0. The second line, from (0, 50) to (100, 80), would reach y = 0
		// only at x of about -167, so the segments themselves never meet.
		MeasurementLine a = vc.addLine( 0, 0, 100, 0 );
		vc.addLine( 0, 50, 100, 80 );
		// With intersecting-only on, the angle between the non-crossing segments is removed.
		// Turning it off brings back exactly one angle.
		vc.setIntersAnglesOnly( true );
		assertTrue( a.getAngles().isEmpty() );
		vc.setIntersAnglesOnly( false );
		assertEquals( 1, a.getAngles().size() );
	}

	@Test
	public void unknownSpacingGivesNoRealLength()
	{
		// Without an image there is no spacing, and the real length is -1, not a pixel count.
		ViewController vc = controller( null );
		assertEquals( -1.0, vc.addLine( 0, 0, 10, 10 ).getRealLength(), 0.0 );
	}

	/** A distance drawn with the mouse at zoom 2: press, drag, release. */
	@Test
	public void drawnDistanceMeasuresInMillimetres() throws Exception
	{
		ViewEvent dist = new ViewEvent( image() );
		// Coordinates are screen positions at zoom 2.0. The drag from (20, 20) to (20, 220) is 200
		// screen pixels, which is 100 image rows; at 0.5 mm per row that is 50 mm, shown as 5.00
		// cm. The press returns false and the release returns true.
		assertFalse( dist.handleMouse( 20, 20, 0, 0, 0, 1, 2.0, null ) );
		dist.handleDrag( 20, 220, 0, 0, 0, 2.0, null );
		assertTrue( dist.handleRelease( 20, 220, 0, 0, 0, 2.0, null ) );
		assertTrue( dist.isFinished() );
		assertEquals( 100.0, dist.getLengthInPixels(), 1e-9 );
		assertEquals( 50.0, dist.getLengthInMm(), 1e-9 );
		assertEquals( "5.00 cm", ViewEvent.formatLength( dist.getLengthInMm(), "cm" ) );
		// A negative length, such as the -1 used for unknown spacing, prints a question mark in
		// place of the number.
		assertEquals( "? mm", ViewEvent.formatLength( -1, "mm" ) );

		// The finished segment is drawn over the image
		BufferedImage out = new BufferedImage( 300, 300, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = out.createGraphics();
		Rectangle2D.Double origin = new Rectangle2D.Double( 0, 0, 300, 300 );
		// Drawn at zoom 2.0 over the same origin area, (20, 120) is halfway along the screen
		// segment from (20, 20) to (20, 220).
		dist.draw( g, origin, origin, null, 2.0, false, null );
		g.dispose();
		assertEquals( Color.GREEN.getRGB(), out.getRGB( 20, 120 ) );
	}

	/** A saved distance is read back from its presentation state layer as GraphicsLoader does. */
	@Test
	public void savedDistanceLoadsBack() throws Exception
	{
		DicomImage image = image();
		ViewEvent dist = new ViewEvent( image );
		// A 100-pixel drag across at zoom 1 is 100 columns x 0.25 mm = 25 mm.
		dist.handleMouse( 10, 10, 0, 0, 0, 1, 1.0, null );
		dist.handleDrag( 110, 10, 0, 0, 0, 1.0, null );
		dist.handleRelease( 110, 10, 0, 0, 0, 1.0, null );

		PresentationState2 state = new PresentationState2();
		dist.exportTo( state );
		// The export yields one graphic layer for the image's SOP instance uid. A fresh measure
		// loads from that layer and recovers the same 25 mm.
		Vector layers = state.findGraphicAnnotations( image.getDataSet().getSopInstanceUid(), 1 );
		assertEquals( 1, layers.size() );
		GraphicLayer layer = (GraphicLayer) layers.elementAt( 0 );
		assertTrue( layer.getLayerName().startsWith( "RE_MS_DISTANCE" ) );

		ViewEvent loaded = new ViewEvent( image );
		assertTrue( loaded.loadFromLayer( layer ) );
		assertEquals( 25.0, loaded.getLengthInMm(), 1e-6 );
	}

	/** An angle saved in a presentation state file keeps its three points when read back. */
	@Test
	public void savedAngleFileLoadsBack() throws Exception
	{
		DicomImage image = image();
		AngleMeasure angle = new AngleMeasure( image );
		// The second point is the vertex, at (100, 100), and the other two are the ends of the
		// arms.
		angle.addPoint( 200, 100 );
		angle.addPoint( 100, 100 );
		angle.addPoint( 200, 200 );
		angle.finish();

		PresentationState2 state = new PresentationState2();
		angle.exportTo( state );
		// Unlike the distance test, this state is turned into a data set and parsed again with
		// load before the layer is looked up. The angle therefore has to survive a full write and
		// read.
		PresentationState2 read = new PresentationState2( state.buildDataSet( 1 ) );
		read.load();
		GraphicLayer layer = (GraphicLayer) read.findGraphicAnnotations( image.getDataSet().getSopInstanceUid(), 1 ).elementAt( 0 );
		AngleMeasure loaded = new AngleMeasure( image );
		assertTrue( loaded.loadFromLayer( layer ) );
		assertEquals( angle.getAngleA(), loaded.getAngleA(), 1e-3 );
	}

	@Test
	public void hvDistanceKeepsItsAxis()
	{
		// There is no image and so no spacing. A drag 50 across and 4 down gives orientation 1,
		// keeps the end point's y at the start's 10, and gives an x value of 60 - 10 = 50, which
		// is also the fallback pixel length.
		HvDistance hv = new HvDistance( null );
		hv.handleMouse( 10, 10, 0, 0, 0, 1, 1.0, null );
		hv.handleDrag( 60, 14, 0, 0, 0, 1.0, null );
		hv.handleRelease( 60, 14, 0, 0, 0, 1.0, null );
		assertEquals( 1, hv.getOrientation() );
		assertEquals( 10.0, hv.getPoint( 1 ).y, 0.0 );
		assertEquals( 50.0, hv.getXValue(), 1e-9 );
		// No spacing: the length falls back to pixels
		assertEquals( 50.0, hv.getLength(), 1e-9 );
	}

	@Test
	public void angleUsesPhysicalDirections() throws Exception
	{
		AngleMeasure angle = new AngleMeasure( image() );
		angle.addPoint( 200, 100 );
		angle.addPoint( 100, 100 );
		angle.addPoint( 200, 200 );
		// Legs of 25 mm across and (25, 50) mm
		assertEquals( Math.toDegrees( Math.atan2( 50, 25 ) ), angle.getAngleA(), 1e-3 );
		assertEquals( 180.0, angle.getAngleA() + angle.getAngleB(), 1e-3 );
	}

	@Test
	public void quarterTurnsMoveThePoints()
	{
		ViewEvent dist = new ViewEvent( null );
		dist.addPoint( 10, 20 );
		dist.addPoint( 30, 20 );
		// rotate90 with 100 and 50 sends (10, 20) to (29, 10): 50 - 1 - 20 and the old x.
		// rotate270 with 50 and 100 brings it back, since 50 - 1 - 29 = 20. The flip sends point
		// 1's x of 30 to 100 - 1 - 30 = 69.
		dist.rotate90( 100, 50 );
		assertEquals( 29.0, dist.getPoint( 0 ).x, 0.0 );
		assertEquals( 10.0, dist.getPoint( 0 ).y, 0.0 );
		dist.rotate270( 50, 100 );
		assertEquals( 10.0, dist.getPoint( 0 ).x, 0.0 );
		assertEquals( 20.0, dist.getPoint( 0 ).y, 0.0 );
		dist.flipHorizontal( 100, 50 );
		assertEquals( 69.0, dist.getPoint( 1 ).x, 0.0 );
	}
}
