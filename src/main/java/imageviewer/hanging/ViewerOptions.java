/*
 * Holds viewer GUI options and forwards changes to weakly held AnonymizationListener objects: the
 * prefetch setter calls onFlagChanged, the purge policy setter calls onValueChanged, and edits
 * reported by the owned ReportStatusFilter reach onRulesChanged through onFilterChanged. Each
 * notify loop reads one entry at a time under the listeners lock, drops cleared references as it
 * meets them, and runs the callback after releasing the lock. toXml writes the worklist, prefetch
 * and purge policy values, plus the filter criteria for policy 1.
 */
package imageviewer.hanging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Options for the Viewer GUI
 */

public class ViewerOptions implements FilterListener, Cloneable {
    /**
     * Is the worklist tab enabled?
     */
    private boolean worklistEnabled = true;

    /**
     * Is prefetching enabled?
     */
    private boolean prefetchEnabled = false;

    /**
     * Data purge policy
     */
    private int purgePolicy = 0;

    /**
     * Filter, written to XML when the purge policy is 1
     */
    private ReportStatusFilter filter = new ReportStatusFilter();

    // size of local cache
    private int cacheSize  = 0;

    // auto-refresh flag
    private boolean autoRefresh = false;

    public ViewerOptions() {
        // Without this registration, edits to the filter would never reach onFilterChanged or any
        // AnonymizationListener.
        filter.addListener(this);
    }

    /**
     * Stores WeakReference wrappers, so registering does not keep a listener alive; cleared
     * entries are pruned lazily by the loops below. Every access synchronizes on this list.
     */
    protected final ArrayList listeners = new ArrayList();

    public void addListener(AnonymizationListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference(listener));
        }
    }

    public void removeListener(AnonymizationListener listener) {
        boolean run = true;
        // Stops at the first live entry equal to the argument, so a listener added twice needs two
        // calls to go away. When a cleared entry is pruned the index stays put, because removal
        // shifts the next entry into the same slot.
        for (int ct=0; run; ) {
            AnonymizationListener l = null;
            synchronized (listeners) {
                if (ct < listeners.size()) {
                    WeakReference r = (WeakReference)listeners.get(ct);
                    l = (AnonymizationListener)r.get();
                    if (l != null) {
                        if (l.equals(listener)) {
                            listeners.remove(ct);
                            run = false;
                        }
                        ct++;
                    }
                    else
                        listeners.remove(ct);
                }
                else
                    run = false;
            }
        }
    }

    public void notifyPrefetchChanged(boolean enable) {
        boolean run = true;
        for (int ct=0; run; ) {
            AnonymizationListener l = null;
            synchronized (listeners) {
                if (ct < listeners.size()) {
                    WeakReference r = (WeakReference)listeners.get(ct);
                    l = (AnonymizationListener)r.get();
                    if (l != null)
                        ct++;
                    else
                        listeners.remove(ct);
                }
                else
                    run = false;
            }
            // Calling outside the lock lets a listener add or remove listeners from within its
            // callback; the index walk then continues over the list as changed.
            if (l != null)
                l.onFlagChanged(enable);
        }
    }

    public void notifyPurgePolicyChanged(int policy) {
        boolean run = true;
        for (int ct=0; run; ) {
            AnonymizationListener l = null;
            synchronized (listeners) {
                if (ct < listeners.size()) {
                    WeakReference r = (WeakReference)listeners.get(ct);
                    l = (AnonymizationListener)r.get();
                    if (l != null)
                        ct++;
                    else
                        listeners.remove(ct);
                }
                else
                    run = false;
            }
            if (l != null)
                l.onValueChanged(policy);
        }
    }

    public void fireEvent(SeriesFilter filter) {
        boolean run = true;
        for (int ct=0; run; ) {
            AnonymizationListener l = null;
            synchronized (listeners) {
                if (ct < listeners.size()) {
                    WeakReference r = (WeakReference)listeners.get(ct);
                    l = (AnonymizationListener)r.get();
                    if (l != null)
                        ct++;
                    else
                        listeners.remove(ct);
                }
                else
                    run = false;
            }
            if (l != null)
                l.onRulesChanged(filter);
        }
    }

    @Override
    public Object clone() {
        ViewerOptions copy = new ViewerOptions();
        // A fresh copy has no listeners yet, so the setters used by copyFrom notify nobody here.
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(ViewerOptions source) {
        // Going through the setters means this instance's listeners hear about prefetch and purge
        // policy only when the source's values differ from the current ones.
        this.setWorklistEnabled(source.worklistEnabled);
        this.setPrefetchEnabled(source.prefetchEnabled);
        this.setPurgePolicy(source.purgePolicy);
        this.filter.copyFrom(source.filter);
    }

    /**
     * Fire filter changed event
     * @param filter SeriesFilter
     */
    @Override
    public void onFilterChanged(SeriesFilter filter) {
        this.fireEvent(filter);
    }

    /*
     * Getter functions
     */

    public boolean getWorklistEnabled() {
        return worklistEnabled;
    }

    public boolean getPrefetchEnabled() {
        return prefetchEnabled;
    }

    public int getPurgePolicy() {
        return purgePolicy;
    }

    public ReportStatusFilter getFilter() {
        return filter;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public boolean getAutoRefresh() {
        return autoRefresh;
    }

    /*
     * Setter functions
     */

    public void setWorklistEnabled(boolean enable) {
        // The worklist flag changes silently; no listener is told.
        if (worklistEnabled != enable)
            worklistEnabled = enable;
    }

    public void setPrefetchEnabled(boolean enable) {
        if (prefetchEnabled != enable) {
            prefetchEnabled = enable;
            this.notifyPrefetchChanged(prefetchEnabled);
        }
    }

    /**
     * Example: with purgePolicy 0, setPurgePolicy(1) stores 1 and calls onValueChanged(1) on each
     * live listener; repeating setPurgePolicy(1) changes nothing and notifies nobody.
     */
    public void setPurgePolicy(int policy) {
        if (purgePolicy != policy) {
            purgePolicy = policy;
            this.notifyPurgePolicyChanged(policy);
        }
    }

    public void setCacheSize(int size) {
        cacheSize = size;
    }

    public void setAutoRefresh(boolean enable) {
        autoRefresh = enable;
    }

    /*
     * XML operations
     */

    public void toXml(Document doc, Element parent) {
        XmlUtil.addTextElement(doc, parent, "WorklistEnabled", "" + worklistEnabled);
        XmlUtil.addTextElement(doc, parent, "PrefetchEnabled", "" + prefetchEnabled);
        XmlUtil.addTextElement(doc, parent, "PurgePolicy", "" + purgePolicy);

        // Only policy 1 writes a Filter element, filled by appendCriteria; with any other policy
        // the filter criteria are left out of the output.
        if (purgePolicy == 1) {
            Element filterElm = XmlUtil.addTextElement(doc, parent, "Filter", (String)null);
            filter.appendCriteria(doc, filterElm);
        }
    }
}
