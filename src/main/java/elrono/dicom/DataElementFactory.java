/*
 * Maps a two-letter value representation to a new element object. isValidVr checks the code
 * against a fixed list, and create picks the element class for it, calling setVr itself only where
 * one class serves several VRs.
 */
package elrono.dicom;

/**
 * Creates the element class for a value representation.
 */
public class DataElementFactory {
    /**
     * Padding every code with spaces lets the lookup below match whole codes only: "FL" is found
     * as " FL ", while a length-2 string such as "S " becomes " S  " and matches nothing.
     */
    private static final String VALID_VRS = " AE AS AT CS DA DS DT FL FD IS LO LT OB OD OF OL OV OW"
        + " PN SH SL SQ SS ST SV TM UC UI UL UN UR US UT UV ";

    public static boolean isValidVr(String vr) {
        // Null and any length other than 2 are turned away first, so a text like "AE AS", which
        // does occur in the padded list, cannot pass the substring test.
        return (vr != null) && (vr.length() == 2) && (VALID_VRS.indexOf(" " + vr + " ") >= 0);
    }

    /**
     * A new, empty element of the VR; null for a string that is no VR.
     */
    public static DataElement create(String vr) {
        // Null and unknown codes give null here rather than an element.
        if (!isValidVr(vr)) {
            return null;
        }
        DataElement el;
        // The cases that return at once skip setVr below; the classes shown here, such as
        // DecimalStringElement, set their VR in their constructor.
        switch (vr) {
            case "AE": return new AeTitleElement();
            case "AT": return new AttributeTagElement();
            case "CS": return new CodeStringElement();
            case "DA": return new DateFormatter();
            case "DS": return new DecimalStringElement();
            case "DT": return new DicomDates();
            case "FL": return new FloatElement();
            case "IS": return new IntegerStringElement();
            case "LO": return new LongStringElement();
            case "OB": return new OtherByteValue();
            case "OW": return new OtherWordElement();
            case "PN": return new PersonNameElement();
            case "SH": return new ShortStringElement();
            case "SL": return new SignedLongElement();
            case "SQ": return new SequenceElement();
            case "SS": return new DicomShortElement();
            case "ST": return new ShortTextElement();
            case "TM": return new TimeFormatter();
            case "UI": return new UidValue();
            case "UL": return new ULDataElement();
            case "UN": return new UNDataElement();
            case "US": return new UnsignedShortElement();
            case "UT": return new UnlimitedTextElement();
            // FloatElement starts as FL, and setVr below switches it to FD, OF or OD; setVr runs
            // before any value is set or read because its byte width depends on the VR.
            case "FD": case "OF": case "OD":
                el = new FloatElement();
                break;
            default:
                // AS, LT, UC, UR: text; OL, OV, SV, UV: plain bytes
                el = new DataElement();
                break;
        }
        el.setVr(vr);
        return el;
    }

    public static DataElement createElement(String vr) {
        return create(vr);
    }
}
