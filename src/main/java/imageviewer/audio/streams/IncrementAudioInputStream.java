/*
 * Builds the byte splice from frame counts and keeps the frame length in step with the insert
 * offset. The offset is kept in frames here and in bytes in the splice, and starts at 0, so the
 * new recording comes first until setOffset is called before reading.
 */
package imageviewer.audio.streams;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * A previous recording with a new recording inserted at a frame offset; the previous audio after
 * the offset follows the new one. Both streams must have the given format.
 */
public class IncrementAudioInputStream extends AudioInputStream {

	private final SpliceInputStream splice;
	private final long previousFrames;
	private final long insertedFrames;

	public IncrementAudioInputStream(AudioFormat format, AudioInputStream previous, AudioInputStream inserted) {
		this(format, previous, inserted, false);
	}

	IncrementAudioInputStream(AudioFormat format, AudioInputStream previous, AudioInputStream inserted, boolean overwrite) {
		// The splice works in bytes, so the inserted length is its frame count times the frame
		// size, with the size taken as at least 1.
		this(new SpliceInputStream(previous, inserted, inserted.getFrameLength() * Math.max(1, format.getFrameSize()), overwrite),
				format, previous.getFrameLength(), inserted.getFrameLength());
	}

	private IncrementAudioInputStream(SpliceInputStream splice, AudioFormat format, long previousFrames, long insertedFrames) {
		super(splice, format, previousFrames + insertedFrames);
		this.splice = splice;
		this.previousFrames = previousFrames;
		this.insertedFrames = insertedFrames;
		setOffset(0);
	}

	/**
	 * Frame of the previous recording at which the new one goes in; beyond its end it is appended.
	 */
	public void setOffset(long frames) {
		// The offset is clamped to 0..previous length: with 1000 previous frames, setOffset(1500)
		// inserts at 1000, after the previous audio.
		long offset = Math.min(Math.max(0, frames), previousFrames);
		splice.setOffsetBytes(offset * Math.max(1, format.getFrameSize()));
		frameLength = totalFrames(offset);
	}

	/**
	 * Inserting never drops audio, so the total is the same for any offset; the overwrite subclass
	 * replaces this.
	 */
	long totalFrames(long offset) {
		return previousFrames + insertedFrames;
	}

	long getPreviousFrames() {
		return previousFrames;
	}

	long getInsertedFrames() {
		return insertedFrames;
	}
}
