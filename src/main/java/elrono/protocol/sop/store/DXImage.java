/*
 * Holds the attribute values of one digital X-ray image as fields and writes them into a DataSet
 * as typed DICOM elements. Callers set values through the setters and then call fillDataSet. That
 * method stamps the current date and time into the instance creation fields, copies the data set's
 * transfer syntax mode into every element, and inserts one element per attribute, ending with the
 * pixel data. The SOP class and instance UIDs returned by the getters are the same strings written
 * into the data set, so main passes them to writeFileMetaInformation after filling. main builds a
 * uniform 1000 by 1000 16-bit test image this way and saves it to a file.
 */
package elrono.protocol.sop.store;

import java.util.Calendar;
import java.util.GregorianCalendar;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.ShortStringElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.DicomShortElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.util.NumberFormatter;

/**
 * Fields are protected and preset for a single-sample, 16-bit unsigned monochrome image, so an
 * object with only its identifying fields set still yields a full set of pixel description
 * elements; nothing is checked until the elements are built.
 */
public class DXImage
{
  /**
   * Besides being written to (0008,0005), this value is passed through setCharacterSet to every
   * SH, LO and PN element that fillDataSet builds.
   */
  protected String specificCharacterSet = "ISO_IR 192";                //(0008,0005) CS (UTF-8)

  /**
   * The Java literal holds a single backslash, the DICOM separator between values, so this one
   * string carries two values.
   */
  protected String imageType = "ORIGINAL\\PRIMARY";                    //(0008,0008) CS [ORIGINAL/PRIMARY]

  /**
   * Both creation fields are overwritten from the system clock each time fillDataSet runs, so
   * anything assigned beforehand is discarded; a call at 09:07:03 stores "090703" as the time.
   */
  protected String instanceCreationDate = "";                          //(0008,0012) DA {DATE} (generated in fillDataSet)
  protected String instanceCreationTime = "";                          //(0008,0013) TM {TIME} (generated in fillDataSet)
  protected String instanceComments = "";
  protected String instanceNumber = "1";                               //(0020,0013) IS {NUMBER}
  protected String acquisitionNumber = "1";                            //(0020,0012) IS {NUMBER}
  /**
   * Stays empty until setSopInstanceUid is called; main assigns a generated UID, and
   * getSopInstanceUid returns the same string for the file meta information.
   */
  protected String sopInstanceUid = "";                                //(0008,0018) UI {UID}
  /**
   * No setter exists for this field, so images built through the public methods always carry this
   * class UID; getSopClassUid hands it to the file meta information.
   */
  protected String sopClassUid = "1.2.840.10008.5.1.4.1.1.1.1";        //(0008,0016) UI {UID}
  protected String annotationText = "";
  protected String presentationIntentType = "FOR PRESENTATION";

  protected String operatorsName = "";                                 //(0008,1070) PN
  protected String contentDate = "";                                   //(0008,0023) DA
  protected String contentTime = "";                                   //(0008,0033) TM
  protected String studyDate = "";                                     //(0008,0020) DA
  protected String studyTime = "";                                     //(0008,0030) TM
  protected String studyDescription = "";                              //(0008,1030) LO
  protected String accessionNumber = "";                               //(0008,0050) SH
  protected String modality = "DX";                                    //(0008,0060) CS
  protected String manufacturer = "Acme Imaging";                      //(0008,0070) LO
  protected String institutionName = "";                               //(0008,0080) LO
  protected String referringPhysicianName = "";                        //(0008,0090) PN
  protected String patientName = "";                                   //(0010,0010) PN
  protected String patientId = "";                                     //(0010,0020) LO
  /**
   * No setter assigns this field, so with its empty default the conditional block in fillDataSet
   * leaves (0010,0021) out.
   */
  protected String issuerOfPatientId = "";                             //(0010,0021) LO
  protected String patientBirthDate = "";                              //(0010,0030) DA {DATE}
  protected String patientSex = "";                                    //(0010,0040) CS
  protected String studyInstanceUid = "";                              //(0020,000D) UI {UID}
  protected String seriesInstanceUid = "";                             //(0020,000E) UI {UID}
  protected String studyId = "";                                       //(0020,0010) SH
  protected String seriesDate = "";                                    //(0008,0021) DA
  protected String seriesTime = "";
  protected String seriesNumber = "";                                  //(0020,0011) IS
  protected String seriesDescription = "";                             //(0008,103E) LO
  protected String bodyPartExamined = "";                              //(0018,0015) CS

