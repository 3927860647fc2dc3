/*
 * Stores DT text with a limit of 54 and shows date-times by handing the first eight characters to
 * DateFormatter and the rest to TimeFormatter.
 */
package elrono.dicom;

/**
 * Element of VR DT (date time "yyyyMMddHHmmss.ffffff&ZZXX"), and the formatting of such values
 * for display as "yyyy.MM.dd, HH:mm:ss".
 */
public class DicomDates extends DataElement {
    public DicomDates() {
        vr = "DT";
    }

    @Override
    public boolean setText(String text) {
        // a range of two date times takes up to 54 characters
        return storeText(text, (byte) ' ', 54, true);
    }

    public static String format(String dateTime) {
        return formatDateTime(dateTime);
    }

    /**
     * "20240131101530.5" gives "2024.01.31, 10:15:30"; a date alone gives the date part; values
     * shorter than a date are returned trimmed as they are.
     */
    public static String formatDateTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String dt = dateTime.trim();
        // indexOf gives -1 for a missing sign, so max picks whichever sign occurs, or the later
        // one if both do. The cut drops the offset, so "20240131101530+0100" shows no zone, and a
        // range "20240131-20240201" keeps only its start.
        int zone = Math.max(dt.indexOf('+'), dt.indexOf('-'));
        if (zone > 0) {
            dt = dt.substring(0, zone);
        }
        if ((dt.length() < 8) || !dt.substring(0, 8).matches("[0-9]{8}")) {
            // The original trimmed text is returned, with any zone suffix still in it.
            return dateTime.trim();
        }
        String date = DateFormatter.format(dt.substring(0, 8));
        if (dt.length() <= 8) {
            return date;
        }
        return date + ", " + TimeFormatter.format(dt.substring(8));
    }
}
