/*
 * Represents a C-ECHO request with command field 0x0030. On the receiving side, decodeCommand
 * fills the message fields from a received command set. createResponse then builds the matching
 * EchoResponse with a fresh command set that echoes the SOP class UID and message id, carries the
 * given status and marks that no dataset follows. The response reuses this request's presentation
 * context and association, so it can be passed straight to send.
 */
package elrono.protocol.command;

import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

public class EchoRequest extends DimseMessage
{
// Variables:
    private String sopClassUid;
    
// Constructor:
    public EchoRequest ( )
    {
        commandField = 0x0030;
        sopClassUid = "1.2.840.10008.1.1";
        commandName = "C-ECHO-RQ";
    }
    
// Create a response:
    public EchoResponse createResponse ( int status )
    {
        // Each response value is written twice: once into the command set that send serialises,
        // and once through a setter on the response, so the response's own fields match without
        // decoding.
        EchoResponse rsp = new EchoResponse ();
        AttributeSet2 rspSet;
        StringAttribute sopAttr;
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
        // The response command field is the request's 0x0030 with the high bit set, giving 0x8030.
        cmdFieldValue [0] = 0x8030;
        cmdFieldAttr.setValues (cmdFieldValue);
        cmdFieldAttr.setTag ("0000,0100");
        
        msgIdAttr = new UnsignedShortAttribute ();
        int msgIdValue[] = new int [1];
        // The request's message id goes into tag 0000,0120, cut to 16 bits.
        msgIdValue [0] = messageId & 0xFFFF;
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
        // Only the low 16 bits go into the attribute, while setStatus keeps the full int. For
        // example, 0x10000 is written as 0 but stored as 65536.
        statusTypeValue [0] = status & 0xFFFF;
        statusAttr.setValues (statusTypeValue);
        statusAttr.setTag ("0000,0900");
        rsp.setStatus (status);
        
        rspSet = new AttributeSet2 ();
        rspSet.addAttribute (sopAttr);
        rspSet.addAttribute (cmdFieldAttr);
        rspSet.addAttribute (msgIdAttr);
        rspSet.addAttribute (dataSetTypeAttr);
        rspSet.addAttribute (statusAttr);
        rsp.setCommandSet (rspSet);
        // No dataset is attached, matching the 0x0101 data set type written above, so send
        // transmits the command alone.
        rsp.setDataSet (null);
        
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
            commandGroupLength = (int) ((UnsignedLongAttribute) dicomAttr).getValues () [0];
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
                commandField = (short) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
                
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
                
// Dataset Type:
                dicomAttr = commandSet.getAttribute ("0000,0800");
                if ( dicomAttr != null )
                {
                    dataSetType = (int) ((UnsignedShortAttribute) dicomAttr).getValues () [0];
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
