/*
 * Holds the fields of a DICOM softcopy presentation state and moves them between a DataSet and
 * memory. A caller builds it with a DataSet and calls load, which first copies study, patient and
 * rescale values through loadFrom and then reads content, spatial, VOI LUT, presentation LUT,
 * palette and shutter elements. Each sequence item is handed to a child object (ReferencedSeries,
 * GraphicLayer, PresentationState, LayerInfo, ImageDisplay) that gets this object as its parent
 * and loads itself. buildDataSet goes the other way: it writes a fresh DataSet from the current
 * fields and asks each child to store or save itself into a new sequence item. The find and match
 * methods pick children for a given SOP instance UID and frame number, falling back to the
 * referenced series.
 */
package elrono.model2;

import java.awt.image.RenderedImage;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.DicomShortElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.OtherByteValue;
import elrono.dicom.OtherWordElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;
import elrono.syntax.TransferSyntax;
import elrono.util.NumberFormatter;

/**
 * Container class voor de Presentation State (GSPS) elementen
 */
public class PresentationState2 implements OverlayVisitor {

	// dataset van deze GSPS
	private DataSet				dataSet					= null;

	// verwijzing naar de bron van deze PR
	private String				sourceStudyUid			= "";
	/**
	 * Both source UIDs come from DataSet.getAlternateValue and getAlternateValue2 in loadFrom.
	 * They are only exposed through getters and are never written back by buildDataSet.
	 */
	private String				sourceSeriesUid			= "";

	// basis elementen voor de PR
	private String				characterSet			= "";
	/**
	 * Defaults to "1". load replaces it only when element 0020,0013 is present, and buildDataSet
	 * always writes it back into 0020,0013.
	 */
	private String				instanceNumber			= "1";
	/**
	 * contentLabel and contentDescription are filled by load from 0070,0080 and 0070,0081 when
	 * present. buildDataSet writes both back unchanged.
	 */
	private String				contentLabel			= "";
	private String				contentDescription		= "";
	/**
	 * The creation date and time are kept as the raw element text read by load. compareByCreation
	 * uses them for ordering. buildDataSet does not write these fields: it stamps 0070,0082 and
	 * 0070,0083 with the moment of building instead.
	 */
	private String				contentCreationDate		= "";
	private String				contentCreationTime		= "";
	/**
	 * contentCreator is parsed as a person name when written to 0070,0084. It is empty unless load
	 * finds the element or setContentCreator sets it.
	 */
	private String				contentCreator			= "";

	// image display informatie: VOI LUTs
	// multiframe info is opgenomen in imagereferences
	private Vector<ImageDisplay>	voiLuts					= new Vector<ImageDisplay>();

	// referenced series deze PresentationState bevat
	private Vector<ReferencedSeries>	referencedSeries	= new Vector<ReferencedSeries>();

	// GRAPHICAL ANNOTATION sequence
	// graphical annotations en overlays
	private Vector<LayerInfo>		graphicLayers			= new Vector<LayerInfo>();
	/**
	 * graphicAnnotations holds the GraphicLayer objects made from the 0070,0001 sequence, while
	 * graphicLayers holds the LayerInfo objects from 0070,0060. The two vectors are loaded,
	 * searched and saved separately.
	 */
	private Vector<GraphicLayer>	graphicAnnotations		= new Vector<GraphicLayer>();

	// DISPLAY AREA module
	private Vector<PresentationState> displayAreas				= new Vector<PresentationState>();

	/* SPATIAL TRANSFORMATION module */
	// Image rotation in graden
	private int					imageRotation			= 0;

	// Flip, true indien (0070,0041) "Y" is
	private boolean				flipped					= false;

	/* RESCALE module */
	private String				rescaleType				= "";
	/**
	 * Slope 1 and intercept 0 stay in place when the rescale elements are absent or have zero
	 * length. loadFrom and load replace them only from non-empty text.
	 */
	private double				rescaleSlope			= 1;
	/**
	 * Set together with slope and type by setRescale, or parsed from 0028,1052 as a double.
	 * buildDataSet always writes it as a decimal string.
	 */
	private double				rescaleIntercept		= 0;

	/* PRESENTATION LUT module */
	private String				presentationLutShape	= "";

	// LUT descriptor (0028,3002) en LUT data uit de Presentation LUT Sequence
	private int					lutEntryCount			= 0;
	/**
	 * lutEntryCount holds 65536 in memory when the descriptor's first value was 0. buildDataSet
	 * turns 65536 back into 0 when writing, so the two forms round-trip.
	 */
	private int					lutFirstMapped			= 0;
	/**
	 * Defaults to 8 and is replaced only when a descriptor of exactly three values is read. It is
	 * written as the third descriptor value.
	 */
	private int					lutBitsPerEntry			= 8;
	/**
	 * Stays null unless the LUT data element is read or setLutData is called. buildDataSet writes
	 * the presentation LUT sequence only when this is non-null.
	 */
	private int[]				lutData					= null;

	/**
	 * Read from 0028,3003 only when that element is non-empty. It is written into the same LUT
	 * sequence item as the descriptor.
	 */
	private String				lutExplanation			= "";

	// RGB palette descriptors en data (colour presentation state)
	private int[]				redPaletteDescriptor	= null;
	/**
	 * Each descriptor holds whatever values the 0028,1101 to 0028,1103 elements carried. US values
	 * are taken as-is and SS values are widened to int with their sign kept.
	 */
	private int[]				greenPaletteDescriptor	= null;
	private int[]				bluePaletteDescriptor	= null;

	/**
	 * Palette bytes come from the OW elements 0028,1201 to 0028,1203. getPaletteData returns them
	 * only when all three are present.
	 */
	private byte[]				redPaletteData			= null;
	private byte[]				greenPaletteData		= null;
	private byte[]				bluePaletteData			= null;

	/**
	 * Read from 0028,2000 and written back as an OB element only in the colour branch of
	 * buildDataSet.
	 */
	private byte[]				iccProfile				= null;

	/* SHUTTER module */
	private String				shutterShape			= "";		// leeg, of bevat het String
																	// "RECTANGULAR", "CIRCULAR",
																	// "POLYGONAL" of een combinatie
	// gebruikt indien bevat shutterShape het String "RECTANGULAR"
	private float				shutterLeftEdge			= 0;
	/**
	 * Edges are read as floats from integer-string text. buildDataSet casts them to int, so
	 * fractional parts are dropped when written.
	 */
	private float				shutterTopEdge			= 0;
	private float				shutterRightEdge		= 0;
	private float				shutterBottomEdge		= 0;

	// gebruikt indien bevat shutterShape het String "CIRCULAR"
	private float				circularCenterY			= 0;
	/**
	 * The centre is read from a two-value element with the first token going to X. It is written
	 * back in the same X-then-Y order, so values round-trip.
	 */
	private float				circularCenterX			= 0;
	/**
	 * The radius is parsed as a float from 0018,1612 and written back truncated to int.
	 */
	private float				circularRadius			= 0;

	// gebruikt indien bevat shutterShape het String "POLYGONAL", float[] array heeft twee keer de
	// lengte van het aantal vertices in het polygon
	private float[]				polygonalVertices		= null;

	// presentation value voor de shutter
	private int					shutterPresentationValue= 0;

	// GENERAL STUDY MODULE

	private String				studyDate				= "";
	/**
	 * studyDate and studyTime come from the DataSet accessors in loadFrom. They are written to
	 * 0008,0020 and 0008,0030 as date and time elements.
	 */
	private String				studyTime				= "";
	private String				studyDescription		= "";
	private String				accessionNumber			= "";

	// modality, equipment en verwijzend arts
	private String				presentationType		= "PR";
	/**
	 * presentationType is fixed at "PR" with no setter and is always written as the value of
	 * 0008,0060.
	 */
	private String				manufacturer			= "";
	private String				institutionName			= "";
	private String				referringPhysicianName	= "";

	// PATIENT MODULE
	private String				patientName				= "";
	/**
	 * The patient fields are copied in loadFrom. Of them, only issuerOfPatientId is skipped on
	 * write when empty.
	 */
	private String				patientId				= "";
	private String				issuerOfPatientId		= "";
	private String				patientBirthDate		= "";
	private String				patientSex				= "";

	// GENERAL STUDY MODULE (UID)
	private String				studyInstanceUid		= "";

	// GENERAL SERIES MODULE (UID)
	private String				seriesInstanceUid		= "";
	/**
	 * studyId, seriesNumber and seriesDescription are written to 0020,0010, 0020,0011 and
	 * 0008,103E. seriesNumber and seriesDescription can also be filled by load or by setters.
	 */
	private String				studyId					= "";
	private String				seriesNumber			= "";
	private String				seriesDescription		= "";

	// SOP instance en class UID
	private String				sopInstanceUid			= "";
	/**
	 * The SOP class UID decides which colour or grayscale branch buildDataSet takes at the end. It
	 * is also written to both 0002,0002 and 0008,0016.
	 */
	private String				sopClassUid				= "";

	/**
	 * Constructor
	 */
	public PresentationState2() {
		// With no DataSet, load returns at once, so every field keeps its default until setters
		// are used.
		this.dataSet = null;
		// Each new object gets a freshly generated instance UID. equals and hashCode depend on
		// this, so two fresh objects are unequal.
		sopInstanceUid = UidValue.generateUid();
		// This is the class UID the grayscale branch of buildDataSet tests for, labelled as the gs
		// version there, so new objects write a presentation LUT when lutData is set.
		sopClassUid = "1.2.840.10008.5.1.4.1.1.11.1";
	}

	/**
	 * Constructor
	 * 
	 * @param dataSet
	 *            DataSet
	 */
	public PresentationState2(DataSet dataSet) {
		// The DataSet is only stored here. Nothing is read until load is called.
		this.dataSet = dataSet;

		// This generated UID and class are placeholders that load replaces with the values read
		// from the DataSet.
		sopInstanceUid = UidValue.generateUid();
		sopClassUid = "1.2.840.10008.5.1.4.1.1.11.1";
	}

