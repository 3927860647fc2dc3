package elrono.fileio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import elrono.cache.BufferPool;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

/**
 * Bytes come first from a buffer set by the caller, then from the wrapped stream. While recording,
 * bytes read from the wrapped stream are appended to the file at filePath.
 */
public class RecordingInputStream extends BufferedInputStream {
  // Chunk size used when skipping bytes while recording
  private static final int RECPOS_BUFSIZE = 2048;
  // Maximum number of bytes requested from the underlying stream in one read
  private static final int READ_BUFSIZE = 1048576;

  private boolean recording = false;
  private String filePath = "";
  private OutputStream recordStream = null;
  private byte[] buffer = null;
  private int bufferPos = 0;
  private boolean finished = false;
  /**
   * Counts only bytes from the wrapped stream, not ones served from buffer, and is what the
   * listener receives.
   */
  private int bytesRead = 0;
  private ProgressListener listener = null;
  /**
   * Creates a stream that reads from the given input stream.
   */
  public RecordingInputStream(InputStream in) {
    super(in);
  }
  /**
   * Override the InputStream finalize(). Closes the record stream.
   * @throws Throwable
   */
  protected void finalize() throws Throwable {
    // Clean up my stuff...
    super.finalize();
    closeRecordStream();
  }
  /**
   * Implements the BufferedInputStream close. Closes the original InputStream and the record stream.
   * @throws IOException
   */
  public void close() throws IOException {
    super.close();
    // If super.close throws, the record stream is not closed.
    closeRecordStream();
  }
  /**
   * Skips the given number of bytes.
   * @throws IOException
   */
  public long skip(long n) throws IOException {
    // Use pool if available
    BufferPool pool = ServiceLocator.getPixelOps();
    // This local shadows the progress field, so a skip without recording does not advance the
    // progress count.
    long bytesRead = 0;
    long readBytes = 0;
    
    // Without recording, skipped bytes are discarded. With recording they are actually read so
    // they reach the record file.
    if (recording == false) {
      if (buffer != null) {
        // Read the first bytes from the buffer
        if (bufferPos < buffer.length) {
          long reqBytes;
          
          if (n > (buffer.length - bufferPos))
            reqBytes = buffer.length - bufferPos;
          else
            reqBytes = n;
            
          bufferPos += reqBytes;
          bytesRead += reqBytes;
        }
      }
      
      // Read more if needed
      while (bytesRead < n) {        
        // super.skip may skip fewer bytes than asked, so it is repeated until n is reached or it
        // returns 0.
        readBytes = super.skip(n - bytesRead);
        
        // Assume no more data left to read
        if (readBytes <= 0)
          break;
        bytesRead += readBytes;
      }
    }
    else {
      openRecordStream();
      if (buffer != null) {
        // Read the first bytes from the buffer
        if (bufferPos < buffer.length) {
          long reqBytes;
          
          if (n > (buffer.length - bufferPos))
            reqBytes = buffer.length - bufferPos;
          else
            reqBytes = n;
            
          // Unlike the read methods, skip writes bytes taken from buffer to the record file.
          recordStream.write(buffer,bufferPos,(int)reqBytes);
          bufferPos += reqBytes;
          bytesRead += reqBytes;
        }
      }
      
      // Read more if needed
      if (bytesRead < n) {
        byte[] bytes;
        
        if (pool != null)
          bytes = pool.obtainBytes(RECPOS_BUFSIZE);
        else
          bytes = new byte[RECPOS_BUFSIZE];
        
        while (bytesRead < n) {
          int readBytes2 = (int)(n - bytesRead);
          
          if (readBytes2 > RECPOS_BUFSIZE)
            readBytes2 = RECPOS_BUFSIZE;
          
          // Goes through this class's read, which records the bytes and updates the progress
          // count, so nothing is written here.
          readBytes2 = read(bytes,0,readBytes2);
          // Assume no more data left to read
          if (readBytes2 <= 0)
            break;
          bytesRead += readBytes2;
        }
        
        if (pool != null)
          pool.recycleBytes(bytes);
      }
    }
    
    return bytesRead;
  }
  /**
   * Reads the next byte.
   * @throws IOException
   */
  public int read() throws IOException {
    // First check the buffer
    if (buffer != null) {
      if (bufferPos < buffer.length) {
        // Bytes from buffer are neither recorded nor counted. The mask maps them to 0..255 so 0xFF
        // is not taken for end of stream.
        return (int)buffer[bufferPos++] & 0xFF;
      }
    }
    
    // Not in the buffer, let's read from the input stream
    byte[] oneByte = new byte[1];
    int bytesRead = 0;
    
    bytesRead = super.read(oneByte, 0, 1);
    
    // Check for thread interruption. If interrupted, throw an IOException
    if (Thread.currentThread().isInterrupted())
      throw new IOException("The read operation has been interrupted");

    // Any other result is -1 at end of stream and is passed through unchanged.
    if (bytesRead == 1) {      
      if (recording) {
        openRecordStream();
        recordStream.write(oneByte);
      }
      ++this.bytesRead;
      if (listener != null)
    	listener.progressChanged(this, this.bytesRead, null);      
      return (int)oneByte[0] & 0xFF;
    }
    else
      return bytesRead;
  }
  /**
   * Reads a number of bytes.
   * @throws IOException
   * @throws NullPointerException The supplied buffer is NULL.
   */
  
