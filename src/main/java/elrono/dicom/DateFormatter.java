/*
 * Stores DA text through storeText with a limit of 18 and turns eight-digit dates, with or without
 * separators, into the dotted "yyyy.MM.dd" form; the other static helpers all route to format.
 */
package elrono.dicom;

/**
 * Element of VR DA (date "yyyyMMdd"), and the formatting of such dates for display as
 * "yyyy.MM.dd", a form that still sorts in date order.
 */
public class DateFormatter extends DataElement {
    public DateFormatter() {
        vr = "DA";
    }

    @Override
    public boolean setText(String text) {
        // a date range "yyyyMMdd-yyyyMMdd" takes 17 characters
        return storeText(text, (byte) ' ', 18, true);
    }

    /**
     * "20240131" (or the old "2024.01.31" and "2024-01-31") gives "2024.01.31"; anything else is
     * returned trimmed as it is.
     */
    public static String format(String date) {
        if (date == null) {
            return "";
        }
        String d = date.trim();
        // Dots and dashes are dropped before the digit test, and the trimmed text must be 8
        // characters long (no separators) or 10 (two separators): "2024-01-31" passes, while
        // "2024/01/31" keeps its slashes, fails the pattern and comes back unchanged.
        String digits = d.replace(".", "").replace("-", "");
        if ((digits.length() == 8) && digits.matches("[0-9]{8}")
            && ((d.length() == 8) || (d.length() == 10))) {
            return digits.substring(0, 4) + "." + digits.substring(4, 6) + "." + digits.substring(6, 8);
        }
        return d;
    }

    public static String normalize(String date) {
        return format(date);
    }

    public boolean setDate(String date) {
        return setText(date);
    }

    public static String formatDate(String date) {
        return format(date);
    }
}
