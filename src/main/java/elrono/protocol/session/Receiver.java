package elrono.protocol.session;

import java.net.Socket;
import java.util.Vector;

import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;
import elrono.protocol.command.DimseMessage;
import elrono.protocol.pdu.Pdu;
import elrono.resources.ServiceLocator;

public class Receiver implements Runnable
{
    private Socket socket = null;
    private Association association = null;
    private DimseManager context = null;
    private Thread thread = null;
    private Dispatcher dispatcher = null;
    
    private Vector pendingMessages = new Vector();
    private int nextMessageId = 0;
    
    private Vector pendingResponses = new Vector();
    private int nextResponseId = 0;
    
    private boolean started = false;
    private boolean finished = false;
    private final Object finishedLock = new Object();
    
    private final Object notifyLock = new Object();

    
    /**
     * Constructor that needs to be used, specifying the 
     * DIMSE context that is managed.
     * 
     * @param ctx	DIMSE context to be managed.
     */
    public Receiver(Socket s, Association association, DimseManager ctx)
    {
        this.socket = s;
        this.association = association;
        // Registers before the dispatcher starts, because the dispatcher looks this receiver up
        // through getPduQueue().
        this.association.setPduQueue(this);
        this.context = ctx;
    }
    
    
    /**
     * Flag that indicates whether the listener has already finished, or not.
     * 
     * @return	boolean flag that indicates whether the listener has already finished, or not.
     */
    public boolean isFinished()
    {
        return this.finished;
    }

    
    /**
     * Flag that is set once the association loop of the listener has returned.
     * 
     * @return	boolean flag that indicates whether the association loop has returned, or not.
     */
    public boolean isStarted()
    {
        return this.started;
    }
    
    
    /**
     * Enqueue a PDU message for processing by the listener.
     * 
     * @param msg		PDU message to be enqueued.
     * 
     * @return	Message reference.
     */
    public int enqueueMessage(Pdu msg)
    {
        int msgId = 0;
        
        // Ids are handed out under the queue lock, so they rise in insertion order.
        // takeResponseAfter relies on this to find the oldest response not yet seen.
        synchronized (this.pendingMessages)
        {
            msg.setReceiverId(this.nextMessageId);
            
            this.pendingMessages.addElement(msg);
            
            msgId = this.nextMessageId;
            this.nextMessageId++;
        }

        // Waiters check the queue outside notifyLock, so this notify can fall between their check
        // and their wait. The 2-second wait bounds that delay.
        synchronized (this.notifyLock)
        {
            this.notifyLock.notifyAll();
        }
        
        return msgId;
    }
    
    
    /**
     * A DIMSE message decoded from the PDUs goes to the response queue, where the dispatcher and
     * the SCUs take it.
     */
    public int enqueueMessage(DimseMessage msg)
    {
        return this.enqueueResponse(msg);
    }

