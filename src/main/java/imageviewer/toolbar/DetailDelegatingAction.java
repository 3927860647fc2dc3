/*
 * Swing action wrapper, tied to an ImageManipToolbar, that reads its properties such as name or
 * icon from a wrapped action when one is supplied.
 */
package imageviewer.toolbar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class DetailDelegatingAction extends AbstractAction {
	final Action delegate;
	final ImageManipToolbar detailPanel;

	DetailDelegatingAction(ImageManipToolbar detailPanel, Action delegate) {
		this.detailPanel = detailPanel;
		this.delegate = delegate;
	}

	/**
	 * A null delegate falls back to AbstractAction's own property table, so values set via
	 * putValue are seen only in that case.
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
