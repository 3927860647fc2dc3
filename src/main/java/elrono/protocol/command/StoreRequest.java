/*
 * Carries a C-STORE request, command field 0x0001, in both directions. When building, the SOP
 * class and instance UIDs come from the dataset, and the presentation context must match both that
 * SOP class and the transfer syntax of the dataset's mode. The move originator tags are added only
 * when an AE title is known. When receiving, the fields set by decodeCommand drive execute.
 * execute in turn stores the handler's dataset for createResponse, so the calls must run in that
 * order.
 */
package elrono.protocol.command;

import elrono.dataset.DataSet;
import elrono.protocol.attribute.AeTitleAttribute;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;
import elrono.protocol.sop.SopBase;
import elrono.syntax.TransferSyntax;
import elrono.resources.ServiceLocator;

/**
 * C-STORE request. As sender, buildCommandSet fills the command set from a dataset. As receiver,
 * decodeCommand reads it, execute hands it to a SOP, and createResponse answers it.
 */
public class StoreRequest extends DimseMessage
{
// Variables:
    private String sopClassUid;
    /**
     * Taken from the dataset by buildCommandSet or from tag 0000,1000 by decodeCommand, and echoed
     * in the response.
     */
    private String sopInstanceUid;
    private int priority;
    /**
     * Empty means no move originator. buildCommandSet writes tags 0000,1030 and 0000,1031 only
     * when this is non-empty.
     */
    private String moveOriginatorAeTitle;
    /**
     * Only written alongside a non-empty move originator AE title.
     */
    private int moveOriginatorMessageId;
    
// Constructor:
    public StoreRequest ( )
    {
        commandField = 0x0001;
        commandName = "C-STORE-RQ";
        this.priority = 0;
        this.sopClassUid = "";
        this.sopInstanceUid = "";
        this.moveOriginatorAeTitle = "";
        this.moveOriginatorMessageId = 0;
    }
    
// Build a command set:
    public void buildCommandSet ( DataSet dataSet )
    {
        StringAttribute sopAttr;
        StringAttribute instanceAttr;
        UnsignedShortAttribute cmdFieldAttr;
        UnsignedShortAttribute msgIdAttr;
        UnsignedShortAttribute priorityAttr;
        UnsignedShortAttribute dataSetTypeAttr;
        AttributeSet2 cmdSet;
        AeTitleAttribute moveOrigAttr = null;
        UnsignedShortAttribute moveMsgIdAttr = null;
        
        this.dataSet = dataSet;
        
        if ( this.dataSet != null )
        {
            this.sopClassUid = this.dataSet.getMediaStorageSopClassUid ();
            this.sopInstanceUid = this.dataSet.getSopInstanceUid ();
        }
        
// Sop Class Uid:
        sopAttr = new StringAttribute ();
        sopAttr.setValue (sopClassUid);
        sopAttr.setTag ("0000,0002");
        // Unlike in FindRequest, the lookup also requires the transfer syntax UID derived from the
        // dataset's mode.
        this.presentationContextId =
                association.getAssociation().findContextIdForSyntaxes (sopClassUid,
                TransferSyntax.uidForMode (this.dataSet.getTransferSyntaxMode ()));
        
// Command Field:
        cmdFieldAttr = new UnsignedShortAttribute ();
        int cmdFieldValue [] = new int [1];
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
        
// Instance Uid:
        instanceAttr = new StringAttribute ();
        instanceAttr.setValue (sopInstanceUid);
        instanceAttr.setTag ("0000,1000");
        // Both move originator attributes are created together, so they are added together or not
        // at all. An empty title gives a set of six attributes, and a non-empty one gives eight.
        if ( moveOriginatorAeTitle.length () > 0 )
        {
            moveOrigAttr = new AeTitleAttribute ();
            moveOrigAttr.setValue (moveOriginatorAeTitle);
            moveOrigAttr.setTag ("0000,1030");
            
            moveMsgIdAttr = new UnsignedShortAttribute ();
            int moveMsgIdValue [] = new int [1];
            moveMsgIdValue [0] = moveOriginatorMessageId;
            moveMsgIdAttr.setValues (moveMsgIdValue);
            moveMsgIdAttr.setTag ("0000,1031");
        }
        
        cmdSet = new AttributeSet2 ();
        cmdSet.addAttribute (sopAttr);
        cmdSet.addAttribute (cmdFieldAttr);
        cmdSet.addAttribute (msgIdAttr);
        cmdSet.addAttribute (priorityAttr);
        cmdSet.addAttribute (dataSetTypeAttr);
        cmdSet.addAttribute (instanceAttr);
        if ( moveOrigAttr != null )
        {
            cmdSet.addAttribute (moveOrigAttr);
        }
        if ( moveMsgIdAttr != null )
        {
            cmdSet.addAttribute (moveMsgIdAttr);
        }
        this.commandSet = cmdSet;
    }
    
// Create a response:
    public StoreResponse createResponse ( int status )
    {
        StoreResponse rsp = new StoreResponse ();
        AttributeSet2 rspSet;
        StringAttribute sopAttr;
        StringAttribute instanceAttr;
        UnsignedShortAttribute cmdFieldAttr;
        UnsignedShortAttribute msgIdAttr;
        UnsignedShortAttribute dataSetTypeAttr;
        UnsignedShortAttribute statusAttr;
        
        sopAttr = new StringAttribute ();
        sopAttr.setValue (sopClassUid);
        sopAttr.setTag ("0000,0002");
        
        rsp.setSopClassUid (sopClassUid);
        
        cmdFieldAttr = new UnsignedShortAttribute ();
        int cmdFieldValue[] = new int [1];
        cmdFieldValue [0] = 0x8001;
        cmdFieldAttr.setValues (cmdFieldValue);
        cmdFieldAttr.setTag ("0000,0100");
        
        msgIdAttr = new UnsignedShortAttribute ();
        int msgIdValue[] = new int [1];
        msgIdValue [0] = messageId;
        msgIdAttr.setValues (msgIdValue);
        msgIdAttr.setTag ("0000,0120");
        
        rsp.setMessageId (messageId);
        
        dataSetTypeAttr = new UnsignedShortAttribute ();
        int dataSetTypeValue[] = new int [1];
        dataSetTypeValue [0] = 0x0101;
        dataSetTypeAttr.setValues (dataSetTypeValue);
        dataSetTypeAttr.setTag ("0000,0800");
        rsp.setDataSetType (dataSetTypeValue [0]);
        
        statusAttr = new UnsignedShortAttribute ();
        int statusTypeValue[] = new int [1];
        // Only the low 16 bits go into the attribute, while the response object keeps the full
        // int.
        statusTypeValue [0] = status & 0xFFFF;
        statusAttr.setValues (statusTypeValue);
        statusAttr.setTag ("0000,0900");
        rsp.setStatus (status);
        
// Instance Uid:
        instanceAttr = new StringAttribute ();
        instanceAttr.setValue (sopInstanceUid);
        instanceAttr.setTag ("0000,1000");
        
        rsp.setAffectedSopInstanceUid (sopInstanceUid);
        
        rspSet = new AttributeSet2 ();
        rspSet.addAttribute (sopAttr);
        rspSet.addAttribute (cmdFieldAttr);
        rspSet.addAttribute (msgIdAttr);
        rspSet.addAttribute (dataSetTypeAttr);
        rspSet.addAttribute (statusAttr);
        rspSet.addAttribute (instanceAttr);
        rsp.setCommandSet (rspSet);
        // receivedDataSet is set by execute, so it is null if execute has not run. send transmits
        // a dataset only when it is non-null.
        rsp.setDataSet (receivedDataSet);
        
        rsp.setPresentationContextId (presentationContextId);
        rsp.setAssociation (association);
        
        return (rsp);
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
                    this.priority = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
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
                
// Instance Uid:
                dicomAttr = commandSet.getAttribute ("0000,1000");
                if ( dicomAttr != null )
                {
                    sopInstanceUid = ((StringAttribute) dicomAttr).getValue ();
                }
                else
                {
                    return (-1);
                }

// Move Originator AE Title:
                dicomAttr = commandSet.getAttribute ("0000,1030");
                if ( dicomAttr != null )
                {
                    moveOriginatorAeTitle = ((AeTitleAttribute) dicomAttr).getValue ();
                }

// Move Originator Message Id:
                dicomAttr = commandSet.getAttribute ("0000,1031");
                if ( dicomAttr != null )
                {
                    moveOriginatorMessageId =
                            (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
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
    
// Execute this message:
    public int execute ( )
    {
        int status = 0;
        DimseMessage rsp = null;
        SopBase sop;
        
// See if we can find the requested Sop class (0x0122: SOP class not supported):
        sop = ServiceLocator.getSopFactory ().createHandler (sopClassUid);
        if ( sop == null )
        {
            return (0x0122);
        }
        
        // The handler is given this request's association.
        sop.setConnection (association);
        
// Perform the action:
        status = sop.handleNEventReport (this);
        // Read after the handler has run and kept so that createResponse can attach it to the
        // response.
        receivedDataSet = sop.getDataSet ();
        
        return (status);
    }
}
