/*
 * Reads a structured report and an image from test resources and checks that the report's finding
 * matches the image. It attaches a CadMarker built from that finding and a two-point distance
 * annotation to the image. OverlayPainter then paints the image, the graphics and a frame's
 * top-left text into an off-screen image, and the test asserts pixel colours at computed
 * positions.
 */
package elrono.cadmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.junit.Test;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.report.ContentNode;
import elrono.report.Finding;
import elrono.resources.ServiceLocator;
import imageviewer.render.StreamFileLoader;

/**
 * An image is painted with the finding of a mammography CAD report that references it, a text
 * overlay and a distance measurement.
 */
public class CadMarkerTest
{
	/**
	 * The stream must be opened before readFile and its input closed afterwards; the returned
	 * DataSet holds the parsed elements.
	 */
	static DataSet read( String name ) throws Exception
	{
		DataSet ds = new DataSet( "src/test/resources/elrono/report/" + name, false );
		ds.openStream();
		ds.readFile( true, 3 );
		ds.closeInput();
		return ds;
	}

	@Test
	public void paintsCadMarkerTextOverlayAndMeasurement() throws Exception
	{
		// String resources are installed first, because the marker's text is expected to begin
		// with a resource string.
		ServiceLocator.setResources( new StreamFileLoader( "src/main/resources/StringTable.properties" ) );
		ContentNode report = new ContentNode( read( "cad-sr.dcm" ) );
		report.loadFromDataSet();
		DicomImage image = new DicomImage( read( "ct-2x2.dcm" ) );
		// Only because the report references this image does collectEntries yield exactly one
		// finding for it.
		assertTrue( report.hasImageMatch( image ) );

		ArrayList findings = new ArrayList();
		report.collectEntries( findings, image );
		assertEquals( 1, findings.size() );

		image.setCadMarked( true );
		CadMarker marker = new CadMarker( image, 0 );
		marker.setFinding( (Finding) findings.get( 0 ) );
		image.addGraphicObject( marker );
		image.setImageType( 1 );

		assertEquals( 1.0f, marker.getAnchor().x, 0.0f );
		assertTrue( marker.getText().startsWith( ServiceLocator.getResources().getString( "cadMarkers.findingType" ) ) );
		assertTrue( marker.getText().contains( "DetectorX" ) );

		ViewEvent dist = new ViewEvent( image );
		dist.addPoint( 0, 1 );
		dist.addPoint( 1, 1 );
		image.addAnnotation( dist );

		HangingProtocolFrame frame = new HangingProtocolFrame();
		// The default top-left lines are cleared so that the patient name line is the only text
		// painted in that corner.
		frame.getTopLeftLines().clear();
		FormSection name = new FormSection( "Patient name" );
		name.addItem( new TextLine( 1000, "0010,0010" ) );
		frame.getTopLeftLines().addOverlay( name );

		ImageIcon icon = new ImageIcon( new BufferedImage( 8, 8, BufferedImage.TYPE_INT_ARGB ) );
		// The icons are 8 x 8 ARGB images left fully transparent, so drawing them changes no pixel
		// and any cyan must come from the star.
		CadMarker.setIconCross( icon );
		CadMarker.setIconDot( icon );
		BufferedImage out = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = out.createGraphics();
		Rectangle2D.Double area = new Rectangle2D.Double( 0, 0, 400, 400 );
		// At zoom 40 the 2 x 2 image fills exactly the 80 x 80 rectangle at (240, 240).
		new OverlayPainter().paint( g, image, frame, image, new Rectangle2D.Double( 240, 240, 80, 80 ), area, null, 40, false );
		g.dispose();

		// A unifocal finding is a cyan star at the anchor: (1, 1) * 40 + 240
		assertEquals( Color.CYAN.getRGB(), out.getRGB( 280, 288 ) );
		// The distance runs from (240, 280) to (280, 280)
		assertEquals( Color.GREEN.getRGB(), out.getRGB( 260, 280 ) );
		// The patient name is written in the top left corner
		assertTrue( count( out, frame.getTextColor(), 0, 0, 120, 30 ) > 20 );
	}

	/**
	 * Counts the pixels in the w x h box at (x0, y0) whose packed ARGB equals the colour's. For a
	 * TYPE_INT_RGB image getRGB always reports full alpha, so only an opaque colour can match.
	 */
	static int count( BufferedImage img, Color c, int x0, int y0, int w, int h )
	{
		int n = 0;
		for( int y = y0; y < y0 + h; y++ )
			for( int x = x0; x < x0 + w; x++ )
				if( img.getRGB( x, y ) == c.getRGB() )
					n++;
		return n;
	}
}
