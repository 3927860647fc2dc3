/*
 * Runnable that rebuilds the manual sync button's popup menu from scratch. It adds a bold header,
 * then one check box per series from the session's pixel handler. Entries equal to the panel's
 * hanging protocol are skipped, and so is any series without an MR, CT or PT keyword. Each check
 * box starts ticked when its study is already a sync member and toggles membership through
 * SyncScrollItemListener. The header and every item are disabled while manual sync is enabled.
 */
package imageviewer.toolbar;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;

import imageviewer.settings.ViewerSession;
import elrono.model.Study;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

class SyncScrollMenuTask implements Runnable {

	final MainWindow owner;

	SyncScrollMenuTask(MainWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		
		owner.manualSyncButton.getPopupMenu().removeAll();
		
		JLabel groupHeader = new JLabel(ServiceLocator.getResources().getString("operation.syncScroll.additionalStudies"));
		groupHeader.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		groupHeader.setFont(owner.manualSyncButton.getFont().deriveFont(Font.BOLD));
		groupHeader.setEnabled(!owner.studyDisplayPanel.isManualSyncEnabled());
		owner.manualSyncButton.getPopupMenu().add(groupHeader);
		
		ArrayList is = ViewerSession.getInstance().getClient().getPixelHandler().getSeriesList();
		JCheckBoxMenuItem mi;
		for (int i=0; i < is.size(); i++) {
			if (!StringUtil.areEqual(is.get(i), owner.studyDisplayPanel.getHangingProtocol())) {
				Study cs = (Study)is.get(i);
				if (cs.hasKeyword("MR") || cs.hasKeyword("CT") || cs.hasKeyword("PT")) {
					mi = new JCheckBoxMenuItem(cs.toString());
					mi.addActionListener(new SyncScrollItemListener(this, mi, cs));
					mi.setEnabled(!owner.studyDisplayPanel.isManualSyncEnabled());
					mi.setSelected(owner.studyDisplayPanel.getSyncSettings().getMembers().contains(cs));
					owner.manualSyncButton.getPopupMenu().add(mi);			
				}
			}
		}
	}

}
