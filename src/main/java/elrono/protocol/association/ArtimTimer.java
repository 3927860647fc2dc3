/*
 * A one-shot timer that, when it fires, closes the association's socket if the association is in
 * state 2 or 13, and then wakes any threads blocked in awaitExpiry. Each startTimer replaces any
 * running java.util.Timer with a new named one and a new ExpiryTask, and that task calls back
 * onExpired. clearTimer cancels the timer without firing it. Timer state is guarded by this
 * object's monitor, while waiting threads block on the separate sync monitor.
 */
package elrono.protocol.association;

import java.util.Timer;

import elrono.util.NumberFormatter;
import elrono.resources.ServiceLocator;

public class ArtimTimer 
{
    private Timer timer;
    private Association listener;
    private long duration = 3000L;
    private String name = "";
    private long id = -1L;
    /**
     * Monitor used by awaitExpiry; only onExpired notifies it.
     */
    private final Object sync = new Object();
    /**
     * Set on the first expiry and never reset in this class, so every later expiry skips the
     * socket close.
     */
    private boolean mustClose = false;

    public ArtimTimer(String name, Association listener) 
    {
        this.name = name;
        this.listener = listener;
    }

    public synchronized void startTimer(long duration) 
    {
        // A new id is taken on every start, so the log lines of each run can be told apart.
        this.id = NumberFormatter.nextId();

        if (this.timer != null) 
        {
            // Any earlier schedule is cancelled first, so only the latest start can expire.
            this.timer.cancel();
            this.timer = null;
        }

        ExpiryTask task = new ExpiryTask(this);

        String msg = this.name + " timer #" + this.id + " starting (duration = " + duration + ")...";
        ServiceLocator.getLogger().log(ArtimTimer.class.getSimpleName(), msg);
        this.timer = new Timer(this.name);
        this.timer.schedule(task, duration);
    }

    public synchronized void clearTimer() 
    {
        if (this.timer != null) 
        {
            this.timer.cancel();
            this.timer = null;
        }

        String msg = this.name + " timer #" + this.id + " cleared.";
        ServiceLocator.getLogger().log(ArtimTimer.class.getSimpleName(), msg);
    }

    /**
     * Blocks until onExpired clears timer, until mustClose is set, or until the thread is
     * interrupted. clearTimer also nulls timer but does not notify, so the 1000 ms wait bound is
     * what lets a waiter notice a clear within about a second.
     */
    public void awaitExpiry() 
    {
        synchronized (this.sync) 
        {
            while ((this.timer != null) && (!this.mustClose) && (!Thread.currentThread().isInterrupted()))
                try 
                {
                    this.sync.wait(1000L);
                } 
                catch (Exception e) 
                {
                    // Restores the interrupt flag so the loop condition ends the wait.
                    if (e instanceof InterruptedException)
                        Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
        }
    }

    final void onExpired() 
    {
        synchronized (this) 
        {
            String msg = this.name + " timer #" + this.id + " expired.";
            ServiceLocator.getLogger().log(ArtimTimer.class.getSimpleName(), msg);


            if (!this.mustClose) 
            {

                switch(this.listener.getState())
                {
                    case 2:
                    case 13:
                        String closeMsg = "Closing socket connection for timer #" + this.id + "...";
                        ServiceLocator.getLogger().log(ArtimTimer.class.getSimpleName(), closeMsg);
                        this.listener.closeSocket();
                }

                this.mustClose = true;
            }

            // Cleared while holding this lock and before waiters are notified, so a woken
            // awaitExpiry sees timer as null.
            this.timer = null;
        }

        synchronized (this.sync) 
        {
            this.sync.notifyAll();
        }
    }
}
