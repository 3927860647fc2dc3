package imageviewer.audio;

/**
 * Callbacks of an AudioRecorder run. onRecordTick always receives milliseconds.
 */
public interface RecorderListener {
	public void onRecordInit();
	public void onRecordStarted();
	public void onRecordStopped();
	public void onRecordTick(long millisecs);
	public void onFilesProcessing();
	public void onRecordReady();
}
