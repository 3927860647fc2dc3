/*
 * Holds one DIMSE message as a command attribute set plus an optional dataset, and sends both over
 * the association that a DimseManager wraps. Subclasses fill the command-specific fields and the
 * command set. send writes the command set to bytes and passes it to Association.sendCommand, then
 * does the same for the dataset with sendData, using the same presentation context id for both. A
 * caller must set the association, the command set and a presentation context id before calling
 * send. Sender and receiver ids are only used by toString.
 */
package elrono.protocol.command;

import java.io.ByteArrayOutputStream;

import elrono.dataset.DataSet;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;

public class DimseMessage
{
// Variables:
    protected DimseManager association = null;
    /**
     * Command group attributes. send serialises this set, and subclasses read their fields back
     * from it in decodeCommand.
     */
    protected AttributeSet2 commandSet = null;
    protected DataSet dataSet = null;
    /**
     * Dataset produced while handling an incoming message. StoreRequest sets it in execute and
     * hands it to its response.
     */
    protected DataSet receivedDataSet = null;
    /**
     * -1 means no context has been chosen yet; send then returns -1 without sending anything.
     */
    protected int presentationContextId = -1;
    
    /**
     * Value of tag 0000,0000 as last decoded; send does not read this field.
     */
    protected long commandGroupLength = 0;
    protected int commandField = 0;
    protected int messageId = 0;
    /**
     * Builders write 0x0101 when no dataset is attached and 0x0102 when one is, so the default
     * matches a message with no dataset.
     */
    protected int dataSetType = 0x0101;
    protected String commandName;
    /**
     * -1 means unset. toString prints whichever of the sender or receiver id is set, checking the
     * sender first.
     */
    protected int senderId = -1;
    protected int receiverId = -1;
    
// Set the association:
    public void setAssociation ( DimseManager assoc )
    {
        this.association = assoc;
    }
    
// Set the command set:
    public void setCommandSet ( AttributeSet2 set )
    {
        commandSet = set;
    }
    
// Get the dataset:
    public DataSet getDataSet ( )
    {
        return (dataSet);
    }
    
// Set the dataset:
    public void setDataSet ( DataSet dataSet )
    {
        this.dataSet = dataSet;
    }
    
// Get the Command Field:
    public int getCommandField ( )
    {
        return (commandField);
    }
    
// Set the presentation context id:
    public void setPresentationContextId ( int id )
    {
        this.presentationContextId = id;
    }
    
// Set the Message Id:
    public void setMessageId ( int id )
    {
        this.messageId = id;
    }
    
// Get the command name:
    public String getCommandName ( )
    {
        return (commandName);
    }
    
// Send this message:
    public int send ( )
    {
        // Returns 0 once the command and, if present, the dataset have both been handed over. It
        // returns -1 at the first failure, so nothing after a failed step is sent.
        int status = 0;
        byte dataSetBytes [] = null;
        ByteArrayOutputStream cmdBytes = null;
        ByteArrayOutputStream dataBytes = null;
        Association assoc = association.getAssociation();
        
        if ( presentationContextId == -1 ) return (-1);
        
// Make sure the group lengths are correct:
        if ( commandSet.getAttribute ("0000,0000") == null )
        {
            commandSet.updateGroupLengths ();
        }
        
// Write the command:
        if ( commandSet != null )
        {
            cmdBytes = new ByteArrayOutputStream ();
            if ( commandSet.writeTo (cmdBytes) == -1 )
            {
                cmdBytes = null;
                return (-1);
            }
            
// Send the command:
            status = assoc.sendCommand (cmdBytes.toByteArray (), presentationContextId);
            if ( status == -1 )
            {
                cmdBytes = null;
                return (-1);
            }
            cmdBytes = null;
        }
        
// Write the data:
        if ( dataSet != null )
        {
            dataBytes = new ByteArrayOutputStream ();
            try
            {
// Write the dataset to the output stream:
                status = (int) dataSet.writeTo (dataBytes, false);
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                status = -1;
            }
            if ( status == -1 )
            {
                dataBytes = null;
                return (-1);
            }
            
// Send the data:
            status = assoc.sendData (dataBytes.toByteArray (), presentationContextId);
            if ( status == -1 )
            {
                dataBytes = null;
                return (-1);
            }
            dataBytes = null;
        }
        return (0);
    }
    
// Return the sender id:
    public int getSenderId ( )
    {
        return (this.senderId);
    }
    
// Set the sender id:
    public void setSenderId ( int sndId )
    {
        this.senderId = sndId;
    }
    
// Return the Receiver id:
    public int getReceiverId ( )
    {
        return (this.receiverId);
    }
    
// Set the Receiver id:
    public void setReceiverId ( int rcvId )
    {
        this.receiverId = rcvId;
    }
    
// Set the dataset type:
    public void setDataSetType ( int dataSetType )
    {
        this.dataSetType = dataSetType;
    }
    
// To string:
    public String toString ( )
    {
        String str;
        
        str = getCommandName ();
        // The sender id is checked first, so when both ids are set only SndID appears. For
        // example, sender 3, receiver 5 and message 7 give the command name followed by " [MsgID =
        // 7, SndID = 3]".
        if ( senderId != -1 )
        {
            str = str + " [MsgID = " + messageId + ", SndID = " + senderId + "]";
        }
        else if ( receiverId != -1 )
        {
            str = str + " [MsgID = " + messageId + ", RcvID = " + receiverId + "]";
        }
        else
        {
            str = str + " [MsgID = " + messageId + "]";
        }
        return (str);
    }
}
