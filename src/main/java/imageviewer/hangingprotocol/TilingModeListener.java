/*
 * When a size is chosen, it ignores x and y and reapplies the rule attributes and tiling for the
 * panel number typed into the owner's field.
 */
package imageviewer.hangingprotocol;

import imageviewer.hanging.PanelHangingRule;

class TilingModeListener implements imageviewer.widgets.SizeListener {

	final HangingViewDialog owner;

	TilingModeListener (HangingViewDialog aDialog) {
		super();
		owner = aDialog;
	}
@Override
public void onSizeChosen(int x, int y) {
    int panelNum = Integer.parseInt(owner.panelNumberField.getText());
    PanelHangingRule curPanelProto = owner.hangingProtocol.findRule(panelNum, true);
    HangingViewDialog.applyPanelAttributes(owner, curPanelProto);
    // The typed panel number is one-based and the tiling index is zero-based, so panel 3 becomes
    // index 2.
    HangingViewDialog.setPanelTiling(owner, panelNum - 1);
}
}
