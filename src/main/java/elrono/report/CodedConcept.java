/*
 * Holds one coded concept as four strings (code value, coding scheme, scheme version and meaning)
 * and moves it between those fields and a DICOM sequence item. loadFromItem reads the four tagged
 * elements from an item, and saveToItem writes them into another item using the caller's value
 * mode and character encoding. The getters and setters cover every field except the scheme
 * version, which only loadFromItem can set.
 */
package elrono.report;

import elrono.dicom.DataElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;

public class CodedConcept
{

  /**
   * All four fields start as empty strings rather than null, so an item that lacks a tag still
   * leaves a usable empty value.
   */
  private String codeValue = "";
  private String codingScheme = "";
  private String schemeVersion = "";
  private String codeMeaning = "";


  /**
   * Each tag is read on its own, and a missing element leaves that field at its current value, so
   * a fresh object keeps empty strings for absent tags.
   */
  public void loadFromItem(SequenceItem skpro)
  {
    DataElement fld = null;

    // Code value
    fld = skpro.getElement("0008,0100");
    if (fld != null)
    {
      this.codeValue = fld.getValue();
    }

    fld = skpro.getElement("0008,0102");
    if (fld != null)
    {
      this.codingScheme = fld.getValue();
    }

    fld = skpro.getElement("0008,0103");
    if (fld != null)
    {
      this.schemeVersion = fld.getValue();
    }

    fld = skpro.getElement("0008,0104");
    if (fld != null)
    {
      this.codeMeaning = fld.getValue();
    }
  }

  public void saveToItem(SequenceItem dsSqItem, int valchar, String encoding)
  {

    // 0008,0100
    ShortStringElement ShortStringfile= new ShortStringElement();
    ShortStringfile.setTag("0008,0100");
    ShortStringfile.setEncoding(encoding);
    ShortStringfile.setValueMode(valchar);
    ShortStringfile.setText(this.codeValue);

    // 0008,0102
    ShortStringElement ShortStringfile1= new ShortStringElement();
    ShortStringfile1.setTag("0008,0102");
    ShortStringfile1.setEncoding(encoding);
    ShortStringfile1.setValueMode(valchar);
    ShortStringfile1.setText(this.codingScheme);

    // 0008,0103
    ShortStringElement ShortStringfile2 = null;
    if (this.schemeVersion.length() > 0)
    {
      ShortStringfile2 = new ShortStringElement();
      ShortStringfile2.setTag("0008,0103");
      ShortStringfile2.setEncoding(encoding);
      ShortStringfile2.setValueMode(valchar);
      ShortStringfile2.setText(this.schemeVersion);
    }

    // 0008,0104
    LongStringElement LongStringfile = new LongStringElement();
    LongStringfile.setTag("0008,0104");
    LongStringfile.setEncoding(encoding);
    LongStringfile.setValueMode(valchar);
    LongStringfile.setValue(this.codeMeaning);

    // All elements are built first and then added in ascending tag order, with the optional
    // version placed between the scheme and the meaning.
    dsSqItem.addElement(ShortStringfile);
    dsSqItem.addElement(ShortStringfile1);
    if (null != ShortStringfile2)     // Optional
    {
      dsSqItem.addElement(ShortStringfile2);
    }
    dsSqItem.addElement(LongStringfile);

  }

  /**
   * @return the codeValue
   */
  public String getCodeValue()
  {
    return this.codeValue;
  }

  /**
   * @param codeValue the codeValue to set
   */
  public void setCodeValue(String codeValue)
  {
    this.codeValue = codeValue;
  }

  /**
   * @return the codingScheme
   */
  public String getCodingScheme()
  {
    return this.codingScheme;
  }

  /**
   * @param codingScheme the codingScheme to set
   */
  public void setCodingScheme(String codingScheme)
  {
    this.codingScheme = codingScheme;
  }

  /**
   * @return the codeMeaning
   */
  public String getCodeMeaning()
  {
    return this.codeMeaning;
  }

  /**
   * @param codeMeaning the codeMeaning to set
   */
  public void setCodeMeaning(String codeMeaning)
  {
    this.codeMeaning = codeMeaning;
  }
}