  protected double sliceThickness = 0.0;
  protected String protocolName = "";

  protected int frameCount = 0;
  protected int numberOfImages = 0;
  protected int rotationAngle = 0;
  /**
   * X is written first and Y second in the backslash-joined (0018,1164) string; with the defaults
   * the value becomes "1.0\1.0".
   */
  protected double imagerPixelSpacingX = 1.0;                          //(0018,1164) DS {ROW SPACING}
  protected double imagerPixelSpacingY = 1.0;                          //(0018,1164) DS {COLUMN SPACING}
  /**
   * Joined the same way into (0028,0030); main sets both spacing pairs to 0.138, giving
   * "0.138\0.138" for each.
   */
  protected double pixelSpacingX = 1.0;                                //(0028,0030) DS {ROW SPACING}
  protected double pixelSpacingY = 1.0;                                //(0028,0030) DS {COLUMN SPACING}
  protected int frameOffset = 0;
  protected String detectorType = "";                                  //(0018,7004) CS
  protected String imageLaterality = "";                               //(0020,0062) CS

  protected int samplesPerPixel = 1;                                   //(0028,0002) US {NUMBER}
  protected String photometricInterpretation = "MONOCHROME2";          //(0028,0004) CS {MONOCHROME1/MONOCHROME2/PALETTECOLOR}
  /**
   * Rows and columns default to 0, so they must be set before fillDataSet to describe a real
   * image; each is wrapped in a one-element int array for its US element.
   */
  protected int rows = 0;                                              //(0028,0010) US {NUMBER}
  protected int columns = 0;                                           //(0028,0011) US {NUMBER}
  /**
   * Keeping highBit at bitsStored - 1 and the pixel array at rows * columns * bitsAllocated / 8
   * bytes is left to the caller; the defaults give 16, 16 and 15.
   */
  protected int bitsAllocated = 16;                                    //(0028,0100) US {NUMBER}
  protected int bitsStored = 16;                                       //(0028,0101) US {NUMBER}
  protected int highBit = 15;                                          //(0028,0102) US {NUMBER}
  protected int pixelRepresentation = 0;                               //(0028,0103) US {0/1}
  /**
   * Center 32768 with width 65535 spans about 0.5 to 65535.5, the whole unsigned 16-bit range, so
   * the default window covers every stored value.
   */
  protected double windowCenter = 32768.0;                             //(0028,1050) DS
  protected double windowWidth = 65535.0;                              //(0028,1051) DS
  /**
   * Intercept 0 and slope 1 leave stored values unchanged under output = slope * stored +
   * intercept; stored 25700 stays 25700.
   */
  protected double rescaleIntercept = 0.0;                             //(0028,1052) DS
  protected double rescaleSlope = 1.0;                                 //(0028,1053) DS
  protected String rescaleType = "US";                                 //(0028,1054) LO [US/HU/mGy]
  protected String burnedInAnnotation = "NO";                          //(0028,0301) CS [YES/NO]
  protected String pixelIntensityRelationship = "LIN";                 //(0028,1040) CS [LIN/LOG]
  /**
   * Held as an int but written as an SS element, so only values from -32768 to 32767 are written
   * unchanged.
   */
  protected int smallestImagePixelValue = -1;                          //(0028,1041) SS
  protected String lossyImageCompression = "00";                       //(0028,2110) CS
  protected String lossyImageCompressionMethod = "";                   //(0028,2114) CS
  protected String presentationLutShape = "IDENTITY";                  //(2050,0020) CS [IDENTITY/INVERSE]

  /**
   * Null until setPixelData stores the caller's array; the field keeps that reference, so later
   * changes to the array reach the next fillDataSet call.
   */
  protected byte[] pixelData = null;                                   //(7FE0,0010) OW



