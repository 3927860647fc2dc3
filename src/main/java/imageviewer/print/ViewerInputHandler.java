/*
 * Routes mouse and drag-and-drop input on one AnnotationManager canvas to the viewer's tools and
 * to the page controller. Left-button presses, releases and drags go to the tool the viewer's
 * layout manager finds as "Pan", the wheel goes to the "Zoom" tool, and a double right click
 * resets the view. Dropping an image or a series list loads its first image into the canvas.
 * Presses and drag-enters make the canvas the controller's lookup target, so later controller
 * actions address the canvas touched last.
 */
package imageviewer.print;

import imageviewer.ImageViewer;
import imageviewer.tool.Tool;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import elrono.model.DicomImage;
import elrono.model.ImageTransferable;
import elrono.model.SeriesList;

public class ViewerInputHandler implements DropTargetListener, MouseListener, MouseMotionListener, MouseWheelListener {

    /**
     * The viewer supplies the tool registry, and the canvas is the component whose image and
     * cursor every handler uses.
     */
    private ImageViewer viewer = null;
    private AnnotationManager canvas = null;

    public ViewerInputHandler(ImageViewer viewer, AnnotationManager canvas) {
        this.viewer = viewer;
        this.canvas = canvas;

    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {

        // Focus is taken on any press, even when the canvas holds no image.
        canvas.requestFocusInWindow();

        canvas.getStudyPanel();

        PrintLayoutPanel2 panel = canvas.getSettings().getController();
        DicomImage image = canvas.getImage();

        // Button state is read from the extended modifiers, which include every button held down
        // at the moment of the press.
        boolean leftButton = (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK;
        boolean middleButton = (e.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) == MouseEvent.BUTTON2_DOWN_MASK;
        boolean rightButton = (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) == MouseEvent.BUTTON3_DOWN_MASK;
        boolean ctrlButton = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;
        boolean shiftButton = (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;

        // This runs before the null-image check, so an empty canvas still becomes the controller's
        // lookup target.
        panel.setLookup(canvas);
        Tool tool = viewer.getLayoutManager().findTool("Pan");

        if (image == null) {
            return;
        }

        // Mouse Button 1 (left)
        if (leftButton) {

            if (tool == null) {
                return;
            }

            // A single click starts the tool's press, and the second click of a double click calls
            // the tool's mouseMoved instead. Either call is skipped when the image is selected,
            // unless the tool names itself "SelectStack".
            if (e.getClickCount() == 1) {

                if (!(image.isSelected()) || tool.getToolName().equals("SelectStack")) {

                    tool.mousePressed(canvas, e.getX(), e.getY(), e.getModifiersEx());
                }

            } else if (e.getClickCount() == 2) {
                if (!(image.isSelected()) || tool.getToolName().equals("SelectStack")) {
                    tool.mouseMoved(canvas, e.getX(), e.getY(), e.getModifiersEx());
                }
            }
            // The cursor is synced to the tool's cursor even when the tool itself was not called.
            if (!(canvas.getCursor().equals(tool.getCursor()))) {
                canvas.setCursor(tool.getCursor());
            }

        } else if (rightButton) {

            // Double right click resets the view
            if (e.getClickCount() == 2) {
                canvas.resetView();
            }
        }

    }

    public void mouseReleased(MouseEvent e) {


        canvas.getStudyPanel().notifyUserActivity();

        DicomImage image = canvas.getImage();

        // On release, the released button is no longer among the extended down masks, so getButton
        // is used to tell which button was let go.
        boolean leftButton = (e.getButton() == MouseEvent.BUTTON1);
        boolean middleButton = (e.getButton() == MouseEvent.BUTTON2);
        boolean rightButton = (e.getButton() == MouseEvent.BUTTON3);

        boolean ctrlButton = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;

        Tool tool = null;

        if (image == null) {
            return;
        }

        // While Ctrl is held, the release reaches no tool.
        if (ctrlButton == true) {
            return;
        }

        if (leftButton) {

            tool = viewer.getLayoutManager().findTool("Pan");

            // Unlike mousePressed, there is no "SelectStack" exception here, so a selected image
            // never passes the release to the tool.
            if (tool != null && !(image.isSelected()))
            {
                tool.mouseReleased(canvas, e.getX(), e.getY(), e.getModifiersEx());
            }

            if (tool != null && !(canvas.getCursor().equals(tool.getCursor()))) {
                canvas.setCursor(tool.getCursor());
            }
        }
    }

    public void mouseDragged(MouseEvent e) {


        // Each drag counts as user activity, and this happens before any early return.
        canvas.getStudyPanel().notifyUserActivity();

        DicomImage image = canvas.getImage();

        boolean leftButton = ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK);
        boolean middleButton = ((e.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) == MouseEvent.BUTTON2_DOWN_MASK);
        boolean rightButton = ((e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) == MouseEvent.BUTTON3_DOWN_MASK);
        boolean ctrlButton = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;

        Tool tool = null;

        if (image == null) {
            return;
        }

        // Mouse Button 1 (linker muisknop)
        if (leftButton) {

            tool = viewer.getLayoutManager().findTool("Pan");

            // The cursor is resynced only when the drag was passed to the tool.
            if (tool != null && !(image.isSelected()))
            {
                tool.mouseDragged(canvas, e.getX(), e.getY(), e.getModifiersEx());

                if (!(canvas.getCursor().equals(tool.getCursor()))) {
                    canvas.setCursor(tool.getCursor());
                }
            }
        }
    }

        public void mouseMoved(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void drop(DropTargetDropEvent event) {
            try {
                DataFlavor imgFlavor = ImageTransferable.createImageFlavor();
                DataFlavor serFlavor = SeriesList.getLocalFlavor();

                // The image flavor is checked first, so a transfer that offers both flavors is
                // handled as an image.
                if (event.isDataFlavorSupported(imgFlavor)) {
                    ImageTransferable transferData = (ImageTransferable) event.getTransferable().getTransferData(imgFlavor);
                    if (transferData.getImageCount() > 0) {
                        DicomImage img = transferData.getImage(0);
                        // Only the first image is shown; the rest of the transfer is ignored.
                        canvas.setImageWithZoom(img, 1.f, true, true);
                        canvas.requestFocusInWindow();
                    }
                } else if (event.isDataFlavorSupported(serFlavor)) {
                    SeriesList transferData = (SeriesList) event.getTransferable().getTransferData(serFlavor);
                    if (transferData.size() > 0) {
                        // Takes the first image of the first series in the list.
                        DicomImage img = transferData.get(0).getImage(0);
                        canvas.setImageWithZoom(img, 1.f, true, true);
                        canvas.requestFocusInWindow();
                    }
                } else {
                    event.rejectDrop();
                    event.dropComplete(false);
                }

            } catch (Exception ex) {
                // Any failure while reading or applying the transfer is printed and not rethrown.
                ex.printStackTrace();
            }
        }

        public void dragEnter(DropTargetDragEvent event) {

            canvas.getStudyPanel();
            PrintLayoutPanel2 panel = canvas.getSettings().getController();
            Object overlay = null;

            DataFlavor imgFlavor = ImageTransferable.createImageFlavor();
            DataFlavor serFlavor = SeriesList.getLocalFlavor();

            try {

                // Accepts a copy for either supported flavor, and points the controller at this
                // canvas while the drag is over it.
                if (event.isDataFlavorSupported(imgFlavor)) {
                    event.acceptDrag(DnDConstants.ACTION_COPY);
                    panel.setLookup(canvas);
                } else if (event.isDataFlavorSupported(serFlavor)) {
                    event.acceptDrag(DnDConstants.ACTION_COPY);
                    panel.setLookup(canvas);
                } else {
                    event.rejectDrag();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void dragExit(DropTargetEvent event) {
        }

        public void dragOver(DropTargetDragEvent event) {
        }

        public void dropActionChanged(DropTargetDragEvent event) {
        }

        public void mouseWheelMoved(MouseWheelEvent e) {

            canvas.getStudyPanel().notifyUserActivity();

            Tool tool = viewer.getLayoutManager().findTool("Zoom");

            if (tool != null) {
                // The event is consumed whenever a Zoom tool exists, even if the checks below then
                // skip it, so it is not passed on for further processing.
                e.consume();

                // Age is measured against the wall clock: an event stamped 300 ms ago is ignored,
                // while one stamped 100 ms ago passes.
                long thisTime = e.getWhen();

                // Only react to recent unit-scroll wheel events
                if (System.currentTimeMillis() - thisTime < 250) {
                    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {

                        // The signed notch count goes to the tool; it is negative when the wheel
                        // is turned away from the user and positive when turned toward them.
                        tool.mouseClicked(canvas, e.getWheelRotation(), e.getModifiersEx());
                    }
                }
            }
        }
    }
