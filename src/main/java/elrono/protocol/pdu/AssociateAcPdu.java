/*
 * Models the association-accept PDU: a six-byte header, a 68-byte fixed part, then variable items.
 * The fixed part holds the protocol version, two reserved bytes, two 16-byte AE titles and 32
 * reserved bytes; the items are an application context, presentation contexts and user
 * information. When the PDU is built for sending, initialize sets the type and the fixed-part
 * length. Each item setter and addPresentationContext then adjusts a running length by the item
 * length plus its four-byte header, so writeTo can emit the header length without measuring the
 * items. readFrom instead parses the fixed part in one read, then loops over items until the
 * declared length is consumed, replacing what the object held.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import java.util.Vector;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;

public class AssociateAcPdu extends Pdu {
  private int protocolVersion = 1;
  private String calledAeTitle = "";
  private String callingAeTitle = "";
  private ApplicationContextItem applicationContext = null;
  /**
   * Null until the first addPresentationContext or readFrom; the getters treat null as an empty
   * list.
   */
  private Vector presentationContexts = null;

  private UserInfoItem userInfo = null;

  public AssociateAcPdu(Association association) {
    this.association = association;
    type = 0;
    length = 0;
    pduName = "A-ASSOCIATE-AC";

    applicationContext = null;
    presentationContexts = null;
    userInfo = null;
  }

  public AssociateAcPdu(Association association, int type) {
    this.association = association;
    this.type = type;
    length = 0;
    pduName = "A-ASSOCIATE-AC";

    applicationContext = null;
    presentationContexts = null;
    userInfo = null;
  }

  public void initialize() {
    type = 0x02;
    protocolVersion = 1;
    // 68 is the fixed part after the header: 2 + 2 + 16 + 16 + 32.
    length = 68;
  }

  public void setApplicationContext(ApplicationContextItem applicationContext) {
    // The four branches keep length consistent. For example, starting from 68, a context with
    // getLength 21 gives 93; replacing it with one of getLength 17 gives 89; passing null then
    // gives 68 again.
    if ((applicationContext == null) && (this.applicationContext == null)) {
      return;
    } else if ((applicationContext == null) && (this.applicationContext != null)) {
      // calculate new length
      length -= (this.applicationContext.getLength() + 4);

      // set application context to null
      this.applicationContext = null;
    } else if ((applicationContext != null) && (this.applicationContext == null)) {
      // calculate new length
      length += (applicationContext.getLength() + 4);
    } else {
      // calculate new length
      length += (applicationContext.getLength() - this.applicationContext.getLength());

      // set application context to null
      this.applicationContext = null;
    }

    this.applicationContext = applicationContext;
  }

  public void addPresentationContext(PresentationContextItem presentationContext) {
    if (presentationContexts == null) presentationContexts = new Vector();

    presentationContexts.addElement(presentationContext);
    // Each context adds its length plus 4 header bytes.
    length += (presentationContext.getLength() + 4);
  }

  public void setUserInfo(UserInfoItem userInfo) {
    if ((userInfo == null) && (this.userInfo == null)) {
      return;
    } else if ((userInfo == null) && (this.userInfo != null)) {
      // calculate new length
      length -= (this.userInfo.getLength() + 4);

      // set user information to null
      this.userInfo = null;
    } else if ((userInfo != null) && (this.userInfo == null)) {
      // calculate new length
      length += (userInfo.getLength() + 4);
    } else {
      // calculate new length
      length += (userInfo.getLength() - this.userInfo.getLength());

      // set user information to null
      this.userInfo = null;
    }

    this.userInfo = userInfo;
  }

  public int getPresentationContextCount() {
    // check for no presentation contexts
    if (presentationContexts == null) return 0;

    return presentationContexts.size();
  }

  public PresentationContextItem getPresentationContext(int index) {
    // check for no presentation contexts
    if (presentationContexts == null) return null;

    // check index is in range
    if (index >= presentationContexts.size()) return null;

    return (PresentationContextItem) presentationContexts.elementAt(index);
  }

  // method to get called ae title
  public String getCalledAeTitle() {
    return calledAeTitle;
  }

  // method to get calling ae title
  public String getCallingAeTitle() {
    return callingAeTitle;
  }

  // method to get protocol version
  public int getProtocolVersion() {
    return protocolVersion;
  }

  // method to get application context
  public ApplicationContextItem getApplicationContext() {
    return applicationContext;
  }

  // method to get user information
  public UserInfoItem getUserInfo() {
    return userInfo;
  }

  // method to set called ae title
  public void setCalledAeTitle(String calledAeTitle) {
    // check for null calledAeTitle
    if (calledAeTitle == null) return;

    // check for shortening string
    if (calledAeTitle.length() > 16)
      this.calledAeTitle = calledAeTitle.substring(0, 16);
    else this.calledAeTitle = calledAeTitle;
  }

  // method to set calling ae title
  public void setCallingAeTitle(String callingAeTitle) {
    // check for null callingAeTitle
    if (callingAeTitle == null) return;

    // check for shortening string
    if (callingAeTitle.length() > 16)
      this.callingAeTitle = callingAeTitle.substring(0, 16);
    else this.callingAeTitle = callingAeTitle;
  }

  /**
   * Reads the header and fixed part as 74 bytes, then the application context, then items until
   * length is used up. Returns the total bytes read, or -1 on a short read, an item failure or an
   * exception.
   */
  @Override
  public int readFrom(RecordingInputStream stream) {
    int bytesRead = 0;
    int bytesRequired = 0;
    byte buffer[] = new byte[1024];

    try {
      // read header
      if (type == 0) {
        // read type and length
        if (stream.read(buffer, 0, 74) != 74) {
          return -1;
        }

        // get type
        type = buffer[bytesRead++] & 0xff;

      } else {
        // The type byte was consumed by the caller, so 73 bytes land at buffer[1..73], and the
        // count of 74 matches the other branch.
        bytesRead++;

        // read length only
        if (stream.read(buffer, bytesRead, 73) != 73) {
          return -1;
        }
      }

      bytesRead++; // bypass reserved byte

      // get length
      length =
          ((buffer[bytesRead] << 24) & 0xff000000)
              | ((buffer[bytesRead + 1] << 16) & 0x00ff0000)
              | ((buffer[bytesRead + 2] << 8) & 0x0000ff00)
              | (buffer[bytesRead + 3] & 0x000000ff);
      // bytesRead is now 6, the end of the header, which is why the item loop subtracts 6 before
      // comparing with length.
      bytesRead += 4;

      // get protocol version
      protocolVersion = ((buffer[bytesRead] << 8) & 0xff00) | (buffer[bytesRead + 1] & 0x00ff);
      bytesRead += 2;

      bytesRead += 2; // bypass reserved bytes

      // get called ae title
      calledAeTitle = new String(buffer, bytesRead, 16);
      // Titles are taken as 16 raw bytes, so any space padding from the peer stays in the string.
      bytesRead += 16;

      // get calling ae title
      callingAeTitle = new String(buffer, bytesRead, 16);
      bytesRead += 16;

      // bytesRead is now 74.
      bytesRead += 32; // bypass reserved bytes

      // read application context
      applicationContext = new ApplicationContextItem();
      // No type check is made: the application context must be the first item after the fixed
      // part.
      bytesRequired = applicationContext.readFrom(stream);
      if (bytesRequired == -1) return -1;
      bytesRead += bytesRequired;

      presentationContexts = new Vector();

      // read items
      int itemType = 0;
      // For length 93 with a 25-byte context item, bytesRead reaches 74 + 25 = 99. Since 99 - 6 =
      // 93 is not less than 93, the loop ends.
      while ((bytesRead - 6) < length) {
        // read type
        if (stream.read(buffer, 0, 1) != 1) return -1;
        // The item type byte is read here and passed to the item constructor, so the item's own
        // reader fetches only the rest.
        itemType = buffer[0] & 0xff;

        PresentationContextItem presItem = null;

        // decide type
        switch (itemType) {
            // associate response presentation context item
          case 0x21:
            // read associate response presentation context item
            presItem = new PresentationContextItem(itemType);
            bytesRequired = presItem.readFrom(stream);
            if (bytesRequired == -1) return -1;
            // The item's count includes the type byte read above, which keeps the loop's
            // comparison exact.
            bytesRead += bytesRequired;

            // add presentation context to list
            presentationContexts.addElement(presItem);
            break;

            // user information item
          case 0x50:
            userInfo = new UserInfoItem(itemType);
            // A later 0x50 item would replace an earlier userInfo.
            bytesRequired = userInfo.read(stream);
            if (bytesRequired == -1) return -1;
            bytesRead += bytesRequired;
            break;
        }
      }

    } catch (Exception e) {
      return -1;
    }

    return bytesRead;
  }

  /**
   * Writes the header and fixed part from the stored fields, then each item directly to the
   * stream. The length field comes from the running total kept by the setters, not from the bytes
   * written here.
   */
  @Override
  public int writeTo(OutputStream stream) {
    int bytesWritten = 0;
    int itemsLength = 0;
    byte buffer[] = new byte[1024];

    // write type
    buffer[bytesWritten++] = (byte) (type & 0xff);

    // write reserved byte
    buffer[bytesWritten++] = 0;

    // write length
    buffer[bytesWritten++] = (byte) ((length >> 24) & 0xff);
    buffer[bytesWritten++] = (byte) ((length >> 16) & 0xff);
    buffer[bytesWritten++] = (byte) ((length >> 8) & 0xff);
    buffer[bytesWritten++] = (byte) ((length) & 0xff);

    // write protocol version
    buffer[bytesWritten++] = (byte) ((protocolVersion >> 8) & 0xff);
    // The version goes out as two big-endian bytes.
    buffer[bytesWritten++] = (byte) ((protocolVersion) & 0xff);

    // write reserved bytes
    buffer[bytesWritten++] = 0;
    buffer[bytesWritten++] = 0;

    // write called ae title
    int titlePadding = 0;
    for (int ii = 0; ii < calledAeTitle.length(); ii++)
      buffer[bytesWritten++] = (byte) (calledAeTitle.charAt(ii) & 0xff);
    // Titles are padded with spaces to 16 bytes. The setters cap titles at 16 chars, so padding
    // never runs past the title field.
    for (int ii = calledAeTitle.length(); ii < 16; ii++) {
      buffer[bytesWritten++] = (byte) '\u0020';
    }

    // write calling ae title
    for (int ii = 0; ii < callingAeTitle.length(); ii++)
      buffer[bytesWritten++] = (byte) (callingAeTitle.charAt(ii) & 0xff);
    for (int ii = callingAeTitle.length(); ii < 16; ii++) {
      buffer[bytesWritten++] = (byte) '\u0020';
    }

    // write reserved bytes
    for (int ii = 0; ii < 32; ii++) buffer[bytesWritten++] = 0;

    // write header to stream
    try {
      // The 74-byte header and fixed part reach the stream before any item is written.
      stream.write(buffer, 0, bytesWritten);
    } catch (Exception e) {
      return -1;
    }

    // write application context
    if (applicationContext != null) {
      int bytesRequired = applicationContext.writeTo(stream);
      if (bytesRequired == -1) return -1;
      bytesWritten += bytesRequired;
    }

    // write presentation contexts
    if (presentationContexts != null) {
      for (int ii = 0; ii < presentationContexts.size(); ii++) {
        int bytesRequired = (((PresentationContextItem) presentationContexts.elementAt(ii)).writeTo(stream));
        if (bytesRequired == -1) return -1;
        bytesWritten += bytesRequired;
      }
    }

    // write user information sub-items
    if (userInfo != null) {
      // User information is written with write rather than writeTo.
      int bytesRequired = userInfo.write(stream);
      if (bytesRequired == -1) {
        return -1;
      }
      bytesWritten += bytesRequired;
    }

    // Returns 74 plus the bytes of every item written.
    return bytesWritten;
  }
}
