/*
 * Represents a C-FIND request with command field 0x0020. As sender, setSopClassUid and then
 * buildCommandSet assemble the command set from the SOP class UID, a new message id and the
 * priority. buildCommandSet also attaches the given query dataset and chooses the presentation
 * context for that SOP class, after which send transmits both. As receiver, decodeCommand reads
 * the same fields back from a received command set. The association must be set before
 * buildCommandSet, which asks it for both the context and the id.
 */
package elrono.protocol.command;

import elrono.dataset.DataSet;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

public class FindRequest extends DimseMessage
{
// Variables:
    private String sopClassUid;
    /**
     * In this class only the constructor and decodeCommand assign it, so a built request carries
     * 0.
     */
    private int priority;
    
// Constructor:
    public FindRequest ( )
    {
        commandField = 0x0020;
        commandName = "C-FIND-RQ";
        this.priority = 0;
        // Must be set with setSopClassUid before buildCommandSet, which uses it for the tag and
        // for the context lookup.
        this.sopClassUid = "";
    }
    
// Set the sop class uid:
    public void setSopClassUid ( String sopClassUid )
    {
        this.sopClassUid = sopClassUid;
    }
    
// Build a command set:
    public void buildCommandSet ( DataSet dataSet )
    {
        StringAttribute sopAttr;
        UnsignedShortAttribute cmdFieldAttr;
        UnsignedShortAttribute msgIdAttr;
        UnsignedShortAttribute priorityAttr;
        UnsignedShortAttribute dataSetTypeAttr;
        AttributeSet2 cmdSet;
        
        this.dataSet = dataSet;
        
// Sop Class Uid:
        sopAttr = new StringAttribute ();
        sopAttr.setValue (sopClassUid);
        sopAttr.setTag ("0000,0002");
        // The context is looked up by abstract syntax alone, without the dataset's transfer
        // syntax. send refuses to run if this leaves the id at -1.
        this.presentationContextId =
                association.getAssociation().findContextIdForAbstractSyntax (sopClassUid);
        
// Command Field:
        cmdFieldAttr = new UnsignedShortAttribute ();
        int cmdFieldValue [] = new int [1];
        // The mask keeps the value within the 16 bits the attribute holds; 0x0020 passes through
        // unchanged.
        cmdFieldValue [0] = this.commandField & 0xFFFF;
        cmdFieldAttr.setValues (cmdFieldValue);
        cmdFieldAttr.setTag ("0000,0100");
        
// Message Id:
        messageId = association.nextMessageId ();
        msgIdAttr = new UnsignedShortAttribute ();
        int msgIdValue [] = new int [1];
        msgIdValue [0] = messageId;
        msgIdAttr.setValues (msgIdValue);
        msgIdAttr.setTag ("0000,0110");
        
// Priority:
        priorityAttr = new UnsignedShortAttribute ();
        int priorityValue [] = new int [1];
        priorityValue [0] = priority;
        priorityAttr.setValues (priorityValue);
        priorityAttr.setTag ("0000,0700");
        
// Dataset Type:
        dataSetTypeAttr = new UnsignedShortAttribute ();
        int dataSetTypeValue [] = new int [1];
        // 0x0102 when a query dataset is attached, 0x0101 when there is none.
        if ( this.dataSet != null )
        {
            dataSetTypeValue [0] = 0x0102;
        }
        else
        {
            dataSetTypeValue [0] = 0x0101;
        }
        dataSetTypeAttr.setValues (dataSetTypeValue);
        dataSetTypeAttr.setTag ("0000,0800");
        
        cmdSet = new AttributeSet2 ();
        cmdSet.addAttribute (sopAttr);
        cmdSet.addAttribute (cmdFieldAttr);
        cmdSet.addAttribute (msgIdAttr);
        cmdSet.addAttribute (priorityAttr);
        cmdSet.addAttribute (dataSetTypeAttr);
        this.commandSet = cmdSet;
    }
    
// Decode the command:
    public int decodeCommand ( )
    {
        if ( commandSet == null ) return (-1);
        
        AttributeSet2 attr = null;
        DicomAttribute dicomAttr;
        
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
            
// Command Field:
            dicomAttr = commandSet.getAttribute ("0000,0100");
            if ( dicomAttr != null )
            {
                commandField = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
                
// Message Id:
                dicomAttr = commandSet.getAttribute ("0000,0110");
                if ( dicomAttr != null )
                {
                    messageId = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
                }
                else
                {
                    return (-1);
                }
                
// Priority:
                dicomAttr = commandSet.getAttribute ("0000,0700");
                if ( dicomAttr != null )
                {
                    priority = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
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
                else
                {
                    return (-1);
                }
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
}
