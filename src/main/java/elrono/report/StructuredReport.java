/*
 * Holds the header fields and top-level content tree of a structured report bound to a DataSet.
 * loadFromDataSet copies identity, series and status fields from that DataSet, then builds the
 * Verification list, the observation concept and the ContentItem list. The query methods
 * (findSubjectContentItem, collectItems, collectItemsByName, findItem) walk that list, and the add
 * methods append generated observation-context items to it. createDocument renders the report into
 * a DicomImage through a DocumentImageRenderer kept on the DataSet as its handler and created
 * under the DataSet's render lock. equals and hashCode look only at the SOP instance UID.
 */
package elrono.report;

import java.util.ArrayList;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.model.SeriesCollection;
import elrono.image.decode.DocumentImageRenderer;

public class StructuredReport
{
   /**
    * Null until the constructor or setDataSet supplies it; loadFromDataSet and createDocument do
    * nothing and return early while it is null.
    */
   protected DataSet dataSet = null;

   protected String fileName = "";
   protected String filePath = "";
   protected String sopInstanceUid = "";
   protected String specificCharacterSet = "";
   protected String patientName = "";
   protected String patientId = "";
   protected String issuerOfPatientId = "";
   protected String patientBirthDate = "";
   protected String patientSex = "";
   protected String studyInstanceUid = "";
   protected String studyDate = "";
   protected String studyTime = "";
   protected String studyDescription = "";
   protected String institution = "";
   protected String referringPhysicianName = "";
   protected String studyId = "";
   protected String accessionNumber = "";
   /**
    * These defaults hold for reports built by hand; loadFromDataSet always overwrites modality and
    * the series and instance numbers, but keeps the other defaults when their elements are absent.
    */
   protected String modality = "SR";
   protected String seriesInstanceUid = "";
   protected int seriesNumber = 30000000;
   protected String seriesDescription = "";
   protected String seriesDate = "";
   protected String seriesTime = "";
   protected String manufacturer = "";
   protected int instanceNumber = 1;
   protected String completionFlag = "PARTIAL";
   protected String verificationFlag = "UNVERIFIED";
   protected String contentDate = "";
   protected String contentTime = "";
   /**
    * Holds Verification objects; getEvidenceItems, getFirstEvidenceItem, addEvidenceItem and
    * clearEvidenceItems all work on this same Vector.
    */
   protected Vector verifyingObservers = new Vector();
   protected String valueType = "";
   protected String continuityOfContent = "SEPARATE";
   protected String mappingResource = "DCMR";
   protected String templateVersion = "";
   protected CodedConcept observationContext = null;
   protected String observationDateTime = "";
   /**
    * Top-level ContentItem objects in order; loadFromDataSet and the add methods append here, and
    * findItem and getContentItem index into it.
    */
   protected Vector contentItems = new Vector();

   public StructuredReport()
   {
   }

   public StructuredReport(DataSet dataSet)
   {
       this.dataSet = dataSet;
   }
   
   public DataSet getDataSet()
   {
      return this.dataSet;
   }

   public void setDataSet(DataSet dataSet) 
   {
      this.dataSet = dataSet;
   }

   @Override
   public boolean equals(Object object)
   {
      if (!(object instanceof StructuredReport))
      {
         return false;
      }

      StructuredReport that = (StructuredReport)object;

      // The receiver's UID must be non-null here; a null UID on the argument side just compares
      // unequal.
      return this.getSopInstanceUid().equals(that.getSopInstanceUid());
   }

   /**
    * Consistent with equals: the hash comes from the instance UID alone.
    */
   @Override
   public int hashCode()
   {
      String uid = this.getSopInstanceUid();
      return uid == null ? super.hashCode() : uid.hashCode();
   }

