package elrono.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;

/**
 * A key object selection written for a key image, as the exporter makes it, and read back.
 */
public class KeyObjectDocumentTest
{
	@Test
	public void writesAndReadsAKeyImageSelection() throws Exception
	{
		DataSet image = StructuredReportTest.read( StructuredReportTest.resource( "ct-2x2.dcm" ) );
		DicomImage key = new DicomImage( image );

		KeyObjectDocument document = new KeyObjectDocument();
		document.loadFrom( image );
		document.setSeriesInstanceUid( "1.2.3.4.5.6.7.8.9.99" );
		document.setSeriesNumber( "99" );
		document.setSeriesDescription( "Key Images" );
		document.setInstanceNumber( "1" );
		document.setDisplayMode( 113000 );
		document.addImage( key );

		File out = File.createTempFile( "keyobject", ".dcm" );
		out.deleteOnExit();
		document.buildDataSet( 1 ).saveFile( out.getPath() );

		DataSet written = StructuredReportTest.read( out.getPath() );
		assertEquals( "1.2.840.10008.5.1.4.1.1.88.59", written.getElement( "0008,0016" ).getValue().trim() );
		assertEquals( "Doe^Jane", written.getElement( "0010,0010" ).getValue().trim() );
		assertEquals( "1.2.3.4.5.6.7.8.9.2", written.getElement( "0020,000D" ).getValue().trim() );

		KeyObjectDocument read = new KeyObjectDocument( written );
		read.loadFromSource();
		assertEquals( 113000, read.getDocumentTitleCode() );
		assertEquals( "PID7", read.getPatientId() );
		assertTrue( read.containsInstance( key ) );
	}
}
