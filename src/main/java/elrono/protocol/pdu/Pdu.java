/*
 * Abstract base for upper layer PDUs. Subclasses fill type, length and pduName while they read or
 * build a PDU, and they implement readFrom and writeTo, which both report a byte count or -1 on
 * failure. senderId and receiverId start at -1 and change only through their setters.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;

/**
 * Base of the upper layer PDUs: the PDU type, the length of its variable part, its name for the
 * log, and the ids the send and receive queues stamp on it.
 */
public abstract class Pdu {
  protected Association association = null;
  protected int type = 0;
  protected int length = 0;
  protected String pduName = "";
  /**
   * -1 means no send queue has stamped this PDU yet; receiverId keeps -1 the same way until the
   * receive side sets it.
   */
  private int senderId = -1;
  private int receiverId = -1;

  // method to get pdu name
  public String getName() {
    return pduName;
  }

  // method to get pdu type
  public int getPduType() {
    return type;
  }

  // method to get length of the variable part
  public int getLength() {
    return length;
  }

  public int getSenderId() {
    return senderId;
  }

  public void setSenderId(int senderId) {
    this.senderId = senderId;
  }

  public int getReceiverId() {
    return receiverId;
  }

  public void setReceiverId(int receiverId) {
    this.receiverId = receiverId;
  }

  // method to read pdu from stream; returns the bytes read or -1
  public abstract int readFrom(RecordingInputStream stream);

  // method to write pdu to stream; returns the bytes written or -1
  public abstract int writeTo(OutputStream stream);
}