	/**
	 * uitlezen waarden uit DataSet dataset
	 */
	public void load() {
		// Without a DataSet there is nothing to read, so all fields keep their current values.
		if(dataSet == null) {
			return;
		}
		// The class UID comes from the file meta information, and the instance UID from the
		// DataSet accessor.
		sopClassUid = dataSet.getMediaStorageSopClassUid();
		// The instance UID read here replaces the generated one, so equals and hashCode then
		// follow the loaded object's UID.
		sopInstanceUid = dataSet
			.getSopInstanceUid();

		// referentie en master id's van referentie series laden
		loadFrom(dataSet);

		DataElement element;
		IntegerStringElement integerStringElement;

		// instance nummer
		element = dataSet.getElement("0020,0013");
		if(element != null) {
			// The cast expects 0020,0013 to be held as an IntegerStringElement. Another element
			// class there makes the cast throw ClassCastException.
			integerStringElement = (IntegerStringElement) element;
			instanceNumber = integerStringElement
				.getText();
		}

		// series instance uid
		seriesInstanceUid = dataSet.getSeriesInstanceUid();

		// series nummer
		element = dataSet.getElement("0020,0011");
		if(element != null) {
			// Each optional text element below is read only when present. When it is missing, the
			// field keeps its default or a value set earlier.
			seriesNumber = element.getText();
		}

		// series beschrijving
		element = dataSet.getElement("0008,103E");
		if(element != null) {
			seriesDescription = element.getText();
		}

		// content label, description creation date, time and creator
		element = dataSet
			.getElement("0070,0080");
		if(element != null) {
			// contentLabel, contentDescription and the creation fields take the element text
			// as-is, without trimming or checking.
			contentLabel = element.getText();
		}

		element = dataSet
			.getElement("0070,0081");
		if(element != null) {
			contentDescription = element.getText();
		}

		element = dataSet
			.getElement("0070,0082");
		if(element != null) {
			// The date text is stored raw. compareByCreation compares it as a string.
			contentCreationDate = element
				.getText();
		}

		element = dataSet
			.getElement("0070,0083");
		if(element != null) {
			contentCreationTime = element
				.getText();
		}

		element = dataSet.getElement("0070,0084");
		if(element != null) {
			contentCreator = element
				.getText();
		}

		// referenced series sequence
		SequenceElement sequenceElement = (SequenceElement) dataSet.getElement("0008,1115");
		// load does not clear the vectors before filling them, so calling it twice on the same
		// object appends each child a second time.
		if(sequenceElement != null) {
			Vector<SequenceItem> sequenceItems = sequenceElement
				.getItems();
			for(int i = 0; i < sequenceItems.size(); i++) {
				SequenceItem sequenceItem = sequenceItems
					.elementAt(i);
				// Null items are skipped. Each non-null item becomes a ReferencedSeries that loads
				// its own content and knows this object as its parent.
				if(sequenceItem != null) {
					// volledige series objecten
					ReferencedSeries referencedSerie = new ReferencedSeries(this);
					referencedSerie.load(sequenceItem);
					referencedSeries.addElement(referencedSerie);
				}
			}
		}

		// graphic annotation sequence
		SequenceElement graphicAnnotationSequence = (SequenceElement) dataSet
			.getElement("0070,0001");
		// Each non-null item of 0070,0001 becomes a GraphicLayer, appended in sequence order.
		// findGraphicAnnotations later searches this order.
		if(graphicAnnotationSequence != null) {
			Vector<SequenceItem> sequenceItems = graphicAnnotationSequence
				.getItems();
			for(int i = 0; i < sequenceItems.size(); i++) {
				SequenceItem sequenceItem = sequenceItems
					.elementAt(i);
				if(sequenceItem != null) {
					GraphicLayer graphicAnnotation = new GraphicLayer(this);
					graphicAnnotation.load(sequenceItem);
					graphicAnnotations.addElement(graphicAnnotation);
				}
			}
		}

		// display area module sequence
		SequenceElement displayAreaSequence = (SequenceElement) dataSet
			.getElement("0070,005A");
		// Display area items become PresentationState children. findDisplayAreas matches them
		// against image references.
		if(displayAreaSequence != null) {
			Vector<SequenceItem> sequenceItems = displayAreaSequence
				.getItems();
			for(int i = 0; i < sequenceItems.size(); i++) {
				SequenceItem sequenceItem = sequenceItems
					.elementAt(i);
				if(sequenceItem != null) {
					PresentationState displayArea = new PresentationState(this);
					displayArea.load(sequenceItem);
					displayAreas.addElement(displayArea);
				}
			}
		}

		// graphical layer sequence
		sequenceElement = (SequenceElement) dataSet.getElement("0070,0060");
		// Layer items become LayerInfo objects. getNextGraphicLayerIndex reads their layer order.
		if(sequenceElement != null) {
			Vector<SequenceItem> sequenceItems = sequenceElement
				.getItems();
			for(int i = 0; i < sequenceItems.size(); i++) {
				SequenceItem sequenceItem = sequenceItems
					.elementAt(i);
				if(sequenceItem != null) {
					LayerInfo layerInfo = new LayerInfo(this);
					layerInfo.load(sequenceItem);
					graphicLayers.addElement(layerInfo);
				}
			}
		}

		// image rotation
		UnsignedShortElement rotation = (UnsignedShortElement) dataSet
			.getElement("0070,0042");
		if(rotation != null) {
			int[] rotationData = rotation.getValues();
			// Rotation is taken only when the element holds exactly one value. A null or
			// multi-valued array leaves the default of 0.
			if(rotationData != null && rotationData.length == 1) {
				imageRotation = rotationData[0];
			}
		}

		// flipped
		CodeStringElement flip = (CodeStringElement) dataSet.getElement("0070,0041");
		if(flip != null) {
			// The text is trimmed and compared ignoring case, so " y" or "Y " sets flipped to
			// true. Any other present value sets it to false, and an absent element leaves it
			// unchanged.
			if(flip.getText().trim()
				.equalsIgnoreCase("Y")) {
				flipped = true;
			}
			else {
				flipped = false;
			}
		}

		// voi lut module, er kunnen een aantal lut sequences aanwezig zijn!
		sequenceElement = (SequenceElement) dataSet.getElement("0028,3110");
		// Several VOI LUT items can be present. Each becomes an ImageDisplay in item order, and
		// findVoiLut returns the first that matches.
		if(sequenceElement != null) {
			Vector<SequenceItem> sequenceItems = sequenceElement
				.getItems();

			for(int i = 0; i < sequenceItems.size(); i++) {
				SequenceItem sequenceItem = sequenceItems
					.elementAt(i);
				if(sequenceItem != null) {
					ImageDisplay imageDisplay = new ImageDisplay(this);
					imageDisplay.load(sequenceItem);

					this.voiLuts.addElement(imageDisplay);
				}
			}
		}

		// rescale slope, rescale intercept, rescale type
		element = dataSet.getElement("0028,1052");
		if(element != null) {
			// Zero-length elements are skipped. Non-numeric text makes Double.parseDouble throw
			// NumberFormatException, which stops the rest of load.
			if(element.getLength() != 0) {
				// These three rescale reads repeat what loadFrom already did from the same
				// DataSet, so the results are the same values.
				rescaleIntercept = (double) Double.parseDouble(element.getText());
			}
		}

		element = dataSet.getElement("0028,1053");
		if(element != null) {
			if(element.getLength() != 0) {
				rescaleSlope = (double) Double.parseDouble(element.getText());
			}
		}

		// The type is taken even when the element is empty, which leaves an empty string instead
		// of the "US" that loadFrom sets only for a missing element.
		element = dataSet.getElement("0028,1054");
		if(element != null) {
			rescaleType = element.getText();
		}

		// presentation lut module
		sequenceElement = (SequenceElement) dataSet.getElement("2050,0010");
		if(sequenceElement != null) {
			// Only the first item of the presentation LUT sequence is read. Further items are
			// ignored.
			if(sequenceElement.getItems().size() > 0) {
				SequenceItem sequenceItem = sequenceElement
					.getItem(0);

				element = sequenceItem.getElement("0028,3002");
				if(element != null) {
					// Six bytes means three 16-bit values: entry count, first mapped value and
					// bits per entry. Any other length leaves all three fields unchanged.
					if(element.getLength() == 6) // exact 3 waarden, geen meer
													// geen minder
					{
						// waarde kan SS of US zijn!
						if(element.getVr().equalsIgnoreCase("SS")) {
							lutEntryCount = ((DicomShortElement) element)
								.getValues()[0];
							lutFirstMapped = ((DicomShortElement) element)
								.getValues()[1];
							lutBitsPerEntry = ((DicomShortElement) element)
								.getValues()[2];
						}
						else {
							lutEntryCount = ((UnsignedShortElement) element)
								.getValues()[0];
							lutFirstMapped = ((UnsignedShortElement) element)
								.getValues()[1];
							lutBitsPerEntry = ((UnsignedShortElement) element)
								.getValues()[2];
						}

						// 0 betekent 65536 entries
						if(lutEntryCount == 0) {
							lutEntryCount = 65536;
						}
					}
				}

				element = sequenceItem.getElement("0028,3003");
				if(element != null) {
					if(element.getLength() != 0) {
						lutExplanation = element.getText();
					}
				}

				// lut data, US of OW
				element = sequenceItem.getElement("0028,3006");
				if(element != null) {
					if(element.getLength() != 0) {
						// LUT data is taken from a US or an OW element. Any other VR leaves
						// lutData null, and then no presentation LUT is written later.
						if(element.getVr().equalsIgnoreCase("US")) {
							lutData = ((UnsignedShortElement) element).getValues();
						}
						else if(element.getVr().equalsIgnoreCase("OW")) {
							lutData = ((OtherWordElement) element).getIntValues();
						}
					}
				}
			}

		}

		element = dataSet.getElement("2050,0020");
		if(element != null) {
			if(element.getLength() != 0) {
				presentationLutShape = element.getText();
			}
		}

		// palette descriptors laden
		element = dataSet.getElement("0028,1101");
		if(element != null) {
			if(element.getLength() != 0) {
				// US descriptors are used directly. SS values are copied one by one into a new int
				// array, so a short of -1 becomes int -1.
				if(element.getVr()
					.equalsIgnoreCase("US")) {
					redPaletteDescriptor = ((UnsignedShortElement) element)
						.getValues();
				}
				else if(element.getVr()
					.equalsIgnoreCase("SS")) {
					short[] redPaletteDescriptorShort = ((DicomShortElement) element)
						.getValues();
					// The int array is given the same length as the short array, so the descriptor
					// keeps its value count.
					redPaletteDescriptor = new int[redPaletteDescriptorShort.length];
					for(int i = 0; i < redPaletteDescriptorShort.length; i++) {
						redPaletteDescriptor[i] = redPaletteDescriptorShort[i];
					}
				}
			}
		}

		element = dataSet.getElement("0028,1102");
		if(element != null) {
			if(element.getLength() != 0) {
				if(element.getVr()
					.equalsIgnoreCase("US")) {
					greenPaletteDescriptor = ((UnsignedShortElement) element)
						.getValues();
				}
				else if(element.getVr()
					.equalsIgnoreCase("SS")) {
					short[] greenPaletteDescriptorShort = ((DicomShortElement) element)
						.getValues();
					greenPaletteDescriptor = new int[greenPaletteDescriptorShort.length];
					for(int i = 0; i < greenPaletteDescriptorShort.length; i++) {
						greenPaletteDescriptor[i] = greenPaletteDescriptorShort[i];
					}
				}
			}
		}

		element = dataSet.getElement("0028,1103");
		if(element != null) {
			if(element.getLength() != 0) {
				if(element.getVr()
					.equalsIgnoreCase("US")) {
					bluePaletteDescriptor = ((UnsignedShortElement) element)
						.getValues();
				}
				else if(element.getVr()
					.equalsIgnoreCase("SS")) {
					short[] bluePaletteDescriptorShort = ((DicomShortElement) element)
						.getValues();
					bluePaletteDescriptor = new int[bluePaletteDescriptorShort.length];
					for(int i = 0; i < bluePaletteDescriptorShort.length; i++) {
						bluePaletteDescriptor[i] = bluePaletteDescriptorShort[i];
					}
				}
			}
		}

		// lookup tables kleuren
		element = dataSet.getElement("0028,1201");
		if(element != null) {
			if(element.getLength() != 0) {
				// The palette elements are cast to OtherWordElement and their bytes stored. A
				// zero-length element leaves the array null.
				redPaletteData = ((OtherWordElement) element)
					.getBytes(false);
			}
		}

		element = dataSet.getElement("0028,1202");
		if(element != null) {
			if(element.getLength() != 0) {
				greenPaletteData = ((OtherWordElement) element)
					.getBytes(false);
			}
		}

		element = dataSet.getElement("0028,1203");
		if(element != null) {
			if(element.getLength() != 0) {
				bluePaletteData = ((OtherWordElement) element)
					.getBytes(false);
			}
		}

		element = dataSet.getElement("0028,2000");
		if(element != null) {
			if(element.getLength() != 0) {
				// The ICC profile is read through the generic getBytes call without a cast.
				iccProfile = element.getBytes(false);
			}
		}

		// shutter shape
		element = dataSet.getElement("0018,1600");
		if(element != null) {
			if(element.getLength() != 0) {
				// The shape text can name several shapes. buildDataSet checks each name by
				// substring.
				shutterShape = element.getText();
			}
		}

		// EN DE PRIMITIVEN, ALS EERSTE RECTANGULAR
		element = dataSet.getElement("0018,1602");
		if(element != null) {
			if(element.getLength() != 0) {
				// Each edge is parsed as a float, so "12" becomes 12.0. The edges are read
				// regardless of whether shutterShape mentions RECTANGULAR.
				shutterLeftEdge = Float.parseFloat(element.getText());
			}
		}

		element = dataSet.getElement("0018,1604");
		if(element != null) {
			if(element.getLength() != 0) {
				shutterRightEdge = Float.parseFloat(element.getText());
			}
		}

		element = dataSet.getElement("0018,1606");
		if(element != null) {
			if(element.getLength() != 0) {
				shutterTopEdge = Float.parseFloat(element.getText());
			}
		}

		element = dataSet.getElement("0018,1608");
		if(element != null) {
			if(element.getLength() != 0) {
				shutterBottomEdge = Float.parseFloat(element.getText());
			}
		}

		// circular
		element = dataSet.getElement("0018,1610");
		if(element != null) {
			if(element.getLength() != 0) {
				// The delimiter is a single backslash, the separator of multi-valued element text.
				StringTokenizer fields = new StringTokenizer(element.getText(),
					"\\");
				// Exactly two values are required. "100\200" gives X 100 and Y 200, while one or
				// three values leave both coordinates unchanged.
				if(fields.countTokens() == 2) {
					circularCenterX = Float.parseFloat(fields.nextToken());
					circularCenterY = Float.parseFloat(fields.nextToken());
				}
			}
		}

		element = dataSet.getElement("0018,1612");
		if(element != null) {
			if(element.getLength() != 0) {
				circularRadius = Float.parseFloat(element.getText());
			}
		}

		// polygonal positions
		element = dataSet.getElement("0018,1620");
		if(element != null) {
			if(element.getLength() != 0) {
				StringTokenizer fields = new StringTokenizer(element.getText(),
					"\\");

				// The array is sized by the token count. "10\20\30\40" gives four floats, that is,
				// two vertices stored as a flat list.
				polygonalVertices = new float[fields.countTokens()];

				int count = 0;
				while(fields.hasMoreTokens()) {
					polygonalVertices[count++] = Float.parseFloat(fields.nextToken());
				}

			}
		}

		// shutter presentationValue
		UnsignedShortElement presentationValue = (UnsignedShortElement) dataSet
			.getElement("0018,1622");
		if(presentationValue != null) {
			if(presentationValue.getLength() != 0) {
				// Only the first value of the presentation value element is used.
				shutterPresentationValue = presentationValue.getValues()[0];
			}
		}

	}

