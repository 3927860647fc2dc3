package imageviewer.export;

import imageviewer.hanging.AnonymDataElement;
import imageviewer.hanging.AnonymizationSettings;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.UidValue;
import elrono.util.NumberFormatter;
import elrono.util.StringReplacer;

/**
 * Contains the logic of dicom anonymization with replacement values.
 */
public class Anonymizer {
  //<editor-fold defaultstate="collapsed" desc="vars">

  private AnonymizationSettings options = null;
  /**
   * A custom value is resolved only if it contains one of these. A new token must be added here
   * and in resolveValue.
   */
  private static final String[] placeholders = new String[] {
    "<GLOBALSEQ>",
    "<CURDATE_YYYYMMDD>",
    "<CURTIME_HHMMSS>",
    "<NEWUID>",
    "<PATIENTINDEX>",
    "<STUDYINDEX>",
    "<FILEINDEX>"
  };

  // Tracks the current highest global sequence number
  private int globalSeq = 1;
  /**
   * Guards globalSeq only; the Hashtables lock on themselves.
   */
  private final Object seqLock = new Object();

  /**
   * Maps original uids to their replacement uids.
   * <p/>
   * key: original uid. |
   * val: new uid|
   */
  private final Hashtable uidMap = new Hashtable();
  /** Index assigned to each study uid */
  private final Hashtable studyIndices = new Hashtable();
  /** Index assigned to each series uid */
  private final Hashtable seriesIndices = new Hashtable();

  /** Next series index to hand out */
  private int nextSeriesNumber = 1;

  /** Next study index to hand out */
  private int nextStudyNumber = 1;

  /** Next file index to hand out */
  private int nextFileNumber = 1;

  //</editor-fold>
  /**
   * Creates a new instance of Anonymizer
   */
  public Anonymizer(final AnonymizationSettings anonymOptions) {
    // options must not be null; its counters are copied once and never written back by this class.
    this.options = anonymOptions;

    // Retrieve anonym counters from the settings
    this.globalSeq = this.options.getGlobalSeqStartValue();
    this.nextSeriesNumber = this.options.getPatientIndexStartValue();
    this.nextStudyNumber = this.options.getStudyIndexStartValue();
    this.nextFileNumber = this.options.getFileIndexStartValue();
  }

