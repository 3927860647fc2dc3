/*
 * Handles a choice from the descending-order submenu that SpineLabelTool.showMenu builds. The
 * item's text gives the starting id, and the vertebra range is relabelled downward from it. A
 * warning dialog appears when the new ids overlap other labels, and the panel selection is then
 * cleared.
 */
package imageviewer.tool;

import imageviewer.utility.GUIUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import elrono.cadmarker.Combination;
import elrono.resources.ServiceLocator;

class DescendingOrderListener implements ActionListener {
	final JMenuItem menuItem;
	final Combination rangeSet;
	final SpineLabelTool owner;

	DescendingOrderListener(SpineLabelTool owner, JMenuItem item, Combination range) {
		this.owner = owner;
		menuItem = item;
		rangeSet = range;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String orderTypeD = menuItem.getText();

		if (orderTypeD != null) {
			String[] ascdStrs = orderTypeD.split("-");

			if (ascdStrs != null && ascdStrs.length > 0) {
				// Only the text before the first hyphen is used, trimmed, so an item reading "A -
				// B" yields the id "A".
				String id = ascdStrs[0].trim();

				// Relabel the leads in descending order starting from the chosen id
				rangeSet.shiftLeads(id, true);

				// Warn when the new ids clash with other labels
				if (rangeSet.overlapsOthers())
					GUIUtil.showMessageDialog(owner.display,
							ServiceLocator.getResources().getString("warn.spineLabelDuplicateIds.msg"),
							ServiceLocator.getResources().getString("warn.dlg.generic.title"), 2);

				// Clear the selection
				rangeSet.getPanel().selectItem((Combination) null);
			}
		}
	}
}
