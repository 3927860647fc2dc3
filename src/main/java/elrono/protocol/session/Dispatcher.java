/*
 * Runs a thread that takes decoded DIMSE requests from the association's Receiver, executes each
 * one and hands the response it builds to the association's Sender. It waits until that response
 * has gone out before it takes the next request. The Receiver and Sender are reached through the
 * association held by the DimseManager, where their constructors registered them. Messages are
 * visited in order of their receiver id. The loop ends once the receiver reports that it has
 * finished or that its association loop has returned; start() launches the thread and join()
 * blocks until it ends.
 */
package elrono.protocol.session;

import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;
import elrono.protocol.command.DimseMessage;
import elrono.protocol.command.EchoRequest;
import elrono.protocol.command.EventReportResponse;
import elrono.protocol.command.GetRequest;
import elrono.protocol.command.NActionRequest;
import elrono.protocol.command.NCreateRequest;
import elrono.protocol.command.NDeleteRequest;
import elrono.protocol.command.SetRequest;
import elrono.protocol.command.StoreRequest;
import elrono.resources.ServiceLocator;

public class Dispatcher implements Runnable
{
    /**
     * Source of the association; when null, run() returns at once without dispatching anything.
     */
    private DimseManager context = null;
    /**
     * Assigned by start() and again by run(), so join() has a thread to wait on even when run()
     * was started by another thread.
     */
    private Thread thread = null;
	/**
	 * Set only at the end of run(); join() reads it to skip joining a thread that has already left
	 * its loop.
	 */
	private boolean finished = false;
    