  /**
   * Fills specified DataSet with DICOM elements of current DXImage object.
   *
   */
  public void fillDataSet(DataSet dataSet)
  {
    // The clock is read once so every date and time part comes from the same instant;
    // Calendar.MONTH is zero-based, hence the + 1, and each part is zero-padded, so month index 2
    // and day 5 become "03" and "05".
    Calendar calendar = GregorianCalendar.getInstance();
    String creationDate = "";
    creationDate += NumberFormatter.toPaddedString(calendar.get(Calendar.YEAR), 4);
    creationDate += NumberFormatter.toPaddedString(calendar.get(Calendar.MONTH) + 1, 2);
    creationDate += NumberFormatter.toPaddedString(calendar.get(Calendar.DAY_OF_MONTH), 2);
    // HOUR_OF_DAY runs 0-23, so 9:07:03 PM becomes "210703"; the string stops at whole seconds.
    String creationTime = "";
    creationTime += NumberFormatter.toPaddedString(calendar.get(Calendar.HOUR_OF_DAY), 2);
    creationTime += NumberFormatter.toPaddedString(calendar.get(Calendar.MINUTE), 2);
    creationTime += NumberFormatter.toPaddedString(calendar.get(Calendar.SECOND), 2);

    // Every element below follows the same steps: create it, set its tag and value, copy the data
    // set's transfer syntax mode, and insert it. Because the mode is read from dataSet each time,
    // it must be set on the data set before this method runs. Locals reuse the field names, so the
    // fields are reached through this.
    CodeStringElement specificCharacterSet = new CodeStringElement();
    specificCharacterSet.setTag("0008,0005");
    specificCharacterSet.setValue(this.specificCharacterSet);
    specificCharacterSet.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    // Insert calls run in ascending group and element order throughout this method, from
    // (0008,0005) to the pixel data at (7FE0,0010).
    dataSet.insertElement(specificCharacterSet);

    CodeStringElement imageType = new CodeStringElement();
    imageType.setTag("0008,0008");
    imageType.setValue(this.imageType);
    imageType.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(imageType);

    // This assignment must stay above the same-named local declared next: here the bare name still
    // means the String field, but after that declaration it means the DateFormatter, so moving the
    // line down would not compile.
    instanceCreationDate = creationDate;
    DateFormatter instanceCreationDate = new DateFormatter();
    instanceCreationDate.setTag("0008,0012");
    instanceCreationDate.setValue(this.instanceCreationDate);
    instanceCreationDate.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(instanceCreationDate);

    // Same shadowing order as the creation date: the field is updated before the local
    // TimeFormatter hides it, and setValue reads it back through this.
    instanceCreationTime = creationTime;
    TimeFormatter instanceCreationTime = new TimeFormatter();
    instanceCreationTime.setTag("0008,0013");
    instanceCreationTime.setValue(this.instanceCreationTime);
    instanceCreationTime.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(instanceCreationTime);

    // The creator UID has no field in this class; it is fetched from the AppSettings singleton on
    // every call.
    UidValue instanceCreatorUid = new UidValue();
    instanceCreatorUid.setTag("0008,0014");
    instanceCreatorUid.setValue(AppSettings.getInstance().getInstanceCreatorUid());
    instanceCreatorUid.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(instanceCreatorUid);

    UidValue sopClassUid = new UidValue();
    sopClassUid.setTag("0008,0016");
    sopClassUid.setValue(this.sopClassUid);
    sopClassUid.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(sopClassUid);

    UidValue sopInstanceUid = new UidValue();
    sopInstanceUid.setTag("0008,0018");
    sopInstanceUid.setValue(this.sopInstanceUid);
    sopInstanceUid.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(sopInstanceUid);

    // Dates and times are copied unchanged from the setters, so callers must already supply them
    // as DA and TM text, as main does with its own clock reading.
    DateFormatter studyDate = new DateFormatter();
    studyDate.setTag("0008,0020");
    studyDate.setValue(this.studyDate);
    studyDate.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(studyDate);

    DateFormatter seriesDate = new DateFormatter();
    seriesDate.setTag("0008,0021");
    seriesDate.setValue(this.seriesDate);
    seriesDate.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(seriesDate);

    DateFormatter contentDate = new DateFormatter();
    contentDate.setTag("0008,0023");
    contentDate.setValue(this.contentDate);
    contentDate.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(contentDate);

    TimeFormatter studyTime = new TimeFormatter();
    studyTime.setTag("0008,0030");
    studyTime.setValue(this.studyTime);
    studyTime.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(studyTime);

    TimeFormatter contentTime = new TimeFormatter();
    contentTime.setTag("0008,0033");
    contentTime.setValue(this.contentTime);
    contentTime.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(contentTime);


    // Every SH, LO and PN element in this method gets the specific character set before insertion,
    // and no CS, DA, TM, UI, IS or DS element does.
    ShortStringElement accessionNumber = new ShortStringElement();
    accessionNumber.setTag("0008,0050");
    accessionNumber.setCharacterSet(this.specificCharacterSet);
    accessionNumber.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    accessionNumber.setValue(this.accessionNumber);
    dataSet.insertElement(accessionNumber);

    CodeStringElement modality = new CodeStringElement();
    modality.setTag("0008,0060");
    modality.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    modality.setValue(this.modality);
    dataSet.insertElement(modality);

    LongStringElement manufacturer = new LongStringElement();
    manufacturer.setTag("0008,0070");
    manufacturer.setCharacterSet(this.specificCharacterSet);
    manufacturer.setValue(this.manufacturer);
    manufacturer.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(manufacturer);

    LongStringElement institutionName = new LongStringElement();
    institutionName.setTag("0008,0080");
    institutionName.setCharacterSet(this.specificCharacterSet);
    institutionName.setValue(this.institutionName);
    institutionName.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(institutionName);

    PersonNameElement referringPhysicianName = new PersonNameElement();
    referringPhysicianName.setTag("0008,0090");
    referringPhysicianName.setCharacterSet(this.specificCharacterSet);
    referringPhysicianName.setValue(this.referringPhysicianName);
    referringPhysicianName.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(referringPhysicianName);

    LongStringElement studyDescription = new LongStringElement();
    studyDescription.setTag("0008,1030");
    studyDescription.setCharacterSet(this.specificCharacterSet);
    studyDescription.setValue(this.studyDescription);
    studyDescription.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(studyDescription);

    LongStringElement seriesDescription = new LongStringElement();
    seriesDescription.setTag("0008,103E");
    seriesDescription.setCharacterSet(this.specificCharacterSet);
    seriesDescription.setValue(this.seriesDescription);
    seriesDescription.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(seriesDescription);

    PersonNameElement operatorsName = new PersonNameElement();
    operatorsName.setTag("0008,1070");
    operatorsName.setCharacterSet(this.specificCharacterSet);
    operatorsName.setValue(this.operatorsName);
    operatorsName.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(operatorsName);

    // An empty sequence: value length 0 and no items, so the attribute is present but carries
    // nothing.
    SequenceElement anatomicRegionSequence = new SequenceElement();
    anatomicRegionSequence.setTag("0008,2218");
    anatomicRegionSequence.setValueLength(0);
    anatomicRegionSequence.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(anatomicRegionSequence);




    PersonNameElement patientName = new PersonNameElement();
    patientName.setTag("0010,0010");
    patientName.setCharacterSet(this.specificCharacterSet);
    patientName.setValue(this.patientName);
    patientName.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(patientName);

    LongStringElement patientId = new LongStringElement();
    patientId.setTag("0010,0020");
    patientId.setCharacterSet(this.specificCharacterSet);
    patientId.setValue(this.patientId);
    patientId.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(patientId);

    // The condition reads the field because the same-named local is declared only inside the
    // block; this is the one element in the method that can be left out.
    if (issuerOfPatientId != null && !(issuerOfPatientId.isEmpty()))
    {
      LongStringElement issuerOfPatientId = new LongStringElement();
      issuerOfPatientId.setTag("0010,0021");
      issuerOfPatientId.setCharacterSet(this.specificCharacterSet);
      issuerOfPatientId.setValue(this.issuerOfPatientId);
      issuerOfPatientId.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
      dataSet.insertElement(issuerOfPatientId);
    }

    DateFormatter patientBirthDate = new DateFormatter();
    patientBirthDate.setTag("0010,0030");
    patientBirthDate.setValue(this.patientBirthDate);
    patientBirthDate.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(patientBirthDate);

    CodeStringElement patientSex = new CodeStringElement();
    patientSex.setTag("0010,0040");
    patientSex.setValue(this.patientSex);
    patientSex.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(patientSex);

    CodeStringElement bodyPartExamined = new CodeStringElement();
    bodyPartExamined.setTag("0018,0015");
    bodyPartExamined.setValue(this.bodyPartExamined);
    bodyPartExamined.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(bodyPartExamined);

    // Java's default double-to-string conversion is used here, so 0.138 prints as "0.138", but
    // magnitudes of 10^7 or more would print in exponent form such as "1.0E7".
    DecimalStringElement imagerPixelSpacing = new DecimalStringElement();
    imagerPixelSpacing.setTag("0018,1164");
    imagerPixelSpacing.setValue(imagerPixelSpacingX + "\\" + imagerPixelSpacingY);
    imagerPixelSpacing.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(imagerPixelSpacing);

    CodeStringElement detectorType = new CodeStringElement();
    detectorType.setTag("0018,7004");
    detectorType.setValue(this.detectorType);
    detectorType.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(detectorType);

    UidValue studyInstanceUid = new UidValue();
    studyInstanceUid.setTag("0020,000D");
    studyInstanceUid.setValue(this.studyInstanceUid);
    studyInstanceUid.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(studyInstanceUid);

    UidValue seriesInstanceUid = new UidValue();
    seriesInstanceUid.setTag("0020,000E");
    seriesInstanceUid.setValue(this.seriesInstanceUid);
    seriesInstanceUid.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(seriesInstanceUid);

    ShortStringElement studyId = new ShortStringElement();
    studyId.setTag("0020,0010");
    studyId.setCharacterSet(this.specificCharacterSet);
    studyId.setValue(this.studyId);
    studyId.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(studyId);

    // IS values are copied as strings from the fields; seriesNumber defaults to empty, while
    // acquisitionNumber and instanceNumber default to "1".
    IntegerStringElement seriesNumber = new IntegerStringElement();
    seriesNumber.setTag("0020,0011");
    seriesNumber.setValue(this.seriesNumber);
    seriesNumber.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(seriesNumber);

    IntegerStringElement acquisitionNumber = new IntegerStringElement();
    acquisitionNumber.setTag("0020,0012");
    acquisitionNumber.setValue(this.acquisitionNumber);
    acquisitionNumber.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(acquisitionNumber);

    IntegerStringElement instanceNumber = new IntegerStringElement();
    instanceNumber.setTag("0020,0013");
    instanceNumber.setValue(this.instanceNumber);
    instanceNumber.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(instanceNumber);

    CodeStringElement imageLaterality = new CodeStringElement();
    imageLaterality.setTag("0020,0062");
    imageLaterality.setValue(this.imageLaterality);
    imageLaterality.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(imageLaterality);

    // US elements take an int array, and each attribute here has exactly one value, so each call
    // builds a one-element array from the field.
    UnsignedShortElement samplesPerPixel = new UnsignedShortElement();
    samplesPerPixel.setTag("0028,0002");
    samplesPerPixel.setValues(new int[] { this.samplesPerPixel });
    samplesPerPixel.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(samplesPerPixel);

    CodeStringElement photometricInterpretation = new CodeStringElement();
    photometricInterpretation.setTag("0028,0004");
    photometricInterpretation.setValue(this.photometricInterpretation);
    photometricInterpretation.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(photometricInterpretation);

    UnsignedShortElement rows = new UnsignedShortElement();
    rows.setTag("0028,0010");
    rows.setValues(new int[] { this.rows });
    rows.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(rows);

    UnsignedShortElement columns = new UnsignedShortElement();
    columns.setTag("0028,0011");
    columns.setValues(new int[] { this.columns });
    columns.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(columns);

    DecimalStringElement pixelSpacing = new DecimalStringElement();
    pixelSpacing.setTag("0028,0030");
    pixelSpacing.setValue(pixelSpacingX + "\\" + pixelSpacingY);
    pixelSpacing.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(pixelSpacing);

    UnsignedShortElement bitsAllocated = new UnsignedShortElement();
    bitsAllocated.setTag("0028,0100");
    bitsAllocated.setValues(new int[] { this.bitsAllocated });
    bitsAllocated.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(bitsAllocated);

    UnsignedShortElement bitsStored = new UnsignedShortElement();
    bitsStored.setTag("0028,0101");
    bitsStored.setValues(new int[] { this.bitsStored });
    bitsStored.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(bitsStored);

    UnsignedShortElement highBit = new UnsignedShortElement();
    highBit.setTag("0028,0102");
    highBit.setValues(new int[] { this.highBit });
    highBit.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(highBit);

    UnsignedShortElement pixelRepresentation = new UnsignedShortElement();
    pixelRepresentation.setTag("0028,0103");
    pixelRepresentation.setValues(new int[] { this.pixelRepresentation });
    pixelRepresentation.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(pixelRepresentation);

    CodeStringElement burnedInAnnotation = new CodeStringElement();
    burnedInAnnotation.setTag("0028,0301");
    burnedInAnnotation.setValue(this.burnedInAnnotation);
    burnedInAnnotation.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(burnedInAnnotation);

    CodeStringElement pixelIntensityRelationship = new CodeStringElement();
    pixelIntensityRelationship.setTag("0028,1040");
    pixelIntensityRelationship.setValue(this.pixelIntensityRelationship);
    pixelIntensityRelationship.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(pixelIntensityRelationship);

    // The narrowing cast keeps only the low 16 bits: -1 stays -1, while 40000 would be written as
    // -25536.
    DicomShortElement smallestImagePixelValue = new DicomShortElement();
    smallestImagePixelValue.setTag("0028,1041");
    smallestImagePixelValue.setValues(new short[] { (short)this.smallestImagePixelValue });
    smallestImagePixelValue.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(smallestImagePixelValue);

    // DS values are built by concatenating the double onto "", so the default 32768.0 is written
    // as "32768.0".
    DecimalStringElement windowCenter = new DecimalStringElement();
    windowCenter.setTag("0028,1050");
    windowCenter.setValue("" + this.windowCenter);
    windowCenter.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(windowCenter);

    DecimalStringElement windowWidth = new DecimalStringElement();
    windowWidth.setTag("0028,1051");
    windowWidth.setValue("" + this.windowWidth);
    windowWidth.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(windowWidth);

    DecimalStringElement rescaleIntercept = new DecimalStringElement();
    rescaleIntercept.setTag("0028,1052");
    rescaleIntercept.setValue("" + this.rescaleIntercept);
    rescaleIntercept.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(rescaleIntercept);

    DecimalStringElement rescaleSlope = new DecimalStringElement();
    rescaleSlope.setTag("0028,1053");
    rescaleSlope.setValue("" + this.rescaleSlope);
    rescaleSlope.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(rescaleSlope);

    // rescaleType has no setter, so through the public methods it stays "US"; as an LO element it
    // also receives the character set.
    LongStringElement rescaleType = new LongStringElement();
    rescaleType.setTag("0028,1054");
    rescaleType.setCharacterSet(this.specificCharacterSet);
    rescaleType.setValue(this.rescaleType);
    rescaleType.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(rescaleType);

    CodeStringElement lossyImageCompression = new CodeStringElement();
    lossyImageCompression.setTag("0028,2110");
    lossyImageCompression.setValue(this.lossyImageCompression);
    lossyImageCompression.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(lossyImageCompression);

    // The method element is inserted even while it is empty, which it is together with the default
    // "00" compression flag.
    CodeStringElement lossyImageCompressionMethod = new CodeStringElement();
    lossyImageCompressionMethod.setTag("0028,2114");
    lossyImageCompressionMethod.setValue(this.lossyImageCompressionMethod);
    lossyImageCompressionMethod.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(lossyImageCompressionMethod);

    // A second empty sequence, built the same way as (0008,2218).
    SequenceElement acquisitionContextSequence = new SequenceElement();
    acquisitionContextSequence.setTag("0040,0555");
    acquisitionContextSequence.setValueLength(0);
    acquisitionContextSequence.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(acquisitionContextSequence);

    CodeStringElement presentationLutShape = new CodeStringElement();
    presentationLutShape.setTag("2050,0020");
    presentationLutShape.setValue(this.presentationLutShape);
    presentationLutShape.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(presentationLutShape);

    // Pixel data goes last, matching its highest tag. The stored array reference is passed with
    // the second argument fixed at false, and it is null if setPixelData was never called.
    OtherWordElement pixelData = new OtherWordElement();
    pixelData.setTag("7FE0,0010");
    pixelData.setBytes(this.pixelData, false);
    pixelData.setTransferSyntaxMode(dataSet.getTransferSyntaxMode());
    dataSet.insertElement(pixelData);
  }

