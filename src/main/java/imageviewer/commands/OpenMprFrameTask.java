/*
 * Runs on the event thread after a volume load finishes. It builds an MprFrame from the viewer,
 * the display host and the loaded volume, then adds it as an MPR panel.
 */
package imageviewer.commands;

import imageviewer.display.MprFrame;

class OpenMprFrameTask implements Runnable {
    final MprLoadListener listener;

    OpenMprFrameTask(MprLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // All three inputs are reached through the listener's MprCheckTask, so that task must stay
        // referenced until this runs.
        MprFrame mprFrame = new MprFrame(
                this.listener.parent.owner.viewer,
                this.listener.parent.displayHost,
                listener.loader
        );
        this.listener.parent.displayHost.addMPRPanel( mprFrame, true );
    }
}
