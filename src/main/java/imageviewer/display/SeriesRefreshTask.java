/*
 * Runs on its own thread after the shown series changes, then retunes and restarts the movie
 * player. The fps is derived from the new series only when a series appears where there was none
 * or the player is idle, so a running movie keeps its rate. The player is then always stopped. It
 * restarts only if the new series qualifies and either the player was playing or auto-start is on.
 */
package imageviewer.display;

import imageviewer.settings.UserSettings;

import elrono.syntax.TransferSyntax;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Series;

class SeriesRefreshTask implements Runnable {

        final SeriesMoviePlayer player;
        final Series previousSeries;
        final Series currentSeries;
        final SeriesMoviePlayer lockOwner;

        SeriesRefreshTask(SeriesMoviePlayer player, Series previousSeries, Series currentSeries, SeriesMoviePlayer lockOwner) {
            this.player = player;
            this.previousSeries = previousSeries;
            this.currentSeries = currentSeries;
            this.lockOwner = lockOwner;
        }

        @Override
        public void run() {
            if ((previousSeries == null && currentSeries != null) || !player.isPlaying()) {
                player.adjustFpsToSeries();
            }

            // lockOwner is the player here, so this block is serialized with the player's
            // synchronized play, pause and stop.
            synchronized (lockOwner) {
                boolean play = false;
                if (currentSeries != null && currentSeries.getImageCount() > 0) {
                    DicomImage di = currentSeries.getImage(0);
                    DataSet ds = null;
                    if (di != null) {
                        ds = di.getDataSet();
                    }
                    if (ds != null) {
                        // Playback qualifies only when the first image's transfer syntax is
                        // uncompressed, that image is not selected, and the series is hidden.
                        if (!TransferSyntax.isCompressed(ds.getTransferSyntaxMode()) && !di.isSelected() && currentSeries.isHidden()) {
                            play = true;
                        }
                    }
                }

                if (player.isPlaying()) {
                    player.stop();
                    if (play) {
                        player.play();
                        // play waits for the stopped thread to exit before starting another, and
                        // waitForState(1) then blocks until the new thread reports running.
                        player.waitForState(1);
                    }
                } else {
                    player.stop();
                    if (UserSettings.getInstance().isAutoStartPlayOnSeriesHang()) {
                        if (play)  {
                            player.play();
                            player.waitForState(1);
                        }
                    }
                }
            }
        }

    }
