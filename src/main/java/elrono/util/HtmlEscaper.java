/*
 * Copies text one character at a time, so an '&' that already starts an entity such as "&amp;" is
 * escaped again, giving "&amp;amp;".
 */
package elrono.util;

/**
 * Escapes text for HTML output.
 */
public final class HtmlEscaper
{
  private HtmlEscaper()
  {
  }

  /**
   * Replaces the characters that HTML gives a meaning (&amp; &lt; &gt; &quot; ') by entities.
   * A null text becomes "".
   */
  public static String escape(String text)
  {
    if (text == null)
      return "";
    // The 16 extra characters leave room for a few entities before the builder has to grow.
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
