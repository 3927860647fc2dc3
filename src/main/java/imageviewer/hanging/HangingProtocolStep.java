/*
 * Holds one step of a hanging protocol: for each of five study slots, an array of screen device
 * indexes and a parallel list of ScreenLayout views, plus an ordered list of ActionReference
 * objects that finishSpec performs. addView keeps the two per-slot structures in step by appending
 * a view's device index to its slot when that index is missing. The name and prior-count setters
 * call weakly held ViewListeners, and only when the value really changes. Action edits instead
 * call the owning HangingProtocol's fireStepAdded. copyFrom deep-copies views and actions through
 * their copy methods, and saveToXml and loadFromXml round-trip the same data.
 */
package imageviewer.hanging;

import imageviewer.utility.GUIUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HangingProtocolStep:
 * - bevat per studie de schermindexen en de views per scherm
 * - bevat de geassocieerde acties
 */


public class HangingProtocolStep {
    /**
     * Owning protocol, null until setOwner. addView passes it to each view as parent, loadFromXml
     * gives it to new views, action edits notify it, and toString prefixes its name.
     */
    private  HangingProtocol protocol = null;
    
    private String stepName = "Step 1";
    
    private int condNumPriorsMatchType = -1;
    private int condNumPriors = 0;
    
    /**
     * Indexed by study slot, always five entries. A null or empty array marks the slot unused, and
     * getViews then returns null even if views remain in the parallel list.
     */
    private int[][] screenIndexes = null;

    /**
     * Parallel to screenIndexes. Every list is created in the constructor and is only ever
     * cleared, never replaced, so the lists are never null.
     */
    private ArrayList[] viewsByScreen = null;
    
    /**
     * ActionReference objects in the order finishSpec performs them. The field is package-private,
     * so same-package code can edit it without the fireStepAdded calls the action methods make.
     */
    ArrayList actions = new ArrayList();
    
    /** voor view updates: */
    private final ArrayList listeners = new ArrayList();
    
    public HangingProtocolStep() {
        screenIndexes = new int[5][]; /* null geeft aan dat 't scherm niet gebruikt wordt */
        
        // Slot 0 starts hung on device index 0, and slots 1 to 4 start with empty arrays, which
        // getViews treats as unused.
        for (int i = 0; i < screenIndexes.length; i++) {
            if (i == 0)
                screenIndexes[i] = new int[]{0};
            else
                screenIndexes[i] = new int[0];
        }
        
        viewsByScreen = new ArrayList[5];
        for (int i = 0; i < viewsByScreen.length; i++) {
            viewsByScreen[i] = new ArrayList();
        }        
    }

    public HangingProtocolStep(String t) {
        // The default constructor runs first so the slot arrays and view lists exist. The name is
        // then assigned directly, without notifying listeners.
        this();
        this.stepName = t;
    }

    public HangingProtocolStep copy() {
        // The copy has no owner and no listeners. Because addView passes the owner as parent, the
        // views copyFrom adds get a null parent, and a later setOwner does not change that.
        HangingProtocolStep copy = new HangingProtocolStep();
        copy.copyFrom(this);
        
        return copy;
    }
    
