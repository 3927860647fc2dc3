/*
 * Builds key object selection documents from a CT image in the test resources, writes them out and
 * reads them back to check what survives: patient and study data taken from the image, the title
 * code and the referenced instance, and title and modifier codes the program has no entry for.
 */
package elrono.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import elrono.dataset.DataSet;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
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
		// The patient name, study UID and patient ID checked below are never set by the test, so
		// they come through loadFrom from the image.
		document.loadFrom( image );
		document.setSeriesInstanceUid( "1.2.3.4.5.6.7.8.9.99" );
		document.setSeriesNumber( "99" );
		document.setSeriesDescription( "Key Images" );
		document.setInstanceNumber( "1" );
		// The display mode is what comes back as the document title code.
		document.setDisplayMode( 113000 );
		document.addImage( key );

		File out = File.createTempFile( "keyobject", ".dcm" );
		out.deleteOnExit();
		// buildDataSet gives the data set that saveFile writes to the temporary file.
		document.buildDataSet( 1 ).saveFile( out.getPath() );

		DataSet written = StructuredReportTest.read( out.getPath() );
		assertEquals( "1.2.840.10008.5.1.4.1.1.88.59", written.getElement( "0008,0016" ).getValue().trim() );
		assertEquals( "Doe^Jane", written.getElement( "0010,0010" ).getValue().trim() );
		assertEquals( "1.2.3.4.5.6.7.8.9.2", written.getElement( "0020,000D" ).getValue().trim() );

		KeyObjectDocument read = new KeyObjectDocument( written );
		// loadFromSource fills the fields that the getters below read.
		read.loadFromSource();
		assertEquals( 113000, read.getDocumentTitleCode() );
		assertEquals( "PID7", read.getPatientId() );
		assertTrue( read.containsInstance( key ) );
	}

	/**
	 * A selection read from a file whose title and title modifier this program has no entry for
	 * (113037 Rejected for Patient Safety Reasons, modifier 111207 Image artifact) is written
	 * again with both.
	 */
	@Test
	public void rebuildsASelectionWithATitleItHasNoEntryFor() throws Exception
	{
		DataSet image = StructuredReportTest.read( StructuredReportTest.resource( "ct-2x2.dcm" ) );
		KeyObjectDocument document = new KeyObjectDocument();
		document.loadFrom( image );
		document.setSeriesInstanceUid( "1.2.3.4.5.6.7.8.9.99" );
		document.setDisplayMode( 113000 );
		document.setDisplayOrder( 113014 );
		document.addImage( new DicomImage( image ) );
		DataSet written = document.buildDataSet( 1 );
		// The title code is overwritten directly in the built data set, which takes the document
		// past the codes it knows.
		titleItem( written, "0040,A043" ).getElement( "0008,0100" ).setText( "113037" );
		SequenceItem modifier = titleItem( written, "0040,A730" );
		((SequenceElement) modifier.getElement( "0040,A168" )).getItem( 0 ).getElement( "0008,0100" ).setText( "111207" );

		KeyObjectDocument read = new KeyObjectDocument( written );
		read.loadFromSource();
		DataSet rebuilt = read.buildDataSet( 1 );
		assertEquals( "113037", titleItem( rebuilt, "0040,A043" ).getElement( "0008,0100" ).getValue().trim() );
		modifier = titleItem( rebuilt, "0040,A730" );
		// The test never sets 113011, so it comes from how the document builds the modifier item.
		assertEquals( "113011", ((SequenceElement) modifier.getElement( "0040,A043" )).getItem( 0 ).getElement( "0008,0100" ).getValue().trim() );
		assertEquals( "111207", ((SequenceElement) modifier.getElement( "0040,A168" )).getItem( 0 ).getElement( "0008,0100" ).getValue().trim() );
	}

	static SequenceItem titleItem( DataSet ds, String tag )
	{
		// Takes item 0 of the sequence that findElement returns; the cast assumes the tag names a
		// sequence.
		return ((SequenceElement) ds.findElement( tag )).getItem( 0 );
	}
}
