/*
 * Builds and parses P-DATA-TF PDUs as a list of presentation data values. addItem keeps the length
 * field in step by adding each value's item length plus its 4-byte length field, so items must go
 * through addItem before writeTo. readFrom parses the 6-byte header, then reads values until their
 * bytes cover the stated length. Both directions return the bytes handled, or -1.
 */
package elrono.protocol.pdu;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;

/**
 * P-DATA-TF PDU (0x04): a list of presentation data value items.
 */
public class DataTfPdu extends Pdu {
  private Vector items = new Vector();

  public DataTfPdu(Association association) {
    this.association = association;
    pduName = "P-DATA-TF";
  }

  public DataTfPdu(Association association, int type) {
    this.association = association;
    this.type = type;
    pduName = "P-DATA-TF";
  }

  public void initialize() {
    type = 0x04;
    length = 0;
  }

  public void addItem(PresentationDataValue pdv) {
    items.addElement(pdv);
    length += pdv.getItemLength() + 4;
  }

  public int getItemCount() {
    return items.size();
  }

  public PresentationDataValue getItem(int index) {
    return (PresentationDataValue) items.elementAt(index);
  }

  @Override
  public int readFrom(RecordingInputStream stream) {
    byte buffer[] = new byte[6];
    int bytesRead = 6;
    try {
      // A type of 0 means the type byte is still unread. Otherwise the caller has consumed it, and
      // only the remaining 5 header bytes are read, into buffer[1..5].
      if (type == 0) {
        if (stream.read(buffer, 0, 6) != 6) return -1;
        type = buffer[0] & 0xff;
      } else if (stream.read(buffer, 1, 5) != 5) {
        return -1;
      }
      length = ((buffer[2] & 0xff) << 24) | ((buffer[3] & 0xff) << 16)
          | ((buffer[4] & 0xff) << 8) | (buffer[5] & 0xff);

      // The loop stops once at least length bytes have been read, so the last value may run past
      // the stated length.
      while ((bytesRead - 6) < length) {
        PresentationDataValue pdv = new PresentationDataValue();
        int sz = pdv.readFrom(stream);
        if (sz == -1) return -1;
        items.addElement(pdv);
        bytesRead += sz;
      }
    } catch (Exception e) {
      return -1;
    }
    return bytesRead;
  }

  @Override
  public int writeTo(OutputStream stream) {
    // The whole PDU is assembled in memory first, so a failing value writes nothing to the stream.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(length + 6);
    buffer.write(type & 0xff);
    buffer.write(0);
    buffer.write((length >> 24) & 0xff);
    buffer.write((length >> 16) & 0xff);
    buffer.write((length >> 8) & 0xff);
    buffer.write(length & 0xff);
    for (int ii = 0; ii < items.size(); ii++) {
      if (((PresentationDataValue) items.elementAt(ii)).writeTo(buffer) == -1) return -1;
    }
    try {
      buffer.writeTo(stream);
    } catch (Exception e) {
      return -1;
    }
    return buffer.size();
  }
}
