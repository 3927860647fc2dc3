/*
 * Holds a report template's name, target and the ReportTemplate subtemplates read from one XML
 * node. parse fills all three and replaces earlier content, and getSubtemplate looks a subtemplate
 * up by identifier afterwards.
 */
package imageviewer.structuredreport;

import java.util.ArrayList;

import elrono.util.XmlUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Template {
    private String name = "";
    private String target = "";
    private ArrayList subtemplates = new ArrayList();

    public void parse(Node element) {

        // A missing name or target value falls back to the passed default of an empty string.
        this.name = XmlUtil.getValue(element, "name", "");
        this.target = XmlUtil.getValue(element, "target", "");
        // parse subtemplates
        subtemplates.clear();
        // Without a Subtemplates child the list stays empty after the clear above, so a second
        // parse never keeps old subtemplates.
        Node subtemplatesElement = XmlUtil.findChild(element, "Subtemplates");
        if (subtemplatesElement != null) {
            NodeList children = subtemplatesElement.getChildNodes();
            for (int index = 0; index < children.getLength(); index++) {
                Node subtemplateElement = children.item(index);
                // Only children named exactly Subtemplate are loaded; whitespace text nodes and
                // other elements are skipped.
                if (subtemplateElement.getNodeName().equals("Subtemplate")) {
                    ReportTemplate rt = new ReportTemplate();
                    rt.loadFromNode(subtemplateElement);
                    subtemplates.add(rt);
                }
            }
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    /**
     * A linear scan returns the first subtemplate whose identifier equals the argument, or null
     * when none matches.
     */
    public ReportTemplate getSubtemplate(String identifier) {
        for (int index = 0; index < subtemplates.size(); index++) {
            if (((ReportTemplate)subtemplates.get(index)).getIdentifier().equals(identifier)) {
                return (ReportTemplate)subtemplates.get(index);
            }
        }
        return null;
    }
}