	/**
	 * neemt study-, patient- en rescale gegevens over uit de opgegeven dataset
	 * 
	 * <p>Indien (0028,1054) ontbreekt wordt het rescale type "US".
	 */
	public void loadFrom(DataSet dataset) {
		// referentie en master Series laden
		this.sourceStudyUid = dataset.getAlternateValue();
		this.sourceSeriesUid = dataset.getAlternateValue2();
		this.characterSet = dataset.getSpecificCharacterSet();
		this.studyDate = dataset.getStudyDate();
		this.studyTime = dataset.getStudyTime();
		this.accessionNumber = dataset.getAccessionNumber();
		this.institutionName = dataset.getInstitutionName();
		this.referringPhysicianName = dataset.getReferringPhysician();
		this.studyInstanceUid = dataset.getStudyInstanceUid();
		this.studyId = dataset.getStudyId();
		this.studyDescription = dataset.getStudyDescription();
		this.manufacturer = dataset.getManufacturer();
		this.patientName = dataset.getPatientName();
		this.patientId = dataset.getPatientId();
		this.issuerOfPatientId = dataset.getPatientIdIssuer();
		this.patientBirthDate = dataset.getPatientBirthDate();
		this.patientSex = dataset.getPatientSex();

		// NOG EXTRA RESCALE SLOPE, -INTERCEPT, -TYPE INLADEN
		DataElement element;

		// rescale slope, rescale intercept, rescale type
		element = dataset.getElement("0028,1052");
		if(element != null) {
			if(element.getLength() != 0) {
				rescaleIntercept = (double) Double.parseDouble(element.getText());
			}
		}

		element = dataset.getElement("0028,1053");
		if(element != null) {
			if(element.getLength() != 0) {
				rescaleSlope = (double) Double.parseDouble(element.getText());
			}
		}

		// A present element sets the type to its text, even when empty. Only a missing element
		// produces the default "US".
		element = dataset.getElement("0028,1054");
		if(element != null) {
			rescaleType = element.getText();
		}
		else {
			rescaleType = "US";
		}

	}

