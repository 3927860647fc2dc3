/*
 * Renders a structured report as HTML by filling named text templates, replacing placeholder
 * tokens of the form SRFIELD_... with report values, which are mostly HTML-escaped. visitReport
 * picks the "rootNL" layout when the report's SOP instance UID starts with the application's UID
 * root, and the general "root" layout otherwise. It fills the header fields, then passes each
 * top-level content item this renderer through printTo. Most visit methods emit a shared header
 * through renderItemHeader, then their own typed template, then their children through
 * renderChildren at level + 1, so the nesting depth decides between the root and non-root wrapper
 * templates. Image references also write a scaled JPEG of the referenced frame into the output
 * directory through saveBestIllustration.
 */
package imageviewer.structuredreport;

import imageviewer.ImageViewer;
import imageviewer.settings.SettingsListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.DicomDates;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.model.DicomImage;
import elrono.model.SeriesCollection;
import elrono.cadmarker.OverlayPainter;
import elrono.report.CodedConcept;
import elrono.report.ConceptCodeItem;
import elrono.report.ContentItem;
import elrono.report.DateItem;
import elrono.report.GraphicItem;
import elrono.report.HtmlRenderer;
import elrono.report.ImageReferenceItem;
import elrono.report.MeasuredValueItem;
import elrono.report.ModeItem;
import elrono.report.NumericItem;
import elrono.report.PersonNameItem;
import elrono.report.ReferencedSopItem;
import elrono.report.ReportBuilder;
import elrono.report.StructuredReport;
import elrono.report.StringValueItem;
import elrono.report.TextItem;
import elrono.report.TimeItem;
import elrono.report.UidItem;
import elrono.report.Verification;
import elrono.resources.ServiceLocator;
import elrono.util.HtmlEscaper;
import elrono.util.StringReplacer;

public class StructuredReportWriter extends HtmlRenderer
{
	//////////////////////////////////////////////////////////
	// Variables and constants
	//////////////////////////////////////////////////////////

	// Static variables
	private static elrono.report.StructuredReportWriter cachedInstance = null;

	// Instance variables
	private Template templates;

	//////////////////////////////////////////////////////////
	// Construction and initialisation
	//////////////////////////////////////////////////////////

	public StructuredReportWriter(Template templates)
	{
		// The template set is kept by reference and queried on every render; a subtemplate lookup
		// that returns null makes the matching piece of output disappear without any error.
		this.templates = templates;
	}

	//////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////

