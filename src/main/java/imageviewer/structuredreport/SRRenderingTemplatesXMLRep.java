/*
 * Fetches an XML document from a URL, parses it into a DOM and builds one Template per
 * SRRenderingTemplate child of the single SRRenderingTemplates element. For http and https the
 * download carries the session's authentication token, client session id and username as
 * properties; any other protocol is read directly. load must succeed before the lookups return
 * anything; they scan the list in document order by name, by name and target, or by index, and
 * return null when nothing matches.
 */
package imageviewer.structuredreport;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import imageviewer.settings.ViewerSession;
import elrono.util.XmlUtil;
import elrono.net.Strings;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML representation of the SRRenderingTemplate.xml
 */
public class SRRenderingTemplatesXMLRep
{
    private URL url;

    /**
     * Holds only Template objects, filled by load in document order; it is a raw list, so every
     * lookup casts what it reads back.
     */
    private ArrayList templates = new ArrayList();

    public SRRenderingTemplatesXMLRep (URL url)
    {
        this.url = url;
    }

    /**
     * Loads the xml and parses the xml document <p>
     *
     */
    public boolean load ()
    {
        try
        {
            byte[] b1;
            // If http, then use properties with session information
            if (url.getProtocol().equalsIgnoreCase("http") ||
                url.getProtocol().equalsIgnoreCase("https"))
            {
                // Properties rejects null values, so a missing token, id or username throws here,
                // and the catch below turns that into a false return.
                Properties props = new Properties();
                props.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
                props.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
                props.setProperty("Username", ViewerSession.getInstance().getSessionInfo().getUsername());
                b1 = Strings.downloadBytes(url.toString(), props);
            }
            else
                b1 = Strings.readBytes(url.toString());

            ByteArrayInputStream bis = new ByteArrayInputStream(b1);
            Document document = XmlUtil.getDocumentBuilder().parse (bis);
            NodeList templatesList = document.getElementsByTagName("SRRenderingTemplates");
            // Zero or several root elements reject the whole document; because the clear comes
            // after this check, templates from an earlier successful load are kept.
            if (templatesList.getLength() != 1)
                return false;
            Node srTemplatesNode = templatesList.item(0);

            // create all templates
            templates.clear();
            NodeList list = srTemplatesNode.getChildNodes();
            // Only direct children named exactly SRRenderingTemplate are turned into templates;
            // text nodes and other elements are skipped.
            for (int i = 0; i<list.getLength(); i++)
            {
                Node item = list.item(i);
                if (item.getNodeName().equals("SRRenderingTemplate"))
                {
                    Template template = new Template();
                    template.parse (item);
                    templates.add(template);
                }
            }

            bis.close();
        }
        catch (Exception ex)
        {
            // Network, parse and template errors all end here; if a template failed after the
            // clear, the list keeps the templates added before it.
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Searches for a template by name
     */
    public Template findTemplate (String name)
    {
        // Returns the first template in document order whose name equals the argument, so a later
        // duplicate name is never reached.
        for (int i = 0; i<templates.size(); i++)
            if (((Template)templates.get(i)).getName().equals (name))
                return (Template)templates.get(i);

        return null;
    }

    /**
     * Searches for a template by name and target
     */
    public Template findTemplate (String name, String target)
    {
        // Both name and target must match; for example, two templates sharing a name but with
        // different targets are told apart here, while the name-only lookup would always return
        // the first.
        for (int i = 0; i<templates.size(); i++)
            if (((Template)templates.get(i)).getName().equals (name) &&
                ((Template)templates.get(i)).getTarget().equals (target))
                return (Template)templates.get(i);

        return null;
    }

    /**
     * Returns the number of templates
     */
    public int getTemplateCount ()
    {
        return templates.size();
    }

    /**
     * Returns the template at given position
     */
    public Template getTemplateAt (int i)
    {
        // A negative index or one at or past the count gives null instead of an exception.
        if (i<templates.size() && i>=0)
            return (Template)templates.get(i);
        else
            return null;
    }

    /**
     * Loads the templates and prints the root subtemplates of the default template
     */
    public static void main (String[] args)
    {
        try
        {
            SRRenderingTemplatesXMLRep tl = new SRRenderingTemplatesXMLRep(
                                        new URL ("http://server.example:8080/Viewer/XML/SRRenderingTemplate.xml"));
            tl.load();
            // load's result is ignored; if it failed, the list is empty, this returns null and
            // nothing is printed.
            Template t = tl.findTemplate ("Default SR rendering template");
            if (t != null)
            {
                ReportTemplate temp1 = t.getSubtemplate ("root");
                ReportTemplate temp2 = t.getSubtemplate ("rootNL");
                System.out.println ("rootTemplate:");
                System.out.println (temp1.getText());
                System.out.println ("rootTemplateNL:");
                System.out.println (temp2.getText());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