	/**
	 * buildDataSet
	 * 
	 * @param transferSyntaxMode
	 *            int
	 * @return DataSet
	 */
	public DataSet buildDataSet(int transferSyntaxMode) {
		// A new DataSet is built on every call from the current field values. this.dataSet is
		// neither read nor changed.
		DataSet dataset = new DataSet();

		// huidige transfer syntax is bepalend voor uitlezen dataset
		dataset.setTransferSyntaxMode(transferSyntaxMode);

		// meta elementen krijgen level 1
		int level = 1;

		// Meta elementen aanmaken en vullen
		// total group length!!!
		long groupLength = 0;

		// The group length element is inserted first, and its value is filled in once the lengths
		// of the other meta elements are known.
		ULDataElement elementGroupLength = new ULDataElement();
		elementGroupLength.setTag("0002,0000");
		elementGroupLength.setLevel(level);

		dataset.insertElement(elementGroupLength);

		// File meta info version
		byte[] version = new byte[2];
		// The two version bytes are written as 0 and 1.
		version[0] = 0;
		version[1] = 1;
		OtherByteValue fileMetaVersion = new OtherByteValue();
		fileMetaVersion.setTag("0002,0001");
		fileMetaVersion.setBytes(version, false);
		fileMetaVersion.setLevel(level);
		dataset.insertElement(fileMetaVersion);

		// Only the meta elements after 0002,0000 are summed. The group length element's own length
		// is not counted.
		groupLength += fileMetaVersion.getEncodedLength();

		// Media storage SOP Class UID
		UidValue storageClassUid = new UidValue();
		storageClassUid.setTag("0002,0002");
		storageClassUid.isValid(sopClassUid);
		storageClassUid.setLevel(level);
		dataset.insertElement(storageClassUid);

		groupLength += storageClassUid.getEncodedLength();

		// Media storage SOP instance UID
		UidValue storageInstanceUid = new UidValue();
		storageInstanceUid.setTag("0002,0003");
		storageInstanceUid.isValid(sopInstanceUid);
		storageInstanceUid.setLevel(level);
		dataset.insertElement(storageInstanceUid);

		groupLength += storageInstanceUid.getEncodedLength();

		// Transfer syntax UID
		UidValue transferSyntaxUid = new UidValue();
		transferSyntaxUid.setTag("0002,0010");
		transferSyntaxUid.isValid(TransferSyntax
			.getUid(transferSyntaxMode));
		transferSyntaxUid.setLevel(level);
		dataset.insertElement(transferSyntaxUid);

		groupLength += transferSyntaxUid.getEncodedLength();

		// Implementation class UID
		UidValue implementationUid = new UidValue();
		implementationUid.setTag("0002,0012");
		implementationUid.isValid(AppSettings.getInstance()
			.getImplementationUid());
		implementationUid.setLevel(level);
		dataset.insertElement(implementationUid);

		groupLength += implementationUid.getEncodedLength();

		// Implementation version name
		ShortStringElement implementationVersionName = new ShortStringElement();
		implementationVersionName.setTag("0002,0013");
		implementationVersionName.setText(AppSettings.getInstance().getImplementationVersion());
		implementationVersionName.setLevel(level);
		dataset.insertElement(implementationVersionName);

		groupLength += implementationVersionName.getEncodedLength();

		// The total of the five meta element lengths becomes the single UL value of 0002,0000.
		// Adding or removing a meta element without adding its length here would make the stored
		// total wrong.
		long[] lengthArray = new long[1];
		lengthArray[0] = groupLength;

		elementGroupLength.setValues(lengthArray);

		// alle overige elementen kunnen worden opgebouwd

		// Overige elementen vullen
		// specific character set
		CodeStringElement specificCharacterSetString = new CodeStringElement();
		specificCharacterSetString.setTag("0008,0005");
		specificCharacterSetString.setValue(characterSet);
		specificCharacterSetString.setLevel(transferSyntaxMode);
		dataset.insertElement(specificCharacterSetString);

		// instance creation date en time op het huidige moment
		Calendar cal = GregorianCalendar.getInstance();
		String stringCreationTime = "";

		stringCreationTime += NumberFormatter.pad(
			cal.get(Calendar.YEAR), 4);
		stringCreationTime += NumberFormatter.pad(
			cal.get(Calendar.MONTH) + 1, 2); // month is 0-based!!!!!!
		stringCreationTime += NumberFormatter.pad(
			cal.get(Calendar.DAY_OF_MONTH), 2);

		// niet als gewone string, maar als DA en TM aanmaken
		// tijd bestaand uit hhmmss
		String stringCreationDate = stringCreationTime;

		stringCreationTime = "";

		// Hour of day, minute and second are padded to width 2 and joined in that order. For
		// 14:05:09 the three fields come from 14, 5 and 9.
		stringCreationTime += NumberFormatter.pad(
			cal.get(Calendar.HOUR_OF_DAY), 2);
		stringCreationTime += NumberFormatter.pad(
			cal.get(Calendar.MINUTE), 2);
		stringCreationTime += NumberFormatter.pad(
			cal.get(Calendar.SECOND), 2);

		DateFormatter creationDate = new DateFormatter();
		creationDate.setTag("0008,0012");
		creationDate.setValue(stringCreationDate);
		creationDate.setLevel(transferSyntaxMode);
		dataset.insertElement(creationDate);

		TimeFormatter creationTime = new TimeFormatter();
		creationTime.setTag("0008,0013");
		creationTime.setValue(stringCreationTime);
		creationTime.setLevel(transferSyntaxMode);
		dataset.insertElement(creationTime);

		// SOP class uid
		UidValue sopClassUidElement = new UidValue();
		sopClassUidElement.setTag("0008,0016");
		sopClassUidElement.isValid(this.sopClassUid);
		sopClassUidElement.setLevel(transferSyntaxMode);
		dataset.insertElement(sopClassUidElement);

		// SOP instance uid
		UidValue sopInstanceUidElement = new UidValue();
		sopInstanceUidElement.setTag("0008,0018");
		sopInstanceUidElement.isValid(this.sopInstanceUid);
		sopInstanceUidElement.setLevel(transferSyntaxMode);
		dataset.insertElement(sopInstanceUidElement);

		DateFormatter studyDateElement = new DateFormatter();
		studyDateElement.setTag("0008,0020");
		studyDateElement.setValue(studyDate);
		studyDateElement.setLevel(transferSyntaxMode);
		dataset.insertElement(studyDateElement);

		TimeFormatter studyTimeElement = new TimeFormatter();
		studyTimeElement.setTag("0008,0030");
		studyTimeElement.setValue(studyTime);
		studyTimeElement.setLevel(transferSyntaxMode);
		dataset.insertElement(studyTimeElement);

		ShortStringElement accessionNumberElement = new ShortStringElement();
		accessionNumberElement.setTag("0008,0050");
		// Text elements that carry characters get the loaded character set, so they are encoded
		// with the same set written to 0008,0005.
		accessionNumberElement.setCharacterSet(this.characterSet);
		accessionNumberElement.setLevel(transferSyntaxMode);
		accessionNumberElement
			.setText(this.accessionNumber);
		dataset.insertElement(accessionNumberElement);

		CodeStringElement modality = new CodeStringElement();
		modality.setTag("0008,0060");
		modality.setLevel(transferSyntaxMode);
		modality.setValue(presentationType);
		dataset.insertElement(modality);

		LongStringElement manufactName = new LongStringElement();
		manufactName.setTag("0008,0070");
		manufactName.setCharacterSet(this.characterSet);
		manufactName.setValue(manufacturer);
		manufactName.setLevel(transferSyntaxMode);
		dataset.insertElement(manufactName);

		LongStringElement institutionNameElement = new LongStringElement();
		institutionNameElement.setTag("0008,0080");
		institutionNameElement.setCharacterSet(this.characterSet);
		institutionNameElement.setValue(
			this.institutionName);
		institutionNameElement.setLevel(transferSyntaxMode);
		dataset.insertElement(institutionNameElement);

		PersonNameElement doctorElement = new PersonNameElement();
		doctorElement.setTag("0008,0090");
		doctorElement.setCharacterSet(this.characterSet);
		// The referring physician and other names are passed through parseName rather than set as
		// plain text.
		doctorElement.parseName(this.referringPhysicianName);
		doctorElement.setLevel(transferSyntaxMode);
		dataset.insertElement(doctorElement);

		LongStringElement studyDescriptionElement = new LongStringElement();
		studyDescriptionElement.setTag("0008,1030");
		studyDescriptionElement.setCharacterSet(this.characterSet);
		studyDescriptionElement.setValue(
			this.studyDescription);
		studyDescriptionElement.setLevel(transferSyntaxMode);
		dataset.insertElement(studyDescriptionElement);

		LongStringElement seriesDescriptionElement = new LongStringElement();
		seriesDescriptionElement.setTag("0008,103E");
		seriesDescriptionElement.setCharacterSet(this.characterSet);
		seriesDescriptionElement
			.setValue(seriesDescription);
		seriesDescriptionElement.setLevel(transferSyntaxMode);
		dataset.insertElement(seriesDescriptionElement);

		// referenced series sequence
		SequenceElement referencedSeriesSequenceElement = new SequenceElement();
		referencedSeriesSequenceElement.setTag("0008,1115");
		referencedSeriesSequenceElement.setLevel(transferSyntaxMode);
		dataset.insertElement(referencedSeriesSequenceElement);

		// The referenced series sequence is always inserted, even when empty. Null entries in the
		// vector are skipped.
		for(int i = 0; i < this.referencedSeries
			.size(); i++) {
			ReferencedSeries referencedSerie = referencedSeries
				.elementAt(i);
			if(referencedSerie != null) {
				// Each item is created against the output DataSet. The child's store method fills
				// it before it is added to the sequence.
				SequenceItem referencedSerieItem = new SequenceItem(dataset);
				referencedSerie.store(referencedSerieItem,
					transferSyntaxMode, dataset);
				referencedSeriesSequenceElement.addItem(referencedSerieItem);
			}
		}

		// patient
		PersonNameElement patientNameElement = new PersonNameElement();
		patientNameElement.setTag("0010,0010");
		patientNameElement.setCharacterSet(this.characterSet);
		patientNameElement.parseName(patientName);
		patientNameElement.setLevel(transferSyntaxMode);
		dataset.insertElement(patientNameElement);

		LongStringElement patientIdElement = new LongStringElement();
		patientIdElement.setTag("0010,0020");
		patientIdElement.setCharacterSet(this.characterSet);
		patientIdElement.setValue(this.patientId);
		patientIdElement.setLevel(transferSyntaxMode);
		dataset.insertElement(patientIdElement);

		// The issuer element is written only when it has text. An empty or null issuer leaves it
		// out of the output.
		if(issuerOfPatientId != null
			&& issuerOfPatientId.length() > 0) {
			LongStringElement issuerOfPatientIdElement = new LongStringElement();
			issuerOfPatientIdElement.setTag("0010,0021");
			issuerOfPatientIdElement.setCharacterSet(this.characterSet);
			issuerOfPatientIdElement.setValue(
				this.issuerOfPatientId);
			issuerOfPatientIdElement.setLevel(transferSyntaxMode);
			dataset
				.insertElement(issuerOfPatientIdElement);
		}

		DateFormatter patientBirthdateElement = new DateFormatter();
		patientBirthdateElement.setTag("0010,0030");
		patientBirthdateElement.setValue(this.patientBirthDate);
		patientBirthdateElement.setLevel(transferSyntaxMode);
		dataset.insertElement(patientBirthdateElement);

		CodeStringElement sexElement = new CodeStringElement();
		sexElement.setTag("0010,0040");
		sexElement.setValue(patientSex);
		sexElement.setLevel(transferSyntaxMode);
		dataset.insertElement(sexElement);

		// SHUTTER MODULE INVULLEN
		if(shutterShape != null && shutterShape.length() > 0) {
			// shape
			CodeStringElement shapeElement = new CodeStringElement();
			shapeElement.setTag("0018,1600");
			shapeElement.setValue(shutterShape);
			shapeElement.setLevel(transferSyntaxMode);
			dataset.insertElement(shapeElement);

			// rectangulaire shutter
			if(shutterShape.indexOf("RECTANGULAR") != -1) {
				IntegerStringElement left = new IntegerStringElement();
				left.setTag("0018,1602");
				// The float edges are cast to int, so 12.7 becomes "12" and -0.5 becomes "0".
				left.setValue("" + (int) this.shutterLeftEdge);
				left.setLevel(transferSyntaxMode);
				dataset.insertElement(left);

				IntegerStringElement right = new IntegerStringElement();
				right.setTag("0018,1604");
				right
					.setValue("" + (int) this.shutterRightEdge);
				right.setLevel(transferSyntaxMode);
				dataset.insertElement(right);

				IntegerStringElement top = new IntegerStringElement();
				top.setTag("0018,1606");
				top.setValue("" + (int) this.shutterTopEdge);
				top.setLevel(transferSyntaxMode);
				dataset.insertElement(top);

				IntegerStringElement bottom = new IntegerStringElement();
				bottom.setTag("0018,1608");
				bottom
					.setValue("" + (int) this.shutterBottomEdge);
				bottom.setLevel(transferSyntaxMode);
				dataset.insertElement(bottom);
			}

			// ronde shutter
			if(shutterShape.indexOf("CIRCULAR") != -1) {
				IntegerStringElement center = new IntegerStringElement();
				center.setTag("0018,1610");
				// The centre is written as X, a backslash, then Y, the same order load reads it
				// in. For example, 100.6 and 200.2 become "100\200".
				center.setValue("" + (int) this.circularCenterX
					+ "\\" + (int) this.circularCenterY);
				center.setLevel(transferSyntaxMode);
				dataset.insertElement(center);

				IntegerStringElement radius = new IntegerStringElement();
				radius.setTag("0018,1612");
				radius.setValue("" + (int) this.circularRadius);
				radius.setLevel(transferSyntaxMode);
				dataset.insertElement(radius);
			}

			// polygonale shutter, vertices als "\" gescheiden string
			if(shutterShape.indexOf("POLYGONAL") != -1) {
				IntegerStringElement vertices = new IntegerStringElement();
				vertices.setTag("0018,1620");

				// The vertices are joined with backslashes after truncation, so {10.5, 20, 30}
				// becomes "10\20\30". A null array gives an empty value.
				String value = "";
				if(polygonalVertices != null) {
					for(int i = 0; i < polygonalVertices.length; i++) {
						value += (int) polygonalVertices[i];
						if(i != polygonalVertices.length - 1) {
							value += "\\";
						}
					}
				}

				vertices.setValue(value);
				vertices.setLevel(transferSyntaxMode);
				dataset.insertElement(vertices);
			}

			// nu ook de presentation value invullen
			UnsignedShortElement presentationValue = new UnsignedShortElement();
			presentationValue.setTag("0018,1622");
			int[] newValue = new int[1];
			newValue[0] = shutterPresentationValue;
			presentationValue.setValues(newValue);
			presentationValue.setLevel(transferSyntaxMode);
			dataset.insertElement(presentationValue);
		}

		// general study module
		UidValue studyUidElement = new UidValue();
		studyUidElement.setTag("0020,000D");
		// The study and series UIDs come from loadFrom and load, or from setSeriesInstanceUid, and
		// are written unchanged.
		studyUidElement.isValid(this.studyInstanceUid);
		studyUidElement.setLevel(transferSyntaxMode);
		dataset.insertElement(studyUidElement);

		// general serie module
		UidValue seriesUidElement = new UidValue();
		seriesUidElement.setTag("0020,000E");
		seriesUidElement.isValid(this.seriesInstanceUid);
		seriesUidElement.setLevel(transferSyntaxMode);
		dataset.insertElement(seriesUidElement);

		ShortStringElement studyIdElement = new ShortStringElement();
		studyIdElement.setTag("0020,0010");
		studyIdElement.setCharacterSet(this.characterSet);
		studyIdElement.setText(this.studyId);
		studyIdElement.setLevel(transferSyntaxMode);
		dataset.insertElement(studyIdElement);

		IntegerStringElement seriesElement = new IntegerStringElement();
		seriesElement.setTag("0020,0011");
		seriesElement.setValue(this.seriesNumber);
		seriesElement.setLevel(transferSyntaxMode);
		dataset.insertElement(seriesElement);

		// general image module
		IntegerStringElement instanceNumberElement = new IntegerStringElement();
		instanceNumberElement.setTag("0020,0013");
		instanceNumberElement.setValue(this.instanceNumber);
		instanceNumberElement.setLevel(transferSyntaxMode);
		dataset
			.insertElement(instanceNumberElement);

		// rescale slope, -intercept and -type
		DecimalStringElement rescaleInterceptElement = new DecimalStringElement();
		rescaleInterceptElement.setTag("0028,1052");
		// String concatenation uses Double's text form, so a slope of 1 is written as "1.0" and an
		// intercept of -1024 as "-1024.0".
		rescaleInterceptElement.setValue("" + rescaleIntercept);
		rescaleInterceptElement.setLevel(transferSyntaxMode);
		dataset.insertElement(rescaleInterceptElement);

		DecimalStringElement rescaleSlopeElement = new DecimalStringElement();
		rescaleSlopeElement.setTag("0028,1053");
		rescaleSlopeElement.setValue("" + rescaleSlope);
		rescaleSlopeElement.setLevel(transferSyntaxMode);
		dataset.insertElement(rescaleSlopeElement);

		LongStringElement rescaleTypeElement = new LongStringElement();
		rescaleTypeElement.setTag("0028,1054");
		rescaleTypeElement.setCharacterSet(this.characterSet);
		rescaleTypeElement.setValue(rescaleType);
		rescaleTypeElement.setLevel(transferSyntaxMode);
		dataset.insertElement(rescaleTypeElement);

		// VOI lut module
		SequenceElement voiLutSequence = new SequenceElement();
		voiLutSequence.setTag("0028,3110");
		voiLutSequence.setLevel(transferSyntaxMode);
		dataset.insertElement(voiLutSequence);
		for(int i = 0; i < voiLuts.size(); i++) {
			ImageDisplay imageDisplay = (ImageDisplay) voiLuts
				.elementAt(i);
			if(imageDisplay != null) {
				SequenceItem sequenceItem = new SequenceItem(dataset);
				imageDisplay.store(sequenceItem, transferSyntaxMode, dataset);
				voiLutSequence.addItem(sequenceItem);
			}
		}

		// graphical annotation module
		SequenceElement graphicalAnnotationSequence = new SequenceElement();
		graphicalAnnotationSequence.setTag("0070,0001");
		graphicalAnnotationSequence
			.setLevel(transferSyntaxMode);
		dataset.insertElement(graphicalAnnotationSequence);

		for(int i = 0; i < graphicAnnotations.size(); i++) {
			GraphicLayer graphicAnnotation = (GraphicLayer) graphicAnnotations
				.elementAt(i);
			if(graphicAnnotation != null) {
				SequenceItem sequenceItem = new SequenceItem(dataset);
				// GraphicLayer children are written through save, while ReferencedSeries and
				// ImageDisplay use store. Both receive the new item, the transfer syntax mode and
				// the output DataSet.
				graphicAnnotation.save(sequenceItem,
					transferSyntaxMode, dataset);
				graphicalAnnotationSequence.addItem(sequenceItem);
			}
		}

		// spatial transformation: flip en rotation
		CodeStringElement flippedElement = new CodeStringElement();
		flippedElement.setTag("0070,0041");
		// The flip element is always written, as "Y" or "N", even when no flip was ever loaded.
		if(flipped) {
			flippedElement.setValue("Y");
		}
		else {
			flippedElement.setValue("N");
		}
		flippedElement.setLevel(transferSyntaxMode);
		dataset.insertElement(flippedElement);

		// Rotation is always written as a single unsigned short, 0 by default.
		UnsignedShortElement rotation = new UnsignedShortElement();
		rotation.setTag("0070,0042");
		int[] newValues = new int[1];
		newValues[0] = imageRotation;
		rotation.setValues(newValues);
		rotation.setLevel(transferSyntaxMode);
		dataset.insertElement(rotation);

		// display area module
		SequenceElement displaySequence = new SequenceElement();
		displaySequence.setTag("0070,005A");
		displaySequence.setLevel(transferSyntaxMode);
		dataset.insertElement(displaySequence);

		// Display areas and graphic layers follow the same pattern: an always-present sequence,
		// with one item per non-null child.
		for(int i = 0; i < displayAreas.size(); i++) {
			PresentationState displayArea = (PresentationState) displayAreas
				.elementAt(i);
			if(displayArea != null) {
				SequenceItem sequenceItem = new SequenceItem(dataset);
				displayArea.save(sequenceItem, transferSyntaxMode, dataset);
				displaySequence.addItem(sequenceItem);
			}
		}

		// graphic layer sequence
		SequenceElement graphicLayerSequence = new SequenceElement();
		graphicLayerSequence.setTag("0070,0060");
		graphicLayerSequence.setLevel(transferSyntaxMode);
		dataset.insertElement(graphicLayerSequence);

		for(int i = 0; i < graphicLayers.size(); i++) {
			LayerInfo graphicLayer = (LayerInfo) graphicLayers
				.elementAt(i);
			if(graphicLayer != null) {
				SequenceItem sequenceItem = new SequenceItem(dataset);
				graphicLayer.save(sequenceItem, transferSyntaxMode, dataset);
				graphicLayerSequence.addItem(sequenceItem);
			}
		}

		// content label, description creation date, time and creator
		CodeStringElement contentLabelElement = new CodeStringElement();
		contentLabelElement.setTag("0070,0080");
		contentLabelElement.setValue(this.contentLabel);
		contentLabelElement.setLevel(transferSyntaxMode);
		dataset.insertElement(contentLabelElement);

		LongStringElement contentDescriptionElement = new LongStringElement();
		contentDescriptionElement.setTag("0070,0081");
		contentDescriptionElement.setCharacterSet(this.characterSet);
		contentDescriptionElement.setValue(this.contentDescription);
		contentDescriptionElement.setLevel(transferSyntaxMode);
		dataset.insertElement(contentDescriptionElement);

		// content creation date en time krijgen het huidige moment
		DateFormatter contentCreationDateElement = new DateFormatter();
		contentCreationDateElement.setTag("0070,0082");
		contentCreationDateElement.setValue(stringCreationDate);
		contentCreationDateElement.setLevel(transferSyntaxMode);
		dataset.insertElement(contentCreationDateElement);

		TimeFormatter contentCreationTimeElement = new TimeFormatter();
		contentCreationTimeElement.setTag("0070,0083");
		contentCreationTimeElement.setValue(stringCreationTime);
		contentCreationTimeElement.setLevel(transferSyntaxMode);
		dataset.insertElement(contentCreationTimeElement);

		PersonNameElement contentCreatorElement = new PersonNameElement();
		contentCreatorElement.setTag("0070,0084");
		contentCreatorElement.setCharacterSet(this.characterSet);
		contentCreatorElement.parseName(this.contentCreator);
		contentCreatorElement.setLevel(transferSyntaxMode);
		dataset.insertElement(contentCreatorElement);

		// Presentation lut (van belang!)
		if(this.sopClassUid
			.equals("1.2.840.10008.5.1.4.1.1.11.1")) // gs versie
		{
			// presentation lut module
			if(this.lutData != null) {
				// The LUT sequence, with its single item, is written only when lutData is set.
				SequenceElement presentationLutSequence = new SequenceElement();
				presentationLutSequence.setTag("2050,0010");
				presentationLutSequence
					.setLevel(transferSyntaxMode);
				dataset.insertElement(presentationLutSequence);

				SequenceItem sequenceItem = new SequenceItem(dataset);
				presentationLutSequence.addItem(sequenceItem);

				UnsignedShortElement lutDescriptor = new UnsignedShortElement();
				lutDescriptor.setTag("0028,3002");
				int[] descriptorValues = new int[3];
				// 65536 entries wordt als 0 opgeslagen
				if(lutEntryCount == 65536) {
					descriptorValues[0] = 0;
				}
				else {
					descriptorValues[0] = lutEntryCount;
				}

				descriptorValues[1] = lutFirstMapped;
				descriptorValues[2] = lutBitsPerEntry;

				lutDescriptor.setValues(descriptorValues);
				lutDescriptor.setLevel(transferSyntaxMode);
				sequenceItem.addElement(lutDescriptor);

				LongStringElement lutExplanationElement = new LongStringElement();
				lutExplanationElement.setTag("0028,3003");
				lutExplanationElement.setCharacterSet(this.characterSet);
				lutExplanationElement.setValue(this.lutExplanation);
				lutExplanationElement.setLevel(transferSyntaxMode);
				sequenceItem.addElement(lutExplanationElement);

				UnsignedShortElement lutDataElement = new UnsignedShortElement();
				lutDataElement.setTag("0028,3006");
				// The LUT data is always written as US values, whether it was read from a US or an
				// OW element.
				lutDataElement.setValues(lutData);
				lutDataElement.setLevel(transferSyntaxMode);
				sequenceItem.addElement(lutDataElement);
			}

			// The LUT shape is written only when non-empty. It is independent of whether lutData
			// is present.
			if(this.presentationLutShape != null
				&& this.presentationLutShape.length() != 0) {
				CodeStringElement presentationLutShapeElement = new CodeStringElement();
				presentationLutShapeElement.setTag("2050,0020");
				presentationLutShapeElement.setValue(this.presentationLutShape);
				presentationLutShapeElement.setLevel(transferSyntaxMode);
				dataset.insertElement(presentationLutShapeElement);
			}

		}

		else if(this.sopClassUid
			.equals("1.2.840.10008.5.1.4.1.1.11.3")) // colour versie
		{
			// colour palette module

			UnsignedShortElement redPaletteDescriptorElement = new UnsignedShortElement();
			redPaletteDescriptorElement.setTag("0028,1101");
			// The colour branch writes all three descriptors and palettes whether or not they were
			// set, handing any null arrays to the element setters.
			redPaletteDescriptorElement.setValues(redPaletteDescriptor);
			redPaletteDescriptorElement.setLevel(transferSyntaxMode);
			dataset.insertElement(redPaletteDescriptorElement);

			UnsignedShortElement greenPaletteDescriptorElement = new UnsignedShortElement();
			greenPaletteDescriptorElement.setTag("0028,1102");
			greenPaletteDescriptorElement.setValues(greenPaletteDescriptor);
			greenPaletteDescriptorElement.setLevel(transferSyntaxMode);
			dataset.insertElement(greenPaletteDescriptorElement);

			UnsignedShortElement bluePaletteDescriptorElement = new UnsignedShortElement();
			bluePaletteDescriptorElement.setTag("0028,1103");
			bluePaletteDescriptorElement.setValues(bluePaletteDescriptor);
			bluePaletteDescriptorElement.setLevel(transferSyntaxMode);
			dataset.insertElement(bluePaletteDescriptorElement);

			OtherWordElement redPaletteElement = new OtherWordElement();
			redPaletteElement.setTag("0028,1201");
			// Palette bytes go back into OW elements through setBytes with the same false flag
			// used when reading them.
			redPaletteElement.setBytes(redPaletteData, false);
			redPaletteElement.setLevel(transferSyntaxMode);
			dataset.insertElement(redPaletteElement);

			OtherWordElement greenPaletteElement = new OtherWordElement();
			greenPaletteElement.setTag("0028,1202");
			greenPaletteElement.setBytes(greenPaletteData, false);
			greenPaletteElement.setLevel(transferSyntaxMode);
			dataset.insertElement(greenPaletteElement);

			OtherWordElement bluePaletteElement = new OtherWordElement();
			bluePaletteElement.setTag("0028,1203");
			bluePaletteElement.setBytes(bluePaletteData, false);
			bluePaletteElement.setLevel(transferSyntaxMode);
			dataset.insertElement(bluePaletteElement);

			// iccProfile
			OtherByteValue iccProfileElement = new OtherByteValue();
			iccProfileElement.setTag("0028,2000");
			// The ICC profile is written as an OB element, possibly from a null array when none
			// was loaded.
			iccProfileElement.setBytes(this.iccProfile, false);
			iccProfileElement.setLevel(transferSyntaxMode);
			dataset.insertElement(iccProfileElement);

		}
		// The caller gets the assembled DataSet. This object keeps no reference to it.
		return dataset;
	}

