/*
 * Describes one named view of a hanging protocol: the series grid size, two layout flags and a
 * list of per-panel hanging rules that is re-sorted on each addition. Every setter that actually
 * changes a value calls fireViewAdded on the owning protocol when one is set, and so do addRule
 * and clearRules, so listeners see edits made after setProtocol. copy, copyFrom and clone
 * duplicate the settings and rules but not the protocol link. saveToXml and loadFromXml write and
 * read the same element names.
 */
package imageviewer.hanging;

import java.util.ArrayList;
import java.util.Collections;

import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewSpec {    
    /**
     * Set only through setProtocol, which itself fires nothing; while null, changes raise no
     * notifications.
     */
    private HangingProtocol protocol = null;
    private String name = "";
    private int seriesCols = 1;
    private int seriesRows = 1;
    private boolean autoHanging = true;
    private boolean singlePanelPerSeries = false;

    /**
     * Raw list of PanelHangingRule objects, sorted after each addRule; findRule scans it by panel
     * number.
     */
    private ArrayList hangingRules = new ArrayList();
    
    public ViewSpec(String name) {
        this.name = name;
    }
        
    @Override
    public String toString() {
        return name;
    }
    
    @Override
    public boolean equals(Object otherObj) {
        // Two views are equal when the protocol name, joined by an underscore to the view name,
        // matches. A view with no protocol counts as UnknownProtocol, so an unattached view named
        // Axial equals any other unattached view named Axial.
        if (!(otherObj instanceof ViewSpec)) {
            return false;
        }
        
        if (otherObj == null) {
            return false;
        }
        
        ViewSpec other = (ViewSpec) otherObj;
        String protoName = "";
        String otherProtoName = "";
        
        if (protocol != null) {
            protoName = protocol.getName();
        }
        else {
            protoName = "UnknownProtocol";
        }
        
        protoName += "_" + name;
        
        if (other.protocol != null) {
            otherProtoName = other.protocol.getName();
        }
        else {
            otherProtoName = "UnknownProtocol";
        }
        
        otherProtoName += "_" + other.name;
        
        return protoName.equals(otherProtoName);
    }
    
    public ViewSpec copy() {
        // The copy starts without a protocol, so filling it fires no events.
        ViewSpec viewSpec = new ViewSpec(name);
        viewSpec.copyFrom(this);
        
        return viewSpec;
    }
    
    public void copyFrom(ViewSpec other) {
        // Goes through the setters, so when this view has a protocol, each changed field and each
        // rule fires its own notification.
        this.setName(other.name);
        this.setSeriesCols(other.seriesCols);
        this.setSeriesRows(other.seriesRows);
        this.setAutoHanging(other.autoHanging);
        this.setSinglePanelPerSeries(other.singlePanelPerSeries);
        
        // Existing rules are dropped first. Each rule of the other view is then created here by
        // panel number and overwritten through copyFrom.
        this.clearRules();
        
        for (int i = 0; i < other.hangingRules.size(); i++) {
            PanelHangingRule otherRule = (PanelHangingRule) other.hangingRules.get(i);
            PanelHangingRule rule = this.findRule(otherRule.getPanelNumber(), true);

            rule.copyFrom(otherRule);
        }
    }
    
    public HangingProtocol getProtocol() {
        return protocol;
    }
    
    public String getName() {
        return name;
    }
    
    public int getSeriesCols() {
        return seriesCols;
    }
    
    public int getSeriesRows() {
        return seriesRows;
    }

    public boolean isAutoHanging() {
        return autoHanging;
    }
    
    public boolean isSinglePanelPerSeries() {
        return singlePanelPerSeries;
    }
    
    /**
     * Returns the first rule with this panel number. When none exists, it returns null, or, with
     * create set, adds a new rule owned by this view and returns it.
     */
    public PanelHangingRule findRule(int panelNumber, boolean create) {
        for (int i = 0; i < hangingRules.size(); i++) {
            PanelHangingRule rule = (PanelHangingRule) hangingRules.get(i);

            if (rule.getPanelNumber() == panelNumber) {
                return rule;
            }
        }
        
        if (create) {
            PanelHangingRule rule = new PanelHangingRule(this, panelNumber);
            addRule(rule);
            
            return rule;
        }
        else {
            return null;
        }
    }
    
    public void setName(String name) {
        // Only a changed name fires an event.
        if (!StringUtil.areEqual(this.name, name)) {
            this.name = name;
            if (protocol != null) {
                protocol.fireViewAdded(this);
            }
        }
    }
    
    public void setSeriesCols(int seriesCols) {
        if (this.seriesCols != seriesCols) {        
            this.seriesCols = seriesCols;
            if (protocol != null) {
                protocol.fireViewAdded(this);
            }
        }
    }
        
    public void setSeriesRows(int seriesRows) {
        if (this.seriesRows != seriesRows) {        
            this.seriesRows = seriesRows;
            if (protocol != null) {
                protocol.fireViewAdded(this);
            }
        }
    }
    
    public void setProtocol(HangingProtocol handle) {
        protocol = handle;
    }

    public void setAutoHanging(boolean isAutoHanging) {
        if (this.autoHanging != isAutoHanging) {
            this.autoHanging = isAutoHanging;
            if (protocol != null) {
                protocol.fireViewAdded(this);
            }
        }
    }
    
    public void setSinglePanelPerSeries(boolean singlePanelPerSeries) {
        if (this.singlePanelPerSeries != singlePanelPerSeries) {
            this.singlePanelPerSeries = singlePanelPerSeries;
            if (protocol != null) {
                protocol.fireViewAdded(this);
            }
        }
    }
    
    public void addRule(PanelHangingRule seriesSpec) {
        // The rule is re-owned by this view before insertion, and the sort requires
        // PanelHangingRule to be Comparable.
        seriesSpec.setOwner(this);
        hangingRules.add(seriesSpec);
        
        Collections.sort(hangingRules);
        
        if (protocol != null) {
            protocol.fireViewAdded(this);
        }
    }
    
    public void clearRules() {
        hangingRules.clear();
        
        if (protocol != null) {
            protocol.fireViewAdded(this);
        }
    }
    
    /**
     * Writes the elements that loadFromXml reads, one HangingRuleSeries per rule.
     */
    public void saveToXml(Document doc, Element elem) {
        XmlUtil.addChild(doc, elem, "ViewName", name);
        XmlUtil.addChild(doc, elem, "SeriesCols", seriesCols);
        XmlUtil.addChild(doc, elem, "SeriesRows", seriesRows);
        XmlUtil.addChild(doc, elem, "AutoHanging", autoHanging);
        XmlUtil.addChild(doc, elem, "UseSingleSePanelPerViewSeries", singlePanelPerSeries);

        Element rulesElem = XmlUtil.addChild(doc, elem, "HangingRulesSeries", (String) null);
        // Rules are written in their sorted order, each into its own HangingRuleSeries child of
        // the container.
        for (int i = 0; i < hangingRules.size(); i++) {
            ((PanelHangingRule) hangingRules.get(i)).saveToXml(doc,
                    XmlUtil.addChild(doc, rulesElem, "HangingRuleSeries", (String) null));
        }
    }

    public void loadFromXml(Node viewSpecNode) {
        // Fields are assigned directly, so reading them fires no notifications. A missing ViewName
        // becomes an empty name, while the other reads pass the current values as defaults.
        this.name = XmlUtil.getString(viewSpecNode, "ViewName", "");
        this.seriesCols = XmlUtil.getInt(viewSpecNode, "SeriesCols", this.seriesCols);
        this.seriesRows = XmlUtil.getInt(viewSpecNode, "SeriesRows", this.seriesRows);
        this.autoHanging = XmlUtil.getBoolean(viewSpecNode, "AutoHanging", this.autoHanging);
        this.singlePanelPerSeries = XmlUtil.getBoolean(viewSpecNode, "UseSingleSePanelPerViewSeries", this.singlePanelPerSeries);

        // Rules read here are appended to any already present, and each addRule call notifies the
        // protocol if one is set.
        Node hangingRulesSeriesNode = XmlUtil.findChild(viewSpecNode, "HangingRulesSeries");
        if (hangingRulesSeriesNode != null) {
            NodeList hangingRulesSeriesNodeList = hangingRulesSeriesNode.getChildNodes();
            for (int i = 0; i < hangingRulesSeriesNodeList.getLength(); i++) {
                Node hangingRuleSeriesNode = hangingRulesSeriesNodeList.item(i);
                
                if (hangingRuleSeriesNode.getNodeName().equals("HangingRuleSeries")) {
                    // The panel number given is the child's index among all child nodes, text
                    // nodes included, before the rule's own loadFromXml runs.
                    PanelHangingRule panelRule = new PanelHangingRule(this, i);
                    panelRule.loadFromXml(hangingRuleSeriesNode);
                    
                    addRule(panelRule);
                }
            }
        }
    }
    
    @Override
    public Object clone() {
        // Returns the ViewSpec built by copy rather than a field-by-field clone.
        return copy();
    }

}
