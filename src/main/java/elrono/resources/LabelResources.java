/*
 * Holds display labels in a Properties table that the constructor fills with English defaults.
 * Lookups trim the stored value and return null for unknown keys, with no fallback. Calling
 * loadDefaults again overwrites the default keys but keeps any other entries.
 */
package elrono.resources;

import java.util.Properties;

/**
 *
 * Controlled resources
 */
public class LabelResources
{

  /**
   * Protected so subclasses can add or replace labels; every getter casts values to String, so
   * only String values may be stored.
   */
  protected Properties labels;

  public LabelResources()
  {
    labels = new Properties();
    // Run in the constructor so every instance starts out with the full default set.
    loadDefaults();
  }

  public void loadDefaults()
  {
// Text overlays for MPG and PDF that can't be displayed.
    labels.put("textOverlay.mpgMovieImageTextLabel",
            "MPEG Movie\n(Managed by external application)\nDouble-click to launch movie player");
    labels.put("textOverlay.pdfDocImageTextLabel",
            "PDF Document\n(Managed by external application)\nDouble-click to launch document viewer");

    // Localizable strings for structured reports
    labels.put("sr.docTitleLabel", "Document Title:");
    labels.put("sr.instNumLabel", "Instance Number:");
    labels.put("sr.subjectLabel", "Subject:");
    labels.put("sr.subjPatientLabel", "Patient");
    labels.put("sr.subjFetusLabel", "Fetus");
    labels.put("sr.subjSpecimenLabel", "Specimen");
    labels.put("sr.patientLabel", "Patient:");
    labels.put("sr.studyLabel", "Study:");
    labels.put("sr.patientNameLabel", "Patient Name:");
    labels.put("sr.patientIDLabel", "Patient ID:");
    labels.put("sr.patientBirthDateLabel", "Patient Birth Date:");
    labels.put("sr.patientSexLabel", "Patient Sex:");
    labels.put("sr.refPhysicianLabel", "Referring Physician:");
    labels.put("sr.completionFlagLabel", "Completion Flag:");
    labels.put("sr.complPartialLabel", "Partial");
    labels.put("sr.complCompleteLabel", "Complete");
    labels.put("sr.verificationFlagLabel", "Verification Flag:");
    labels.put("sr.verifUnverifiedLabel", "Unverified");
    labels.put("sr.verifVerifiedLabel", "Verified");
    labels.put("sr.contentDateTimeLabel", "Content Date/Time:");
    labels.put("sr.bestIllustrOfFindingLabel", "Best Illustration of Finding:");
    labels.put("sr.imageLinkLabel", "View Image");

    // Document titles for coded document titles.
    labels.put("sr.docTitle.18745-0", "Cardiac Catheterization Report");
    labels.put("sr.docTitle.11540-2", "CT Abdomen Report");
    labels.put("sr.docTitle.11538-6", "CT Chest Report");
    labels.put("sr.docTitle.11539-4", "CT Head Report");
    labels.put("sr.docTitle.18747-6", "CT Report");
    labels.put("sr.docTitle.18748-4", "Diagnostic Imaging Report");
    labels.put("sr.docTitle.11522-0", "Echocardiography Report");
    labels.put("sr.docTitle.18760-9", "Ultrasound Report");
    labels.put("sr.docTitle.11541-0", "MRI Head Report");
    labels.put("sr.docTitle.18755-9", "MRI Report");
    labels.put("sr.docTitle.18756-7", "MRI Spine Report");
    labels.put("sr.docTitle.18757-5", "Nuclear Medicine Report");
    labels.put("sr.docTitle.11525-3", "Ultrasound Obstetric and Gyn Report");
    labels.put("sr.docTitle.18758-3", "PET Scan Report");
    labels.put("sr.docTitle.11528-7", "Radiology Report");
  }

  public String getLabel(String key)
  {
    // Leading and trailing whitespace is trimmed; a missing key gives null.
    String ret = (String) labels.get(key);
    if (ret != null)
    {
      ret = ret.trim();
    }
    return ret;
  }

  /**
   * The label of the key, as getLabel (null for a missing key).
   */
  public String getString(String key)
  {
    return getLabel(key);
  }

  /**
   * After trimming, removes every trailing colon: "Patient Name:" gives "Patient Name",
   * "Subject::" gives "Subject". A space before the colon stays, so "A :" gives "A ".
   */
  public String getColonFreeLabel(String key)
  {
    String ret = (String) labels.get(key);
    if (ret != null)
    {
      ret = ret.trim();
      while (ret.endsWith(":"))
      {
        ret = ret.substring(0, ret.length() - 1);
      }
    }
    return ret;
  }

}
