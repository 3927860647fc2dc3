/*
 * Checks how two cut-line overlays on one MPR panel find where they cross. Both LineTool objects
 * share the main panel, which needs an image, and each refers to a different other panel. A
 * crossing found by one is handed to the other with setIntersection.
 */
package imageviewer.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imageviewer.display.ImageDisplayPanelMPR2D;

import java.awt.geom.Point2D;

import org.junit.Test;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;

public class LineToolTest {

	private LineTool[] overlaysOnPanel0() {
		ImageDisplayPanelMPR2D main = new ImageDisplayPanelMPR2D(null, null, 0);
		main.image = new DicomImage(new DataSet());
		return new LineTool[] {
			new LineTool(null, 0, main, new ImageDisplayPanelMPR2D(null, null, 1)),
			new LineTool(null, 1, main, new ImageDisplayPanelMPR2D(null, null, 2)) };
	}

	@Test
	public void crossingCutLinesShareTheirIntersection() {
		// as ImageDisplayPanelMPR2D.refreshOverlays hands the crossing on
		LineTool[] o = overlaysOnPanel0();
		// The two diagonals of a 100 by 100 square cross at (50, 50), inside both segments.
		o[0].setLine(0, 0, 100, 100);
		o[1].setLine(0, 100, 100, 0);
		assertTrue(o[0].intersects(o[1]));
		o[1].setIntersection(o[0].getIntersection());
		Point2D.Double p = o[1].getIntersection();
		assertEquals(50.0, p.x, 1e-9);
		assertEquals(50.0, p.y, 1e-9);
	}

	@Test
	public void linesMeetingOutsideBothSegmentsFallBackToMidpoint() {
		LineTool[] o = overlaysOnPanel0();
		o[0].setLine(0, 0, 10, 10);
		// The lines lie on y = x and y = 100 - x and meet at (50, 50), past the end of both
		// segments. The first line's midpoint, (5, 5), is used instead.
		o[1].setLine(100, 0, 90, 10);
		assertFalse(o[0].intersects(o[1]));
		assertEquals(5.0, o[0].getIntersection().x, 1e-9);
		assertEquals(5.0, o[0].getIntersection().y, 1e-9);
	}
}
