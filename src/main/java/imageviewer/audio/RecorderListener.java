package imageviewer.audio;

/**
 * Callbacks of an AudioRecorder run. onPosition always receives milliseconds.
 */
public interface RecorderListener {
	public void onStart();
	public void onRecordingStarted();
	public void onStopped();
	public void onPosition(long millisecs);
	public void onWriting();
	public void onFinished();
}
