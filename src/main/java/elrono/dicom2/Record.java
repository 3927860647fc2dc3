package elrono.dicom2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The base class for a directory.
 */
public abstract class Record
    implements Cloneable, Comparable
{

  /** Our listeners. */
  protected final ArrayList      listeners = new ArrayList();
  /** Pointer to the previous record. */
  protected Record   previous = null;
  /** Pointer to the next record. */
  protected Record   next = null;
  /** Parent of the record. */
  protected Record   parent = null;
  /** Child records. */
  protected Vector   children = new Vector();
  /** Flag: record is in use. */
  protected boolean  inUse = true;
  /** Flag: is record marked? */
  protected boolean  marked = false;
  /** Default specific character set. */
  protected String   specificCharacterSet = "ISO_IR 100";
  /** Type of directory found in the record. */
  protected String   type = "";
  /** URL for the images in the record. */
  protected String   url = "";
  /** Sop Class UID for the record. */
  protected String   sopClassUid = "";
  /** Sop Instance UID for the record. */
  protected String   sopInstanceUid = "";
  /** Transfer Syntax UID for the referenced object. */
  protected String   transferSyntaxUid = "";
  /** Offset into the dataset of this record. */
  protected long     offset;
  /** Offset into the dataset for the children of this record. */
  protected long     childOffset;
  /** The dataset we're part of. */
  protected DataSet  dataSet = null;
  /** Image store that contains the record. */
  protected ExportContext  store = null;
  /** Hold raw attributes. */
  protected SequenceItem           attributes = null;
  /** Level in the display. */
  protected int      level = 0;
  /** Count on the number of times we've been locked. */
  protected int      lockCount = 0;
  /** Whether this record is selected. */
  protected boolean  selected = false;

  /**
   * Constructor.
   * @param dataSet dataset this record is part of.
   * @param store image store this record is part of.
   * @param attributes attributes for this record.
   */
  public Record( DataSet dataSet, ExportContext store,
                 SequenceItem attributes )
  {
    this.dataSet = dataSet;
    this.store = store;
    this.attributes = attributes;
  }

  /**
   * Constructor that does not require a dataset. Instead, data is provided as
   * arguments to this constructor.
   * @param type type of record to create.
   * @param url URL for the records.
   * @param sopClassUid Sop CLass UID.
   * @param sopInstanceUid Sop Instance UID.
   */
  public Record( String type, String url,
                 String sopClassUid, String sopInstanceUid,
                 ExportContext store )
  {
    this.type = type;
    this.url = url;
    this.sopClassUid = sopClassUid;
    this.sopInstanceUid = sopInstanceUid;
    this.store = store;
  }

  /**
   * Add a listener to this record.
   * @param listener listener to add
   */
  public void addListener( RecordListener listener )
  {
    synchronized( this.listeners ) {
      // Note that we use weak references here, as we don't want listeners that
      // have dropped references to keep existing on our account!
      this.listeners.add( new WeakReference( listener ) );
    }
  }

  /**
   * Remove a listener from this record.
   * @param listener listener to remove
   */
  public void removeListener( RecordListener listener )
  {
    boolean      active = true;
    RecordListener themListener = null;
    WeakReference  reference = null;

    for ( int i = 0; active; ) {
      synchronized( this.listeners ) {
        if ( i < this.listeners.size() ) {
          reference = (WeakReference) this.listeners.get( i );
          themListener = (RecordListener) reference.get();

          // Now see if the listener has undergone garbage collection,
          // and if it's actually the one we're searching for.
          if ( themListener != null ) {
            if ( themListener.equals( listener ) ) {
              this.listeners.remove( i );
              // Only the first matching entry is removed, so a listener added twice must be
              // removed twice.
              active = false;
            }
          } else {
            // The listener has been garbage collected
            this.listeners.remove( i );
            // Removing the cleared entry shifts the next one into slot i. This decrement cancels
            // the increment below so that entry is not skipped.
            i--;
          }
          i++;
        } else {
          active = false;
        }
      }
    }
  }

  /**
   * Notify listeners that a child has been added.
   * @param child new child that has been added
   */
  public void notifyChildAdded( Record child )
  {
    boolean      active = true;
    RecordListener themListener = null;
    WeakReference  reference = null;

    // The index only moves past live listeners. Removing a cleared reference shifts the next entry
    // into the same slot, so the index stays put. The lock is held only while one entry is read.
    for ( int i = 0; active; ) {
      themListener = null;
      synchronized( this.listeners ) {
        if ( i < this.listeners.size() ) {
          reference = (WeakReference) this.listeners.get( i );
          themListener = (RecordListener) reference.get();

          // Now see if the listener has undergone garbage collection,
          // and if it's actually the one we're searching for.
          if ( themListener != null ) {
            i++;
          } else {
            // The listener has been garbage collected
            this.listeners.remove( i );
          }
        } else {
          active = false;
        }
      }
      // The callback runs without holding the list lock, so a listener may add or remove listeners
      // from inside it.
      if ( themListener != null ) {
        themListener.childAdded( child );
      }
    }
  }

  /**
   * Notify listeners that a child has been removed.
   * @param child child that has been removed
   */
  public void notifyChildRemoved( Record child )
  {
    boolean      active = true;
    RecordListener themListener = null;
    WeakReference  reference = null;

    for ( int i = 0; active; ) {
      themListener = null;
      synchronized( this.listeners ) {
        if ( i < this.listeners.size() ) {
          reference = (WeakReference) this.listeners.get( i );
          themListener = (RecordListener) reference.get();

          // Now see if the listener has undergone garbage collection,
          // and if it's actually the one we're searching for.
          if ( themListener != null ) {
            i++;
          } else {
            // The listener has been garbage collected
            this.listeners.remove( i );
          }
        } else {
          active = false;
        }
      }
      if ( themListener != null ) {
        themListener.childRemoved( child );
      }
    }
  }

  /**
   * Notify listeners that a child has been replaced.
   * @param child previously existing child
   * @param newChild child that has replaced the previous one
   */
  public void notifyChildReplaced( Record child, Record newChild )
  {
    boolean      active = true;
    RecordListener themListener = null;
    WeakReference  reference = null;

    for ( int i = 0; active; ) {
      themListener = null;
      synchronized( this.listeners ) {
        if ( i < this.listeners.size() ) {
          reference = (WeakReference) this.listeners.get( i );
          themListener = (RecordListener) reference.get();

          // Now see if the listener has undergone garbage collection,
          // and if it's actually the one we're searching for.
          if ( themListener != null ) {
            i++;
          } else {
            // The listener has been garbage collected
            this.listeners.remove( i );
          }
        } else {
          active = false;
        }
      }
      if ( themListener != null ) {
        themListener.childReplaced( child, newChild );
      }
    }
  }

  /**
   * Notify listeners that a record counter has changed.
   */
  public void notifyCountChanged( Record record )
  {
    boolean      active = true;
    RecordListener themListener = null;
    WeakReference  reference = null;

    for ( int i = 0; active; ) {
      themListener = null;
      synchronized( this.listeners ) {
        if ( i < this.listeners.size() ) {
          reference = (WeakReference) this.listeners.get( i );
          themListener = (RecordListener) reference.get();

          // Now see if the listener has undergone garbage collection,
          // and if it's actually the one we're searching for.
          if ( themListener != null ) {
            i++;
          } else {
            // The listener has been garbage collected
            this.listeners.remove( i );
          }
        } else {
          active = false;
        }
      }
      if ( themListener != null ) {
        themListener.countChanged( record );
      }
    }
  }

  /**
   * Notify listeners that the level of the record has changed.
   */
  public void notifyLevelChanged( Record record )
  {
    boolean      active = true;
    RecordListener themListener = null;
    WeakReference  reference = null;

    for ( int i = 0; active; ) {
      themListener = null;
      synchronized( this.listeners ) {
        if ( i < this.listeners.size() ) {
          reference = (WeakReference) this.listeners.get( i );
          themListener = (RecordListener) reference.get();

          // Now see if the listener has undergone garbage collection,
          // and if it's actually the one we're searching for.
          if ( themListener != null ) {
            i++;
          } else {
            // The listener has been garbage collected
            this.listeners.remove( i );
          }
        } else {
          active = false;
        }
      }
      if ( themListener != null ) {
        themListener.levelChanged( record );
      }
    }
  }

  /**
   * Create a clone.
   */
  protected Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * Create a copy of the record without the attributes. The copy is
   * suitable for comparison with other records using the equals()
   * method.
   * Make sure that it can never become part of the directory hierarchy.
   * @return record copy or null on failure
   */
  public Record copy()
  {
    Record     record = null;

    try {
      // The clone is shallow. Links to the hierarchy, dataset, store and raw attributes are cut so
      // the copy is never part of the directory tree, and it gets a fresh, empty children vector.
      record = (Record) clone();
      record.previous = null;
      record.next = null;
      record.parent = null;
      record.children = new Vector();
      record.dataSet = null;
      record.store = null;
      record.attributes = null;
    } catch( CloneNotSupportedException cnse ) {
      cnse.printStackTrace();
    }
    return record;
  }

  /**
   * Is record marked?
   * @return true or false
   */
  public boolean isMarked()
  {
    return this.marked;
  }

  /**
   * Convert a record to a DataSetList that has but a single, identifying,
   * dataset.
   * @return datasetlist that has a single dataset
   */
  public DataSetList toDataSet()
  {
    DataSet       dataSet = new DataSet( getFullUrl(), true );

    // Create a dataset from ourselves.
    dataSet.setSopClassUid( this.sopClassUid );
    dataSet.setSopInstanceUid( this.sopInstanceUid );
    dataSet.setUserObject( this );

    // Fill in some extra information from our derived classes.
    if ( this instanceof EncapsulatedDocumentRecord ) {
      EncapsulatedDocumentRecord encapDoc = (EncapsulatedDocumentRecord) this;
      dataSet.setInstanceNumber( encapDoc.getInstanceNumber() );
    } else if ( this instanceof ImageNode ) {
      ImageNode  image = (ImageNode) this;
      dataSet.setInstanceNumber( image.getInstanceNumber() );
      dataSet.setFrameCount( image.getNumberOfFrames() );
    } else if ( this instanceof KeyObjectDocumentNode ) {
      KeyObjectDocumentNode keyObject = (KeyObjectDocumentNode) this;
      dataSet.setInstanceNumber( keyObject.getDocumentNumber() );
    } else if ( this instanceof PresentationState ) {
      PresentationState presState = (PresentationState) this;
      dataSet.setInstanceNumber( presState.getInstanceNumber() );
    } else if ( this instanceof RtDose ) {
      RtDose     rtDose = (RtDose) this;
      dataSet.setInstanceNumber( rtDose.getInstanceNumber() );
    } else if ( this instanceof RtPlan ) {
      RtPlan     rtPlan = (RtPlan) this;
      dataSet.setInstanceNumber( rtPlan.getInstanceNumber() );
    } else if ( this instanceof RtStructureSet ) {
      RtStructureSet rtStructSet = (RtStructureSet) this;
      dataSet.setInstanceNumber( rtStructSet.getNumber() );
    } else if ( this instanceof RtTreatRecord ) {
      RtTreatRecord  rtTreatRec = (RtTreatRecord) this;
      dataSet.setInstanceNumber( rtTreatRec.getNumber() );
    } else if ( this instanceof SrDocument ) {
      SrDocument srDocument = (SrDocument) this;
      dataSet.setInstanceNumber( srDocument.getNumber() );
    }

    // Fill in the nice to know elements
    if ( this.getParent() instanceof Series ) {
      Series series = (Series) this.getParent();
      dataSet.setSeriesInstanceUid( series.getSeriesUid() );
      dataSet.setSeriesDescription( series.getSeriesDescription() );
      dataSet.setModality( series.getModality() );
      dataSet.setSeriesNumber( series.getSeriesNumber() );
      if ( series.getParent() instanceof Study ) {
        Study study = (Study) series.getParent();
        dataSet.setStudyInstanceUid( study.getStudyInstanceUid() );
        dataSet.setStudyDate( study.getStudyDate() );
        dataSet.setStudyTime( study.getStudyTime() );
        dataSet.setStudyDescription( study.getStudyDescription() );
        dataSet.setStudyId( study.getStudyId() );
        dataSet.setAccessionNumber( study.getAccessionNumber() );
        dataSet.setReferringPhysician( study.getReferringPhysicianName() );
        dataSet.setAlternateValue( study.getOperatorName() );
        dataSet.setAlternateValue2( study.getInstitutionName() );
        if ( study.getParent() instanceof PatientNode ) {
          PatientNode patient = (PatientNode) study.getParent();
          dataSet.setPatientId( patient.getPatientId() );
          dataSet.setPatientIdIssuer( patient.getIssuerId() );
          dataSet.setPatientName( patient.getPatientName() );
          dataSet.setPatientBirthDate( patient.getBirthDate() );
          dataSet.setPatientSex( patient.getPatientSex() );
        }
      }
    }

    // Create the dataset and return it.
    DataSetList dataSets = new DataSetList();
    dataSets.add( dataSet );
    return dataSets;
  }

  /**
   * Create a record of the appropriate sub-class based on the type found in
   * the directory record.
   * @param dataSet dataset the record is part of
   * @param store image store the record is part of
   * @param attributes item to generate record for
   * @return record generated
   */
  public static Record createRecord( DataSet dataSet, ExportContext store,
                                     SequenceItem attributes )
  {
    String          callerMethod = "";
    Record          node = null;
    DataElement     element = null;
    CodeStringElement typeElement = null;

    // Retrieve the type of record encoded by this item.
    element = attributes.getElement( "0004,1430" );
    // A missing or empty type element, and any type not listed below, yields a StubStudy. Types
    // are matched without regard to case.
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      typeElement = (CodeStringElement) element;
      String recType = typeElement.getValue();
      if ( recType.equalsIgnoreCase( "PATIENT" ) ) {
        node = new PatientNode( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "STUDY" ) ) {
        node = new Study( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "SERIES" ) ) {
        node = new Series( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "IMAGE" ) ) {
        node = new ImageNode( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "PRESENTATION" ) ) {
        node = new PresentationState( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "ENCAP DOC" ) ) {
        node = new EncapsulatedDocumentRecord( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "SR DOCUMENT" ) ) {
        node = new SrDocument( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "RT DOSE" ) ) {
        node = new RtDose( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "RT STRUCTURE SET" ) ) {
        node = new RtStructureSet( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "RT PLAN" ) ) {
        node = new RtPlan( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "RT TREAT RECORD" ) ) {
        node = new RtTreatRecord( dataSet, store, attributes );
      } else if ( recType.equalsIgnoreCase( "KEY OBJECT DOC" ) ) {
        node = new KeyObjectDocumentNode( dataSet, store, attributes );
      } else {
        node = new StubStudy( dataSet, store, attributes );
      }
    } else {
      node = new StubStudy( dataSet, store, attributes );
    }
    return node;
  }

  /**
   * Indicate whether this record has any children.
   * @return true or false.
   */
  public boolean hasChildren()
  {
    return ( this.children.size() > 0 );
  }

  public ExportContext getStore()
  {
    return store;
  }

  /**
   * Return the ordered vector of children set with calls to addChild().
   * @param sort true to sort the records.
   * @param comparator comparator to use when sorting.
   * @return vector of children for this parent record
   */
  public Vector getChildren( boolean sort, java.util.Comparator comparator )
  {
    if ( ! sort ) {
      // Unsorted, the live children vector is returned, so changes made by the caller change this
      // record's children. Sorted, a shallow copy is returned and the stored order stays as added.
      return this.children;
    } else {
      Vector   vector = (Vector) children.clone();
      if ( comparator != null ) {
        java.util.Collections.sort( vector, comparator );
      } else {
        // A null comparator sorts by compareTo, so every child must be comparable to every other.
        java.util.Collections.sort( vector );
      }
      return vector;
    }
  }

  /**
   * Return a vector of all the children of a specific type.
   * @param type type of children wanted.
   * @param sort true to sort the records.
   * @param comparator comparator to use when sorting.
   */
  public Vector getChildrenByType( String type, boolean sort,
                                   java.util.Comparator comparator )
  {
    Vector          childrenByType = new Vector();
    Record          record = null;

    for ( int i = 0; i < this.children.size(); i++ ) {
      record = (Record) this.children.elementAt( i );
      // Types are compared without regard to case.
      if ( record.getType().equalsIgnoreCase( type ) ) {
        childrenByType.addElement( record );
      }
    }

    if ( sort ) {
      if ( comparator != null ) {
        java.util.Collections.sort( childrenByType, comparator );
      } else {
        java.util.Collections.sort( childrenByType );
      }
    }

    return childrenByType;
  }

  /**
   * Add records to a vector of all the children of a specific type.
   * @param targetVector vector to add records to.
   * @param type type of children wanted.
   * @param sort true to sort the records.
   * @param comparator comparator to use when sorting.
   */
  public void addChildrenByType( Vector targetVector, String type,
                                 boolean sort, java.util.Comparator comparator )
  {
    // Make sure we've got a target to store the records found in
    if ( targetVector == null ) {
      // A null target makes this a no-op.
      return;
    }

    // Now retrieve the vector having those records
    Vector          vector = getChildrenByType( type, sort, comparator );

    // Add all the elements in the vector
    targetVector.addAll( vector );
  }

  /**
   * Indicate whether this node has been locked.
   * @return true or false.
   */
  public boolean isLocked()
  {
    // unlock does not stop at zero. The record counts as locked only while the count is above
    // zero.
    return ( this.lockCount > 0 );
  }

  /**
   * Retrieve the level of the record.
   * @return level
   */
  public int getLevel()
  {
    return this.level;
  }

  /**
   * Is this record selected?
   * @return true or false
   */
  public boolean isSelected()
  {
    return this.selected;
  }

  /**
   * Retrieve the parent of this record. Note that can be null if the record
   * has yet to be added to a parent.
   * @return parent set or null
   */
  public Record getParent()
  {
    return this.parent;
  }

  /**
   * Retrieve the record type.
   * @return type
   */
  public String getType()
  {
    return this.type;
  }

  /**
   * Retrieve the URL if the record encapsulates an instance.
   * @return url
   */
  public String getUrl()
  {
    return this.url;
  }

  /**
   * Retrieve the Sop Class UID of the record.
   * @return sop class uid.
   */
  public String getSopClassUid()
  {
    return this.sopClassUid;
  }

  /**
   * Retrieve the Sop Instance UID of the record.
   * @return sop instance uid.
   */
  public String getSopInstanceUid()
  {
    return this.sopInstanceUid;
  }

  /**
   * Retrieve the complete, full URL, regardless of whether the URL is
   * already full or not.
   */
  public String getFullUrl()
  {
    String       fullUrl = "";
    fullUrl = url;

    // Only URLs without an http, https, ftp or file scheme, checked without regard to case, are
    // made absolute, and only when a store is set.
    if ( ( store != null ) &&
         ( ! url.toLowerCase().startsWith( "http:" ) ) &&
         ( ! url.toLowerCase().startsWith( "https:" ) ) &&
         ( ! url.toLowerCase().startsWith( "ftp:" ) ) &&
         ( ! url.toLowerCase().startsWith( "file:" ) ) ) {
      String     mainUrl = store.getBaseUrl();
      if ( ( mainUrl != null ) && ( mainUrl.length() > 0 ) ) {
        // The base URL is cut after its last '/', which keeps its directory part. For base
        // "a/b/DICOMDIR" and url "IMAGES\IM1" the result is "a/b/IMAGES/IM1". A base with no '/'
        // is used whole.
        int loc = mainUrl.lastIndexOf( "/" );
        if ( loc != -1 ) {
          mainUrl = mainUrl.substring( 0, loc + 1 );
        }
      } else {
        // A null or empty base leaves the URL as stored.
        mainUrl = "";
      }
      fullUrl = mainUrl + url;
    }

    // Backslashes become '/' on every path, absolute URLs included.
    fullUrl = fullUrl.replace( '\\', '/' );
    return fullUrl;
  }

  /**
   * Set type of record.
   * @param type Type of record.
   */
  public void setType( String type )
  {
    this.type = type;
  }

  /**
   * Set parent.
   * @param parent parent of the record.
   */
  public void setParent( Record parent )
  {
    this.parent = parent;
  }

  /**
   * Accessor method to set previous record in linked list.
   * @param previous Pointer to record before this one.
   */
  public void setPrevious( Record previous )
  {
    this.previous = previous;
  }

  /**
   * Accessor method to set next record in linked list.
   * @param next Pointer to record after this one.
   */
  public void setNext( Record next )
  {
    this.next = next;
  }

  /**
   * Set the specific character set.
   * @param charset name of the specific character set.
   */
  public void setSpecificCharacterSet( String charset )
  {
    this.specificCharacterSet = charset;
  }

  /**
   * Set offset at which the record can be found in a dataset.
   * @param offset value from record in offset reference field
   */
  public void setOffset( long offset )
  {
    this.offset = offset;

    // Make sure the attribute field that stores the offset is updated.
    if ( attributes != null ) {
      ULDataElement element = (ULDataElement) attributes.getElement( "0004,1400" );
      if ( element != null ) {
        long[] longs = element.getValues();
        if ( longs != null ) {
          // The first value of the next-record element, if present, is overwritten through the
          // array getValues returns.
          longs[ 0 ] = offset;
        }
      }
    }
  }

  /**
   * Set image store that this record is part of.
   * @param store image store or null to clear it.
   */
  public void setStore( ExportContext store )
  {
    this.store = store;
  }

  /**
   * Set the URL associated with the record. Notifies listeners if a change
   * occurs.
   * @param url url of the record that is not checked for validity with image
   *        store.
   */
  public void setUrl( String url )
  {
    if ( ! StringUtil.areEqual( this.url, url ) ) {
      this.url = url;
      notifyChildRemoved( this );
    }
  }

  /**
   * Set the Sop Class UID associated with the record. Notifies listeners if a
   * change occurs.
   * @param sopClassUid value for the associated field.
   */
  public void setSopClassUid(  String sopClassUid )
  {
    if ( ! StringUtil.areEqual( this.sopClassUid, sopClassUid ) ) {
      this.sopClassUid = sopClassUid;
      notifyChildRemoved( this );
    }
  }

  /**
   * Set the Sop Instance UID associated with the record. Notifies listeners
   * if a change occurs.
   * @param sopInstanceUid value for the associated field.
   */
  public void setSopInstanceUid(  String sopInstanceUid )
  {
    if ( ! StringUtil.areEqual( this.sopInstanceUid, sopInstanceUid ) ) {
      this.sopInstanceUid = sopInstanceUid;
      notifyChildRemoved( this );
    }
  }

  /**
   * Set the Transfer Syntax UID associated with the record. Notifies listeners
   * if a change occurs. The Transfer Syntax UID should only be set if the type
   * of record warrants it.
   * @param transferSyntaxUid value for the associated field.
   */
  public void setTransferSyntaxUid(  String transferSyntaxUid )
  {
    if ( ! StringUtil.areEqual( this.transferSyntaxUid, transferSyntaxUid ) ) {
      this.transferSyntaxUid = transferSyntaxUid;
      notifyChildRemoved( this );
    }
  }

  /**
   * Increase the lock this record.
   */
  public void lock()
  {
    this.lockCount++;
    // Every change in the count is reported, even when the locked state stays the same.
    notifyCountChanged( this );
  }

  /**
   * Decrease the lock this record.
   */
  public void unlock()
  {
    this.lockCount--;
    notifyCountChanged( this );
  }

  /**
   * Set the level of this record. Records nested within another record have
   * a deeper level.
   * @param level nested level of record.
   */
  public void setLevel( int level )
  {
    // Check for a possible bounce
    if ( this.level == level ) {
      // Setting the same level again returns early, so listeners hear only of real changes.
      return;
    }

    // Register the level
    this.level = level;
    notifyLevelChanged( this );
  }

  /**
   * Indicate whether the record has been selected by the user.
   * @param selected true to select the record.
   */
  public void setSelected( boolean selected )
  {
    this.selected = selected;
  }

  /**
   * Method to add/append a child to this record. If the child already exists,
   * then it is not added again and the existing child is returned.
   * Notifies listeners for changes.
   * @param newRecord Record to be added as a child
   * @return the record added as a child, or the equal child already present
   */
  public Record addChild( Record newRecord )
  {
    // Adding a child always clears the selection of this record.
    this.setSelected( false );

    // Make sure the record is not already present in our child collection
    int loc = children.indexOf( newRecord );
    // Duplicates are found with equals, not identity. When an equal child is already present, it
    // is returned unchanged: the new record is neither linked nor registered, and no listener is
    // told.
    if ( loc != -1 ) {
      // Already present, so return that as a result
      return (Record) children.elementAt( loc );
    }

    // First chain the record in the double linked list
    Record oldRecord = null;

    // The new record is chained after the current last child. Its own next link is left as it was.
    if ( this.children.size() > 0 ) {
      oldRecord = (Record) this.children.elementAt( this.children.size() - 1 );
      oldRecord.setNext( newRecord );
      newRecord.setPrevious( oldRecord );
    }

    // Set the newly added record's parent to "this" to create some redundancy,
    // then add the record to the children vector.
    newRecord.setParent( this );
    this.children.addElement( newRecord );

    // Make sure the record is hooked up in the image store
    if ( store != null ) {
      // The child is registered with this record's store, whatever store it was built with.
      store.register( newRecord, true );
    }

    notifyChildReplaced( this, newRecord );
    return newRecord;
  }

  /**
   * Remove all children from the node that are stored.
   */
  public void removeAllChildren()
  {
    // With no children there is nothing to unregister and no notification.
    if ( this.children.isEmpty() ) {
      return;
    }

    for ( int i = 0; i < this.children.size(); i++ ) {
      Record     record = (Record) this.children.elementAt( i );
      if ( store != null ) {
        store.removeEntry( record );
      }
      record.setParent( (Record) null );
    }
    this.children.removeAllElements();
    notifyChildAdded( this );
  }

  /**
   * Load the record from its directory record attributes. The
   * method is recursive
   * @param parent record that is a parent of the record to be loaded; optional.
   * @param level of record in directory hierarchy
   */
  public void load( Record parent, int level )
  {
    // Each top-level load starts with an empty set of visited offsets.
    load( parent, level, new HashSet() );
  }

  /**
   * Load the record from its directory record attributes, skipping offsets
   * that have already been followed while loading this hierarchy.
   * @param parent record that is a parent of the record to be loaded; optional.
   * @param level of record in directory hierarchy
   * @param visitedOffsets offsets already followed in this hierarchy
   */
  protected void load( Record parent, int level, Set visitedOffsets )
  {
    DataElement  element = null;

    // the in-use flag is used to identify entries that have been deleted
    // from the directory hierarchy.
    element = attributes.getElement( "0004,1410" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      // Only the value 0xFFFF marks the record as in use; any other value marks it deleted. A
      // missing or empty element leaves the flag at its default of true.
      inUse = ( ( ( UnsignedShortElement) element ).getValues()[ 0 ] == 0xFFFF );
    }

    // Load the record type.
    element = attributes.getElement( "0004,1430" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      type = ( (CodeStringElement) element ).getValue();
    }

    // Retrieve the URL for the record. Either retrieve it directly or by
    // means of a referenced offset.
    element = attributes.getElement( "0004,1500" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      url = ( (CodeStringElement) element ).getValue();
    } else {
      // Retrieve the referenced offset, if any, from the directory record.
      element = attributes.getElement( "0004,1504" );
      if ( element != null ) {
        long   referencedOffset = ( (ULDataElement) element ).getValues()[ 0 ];
        SequenceItem referredItem = dataSet.getItemByOffset( referencedOffset );

        // If we've been referred to a record, then retrieve the URL through
        // a DirectoryNode object.
        if ( ( referredItem != null ) &&
             ( ! visitedOffsets.contains( Long.valueOf( referencedOffset ) ) ) ) {
          // The reference is resolved with a copy of the visited offsets plus the referenced
          // offset itself. A reference back to that offset stops there, and offsets followed
          // during the resolution stay out of the set used for this record's own children.
          Set refOffsets = new HashSet( visitedOffsets );
          refOffsets.add( Long.valueOf( referencedOffset ) );
          DirectoryNode refNode = new DirectoryNode( dataSet, store, referredItem );
          refNode.load( this, level + 1, refOffsets );
          url = refNode.getUrl();
        }
      }
    }

    // Now load the referenced object's Sop Class UID, Sop Instance UID, and
    // Transfer Syntax UID, if any, into the record.
    element = attributes.getElement( "0004,1510" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      sopClassUid = ( (UidValue) element ).getValue();
    }
    element = attributes.getElement( "0004,1511" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      sopInstanceUid = ( (UidValue) element ).getValue();
    }
    element = attributes.getElement( "0004,1512" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      transferSyntaxUid = ( (UidValue) element ).getValue();
    }

    // Now see if the character set needs to be retrieved.
    specificCharacterSet = attributes.getSpecificCharacterSet();
    element = attributes.getElement( "0008,0005" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      specificCharacterSet = element.getValue();
    }

    // Now fill in the field found in the record
    readAttributes();

    // Register ourselves with our parent, or with the store if we have none.
    Record     current = null;
    setParent( parent );

    if ( parent != null ) {
      // addChild may return an equal child that is already present instead of this record. Further
      // children are attached to whatever it returns, so two directory entries that compare equal
      // merge into one node.
      current = parent.addChild( this );
    } else {
      // Without a parent the record becomes a root of the store, so the store must be non-null on
      // this path.
      current = store.addEntry( this );
    }

    // Retrieve the offset of the first child record, if any.
    element = attributes.getElement( "0004,1420" );
    if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
      // Without a child offset element, childOffset keeps its previous value, which is zero for a
      // new record, and no children are loaded.
      this.childOffset = ( (ULDataElement) element ).getValues()[ 0 ];
    }

    // Load all child records, following the chain of next-record offsets.
    long offset = childOffset;
    long nextOffset = 0;
    SequenceItem item = null;

    // Offset 0 ends the sibling chain. The set is shared by the whole load, so add() returns false
    // for an offset already followed. A chain that points back on itself then stops here instead
    // of loading the same items again and again.
    while ( ( offset != 0 ) && visitedOffsets.add( Long.valueOf( offset ) ) ) {
      item = dataSet.getItemByOffset( offset );
      if ( item != null ) {
        Record record = createRecord( dataSet, store, item );
        record.load( current, level + 1, visitedOffsets );

        // Get the next offset, from the record which has been read in from
        // the dataset.
        nextOffset = 0;
        element = item.getElement( "0004,1400" );
        if ( ( element != null ) && ( element.getValueLength() != 0 ) ) {
          nextOffset = ( (ULDataElement) element ).getValues()[ 0 ];
        }
        // The next-sibling offset read from the item is also stored in the new record's offset
        // field and in its own next-record element.
        record.setOffset( nextOffset );
      } else {
        // An offset with no item behind it ends the chain.
        nextOffset = 0;
      }
      offset = nextOffset;
    }
  }

  /**
   * Write out the directory record to the dataset. It is up to the record
   * type to override this method.
   * @param mode transfer syntax mode to write with
   * @param position position of the dataset to start writing at
   * @return new position after writing has ended
   */
  public long write( int mode, long position )
  {
    // Bail out at this point. It is up to the record type to override this
    // method.
    return 0;
  }

  /**
   * Read the vital signs for the object. This method must always be invoked
   * to perfectly initialize the object before it can be used.
   */
  abstract public void readAttributes();

  /**
   * Compare the string representations of two records to determine if they
   * are equal.
   * @param obj the record to compare this record againt.
   * @return true if the string representations are equal.
   */
  public boolean equals( Object obj )
  {
    // Records are equal when their string forms are equal, so equality follows whatever toString
    // returns at the time.
    return ( this.toString().equals( obj.toString() ) );
  }

  /**
   * Compare the string representations of two records to determine the order
   * in which the two records are.
   * @param obj the record to compare this record against.
   * @return result of comparing the string representations.
   */
  public int compareTo( Object obj )
  {
    // The order is the string order of toString, the same basis that equals uses.
    return ( this.toString().compareTo( obj.toString() ) );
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
  }

}
