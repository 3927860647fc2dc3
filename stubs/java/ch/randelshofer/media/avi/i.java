/*
 * Stand-in for the video format choice of the AVI writer that the export names
 * (ch.randelshofer.media.avi.i); the served org.monte.media library does the writing.
 */
package ch.randelshofer.media.avi;

import org.monte.media.av.Format;
import org.monte.media.avi.AVIWriter;

public enum i
{
    RAW(AVIWriter.VIDEO_RAW), JPG(AVIWriter.VIDEO_JPEG), PNG(AVIWriter.VIDEO_PNG);

    final Format format;

    i(Format format)
    {
        this.format = format;
    }
}
