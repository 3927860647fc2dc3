package elrono.cadmarker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A single line which may be part of a {@link TextOverlayGroup}. The line is identified by
 * an id; with id 0 the details hold the text itself, otherwise the text is supplied by a
 * {@link TextLineResolver}.
 */
public class TextLine implements Cloneable {
    /**
     * readXml also restores -1 when Id is missing. Any non-zero id is handed to the resolver.
     */
    private int id = -1; //if 0 then details field holds arbitrary text
    private String details = "";
    /**
     * Not copied by copyFrom and not written to XML, so it has to be set again after duplicating
     * or reading.
     */
    private transient FormSection overlay;

    //listening
    private final ArrayList listeners = new ArrayList();

    /**
     * Create empty text line
     */
    public TextLine() {}

    /**
     * Create a text line with a certain id linked to the field content. If the id is
     * 0 then the details field is interpreted as the content itself.
     * @param id identifier (id) linked to the field content
     * @param details field content or the text to print if the id is 0
     */
    public TextLine(int id, String details) {
        this.id = id;
        this.details = details;
    }

    /**
     * @return List of live listeners and update registered listeners removing
     *         nil references. Each entry is a {@link TextLineListener} instance.
     */
    protected ArrayList getLiveListeners() {
        // Returns null, not an empty list, when no listener is alive, and removes cleared
        // references on the way. The copy lets fireChanged call listeners outside the lock.
        ArrayList listeners = null;
        synchronized (this.listeners) {
            if (!this.listeners.isEmpty()) {
                for (Iterator it = this.listeners.iterator(); it.hasNext();) {
                    WeakReference reference = (WeakReference)it.next();
                    TextLineListener listener = (TextLineListener)reference.get();
                    if (listener != null) {
                        if (listeners == null)
                            listeners = new ArrayList();
                        listeners.add(listener);
                    }
                    else {
                        it.remove();
                    }
                }
            }
        }

        return listeners;
    }

    /**
     * Add a listener to get called on change linked to this line
     * @param listener Listener to notify about changes
     */
    public void addListener(TextLineListener listener) {
        // Only a weak reference is kept, so a listener is dropped once nothing else refers to it.
        // The same listener added twice is notified twice.
        synchronized (this.listeners) {
            listeners.add(new WeakReference(listener));
        }
    }

    protected void fireChanged() {
        ArrayList listeners = getLiveListeners();
        for (int ii = 0; (listeners != null) && (ii < listeners.size()); ++ii)
            ((TextLineListener)listeners.get(ii)).onLineChanged(this);

    }

    /**
     * @return duplicate text line
     */
    public TextLine duplicate() {
        TextLine dup = new TextLine();
        dup.copyFrom(this);
        return dup;
    }

    /**
     * Copies only id and details and notifies no listener. Listeners and overlay stay as they
     * were.
     */
    public void copyFrom(TextLine from) {
        if (from != null) {
            this.id = from.id;
            this.details = from.details;
        }
    }

    /**
     * A resolver is supplied and this resolver is asked for the content. The id of
     * the text line is used by the resolver.
     * @param resolver Resolver supplying the field content
     * @return The content of the text line
     */
    public String getText(TextLineResolver resolver) {
        // With id 0 the resolver is not used and may be null. Any other id needs a non-null
        // resolver, and a null result becomes "".
        if (this.id == 0) {
            return this.details;
        }
        else {
            String result = resolver.resolveText(this);
            if (result != null)
                return result;
            else
                return "";
        }
    }

    /**
     * @return The id linking the field to its text (0 means the text is taken from details).
     */
    public int getId() {
        return this.id;
    }

    /**
     * @return The content or the text to print if the id is 0
     */
    public String getDetails() {
        return this.details;
    }

    /**
     * @return The overlay description linked to the text line
     */
    public FormSection getOverlay() {
        return this.overlay;
    }

    /**
     * @param id The id linking the field to its text (0 means the text is taken from details).
     */
    public void setId(int id) {
        if (this.id != id) {
            this.id = id;
            fireChanged();
        }
    }

    /**
     * @param details The content or the text to print if the id is 0
     */
    public void setDetails(String details) {
        // Listeners are notified only when the value actually changes.
        if (!StringUtil.areEqual(this.details, details)) {
            this.details = details;
            fireChanged();
        }
    }

    /**
     * @param overlay The overlay description linked to the text line
     */
    public void setOverlay(FormSection overlay) {
        this.overlay = overlay;
    }

    public void writeXml(Document factory, Element targetNode) {
        targetNode.setAttribute("Id", this.id + "");
        // Null or empty details are left out, and readXml turns a missing Details back into "".
        if ((this.details != null) && (!this.details.isEmpty()))
            targetNode.setAttribute("Details", this.details);
    }

    /**
     * Fields are set directly, so listeners are not notified.
     */
    public void readXml(Node node) {
        this.id = XmlUtil.readInt(node, "Id", -1);
        this.details = XmlUtil.readString(node, "Details", "");
    }

    @Override
    public Object clone() {
        return this.duplicate();
    }

}
