/*
 * Renders a structured report as one HTML page through the visitor callbacks. visitReport writes
 * the page skeleton and a header table of patient, study, physician, flag and date rows. It then
 * calls printTo on each top-level item at level 0. Each item callback writes the same frame:
 * renderItemHeader first, then its own value, then renderChildren, which recurses at level + 1 and
 * closes the tag the header opened. The context object must be a SeriesCollection, which
 * visitImage passes to exportImage to write a JPEG preview and link to it.
 */
package elrono.report;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.DateFormatter;
import elrono.dicom.DicomDates;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.model.DicomImage;
import elrono.model.SeriesCollection;
import elrono.resources.ServiceLocator;
import elrono.util.HtmlEscaper;
import elrono.util.StringReplacer;

/**
 * Implementation of the visitor pattern that prints DICOM Structured Reports in a HTML format.
 */
public class HtmlRenderer implements ContentVisitor  {

	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still share one
	 * renderer; the class keeps no other fields, so renders only share the output buffer they are
	 * handed.
	 */
	private static HtmlRenderer instance = null;

	/**
	 * Gets a singleton instance of the HTML renderer pattern.
	 * 
	 * @return a HtmlRenderer instance
	 */
	synchronized public static HtmlRenderer getInstance()  {
		if ( instance == null )
			instance = new HtmlRenderer();

		return instance;
	}

