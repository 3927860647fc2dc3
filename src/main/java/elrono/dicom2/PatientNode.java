/*
 * Represents a patient record in the directory tree. It reads the name, ID, issuer, birth date and
 * sex from the record. On write it emits its own item followed by every child record, linking them
 * through offsets. buildGroup gathers the subtree into a DicomGroup, either as one flat UID list
 * under exportKey or as nested per-study groups. toDataSet concatenates the data sets of its Study
 * children. equals follows the patient match mode read from AppSettings on every call, while
 * compareTo sorts by formatted name, then issuer, then ID.
 */
package elrono.dicom2;

import java.util.Vector;

import elrono.AppSettings;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.LongStringElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.ULDataElement;
import elrono.dicom.UnsignedShortElement;
import elrono.dicom.SequenceItem;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.util.DicomGroup;
import elrono.util.StringUtil;

public class PatientNode extends Record
{
  private String patientName = "";
  private String patientId = "";
  private String issuerId = "";
  private String patientSex = "";
  private String birthDate = "";
  /**
   * A non-empty exportKey switches buildGroup to the flat UID list; it is empty by default.
   */
  private String exportKey = "";

  public PatientNode(DataSet dataSet, ExportContext storage, SequenceItem storeItem)
  {
    super(dataSet, storage, storeItem);
    setType("PATIENT");
  }

  public PatientNode(String patientName, String patientId, ExportContext storage)
  {
    // Neither constructor sets marked, unlike the image and document nodes.
    super("PATIENT", "", "", "", storage);
    this.patientName = patientName;
    this.patientId = patientId;
  }

  public DicomGroup buildGroup()
  {
    // With an export key, every child of each series under each study is gathered into one UID
    // list under that key, ignoring study borders.
    if (this.exportKey.length() > 0)
    {
      DicomGroup g = new DicomGroup(this.toString());
      Vector uids = new Vector();
      Vector studies = this.getChildrenByType("STUDY", true, null);
      for (int x = 0; x < studies.size(); x++)
      {        
        Vector series = ((Study) studies.elementAt(x)).getChildrenByType("SERIES", true, null);
        for (int y = 0; y < series.size(); y++)
        {
          // All children of a series are taken, not only images; each one is cast to Record to
          // read its SOP instance UID.
          Vector images = ((Series) series.elementAt(y)).getChildren(true, null);
          for (int z = 0; z < images.size(); z++)
          {
            uids.addElement(((Record) images.elementAt(z)).getSopInstanceUid());
          }
        }
      }
      g.addUids(this.exportKey, uids);
      return g;
    }
    else
    {
      DicomGroup g = new DicomGroup(this.toString());
      Vector uids = new Vector();
      // Without a key the result nests one group per study. A single study returning null makes
      // the whole patient return null, and a patient with no studies also returns null.
      Vector studies = this.getChildrenByType("STUDY", true, null);
      for (int x = 0; x < studies.size(); x++)
      {        
        DicomGroup study = ((Study) studies.elementAt(x)).buildResultGroup();
        if (study != null)
        {
          g.addGroup(study);
        }
        else
        {
          return null;
        }
      }
      if (g.getChildCount() > 0)
      {
        return g;
      }
      else
      {
        return null;
      }
    }
  }

  @Override
  public DataSetList toDataSet()
  {
    DataSetList result = new DataSetList();
    // Every child must be a Study, or the cast throws; the lists are appended in the order the
    // sorted getChildren call returns.
    Vector children = this.getChildren(true, null);
    for (int x = 0; x < children.size(); x++)
    {
      result.addAllFrom(((Study) children.elementAt(x)).toDataSet());
    }
    return result;
  }

  public Vector getStudies(boolean sort, java.util.Comparator comparator)
  {
    return getChildren(sort, comparator);
  }

  public Vector getDescendants(String type, boolean sort, java.util.Comparator comparator)
  {
    return getChildrenByType(type, sort, comparator);
  }

  public String getPatientName()
  {
    return this.patientName;
  }

  public String getPatientId()
  {
    return this.patientId;
  }

  public String getIssuerId()
  {
    return this.issuerId;
  }

  public String getBirthDate()
  {
    return this.birthDate;
  }

  public String getPatientSex()
  {
    return this.patientSex;
  }

  public String getExportKey()
  {
    return this.exportKey;
  }

  public void setIssuerId(String value)
  {
    // Unlike the other setters, setIssuerId and setExportKey never call notifyChildRemoved.
    this.issuerId = value;
  }

  public void setBirthDate(String value)
  {
    if (!StringUtil.areEqual(birthDate, value))
    {
      this.birthDate = value;
      notifyChildRemoved(this);
    }
  }

  public void setPatientSex(String value)
  {
    if (!StringUtil.areEqual(this.patientSex, value))
    {
      patientSex = value;
      notifyChildRemoved(this);
    }
  }

  public void setExportKey(String value)
  {
    this.exportKey = value;
  }

