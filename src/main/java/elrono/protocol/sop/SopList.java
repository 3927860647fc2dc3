/*
 * Keeps SOP objects in insertion order and looks them up by instance UID. Duplicates are refused
 * because contains relies on SopBase.equals, which compares instance UIDs.
 */
package elrono.protocol.sop;

import java.util.ArrayList;

public class SopList {

    private ArrayList sops = new ArrayList();

    public int addSop(SopBase sop) {
        if (sop == null) {
            return -1;
        }

        if (sops.contains(sop)) {
            return -1;
        }

        sops.add(sop);
        return 0;
    }

    /**
     * Removes only the first match and returns 0 whether or not one was found.
     */
    public int removeSopByInstanceUid(String sopInstanceUid) {
        SopBase sop;
        for (int i = 0; i < sops.size(); i++) {
            sop = (SopBase)sops.get(i);
            if (sop.getSopInstanceUid().equals(sopInstanceUid)) {
                sops.remove(i);
                break;
            }
        }

        return 0;
    }

    /**
     * Returns the first SOP with that UID, or null when none matches.
     */
    public SopBase findSopByInstanceUid(String sopInstanceUid) {
        SopBase sop;

        for (int i = 0; i < sops.size(); i++) {
            sop = (SopBase)sops.get(i);
            if (sop.getSopInstanceUid().equals(sopInstanceUid)) {
                return sop;
            }
        }

        return null;
    }
}
