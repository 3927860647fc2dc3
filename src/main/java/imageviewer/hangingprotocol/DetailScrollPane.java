/*
 * Scroll pane that lets JScrollPane lay out first and then asks the steps panel to reposition its
 * detail within the new bounds.
 */
package imageviewer.hangingprotocol;

import java.awt.Component;

import javax.swing.JScrollPane;

class DetailScrollPane extends JScrollPane {

	final HangingStepsPanel hsp;

	DetailScrollPane (HangingStepsPanel aPanel, Component comp) {
		super(comp);
		hsp = aPanel;
	}

	@Override
	public void doLayout() {
		super.doLayout();
		hsp.updateDetailLocation();
	}

}
