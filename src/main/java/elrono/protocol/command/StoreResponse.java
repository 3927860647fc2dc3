/*
 * Represents a C-STORE response with command field 0x8001. It is either built by
 * StoreRequest.createResponse, which fills the fields through the setters, or decoded from a
 * received command set. In both cases getStatus and toString then report the result.
 */
package elrono.protocol.command;

import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

public class StoreResponse extends DimseMessage
{
// Variables:
    private String sopClassUid;
    /**
     * Set from tag 0000,1000 when decoding, or by StoreRequest.createResponse through
     * setAffectedSopInstanceUid.
     */
    private String affectedSopInstanceUid;
    private int status;
    
// Constructor:
    public StoreResponse ( )
    {
        commandField = 0x8001;
        commandName = "C-STORE-RSP";
        this.status = 0;
        this.sopClassUid = "";
        this.affectedSopInstanceUid = "";
    }
    
// Decode the command:
    public int decodeCommand ( )
    {
        if ( commandSet == null ) return (-1);
        
        AttributeSet2 attr = null;
        DicomAttribute dicomAttr;
        
// Command Field:
        dicomAttr = commandSet.getAttribute ("0000,0100");
        if ( dicomAttr != null )
        {
            commandField = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];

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
            
// Message Id:
            dicomAttr = commandSet.getAttribute ("0000,0120");
            if ( dicomAttr != null )
            {
                messageId = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
            }
            else
            {
                return (-1);
            }
            
// Dataset Type:
            dicomAttr = commandSet.getAttribute ("0000,0800");
            if ( dicomAttr != null )
            {
                dataSetType = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
            }
            
// Status:
            dicomAttr = commandSet.getAttribute ("0000,0900");
            if ( dicomAttr != null )
            {
                status = ((int) ((UnsignedShortAttribute) dicomAttr).getValues () [0]);
            }
            else
            {
                return (-1);
            }

// Affected Sop Instance UID:
            dicomAttr = commandSet.getAttribute ("0000,1000");
            if ( dicomAttr != null )
            {
                affectedSopInstanceUid = ((StringAttribute) dicomAttr).getValue ();
            }
        }
        else
        {
            return (-1);
        }

        return (0);
    }
    
// To string:
    public String toString ( )
    {
        String str;
        
        str = getCommandName ();
        if ( senderId != -1 )
        {
            str = str + " [MsgID = " + messageId + ", SndID = " + senderId + ", Status = " +
                    status + "]";
        }
        else if ( receiverId != -1 )
        {
            str = str + " [MsgID = " + messageId + ", RcvID = " + receiverId + ", Status = " +
                    status + "]";
        }
        else
        {
            str = str + " [MsgID = " + messageId + ", Status = " + status + "]";
        }
        return (str);
    }
    
// Set the sop class uid:
    public void setSopClassUid ( String sopClassUid )
    {
        this.sopClassUid = sopClassUid;
    }
    
// Set the Affected SOP Instance UID:
    public void setAffectedSopInstanceUid ( String uid )
    {
        this.affectedSopInstanceUid = uid;
    }
    
// Get the Status:
    public int getStatus ( )
    {
        return (status);
    }
    
// Set the Status:
    public void setStatus ( int status )
    {
        this.status = status;
    }
}
