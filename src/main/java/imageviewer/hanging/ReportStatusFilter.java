/*
 * Filters studies by six report-status flags, where each criterion accepts only unset, only set,
 * or any value. Changes are batched: beginUpdate clears the dirty flag, setCriteria marks it when
 * a value differs, and endUpdate notifies the inherited listeners once if it was marked. Until the
 * criteria first change, the filter accepts every study.
 */
package imageviewer.hanging;

import elrono.util.XmlUtil;
import elrono.dicom2.Study;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportStatusFilter extends SeriesFilter implements Cloneable
{
  // criteria values: 0 = status must be unset, 1 = status must be set, 2 = any
  private boolean  pristine = true;
  private int      read = 2;
  private int      dictated = 2;
  private int      transcribed = 2;
  private int      repPresent = 2;
  private int      repComplete = 2;
  private int      verified = 2;
  /**
   * Set by setCriteria on a real change, and cleared by both beginUpdate and endUpdate.
   */
  private boolean  dirty = false;

  public ReportStatusFilter( )
  {
  }

  @Override
  public Object clone()
  {
    ReportStatusFilter f = new ReportStatusFilter();
    f.copyFrom( this );
    return f;
  }

  /**
   * Dirty is cleared first, so endUpdate notifies only when this copy changed a value.
   */
  public void copyFrom( ReportStatusFilter f )
  {
    beginUpdate( );
    setCriteria( f.read, f.dictated, f.transcribed, f.repPresent, f.repComplete, f.verified );
    endUpdate( );
  }

  public int getRead()
  {
    return read;
  }

  public int getDictated()
  {
    return dictated;
  }
  
  public int getTranscribed()
  {
    return transcribed;
  }

  public int getRepPresent()
  {
    return repPresent;
  }

  public int getRepComplete()
  {
    return repComplete;
  }

  public int getVerified()
  {
    return verified;
  }

  public void clearDirty()
  {
    dirty = false;
  }

  /**
   * Starts a batch of criteria changes; endUpdate then notifies the listeners once if anything
   * changed.
   */
  public void beginUpdate()
  {
    clearDirty();
  }

  public void endUpdate()
  {
    if ( dirty ) notifyChanged( this );
    clearDirty();
  }

  public void setCriteria( int read, int dictated, int transcribed, int repPresent, int repComplete, int verified )
  {
    if ( ( this.read         != read )        ||
         ( this.dictated     != dictated )    ||
         ( this.transcribed  != transcribed ) ||
         ( this.repPresent   != repPresent )  ||
         ( this.repComplete  != repComplete ) ||
         ( this.verified     != verified )     )
    {
      this.read         = read;
      this.dictated     = dictated;
      this.transcribed  = transcribed;
      this.repPresent   = repPresent;
      this.repComplete  = repComplete;
      this.verified     = verified;
      dirty = true;
      pristine = false;      
    }
  }  

  @Override
  public boolean accepts( Study study )
  {
    if ( pristine ) return true;
    
    boolean ok = false;

    ok = false;
    if ( read == 2 ) ok = true;
      else if ( ( study.getStatusRead() ) && ( read == 1 ) ) ok = true;
      else if ( ( study.getStatusRead() == false ) && ( read == 0 ) ) ok = true;
    if ( !ok ) return false;

    ok = false;
    if ( dictated == 2 ) ok = true;
      else if ( ( study.getStatusDictated() ) && ( dictated == 1 ) ) ok = true;
      else if ( ( study.getStatusDictated() == false ) && ( dictated == 0 ) ) ok = true;
    if ( !ok ) return false;

    ok = false;
    if ( transcribed == 2 ) ok = true;
      else if ( ( study.getStatusTranscribed() ) && ( transcribed == 1 ) ) ok = true;
      else if ( ( study.getStatusTranscribed() == false ) && ( transcribed == 0 ) ) ok = true;
    if ( !ok ) return false;

    ok = false;
    if ( repPresent == 2 ) ok = true;
      else if ( ( study.getStatusRepPresent() ) && ( repPresent == 1 ) ) ok = true;
      else if ( ( study.getStatusRepPresent() == false ) && ( repPresent == 0 ) ) ok = true;
    if ( !ok ) return false;

    ok = false;
    if ( repComplete == 2 ) ok = true;
      else if ( ( study.getStatusRepComplete() ) && ( repComplete == 1 ) ) ok = true;
      else if ( ( study.getStatusRepComplete() == false ) && ( repComplete == 0 ) ) ok = true;
    if ( !ok ) return false;

    ok = false;
    if ( verified == 2 ) ok = true;
      else if ( ( study.getStatusVerified() ) && ( verified == 1 ) ) ok = true;
      else if ( ( study.getStatusVerified() == false ) && ( verified == 0 ) ) ok = true;
    if ( !ok ) return false;

    return true;
  }

  public void appendCriteria( Document doc, Element root )
  {
    XmlUtil.appendElement( doc, root, "Read", ""+read );
    XmlUtil.appendElement( doc, root, "Dictated", ""+dictated );
    XmlUtil.appendElement( doc, root, "Transcribed", ""+transcribed );
    XmlUtil.appendElement( doc, root, "RepPresent", ""+repPresent );
    XmlUtil.appendElement( doc, root, "RepComplete", ""+repComplete );
    XmlUtil.appendElement( doc, root, "Verified", ""+verified );
  }
}