  @Override
  public void readAttributes()
  {
    // Each element is given this record's character set before its text is read, and each tag is
    // cast to a fixed element type, so a differently typed element throws.
    DataElement e = attributes.getElement(new String("0010,0010"));
    if (e != null)
    {
      e.setCharacterSet(specificCharacterSet);
      patientName = ((PersonNameElement) e).getText();
    }
    e = attributes.getElement(new String("0010,0020"));
    if (e != null)
    {
      e.setCharacterSet(specificCharacterSet);
      patientId = ((LongStringElement) e).getValue();
    }
    e = attributes.getElement(new String("0010,0021"));
    if (e != null)
    {
      e.setCharacterSet(specificCharacterSet);
      issuerId = ((LongStringElement) e).getValue();
    }
    e = attributes.getElement(new String("0010,0030"));
    if (e != null)
    {
      e.setCharacterSet(specificCharacterSet);
      birthDate = ((DateFormatter) e).getValue();
    }
    e = attributes.getElement(new String("0010,0040"));
    if (e != null)
    {
      e.setCharacterSet(specificCharacterSet);
      patientSex = ((CodeStringElement) e).getValue();
    }
  }

  @Override
  public long write(int byteOrder, long offset)
  {
    // A fresh item replaces what readAttributes read, so only the node's fields are written.
    attributes = new SequenceItem();
    attributes.setByteOrder(byteOrder);
    
    long result = offset;
    ULDataElement offsetElement = new ULDataElement();
    long[] uiV = new long[1];
    uiV[0] = offset;
    offsetElement.setByteOrder(byteOrder);
    offsetElement.setTag("0004,1400");
    offsetElement.setValues(uiV);

    UnsignedShortElement activityStateElement = new UnsignedShortElement();
    int[] uiV1 = new int[1];
    if (inUse)
    {
      uiV1[0] = 0xFFFF;
    }
    else
    {
      uiV1[0] = 0x0000;
    }
    activityStateElement.setTag("0004,1410");
    activityStateElement.setByteOrder(byteOrder);
    activityStateElement.setValues(uiV1);

    ULDataElement childOffset = new ULDataElement();
    long uiV2[] = new long[1];
    uiV2[0] = this.childOffset;
    childOffset.setTag("0004,1420");
    childOffset.setByteOrder(byteOrder);
    childOffset.setValues(uiV2);

    CodeStringElement typeElement = new CodeStringElement();
    typeElement.setTag("0004,1430");
    typeElement.setByteOrder(byteOrder);
    typeElement.setValue(type);

    attributes.addElement(offsetElement);
    attributes.addElement(activityStateElement);
    attributes.addElement(childOffset);
    attributes.addElement(typeElement);
    CodeStringElement characterSet = new CodeStringElement();
    characterSet.setTag("0008,0005");
    characterSet.setByteOrder(byteOrder);
    // This element is built here but added further down, after the type element and ahead of the
    // patient fields.
    characterSet.setValue(specificCharacterSet);

    PersonNameElement patNameElement = new PersonNameElement();
    patNameElement.setTag("0010,0010");
    patNameElement.setByteOrder(byteOrder);
    patNameElement.setCharacterSet(specificCharacterSet);
    // The name goes through parseName rather than being stored as raw text.
    patNameElement.parseName(patientName);
	
    LongStringElement patIdElement = new LongStringElement();
    patIdElement.setTag("0010,0020");
    patIdElement.setByteOrder(byteOrder);
    patIdElement.setCharacterSet(specificCharacterSet);
    patIdElement.setValue(patientId);    
    LongStringElement issuerIdElement = null;
    
    // The issuer element is written only for a non-null, non-empty issuer; the other patient
    // elements are written even when empty.
    if(issuerId != null && issuerId.length() > 0)
    {
    	issuerIdElement = new LongStringElement();
    	issuerIdElement.setTag("0010,0021");
    	issuerIdElement.setByteOrder(byteOrder);
    	issuerIdElement.setCharacterSet(specificCharacterSet);
    	issuerIdElement.setValue(issuerId);  
    }
    DateFormatter patBirthDateElement = new DateFormatter();
    patBirthDateElement.setTag("0010,0030");
    patBirthDateElement.setByteOrder(byteOrder);
    patBirthDateElement.setValue(birthDate);
    CodeStringElement patSexElement = new CodeStringElement();
    patSexElement.setTag("0010,0040");
    patSexElement.setByteOrder(byteOrder);    
    patSexElement.setValue(patientSex);

    attributes.addElement(characterSet);
    attributes.addElement(patNameElement);
    attributes.addElement(patIdElement);
    
    if(issuerIdElement != null)
    {
    	attributes.addElement(issuerIdElement);
    }
    attributes.addElement(patBirthDateElement);
    attributes.addElement(patSexElement);
          
    if (store != null)
    {
      // The store acts on the item before its length is counted into result.
      store.applyElement(attributes);
    }

    // result now marks the first byte past this record, which is where the first child is written.
    result += attributes.getLength();
    // Children follow this record; each one points to the next, the last one to 0
    for (int x = 0; x < children.size(); x++)
    {
      // The first child's position becomes childOffset: offset 100 and an 80-byte record give
      // 180.
      if (x == 0)
      {
        this.childOffset = result;
        // The new position is also written into uiV2, the array already given to the childOffset
        // element.
        uiV2[0] = this.childOffset;
      }
      Record child = (Record) children.elementAt(x);
      // Each child writes at the running position and returns its own length. Example: offset 100,
      // an 80-byte own record, and children of 50 and 60 bytes. The first child starts at 180 and
      // gets offset 230; the second starts at 230 and gets 0.
      result += child.write(byteOrder, result);
      if (x != children.size() - 1)
      {
        child.setOffset(result);
      }
      else
      {
        child.setOffset(0);
      }
    }
    // The return is the length of this record plus all its children; the example gives 290 - 100 =
    // 190.
    return result - offset;
  }

