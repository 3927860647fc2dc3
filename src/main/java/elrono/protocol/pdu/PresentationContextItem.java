/*
 * Builds, writes and parses one presentation context item with its abstract and transfer syntax
 * sub-items. getLength derives the item length from the sub-items, and writeTo builds the whole
 * item in memory before it touches the stream. readFrom parses the 8-byte header and then
 * dispatches sub-items by type byte until the header length is used up. The type field picks the
 * layout: 0x20 writes the abstract syntax and a zero result byte, 0x21 writes the result and
 * leaves the abstract syntax out.
 */
package elrono.protocol.pdu;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import elrono.fileio.RecordingInputStream;

/**
 * Presentation context item: 0x20 in an A-ASSOCIATE-RQ (abstract syntax and proposed transfer
 * syntaxes), 0x21 in an A-ASSOCIATE-AC (result and the one accepted transfer syntax).
 */
public class PresentationContextItem {
  private int type = 0;
  private int contextId = 0;
  private int result = 0;
  /**
   * A local flag only; writeTo and readFrom never read or write it.
   */
  private boolean accepted = false;
  private AbstractSyntaxItem abstractSyntax = null;
  private Vector transferSyntaxes = new Vector();

  public PresentationContextItem() {}

  public PresentationContextItem(int type) {
    this.type = type;
  }

  // method to do initialization (as an A-ASSOCIATE-AC item)
  public void initialize() {
    // Only the type changes; context id, result and sub-items keep their values.
    type = 0x21;
  }

  public void setItemType(int type) {
    this.type = type;
  }

  public int getContextId() {
    return contextId;
  }

  public void setContextId(int contextId) {
    this.contextId = contextId;
  }

  public int getResult() {
    return result;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public void markAccepted() {
    accepted = true;
  }

  public boolean isAccepted() {
    return accepted;
  }

  public AbstractSyntaxItem getAbstractSyntax() {
    return abstractSyntax;
  }

  public void setAbstractSyntax(AbstractSyntaxItem abstractSyntax) {
    this.abstractSyntax = abstractSyntax;
  }

  public void addTransferSyntax(TransferSyntaxItem transferSyntax) {
    transferSyntaxes.addElement(transferSyntax);
  }

  public int getTransferSyntaxCount() {
    return transferSyntaxes.size();
  }

  public TransferSyntaxItem getTransferSyntax(int index) {
    if (index < 0 || index >= transferSyntaxes.size()) return null;
    return (TransferSyntaxItem) transferSyntaxes.elementAt(index);
  }

  // method to get the length of the item without its 4-byte header
  public int getLength() {
    // The 4 counts context id, result and two reserved bytes; each sub-item adds its getLength()
    // plus a 4-byte header. Example: a request with a 17-byte abstract syntax and one 19-byte
    // transfer syntax gives 4 + 21 + 23 = 48.
    int len = 4;
    // only a request item carries the abstract syntax
    if (type == 0x20 && abstractSyntax != null) len += abstractSyntax.getLength() + 4;
    for (int ii = 0; ii < transferSyntaxes.size(); ii++)
      len += ((TransferSyntaxItem) transferSyntaxes.elementAt(ii)).getLength() + 4;
    return len;
  }

  // method to write object to an output stream
  public int writeTo(OutputStream stream) {
    int length = getLength();
    // Built in memory so that a failing sub-item returns -1 before any byte reaches stream; the
    // count returned is getLength() + 4, header included.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    buffer.write(type & 0xff);
    buffer.write(0);
    buffer.write((length >> 8) & 0xff);
    buffer.write(length & 0xff);
    buffer.write(contextId & 0xff);
    buffer.write(0);
    buffer.write(type == 0x21 ? (result & 0xff) : 0);
    buffer.write(0);
    if (type == 0x20 && abstractSyntax != null && abstractSyntax.writeTo(buffer) == -1) return -1;
    for (int ii = 0; ii < transferSyntaxes.size(); ii++) {
      if (((TransferSyntaxItem) transferSyntaxes.elementAt(ii)).writeTo(buffer) == -1) return -1;
    }
    try {
      buffer.writeTo(stream);
    } catch (Exception e) {
      return -1;
    }
    return buffer.size();
  }

  // method to read from an input stream; a type set beforehand means it was read already
  public int readFrom(RecordingInputStream stream) {
    byte buffer[] = new byte[8];
    int length = 0;
    // Starts at 8 even when the caller already consumed the type byte, so the count returned
    // covers the whole item.
    int bytesRead = 8;
    try {
      if (type == 0) {
        if (stream.read(buffer, 0, 8) != 8) return -1;
        type = buffer[0] & 0xff;
      } else if (stream.read(buffer, 1, 7) != 7) {
        return -1;
      }
      length = ((buffer[2] << 8) & 0xff00) | (buffer[3] & 0xff);
      contextId = buffer[4] & 0xff;
      result = buffer[6] & 0xff;

      // read sub-items
      while ((bytesRead - 4) < length) {
        // bytesRead - 4 is how much of length has been consumed; buffer[0] is reused for each type
        // byte, since the header fields were copied out above. With length 48 and sub-items
        // counting 21 and 23 bytes with their headers, bytesRead goes 8, 29, 52 and the loop stops
        // because 48 is not below 48.
        if (stream.read(buffer, 0, 1) != 1) return -1;
        int itemType = buffer[0] & 0xff;
        int sz;
        if (itemType == 0x30) {
          // A second 0x30 sub-item replaces the first.
          abstractSyntax = new AbstractSyntaxItem(itemType);
          sz = abstractSyntax.readFrom(stream);
        } else if (itemType == 0x40) {
          TransferSyntaxItem syntax = new TransferSyntaxItem(itemType);
          sz = syntax.readFrom(stream);
          transferSyntaxes.addElement(syntax);
        } else {
          // Any other sub-item is read and dropped, so the stream stays aligned on the next one.
          sz = new UnknownItem(itemType).read(stream);
        }
        if (sz == -1) return -1;
        bytesRead += sz;
      }
    } catch (Exception e) {
      return -1;
    }
    return bytesRead;
  }
}