    /**
     * Constructor that needs to be used, specifying the 
     * DIMSE context that is managed.
     * 
     * @param ctx	DIMSE context to be managed.
     */
    public Dispatcher(DimseManager ctx)
    {
        this.context = ctx;
    }
    
    
    @Override
    public void run()
    {
        this.thread = Thread.currentThread();
    	
    	if (this.context == null) return;
    	
        Association association = this.context.getAssociation();
        // Both objects were attached to the association by their own constructors; the dispatcher
        // only uses them and never starts or stops them.
        Sender sender = association.getDataListener();
        Receiver recvr = association.getPduQueue();

        boolean requestor = association.isRequestor();
        
        if (requestor)
        {
        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "(Server) RECEIVER DISPATCHER started.");
        }
        else
        {
        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "(Client) RECEIVER DISPATCHER started.");
        }
        
    	// Placeholder only; it is overwritten from each message before the switch reads it.
    	int cmdField = 65535;
    	
    	// Highest receiver id already visited. Starting at -1 lets the first message, whose id is
    	// 0, be found, because takeResponseAfter looks for an id strictly greater than this one.
    	int lastId = -1;

    	DimseMessage msg = null;
    	
        // The receiver adds DIMSE messages to its message buffer, and the dispatcher
        // has to wait for them, so it can dispatch them to the application layer.
        while (!recvr.isFinished() && !recvr.isStarted())
       	{
        	try
        	{
        		// Peeks without removing: returns the first queued message with an id above
        		// lastId, waiting in 2-second slices. It returns null when the receiver stops or
        		// the association has no socket, and the loop condition is then checked again.
        		msg = recvr.takeResponseAfter(lastId, true /* wait */);
        		if (msg == null)
        		{
        			continue;
        		}
        		
            	cmdField = msg.getCommandField();

        		// Advancing lastId before dispatching means each message is visited once, even
        		// when it stays queued or its handling throws. Example: with ids 3 (an unhandled
        		// field) and 4 queued and lastId 2, id 3 is found and skipped by default, and
        		// lastId 3 makes the next call return id 4.
        		lastId = msg.getReceiverId();
        		
                switch (cmdField)
                {
                    // ==================== C-STORE Section ====================

                    case 1:
                    {
                    	// Removes the message found above by its exact receiver id. A message with
                    	// this field is cast to StoreRequest, so any other type throws
                    	// ClassCastException, which the catch below logs.
                    	StoreRequest storeRequest = (StoreRequest) recvr.takeResponse(lastId);

            			ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "Sending 'C-STORE' indication to application layer...");
    	                    
    	            	// execute() performs the request, and its int result is passed to
    	            	// createResponse to build the reply message.
    	            	DimseMessage response = storeRequest.createResponse(storeRequest.execute());
    	                	
    	                // Asking for a result registers a wait entry in the Sender; without that
    	                // entry, awaitDimse would return -1 at once.
    	                int msgId = sender.enqueueDimse(response, true /* waitForResult */);
    	                	
    	                // Blocks with no time limit until the sender thread has sent the response
    	                // or has ended, so requests are answered one at a time in arrival order.
    	                // -1 means send() returned -1 or the sender finished first.
    	                int result = sender.awaitDimse(msgId);
    	                if (result == -1)
    	                {
    	                	// A failed send of the result is not handled.
    	                }
                    	break;
                    }

                    // Other fields stay in the receiver queue, where readers such as
                    // takeResponseById may still remove them; lastId has already moved past them,
                    // so this loop does not see them again.
                    default:
                    {
                    	// Other command fields are not dispatched.
	                    break;
                    }

                    
                    // ==================== C-ECHO Section ====================
                    
                    case 48:
                    {
                    	EchoRequest echoRequest = (EchoRequest) recvr.takeResponse(lastId);

	            		// No application work is done for an echo; the response is built from the
	            		// value 0 rather than from an execute() result.
	            		DimseMessage echoResponse = echoRequest.createResponse(0);
	            			
	                    int msgId = sender.enqueueDimse(echoResponse, true /* waitForResult */);
	                    	
	                    // Waits as in the C-STORE case, but the returned value is discarded.
	                    sender.awaitDimse(msgId);
                    	break;
                    }
                    
                    
                    // ==================== N-GET Section ====================
                    
                    case 272:
                    {
                    	// This case and the N-SET, N-ACTION, N-CREATE and N-DELETE cases repeat
                    	// the C-STORE steps of take, execute, respond and wait; they differ only
                    	// in the request type they cast to.
                    	GetRequest getRequest = (GetRequest) recvr.takeResponse(lastId);

        	        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "Sending 'N-GET' indication to application layer...");

        	        	DimseMessage response = getRequest.createResponse(getRequest.execute());
        	            	
        	            int msgId = sender.enqueueDimse(response, true /* waitForResult */);
        	            	
        	            sender.awaitDimse(msgId);
                    	break;
                    }
                    
                    
                    // ==================== N-SET Section ====================
                    
                    case 288:
                    {
                    	SetRequest setRequest = (SetRequest) recvr.takeResponse(lastId);

        	        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "Sending 'N-SET' indication to application layer...");

        	        	DimseMessage response = setRequest.createResponse(setRequest.execute());
        	            	
        	            int msgId = sender.enqueueDimse(response, true /* waitForResult */);
        	            	
        	            sender.awaitDimse(msgId);
                    	break;
                    }
                    
                    
                    // ==================== N-ACTION Section ====================
                    
                    case 304:
                    {
                    	NActionRequest actionRequest = (NActionRequest) recvr.takeResponse(lastId);
                    	
        	        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "Sending 'N-ACTION' indication to application layer...");

        	        	DimseMessage response = actionRequest.createResponse(actionRequest.execute());
        	            	
        	            int msgId = sender.enqueueDimse(response, true /* waitForResult */);
        	            	
        	            sender.awaitDimse(msgId);
                    	break;
                    }
                    
                    
                    // ==================== N-CREATE Section ====================
                    
                    case 320:
                    {
                    	NCreateRequest createRequest = (NCreateRequest) recvr.takeResponse(lastId);

        	        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "Sending 'N-CREATE' indication to application layer...");
        	        		
        	        	DimseMessage response = createRequest.createResponse(createRequest.execute());
        	            	
        	            int msgId = sender.enqueueDimse(response, true /* waitForResult */);
        	            	
        	            sender.awaitDimse(msgId);
                    	break;
                    }
                    
                    
                    // ==================== N-DELETE Section ====================
                    
                    case 336:
                    {
                    	NDeleteRequest deleteRequest = (NDeleteRequest) recvr.takeResponse(lastId);

        	        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "Sending 'N-DELETE' indication to application layer...");
        	        		
        	        	DimseMessage response = deleteRequest.createResponse(deleteRequest.execute());
        	            	
        	            int msgId = sender.enqueueDimse(response, true /* waitForResult */);

        	            sender.awaitDimse(msgId);
                    	break;
                    }


                    // ==================== N-EVENT-REPORT Section ====================
                    
                    case 33024:
                    {
                    	// An N-EVENT-REPORT response is only taken off the queue; it is not processed further.
                    	if (association.isRequestor())
                    	{
 		               		// When the association is not the requestor, the message is left
 		               		// queued for another reader, and lastId already skips it here.
 		               		EventReportResponse eventResponse = (EventReportResponse) recvr.takeResponse(lastId);
                    	}
                    	
                    	break;
                    }
                }
            }
        	catch (Throwable ex)
        	{
        		// The loop carries on with the next message. Because lastId was set before the
        		// switch, a message whose handling failed is not visited again.
        		ex.printStackTrace();
                ServiceLocator.getLogger().error("DICOMReceiverDispatcher", "Exception while dispatching DIMSE message: " + ex.toString() + " [" + ex.getMessage() + "]");
        	}
       	}
        
        if (requestor)
        {
        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "(Server) RECEIVER DISPATCHER exited.");
        }
        else
        {
        	ServiceLocator.getLogger().info("DICOMReceiverDispatcher", "(Client) RECEIVER DISPATCHER exited.");
        }

    	// Not reached on the early return for a null context, which leaves this flag false; join()
    	// then joins a thread that has already ended.
    	this.finished = true;
    }
    
    
    /**
     * Starts the dispatcher thread.
     * 
     * @return	Started thread object.
     */
    public Thread start()
    {
        // Each call creates and starts a new thread and replaces the stored reference, so join()
        // waits only for the latest one.
        this.thread = new Thread(this, "DICOMReceiverDispatcher");
            
        this.thread.setPriority(Thread.NORM_PRIORITY);
        
        this.thread.start();
        
        return this.thread;
    }
    
    
    /**
     * Waits for the dispatcher to finish processing DIMSE messages.
     */
    public void join()
    {
        if (this.thread == null)
        {
            // The thread has not been started yet.
            return;
        }
        
        if (this.finished)
        {
            // The thread has already exited.
            return;
        }

        // Waits for the thread to exit.
        try
        {
            // Blocks until run() returns; if the wait is interrupted, the exception is printed and
            // join() returns early.
            this.thread.join();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