   /**
    * Copies file name and path from the DataSet's alternate values, then the character set and the
    * patient and study identity; series, instance and status fields are left to loadFromDataSet.
    */
   public void copyIdentityFrom(DataSet dataSet)
   {
      fileName = dataSet.getAlternateValue();
      filePath = dataSet.getAlternateValue2();
      specificCharacterSet = dataSet.getSpecificCharacterSet();
      patientName = dataSet.getPatientName();
      patientId = dataSet.getPatientId();
      issuerOfPatientId = dataSet.getPatientIdIssuer();
      patientBirthDate = dataSet.getPatientBirthDate();
      patientSex = dataSet.getPatientSex();
      studyInstanceUid = dataSet.getStudyInstanceUid();
      studyDate = dataSet.getStudyDate();
      studyTime = dataSet.getStudyTime();
      studyDescription = dataSet.getStudyDescription();
      referringPhysicianName = dataSet.getReferringPhysician();

      studyId = dataSet.getStudyId();
      accessionNumber = dataSet.getAccessionNumber();
   }

   /**
    * Appends to verifyingObservers and contentItems without clearing them first, so loading twice
    * into one report duplicates both lists.
    */
   public void loadFromDataSet()
   {
      if (this.dataSet == null)
      {
         return;
      }

      DataElement de = null;
      SequenceElement se = null;
      SequenceItem si = null;

      // Identity fields come first, so the report's studyInstanceUid is already set by the time
      // later steps run.
      this.copyIdentityFrom(this.dataSet);

      sopInstanceUid = dataSet.getSopInstanceUid();
      manufacturer = dataSet.getManufacturer();
      modality = dataSet.getModality();
      seriesInstanceUid = dataSet.getSeriesInstanceUid();

      String seriesNumber = dataSet.getSeriesNumber();
      // A missing or non-numeric value falls back to 0: "12" gives 12, while null, "" or "12a"
      // make parseInt throw and the catch sets 0, replacing the 30000000 default.
      try
      {
         this.seriesNumber = Integer.parseInt(seriesNumber);
      }
      catch (Exception e)
      {
         this.setSeriesNumber(0);
      }

      seriesDescription = dataSet.getSeriesDescription();
      seriesDate = dataSet.getSeriesDate();
      seriesTime = dataSet.getSeriesTime();

      String version = dataSet.getInstanceNumber();
      // The same fallback applies here, so an unparseable instance number becomes 0 rather than
      // the default 1.
      try
      {
         this.setInstanceNumber(Integer.parseInt(version));
      }
      catch (Exception e)
      {
         this.setInstanceNumber(0);
      }

      // This and the next three optional elements override their fields only when present, so
      // absent ones keep defaults such as PARTIAL and UNVERIFIED.
      de = dataSet.getElement("0040,A491");
      if (de != null)
      {
         this.setCompletionFlag(de.getValue());
      }

      de = dataSet.getElement("0040,A493");
      if (de != null)
      {
         this.setVerificationFlag(de.getValue());
      }

      de = dataSet.getElement("0008,0023");
      if (de != null)
      {
         this.setContentDate(de.getValue());
      }

      de = dataSet.getElement("0008,0033");
      if (de != null)
      {
         this.setContentTime(de.getValue());
      }

      // Fulfill the evidence collection.
      se = (SequenceElement)dataSet.getElement("0040,A073");
      if (se != null)
      {
         Vector items = se.getItems();

         // Each item of the 0040,A073 sequence becomes one Verification, appended in sequence
         // order.
         for (int i = 0; i < items.size(); i++)
         {
            si = (SequenceItem)items.elementAt(i);

            Verification verification = new Verification();
            verification.loadFromItem(si);
            this.verifyingObservers.addElement(verification);
         }
      }

      // Get the value type and the continuity
      de = dataSet.getElement("0040,A040");
      // Value type and continuity follow the same rule: set only when the element exists, so
      // continuity otherwise stays SEPARATE.
      if (de != null)
      {
         this.setValueType(de.getValue());
      }

      de = dataSet.getElement("0040,A050");
      if (de != null)
      {
         this.setContinuityOfContent(de.getValue());
      }

      // Get the concept name sequence - Fills the observation context.
      se = (SequenceElement)dataSet.getElement("0040,A043");
      if (se != null)
      {
         Vector items = se.getItems();

         // Only the first item is used; an empty sequence leaves observationContext as it was,
         // while a non-empty one replaces it with a fresh CodedConcept.
         if (items.size() > 0)
         {
            si = (SequenceItem)items.elementAt(0);
            this.setObservationContext(new CodedConcept());
            this.observationContext.loadFromItem(si);
         }
      }

      // Get the date/time of the report
      de = dataSet.getElement("0040,A032");
      if (de != null)
      {
         this.setObservationDateTime(de.getValue());
      }

      // Get the main sequence of content items.
      se = (SequenceElement)dataSet.getElement("0040,A730");
      if (se != null)
      {
         Vector items = se.getItems();

         // Each item is created by ContentItem.createItem, linked back to this report and given
         // its zero-based index as a path ("0", "1", ...) before loadFromItem runs.
         for (int i = 0; i < items.size(); i++)
         {
            si = (SequenceItem)items.elementAt(i);
            ContentItem item = ContentItem.createItem(dataSet, si);
            item.setTemplate(this);
            item.setPath("" + i);
            item.loadFromItem(dataSet, si);
            this.contentItems.addElement(item);
         }
      }
   }