	/** uitlezen members */

	/**
	 * getDataSet
	 * 
	 * @return DataSet
	 */
	public DataSet getDataSet() {
		// Returns the DataSet given to the constructor, not one produced by buildDataSet, and null
		// for the no-argument constructor.
		return this.dataSet;
	}

	/**
	 * getCharacterSet
	 * 
	 * @return String
	 */
	public String getCharacterSet() {
		return characterSet;
	}

	/**
	 * getInstanceNumber
	 * 
	 * @return String
	 */
	public String getInstanceNumber() {
		return instanceNumber;

	}

	/**
	 * getRescaleType
	 * 
	 * @return String
	 */
	public String getRescaleType() {
		return rescaleType;
	}

	/**
	 * getRescaleSlope
	 * 
	 * @return double
	 */
	public double getRescaleSlope() {
		return rescaleSlope;
	}

	/**
	 * getRescaleIntercept
	 * 
	 * @return double
	 */
	public double getRescaleIntercept() {
		return rescaleIntercept;
	}

	/**
	 * getReferencedSeries
	 * 
	 * @return Vector
	 */
	public Vector<ReferencedSeries> getReferencedSeries() {
		// The live vector is returned, so changes a caller makes to it alter this object's
		// references and what buildDataSet writes.
		return referencedSeries;
	}

