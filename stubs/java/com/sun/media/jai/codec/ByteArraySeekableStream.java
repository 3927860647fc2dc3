/*
 * Stand-in for JAI's codec class com.sun.media.jai.codec.ByteArraySeekableStream (JAI is not
 * served): an InputStream over a byte array that can seek.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extends InputStream directly, whereas JAI's class extends SeekableStream, so none of the
 * DataInput reads such as readInt or readFully are offered here.
 */
public class ByteArraySeekableStream extends InputStream
{
    private final byte[] src;
    private final int offset;
    private final int length;
    private int pointer = 0;

    public ByteArraySeekableStream(byte[] src)
    {
        this(src, 0, src.length);
    }

    public ByteArraySeekableStream(byte[] src, int offset, int length)
    {
        this.src = src;
        this.offset = offset;
        this.length = length;
    }

    public boolean canSeekBackwards()
    {
        return true;
    }

    public long getFilePointer()
    {
        return pointer;
    }

    public void seek(long pos)
    {
        pointer = (int) Math.max(0, Math.min(pos, length));
    }

    public long length()
    {
        return length;
    }

    public int read()
    {
        return pointer < length ? src[offset + pointer++] & 0xFF : -1;
    }

    public int read(byte[] b, int off, int len)
    {
        if (pointer >= length)
            return len == 0 ? 0 : -1;
        int n = Math.min(len, length - pointer);
        System.arraycopy(src, offset + pointer, b, off, n);
        pointer += n;
        return n;
    }

    public long skip(long n)
    {
        int old = pointer;
        seek(pointer + Math.max(0, n));
        return pointer - old;
    }

    public int available()
    {
        return length - pointer;
    }

    public void close() throws IOException
    {
    }
}