  /**
   * Anonymize a DataSet according to the options.
   *
   * @param ds the dataset to anonymize
   */
  public void anonymize(final DataSet ds) {
    int indexOfFile = 0;
    int indexOfSeries = 0;
    int indexOfStudy = 0;

    // Every call takes a new file index, starting at the value loaded from options.
    indexOfFile = this.nextFileNumber++;

    // get series number associated with the series uid in the dataset
    synchronized (this.seriesIndices) {
      // Keyed by the original series uid. This must run before the uid replacement below, or each
      // file would be keyed by a fresh uid and get its own index. With files 1 and 2 in one series
      // and file 3 in another, series indices are 1, 1, 2 (starting from 1).
      final Object seriesIdxObj = this.seriesIndices.get(ds.getSeriesUid());
      if (seriesIdxObj != null) {
        indexOfSeries = ((Integer) seriesIdxObj).intValue();
      } else {
        indexOfSeries = this.nextSeriesNumber++;

        this.seriesIndices.put(ds.getSeriesUid(), new Integer(indexOfSeries));
      }
    }

    synchronized (this.studyIndices) {
      // Study index, keyed by the original study uid on the same terms as the series index.
      final Object patientIdxObj = this.studyIndices.get(ds.getStudyUid());
      if (patientIdxObj != null) {
        indexOfStudy = ((Integer) patientIdxObj).intValue();
      } else {
        indexOfStudy = this.nextStudyNumber++;
        this.studyIndices.put(ds.getStudyUid(), new Integer(indexOfStudy));
      }
    }

    // Done before the element loop, so the loop sees the new uids and records them in uidMap.
    if (this.options.isGenNewStudyInstUid()) {
      /* replace study uid for each study, replaceUid */
      replaceStudyUid(ds);
    }
    if (this.options.isGenNewSeriesInstUid()) {
      /* replace series uid for each series, replaceUid */
      replaceSeriesUid(ds);
    }

    /* replace the SOP instance uids */
    if (this.options.isGenNewSopInstUid()) {
      replaceSopUids(ds);
    }

    // now run through all elements and anonymize individually
    final Vector dataElems = ds.getElements();
    for (int i = 0; i < dataElems.size(); i++) {
      final DataElement elem = (DataElement) dataElems.elementAt(i);

      // get anonym preference of this element
      final AnonymDataElement anonPrefsElem = this.options.findDataElement(elem.getTag());
      // A per-tag setting takes priority over removing other elements and remapping uids.
      if (anonPrefsElem != null) {
        // we have an anonymization setting for current element
        final String anonPrefsVal = anonPrefsElem.getCustomValue();
        // A null custom value means clear.
        if (anonPrefsVal != null) {
          // take the specified value, resolve placeholders
          String anonymValue = anonPrefsVal;

          // if value contains any placeholders, resolve all
          if (this.containsPlaceholder(anonymValue)) {
            // <PATIENTINDEX> is filled with indexOfSeries, passed as nextSeriesNum. Values without
            // placeholders are set as written.
            anonymValue = this.resolveValue(elem.getValue(),
                elem.getVr(), anonymValue, indexOfSeries, indexOfStudy, indexOfFile);
          }

          // set the value of the element
          elem.setValue(anonymValue);
        } else {
          // set value to clear
          elem.clearValue();
        }// end-else
      } else // end-if: anon prefs elem is not null

      if (this.options.isAnonymizePrivateData() && elem.isOtherElement()) {
        // delete 'other' elements
        elem.clearValue();
      } else if (elem.getVr().equals("UI")) {
        // for all uids ('UI' in VR table), replace uid numbers according to
        // the uid retrieved from mapping
        final String oldVal = elem.getValue();
        // Only uids already mapped, earlier in this dataset or in a previous one, are rewritten;
        // unmapped ones stay as they are.
        final String newUid = (String) this.uidMap.get(oldVal);
        if (newUid != null) {
          elem.setValue(newUid);
        }
      }
    } // end-for: all dataset elems

    // reset offsets
    ds.resetOffsets();
    ds.resetLengths();
  }