   /**
    * Returns an empty string when visitor is null; otherwise it returns whatever visitReport
    * appends to the buffer.
    */
   public String renderContent(ContentVisitor visitor, Object template)
   {
      StringBuffer buffer = new StringBuffer();

      if (visitor != null)
      {
         visitor.visitReport(this, buffer, template);
      }

      return buffer.toString();
   }

   public String getFileName()
   {
      return this.fileName;
   }

   public String getFilePath()
   {
      return this.filePath;
   }

   public String getSopInstanceUid()
   {
      return this.sopInstanceUid;
   }

   public String getPatientName()
   {
      return this.patientName;
   }

   public String getPatientId()
   {
      return this.patientId;
   }

   public String getIssuerOfPatientId()
   {
      return this.issuerOfPatientId;
   }

   public String getPatientBirthDate()
   {
      return this.patientBirthDate;
   }

   public String getPatientSex()
   {
      return this.patientSex;
   }

   public String getStudyInstanceUid()
   {
      return this.studyInstanceUid;
   }

   public String getStudyDate()
   {
      return this.studyDate;
   }

   public String getStudyTime()
   {
      return this.studyTime;
   }

   public String getStudyDescription()
   {
      return this.studyDescription;
   }

   public String getReferringPhysicianName()
   {
      return this.referringPhysicianName;
   }

   public String getStudyId()
   {
      return this.studyId;
   }

   public String getAccessionNumber()
   {
      return this.accessionNumber;
   }

   public String getModality()
   {
      return this.modality;
   }

   public String getSeriesInstanceUid()
   {
      return this.seriesInstanceUid;
   }

   public int getSeriesNumber()
   {
      return this.seriesNumber;
   }

   /**
    * Get the language code.
    *
    * @return The language code.
    */
   public String getSeriesDescription()
   {
      return this.seriesDescription;
   }

   /**
    * Obtain the country code.
    *
    * @return The code of the country.
    */
   public String getSeriesDate()
   {
      return this.seriesDate;
   }

   /**
    * Obtain the encoding type of this file.
    *
    * @return The encoding type.
    */
   public String getSeriesTime()
   {
      return this.seriesTime;
   }

   /**
    * The version of the report.
    *
    * @return The version of this report.
    */
   public int getInstanceNumber()
   {
      return this.instanceNumber;
   }

   /**
    * @return Returns the completionStatus.
    */
   public String getCompletionFlag()
   {
      return completionFlag;
   }

   /**
    * @return Returns the verificationStatus.
    */
   public String getVerificationFlag()
   {
      return verificationFlag;
   }

   /**
    * The name of the person that has verified the document.
    *
    * @return The name of the person that has verified the document.
    */
   public String getContentDate()
   {
      return contentDate;
   }

