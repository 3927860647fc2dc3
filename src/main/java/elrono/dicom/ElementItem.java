/*
 * Reads and writes one encapsulated item, encoded as a 4-byte tag (FFFE,E000 for an item or
 * FFFE,E0DD for a sequence delimiter) plus a 4-byte length, followed by the value bytes. A value
 * is kept either as an in-memory byte array or, when it is larger than 1024 bytes and the owner's
 * data set has a file, as a FileRangeValue that points back into that file and is read again on
 * each getValue. Before calling read, callers set byteOrder, position and readMode: position fixes
 * the file offset recorded for the value, and readMode 1 skips the value. getTotalLength gives the
 * same 8-plus-length byte count that write emits.
 */
package elrono.dicom;

import java.io.InputStream;
import java.io.OutputStream;

import elrono.cache.BufferPool;
import elrono.cache.FileRangeValue;
import elrono.dataset.DataSet;
import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.FileUtil;
import elrono.resources.ServiceLocator;
import elrono.syntax.TransferSyntax;
import elrono.util.NumberFormatter;

public class ElementItem
{
  /**
   * When this is 1, read skips the value bytes and keeps nothing. Any other value loads the bytes
   * or references them in the file.
   */
  private int readMode = 0;
  private byte[] value = null;
  private FileRangeValue valueRef = null;
  private DataElement owner = null;
  private long bytesRead = 0L;
  private long length = 0L;
  private long offset = 0L;
  /**
   * Stream position of the item's tag. The value field starts 8 bytes later, after the tag and
   * length.
   */
  private long position = 0L;
  private boolean undefinedLength = false;
  /**
   * Passed to TransferSyntax.isLittleEndian to choose the byte order of the tag and length.
   */
  private int byteOrder = 65535;

  public ElementItem(DataElement owner)
  {
    this.owner = owner;
  }

  public long getOffset()
  {
    return this.offset;
  }

  public long getValueOffset()
  {
    return this.position + 8L;
  }

  /**
   * An in-memory value wins over the file reference. The file range is read again on every call.
   * Null comes back after a delimiter or a skipping read.
   */
  public byte[] getValue()
  {
    if (this.value != null) {
      return this.value;
    }
    if (this.valueRef != null) {
      return this.valueRef.readAll();
    }
    return null;
  }

  public void setReadMode(int readMode)
  {
    this.readMode = readMode;
  }

  public void setOffset(long offset)
  {
    this.offset = offset;
  }

  public void setPosition(long position)
  {
    this.position = position;
  }

  /**
   * Drops any file reference so that write emits these bytes. A null value leaves length
   * unchanged.
   */
  public void setValue(byte[] value)
  {
    this.value = value;
    this.valueRef = null;
    if (value != null) this.length = value.length;
  }

  public void setByteOrder(int byteOrder)
  {
    this.byteOrder = byteOrder;
  }

  public boolean isUndefinedLength()
  {
    return this.undefinedLength;
  }

  public long getBytesRead()
  {
    return this.bytesRead;
  }

  public long getLength()
  {
    return this.length;
  }

  /**
   * Header only for a delimiter or an empty item. For example, a 10-byte value gives 18.
   */
  public long getTotalLength()
  {
    long bytesWritten = 8L;

    if ((!this.undefinedLength) && (this.length != 0L)) {
      bytesWritten += this.length;
    }
    return bytesWritten;
  }

  public long write(OutputStream outStream)
  throws ValidationException
  {
    long bytesWritten = 0L;
    long bytesInField = 0L;
    try
    {
      // tag group FFFE
      if (TransferSyntax.isLittleEndian(this.byteOrder))
      {
        // Group FFFE is written low byte first in little endian, so the bytes are FE FF. Big
        // endian gives FF FE.
        outStream.write(254);
        outStream.write(255);
      }
      else
      {
        outStream.write(255);
        outStream.write(254);
      }

      bytesWritten += 2L;

      // tag element E000 (item) or E0DD (sequence delimiter)
      if (TransferSyntax.isLittleEndian(this.byteOrder))
      {
        // The undefinedLength flag selects the delimiter element E0DD. Otherwise the item element
        // E000 is written.
        if (this.undefinedLength)
          outStream.write(221);
        else {
          outStream.write(0);
        }
        outStream.write(224);
      } else {
        outStream.write(224);
        if (this.undefinedLength)
          outStream.write(221);
        else {
          outStream.write(0);
        }
      }

      bytesWritten += 2L;

      if (TransferSyntax.isLittleEndian(this.byteOrder))
      {
        // The cast keeps the low 32 bits. For example, length 0x1234 in little endian gives 34 12
        // 00 00.
        outStream.write((int)this.length & 0xFF);
        outStream.write((int)this.length >> 8 & 0xFF);
        outStream.write((int)this.length >> 16 & 0xFF);
        outStream.write((int)this.length >> 24 & 0xFF);
      }
      else
      {
        outStream.write((int)this.length >> 24 & 0xFF);
        outStream.write((int)this.length >> 16 & 0xFF);
        outStream.write((int)this.length >> 8 & 0xFF);
        outStream.write((int)this.length & 0xFF);
      }

      bytesWritten += 4L;

      // A delimiter has no value field. The in-memory array is used when it is non-null and length
      // is non-zero; otherwise the bytes are copied from the file range.
      if (!this.undefinedLength) {
        if ((this.value != null) && (this.length != 0L))
        {
          outStream.write(this.value);
          bytesWritten += this.value.length;
        }
        else if (this.valueRef != null) {
          bytesInField = this.valueRef.writeTo(outStream);
          bytesWritten += bytesInField;
        }
      }
      return bytesWritten;
    }
    catch (Exception e) {
      throw new ValidationException(e.getMessage());
    }
  }

