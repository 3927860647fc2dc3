/*
 * Forwards the progress of a volume load to the outer progress of the MprCheckTask. When the load
 * finishes, it schedules OpenMprFrameTask on the event thread to show the volume.
 */
package imageviewer.commands;

import imageviewer.display.natives.VtkImageVolume;
import imageviewer.utility.GUIUtil;

import elrono.progress.ProgressListener;

class MprLoadListener implements ProgressListener {
    /**
     * Holds the VtkImageVolume being loaded, which OpenMprFrameTask passes to the new MprFrame.
     */
    final VtkImageVolume loader;
    final MprCheckTask parent;

    MprLoadListener( MprCheckTask parent, VtkImageVolume loader ) {
        this.parent = parent;
        this.loader = loader;
    }

    @Override
    public void progressStarted(Object sender, int value, String msg) {
        this.parent.outerProgress.progressStarted(sender, value, msg);
    }

    @Override
    public void progressChanged(Object sender, int stepsDone, String stepDescription) {
        this.parent.outerProgress.progressChanged(sender,stepsDone,stepDescription);
    }

    @Override
    public void progressFinished(Object sender, String msg) {
        this.parent.outerProgress.progressFinished(sender, msg);
        // The frame is opened after the outer progress is finished, from whichever thread reports
        // the finish.
        GUIUtil.runOnEventThread(new OpenMprFrameTask(this), true);
    }
}
