/*
 * Swing table model over an ordered list of HangingProtocolFrame overlay texts, showing each
 * entry's description and its describe() text. Mutators change the list, hand an
 * OverlayTextTableRefresher to GUIUtil.runOnEventThread to fire fireTableDataChanged, then notify
 * weakly held OverlayTextListener objects on the calling thread. findOverlayText picks the entry
 * that fits a DataSet, and findOverlayTextByName looks one up by description. saveTo and loadFrom
 * persist the list as OverlayText children.
 */
package imageviewer.hanging;

import imageviewer.utility.GUIUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import elrono.cadmarker.HangingProtocolFrame;
import elrono.dataset.DataSet;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OverlayTextTableModel extends AbstractTableModel
		implements Cloneable
{
	/**
	 * List order is the row order and also the search order of both find methods.
	 */
	private ArrayList overlayTexts = new ArrayList();


	private final ArrayList listeners = new ArrayList();

	
	/**
	 * Returns a snapshot of the live listeners, or null when there are none. Cleared references
	 * are pruned under the lock, and callers iterate the snapshot without the lock.
	 */
	protected ArrayList getLiveListeners() {
		ArrayList liveListeners = null;
		synchronized (listeners) {
			if( ! listeners.isEmpty()) {
				for (Iterator it = listeners.iterator(); it.hasNext();) {
					final WeakReference frRef = (WeakReference)it.next();
					final OverlayTextListener lstn = (OverlayTextListener)frRef.get();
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


	public void fireOverlayTextAdded( final HangingProtocolFrame overlayText) {
		final ArrayList liveListeners = getLiveListeners();
		for (int idx = 0; (liveListeners != null) && (idx < liveListeners.size()); idx++) {
			OverlayTextListener listener = (OverlayTextListener)liveListeners.get( idx);
			listener.overlayTextAdded( this, overlayText);
		}
	}

	public void fireOverlayTextRemoved( final HangingProtocolFrame overlayText) {
		final ArrayList liveListeners = getLiveListeners();
		for (int idx = 0; (liveListeners != null) && (idx < liveListeners.size()); idx++) {
			OverlayTextListener listener = (OverlayTextListener)liveListeners.get( idx);
			listener.overlayTextRemoved( this, overlayText);
		}
	}


	public void fireRepositoryModified() {
		final ArrayList liveListeners = getLiveListeners();
		for (int idx = 0; (liveListeners != null) && (idx < liveListeners.size()); idx++) {
			OverlayTextListener listener = (OverlayTextListener)liveListeners.get( idx);
			listener.repositoryModified( this);
		}
	}

	
	public OverlayTextTableModel() {
	}

	public OverlayTextTableModel copy() {
		final OverlayTextTableModel newModel = new OverlayTextTableModel();
		newModel.copyFrom( this);
		return newModel;
	}

    public void copyFrom( final OverlayTextTableModel the) {
		if ( the != null) {
			// Entries are replaced by duplicate() copies of the source's frames. One refresh and
			// one repositoryModified event follow for the whole replacement.
			overlayTexts.clear();
			for ( int idx = 0; idx < the.getOverlayTextCount(); idx++) {
				final HangingProtocolFrame ovrlText = the.getOverlayText( idx);
				if ( ! overlayTexts.contains( ovrlText))
					overlayTexts.add( ovrlText.duplicate());
			}


			refreshTableAsync();

			fireRepositoryModified();
		}
	}

    public void refreshTableAsync() {
		GUIUtil.runOnEventThread( new OverlayTextTableRefresher( this), false);
    }


	public void clear() {
		overlayTexts.clear();

		refreshTableAsync();

		fireRepositoryModified();
	}

	public void addOverlayText( final HangingProtocolFrame overlayText) {
		// The caller's instance is appended as the last row, with no duplicate check.
		overlayTexts.add( overlayText);

        refreshTableAsync();

		fireOverlayTextAdded( overlayText);
	}

	public void setOverlayText( int index, HangingProtocolFrame overlayText) {
		// Replaces the entry in place, and ArrayList.set throws for an index outside the list.
		// Listeners get repositoryModified here, not a removed and added pair.
		overlayTexts.set(index, overlayText);

		refreshTableAsync();

		fireRepositoryModified();
	}

	public void removeOverlayText( final int index) {
		// Indexes at or beyond the size are ignored, and a negative one throws from
		// ArrayList.remove. A stored null is removed with no refresh or event.
		if ( index < overlayTexts.size()) {
			final HangingProtocolFrame overlayText = (HangingProtocolFrame)overlayTexts.remove( index);
			if ( overlayText != null) {
				refreshTableAsync();

				fireOverlayTextRemoved( overlayText);
			}
		}
	}

	public int getOverlayTextCount() {
		return overlayTexts.size();
	}

	public HangingProtocolFrame getOverlayText( final int nNumber) {
		return (HangingProtocolFrame)overlayTexts.get( nNumber);
	}

	// a restricted match wins; otherwise the last unrestricted match is returned
	public HangingProtocolFrame findOverlayText( final DataSet ds) {
		// Take entries [A unrestricted, B restricted, C unrestricted]. If all three match, B is
		// returned. If B does not match, C is returned, because each later unrestricted match
		// overwrites the earlier one. If none match, the result is null.
		HangingProtocolFrame unrestrictedProto = null;
		for ( int idx = 0; idx < overlayTexts.size(); idx++) {
			if ( ((HangingProtocolFrame)overlayTexts.get( idx)).matches(ds)) {
				if ( ((HangingProtocolFrame)overlayTexts.get( idx)).isUnrestricted() ) {
					unrestrictedProto = (HangingProtocolFrame)overlayTexts.get( idx);
				}
				else {
					return (HangingProtocolFrame)overlayTexts.get( idx);
				}
			}
		}

		return unrestrictedProto;
	}

	public HangingProtocolFrame findOverlayTextByName( final String name) {
		for ( int idx = 0; idx < overlayTexts.size(); idx++) {
			// Returns the first frame whose getDescription equals name by StringUtil.areEqual, or
			// null if there is none.
			if ( StringUtil.areEqual( ((HangingProtocolFrame)overlayTexts.get( idx)).getDescription(), name))
				return (HangingProtocolFrame)overlayTexts.get( idx);
		}
		return null;
	}



	private static final String OVERLAY_TEXTS_SAVETO_TAG_ITEM = "OverlayText";


	public void saveTo(final Document doc, final Element elem) {
		for ( int idx = 0; idx < overlayTexts.size(); idx++) {
			// Writes one empty OverlayText child per frame, in row order, and writeXml then fills
			// it.
			final Element chld = XmlUtil.appendElement( doc, elem, OVERLAY_TEXTS_SAVETO_TAG_ITEM, (String)null);
			((HangingProtocolFrame)overlayTexts.get( idx)).writeXml( doc, chld);
		}
	}


	public void loadFrom(final Node node) {
		// Replaces the list without refreshing the table or notifying listeners. Only children
		// named OverlayText are read, each into a new HangingProtocolFrame.
		overlayTexts.clear();

		final NodeList lst = node.getChildNodes();
		for ( int idx = 0; idx < lst.getLength(); idx++) {
			final Node child = lst.item( idx);
			if ( child.getNodeName().equals( OVERLAY_TEXTS_SAVETO_TAG_ITEM)) {
				final HangingProtocolFrame ovrlTxt = new HangingProtocolFrame();
				ovrlTxt.readXml( child);
				overlayTexts.add( ovrlTxt);
			}
		}
	}


	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return overlayTexts.size();
	}

	@Override
	public String getColumnName( final int nColumn) {
		switch ( nColumn) {
			case 0: return ServiceLocator.getResources().getString( "textOverlay.overlayTextDescr");
			case 1: return ServiceLocator.getResources().getString( "textOverlay.matchingParamsHeading");
		}
		return "";
	}

	@Override
	public Object getValueAt( final int nRow, final int nColumn) {
		final HangingProtocolFrame overlayText = (HangingProtocolFrame)overlayTexts.get( nRow);
		
		switch ( nColumn) {
			case 0: return overlayText.getDescription();
			case 1: return overlayText.describe();
		}
		return null;
	}


	@Override
	public Class getColumnClass( final int nColumn) {
		// The switch has no cases, so every column reports String.
		switch ( nColumn) {
		}
		return String.class;
	}


	@Override
	public Object clone() {
		return copy();
	}

}
