/*
 * Describes one dictionary attribute and tests whether a concrete tag belongs to it. Plain entries
 * match character by character, treating 'X' in their tag as a wildcard. Entries built from ranges
 * also keep numeric bounds and a group parity rule, and matches tests those instead of the masked
 * tag.
 */
package elrono.dicom;

/**
 * One entry of the data dictionary: tag "GGGG,EEEE" (repeating groups with 'X' digits), value
 * representation, value multiplicity and keyword.
 */
public class DicomAttributeEntry {
    private final String tag;
    private final String vr;
    private final String vm;
    private final String name;
    // Ranges of repeating entries: inclusive bounds, and 'e' (even groups only), 'o' (odd) or 'u'
    private int groupLow = -1;
    private int groupHigh = -1;
    private int elementLow = -1;
    private int elementHigh = -1;
    private char restriction = 'u';

    public DicomAttributeEntry(String tag, String vr, String vm, String name) {
        this.tag = tag;
        this.vr = vr;
        this.vm = vm;
        this.name = name;
    }

    /**
     * A repeating entry covering groups groupLow..groupHigh and elements elementLow..elementHigh;
     * its tag shows the varying digits as 'X'.
     */
    public DicomAttributeEntry(int groupLow, int groupHigh, int elementLow, int elementHigh,
        char restriction, String vr, String vm, String name) {
        // The tag is built from the bounds: groups 0x6000..0x60FF with element 0x3000..0x3000 give
        // "60XX,3000". The range fields are set afterwards, and groupLow >= 0 is what switches
        // matches to the numeric test.
        this(mask(groupLow, groupHigh) + "," + mask(elementLow, elementHigh), vr, vm, name);
        this.groupLow = groupLow;
        this.groupHigh = groupHigh;
        this.elementLow = elementLow;
        this.elementHigh = elementHigh;
        this.restriction = restriction;
    }

    private static String mask(int low, int high) {
        String l = String.format("%04X", low);
        String h = String.format("%04X", high);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each hex digit that differs between the bounds becomes 'X', so the mask can be wider
            // than the range: 0x5000..0x5010 gives "50XX".
            b.append((l.charAt(i) == h.charAt(i)) ? l.charAt(i) : 'X');
        }
        return b.toString();
    }

    public String getTag() {
        return tag;
    }

    public String getVr() {
        return vr;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return name;
    }

    /** True when the tag matches this entry, 'X' digits (or the ranges) matching any digit. */
    public boolean matches(String otherTag) {
        // Lengths must agree, so a range entry, whose tag has 9 characters, only takes tags shaped
        // like "GGGG,EEEE".
        if ((otherTag == null) || (otherTag.length() != tag.length())) {
            return false;
        }
        if (groupLow >= 0) {
            try {
                // The range path parses hex, so letter case does not matter here, unlike in the
                // character test below.
                int g = Integer.parseInt(otherTag.substring(0, 4), 16);
                int e = Integer.parseInt(otherTag.substring(5, 9), 16);
                // 'u' accepts any group; 'o' needs an odd group, and any other letter needs an
                // even one. For example, 'e' rejects 0x6001 because (false == true) is false.
                boolean parity = (restriction == 'u') || ((restriction == 'o') == ((g & 1) == 1));
                return parity && (g >= groupLow) && (g <= groupHigh) && (e >= elementLow)
                    && (e <= elementHigh);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);
            // Characters compare exactly, so lowercase hex in otherTag fails against uppercase
            // digits in the entry's tag.
            if ((c != 'X') && (c != otherTag.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
