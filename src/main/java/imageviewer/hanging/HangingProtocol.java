/*
 * Holds one hanging protocol: four matching criteria (study description, modality, manufacturer,
 * body part), each with its own match mode, plus prior-study flags, a list of ViewSpec layouts, an
 * ordered list of HangingProtocolStep entries and three mouse tool names. Both matches() overloads
 * test a DataSet or Study against the four criteria in order and accept only when every one
 * passes. Each setter and list mutator notifies weakly held HangingProtocolListener objects, and
 * setters do so only when the value really changes. saveToXml and loadFromXml persist the state,
 * and loadFromXml also accepts an older layout with no modality match type and no step list.
 * Static factories build ready-made protocols for several modalities, and copy() or clone()
 * produce deep copies that carry no listeners.
 */
package imageviewer.hanging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import elrono.dataset.DataSet;
import elrono.model.Study;
import elrono.util.Utils;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HangingProtocol implements Cloneable {
    private String     name = "Unknown Hanging Protocol";
    private String     studyDescription = "";
    /**
     * The four ...MatchType fields all use the codes listed here; any other value leaves match
     * false in matches(), so that criterion rejects every input.
     */
    private int        studyDescrMatchType = 0;//0=any,1=contains,2=equals,3=regex
    private String     modality = "";
    private int        modalityMatchType = 0;//0=any,1=contains,2=equals,3=regex
    private String     manufacturer = "";
    private int        manufacturerMatchType = 0;//0=any,1=contains,2=equals,3=regex
    private String     bodyPartEx = "";
    private int        bodyPartExMatchType = 0;//0=any,1=contains,2=equals,3=regex
    /**
     * The four prior flags are only stored, copied and persisted in this class; matches() does not
     * read them.
     */
    private boolean    loadFirstPrior = false;
    private boolean    loadSecondPrior = false;
    private boolean    loadThirdPrior = false;
    private boolean    loadFourthPrior = false;
    /**
     * Raw list of ViewSpec objects, hence the casts on every read; addView points each view back
     * at this protocol.
     */
    private ArrayList  views = new ArrayList();
    /**
     * Raw list of HangingProtocolStep objects in display order; the constructors seed one default
     * step, which copyFrom, loadFromXml and the factories drop through clear before filling the
     * list.
     */
    private ArrayList  steps = new ArrayList();
    private boolean    mouseToolsSet = false;
    /**
     * These defaults are the same strings loadFromXml falls back to when a tool tag is absent.
     */
    private String     leftTool = "SelectStack";
    private String     rightTool = "WindowLevel";
    private String     wheelTool = "SelectStack";
    
    /**
     * Holds WeakReference wrappers, not listeners, so a listener that nothing else references can
     * be collected and is pruned later; the final list also serves as the lock object.
     */
    private final ArrayList listeners = new ArrayList();

    /**
     * Both constructors add one default step, so a fresh protocol never has zero steps.
     */
    public HangingProtocol() {
        addDefaultStep();
    }
    
    public HangingProtocol(String name) {
        this.name = name;
        addDefaultStep();
    }
    
    private void addDefaultStep() {
        addStep(new HangingProtocolStep());
    }
    
    /**
     * Copies the live listeners into a new list under the lock and prunes cleared references while
     * doing so; the fire methods then call out on this snapshot, so a callback may add or remove
     * listeners without disturbing the loop.
     */
    protected ArrayList getListeners() {
        ArrayList list = null;
        synchronized(listeners) {
            if (!listeners.isEmpty()) {
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference ref = (WeakReference) iterator.next();
                    HangingProtocolListener l = (HangingProtocolListener) ref.get();
                    if (l != null) {
                        // The list is created only on the first live listener, so the method
                        // returns null rather than an empty list, and every caller tests for null.
                        if (list == null)
                            list = new ArrayList();
                        list.add(l);
                    } else {
                        // Removing through the iterator is required here; calling listeners.remove
                        // during the loop would throw ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * No duplicate check: registering the same listener twice makes it receive each event twice
     * until it is removed twice.
     */
    public void addListener(HangingProtocolListener l) {
        synchronized(listeners) {
            listeners.add(new WeakReference(l));
        }
    }
    
    /**
     * Walks the list one index at a time, taking the lock for each step, removes only the first
     * entry equal to l and prunes cleared references met before it. Example with [dead, A, B]
     * removing B: index 0 is dead and removed, leaving [A, B] at index 0; A differs so index
     * becomes 1; B matches, is removed and the loop ends.
     */
    public void removeListener(HangingProtocolListener l) {
        boolean done = false;
        int index = 0;
        HangingProtocolListener curListener = null;
        
        while (!done) {
            synchronized(listeners) {
                if (index < listeners.size()) {
                    WeakReference curRef = (WeakReference) listeners.get(index);
                    curListener = (HangingProtocolListener) curRef.get();
                    if (curListener != null) {
                        if (curListener.equals(l)) {
                            done = true;
                            listeners.remove(index);
                        }
                        ++index;
                    } else {
                        // The index is not advanced here because the next entry has shifted into
                        // the removed slot.
                        listeners.remove(index);
                    }
                } else {
                    // Reached when l was not found; nothing else changes apart from the pruning.
                    done = true;
                }
            }
        }
    }

    /**
     * Each fire method follows this pattern; testing localList for null first in the loop
     * condition covers the case of no live listeners.
     */
    public void fireChanged() {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onChanged();
    }

    public void fireViewAdded(ViewSpec view) {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onViewAdded(view);
    }
    
    public void fireViewRemoved(ViewSpec view) {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onViewRemoved(view);
    }
    
    public void fireViewChanged(ViewSpec view) {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onViewChanged(view);
    }

    public void fireViewsCleared() {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onViewsCleared();
    }

    public void fireStepAdded(HangingProtocolStep step) {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onStepAdded(step);
    }
    
    public void fireStepRemoved(HangingProtocolStep step) {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onStepRemoved(step);
    }
    
    public void fireStepChanged(HangingProtocolStep step) {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onStepChanged(step);
    }

    public void fireStepsCleared() {
        ArrayList localList = getListeners();
        for (int i = 0; localList != null && i < localList.size(); ++i)
            ((HangingProtocolListener)localList.get(i)).onStepsCleared();
    }
    
    /**
     * The new instance's constructor adds a default step, but copyFrom clears it, so the copy ends
     * with exactly the source's steps; listeners are never copied.
     */
    public HangingProtocol copy() {
        HangingProtocol prot = new HangingProtocol();
        prot.copyFrom(this);
        return prot;
    }

    /**
     * Goes through the setters, so this protocol fires onChanged for every value that differs from
     * the source. Views and steps are cleared and then refilled with each item's own copy(), so
     * the two protocols never share a ViewSpec or step, and addView/addStep re-point each copy at
     * this protocol.
     */
    public void copyFrom(HangingProtocol srcProt) {
        setName(srcProt.name);
        setStudyDescription(srcProt.studyDescription);
        setStudyDescrMatchType(srcProt.studyDescrMatchType);
        setModality(srcProt.modality);
        setModalityMatchType(srcProt.modalityMatchType);
        setManufacturer(srcProt.manufacturer);
        setManufacturerMatchType(srcProt.manufacturerMatchType);
        setBodyPartEx(srcProt.bodyPartEx);
        setBodyPartExMatchType(srcProt.bodyPartExMatchType);
        setLoadFirstPrior(srcProt.loadFirstPrior);
        setLoadSecondPrior(srcProt.loadSecondPrior);
        setLoadThirdPrior(srcProt.loadThirdPrior);
        setLoadFourthPrior(srcProt.loadFourthPrior);
        clearViews();
        for (int i = 0; i < srcProt.views.size(); ++i)
            addView(((ViewSpec)srcProt.views.get(i)).copy());
        clearSteps();
        for (int i = 0; i < srcProt.steps.size(); ++i)
            addStep(((HangingProtocolStep)srcProt.steps.get(i)).copy());
        setMouseToolsSet(srcProt.mouseToolsSet);
        setLeftTool(srcProt.leftTool);
        setRightTool(srcProt.rightTool);
        setWheelTool(srcProt.wheelTool);
    }

    public String toString() {
        return getName();
    }
    
    public String getName() {
        return name;
    }
    
    public String getModality() {
        return modality;
    }
    
    public String getStudyDescription() {
        return studyDescription;
    }
    
    public int getModalityMatchType() {
        return modalityMatchType;
    }
    
    public int getStudyDescrMatchType() {
        return studyDescrMatchType;
    }

    public String getManufacturer() {
        return manufacturer;
    }
    
    public int getManufacturerMatchType() {
        return manufacturerMatchType;
    }

    public String getBodyPartEx() {
        return bodyPartEx;
    }
    
    public int getBodyPartExMatchType() {
        return bodyPartExMatchType;
    }

    public boolean isLoadFirstPrior() {
        return loadFirstPrior;
    }
    
    public boolean isLoadSecondPrior() {
        return loadSecondPrior;
    }
    
    public boolean isLoadThirdPrior() {
        return loadThirdPrior;
    }
    
    public boolean isLoadFourthPrior() {
        return loadFourthPrior;
    }

    public int getViewCount() {
        return views.size();
    }
    
    /**
     * An index at or beyond the view count yields null instead of an exception.
     */
    public ViewSpec getView(int index) {
        ViewSpec vs = null;
        if (index < views.size())
            vs = (ViewSpec) views.get(index);
        return vs;
    }

    /**
     * Returns the first view whose name equals viewName, or null when none does.
     */
    public ViewSpec getViewByName(String viewName) {
        for (int i = 0; i < views.size(); ++i)
            if (((ViewSpec)views.get(i)).getName().equals(viewName))
                return ((ViewSpec)views.get(i));
        return null;
    }

    public int getStepCount() {
        return steps.size();
    }
    
    /**
     * An index at or beyond the step count yields null, as in getView.
     */
    public HangingProtocolStep getStep(int index) {
        HangingProtocolStep hps = null;
        if (index < steps.size())
            hps = (HangingProtocolStep) steps.get(index);
        return hps;
    }
    
    /**
     * Returns the first step whose getStepName equals stepName, or null.
     */
    public HangingProtocolStep getStepByName(String stepName) {
        for (int i = 0; i < steps.size(); ++i)
            if (((HangingProtocolStep)steps.get(i)).getStepName().equals(stepName))
                return ((HangingProtocolStep)steps.get(i));
        return null;
    }
    
    /**
     * Compares by identity rather than equals, so only the very same step object is found; -1
     * means absent.
     */
    public int getStepIndex(HangingProtocolStep step) {
        for (int i = 0; i < steps.size(); ++i)
            if (steps.get(i) == step)
                return i;
        return -1;
    }
    
    public boolean isSetMouseTools() {
        return mouseToolsSet;
    }

    public String getLeftTool() {
        return leftTool;
    }
    
    public String getRightTool() {
        return rightTool;
    }
    
    public String getWheelTool() {
        return wheelTool;
    }

    /**
     * Setters fire onChanged only when the new value differs (Utils.isEqual for strings, != for
     * ints and booleans), so setting the current value again sends no event.
     */
    public void setName(String name) {
        if (!Utils.isEqual(this.name, name)) {
            this.name = name;
            fireChanged();
        }
    }

    public void setStudyDescription(String studyDescription) {
        if (!Utils.isEqual(this.studyDescription, studyDescription)) {
            this.studyDescription = studyDescription;
            fireChanged();
        }
    }

    public void setModalityMatchType(int modalityMatchType) {
        if (this.modalityMatchType != modalityMatchType) {
            this.modalityMatchType = modalityMatchType;
            fireChanged();
        }
    }
    
    public void setStudyDescrMatchType(int studyDescrMatchType) {
        if (this.studyDescrMatchType != studyDescrMatchType) {
            this.studyDescrMatchType = studyDescrMatchType;
            fireChanged();
        }
    }

    public void setModality(String modality) {
        if (!Utils.isEqual(this.modality, modality)) {
            this.modality = modality;
            fireChanged();
        }
    }
    
    public void setManufacturer(String manufacturer) {
        if (!Utils.isEqual(this.manufacturer, manufacturer)) {
            this.manufacturer = manufacturer;
            fireChanged();
        }
    }
    
    public void setManufacturerMatchType(int manufacturerMatchType) {
        if (this.manufacturerMatchType != manufacturerMatchType) {
            this.manufacturerMatchType = manufacturerMatchType;
            fireChanged();
        }
    }    
    
    public void setBodyPartEx(String bodyPartEx) {
        if (!Utils.isEqual(this.bodyPartEx, bodyPartEx)) {
            this.bodyPartEx = bodyPartEx;
            fireChanged();
        }
    }
    
    public void setBodyPartExMatchType(int bodyPartExMatchType) {
        if (this.bodyPartExMatchType != bodyPartExMatchType) {
            this.bodyPartExMatchType = bodyPartExMatchType;
            fireChanged();
        }
    }
    
    public void setLoadFirstPrior(boolean loadFirstPrior) {
        if (this.loadFirstPrior != loadFirstPrior) {
            this.loadFirstPrior = loadFirstPrior;
            fireChanged();
        }
    }
    
    public void setLoadSecondPrior(boolean loadSecondPrior) {
        if (this.loadSecondPrior != loadSecondPrior) {
            this.loadSecondPrior = loadSecondPrior;
            fireChanged();
        }
    }

    public void setLoadThirdPrior(boolean loadThirdPrior) {
        if (this.loadThirdPrior != loadThirdPrior) {
            this.loadThirdPrior = loadThirdPrior;
            fireChanged();
        }
    }

    public void setLoadFourthPrior(boolean loadFourthPrior) {
        if (this.loadFourthPrior != loadFourthPrior) {
            this.loadFourthPrior = loadFourthPrior;
            fireChanged();
        }
    }

    /**
     * Fires onViewsCleared even when the list was already empty; the removed views are not
     * detached from this protocol.
     */
    public void clearViews() {
        views.clear();
        fireViewsCleared();
    }
    
    /**
     * The back-reference is set before the view is added, so listeners receive a view that already
     * points at this protocol; the same view may be added more than once.
     */
    public void addView(ViewSpec viewSpec) {
        viewSpec.setProtocol(this);
        views.add(viewSpec);
        fireViewAdded(viewSpec);
    }
    
    /**
     * Removes only the first equal entry, and still fires onViewRemoved when the view was not in
     * the list.
     */
    public void removeView(ViewSpec viewSpec) {
        views.remove(viewSpec);
        fireViewRemoved(viewSpec);
    }
    
    public void clearSteps() {
        steps.clear();
        fireStepsCleared();
    }
    
    /**
     * Sets the owner before adding so listeners see a step already tied to this protocol.
     */
    public void addStep(HangingProtocolStep step) {
        step.setOwner(this);
        steps.add(step);
        fireStepAdded(step);
    }
    
    /**
     * index must lie in 0..getStepCount(); ArrayList.add throws IndexOutOfBoundsException
     * otherwise.
     */
    public void insertStep(int index, HangingProtocolStep step) {
        step.setOwner(this);
        steps.add(index, step);
        fireStepAdded(step);
    }

    /**
     * Like removeView, fires onStepRemoved whether or not the step was present.
     */
    public void removeStep(HangingProtocolStep step) {
        steps.remove(step);
        fireStepRemoved(step);
    }
    
    public void setMouseToolsSet(boolean mouseToolsSet) {
        if (this.mouseToolsSet != mouseToolsSet) {
            this.mouseToolsSet = mouseToolsSet;
            fireChanged();
        }
    }
    
    public void setLeftTool(String leftTool) {
        if (!Utils.isEqual(this.leftTool, leftTool)) {
            this.leftTool = leftTool;
            fireChanged();
        }
    }

    public void setRightTool(String rightTool) {
        if (!Utils.isEqual(this.rightTool, rightTool)) {
            this.rightTool = rightTool;
            fireChanged();
        }
    }
    
    public void setWheelTool(String wheelTool) {
        if (!Utils.isEqual(this.wheelTool, wheelTool)) {
            this.wheelTool = wheelTool;
            fireChanged();
        }
    }
    
    /**
     * Tests the criteria in the order description, modality, manufacturer, body part and returns
     * false at the first that fails. Modes 1 and 2 lower-case both sides, so they ignore case;
     * mode 3 uses the original case. Example: type 1 with "chest" against "CT CHEST W/O" gives "ct
     * chest w/o", which contains "chest", so that criterion passes.
     */
    public boolean matches(DataSet imgSet) {
        boolean match = false;
        if (studyDescrMatchType == 0) {
            match = true;//always matches
        } else {
            String curStudyDescr = imgSet.getStudyDescription();
            String lcStudyDescr = curStudyDescr.toLowerCase();
            if (studyDescrMatchType == 1) {//contains
                // An empty criterion in contains mode always passes, because indexOf("") returns
                // 0.
                if (lcStudyDescr.indexOf(studyDescription.toLowerCase()) != -1)
                    match = true;
            } else if (studyDescrMatchType == 2) {//equals
                if (lcStudyDescr.equals(studyDescription.toLowerCase())) {
                    match = true;
                }
            } else if (studyDescrMatchType == 3) {//regex
                // String.matches must match the whole value, so "CT.*" accepts "CT HEAD" but not
                // "HEAD CT"; a malformed pattern throws PatternSyntaxException here.
                if (curStudyDescr.matches(studyDescription))
                    match = true;
            }
        }
        if (!match)
            return false;
        // match is reset before each criterion, so a pass on the previous one cannot carry over.
        match = false;
        if (modalityMatchType == 0) {
            match = true;
        } else {
            String curModality = imgSet.getModality();
            String lcModality = curModality.toLowerCase();
            if (modalityMatchType == 1) {
                if (lcModality.indexOf(modality.toLowerCase()) != -1)
                    match = true;
            } else if (modalityMatchType == 2) {
                if (lcModality.equals(modality.toLowerCase())) {
                    match = true;
                }
            } else if (modalityMatchType == 3) {
                if (curModality.matches(modality))
                    match = true;
            }
        }
        if (!match)
            return false;
        match = false;
        if (manufacturerMatchType == 0) {
            match = true;
        } else {
            String curManufac = imgSet.getManufacturer();
            String lcManufac = curManufac.toLowerCase();
            if (manufacturerMatchType == 1) {
                if (lcManufac.indexOf(manufacturer.toLowerCase()) != -1)
                    match = true;
            } else if (manufacturerMatchType == 2) {
                if (lcManufac.equals(manufacturer.toLowerCase())) {
                    match = true;
                }
            } else if (manufacturerMatchType == 3) {
                if (curManufac.matches(manufacturer))
                    match = true;
            }
        }
        if (!match)
            return false;
        match = false;
        if (bodyPartExMatchType == 0) {
            match = true;
        } else {
            String curBodyPartEx = imgSet.getBodyPartExamined();
            String lcBodyPartEx = curBodyPartEx.toLowerCase();
            if (bodyPartExMatchType == 1) {
                if (lcBodyPartEx.indexOf(bodyPartEx.toLowerCase()) != -1)
                    match = true;
            } else if (bodyPartExMatchType == 2) {
                if (lcBodyPartEx.equals(bodyPartEx.toLowerCase())) {
                    match = true;
                }
            } else if (bodyPartExMatchType == 3) {
                if (curBodyPartEx.matches(bodyPartEx))
                    match = true;
            }
        }
        if (!match)
            return false;
        return true;
    }

    /**
     * Same four-stage test as the DataSet overload, but the description comes from getDisplayName
     * and each later criterion is checked against every entry of a study list. One matching entry
     * is enough, and an empty list fails that criterion unless its type is 0.
     */
    public boolean matches(Study study) {
        boolean match = false;
        if (studyDescrMatchType == 0) {
            match = true;//always matches
        } else {
            String curStudyDescr = study.getDisplayName();
            String lcStudyDescr = curStudyDescr.toLowerCase();
            if (studyDescrMatchType == 1) {//contains
                if (lcStudyDescr.indexOf(studyDescription.toLowerCase()) != -1)
                    match = true;
            } else if (studyDescrMatchType == 2) {//equals
                if (lcStudyDescr.equals(studyDescription.toLowerCase())) {
                    match = true;
                }
            } else if (studyDescrMatchType == 3) {//regex
                if (curStudyDescr.matches(studyDescription))
                    match = true;
            }
        }
        if (!match)
            return false;
        match = false;
        if (modalityMatchType == 0) {
            match = true;
        } else {
            ArrayList modalities = study.getKeywords();
            // The !match test in the condition stops the loop at the first matching entry.
            for (int i = 0; i < modalities.size() && !match; ++i) {
                String curModality = (String) modalities.get(i);
                String lcModality = curModality.toLowerCase();
                if (modalityMatchType == 1) {
                    if (lcModality.indexOf(modality.toLowerCase()) != -1)
                        match = true;
                } else if (modalityMatchType == 2) {
                    if (lcModality.equals(modality.toLowerCase())) {
                        match = true;
                    }
                } else if (modalityMatchType == 3) {
                    if (curModality.matches(modality))
                        match = true;
                }
            }
        }
        if (!match)
            return false;
        match = false;
        if (manufacturerMatchType == 0) {
            match = true;
        } else {
            ArrayList institutions = study.getInstitutions();
            // Same any-entry loop as the modality stage, here over getInstitutions.
            for (int i = 0; i < institutions.size() && !match; ++i) {
                String curManufac = (String) institutions.get(i);
                String lcManufac = curManufac.toLowerCase();
                if (manufacturerMatchType == 1) {
                    if (lcManufac.indexOf(manufacturer.toLowerCase()) != -1)
                        match = true;
                } else if (manufacturerMatchType == 2) {
                    if (lcManufac.equals(manufacturer.toLowerCase())) {
                        match = true;
                    }
                } else if (manufacturerMatchType == 3) {
                    if (curManufac.matches(manufacturer))
                        match = true;
                }
            }
        }
        if (!match)
            return false;
        match = false;
        if (bodyPartExMatchType == 0) {
            match = true;
        } else {
            ArrayList physicians = study.getPhysicians();
            // Same any-entry loop again, here over getPhysicians.
            for (int i = 0; i < physicians.size() && !match; ++i) {
                String curBodyPartEx = (String) physicians.get(i);
                String lcBodyPartEx = curBodyPartEx.toLowerCase();
                if (bodyPartExMatchType == 1) {
                    if (lcBodyPartEx.indexOf(bodyPartEx.toLowerCase()) != -1)
                        match = true;
                } else if (bodyPartExMatchType == 2) {
                    if (lcBodyPartEx.equals(bodyPartEx.toLowerCase())) {
                        match = true;
                    }
                } else if (bodyPartExMatchType == 3) {
                    if (curBodyPartEx.matches(bodyPartEx))
                        match = true;
                }
            }
        }
        if (!match)
            return false;
        return true;
    }

    /**
     * Writes the current format that loadFromXml reads: the criteria, the views and the steps,
     * then the mouse tools.
     */
    public void saveToXml(Document doc, Element elem) {
        XmlUtil.addChild(doc, elem, "ProtName", name);
        XmlUtil.addChild(doc, elem, "StudyDescr", studyDescription);
        XmlUtil.addChild(doc, elem, "StudyDescrMatchType", studyDescrMatchType);
        XmlUtil.addChild(doc, elem, "Modality", modality);
        XmlUtil.addChild(doc, elem, "ModalityMatchType", modalityMatchType);
        XmlUtil.addChild(doc, elem, "Manufacturer", manufacturer);
        XmlUtil.addChild(doc, elem, "ManufacturerMatchType", manufacturerMatchType);
        XmlUtil.addChild(doc, elem, "BodyPartEx", bodyPartEx);
        XmlUtil.addChild(doc, elem, "BodyPartExMatchType", bodyPartExMatchType);
        XmlUtil.addChild(doc, elem, "LoadFirstPrior", loadFirstPrior);
        XmlUtil.addChild(doc, elem, "LoadSecondPrior", loadSecondPrior);
        XmlUtil.addChild(doc, elem, "LoadThirdPrior", loadThirdPrior);
        XmlUtil.addChild(doc, elem, "LoadFourthPrior", loadFourthPrior);

        // The (String) null cast selects the String overload of addChild, since a bare null would
        // not pick one overload unambiguously; the returned element then serves as the container
        // for the HangingView children.
        Element viewsElem = XmlUtil.addChild(doc, elem, "HangingViews", (String) null);
        for (int i = 0; i < views.size(); ++i)
            ((ViewSpec) views.get(i)).saveToXml(doc, XmlUtil.addChild(doc, viewsElem, "HangingView", (String) null));

        Element stepsElem = XmlUtil.addChild(doc, elem, "HangingSteps", (String) null);
        // Steps are saved in list order, which is also the step order after loading.
        for (int i = 0; i < steps.size(); ++i)
            ((HangingProtocolStep) steps.get(i)).saveToXml(doc, XmlUtil.addChild(doc, stepsElem, "HangingStep", (String) null));

        XmlUtil.addChild(doc, elem, "SetMouseTools", mouseToolsSet);
        XmlUtil.addChild(doc, elem, "LeftTool", leftTool);
        XmlUtil.addChild(doc, elem, "RightTool", rightTool);
        XmlUtil.addChild(doc, elem, "WheelTool", wheelTool);
    }

    /**
     * Assigns the fields directly, so loading fires no onChanged; only the addView and addStep
     * calls below notify listeners, once per item. Any missing tag falls back to the default given
     * in its read call.
     */
    public void loadFromXml(Node node) {
        // A missing ProtName yields "", not the constructor's "Unknown Hanging Protocol".
        name = XmlUtil.readString(node, "ProtName", "");
        
        studyDescription = XmlUtil.readString(node, "StudyDescr", "");
        studyDescrMatchType = XmlUtil.readInt(node, "StudyDescrMatchType", 0);
        
        modality = XmlUtil.readString(node, "Modality", "");
        // -1 flags a missing tag. Example: Modality "CT" with no ModalityMatchType becomes type 2
        // (equals); with no Modality either it becomes 0 (any).
        modalityMatchType = XmlUtil.readInt(node, "ModalityMatchType", -1);
        if (modalityMatchType == -1) {
            if (modality.isEmpty())
                modalityMatchType = 0;//for old protocol format that did not have matchType
            else
                modalityMatchType = 2;//old format only did equals match
        }
        
        manufacturer = XmlUtil.readString(node, "Manufacturer", "");
        manufacturerMatchType = XmlUtil.readInt(node, "ManufacturerMatchType", 0);
        
        bodyPartEx = XmlUtil.readString(node, "BodyPartEx", "");
        this.bodyPartExMatchType = XmlUtil.readInt(node, "BodyPartExMatchType", 0);
        
        loadFirstPrior = XmlUtil.readBoolean(node, "LoadFirstPrior", false);
        loadSecondPrior = XmlUtil.readBoolean(node, "LoadSecondPrior", false);
        loadThirdPrior = XmlUtil.readBoolean(node, "LoadThirdPrior", false);
        loadFourthPrior = XmlUtil.readBoolean(node, "LoadFourthPrior", false);
        
        // Cleared without fireViewsCleared; listeners then hear one onViewAdded per loaded view.
        views.clear();
        Node tmpNode = XmlUtil.findChild(node, "HangingViews");
        if (tmpNode != null) {
            NodeList nodes = tmpNode.getChildNodes();
            for (int i = 0; i < nodes.getLength(); ++i) {
                Node curNode = nodes.item(i);
                // getChildNodes also returns whitespace text nodes and other elements, so only
                // elements named HangingView are loaded.
                if (curNode.getNodeName().equals("HangingView")) {
                    // The view is built with a null name and then filled by its own loadFromXml;
                    // addView then sets its protocol.
                    ViewSpec vs = new ViewSpec(null);
                    vs.loadFromXml(curNode);
                    addView(vs);
                }
            }
        }
        
        // This also drops the default step added by the constructor.
        steps.clear();
        tmpNode = XmlUtil.findChild(node, "HangingSteps");
        if (tmpNode != null) {
            NodeList nodes = tmpNode.getChildNodes();
            for (int i = 0; i < nodes.getLength(); ++i) {
                Node curNode = nodes.item(i);
                if (curNode.getNodeName().equals("HangingStep")) {
                    HangingProtocolStep hps = new HangingProtocolStep();
                    hps.loadFromXml(curNode);
                    addStep(hps);
                }
            }
        }
        
        //handle steps in old format
        if (getStepCount() == 0) {
            // Runs only when no HangingStep element was read, so a load always ends with at least
            // one step. The single step's slots 0, 1 and 2 are filled from the CurStudy,
            // FirstPrior and SecondPrior tags respectively.
            HangingProtocolStep hps = new HangingProtocolStep();
            hps.setOwner(this);
            addStep(hps);
        
            // When the tag is absent the null default is passed to setScreenIndexes unchanged.
            int[] screenDevIndexes = XmlUtil.readIntArray(node, "OpenOnScreensDevIndexesCurStudy", (int[])null);
            hps.setScreenIndexes(0, screenDevIndexes);
            tmpNode = XmlUtil.findChild(node, "HangingRulesCurStudy");
            if (tmpNode != null) {
                NodeList nodes = tmpNode.getChildNodes();
                for (int i = 0; i < nodes.getLength(); ++i) {
                    Node curNode = nodes.item(i);
                    if (curNode.getNodeName().equals("HangingRuleStudy")) {
                        // Each old HangingRuleStudy element becomes a ScreenLayout tied to this
                        // protocol and is added to slot 0 of the step.
                        ScreenLayout sl = new ScreenLayout(this);
                        sl.loadFrom(curNode);
                        hps.addView(0, sl);
                    }
                }
            }

            // Same pattern as above for slot 1.
            screenDevIndexes = XmlUtil.readIntArray(node, "OpenOnScreensDevIndexesFirstPrior", (int[])null);
            hps.setScreenIndexes(1, screenDevIndexes);
            tmpNode = XmlUtil.findChild(node, "HangingRulesFirstPrior");
            if (tmpNode != null) {
                NodeList nodes = tmpNode.getChildNodes();
                for (int i = 0; i < nodes.getLength(); ++i) {
                    Node curNode = nodes.item(i);
                    if (curNode.getNodeName().equals("HangingRuleStudy")) {
                        ScreenLayout sl = new ScreenLayout(this);
                        sl.loadFrom(curNode);
                        hps.addView(1, sl);
                    }
                }
            }

            // Same pattern again for slot 2.
            screenDevIndexes = XmlUtil.readIntArray(node, "OpenOnScreensDevIndexesSecondPrior", (int[])null);
            hps.setScreenIndexes(2, screenDevIndexes);
            tmpNode = XmlUtil.findChild(node, "HangingRulesSecondPrior");
            if (tmpNode != null) {
                NodeList nodes = tmpNode.getChildNodes();
                for (int i = 0; i < nodes.getLength(); ++i) {
                    Node curNode = nodes.item(i);
                    if (curNode.getNodeName().equals("HangingRuleStudy")) {
                        ScreenLayout sl = new ScreenLayout(this);
                        sl.loadFrom(curNode);
                        hps.addView(2, sl);
                    }
                }
            }
        }
        
        // Tool defaults repeat the field initializers, so a file without these tags restores the
        // constructor state.
        mouseToolsSet = XmlUtil.readBoolean(node, "SetMouseTools", false);
        leftTool = XmlUtil.readString(node, "LeftTool", "SelectStack");
        rightTool = XmlUtil.readString(node, "RightTool", "WindowLevel");
        wheelTool = XmlUtil.readString(node, "WheelTool", "SelectStack");
    }
    
    /**
     * creates predefined MR protocol
     * 
     * @param screenDevIndex the screen this protocol will be opened to
     * @return new hanging protocol
     */
    public static HangingProtocol createMrProtocol(int screenDevIndex) {
        //MR protocol
        HangingProtocol prot = new HangingProtocol("MR Hanging Protocol");
        // Match type 2 compares case-insensitively, so a DataSet modality of "mr" is accepted as
        // well.
        prot.setModality("MR");
        prot.setModalityMatchType(2);
            
        //MR view
        ViewSpec vs = new ViewSpec("MR default view");
        vs.setSeriesCols(3);
        vs.setSeriesRows(2);
        // The layout below refers to this view by name, so the string given to setHangingViewName
        // must equal the ViewSpec's name exactly.
        prot.addView(vs);

        //MR step and MR rule
        ScreenLayout sl = new ScreenLayout(prot);
        sl.setHangingViewName("MR default view");
        sl.setScreenDevIndex(screenDevIndex);
        HangingProtocolStep hps = new HangingProtocolStep();
        hps.setOwner(prot);
        // Slot 0 is the slot that loadFromXml fills from the CurStudy tags.
        hps.addView(0, sl);
        
        // Drops the constructor's default step, so the protocol ends with this single step.
        prot.clearSteps();
        prot.addStep(hps);
        
        return prot;
    }
    
    /**
     * creates predefined CT protocol
     * 
     * @param screenDevIndex the screen this protocol will be opened to
     * @return new hanging protocol
     */    
    public static HangingProtocol createCtProtocol(int screenDevIndex) {
        //CT protocol
        HangingProtocol prot = new HangingProtocol("CT Hanging Protocol");
        // Same construction as createMrProtocol; only the modality and the names differ.
        prot.setModality("CT");
        prot.setModalityMatchType(2);
            
        //CT view
        ViewSpec vs = new ViewSpec("CT default view");
        vs.setSeriesCols(3);
        vs.setSeriesRows(2);
        prot.addView(vs);

        //CT step and CT rule
        ScreenLayout sl = new ScreenLayout(prot);
        sl.setHangingViewName("CT default view");
        sl.setScreenDevIndex(screenDevIndex);
        HangingProtocolStep hps = new HangingProtocolStep();
        hps.setOwner(prot);
        hps.addView(0, sl);
        
        prot.clearSteps();
        prot.addStep(hps);
        
        return prot;
    }
    
    /**
     * creates predefined ultrasound protocol
     * 
     * @param screenDevIndex the screen this protocol will be opened to
     * @return new hanging protocol
     */
    public static HangingProtocol createUsProtocol(int screenDevIndex) {
        //US protocol
        HangingProtocol prot = new HangingProtocol("US Hanging Protocol");
        // Same construction as createMrProtocol, with US as the modality.
        prot.setModality("US");
        prot.setModalityMatchType(2);
            
        //US view
        ViewSpec vs = new ViewSpec("US default view");
        vs.setSeriesCols(3);
        vs.setSeriesRows(2);
        prot.addView(vs);

        //US step and US rule
        ScreenLayout sl = new ScreenLayout(prot);
        sl.setHangingViewName("US default view");
        sl.setScreenDevIndex(screenDevIndex);
        HangingProtocolStep hps = new HangingProtocolStep();
        hps.setOwner(prot);
        hps.addView(0, sl);
        
        prot.clearSteps();
        prot.addStep(hps);
        
        return prot;
    }
    
    /**
     * creates predefined CR protocol
     * 
     * @param screenDevIndex the screen this protocol will be opened to
     * @return new hanging protocol
     */
    public static HangingProtocol createCrProtocol(int screenDevIndex) {
        //CR protocol
        HangingProtocol prot = new HangingProtocol("CR Hanging Protocol");
        // Same construction as the others except that the view uses a 1 by 1 series grid.
        prot.setModality("CR");
        prot.setModalityMatchType(2);
            
        //CR view
        ViewSpec vs = new ViewSpec("CR default view");
        vs.setSeriesCols(1);
        vs.setSeriesRows(1);
        prot.addView(vs);

        //CR step and CR rule
        ScreenLayout sl = new ScreenLayout(prot);
        sl.setHangingViewName("CR default view");
        sl.setScreenDevIndex(screenDevIndex);
        HangingProtocolStep hps = new HangingProtocolStep();
        hps.setOwner(prot);
        hps.addView(0, sl);
        
        prot.clearSteps();
        prot.addStep(hps);
        
        return prot;
    }
    
    /**
     * creates predefined MG protocol
     * 
     * @param screenDevIndex the screen this protocol will be opened to
     * @return new hanging protocol
     */
    public static HangingProtocol createMgProtocol(int screenDevIndex) {
        //MG protocol
        HangingProtocol prot = new HangingProtocol("MG Hanging Protocol");
        prot.setModality("MG");
        prot.setModalityMatchType(2);
            
        //MG views
        ViewSpec vs = new ViewSpec("Mammo CC view");
        // Each of the three views gets two rules built the same way: rule 1 for laterality R and
        // rule 2 for L, both matched with type 2 against the same view code and differing in their
        // setAlignHoriz value.
        vs.setSeriesCols(2);
        vs.setSeriesRows(1);
        vs.setAutoHanging(false);
        PanelHangingRule phr = new PanelHangingRule(vs, 1);
        phr.setImageLaterality("R");
        phr.setImageLateralityMatchType(2);
        phr.setViewCode("R-10242");
        phr.setViewCodeMatchType(2);
        phr.setAlignHoriz(2);
        vs.addRule(phr);
        phr = new PanelHangingRule(vs, 2);
        phr.setImageLaterality("L");
        phr.setImageLateralityMatchType(2);
        phr.setViewCode("R-10242");
        phr.setViewCodeMatchType(2);
        phr.setAlignHoriz(0);
        vs.addRule(phr);
        prot.addView(vs);
        
        // Built like the first view, but with view code R-10226.
        ViewSpec vs2 = new ViewSpec("Mammo MLO view");
        vs2.setSeriesCols(2);
        vs2.setSeriesRows(1);
        vs2.setAutoHanging(false);
        phr = new PanelHangingRule(vs2, 1);
        phr.setImageLaterality("R");
        phr.setImageLateralityMatchType(2);
        phr.setViewCode("R-10226");
        phr.setViewCodeMatchType(2);
        phr.setAlignHoriz(2);
        vs2.addRule(phr);
        phr = new PanelHangingRule(vs2, 2);
        phr.setImageLaterality("L");
        phr.setImageLateralityMatchType(2);
        phr.setViewCode("R-10226");
        phr.setViewCodeMatchType(2);
        phr.setAlignHoriz(0);
        vs2.addRule(phr);
        prot.addView(vs2);
        
        // Built like the first view, but with view code R-10224.
        ViewSpec vs3 = new ViewSpec("Mammo ML view");
        vs3.setSeriesCols(2);
        vs3.setSeriesRows(1);
        vs3.setAutoHanging(false);
        phr = new PanelHangingRule(vs3, 1);
        phr.setImageLaterality("R");
        phr.setImageLateralityMatchType(2);
        phr.setViewCode("R-10224");
        phr.setViewCodeMatchType(2);
        phr.setAlignHoriz(2);
        vs3.addRule(phr);
        phr = new PanelHangingRule(vs3, 2);
        phr.setImageLaterality("L");
        phr.setImageLateralityMatchType(2);
        phr.setViewCode("R-10224");
        phr.setViewCodeMatchType(2);
        phr.setAlignHoriz(0);
        vs3.addRule(phr);
        prot.addView(vs3);

        //MG steps
        ScreenLayout sl = new ScreenLayout(prot);
        // Using vs.getName() keeps each layout's view name in step with its ViewSpec.
        sl.setHangingViewName(vs.getName());
        sl.setScreenDevIndex(screenDevIndex);
        ScreenLayout sl2 = new ScreenLayout(prot);
        sl2.setHangingViewName(vs2.getName());
        sl2.setScreenDevIndex(screenDevIndex);
        ScreenLayout sl3 = new ScreenLayout(prot);
        sl3.setHangingViewName(vs3.getName());
        sl3.setScreenDevIndex(screenDevIndex);

        HangingProtocolStep hps = new HangingProtocolStep("CC Step");
        hps.setOwner(prot);
        hps.addView(0, sl);

        HangingProtocolStep hps2 = new HangingProtocolStep("MLO Step");
        hps2.setOwner(prot);
        hps2.addView(0, sl2);

        HangingProtocolStep hps3 = new HangingProtocolStep("ML Step");
        hps3.setOwner(prot);
        hps3.addView(0, sl3);

        // The order of the addStep calls sets the step order: CC Step, then MLO Step, then ML
        // Step.
        prot.clearSteps();
        prot.addStep(hps);
        prot.addStep(hps2);
        prot.addStep(hps3);
        
        return prot;
    }
    
    /**
     * Delegates to copy() instead of Object.clone, so the result is a deep copy of views and steps
     * with no listeners, and no CloneNotSupportedException can arise.
     */
    public Object clone() {
        return this.copy();
    }
}
