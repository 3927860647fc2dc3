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

/**
 * The fields start as empty strings or the listed defaults, so getters return non-null until a
 * load or a setter changes them.
 */
public class StructuredReport
{
   protected DataSet dataSet = null;

   protected String patientName = "";
   protected String patientId = "";
   protected String instanceUid = "";
   protected String seriesUid = "";
   protected String studyDate = "";
   protected String studyTime = "";
   protected String referringPhysician = "";
   protected String modality = "";
   protected String sopClassUid = "";
   protected String studyInstanceUid = "";
   protected String accessionNumber = "";
   protected String contentDate = "";
   protected String contentTime = "";
   protected String institution = "";
   protected String verifyingObserver = "";
   protected String verificationDateTime = "";
   protected String verificationFlag = "";
   protected String documentType = "SR";
   protected String conceptName = "";
   protected int maxItems = 30000000;
   protected String language = "";
   protected String languageCountry = "";
   protected String encoding = "";
   protected String comments = "";
   protected int versionNumber = 1;
   protected String completionStatus = "PARTIAL";
   protected String verificationStatus = "UNVERIFIED";
   protected String verifyingObserverName = "";
   protected String verifiedAt = "";
   protected Vector evidenceItems = new Vector();
   protected String valueType = "";
   protected String continuity = "SEPARATE";
   protected String mappingResource = "DCMR";
   protected String mappingResourceUid = "";
   protected CodedConcept observationContext = null;
   protected String observationDateTime = "";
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

   /**
    * Equality depends only on the instance UID, which must not be null on this object. A null
    * argument fails the instanceof test and returns false.
    */
   @Override
   public boolean equals(Object object)
   {
      if (!(object instanceof StructuredReport))
      {
         return false;
      }

      StructuredReport that = (StructuredReport)object;

      return this.getInstanceUid().equals(that.getInstanceUid());
   }

   /**
    * Fields are assigned straight from the getters with no null checks, so a null result replaces
    * the empty default.
    */
   public void copyIdentityFrom(DataSet dataSet)
   {
      patientName = dataSet.getAlternateValue();
      patientId = dataSet.getAlternateValue2();
      seriesUid = dataSet.getSpecificCharacterSet();
      studyDate = dataSet.getPatientName();
      studyTime = dataSet.getPatientId();
      referringPhysician = dataSet.getPatientIdIssuer();
      modality = dataSet.getPatientBirthDate();
      sopClassUid = dataSet.getPatientSex();
      studyInstanceUid = dataSet.getStudyInstanceUid();
      accessionNumber = dataSet.getStudyDate();
      contentDate = dataSet.getStudyTime();
      contentTime = dataSet.getStudyDescription();
      verifyingObserver = dataSet.getReferringPhysician();

      verificationDateTime = dataSet.getStudyId();
      verificationFlag = dataSet.getAccessionNumber();
   }

