// Stand-in for a sound card (microphone and speaker), which the build and test machines lack: a
// javax.sound.sampled mixer whose capture line yields a generated 440 Hz tone and whose playback
// line consumes what is written, both paced by the clock at the format's frame rate. It offers its
// lines only when the start command asks for them with -DstandInSoundCard=true, so a real device
// is never shadowed. Registered in stubs/resources/META-INF/services/javax.sound.sampled.spi.MixerProvider.
package devices.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "LocalEye stubs",
            "Generated tone capture, paced playback", "1.0") {
    };
    private static final Mixer MIXER = new StandInMixer();

    private static boolean enabled() {
        return Boolean.getBoolean("standInSoundCard");
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return enabled() ? new Mixer.Info[] { INFO } : new Mixer.Info[0];
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (enabled() && (info == null || info == INFO))
            return MIXER;
        throw new IllegalArgumentException("no mixer " + info);
    }

    /** PCM formats at any rate: 8 bit signed and unsigned, 16 bit signed in both byte orders; mono and stereo. */
    private static DataLine.Info lineInfo(Class<?> lineClass) {
        List<AudioFormat> formats = new ArrayList<>();
        for (int channels = 1; channels <= 2; channels++) {
            formats.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 8, channels, channels, AudioSystem.NOT_SPECIFIED, false));
            formats.add(new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, 8, channels, channels, AudioSystem.NOT_SPECIFIED, false));
            formats.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, channels, 2 * channels, AudioSystem.NOT_SPECIFIED, false));
            formats.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, channels, 2 * channels, AudioSystem.NOT_SPECIFIED, true));
        }
        return new DataLine.Info(lineClass, formats.toArray(new AudioFormat[0]), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    }

    static class StandInMixer extends BasicLine implements Mixer {
        private final DataLine.Info capture = lineInfo(TargetDataLine.class);
        private final DataLine.Info playback = lineInfo(SourceDataLine.class);

        StandInMixer() {
            super(new Line.Info(Mixer.class));
        }

        @Override
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { playback };
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[] { capture };
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return info.matches(playback) ? getSourceLineInfo() : new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return info.matches(capture) ? getTargetLineInfo() : new Line.Info[0];
        }

        @Override
        public boolean isLineSupported(Line.Info info) {
            return info.matches(capture) || info.matches(playback);
        }

        /** A new line, opened by default in the first fully given format asked for. */
        @Override
        public Line getLine(Line.Info info) {
            AudioFormat format = new AudioFormat(11025f, 8, 1, true, false);
            if (info instanceof DataLine.Info)
                for (AudioFormat f : ((DataLine.Info) info).getFormats())
                    if (f.getSampleRate() > 0) {
                        format = f;
                        break;
                    }
            if (info.matches(capture))
                return new CaptureLine(capture, format);
            if (info.matches(playback))
                return new PlaybackLine(playback, format);
            throw new IllegalArgumentException("not supported: " + info);
        }

        @Override
        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /**
         * Always empty here, even while lines taken from this mixer are open, unlike the Mixer
         * contract, under which it lists the open source lines.
         */
        @Override
        public Line[] getSourceLines() {
            return new Line[0];
        }

        /**
         * Likewise empty while capture lines are open, where a Mixer lists its open target lines.
         */
        @Override
        public Line[] getTargetLines() {
            return new Line[0];
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization not supported");
        }

        @Override
        public void unsynchronize(Line[] lines) {
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Open state, listeners and no controls. */
    static class BasicLine implements Line {
        private final Line.Info info;
        private final List<LineListener> listeners = new ArrayList<>();
        protected boolean open = false;

        BasicLine(Line.Info info) {
            this.info = info;
        }

        protected void fire(LineEvent.Type type, long position) {
            List<LineListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (LineListener l : copy)
                l.update(new LineEvent(this, type, position));
        }

        @Override
        public Line.Info getLineInfo() {
            return info;
        }

        @Override
        public void open() {
            if (!open) {
                open = true;
                fire(LineEvent.Type.OPEN, 0);
            }
        }

        @Override
        public void close() {
            if (open) {
                open = false;
                fire(LineEvent.Type.CLOSE, 0);
            }
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        @Override
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no control " + control);
        }

        @Override
        public void addLineListener(LineListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeLineListener(LineListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * A data line whose clock runs at the format's frame rate while it is started. As on a sound
     * card, START is sent when data first flows after start(), and STOP when it is stopped.
     */
    abstract static class PacedLine extends BasicLine implements DataLine {
        protected AudioFormat format;
        protected int bufferSize;
        protected boolean running = false;
        private boolean active = false;
        // frames the clock had counted at the last start, and when that was
        private long clockBase = 0;
        private long startNanos = 0;
        // frames handed over: read from a capture line, written to a playback line
        protected long frames = 0;

        PacedLine(DataLine.Info info, AudioFormat format) {
            super(info);
            this.format = format;
        }

        /**
         * Any format is taken without a check against the formats the line offers, unlike a Java
         * Sound data line, whose open throws IllegalArgumentException for a format that is not
         * fully specified or invalid; on an already open line the new format and buffer size still
         * replace the old ones.
         */
        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            // half a second unless asked otherwise
            this.bufferSize = bufferSize > 0 ? bufferSize : Math.max(1, (int) (format.getFrameRate() / 2)) * format.getFrameSize();
            super.open();
        }

        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        @Override
        public void open() {
            open(format);
        }

        @Override
        public void close() {
            stop();
            super.close();
            synchronized (this) {
                notifyAll();
            }
        }

        protected synchronized long clock() {
            if (!running)
                return clockBase;
            return clockBase + (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
        }

        /** Restarts the clock from the given frame. */
        protected synchronized void setClock(long frame) {
            clockBase = frame;
            startNanos = System.nanoTime();
        }

        protected int bufferFrames() {
            return Math.max(1, bufferSize / format.getFrameSize());
        }

        /** Sends START on the first data after start(). */
        protected void flowing() {
            boolean first;
            synchronized (this) {
                first = running && !active;
                active = running;
            }
            if (first)
                fire(LineEvent.Type.START, getLongFramePosition());
        }

        @Override
        public void start() {
            synchronized (this) {
                if (running || !open)
                    return;
                setClock(clockBase);
                running = true;
            }
        }

        @Override
        public void stop() {
            boolean wasActive;
            synchronized (this) {
                if (!running)
                    return;
                clockBase = position();
                running = false;
                wasActive = active;
                active = false;
                notifyAll();
            }
            if (wasActive)
                fire(LineEvent.Type.STOP, getLongFramePosition());
        }

        /** The frame the line is at. */
        protected abstract long position();

        @Override
        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public synchronized boolean isActive() {
            return active;
        }

        @Override
        public AudioFormat getFormat() {
            return format;
        }

        @Override
        public int getBufferSize() {
            return bufferSize;
        }

        @Override
        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        @Override
        public long getLongFramePosition() {
            return position();
        }

        @Override
        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
        }

        @Override
        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        protected synchronized void pause() {
            try {
                wait(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The microphone: a 440 Hz tone, as many frames as the clock has counted. */
    static class CaptureLine extends PacedLine implements TargetDataLine {
        CaptureLine(DataLine.Info info, AudioFormat format) {
            super(info, format);
        }

        @Override
        protected synchronized long position() {
            return clock();
        }

        /** Frames captured and not yet read; what the buffer can't hold is lost. */
        private synchronized long pending() {
            long clock = clock();
            if (clock - frames > bufferFrames())
                frames = clock - bufferFrames();
            return clock - frames;
        }

        /** Blocks while the line runs until len bytes are read; a stopped line gives what it has. */
        @Override
        public int read(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            if (len % frameSize != 0)
                throw new IllegalArgumentException("not a whole number of frames: " + len);
            int done = 0;
            while (done < len && isOpen()) {
                synchronized (this) {
                    long n = Math.min(pending(), (len - done) / frameSize);
                    for (int i = 0; i < n; i++, done += frameSize)
                        tone(b, off + done, frames++);
                    if (n == 0 && !running)
                        break;
                    if (n > 0)
                        continue;
                }
                pause();
            }
            flowing();
            return done;
        }

        private void tone(byte[] b, int at, long frame) {
            double v = 0.5 * Math.sin(2 * Math.PI * 440 * frame / format.getFrameRate());
            int bits = format.getSampleSizeInBits();
            boolean signed = format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED);
            int sample = (int) Math.round(v * ((1 << (bits - 1)) - 1)) + (signed ? 0 : 1 << (bits - 1));
            for (int c = 0; c < format.getChannels(); c++)
                for (int k = 0; k < bits / 8; k++) {
                    int shift = format.isBigEndian() ? bits - 8 - 8 * k : 8 * k;
                    b[at++] = (byte) (sample >> shift);
                }
        }

        @Override
        public synchronized int available() {
            return (int) pending() * format.getFrameSize();
        }

        /** Discards what was captured and not read. */
        @Override
        public synchronized void flush() {
            frames = clock();
        }

        /**
         * Returns at once, even with captured frames unread, whereas DataLine.drain blocks until
         * the line's buffer has been emptied.
         */
        @Override
        public void drain() {
        }
    }

    /** The speaker: takes what is written as fast as the clock plays it out of its buffer. */
    static class PlaybackLine extends PacedLine implements SourceDataLine {
        // counts flushes, so that a write blocked on a full buffer returns
        private int flushes = 0;

        PlaybackLine(DataLine.Info info, AudioFormat format) {
            super(info, format);
        }

        /** Played frames: the clock, which never runs past what was written. */
        @Override
        protected synchronized long position() {
            return Math.min(clock(), frames);
        }

        @Override
        public int write(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            if (len % frameSize != 0)
                throw new IllegalArgumentException("not a whole number of frames: " + len);
            int done = 0;
            int flushCount;
            synchronized (this) {
                flushCount = flushes;
                // an emptied buffer waits for new data: the clock restarts from it
                if (running && clock() > frames)
                    setClock(frames);
            }
            while (done < len && isOpen()) {
                synchronized (this) {
                    if (flushes != flushCount)
                        break;
                    long n = Math.min(bufferFrames() - (frames - position()), (len - done) / frameSize);
                    if (n > 0) {
                        frames += n;
                        done += (int) n * frameSize;
                        continue;
                    }
                }
                flowing();
                pause();
            }
            flowing();
            return done;
        }

        @Override
        public synchronized int available() {
            return (int) (bufferFrames() - (frames - position())) * format.getFrameSize();
        }

        /** Blocks until all that was written has played, or the line stops. */
        @Override
        public void drain() {
            while (isRunning() && position() < frames)
                pause();
        }

        /** Discards what was written and not played. */
        @Override
        public synchronized void flush() {
            frames = position();
            flushes++;
            notifyAll();
        }
    }
}