    /**
     * Retrieve the next PDU message from the listener queue.
     * 
     * @return	PDU message retrieved from the queue.
     */
    public Pdu takeMessage(boolean wait)
    {
        Pdu retVal = null;
        
        // Ends once the association loop has returned (started) or run has finished. With wait
        // false the queue is checked only once.
        while (retVal == null && !this.finished && !this.started)
        {
            synchronized (this.pendingMessages)
            {
	            if (this.pendingMessages.size() > 0)
	            {
	                retVal = (Pdu) this.pendingMessages.elementAt(0);
	                
	                this.pendingMessages.removeElementAt(0);
	            }
	        }

            if (!wait || retVal != null)
            {
            	// There is no need to wait, or we already have a retrieved message.
                break;
            }
            
            synchronized (this.notifyLock)
            {
                try
            	{
            		this.notifyLock.wait(2000); // Wait a maximum of 2 seconds.
            	}
            	catch (Exception e)
            	{
            	}
            }
        }
        
        return retVal;
    }

    
    /**
     * Enqueue a DIMSE response for processing by the listener.
     * 
     * @param response			response to be enqueued.
     * 
     * @return	Response reference.
     */
    public int enqueueResponse(DimseMessage response)
    {
        int msgId = 0;
        
        synchronized (this.pendingResponses)
        {
            response.setReceiverId(this.nextResponseId);
            
            this.pendingResponses.addElement(response);
            
            msgId = this.nextResponseId;
            this.nextResponseId++;
        }

        synchronized (this.notifyLock)
        {
            this.notifyLock.notifyAll();
        }
        
        return msgId;
    }
    
    
    /**
     * Retrieve a DIMSE response (by its ID) from the listener queue.
     * 
     * @return	Response retrieved from the queue.
     */
    public DimseMessage takeResponse(int responseId)
    {
        // Never waits; returns null when no queued response carries responseId.
        DimseMessage response = null;
        
        synchronized (this.pendingResponses)
        {
            for (int idx = 0; idx < this.pendingResponses.size(); idx++)
            {
                response = (DimseMessage) this.pendingResponses.elementAt(idx);

                if (response.getReceiverId() == responseId)
                {
                    this.pendingResponses.removeElementAt(idx);
                    break;
                }
                else
                {
                    response = null;
                }
            }
        }
        
        return response;
    }
    
    
    /**
     * Look up a DIMSE response (after a given ID) in the listener queue,
     * without removing it.
     * 
     * @return	Response found in the queue.
     */
    public DimseMessage takeResponseAfter(int responseId, boolean wait)
    {
        // Returns the first response whose id is above responseId, i.e. the oldest not yet seen.
        // It stays queued; the caller removes it with takeResponse.
        DimseMessage response = null;
        
        while (response == null && !this.finished && !this.started)
        {
            synchronized (this.pendingResponses)
            {
                for (int idx = 0; idx < this.pendingResponses.size() && response == null; idx++)
                {
                    DimseMessage msg = (DimseMessage) this.pendingResponses.elementAt(idx);

                    if (msg.getReceiverId() > responseId)
                    {
                        response = msg;
                        break;
                    }
                }
            }

            if (!wait || response != null)
            {
            	// There is no need to wait, or we already have a retrieved response.
            	break;
            }
        	
        	// Also returns null without waiting once the association has no socket.
        	if (this.association.getSocket() == null)
        	{
        		// The association has no socket anymore; stop waiting.
        		return null;
        	}
        	
            synchronized (this.notifyLock)
            {
            	try
            	{
            		this.notifyLock.wait(2000); // Wait a maximum of 2 seconds.
            	}
            	catch (Exception e)
            	{
            	}
            }
        }
        
        return response;
    }
    
    
    /**
     * Removes and returns the oldest queued response whose command field matches, rechecking every
     * 2 seconds when wait is true.
     */
    public DimseMessage takeResponseById(int commandField, boolean wait)
    {
        DimseMessage response = null;
        
        while (response == null && !this.finished && !this.started)
        {
            synchronized (this.pendingResponses)
            {
	            for (int idx = 0; idx < this.pendingResponses.size(); idx++)
	            {
	                response = (DimseMessage) this.pendingResponses.elementAt(idx);
	
	                if (response.getCommandField() == commandField)
	                {
	                    this.pendingResponses.removeElementAt(idx);
	                    break;
	                }
	                else
	                {
	                    response = null;
	                }
	            }
	        }

            if (!wait || response != null)
            {
            	// There is no need to wait, or we already have a retrieved message.
                break;
            }
            
            synchronized (this.notifyLock)
            {
                try
            	{
            		this.notifyLock.wait(2000); // Wait a maximum of 2 seconds.
            	}
            	catch (Exception e)
            	{
            	}
            }
        }
        
        return response;
    }

    
    @Override
    public void run()
    {
        this.thread = Thread.currentThread();
        
        boolean requestor = this.association.isRequestor();
        
        if (requestor)
        {
        	ServiceLocator.getLogger().info("DICOMReceiver", "> (Server) RECEIVER started.");
        }
        else
        {
        	ServiceLocator.getLogger().info("DICOMReceiver", "> (Client) RECEIVER started.");
        }
        
        // Start the dispatcher thread that will process DIMSE messages for the application layer.
        this.dispatcher = new Dispatcher(this.context);
        // Started before the association loop, so responses queued during the loop are dispatched
        // while it runs.
        this.dispatcher.start();
        
        if (requestor)
        {
        	this.association.acceptAssociation(this.socket);
        }
        else
        {
		    this.association.readPduLoop(this.socket);
        }

        // started must be set and broadcast before joining the dispatcher. The dispatcher's loop
        // only exits on isStarted() or isFinished(), and finished is set only after that join.
        this.started = true; // The association loop has returned; signal it.
        
        synchronized (this.notifyLock)
        {
            this.notifyLock.notifyAll();
        }
        
        this.dispatcher.join(); // Wait for the dispatcher to exit as well.

        if (requestor)
        {
        	ServiceLocator.getLogger().info("DICOMReceiver", "> (Server) RECEIVER exited.");
        }
        else
        {
        	ServiceLocator.getLogger().info("DICOMReceiver", "> (Client) RECEIVER exited.");
        }
        
        if (this.finishedLock != null)
        {
            synchronized (this.finishedLock)
            {
                // Set last, after the dispatcher has exited, under finishedLock.
                this.finished = true;
                this.finishedLock.notifyAll();
            }
        }
    }
    
    
    /**
     * Waits for the listener to finish processing DIMSE messages.
     */
    public void join()
    {
        // Returns at once if run has not yet begun on a thread, or has already finished.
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
            this.thread.join();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
