/*
 * Renders a structured report as an HTML page into the caller's StringBuffer. visitReport casts
 * the report to ReportBuilder and the data to SeriesCollection. It writes a header table of
 * patient, study, physician, completion and verification rows, then the body. Reports whose SOP
 * instance UID starts with the configured template prefix get a fixed layout of title, subject,
 * findings text and one illustrative image. Any other report prints its title and passes each
 * top-level content item to printTo with this renderer. Labels come from the resource bundle via
 * ServiceLocator and report values pass through HtmlEscaper.
 */
package elrono.report;

import java.net.URL;

import elrono.AppSettings;
import elrono.dicom.PersonNameElement;
import elrono.util.HtmlEscaper;
import elrono.model.SeriesCollection;
import elrono.resources.ServiceLocator;

public class StructuredReportWriter extends HtmlRenderer {

	private static StructuredReportWriter instance = null;

	public StructuredReportWriter() {
	}

	@Override
	public void visitReport(StructuredReport rep, StringBuffer buff, Object data) {
		// Both casts throw ClassCastException if this visitor is handed any other report or data
		// type.
		ReportBuilder sr = (ReportBuilder) rep;
		SeriesCollection series = (SeriesCollection) data;

		String pat = "";
		// The issuer is added as a nested bracket only when present and non-empty, giving for
		// example "Name [ID = 12 [A]], F, date" instead of "Name [ID = 12], F, date".
		if (sr.getIssuerOfPatientId() != null && sr.getIssuerOfPatientId().length() > 0)
			pat = PersonNameElement.formatName(sr.getPatientName()) + " [ID = " + sr.getPatientId() + " [" + sr.getIssuerOfPatientId() + "]], " + sr.getPatientSex() + ", "
					+ elrono.dicom.DateFormatter.format(sr.getPatientBirthDate());
		else
			pat = PersonNameElement.formatName(sr.getPatientName()) + " [ID = " + sr.getPatientId() + "], " + sr.getPatientSex() + ", "
					+ elrono.dicom.DateFormatter.format(sr.getPatientBirthDate());

		String st = sr.getStudyDescription() + ", " + elrono.dicom.DateFormatter.format(sr.getStudyDate());
		// Appends to the caller's buffer; nothing already in it is cleared.
		buff.append("<html>\n");
		buff.append("<head>\n");
		buff.append("<title>Structured Report</title>\n");
		buff.append("</head>\n");

		// Document contents...
		buff.append("<body>\n");
		buff.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"2\" bgcolor=\"#FFFFFF\">\n");

		// Print document header attributes...
		buff.append("<tr bgcolor=\"#EEEEEE\">\n");
		// Header rows alternate #EEEEEE and #CCCCCC backgrounds; labels come from the bundle
		// unescaped, values are escaped.
		buff.append("<td width=\"200\"><font size=\"3\" face=\"Helvetica\"><strong>" + elrono.resources.ServiceLocator.getResources().getString("sr.patientLabel") + "&nbsp;&nbsp;</strong></font></td>\n");
		// The patient string is escaped as a whole after formatting, so characters in names or IDs
		// are written as text rather than read as markup.
		buff.append("<td width=\"400\"><font size=\"3\" face=\"Helvetica\">" + HtmlEscaper.escape(pat) + "&nbsp;</font></td>\n");
		buff.append("</tr>\n");

		buff.append("<tr bgcolor=\"#CCCCCC\">\n");
		buff.append("<td width=\"200\"><font size=\"3\" face=\"Helvetica\"><strong>" + elrono.resources.ServiceLocator.getResources().getString("sr.studyLabel") + "&nbsp;&nbsp;</strong></font></td>\n");
		buff.append("<td width=\"400\"><font size=\"3\" face=\"Helvetica\">" + HtmlEscaper.escape(st) + "&nbsp;</font></td>\n");
		buff.append("</tr>\n");

		buff.append("<tr bgcolor=\"#EEEEEE\">\n");
		buff.append("<td><font size=\"3\" face=\"Helvetica\"><strong>" + elrono.resources.ServiceLocator.getResources().getString("sr.refPhysicianLabel") + "&nbsp;&nbsp;</strong></font></td>\n");
		buff.append("<td><font size=\"3\" face=\"Helvetica\">" + HtmlEscaper.escape(PersonNameElement.formatName(sr.getReferringPhysicianName())) + "&nbsp;</font></td>\n");
		buff.append("</tr>\n");

		buff.append("<tr bgcolor=\"#CCCCCC\">\n");
		buff.append("<td><font size=\"3\" face=\"Helvetica\"><strong>" + elrono.resources.ServiceLocator.getResources().getString("sr.completionFlagLabel") + "&nbsp;&nbsp;</strong></font></td>\n");
		buff.append("<td><font size=\"3\" face=\"Helvetica\">" + HtmlEscaper.escape(sr.getCompletionFlag()) + "&nbsp;</font></td>\n");
		buff.append("</tr>\n");

		buff.append("<tr bgcolor=\"#EEEEEE\">\n");
		buff.append("<td><font size=\"3\" face=\"Helvetica\"><strong>" + elrono.resources.ServiceLocator.getResources().getString("sr.verificationFlagLabel") + "&nbsp;&nbsp;</strong></font></td>\n");
		buff.append("<td><font size=\"3\" face=\"Helvetica\">" + HtmlEscaper.escape(sr.getVerificationFlag()) + "&nbsp;");

