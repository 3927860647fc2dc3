/*
 * Swing table model over an ordered list of KeyBinding objects, showing per row an action icon, an
 * action description and the key-stroke text. Each mutator changes the list, then hands a
 * KeyBindingTableRefresher to GUIUtil.runOnEventThread to fire fireTableDataChanged, then notifies
 * weakly held KeyBindingListener objects on the calling thread. saveTo writes one KeyBinding child
 * per binding in list order, and loadFrom rebuilds the list from such children. copy, clone and
 * copyFrom produce a model that holds copied bindings.
 */
package imageviewer.hanging;

import imageviewer.commands.actions.BaseAction;
import imageviewer.utility.GUIUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeyBindingTableModel extends AbstractTableModel
        implements Cloneable
{
    /**
     * Row order equals list order, and getValueAt, getBinding and removeBinding index into it
     * directly.
     */
    private ArrayList bindings = new ArrayList();

    /**
     * WeakReferences to KeyBindingListener objects, guarded by synchronizing on the list itself.
     */
    private final ArrayList listeners = new ArrayList();


    /**
     * Returns a snapshot of the live listeners, or null when none are registered or live, so every
     * fire method checks for null. Cleared references are removed during the scan under the lock,
     * and callers then iterate the snapshot without the lock.
     */
    protected ArrayList getLiveListeners() {
        ArrayList liveListeners = null;
        synchronized (listeners) {
            if( ! listeners.isEmpty()) {
                for (Iterator it = listeners.iterator(); it.hasNext();) {
                    final WeakReference frRef = (WeakReference)it.next();
                    final KeyBindingListener lstn = (KeyBindingListener)frRef.get();
                    if (lstn != null) {
                        if (liveListeners == null)
                            liveListeners = new ArrayList();
                        liveListeners.add( lstn);
                    }
                    else {
                        it.remove();
                    }
                }
            }
        }
        return liveListeners;
    }
    public void addListener( final KeyBindingListener listener) {
        synchronized (listeners) {
            listeners.add( new WeakReference( listener));
        }
    }


    public void fireKeyBindingAdded( final KeyBinding keyBinding) {
        final ArrayList liveListeners = getLiveListeners();
        // Listeners are called on the caller's thread, in the order they sit in the listener list.
        for (int idx = 0; (liveListeners != null) && (idx < liveListeners.size()); idx++) {
            KeyBindingListener listener = (KeyBindingListener)liveListeners.get( idx);
            listener.keyBindingAdded( this, keyBinding);
        }
    }
    public void fireKeyBindingRemoved( final KeyBinding keyBinding) {
        final ArrayList liveListeners = getLiveListeners();
        for (int idx = 0; (liveListeners != null) && (idx < liveListeners.size()); idx++) {
            KeyBindingListener listener = (KeyBindingListener)liveListeners.get( idx);
            listener.keyBindingRemoved( this, keyBinding);
        }
    }


    public void fireRepositoryModified() {
        final ArrayList liveListeners = getLiveListeners();
        for (int idx = 0; (liveListeners != null) && (idx < liveListeners.size()); idx++) {
            KeyBindingListener listener = (KeyBindingListener)liveListeners.get( idx);
            listener.repositoryCompletelyModified( this);
        }
    }



    public KeyBindingTableModel() {
    }

    public KeyBindingTableModel copy() {
        final KeyBindingTableModel newModel = new KeyBindingTableModel();
        newModel.copyFrom( this);
        return newModel;
    }

    public void copyFrom( final KeyBindingTableModel the) {
        if ( the != null) {
            // The current bindings are dropped and replaced by copy() results of the source's
            // bindings, so calling setters on one model's KeyBinding objects does not change the
            // other model.
            bindings.clear();
            for ( int idx = 0; idx < the.getBindingCount(); idx++) {
                final KeyBinding bnd = the.getBinding( idx);
                if ( ! bindings.contains( bnd))
                    bindings.add( bnd.copy());
            }


            // One full-table refresh and one repositoryCompletelyModified event cover the whole
            // replacement, instead of one event per binding.
            refreshTableAsync();

            fireRepositoryModified();
        }
    }

    public void refreshTableAsync() {
        // Every change, however small, reloads all rows, because KeyBindingTableRefresher calls
        // fireTableDataChanged through GUIUtil.runOnEventThread.
        GUIUtil.runOnEventThread( new KeyBindingTableRefresher( this), false);
    }


    public void clear() {
        bindings.clear();

        refreshTableAsync();

        fireRepositoryModified();
    }

    public void addBinding( final KeyBinding binding) {
        // No duplicate check is made. The caller's instance itself, not a copy, is appended as the
        // last row.
        bindings.add( binding);

        refreshTableAsync();

        fireKeyBindingAdded( binding);
    }


    public void removeBinding( final int index) {
        // Only the upper bound is checked. An index at or past the size does nothing, while a
        // negative index throws from ArrayList.remove.
        if ( index < bindings.size()) {
            final KeyBinding keyBinding = (KeyBinding)bindings.remove( index);
            // A stored null entry is removed with no table refresh and no event.
            if ( keyBinding != null) {

                refreshTableAsync();

                fireKeyBindingRemoved( keyBinding);
            }
        }
    }

    public int getBindingCount() {
        return bindings.size();
    }


    public KeyBinding getBinding( final int nNumber) {
        return (KeyBinding)bindings.get( nNumber);
    }


    public KeyBinding findBinding( final KeyStroke kbd) {
        // Returns the first binding whose key stroke matches by StringUtil.areEqual. A null
        // stroke, or no match, gives null.
        if ( kbd == null)
            return null;
        for ( int idx = 0; idx < bindings.size(); idx++) {
            if ( StringUtil.areEqual( ((KeyBinding)bindings.get( idx)).getKeyStroke(), kbd))
                return (KeyBinding)bindings.get( idx);
        }
        return null;
    }




    @Override
    public int getColumnCount() {
        // Column 0 is the action icon, column 1 the action description and column 2 the key-stroke
        // text. Beyond them, getColumnName returns "" and getValueAt returns null.
        return 3;
    }

    @Override
    public int getRowCount() {
        return bindings.size();
    }

    @Override
    public String getColumnName( final int nColumn) {
        switch ( nColumn) {
            case 0: return ServiceLocator.getResources().getString( "keyBindings.icon");
            case 1: return ServiceLocator.getResources().getString( "keyBindings.actionDescr");
            case 2: return ServiceLocator.getResources().getString( "keyBindings.keyStroke");
        }
        return "";
    }

    @Override
    public Class getColumnClass( final int nColumn) {
        switch ( nColumn) {
            // Column 0 reports Icon so a JTable renders the icon; every other column reports
            // String.
            case 0: return Icon.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt( final int nRow, final int nColumn) {
        final KeyBinding binding = (KeyBinding)bindings.get( nRow);

        switch ( nColumn) {
            case 0: return BaseAction.getSmallIcon( binding.getActionId());
            case 1:
                // first non-empty of key binding, short and plain name; else the action id
                final String actDescr = ServiceLocator.getResources().getString( "action." + binding.getActionId() + ".keyBindDescr");
                if ( actDescr != null && ! actDescr.isEmpty())
                    return actDescr;
                final String shortDescr = ServiceLocator.getResources().getString( "action." + binding.getActionId() + ".shortDescr");
                if ( shortDescr != null && ! shortDescr.isEmpty())
                    return shortDescr;
                final String actName = ServiceLocator.getResources().getString( "action." + binding.getActionId() + ".name");
                if ( actName != null && ! actName.isEmpty())
                    return actName;
                return binding.getActionId();
            case 2: return GUIUtil.keyStrokeToText( binding.getKeyStroke());
        }
        return null;
    }




    private static final String KEY_BINDINGS_SAVETO_TAG_ITEM = "KeyBinding";

    public void saveTo(final Document doc, final Element elem) {
        // Writes one empty KeyBinding child per binding, in row order, and each binding then fills
        // its own child.
        for ( int idx = 0; idx < bindings.size(); idx++) {
            Element chld = XmlUtil.appendElement( doc, elem, KEY_BINDINGS_SAVETO_TAG_ITEM, (String)null);
            ((KeyBinding)bindings.get( idx)).saveTo( doc, chld);
        }
    }

    public void loadFrom(final Node node) {
        // Loading replaces the list wholesale, and it neither refreshes the table nor notifies
        // listeners.
        bindings.clear();

        final NodeList lst = node.getChildNodes();
        for ( int idx = 0; idx < lst.getLength(); idx++) {
            final Node child = lst.item( idx);
            // Child nodes with any other name, such as whitespace text nodes, are skipped.
            if ( child.getNodeName().equals( KEY_BINDINGS_SAVETO_TAG_ITEM)) {
                final KeyBinding bind = new KeyBinding();
                bind.loadFrom( child);
                bindings.add( bind);
            }
        }
    }


    @Override
    public Object clone() {
        return copy();
    }
}
