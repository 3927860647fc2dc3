/*
 * Represents a C-ECHO response with command field 0x8030. It holds the SOP class UID and status,
 * either decoded from a received command set or set by EchoRequest.createResponse. decodeCommand
 * reads the fields back and returns -1 when a required one is missing.
 */
package elrono.protocol.command;

import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

public class EchoResponse extends DimseMessage
{
// Variables:
    private String sopClassUid;
    /**
     * Filled from tag 0000,0900 by decodeCommand or by setStatus.
     */
    private int status;
    
// Constructor:
    public EchoResponse ( )
    {
        commandField = 0x8030;
        sopClassUid = "1.2.840.10008.1.1";
        commandName = "C-ECHO-RSP";
    }
    
// Decode the command:
    public int decodeCommand ( )
    {
        AttributeSet2 attr = null;
        DicomAttribute dicomAttr;
        
        if ( commandSet == null ) return (-1);
        
// Command Group Length:
        dicomAttr = commandSet.getAttribute ("0000,0000");
        if ( dicomAttr != null )
        {
            commandGroupLength = ((UnsignedLongAttribute) dicomAttr).getValues () [0];
        }
        
// SOP Class UID:
        dicomAttr = commandSet.getAttribute ("0000,0002");
        if ( dicomAttr != null )
        {
            sopClassUid = ((StringAttribute) dicomAttr).getValue ();
        }
        
// Command Field:
        dicomAttr = commandSet.getAttribute ("0000,0100");
        if ( dicomAttr != null )
        {
            commandField = ((UnsignedShortAttribute) dicomAttr).getValues () [0];
        
// Message Id:
            dicomAttr = commandSet.getAttribute ("0000,0120");
            if ( dicomAttr != null )
            {
                messageId = ((UnsignedShortAttribute) dicomAttr).getValues () [0];
            }
            else
            {
                return (-1);
            }
            
// Dataset Type:
            dicomAttr = commandSet.getAttribute ("0000,0800");
            if ( dicomAttr != null )
            {
                dataSetType = ((UnsignedShortAttribute) dicomAttr).getValues () [0];
            }
            
// Status:
            dicomAttr = commandSet.getAttribute ("0000,0900");
            if ( dicomAttr != null )
            {
                status = ((UnsignedShortAttribute) dicomAttr).getValues () [0];
            }
            else
            {
                return (-1);
            }
        }
        else
        {
            return (-1);
        }
        
        return (0);
    }
    
// Set the sop class uid:
    public void setSopClassUid ( String sopClassUid )
    {
        this.sopClassUid = sopClassUid;
    }
    
// Set the Status:
    public void setStatus ( int status )
    {
        this.status = status;
    }
}
