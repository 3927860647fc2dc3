/*
 * Stand-in for the video format choice of the AVI writer that the export names
 * (ch.randelshofer.media.avi.i); the served org.monte.media library does the writing. Each
 * format names the codec that encodes it, because the library's codec lookup does not find its
 * codecs when it is used from the class path.
 */
package ch.randelshofer.media.avi;

import java.util.function.Supplier;

import org.monte.media.av.Codec;
import org.monte.media.av.Format;
import org.monte.media.av.codec.video.JPEGCodec;
import org.monte.media.av.codec.video.PNGCodec;
import org.monte.media.avi.AVIWriter;
import org.monte.media.avi.codec.video.DIBCodec;

public enum i
{
    RAW(AVIWriter.VIDEO_RAW, DIBCodec::new), JPG(AVIWriter.VIDEO_JPEG, JPEGCodec::new), PNG(AVIWriter.VIDEO_PNG, PNGCodec::new);

    final Format format;
    final Supplier<Codec> codec;

    i(Format format, Supplier<Codec> codec)
    {
        this.format = format;
        this.codec = codec;
    }
}