    public void copyFrom(HangingProtocolStep other) {
        // Going through the setters means each field that differs notifies this step's listeners
        // once.
        setStepName(other.stepName);
        setCondNumPriorsMatchType(other.condNumPriorsMatchType);
        setCondNumPriors(other.condNumPriors);
        
        for (int i = 0; i < other.screenIndexes.length; i++) {
            if (other.screenIndexes[i] != null) {
                // An array of the same length is reused and only differing entries are written;
                // otherwise a fresh array is allocated. Either way the two steps never share an
                // index array.
                if (screenIndexes[i].length != other.screenIndexes[i].length)
                    screenIndexes[i] = new int[other.screenIndexes[i].length];
                
                for (int j = 0; j < screenIndexes[i].length; j++) {
                    if (screenIndexes[i][j] != other.screenIndexes[i][j])
                        screenIndexes[i][j] = other.screenIndexes[i][j];                    
                }
            } else {
                screenIndexes[i] = null;
            }
            
            // Views are replaced with copies. addView appends a view's device index only when the
            // index array just copied lacks it.
            clearViews(i);
            for (int j = 0; j < other.viewsByScreen[i].size(); j++) {
                ScreenLayout sl = (ScreenLayout) other.viewsByScreen[i].get(j);
                addView(i, sl.copy());
            }
        }
        
        // With an owner set, clearActions fires fireStepAdded once if any actions existed, and
        // addAction fires it once per copied action.
        clearActions();
        for (int i = 0; i < other.actions.size(); i++) {
            addAction(((ActionReference) other.actions.get(i)).copy());
        }
    }
    
    public void notifyListeners() {
        // Callbacks run on a snapshot taken under the lock, so they run without holding it and may
        // register further listeners. The null check covers the case where no listener is still
        // alive.
        ArrayList li = snapshotListeners();
        for (int i = 0; li != null && i < li.size(); i++) {
            ViewListener vl = (ViewListener) li.get(i);
            vl.onViewChanged(this);            
        }
    }
    
    /* WeakReference: listeners worden niet door deze stap in leven gehouden */
    
    public void addListener(ViewListener vl) {
        // Only a weak reference is kept, so the caller must hold its own strong reference or the
        // listener can be collected and quietly dropped. The same listener added twice is called
        // twice.
        synchronized (listeners) {
            listeners.add(new WeakReference(vl));
        }
    }
    