   /**
    * The date and time when this report has been verified.
    *
    * @return The date and time.
    */
   public String getContentTime()
   {
      return contentTime;
   }

   /**
    * @return Returns the evidenceItems.
    */
   public Vector getEvidenceItems()
   {
      return verifyingObservers;
   }

   /**
    * Return the first evidence element.
    *
    * @return The first evidence element.
    */
   public Verification getFirstEvidenceItem()
   {
      // Returns the earliest added Verification, or null when the list is empty.
      if (this.verifyingObservers != null &&
          this.verifyingObservers.size() > 0)
      {
         return (Verification)verifyingObservers.elementAt(0);
      }

      return null;
   }

   /**
    * @return Returns the observationContext.
    */
   public CodedConcept getObservationContext()
   {
      return observationContext;
   }

   public Vector getContentItems()
   {
      return contentItems;
   }

   public ContentItem getContentItem(int index)
   {
      // An index at or above the size returns null; a negative index still reaches Vector.get,
      // which throws ArrayIndexOutOfBoundsException.
      if (index < contentItems.size())
      {
         return (ContentItem)contentItems.get(index);
      }

      return null;
   }


   public void setFileName(String name)
   {
      this.fileName = name;
   }

   public void setFilePath(String id)
   {
      this.filePath = id;
   }

   public void setSpecificCharacterSet(String uid)
   {
      this.specificCharacterSet = uid;
   }

   public void setPatientName(String date)
   {
      this.patientName = date;
   }

   public void setPatientId(String time)
   {
      this.patientId = time;
   }

   public void setIssuerOfPatientId(String physician)
   {
      this.issuerOfPatientId = physician;
   }

   public void setPatientBirthDate(String patientBirthDate)
   {
      this.patientBirthDate = patientBirthDate;
   }

   public void setPatientSex(String uid)
   {
      this.patientSex = uid;
   }

   public void setStudyInstanceUid(String uid)
   {
      this.studyInstanceUid = uid;
   }

   public void setStudyDate(String number)
   {
      this.studyDate = number;
   }

   public void setStudyTime(String date)
   {
      this.studyTime = date;
   }

   public void setStudyDescription(String time)
   {
      this.studyDescription = time;
   }

   public void setReferringPhysicianName(String observer)
   {
      this.referringPhysicianName = observer;
   }

   public void setStudyId(String dateTime)
   {
      this.studyId = dateTime;
   }

   public void setAccessionNumber(String flag)
   {
      this.accessionNumber = flag;
   }

   public void setSeriesInstanceUid(String name)
   {
      this.seriesInstanceUid = name;
   }

   public void setSeriesNumber(int max)
   {
      this.seriesNumber = max;
   }

   /**
    * Set the language code.
    *
    * @param lang The language code.
    */
   public void setSeriesDescription(String lang)
   {
      this.seriesDescription = lang;
   }

   /**
    * Set the country of the report.
    *
    * @param country The country type.
    */
   public void setSeriesDate(String country)
   {
      this.seriesDate = country;
   }

   /**
    * Set the encoding type.
    *
    * @param enc The encoding type.
    */
   public void setSeriesTime(String enc)
   {
      this.seriesTime = enc;
   }
   
   /**
    * Set the comment on this document.
    * 
    * @param comments The comment.
    */
   public void setManufacturer(String manufacturer)
   {
       this.manufacturer = manufacturer;
   }

   /**
    * Set the version of the report.
    *
    * @param version The version of the report.
    */
   public void setInstanceNumber(int version)
   {
      this.instanceNumber = version;
   }

   /**
    * @param completionStatus The completionStatus to set.
    */
   public void setCompletionFlag(String completionFlag)
   {
      this.completionFlag = completionFlag;
   }

   /**
    * @param verificationStatus The verificationStatus to set.
    */
   public void setVerificationFlag(String verificationFlag)
   {
      this.verificationFlag = verificationFlag;
   }

