/*
 * Keeps one study in the viewer: it groups DicomImage objects into Series, gathers descriptive
 * values from each image's DataSet, tracks a selection of Combination items, and reports changes
 * to two sets of weakly held subscribers. Images come in through create or addItem, which choose
 * or build the target Series while holding the lock on the groups list and then, when asked,
 * notify the owning SeriesCollection and the StudyListener subscribers. Seven status flags are
 * copied from a record reached through the first image and broadcast, keyed by study UID, to
 * StudyChangeListener observers. The class is itself such an observer, so flags can pass between
 * objects that share a UID. Most code that touches the groups list synchronizes on it, and each
 * notify method copies its subscriber list before calling out.
 */
package elrono.model;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import elrono.AppSettings;
import elrono.util.StringUtil;
import elrono.cadmarker.Combination;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.listener.StudyChangeListener;
import elrono.model2.PresentationState2;
import elrono.resources.ServiceLocator;

/**
 * Natural ordering (compareTo) sorts studies by patient, date, id and then UID. Implementing
 * StudyChangeListener lets one study apply status changes reported for its own UID by another
 * source.
 */
public class Study implements Comparable, StudyChangeListener {

    /**
     * May be null; addItem and addGroup then skip the owner notifications and still notify this
     * study's own listeners.
     */
    private SeriesCollection owner = null;
    /**
     * Series objects in display order, guarded by synchronizing on the list itself; after every
     * addGroup each Series' position equals its index here.
     */
    private final ArrayList groups = new ArrayList();
    /**
     * Filled from DataSet.getReadMode() in create.
     */
    private int position = 0;

    /**
     * create builds this as an HTML string of three lines: formatted patient name, study
     * description, and formatted date and time.
     */
    private String name = "";
    private String patientName = "";
    private String studyId = "";
    private String studyDate = "";
    private String studyTime = "";
    private String description;

    private String studyUid = "";
    private String dateLabel = "";
    private String startTime = "";
    private String endTime = "";
    private String displayName = "";
    /**
     * When non-empty it overrides the value getTitle reads from the first data set; customSubtitle
     * does the same for getSubtitle.
     */
    private String customTitle = "";
    private String customSubtitle = "";
    protected boolean open = false;
    /**
     * These five lists hold distinct strings in first-seen order; the private add methods guard
     * each with its own monitor and notify only when a value is new.
     */
    protected final ArrayList keywords = new ArrayList();
    protected final ArrayList institutions = new ArrayList();
    protected final ArrayList physicians = new ArrayList();
    protected final ArrayList tags = new ArrayList();
    protected final ArrayList labels = new ArrayList();

    protected boolean visible = false;
    protected boolean expanded = false;
    protected boolean hidden = false;
    protected boolean readOnly = false;
    protected boolean modified = false;
    /**
     * Each of these seven flags changes only through its setter, which notifies observers only
     * when the value really flips.
     */
    private boolean starred = false;
    private boolean locked = false;
    private boolean validated = false;
    private boolean archived = false;
    private boolean anonymized = false;
    private boolean exported = false;
    private boolean reviewed = false;

    /**
     * Combination items the user has picked; getFocusedItem treats the first highlighted entry as
     * the focused one.
     */
    protected ArrayList selection = new ArrayList();
    /**
     * Entries are WeakReference objects, so subscribing does not keep a listener alive; cleared
     * references are pruned lazily whenever the list is walked.
     */
    protected final ArrayList listeners = new ArrayList();
    protected final ArrayList observers = new ArrayList();

    public Study(SeriesCollection owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /**
     * Copies the still-reachable StudyListener objects into a new list and drops cleared
     * references on the way. Returns null rather than an empty list when none are left, which is
     * why every notify loop tests for null. Callbacks run on the copy after the lock is released,
     * so a listener may subscribe or unsubscribe during a callback.
     */
    protected ArrayList liveListeners() {
        ArrayList list = null;
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                Iterator e = listeners.iterator();
                while (e.hasNext()) {
                    StudyListener listener = (StudyListener) ((WeakReference) e.next()).get();
                    if (listener != null) {
                        if (list == null)
                            list = new ArrayList();

                        list.add(listener);
                    }
                    else
                        e.remove();
                }
            }
        }

