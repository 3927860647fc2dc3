package imageviewer.display.natives;

import java.util.ArrayList;

import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

/**
 * Long time lasting volume generator task.
 */
public class VolumeGenerator implements Runnable
{
    /** The volume to generate. */
    protected VtkImageVolume volume;
    
    /** The registered listeners */
    protected final ArrayList listeners = new ArrayList();

    /**
     * @param p_volume The volume to generate.
     */
    public VolumeGenerator(VtkImageVolume p_volume)
    {
        this.volume = p_volume;
    } // VolumeGenerator()

    /**
     * @param p_progressListener The listener to register.
     */
    public void addListener(ProgressListener p_progressListener)
    {
        // The listener list is guarded by its own lock, both here and in every notify method.
        synchronized (this.listeners)
        {
            this.listeners.add(p_progressListener);
        }
    } // method


    /**
     * Notifies all listeners of progress.
     * 
     * @param p_source The source of the notification.
     * @param p_progress The progress value.
     * @param p_description The description of the progress.
     */
    protected void notifyProgress(Object p_source, int p_progress, String p_description)
    {
        ProgressListener listener;
        boolean busy = true;
        int index = 0;

        // The lock is held only while one listener is fetched, so callbacks run unlocked and can
        // register listeners. The size is rechecked on each step, so listeners added meanwhile are
        // also notified.
        while (busy)
        {
            listener = null;
            synchronized (this.listeners)
            {
                if (index < this.listeners.size())
                {
                    listener = (ProgressListener) this.listeners.get(index);
                    index++;
                } // if
                else
                {
                    busy = false;
                } // else
            } // synch 
            
            if (listener != null)
            {
                listener.progressStarted(p_source, p_progress, p_description);
            } // if
        } // while
    } // method


    /**
     * Notifies all listeners of a status change.
     * 
     * @param p_source The source of the notification.
     * @param p_progress The progress value.
     * @param p_statusDescription The description of the status.
     */
    protected void notifyStatus(Object p_source, int p_progress, String p_statusDescription)
    {
        // Same lock-per-step pattern as notifyProgress.
        ProgressListener listener;
        boolean busy = true;
        int index = 0;

        while (busy)
        {
            listener = null;
            synchronized (this.listeners)
            {
                if (index < this.listeners.size())
                {
                    listener = (ProgressListener) this.listeners.get(index);
                    index++;
                } // if
                else
                {
                    busy = false;
                } // else
            } // synch

            if (listener != null)
            {
                listener.progressChanged(p_source, p_progress, p_statusDescription);
            } // if
        } // while
    } // method


    /**
     * Notifies all listeners that the task has finished.
     * 
     * @param p_source The source of the notification.
     * @param p_description The description of the finished task.
     */
    protected void notifyFinished(Object p_source, String p_description)
    {
        // Same lock-per-step pattern as notifyProgress.
        ProgressListener listener;
        boolean busy = true;
        int index = 0;

        while (busy)
        {
            listener = null;
            synchronized (this.listeners)
            {
                if (index < this.listeners.size())
                {
                    listener = (ProgressListener) this.listeners.get(index);
                    index++;
                } // if
                else
                {
                    busy = false;
                } // else
            } // synch

            if (listener != null)
            {
                listener.progressFinished(p_source, p_description);
            } // if
        } // while
    } // method


    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {          
        try
        {
            this.notifyProgress(this, 999999999, ServiceLocator.getResources().getString("mpr.init3DEngine"));
            // The engine is initialized on this thread before the volume is built.
            NativeLibraryLoader.loadNativeLibraries();
           
            this.notifyStatus(this, 999999999, ServiceLocator.getResources().getString("mpr.generatingVolume"));
            
            if (this.volume != null)
            {
                // Always file mode: the raw temp file and vtkImageReader, using the dataType from
                // the last validate().
                this.volume.buildVolume(1);
            } // if
           
        } // try
        catch (Exception p_e)
        {
            p_e.printStackTrace();
            // Returning from the catch still runs the finally block, so listeners get onFinished
            // after a failure too.
            return;
        } // catch
        finally
        {
            // The same message is sent on success and failure; listeners cannot tell the two
            // apart.
            this.notifyFinished(this, ServiceLocator.getResources().getString("mpr.generatingVolume"));
        } // finally
    } // method


    /**
     * This method start the thread.
     * 
     * @return Thread The thread that has been created and started.
     */
    public Thread startThread()
    {
        // The thread starts at once; the caller can join the returned thread to wait for the
        // build.
        Thread gen3DThread = new Thread(this, "NeoVTKImageDataGenerator");
        gen3DThread.setPriority(Thread.NORM_PRIORITY);
        gen3DThread.start();
        
        return gen3DThread;
    } // method
    
        
} // class()