	/**
	 * controleert of deze pr object de image ondersteund
	 * 
	 * @param image
	 *            DicomImage
	 * @return boolean
	 */
	public boolean matchesImage(DicomImage image) {
		// haal uid en frame info van dataset van image
		int frame = image.getStackIndex() + 1;

		// The stack index is 0-based while reference frame numbers start at 1, so stack index 0 is
		// checked as frame 1.
		return matchesReferencedSeries(image.getDataSet()
			.getSopInstanceUid(), frame);

	}

	/**
	 * matchesReferencedSeries
	 * 
	 * @param referencedSopInstanceUid
	 *            String
	 * @param referencedFrame
	 *            int
	 * @return boolean
	 */
	public boolean matchesReferencedSeries(
		String referencedSopInstanceUid,
		int referencedFrame) {
		// kijken of een van de referenced series in deze GSPS de referencedSop
		// refereert

		for(int i = 0; i < this.referencedSeries
			.size(); i++) {
			// voor elke serie
			ReferencedSeries referencedSerie = (ReferencedSeries) this.referencedSeries
				.elementAt(i);

			// controleer huidige serie
			Vector<ImageReference> allReferences = referencedSerie
				.getReferencedImages();
			// Each image reference in each series is checked in order, and the first match returns
			// at once.
			for(int j = 0; j < allReferences.size(); j++) {
				// voor elke referentie
				ImageReference referencedInstance = (ImageReference) allReferences
					.elementAt(j);
				// UIDs are compared ignoring case.
				if(referencedInstance.getSopInstanceUid()
					.equalsIgnoreCase(referencedSopInstanceUid)) {
					// controleer wel of frames voorkomen in referentie
					int[] frames = referencedInstance
						.getFrameNumbers();

					// A reference with no frame list covers the whole instance, so any frame
					// number matches.
					if(frames == null || frames.length == 0) {
						// geen frames opgegeven, image gevonden
						return true;
					}
					else {
						// controleer frames
						for(int k = 0; k < frames.length; k++) {
							// With a frame list, the requested number must appear in it. For
							// frames {2, 4}, frame 4 matches and frame 3 does not.
							if(frames[k] == referencedFrame) {
								return true;
							}
						}
					}

				}
			}

		}

		// niet gevonden
		return false;
	}

	/**
	 * vindt alle displayareas die betrekking hebben op dit frame
	 * 
	 * @param sopUid
	 *            String
	 * @param frame
	 *            int
	 * @return Vector
	 */
	public Vector findDisplayAreas(
		String sopUid,
		int frame) {
		// Builds a new vector of the display areas that apply to one SOP instance and frame,
		// keeping their stored order.
		Vector<PresentationState> filteredVector = new Vector<PresentationState>();

		// controleer alle beschikbare display areas
		for(int i = 0; i < this.displayAreas
			.size(); i++) {
			PresentationState displayArea = (PresentationState) this.displayAreas
				.elementAt(i);

			// exitFlag stops the reference and frame loops after the first hit, so each display
			// area is added at most once.
			boolean exitFlag = false;
			Vector allImageRefs = displayArea.getImageReferences();
			// Only a display area that has its own image references is matched against them. One
			// without references applies wherever the presentation state's referenced series
			// match.
			if(allImageRefs != null && allImageRefs.size() > 0) {
				// controleer elke referentie (1 ref is voldoende)
				for(int j = 0; j < allImageRefs.size()
					&& exitFlag == false; j++) {
					ImageReference imageRef = (ImageReference) allImageRefs
						.elementAt(j);

					// match op uid
					if(imageRef.getSopInstanceUid()
						.equalsIgnoreCase(sopUid)) {
						int allFrames[] = imageRef
							.getFrameNumbers();

						// ondersteund hele multiframe bron SOP
						if(allFrames == null
							|| allFrames.length == 0) {
							// An empty or missing frame list means the whole instance is covered,
							// so the area is added for any frame.
							filteredVector.addElement(displayArea);

							exitFlag = true;
						}
						else {
							// controleer elk frame!
							for(int z = 0;
								z < allFrames.length
								&& exitFlag == false; z++) {
								// The frame must appear in the reference's list. For example,
								// frames {1, 3} accept frame 3 and reject frame 2.
								if(allFrames[z] == frame) {
									filteredVector
										.addElement(displayArea);

									// exit loop
									exitFlag = true;

								}
							}
						}

					}

				}
			}
			else {
				// geen referentie in display area, check volledige series!!!
				if(matchesReferencedSeries(sopUid, frame) == true) {
					// Here the area is added for every image the referenced series cover, since it
					// names no images of its own.
					filteredVector.addElement(displayArea);
				}
			}

		}

		// levert de gevonden set terug
		return filteredVector;

	}

