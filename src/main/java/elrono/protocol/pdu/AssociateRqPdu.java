/*
 * Models the association-request PDU, with the same layout as the accept PDU: header, 68-byte
 * fixed part, then application context, presentation contexts and user information items. After
 * readFrom, createAcceptResponse passes each requested presentation context to a
 * TransferSyntaxSelector built from the association's application entity. It returns an accept PDU
 * that echoes the AE titles and answers every context. Unlike the accept PDU, writeTo assembles
 * everything in memory, patches the length field from the bytes actually written, and stores that
 * value back into length.
 */
package elrono.protocol.pdu;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;
import elrono.protocol.association.TransferSyntaxSelector;

public class AssociateRqPdu extends Pdu {
  private int protocolVersion = 1;
  private String calledAeTitle = "";
  private String callingAeTitle = "";
  private ApplicationContextItem applicationContext = null;
  /**
   * Null until the first addPresentationContext or readFrom; the count and index getters treat
   * null as empty.
   */
  private Vector presentationContexts = null;

  private UserInfoItem userInfo = null;

  public AssociateRqPdu(Association association) {
    this.association = association;
    pduName = "A-ASSOCIATE-RQ";
  }

  public AssociateRqPdu(Association association, int type) {
    this.association = association;
    this.type = type;
    pduName = "A-ASSOCIATE-RQ";
  }

  // method to do initialization
  public void initialize() {
    type = 0x01;
    // 68 is the fixed part after the six-byte header.
    length = 68;
  }

  // method to get protocol version
  public int getProtocolVersion() {
    return protocolVersion;
  }

  // method to get called ae title
  public String getCalledAeTitle() {
    return calledAeTitle;
  }

  // method to get calling ae title
  public String getCallingAeTitle() {
    return callingAeTitle;
  }

  // method to get application context
  public ApplicationContextItem getApplicationContext() {
    return applicationContext;
  }

  // method to get number of presentation contexts
  public int getPresentationContextCount() {
    // check for no presentation contexts
    if (presentationContexts == null) return 0;

    return presentationContexts.size();
  }

