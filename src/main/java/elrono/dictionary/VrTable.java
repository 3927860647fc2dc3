/*
 * Parses the tab-separated dictionary resource on first use into a map of single tags and a list
 * of tag ranges, then answers VR, name and display-name lookups from them. Every lookup goes
 * through getEntry, which calls the synchronized load first, so the resource is read only once.
 * Exact tags are tried before ranges, and ranges in resource order. getVr adds rules for tags with
 * no entry. getEntries returns a fixed list of modality terms and never touches the dictionary.
 */
package elrono.dictionary;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import elrono.dicom.DicomAttributeEntry;

/**
 * The data dictionary: value representation, multiplicity and name of each standard tag, loaded
 * once from the resource dicom.dic beside this class. Implicit VR streams take their VRs from it.
 */
public class VrTable {
    /**
     * Stays null until load has run; load sets it after repeating, so a non-null map means both
     * tables are ready.
     */
    private static Hashtable entries = null;
    private static Vector repeating = null;

    private static synchronized void load() {
        if (entries != null) {
            return;
        }
        Hashtable map = new Hashtable();
        Vector rep = new Vector();
        // A missing resource leaves both tables empty, so every lookup falls back to the rules in
        // getVr. A read or parse error is printed, ends the reading and keeps the rows read up to
        // that point.
        try (InputStream in = VrTable.class.getResourceAsStream("dicom.dic")) {
            if (in != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.startsWith("#") || (line.trim().length() == 0)) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    // Rows need at least four tab-separated fields with a parenthesised tag first;
                    // any other row is skipped.
                    if ((f.length < 4) || !f[0].startsWith("(") || !f[0].endsWith(")")) {
                        continue;
                    }
                    String tag = f[0].substring(1, f[0].length() - 1).toUpperCase();
                    String vr = dictionaryVr(f[1]);
                    // A single tag such as "0010,0010" has nine characters; anything longer is
                    // read as a range.
                    if (tag.length() == 9) {
                        DicomAttributeEntry e = new DicomAttributeEntry(tag, vr, f[3], f[2]);
                        map.put(tag, e);
                    } else {
                        // ranges "6000-60FF,0010", "0011-O-00FF,...", "...,1000-U-10FF"
                        String[] parts = tag.split(",");
                        int[] g = range(parts[0]);
                        int[] el = range(parts[1]);
                        // 'o' marks "-O-" in the group part, 'u' marks "-U-" or a group range of
                        // one group, and 'e' covers the rest: "6000-60FF,0010" spans groups 0x6000
                        // to 0x60FF and gets 'e'.
                        char restriction = parts[0].contains("-O-") ? 'o'
                            : (parts[0].contains("-U-") || (g[0] == g[1])) ? 'u' : 'e';
                        DicomAttributeEntry e = new DicomAttributeEntry(g[0], g[1], el[0], el[1],
                            restriction, vr, f[3], f[2]);
                        rep.addElement(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        repeating = rep;
        entries = map;
    }

    // "6000-60FF" or "0011-O-00FF" gives {low, high}; "0010" gives {0x10, 0x10}
    private static int[] range(String part) {
        // Taking the first and last pieces skips an O or U marker in the middle, so "0011-O-00FF"
        // gives {0x11, 0xFF}.
        String[] ends = part.split("-");
        int low = Integer.parseInt(ends[0], 16);
        int high = Integer.parseInt(ends[ends.length - 1], 16);
        return new int[] {low, high};
    }

    // Dictionary VRs that depend on the data set get their usual fixed form.
    private static String dictionaryVr(String vr) {
        switch (vr) {
            case "up": return "UL";
            case "xs": return "US";
            case "ox": case "px": case "lt": return "OW";
            case "na": return "UN";
            default: return vr;
        }
    }

    public static DicomAttributeEntry getEntry(String tag) {
        load();
        if (tag == null) {
            return null;
        }
        // Keys are stored in upper case, so after trimming, " 0010,0010 " and lower-case hex find
        // the same entry.
        String t = tag.trim().toUpperCase();
        DicomAttributeEntry e = (DicomAttributeEntry) entries.get(t);
        if (e != null) {
            return e;
        }
        for (int i = 0; i < repeating.size(); i++) {
            DicomAttributeEntry r = (DicomAttributeEntry) repeating.elementAt(i);
            if (r.matches(t)) {
                return r;
            }
        }
        return null;
    }

    /**
     * VR of a tag: group lengths are UL, private creators LO, and anything else not in the
     * dictionary "UN".
     */
    public static String getVr(String tag) {
        DicomAttributeEntry e = getEntry(tag);
        if (e != null) {
            return e.getVr();
        }
        if ((tag != null) && (tag.length() >= 9)) {
            // The tag text is read as "gggg,eeee": characters 0 to 3 are the group and 5 to 8 the
            // element.
            String elem = tag.substring(5, 9);
            if (elem.equals("0000")) {
                return "UL";
            }
            try {
                int group = Integer.parseInt(tag.substring(0, 4), 16);
                int el = Integer.parseInt(elem, 16);
                // Odd groups with elements 0x10 to 0xFF give LO: "0009,0010" gives LO, while
                // "0009,1000" falls through to UN.
                if (((group & 1) == 1) && (el >= 0x10) && (el <= 0xFF)) {
                    return "LO";
                }
            } catch (NumberFormatException ex) {
                // not a tag
            }
        }
        return "UN";
    }

    public static String getName(String tag) {
        DicomAttributeEntry e = getEntry(tag);
        return (e == null) ? "" : e.getName();
    }

    public static String getDescription(String tag) {
        return getName(tag);
    }

    /** The keyword split into words: "PatientName" gives "Patient Name". */
    public static String getDisplayName(String tag) {
        String name = getName(tag);
        if (name.length() == 0) {
            return tag;
        }
        // Breaks before a capital that follows a lower-case letter or digit, and before the last
        // capital of a run when a lower-case letter follows, so "SOPClassUID" gives "SOP Class
        // UID".
        return name.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }

    // Defined terms of Modality (0008,0060)
    private static final String[] MODALITIES = {"CR", "CT", "MR", "NM", "US", "OT", "BI", "DG",
        "ES", "LS", "PT", "RG", "TG", "XA", "RF", "RTIMAGE", "RTDOSE", "RTSTRUCT", "RTPLAN",
        "RTRECORD", "HC", "DX", "MG", "IO", "PX", "GM", "SM", "XC", "PR", "AU", "ECG", "EPS",
        "HD", "SR", "IVUS", "OP", "SMR", "OCT", "OPT", "KO", "SEG", "REG", "DOC", "OPM", "BMD",
        "PLAN"};

    /** The modality names (defined terms of 0008,0060) that settings may be keyed by. */
    public static Vector getEntries() {
        // A new Vector is built on every call, so callers can change it without touching
        // MODALITIES.
        Vector v = new Vector();
        for (int i = 0; i < MODALITIES.length; i++) {
            v.addElement(MODALITIES[i]);
        }
        return v;
    }
}