  /**
   * Returns the value last given to setSopInstanceUid, which is also the string written to
   * (0008,0018).
   */
  public String getSopInstanceUid()
  {
    return sopInstanceUid;
  }

  public String getSopClassUid()
  {
    return sopClassUid;
  }

  /**
   * Every setter below only stores its argument, with no formatting or checking. fillDataSet reads
   * the fields when it runs, so a setter called afterwards does not change an already filled data
   * set.
   */
  public void setInstanceNumber(String instanceNumber)
  {
    this.instanceNumber = instanceNumber;
  }

  public void setAcquisitionNumber(String aAcquisitionNumber)
  {
    acquisitionNumber = aAcquisitionNumber;
  }

  public void setSopInstanceUid(String sopInstanceUid)
  {
    this.sopInstanceUid = sopInstanceUid;
  }

  public void setOperatorsName(String operatorsName)
  {
    this.operatorsName = operatorsName;
  }

  public void setContentDate(String contentDate)
  {
    this.contentDate = contentDate;
  }

  public void setContentTime(String contentTime)
  {
    this.contentTime = contentTime;
  }

  public void setStudyDate(String studyDate)
  {
    this.studyDate = studyDate;
  }

  public void setStudyTime(String studyTime)
  {
    this.studyTime = studyTime;
  }

