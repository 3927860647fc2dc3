/*
 * Observer interface the MPR canvas calls after one of its image planes, named by canvas and axis
 * alignment, is translated, spun, rotated, reset or extended or shrunk.
 */
package imageviewer.display;

public interface MPR3DViewerCanvasListener {

	/**
	 * @category Notification to Listeners
	 */
	void imagePlaneTranslated(MPR3DViewerCanvas mprCanvas, int axisAlignment);

	void imagePlaneSpinned(MPR3DViewerCanvas mprCanvas, int axisAlignment);
	
	void imagePlaneRotated(MPR3DViewerCanvas mprCanvas, int axisAlignment, boolean reverseRendereng);
	
	void imagePlaneReset(MPR3DViewerCanvas mprCanvas, int axisAlignment);
	
	void imagePlaneExtendedShrinked(MPR3DViewerCanvas mprCanvas, int axisAlignment);	
}
