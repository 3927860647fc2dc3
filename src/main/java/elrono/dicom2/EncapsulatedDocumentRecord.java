package elrono.dicom2;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortTextElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A record that represents an Encapsulated Document record in a DICOMDIR
 * file.
 */
public class EncapsulatedDocumentRecord
    extends Record
{

  /** Instance number of the encapsulated document. */
  private String  instanceNumber = "";
  /** Content date of encapsulated document. */
  private String  contentDate = "";
  /** Content time of encapsulated document. */
  private String  contentTime = "";
  /** Document title. */
  private String  documentTitle = "";
  /** Mime Type of the encapsulated document. */
  private String  mimeType = "";



  /**
   * Constructor.
   */
  public EncapsulatedDocumentRecord( DataSet dataSet, ExportContext store,
                                     SequenceItem attributes )
  {
    super( dataSet, store, attributes );
    this.setType( "ENCAP DOC" );
    // Encapsulated documents are always marked, in both constructors.
    this.marked = true;
  }

  /**
   * Construct an encapsulated document that is not read in, but rather
   * constructed from scratch.
   */
  public EncapsulatedDocumentRecord( String instanceNumber,
                                     ExportContext store )
  {
    super( "ENCAP DOC", "", "", "", store );
    this.instanceNumber = instanceNumber;
    this.marked = true;
  }

  /**
   * Read the attributes from the dataset into the member variables of the
   * object.
   * @param dataSet dataset from which to read the attributes.
   */
  public void readDataSet( DataSet dataSet )
  {
    DataElement  element = null;

    // Retrieve the content date
    element = dataSet.getElement( "0008,0023" );
    if ( element != null ) {
      contentDate = element.getValue();
    }

    // Retrieve the content time
    element = dataSet.getElement( "0008,0033" );
    if ( element != null ) {
      contentTime = element.getValue();
    }

    // Retrieve the instance number
    element = dataSet.getElement( "0020,0013" );
    // Values here come from a full dataset rather than the directory item. Any element that is
    // present overwrites the field.
    if ( element != null ) {
      instanceNumber = ( (IntegerStringElement) element ).getValue();
    }

    // Retrieve the document title
    element = dataSet.getElement( "0042,0010" );
    if ( element != null ) {
      documentTitle = element.getValue();
    }

    // Retrieve the MIME type used to process the data
    element = dataSet.getElement( "0042,0012" );
    if ( element != null ) {
      mimeType = element.getValue();
    }
  }

  /**
   * Read the vital signs for the object.
   */
  public void readAttributes()
  {
    DataElement  element = null;

    // Retrieve the content date
    element = attributes.getElement( "0008,0023" );
    if ( element != null ) {
      contentDate = element.getValue();
    }

    // Retrieve the content time
    element = attributes.getElement( "0008,0033" );
    if ( element != null ) {
      contentTime = element.getValue();
    }

    // Retrieve the instance number
    element = attributes.getElement( "0020,0013" );
    if ( element != null ) {
      // The instance number element must be an IntegerStringElement, or the cast throws.
      instanceNumber = ( (IntegerStringElement) element ).getValue();
    }

    // Retrieve the document title
    element = attributes.getElement( "0042,0010" );
    if ( element != null ) {
      documentTitle = element.getValue();
    }

    // Retrieve the MIME type used to process the data
    element = attributes.getElement( "0042,0012" );
    if ( element != null ) {
      mimeType = element.getValue();
    }
  }

  /**
   * Install the attributes of the record into a sequence item, and hand
   * that item to the store, if any.
   * @param mode transfer syntax mode to write with
   * @param position position of the dataset to start writing at
   * @return new position after writing has ended
   */
  public long write( int mode, long position )
  {
    long                   newPosition = position;
    // Each write builds a new item and replaces any attributes read from the directory.
    attributes = new SequenceItem();
    attributes.setMode( mode );

    // Offset of the next record.
    ULDataElement ul_element = new ULDataElement();
    long[]        longs = new long[ 1 ];
    // The offset field holds the offset of the next record, as load stores it.
    longs[ 0 ] = offset;
    ul_element.setMode( mode );
    ul_element.setTag( "0004,1400" );
    ul_element.setValues( longs );

    // Flag that indicates whether the record is still in use.
    UnsignedShortElement us_element = new UnsignedShortElement();
    int[]                ints = new int[ 1 ];
    // The flag is written as 0xFFFF for in use and 0 for deleted, the same values load reads back.
    if ( this.inUse ) {
      ints[ 0 ] = 0xFFFF;
    } else {
      ints[ 0 ] = 0;
    }
    us_element.setTag( "0004,1410" );
    us_element.setMode( mode );
    us_element.setValues( ints );

    // Offset of the first lower-level record.
    ULDataElement ut_element = new ULDataElement();
    long[]        childOffsets = new long[ 1 ];
    childOffsets[ 0 ] = this.childOffset;
    ut_element.setTag( "0004,1420" );
    ut_element.setMode( mode );
    ut_element.setValues( childOffsets );

    // Record type.
    CodeStringElement cs_element = new CodeStringElement();
    cs_element.setTag( "0004,1430" );
    cs_element.setMode( mode );
    cs_element.setValue( type );

    // URL for the record. Write it out as a relative URL.
    CodeStringElement url_element = new CodeStringElement();
    url_element.setTag( "0004,1500" );
    url_element.setMode( mode );
    String baseUrl = "";
    String relativeUrl = url;
    if ( store != null ) {
      baseUrl = store.getBaseUrl();
      // A URL under the base URL is written relative to it, with '/' turned into '\' and leading
      // backslashes dropped. For base "a/b" and url "a/b/DOCS/D1" the value is "DOCS\D1". Other
      // URLs are written as stored.
      if ( ( baseUrl.length() > 0 ) && ( url.startsWith( baseUrl ) ) ) {
        relativeUrl = relativeUrl.substring( baseUrl.length() ).replace( '/',
                                                                         '\\' );
        while ( relativeUrl.startsWith( "\\" ) ) {
          relativeUrl = relativeUrl.substring( 1 );
        }
      }
    }
    url_element.setValue( relativeUrl );

    // Sop Class UID, if any.
    UidValue class_uid_element = new UidValue();
    class_uid_element.setTag( "0004,1510" );
    class_uid_element.setMode( mode );
    class_uid_element.setValue( sopClassUid );

    // Sop Instance UID, if any.
    UidValue instance_uid_element = new UidValue();
    instance_uid_element.setTag( "0004,1511" );
    instance_uid_element.setMode( mode );
    instance_uid_element.setValue( sopInstanceUid );

    // Transfer Syntax UID, if any.
    UidValue tx_uid_element = new UidValue();
    tx_uid_element.setTag( "0004,1512" );
    tx_uid_element.setMode( mode );
    tx_uid_element.setValue( transferSyntaxUid );

    // Add all elements to the attributes.
    attributes.addElement( ul_element );
    attributes.addElement( us_element );
    attributes.addElement( ut_element );
    attributes.addElement( cs_element );
    attributes.addElement( url_element );
    attributes.addElement( class_uid_element );
    attributes.addElement( instance_uid_element );
    attributes.addElement( tx_uid_element );

    // Store the character set to the encapsulated document record.
    cs_element = new CodeStringElement();
    cs_element.setTag( "0008,0005" );
    cs_element.setMode( mode );
    cs_element.setValue( this.specificCharacterSet );
    attributes.addElement( cs_element );

    DateFormatter dateElement = new DateFormatter();
    dateElement.setTag( "0008,0023" );
    dateElement.setMode( mode );
    dateElement.setValue( this.contentDate );

    TimeFormatter timeElement = new TimeFormatter();
    timeElement.setTag( "0008,0033" );
    timeElement.setMode( mode );
    timeElement.setValue( this.contentTime );

    IntegerStringElement instanceNumberElement = null;
    instanceNumberElement = new IntegerStringElement();
    instanceNumberElement.setTag( "0020,0013" );
    instanceNumberElement.setMode( mode );
    instanceNumberElement.setValue( this.instanceNumber );

    SequenceElement seq_element = new SequenceElement();
    seq_element.setTag( "0040,A043" );
    seq_element.setMode( mode );
    // This sequence is written empty, with zero value length.
    seq_element.setValueLength( 0L );

    ShortTextElement document_element = new ShortTextElement();
    document_element.setTag( "0042,0010" );
    // The text elements carry the record's character set, the same value written to 0008,0005
    // above.
    document_element.setCharacterSet( this.specificCharacterSet );
    document_element.setMode( mode );
    document_element.setValue( this.documentTitle );

    LongStringElement string_element = new LongStringElement();
    string_element.setTag( "0042,0012" );
    string_element.setCharacterSet( this.specificCharacterSet );
    string_element.setMode( mode );
    string_element.setValue( this.mimeType );

    // Now add all the new elements to the attributes of the record.
    attributes.addElement( dateElement );
    attributes.addElement( timeElement );
    attributes.addElement( instanceNumberElement );
    attributes.addElement( (DataElement) seq_element );
    attributes.addElement( document_element );
    attributes.addElement( string_element );

    // Serialize the attributes.
    if ( store != null ) {
      store.applyElement( attributes );
    }
    newPosition += attributes.getEncodedLength() - position;
    return newPosition;
  }

  /**
   * Compare two records for order.
   * @param  object to compare to.
   * @return -1 if this document comes before the other, 0 on equality, and
   *         1 otherwise.
   */
  public int compareTo( Object object )
  {
    if ( ! ( object instanceof EncapsulatedDocumentRecord ) ) {
      // Always smaller than something we cannot compare to.
      return -1;
    }

    if ( this.equals( object ) ) {
      // Equally the same, so the same
      return 0;
    }

    EncapsulatedDocumentRecord document = (EncapsulatedDocumentRecord) object;
    int result = 0;

    // First compare on instance number.
    String ourNumber = this.instanceNumber.trim();
    String theirNumber = document.getInstanceNumber().trim();
    if ( ( ourNumber.length() > 0 ) && ( theirNumber.length() > 0 ) ) {
      int ourNum = 0;
      int theirNum = 0;
      try {
        // Numbers are compared as integers, so "10" sorts after "9", where string order would put
        // it first. A number that does not parse counts as 0.
        ourNum = Integer.parseInt( ourNumber );
      } catch (Exception e) {
        result = 0;
      }
      try {
        theirNum = Integer.parseInt( theirNumber );
      } catch (Exception e) {
        result = 0;
      }
      if ( ourNum > theirNum ) {
        result = 1;
      } else if ( ourNum < theirNum ) {
        result = -1;
      }
    } else if ( ( ourNumber.length() == 0 ) && ( theirNumber.length() > 0 ) ) {
      result = -1;
    } else if ( ( theirNumber.length() == 0 ) && ( ourNumber.length() > 0 ) ) {
      result = 1;
    }
    if ( result == 0 ) {
      // Equal numbers, or both numbers missing, fall back to the string order of the SOP Instance
      // UIDs.
      result = this.sopInstanceUid.compareTo( document.getSopInstanceUid() );
    }
    return result;
  }

  /**
   * Indicate whether two encapsulated documents are the same. They are not
   * the same object, but they represent the same encapsulated document.
   * @param object to compare this object to.
   * @return true if the two are the same.
   */
  public boolean equals( Object object )
  {
    if ( ! ( object instanceof EncapsulatedDocumentRecord ) ) {
      return false;
    }
    EncapsulatedDocumentRecord document = (EncapsulatedDocumentRecord) object;
    // Two records match when both instance number and SOP Instance UID match, whatever their
    // selection. The base class compares string forms instead.
    return ( this.instanceNumber + "." +
             this.sopInstanceUid ).equals( document.instanceNumber + "." +
                                           document.sopInstanceUid );
  }

  /**
   * Generate a hashcode value for the document.
   * @return hash code for the encapsulated document.
   */
  public int hashCode()
  {
    return this.sopInstanceUid.hashCode();
  }

  /**
   * Retrieve the record object as its string representation.
   * @return record as a string
   */
  public String toString()
  {
    // A selected record shows as "...", which changes its string form.
    if ( isSelected() ) {
      return "...";
    } else {
      return "Encapsultated Document Record number: " + instanceNumber;
    }
  }

  /**
   * Retrieve the instance number of the document.
   */
  public String getInstanceNumber()
  {
    return instanceNumber;
  }

  /**
   * Retrieve the document title.
   * @return document title
   */
  public String getDocumentTitle()
  {
    return documentTitle;
  }

  /**
   * Set the content date for the record. Notifies listeners if a change
   * occurs.
   * @param contentDate value for the associated field.
   */
  public void setContentDate( String contentDate ) 
  {
    if ( ! StringUtil.areEqual( this.contentDate, contentDate ) ) {
      this.contentDate = contentDate;
      // A content date change is reported through notifyChildRemoved, like the UID setters in
      // Record.
      notifyChildRemoved( this );
    }
  }

  /**
   * Set the content time of day for the record.
   * @param contentTime value for the associated field.
   */
  public void setContentTime( String contentTime ) 
  {
    if ( ! StringUtil.areEqual( this.contentTime, contentTime ) ) {
      // Content time changes are stored without notifying listeners.
      this.contentTime = contentTime;
    }
  }

  /**
   * Write out the record as XML. The
   * method can be overridden by derived classes to add more attributes.
   * @param doc document for which to create a new element
   * @param parentElement element to add the new element to
   */
  public void writeXml( Document doc, Element parentElement )
  {
    XmlUtil.addTextElement( doc, parentElement, "SOPInstanceUID", this.sopInstanceUid );
    XmlUtil.addTextElement( doc, parentElement, "SOPClassUID", this.sopClassUid );
    XmlUtil.addTextElement( doc, parentElement, "TxSyntaxUID", this.transferSyntaxUid );
    XmlUtil.addTextElement( doc, parentElement, "URL", this.url );
    XmlUtil.addTextElement( doc, parentElement, "InstanceNumber", this.instanceNumber );
    XmlUtil.addTextElement( doc, parentElement, "ContentDate", this.contentDate );
    XmlUtil.addTextElement( doc, parentElement, "ContentTime", this.contentTime );
  }

}
