/*
 * Holds a TM element whose setText and setTime store up to 28 characters with space padding, and
 * turns stored times into HH:mm:ss through the static format, which normalize and formatTime
 * simply repeat.
 */
package elrono.dicom;

/**
 * Element of VR TM (time "HHmmss.ffffff"), and the formatting of such times for display as
 * "HH:mm:ss".
 */
public class TimeFormatter extends DataElement {
    public TimeFormatter() {
        vr = "TM";
    }

    @Override
    public boolean setText(String text) {
        // a time range takes up to 28 characters
        return storeText(text, (byte) ' ', 28, true);
    }

    /**
     * "101530.123" gives "10:15:30", "1015" gives "10:15:00" and the old "10:15:30" stays;
     * anything else is returned trimmed as it is.
     */
    public static String format(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        int dot = t.indexOf('.');
        // Only the part before the fraction counts, and colons are dropped, so "10:15:30.5"
        // becomes "101530" and meets the same pattern as the compact form.
        String hms = ((dot >= 0) ? t.substring(0, dot) : t).replace(":", "");
        if (!hms.matches("[0-9]{2}([0-9]{2}([0-9]{2})?)?")) {
            return t;
        }
        // Missing minutes or seconds are filled with "00": "10" becomes "100000" and formats as
        // "10:00:00".
        while (hms.length() < 6) {
            hms += "00";
        }
        return hms.substring(0, 2) + ":" + hms.substring(2, 4) + ":" + hms.substring(4, 6);
    }

    public static String normalize(String time) {
        return format(time);
    }

    public boolean setTime(String time) {
        return setText(time);
    }

    public static String formatTime(String time) {
        return format(time);
    }
}