	/**
	 * Creates a HTML report header based upon the content of the Structured Report.
	 * 
	 * @param data    the observed Structured Report
	 * @param content the input/output format for generating the HTML content
	 * @param context a context parameter
	 */
	@Override
	public void visitReport( StructuredReport data, StringBuffer content, Object context )  {
		// The cast requires the context to be a SeriesCollection or null; any other object throws
		// ClassCastException before anything is appended.
		SeriesCollection seriesCollection = (SeriesCollection)context;
		String patientInfo = "";
		String studyInfo   = "";

		// The issuer is nested inside the ID brackets only when it is non-null and non-empty,
		// giving for example "Name [ID = 123 [ISS]], M, <birth date>", otherwise "Name [ID = 123],
		// M, <birth date>".
		if ( data.getIssuerOfPatientId() != null  &&  data.getIssuerOfPatientId().length() > 0 )
			patientInfo = PersonNameElement.formatName( data.getPatientName() ) +
			" [ID = " + data.getPatientId() + " [" + data.getIssuerOfPatientId() + "]]" +
			", " + data.getPatientSex() + ", " + DateFormatter.format( data.getPatientBirthDate() );
		else
			patientInfo = PersonNameElement.formatName( data.getPatientName() ) +
			" [ID = " + data.getPatientId() + "]" +
			", " + data.getPatientSex() + ", " + DateFormatter.format( data.getPatientBirthDate() );

		studyInfo = data.getStudyDescription() +
		", " + DateFormatter.format( data.getStudyDate() );

		// The page is built in one pass, so the closing body and html tags appended at the end
		// must stay last.
		content.append( "<html>\n" );
		content.append( "<head>\n" );
		content.append( "<title>Structured Report</title>\n" );
		content.append( "</head>\n" );
		content.append( "<body>\n" );

		// Header rows alternate #EEEEEE and #CCCCCC backgrounds. Labels come straight from
		// resource keys, while every value goes through HtmlEscaper.
		content.append( "<table border=\"0\" cellpadding=\"2\" cellspacing=\"2\" bgcolor=\"#FFFFFF\">\n" );

		content.append( "<tr bgcolor=\"#EEEEEE\">\n" );
		content.append( "<td width=\"200\"><font size=\"3\" face=\"Helvetica\"><strong>" +
				ServiceLocator.getResources().getString( "sr.patientLabel"       ) +
				"&nbsp;&nbsp;</strong></font></td>\n" );
		content.append( "<td width=\"400\"><font size=\"3\" face=\"Helvetica\">" +
				HtmlEscaper.escape( patientInfo ) +
				"&nbsp;</font></td>\n" );
		content.append( "</tr>\n" );

		content.append( "<tr bgcolor=\"#CCCCCC\">\n" );
		content.append( "<td width=\"200\"><font size=\"3\" face=\"Helvetica\"><strong>" +
				ServiceLocator.getResources().getString( "sr.studyLabel"         ) +
				"&nbsp;&nbsp;</strong></font></td>\n" );
		content.append( "<td width=\"400\"><font size=\"3\" face=\"Helvetica\">" +
				HtmlEscaper.escape( studyInfo ) +
				"&nbsp;</font></td>\n" );
		content.append( "</tr>\n" );

		content.append( "<tr bgcolor=\"#EEEEEE\">\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\"><strong>" +
				ServiceLocator.getResources().getString( "sr.refPhysicianLabel"  ) +
				"&nbsp;&nbsp;</strong></font></td>\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\">" +
				HtmlEscaper.escape( PersonNameElement.formatName( data.getReferringPhysicianName() ) ) +
				"&nbsp;</font></td>\n" );
		content.append( "</tr>\n" );

		content.append( "<tr bgcolor=\"#CCCCCC\">\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\"><strong>" +
				ServiceLocator.getResources().getString( "sr.completionFlagLabel"         ) +
				"&nbsp;&nbsp;</strong></font></td>\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\">" +
				HtmlEscaper.escape( data.getCompletionFlag() ) +
				"&nbsp;</font></td>\n" );
		content.append( "</tr>\n" );

		content.append( "<tr bgcolor=\"#EEEEEE\">\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\"><strong>" +
				ServiceLocator.getResources().getString( "sr.verificationFlagLabel"         ) +
				"&nbsp;&nbsp;</strong></font></td>\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\">" +
				HtmlEscaper.escape( data.getVerificationFlag() ) +
				"&nbsp;" );
		// The value cell is left open after the flag so that verifier lines land inside the same
		// cell before it is closed below. The flag must be non-null, because equalsIgnoreCase is
		// called on it.
		if ( data.getVerificationFlag().equalsIgnoreCase( "VERIFIED" ) )
			for( int index = 0; index < data.getEvidenceItems().size(); index++ )  {
				// Every evidence item must be a Verification; each one adds a line of observer
				// name, organization in brackets and formatted date-time.
				Verification verification = (Verification)data.getEvidenceItems().elementAt( index );

				content.append( "<br>" + HtmlEscaper.escape( PersonNameElement.formatName(
						verification.getObserverName() ) ) );
				content.append( " [" + HtmlEscaper.escape( verification.getVerifyingOrganization() ) + "]" );
				content.append( ", " + DicomDates.format( verification.getVerificationDateTime() ) );
			}
		content.append( "</font></td>\n" );
		content.append( "</tr>\n" );

		content.append( "<tr bgcolor=\"#CCCCCC\">\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\"><strong>" +
				ServiceLocator.getResources().getString( "sr.contentDateTimeLabel") +
				"&nbsp;&nbsp;</strong></font></td>\n" );
		content.append( "<td><font size=\"3\" face=\"Helvetica\">" +
				HtmlEscaper.escape( DateFormatter.format( data.getContentDate() ) ) +
				", " + HtmlEscaper.escape( TimeFormatter.format( data.getContentTime() ) ) +
				"&nbsp;</font></td>\n" );
		content.append( "</tr>\n" );

		content.append( "</table>\n" );
		content.append( "<br><hr>\n" );

		// The title paragraph is written only when an observation context is present.
		if ( data.getObservationContext() != null )
			content.append( "<p><font size=\"6\" face=\"Helvetica\"><em><strong>" +
					HtmlEscaper.escape( data.getObservationContext().getCodeMeaning() ) +
					"</strong></em></font></p>\n" );

		// Only top-level items are visited here, at level 0; deeper items are reached by each
		// callback's renderChildren.
		for( int index = 0; index < data.getContentItems().size(); index++ )  {
			ContentItem node = (ContentItem)data.getContentItems().elementAt( index );

			node.printTo( this, content, 0, context );
		}

		content.append( "<br><hr>\n" );
		content.append( "<p>&nbsp;</p>\n" );

		content.append( "</body>\n" );
		content.append( "</html>\n" );
	}

