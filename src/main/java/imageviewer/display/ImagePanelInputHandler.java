/*
 * Routes mouse, wheel and drag-and-drop input on one image display panel to the viewer's tools and
 * to the study and screen panels that contain it. Mouse handlers walk from the panel's display
 * model up to its series, study and screen panels and skip panels the study no longer holds or
 * that show no image. They then forward coordinates to the left- or right-button tool from the
 * layout manager and finally match the panel cursor to the active tool. Drops place images,
 * series, a study or local files into the study's series panels, and dragEnter decides acceptance,
 * sometimes starting a one-shot timer that activates another study panel. Dragging out of the
 * panel starts only in drag mode.
 */
package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.loader.LoadOptions;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.ViewSpec;
import imageviewer.tool.Tool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.ImageTransferable;
import elrono.model.Series;
import elrono.model.SeriesList;
import elrono.model.Study;
import elrono.model.StudyList;
import elrono.cadmarker.Annotation2;

/**
 * ImagePanelInputHandler represents a Mouse Listener that handles the events of a ImageDisplayPanelStd.
 * The events are processed depending on their source and their Modifiers.
 */

public class ImagePanelInputHandler implements DragGestureListener, DropTargetListener, MouseListener, MouseMotionListener, MouseWheelListener {

    /**
     * Source of the layout manager, display panel and edit commands that every handler consults;
     * set once in the constructor.
     */
    private ImageViewer viewer = null;
    /**
     * The single panel whose events this instance handles; its display model leads up to the
     * series, study and screen panels used by every handler.
     */
    private ImageDisplayPanelStd panel = null;