  public void read(InputStream inStream)
  throws LoadException
  {
    byte[] buffer = new byte[6];
    int groupCode = 0;
    int elementCode = 0;
    int j = 0;
    int k = 0;
    String str = "";
    // Computed from position before any bytes are read, so setPosition must come first.
    long valueOffset = this.position + 8L;
    // May be null, in which case a plain array is allocated.
    BufferPool pixelOps = ServiceLocator.getPixelOps();
    this.bytesRead = 0L;
    try
    {
      inStream.read(buffer, 0, 4);
      long count;

      if (TransferSyntax.isLittleEndian(this.byteOrder))
      {
        // Joins two bytes into an unsigned 16-bit code. For example, bytes FE FF in little endian
        // give 0xFFFE.
        groupCode = buffer[1] << 8 & 0xFF00 | buffer[0] & 0xFF;
      } else {
        groupCode = buffer[0] << 8 & 0xFF00 | buffer[1] & 0xFF;
      }

      if (TransferSyntax.isLittleEndian(this.byteOrder))
      {
        elementCode = buffer[3] << 8 & 0xFF00 | buffer[2] & 0xFF;
      }
      else {
        elementCode = buffer[2] << 8 & 0xFF00 | buffer[3] & 0xFF;
      }

      this.bytesRead += 4L;

      // Both codes are formatted as four hex digits, so only the two item tags below are accepted.
      String dataElementCodeStr = ""+NumberFormatter.formatHex(groupCode, 4)+","+NumberFormatter.formatHex(elementCode, 4)+"";
      
      // A delimiter's length bytes are read and discarded, and its length is forced to 0.
      if (dataElementCodeStr.equals("FFFE,E0DD"))
      {
        this.undefinedLength = true;
        
        inStream.read(buffer, 0, 4);
        this.bytesRead += 4L;
        
        this.length = 0L;
      }
      else if (dataElementCodeStr.equals("FFFE,E000"))
      {
        this.length = 0L;

        inStream.read(buffer, 0, 4);
        this.bytesRead += 4L;

        // 32-bit unsigned value length
        if (TransferSyntax.isLittleEndian(this.byteOrder))
        {
          // The long masks keep the value unsigned. For example, FF FF FF FF gives 4294967295, not
          // -1.
          this.length = (buffer[3] << 24 & 0xFF000000L | buffer[2] << 16 & 0xFF0000L | buffer[1] << 8 & 0xFF00L | buffer[0] & 0xFFL);
        }
        else {
          this.length = (buffer[0] << 24 & 0xFF000000L | buffer[1] << 16 & 0xFF0000L | buffer[2] << 8 & 0xFF00L | buffer[3] & 0xFFL);
        }

        if (this.length != 0L)
        {
          this.value = null;

          if (this.readMode == 1) {
            count = FileUtil.skipFully(inStream, this.length);
          } else {
            DataSet dataSet = null;

            if (this.owner != null)
              dataSet = this.owner.getDataSet();
            // large values stay in the file and are read on demand
            if ((this.length > 1024L) && (dataSet != null) && (dataSet.getFile() != null))
            {
              // Records where the value starts in the file; the stream itself is then skipped past
              // it.
              this.valueRef = new FileRangeValue(dataSet.getFile(), valueOffset, this.length);

              if (dataSet != null)
                dataSet.addListener(this.valueRef);
              // Skipping leaves the stream positioned at the next item.
              count = FileUtil.skipFully(inStream, this.length);
            } else {
              // The in-memory path needs an int-sized array.
              if (this.length > Integer.MAX_VALUE) {
                throw new LoadException("Abnormal value length for Pixel Data Item: " + this.length);
              }
              if (pixelOps != null) {
                this.value = pixelOps.obtainBytes((int)this.length);
              }
              else this.value = new byte[(int)this.length];
              
              count = FileUtil.readFully(inStream, this.value, (int)this.length);
            }

          }

          // A short skip or read means the stream ended inside the value.
          if (count != this.length)
          {
            throw new LoadException("Unable to read the whole VALUE field of Pixel Data Item"); }
        }
        else
        {
          // A zero-length item gets an empty array, unless readMode is 1, which leaves it null.
          this.value = null;
          if (this.readMode != 1) {
            this.value = new byte[0];
          }
          count = 0L;
        }
        // bytesRead ends as 8 plus the value length, or 8 for a delimiter.
        this.bytesRead += count;
      } 
      else {
        throw new LoadException("The 'Item' Data Element was expected. Found: " + dataElementCodeStr);
      }
    }
    catch (Exception e)
    {
      // Every failure, including the LoadExceptions thrown above, is rewrapped with the exception
      // class name as a prefix.
      throw new LoadException(e.getClass().getName() + ": " + e.getMessage());
    }
  }
}