	public static URL saveBestIllustration(ImageReferenceItem imageRefItem, SeriesCollection srNumsAls)
	{
		// Returns a file URL to a JPEG of the referenced frame, or null when no secondary image
		// matches, or when the write fails.
		URL url = null;

		// Frame numbers are 1-based and default to 1 when the item lists none. Only the first
		// entry of a backslash-separated list is used, so "3\5\7" selects frame 3.
		int refImgNum = 1;
		String refFrameNums = imageRefItem.getFrameNumbers();
		if (refFrameNums.length() > 0)
		{
			try
			{
				int indexOfSeparatorChar = refFrameNums.indexOf('\\');

				if (indexOfSeparatorChar >= 0)
					refFrameNums = refFrameNums.substring(0, indexOfSeparatorChar);

				// A non-numeric entry is printed and ignored, which leaves refImgNum at 1.
				refImgNum = Integer.parseInt(refFrameNums);
			}
			catch (Exception excNumConvert)
			{
				excNumConvert.printStackTrace();
			}
		}

		int imgCounter = 0;
		// A match needs the same SOP instance UID and a stack index equal to the 0-based frame, so
		// frame 3 matches stack index 2. Images without a data set are skipped.
		for (DicomImage imgItem : srNumsAls.collectSecondary())
		{
			DataSet imgItemDs = imgItem.getDataSet();

			if (imgItemDs != null)
			{
				if (imgItemDs.getSopInstanceUid().equals(imageRefItem.getReferencedSopInstanceUid()))
				{
					if (imgItem.getStackIndex() == refImgNum - 1)
					{
						// The frame is scaled to 256 pixels wide using float division: a 512-wide
						// display image gives a scaleFactor of 0.5, and a 128-wide one gives 2.0,
						// so small images are enlarged.
						float maxWidthPixels = 256;
						float scaleFactor = maxWidthPixels / imgItem.getDisplayImage().getWidth();


						// A listener bound to the viewer instance applies its settings to a new
						// painter and is unregistered right afterwards. The setters below must
						// follow applySettings so that their values take precedence for the label,
						// sub-label, scale bar and watermark.
						SettingsListener settingsListener = new SettingsListener(ImageViewer.getInstance());
						OverlayPainter overlayPainter = new OverlayPainter();
						settingsListener.applySettings(overlayPainter);
						settingsListener.unregister();

						// Turn off the default overlays
						overlayPainter.setSubLabelVisible(false);
						overlayPainter.setLabelVisible(false);
						overlayPainter.setScaleBarVisible(false);
						overlayPainter.setWatermarkVisible(false);

						BufferedImage img = imgItem.renderScaled(overlayPainter, null, scaleFactor);

						// The path is built from the referenced UID and the frame number, so
						// rendering the same frame again writes to the same file.
						File resultFile = new File(AppSettings.getInstance().getOutputDirectory() + "/SRBestIllustr_" + imageRefItem.getReferencedSopInstanceUid() + "_" + refImgNum + ".jpg");

						try
						{
							// Any failure here is printed and leaves url null. Both callers then
							// insert an empty image URL.
							ImageIO.write(img, "jpeg", resultFile);

							url = resultFile.toURI().toURL();
						}
						catch (Exception sssex)
						{
							sssex.printStackTrace();

							img = null;
							url = null;
						}
					}
				}
			}
		}

		return url;
	}


