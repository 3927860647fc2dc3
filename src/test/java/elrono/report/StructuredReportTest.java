/*
 * Reads structured report test files and renders one as HTML, checking patient, study and content
 * text. It builds a new report from the identity of a read one, writes it, and reads it back to
 * check the stored values and the creator. It also checks that a table sorted by its row sorter
 * shows an entry added after sorting.
 */
package elrono.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.resources.ServiceLocator;

/**
 * Reading, rendering, building and writing structured reports the way the viewer does.
 */
public class StructuredReportTest
{
	static String resource( String name )
	{
		return "src/test/resources/elrono/report/" + name;
	}

	/** Reads a file the way the report retriever does. */
	static DataSet read( String path ) throws Exception
	{
		// Opens, reads and closes the file, so the returned data set no longer holds an open
		// input.
		DataSet ds = new DataSet( path, false );
		ds.openStream();
		ds.readFile( true, 3 );
		ds.closeInput();
		return ds;
	}

	@Test
	public void readsAReportFileAndRendersItAsHtml() throws Exception
	{
		ReportBuilder report = new ReportBuilder( read( resource( "basic-sr.dcm" ) ) );
		report.loadFromDataSet();

		String html = report.renderContent( HtmlRenderer.getInstance(), null );

		// The patient label comes from the loaded resources, so the check holds for whatever text
		// they supply.
		assertTrue( html, html.contains( ServiceLocator.getResources().getString( "sr.patientLabel" ) ) );
		assertTrue( html, html.contains( "Doe" ) );
		assertTrue( html, html.contains( "PID7" ) );
		assertTrue( html, html.contains( "Chest study" ) );
		assertTrue( html, html.contains( "COMPLETE" ) );
		// The text value is escaped for HTML
		assertTrue( html, html.contains( "No acute findings &amp; normal heart size" ) );
	}

	@Test
	public void buildsAReportAndWritesIt() throws Exception
	{
		// The identity is taken over from the read report, the content is new
		ReportBuilder source = new ReportBuilder( read( resource( "basic-sr.dcm" ) ) );
		source.loadFromDataSet();
		ReportBuilder report = new ReportBuilder();
		report.copyIdentityFrom( source.getDataSet() );
		report.setConceptName2( "18748-4" );
		report.addFinding( "Small nodule" );
		report.setCompletionFlag( "PARTIAL" );

		File out = File.createTempFile( "report", ".dcm" );
		out.deleteOnExit();
		// toDataSet(1) is saved to a temporary file that is deleted when the JVM exits. The file
		// is then read back the same way as the test files.
		report.toDataSet( 1 ).saveFile( out.getPath() );

		DataSet written = read( out.getPath() );
		// 1.2.840.10008.5.1.4.1.1.88.11 is the Basic Text SR storage class. Values are trimmed
		// because DICOM pads strings to an even length.
		assertEquals( "1.2.840.10008.5.1.4.1.1.88.11", written.getElement( "0008,0016" ).getValue().trim() );
		assertEquals( "Doe^Jane", written.getElement( "0010,0010" ).getValue().trim() );
		assertEquals( "PID7", written.getElement( "0010,0020" ).getValue().trim() );
		assertEquals( "20200102", written.getElement( "0008,0020" ).getValue().trim() );
		assertEquals( "PARTIAL", written.getElement( "0040,A491" ).getValue().trim() );
		// The written report must have a non-empty SOP instance uid.
		assertTrue( written.getElement( "0008,0018" ).getValue().trim().length() > 0 );

		ReportBuilder again = new ReportBuilder( written );
		again.loadFromDataSet();
		assertEquals( "Small nodule", again.getTextValue() );
		// The code given to setConceptName2 comes back as the code value of the observation
		// context.
		assertEquals( "18748-4", again.getObservationContext().getCodeValue() );
		// Only reports this program wrote may be edited; a report written elsewhere may not
		String appId = AppSettings.getInstance().getApplicationId();
		assertTrue( again.getCreator().startsWith( appId ) );
		assertFalse( source.getCreator().startsWith( appId ) );
	}

	@Test
	public void aReportAddedToASortedTableAppearsInIt() throws Exception
	{
		final ReportBuilder shown = new ReportBuilder( read( resource( "cad-sr.dcm" ) ) );
		shown.loadFromDataSet();
		final ReportBuilder added = new ReportBuilder( read( resource( "basic-sr.dcm" ) ) );
		added.loadFromDataSet();
		final int[] rows = new int[1];
		// The model, table and sorter are built and sorted on the event thread. The row count is
		// passed out through a one-element array, because a lambda can capture only effectively
		// final variables.
		SwingUtilities.invokeAndWait( () -> {
			ReportTableModel model = new ReportTableModel();
			model.addEntry( shown );
			JTable table = new JTable( model );
			table.setAutoCreateRowSorter( true );
			table.getRowSorter().toggleSortOrder( 0 );
			// The entry is added after toggleSortOrder, so the sorter must pick up the inserted
			// row and report two rows, not one.
			model.addEntry( added );
			rows[0] = table.getRowCount();
		} );
		assertEquals( 2, rows[0] );
	}
}
