/*
 * Presents a list of file byte ranges as one value whose bytes can be copied into a caller's
 * array, gathered into a new array, or streamed out. The pieces are joined in the order they were
 * added. Every read runs inside the lock object returned by PixelDataDecoder2.getLock(), so reads
 * here and other code holding that lock run one at a time. Each chunk is registered as a listener
 * on the data set of the attached DicomImage, and setSeries moves those registrations when the
 * image changes.
 */
package elrono.model;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import elrono.cache.BufferPool;
import elrono.cache.FileRangeValue;
import elrono.dataset.DataSet;
import elrono.image.decode.PixelDataDecoder2;
import elrono.util.StringUtil;
import elrono.resources.ServiceLocator;

public class ChunkedBuffer
{
    /**
     * The image whose data set holds every chunk as a listener; while it is null, chunks are kept
     * but not registered anywhere.
     */
    private DicomImage series = null;
    private int index = 0;
    /**
     * startIndex and endIndex stay at -1 until their setters run; this class only stores and
     * returns them.
     */
    private int startIndex=-1;
    private int endIndex=-1;
    /**
     * Vector of FileRangeValue, null until the first addChunk or addChunkWithBytes; its order is
     * the order bytes are joined on every read.
     */
    private Vector chunks = null;

    /**
     * Sums in a long so that many large ranges add up without int overflow; for example lengths
     * 100, 200 and 50 give 350. Call only after a chunk has been added, since chunks is null until
     * then.
     */
    public long getTotalSize()
    {
        long totalSize = 0;

        for (int i = 0; i < chunks.size(); i++)
        {
            totalSize += ((FileRangeValue) chunks.elementAt(i)).getLength();
        }

        return totalSize;
    }