	/**
	 * The report's fixed fields are computed before the try blocks, so exceptions there propagate.
	 * Inside a try block the template text is only appended to outputBfr at the very end, so an
	 * exception while filling it is printed and the document body is dropped completely.
	 */
	@Override
	public void visitReport(StructuredReport doc, StringBuffer outputBfr, Object contextObject)
	{
		// Both casts are unchecked: a report that is not a ReportBuilder, or a context that is not
		// a SeriesCollection, throws a ClassCastException here.
		ReportBuilder srB = (ReportBuilder) doc;
		SeriesCollection srNumsAls = (SeriesCollection) contextObject;

		String patientAttributes = "";
		String studyAttributes = "";
		// When an issuer of the patient ID is present, it is nested inside the ID bracket, as in "
		// [ID = 123 [X]], ". Otherwise only " [ID = 123], " appears. Name, sex and formatted birth
		// date are the same in both branches.
		if ((srB.getIssuerOfPatientId() != null) && (srB.getIssuerOfPatientId().length()>0))
		{
			patientAttributes += PersonNameElement.formatName(srB.getPatientName());
			patientAttributes += " [ID = " + srB.getPatientId() + " [" + srB.getIssuerOfPatientId() + "]], ";
	        patientAttributes += srB.getPatientSex();
	        patientAttributes += ", " + DateFormatter.format(srB.getPatientBirthDate());
		}
		else
		{
			patientAttributes += PersonNameElement.formatName(srB.getPatientName());
			patientAttributes += " [ID = " + srB.getPatientId() + "], ";
	        patientAttributes += srB.getPatientSex();
	        patientAttributes += ", " + DateFormatter.format(srB.getPatientBirthDate());
		}

		// The study and patient strings are built raw and only escaped where they are inserted
		// into a template.
		studyAttributes = srB.getStudyId() + ", " + DateFormatter.format(srB.getStudyDate());

		// This value carries markup (<br/>, &nbsp;), so each part is escaped here and the whole is
		// inserted into the template unescaped.
		String verificationFlag = HtmlEscaper.escape(srB.getVerificationFlag()) + "&nbsp;";
		// Observer lines are added only for a VERIFIED flag, compared case-insensitively. Each
		// evidence item is cast to Verification and adds one <br/>-prefixed line holding name,
		// organization and date-time.
		if (srB.getVerificationFlag().equalsIgnoreCase("VERIFIED"))
		{
			for (int verIndex = 0; verIndex < srB.getEvidenceItems().size(); verIndex++)
			{
				Verification ver = (Verification) srB.getEvidenceItems().elementAt(verIndex);

				verificationFlag += "<br/>" + HtmlEscaper.escape(PersonNameElement.formatName(ver.getObserverName()));
				verificationFlag += " [" + HtmlEscaper.escape(ver.getVerifyingOrganization()) + "]";
				verificationFlag += ", " + DicomDates.formatDateTime(ver.getVerificationDateTime());
			}
		}

		// Content date and time are joined as "date, time" and escaped at insertion.
		String contentDateTimeValue = DateFormatter.format(srB.getContentDate()) + ", " + TimeFormatter.format(srB.getContentTime());

        if (srB.getSopInstanceUid().startsWith(AppSettings.getInstance().getUidRoot()))
        {
			// *************************
			// NL model applied
			// *************************

			try
			{
				ReportTemplate nlTemplate;

				// The title is read from a resource key built from the observation context code: a
				// code value ABC reads "sr.docTitle.ABC".
				String code = srB.getObservationContext().getCodeValue();
				String title = ServiceLocator.getResources().getString("sr.docTitle." + code);

				// Pick the optional subject label from the code value of the subject class item
				String subject = "";
				ConceptCodeItem sCodedSeverity = srB.findSubjectContentItem();
				if (sCodedSeverity != null)
				{
					CodedConcept severityCode = sCodedSeverity.getConceptCodeSequence();
					if (severityCode != null)
					{
						// Each of three code values selects its own label key. Any other code, a
						// missing subject item or a missing code sequence leaves subject empty.
						if (severityCode.getCodeValue().equals("121025"))
							subject = ServiceLocator.getResources().getString("sr.subjPatientLabel");
						else if (severityCode.getCodeValue().equals("121026"))
							subject = ServiceLocator.getResources().getString("sr.subjFetusLabel");
						else if (severityCode.getCodeValue().equals("121027"))
							subject = ServiceLocator.getResources().getString("sr.subjSpecimenLabel");
					}
				}

				// A null text value becomes an empty string before escaping.
				String findings = srB.getTextValue();
				if (findings == null)
					findings = "";

				String bestillustration = "";
				ImageReferenceItem imageRefItem = srB.getImageItem();
				// The paragraph is built only when the report has an image item and a
				// bestIllustOfFindings template exists. Otherwise its token in rootNL is replaced
				// with an empty string.
				if (imageRefItem != null)
				{
					nlTemplate = templates.getSubtemplate("bestIllustOfFindings");
					if (nlTemplate != null)
					{
						bestillustration = nlTemplate.getText();

						String imageUrlString = "";
						String fileLinkToViewerString = "";

						// If no JPEG is produced, the paragraph is still filled, but with an empty
						// URL and an empty viewer link.
						URL imageUrl = saveBestIllustration(imageRefItem, srNumsAls);
						if (imageUrl != null)
						{
							imageUrlString = imageUrl.toString();
							fileLinkToViewerString = "file://" + "ImgSOPInstUID-" + imageRefItem.getReferencedSopInstanceUid() + "-" + imageRefItem.getFrameNumbers();
						}

						bestillustration = bestillustration.replace("SRFIELD_BESTILLUSTROFFINDINGS_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.bestIllustrOfFindingLabel")));
						// The image URL goes in unescaped.
						bestillustration = bestillustration.replace("SRFIELD_BESTILLUSTROFFINDINGS_IMGURL", imageUrlString);
						bestillustration = bestillustration.replace("SRFIELD_BESTILLUSTROFFINDINGS_IMGLINKTOVIEWER", HtmlEscaper.escape(fileLinkToViewerString));
						bestillustration = bestillustration.replace("SRFIELD_BESTILLUSTROFFINDINGS_IMGLINKLABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.imageLinkLabel")));

					}
				}

				// A missing rootNL template produces no output for this report at all.
				nlTemplate = templates.getSubtemplate("rootNL");
				if (nlTemplate != null)
				{
					String nlTemplateText = nlTemplate.getText();

					// String.replace substitutes every occurrence of a token, so a field may
					// appear several times in a template. Tokens the template lacks are simply
					// left alone.
					nlTemplateText = nlTemplateText.replace("SRFIELD_PATIENT_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.patientLabel")));
					nlTemplateText = nlTemplateText.replace("SRFIELD_PATIENT_VALUE", HtmlEscaper.escape(patientAttributes) + "&nbsp;");
					nlTemplateText = nlTemplateText.replace("SRFIELD_STUDY_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.studyLabel")));
					nlTemplateText = nlTemplateText.replace("SRFIELD_STUDY_VALUE", HtmlEscaper.escape(studyAttributes) + "&nbsp;");
					nlTemplateText = nlTemplateText.replace("SRFIELD_REFPHYS_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.refPhysicianLabel")));
					nlTemplateText = nlTemplateText.replace("SRFIELD_REFPHYS_VALUE", HtmlEscaper.escape(PersonNameElement.formatName(srB.getReferringPhysicianName())) + "&nbsp;");
					nlTemplateText = nlTemplateText.replace("SRFIELD_COMPLFLAG_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.completionFlagLabel")));
					nlTemplateText = nlTemplateText.replace("SRFIELD_COMPLFLAG_VALUE", HtmlEscaper.escape(srB.getCompletionFlag()) + "&nbsp;");
					nlTemplateText = nlTemplateText.replace("SRFIELD_VERIFFLAG_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.verificationFlagLabel")));
					nlTemplateText = nlTemplateText.replace("SRFIELD_VERIFFLAG_VALUE", verificationFlag);
					nlTemplateText = nlTemplateText.replace("SRFIELD_CONTENTDATETIME_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.contentDateTimeLabel")));
					nlTemplateText = nlTemplateText.replace("SRFIELD_CONTENTDATETIME_VALUE", HtmlEscaper.escape(contentDateTimeValue) + "&nbsp;");
					nlTemplateText = nlTemplateText.replace("SRFIELD_DOCTITLE_LABEL", HtmlEscaper.escape(title) );
					nlTemplateText = nlTemplateText.replace("SRFIELD_SUBJECT_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.subjectLabel")) );
					nlTemplateText = nlTemplateText.replace("SRFIELD_SUBJECT_VALUE", HtmlEscaper.escape(subject) );
					nlTemplateText = nlTemplateText.replace("SRFIELD_FINDINGS_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.findingsLabel")) );
					nlTemplateText = nlTemplateText.replace("SRFIELD_FINDINGS_VALUE", HtmlEscaper.escape(findings) );
					// The paragraph goes in unescaped because its parts were escaped when it was
					// built. Inserting it before the two passes below means DCMATTR and
					// STRTBLENTRY tokens inside it are also expanded.
					nlTemplateText = nlTemplateText.replace("SRFIELD_BESTILLUSTROFFINDINGS_PARAGRAPH", bestillustration );

					// These passes run after the fixed fields and before CONCEPTNAME_CODEMEAN, so
					// they see every token that came from the inserted values.
					nlTemplateText = replaceDicomAttributes(nlTemplateText, srB);
					nlTemplateText = replaceStringTableEntries(nlTemplateText, srB);
					nlTemplateText = nlTemplateText.replace("SRFIELD_CONCEPTNAME_CODEMEAN", HtmlEscaper.escape(srB.getObservationContext().getCodeMeaning()) + "&nbsp;");

					// Content items are rendered only if the template asks for them. This matters
					// because image items write JPEG files while they are rendered.
					if (nlTemplateText.indexOf("SRFIELD_CONTENTITEMS") >= 0)
					{
						StringBuffer contentItemsBfr = new StringBuffer();
						// Top-level items start at level 0, which selects the Root header and post
						// templates.
						for (int ciIndex = 0; ciIndex < srB.getContentItems().size(); ciIndex++)
						{
							ContentItem ci = (ContentItem) srB.getContentItems().elementAt(ciIndex);

							ci.printTo(this, contentItemsBfr, 0, contextObject);
						}

						nlTemplateText = nlTemplateText.replace("SRFIELD_CONTENTITEMS", contentItemsBfr.toString());
					}

					outputBfr.append(nlTemplateText);
				}
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}

        }
        else
        {
			// *************************
			// General model applied
			// *************************

			try
			{
				// This branch fills the same header fields as the NL branch, but has no title,
				// subject, findings or illustration. A missing root template yields no output.
				ReportTemplate rootTemplate = templates.getSubtemplate("root");
				if (rootTemplate != null)
				{
					String templateText = rootTemplate.getText();

					templateText = templateText.replace("SRFIELD_PATIENT_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.patientLabel")));
					templateText = templateText.replace("SRFIELD_PATIENT_VALUE", HtmlEscaper.escape(patientAttributes) + "&nbsp;");
					templateText = templateText.replace("SRFIELD_STUDY_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.studyLabel")));
					templateText = templateText.replace("SRFIELD_STUDY_VALUE", HtmlEscaper.escape(studyAttributes) + "&nbsp;");
					templateText = templateText.replace("SRFIELD_REFPHYS_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.refPhysicianLabel")));
					templateText = templateText.replace("SRFIELD_REFPHYS_VALUE", HtmlEscaper.escape(PersonNameElement.formatName(srB.getReferringPhysicianName())) + "&nbsp;");
					templateText = templateText.replace("SRFIELD_COMPLFLAG_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.completionFlagLabel")));
					templateText = templateText.replace("SRFIELD_COMPLFLAG_VALUE", HtmlEscaper.escape(srB.getCompletionFlag()) + "&nbsp;");
					templateText = templateText.replace("SRFIELD_VERIFFLAG_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.verificationFlagLabel")));
					templateText = templateText.replace("SRFIELD_VERIFFLAG_VALUE", verificationFlag);
					templateText = templateText.replace("SRFIELD_CONTENTDATETIME_LABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.contentDateTimeLabel")));
					templateText = templateText.replace("SRFIELD_CONTENTDATETIME_VALUE", HtmlEscaper.escape(contentDateTimeValue) + "&nbsp;");

					templateText = templateText.replace("SRFIELD_CONCEPTNAME_CODEMEAN", HtmlEscaper.escape(srB.getObservationContext().getCodeMeaning()) + "&nbsp;");

					templateText = replaceDicomAttributes(templateText, srB);
					templateText = replaceStringTableEntries(templateText, srB);

					// Unlike the NL branch, content items are always rendered here, even when the
					// template has no SRFIELD_CONTENTITEMS token.
					StringBuffer contentItemsBfr = new StringBuffer();
					for (int ciIndex = 0; ciIndex < srB.getContentItems().size(); ciIndex++)
					{
						ContentItem ci = (ContentItem) srB.getContentItems().elementAt(ciIndex);

						ci.printTo(this, contentItemsBfr, 0, contextObject);
					}

					templateText = templateText.replace("SRFIELD_CONTENTITEMS", contentItemsBfr.toString());

					outputBfr.append(templateText);
				}
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
    }

	/**
	 * Emits the opening markup of an item: level 0 uses contentItemCommonPreRoot and deeper levels
	 * use contentItemCommonPre. A null concept name yields an empty code meaning.
	 */
	@Override
	protected void renderItemHeader(ContentItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		String templateName;
		if (level > 0)
			templateName = "contentItemCommonPre";
		else
			templateName = "contentItemCommonPreRoot";


		ReportTemplate template = templates.getSubtemplate(templateName);
		if (template != null)
		{
			String templateText = template.getText();

			templateText = templateText.replace("SRFIELD_RELTYPE_VALUE", HtmlEscaper.escape(ci.getRelationshipType()));
			templateText = templateText.replace("SRFIELD_CONCEPTNAME_CODEMEAN", HtmlEscaper.escape(ci.getConceptName() != null ? ci.getConceptName().getCodeMeaning() : ""));

			outputBfr.append(templateText);
		}
	}

	/**
	 * Children are rendered into a separate buffer and inserted into the post template. If that
	 * template is missing, the children are not rendered at all.
	 */
	@Override
	protected void renderChildren(ContentItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		String templateName;
		if (level > 0)
			templateName = "contentItemCommonPost";
		else
			templateName = "contentItemCommonPostRoot";


		ReportTemplate template = templates.getSubtemplate(templateName);
		if (template != null)
		{
			String templateText = template.getText();

			StringBuffer childrenBfr = new StringBuffer();
			for (int childIndex = 0; childIndex < ci.getChildren().size(); childIndex++)
			{
				ContentItem child = (ContentItem) ci.getChildren().elementAt(childIndex);

				// Each child is printed one level deeper, so grandchildren arrive at level 2 and
				// so on. The recursion ends at items without children.
				child.printTo(this, childrenBfr, level + 1, contextObject);
			}

			templateText = templateText.replace("SRFIELD_CHILDRENCONTENTITEMS", childrenBfr.toString());

			outputBfr.append(templateText);
		}
	}


	// Override the visitor interface to assign rendering actions
	@Override
	public void visitReferences(ContentItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		// A missing type template suppresses the header, the body and the children of the item,
		// because all three are emitted inside this check. The same holds for every typed visit
		// method below.
		ReportTemplate template = templates.getSubtemplate("contentItemOTHER");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();

			String txt = "";
			long[] referencedCiIds = ci.getReferencedSegments();
			// Referenced IDs are joined with backslashes: {3, 7, 12} gives "3\7\12". A null or
			// empty array gives an empty field.
			if ((referencedCiIds != null) && (referencedCiIds.length > 0))
			{
				StringBuilder refCiIdsBfr = new StringBuilder();

				for (int refCiIndex = 0; refCiIndex < referencedCiIds.length; refCiIndex++)
				{
					refCiIdsBfr.append(referencedCiIds[refCiIndex]);

					if (refCiIndex != referencedCiIds.length-1)
						refCiIdsBfr.append("\\");
				}

				txt = refCiIdsBfr.toString();
			}

			templateText = templateText.replace("SRFIELD_CIOTHER_REFCIIDENTIFIER", HtmlEscaper.escape(txt));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	// Override the visitor interface to assign rendering actions
	@Override
	public void visitCodeItem(ConceptCodeItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemCODE");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();
			// The code value, scheme and meaning are all taken from the item's concept code
			// sequence.
			templateText = templateText.replace("SRFIELD_CICODE_CODEVAL", HtmlEscaper.escape(ci.getConceptCodeSequence().getCodeValue()));
			templateText = templateText.replace("SRFIELD_CICODE_CODINGSCHEMEDESIGN", HtmlEscaper.escape(ci.getConceptCodeSequence().getCodingScheme()));
			templateText = templateText.replace("SRFIELD_CICODE_CODEMEAN", HtmlEscaper.escape(ci.getConceptCodeSequence().getCodeMeaning()));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	// Override the visitor interface to assign rendering actions
	@Override
	public void visitSopReference(ReferencedSopItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		// Fills in the referenced SOP class and instance UIDs of a composite reference.
		ReportTemplate template = templates.getSubtemplate("contentItemCOMPOSITE");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();
			templateText = templateText.replace("SRFIELD_CICOMPOSITE_SOPCLASSUID", HtmlEscaper.escape(ci.getReferencedSopClassUid()));
			templateText = templateText.replace("SRFIELD_CICOMPOSITE_SOPINSTUID", HtmlEscaper.escape(ci.getReferencedSopInstanceUid()));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	/**
	 * Containers have no template of their own, so unlike other items they emit their header and
	 * children whatever templates exist.
	 */
	@Override
	public void visitContainer(ModeItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		this.renderItemHeader(ci, outputBfr, level, contextObject);

		this.renderChildren(ci, outputBfr, level, contextObject);
	}

	@Override
	public void visitDate(DateItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemDATE");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();
			// The date is formatted by DateFormatter before escaping.
			templateText = templateText.replace("SRFIELD_CIDATE_VALUE", HtmlEscaper.escape(DateFormatter.format(ci.getDate())));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitText(TimeItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		// This TimeItem fills the contentItemDATETIME template with its time string, escaped but
		// not passed through a formatter.
		ReportTemplate template = templates.getSubtemplate("contentItemDATETIME");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();
			templateText = templateText.replace("SRFIELD_CIDATETIME_VALUE", HtmlEscaper.escape(ci.getTime()));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitImage(ImageReferenceItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		SeriesCollection srNumsAls = (SeriesCollection) contextObject;

		ReportTemplate template = templates.getSubtemplate("contentItemIMAGE");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();

			String imageUrlString = "";
			// Every visited image item writes its frame to a JPEG. Unlike the best-illustration
			// paragraph, the viewer link below is built even when no image was written.
			URL imageUrl = saveBestIllustration(ci, srNumsAls);
			if (imageUrl != null)
			{
				imageUrlString = imageUrl.toString();
			}
			String fileLinkToViewerString = "file://" + "ImgSOPInstUID-" + ci.getReferencedSopInstanceUid() + "-" + ci.getFrameNumbers();

			// The image URL is inserted unescaped.
			templateText = templateText.replace("SRFIELD_CIIMAGE_IMGURL", imageUrlString);
			templateText = templateText.replace("SRFIELD_CIIMAGE_IMGLINKTOVIEWER", HtmlEscaper.escape(fileLinkToViewerString));
			templateText = templateText.replace("SRFIELD_CIIMAGE_IMGLINKLABEL", HtmlEscaper.escape(ServiceLocator.getResources().getString("sr.imageLinkLabel")));
			templateText = templateText.replace("SRFIELD_CIIMAGE_SOPCLASSUID", HtmlEscaper.escape(ci.getReferencedSopClassUid()));
			templateText = templateText.replace("SRFIELD_CIIMAGE_SOPINSTUID", HtmlEscaper.escape(ci.getReferencedSopInstanceUid()));
			templateText = templateText.replace("SRFIELD_CIIMAGE_REFFRAMENUMS", HtmlEscaper.escape(ci.getFrameNumbers()));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitMeasurement(MeasuredValueItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemNUM");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();

			// The numeric value and the meaning of the measurement unit code are filled in.
			templateText = templateText.replace("SRFIELD_CINUM_NUMVALUE", HtmlEscaper.escape(ci.getNumericValue()));
			templateText = templateText.replace("SRFIELD_CINUM_MEASUNITS_CODEMEAN", HtmlEscaper.escape(ci.getConceptCode().getCodeMeaning()));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitPersonName(PersonNameItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemPNAME");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();

			// The person name is formatted by PersonNameElement before escaping.
			templateText = templateText.replace("SRFIELD_CIPNAME_VALUE", HtmlEscaper.escape(PersonNameElement.formatName(ci.getPersonName())));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitGraphic(GraphicItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemSCOORD");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();

			String txt = "";
			// Coordinates are joined by backslashes in Java float text: {10.0f, 20.5f} gives
			// "10.0\20.5". A null or empty array gives an empty field.
			float[] coordinates = ci.getCoordinates();
			if ((coordinates != null) && (coordinates.length > 0))
			{
				StringBuilder coordinatesBfr = new StringBuilder();

				for (int coordinatesIndex = 0; coordinatesIndex < coordinates.length; coordinatesIndex++)
				{
					coordinatesBfr.append(coordinates[coordinatesIndex]);

					if (coordinatesIndex != coordinates.length-1)
						coordinatesBfr.append("\\");
				}

				txt = coordinatesBfr.toString();
			}

			templateText = templateText.replace("SRFIELD_CISCOORD_GRAPHTYPE", HtmlEscaper.escape(ci.getLayerLabel()));
			templateText = templateText.replace("SRFIELD_CISCOORD_GRAPHDATA_VALUES", HtmlEscaper.escape(txt));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitTextBlock(TextItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemTEXT");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();

			// Escaping must come before the newline replacement; otherwise the inserted <br/> tags
			// would themselves be escaped. A trailing <br/> is always added, so "a\nb" becomes
			// "a<br/>b<br/>".
			String txt = HtmlEscaper.escape(ci.getText());
			txt = StringReplacer.replace(txt, "\n", "<br/>");

			templateText = templateText.replace("SRFIELD_CITEXT_VALUE", txt + "<br/>");

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitTime(StringValueItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemTIME");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();
			// The string value is passed through TimeFormatter before escaping.
			templateText = templateText.replace("SRFIELD_CITIME_VALUE", HtmlEscaper.escape(TimeFormatter.format(ci.getValue())));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitUid(UidItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemUID");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();
			// Fills in the item's UID, escaped.
			templateText = templateText.replace("SRFIELD_CIUID_VALUE", HtmlEscaper.escape(ci.getUid()));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	@Override
	public void visitWaveform(NumericItem ci, StringBuffer outputBfr, int level, Object contextObject)
	{
		ReportTemplate template = templates.getSubtemplate("contentItemWAVEFORM");
		if (template != null)
		{
			this.renderItemHeader(ci, outputBfr, level, contextObject);

			String templateText = template.getText();
			// Fills in the referenced SOP class and instance UIDs of this NumericItem.
			templateText = templateText.replace("SRFIELD_CIWAVEFORM_SOPCLASSUID", HtmlEscaper.escape(ci.getReferencedSopClassUid()));
			templateText = templateText.replace("SRFIELD_CIWAVEFORM_SOPINSTUID", HtmlEscaper.escape(ci.getReferencedSopInstanceUid()));

			outputBfr.append(templateText);

			this.renderChildren(ci, outputBfr, level, contextObject);
		}
	}

	private String replaceDicomAttributes(String source, ReportBuilder srB)
	{
		// Expands each SRFIELD_DCMATTR_[tag] with the escaped string value of the matching data
		// element. The lazy group stops at the first "]", so two tokens on one line stay separate.
		// An unknown tag or a report without a data set gives an empty string.
		String regex = "SRFIELD_DCMATTR_\\[(.*?)\\]";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(source);

		StringBuffer result = new StringBuffer();

		while (m.find())
		{
			String tag = m.group(1);

			String val = "";
			if ((tag != null) && (srB.getDataSet() != null))
			{
				DataElement de = srB.getDataSet().findElement(tag);
				if (de != null)
				{
					val = HtmlEscaper.escape(de.getValueAsString());
				}
			}

			// quoteReplacement keeps "$" and "\" in values literal; appendReplacement would
			// otherwise read them as group references or escapes.
			m.appendReplacement(result, Matcher.quoteReplacement(val));
		}
		// appendTail copies the text after the last token; without it the rest of the template
		// would be lost.
		m.appendTail(result);

		return result.toString();
	}

	private String replaceStringTableEntries(String source, ReportBuilder reportBuilder)
	{
		// Expands each SRFIELD_STRTBLENTRY_[key] with the resource string for that key, inserted
		// without escaping. A null lookup gives an empty string.
		String regex = "SRFIELD_STRTBLENTRY_\\[(.*?)\\]";

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(source);

		StringBuffer result = new StringBuffer();

		while (m.find())
		{
			String key = m.group(1);

			String text = "";
			if (key != null)
			{
				String sourceText = ServiceLocator.getResources().getString(key);
				if (sourceText != null)
				{
					text = sourceText;
				}
			}

			m.appendReplacement(result, Matcher.quoteReplacement(text));
		}
		m.appendTail(result);

		return result.toString();
	}

}
