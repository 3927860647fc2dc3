/*
 * Checks that VrTable gives the VR for an ordinary tag, a sequence, overlay group 6002 through its
 * repeating entry, group length elements, a private creator and an unlisted private element, which
 * falls back to UN.
 */
package elrono.dictionary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VrTableTest {
    /** Implicit VR streams take the VR from here, including the tags the dictionary lacks. */
    @Test
    public void givesVrOfStandardRepeatingLengthPrivateAndUnknownTags() {
        assertEquals("PN", VrTable.getVr("0010,0010"));
        assertEquals("SQ", VrTable.getVr("0040,A730"));
        assertEquals("OW", VrTable.getVr("6002,3000"));
        assertEquals("UL", VrTable.getVr("0004,1200"));
        assertEquals("UL", VrTable.getVr("0009,0000"));
        assertEquals("LO", VrTable.getVr("0009,0010"));
        assertEquals("UN", VrTable.getVr("0009,1010"));
        assertEquals("Patient Name", VrTable.getDisplayName("0010,0010"));
    }
}
