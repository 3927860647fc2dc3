/*
 * Holds the verifier details of a structured report (observer name, observer identification code,
 * organization and date-time) and copies them to and from a DICOM sequence item. loadFromItem
 * reads whichever of the four tags are present. saveToItem writes all four using the character set
 * found in the data set. stampCurrentTime fills the date-time from the local clock before saving.
 */
package elrono.report;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DicomDates;
import elrono.dicom.LongStringElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.util.NumberFormatter;

public class Verification
{

  protected String      observerName               = "";     // 0040,A075
  /**
   * Stays null unless a loaded item has a non-empty identification sequence; there is no setter,
   * so only loadFromItem sets it.
   */
  protected CodedConcept mObserverIdentification    = null;   // 0040,A088
  protected String      verifyingOrganization           = "";     // 0040,A027
  protected String      verificationDateTime       = "";     // 0040,A030

  // ========================================
  public void loadFromItem(SequenceItem verifyItem)
  {
    DataElement attr    = null;
    SequenceItem subSq  = null;


    // Observer name
    attr = verifyItem.getElement("0040,A075");
    if(null != attr)
    {
      observerName = attr.getValue();
    }

    // Observer identification code
    attr = verifyItem.getElement("0040,A088");
    if(null != attr)
    {
      Vector innerSq = ((SequenceElement) attr).getItems();
      if (innerSq.size() > 0)
      {
        subSq = (SequenceItem) innerSq.elementAt(0);
        mObserverIdentification = new CodedConcept();
        mObserverIdentification.loadFromItem(subSq);
      }
    }

    // Verifying organization
    attr = verifyItem.getElement("0040,A027");
    if(null != attr)
    {
      verifyingOrganization = attr.getValue();
    }

    // Verification date & time
    attr = verifyItem.getElement("0040,A030");
    if(null != attr)
    {
      verificationDateTime = attr.getValue();
    }

  }

  // =================================
  public void saveToItem(SequenceItem dsSqItem, int valchar, DataSet ds)
  {
    String encoding = "";
    DataElement attr = ds.getElement("0008,0005");
    if(null != attr)
    {
      if( 0 != attr.getLength() )
      {
        encoding = attr.getValue();
      }
    }

    LongStringElement sqAttr = null;
    SequenceElement sqLowAttr = null;
    SequenceItem item2 = null;

    // 0040,A027: Verifying organization
    sqAttr = new LongStringElement();
    sqAttr.setTag("0040,A027");
    sqAttr.setEncoding(encoding);
    sqAttr.setValue(this.verifyingOrganization);
    sqAttr.setValueMode(valchar);
    dsSqItem.addElement(sqAttr);

    // 0040,A030: Verification date & time
    DicomDates datfld = new DicomDates();
    datfld.setTag("0040,A030");
    datfld.setEncoding(encoding);
    datfld.setValue(this.verificationDateTime);
    datfld.setValueMode(valchar);
    dsSqItem.addElement(datfld);

    // 0040,A075: Observer name PN
    PersonNameElement pnFld = new PersonNameElement();
    pnFld.setTag("0040,A075");
    pnFld.setEncoding(encoding);
    pnFld.parseName(this.observerName);
    pnFld.setValueMode(valchar);
    dsSqItem.addElement(pnFld);

    // 0040,A088: Observer identifier
    sqLowAttr = new SequenceElement();
    sqLowAttr.setTag("0040,A088");
    sqLowAttr.setValueMode(valchar);
    dsSqItem.addElement((DataElement) sqLowAttr);

    if (this.mObserverIdentification != null)
    {
      item2 = new SequenceItem(ds);
      mObserverIdentification.saveToItem(item2, valchar, encoding);
      sqLowAttr.addItem(item2);
    } // 0040A088


  }

  /**
   * @return the observerName
   */
  public String getObserverName()
  {
    return this.observerName;
  }

  /**
   * @return the verifyingOrganization
   */
  public String getVerifyingOrganization()
  {
    return this.verifyingOrganization;
  }

  /**
   * @return the verificationDateTime
   */
  public String getVerificationDateTime()
  {
    return this.verificationDateTime;
  }

  /**
   * @param observerName the observerName to set
   */
  public void setObserverName(String observerName)
  {
    this.observerName = observerName;
  }

  /**
   * @param verifyingOrganization the verifyingOrganization to set
   */
  public void setVerifyingOrganization(String verifyingOrganization)
  {
    this.verifyingOrganization = verifyingOrganization;
  }

  /**
   * Stamp the verification date/time to the current local time.
   */
  public void stampCurrentTime()
  {
    // Reads the calendar fields in the order year, month, day, hour of day, minute, second,
    // formats the year to width 4 and the rest to width 2, and joins them. Calendar.MONTH is
    // zero-based, hence the added one: March is 2 and is written as 3 with width 2. HOUR_OF_DAY
    // gives the 24-hour clock, 0 to 23, and no fractional seconds or offset are added.
    Calendar nowDate = GregorianCalendar.getInstance();
    String dat = "";
    int vrefs = nowDate.get(Calendar.YEAR);
    dat = dat + NumberFormatter.format(vrefs, 4);
    vrefs = 1 + nowDate.get(Calendar.MONTH);
    dat = dat + NumberFormatter.format(vrefs, 2);
    vrefs = nowDate.get(Calendar.DAY_OF_MONTH);
    dat = dat + NumberFormatter.format(vrefs, 2);
    vrefs = nowDate.get(Calendar.HOUR_OF_DAY);
    dat = dat + NumberFormatter.format(vrefs, 2);
    vrefs = nowDate.get(Calendar.MINUTE);
    dat = dat + NumberFormatter.format(vrefs, 2);
    vrefs = nowDate.get(Calendar.SECOND);
    dat = dat + NumberFormatter.format(vrefs, 2);

    this.verificationDateTime = dat;

  }

}
