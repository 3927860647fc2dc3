/*
 * Builds, reads and saves DOM documents for settings and data files. Every writer ends in the
 * String form of addChild or in setAttribute. Every reader gets its text through lookup (child
 * element first) or lookupAttribute (attribute first) and hands it to a private parse helper,
 * which turns missing or unparsable text into the caller's default. Most public methods are other
 * names for these, picked by overload from the type of the value or default. No state is shared
 * between calls: each gets its own factory, builder or transformer.
 */
package elrono.util;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for the XML settings and data files.
 *
 * A value is stored as a child element whose text is the value ("&lt;Name&gt;value&lt;/Name&gt;").
 * The readers look for the first child element of that name and, when there is none, for an
 * attribute of that name, so values that a writer put into attributes read back the same way.
 * A missing or unparsable value gives the default that the caller passes.
 * Whole number arrays are written as comma separated decimals, dates as yyyyMMdd, colors as
 * their ARGB value in decimal, key strokes as "keyCode,modifiers" and binary data as Base64.
 */
public final class XmlUtil
{
  private XmlUtil()
  {
  }

  // ------------------------------------------------------------------ documents

  /**
   * A new namespace-unaware document builder. Builders are not thread safe, so each call
   * returns a new one.
   */
  public static DocumentBuilder getDocumentBuilder()
  {
    // A new factory with its default settings is made each time, so namespace handling is off and
    // no setting from one call carries into another.
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      return factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      // The checked configuration failure becomes an unchecked one, so callers need no handler.
      throw new IllegalStateException(e);
    }
  }

  /** A new empty document. */
  public static Document newDocument()
  {
    return getDocumentBuilder().newDocument();
  }

  /**
   * Writes the document to the file as indented UTF-8 XML.
   */
  public static void writeToFile(Document document, File file) throws IOException
  {
    try
    {
      // A transformer with no stylesheet copies the DOM tree to the output as it is.
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // Asks for line breaks and indentation; the indentation width is left to the transformer
      // implementation.
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // Writes to the file through a StreamResult, replacing what the file held.
      t.transform(new DOMSource(document), new StreamResult(file));
    }
    catch (TransformerException e)
    {
      // The message and cause are kept, so callers handle a single IOException type for every
      // write failure.
      throw new IOException(e.getMessage(), e);
    }
  }

  // ------------------------------------------------------------------ writers

  /**
   * Appends a child element of the given name to parent, holding value as its text (no text
   * for a null value), and returns it.
   */
  public static Element addChild(Document doc, Node parent, String name, String value)
  {
    // With doc null, the parent's owner document is used. A Document has no owner document, so
    // appending straight to a Document needs doc to be passed.
    Document owner = doc != null ? doc : parent.getOwnerDocument();
    Element e = owner.createElement(name);
    // A null value gives an empty element, which lookup reads back as "" rather than null.
    // getValue then returns "" for a String default and the default for numbers.
    if (value != null)
      e.appendChild(owner.createTextNode(value));
    // The element is appended after the existing children. Since the readers use the first child
    // of a name, writing the same name twice leaves the second one unread.
    parent.appendChild(e);
    return e;
  }

  public static Element addChild(Document doc, Node parent, String name, int value)
  {
    // The numeric and boolean forms write Java's own text, which the matching readers parse back:
    // addChild(doc, p, "Size", 12) writes "12".
    return addChild(doc, parent, name, Integer.toString(value));
  }

  public static Element addChild(Document doc, Node parent, String name, long value)
  {
    return addChild(doc, parent, name, Long.toString(value));
  }

  public static Element addChild(Document doc, Node parent, String name, boolean value)
  {
    return addChild(doc, parent, name, Boolean.toString(value));
  }

  public static Element addChild(Document doc, Node parent, String name, double value)
  {
    return addChild(doc, parent, name, Double.toString(value));
  }

  public static Element addChild(Document doc, Node parent, String name, float value)
  {
    return addChild(doc, parent, name, Float.toString(value));
  }

  public static Element addChild(Document doc, Node parent, String name, int[] values)
  {
    // {1, -2, 3} is written as "1,-2,3". An empty array gives an empty element, which readIntArray
    // reads back as an empty array.
    return addChild(doc, parent, name, values == null ? null : joinInts(values));
  }

  /** The color as its ARGB value in decimal; no text for null. */
  public static Element addChild(Document doc, Node parent, String name, Color value)
  {
    // getRGB holds alpha in the top byte, so an opaque color is negative: opaque red is written as
    // -65536 and read back by getValue with alpha kept.
    return addChild(doc, parent, name, value == null ? null : Integer.toString(value.getRGB()));
  }

  /** The font as "name,style,size"; no text for null. */
  public static Element addChild(Document doc, Node parent, String name, Font value)
  {
    // Dialog bold at 12 points becomes "Dialog,1,12". getValue splits on commas and needs exactly
    // three parts, so a font name containing a comma reads back as the default.
    return addChild(doc, parent, name,
                    value == null ? null : value.getName() + "," + value.getStyle() + "," + value.getSize());
  }

  /**
   * From here to writeString, every method is another name for addChild with the same arguments
   * and result; only the overloads offered differ.
   */
  public static Element addTextElement(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addTextElement(Document doc, Node parent, String name, int value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addTextElement(Document doc, Node parent, String name, long value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addTextElement(Document doc, Node parent, String name, boolean value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addTextElement(Document doc, Node parent, String name, double value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addElement(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addElement(Document doc, Node parent, String name, int value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addElement(Document doc, Node parent, String name, boolean value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addElement(Document doc, Node parent, String name, double value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addChildElement(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addChildElement(Document doc, Node parent, String name, int value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element addChildElement(Document doc, Node parent, String name, boolean value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element appendElement(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element appendElement(Document doc, Node parent, String name, int value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element appendElement(Document doc, Node parent, String name, long value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element appendElement(Document doc, Node parent, String name, boolean value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element appendElement(Document doc, Node parent, String name, double value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element appendTextElement(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element appendTextElement(Document doc, Node parent, String name, int value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeElement(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeElement(Document doc, Node parent, String name, int value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeElement(Document doc, Node parent, String name, long value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeElement(Document doc, Node parent, String name, boolean value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeElement(Document doc, Node parent, String name, double value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeElement(Document doc, Node parent, String name, float value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeValue(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeValue(Document doc, Node parent, String name, int value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeValue(Document doc, Node parent, String name, boolean value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeValue(Document doc, Node parent, String name, double value)
  {
    return addChild(doc, parent, name, value);
  }

  public static Element writeString(Document doc, Node parent, String name, String value)
  {
    return addChild(doc, parent, name, value);
  }

  /** Appends an (empty) group element of the given name, with the text if one is given. */
  public static Element createGroup(Document doc, Node parent, String name, String text)
  {
    // A null text gives an empty element, which callers then pass as parent to add children under
    // it.
    return addChild(doc, parent, name, text);
  }

  /** Appends a child element holding the bytes in Base64; no text for null. */
  public static Element addBinaryElement(Document doc, Node parent, String name, byte[] data)
  {
    // The basic encoder writes one unbroken line; getBytes uses the MIME decoder, which also
    // accepts wrapped text.
    return addChild(doc, parent, name, data == null ? null : Base64.getEncoder().encodeToString(data));
  }

  /** Stores the color as an attribute holding its ARGB value. */
  public static void writeColor(Element element, String name, Color color)
  {
    // Nothing is written for null, so readColor later returns its default. An existing attribute
    // of the same name is overwritten.
    if (color != null)
      element.setAttribute(name, Integer.toString(color.getRGB()));
  }

  /** Stores the key stroke as an attribute "keyCode,modifiers"; nothing for null. */
  public static void writeKeyStroke(Element element, String name, KeyStroke keyStroke)
  {
    // getModifiers gives the modifier mask, and readKeyStroke passes both numbers back to
    // KeyStroke.getKeyStroke(int, int).
    if (keyStroke != null)
      element.setAttribute(name, keyStroke.getKeyCode() + "," + keyStroke.getModifiers());
  }

  // ------------------------------------------------------------------ finding nodes

  /** The first child element of node with the given name, or null. */
  public static Element findChild(Node node, String name)
  {
    if (node == null)
      return null;
    NodeList list = node.getChildNodes();
    // Only direct children are searched, not deeper descendants, and the first match in document
    // order wins.
    for (int i = 0; i < list.getLength(); i++)
    {
      Node n = list.item(i);
      // The name must not be null. It is compared exactly, case included, with the node name,
      // which under this namespace-unaware parsing keeps any prefix.
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
        return (Element) n;
    }
    return null;
  }

  /** The text of the node ("" for null). */
  public static String getText(Node node)
  {
    if (node == null)
      return "";
    // getTextContent joins the text of all descendants, so an element holding child elements gives
    // their texts run together. A Document gives null, hence the check.
    String s = node.getTextContent();
    return s == null ? "" : s;
  }

  /**
   * The text stored under name: the text of the first child element of that name or else the
   * attribute of that name; null if there is neither.
   */
  public static String lookup(Node node, String name)
  {
    // Child element first: when both a child and an attribute carry the name, the child's text
    // wins. lookupAttribute uses the opposite order.
    Element child = findChild(node, name);
    if (child != null)
      return getText(child);
    // The attribute fallback applies only when node is an Element, so a Document passed as node
    // finds only its child.
    if (node instanceof Element && ((Element) node).hasAttribute(name))
      return ((Element) node).getAttribute(name);
    return null;
  }

  /** The value of the attribute of that name, or else of the child element; null if neither. */
  private static String lookupAttribute(Node node, String name)
  {
    // Attribute first. readColor, readKeyStroke, getIntAttribute and the attribute readers use
    // this order, matching writeColor and writeKeyStroke.
    if (node instanceof Element && ((Element) node).hasAttribute(name))
      return ((Element) node).getAttribute(name);
    Element child = findChild(node, name);
    return child != null ? getText(child) : null;
  }

  // ------------------------------------------------------------------ readers: text

  public static String getValue(Node node, String name, String def)
  {
    // An element that exists but is empty gives "", not def; only a missing value falls back.
    String s = lookup(node, name);
    return s != null ? s : def;
  }

  /**
   * getString through getStringValue are other names for getValue(Node, String, String).
   */
  public static String getString(Node node, String name, String def)
  {
    return getValue(node, name, def);
  }

  public static String readString(Node node, String name, String def)
  {
    return getValue(node, name, def);
  }

  public static String getChildText(Node node, String name, String def)
  {
    return getValue(node, name, def);
  }

  public static String getElementText(Node node, String name, String def)
  {
    return getValue(node, name, def);
  }

  public static String getStringValue(Node node, String name, String def)
  {
    return getValue(node, name, def);
  }

  public static String getAttribute(Node node, String name, String def)
  {
    // Unlike getValue, this prefers an attribute of the name over a child element.
    String s = lookupAttribute(node, name);
    return s != null ? s : def;
  }

  public static String readAttribute(Node node, String name, String def)
  {
    return getAttribute(node, name, def);
  }

  // ------------------------------------------------------------------ readers: numbers

  private static int parseInt(String s, int def)
  {
    // Null stands for a missing value; the four parse helpers share this rule and turn it into
    // def.
    if (s == null)
      return def;
    try
    {
      // Trimming lets indented text such as " 42\n" parse as 42. Text out of int range, such as
      // "3000000000", throws and gives def.
      return Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }

  private static long parseLong(String s, long def)
  {
    if (s == null)
      return def;
    try
    {
      return Long.parseLong(s.trim());
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }

  private static double parseDouble(String s, double def)
  {
    if (s == null)
      return def;
    try
    {
      // Double.parseDouble also accepts exponent forms and "NaN" or "Infinity", so these come back
      // as values, not as def.
      return Double.parseDouble(s.trim());
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }

  private static boolean parseBoolean(String s, boolean def)
  {
    if (s == null)
      return def;
    s = s.trim();
    // Only "true" or "false", in any case, are accepted; "yes", "1" or "" give def rather than
    // false.
    if (s.equalsIgnoreCase("true"))
      return true;
    if (s.equalsIgnoreCase("false"))
      return false;
    return def;
  }

  public static int getValue(Node node, String name, int def)
  {
    // The overload is picked by the type of def: getValue(node, "Size", 0) reads an int, while
    // getValue(node, "Size", 0L) reads a long.
    return parseInt(lookup(node, name), def);
  }

  public static long getValue(Node node, String name, long def)
  {
    return parseLong(lookup(node, name), def);
  }

  public static double getValue(Node node, String name, double def)
  {
    return parseDouble(lookup(node, name), def);
  }

  public static float getValue(Node node, String name, float def)
  {
    // The value is parsed as a double and narrowed. A float def widens to double and narrows back
    // without change.
    return (float) parseDouble(lookup(node, name), def);
  }

  public static boolean getValue(Node node, String name, boolean def)
  {
    return parseBoolean(lookup(node, name), def);
  }

  public static Color getValue(Node node, String name, Color def)
  {
    String s = lookup(node, name);
    if (s == null)
      return def;
    try
    {
      // Parsing as long and then casting lets both forms of a color read back alike: "4294901760"
      // and "-65536" both give opaque red, with alpha taken from the top byte.
      return new Color((int) Long.parseLong(s.trim()), true);
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }

  public static Font getValue(Node node, String name, Font def)
  {
    String s = lookup(node, name);
    if (s == null)
      return def;
    // Only the style and size are trimmed; the name part is used as written.
    String[] parts = s.split(",");
    if (parts.length != 3)
      return def;
    try
    {
      return new Font(parts[0], Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }

  /**
   * getInt through getBooleanValue are other names for the getValue overloads, chosen by the type
   * of def.
   */
  public static int getInt(Node node, String name, int def)
  {
    return getValue(node, name, def);
  }

  public static long getLong(Node node, String name, long def)
  {
    return getValue(node, name, def);
  }

  public static int readInt(Node node, String name, int def)
  {
    return getValue(node, name, def);
  }

  public static int getIntValue(Node node, String name, int def)
  {
    return getValue(node, name, def);
  }

  public static int getChildInt(Node node, String name, int def)
  {
    return getValue(node, name, def);
  }

  public static int getIntAttribute(Node node, String name, int def)
  {
    // Unlike getIntValue, this looks at the attribute before the child element.
    return parseInt(lookupAttribute(node, name), def);
  }

  public static double getDouble(Node node, String name, double def)
  {
    return getValue(node, name, def);
  }

  public static double readDouble(Node node, String name, double def)
  {
    return getValue(node, name, def);
  }

  public static float getFloat(Node node, String name, float def)
  {
    return getValue(node, name, def);
  }

  public static boolean getBoolean(Node node, String name, boolean def)
  {
    return getValue(node, name, def);
  }

  public static boolean readBoolean(Node node, String name, boolean def)
  {
    return getValue(node, name, def);
  }

  public static boolean getChildBoolean(Node node, String name, boolean def)
  {
    return getValue(node, name, def);
  }

  public static boolean getBooleanValue(Node node, String name, boolean def)
  {
    return getValue(node, name, def);
  }

  public static boolean getAttribute(Node node, String name, boolean def)
  {
    // Shares its name with the String getAttribute; the boolean def selects this overload, which
    // reads the attribute first.
    return parseBoolean(lookupAttribute(node, name), def);
  }

  public static boolean getAttributeBoolean(Node node, String name, boolean def)
  {
    return getAttribute(node, name, def);
  }

  public static boolean readBooleanAttribute(Node node, String name, boolean def)
  {
    return getAttribute(node, name, def);
  }

  // ------------------------------------------------------------------ readers: other values

  /** Comma (or blank) separated whole numbers; the default if missing or malformed. */
  public static int[] readIntArray(Node node, String name, int[] def)
  {
    String s = lookup(node, name);
    if (s == null)
      return def;
    // Separators are comma, blank, tab, CR and LF, and runs of them count as one: "1, 2,,3" gives
    // {1, 2, 3}. Empty text gives an empty array, not def.
    StringTokenizer st = new StringTokenizer(s, ", \t\r\n");
    int[] values = new int[st.countTokens()];
    try
    {
      for (int i = 0; i < values.length; i++)
        values[i] = Integer.parseInt(st.nextToken());
    }
    catch (NumberFormatException e)
    {
      // One bad token, such as the x in "1,x", makes the whole result def; no partial array is
      // returned.
      return def;
    }
    return values;
  }

  /** A date written as yyyyMMdd; the default if missing or malformed. */
  public static Date getDate(Node node, String name, Date def)
  {
    String s = lookup(node, name);
    // Blank text gives def before any parsing is tried.
    if (s == null || s.trim().isEmpty())
      return def;
    // A new format is made per call because SimpleDateFormat is not thread safe. The parsed date
    // is midnight in the default time zone.
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
    // Non-lenient parsing rejects a month or day out of range instead of rolling it over into the
    // next month.
    f.setLenient(false);
    try
    {
      return f.parse(s.trim());
    }
    catch (ParseException e)
    {
      return def;
    }
  }

  public static Color readColor(Node node, String name, Color def)
  {
    // Attribute first, to match writeColor; the text is parsed as in getValue(Node, String,
    // Color).
    String s = lookupAttribute(node, name);
    if (s == null)
      return def;
    try
    {
      return new Color((int) Long.parseLong(s.trim()), true);
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }

  public static KeyStroke readKeyStroke(Node node, String name, KeyStroke def)
  {
    String s = lookupAttribute(node, name);
    if (s == null)
      return def;
    // The first comma splits the key code from the modifiers; text without a comma gives def.
    int comma = s.indexOf(',');
    try
    {
      if (comma < 0)
        return def;
      return KeyStroke.getKeyStroke(Integer.parseInt(s.substring(0, comma).trim()),
                                    Integer.parseInt(s.substring(comma + 1).trim()));
    }
    catch (NumberFormatException e)
    {
      return def;
    }
  }

  /** Bytes stored in Base64; the default if missing or malformed. */
  public static byte[] getBytes(Node node, String name, byte[] def)
  {
    String s = lookup(node, name);
    if (s == null)
      return def;
    try
    {
      // The MIME decoder skips characters outside the Base64 alphabet, and bad padding throws
      // IllegalArgumentException, which gives def. Empty text decodes to an empty array.
      return Base64.getMimeDecoder().decode(s.trim());
    }
    catch (IllegalArgumentException e)
    {
      return def;
    }
  }

  private static String joinInts(int[] values)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0)
        sb.append(',');
      // No blanks are added, so {1, -2} becomes "1,-2", which readIntArray splits back on the
      // commas.
      sb.append(values[i]);
    }
    return sb.toString();
  }
}