	/**
	 * Describes parameters of an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	protected void renderItemHeader( ContentItem node, StringBuffer content, int level, Object context )  {
		// Level 0 opens a paragraph and deeper levels open a blockquote. renderChildren closes the
		// matching tag with the same test, so every callback must call this before its value and
		// renderChildren after it, or the tags come out unbalanced.
		if ( level > 0 )
			content.append( "<blockquote>" );
		else
			content.append( "<p>" );

		// The relationship type is always shown in parentheses, escaped, above the item.
		content.append( "<font size=\"2\" face=\"Helvetica\">(" +
				HtmlEscaper.escape( node.getRelationshipType() ) +
		")</font><br/>\n" );
		// The concept name is optional. When present it is larger at the top level (size 5) than
		// when nested (size 4).
		if ( node.getConceptName() != null )  {
			if ( level == 0 )
				content.append( "<font size=\"5\" face=\"Helvetica\"><em>" +
						HtmlEscaper.escape( node.getConceptName().getCodeMeaning() ) +
						"</em></font><br/>\n" );
			else
				content.append( "<font size=\"4\" face=\"Helvetica\"><em>" +
						HtmlEscaper.escape( node.getConceptName().getCodeMeaning() ) +
						"</em></font><br/>\n" );
		}
	}

	/**
	 * Describes the children of an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	protected void renderChildren( ContentItem node, StringBuffer content, int level, Object context )  {

		// Each child is rendered one level deeper, so nested items sit inside one more blockquote
		// per level.
		for( int index = 0; index < node.getChildren().size(); index++ )  {
			ContentItem item = (ContentItem)node.getChildren().elementAt( index );

			item.printTo( this, content, level + 1, context );
		}

		// This must run after the children so the closing tag wraps them; it mirrors the level
		// test in renderItemHeader.
		if ( level > 0 )
			content.append( "</blockquote>" );
		else
			content.append( "</p>" );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitReferences( ContentItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );

		content.append( "<font size=\"3\" face=\"Helvetica\">" );

		// Identifiers are joined with backslashes, so {3, 7, 12} becomes "3\7\12". A null or empty
		// array writes nothing and leaves an empty font element.
		long[] ids = node.getReferencedSegments();

		if ( ids != null  &&  ids.length > 0 ) {
			StringBuilder list = new StringBuilder();

			for( int index = 0; index < ids.length; index++ )  {
				list.append( ids[index] );
				if ( index != ids.length - 1 )
					list.append( "\\" );
			}
			content.append( "Referenced Content Item Identifier: " );
			content.append( list.toString() );
		}

		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitCodeItem(  ConceptCodeItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );

		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// The three code fields are written only when the concept code sequence is present;
		// otherwise only the header and children appear.
		if ( node.getConceptCodeSequence() != null )  {
			content.append( "Code Value: " + HtmlEscaper.escape( node.getConceptCodeSequence().getCodeValue() ) + "<br/>\n" );
			content.append( "Coding Scheme: " + HtmlEscaper.escape( node.getConceptCodeSequence().getCodingScheme() ) + "<br/>\n" );
			content.append( "Code Meaning: " + HtmlEscaper.escape( node.getConceptCodeSequence().getCodeMeaning() ) + "<br/>\n" );
		}
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitSopReference( ReferencedSopItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );

		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// Shows only the referenced SOP class and instance UIDs; the item carries no other value
		// here.
		content.append( "SOP Class UID: " + HtmlEscaper.escape( node.getReferencedSopClassUid() ) + "<br/>\n" );
		content.append( "SOP Instance UID: " + HtmlEscaper.escape( node.getReferencedSopInstanceUid() ) + "<br/>\n" );
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitContainer( ModeItem node, StringBuffer content, int level, Object context )  {
		// A container has no value of its own, so it is just the header frame wrapped around its
		// children.
		renderItemHeader( node, content, level, context );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitDate( DateItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );
		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// The date is printed only when the value type equals "DATE", ignoring case; other types
		// get only the header and children. The value type must be non-null.
		if ( node.getValueType().equalsIgnoreCase( "DATE" ) )
			content.append( HtmlEscaper.escape( DateFormatter.format( node.getDate() ) ) + "<br/>\n" );

		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitText( TimeItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );
		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// The time string is escaped and printed as stored, without TimeFormatter, unlike
		// visitTime.
		content.append( HtmlEscaper.escape( node.getTime() ) + "<br/>\n" );
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Embeds a JPEG replica of the slice referenced in the Content Item,
	 * and adds a HTML link to that image.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitImage( ImageReferenceItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );

		// The same SeriesCollection context as visitReport, needed to find the pixel data of the
		// referenced slice.
		SeriesCollection seriesCollection = (SeriesCollection)context;

		content.append( "<font size=\"3\" face=\"Helvetica\">" );

		// A null result means no matching slice or a failed write; the image tag is then skipped,
		// but the link and UIDs below are still written.
		URL href = exportImage( node, seriesCollection );

		if ( href != null )
			content.append( "<img vspace='10' src='" + href.toString() + "'><br/>\n" );

		content.append( "<a href='" + HtmlEscaper.escape( "file://ImgSOPInstUID-" + node.getReferencedSopInstanceUid() + "-" + node.getFrameNumbers() ) + "'>\n" );
		content.append( HtmlEscaper.escape( ServiceLocator.getResources().getString( "sr.imageLinkLabel" ) ) );
		content.append( "</a><br/>\n" );

		content.append( "SOP Class UID: " + HtmlEscaper.escape( node.getReferencedSopClassUid() ) + "<br/>\n" );
		content.append( "SOP Instance UID: " + HtmlEscaper.escape( node.getReferencedSopInstanceUid() ) + "<br/>\n" );
		// The frame line is written only for a non-empty frame list.
		if ( node.getFrameNumbers().length() > 0 )
			content.append( "Referenced Frame Numbers: " + HtmlEscaper.escape( node.getFrameNumbers() ) + "<br/>\n" );

		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitMeasurement( MeasuredValueItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );

		// The numeric value is followed by the concept code meaning, so 12.5 with meaning "mm"
		// gives "Measured value: 12.5 mm". The concept code must be non-null. Unlike the other
		// callbacks, this line is not wrapped in a font element.
		content.append( "Measured value: " + HtmlEscaper.escape( node.getNumericValue() + " " + node.getConceptCode().getCodeMeaning() ) + "<br/>\n" );

		renderChildren( node, content, level, context );

	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitPersonName( PersonNameItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );
		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		content.append( HtmlEscaper.escape( PersonNameElement.formatName( node.getPersonName() ) ) + "<br/>\n" );
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitGraphic( GraphicItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );

		content.append( "<font size=\"3\" face=\"Helvetica\">" );

		// The layer label is shown under the "Graphics Type" caption.
		content.append( "Graphics Type: " );
		content.append( HtmlEscaper.escape( node.getLayerLabel() ) );
		content.append( "<br/>" );

		content.append( "Graphics Data: " );
		// Coordinates are joined with backslashes, so {1.0, 2.5} becomes "1.0\2.5". When they are
		// null or empty, the caption stays with no value and no line break.
		float[] coordinates = node.getCoordinates();
		if ( coordinates != null  &&  coordinates.length > 0 )  {

			for( int index = 0; index < coordinates.length; index++ )  {
				content.append( coordinates[index] );
				if ( index != coordinates.length - 1 )
					content.append( "\\" );
			}
			content.append( "<br/>" );
		}

		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitTextBlock( TextItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );
		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// Escaping runs before the newline replacement, so the inserted <br/> tags are added after
		// HtmlEscaper has run and are never passed through it.
		String text = HtmlEscaper.escape( node.getText() );
		text = StringReplacer.replace( text, "\n", "<br/>" );
		content.append( text + "<br/>\n" );
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitTime( StringValueItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );
		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// The stored value goes through TimeFormatter before escaping.
		content.append( HtmlEscaper.escape( TimeFormatter.format( node.getValue() ) ) + "<br/>\n" );
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitUid( UidItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );
		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// The UID is escaped and printed as a single line.
		content.append( HtmlEscaper.escape( node.getUid() ) + "<br/>\n" );
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Describes an content item using a HTML format.
	 * 
	 * @param node    the content item being visited
	 * @param content the input/output format for generating the HTML content
	 * @param level   the nesting depth in the content hierarchy
	 * @param context a context parameter
	 */
	@Override
	public void visitWaveform( NumericItem node, StringBuffer content, int level, Object context )  {
		renderItemHeader( node, content, level, context );

		content.append( "<font size=\"3\" face=\"Helvetica\">" );
		// Only the referenced SOP class and instance UIDs are shown.
		content.append( "SOP Class UID: " + HtmlEscaper.escape( node.getReferencedSopClassUid() ) + "<br/>\n" );
		content.append( "SOP Instance UID: " + HtmlEscaper.escape( node.getReferencedSopInstanceUid() ) + "<br/>\n" );
		content.append( "</font>" );

		renderChildren( node, content, level, context );
	}

