/*
 * Creates a protocol handler for a SOP class UID. Four UIDs matched exactly get specific handlers;
 * otherwise registry sort order 0 or 1 yields EventReportSop, and anything else, unregistered UIDs
 * included, a plain SopBase.
 */
package elrono.resources;

import elrono.protocol.sop.EventReportSop;
import elrono.protocol.sop.SopBase;
import elrono.protocol.sop.SopClassInfo;
import elrono.protocol.sop.SopClassRegistry;

public class SopHandlerFactory
{

  public SopBase createHandler(String sopClassID)
  {
    SopClassInfo sci = SopClassRegistry.getInstance().lookup(sopClassID);
    
    // -1 marks an unregistered UID, which matches neither 0 nor 1.
    int typeID = -1;
    if ( sci != null )
      typeID = sci.getSortOrder();
    
    if ( sopClassID.equals("1.2.840.10008.5.1.1.1"))
    {
      return new elrono.protocol.sop.FilmSessionSop();
    }
    else if ( sopClassID.equals("1.2.840.10008.5.1.1.2"))
    {
      return new elrono.protocol.sop.FilmBoxSop();
    }
    else if ( sopClassID.equals("1.2.840.10008.5.1.1.4"))
    {
      // The two image-box UIDs share one class, told apart by this flag.
      return new elrono.protocol.sop.ImageBoxSop(false);
    }
    else if ( sopClassID.equals("1.2.840.10008.5.1.1.4.1"))
    {
      return new elrono.protocol.sop.ImageBoxSop(true);
    }
    
    if ( typeID == 0 )
      return new EventReportSop();
    
    if ( typeID == 1 )
      return new EventReportSop();

    return new SopBase();
  }
  
}
