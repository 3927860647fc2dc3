/*
 * Runnable that shows the movie's out-of-memory warning, with a localized message and title, over
 * the player's series panel. The player runs it through invokeAndWait, so the player thread waits
 * until it has run.
 */
package imageviewer.display;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

class MemoryWarningTask implements Runnable {

    final SeriesMoviePlayer player;

    MemoryWarningTask(SeriesMoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        GUIUtil.showMessageDialog(
                player.displayPanel,
                ServiceLocator.getResources().getString("warn.dlg.notEnoughMemForBufferedMovie.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                2);
    }

}
