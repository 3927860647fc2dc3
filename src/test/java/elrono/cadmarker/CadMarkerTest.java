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
 * A mammography CAD report marks its finding on the image it references.
 */
public class CadMarkerTest
{
	static DataSet read( String name ) throws Exception
	{
		DataSet ds = new DataSet( "src/test/resources/elrono/report/" + name, false );
		ds.openStream();
		ds.readFile( true, 3 );
		ds.closeInput();
		return ds;
	}

	@Test
	public void drawsTheFindingOfACadReport() throws Exception
	{
		ServiceLocator.setResources( new StreamFileLoader( "src/main/resources/StringTable.properties" ) );
		ContentNode report = new ContentNode( read( "cad-sr.dcm" ) );
		report.loadFromDataSet();
		DicomImage image = new DicomImage( read( "ct-2x2.dcm" ) );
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

		ImageIcon icon = new ImageIcon( new BufferedImage( 8, 8, BufferedImage.TYPE_INT_ARGB ) );
		CadMarker.setIconCross( icon );
		CadMarker.setIconDot( icon );
		BufferedImage out = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = out.createGraphics();
		Rectangle2D.Double area = new Rectangle2D.Double( 0, 0, 400, 400 );
		new OverlayPainter().paintGraphics( g, image, new Rectangle2D.Double( 240, 240, 80, 80 ), area, null, 40, false, false );
		g.dispose();

		// A unifocal finding is a cyan star at the anchor: (1, 1) * 40 + 240
		assertEquals( Color.CYAN.getRGB(), out.getRGB( 280, 280 ) );
		assertEquals( Color.CYAN.getRGB(), out.getRGB( 288, 280 ) );
	}
}