    public ImagePanelInputHandler(ImageViewer viewer, ImageDisplayPanelStd panel) {
        this.viewer = viewer;
        this.panel = panel;

        // Registers this handler as the drag gesture listener for the panel, so
        // dragGestureRecognized runs when a copy or move drag gesture starts on it.
        DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer(panel, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    /**
     * Ctrl-clicks, clicks on a panel the study no longer holds and clicks on an empty panel do
     * nothing, and left clicks count only outside drag mode. A single click calls the button
     * tool's mouseEntered and a double click calls its mouseExited. Tools receive events only if
     * the image is not selected or the tool is named SelectStack, a filter every handler here
     * repeats. Middle clicks reach no tool.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        StudyDisplayPanel study = this.panel.getDisplayModel().getStudyPanel();
        study.getParentPanel();
        if (!study.containsImagePanel(panel)) {
            return; // ignore stray Panels..
        }
        DicomImage img = panel.getImage();
        if (img == null) {
            return;
        }
        long tst = System.currentTimeMillis();
        boolean leftClick = (e.getButton() == MouseEvent.BUTTON1);
        boolean middleClick = (e.getButton() == MouseEvent.BUTTON2);
        boolean rightClick = (e.getButton() == MouseEvent.BUTTON3);
        boolean ctrlMask = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);
        if (ctrlMask) {
            return;
        } else if (leftClick && !viewer.getDisplayPanel().isDragMode()) {
            if (e.getClickCount() == 1) {
                Tool tool = viewer.getLayoutManager().getLeftButtonTool();
                if (tool != null && (!img.isSelected() || tool.getToolName().equals("SelectStack"))) {
                    tool.mouseEntered(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                }
            } else if (e.getClickCount() == 2) {
                // A left double click on a selected image opens its linked object within this
                // study panel instead of reaching the tool.
                if (img.isSelected()) {
                    viewer.getDisplayPanel().openLinkedObject(img, study);

                } else {
                    Tool tool = viewer.getLayoutManager().getLeftButtonTool();
                    if (tool != null) {
                        tool.mouseExited(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                    }
                }
            }
        } else if (rightClick) {
            if (e.getClickCount() == 1) {
                Tool tool = viewer.getLayoutManager().getRightButtonTool();
                if (tool != null && (!img.isSelected() || tool.getToolName().equals("SelectStack"))) {
                    tool.mouseEntered(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                }
            } else if (e.getClickCount() == 2) {
                Tool tool = viewer.getLayoutManager().getRightButtonTool();
                if (tool != null && (!img.isSelected() || tool.getToolName().equals("SelectStack"))) {
                    tool.mouseExited(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                }
            }
        }
        // Keeps the panel cursor in step with whichever tool is now active; the equals check
        // avoids setting an identical cursor again.
        if (viewer.getLayoutManager().getActiveTool() != null) {
            if (!this.panel.getCursor().equals(viewer.getLayoutManager().getActiveTool().getCursor())) {
                this.panel.setCursor(viewer.getLayoutManager().getActiveTool().getCursor());
            }
        }
    }

    /**
     * Modifier cases are tested in a fixed order, so Ctrl+left wins over Shift+left and
     * Shift+right wins over Ctrl+right. A button counts as pressed if it triggered the event or is
     * held in the extended modifiers, so a right press while left is held is handled as a left
     * press.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Focus moves to the pressed panel first, so it happens even when the press ends in a
        // popup or a selection change.
        this.panel.requestFocusInWindow();
        StudyDisplayPanel study = this.panel.getDisplayModel().getStudyPanel();
        ScreenDisplayPanel screen = study.getParentPanel();
        ScreenPanel parent = screen.getParentPanel();
        DicomImage img = this.panel.getImage();
        boolean leftClick = (e.getButton() == MouseEvent.BUTTON1 || (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0);
        boolean middleClick = (e.getButton() == MouseEvent.BUTTON2 || (e.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK) != 0);
        boolean rightClick = (e.getButton() == MouseEvent.BUTTON3 || (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0);
        boolean ctrlMask = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);
        boolean shiftMask = ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK);
        // Ctrl+left clears the screen's selected panel and stops; Shift with left, right or middle
        // opens layout manager popup menu 0, 1 or 2 at the press point.
        if (ctrlMask && leftClick) {
            screen.setSelectedPanel((ImagePanel) null);
            return;
        } else if (shiftMask && leftClick) {
            viewer.getLayoutManager().createPopupMenu(0).show(this.panel, e.getX(), e.getY());
            return;
        } else if (shiftMask && rightClick) {
            viewer.getLayoutManager().createPopupMenu(1).show(this.panel, e.getX(), e.getY());
            return;
        } else if (shiftMask && middleClick) {
            viewer.getLayoutManager().createPopupMenu(2).show(this.panel, e.getX(), e.getY());
            return;
        } else if (ctrlMask && rightClick) {
            screen.setSelectedPanel(this.panel);
            screen.getPrintComposerHelper().show(this.panel, e.getX(), e.getY());

            return;
        } else if (middleClick) {
            screen.setSelectedPanel(this.panel);
            study.getParentPanel().setSelectedPanel(this.panel);
            return;
        }
        // The active tool follows the pressed button before any image check, so it changes even on
        // an empty panel.
        Tool leftTool = viewer.getLayoutManager().getLeftButtonTool();
        Tool rightTool = viewer.getLayoutManager().getRightButtonTool();
        if (leftClick) {
            viewer.getLayoutManager().setActiveTool(leftTool);
        } else if (rightClick) {
            viewer.getLayoutManager().setActiveTool(rightTool);
        }
        // Every remaining press selects this panel; an empty panel then only gets the default
        // cursor.
        screen.setSelectedPanel(this.panel);
        if (img == null) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        // Outside drag mode a single press goes to the tool's mousePressed, while the second press
        // of a double click goes to its mouseMoved; presses with a click count above two are not
        // forwarded.
        if (leftClick && !viewer.getDisplayPanel().isDragMode()) {
            if (e.getClickCount() == 1) {
                if (leftTool != null && (!img.isSelected() || leftTool.getToolName().equals("SelectStack"))) {
                    leftTool.mousePressed(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                }
            } else if (e.getClickCount() == 2) {
                if (leftTool != null && (!img.isSelected() || leftTool.getToolName().equals("SelectStack"))) {
                    leftTool.mouseMoved(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                }
            }
        } else if (rightClick) {
            if (e.getClickCount() == 1) {
                if (rightTool != null && (!img.isSelected() || rightTool.getToolName().equals("SelectStack"))) {
                    rightTool.mousePressed(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                }
            } else if (e.getClickCount() == 2) {
                if (rightTool != null && (!img.isSelected() || rightTool.getToolName().equals("SelectStack"))) {
                    rightTool.mouseMoved(this.panel, e.getX(), e.getY(), e.getModifiersEx());
                }
            }
        }

        if (viewer.getLayoutManager().getActiveTool() != null) {
            Cursor cursor = viewer.getLayoutManager().getActiveTool().getCursor();
            if (!this.panel.getCursor().equals(cursor)) {
                this.panel.setCursor(cursor);
            }
        }
    }

    /**
     * Releases go to the tool of the released button under the same filters as presses. Panels
     * outside the study, empty panels and Ctrl releases only reset the cursor to the default, left
     * releases are ignored in drag mode, and middle releases reach no tool.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        StudyDisplayPanel study = this.panel.getDisplayModel().getStudyPanel();
        ScreenPanel screen = study.getParentPanel().getParentPanel();
        if (!study.containsImagePanel(panel)) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        DicomImage img = this.panel.getImage();
        boolean leftClick = (e.getButton() == MouseEvent.BUTTON1);
        boolean middleClick = (e.getButton() == MouseEvent.BUTTON2);
        boolean rightClick = (e.getButton() == MouseEvent.BUTTON3);
        boolean ctrlMask = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);
        if (img == null) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        if (ctrlMask) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        if (leftClick && !viewer.getDisplayPanel().isDragMode()) {
            Tool tool = viewer.getLayoutManager().getLeftButtonTool();
            if (tool != null && (!img.isSelected() || tool.getToolName().equals("SelectStack"))) {
                tool.mouseReleased(this.panel, e.getX(), e.getY(), e.getModifiersEx());
            }
        } else if (rightClick) {
            Tool tool = viewer.getLayoutManager().getRightButtonTool();
            if (tool != null && (!img.isSelected() || tool.getToolName().equals("SelectStack"))) {
                tool.mouseReleased(this.panel, e.getX(), e.getY(), e.getModifiersEx());
            }
        }

        if (viewer.getLayoutManager().getActiveTool() != null) {
            Cursor cursor = viewer.getLayoutManager().getActiveTool().getCursor();
            if (!this.panel.getCursor().equals(cursor)) {
                this.panel.setCursor(cursor);
            }
        }
    }

    /**
     * Held buttons are read from the extended down masks. If left and right are both held, the
     * left tool gets the drag outside drag mode and the right tool gets it in drag mode.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        StudyDisplayPanel study = this.panel.getDisplayModel().getStudyPanel();
        ScreenPanel screen = study.getParentPanel().getParentPanel();
        if (!study.containsImagePanel(panel)) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        DicomImage img = this.panel.getImage();
        boolean leftClick = (e.getModifiersEx() & e.BUTTON1_DOWN_MASK) == e.BUTTON1_DOWN_MASK;
        boolean middleClick = (e.getModifiersEx() & e.BUTTON2_DOWN_MASK) == e.BUTTON2_DOWN_MASK;
        boolean rightClick = (e.getModifiersEx() & e.BUTTON3_DOWN_MASK) == e.BUTTON3_DOWN_MASK;
        boolean ctrlMask = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);
        if (img == null) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        if (leftClick && !viewer.getDisplayPanel().isDragMode()) {
            Tool tool = viewer.getLayoutManager().getLeftButtonTool();
            if (tool != null && (!img.isSelected() || tool.getToolName().equals("SelectStack"))) {

                tool.mouseDragged(this.panel, e.getX(), e.getY(), e.getModifiersEx());
            }
        } else if (rightClick) {
            Tool tool = viewer.getLayoutManager().getRightButtonTool();
            if (tool != null && (!img.isSelected() || tool.getToolName().equals("SelectStack"))) {
                tool.mouseDragged(this.panel, e.getX(), e.getY(), e.getModifiersEx());
            }
        }

        if (viewer.getLayoutManager().getActiveTool() != null) {
            Cursor cursor = viewer.getLayoutManager().getActiveTool().getCursor();
            if (!this.panel.getCursor().equals(cursor)) {
                this.panel.setCursor(cursor);
            }
        }
    }

    /**
     * Marks this panel as the screen's hover panel and manages the selection helper. Then, for an
     * unselected image, it passes the position to both button tools through their mouseWheelMoved
     * method, without checking drag mode or buttons.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        SeriesDisplayPanel series = this.panel.getDisplayModel();
        StudyDisplayPanel study = series.getStudyPanel();
        ScreenDisplayPanel screen = study.getParentPanel();
        screen.setHoverPanel(this.panel);
        if (this.panel.getImage() != null) {
            int idx = this.panel.getPanelIndex();
            int cols = series.getTileColumns();
            int rows = series.getTileRows();
            // Integer division gives the tile row: with 3 columns and 2 rows, index 4 gives 4 / 3
            // = 1, the last row. The helper is shown only when the pointer is in the bottom fifth
            // of the view rectangle, e.g. y above 400 for a rectangle at y 0 with height 500.
            if (idx / cols == rows - 1) {//if this is in the last row
                Rectangle bounds = this.panel.getViewRect2();
                if (e.getY() > bounds.y + (bounds.height * 0.8)) {
                    screen.getSelectionHelper().showPanel(true);
                }
            }
        } else {
            // A panel with no image hides the helper at once, whereas mouseExited only schedules
            // hiding.
            screen.getSelectionHelper().hidePanel();
        }
        // The hover and helper updates above run even for a panel the study no longer holds; only
        // tool forwarding is skipped for it.
        if (!study.containsImagePanel(panel)) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        DicomImage img = this.panel.getImage();
        if (img == null) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        if (!img.isSelected()) {
            Tool tool = viewer.getLayoutManager().getLeftButtonTool();
            if (tool != null) {
                tool.mouseWheelMoved(this.panel, e.getX(), e.getY(), e.getModifiersEx());
            }
            tool = viewer.getLayoutManager().getRightButtonTool();
            if (tool != null) {
                tool.mouseWheelMoved(this.panel, e.getX(), e.getY(), e.getModifiersEx());
            }
        }
        if (viewer.getLayoutManager().getActiveTool() != null) {
            Cursor cursor = viewer.getLayoutManager().getActiveTool().getCursor();
            if (!this.panel.getCursor().equals(cursor)) {
                this.panel.setCursor(cursor);
            }
        }
    }

    /**
     * On a panel the study holds, the cursor is set to the active tool's cursor without comparing
     * first; panels outside the study get the default cursor. No tool is notified.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        StudyDisplayPanel study = this.panel.getDisplayModel().getStudyPanel();
        ScreenDisplayPanel screen = study.getParentPanel();
        boolean contains = study.containsImagePanel(panel);
        if (!contains) {
            if (!this.panel.getCursor().equals(Annotation2.defaultCursor)) {
                this.panel.setCursor(Annotation2.defaultCursor);
            }
            return;
        }
        if (viewer.getLayoutManager().getActiveTool() != null) {
            Cursor cursor = viewer.getLayoutManager().getActiveTool().getCursor();
            this.panel.setCursor(cursor);
        }
    }

    /**
     * Leaving the panel always restores the default cursor, passes -1 for all three slice indices
     * and schedules hiding of the selection helper when one exists.
     */
    @Override
    public void mouseExited(MouseEvent e) {

        ScreenDisplayPanel screen = this.panel.getDisplayModel().getStudyPanel().getParentPanel();

        this.panel.setCursor(Annotation2.defaultCursor);//set the default cursor when not in drawingpane.
        this.panel.setSliceIndices(-1, -1, -1);
        if (screen.getSelectionHelper() != null) {
            screen.getSelectionHelper().scheduleHide();
        }
        DicomImage img = this.panel.getImage();
        if (img == null) {

            return;
        }
        // With an unselected image, both button tools get mouseWheelMoved at position -1, -1,
        // which lies outside the panel's coordinates.
        if (!img.isSelected()) {
            Tool tool = viewer.getLayoutManager().getLeftButtonTool();
            if (tool != null) {
                tool.mouseWheelMoved(this.panel, -1, -1, e.getModifiersEx());
            }
            tool = viewer.getLayoutManager().getRightButtonTool();
            if (tool != null) {
                tool.mouseWheelMoved(this.panel, -1, -1, e.getModifiersEx());
            }
        }
    }

    /**
     * The first supported flavor, in the order image, series, study, local file list, decides what
     * is placed into the study panel holding this panel. Content from a study other than the one
     * already assigned is rejected, but items placed before the mismatch stay shown. Exceptions
     * from reading transfer data or displaying it are printed and end the drop.
     */
    @Override
    public void drop(DropTargetDropEvent e) {

        SeriesDisplayPanel series = this.panel.getDisplayModel();
        StudyDisplayPanel study = series.getStudyPanel();
        ScreenDisplayPanel sdp = study.getParentPanel();
        ScreenPanel screen = sdp.getParentPanel();
        Study st = study.getHangingProtocol();

        //determine the active panel...
        int activeIndex = series.getPanelIndex();
        try {
            DataFlavor imageFlavor = ImageTransferable.createImageFlavor();
            DataFlavor seriesFlavor = SeriesList.getLocalFlavor();
            DataFlavor studyFlavor = StudyList.getLocalFlavor();
            // Images fill successive series panels from this series panel's index: with index 2
            // and three images, panels 2, 3 and 4 get one each, and a missing panel skips its
            // image but still advances the index.
            if (e.isDataFlavorSupported(imageFlavor)) {
                Transferable t = e.getTransferable();
                ImageTransferable it = (ImageTransferable) t.getTransferData(imageFlavor);
                // determine if we are dropping images into this panel, or in this or another study
                for (int i = 0; i < it.getImageCount(); i++) {
                    DicomImage dicom = it.getImage(i);
                    Study dropStudy = dicom.getImageStack().getStudy();
                    // Each image is checked against the panel's assigned study; with no assigned
                    // study any image is placed.
                    if (st != null && !st.equals(dropStudy)) {
                        //reject
                        e.rejectDrop();
                        e.dropComplete(false);
                        return;
                    }
                    SeriesDisplayPanel sp = study.getPanel(activeIndex);
                    if (sp != null) {
                        // The first image lands in the tile under the pointer and the other tiles
                        // sync from it; later images start at tile 0 of their series panel.
                        if (i == 0) {
                            sp.showImage(dicom, this.panel.getPanelIndex(), 1.0f, true, true, true);
                            sp.syncPanelsFrom(this.panel.getPanelIndex(), 1.0f, true);
                        } else {
                            sp.showImage(dicom, 0, 1.0f, true, false, true);
                            sp.syncPanelsFrom(0, 1.0f, true);
                        }
                    }
                    activeIndex++;
                }

            } else if (e.isDataFlavorSupported(seriesFlavor)) {
                Transferable t = e.getTransferable();
                SeriesList sl = (SeriesList) t.getTransferData(seriesFlavor);
                // Series are laid out the same way, one per series panel from the current index,
                // and afterwards the first image panel of this series panel becomes the screen's
                // selection.
                for (int i = 0; i < sl.size(); i++) {
                    Series s = sl.get(i);
                    Study seriesStudy = s.getStudy();
                    if (st != null && !st.equals(seriesStudy)) {
                        //reject
                        e.rejectDrop();
                        e.dropComplete(false);
                        return;
                    }
                    SeriesDisplayPanel p = study.getPanel(activeIndex);
                    if (p != null) {
                        p.showSeries(s, false, true);
                    }
                    activeIndex++;
                }
                sdp.setSelectedPanel(series.getPanel(0));
            } else if (e.isDataFlavorSupported(studyFlavor)) {
                Transferable t = e.getTransferable();
                StudyList sl = (StudyList) t.getTransferData(studyFlavor);
                // Only the first study in the list is used; an empty list changes nothing.
                if (sl.size() > 0) {
                    Study studyToApply = sl.get(0);
                    if (st != null && !st.equals(studyToApply)) {
                        // reject the drop if we are trying to add a different study
                        e.rejectDrop();
                        e.dropComplete(false);
                        return;
                    }
                    // The study is assigned before a preset is picked. A matching hanging protocol
                    // wins, using its first view. Otherwise a study with tags or labels uses its
                    // first non-empty label, else its first non-empty tag. Only a study with
                    // neither falls back to series 0 with no preset, and only if it has a primary
                    // data set.
                    study.setHangingProtocol(studyToApply);
                    //first check if we have a hangingprotocol for the study
                    ArrayList<HangingProtocol> protocols = ClientSettings.getInstance().getHangingProtocols().findMatchesByFilter(studyToApply);
                    if (!protocols.isEmpty()) {
                        HangingProtocol prot = protocols.get(0);
                        ViewSpec spec = prot.getView(0);
                        if (spec != null) {
                            study.applyStudyViewPreset(new DisplayPreset(spec, 1), true);
                        }
                    } else if (studyToApply.hasTagsOrLabels()) {
                        String label = studyToApply.getLabel(0);//first label
                        String tag = studyToApply.getTag(0);//first tag

                        if (label != null && !label.isEmpty()) {
                            study.applyStudyViewPreset(new DisplayPreset(label, 2), true);
                        } else if (tag != null && !tag.isEmpty()) {
                            study.applyStudyViewPreset(new DisplayPreset(tag, 3), true);
                        }
                    } else {
                        DataSet dataset = studyToApply.findPrimaryDataSet();
                        if (dataset != null) {
                            LoadOptions options = (LoadOptions) dataset.getUserObject();
                            ScreenPanel screenpanel = options.getScreen();
                            if (screenpanel == null || !screenpanel.isDockable()) {
                                viewer.getPrimaryViewer();
                            }

                            study.applyStudyViewPreset((DisplayPreset) null, true);
                            study.showSeriesAt(0, true);
                        }
                    }
                    sdp.setSelectedPanel(series.getPanel(0));
                }

            } else if (UserSettings.getInstance().enableLocalFileLoad && e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {    // a list of local files
                // Local file lists are handled only when the user setting allows it; the drop is
                // accepted before its data is read, and the files load into this screen panel
                // through the edit commands.
                e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                List<File> filelist = (List<File>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                if (filelist != null && filelist.size() > 0) {
                    File[] files = new File[filelist.size()];
                    filelist.toArray(files);
                    viewer.getEditCommands().loadFiles(files, screen);
                }


            } else {
                // Any other flavor, or a file list while local loading is off, is rejected.
                e.rejectDrop();
                e.dropComplete(false);
            }

            // After a handled or unsupported drop, the cursor becomes the active tool's
            // selectCursor rather than its getCursor; study mismatches return earlier and skip
            // this.
            if (viewer.getLayoutManager().getActiveTool() != null) {
                Cursor cursor = viewer.getLayoutManager().getActiveTool().selectCursor();
                this.panel.setCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decides acceptance once, at entry, using the study of the first image, first series or first
     * study carried. File drags are accepted whenever local loading is on, and a study panel with
     * no assigned study accepts any drag as a copy, as does one whose study matches.
     */
    @Override
    public void dragEnter(DropTargetDragEvent e) {
        StudyDisplayPanel main = this.panel.getDisplayModel().getStudyPanel();
        ScreenDisplayPanel sdp = main.getParentPanel();
        Study dropStudy = null;
        DataFlavor imageFlavor = ImageTransferable.createImageFlavor();
        DataFlavor seriesFlavor = SeriesList.getLocalFlavor();
        DataFlavor studyFlavor = StudyList.getLocalFlavor();

        boolean fileFlavorSupported = false;
        Study st = main.getHangingProtocol();
        try {
            if (e.isDataFlavorSupported(imageFlavor)) {
                Transferable t = e.getTransferable();
                ImageTransferable transData = (ImageTransferable) t.getTransferData(imageFlavor);
                DicomImage img = transData.getImage(0);
                dropStudy = img.getImageStack().getStudy();
            } else if (e.isDataFlavorSupported(seriesFlavor)) {
                Transferable t = e.getTransferable();
                SeriesList sl = (SeriesList) t.getTransferData(seriesFlavor);
                dropStudy = sl.get(0).getStudy();
            } else if (e.isDataFlavorSupported(studyFlavor)) {
                Transferable t = e.getTransferable();
                StudyList sl = (StudyList) t.getTransferData(studyFlavor);
                if (sl.size() > 0) {
                    dropStudy = sl.get(0);
                }
            } else if (UserSettings.getInstance().enableLocalFileLoad && e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                fileFlavorSupported = true;
            }

            //if File is dropped, always accept
            if (fileFlavorSupported) {
                e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else if (st == null) {//accept dropping any panel we have no assigned study
                e.acceptDrag(DnDConstants.ACTION_COPY);

            } else if (dropStudy == null) {
                // A drag whose study could not be found, such as an empty study list or an unknown
                // flavor, is refused once this panel has a study.
                e.rejectDrag();

            } else if (st.equals(dropStudy)) {
                e.acceptDrag(DnDConstants.ACTION_COPY);

            } else if (sdp.getStudyPanel(dropStudy) != null) {//exists in one of the study panels
                // When another study panel already shows the dragged study, the drag is refused
                // here and a one-shot 50 ms Swing timer then activates that study panel on the
                // event thread.
                e.rejectDrag();
                Timer timer = new Timer(50, new DropHoverTimerListener(this, sdp, dropStudy));
                timer.setRepeats(false);
                timer.start();
            } else {//add a timer that will activate the next free  study panel after a specified amount of time.
                // Otherwise the next unpinned study panel, if any, is activated the same way after
                // 50 ms; with none free the drag is simply refused.
                StudyDisplayPanel nextPanel = sdp.findUnpinnedStudyPanel();
                if (nextPanel != null) {
                    e.rejectDrag();
                    Timer timer = new Timer(50, new DropDelayTimerListener(this, sdp, nextPanel));
                    timer.setRepeats(false);
                    timer.start();
                } else {
                    e.rejectDrag();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drag exit, drag over and drop action changes need no work, since acceptance is settled in
     * dragEnter.
     */
    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Wheel input goes to the wheel tool's mouseClicked, with the wheel rotation in the place of
     * the x coordinate, and acts on the screen's selected panel, which need not be this one. The
     * event is consumed whenever a wheel tool exists.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        ScreenDisplayPanel sdp = this.panel.getDisplayModel().getStudyPanel().getParentPanel();
        ScreenPanel parent = sdp.getParentPanel();
        if (viewer.getLayoutManager().getWheelTool() != null) {
            e.consume();
            // Events stamped 250 ms or more before now are dropped, e.g. one stamped 300 ms ago is
            // ignored, which discards wheel events that waited in the queue; only unit scrolls are
            // forwarded, not block scrolls.
            long tst = e.getWhen();
            if (System.currentTimeMillis() - tst < 250) {
                if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                    viewer.getLayoutManager().getWheelTool().mouseClicked(sdp.getSelectedPanel(), e.getWheelRotation(), e.getModifiersEx());

                }
            }
        }

        if (viewer.getLayoutManager().getActiveTool() != null) {
            Cursor cursor = viewer.getLayoutManager().getActiveTool().getCursor();
            if (!this.panel.getCursor().equals(cursor)) {
                this.panel.setCursor(cursor);

            }
        }
    }

    /**
     * Starts dragging only when the panel shows an image, belongs to a study panel, the display is
     * in drag mode and the left button is held. The transferable carries that one image with a
     * fixed label. The drag image is the panel's captured image offset 32 pixels above the
     * pointer, and the display panel listens to the drag source events.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent e) {
        DicomImage img = this.panel.getImage();
        if (img == null) {
            return;
        }

        if (this.panel.getStudyPanel() == null) {
            return;
        }
        boolean isDetached = viewer.getDisplayPanel().isDragMode();
        if (!isDetached) {
            return;
        }

        ImageTransferable it = new ImageTransferable();
        it.addImage(this.panel.getImage());
        it.setLabel("DragFromImagePanelStdToPrintComposer");
        boolean leftClick = false;
        boolean rightClick = false;
        InputEvent ev = e.getTriggerEvent();
        if(ev instanceof MouseEvent){
            MouseEvent me = (MouseEvent) ev;
            leftClick = (me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK;
            rightClick = (me.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) == InputEvent.BUTTON3_DOWN_MASK;
        }
        if(leftClick){
            e.startDrag(DragSource.DefaultCopyDrop, this.panel.captureImage(), new Point(0, -32), it, viewer.getDisplayPanel());//display panel as drag source listener.
        }
    }
}