  public void setStudyDescription(String studyDescription)
  {
    this.studyDescription = studyDescription;
  }

  public void setAccessionNumber(String accessionNumber)
  {
    this.accessionNumber = accessionNumber;
  }

  public void setModality(String modality)
  {
    this.modality = modality;
  }

  public void setManufacturer(String manufacturer)
  {
    this.manufacturer = manufacturer;
  }

  public void setReferringPhysicianName(String referringPhysicianName)
  {
    this.referringPhysicianName = referringPhysicianName;
  }

  public void setPatientName(String patientName)
  {
    this.patientName = patientName;
  }

  public void setPatientId(String patientId)
  {
    this.patientId = patientId;
  }

  public void setPatientBirthDate(String patientBirthDate)
  {
    this.patientBirthDate = patientBirthDate;
  }

  public void setPatientSex(String patientSex)
  {
    this.patientSex = patientSex;
  }

  public void setStudyInstanceUid(String studyInstanceUid)
  {
    this.studyInstanceUid = studyInstanceUid;
  }

  public void setSeriesInstanceUid(String seriesInstanceUid)
  {
    this.seriesInstanceUid = seriesInstanceUid;
  }

  public void setStudyId(String studyId)
  {
    this.studyId = studyId;
  }

  public void setSeriesDate(String seriesDate)
  {
    this.seriesDate = seriesDate;
  }

