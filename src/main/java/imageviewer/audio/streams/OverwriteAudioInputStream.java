/*
 * Uses the parent's splice in overwrite mode, and only changes how the total length follows from
 * the offset.
 */
package imageviewer.audio.streams;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * A previous recording overwritten by a new recording from a frame offset on: the previous audio
 * up to the offset, the new audio, then whatever of the previous audio lasts beyond the new one.
 */
public class OverwriteAudioInputStream extends IncrementAudioInputStream {

	public OverwriteAudioInputStream(AudioFormat format, AudioInputStream previous, AudioInputStream overwriting) {
		super(format, previous, overwriting, true);
	}

	@Override
	long totalFrames(long offset) {
		// With 1000 previous frames and 500 new ones, offset 800 gives 1300 frames, while offset
		// 100 gives 1000 because the new audio ends inside the old.
		return Math.max(getPreviousFrames(), offset + getInsertedFrames());
	}
}