  /**
   * Checks if a given value contains a placeholder
   *
   * @param value the string to check
   * @return true or false
   */
  private boolean containsPlaceholder(final String value) {
    for (int i = 0; i < placeholders.length; i++) {
      if (contains(value, placeholders[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks if a String contains a substring
   *
   * @param str the String to check
   * @param substr the substring to find
   * @return true or false
   *
   */
  private boolean contains(final String str, final String substr) {
    return str.indexOf(substr) >= 0;
  }

  public void replaceStudyUid(final DataSet ds) {
    replaceUid(ds, "0020,000D");
  }

  public void replaceSeriesUid(final DataSet ds) {
    replaceUid(ds, "0020,000E");
  }

  public void replaceSopUids(final DataSet ds) {
    // Both tags share uidMap, so if they hold the same original uid they get the same new one.
    replaceUid(ds, "0002,0003"); // Media storage SOP Instance UID (in meta group!)
    replaceUid(ds, "0008,0018"); // SOP Instance UID
  }

  /**
   * Replace a Uid in the dataset with attached tagstring
   *
   * @param ds the dataset element to replace
   * @param tag the tag identifying the element
   */
  private void replaceUid(final DataSet ds, final String tag) {

    // retrieve data element from dataset
    final UidValue elem = (UidValue) ds.getElement(tag);
    // The element is cast to UidValue above, so the tag must hold a UID element; a missing tag is
    // skipped.
    if (elem != null) {
      // element is not null, continue with replacement

      final String oldVal = elem.getValue();
      // lookup old uid in mapping table
      final String newUid = (String) this.uidMap.get(oldVal);
      if (newUid != null) {
        // we have an uid mapping: use existing, mapped Uid
        elem.setValue(newUid);
      } else {
        // if uid not in mapping table, a new one is needed
        final String uidVal = UidValue.generateUid();

        // set new uid value into data element
        elem.setValue(uidVal);

        // save replacement into mapping
        if (oldVal.length() > 0) {
          // Empty originals are not recorded, so every empty uid gets a fresh value.
          this.uidMap.put(oldVal, uidVal);
        }
      }
    }
  }

  /**
   * Resolve the specified placeholder value of a field
   *
   * @param value the original value from the dataset
   * @param vr the VR of the element (so we can determine if it's a UID)
   * @param placeholderValue a string containing one or more placeholders to fill
   * @param nextSeriesNum sequence number tracked for series in dataset
   * @return a string with all placeholders resolved to their corresponding values
   */
  public String resolveValue(final String value, final String vr, final String placeholderValue,
      final int nextSeriesNum, final int nextStudyNum, final int nextFileNum) {
    // value and vr must not be null.
    String origUid = null;
    String uidValue = null;

    // special handling of uid-values: reuse an already mapped uid
    if (vr.equals("UI") && value.length() > 0) {
      origUid = value;
      // lookup old uid in mapping table
      uidValue = (String) this.uidMap.get(origUid);
    }

    // if the uid was already mapped, return the mapped uid
    if (uidValue != null) {
      // A mapped uid wins over placeholderValue entirely.
      return uidValue;
    }

    String seqStr = "";
    // A sequence number is taken only when the token is present, one per call.
    if (contains(placeholderValue, "<GLOBALSEQ>")) {
      // thread-safe retrieving & incrementing globalSeq
      synchronized (this.seqLock) {
        seqStr += this.globalSeq;
        this.globalSeq++;
      }
    }

    // Generated on every call, used only if <NEWUID> appears.
    final String uidStr = UidValue.generateUid();

    // One Calendar read, so date and time come from the same instant.
    final Calendar cal = GregorianCalendar.getInstance();
    String dateStr = NumberFormatter.zeroPad(cal.get(Calendar.YEAR), 4);
    // Calendar.MONTH is zero-based; adding 1 gives 01 to 12.
    dateStr += NumberFormatter.zeroPad(cal.get(Calendar.MONTH) + 1, 2);
    dateStr += NumberFormatter.zeroPad(cal.get(Calendar.DAY_OF_MONTH), 2);

    String timeStr = NumberFormatter.zeroPad(cal.get(Calendar.HOUR_OF_DAY), 2);
    timeStr += NumberFormatter.zeroPad(cal.get(Calendar.MINUTE), 2);
    timeStr += NumberFormatter.zeroPad(cal.get(Calendar.SECOND), 2);

    // replace all placeholders with actual values
    String outStr = StringReplacer.replace(placeholderValue, "<GLOBALSEQ>", seqStr);
    outStr = StringReplacer.replace(outStr, "<NEWUID>", uidStr);
    outStr = StringReplacer.replace(outStr, "<CURDATE_YYYYMMDD>", dateStr);
    outStr = StringReplacer.replace(outStr, "<CURTIME_HHMMSS>", timeStr);
    // Filled from nextSeriesNum.
    outStr = StringReplacer.replace(outStr, "<PATIENTINDEX>", nextSeriesNum + "");
    outStr = StringReplacer.replace(outStr, "<STUDYINDEX>", nextStudyNum + "");
    outStr = StringReplacer.replace(outStr, "<FILEINDEX>", nextFileNum + "");

    // if uid replacement was used, save new uid to map
    if ((origUid != null) && (origUid.length() > 0) && vr.equals("UI")) {
      // The whole resolved string becomes the mapping, so later files with the same original uid
      // get the same result.
      this.uidMap.put(origUid, outStr);
    }

    return outStr;
  }

  /**
   * Reloads the file counter from the options.
   */
  public void refreshOptions() {
    // Reloads only the file counter; the other counters keep their current values.
    this.nextFileNumber = this.options.getFileIndexStartValue();
  }

}