  @Override
  public String toString()
  {
    return "Patient: " + this.patientName + " [ID: " + this.patientId + "]";
  }

  @Override
  public int compareTo(Object o)
  {
    if (!(o instanceof PatientNode))
    {
      // Any other type, null included, returns -1.
      return -1;
    }
    else if (this.equals(o) == true)
    {
      return 0;
    }
    else
    {
      int result = 0;
      PatientNode p = (PatientNode)o;
      
      // Names compare case-insensitively after formatName. On a tie, issuers are compared when
      // both are non-null, and patient IDs decide the rest.
      result = PersonNameElement.formatName(this.patientName).compareToIgnoreCase(PersonNameElement.formatName(p.patientName));
      if (result == 0)
      {
    	  if (issuerId != null && p.issuerId != null)
    	  {
    		  int subresult = this.issuerId.compareTo(p.issuerId);
    		  if(subresult != 0)
    		  {
    			  return subresult;
    		  }
    	  }
    	  result = this.patientId.compareTo(p.getPatientId());    
      }
      return result;
      
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof PatientNode)
    {
      PatientNode p = (PatientNode) o;
      // t1 and t2 are keys built from the mode AppSettings reports at this moment, so changing the
      // mode changes which patients count as equal. Names and dates pass through formatName and
      // formatDate first, so differently formatted inputs can still match.
      String t1 = "";
      String t2 = "";

      // The configured matching mode decides which patient fields are compared
	    if(AppSettings.getInstance().getPatientMatchMode() == 3)
	    {
	        // Mode 3 is the strictest: ID, issuer, formatted name, formatted birth date and sex
	        // must all match.
	        t1 = patientId + "_" + issuerId + "_" + PersonNameElement.formatName(patientName) + "_" + DateFormatter.formatDate(birthDate) + "_" + patientSex;
	        t2 = p.patientId + "_" + p.issuerId + "_" +PersonNameElement.formatName(p.patientName) + "_" + DateFormatter.formatDate(p.birthDate) + "_" + p.patientSex;
	    }
	    else if(AppSettings.getInstance().getPatientMatchMode() == 1)
	    {
	        // Mode 1 matches on ID, issuer and name; mode 2 matches on ID, issuer and birth date.
	        t1 = patientId + "_" + issuerId + "_" + PersonNameElement.formatName(patientName);
	        t2 = p.patientId + "_" + p.issuerId + "_" +PersonNameElement.formatName(p.patientName);
	    }
	    else if(AppSettings.getInstance().getPatientMatchMode() == 2)
	    {
	        t1 = patientId + "_" + issuerId + "_" + DateFormatter.formatDate(birthDate);
	        t2 = p.patientId + "_" + p.issuerId + "_" + DateFormatter.formatDate(p.birthDate);
	    }
	    else if(AppSettings.getInstance().getPatientMatchMode() == 4)
	    {
	        // Mode 4 ignores every field except the ID.
	        t1 = patientId;
	        t2 = p.patientId;
	    }
	    else if(AppSettings.getInstance().getPatientMatchMode() == 5)
	    {
	        // Modes 5 and 6 drop the issuer and pair the ID with either the name or the birth
	        // date.
	        t1 = patientId + "_" + PersonNameElement.formatName(patientName);
	        t2 = p.patientId + "_" + PersonNameElement.formatName(p.patientName);
	    }
	    else if(AppSettings.getInstance().getPatientMatchMode() == 6)
	    {
	        t1 = patientId + "_" + DateFormatter.formatDate(birthDate);
	        t2 = p.patientId + "_" + DateFormatter.formatDate(p.birthDate);
	    }
	    else
	    {
	        // Any other mode value matches on ID and issuer only.
	        t1 = patientId + "_" + issuerId;
	        t2 = p.patientId + "_" + p.issuerId;
	    }
      return t1.equals(t2);
      
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // The hash uses only patientId, a field that every mode's key includes.
    return this.patientId.hashCode();
  }
}
