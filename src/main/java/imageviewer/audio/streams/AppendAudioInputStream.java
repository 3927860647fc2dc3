/*
 * Joins the given streams into one byte sequence in vector order. The reported frame length is the
 * sum of theirs, or unknown if any single length is unknown.
 */
package imageviewer.audio.streams;

import java.io.SequenceInputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The given recordings played one after the other. All streams must have the given format.
 */
public class AppendAudioInputStream extends AudioInputStream {

	public AppendAudioInputStream(AudioFormat format, Vector<AudioInputStream> streams) {
		super(new SequenceInputStream(streams.elements()), format, totalFrames(streams));
	}

	private static long totalFrames(Vector<AudioInputStream> streams) {
		long total = 0;
		for (AudioInputStream stream : streams) {
			// One stream of unknown length makes the whole length unknown, rather than a sum that
			// is too small.
			if (stream.getFrameLength() == AudioSystem.NOT_SPECIFIED) {
				return AudioSystem.NOT_SPECIFIED;
			}
			total += stream.getFrameLength();
		}
		return total;
	}
}