  public void setSeriesTime(String seriesTime)
  {
    this.seriesTime = seriesTime;
  }

  public void setSeriesNumber(String seriesNumber)
  {
    this.seriesNumber = seriesNumber;
  }

  public void setSeriesDescription(String seriesDescription)
  {
    this.seriesDescription = seriesDescription;
  }

  public void setImagerPixelSpacingX(double imagerPixelSpacingX)
  {
    this.imagerPixelSpacingX = imagerPixelSpacingX;
  }

  public void setImagerPixelSpacingY(double imagerPixelSpacingY)
  {
    this.imagerPixelSpacingY = imagerPixelSpacingY;
  }

  public void setPixelSpacingX(double pixelSpacingX)
  {
    this.pixelSpacingX = pixelSpacingX;
  }

  public void setPixelSpacingY(double pixelSpacingY)
  {
    this.pixelSpacingY = pixelSpacingY;
  }

  public void setSamplesPerPixel(int samplesPerPixel)
  {
    this.samplesPerPixel = samplesPerPixel;
  }

  public void setPhotometricInterpretation(String photometricInterpretation)
  {
    this.photometricInterpretation = photometricInterpretation;
  }

  public void setRows(int rows)
  {
    this.rows = rows;
  }

  public void setColumns(int columns)
  {
    this.columns = columns;
  }