   /**
    * Does nothing without a data set. Evidence and content items are appended to the existing
    * Vectors, so calling this twice duplicates them unless clearEvidenceItems and
    * clearContentItems run first.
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

      this.copyIdentityFrom(this.dataSet);

      instanceUid = dataSet.getSopInstanceUid();
      comments = dataSet.getManufacturer();
      documentType = dataSet.getModality();
      conceptName = dataSet.getSeriesInstanceUid();

      // Integer.parseInt throws on null, empty or out-of-range text. For example, "7" gives 7, but
      // "" or " 7" leaves 0 rather than the 30000000 default.
      String maxItems = dataSet.getSeriesNumber();
      try
      {
         this.maxItems = Integer.parseInt(maxItems);
      }
      catch (Exception e)
      {
         this.setMaxItems(0);
      }

      language = dataSet.getSeriesDescription();
      languageCountry = dataSet.getSeriesDate();
      encoding = dataSet.getSeriesTime();

      // An unreadable value gives 0, not the default of 1.
      String version = dataSet.getInstanceNumber();
      try
      {
         this.setVersionNumber(Integer.parseInt(version));
      }
      catch (Exception e)
      {
         this.setVersionNumber(0);
      }

      // Each optional element below keeps the field default when absent. For example, completion
      // status stays "PARTIAL".
      de = dataSet.getElement("0040,A491");
      if (de != null)
      {
         this.setCompletionStatus(de.getValue());
      }

      de = dataSet.getElement("0040,A493");
      if (de != null)
      {
         this.setVerificationStatus(de.getValue());
      }

      de = dataSet.getElement("0008,0023");
      if (de != null)
      {
         this.setVerifyingObserverName(de.getValue());
      }

      de = dataSet.getElement("0008,0033");
      if (de != null)
      {
         this.setVerifiedAt(de.getValue());
      }

      // Fulfill the evidence collection.
      se = (SequenceElement)dataSet.getElement("0040,A073");
      if (se != null)
      {
         Vector items = se.getItems();

         for (int i = 0; i < items.size(); i++)
         {
            si = (SequenceItem)items.elementAt(i);

            Verification verification = new Verification();
            verification.loadFromItem(si);
            this.evidenceItems.addElement(verification);
         }
      }

      // Get the value type and the continuity
      de = dataSet.getElement("0040,A040");
      if (de != null)
      {
         this.setValueType(de.getValue());
      }

      de = dataSet.getElement("0040,A050");
      if (de != null)
      {
         this.setContinuity(de.getValue());
      }

      // Get the concept name sequence - Fills the observation context.
      se = (SequenceElement)dataSet.getElement("0040,A043");
      // Only the first concept name item is used. An empty or missing sequence leaves
      // observationContext null.
      if (se != null)
      {
         Vector items = se.getItems();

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

         for (int i = 0; i < items.size(); i++)
         {
            si = (SequenceItem)items.elementAt(i);
            // The path is the zero-based index as text, for example "0", "1". Template and path
            // are set before loadFromItem, so the item already knows its report and position while
            // it loads.
            ContentItem item = ContentItem.createItem(dataSet, si);
            item.setTemplate(this);
            item.setPath("" + i);
            item.loadFromItem(dataSet, si);
            this.contentItems.addElement(item);
         }
      }
   }

   /**
    * Returns an empty string when no visitor is given.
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

   public String getPatientName()
   {
      return this.patientName;
   }

   public String getPatientId()
   {
      return this.patientId;
   }

   public String getInstanceUid()
   {
      return this.instanceUid;
   }

   public String getStudyDate()
   {
      return this.studyDate;
   }

   public String getStudyTime()
   {
      return this.studyTime;
   }

   public String getReferringPhysician()
   {
      return this.referringPhysician;
   }

   public String getModality()
   {
      return this.modality;
   }

   public String getSopClassUid()
   {
      return this.sopClassUid;
   }

   public String getStudyInstanceUid()
   {
      return this.studyInstanceUid;
   }

   public String getAccessionNumber()
   {
      return this.accessionNumber;
   }

   public String getContentDate()
   {
      return this.contentDate;
   }

   public String getContentTime()
   {
      return this.contentTime;
   }

   public String getVerifyingObserver()
   {
      return this.verifyingObserver;
   }

   public String getVerificationDateTime()
   {
      return this.verificationDateTime;
   }

   public String getVerificationFlag()
   {
      return this.verificationFlag;
   }

   public String getDocumentType()
   {
      return this.documentType;
   }

   public String getConceptName()
   {
      return this.conceptName;
   }

   public int getMaxItems()
   {
      return this.maxItems;
   }

   /**
    * Get the language code.
    *
    * @return The language code.
    */
   public String getLanguage()
   {
      return this.language;
   }

   /**
    * Obtain the country code.
    *
    * @return The code of the country.
    */
   public String getLanguageCountry()
   {
      return this.languageCountry;
   }

   /**
    * Obtain the encoding type of this file.
    *
    * @return The encoding type.
    */
   public String getEncoding()
   {
      return this.encoding;
   }

