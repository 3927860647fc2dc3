package imageviewer.audio;

/**
 * Lifecycle and progress callbacks of a running playback thread.
 */
public interface ThreadListener {

    public abstract void onPlayInit();

	public abstract void onPlayStarted();

	public abstract void onPlayPaused();

	public abstract void onPlayStopped();

	public abstract void onPlayTick(long position, long length);


}
