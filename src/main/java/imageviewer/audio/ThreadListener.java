package imageviewer.audio;

/**
 * Lifecycle and progress callbacks of a running thread.
 */
public interface ThreadListener {

    public abstract void onStarted();

	public abstract void onSuspended();

	public abstract void onResumed();

	public abstract void onFinished();

	public abstract void onProgress(long position, long length);


}
