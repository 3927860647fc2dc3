/*
 * Callbacks from a movie player when it starts, stops or pauses, and when its loop mode, target
 * frame rate or measured frame rate changes.
 */
package imageviewer.display;

public interface MoviePlayerListener {

    void movieStarted(SeriesMoviePlayer caller);
    
    void movieStopped(SeriesMoviePlayer caller);
    
    void moviePaused(SeriesMoviePlayer caller);

    void fpsChanged(SeriesMoviePlayer caller, int newFPS);
    
    void loopModeChanged(SeriesMoviePlayer caller, int newMode);

    void actualFPSUpdated(SeriesMoviePlayer caller, double fps);

}
