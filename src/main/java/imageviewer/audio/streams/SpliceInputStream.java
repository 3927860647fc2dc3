/*
 * Serves the bytes in three phases that only move forward: previous audio until the offset, all of
 * the new stream, then the rest of the previous stream. Each read returns bytes from a single
 * phase. A phase ends when its byte count is reached or its stream runs dry. Closing closes both
 * streams.
 */
package imageviewer.audio.streams;

import java.io.IOException;
import java.io.InputStream;

import elrono.fileio.FileUtil;

/**
 * Byte stream of a previous recording with a new one put in at a byte offset: the previous bytes
 * up to the offset, then the new bytes, then the rest of the previous bytes. In overwrite mode as
 * many previous bytes as the new recording holds are dropped after the offset.
 */
class SpliceInputStream extends InputStream {

	private final InputStream previous;
	private final InputStream inserted;
	private final long insertedBytes;
	private final boolean overwrite;
	private long offsetBytes = 0;
	/** 0 = head of previous, 1 = inserted, 2 = tail of previous. */
	private int part = 0;
	/**
	 * Bytes of the previous stream already served in phase 0, compared with offsetBytes to end the
	 * head.
	 */
	private long headRead = 0;

	SpliceInputStream(InputStream previous, InputStream inserted, long insertedBytes, boolean overwrite) {
		this.previous = previous;
		this.inserted = inserted;
		this.insertedBytes = insertedBytes;
		this.overwrite = overwrite;
	}

	void setOffsetBytes(long offsetBytes) {
		this.offsetBytes = Math.max(0, offsetBytes);
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		// The single-byte read goes through the bulk read so the phase logic stays in one place.
		int n = read(b, 0, 1);
		return n <= 0 ? -1 : (b[0] & 0xff);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (true) {
			if (part == 0) {
				long left = offsetBytes - headRead;
				if (left > 0) {
					// The request is capped at the bytes left before the offset; the cast fits
					// because the cap is at most len.
					int n = previous.read(b, off, (int) Math.min(len, left));
					if (n > 0) {
						headRead += n;
						return n;
					}
				}
				// Reached when the offset is hit or the previous stream ends before it, as with
				// offset 0.
				part = 1;
			}
			else if (part == 1) {
				int n = inserted.read(b, off, len);
				if (n > 0) {
					return n;
				}
				if (overwrite) {
					// In overwrite mode the previous bytes covered by the new recording are
					// skipped, so the tail resumes at offset plus the new length.
					FileUtil.skipFully(previous, insertedBytes);
				}
				part = 2;
			}
			else {
				// The tail phase passes reads straight through, including -1 at the end of the
				// previous stream.
				return previous.read(b, off, len);
			}
		}
	}

	@Override
	public void close() throws IOException {
		previous.close();
		inserted.close();
	}
}
