/*
 * Keeps an ordered list of HangingProtocols with unique names and exposes it as a two-column Swing
 * table of row number and protocol name. Each list change schedules fireTableDataChanged through
 * TableRefreshTask2 and GUIUtil.runOnEventThread, then calls every ChangeListener2 directly on the
 * calling thread. findMatches and findMatchesByFilter return, in table order, the protocols whose
 * matches accepts a dataset or a study. The XML methods round-trip a version number plus each
 * protocol.
 */
package imageviewer.hanging;

import imageviewer.settings.ClientSettings;
import imageviewer.utility.GUIUtil;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import elrono.dataset.DataSet;
import elrono.model.Study;
import elrono.util.XmlUtil;
import elrono.resources.ServiceLocator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HangingProtocolTableModel extends AbstractTableModel implements Cloneable {
    /**
     * Stays -1.0 unless loadFromXml reads a HangingProtocolsVersion attribute; saveToXml writes it
     * back unchanged.
     */
    private double version = -1.0;
    private Vector protocols = new Vector();
    private final ArrayList listeners = new ArrayList();
    
    public void loadDefaults() {
        // The defaults are placed on the first main-window device index, or on 0 when none is
        // configured. Because addProtocol skips names already present, a second call adds only
        // protocols whose names are missing.
        ClientSettings cs = ClientSettings.getInstance();
        int[] dis = cs.getMainWinDevIndexes();
        int startDevIndex = 0;
        
        if (dis != null && dis.length > 0) {
            startDevIndex = dis[0];
        }

        addProtocol(HangingProtocol.createMrProtocol(startDevIndex));
        addProtocol(HangingProtocol.createCtProtocol(startDevIndex));
        addProtocol(HangingProtocol.createUsProtocol(startDevIndex));
        addProtocol(HangingProtocol.createCrProtocol(startDevIndex));
        addProtocol(HangingProtocol.createMgProtocol(startDevIndex));
    }

    public HangingProtocolTableModel() {
        
    }
    
    public HangingProtocolTableModel copy() {
        HangingProtocolTableModel hpt = new HangingProtocolTableModel();
        hpt.copyFrom(this);
        
        return hpt;
    }
    
    public void copyFrom(HangingProtocolTableModel other) {
        // A null source leaves this model untouched. Otherwise each copied protocol goes through
        // addProtocol, so N protocols cause N+1 refresh requests and listener rounds, counting the
        // clear.
        if (other != null) {
            clear();
            
            for (int i = 0; i < other.protocolCount(); i++) {
                addProtocol(other.getProtocol(i).copy());
            }            
        }
    }
    
    public void notifyListeners() {
        // Listeners run in registration order while the list's lock is held, on whichever thread
        // changed the model.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ChangeListener2) listeners.get(i)).onChanged();
            }
        }        
    }
    
    public void scheduleTableRefresh() {
        // The table event is raised from a TableRefreshTask2 handed to GUIUtil.runOnEventThread
        // instead of being fired here on the calling thread.
        GUIUtil.runOnEventThread(new TableRefreshTask2(this), false); 
    }
    
    public void addProtocol(HangingProtocol hp) {
        /* protocol met dezelfde naam niet nogmaals opnemen: */
        HangingProtocol other = getProtocolByName(hp.getName());
        // A protocol whose name is already present is dropped without a refresh or listener call.
        // Names compare by exact, case-sensitive equals in getProtocolByName.
        if (other != null) {
            return;
        }
        
        protocols.addElement(hp);
        
        scheduleTableRefresh();
        notifyListeners();
    }
    
    public int protocolCount() {
        return protocols.size();
    }
    
    public HangingProtocol getProtocol(int which) {
        HangingProtocol rv = null;
        
        // An index at or past the end gives null; a negative index still makes Vector.elementAt
        // throw.
        if (which >= protocols.size())
            return null;
        
        rv = (HangingProtocol) protocols.elementAt(which);
        
        return rv;
    }
    
    public HangingProtocol getProtocolByName(String name) {
        for (int i = 0; i < protocols.size(); i++) {
            HangingProtocol hp = (HangingProtocol) protocols.elementAt(i);
            if (hp.getName().equals(name))
                return hp;
        }
        
        return null;
    }
    
    public void clear() {
        protocols.removeAllElements();
        
        scheduleTableRefresh();
        notifyListeners();
    }
    
    public void removeProtocol(int which) {
        // An index past the end removes nothing, yet the refresh and listener calls still happen.
        if (which < protocols.size())
            protocols.removeElementAt(which);
            
        scheduleTableRefresh();
        notifyListeners();
    }
    
    public void setProtocol(HangingProtocol hp, int which) {
        // Unlike addProtocol there is no duplicate-name check, and which must be an existing row
        // or Vector.setElementAt throws.
        protocols.setElementAt(hp, which);
        
        scheduleTableRefresh();
        notifyListeners();
    }
    
    public ArrayList findMatches(DataSet firstPatSet) {
        ArrayList rv = new ArrayList();
        
        for (int i = 0; i < protocols.size(); i++) {
            HangingProtocol hp = (HangingProtocol) protocols.elementAt(i);
            // The result keeps table order. An empty list, never null, means no protocol matched.
            if (hp.matches(firstPatSet)) {
                rv.add(hp);
            }            
        }
        
        return rv;
    }
    
    public ArrayList findMatchesByFilter(Study pat) {
        ArrayList rv = new ArrayList();
        
        for (int i = 0; i < protocols.size(); i++) {
            HangingProtocol hp = (HangingProtocol) protocols.elementAt(i);
            if (hp.matches(pat)) {
                rv.add(hp);
            }            
        }
        
        return rv;
    }
    
    @Override
    public int getColumnCount() {return 2;}
    
    @Override
    public int getRowCount() {return protocolCount();}
    
    @Override
    public String getColumnName(int colindex) {
        if (colindex == 0)
            return ServiceLocator.getResources().getString("hangingProtocolsFrame.rules.ruleNumberCaption");
        else if (colindex == 1)
            return ServiceLocator.getResources().getString("hangingProtocolsFrame.rules.ruleNameCaption");
        else
            return "";
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        HangingProtocol hp = (HangingProtocol) protocols.elementAt(row);
        if (hp == null)
            return null;
        
        if (col == 0)
            return "" + (row + 1);
        else if (col == 1)
            return hp.getName();
        else
            return null;
    }  
    
    /**
     * Writes the version attribute and one HangingProtocol child per protocol, in table order,
     * as loadFromXml reads them.
     */
    public void saveToXml(Document doc, Element elem) {
        elem.setAttribute("HangingProtocolsVersion", "" + version);
        for (int i = 0; i < protocols.size(); i++) {
            HangingProtocol hp = (HangingProtocol) protocols.elementAt(i);
            hp.saveToXml(doc, XmlUtil.addChild(doc, elem, "HangingProtocol", (String) null));
        }
    }

    public void loadFromXml(Node node) {
        // The version is read before the list is cleared, and a missing attribute keeps the
        // current value. Protocols go through addProtocol, so a later protocol with a name already
        // loaded is dropped.
        version = XmlUtil.getDouble(node, 
            "HangingProtocolsVersion", version);        
        
        clear();
        
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node child = nl.item(i);
            if (child.getNodeName().equals("HangingProtocol")) {
                HangingProtocol hp = new HangingProtocol();
                hp.loadFromXml(child);
                addProtocol(hp);
            }
        }
    }
    
    @Override
    public Object clone() {
        // Returns a copy built through copyFrom rather than Object.clone, so listeners are not
        // carried over.
        return copy();
    }
}
