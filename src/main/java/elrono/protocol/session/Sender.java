/*
 * Owns an output thread that drains two queues: raw PDUs, which it writes to the socket stream,
 * and DIMSE messages, which send themselves. A producer enqueues an item, which receives a sender
 * id and, on request, a wait entry, and then wakes the thread. On each pass the thread sends one
 * PDU if any is queued and otherwise one DIMSE message, then stores the result and notifies the
 * item's wait entry. A caller that asked for a result passes the id to awaitPdu or awaitDimse to
 * block until the item has gone out or the thread has ended. The thread runs while the association
 * still has a socket.
 */
package elrono.protocol.session;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;
import elrono.protocol.command.DimseMessage;
import elrono.protocol.pdu.Pdu;
import elrono.resources.ServiceLocator;

public class Sender implements Runnable
{
    private Socket socket = null;
    private Association association = null;
    private DimseManager context = null;
    private Thread thread = null;
    
    /**
     * FIFO of PDUs waiting for the output thread. Its monitor also guards nextPduId and the
     * insertion of PDU wait entries.
     */
    private Vector pendingPdus = new Vector();
    private int nextPduId = 0;

    /**
     * Maps a PDU id to the lock object that awaitPduResult waits on; there is an entry only for
     * PDUs enqueued with waitForResult.
     */
    private Hashtable pduWaits = new Hashtable();
    /**
     * Maps a PDU id to the value writeTo returned; run() fills it before notifying the lock, and
     * it is removed together with the wait entry once awaited.
     */
    private Hashtable pduResults = new Hashtable();
    
    /**
     * DIMSE queue, id counter and wait and result tables work like the PDU ones; the stored result
     * is the value of send().
     */
    private Vector pendingDimse = new Vector();
    private int nextDimseId = 0;

    private Hashtable dimseWaits = new Hashtable();
    private Hashtable dimseResults = new Hashtable();
    
    /**
     * Volatile so that the await methods and join() in other threads see the exit; once it is
     * true, awaits skip waiting.
     */
    private volatile boolean finished = false;
    
    private Object finishedLock = new Object();
    
    /**
     * Monitor the output thread sleeps on when both queues are empty; every enqueue and wake()
     * notifies it.
     */
    private Object wakeLock = new Object();
    
    
    /**
     * Constructor that needs to be used, specifying the 
     * DIMSE context that is managed.
     * 
     * @param ctx	DIMSE context to be managed.
     */
    public Sender(Socket s, Association association, DimseManager ctx)
    {
        this.socket = s;
        this.association = association;
        // Registers itself with the association, which is how the Dispatcher obtains this sender
        // through getDataListener().
        this.association.setDataListener(this);
        this.context = ctx;
        
	    try
        {
        	// Disables Nagle's algorithm so each write leaves at once instead of being held back
        	// to combine with later data; a failure is only logged and construction goes on.
        	s.setTcpNoDelay(true);
        }
        catch (Exception ex)
        {
            ServiceLocator.getLogger().error("DICOMSender", "Exception while setting TCP_NO_DELAY on socket: " + ex.toString() + " [" + ex.getMessage() + "]");
        }
    }

    
    public int enqueuePdu(Pdu pdu, boolean waitForResult)
    {
        int pduId = 0;
        
        synchronized (this.pendingPdus)
        {
        	if (waitForResult)
        	{
            	// The wait entry is stored under the queue lock before the PDU is queued, so the
            	// output thread, which dequeues under the same lock, always finds it when it
            	// completes the PDU.
            	this.pduWaits.put(new Integer(this.nextPduId), new Object());
        	}
            
            pdu.setSenderId(this.nextPduId);
            
            this.pendingPdus.addElement(pdu);
            
            pduId = this.nextPduId;
            // Ids count up from 0 for the life of the sender and are separate from the DIMSE ids.
            this.nextPduId++;
        }

        synchronized (this.wakeLock)
        {
            this.wakeLock.notifyAll();
        }
        
        return pduId;
    }
    
    
    /**
     * Does not block: returns the oldest PDU, or null when the queue is empty.
     */
    public Pdu dequeuePdu()
    {
        Pdu pdu = null;
        
        synchronized (this.pendingPdus)
        {
            if (this.pendingPdus.size() > 0)
            {
            	pdu = (Pdu) this.pendingPdus.elementAt(0);

                this.pendingPdus.removeElementAt(0);
            }
        }
        
        return pdu;
    }
    
    
    public int awaitPdu(int pduId)
    {
    	// A timeout of 0 makes Object.wait block until notified, with no time limit.
    	return this.awaitPduResult(pduId, 0);
    }