  public int read(byte pBuffer[]) throws IOException {
    // Keeps reading until pBuffer is full or the stream ends, so a short count means end of
    // stream.
    if (pBuffer != null) {        
      int readTotal = 0;
      int myReqBytes = pBuffer.length;
      int readBytes;
      
      // Keep reading until the requested number of bytes is read or the end of the stream is reached
      while (readTotal < myReqBytes) {
        // First look in the buffer
        if (buffer != null) {
          if (bufferPos < buffer.length) {
            int j = 0;
               
            // Writes from index 0: this branch runs only on the first pass, while readTotal is 0,
            // because it drains buffer up to the full request.
            for (int i=0; (i<myReqBytes)&&(bufferPos < buffer.length); i++) {
              pBuffer[i] = buffer[bufferPos++];
              ++j;
            }
            readBytes = j;
          } else {
            // The buffer returned no bytes, now reading from file...
            readBytes = super.read(pBuffer, readTotal, Math.min(myReqBytes - readTotal,READ_BUFSIZE));
            // Check for thread interruption. If interrupted, throw an IOException
            if (Thread.currentThread().isInterrupted())
              throw new IOException("The read operation has been interrupted");
              
            if (recording) {
              if (readBytes > 0) {
                openRecordStream();
                recordStream.write(pBuffer, readTotal, readBytes);
              }
            }
            if (readBytes > 0) {
            	bytesRead += readBytes;
                if (listener != null)
                  listener.progressChanged(this, bytesRead, null);
            }
          }
        } else {
          // No buffer, just reading from file...
          readBytes = super.read(pBuffer, readTotal, Math.min(myReqBytes - readTotal,READ_BUFSIZE));
          // Check for thread interruption. If interrupted, throw an IOException
          if (Thread.currentThread().isInterrupted())
            throw new IOException("The read operation has been interrupted");
            
          if (recording) {
            if (readBytes > 0) {
              openRecordStream();
              recordStream.write(pBuffer, readTotal, readBytes);
            }
          }
          if (readBytes > 0) {
              bytesRead += readBytes;
              if (listener != null)
                listener.progressChanged(this, bytesRead, null);
          }
        }
        // -1 only when nothing was read at all; otherwise the partial count is returned.
        if (readBytes == -1) {
          if (readTotal == 0)
            readTotal = -1;
          break;
        }
        
        readTotal += readBytes;
      }
      return readTotal;
    } 
    else
        throw new NullPointerException("The supplied buffer is NULL");
  }
  /**
   * Reads a number of bytes into a buffer.
   * @throws IOException
   * @throws NullPointerException The supplied buffer is NULL.
   */
  public int read(byte pBuffer[], int pOffset, int pLength) throws IOException {
    if (pBuffer != null) {
      // A request longer than the array raises IOException, not IndexOutOfBoundsException.
      if (pBuffer.length >= pLength) {      
        int readTotal = 0;
        int myReqBytes = pLength;
        int readBytes = 0;
      
        // Keep reading until the requested number of bytes is read or the end of the stream is reached
        while (readTotal < myReqBytes) {
          // First look in the buffer
          if (buffer != null) {
            if (bufferPos < buffer.length) {
              int j = 0;
               
              // Same first-pass-only rule, shifted by pOffset.
              for (int i=0; (i<myReqBytes)&&(bufferPos < buffer.length); i++) {
                pBuffer[i+pOffset] = buffer[bufferPos++];
                j++;
              }
              readBytes = j;
            } else {
              // The buffer returned no bytes, now reading from file...
              readBytes = super.read(pBuffer, readTotal + pOffset, Math.min(myReqBytes - readTotal, READ_BUFSIZE));
              // Check for thread interruption. If interrupted, throw an IOException
              if (Thread.currentThread().isInterrupted())
                throw new IOException("The read operation has been interrupted");
            
              if (recording) {
                if (readBytes > 0) {
                  openRecordStream();
                  recordStream.write(pBuffer, readTotal + pOffset, readBytes);
                }
              }
              if (readBytes > 0) {
                  bytesRead += readBytes;
                  if (listener != null)
                    listener.progressChanged(this, bytesRead, null);
              }
            }
          } else {
            // No buffer, just reading from file...
            readBytes = super.read(pBuffer, readTotal + pOffset, Math.min(myReqBytes - readTotal,READ_BUFSIZE));
            // Check for thread interruption. If interrupted, throw an IOException
            if (Thread.currentThread().isInterrupted())
              throw new IOException("The read operation has been interrupted");
                
            if (recording) {
              if (readBytes > 0) {
                openRecordStream();
                recordStream.write(pBuffer, readTotal + pOffset, readBytes);
              }
            }  
            if (readBytes > 0) {
              bytesRead += readBytes;
              if (listener != null)
                listener.progressChanged(this, bytesRead, null);
            }
          }
          if (readBytes == -1) {
            if (readTotal == 0)
              readTotal = -1;
            break;
          }
          
          readTotal += readBytes;
        }
        return readTotal;
      } 
      else
        throw new IOException("Buffer is too short to contain the requested number of bytes");
    } 
    else
      throw new NullPointerException("The supplied buffer is NULL");
  }
  /**
   * Tests whether there are sufficient bytes in the buffer.
   * @return true if the buffer contains enough bytes.
   */
  public boolean hasBufferedBytes(int pBytes) {    
    // With a buffer present, pBytes of 0 or less is always satisfied.
    if ((buffer != null)&&((buffer.length - bufferPos) >= pBytes))
      return true;
    else
      return false;
  }
  /**
   * Skips a number of bytes in the buffer.
   */
  public void advanceBuffer(int pBytes) {
    // Bytes passed over are not recorded. Going past the end just makes buffer look empty.
    bufferPos += pBytes;
  }
  /**
   * Sets the buffer used to temporarily store bytes.
   */
  public void setBuffer(byte[] pBuffer) {
    // Any unread bytes of the previous buffer are dropped.
    buffer = pBuffer;
    bufferPos = 0;
  }
  /**
   * Appends bytes to the buffer used to temporarily store bytes.
   * @param pBuffer The buffer with bytes to append
   * @param pAppLen The NUMBER of bytes to append
   */
  public void appendToBuffer(byte[] pBuffer, int pAppLen) {
    // Consumed bytes are kept and bufferPos is unchanged, so appended bytes come after the unread
    // ones. A null or empty pBuffer is ignored.
    if ((pBuffer != null)&&(pBuffer.length != 0)) {
	    byte[] oldBuf = buffer;
	    // Create new array of the required size
	    if (oldBuf != null)
	      buffer = new byte[oldBuf.length + pAppLen];
	    else
	      buffer = new byte[pAppLen];
	      
	    // Copy data from the old buffer
	    int j = 0;
	    if (oldBuf != null)
	      for (; j<oldBuf.length; j++)
	          buffer[j] = oldBuf[j];
	      
	    // Copy appended data to the buffer
	    for (int i=0; i<pAppLen; i++)
	      buffer[j++] = pBuffer[i];
    }
  }
  
  public void setRecording(boolean pRecording) {
  	recording = pRecording;
  }
  
  public void setFilePath(String pPath) {
  	filePath = pPath;
  }
  
  public void openRecordStream() throws FileNotFoundException {
    // Opened lazily on the first recorded byte, in append mode, so earlier file content is kept.
    if (recordStream == null) {
      // Missing parent directories are created first; if that fails, the FileOutputStream
      // constructor throws FileNotFoundException.
      String parent = new File(filePath).getParent();
      if (parent != null) {
        File file = new File(parent);
        if (!file.exists())
          file.mkdirs();
      }
      recordStream = new FileOutputStream(filePath,true);
    }
  }
  
  public void closeRecordStream() throws IOException {
  	if (recordStream != null) {
      OutputStream stream = recordStream;
      recordStream = null;
      stream.close();
    }
  }
  
  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }
  
  /**
   * The flag is only stored here; no read method in this class consults it.
   */
  public void finish() {
    this.finished = true;
  }
 
  public boolean isFinished() {
    return this.finished;
  }
}
