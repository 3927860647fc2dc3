/*
 * Ignores the chosen row and column counts and only calls the owning dialog's applyTilingChange.
 */
package imageviewer.hangingprotocol;

import imageviewer.widgets.SizeListener;

class SizeChangeRelay implements SizeListener {

    final HangingViewDialog owner;

    SizeChangeRelay(HangingViewDialog argOwner) {
        owner = argOwner;
    }

    @Override
    public void onSizeChosen(
            int rows, int cols) {
        owner.applyTilingChange();
    }
}