    public int awaitPduResult(int pduId, long timeout)
    {
    	int retVal = -1;
        
    	// No entry means the PDU was queued without waitForResult or its result was already
    	// collected, and -1 is returned at once.
    	Object pduLock = this.pduWaits.get(new Integer(pduId));
        if (pduLock != null)
        {
        	// The result is checked while this lock is held, and run() must take the same lock to
        	// notify after storing the result, so a result stored between the check and the wait
        	// still wakes this thread.
        	synchronized (pduLock)
        	{
                try
                {
                	Integer mResult = (Integer) this.pduResults.get(new Integer(pduId));
                	
                	// Once the sender has finished, no result can arrive, so the wait is skipped.
                	if (mResult == null && !this.finished)
                	{
	                	pduLock.wait(timeout);
	
	                	// Read again after waking; it is still null when the timeout elapsed or
	                	// when the wake came from run()'s shutdown loop, and the method then
	                	// returns -1.
	                	mResult = (Integer) this.pduResults.get(new Integer(pduId));
	
                		if (mResult != null)
                		{
                			retVal = mResult.intValue();
                		}
	                }
	                else if (mResult != null)
	                {
	                	retVal = mResult.intValue();
	                }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        	
        	// Removing both entries makes each id single-use, so a second await on the same id
        	// returns -1. Entries for ids that are never awaited stay in both tables.
        	this.pduWaits.remove(new Integer(pduId));
        	this.pduResults.remove(new Integer(pduId));
        }
        
        return retVal;
    }

    
    public int enqueueDimse(DimseMessage msg, boolean waitForResult)
    {
        int dimseId = 0;
        
        synchronized (this.pendingDimse)
        {
        	// As with PDUs, the wait entry exists before the message becomes visible to the output
        	// thread.
        	if (waitForResult)
        	{
	        	this.dimseWaits.put(new Integer(this.nextDimseId), new Object());
        	}

            msg.setSenderId(this.nextDimseId);
            
            this.pendingDimse.addElement(msg);
            
            dimseId = this.nextDimseId;
            this.nextDimseId++;
        }

        synchronized (this.wakeLock)
        {
            this.wakeLock.notifyAll();
        }
        
        return dimseId;
    }
    
    
    public DimseMessage dequeueDimse()
    {
        DimseMessage msg = null;
        
        synchronized (this.pendingDimse)
        {
            if (this.pendingDimse.size() > 0)
            {
            	msg = (DimseMessage) this.pendingDimse.elementAt(0);

                this.pendingDimse.removeElementAt(0);
            }
        }
        
        return msg;
    }
    
    
    public int awaitDimse(int dimseId)
    {
    	return this.awaitDimseResult(dimseId, 0 /* default timeout */);
    }

    
    public int awaitDimseResult(int dimseId, long timeout)
    {
    	int result = -1;
    	
        Object dimseLock = this.dimseWaits.get(new Integer(dimseId));
        
        if (dimseLock != null)
        {
        	synchronized (dimseLock)
        	{
	            try
	            {
	            	// Check whether the request has already completed.
	            	Integer mResult = (Integer) this.dimseResults.get(new Integer(dimseId));
	            	
	            	// Same check-under-lock order as awaitPduResult, so a result that run() stores
	            	// just after this check still reaches the waiter.
	            	if (mResult == null && !this.finished)
	            	{
		            	dimseLock.wait(timeout);
	
	                	// Now, re-check the result table one more time.
	                    mResult = (Integer) this.dimseResults.get(new Integer(dimseId));
	
	                	if (mResult != null)
	                	{
	                		result = mResult.intValue();
	                	}
	            	}
	            	else if (mResult != null)
	            	{
	                	result = mResult.intValue();
	            	}
	            }
	            catch (Exception ex)
	            {
	            }
        	}
        	
        	// The id becomes single-use here; a later awaitDimse on it returns -1.
        	this.dimseWaits.remove(new Integer(dimseId));
        	this.dimseResults.remove(new Integer(dimseId));
        }
        
        return result;
    }

    
    /**
     * Sender thread.
     * 
     * This thread sends out PDU and DIMSE messages that are present in the message queues.
     */
    @Override
    public void run()
    {
        this.thread = Thread.currentThread();

        OutputStream os = null;
        Pdu pdu = null;
        DimseMessage msg = null;

        boolean requestor = this.association.isRequestor();

        try
        {
        	// If obtaining the stream throws, the loop is skipped and control goes straight to the
        	// shutdown steps below.
        	os = this.socket.getOutputStream();
        	
        	if (requestor)
        	{
        		ServiceLocator.getLogger().info("DICOMSender", "> (Server) SENDER started.");
        	}
        	else
        	{
        		ServiceLocator.getLogger().info("DICOMSender", "> (Client) SENDER started.");
        	}
            
            // Ends only when the association drops its socket or an exception leaves the loop;
            // only this thread sets finished.
            while (this.association.getSocket() != null)
            {
            	// PDUs take priority: a DIMSE message is sent only on a pass that finds the PDU
            	// queue empty, and each pass sends at most one item.
            	if ((pdu = this.dequeuePdu()) != null)
            	{
                	// Store the PDU ID for later use...
                	int pduId = pdu.getSenderId();
                	
	               	// -1 is logged as an encoding failure and is still stored as the result. An
	               	// exception thrown while writing ends the loop.
	               	int sndBytes = pdu.writeTo(os);
	            	if (sndBytes != -1)
	            	{
	            		if (requestor)
	            		{
		                	String mString = "(Server) " + pdu.getName() + " PDU sent.";
		                	ServiceLocator.getLogger().info("DICOMSender", mString);
	            		}
	            		else
	            		{
		                	String mString = "(Client) " + pdu.getName() + " PDU sent.";
		                	ServiceLocator.getLogger().info("DICOMSender", mString);
	            		}
	            	}
	            	else
	            	{
	            		if (requestor)
	            		{
		                	String mString = "(Server) Unable to encode " + pdu.getName() + " PDU.";
		                	ServiceLocator.getLogger().error("DICOMSender", mString);
	            		}
	            		else
	            		{
		                	String mString = "(Client) Unable to encode " + pdu.getName() + " PDU.";
		                	ServiceLocator.getLogger().error("DICOMSender", mString);
	            		}
	            	}
	            	
	            	pdu = null;
	            	
	            	// The result is stored before notifying, so a waiter that wakes always finds
	            	// it.
	            	Object pduLock = this.pduWaits.get(new Integer(pduId));
	            	if (pduLock != null)
	            	{
	            		// Store the PDU result, as a result is expected.
	            		this.pduResults.put(new Integer(pduId), new Integer(sndBytes));

	            		synchronized (pduLock)
	            		{
	            			// Notify all threads waiting for the PDU result.
	            			pduLock.notifyAll();
	            		}
	            	}
            	}
            	else if ((msg = this.dequeueDimse()) != null)
            	{
                	// Store the DIMSE message ID for later use...
                	int dimseId = msg.getSenderId();

                	// send() runs on this thread and is not given the stream obtained above; its
                	// value becomes the result that awaitDimse returns.
                	int result = msg.send();
                	
	            	if (result != -1)
	            	{
	            		if (requestor)
	            		{
		                	String mString = "(Server) " + msg.getCommandName() + " message sent.";
		                	ServiceLocator.getLogger().info("DICOMSender", mString);
	            		}
	            		else
	            		{
		                	String mString = "(Client) " + msg.getCommandName() + " message sent.";
		                	ServiceLocator.getLogger().info("DICOMSender", mString);
	            		}
	            	}
	            	else
	            	{
	            		if (requestor)
	            		{
		                	String mString = "(Server) Unable to encode " + msg.getCommandName() + " message.";
		                	ServiceLocator.getLogger().error("DICOMSender", mString);
	            		}
	            		else
	            		{
		                	String mString = "(Client) Unable to encode " + msg.getCommandName() + " message.";
		                	ServiceLocator.getLogger().error("DICOMSender", mString);
	            		}
	            	}
	            	
	            	msg = null;
	            	
	            	Object dimseLock = this.dimseWaits.get(new Integer(dimseId));
	            	if (dimseLock != null)
	            	{
	            		// Store the DIMSE result, as a result is expected.
	            		this.dimseResults.put(new Integer(dimseId), new Integer(result));

	            		synchronized (dimseLock)
	            		{
	            			// Notify all threads waiting for the DIMSE result.
	            			dimseLock.notifyAll();
	            		}
	            	}
            	}
                else
                {
                    synchronized (this.wakeLock)
                    {
                    	// Sleeps until an enqueue or wake() notifies it or 2 seconds pass, so a
                    	// dropped socket is noticed within about that time even with no traffic;
                    	// an interruption ends the loop through the catch.
                    	this.wakeLock.wait(2000); // Wait maximum of 2 seconds.
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if (this.finishedLock != null)
        {
            synchronized (this.finishedLock)
            {
	        	// There is no point in sending messages after the thread has finished.
		        this.finished = true;

	        	// Notify other threads waiting for this sender to complete.
	        	this.finishedLock.notifyAll();
            }
        }

        // Notify any active PDU message waits, that will never receive their
        // result, as the sender has finished.
    	Enumeration keys = this.pduWaits.keys();
    	// Waiters woken here find no result and return -1. Items still queued when the loop ends
    	// are not sent.
    	while (keys.hasMoreElements())
    	{
    		Object pduLock = this.pduWaits.get(keys.nextElement());
    		synchronized (pduLock)
    		{
    			pduLock.notifyAll();
    		}
    	}

        // Notify any active DIMSE message waits, that will never receive their
        // result, as the sender has finished.
    	keys = this.dimseWaits.keys();
    	while (keys.hasMoreElements())
    	{
    		Object dimseLock = this.dimseWaits.get(keys.nextElement());
    		synchronized (dimseLock)
    		{
    			dimseLock.notifyAll();
    		}
    	}
        
        if (requestor)
        {
        	ServiceLocator.getLogger().info("DICOMSender", "> (Server) SENDER exited.");
        }
        else
        {
        	ServiceLocator.getLogger().info("DICOMSender", "> (Client) SENDER exited.");
        }
    }
    
    
    /**
     * Method that wakes up the output thread.  The output thread will send out any messages
     * that might have been put onto the outgoing queues.
     */
    public void wake()
    {
    	// Wakes the output thread without enqueueing anything, so it checks the queues and the
    	// socket at once.
    	synchronized (this.wakeLock)
        {
    		this.wakeLock.notifyAll();
        }
    }

    
    /**
     * Waits for the sender to finish processing PDU messages.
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
