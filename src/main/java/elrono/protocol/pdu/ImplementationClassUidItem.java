/*
 * Stores the implementation class UID as the raw data bytes of a generic item, encoded in the
 * platform charset and trimmed of whitespace when read.
 */
package elrono.protocol.pdu;

/**
 * Implementation class UID sub-item (0x52) of the user information.
 */
public class ImplementationClassUidItem extends UnknownItem {
  public ImplementationClassUidItem() {}

  public ImplementationClassUidItem(int type) {
    super(type);
  }

  public void initialize() {
    type = 0x52;
  }

  public String getUid() {
    return new String(data).trim();
  }

  public void setUid(String uid) {
    setData(uid != null ? uid.getBytes() : null);
  }
}