  public void setBitsAllocated(int bitsAllocated)
  {
    this.bitsAllocated = bitsAllocated;
  }

  public void setBitsStored(int bitsStored)
  {
    this.bitsStored = bitsStored;
  }

  public void setHighBit(int highBit)
  {
    this.highBit = highBit;
  }

  public void setPixelRepresentation(int pixelRepresentation)
  {
    this.pixelRepresentation = pixelRepresentation;
  }

  public void setWindowCenter(double windowCenter)
  {
    this.windowCenter = windowCenter;
  }

  public void setWindowWidth(double windowWidth)
  {
    this.windowWidth = windowWidth;
  }

  public void setRescaleIntercept(double rescaleIntercept)
  {
    this.rescaleIntercept = rescaleIntercept;
  }

  public void setRescaleSlope(double rescaleSlope)
  {
    this.rescaleSlope = rescaleSlope;
  }

  /**
   * Stores the reference, not a copy; for 16-bit samples the array should hold rows * columns * 2
   * bytes.
   */
  public void setPixelData(byte[] pixelData)
  {
    this.pixelData = pixelData;
  }



  /**
   * Builds a sample image with generated UIDs and the current date and time, encodes it, adds file
   * meta information and saves it. Any Throwable, including Errors, is printed and main returns
   * normally.
   */
  public static void main(String[] args)
  {
    try
    {
      System.out.println("Starting to encode test DX image...");

      // Same formatting as fillDataSet but from a separate clock reading, so the study, series and
      // content timestamps can differ from the instance creation ones if the two readings fall in
      // different seconds.
      Calendar calendar = GregorianCalendar.getInstance();
      String creationDate = "";
      creationDate += NumberFormatter.toPaddedString(calendar.get(Calendar.YEAR), 4);
      creationDate += NumberFormatter.toPaddedString(calendar.get(Calendar.MONTH) + 1, 2);
      creationDate += NumberFormatter.toPaddedString(calendar.get(Calendar.DAY_OF_MONTH), 2);
      String creationTime = "";
      creationTime += NumberFormatter.toPaddedString(calendar.get(Calendar.HOUR_OF_DAY), 2);
      creationTime += NumberFormatter.toPaddedString(calendar.get(Calendar.MINUTE), 2);
      creationTime += NumberFormatter.toPaddedString(calendar.get(Calendar.SECOND), 2);

      DXImage dxImage = new DXImage();

      dxImage.setPatientName("TestCognome^TestNome");
      dxImage.setPatientId("TestPID_0001");
      dxImage.setPatientSex("M");
      dxImage.setPatientBirthDate("19761023");
      // The study, series and instance UIDs each come from a separate generateUid call.
      dxImage.setStudyInstanceUid(UidValue.generateUid());
      dxImage.setStudyDescription("Radiografia Torace");
      dxImage.setStudyDate(creationDate);
      dxImage.setStudyTime(creationTime);
      dxImage.setStudyId("TestStudyID_0001");
      dxImage.setAccessionNumber("TestAccNum_0001");
      dxImage.setModality("DX");
      dxImage.setManufacturer("Sample Radiology Systems");
      dxImage.setReferringPhysicianName("RefPhysCognome^RefPhysNome");
      dxImage.setOperatorsName("OperatorsCognome^OperatorsNome");
      dxImage.setSeriesInstanceUid(UidValue.generateUid());
      dxImage.setSeriesDescription("Proiezione AP");
      dxImage.setSeriesNumber("1");
      dxImage.setSeriesDate(creationDate);
      dxImage.setSeriesTime(creationTime);
      dxImage.setContentDate(creationDate);
      dxImage.setContentTime(creationTime);
      dxImage.setImagerPixelSpacingX(0.138);
      dxImage.setImagerPixelSpacingY(0.138);
      dxImage.setPixelSpacingX(0.138);
      dxImage.setPixelSpacingY(0.138);
      dxImage.setInstanceNumber("1");
      dxImage.setAcquisitionNumber("1");
      dxImage.setSopInstanceUid(UidValue.generateUid());
      dxImage.setSamplesPerPixel(1);
      dxImage.setPhotometricInterpretation("MONOCHROME2");
      // 1000 by 1000 with 16 bits allocated needs 1000 * 1000 * 2 = 2,000,000 bytes, which is the
      // size of the array built below.
      dxImage.setColumns(1000);
      dxImage.setRows(1000);
      dxImage.setBitsAllocated(16);
      dxImage.setBitsStored(16);
      dxImage.setHighBit(15);
      dxImage.setPixelRepresentation(0);
      // These repeat the field defaults, giving the full 16-bit window and the identity rescale.
      dxImage.setWindowCenter(32768.0);
      dxImage.setWindowWidth(65535.0);
      dxImage.setRescaleIntercept(0.0);
      dxImage.setRescaleSlope(1.0);

      // 1000x1000 pixels of 16 bits, every byte set to 100 (0x64)
      byte[] pixelData = new byte[1000 * 1000 * 2];
      // Both bytes of each sample are equal, so every pixel reads as 0x6464 = 25700 whichever byte
      // order the encoder uses.
      for (int i = 0; i < pixelData.length; i++)
      {
        pixelData[i] = (byte)100;
      }
      dxImage.setPixelData(pixelData);

      // Encode X-Ray Image to Data Set
      DataSet dicomDataSet = new DataSet();
      // Set before filling because fillDataSet copies this mode into each element;
      // writeFileMetaInformation then receives the same value.
      dicomDataSet.setTransferSyntaxMode(1);
      dxImage.fillDataSet(dicomDataSet);

      // Write File Meta Information into the Data Set
      dicomDataSet.writeFileMetaInformation(
        AppSettings.getInstance(),
        dxImage.getSopClassUid(),
        dxImage.getSopInstanceUid(),
        dicomDataSet.getTransferSyntaxMode());

      // Save DICOM file
      String fileName = "C:\\Share\\SampleApp\\MyDICOMTest\\TestImage.dcm";
      // saveFile is called only after both the image elements and the file meta information have
      // been added to the data set.
      dicomDataSet.saveFile(fileName);

      System.out.println("Test DX image successfully encoded [" + fileName + "].");
   }
    catch (Throwable e)
    {
      // Failures are only printed here; nothing is rethrown, so callers of main never see the
      // exception.
      e.printStackTrace();
    }
  }
}