	/**
	 * vindt alle graphic annotations die betrekking hebben op dit frame
	 * 
	 * @param sopUid
	 *            String
	 * @param frame
	 *            int
	 * @return Vector
	 */
	public Vector findGraphicAnnotations(
		String sopUid,
		int frame) {
		// Uses the same matching rules as findDisplayAreas, applied to the graphic annotation
		// children.
		Vector<GraphicLayer> filteredVector = new Vector<GraphicLayer>();

		// controleer alle beschikbare graphic annotations
		for(int i = 0; i < this.graphicAnnotations
			.size(); i++) {
			GraphicLayer displayAnnotation = (GraphicLayer) this.graphicAnnotations
				.elementAt(i);

			boolean exitFlag = false;
			Vector allImageRefs = displayAnnotation
				.getImageReferences();
			// An annotation with references is limited to them. An empty reference list makes it
			// follow the series references instead.
			if(allImageRefs != null && allImageRefs.size() > 0) {
				// controleer elke referentie (1 ref is voldoende)
				for(int j = 0; j < allImageRefs.size()
					&& exitFlag == false; j++) {
					ImageReference imageRef = (ImageReference) allImageRefs
						.elementAt(j);

					// match op uid
					if(imageRef.getSopInstanceUid()
						.equalsIgnoreCase(sopUid)) {
						int allFrames[] = imageRef
							.getFrameNumbers();

						// ondersteund hele multiframe bron SOP
						if(allFrames == null
							|| allFrames.length == 0) {
							filteredVector
								.addElement(displayAnnotation);

							// exitFlag ends both inner loops, so a matching annotation is added
							// only once.
							exitFlag = true;
						}
						else {
							// controleer elk frame!
							for(int z = 0;
								z < allFrames.length
								&& exitFlag == false; z++) {
								if(allFrames[z] == frame) {
									filteredVector
										.addElement(displayAnnotation);

									// exit loop
									exitFlag = true;

								}
							}
						}

					}

				}
			}
			else {
				// geen referentie in annotation, check volledige series!!!
				if(matchesReferencedSeries(sopUid, frame)) {
					// An unreferenced annotation is added whenever the requested image is covered
					// by the referenced series.
					filteredVector
						.addElement(displayAnnotation);
				}
			}

		}

		// levert de gevonden set terug
		return filteredVector;

	}

	/**
	 * getImageRotation
	 * 
	 * @return int
	 */
	public int getImageRotation() {
		return imageRotation;
	}

	/**
	 * isFlipped
	 * 
	 * @return boolean
	 */
	public boolean isFlipped() {
		return flipped;
	}

	/**
	 * findVoiLut
	 * 
	 * @param sopUid
	 *            String
	 * @param frameNr
	 *            int
	 * @return ImageDisplay
	 */
	public ImageDisplay findVoiLut(String sopUid,
		int frameNr) {
		// Returns the first ImageDisplay in load or insertion order that applies, so earlier
		// entries win when several match.
		for(int i = 0; i < this.voiLuts.size(); i++) {
			// voor elke aanwezige manier om een image display te controleren
			ImageDisplay imageDisplay = (ImageDisplay) this.voiLuts
				.elementAt(i);

			// controleer op aanwezigheid van deze sopUid / frame nummer in
			// de referenties van deze image display!

			Vector imageReferences = imageDisplay
				.getReferencedImages();

			// An entry with its own references is checked only against them. An entry without
			// references falls back to the series check.
			if(imageReferences != null && imageReferences.size() > 0) {
				// controleer alle aanwezige referenties
				for(int j = 0; j < imageReferences.size(); j++) {
					ImageReference reference = (ImageReference) imageReferences
						.elementAt(j);

					// kijken of deze referentie de goede sop instance ontsluit
					if(reference.getSopInstanceUid()
						.equalsIgnoreCase(sopUid)) {
						// controleer de framelijst!
						int[] frameNumbers = reference
							.getFrameNumbers();
						// A reference without frames applies to every frame of the instance.
						if(frameNumbers == null
							|| frameNumbers.length == 0) {
							// simpele one frame reference, dus get out
							return imageDisplay;
						}
						else {
							// controleer alle frames
							for(int k = 0; k < frameNumbers.length; k++) {
								// With a frame list, the exact frame number must be listed.
								if(frameNumbers[k] == frameNr) {
									return imageDisplay;
								}
							}
						}
					}
				}
			}
			else {
				// indien geen sops aanwezig, gebruik series referencing
				if(this.matchesReferencedSeries(sopUid, frameNr)) {
					// When the series check succeeds, this unreferenced VOI LUT applies to the
					// requested image.
					return imageDisplay;
				}
			}
		}

		// geen passende VOI LUT gevonden
		return null;
	}

	/**
	 * getLutBitsPerEntry
	 * 
	 * @return int
	 */
	public int getLutBitsPerEntry() {
		// Returns 8 unless a descriptor was loaded or setLutBitsPerEntry was called.
		return lutBitsPerEntry;
	}

	/**
	 * getLutData
	 * 
	 * @return int[]
	 */
	public int[] getLutData() {
		return lutData;
	}

	/**
	 * The LUT descriptor of the presentation LUT: entry count, first mapped value and bits per
	 * entry.
	 * 
	 * @return int[3]
	 */
	public int[] getTableDescriptor() {
		// A new three-value array is built on each call. After loading a descriptor whose count
		// was 0, the first value here is 65536.
		return new int[] { lutEntryCount, lutFirstMapped, lutBitsPerEntry };
	}

	/**
	 * Sets the rescale module: slope, intercept and type.
	 */
	public void setRescale(double slope, double intercept, String type) {
		// All three rescale values are replaced together. buildDataSet writes them as they are at
		// that moment.
		this.rescaleSlope = slope;
		this.rescaleIntercept = intercept;
		this.rescaleType = type;
	}

	/**
	 * getPresentationLutShape
	 * 
	 * @return String
	 */
	public String getPresentationLutShape() {
		// Returns an empty string unless 2050,0020 held text or setPresentationLutShape was
		// called.
		return presentationLutShape;
	}

	/**
	 * getPaletteData
	 * 
	 * @return byte[][] alle RGB palette data
	 */
	public byte[][] getPaletteData() {
		// Palettes are returned only when all three colours are present. Any missing one gives
		// null.
		if(this.redPaletteData != null
			&& this.greenPaletteData != null
			&& this.bluePaletteData != null) {
			// The stored arrays are placed in the result directly, so changing their bytes changes
			// this object's palettes.
			byte[][] rgbPalette = new byte[3][];
			rgbPalette[0] = this.redPaletteData;
			rgbPalette[1] = this.greenPaletteData;
			rgbPalette[2] = this.bluePaletteData;
			return rgbPalette;
		}

		// kleuren niet voorhanden
		return (byte[][]) null;
	}

	/**
	 * getShutterShape
	 * 
	 * @return String
	 */
	public String getShutterShape() {
		// The shape text may name several shapes, so callers test for each name within it.
		return shutterShape;
	}

	/**
	 * getShutterLeftEdge
	 * 
	 * @return float
	 */
	public float getShutterLeftEdge() {
		// Each edge getter returns the value last set by load, setShutterLeftTop or
		// setShutterRightBottom.
		return (float) shutterLeftEdge;
	}

	/**
	 * getShutterTopEdge
	 * 
	 * @return float
	 */
	public float getShutterTopEdge() {
		return (float) shutterTopEdge;
	}

	/**
	 * getShutterRightEdge
	 * 
	 * @return float
	 */
	public float getShutterRightEdge() {
		return (float) shutterRightEdge;
	}

	/**
	 * getShutterBottomEdge
	 * 
	 * @return float
	 */
	public float getShutterBottomEdge() {
		return (float) shutterBottomEdge;
	}

	/**
	 * getCircularCenterY
	 * 
	 * @return float
	 */
	public float getCircularCenterY() {
		// The centre getters return the floats read by load or set by setCircularCenter.
		return (float) circularCenterY;
	}

	/**
	 * getCircularCenterX
	 * 
	 * @return float
	 */
	public float getCircularCenterX() {
		return (float) circularCenterX;
	}

	/**
	 * getCircularRadius
	 * 
	 * @return float
	 */
	public float getCircularRadius() {
		return (float) circularRadius;
	}

	/**
	 * getPolygonalVertices
	 * 
	 * @return float[]
	 */
	public float[] getPolygonalVertices() {
		// Returns the stored flat array itself, or null when no polygon was read or set.
		return polygonalVertices;
	}

	// EXTRA get methodes

	public String getSourceStudyUid() {
		// Holds the value that loadFrom copied from DataSet.getAlternateValue.
		return sourceStudyUid;
	}

	public String getSourceSeriesUid() {
		return sourceSeriesUid;
	}

