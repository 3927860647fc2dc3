/*
 * Represents a C-FIND response with command field 0x8020. Its fields are filled only by decoding a
 * received command set in decodeCommand, and getStatus and toString expose the decoded status.
 */
package elrono.protocol.command;

import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

public class FindResponse extends DimseMessage
{
// Variables:
    private String sopClassUid;
    /**
     * Decoded from tag 0000,0900. It stays 0 if decodeCommand returns before reaching that tag.
     */
    private int status;
    
// Constructor:
    public FindResponse ( )
    {
        commandField = 0x8020;
        commandName = "C-FIND-RSP";
        this.status = 0;
        this.sopClassUid = "";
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
                status = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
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
    
// Get the Status:
    public int getStatus ( )
    {
        return (status);
    }
}