    /**
     * Stops at the first chunk whose isCached() is true; an empty list gives false.
     */
    public boolean hasFlaggedChunk()
    {
        for (int i = 0; i < chunks.size(); i++)
        {
            if (((FileRangeValue) chunks.elementAt(i)).isCached())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the number of bytes written from offset 0, or 0 when there are no chunks or the
     * bytes would not fit in buffer.
     */
    public int fillBuffer(byte[] buffer)
    {
        synchronized (PixelDataDecoder2.getLock())
        {
            if (this.chunks == null || this.chunks.size() == 0)
            {
                return 0;
            }
            else if (this.chunks.size() == 1)
            {
                FileRangeValue fileRangeValue = ((FileRangeValue) this.chunks.elementAt(0));
                // A single range is checked against the buffer length, and readInto's result is
                // returned as the count.
                if (fileRangeValue.getLength() <= buffer.length)
                {
                    return fileRangeValue.readInto(buffer, 0);
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                // Each chunk writes at curPos and its return value moves curPos forward. For
                // example, lengths 100 and 50 into a 200-byte buffer write at 0, then at 100, and
                // return 150 if each readInto returns the bytes it read.
                long totalSize = this.getTotalSize();

                if (totalSize <= buffer.length)
                {
                    int index = 0;
                    int curPos = 0;
                    for (int i = 0; i < this.chunks.size(); i++)
                    {
                        curPos += ((FileRangeValue) this.chunks.elementAt(i)).readInto(buffer, curPos);
                    }

                    return curPos;
                }
            }

            return 0;
        }
    }

    /**
     * Returns null when there are no chunks. A single chunk is returned straight from readAll
     * without copying through a second array.
     */
    public byte[] toByteArray()
    {
        synchronized (PixelDataDecoder2.getLock())
        {
            if (this.chunks == null || this.chunks.size() == 0)
            {
                return null;
            }
            else if (this.chunks.size() == 1)
            {
                return ((FileRangeValue) this.chunks.elementAt(0)).readAll();
            }
            else
            {
                long totalSize = this.getTotalSize();
                byte[] buffer = null;

                // Takes the array from the shared pool when ServiceLocator provides one; otherwise
                // it allocates exactly totalSize bytes.
                BufferPool pixelOps = ServiceLocator.getPixelOps();
                if (pixelOps != null)
                {
                    buffer = pixelOps.obtainBytes((int) totalSize);
                }
                else
                {
                    buffer = new byte[(int)totalSize];
                }

                int index = 0;
                int curPos = 0;
                // Same joining as fillBuffer, but the array itself is returned rather than the
                // count.
                for (int i = 0; i < this.chunks.size(); i++)
                {
                    curPos += ((FileRangeValue) this.chunks.elementAt(i)).readInto(buffer, curPos);
                }

                return buffer;
            }
        }
    }

    /**
     * Streams the chunks in list order. Only positive results from each chunk are added, so a zero
     * or negative return adds nothing to the total.
     */
    public int writeTo(OutputStream outputStream) throws IOException
    {
        synchronized (PixelDataDecoder2.getLock())
        {
            int result = 0;
            for (int i = 0; i < this.chunks.size(); i++)
            {
                int readResult = ((FileRangeValue) this.chunks.elementAt(i)).writeTo(outputStream);
                if (readResult > 0)
                {
                    result += readResult;
                }
            }

            return result;
        }
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public void setSeries(DicomImage series)
    {
        // An equal image causes no work at all, which avoids removing and then re-adding the same
        // listeners.
        if (!StringUtil.areEqual(this.series, series))
        {
            // Listeners come off the old image's data set before the field changes, so no chunk is
            // left registered with an image it no longer belongs to.
            if (this.series != null)
            {
                DataSet dataSet = this.series.getDataSet();
                if (dataSet != null && this.chunks != null)
                {
                    for (int i = 0; i < this.chunks.size(); i++)
                    {
                        dataSet.removeListener((FileRangeValue) this.chunks.elementAt(i));
                    }
                }
            }
            this.series = series;

            if (this.series != null)
            {
                DataSet dataSet = this.series.getDataSet();
                if (dataSet != null && this.chunks != null)
                {
                    for (int i = 0; i < this.chunks.size(); i++)
                    {
                        dataSet.addListener((FileRangeValue) this.chunks.elementAt(i));
                    }
                }
            }
        }
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setStartIndex(int index)
    {
        this.startIndex = index;
    }

    public void setEndIndex(int index)
    {
        this.endIndex = index;
    }

    /**
     * Appends a new range at the end of the list. If an image is already set, the range is
     * registered at once, so chunks added before or after setSeries both end up registered.
     */
    public void addChunk(File path, long start, long length)
    {
        if (this.chunks == null)
        {
            this.chunks = new Vector();
        }

        FileRangeValue fileRangeValue = new FileRangeValue(path, start, length);
        this.chunks.addElement(fileRangeValue);

        if (this.series != null)
        {
            DataSet dataSet = this.series.getDataSet();
            if (dataSet != null)
            {
                dataSet.addListener(fileRangeValue);
            }
        }
    }

    /**
     * Same as addChunk, but the range starts with data already stored through setCachedData.
     */
    public void addChunkWithBytes(File path, long start, long length, byte[] data)
    {
        if (this.chunks == null)
        {
            this.chunks = new Vector();
        }

        FileRangeValue fileRangeValue = new FileRangeValue(path,start, length);
        fileRangeValue.setCachedData(data);
        this.chunks.addElement(fileRangeValue);

        if (this.series != null)
        {
            DataSet dataSet = this.series.getDataSet();
            if (dataSet != null)
            {
                dataSet.addListener(fileRangeValue);
            }
        }
    }

    /**
     * Clears the stored bytes of every chunk while keeping the ranges themselves in the list. Call
     * only after a chunk has been added, since chunks is null until then.
     */
    public void releaseChunks()
    {
        for (int i = 0; i < this.chunks.size(); i++)
        {
            ((FileRangeValue) this.chunks.elementAt(i)).setCachedData((byte[]) null);
        }
    }
}