        return list;
    }

    /**
     * No duplicate check: adding the same listener twice makes it receive every event twice, and
     * each removeListener call removes just one entry.
     */
    public void addListener(StudyListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference(listener));
        }
    }

    /**
     * Stops at the first entry equal to the argument; cleared references met before that point are
     * also removed.
     */
    public void removeListener(StudyListener listener) {
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                Iterator e = listeners.iterator();
                while (e.hasNext()) {
                    StudyListener list = (StudyListener) ((WeakReference) e.next()).get();
                    if (list != null) {
                        if (list.equals(listener)) {
                            e.remove();
                            return;
                        }
                    }
                    else
                        e.remove();
                }
            }
        }
    }

    /**
     * Same snapshot-and-prune scheme as liveListeners, applied to the StudyChangeListener
     * observers.
     */
    protected ArrayList liveObservers() {
        ArrayList list = null;
        synchronized (observers) {
            if (!observers.isEmpty()) {
                Iterator e = observers.iterator();
                while (e.hasNext()) {
                    StudyChangeListener listener = (StudyChangeListener) ((WeakReference) e.next()).get();
                    if (listener != null) {
                        if (list == null)
                            list = new ArrayList();

                        list.add(listener);
                    }
                    else
                        e.remove();
                }
            }
        }

        return list;
    }

    /**
     * Like addListener, repeated registration is not filtered out.
     */
    public void addObserver(StudyChangeListener observer) {
        synchronized (observers) {
            observers.add(new WeakReference(observer));
        }
    }

    /**
     * Removes the first matching observer, and any cleared references passed before it.
     */
    public void removeObserver(StudyChangeListener observer) {
        synchronized (observers) {
            if (!observers.isEmpty()) {
                Iterator e = observers.iterator();
                while (e.hasNext()) {
                    StudyChangeListener obs = (StudyChangeListener) ((WeakReference) e.next()).get();
                    if (obs != null) {
                        if (obs.equals(observer)) {
                            e.remove();
                            return;
                        }
                    }
                    else
                        e.remove();
                }
            }
        }
    }

    /**
     * Every notify method below takes a fresh snapshot, so a listener changes take effect at the
     * next event, and the loop guard also covers the null that means no live listener.
     */
    public void notifyItemChanged(DicomImage item) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onImageChanged(this, item);
    }

    public void notifyGroupChanged(Series group) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onSeriesChanged(this, group);
    }

    /**
     * Listeners are told about a new label through onNameChanged, with the label as the argument.
     */
    public void notifyLabelAdded(String label) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onNameChanged(this, label);
    }

    /**
     * A new tag reaches listeners as onDateChanged.
     */
    public void notifyTagAdded(String tag) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onDateChanged(this, tag);
    }

    /**
     * A new keyword (a modality string from addItem) reaches listeners as onTimeChanged.
     */
    public void notifyKeywordAdded(String tag) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onTimeChanged(this, tag);
    }

    /**
     * A new institution value (a manufacturer string from addItem) reaches listeners as
     * onDescriptionChanged.
     */
    public void notifyInstitutionAdded(String tag) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onDescriptionChanged(this, tag);
    }

    /**
     * A new physician value (a body-part string from addItem) reaches listeners as onIdChanged.
     */
    public void notifyPhysicianAdded(String tag) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onIdChanged(this, tag);
    }

    /**
     * Fired by setOpen with the new open state, delivered as onStudySelectionChanged.
     */
    public void notifyOpenChanged(boolean val) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onStudySelectionChanged(this, val);
    }

    public void notifyChanged() {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onStudyUpdated(this);
    }

    /**
     * Passes both the previous focus and the new one, either of which may be null.
     */
    public void notifySelectionChanged(Combination oldSel, Combination newSel) {
        ArrayList targets = liveListeners();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyListener) targets.get(i)).onLayoutChanged(this, oldSel, newSel);
    }

    /**
     * Factory for a study started from its first image; returns null when the image has no DataSet
     * and adds nothing in that case.
     */
    public static Study create(SeriesCollection owner, DicomImage item) {
        DataSet data = item.getDataSet();
        if (data == null)
            return null;

        String name = "<html>" + PersonNameElement.formatName(data.getPatientName()) + "<br/>" + data.getStudyDescription() + "<br/>" + DateFormatter.format(data.getStudyDate()) + " " + TimeFormatter.format(data.getStudyTime()) + "</html>";
        Study study = new Study(owner, name);
        // Each setter receives the DataSet getter on its line. For example startTime gets the
        // study date and endTime the study time, and compareTo and toString read those two fields.
        study.setPosition(data.getReadMode());
        study.setPatientName(data.getPatientName());
        study.setStudyId(data.getPatientId());
        study.setStudyDate(data.getPatientIdIssuer());
        study.setStudyTime(data.getPatientBirthDate());
        study.setDescription(data.getPatientSex());
        study.setStartTime(data.getStudyDate());
        study.setEndTime(data.getStudyTime());
        study.setStudyUid(data.getStudyInstanceUid());
        study.setDateLabel(data.getAccessionNumber());
        study.setDisplayName(data.getStudyDescription());
        // update is false, so the first image is placed without firing owner, listener or series
        // notifications.
        study.addItem(item, false);

        return study;
    }

    /**
     * Any non-Study argument sorts as -1. Otherwise the keys are compared in turn and the first
     * non-zero result wins: formatted patient name, then studyDate, then studyId.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof Study)) {
            return -1;
        }

        Study study = (Study) obj;
        int ret;

        ret = PersonNameElement.formatName(patientName).compareTo(PersonNameElement.formatName(study.patientName)); // compare formatted patient names

        if (ret != 0) {
            return ret;
        }

        ret = getStudyDate().compareTo(study.getStudyDate());

        if (ret != 0) {
            return ret;
        }

        ret = studyId.compareTo(study.studyId);

        if (ret != 0) {
            return ret;
        }

        // With equal UIDs the last two keys are skipped, and ret is already 0, so studies that
        // agree on name, date, id and UID compare as equal.
        if (!studyUid.equals(study.studyUid)) {
            // Formats start and end and joins them with "-", compares that string, and falls back
            // to the raw UID only when those strings match.
            ret = (DateFormatter.format(startTime) + "-" + TimeFormatter.format(endTime)).compareTo(DateFormatter.format(study.getStartTime()) + "-" + TimeFormatter.format(study.getEndTime()));

            if (ret != 0) {
                return ret;
            }

            ret = studyUid.compareTo(study.studyUid);

            if (ret != 0) {
                return ret;
            }
        }

        return ret;
    }

    /**
     * Builds the full entry list, without screen snapshots, on every call and asks it whether the
     * key is present.
     */
    public boolean contains2(Object obj) {
        DataSetList list = buildEntries(false);
        return list.hasKey(obj);
    }

    /**
     * Returns true as soon as any series reports hasSpecialImages; an empty study gives false.
     */
    public synchronized boolean hasChanges() {
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                Series group = (Series) groups.get(i);
                if (group.hasSpecialImages()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Produces "formatted name - displayName [formatted startTime]" and appends the localized
     * read-only text when readOnly is set.
     */
    public String toString() {
        String val = new StringBuilder().append(PersonNameElement.formatName(patientName)).append(" - ").append(displayName).append(" ")
                .append("[").append(DateFormatter.format(startTime)).append("]").toString();

        if (isReadOnly())
            val += " " + ServiceLocator.getResources().getString("study.readOnly");
        return val;
    }

    public int getSelectionCount() {
        return selection.size();
    }

    /**
     * Returns the live list, so changes made by the caller bypass the notifications below.
     */
    public ArrayList getSelection() {
        return selection;
    }

    /**
     * Notifies even when the selection was already empty.
     */
    public void clearSelection() {
        selection.clear();
        notifyChanged();
    }

    /**
     * Duplicates are ignored and do not notify.
     */
    public void addSelection(Combination comb) {
        if (!selection.contains(comb)) {
            selection.add(comb);
            notifyChanged();
        }
    }

    /**
     * Notifies whether or not the item was present.
     */
    public void removeSelection(Combination comb) {
        selection.remove(comb);
        notifyChanged();
    }

    /**
     * Trims the focused combination, or the most recently added one if none is highlighted, by one
     * lead. An item whose lead count reaches zero leaves the selection through removeSelection,
     * which notifies; trimming alone sends no notification.
     */
    public void deselectCurrent() {
        if (!selection.isEmpty()) {
            Combination focused = getFocusedItem();
            if (focused == null) {
                focused = (Combination) selection.get(selection.size() - 1);
            }
            focused.removeLastLead();

            if (focused.getLeadCount() == 0) {
                removeSelection(focused);
            }
        }
    }

    /**
     * A non-null item first clears annotation selection on every image. Selecting the already
     * focused item stops here without a notification.
     */
    public void selectItem(Combination item) {
        if (item != null) {
            clearItemStates();
        }

        Combination oldSel = getFocusedItem();
        if (StringUtil.areEqual(oldSel, item)) {
            return;
        }
        // Highlights every entry equal to item and clears the others; if item is not in the
        // selection, or is null, nothing stays highlighted.
        for (int i = 0; i < selection.size(); i++) {
            if (StringUtil.areEqual(item, selection.get(i))) {
                ((Combination) selection.get(i)).setHighlighted(true);
            } else {
                ((Combination) selection.get(i)).setHighlighted(false);
            }
        }

        notifySelectionChanged(oldSel, item);
    }

    /**
     * Linear scan; null when nothing is highlighted.
     */
    public Combination getFocusedItem() {
        for (int i = 0; i < selection.size(); i++) {
            if (((Combination) selection.get(i)).isHighlighted()) {
                return (Combination) selection.get(i);
            }
        }
        return null;
    }

    /**
     * Walks every image of every series under the groups lock.
     */
    public void clearItemStates() {
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                Series grp = (Series) groups.get(i);

                for (int j = 0; j < grp.getImageCount(); j++) {
                    grp.getImage(j).clearAnnotationSelection();
                }
            }
        }
    }

    /**
     * Appends the Series objects, in order, into the caller's list while holding the groups lock.
     */
    public void collectGroups(List groups) {
        synchronized (this.groups) {
            getGroupCount();

            groups.addAll(this.groups);
        }
    }

    /**
     * This and the next three collectors ask each series in order to append its images into the
     * caller's list, each selecting by a different criterion, all under one hold of the groups
     * lock.
     */
    public void collectItems(List items) {
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                ((Series) groups.get(i)).collectImages(items);
            }
        }
    }

    public void collectDetails(List items) {
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                ((Series) groups.get(i)).collectAvailable(items);
            }
        }
    }

    public void collectByType(PresentationState2 object, List items) {
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                ((Series) groups.get(i)).collectMatching(object, items);
            }
        }
    }

    public void collectExtras(List items) {
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                ((Series) groups.get(i)).collectFlagged(items);
            }
        }
    }

    /**
     * Places an image in the study and returns the image that ends up stored. Descriptive values
     * are recorded first. Then the first existing series whose description equals the image's
     * series instance UID and that passes every enabled split rule takes the image; otherwise a
     * new series is made from it. Only the new-series path fires notifications from here, and only
     * when update is true.
     */
    public DicomImage addItem(DicomImage obj, boolean update) {
        DicomImage returnObj = null;
        DataSet data = obj.getDataSet();
        // Modality goes to keywords, manufacturer to institutions and body part to physicians;
        // empty strings are skipped and each value is recorded once.
        String str = data.getModality();

        if (!str.isEmpty()) {
            addKeyword(str);
        }
        str = data.getManufacturer();

        if (!str.isEmpty()) {
            addInstitution(str);
        }
        str = data.getBodyPartExamined();

        if (!str.isEmpty()) {
            addPhysician(str);
        }
        String tag = data.getStageName();
        String label = data.getViewName();

        if (tag.length() > 0)
            addTag(tag);
        if (label.length() > 0)
            addLabel(label);

        // Matched against Series.getDescription of each existing series.
        String desc = data.getSeriesInstanceUid();
        Series grp = null;
        SplitSettings settings = AppSettings.getInstance().getSplitSettings();
        // look for a matching series; split settings may reject it unless an "||"-separated exception matches
        synchronized (groups) {
            // The loop ends at the first candidate that survives all checks; a rejected candidate
            // sets grp back to null and the search goes on to the next series.
            for (int i = 0, n = getGroupCount(); i < n && grp == null; i++) {
                Series group = getGroup(i);
                // The first image of the candidate series is the reference for the TE/TR,
                // temporal-position, b-value and image-type comparisons; each side is read at its
                // own image's stack index.
                DicomImage item = group.getImage(0);
                DataSet groupData = item.getDataSet();
                if (group.getDescription().equals(desc))
                    grp = group;

                // With splitting on, a multi-frame image joins only a series already holding its
                // data set, and a single-frame image never joins a series that is selected.
                if (grp != null && settings.isSplitEnabled()) {
                    if (data.getFrameCount() > 1) {
                        if (!group.containsDataSet(data))
                            grp = null;
                    }
                    else if (group.isSelected())
                        grp = null;
                }

                if (grp != null && settings.isSplitByDiffTETR()) {
                    double te1 = groupData.getEchoTime(item.getStackIndex());
                    double tr1 = groupData.getRepetitionTime(item.getStackIndex());
                    double te2 = data.getEchoTime(obj.getStackIndex());
                    double tr2 = data.getRepetitionTime(obj.getStackIndex());
                    // Exact double comparison, so any difference rejects the candidate unless one
                    // exception list matches.
                    if (te1 != te2 || tr1 != tr2) {
                        boolean found = false;
                        // Each exception setting is a list separated by "||", checked as a
                        // case-insensitive substring of the image's series description, then
                        // manufacturer, model name and modality. For example "t2||flair" keeps a
                        // series described as "Ax FLAIR" together. An empty setting is skipped.
                        if (!settings.getTETRUnlessSeriesDescrContains().isEmpty()) {
                            String[] vals = settings.getTETRUnlessSeriesDescrContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getSeriesDescription().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getTETRUnlessManufContains().isEmpty()) {
                            String[] vals = settings.getTETRUnlessManufContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturer().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getTETRUnlessManufModNameContains().isEmpty()) {
                            String[] vals = settings.getTETRUnlessManufModNameContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturerModelName().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getTETRUnlessModalityContains().isEmpty()) {
                            String[] vals = settings.getTETRUnlessModalityContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getModality().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }

                        if (!found) {
                            grp = null;
                        }
                    }
                }
                // Same exception scheme as for TE/TR, applied when the temporal position index of
                // the two images differs.
                if (grp != null && settings.isSplitByDiffTempPosId()) {
                    if (groupData.getTemporalPositionIndex(item.getStackIndex()) != data.getTemporalPositionIndex(obj.getStackIndex())) {
                        boolean found = false;
                        if (!settings.getTempPosIdUnlessSeriesDescrContains().isEmpty()) {
                            String[] vals = settings.getTempPosIdUnlessSeriesDescrContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getSeriesDescription().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getTempPosIdUnlessManufContains().isEmpty()) {
                            String[] vals = settings.getTempPosIdUnlessManufContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturer().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getTempPosIdUnlessManufModNameContains().isEmpty()) {
                            String[] vals = settings.getTempPosIdUnlessManufModNameContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturerModelName().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getTempPosIdUnlessModalityContains().isEmpty()) {
                            String[] vals = settings.getTempPosIdUnlessModalityContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getModality().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }

                        if (!found) {
                            grp = null;
                        }
                    }
                }
                // Same scheme again for differing diffusion b-values.
                if (grp != null && settings.isSplitByDiffBValue()) {
                    if (groupData.getDiffusionBValue(item.getStackIndex()) != data.getDiffusionBValue(obj.getStackIndex())) {
                        boolean found = false;
                        if (!settings.getBValueUnlessSeriesDescrContains().isEmpty()) {
                            String[] vals = settings.getBValueUnlessSeriesDescrContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getSeriesDescription().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getBValueUnlessManufContains().isEmpty()) {
                            String[] vals = settings.getBValueUnlessManufContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturer().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getBValueUnlessManufModNameContains().isEmpty()) {
                            String[] vals = settings.getBValueUnlessManufModNameContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturerModelName().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getBValueUnlessModalityContains().isEmpty()) {
                            String[] vals = settings.getBValueUnlessModalityContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getModality().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }

                        if (!found) {
                            grp = null;
                        }
                    }
                }
                // Same scheme for differing image type, compared with StringUtil.areEqual instead
                // of ==.
                if (grp != null && settings.isSplitByDiffImageType()) {
                    if (!StringUtil.areEqual(groupData.getImageType(item.getStackIndex()), data.getImageType(obj.getStackIndex()))) {
                        boolean found = false;
                        if (!settings.getImageTypeUnlessSeriesDescrContains().isEmpty()) {
                            String[] vals = settings.getImageTypeUnlessSeriesDescrContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getSeriesDescription().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getImageTypeUnlessManufContains().isEmpty()) {
                            String[] vals = settings.getImageTypeUnlessManufContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturer().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getImageTypeUnlessManufModNameContains().isEmpty()) {
                            String[] vals = settings.getImageTypeUnlessManufModNameContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getManufacturerModelName().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }
                        if (!found && !settings.getImageTypeUnlessModalityContains().isEmpty()) {
                            String[] vals = settings.getImageTypeUnlessModalityContains().split("\\|\\|");
                            for (int k = 0; k < vals.length && !found; k++) {
                                if (data.getModality().toLowerCase().contains(vals[k].toLowerCase())) {
                                    found = true;
                                }
                            }
                        }

                        if (!found) {
                            grp = null;
                        }
                    }
                }
            }
        }
        if (grp != null) { // add to group
            // The update flag goes to the series, and the result is whatever Series.addImage
            // returns; this branch sends no study-level notification.
            returnObj = grp.addImage(obj, update);
        }
        else { // create new group
            returnObj = obj;
            // The new series is built from this image, which is therefore the stored object and
            // the return value.
            grp = Series.createFromImage(this, obj);

            // Sorting re-indexes every series; update is false here because the notifications
            // below cover this case.
            addGroup(grp, true, false);

            // Order of delivery: owner image and viewer events first, then this study's listeners,
            // then the new series' own image-added event.
            if (update) {
                if (owner != null) {
                    owner.notifyImageAdded(returnObj);
                    owner.notifyViewerChanged(grp);
                }
                notifyItemChanged(returnObj);
                notifyGroupChanged(grp);
                grp.fireImageAdded(returnObj);
            }
        }

        return returnObj;
    }

    /**
     * Appends, optionally sorts by Series' natural ordering, and then renumbers positions from 0,
     * so positions stay equal to indices even without sorting.
     */
    public void addGroup(Series group, boolean sort, boolean update) {
        synchronized (groups) {
            groups.add(group);

            if (sort) {
                Collections.sort(groups);
            }
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                Series grp = (Series) groups.get(i);

                grp.setPosition(i);
            }
        }

        // A closed study is opened, which fires notifyOpenChanged, when the added series has
        // images and reports isHidden.
        if (!isOpen() && group.getImageCount() > 0 && group.isHidden())
            setOpen(true);

        if (update) {
            if (owner != null)
                owner.notifyViewerChanged(group);
            notifyGroupChanged(group);
        }
    }

    /**
     * Records a tag once and notifies only for a new value; the notification happens after the
     * lock is released. The label, keyword, institution and physician variants below follow the
     * same pattern.
     */
    private void addTag(String tag) {
        boolean changed = false;
        synchronized (tags) {
            if (!tags.contains(tag)) {
                tags.add(tag);
                changed = true;
            }
        }

        if (changed)
            notifyTagAdded(tag);
    }

    private void addLabel(String label) {
        boolean changed = false;
        synchronized (labels) {
            if (!labels.contains(label)) {
                labels.add(label);
                changed = true;
            }
        }

        if (changed)
            notifyLabelAdded(label);
    }

    private void addKeyword(String tag) {
        boolean changed = false;
        synchronized (keywords) {
            if (!keywords.contains(tag)) {
                keywords.add(tag);
                changed = true;
            }
        }

        if (changed)
            notifyKeywordAdded(tag);
    }

    private void addInstitution(String tag) {
        boolean changed = false;
        synchronized (institutions) {
            if (!institutions.contains(tag)) {
                institutions.add(tag);
                changed = true;
            }
        }

        if (changed)
            notifyInstitutionAdded(tag);
    }

    private void addPhysician(String tag) {
        boolean changed = false;
        synchronized (physicians) {
            if (!physicians.contains(tag)) {
                physicians.add(tag);
                changed = true;
            }
        }

        if (changed)
            notifyPhysicianAdded(tag);
    }

    /**
     * Exact, case-sensitive match against the recorded modalities.
     */
    public boolean hasKeyword(String keyword) {
        boolean ret;
        synchronized (keywords) {
            ret = keywords.contains(keyword);
        }

        return ret;
    }

    /**
     * Appends a copy of the current tags into the caller's list under the tags lock.
     */
    public void collectTags(List list) {
        synchronized (tags) {
            list.addAll(tags);
        }
    }

    public void collectLabels(List list) {
        synchronized (labels) {
            list.addAll(labels);
        }
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Notifies only when the value actually changes.
     */
    public void setOpen(boolean val) {
        if (open != val) {
            open = val;
            notifyOpenChanged(open);
        }
    }

    /**
     * Asks each series in order to refresh its images while the groups lock is held.
     */
    public void refreshGroups() {
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                Series group = (Series) groups.get(i);

                group.refreshImages();
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public SeriesCollection getOwner() {
        return owner;
    }

    /**
     * The size is read under the groups lock; other loops in this class call this while already
     * holding that lock, which is allowed because Java monitors are reentrant.
     */
    public int getGroupCount() {
        int count;
        synchronized (groups) {
            count = groups.size();
        }

        return count;
    }

    /**
     * @return whether one of the series holds images of the modality
     */
    public boolean hasModality(String modality) {
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                // the series keeps the modality as its protocol
                if (modality.equalsIgnoreCase(((Series) groups.get(i)).getProtocol())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronized scrolling needs two series of more than one image.
     */
    public boolean supportsSyncScroll() {
        // Counts series with more than one image; for example series of 1, 5 and 8 images give 2,
        // so it returns true.
        int stacks = 0;
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                if (((Series) groups.get(i)).getImageCount() > 1) {
                    stacks++;
                }
            }
        }
        return stacks >= 2;
    }

    /**
     * Resets the viewing state (window, transforms, filters, LUT and overlays) of every image.
     */
    public void resetImages() {
        // Images are gathered under the groups lock and reset after it is released.
        ArrayList items = new ArrayList();
        collectItems(items);
        for (int i = 0; i < items.size(); i++) {
            ((DicomImage) items.get(i)).resetState();
        }
    }

    /**
     * A bad index throws IndexOutOfBoundsException from the ArrayList.
     */
    public Series getGroup(int index) {
        Series grp = null;
        synchronized (groups) {
            grp = (Series) groups.get(index);
        }

        return grp;
    }

    /**
     * Scans series in order and returns the data set of the first image of the first series that
     * has images and a non-null data set; null if none qualifies.
     */
    public DataSet findFirstDataSet() {
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                Series group = (Series) groups.get(i);
                if (group.getImageCount() > 0) {
                    DicomImage item = group.getImage(0);
                    if (item.getDataSet() != null) {
                        return item.getDataSet();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Scans every image of every series in order and returns the first image that is not selected,
     * has a data set and whose data set reports isImageStorage.
     */
    public DataSet findPrimaryDataSet() {
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++) {
                Series group = (Series) groups.get(i);
                for (int j = 0; j < group.getImageCount(); j++) {
                    DicomImage item = group.getImage(j);
                    if (!item.isSelected() && item.getDataSet() != null && item.getDataSet().isImageStorage()) {
                        return item.getDataSet();
                    }
                }
            }

            return null;
        }
    }

    /**
     * First match across series in order; null when no series knows the UID.
     */
    public DataSet findDataSet(String uid) {
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                Series group = (Series) groups.get(i);
                DataSet data = group.findDataSet(uid);

                if (data != null) {
                    return data;
                }
            }

            return null;
        }
    }

    /**
     * Merges each series' entries after giving them order values based on the series index i, in
     * steps of one. For i = 2, stacking mode 0 passes (1002, 11002, 10000); any other mode passes
     * (1002, 20001, 1).
     */
    public DataSetList buildEntries(boolean showScreenSnapshots) {
        DataSetList list = new DataSetList();
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                Series group = (Series) groups.get(i);
                DataSetList list2 = group.toDataSetList(showScreenSnapshots);

                if (AppSettings.getInstance().getStackingMode() == 0) {
                    list2.assignOrder(1000 + i * 1, 1000 + i * 1 + 10000, 10000);
                }
                else
                    list2.assignOrder(1000 + i * 1, 1000 + i * 10000 + 1, 1);
                list.addAllFrom(list2);
            }
        }

        return list;
    }

    /**
     * Returns the live list without taking its lock; callers that iterate it should synchronize on
     * it.
     */
    public ArrayList getGroups() {
        return groups;
    }

    /**
     * Total image count over all series; 0 for an empty study.
     */
    public int countItems() {
        int count = 0;
        synchronized (groups) {
            for (int i = 0, n = getGroupCount(); i < n; i++) {
                count += getGroup(i).getImageCount();
            }
        }

        return count;
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public String getTag(int pos) {
        if (pos < tags.size())
            return (String) tags.get(pos);

        return null;
    }

    public String getLabel(int pos) {
        if (pos < labels.size())
            return (String) labels.get(pos);

        return null;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getStudyDate() {
        return studyDate;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Uses customTitle when it is non-empty, otherwise the first data set's alternate value, and
     * "" when the study has no data set.
     */
    public String getTitle() {
        if (customTitle != null && !customTitle.isEmpty()) {
            return customTitle;
        }
        DataSet data = findFirstDataSet();
        if (data != null) {
            return data.getAlternateValue();
        }

        return "";
    }

    /**
     * Same fallback order as getTitle, using customSubtitle and the second alternate value.
     */
    public String getSubtitle() {
        if (customSubtitle != null && !customSubtitle.isEmpty()) {
            return customSubtitle;
        }

        DataSet data = findFirstDataSet();
        if (data != null) {
            return data.getAlternateValue2();
        }

        return "";
    }

    /**
     * These getters return the live lists, not copies.
     */
    public ArrayList getKeywords() {
        return keywords;
    }

    public ArrayList getInstitutions() {
        return institutions;
    }

    public ArrayList getPhysicians() {
        return physicians;
    }

    /**
     * Joins the keywords with ", ", for example "CT" and "MR" give "CT, MR"; no keywords give "".
     */
    public String joinKeywords() {
        String tag = "";

        for (int i = 0; i < keywords.size(); i++) {
            if (i > 0)
                tag += ", ";
            tag += (String) keywords.get(i);
        }

        return tag;
    }

    public boolean hasTagsOrLabels() {
        return !tags.isEmpty() || !labels.isEmpty();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    /**
     * Copies seven status values from the record found by findStudyInfo into the flags; each
     * setter notifies observers only for values that change, and nothing happens when no record is
     * found.
     */
    public void syncFromStudyInfo() {
        elrono.dicom2.Study study = findStudyInfo();
        if (study != null) {
            setStarred(study.getStatusRead());
            setLocked(study.getStatusDictated());
            setValidated(study.getStatusTranscribed());
            setArchived(study.getStatusRepPresent());
            setAnonymized(study.getStatusRepComplete());
            setExported(study.getStatusVerified());
            setReviewed(study.getStatusLockedForReading());
        }
    }

    /**
     * Follows the first image of the first series: its data set's document root, that root's
     * parent series, and the series' parent study. Returns null if any step is missing.
     */
    public elrono.dicom2.Study findStudyInfo() {
        if (getGroupCount() > 0) {
            Series group = getGroup(0);
            if (group.getImageCount() > 0) {
                DataSet data = group.getImage(0).getDataSet();
                if (data != null) {
                    elrono.dicom2.Record rec = data.getDocumentRoot();
                    if (rec != null) {
                        elrono.dicom2.Series series = (elrono.dicom2.Series) rec.getParent();
                        if (series != null) {
                            return (elrono.dicom2.Study) series.getParent();
                        }
                    }
                }
            }
        }

        return null;
    }

    public void setPosition(int val) {
        position = val;
    }

    public void setPatientName(String val) {
        patientName = val;
    }

    public void setStudyId(String val) {
        studyId = val;
    }

    public void setStudyDate(String val) {
        studyDate = val;
    }

    public void setStudyTime(String val) {
        studyTime = val;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setStudyUid(String val) {
        studyUid = val;
    }

    public void setDateLabel(String val) {
        dateLabel = val;
    }

    public void setStartTime(String val) {
        startTime = val;
    }

    public void setEndTime(String val) {
        endTime = val;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setCustomSubtitle(String subtitle) {
        this.customSubtitle = subtitle;
    }

    public void setVisible(boolean val) {
        visible = val;
    }

    public void setExpanded(boolean val) {
        expanded = val;
    }

    public void setHidden(boolean val) {
        hidden = val;
    }

    public void setReadOnly(boolean val) {
        readOnly = val;
    }

    /**
     * Every status setter below sends the change to observers together with this study's UID.
     */
    public void setStarred(boolean starred) {
        if (this.starred != starred) {
            this.starred = starred;
            notifyStarredChanged(studyUid, this.starred);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            notifyLockedChanged(studyUid, this.locked);
        }
    }

    public void setValidated(boolean validated) {
        if (this.validated != validated) {
            this.validated = validated;
            notifyValidatedChanged(studyUid, this.validated);
        }
    }

    public void setArchived(boolean archived) {
        if (this.archived != archived) {
            this.archived = archived;
            notifyArchivedChanged(studyUid, this.archived);
        }
    }

    public void setAnonymized(boolean anonymized) {
        if (this.anonymized != anonymized) {
            this.anonymized = anonymized;
            notifyAnonymizedChanged(studyUid, this.anonymized);
        }
    }

    public void setExported(boolean exported) {
        if (this.exported != exported) {
            this.exported = exported;
            notifyExportedChanged(studyUid, this.exported);
        }
    }

    public void setReviewed(boolean reviewed) {
        if (this.reviewed != reviewed) {
            this.reviewed = reviewed;
            notifyReviewedChanged(studyUid, this.reviewed);
        }
    }

    /**
     * Each notify method delivers to the observer snapshot; the called method names differ from
     * the setter names and are fixed by StudyChangeListener.
     */
    public void notifyStarredChanged(String uid, boolean val) {
        ArrayList targets = liveObservers();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyChangeListener) targets.get(i)).onStatusReadChanged(uid, val);
    }

    public void notifyLockedChanged(String uid, boolean val) {
        ArrayList targets = liveObservers();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyChangeListener) targets.get(i)).onStatusDictatedChanged(uid, val);
    }

    public void notifyValidatedChanged(String uid, boolean val) {
        ArrayList targets = liveObservers();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyChangeListener) targets.get(i)).onStatusTranscribedChanged(uid, val);
    }

    public void notifyArchivedChanged(String uid, boolean val) {
        ArrayList targets = liveObservers();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyChangeListener) targets.get(i)).onStatusRepPresentChanged(uid, val);
    }

    public void notifyAnonymizedChanged(String uid, boolean val) {
        ArrayList targets = liveObservers();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyChangeListener) targets.get(i)).onStatusRepCompleteChanged(uid, val);
    }

    public void notifyExportedChanged(String uid, boolean val) {
        ArrayList targets = liveObservers();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyChangeListener) targets.get(i)).onStatusVerifiedChanged(uid, val);
    }

    public void notifyReviewedChanged(String uid, boolean val) {
        ArrayList targets = liveObservers();
        for (int i = 0; targets != null && i < targets.size(); i++)
            ((StudyChangeListener) targets.get(i)).onStatusLockedForReadingChanged(uid, val);
    }

    /**
     * Changes are applied only when the UID matches. Because the setters notify only on a real
     * change, a change that returns to an observer already holding the value stops there instead
     * of bouncing back and forth.
     */
    public void onStatusReadChanged(String uid, boolean val) {
        if (StringUtil.areEqual(studyUid, uid))
            setStarred(val);
    }

    public void onStatusDictatedChanged(String uid, boolean val) {
        if (StringUtil.areEqual(studyUid, uid))
            setLocked(val);
    }

    public void onStatusTranscribedChanged(String uid, boolean val) {
        if (StringUtil.areEqual(studyUid, uid))
            setValidated(val);
    }

    public void onStatusRepPresentChanged(String uid, boolean val) {
        if (StringUtil.areEqual(studyUid, uid))
            setArchived(val);
    }

    public void onStatusRepCompleteChanged(String uid, boolean val) {
        if (StringUtil.areEqual(studyUid, uid))
            setAnonymized(val);
    }

    public void onStatusVerifiedChanged(String uid, boolean val) {
        if (StringUtil.areEqual(studyUid, uid))
            setExported(val);
    }

    public void onStatusLockedForReadingChanged(String uid, boolean val) {
        if (StringUtil.areEqual(studyUid, uid))
            setReviewed(val);
    }
}