	/**
	 * Extracts the image referenced in the Content Item and stores a scaled copy of it in a JPEG file.
	 * 
	 * @param node            a content item instance
	 * @param seriesCollection a collection of observed image slices in a study
	 * @return              an URL referencing the JPEG file, or null
	 */
	public static URL exportImage( ImageReferenceItem node, SeriesCollection seriesCollection )  {
		// Stays null unless a matching slice is written successfully.
		URL href = null;
		// Frame numbers count from 1. Frame 1 is used when the frame list is empty, and also when
		// parsing fails, because the exception leaves this default unchanged.
		int frameNumber = 1;
		String frames = node.getFrameNumbers();

		// Only the first backslash-separated entry counts, so "3\5\9" is cut to "3" and parsed as
		// 3.
		if ( frames.length() > 0 )  {
			try  {
				int seperator = frames.indexOf( '\\' );
				if ( seperator >= 0 )
					frames = frames.substring( 0, seperator );
				frameNumber = Integer.parseInt( frames );
			} catch( Exception e )  {
				e.printStackTrace();
			}
		}

		boolean instanceFound = false;
		// The collection is iterated as a List of DicomImage, so it must hold only DicomImage
		// elements.
		Collection images = seriesCollection.collectSecondary();

		for( DicomImage image : (List<DicomImage>)images )  {
			DataSet data = image.getDataSet();

			// Images without a data set cannot be matched by UID and are skipped.
			if ( data == null )
				continue;

			String instUid = data.getSopInstanceUid();

			// The instance UID of each data set must be non-null, because equals is called on it.
			if ( instUid.equals( node.getReferencedSopInstanceUid() ) )  {
				// The stack index counts from 0, so frame 3 matches stack index 2.
				if ( image.getStackIndex() == frameNumber - 1 )  {
					instanceFound = true;
					// The scale brings the width to 256 pixels, so a 512-pixel-wide image uses
					// 0.5.
					float scale = 256.0F / image.getDisplayImage().getWidth();
					BufferedImage png = image.getScaledImage( scale, 2 );

					// The file name combines the referenced instance UID and the frame number
					// inside the configured output directory.
					File dir = new File( AppSettings.getInstance().getOutputDir() + "/" );
					File fle = new File( AppSettings.getInstance().getOutputDir() + "/SRBestIllustr_" +
							node.getReferencedSopInstanceUid() + "_" + frameNumber + ".jpg" );

					try  {
						// The write is skipped and href reset whenever the UID makes the resolved
						// file land anywhere other than directly in the output directory, for
						// example through path separators in the UID.
						if ( !isDirectChild( fle, dir ) )  {
							href = null;
							continue;
						}
						// ImageIO writes the scaled image as JPEG, and the file's URI becomes the
						// link target.
						ImageIO.write( png, "jpeg", fle );
						href = fle.toURI().toURL();
					} catch( Exception e )  {
						e.printStackTrace();
						href = null;
						fle = null;
					}
				}
			}
		}
		// The loop does not stop at a match, so the result comes from the last matching image, and
		// a later failing match resets it to null.
		return href;
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. A file with no parent
	 * gives false, and an IOException from path resolution propagates to the caller's catch.
	 */
	private static boolean isDirectChild( File file, File dir ) throws java.io.IOException  {
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null  &&  parent.equals( dir.getCanonicalFile() );
	}
}
