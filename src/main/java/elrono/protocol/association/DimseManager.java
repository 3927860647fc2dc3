/*
 * Collects one incoming command set, and an optional data set, for a presentation context,
 * possibly over several calls. It then turns them into a typed request or response object and
 * enqueues that object on the association's Receiver. The partially built AttributeSet2 and
 * DataSet live in fields between calls. receiveCommand fills the command set and dispatches at
 * once when the data set class says nothing follows; otherwise receiveDataSet later fills the data
 * set and dispatches. dispatchMessage selects the message type from the command field, and every
 * return path nulls both fields so the next command starts fresh. setAssociation must be called
 * before any receive or dispatch call, because each of them dereferences the association.
 */
package elrono.protocol.association;

import elrono.dataset.DataSet;
import elrono.resources.ServiceLocator;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.UnsignedShortAttribute;
import elrono.protocol.command.EchoRequest;
import elrono.protocol.command.EchoResponse;
import elrono.protocol.command.EventReportRequest;
import elrono.protocol.command.FindRequest;
import elrono.protocol.command.FindResponse;
import elrono.protocol.command.NActionRequest;
import elrono.protocol.command.NActionResponse;
import elrono.protocol.command.NCreateRequest;
import elrono.protocol.command.NCreateResponse;
import elrono.protocol.command.NDeleteRequest;
import elrono.protocol.command.NDeleteResponse;
import elrono.protocol.command.EventReportResponse;
import elrono.protocol.command.GetRequest;
import elrono.protocol.command.GetResponse;
import elrono.protocol.command.SetRequest;
import elrono.protocol.command.SetResponse;
import elrono.protocol.command.StoreRequest;
import elrono.protocol.command.StoreResponse;
import elrono.protocol.sop.SopList;
import elrono.protocol.session.Receiver;
import elrono.protocol.session.Sender;

public class DimseManager
{
	/**
	 * Presentation context id of the message being assembled. It is -1 until a receive call sets
	 * it, and it is then copied into each dispatched message.
	 */
	private int contextId;
	/**
	 * Next value handed out by nextMessageId; it stays within 0..65535.
	 */
	private int messageIdCounter = 0;
	/**
	 * Holds the first value of attribute 0000,0100 from the last command read by receiveCommand,
	 * or 0 when that attribute was absent.
	 */
	private int responseStatus = 0;
	private Association association = null;
	/**
	 * Command set under construction. Null means the next command bytes start a new AttributeSet2.
	 * It is nulled after every dispatch and after every decode failure.
	 */
	private AttributeSet2 commandSet = null;
	/**
	 * Data set under construction; it is paired with commandSet and cleared together with it.
	 */
	private DataSet dataSet = null;
	/**
	 * In the code shown it is only stored by the constructor and returned by getSopClass.
	 */
	private SopList sopClass = null;
	
	
	public DimseManager(SopList sop)
	{
		
		contextId = -1;
		this.sopClass = sop;
		
	}
	
	/**
	 * Hands out the ids 0, 1, ..., 65535 and then starts over at 0. When the counter is at 65535,
	 * it returns 65535 and resets the counter to 0 instead of incrementing, so the value never
	 * reaches 65536. Synchronized so that two callers cannot read and bump the counter at the same
	 * time.
	 */
	public synchronized int nextMessageId()
	{
		
		int msgId = 0;
		if (messageIdCounter == 65535)
		{
			msgId = messageIdCounter;
			messageIdCounter = 0;
		}
		else
	    	msgId = messageIdCounter++;
		return msgId;
		
	}
	
	public SopList getSopClass()
	{
		return this.sopClass;
	}
	
	public Association getAssociation()
	{
		return this.association;
	}
	
	
	public void setAssociation(Association assoc)
	{
		
		this.association = assoc;
		
	}
	