    /**
     * Returns null, not an empty list, when no listener is still reachable. As it walks the list
     * it removes references whose listener was collected.
     */
    protected ArrayList snapshotListeners() {
        ArrayList rv = null;
        
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    WeakReference wr = (WeakReference) it.next();
                    ViewListener vl = (ViewListener) wr.get();
                    
                    if (vl != null) {
                        if (rv == null)
                            rv = new ArrayList();
                        
                        rv.add(vl);
                    } else
                        it.remove();
                }
            }
            
        }
        
        return rv;
    }    
    
    
    /* *********************** getters *********************** */
    public int getCondNumPriorsMatchType() {
        return condNumPriorsMatchType;
    }

    public int getCondNumPriors() {
        return condNumPriors;
    }

    public int[] getScreenIndexes(int whichScreen) {
        // Returns the internal array itself, so writes into it change this step directly,
        // bypassing listeners and view handling.
        return screenIndexes[whichScreen];
    }

    public ArrayList getViews(int whichScreen) {
        // A slot with a null or empty index array reports no views, even if its list still holds
        // some. Otherwise the live list is returned, not a copy.
        if (screenIndexes[whichScreen] == null || 
                screenIndexes[whichScreen].length == 0)
            return null;
        
        return viewsByScreen[whichScreen];
    }
    
    public ScreenLayout getView(int whichScreen, int screenDevIndex) {
        ScreenLayout rv = null;
        
        // A device index not listed for the slot yields null before the views are searched.
        // Otherwise the first view with that device index wins: with indexes {0, 1}, a request for
        // 1 returns the first layout whose getScreenDevIndex is 1, or null if none has it.
        if (!this.hasScreenIndex(whichScreen, screenDevIndex)) {
            return null;
        }
        
        for (int i = 0; i < viewsByScreen[whichScreen].size(); i++) {
            if ((((ScreenLayout) viewsByScreen[whichScreen].get(i))).getScreenDevIndex() == screenDevIndex) {
                return (((ScreenLayout) viewsByScreen[whichScreen].get(i)));
            }            
        }
        
        return rv;
    }
    
    public String getStepName() {
        return stepName;
    }
    
    @Override
    public String toString() {
        // Without an owner the result is just the step name, e.g. Step 1. With an owner it is the
        // protocol name, an arrow, then the step name.
        String rv = "";
        
        if (protocol != null)
            rv = protocol.getName() + " -> ";
        
        return rv + getStepName();
    }    

    public HangingProtocol getOwner() {
        return protocol;
    }
    
    /* *********************** setters *********************** */
    public void setCondNumPriorsMatchType(int condNumPriorsMatchType) {
        // Listeners hear only real changes; setting the current value again does nothing.
        if (this.condNumPriorsMatchType  != condNumPriorsMatchType) {
            this.condNumPriorsMatchType = condNumPriorsMatchType;
            notifyListeners();
        }
    }

    public void setCondNumPriors(int condNumPriors) {
        if (this.condNumPriors != condNumPriors) {
            this.condNumPriors = condNumPriors;
            notifyListeners();
        }
    }

    public void setScreenIndexes(int whichScreen, int[] newScreenIndexes) {
        // Stores the caller's array without copying and notifies no listener. A null or empty
        // array also drops the slot's views. A shorter non-empty array leaves views for dropped
        // indexes in place, where getView no longer finds them.
        this.screenIndexes[whichScreen] = newScreenIndexes;
        if (newScreenIndexes == null || newScreenIndexes.length == 0)
            clearViews(whichScreen);
    }
    
    /*
     * Retourneert of screenIndex in lijst zit voor whichScreen
     */
    public boolean hasScreenIndex(int whichScreen, int screenIndex) {
        // A slot number past the array gives false instead of an index error. Otherwise this is a
        // linear scan of the slot's indexes.
        if (whichScreen >= screenIndexes.length)
            return false;
        
        for (int i = 0; i < screenIndexes[whichScreen].length; i++) {
            if (screenIndexes[whichScreen][i] == screenIndex)
                return true;
        }
        
        return false;
    }
    
    public void addScreenIndex(int whichScreen, int screenIndex) {
        // Out-of-range slots are ignored. The array grows by one with the new index last, e.g. {0}
        // plus 2 gives {0, 2}. No duplicate check is made here; addView does that before calling.
        if (whichScreen >= screenIndexes.length)
            return;
                
        int[] copy = this.screenIndexes[whichScreen];
        this.screenIndexes[whichScreen] = new int[copy.length + 1];
        
        for (int i = 0; i < copy.length; i++) {
            this.screenIndexes[whichScreen][i] = copy[i];                    
        }

        this.screenIndexes[whichScreen][copy.length] = screenIndex;
    }
    
    public void addView(int whichScreen, ScreenLayout sl) {
        // The view is reparented to this step's owner before it is stored, so a null owner leaves
        // it with a null parent.
        sl.setParent(this.protocol);
        viewsByScreen[whichScreen].add(sl);
        
        /* als screenIndex nog niet in lijst zat, toevoegen aan lijst: */
        if (!this.hasScreenIndex(whichScreen, sl.getScreenDevIndex()))
            this.addScreenIndex(whichScreen, sl.getScreenDevIndex());
    }
    
    public void clearViews(int whichScreen) {
        // Only the views are removed; the slot's screen indexes are kept.
        this.viewsByScreen[whichScreen].clear();
    }

    public void setOwner(HangingProtocol hp) {
        // Views already in the lists keep their previous parent; only views added afterwards get
        // this owner.
        this.protocol = hp;
    }
    
    public void setStepName(String stepName) {
        // The comparison goes through StringUtil.areEqual, and listeners are told only when the
        // name differs.
        if (!StringUtil.areEqual(this.stepName, stepName)) {
            this.stepName = stepName;
            this.notifyListeners();
        }
    }
    
    public void replaceViewAttribute(String oldName, String newName) {
        // Renames the hanging view name on every view, in all slots, whose name equals oldName
        // exactly. No listener or owner is notified.
        for (int i = 0; i < viewsByScreen.length; i++) {
            for (int j = 0; viewsByScreen[i] != null && j < viewsByScreen[i].size(); j++) {
                ScreenLayout curSl = (ScreenLayout) viewsByScreen[i].get(j);

                if (curSl.getHangingViewName().equals(oldName))
                    curSl.setHangingViewName(newName);
            }
        }
    }
    
    /* ************** acties ********************************** */   
    public void clearActions() {
        // The owner is notified through fireStepAdded only when something was actually removed.
        // Every action edit in this section uses that same call.
        if (!actions.isEmpty()) {
            actions.clear();
            
            if (protocol != null)
                this.protocol.fireStepAdded(this);
        }
    }
    
    public int getActionCount() {
        return actions.size();
    }

    public ActionReference getAction(int which) {
        // An index at or past the end gives null; a negative index still makes ArrayList.get
        // throw.
        if (which < actions.size())
            return ((ActionReference) actions.get(which));
        
        return null;
    }

    /** Neemt ref op */
    public void addAction(ActionReference ar) {
        actions.add(ar);

        if (protocol != null)
            this.protocol.fireStepAdded(this);
    }

    /** Neemt ref op */
    public void setAction(ActionReference ar, int which) {
        // Unlike getAction and removeAction there is no range check, so which must name an
        // existing entry or ArrayList.set throws.
        actions.set(which, ar);
        
        if (protocol != null)
            this.protocol.fireStepAdded(this);
    }

    public void removeAction(int which) {
        // An index past the end is ignored without notifying the owner. Removing an action shifts
        // later actions down by one.
        if (which < actions.size()) {
            actions.remove(which);

            if (protocol != null)
                this.protocol.fireStepAdded(this);
        }
    }
    
    /**
     * Runs the step's associated actions once the step has been hung. Actions run in list order;
     * an exception from one action stops the rest.
     */
    public void finishSpec() {
        for (ActionReference ar : (ArrayList<ActionReference>) actions) {            
            ar.perform();
        }
    }
    
    public AbstractTableModel createTableModel() {
        return new ActionTableModel(this);
    }
    
    /* ************** serialisatie  ********************************** */   
    /**
     * Writes the elements that loadFromXml reads: one RuleForStudy per study slot, with its screen
     * indexes marked SortedByX, then the associated actions.
     */
    public void saveToXml(Document doc, Element elem) {
        XmlUtil.addChild(doc, elem, "StepName", stepName);
        XmlUtil.addChild(doc, elem, "CondNumPriorsMatchType", condNumPriorsMatchType);
        XmlUtil.addChild(doc, elem, "CondNumPriors", condNumPriors);

        Element rulesElem = XmlUtil.addChild(doc, elem, "RulesForStudies", (String) null);
        // All five slots are written, even unused ones. A null slot writes no index element, so on
        // reload that slot keeps the indexes the step already had, e.g. {0} for slot 0 of a new
        // step.
        for (int i = 0; i < screenIndexes.length; i++) {
            Element rule = XmlUtil.addChild(doc, rulesElem, "RuleForStudy", (String) null);
            rule.setAttribute("WhichStudy", "" + i);
            if (screenIndexes[i] != null) {
                Element indexElem = XmlUtil.addChild(doc, rule, "HangOnScreensDevIndexes", screenIndexes[i]);
                // loadFromXml skips GUIUtil.resolveScreenIndex for indexes marked this way. An
                // index element without the mark has each entry passed through that method.
                indexElem.setAttribute("SortedByX", "true");
            }
            Element viewsElem = XmlUtil.addChild(doc, rule, "HangViewsOnScreen", (String) null);
            for (int j = 0; j < viewsByScreen[i].size(); j++) {
                ((ScreenLayout) viewsByScreen[i].get(j)).saveTo(doc,
                        XmlUtil.addChild(doc, viewsElem, "HangViewOnScreen", (String) null));
            }
        }

        Element actElem = XmlUtil.addChild(doc, elem, "AssociatedActions", (String) null);
        for (int i = 0; i < actions.size(); i++) {
            ((ActionReference) actions.get(i)).saveToXml(doc,
                    XmlUtil.addChild(doc, actElem, "AssociatedAction", (String) null));
        }
    }

    public void loadFromXml(Node node) {
        // Fields are assigned directly here, so no listener is notified while loading.
        this.stepName = XmlUtil.getString(node, "StepName", "");

        this.condNumPriorsMatchType = XmlUtil.getInt(node, "CondNumPriorsMatchType", -1);
        // A missing CondNumPriors keeps the current count. A missing match type resets to -1, and
        // a missing name becomes empty.
        this.condNumPriors = XmlUtil.getInt(node, "CondNumPriors", condNumPriors);

        Node child = XmlUtil.findChild(node, "RulesForStudies");
        if (child != null) {
            NodeList nl = child.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node rule = nl.item(i);
                if (rule.getNodeName().equals("RuleForStudy")) {
                    // A rule without WhichStudy reads as -1 and is skipped. A value of five or
                    // more makes the slot array access throw.
                    int whichStudy = XmlUtil.getIntAttribute(rule, "WhichStudy", -1);
                    if (whichStudy >= 0) {
                        int[] curScreenIndexes = XmlUtil.readIntArray(rule,  "HangOnScreensDevIndexes", 
                                (int[]) null);
                        
                        Node indexNode = 
                                XmlUtil.findChild(rule,  "HangOnScreensDevIndexes");
                        // Entries are resolved only when the index element exists and lacks a true
                        // SortedByX. Every index element saveToXml writes carries that mark.
                        if (indexNode != null) {
                            boolean sortedByX = 
                               XmlUtil.getBoolean(indexNode, "SortedByX", false);
                            if (!sortedByX) {
                                for (int j = 0; j < curScreenIndexes.length; j++) {
                                    curScreenIndexes[j] = 
                                            GUIUtil.resolveScreenIndex(curScreenIndexes[j]);
                                }
                            }
                        }
                        
                        // With no index element, the slot keeps its current indexes instead of
                        // being cleared.
                        if (curScreenIndexes != null)
                            this.setScreenIndexes(whichStudy, curScreenIndexes);
                        
                        this.clearViews(whichStudy); /* beginwaarden wissen */
                        
                        Node vonSNodeAttrs = 
                                XmlUtil.findChild(rule, "HangViewsOnScreen");
                        if (vonSNodeAttrs != null) {
                            NodeList rls = vonSNodeAttrs.getChildNodes();
                            
                            for (int j = 0; j < rls.getLength(); j++) {
                                Node viewRuleNode = rls.item(j);
                                if (viewRuleNode.getNodeName().equals("HangViewOnScreen")) {
                                    // Each view is built against this step's owner and then added
                                    // through addView. addView appends the view's device index to
                                    // the slot if HangOnScreensDevIndexes did not list it.
                                    ScreenLayout sl = new ScreenLayout(this.protocol);
                                    sl.loadFrom(viewRuleNode);
                                    this.addView(whichStudy, sl); /* cq: in lijst opnemen */
                                }
                            }
                        }
                    }
                }
            }
        }
  
        /* acties: */
        actions.clear();
        // The list is emptied and refilled directly, so unlike clearActions and addAction, loading
        // sends no fireStepAdded to the owner.
        Node actNode = XmlUtil.findChild(node, "AssociatedActions");
        if (actNode != null) {
            NodeList actChildren = actNode.getChildNodes();
            for (int i = 0; i < actChildren.getLength(); i++) {
                Node actChild = actChildren.item(i);
                 
                if (actChild.getNodeName().equals("AssociatedAction")) {
                    ActionReference ar = new ActionReference();
                    ar.loadFromXml(actChild);
                    
                    actions.add(ar);
                }
            }  
        }        
    }    
    
    @Override
    public Object clone() {
        // Returns copy() rather than calling Object.clone, so the result carries copied views and
        // actions but no owner or listeners.
        return copy();
    }
}
