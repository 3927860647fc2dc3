/*
 * Validates a series before a multi-planar volume is built from it, and starts the load only when
 * every check passes. run shows its own progress while a VtkImageVolume validates the series. It
 * then tests the returned bit set in a fixed order, running each error or warning dialog through
 * GUIUtil.runOnEventThread. A hard error stops the checks, and so does a warning the user
 * declines. Otherwise a VolumeGenerator loads the volume on its own thread. An MprLoadListener
 * reports that load through outerProgress and finally opens the MPR frame in displayHost.
 */
package imageviewer.commands;

import imageviewer.dialogs.ProgressDialog;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.display.natives.VolumeGenerator;
import imageviewer.display.natives.VtkImageVolume;
import imageviewer.utility.GUIUtil;

import elrono.model.Series;
import elrono.resources.ServiceLocator;

class MprCheckTask implements Runnable
{
    /**
     * Progress shown only while the source series is being validated.
     */
    final ProgressDialog progress;
    final Series series;
    /**
     * Parent component for every error and warning dialog of this check.
     */
    final StudyDisplayPanel frame;
    /**
     * Receives the progress events of the later volume load through MprLoadListener, separate from
     * the check progress.
     */
    final ProgressDialog outerProgress;
    /**
     * Receives the MPR panel once loading finishes.
     */
    final ScreenDisplayPanel displayHost;
    /**
     * Lets OpenMprFrameTask reach the viewer that the new MprFrame is built with.
     */
    final ImageCommands owner;

    MprCheckTask(
        ImageCommands owner,
        ProgressDialog progress,
        Series series,
        StudyDisplayPanel frame,
        ProgressDialog outerProgress,
        ScreenDisplayPanel displayHost
    ) {
        this.owner = owner;
        this.progress = progress;
        this.series = series;
        this.frame = frame;
        this.outerProgress = outerProgress;
        this.displayHost = displayHost;
    }

    @Override
    public void run() {
        try {
                progress.progressStarted(
                    this, 999999999, ServiceLocator.getResources().getString("mpr.checkingSourceSeries")
                );

                VtkImageVolume volume = new VtkImageVolume( this.series );
                // A status of zero passes every check below and goes straight to loading.
                int validationStatus = volume.validate();

                // Ends the check progress before any dialog appears. The finally block calls it
                // again, so the progress also ends when validation throws.
                progress.progressFinished(this, "");

                boolean canLoad = true;

                // Each bit of the validation status reports one problem of the source series
                if( canLoad && ((validationStatus & 0x100) != 0) ) {
                    // Hard errors are tested in this order, and the first set bit clears canLoad,
                    // which skips every later test. Status 0x300 therefore shows only the 0x100
                    // dialog.
                    GUIUtil.runOnEventThread( new NotGrayscaleErrorTask(this), true );
                    canLoad = false;
                }

                if( canLoad && ((validationStatus & 0x200) != 0) ) {
                    GUIUtil.runOnEventThread( new MissingDicomAttrsErrorTask(this), true );
                    canLoad = false;
                }

                if( canLoad && ((validationStatus & 0x400) != 0) ) {
                    GUIUtil.runOnEventThread( new InvalidViewSeriesErrorTask(this), true );
                    canLoad = false;
                }

                if( canLoad && ((validationStatus & 0x800) != 0) ) {
                    GUIUtil.runOnEventThread( new TooFewImagesErrorTask(this), true );
                    canLoad = false;
                }

                if( canLoad && ((validationStatus & 0x1000) != 0) ) {
                    GUIUtil.runOnEventThread( new OutOfOrderImagesDialog(this), true );
                    canLoad = false;
                }

                if( canLoad && ((validationStatus & 0x2000) != 0) ) {
                    GUIUtil.runOnEventThread( new UnifPixelSpacingDialog(this), true );
                    canLoad = false;
                }

                if( canLoad && ((validationStatus & 0x4000) != 0) ) {
                    GUIUtil.runOnEventThread( new UnifImageDimDialog(this), true );
                    canLoad = false;
                }

                if( canLoad && ((validationStatus & 1) != 0) )
                {
                    // The one-element array lets the warning task hand back the user's choice. It
                    // starts true and is read right after the call, so the task must have finished
                    // by then.
                    boolean[] outRes = new boolean[]{true};

                    GUIUtil.runOnEventThread( new UnifSlicesSpacingWarning(this, outRes), true );
                    canLoad &= outRes[0];
                }

                if( canLoad && ((validationStatus & 2) != 0) )
                {
                    boolean[] outRes = new boolean[]{true};

                    // Bit 2 is asked about only if the bit 1 warning was accepted, so status 3 can
                    // end after a single warning.
                    GUIUtil.runOnEventThread( new SkewedVolumeWarning(this, outRes), true );
                    canLoad &= outRes[0];
                }

                if( canLoad && ((validationStatus & 0x8000) != 0) ) {
                    // Tested after the two warnings, so a user can accept both and still get this
                    // error.
                    GUIUtil.runOnEventThread( new NotUnifImageTypeErrorTask(this), true );
                    canLoad = false;
                }

                if( canLoad ) {
                    // VolumeGenerator loads on its own thread once startThread runs; the listener
                    // must be added before that call to receive the start event.
                    VolumeGenerator loader = new VolumeGenerator( volume );
                    loader.addListener(
                            new MprLoadListener(this,volume)
                    );

                    loader.startThread();
                }
            }
            catch( Exception exc ) {
                // A failure is only printed; no dialog reports it to the user.
                exc.printStackTrace();
            }
            finally {
                this.progress.progressFinished(this,"");
            }
    }
}
