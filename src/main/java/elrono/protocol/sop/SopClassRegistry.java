/*
 * Holds a fixed list of accepted SOP classes behind a lazily created singleton; lookup finds one
 * by UID and collectUids gathers UIDs by sort order.
 */
package elrono.protocol.sop;

import java.util.ArrayList;

/**
 * The SOP classes this application entity accepts when a peer opens an association with it. The
 * sort order groups them: 9 for verification, 0 and 1 for the classes whose N-EVENT-REPORTs a
 * print SCU receives (printer and print job).
 */
public class SopClassRegistry {

    private static SopClassRegistry instance = null;

    /**
     * Filled only in the constructor; nothing here adds or removes entries afterwards.
     */
    private ArrayList classes = new ArrayList();

    private SopClassRegistry() {
        classes.add(new SopClassInfo("1.2.840.10008.1.1", "Verification SOP Class", "Verification", "Verification", 9));
        classes.add(new SopClassInfo("1.2.840.10008.5.1.1.16", "Printer SOP Class", "Printer", "Print", 0));
        classes.add(new SopClassInfo("1.2.840.10008.5.1.1.14", "Print Job SOP Class", "PrintJob", "Print", 1));
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized SopClassRegistry getInstance() {
        if (instance == null) {
            instance = new SopClassRegistry();
        }
        return instance;
    }

    /**
     * Returns null for a UID not listed.
     */
    public SopClassInfo lookup(String uid) {
        for (int i = 0; i < classes.size(); i++) {
            SopClassInfo info = (SopClassInfo) classes.get(i);
            // Linear scan by exact string match; a null uid matches nothing because equals(null)
            // is false.
            if (info.getUid().equals(uid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Adds to list the UIDs of the classes with the given sort order.
     */
    public void collectUids(ArrayList list, int sortOrder) {
        // Appends without clearing list, so calling it twice adds the UIDs twice. Example: sort
        // order 1 adds only 1.2.840.10008.5.1.1.14, and an order no class has, such as 2, adds
        // nothing.
        for (int i = 0; i < classes.size(); i++) {
            SopClassInfo info = (SopClassInfo) classes.get(i);
            if (info.getSortOrder() == sortOrder) {
                list.add(info.getUid());
            }
        }
    }
}