		// Observer lines are added only for VERIFIED in any letter case; each evidence item gives
		// one line of observer name, organization and verification date-time, inside the same
		// cell.
		if (sr.getVerificationFlag().equalsIgnoreCase("VERIFIED")) {
			for (int i = 0; i < sr.getEvidenceItems().size(); i++) {
				Verification v = (Verification) sr.getEvidenceItems().elementAt(i);
				buff.append("<br>" + HtmlEscaper.escape(PersonNameElement.formatName(v.getObserverName())));
				buff.append(" [" + HtmlEscaper.escape(v.getVerifyingOrganization()) + "]");
				buff.append(", " + elrono.dicom.DicomDates.format(v.getVerificationDateTime()));
			}
		}

		buff.append("</font></td>\n");
		buff.append("</tr>\n");

		buff.append("<tr bgcolor=\"#CCCCCC\">\n");
		buff.append("<td><font size=\"3\" face=\"Helvetica\"><strong>" + elrono.resources.ServiceLocator.getResources().getString("sr.contentDateTimeLabel") + "&nbsp;&nbsp;</strong></font></td>\n");
		// Date and time are formatted and escaped separately, then joined with a comma.
		buff.append("<td><font size=\"3\" face=\"Helvetica\">" + HtmlEscaper.escape(elrono.dicom.DateFormatter.format(sr.getContentDate())) + ", " + HtmlEscaper.escape(elrono.dicom.TimeFormatter.format(sr.getContentTime()))
				+ "&nbsp;</font></td>\n");
		buff.append("</tr>\n");
		buff.append("</table>\n");

		buff.append("<br><hr>\n");

		// Print document content...
		if (sr.getSopInstanceUid().startsWith(AppSettings.getInstance().getSrTemplatePrefix())) {
			// The observation context's code value selects the resource key sr.docTitle.<code>, so
			// each template code needs its own bundle entry.
			String templ = sr.getObservationContext().getCodeValue();
			String s = ServiceLocator.getResources().getString("sr.docTitle." + templ);

			buff.append("<p><font size=\"6\" face=\"Helvetica\"><em><strong>" + HtmlEscaper.escape(s) + "</strong></em></font></p>\n");

			// Print subject...
			ConceptCodeItem subItem = sr.findSubjectContentItem();

			if (subItem != null) {
				buff.append("<p>\n");
				buff.append("<font size=\"4\" face=\"Helvetica\"><em><strong>\n");
				buff.append(HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.subjectLabel")) + "\n");
				buff.append("</strong></em></font><br>\n");
				buff.append("<font size=\"3\" face=\"Helvetica\">\n");

				CodedConcept concept = subItem.getConceptCodeSequence();

				if (concept != null) {
					// Only codes 121025, 121026 and 121027 produce text; any other code, or a null
					// concept, leaves the Subject paragraph with its heading but no value.
					if (concept.getCodeValue().equals("121025"))
						buff.append(HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.subjPatientLabel")));
					else if (concept.getCodeValue().equals("121026"))
						buff.append(HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.subjFetusLabel")));
					else if (concept.getCodeValue().equals("121027"))
						buff.append(HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.subjSpecimenLabel")));
				}

				buff.append("</font>\n");
				buff.append("</p>\n");
			}

			// Print findings...
			String findings = sr.getTextValue();

			// The section appears whenever the text value is non-null; an empty string still
			// writes the heading.
			if (findings != null) {
				buff.append("<p>\n");
				buff.append("<font size=\"4\" face=\"Helvetica\"><em><strong>\n");
				buff.append(HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.findingsLabel")) + "\n");
				buff.append("</strong></em></font><br>\n");

				buff.append("<font size=\"3\" face=\"Helvetica\">\n");
				buff.append(HtmlEscaper.escape(findings) + "\n");
				buff.append("</font>\n");
				buff.append("</p>\n");
			}

			// Print best illustration of finding...
			ImageReferenceItem imgItem = sr.getImageItem();

			if (imgItem != null) {
				// Export runs first; a null URL omits the img tag, but the heading and the link
				// are still written.
				URL url = exportImage(imgItem, series);

				buff.append("<p>\n");
				buff.append("<font size=\"4\" face=\"Helvetica\"><em><strong>\n");
				buff.append(HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.bestIllustrOfFindingLabel")) + "\n");
				buff.append("</strong></em></font><br>\n");
				if (url != null) {
					buff.append("<img vspace='10' src='" + url.toString() + "'><br>\n");
				}

				buff.append("<font size=\"3\" face=\"Helvetica\">\n");
				buff.append("<a href=\"file://ImgSOPInstUID-" + HtmlEscaper.escape(String.valueOf(imgItem.getReferencedSopInstanceUid())) + "-" + HtmlEscaper.escape(String.valueOf(imgItem.getFrameNumbers())) + "\">\n");
				buff.append(HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.imageLinkLabel")));
				buff.append("</a>\n");
				buff.append("</font>\n");
				buff.append("</p>\n");
			}
		} else {
			// Print document title...
			if (sr.getObservationContext() != null)
				buff.append("<p><font size=\"6\" face=\"Helvetica\"><em><strong>" + HtmlEscaper.escape(sr.getObservationContext().getCodeMeaning()) + "</strong></em></font></p>\n");

			// Print content items...
			for (int i = 0; i < sr.getContentItems().size(); i++) {
				// Each top-level item writes itself through printTo, given this renderer, level 0
				// and the same data object.
				ContentItem item = (ContentItem) sr.getContentItems().elementAt(i);
				item.printTo(this, buff, 0, data);
			}
		}

		// Print footer...
		buff.append("<br><hr>\n");
		// The footer is written for both layouts.
		buff.append("<p>&nbsp;</p>\n");

		buff.append("</body>\n");
		buff.append("</html>\n");
	}
}
