/*
 * Drives a Zoom annotation through one press, drag and release over a listening panel, then checks
 * the rectangle the panel is told to zoom to, in image coordinates, and that the annotation has
 * marked itself discarded.
 */
package imageviewer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imageviewer.graphics.AnnotationFactory;

import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.ViewState;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.cadmarker.ViewStateListener;

/**
 * The Zoom tool's rectangle, drawn by press, drag and release as ShapeTool hands them on, makes
 * the panel zoom to it and is then dropped, so it neither stays on the image nor catches the
 * next press.
 */
public class ZoomRectangleTest {

    /**
     * Keeps only the last rectangle reported; it stays null if the annotation never calls back,
     * which the equality check would catch.
     */
    static class Panel extends JPanel implements ViewStateListener {
        Rectangle zoomedTo;
        public void onViewStateChanged(ViewState state, Rectangle rect) { zoomedTo = rect; }
    }

    @Test
    public void finishedZoomRectangleZoomsAndIsDiscarded() {
        Annotation2 handle = AnnotationFactory.create(null, new DicomImage(new DataSet()), "Zoom");
        Panel panel = new Panel();
        handle.attachTo(panel);
        // image drawn at zoom 2 with its origin at (20, 10) on the panel
        handle.handleMouse(40, 30, 20, 10, 0, 1, 2.0, panel);
        handle.handleDrag(240, 130, 20, 10, 0, 2.0, panel);
        assertTrue(handle.handleRelease(240, 130, 20, 10, 0, 2.0, panel));

        // Panel points map to image points as ((x - 20) / 2, (y - 10) / 2): the press at (40, 30)
        // gives (10, 10) and the release at (240, 130) gives (110, 60), so the rectangle is 100 by
        // 50.
        assertEquals(new Rectangle(10, 10, 100, 50), panel.zoomedTo);
        assertTrue(handle.isDiscarded());
    }
}