	public String getStudyDate() {
		return studyDate;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public String getStudyDescription() {
		return studyDescription;
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public String getPresentationType() {
		// Always returns "PR", since the field has no setter.
		return presentationType;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public String getReferringPhysicianName() {
		return referringPhysicianName;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getIssuerOfPatientId() {
		return issuerOfPatientId;
	}

	public String getPatientBirthDate() {
		return patientBirthDate;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public String getStudyInstanceUid() {
		return studyInstanceUid;
	}

	public String getSeriesInstanceUid() {
		return seriesInstanceUid;
	}

	public String getStudyId() {
		return studyId;
	}

	public String getSeriesNumber() {
		return seriesNumber;
	}

	public String getSeriesDescription() {
		return seriesDescription;
	}

	public String getSopInstanceUid() {
		// Returns the generated UID until load replaces it. equals and hashCode use this value.
		return sopInstanceUid;
	}

	public String getSopClassUid() {
		// Returns the class UID that chooses the grayscale or colour branch when building.
		return sopClassUid;
	}

	/**
	 * levert de hoogste layer order van de graphic layers + 1
	 */
	public int getNextGraphicLayerIndex() {
		// Starts from 0, so an empty layer list gives 1 and layer orders 2 and 5 give 6.
		int biggestIndex = 0;

		for(int i = 0; i < graphicLayers.size(); i++) {
			LayerInfo layerInfo = (LayerInfo) graphicLayers
				.elementAt(i);
			// Only orders above the running maximum count, so zero or negative orders never change
			// the result.
			if(layerInfo.getLayerOrder() > biggestIndex) {
				biggestIndex = layerInfo
					.getLayerOrder();
			}
		}

		return biggestIndex + 1;
	}

	/** set methoden */
	public void setSeriesInstanceUid(String seriesInstanceUid) {
		// A new series UID here is written to 0020,000E on the next buildDataSet.
		this.seriesInstanceUid = seriesInstanceUid;
	}

	public void setSeriesNumber(String seriesNumber) {
		this.seriesNumber = seriesNumber;
	}

	public void setSeriesDescription(String seriesDescription) {
		this.seriesDescription = seriesDescription;
	}

	public void setSopClassUid(String sopClassUid) {
		// Setting the class UID changes which of the grayscale or colour branches buildDataSet
		// takes.
		this.sopClassUid = sopClassUid;
	}

	public void setInstanceNumber(String instanceNumber) {
		this.instanceNumber = instanceNumber;
	}

	public String getContentLabel() {
		return contentLabel;
	}

	public void setContentLabel(String contentLabel) {
		this.contentLabel = contentLabel;
	}

	public void setContentCreator(String contentCreator) {
		this.contentCreator = contentCreator;
	}

	public void setPresentationLutShape(String presentationLutShape) {
		this.presentationLutShape = presentationLutShape;
	}

	public void setLutEntryCount(int lutEntryCount) {
		// The count is stored as given. Setting 65536 makes buildDataSet write 0, and so does
		// setting 0.
		this.lutEntryCount = lutEntryCount;
	}

	public void setLutFirstMapped(int lutFirstMapped) {
		this.lutFirstMapped = lutFirstMapped;
	}

	public void setLutBitsPerEntry(int lutBitsPerEntry) {
		this.lutBitsPerEntry = lutBitsPerEntry;
	}

	public void setLutData(int[] lutData) {
		// A non-null array makes buildDataSet write the presentation LUT sequence for the
		// grayscale class.
		this.lutData = lutData;
	}

	public void setRedPaletteDescriptor(int[] redPaletteDescriptor) {
		// Descriptor arrays are stored by reference and written only in the colour branch.
		this.redPaletteDescriptor = redPaletteDescriptor;
	}

	public void setGreenPaletteDescriptor(int[] greenPaletteDescriptor) {
		this.greenPaletteDescriptor = greenPaletteDescriptor;
	}

	public void setBluePaletteDescriptor(int[] bluePaletteDescriptor) {
		this.bluePaletteDescriptor = bluePaletteDescriptor;
	}

	public void setRedPaletteData(byte[] redPaletteData) {
		// getPaletteData returns palettes only once all three arrays have been set.
		this.redPaletteData = redPaletteData;
	}

	public void setGreenPaletteData(byte[] greenPaletteData) {
		this.greenPaletteData = greenPaletteData;
	}

	public void setBluePaletteData(byte[] bluePaletteData) {
		this.bluePaletteData = bluePaletteData;
	}

	public void setShutterShape(String shutterShape) {
		// The shape text controls which shutter primitives buildDataSet writes, by substring test.
		this.shutterShape = shutterShape;
	}

	public void setShutterLeftTop(float left, float top) {
		// The left and top edges are set together. They are written only if the shape contains
		// RECTANGULAR.
		this.shutterLeftEdge = left;
		this.shutterTopEdge = top;
	}

	public void setShutterRightBottom(float right, float bottom) {
		this.shutterRightEdge = right;
		this.shutterBottomEdge = bottom;
	}

	public void setCircularCenter(float y, float x) {
		// The first parameter is the Y coordinate and the second the X coordinate.
		this.circularCenterX = x;
		this.circularCenterY = y;
	}

	public void setCircularRadius(float radius) {
		// The radius is written only when the shape contains CIRCULAR, truncated to int.
		this.circularRadius = radius;
	}

	public void setPolygonalVertices(float[] vertices) {
		// The array is kept by reference. Its flat values are written only when the shape contains
		// POLYGONAL.
		this.polygonalVertices = vertices;
	}

	public void setShutterPresentationValue(int shutterPresentationValue) {
		// The presentation value is written whenever any shutter shape is set.
		this.shutterPresentationValue = shutterPresentationValue;
	}

	/** set methoden voor rotation en flip */
	public void setImageRotation(int imageRotation) {
		// The rotation value is stored and written as given, with no range check.
		this.imageRotation = imageRotation;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	/**
	 * voegt een series referentie toe, of levert de bestaande met dezelfde uid
	 * 
	 * @param referencedSeries
	 *            ReferencedSeries
	 */
	public ReferencedSeries addReferencedSeries(ReferencedSeries referencedSeries) {
		// Looks for a series with the same UID, compared ignoring case. If found, it returns that
		// existing object and discards the argument, so callers should keep working with the
		// returned object.
		for(int i = 0; i < this.referencedSeries
			.size(); i++) {
			// voor elke serie
			ReferencedSeries refSeries = (ReferencedSeries) this.referencedSeries
				.elementAt(i);

			// controleer op uid
			if(referencedSeries.getSeriesInstanceUid().equalsIgnoreCase(
				refSeries.getSeriesInstanceUid())) {
				// bestaat al, return de huidige serie
				return refSeries;

			}
		}

		// referentie bestaat niet, voeg toe en return de nieuwe
		this.referencedSeries.addElement(referencedSeries);
		// Only a series with a new UID is appended, so each series UID appears at most once when
		// added through this method.
		return referencedSeries;
	}

	/**
	 * laat je een graphiclayer toe te voegen aan deze presentation state object
	 * 
	 * @param layerInfo
	 *            LayerInfo
	 */
	public void addGraphicLayer(LayerInfo layerInfo) {
		// Appends without any duplicate check. The layer's order counts toward
		// getNextGraphicLayerIndex.
		this.graphicLayers.addElement(layerInfo);
	}

	/**
	 * laat je een display area toevoegen
	 * 
	 * @param displayArea
	 *            PresentationState
	 */
	public void addDisplayArea(PresentationState displayArea) {
		// Appends the display area. findDisplayAreas and buildDataSet then see it in insertion
		// order.
		this.displayAreas.addElement(displayArea);
	}

	/**
	 * addVoiLut
	 * 
	 * @param imageDisplay
	 *            ImageDisplay
	 */
	public void addVoiLut(ImageDisplay imageDisplay) {
		// Appends to the end, so findVoiLut prefers VOI LUTs added earlier over ones added later.
		this.voiLuts.addElement(imageDisplay);
	}

	/**
	 * laat je een graphical annotation toevoegen
	 * 
	 * @param graphAnnot
	 *            GraphicLayer
	 */
	public void addGraphicAnnotation(GraphicLayer graphAnnot) {
		// Appends the annotation. It is matched by findGraphicAnnotations and saved by
		// buildDataSet.
		this.graphicAnnotations.addElement(graphAnnot);
	}

	/** gelijkheid op basis van sop instance uid */
	@Override
	public boolean equals(Object compare) {
		// Objects of any other type, and null, are never equal. Two presentation states are equal
		// when their SOP instance UIDs match exactly, including case.
		if(!(compare instanceof PresentationState2)) {
			return false;
		}
		else {
			// gelijk indien dezelfde sop instance uid's
			return this.getSopInstanceUid()
				.equals(((PresentationState2) compare)
					.getSopInstanceUid());
		}
	}

	/** hash op basis van sop instance uid, zoals equals */
	@Override
	public int hashCode() {
		// Uses the same UID as equals, so equal objects share a hash code as long as the UID does
		// not change while the object is stored in a hashed collection.
		return this.getSopInstanceUid().hashCode();
	}

	/**
	 * vergelijkt op content creation date en daarna time
	 * 
	 * @param obj
	 *            Object
	 * @return int
	 */
	public int compareByCreation(Object obj) {
		// The argument must be a PresentationState2, or the cast throws ClassCastException.
		PresentationState2 latecomer = (PresentationState2) obj;

		// Dates are compared as plain strings. Equal-length year-month-day digit strings sort in
		// time order this way, and an empty date sorts before any non-empty one.
		int compareResult = this.contentCreationDate
			.compareTo(latecomer.contentCreationDate);

		// Time is compared only when the dates are equal, so the date decides first. The result is
		// negative, zero or positive, following String.compareTo.
		if(compareResult == 0) {
			compareResult = this.contentCreationTime
				.compareTo(latecomer.contentCreationTime);
		}

		return compareResult;
	}

	/** OverlayVisitor interface methodes */

	/**
	 * drawTopLeft
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawTopLeft(DicomImage mimic) {

		// lut opnieuw laden
		if(mimic.getImageType() >= 1)
			mimic.reloadLut();

	}

	/**
	 * drawTopRight
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawTopRight(DicomImage mimic) {
	}

	/**
	 * drawBottomLeft
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawBottomLeft(DicomImage mimic) {
	}

	/**
	 * drawBottomRight
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawBottomRight(DicomImage mimic) {
	}

	/**
	 * drawCenter
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawCenter(DicomImage mimic) {
	}

	/**
	 * drawPatientInfo
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawPatientInfo(DicomImage mimic) {
	}

	/**
	 * drawStudyInfo
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawStudyInfo(DicomImage mimic) {
	}

	/**
	 * drawSeriesInfo
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawSeriesInfo(DicomImage mimic) {
	}

	/**
	 * drawImageInfo
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawImageInfo(DicomImage mimic) {
	}

	/**
	 * drawWindowInfo
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawWindowInfo(DicomImage mimic) {
	}

	/**
	 * drawZoomInfo
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawZoomInfo(DicomImage mimic) {
	}

	/**
	 * drawAnnotations
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawAnnotations(DicomImage mimic) {
	}

	/**
	 * drawScale
	 * 
	 * @param mimic
	 *            DicomImage
	 */
	@Override
	public void drawScale(DicomImage mimic) {
	}

	/**
	 * blendImages
	 * 
	 * @param initial
	 *            RenderedImage
	 * @param transparent
	 *            RenderedImage
	 */
	@Override
	public void blendImages(RenderedImage initial,
		RenderedImage transparent) {
	}
}