	/**
	 * Feeds bytes into the pending command set without loading or dispatching it, and returns
	 * whatever feedBytes returns. The set is created lazily, so a command split over several calls
	 * keeps accumulating into the same object.
	 */
	public int decodeCommand(byte[] buffer, int offset)
	{
		
	    if (this.commandSet == null)
	    	this.commandSet = new AttributeSet2();
	    return this.commandSet.feedBytes(buffer, offset);
	    
	}

	/**
	 * Feeds bytes into the pending data set the same way. Unlike receiveDataSet, it sets no
	 * transfer syntax mode and never dispatches.
	 */
	public int decodeDataSet(byte[] buffer, int offset)
	{
		
        if (this.dataSet == null)
           	this.dataSet = new DataSet();
        return this.dataSet.feedBytes(buffer, offset);
        
	    
	}
	
	/**
	 * Feeds command bytes for context pcId and loads them. It returns -1 and drops the partial
	 * command when loading fails or when attribute 0000,0800 is missing. Otherwise it returns the
	 * byte count from feedAndLoad or, when no data set follows, dispatchMessage's 0 or -1. A
	 * command whose data set class is not 257 stays in commandSet until receiveDataSet completes
	 * the message.
	 */
	public int receiveCommand(byte[] buffer, int offset, int pcId)
	{
		
		int bytesConsumed = 0;
		int dataSetClass = 0;
		DicomAttribute curAttr = null;
		if (commandSet == null)
			commandSet = new AttributeSet2();
		// Recorded before decoding, so that dispatchMessage tags the message with this context
		// whether it is reached from here or later from receiveDataSet.
		contextId = pcId;
		int transferSyntaxId = association.getTransferSyntaxId(contextId);
		bytesConsumed = commandSet.feedAndLoad(buffer, offset);
		if (bytesConsumed == -1)
		{
			// A failed load leaves no partial command behind, so the next call begins a new
			// AttributeSet2.
			commandSet = null;
			return bytesConsumed;
		}
		
		// Read as an unsigned short; only its first value is kept.
		curAttr = commandSet.getAttribute("0000,0100");
		if (curAttr != null)
			responseStatus = ((UnsignedShortAttribute)curAttr).getValues()[0];
		else
			responseStatus = 0;
		
		curAttr = null;
		curAttr = commandSet.getAttribute("0000,0800");
		if (curAttr != null)
			dataSetClass = ((UnsignedShortAttribute)curAttr).getValues()[0];
		else
		{
			// The data set class decides whether to dispatch now or wait for a data set, so a
			// command without it is discarded.
			commandSet = null;
			return -1;
		}
		
		// 257 (0x0101): no data set follows the command
		if (dataSetClass == 257)
			bytesConsumed = dispatchMessage();
		
		return bytesConsumed;
		
	}
	
	public int receiveDataSet(byte[] buffer, int offset, int pcId)
	{
	     // The context id is refreshed here as well, so the dispatched message carries the context
	     // the data set arrived on.
	     this.contextId = pcId;
	     if (this.dataSet == null)
	       this.dataSet = new DataSet();
	     
	     int transferSyntaxId = this.association.getTransferSyntaxId(this.contextId);
	     
	     // The mode comes from the transfer syntax the association holds for this context, and it
	     // is applied before any bytes are fed.
	     this.dataSet.setTransferSyntaxMode(transferSyntaxId);
	     
	     int ret = this.dataSet.feedAndLoad(buffer, offset);
	     
	     // On failure both halves are dropped, so the next message is not merged with this
	     // command.
	     if (ret == -1)
	     {
	       if (this.commandSet != null)
	         this.commandSet = null;
	       this.dataSet = null;
	       return ret;
	     }
	     
	    // Any result other than -1 is treated as a finished data set and dispatched straight away.
	    return dispatchMessage();
	}
	
	/* Builds the message object for the received command field, decodes it and
	   hands it to the PDU queue. Returns 0 on success, -1 on failure. */
	
