/*
 * Swing action wrapper that answers getValue from a wrapped action when one is given, and falls
 * back to its own AbstractAction properties otherwise.
 */
package imageviewer.toolbar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class DelegatingAction extends AbstractAction {
	final Action delegate;
	final CustomToolbarPanel sidePanel;

	DelegatingAction(CustomToolbarPanel sidePanel, Action delegate) {
		this.sidePanel = sidePanel;
		this.delegate = delegate;
	}

	/**
	 * A null delegate is allowed; properties then come from this action's own table, which starts
	 * empty.
	 */
	public Object getValue(String key) {
		return delegate != null ? delegate.getValue(key) : super.getValue(key);
	}

	public void actionPerformed(ActionEvent event) {
	}

	public boolean isEnabled() {
		return false;
	}
}
