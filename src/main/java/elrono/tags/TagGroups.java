/*
 * Holds a fixed table from category name to an ordered list of DICOM tag strings. The static
 * initializer fills it once, when the class loads, and getGroup reads it afterwards. The private
 * put turns each array into a Vector and stores it under its category, and getGroup never returns
 * null.
 */
package elrono.tags;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The default tags shown for each information category, taken from the attributes of the
 * matching DICOM module (PS3.3, file meta information from PS3.10). Tags are written as
 * "gggg,eeee", the form DataSet.getElement takes.
 */
public class TagGroups
{
  /**
   * Keys are category names, compared exactly and case-sensitively; values are Vectors of tag
   * strings. Hashtable synchronizes each get and put.
   */
  private static final Hashtable groups = new Hashtable();

  static
  {
    // The array order becomes the display order. Calling put with a category that is already
    // present replaces its list.
    put("METAINFO", new String[] {"0002,0001", "0002,0002", "0002,0003", "0002,0010",
        "0002,0012", "0002,0013", "0002,0016", "0002,0100", "0002,0102"});
    put("PATIENT", new String[] {"0010,0010", "0010,0020", "0010,0021", "0010,0030",
        "0010,0032", "0010,0040", "0010,1000", "0010,1001", "0010,2160", "0010,4000"});
    put("STUDY", new String[] {"0020,000D", "0008,0020", "0008,0030", "0008,0090",
        "0020,0010", "0008,0050", "0008,1030", "0008,1048", "0008,1060", "0010,1010",
        "0010,1020", "0010,1030", "0010,21B0"});
    put("SERIES", new String[] {"0008,0060", "0020,000E", "0020,0011", "0020,0060",
        "0008,0021", "0008,0031", "0008,1050", "0018,1030", "0008,103E", "0008,1070",
        "0018,0015", "0018,5100", "0028,0108", "0028,0109"});
    put("EQUIPMENT", new String[] {"0008,0070", "0008,0080", "0008,0081", "0008,1010",
        "0008,1040", "0008,1090", "0018,1000", "0018,1020", "0018,1050", "0018,1200",
        "0018,1201", "0028,0120"});
    put("CLINICALTRIAL", new String[] {"0012,0010", "0012,0020", "0012,0021", "0012,0030",
        "0012,0031", "0012,0040", "0012,0042", "0012,0050", "0012,0060", "0012,0062",
        "0012,0063", "0012,0071", "0012,0072"});
    put("GENERALIMAGE", new String[] {"0020,0013", "0020,0020", "0008,0023", "0008,0033",
        "0008,0008", "0020,0012", "0008,0022", "0008,0032", "0020,4000", "0028,0300",
        "0028,2110", "0028,2112", "0028,2114"});
    put("IMAGEPLANE", new String[] {"0028,0030", "0020,0037", "0020,0032", "0018,0050",
        "0020,1041"});
    put("IMAGEPIXEL", new String[] {"0028,0002", "0028,0004", "0028,0010", "0028,0011",
        "0028,0100", "0028,0101", "0028,0102", "0028,0103", "0028,0006", "0028,0034",
        "0028,0106", "0028,0107"});
  }

  private static void put(String category, String[] tags)
  {
    Vector list = new Vector();
    for (int i = 0; i < tags.length; i++)
      list.addElement(tags[i]);
    groups.put(category, list);
  }

  /**
   * Returns the tags of a category in display order; an unknown category gives an empty list.
   */
  public static Vector getGroup(String category)
  {
    Vector list = (Vector) groups.get(category);
    // The stored Vector itself is returned, not a copy, so a caller that changes it changes the
    // group for every later caller. An unknown category gets a new empty Vector each time.
    return (list == null) ? new Vector() : list;
  }
}
