/*
 * Plays a file on whatever thread calls run, while pause, resume, stop and seek run on other
 * threads and only set flags under a shared lock that the loop reads before each chunk. The loop
 * reads about a tenth of a second of audio, writes it to the output line and reports the position
 * to the listener. A seek reopens the file and skips ahead. The listener sees init, started, ticks
 * and finally stopped, which is sent even after an error. The start offset must be set before run
 * begins.
 */
package imageviewer.audio;

import imageviewer.ImageViewer;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays one WAV file on its own thread, with pause, resume, seek and stop. Positions given to
 * seek and reported by getPosition and getDuration are in milliseconds; the start offset and the
 * insert position are in frames, the unit of AudioRecorder.
 */
public class AudioPlayer implements Runnable {

	private ImageViewer viewer = null;
	private File file = null;
	private ThreadListener listener = null;

	private long startOffset = 0;
	private boolean useStartOffset = false;

	/**
	 * Guards paused, stopped and seekFrame, and is the monitor the playback loop waits on while
	 * paused.
	 */
	private final Object lock = new Object();
	private Thread thread = null;
	private SourceDataLine line = null;
	private AudioFormat format = null;
	private long frameLength = 0;
	/** Frame of the file that the next written byte belongs to. */
	private long currentFrame = 0;
	/** Frame to jump to before the next write, or -1. */
	private long seekFrame = -1;
	private boolean paused = false;
	private boolean stopped = false;

	public AudioPlayer(ImageViewer viewer, File file, ThreadListener listener) {
		this.viewer = viewer;
		this.file = file;
		this.listener = listener;
	}

	/**
	 * Frame to start from when setUseStartOffset(true) is given.
	 */
	public void setStartOffset(long frames) {
		startOffset = frames;
	}

	public void setUseStartOffset(boolean use) {
		useStartOffset = use;
	}

	@Override
	public void run() {
		// Kept so that stop(true) can join this thread.
		thread = Thread.currentThread();
		if (listener != null) {
			listener.onPlayInit();
		}
		AudioInputStream ais = null;
		try {
			ais = AudioSystem.getAudioInputStream(file);
			format = ais.getFormat();
			frameLength = ais.getFrameLength();
			if (useStartOffset && startOffset > 0) {
				// Clamped to the file length; currentFrame becomes the number of frames actually
				// skipped, which may be fewer.
				currentFrame = skipFrames(ais, Math.min(startOffset, frameLength));
			}
			line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
			line.open(format);
			line.start();
			if (listener != null) {
				listener.onPlayStarted();
			}
			// A frame size of NOT_SPECIFIED or 0 becomes 1, so the divisions below never divide by
			// zero.
			int frameSize = Math.max(1, format.getFrameSize());
			// About a tenth of a second per write, so ticks and seeks react quickly.
			byte[] buffer = new byte[Math.max(frameSize, (int) (format.getFrameRate() / 10) * frameSize)];
			while (true) {
				long target;
				synchronized (lock) {
					// Waits in a loop so a wake-up without resume re-checks the flags; stop also
					// ends the wait.
					while (paused && !stopped) {
						lock.wait();
					}
					if (stopped) {
						break;
					}
					target = seekFrame;
					// Each seek request is taken once and then cleared.
					seekFrame = -1;
				}
				if (target >= 0) {
					// A seek reopens the file, as the stream cannot move back.
					ais.close();
					ais = AudioSystem.getAudioInputStream(file);
					line.flush();
					currentFrame = skipFrames(ais, Math.min(target, frameLength));
				}
				int read = ais.read(buffer, 0, buffer.length);
				// End of file ends playback the same way as a stop, except that the line is
				// drained below.
				if (read <= 0) {
					break;
				}
				line.write(buffer, 0, read);
				// Integer division, so a read that ends inside a frame does not count that partial
				// frame.
				currentFrame += read / frameSize;
				if (listener != null) {
					listener.onPlayTick(framesToMillis(currentFrame), framesToMillis(frameLength));
				}
			}
			// Drain lets queued audio finish only on a natural end; after stop the flushed line
			// has nothing to play.
			if (!stopped) {
				line.drain();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on success, stop and error alike, so the line and stream are always released
			// before onPlayStopped.
			if (line != null) {
				line.stop();
				line.close();
			}
			try {
				if (ais != null) {
					ais.close();
				}
			}
			catch (IOException e) {
			}
			if (listener != null) {
				listener.onPlayStopped();
			}
		}
	}

	public void pause() {
		synchronized (lock) {
			paused = true;
		}
		if (line != null) {
			// Stopping the line silences buffered audio at once; the loop blocks at its next check
			// of the paused flag.
			line.stop();
		}
		if (listener != null) {
			listener.onPlayPaused();
		}
	}

	public void resume() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
		if (line != null) {
			line.start();
		}
		if (listener != null) {
			listener.onPlayStarted();
		}
	}

	/**
	 * Ends the playback; with wait true the caller blocks until the playback thread has ended.
	 */
	public void stop(boolean wait) {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
		if (line != null) {
			line.stop();
			line.flush();
		}
		// Joining from the playback thread itself would wait forever, so that case returns at
		// once.
		if (wait && thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			}
			catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Moves the playback to the given time in milliseconds.
	 */
	public void seek(long millis) {
		synchronized (lock) {
			// At 44100 frames per second, 1500 ms becomes 66150 frames; a negative time is clamped
			// to frame 0.
			seekFrame = Math.max(0, millisToFrames(millis));
			// Set at once so getPosition reports the new time before the playback loop has acted
			// on the seek.
			currentFrame = seekFrame;
		}
	}

	/**
	 * The frame at which a recording made now would be inserted.
	 */
	public long getInsertPosition() {
		return currentFrame;
	}

	public long getPosition() {
		return framesToMillis(currentFrame);
	}

	public long getDuration() {
		return framesToMillis(frameLength);
	}

	private long framesToMillis(long frames) {
		// Returns 0 before run has opened the file and read its format.
		if (format == null || format.getFrameRate() <= 0) {
			return 0;
		}
		return (long) (frames * 1000.0 / format.getFrameRate());
	}

	private long millisToFrames(long millis) {
		if (format == null) {
			return 0;
		}
		return (long) (millis * format.getFrameRate() / 1000.0);
	}

	private static long skipFrames(AudioInputStream ais, long frames) throws IOException {
		// skip may move fewer bytes than asked, so it is repeated until the byte count is reached
		// or nothing more is skipped.
		long bytes = frames * Math.max(1, ais.getFormat().getFrameSize());
		long skipped = 0;
		while (skipped < bytes) {
			long n = ais.skip(bytes - skipped);
			if (n <= 0) {
				break;
			}
			skipped += n;
		}
		return skipped / Math.max(1, ais.getFormat().getFrameSize());
	}

	/**
	 * Length of the file in frames, or 0 when it cannot be read.
	 */
	public static long getFrameLength(File file) {
		try {
			AudioInputStream ais = AudioSystem.getAudioInputStream(file);
			try {
				return ais.getFrameLength();
			}
			finally {
				ais.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Length of the file in milliseconds.
	 */
	public static long getLengthMillis(File file) throws IOException, UnsupportedAudioFileException {
		AudioInputStream ais = AudioSystem.getAudioInputStream(file);
		try {
			return (long) (ais.getFrameLength() * 1000.0 / ais.getFormat().getFrameRate());
		}
		finally {
			ais.close();
		}
	}

	/**
	 * Same result as getLengthMillis.
	 */
	public static long readDuration(File file) throws IOException, UnsupportedAudioFileException {
		return getLengthMillis(file);
	}
}
