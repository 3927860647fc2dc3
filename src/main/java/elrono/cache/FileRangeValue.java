/*
 * Represents a byte range of a file that is read on demand, or an in-memory array that replaces it
 * once set through setCachedData; every accessor checks the cached array first. The file reads in
 * readInto, readAll and writeTo each open a new RandomAccessFile, seek to the offset and copy in
 * chunks of at most 8192 bytes while holding the lock from PixelDataDecoder2.getLock(). As a
 * DataSetListener it follows an export by switching to the new file while keeping offset and
 * length.
 */
package elrono.cache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetListener;
import elrono.fileio.FileUtil;
import elrono.image.decode.PixelDataDecoder2;
import elrono.resources.ServiceLocator;

/**
 * Een waarde die als bytebereik in een bestand staat, of optioneel in het geheugen is opgeslagen.
 */
public class FileRangeValue implements DataSetListener {
    private File file = null;
    /**
     * -1 means no position. Every file read requires offset >= 0 and length > 0; otherwise the
     * methods fall through and return 0 or null.
     */
    private long offset = -1;
    private long length = 0;
    private byte[] cachedData = null;

    public FileRangeValue(File file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void onChanged(DataSet ds) {
        /* Do nothing. */
    }

    @Override
    public void onExported(DataSet ds, File newFile) {
        // A null file from the listener is ignored, so the old file stays in use. The offset is
        // not changed, so the range is then read at the same position in the new file.
        if(newFile != null) {
            this.setFile(newFile);
        }
    }

    public boolean isCached() {
        return this.cachedData != null;
    }

    /**
     * Copies into dest starting at destOffset and returns the number of bytes copied. Cached data
     * is copied only when all of it fits; otherwise nothing is copied and 0 is returned. File data
     * is read until length bytes arrive or the file ends, so the result can be short. Exceptions
     * are printed and yield 0.
     */
    public int readInto(byte[] dest, int destOffset) {
        if(this.cachedData != null) {
            if(this.cachedData.length + destOffset > dest.length) {
                return 0;
            }else{
                System.arraycopy(this.cachedData, 0, dest, destOffset, this.cachedData.length);
                return this.cachedData.length;
            }
        }else if(this.file != null && offset >= 0 && length > 0) {
            try {
                synchronized(PixelDataDecoder2.getLock()) {
                    RandomAccessFile raf = new RandomAccessFile(this.file, "r");
                    raf.seek(this.offset);
                    int offset = 0;
                    int bufSize = 8192;
                    int read = -1;
                    while(offset < this.length) {
                        // The chunk is the remainder capped at 8192: for length 20000 the reads
                        // request 8192, 8192 and then 3616.
                        bufSize = (int)this.length - offset;
                        if(bufSize > 8192) {
                            bufSize = 8192;
                        }
                        read = raf.read(dest, offset + destOffset, bufSize);
                        if(read <= 0) {
                            break;
                        }
                        offset += read;
                    }
                    raf.close();
                    return offset;
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the cached array itself rather than a copy, or a buffer filled from the file.
     * Returns null on errors or when there is no usable range.
     */
    public byte[] readAll() {
        if(this.cachedData != null) {
            return this.cachedData;
        }else if(this.file != null && offset >= 0 && length > 0) {
            try {
                int buf_size = 8192;
                byte[] buffer = null;
                // The buffer comes from the pool when one is registered and is not recycled here,
                // so the caller holds it after return.
                BufferPool pool = ServiceLocator.getPixelOps();
                if(pool != null) {
                    buffer = pool.obtainBytes((int)this.length);
                }else{
                    buffer = new byte[(int)this.length];
                }

                synchronized(PixelDataDecoder2.getLock()) {
                    RandomAccessFile raf = new RandomAccessFile(this.file, "r");
                    raf.seek(this.offset);
                    int offset = 0;
                    int read = -1;
                    while(offset < this.length) {
                        buf_size = (int)this.length - offset;
                        if(buf_size > 8192) {
                            buf_size = 8192;
                        }
                        read = raf.read(buffer, offset, buf_size);
                        if(read <= 0) {
                            break;
                        }
                        offset += read;
                    }
                    raf.close();
                    return buffer;
                }
            }catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public long getLength() {
        // A cached array overrides the stored range length, even if their sizes differ.
        return this.cachedData != null ? (long)this.cachedData.length : this.length;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setCachedData(byte[] copyData) {
        this.cachedData = copyData;
    }

    /**
     * Schrijf de data naar een outputstream
     * @param out Outputstream om de data naar te schrijven.
     * @return De hoeveelheid geschreven bytes
     * @throws IOException
     */
    public int writeTo(OutputStream out) throws IOException {
        // The cached bytes are handed to FileUtil.writeBytes with 8192 as its last argument, and
        // its result is returned as the count.
        if(this.cachedData != null) {
            return FileUtil.writeBytes(this.cachedData, out, 8192);
        }else if(this.file != null && offset >= 0 && length > 0) {
            RandomAccessFile raf;
            synchronized(PixelDataDecoder2.getLock()) {
                raf = new RandomAccessFile(this.file, "r");
                raf.seek(this.offset);
                int offset = 0;
                int buf_size = 8192;
                int read = -1;
                BufferPool pool = ServiceLocator.getPixelOps();
                byte[] buffer = null;
                if(pool != null) {
                    // One 8192-byte buffer is reused for every chunk, since each chunk is written
                    // out before the next read. The buffer goes back to the pool after the loop.
                    buffer = pool.obtainBytes(8192);
                }else{
                    buffer = new byte[8192];
                }
                while(offset < this.length) {
                    buf_size = (int)this.length - offset;
                    if(buf_size > 8192) {
                        buf_size = 8192;
                    }
                    read = raf.read(buffer, 0, buf_size);
                    if(read <= 0) {
                        break;
                    }
                    offset += read;
                    out.write(buffer, 0, read);
                }
                if(pool != null) {
                    pool.recycleBytes(buffer);
                }
                raf.close();
                return offset;
            }
        }
        return 0;
    }
}