	public int dispatchMessage()
	{	
	    int commandField = 0;
	    int transferSyntax = 0;
	    String uid = "";
	    
	    // The Receiver takes each message that decodes successfully; the Sender is used only by
	    // the event report request case.
	    Receiver pduQueue = this.association.getPduQueue();
	    Sender dataListener = this.association.getDataListener();
	    
	    StoreRequest objStoreRequest = null;
	    FindRequest objFindRequest = null;
	    GetRequest objGetRequest = null;
	    SetRequest objSetRequest = null;
	    EchoRequest objEchoRequest = null;
	    EventReportRequest objEventReportRequest = null;
	    NActionRequest objNActionRequest = null;
	    NCreateRequest objNCreateRequest = null;
	    NDeleteRequest objNDeleteRequest = null;
	    StoreResponse objStoreResponse = null;
	    FindResponse objFindResponse = null;
	    GetResponse objGetResponse = null;
	    SetResponse objSetResponse = null;
	    EchoResponse objEchoResponse = null;
	    EventReportResponse objEventReportResponse = null;
	    NActionResponse objNActionResponse = null;
	    NCreateResponse objNCreateResponse = null;
	    NDeleteResponse objNDeleteResponse = null;
	 
	    
	    UnsignedShortAttribute attr = (UnsignedShortAttribute)this.commandSet.getAttribute("0000,0100");
	    
	    // A missing command field aborts the message and clears both partial sets.
	    if (attr == null)
	    {
	      	this.commandSet = null;
	      	this.dataSet = null;
	      	return -1;
	    }
	    
	    // Each response code is the request code plus 0x8000. For example, 1 (Store) pairs with
	    // 0x8001, 32 (0x20, Find) with 0x8020, 48 (0x30, Echo) with 0x8030, and 0x100 through
	    // 0x150 with 0x8100 through 0x8150.
	    commandField = attr.getValues()[0];
	    switch(commandField)
	    {
	    	case 1:
	    	{
	    		// Every case follows the same steps: build the message, log it, give it this
	    		// manager, commandSet, dataSet (null if no data set bytes were fed since the last
	    		// reset) and the context id, decode it, then enqueue it.
	    		objStoreRequest = new StoreRequest();
	    		
	    		// The log prefix follows isRequestor: true gives "(Server)" and false gives
	    		// "(Client)".
	    		if(this.association.isRequestor())
	    			uid = "(Server) " + objStoreRequest.getCommandName() + " message received.";
	    		else
	    			uid = "(Client) " + objStoreRequest.getCommandName() + " message received.";
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
	    		
		        // Passes this DimseManager to the message, not the Association object.
		        objStoreRequest.setAssociation(this);
		        objStoreRequest.setCommandSet(this.commandSet);
		        objStoreRequest.setDataSet(this.dataSet);
		        objStoreRequest.setPresentationContextId(this.contextId);
		        // On decode failure the half-built message is dropped together with both partial
		        // sets, so the next command starts clean.
		        if (objStoreRequest.decodeCommand() == -1)
		        {
		          objStoreRequest = null;
		          this.commandSet = null;
		          this.dataSet = null;
		          return -1;
		        } 
		        // Reached only after a successful decode, so the queue never receives a message
		        // that failed decoding.
		        pduQueue.enqueueMessage(objStoreRequest);
	    		break;
	    	}
	    	
	    	case 32:
    		{
    			// The Find request takes the same path as Store; any data set that followed the
    			// command is handed over unchanged.
    			objFindRequest = new FindRequest();
    			
    			if(this.association.isRequestor())
    				uid = "(Server) " + objFindRequest.getCommandName() + " message received.";
   		        else
   		        	uid = "(Client) " + objFindRequest.getCommandName() + " message received.";
   		        ServiceLocator.getLogger().log("DIMSEManager", uid);
   		        
   		        objFindRequest.setAssociation(this);
   		        objFindRequest.setCommandSet(this.commandSet);
   		        objFindRequest.setDataSet(this.dataSet);
   		        objFindRequest.setPresentationContextId(this.contextId);
   		        // Store, Find and Echo messages, in both directions, are checked with
   		        // decodeCommand.
   		        if (objFindRequest.decodeCommand() == -1)
   		        {
   		        	objFindRequest = null;
   		        	this.commandSet = null;
   		        	this.dataSet = null;
   		        	return -1;
   		        }
   		        pduQueue.enqueueMessage(objFindRequest);
   		        break;
    		}

    		case 48:
    		{
	    		// Echo requests take the same path; the data set is passed even when none arrived.
	    		objEchoRequest = new EchoRequest();
        		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objEchoRequest.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objEchoRequest.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objEchoRequest.setAssociation(this);
		        objEchoRequest.setCommandSet(this.commandSet);
		        objEchoRequest.setDataSet(this.dataSet);
		        objEchoRequest.setPresentationContextId(this.contextId);
		        
		        if (objEchoRequest.decodeCommand() == -1) {
		        	objEchoRequest = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objEchoRequest);
		        break;
    		}
	    		
	    	case 256:
	    	{
	    		
	    		// Event report requests are the only messages that are also answered inside this
	    		// method.
	    		objEventReportRequest = new EventReportRequest();
        		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objEventReportRequest.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objEventReportRequest.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objEventReportRequest.setAssociation(this);
		        objEventReportRequest.setCommandSet(this.commandSet);
		        objEventReportRequest.setDataSet(this.dataSet);
		        objEventReportRequest.setPresentationContextId(this.contextId);
		        
		        if (objEventReportRequest.parseCommand() == -1) {
		        	objEventReportRequest = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objEventReportRequest);
		        
		        /* Send canned response */
		        pduQueue.takeResponse(objEventReportRequest.getReceiverId());
		        
		        // Builds a reply with createMessage(0, null), queues it on the Sender with the
		        // flag true, then calls awaitDimse with the returned id. This dispatch call, and
		        // its caller, therefore do not return until awaitDimse does.
		        int dataListenerId = dataListener.enqueueDimse(objEventReportRequest.createMessage(0, null), true);
	            dataListener.awaitDimse(dataListenerId);
		        
		        break;
	    	}
	    		
	    	case 0x110:
	    	{
	    		
	    		// Get requests are queued only; nothing is sent back from here.
	    		objGetRequest = new GetRequest();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objGetRequest.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objGetRequest.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objGetRequest.setAssociation(this);
		        objGetRequest.setCommandSet(this.commandSet);
		        objGetRequest.setDataSet(this.dataSet);
		        objGetRequest.setPresentationContextId(this.contextId);
		        
		        // From this case on, every remaining kind, including the response kinds other than
		        // Store, Find and Echo, is checked with parseCommand instead of decodeCommand.
		        if (objGetRequest.parseCommand() == -1) {
		        	objGetRequest = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objGetRequest);
		        
		        break;
	    	}
	    	
	    	case 0x120:
	    	{
	    		// Set requests follow the same build, parse and enqueue path as Get.
	    		objSetRequest = new SetRequest();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objSetRequest.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objSetRequest.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objSetRequest.setAssociation(this);
		        objSetRequest.setCommandSet(this.commandSet);
		        objSetRequest.setDataSet(this.dataSet);
		        objSetRequest.setPresentationContextId(this.contextId);
		        
		        if (objSetRequest.parseCommand() == -1) {
		        	objSetRequest = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objSetRequest);
	    		break;
	    	}
	    		
	    	case 0x130:
	    	{
	    		
	    		// N-Action requests follow the same path; a parse result of -1 drops the message.
	    		objNActionRequest = new NActionRequest();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objNActionRequest.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objNActionRequest.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objNActionRequest.setAssociation(this);
		        objNActionRequest.setCommandSet(this.commandSet);
		        objNActionRequest.setDataSet(this.dataSet);
		        objNActionRequest.setPresentationContextId(this.contextId);
		        
		        if (objNActionRequest.parseCommand() == -1) {
		        	objNActionRequest = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objNActionRequest);
	    
	    		break;
	    	}
	    		
	    	case 0x140:
	    	{
	    		
	    		// N-Create requests follow the same path.
	    		objNCreateRequest = new NCreateRequest();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objNCreateRequest.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objNCreateRequest.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objNCreateRequest.setAssociation(this);
		        objNCreateRequest.setCommandSet(this.commandSet);
		        objNCreateRequest.setDataSet(this.dataSet);
		        objNCreateRequest.setPresentationContextId(this.contextId);
		        
		        if (objNCreateRequest.parseCommand() == -1) {
		        	objNCreateRequest = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objNCreateRequest);
		        
		        break;
	    	}
	    		
	    	case 0x150:
	    	{
	    		
	    		// N-Delete requests follow the same path.
	    		objNDeleteRequest = new NDeleteRequest();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objNDeleteRequest.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objNDeleteRequest.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objNDeleteRequest.setAssociation(this);
		        objNDeleteRequest.setCommandSet(this.commandSet);
		        objNDeleteRequest.setDataSet(this.dataSet);
		        objNDeleteRequest.setPresentationContextId(this.contextId);
		        
		        if (objNDeleteRequest.parseCommand() == -1) {
		        	objNDeleteRequest = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objNDeleteRequest);
		        
		        break;
	    	}
	    		
	    	case 0x8001:
	    	{
	    		// Responses are built and queued the same way as requests; only the class and the
	    		// command field differ.
	    		objStoreResponse = new StoreResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objStoreResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objStoreResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objStoreResponse.setAssociation(this);
		        objStoreResponse.setCommandSet(this.commandSet);
		        objStoreResponse.setDataSet(this.dataSet);
		        objStoreResponse.setPresentationContextId(this.contextId);
		        
		        // The Store response is checked with decodeCommand, as its request is.
		        if (objStoreResponse.decodeCommand() == -1) {
		        	objStoreResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objStoreResponse);
	    		break;
	    	}
	    		
	    	case 0x8020:
	    	{
	    		
	    		// Find responses arrive here once per received message; each one is queued
	    		// separately.
	    		objFindResponse = new FindResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objFindResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objFindResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objFindResponse.setAssociation(this);
		        objFindResponse.setCommandSet(this.commandSet);
		        objFindResponse.setDataSet(this.dataSet);
		        objFindResponse.setPresentationContextId(this.contextId);
		        
		        if (objFindResponse.decodeCommand() == -1) {
		        	objFindResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objFindResponse);
		        break;
	    	}
	    		
	    	case 0x8030:
	    	{
	    		
	    		// Echo responses are queued like any other response.
	    		objEchoResponse = new EchoResponse();
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objEchoResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objEchoResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objEchoResponse.setAssociation(this);
		        objEchoResponse.setCommandSet(this.commandSet);
		        objEchoResponse.setDataSet(this.dataSet);
		        objEchoResponse.setPresentationContextId(this.contextId);
		        
		        if (objEchoResponse.decodeCommand() == -1) {
		        	objEchoResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objEchoResponse);
		        break;
	    	}
	    		
	    	case 0x8100:
	    	{
	    		
	    		// Event report responses are only queued; unlike event report requests, no reply
	    		// is sent for them.
	    		objEventReportResponse = new EventReportResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objEventReportResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objEventReportResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objEventReportResponse.setAssociation(this);
		        objEventReportResponse.setCommandSet(this.commandSet);
		        objEventReportResponse.setDataSet(this.dataSet);
		        objEventReportResponse.setPresentationContextId(this.contextId);
		        
		        if (objEventReportResponse.parseCommand() == -1) {
		        	objEventReportResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objEventReportResponse);
		        break;
	    	}
	    		
	    	case 0x8110:
	    	{
	    		// Get responses are queued after parseCommand succeeds.
	    		objGetResponse = new GetResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objGetResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objGetResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objGetResponse.setAssociation(this);
		        objGetResponse.setCommandSet(this.commandSet);
		        objGetResponse.setDataSet(this.dataSet);
		        objGetResponse.setPresentationContextId(this.contextId);
		        
		        if (objGetResponse.parseCommand() == -1) {
		        	objGetResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objGetResponse);
		        break;
	    	}
	    		
	    	case 0x8120:
	    	{
	    		// Set responses follow the same path.
	    		objSetResponse = new SetResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objSetResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objSetResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objSetResponse.setAssociation(this);
		        objSetResponse.setCommandSet(this.commandSet);
		        objSetResponse.setDataSet(this.dataSet);
		        objSetResponse.setPresentationContextId(this.contextId);
		        
		        if (objSetResponse.parseCommand() == -1) {
		        	objSetResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objSetResponse);
		        break;
	    	}
	    		
	    	case 0x8130:
	    	{
	    		// N-Action responses follow the same path.
	    		objNActionResponse = new NActionResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objNActionResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objNActionResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objNActionResponse.setAssociation(this);
		        objNActionResponse.setCommandSet(this.commandSet);
		        objNActionResponse.setDataSet(this.dataSet);
		        objNActionResponse.setPresentationContextId(this.contextId);
		        
		        if (objNActionResponse.parseCommand() == -1) {
		        	objNActionResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objNActionResponse);
	    		break;
	    	}
	    		
	    	case 0x8140:
	    	{
	    		// N-Create responses follow the same path.
	    		objNCreateResponse = new NCreateResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objNCreateResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objNCreateResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objNCreateResponse.setAssociation(this);
		        objNCreateResponse.setCommandSet(this.commandSet);
		        objNCreateResponse.setDataSet(this.dataSet);
		        objNCreateResponse.setPresentationContextId(this.contextId);
		        
		        if (objNCreateResponse.parseCommand() == -1) {
		        	objNCreateResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objNCreateResponse);
		        break;
	    	}
	    		
	    	case 0x8150:
	    	{
	    		// N-Delete responses follow the same path.
	    		objNDeleteResponse = new NDeleteResponse();
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) " + objNDeleteResponse.getCommandName() + " message received.";
		        else {
		        	uid = "(Client) " + objNDeleteResponse.getCommandName() + " message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        objNDeleteResponse.setAssociation(this);
		        objNDeleteResponse.setCommandSet(this.commandSet);
		        objNDeleteResponse.setDataSet(this.dataSet);
		        objNDeleteResponse.setPresentationContextId(this.contextId);
		        
		        if (objNDeleteResponse.parseCommand() == -1) {
		        	objNDeleteResponse = null;
		        	this.commandSet = null;
		          	this.dataSet = null;
		          	return -1;
		        }
		        
		        pduQueue.enqueueMessage(objNDeleteResponse);
		        break;
	    	}
	    		
	    	// Any command field not listed above is logged and dropped with -1, and nothing is
	    	// enqueued.
	    	default : 
	    	{
	    		
	    		if (this.association.isRequestor())
	    			uid = "(Server) Unknown DIMSE message received.";
		        else {
		        	uid = "(Client) Unknown DIMSE message received.";
		        }
		        ServiceLocator.getLogger().log("DIMSEManager", uid);
		        
		        this.commandSet = null;
		        this.dataSet = null;
		        return -1;
	    		
	    	}
	    }
	    
	    // Reset after a successful dispatch, so the next receiveCommand or decodeCommand creates a
	    // fresh AttributeSet2 and DataSet.
	    this.commandSet = null;
	    this.dataSet = null;
	    
	    // 0 means the message was queued, and for an event report request also answered.
	    return 0;
	}
}
