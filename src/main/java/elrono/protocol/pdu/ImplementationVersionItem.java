/*
 * Stores the implementation version name as raw data bytes in the platform charset, trimmed of
 * whitespace when read; setName shortens a long name before storing it.
 */
package elrono.protocol.pdu;

/**
 * Implementation version name sub-item (0x55) of the user information.
 */
public class ImplementationVersionItem extends UnknownItem {
  public ImplementationVersionItem() {}

  public ImplementationVersionItem(int type) {
    super(type);
  }

  public void initialize() {
    type = 0x55;
  }

  public String getName() {
    return new String(data).trim();
  }

  public void setName(String name) {
    // the version name holds at most 16 characters
    if (name != null && name.length() > 16) name = name.substring(0, 16);
    setData(name != null ? name.getBytes() : null);
  }
}
