/*
 * Timer callback that takes a screen's frame out of always-on-top mode, ending the short pin set
 * when the frame is brought to the front.
 */
package imageviewer.jobs;

import imageviewer.render.LoggerHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlwaysOnTopResetListener implements ActionListener {
    final ScreenPanel owner;

    AlwaysOnTopResetListener(ScreenPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // An embedded screen owns no frame, so nothing is done.
        if (owner.frame != null) {
            LoggerHolder.getInstance().getLogger().debug("ViewerScreenPanel - resetOnTopTimer.actionPerformed() - setAlwaysOnTop(false)...");
            owner.frame.setAlwaysOnTop(false);
        }
    }
}
