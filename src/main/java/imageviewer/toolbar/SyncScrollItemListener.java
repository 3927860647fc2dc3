package imageviewer.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import elrono.model.Study;

/**
 * Adds the study to or removes it from the sync scroll group when the menu item is toggled.
 */
class SyncScrollItemListener implements ActionListener {

	/**
	 * Adds or removes the study according to the item's new selected state. No lock check is made
	 * here; that relies on locked items being created disabled.
	 */
	final JCheckBoxMenuItem item;
	final Study series;
	final SyncScrollMenuTask parent;

	SyncScrollItemListener(SyncScrollMenuTask parent, JCheckBoxMenuItem item, Study series) {
		this.parent = parent;
		this.item = item;
		this.series = series;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {

		if (item.isSelected()) {
			parent.owner.studyDisplayPanel.getSyncSettings().getMembers().add(series);
		}
		else {
			parent.owner.studyDisplayPanel.getSyncSettings().getMembers().remove(series);
		}
	}

}