   /**
    * The version of the report.
    *
    * @return The version of this report.
    */
   public int getVersionNumber()
   {
      return this.versionNumber;
   }

   /**
    * @return Returns the completionStatus.
    */
   public String getCompletionStatus()
   {
      return completionStatus;
   }

   /**
    * @return Returns the verificationStatus.
    */
   public String getVerificationStatus()
   {
      return verificationStatus;
   }

   /**
    * The name of the person that has verified the document.
    *
    * @return The name of the person that has verified the document.
    */
   public String getVerifyingObserverName()
   {
      return verifyingObserverName;
   }

   /**
    * The date and time when this report has been verified.
    *
    * @return The date and time.
    */
   public String getVerifiedAt()
   {
      return verifiedAt;
   }

   /**
    * @return Returns the evidenceItems.
    */
   public Vector getEvidenceItems()
   {
      return evidenceItems;
   }

   /**
    * Return the first evidence element.
    *
    * @return The first evidence element.
    */
   public Verification getFirstEvidenceItem()
   {
      if (this.evidenceItems != null &&
          this.evidenceItems.size() > 0)
      {
         return (Verification)evidenceItems.elementAt(0);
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

   /**
    * Only the upper bound is checked. A negative index makes Vector.get throw.
    */
   public ContentItem getContentItem(int index)
   {
      if (index < contentItems.size())
      {
         return (ContentItem)contentItems.get(index);
      }

      return null;
   }


   public void setPatientName(String name)
   {
      this.patientName = name;
   }

   public void setPatientId(String id)
   {
      this.patientId = id;
   }

   public void setSeriesUid(String uid)
   {
      this.seriesUid = uid;
   }

   public void setStudyDate(String date)
   {
      this.studyDate = date;
   }

   public void setStudyTime(String time)
   {
      this.studyTime = time;
   }

   public void setReferringPhysician(String physician)
   {
      this.referringPhysician = physician;
   }

   public void setModality(String modality)
   {
      this.modality = modality;
   }

   public void setSopClassUid(String uid)
   {
      this.sopClassUid = uid;
   }

   public void setStudyInstanceUid(String uid)
   {
      this.studyInstanceUid = uid;
   }

   public void setAccessionNumber(String number)
   {
      this.accessionNumber = number;
   }

   public void setContentDate(String date)
   {
      this.contentDate = date;
   }

   public void setContentTime(String time)
   {
      this.contentTime = time;
   }

   public void setVerifyingObserver(String observer)
   {
      this.verifyingObserver = observer;
   }

   public void setVerificationDateTime(String dateTime)
   {
      this.verificationDateTime = dateTime;
   }

   public void setVerificationFlag(String flag)
   {
      this.verificationFlag = flag;
   }

   public void setConceptName(String name)
   {
      this.conceptName = name;
   }

   public void setMaxItems(int max)
   {
      this.maxItems = max;
   }

   /**
    * Set the language code.
    *
    * @param lang The language code.
    */
   public void setLanguage(String lang)
   {
      this.language = lang;
   }

   /**
    * Set the country of the report.
    *
    * @param country The country type.
    */
   public void setLanguageCountry(String country)
   {
      this.languageCountry = country;
   }

   /**
    * Set the encoding type.
    *
    * @param enc The encoding type.
    */
   public void setEncoding(String enc)
   {
      this.encoding = enc;
   }
   
   /**
    * Set the comment on this document.
    * 
    * @param comments The comment.
    */
   public void setComments(String comments)
   {
       this.comments = comments;
   }

   /**
    * Set the version of the report.
    *
    * @param version The version of the report.
    */
   public void setVersionNumber(int version)
   {
      this.versionNumber = version;
   }

   /**
    * @param completionStatus The completionStatus to set.
    */
   public void setCompletionStatus(String completionStatus)
   {
      this.completionStatus = completionStatus;
   }

   /**
    * @param verificationStatus The verificationStatus to set.
    */
   public void setVerificationStatus(String verificationStatus)
   {
      this.verificationStatus = verificationStatus;
   }

   /**
    * Set the name of the person that has verified this document.
    *
    * @param name This name has to be added.
    */
   public void setVerifyingObserverName(String name)
   {
      this.verifyingObserverName = name;
   }

   public void setVerifiedAt(String at)
   {
      this.verifiedAt = at;
   }

   public void clearContentItems()
   {
      this.contentItems.removeAllElements();
   }

   public void addEvidenceItem(Verification verification)
   {
      evidenceItems.addElement(verification);
   }

   public void clearEvidenceItems()
   {
      evidenceItems.removeAllElements();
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
   public void setContinuity(String continuity)
   {
      this.continuity = continuity;
   }

   /**
    * Find the top-level item whose concept name has code value 121024.
    *
    * @return The content item.
    */
   public ConceptCodeItem findSubjectContentItem()
   {
      // The first matching top-level item wins. An item carrying that concept must be a
      // ConceptCodeItem, or the cast throws.
      ConceptCodeItem rv = null;
      ContentItem item = null;
      CodedConcept concept = null;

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
      // Returns an empty string when there is no subject item or it has no concept code.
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
    * Both the code value and the coding scheme must match exactly, with case respected. Matches
    * are added to the caller's list without clearing it. A matching item is still recursed into,
    * so its nested matches follow it.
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

   /**
    * Matches on value type, ignoring case. Results are added to the caller's list.
    */
   public void collectItemsByName(ArrayList items, String valueType, boolean recurse)
   {
      ContentItem item = null;

      for (int i = 0; i < contentItems.size(); i++)
      {
         item = (ContentItem)contentItems.elementAt(i);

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

   /**
    * The path is one-based and must start with 1 for the document root. For example, {1, 3, 2}
    * selects the second child of the third top-level item. A path with fewer than two entries, or
    * a first entry other than 1, gives null, and so does any step past the end.
    */
   public ContentItem findItem(long[] path)
   {
      if (path == null || path.length < 2)
      {
         return null;
      }
      else if (path [0] != 1)
      {
         return null;
      }

      ContentItem rv = getContentItem((int)path[1] - 1);
      for (int i = 2; i < path.length && rv != null; i++)
      {
         rv = rv.getChild((int)path[i] - 1);
      }
      return rv;
   }

   /**
    * Appended at top level after any loaded items. Repeated calls add duplicates.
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
    * Uses the current studyInstanceUid, so that value must be set or loaded before this call.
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

   /**
    * The language code is stored under the RFC3066 scheme, for example "en" or "en-US".
    */
   public void addContentLanguage(String languageCode, String languageName)
   {
      CodedConcept conceptName = new CodedConcept();
      conceptName.setCodingScheme("DCM");
      conceptName.setCodeValue("121049");
      conceptName.setCodeMeaning("Language of Content Item and Descendants");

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
   
   /**
    * Returns null when there is no data set. Otherwise it builds an image at stack index 0, adds
    * it to the data set and, when parent is given, opens it there.
    */
   public DicomImage createDocument(SeriesCollection parent) throws LoadException
   {
       DicomImage rv = null;
       
       if (this.getDataSet() == null)
       {
           return rv;
       }
       
       DocumentImageRenderer renderer = null;
       
       // Looking up and creating the renderer under the data set's render lock means concurrent
       // calls install at most one renderer per data set. Rendering itself runs outside the lock.
       // Any handler already present must be a DocumentImageRenderer, or the cast throws.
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
       
       rv = new DicomImage(this.getDataSet());
       rv.setRenderer(parent);
       rv.setStackIndex(0);
       rv.setRenderedImage(renderer.renderFrom(rv, this));
       rv.setImageType(1);
       if (rv != null)
       {
           this.getDataSet().addSequenceItem(rv);
       }
       
       if (rv != null && parent != null)
       {
           parent.openImage(rv);
       }
       
       return rv;
   }
}
