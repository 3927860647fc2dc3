/*
 * Holds a short-string (SH) value as encoded bytes padded with spaces and writes it in explicit or
 * implicit VR form. setText stores the text first and then checks that each backslash-separated
 * value has at most 16 characters, so the text is kept even when it returns false.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.exception.ValidationException;
import elrono.syntax.TransferSyntax;

public class ShortStringElement extends DataElement
{
  public ShortStringElement()
  {
    this.vr = "SH";
  }

  @Override
  public void clear()
  {
    super.clear();
  }

  @Override
  public boolean setText(String text)
  {
    // Passes the space byte to encode as the padding byte.
    this.value = encode(text, (byte) 32);

    // Set before validation, so rejected text still replaces the old value.
    this.length = this.value.length;

    String[] parts = text.split("\\\\");

    // each value may hold at most 16 characters
    for (int i = 0; i < parts.length; i++) {
      String str = parts[i];

      // Empty parts, as in "A\\\\B", are allowed.
      if ((str.length() > 0) && 
        (str.length() > 16)) {
        return false;
      }

    }

    return true;
  }

  @Override
  public String getText()
  {
    if (this.value == null) {
      return "";
    }

    // Trim removes the padding that setText added.
    return decode(this.value).trim();
  }

  @Override
  public long write(OutputStream outStream)
  throws ValidationException
  {
    long result = 0L;
    try
    {
      result += writeHeader(outStream);

      // Explicit VR writes "SH" and a 2-byte length; implicit VR writes a 4-byte length.
      if (TransferSyntax.isExplicitVr(this.transferSyntax))
      {
        outStream.write(83);
        outStream.write(72);

        result += 2L;
        if (TransferSyntax.isLittleEndian(this.transferSyntax))
        {
          // For example, length 6 in little endian gives 06 00.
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

      // A null value writes only the header. Otherwise exactly length bytes are written from the
      // array.
      if(this.value !=null) 
      {
    	  outStream.write(this.value,0,(int)this.length);
    	  result += this.length;
      }
      return result;
    }
    catch (Exception e) {
      throw new ValidationException(e.getMessage());
    }
  }
}
