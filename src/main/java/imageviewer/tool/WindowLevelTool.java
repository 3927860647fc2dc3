/*
 * Lets the user change the window width and center of the shown image by dragging with the mouse.
 * A press records the pointer position and switches to the drag cursor. Each drag event takes the
 * movement since the previous event, scales it, adds it to the image's current width and center,
 * and sends the result for the screen panel. Leaving the display finishes the window-level change.
 * The tracked positions reset when the tool is activated or a different display is used.
 */
package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;

import elrono.util.StringUtil;
import elrono.cadmarker.Annotation2;
import elrono.model.DicomImage;

public class WindowLevelTool extends Tool {

    /**
     * -1 means no press has been recorded. Only lastX and lastY feed the drag deltas.
     */
    protected int startX = -1;
    protected int startY = -1;
    protected int lastX = -1;
    protected int lastY = -1;

    public WindowLevelTool(ImageViewer viewer) {
        super(viewer, "WindowLevel");
    }

    @Override
    public void onActivate() {
        super.onActivate();
        startX = -1;
        startY = -1;
        lastX = -1;
        lastY = -1;
    }

    @Override
    public void mousePressed(ImagePanel display, int x, int y, int buttons) {
        setDisplay(display);

        startX = x;
        startY = y;
        lastX = startX;
        lastY = startY;

        cursor = Annotation2.DRAG_CURSOR;
        display.updateCursor();
    }

    @Override
    public void mouseDragged(ImagePanel display, int x, int y, int buttons) {
        setDisplay(display);
        ScreenPanel sp = display.getStudyPanel().getParentPanel();
        DicomImage image = display.getImage();

        // These deltas are per event, not measured from the press, because lastX and lastY advance
        // after every drag. Each event nudges the current setting further.
        double xDiff = (x - lastX);
        double yDiff = (y - lastY);
        double startValue = 0.0;
        double startLevel = 0.0;

        // use the user's window setting when one is set, else the image's default
        if (image.getWindowWidth() != 0)
        {
            startValue = image.getWindowWidth();
            startLevel = image.getWindowCenter();
        }
        else
        {
            startValue = image.getDefaultWidth();
            startLevel = image.getDefaultCenter();
        }

        // scale the mouse movement to the image's value range
        xDiff *= (image.getValueRange() / 200.0);
        // With a value range of 4096 the scale is 20.48 per pixel. A 5-pixel move right gives
        // 102.4, which is then multiplied by the user sensitivity factor.
        yDiff *= (image.getValueRange() / 200.0);

        double factor = UserSettings.getInstance().getWinLevelSensitivityFactor();

        // Horizontal movement changes the width and vertical movement changes the center. The int
        // cast truncates toward zero.
        viewer.getWindowCommands().setWindowLevel(sp, (int) (startValue + xDiff * factor), (int) (startLevel + yDiff * factor));

        lastX = x;
        lastY = y;
    }

    @Override
    public void mouseReleased(ImagePanel display, int x, int y, int buttons) {
        cursor = Annotation2.IDLE_CURSOR;
    }

    @Override
    public void mouseExited(ImagePanel display, int x, int y, int buttons) {
        setDisplay(display);
        ScreenPanel sp = display.getStudyPanel().getParentPanel();
        // The change is committed on exit, not on release.
        viewer.getWindowCommands().finishWindowLevel(sp);
    }

    // resets the tracked positions when another display is used
    private void setDisplay(ImagePanel display) {
        // Deltas are never measured across two different displays.
        if (!StringUtil.areEqual(this.display, display)) {
            startX = -1;
            startY = -1;
            lastX = -1;
            lastY = -1;
        }

        this.display = display;
    }


}