   /**
    * Set the name of the person that has verified this document.
    *
    * @param name This name has to be added.
    */
   public void setContentDate(String name)
   {
      this.contentDate = name;
   }

   public void setContentTime(String at)
   {
      this.contentTime = at;
   }

   public void clearContentItems()
   {
      this.contentItems.removeAllElements();
   }

   public void addEvidenceItem(Verification verification)
   {
      verifyingObservers.addElement(verification);
   }

   public void clearEvidenceItems()
   {
      verifyingObservers.removeAllElements();
   }

   /**
    * @param valueType The valueType to set.
    */
   public void setValueType(String valueType)
   {
      this.valueType = valueType;
   }

   /**
    * @param observationContext The observationContext to set.
    */
   public void setObservationContext(CodedConcept observationContext)
   {
      this.observationContext = observationContext;
   }

   /**
    * @param observationDateTime The observationDateTime to set.
    */
   public void setObservationDateTime(String observationDateTime)
   {
      this.observationDateTime = observationDateTime;
   }

   /**
    * Set the continuity type.
    *
    * @param continuity The continuity type.
    */
   public void setContinuityOfContent(String continuityOfContent)
   {
      this.continuityOfContent = continuityOfContent;
   }

   /**
    * Find the top-level item whose concept name has code value 121024.
    *
    * @return The content item.
    */
   public ConceptCodeItem findSubjectContentItem()
   {
      ConceptCodeItem rv = null;
      ContentItem item = null;
      CodedConcept concept = null;

      // Only top-level items are searched, and the first match is cast to ConceptCodeItem, so the
      // matching item must be of that class.
      for (int i = 0; i < this.contentItems.size(); i++)
      {
         item = (ContentItem)this.contentItems.elementAt(i);
         concept = item.getConceptName();
         if (concept != null &&
             concept.getCodeValue().equals("121024"))
         {
            rv = (ConceptCodeItem)item;
            break;
         }
      }

      return rv;
   }

   /**
    * Obtain the subject code value.
    *
    * @return The subject code.
    */
   public String getSubjectCode()
   {
      // Returns an empty string when there is no subject item or its concept code sequence is
      // null.
      ConceptCodeItem item = findSubjectContentItem();
      if (item != null)
      {
         CodedConcept code = item.getConceptCodeSequence();
         if (code != null)
         {
            return code.getCodeValue();
         }
      }

      return "";
   }

   /**
    * A match needs both code value and coding scheme equal, case-sensitive; results go into the
    * caller's list, and each top-level item is tested before collectByConcept searches its
    * children, but only when recurse is true.
    */
   public void collectItems(ArrayList items, String codeValue, String codingScheme, boolean recurse)
   {
      ContentItem item = null;
      CodedConcept name = null;

      for (int i = 0; i < contentItems.size(); i++)
      {
         item = (ContentItem)contentItems.elementAt(i);

         name = item.getConceptName();
         if (name != null)
         {
            if (name.getCodeValue().equals(codeValue) &&
                name.getCodingScheme().equals(codingScheme))
            {
               items.add(item);
            }
         }

         if (recurse &&
             item.hasChildren())
         {
            item.collectByConcept(items, codeValue, codingScheme, recurse);
         }
      }
   }

   public void collectItemsByName(ArrayList items, String valueType, boolean recurse)
   {
      ContentItem item = null;

      for (int i = 0; i < contentItems.size(); i++)
      {
         item = (ContentItem)contentItems.elementAt(i);

         // Value types match ignoring case, so "code" selects items typed "CODE"; descent into
         // children again depends on recurse.
         if (item.getValueType().equalsIgnoreCase(valueType))
         {
            items.add(item);
         }

         if (recurse &&
             item.hasChildren())
         {
            item.collectByValueType(items, valueType, recurse);
         }
      }
   }

