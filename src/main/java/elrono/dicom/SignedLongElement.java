/*
 * Holds signed 32-bit integers (VR SL) as an int array whose byte length is always 4 times the
 * count. setText and getText convert to and from backslash-separated decimal text. write and read
 * encode each integer in four bytes, in the transfer syntax's byte order, after the VR-dependent
 * header. read relies on length having been set from the element header before it is called.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;
import elrono.syntax.TransferSyntax;

public class SignedLongElement extends DataElement
{
  /**
   * Null after setValues(null). Otherwise one entry per 4 bytes of length.
   */
  int[] values;

  public SignedLongElement()
  {
    this.vr = "SL";
  }

  /**
   * Zeros the entries in place, so length and count are unchanged.
   */
  @Override
  public void clear()
  {
    if (this.values != null)
      for (int i = 0; i < this.values.length; i++)
        this.values[i] = 0;
  }

  @Override
  public boolean setText(String text)
  {
    String[] parts;

    // Empty text gives zero values and length 0; splitting it would give one empty part that fails
    // to parse.
    if (text.length() > 0) {
      parts = text.split("\\\\");
    } else {
      parts = new String[0];
    }

    int[] parsed = new int[parts.length];
    // Any bad part, as in "1\\x", leaves values and length unchanged and returns false.
    try
    {
      for (int i = 0; i < parts.length; i++) {
        parsed[i] = Integer.parseInt(parts[i]);
      }
      this.values = parsed;
      // For example, "5\\-3" gives two values and length 8.
      this.length = (parts.length * 4);

      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
	return false;
  }

  @Override
  public String getText()
  {
    String str = "";

    // Values are joined with single backslashes. For example, {5, -3} gives "5\-3".
    for (int i = 0; i < this.values.length; i++) {
      str = str + this.values[i];

      if (i != this.values.length - 1) {
        str = str + "\\";
      }
    }

    return str;
  }

  public int[] getValues()
  {
    return this.values;
  }

  public void setValues(int[] newValues)
  {
    if (newValues == null) {
      this.length = 0L;
      this.values = null;
      
      return;
    }

    this.length = (newValues.length * 4);

    // Copies the array, so later changes to the caller's array do not affect this element.
    this.values = new int[newValues.length];

    for (int i = 0; i < this.values.length; i++)
      this.values[i] = newValues[i];
  }

  @Override
  public long write(OutputStream outStream)
  throws ValidationException
  {
    long result = 0L;
    try
    {
      result += writeHeader(outStream);

      if (TransferSyntax.isExplicitVr(this.transferSyntax))
      {
        // ASCII "SL", then a 2-byte length. Implicit VR uses a 4-byte length instead.
        outStream.write(83);
        outStream.write(76);
        
        result += 2L;
        if (TransferSyntax.isLittleEndian(this.transferSyntax))
        {
          outStream.write((int)this.length & 0xFF);
          outStream.write((int)this.length >> 8 & 0xFF);
        }
        else {
          outStream.write((int)this.length >> 8 & 0xFF);
          outStream.write((int)this.length & 0xFF);
        }

        result += 2L;
      }
      else {
        if (TransferSyntax.isLittleEndian(this.transferSyntax))
        {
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

        result += 4L;
      }


      // The loop count comes from length/4, so length and values must agree.
      for (long i = 0L; i < this.length / 4L; i += 1L) {
        if (TransferSyntax.isLittleEndian(this.transferSyntax))
        {
          // Two's complement bytes, low byte first. For example, -3 in little endian gives FD FF
          // FF FF.
          outStream.write(this.values[(int)i] & 0xFF);
          outStream.write(this.values[(int)i] >> 8 & 0xFF);
          outStream.write(this.values[(int)i] >> 16 & 0xFF);
          outStream.write(this.values[(int)i] >> 24 & 0xFF);
        }
        else {
          outStream.write(this.values[(int)i] >> 24 & 0xFF);
          outStream.write(this.values[(int)i] >> 16 & 0xFF);
          outStream.write(this.values[(int)i] >> 8 & 0xFF);
          outStream.write(this.values[(int)i] & 0xFF);
        }

        result += 4L;
      }

      return result;
    }
    catch (Exception e) {
	  throw new ValidationException(e.getMessage());
    }
  }

  @Override
  public void read(RecordingInputStream inStream)
  throws LoadException
  {
    byte[] buffer = new byte[4];
    long l = 0L;
    int i = 0;
    int j = 0;
    int k = 0;

    if (this.length == 0L) {
      this.values = new int[0];
      return;
    }

    // The length must be a whole number of 4-byte values. For example, a length of 6 is rejected.
    if (this.length % 4L != 0L) {
      throw new LoadException("Abnormal value length for data element " + this.tag);
     }
    this.values = new int[(int)(this.length / 4L)];

    try
    {
      while (l < this.length)
      {
        // Each call must return all 4 bytes; a short read counts as failure.
        i = inStream.read(buffer, 0, 4);

        if (i != 4) {
          throw new LoadException("Unable to read the whole VALUE field for data element " + this.tag);
        }

        l += i;

        if (TransferSyntax.isLittleEndian(this.transferSyntax))
        {
          // Bit 31 lands in the int's sign bit, so FD FF FF FF decodes to -3.
          j = buffer[3] << 24 & 0xFF000000 | buffer[2] << 16 & 0xFF0000 | buffer[1] << 8 & 0xFF00 | buffer[0] & 0xFF;
        }
        else
        {
          j = buffer[0] << 24 & 0xFF000000 | buffer[1] << 16 & 0xFF0000 | buffer[2] << 8 & 0xFF00 | buffer[3] & 0xFF;
        }

        this.values[(k++)] = j;
      }
      this.bytesRead = l;
    }
    catch (Exception e) {
      // Every failure, including the LoadException above, is rewrapped with the exception class
      // name as a prefix.
      throw new LoadException(e.getClass().getName() + ": " + e.getMessage());
    }
  }
}
