/*
 * Stand-in for the AVI writer that the export names (ch.randelshofer.media.avi.a): hands each
 * frame on to the served org.monte.media AVIWriter. a(float) sets the compression quality,
 * a(int) the time scale and b(int) the frame rate (frames per time scale); the video track is
 * made with the size of the first frame; a() finishes and closes the file.
 */
package ch.randelshofer.media.avi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.monte.media.av.Codec;
import org.monte.media.av.Format;
import org.monte.media.av.FormatKeys;
import org.monte.media.av.codec.video.VideoFormatKeys;
import org.monte.media.avi.AVIWriter;
import org.monte.media.math.Rational;

public class a
{
    private final AVIWriter writer;
    private final i format;
    private final int depth;
    private float quality = 0.9f;
    private int timeScale = 1;
    private int rate = 30;
    private int track = -1;

    public a(File file, i format, int depth) throws IOException
    {
        this.writer = new AVIWriter(file);
        this.format = format;
        this.depth = depth;
    }

    /** Compression quality, 0..1. */
    public void a(float quality)
    {
        this.quality = quality;
    }

    /** Time scale: the frame rate is rate / timeScale frames per second. */
    public void a(int timeScale)
    {
        if (timeScale <= 0)
            throw new IllegalArgumentException("time scale must be positive");
        this.timeScale = timeScale;
    }

    /** Frame rate in frames per time scale. */
    public void b(int rate)
    {
        if (rate <= 0)
            throw new IllegalArgumentException("rate must be positive");
        this.rate = rate;
    }

    /** Writes one frame; every frame must have the size of the first. */
    public void a(BufferedImage image) throws IOException
    {
        if (track < 0)
        {
            Format f = format.format.prepend(VideoFormatKeys.WidthKey, image.getWidth(), VideoFormatKeys.HeightKey, image.getHeight(),
                    VideoFormatKeys.DepthKey, depth, FormatKeys.FrameRateKey, new Rational(rate, timeScale), VideoFormatKeys.QualityKey, quality);
            track = writer.addTrack(f);
            Codec codec = format.codec.get();
            codec.setInputFormat(new Format(FormatKeys.MediaTypeKey, FormatKeys.MediaType.VIDEO, FormatKeys.EncodingKey,
                    VideoFormatKeys.ENCODING_BUFFERED_IMAGE, VideoFormatKeys.DataClassKey, BufferedImage.class).append(f));
            codec.setOutputFormat(writer.getFormat(track));
            writer.setCodec(track, codec);
        }
        BufferedImage frame = image;
        if (image.getType() != BufferedImage.TYPE_INT_RGB)
        {
            frame = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            frame.getGraphics().drawImage(image, 0, 0, null);
        }
        writer.write(track, frame, 1);
    }

    /** Finishes the file and closes it. */
    public void a() throws IOException
    {
        writer.close();
    }
}