   public ContentItem findItem(long[] path)
   {
      // Paths are one-based and must start at root 1: {1, 3, 2} takes top-level index 2 and then
      // getChild(1); a path shorter than two entries or not starting with 1 gives null.
      if (path == null || path.length < 2)
      {
         return null;
      }
      else if (path [0] != 1)
      {
         return null;
      }

      ContentItem rv = getContentItem((int)path[1] - 1);
      // The walk stops as soon as a level yields null, and that null is returned.
      for (int i = 2; i < path.length && rv != null; i++)
      {
         rv = rv.getChild((int)path[i] - 1);
      }
      return rv;
   }

   /**
    * Appends a new PNAME observer item at the end of the top-level list, so calling it twice
    * records two observers.
    */
   public void addPersonObserverName(String observer)
   {
      CodedConcept conceptName = new CodedConcept();
      conceptName.setCodingScheme("DCM");
      conceptName.setCodeValue("121008");
      conceptName.setCodeMeaning("Person Observer Name");

      PersonNameItem item = new PersonNameItem();
      item.setConceptName(conceptName);
      item.setRelationshipType("HAS OBS CONTEXT");
      item.setValueType("PNAME");
      item.setPersonName(observer);

      contentItems.addElement(item);
   }

   /**
    * Uses studyInstanceUid as it stands at call time, so set it first through loadFromDataSet,
    * copyIdentityFrom or the setter.
    */
   public void addProcedureStudyUid()
   {
      CodedConcept conceptName = new CodedConcept();
      conceptName.setCodingScheme("DCM");
      conceptName.setCodeValue("121018");
      conceptName.setCodeMeaning("Procedure Study Instance UID");

      UidItem item = new UidItem();
      item.setConceptName(conceptName);
      item.setRelationshipType("HAS OBS CONTEXT");
      item.setValueType("UIDREF");
      item.setUid(studyInstanceUid);

      contentItems.addElement(item);
   }

   public void addContentLanguage(String languageCode, String languageName)
   {
      CodedConcept conceptName = new CodedConcept();
      conceptName.setCodingScheme("DCM");
      conceptName.setCodeValue("121049");
      conceptName.setCodeMeaning("Language of Content Item and Descendants");

      // The language code and name become the item's coded value under scheme RFC3066, appended as
      // a CODE item with HAS CONCEPT MOD.
      CodedConcept language = new CodedConcept();
      language.setCodingScheme("RFC3066");
      language.setCodeValue(languageCode);
      language.setCodeMeaning(languageName);

      ConceptCodeItem item = new ConceptCodeItem();
      item.setConceptName(conceptName);
      item.setRelationshipType("HAS CONCEPT MOD");
      item.setValueType("CODE");
      item.setConceptCodeSequence(language);

      contentItems.addElement(item);
   }
   
   public DicomImage createDocument(SeriesCollection parent) throws LoadException
   {
       DicomImage rv = null;
       
       // Without a DataSet there is nothing to render, so null is returned and no parent is
       // touched.
       if (this.getDataSet() == null)
       {
           return rv;
       }
       
       DocumentImageRenderer renderer = null;
       
       // Holding the DataSet's render lock makes the check-and-create atomic, so concurrent calls
       // share one renderer; any handler already installed must be a DocumentImageRenderer for the
       // cast to succeed.
       synchronized (this.getDataSet().getRenderLock())
       {
           renderer = (DocumentImageRenderer)this.getDataSet().getDataSetHandler();
           if (renderer == null)
           {
               renderer = new DocumentImageRenderer();
               renderer.setDataSet(this.getDataSet());
               this.getDataSet().setDataSetHandler(renderer);
           }
       }
       
       // The image is configured and rendered from this report before it is added to the DataSet's
       // sequence items.
       rv = new DicomImage(this.getDataSet());
       rv.setRenderer(parent);
       rv.setStackIndex(0);
       rv.setRenderedImage(renderer.renderFrom(rv, this));
       rv.setImageType(1);
       if (rv != null)
       {
           this.getDataSet().addSequenceItem(rv);
       }
       
       // With a null parent the image is only added to the DataSet and not opened.
       if (rv != null && parent != null)
       {
           parent.openImage(rv);
       }
       
       return rv;
   }
}