  // method to get indexed presentation context
  public PresentationContextItem getPresentationContext(int index) {
    // check for no presentation contexts
    if (presentationContexts == null) return null;

    // check index is in range
    if (index >= presentationContexts.size()) return null;

    return (PresentationContextItem) presentationContexts.elementAt(index);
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

  // method to set application context
  public void setApplicationContext(ApplicationContextItem applicationContext) {
    // The four branches keep length consistent. For example, from 68, adding a context with
    // getLength 21 gives 93, and swapping it for one with getLength 17 gives 89.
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

  // method to add a presentation context
  public void addPresentationContext(PresentationContextItem presentationContext) {
    if (presentationContexts == null) presentationContexts = new Vector();

    presentationContexts.addElement(presentationContext);
    // Each context adds its length plus its four-byte item header.
    length += (presentationContext.getLength() + 4);
  }

  // method to set user information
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

  // method to create a corresponding association response accept pdu
  public AssociateAcPdu createAcceptResponse(
      String applicationContext,
      int maximumLength,
      String implementationClassUid,
      String implementationVersionName) {
    // create accept response
    AssociateAcPdu responsePdu = new AssociateAcPdu(association);

    // initialize response
    responsePdu.initialize();

    // copy ae titles from request
    responsePdu.setCalledAeTitle(calledAeTitle);
    // The titles are copied as held, so the response names the same called and calling AE as the
    // request.
    responsePdu.setCallingAeTitle(callingAeTitle);

    // create application context
    ApplicationContextItem context = new ApplicationContextItem();

    // intialize application context
    context.initialize();

    // set uid
    context.setName(applicationContext);

    // add application context to response
    responsePdu.setApplicationContext(context);

    // choose presentation contexts
    TransferSyntaxSelector selector = new TransferSyntaxSelector(association.getApplicationEntity());
    // Every requested context yields exactly one response context, in request order.
    for (int ii = 0; ii < getPresentationContextCount(); ii++) {
      PresentationContextItem incoming = getPresentationContext(ii);
      PresentationContextItem outgoing = null;

      // A non-null result is the accepted context produced by the selector, and the request's own
      // item is then marked accepted.
      outgoing = selector.negotiateContext(incoming);
      if (outgoing != null) {
        incoming.markAccepted();

        // The accepted context is given result 0 here, whatever the selector set on it.
        outgoing.setResult(0);
        responsePdu.addPresentationContext(outgoing);
      } else {
        // A rejected context keeps the request's context id and abstract syntax, and takes its
        // result code from the selector, so it pairs with what was asked for.
        outgoing = new PresentationContextItem();
        outgoing.initialize();
        outgoing.setContextId(incoming.getContextId());
        outgoing.setAbstractSyntax(incoming.getAbstractSyntax());
        outgoing.setResult(selector.resultCodeFor(incoming));
        responsePdu.addPresentationContext(outgoing);
      }
    }

    // create response user information
    UserInfoItem userInfo = new UserInfoItem();
    // The user information item is reset before any sub-item is loaded.
    userInfo.reset();

    // create sub-items
    MaxLengthItem maxLength = new MaxLengthItem();
    maxLength.initialize();
    // maximumLength is passed through unchanged.
    maxLength.setMaxLength(maximumLength);

    ImplementationClassUidItem implClassUid = new ImplementationClassUidItem();
    implClassUid.initialize();
    implClassUid.setUid(implementationClassUid);

    ImplementationVersionItem implVersionName = new ImplementationVersionItem();
    implVersionName.initialize();
    implVersionName.setName(implementationVersionName);

    // load into user information
    userInfo.setMaxLengthItem(maxLength);
    userInfo.setImplementationUidItem(implClassUid);
    // All sub-items are loaded before setUserInfo, because that call adds userInfo.getLength() to
    // the response length at the moment it runs.
    userInfo.setImplementationVersionItem(implVersionName);

    // add user information to response
    responsePdu.setUserInfo(userInfo);

    return responsePdu;
  }

  // method to read pdu from stream
  @Override
  public int readFrom(RecordingInputStream stream) {
    // return value
    int bytesRead = 0;

    // number of bytes required
    int bytesRequired = 0;

    // set up buffer
    byte buffer[] = new byte[1024];

    // read pdu header
    try {
      // read type
      if (type == 0) {
        // read type and length
        if (stream.read(buffer, 0, 74) != 74) {
          return -1;
        }

        // get type
        type = buffer[bytesRead++] & 0xff;

      } else {
        // The caller consumed the type byte, so 73 bytes are read into buffer[1..73].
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
      // bytesRead is now 6, the end of the header; the item loop subtracts this before comparing
      // with length.
      bytesRead += 4;

      // get protocol version
      protocolVersion = ((buffer[bytesRead] << 8) & 0xff00) | (buffer[bytesRead + 1] & 0x00ff);
      bytesRead += 2;

      bytesRead += 2; // bypass reserved bytes

      // get called ae title
      calledAeTitle = new String(buffer, bytesRead, 16);
      // The title keeps its 16 raw bytes, including any space padding.
      bytesRead += 16;

      // get calling ae title
      callingAeTitle = new String(buffer, bytesRead, 16);
      bytesRead += 16;

      // bytesRead is now 74.
      bytesRead += 32; // bypass reserved bytes

      // read application context
      applicationContext = new ApplicationContextItem();
      // The application context is read without a type check, so it must come first.
      bytesRequired = applicationContext.readFrom(stream);
      if (bytesRequired == -1) return -1;
      bytesRead += bytesRequired;

      presentationContexts = new Vector();

      // read items
      int itemType = 0;
      // For a declared length of 143, made of 68 fixed bytes plus 75 item bytes, the loop ends
      // when bytesRead reaches 149.
      while ((bytesRead - 6) < length) {
        // read type
        if (stream.read(buffer, 0, 1) != 1) return -1;
        // This type byte is passed to the item constructor, so the item reader fetches only the
        // rest while still counting this byte.
        itemType = buffer[0] & 0xff;

        PresentationContextItem presItem = null;

        // check item type
        switch (itemType) {
          case 0x20: // associate request presentation context item
            // read associate request presentation context item
            presItem = new PresentationContextItem(itemType);
            bytesRequired = presItem.readFrom(stream);
            if (bytesRequired == -1) return -1;
            bytesRead += bytesRequired;

            // add presentation context to list
            presentationContexts.addElement(presItem);

            break;

          case 0x50: // user information
            userInfo = new UserInfoItem(itemType);
            // A repeated 0x50 item replaces the earlier userInfo.
            bytesRequired = userInfo.read(stream);
            if (bytesRequired == -1) {
              return -1;
            }
            bytesRead += bytesRequired;
            break;
        }
      }
    } catch (Exception e) {
      return -1;
    }

    // Returns 74 plus the bytes of every item read, or -1 on any failure.
    return bytesRead;
  }

  // method to write pdu to stream
  @Override
  public int writeTo(OutputStream stream) {
    // writeTo builds the whole PDU in a byte array, so the length field can be filled in after the
    // items are measured.
    int bytesWritten = 0;
    int itemsLength = 0;

    // set up variable length buffer
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    // write variable header components
    try {
      // write type
      buffer.write(0x01);
      // The type and version bytes are written as constants, not taken from the type and
      // protocolVersion fields.
      bytesWritten++;

      // write reserved byte
      buffer.write(0);
      bytesWritten++;

      // write length
      buffer.write(0);
      buffer.write(0);
      buffer.write(0);
      // These four zeros hold the place of the length until the patch below.
      buffer.write(0);
      bytesWritten += 4;

      // write protocol version
      buffer.write(0);
      buffer.write(0x01);
      bytesWritten += 2;

      // write reserved bytes
      buffer.write(0);
      buffer.write(0);
      bytesWritten += 2;

      // write called ae title
      buffer.write(calledAeTitle.getBytes());
      bytesWritten += calledAeTitle.length();

      // pad called ae title if necessary
      for (int ii = 0; ii < (16 - calledAeTitle.length()); ii++) {
        // Padding brings each title to exactly 16 bytes.
        buffer.write(0x20);
        bytesWritten++;
      }

      // write calling ae title
      buffer.write(callingAeTitle.getBytes());
      bytesWritten += callingAeTitle.length();

      // pad calling ae title if necessary
      for (int ii = 0; ii < (16 - callingAeTitle.length()); ii++) {
        buffer.write(0x20);
        bytesWritten++;
      }

      // write reserved bytes
      for (int ii = 0; ii < 32; ii++) {
        buffer.write(0);
        bytesWritten++;
      }

      // reset items length
      itemsLength = 68;

      // write application context
      int bytesRequired = applicationContext.writeTo((OutputStream) buffer);
      if (bytesRequired == -1) return -1;
      // itemsLength starts at the 68-byte fixed part and gains each item's full written size,
      // header included.
      itemsLength += bytesRequired;
      bytesWritten += bytesRequired;

      // write presentation contexts
      if (presentationContexts != null) {
        for (int ii = 0; ii < presentationContexts.size(); ii++) {
          bytesRequired =
              (((PresentationContextItem) presentationContexts.elementAt(ii)).writeTo((OutputStream) buffer));
          if (bytesRequired == -1) return -1;
          itemsLength += bytesRequired;
          bytesWritten += bytesRequired;
        }
      }

      // write user information
      if (userInfo != null) {
        bytesRequired = userInfo.write((OutputStream) buffer);
        if (bytesRequired == -1) return -1;
        itemsLength += bytesRequired;
        bytesWritten += bytesRequired;
      }

      // get packet
      byte packet[] = buffer.toByteArray();

      // update pdu length
      packet[2] = (byte) ((itemsLength >> 24) & 0xff);
      // Bytes 2 to 5 take the big-endian length. With one 25-byte context and one 50-byte
      // presentation context, this is 68 + 25 + 50 = 143.
      packet[3] = (byte) ((itemsLength >> 16) & 0xff);
      packet[4] = (byte) ((itemsLength >> 8) & 0xff);
      packet[5] = (byte) (itemsLength & 0xff);

      // update object length
      length = itemsLength;

      // write packet
      stream.write(packet, 0, bytesWritten);

    } catch (Exception e) {
      // The stack trace is printed before -1 is returned.
      e.printStackTrace();
      return -1;
    }

    // Returns 6 plus itemsLength, for example 149 in the case above.
    return bytesWritten;
  }
}
