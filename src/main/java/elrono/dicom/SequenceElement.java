/*
 * Models a sequence element (VR SQ) whose children are SequenceItem objects kept in order in a
 * Vector. By default its length is undefined (FFFFFFFF); write then adds a closing sequence
 * delimiter unless one of the items is already an end delimiter, and getSize counts those 8 bytes
 * the same way. read creates items from the stream one after another until it meets an end
 * delimiter or has consumed the declared length. Before each item is sized or written, the
 * sequence passes its transfer syntax to it.
 */
package elrono.dicom;

import java.io.OutputStream;
import java.util.Vector;

import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;
import elrono.syntax.TransferSyntax;

public class SequenceElement extends DataElement
{
  /**
   * read adds only non-delimiter items, but addItem accepts any item.
   */
  Vector items = new Vector();

  public SequenceElement()
  {
    this.vr = "SQ";

    // undefined length (FFFFFFFF)
    this.length = 4294967295L;
  }

  @Override
  public void reset()
  {
  }

  @Override
  public boolean setText(String text)
  {
    return false;
  }

  /**
   * Resets each item and sums the item lengths. The sum is stored only when the length is defined;
   * an undefined length stays FFFFFFFF. For example, items of 20 and 30 bytes give 50.
   */
  public void computeLength()
  {
    long l = 0L;

    for (int i = 0; i < this.items.size(); i++)
    {
      SequenceItem item = (SequenceItem)this.items.elementAt(i);

      item.reset();

      l += item.getLength();
    }

    if (this.length != 4294967295L)
      this.length = l;
  }

  @Override
  public String getText()
  {
    return "[sequence of elements]";
  }

  public Vector getItems()
  {
    return this.items;
  }

  public int getItemCount()
  {
    if (this.items == null) {
      return 0;
    }
    return this.items.size();
  }

  public SequenceItem getItem(int index)
  {
    return (SequenceItem)this.items.elementAt(index);
  }

  public void addItem(SequenceItem item)
  {
    item.setOwner(this);
    this.items.addElement(item);
  }

  @Override
  public long getSize()
  {
    // The base 8 bytes are the tag plus a 4-byte length. Explicit VR adds 2 VR bytes and 2
    // reserved bytes. For example, an explicit-VR sequence of undefined length with one 20-byte
    // item and no delimiter gives 8+4+20+8 = 40.
    long bytesCount = 8L;
    boolean foundEndSeqDelim = false;

    if (TransferSyntax.isExplicitVr(this.transferSyntax))
      bytesCount += 4L;
    for (int i = 0; i < this.items.size(); i++)
    {
      SequenceItem item = (SequenceItem)this.items.elementAt(i);

      // Each item gets the sequence's transfer syntax before its length is taken, as write does.
      item.setByteOrder(this.transferSyntax);
      bytesCount += item.getLength();

      if (item.isEndDelimiter()) {
        foundEndSeqDelim = true;
      }
    }
    // Counts the 8-byte delimiter that write appends in this case.
    if ((this.length == 4294967295L) && (!foundEndSeqDelim)) {
      bytesCount += 8L;
    }
    return bytesCount;
  }


  @Override
  public long write(OutputStream outStream)
  throws ValidationException
  {
    long result = 0L;
    boolean foundEndSeqDelim = false;
    try
    {
      result += writeHeader(outStream);

      if (TransferSyntax.isExplicitVr(this.transferSyntax))
      {
        // ASCII "SQ", then two zero bytes before the 32-bit length.
        outStream.write(83);
        outStream.write(81);

        result += 2L;

        outStream.write(0);
        outStream.write(0);

        result += 2L;
      }

      if (TransferSyntax.isLittleEndian(this.transferSyntax))
      {
        // An undefined length is written as FF FF FF FF.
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

      for (int i = 0; i < this.items.size(); i++)
      {
        SequenceItem sequenceItem = (SequenceItem)this.items.elementAt(i);

        sequenceItem.setByteOrder(this.transferSyntax);

        result += sequenceItem.write(outStream);

        // An item already flagged as the end delimiter stops write from appending a second one.
        if (sequenceItem.isEndDelimiter()) {
          foundEndSeqDelim = true;
        }
      }

      // sequence delimitation item (FFFE,E0DD) with zero length
      if ((this.length == 4294967295L) && (!foundEndSeqDelim))
      {
        if (TransferSyntax.isLittleEndian(this.transferSyntax))
        {
          outStream.write(254);
          outStream.write(255);
        }
        else
        {
          outStream.write(255);
          outStream.write(254);
        }

        result += 2L;

        if (TransferSyntax.isLittleEndian(this.transferSyntax))
        {
          outStream.write(221);
          outStream.write(224);
        }
        else
        {
          outStream.write(224);
          outStream.write(221);
        }

        result += 2L;

        // The delimiter always has length zero.
        outStream.write(0);
        outStream.write(0);
        outStream.write(0);
        outStream.write(0);

        result += 4L;
      }

      return result;
    }
    catch (Exception e) {
      throw new ValidationException(e.getMessage()); }
  }
  
  @Override
  public void read(RecordingInputStream inStream)
  throws LoadException
  {
    long consumed = 0L;
    long itemOffset = 0L;
    boolean more = true;

    // A zero-length sequence reads no items and leaves the stream untouched.
    if (this.length == 0L) {
      return;
    }

    // The element header is 12 bytes in explicit VR (tag, VR, reserved, length) and 8 in implicit
    // VR, so the first item starts right after it.
    if (TransferSyntax.isExplicitVr(this.transferSyntax))
    {
      itemOffset = this.offset + 12L;
    }
    else {
      itemOffset = this.offset + 8L;
    }

    while (more)
    {
      SequenceItem item = new SequenceItem(this.transferSyntax);
      item.setDepth(this.depth + 1);
      item.setByteOrder(this.transferSyntax);
      item.setOffset(itemOffset);
      // During read the item carries this element's owner. addItem then replaces that owner with
      // this sequence for each item kept.
      item.setOwner(this.owner);
      item.read(inStream);

      consumed += item.getBytesRead();
      // Advancing by the bytes each item consumed gives the next item its file offset.
      itemOffset += item.getBytesRead();

      if (item.isEndDelimiter())
        more = false;
      else
        addItem(item);
      // With length FFFFFFFF only a delimiter ends the loop. With a defined length of 50, items of
      // 20 and 30 bytes stop it after the second.
      if (consumed >= this.length) {
        more = false;
      }
    }

    // Includes the delimiter's bytes, which are not kept as an item.
    this.bytesRead = consumed;
  }

  @Override
  public void appendTo(StringBuilder buf, int depth)
  {
    super.appendTo(buf, depth);

    // Each child goes on a new line, one level deeper, with its index.
    for (int i = 0; i < this.items.size(); i++) {
      buf.append("\r\n");
      ((SequenceItem)this.items.get(i)).appendTo(buf, i, depth + 1);
    }
  }
}
