/*
 * Runs the image viewer's commands. Each public method takes the screen or study panel the command
 * came from and reads the current selection from its display panel. It then changes images,
 * annotations, panels or popup menus to match. Most image operations follow one pattern. They
 * collect the target images into a Vector by a scope setting in UserSettings (0 the selected
 * image, 1 its series, 2 its study), run one operation object such as ImageOperations,
 * ImageTransformer or ConvolutionFilter over that collection, and mark every target modified.
 * Numbered wrappers pass a fixed operation code to the private dispatchers applyLutOp,
 * applyAnnotationOp, applyDisplayOp and applyKeyImageOp, while the fill methods build Swing items
 * bound to actions looked up by name. The only state held is the viewer given to the constructor.
 */
package imageviewer.commands;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.commands.actions.ApplyHangingStepOnStudyAction;
import imageviewer.commands.actions.StudyViewPresetAction;
import imageviewer.dialogs.ImageInfoDialog;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.display.HangingGroup;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.MprFrame;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.hanging.ViewSpec;
import imageviewer.tool.ShapeTool;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.media.jai.LookupTableJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.model.filter.AutoWindow;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.Combination;
import elrono.model.cadmarker.HvDistance;
import elrono.cadmarker.OverlayPainter;
import elrono.cadmarker.ViewController;
import elrono.image.filter.ImageTransformer;
import elrono.image.filter.ConvolutionFilter;
import elrono.model.operations.ImageOperations;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;

import vtk.vtkObject;

/**
 * Each command reads the selection again from the panel it is given, so the public methods can be
 * called in any order and keep no results between calls.
 */
public class ImageCommands {
    /**
     * The single field, set by the constructor; used for the layout manager's active tool, the
     * viewer-wide actions manager, the list of screens and button configuration.
     */
    ImageViewer viewer = null;

    public ImageCommands(ImageViewer imageViewer) {
        this.viewer = imageViewer;
    }

    /**
     * setLocationRelativeTo runs after setVisible; if the dialog is modal, setVisible returns only
     * once it closes, so the positioning then takes effect too late to matter for that showing.
     */
    public void openDialogAt(ScreenPanel sp, Component c) {
        ImageInfoDialog dialog = new ImageInfoDialog(viewer, sp);
        dialog.setVisible(true);
        dialog.setLocationRelativeTo(c);
    }

    /**
     * Removal works on two levels. If the selected panel's study has a focused item, only that
     * item leaves the study's selection. Otherwise every display annotation of the selected image
     * is removed. The active tool is reactivated at the end in both cases.
     */
    public void removeAnnotations(ScreenPanel sp) {
        ScreenDisplayPanel dp = sp.getDisplayPanel();
        ImagePanel p = dp.getSelectedPanel();
        // Records whether the focused item was removed; a true value suppresses the image-level
        // fallback below, so one call never does both removals.
        boolean res = false;
        if (p != null) {
            Study s = p.getSeries();
            if (s != null) {
                Combination c = s.getFocusedItem();
                if (c != null) {
                    s.removeSelection(c);
                    res = true;
                }
            }
        }
        // Read from the display panel even when the selected panel is null, so the fallback can
        // still clear the image when no ImagePanel is selected.
        DicomImage selImage = dp.getSelectedImageData();
        if ((res == false) && (selImage != null)) {
            selImage.removeAnnotationsOfDisplay();
        }

        // The tool is reactivated even when nothing was removed; the result of getActiveTool is
        // used without a null check, so a tool must always be active when this command runs.
        Tool t = viewer.getLayoutManager().getActiveTool();
        t.onActivate();
    }

    /**
     * The scope comes from isApplyToWholeSeriesEnabledOnStartup. When it is set, measurements are
     * removed from every non-null image of the selected image's series; otherwise only from the
     * selected image. With no selected image, neither branch changes anything.
     */
    public void removeMeasurementsOnSeries(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        // The null-safe lookup lets the settings check run even with no selection; series stays
        // null then, and the whole-series branch skips its loop.
        Series series = (selImage != null) ? selImage.getImageStack() : null;
        if (UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup()) {
            if (series != null) {
                Vector imgs = series.getImages();
                if (imgs != null) {
                    for (int i = 0; i < imgs.size(); i++) {
                        DicomImage img = (DicomImage) imgs.elementAt(i);
                        if (img != null) {
                            img.removeMeasurements();
                        }
                    }
                }
            }
        } else {
            if (selImage != null) {
                selImage.removeMeasurements();
            }
        }
    }

    /**
     * Clears the probe override of the selected image only; nothing happens without a selection.
     */
    public void applyBaToImage(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        if (selImage != null) {
            selImage.clearProbeOverride();
        }
    }

    /**
     * Same clearing as applyBaToImage, applied to every image of the selected image's series,
     * walked by index through getImageCount and getImage.
     */
    public void applyBaToSeries(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        if (selImage != null) {
            Series series = selImage.getImageStack();
            if (series != null) {
                for (int i = 0; i < series.getImageCount(); i++) {
                    DicomImage img = series.getImage(i);
                    // No null check here, unlike the Vector loops elsewhere, so getImage must
                    // return an image for every index below getImageCount.
                    img.clearProbeOverride();
                }
            }
        }
    }

    /**
     * Follows the same scope rule as removeMeasurementsOnSeries but uses the
     * isAnnotApplyToWholeSeries setting and removes every overlay except shutters.
     */
    public void applyBeToSeries(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        Series series = (selImage != null) ? selImage.getImageStack() : null;
        if (UserSettings.getInstance().isAnnotApplyToWholeSeries()) {
            if (series != null) {
                Vector imgs = series.getImages();
                if (imgs != null) {
                    for (int i = 0; i < imgs.size(); i++) {
                        DicomImage img = (DicomImage) imgs.elementAt(i);
                        if (img != null) {
                            img.removeNonShutterOverlays();
                        }
                    }
                }
            }
        } else {
            if (selImage != null) {
                selImage.removeNonShutterOverlays();
            }
        }
    }

    /**
     * Clears the whole selection of the selected study and then reactivates the tool so it starts
     * from an empty selection; with no study selected, the tool is not touched either.
     */
    public void resetVolume(ScreenPanel sp) {
        Study s = sp.getDisplayPanel().getSelectedStudy();
        if (s != null) {
            s.clearSelection();
            Tool t = viewer.getLayoutManager().getActiveTool();
            t.onActivate();
        }
    }

    /**
     * Removes only the study's focused item; the tool is reactivated only when an item was
     * actually removed.
     */
    public void applyVolumeOp(ScreenPanel sp) {
        Study s = sp.getDisplayPanel().getSelectedStudy();
        if (s != null) {
            Combination c = s.getFocusedItem();
            if (c != null) {
                s.removeSelection(c);
                Tool t = viewer.getLayoutManager().getActiveTool();
                t.onActivate();
            }
        }
    }

    /**
     * Deselects the study's current item without reactivating the tool, unlike resetVolume and
     * applyVolumeOp.
     */
    public void finishVolume(ScreenPanel sp) {
        Study s = sp.getDisplayPanel().getSelectedStudy();
        if (s != null) {
            s.deselectCurrent();
        }
    }

    /**
     * Asks the selected image to drop shutters across its series; the image itself decides the
     * reach.
     */
    public void applyBgToImage(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        if (selImage != null) {
            selImage.removeShuttersInSeries();
        }
    }

    /**
     * Moves the selection one step toward the end of the annotation list. The first selected
     * annotation that is not last hands its selection to its successor; e.g. [A, B*, C] becomes
     * [A, B, C*]. If the only selected annotation is last, or none is selected, nothing changes.
     */
    public void selectPreviousShape(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        if (selImage != null) {
            Vector annotations = selImage.getAnnotations();
            Annotation2 ann = null;
            // getAnnotations is used without a null check here, so the selected image must always
            // have an annotation list when this runs.
            for (int j = 0; j < annotations.size(); j++) {
                ann = (Annotation2) annotations.elementAt(j);
                if ((ann.isSelected() == true) && (j < (annotations.size() - 1))) {
                    Annotation2 ann1 = (Annotation2) annotations.elementAt(j + 1);
                    ann.setSelected(false);
                    ann1.setSelected(true);
                    // Returns right after the first move, so when several annotations are selected
                    // only one of them moves and the others stay selected.
                    return;
                }
            }
        }
    }

    /**
     * Moves the selection one step toward the start of the list. The first selected annotation
     * with an index above 0 passes its selection to its predecessor; e.g. [A, B*, C] becomes [A*,
     * B, C]. A selection at index 0 alone stays put.
     */
    public void selectNextShape(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        if (selImage != null) {
            Vector annotations = selImage.getAnnotations();
            Annotation2 ann = null;
            for (int j = 0; j < annotations.size(); j++) {
                ann = (Annotation2) annotations.elementAt(j);
                if ((ann.isSelected() == true) && (j > 0)) {
                    Annotation2 ann1 = (Annotation2) annotations.elementAt(j - 1);
                    ann.setSelected(false);
                    ann1.setSelected(true);
                    return;
                }
            }
        }
    }

    /**
     * Takes the selected annotation of the selected image out of its list and installs it as the
     * panel's editable overlay, handed to the active ShapeTool. It refuses with a warning when the
     * panel already holds an overlay or the selection is not a ViewController, and warns when
     * nothing is selected.
     */
    public void moveShapeToEditor(ScreenPanel sp) {
        DicomImage selImage = null;
        ImagePanel p = sp.getDisplayPanel().getSelectedPanel();
        if (p != null) {
            selImage = p.getImage();

            // Only one shape can be edited per panel, so an existing overlay blocks the move
            // before the annotations are searched.
            if (p.getOverlay() != null) {
                GUIUtil.showMessageDialog(sp, ServiceLocator.getResources().getString("tool.MeasDistAndAngles.editShape.curShapeNotNull"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        if (selImage != null) {

            Annotation2 ann = null;
            Vector annotations = selImage.getAnnotations();
            if (annotations != null) {
                // Scans from the end, so with several selected annotations the one with the
                // highest index is taken.
                for (int j = annotations.size() - 1; j >= 0; j--) {
                    ann = (Annotation2) annotations.elementAt(j);
                    if (ann.isSelected() == true) {
                        if (ann instanceof ViewController) {

                            Tool tool = ImageViewer.getInstance().getLayoutManager().getActiveTool();
                            // When the active tool is not a ShapeTool, the method falls through to
                            // the return below without moving the shape or warning.
                            if (tool instanceof ShapeTool) {

                                ViewController overlay = (ViewController) ann;
                                // Defaults from the user's getDcmAnonymPreferences are applied
                                // before the shape is detached and edited.
                                overlay.applyDefaults(UserSettings.getInstance().getDcmAnonymPreferences());
                                // The order matters: the shape is first removed from the image's
                                // list and marked detached, and only then becomes the panel
                                // overlay and the tool's handle. While it is edited, it exists
                                // only as the overlay.
                                selImage.removeAnnotation(ann);
                                ann.setAttached(false);
                                p.setOverlay(ann);
                                ((ShapeTool) tool).setHandle(ann);
                            }
                        } else {
                            GUIUtil.showMessageDialog(sp, ServiceLocator.getResources().getString("tool.MeasDistAndAngles.editShape.incorrectShapeType"),
                                    ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                                    JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        // Any selected annotation ends the search here, whether or not it was
                        // moved, so the no-selection warning below is shown only when the loop
                        // finds nothing.
                        return;
                    }
                }
            }
        }
        // Reached when there is no panel or image, no annotation list, or no selected annotation.
        String message = ServiceLocator.getResources().getString("tool.MeasDistAndAngles.editShape.noShapeSel");
        String title = ServiceLocator.getResources().getString("warn.dlg.generic.title");
        GUIUtil.showMessageDialog(sp, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Uses the same guards and backward search as moveShapeToEditor. The selected ViewController
     * stays in the image's list, gets defaults from getDcmAnonymPreferences and then has
     * finishEditing called.
     */
    public void finishShapeEdit(ScreenPanel sp) {
        DicomImage selImage = null;
        ImagePanel p = sp.getDisplayPanel().getSelectedPanel();
        if (p != null) {
            selImage = p.getImage();

            // Like moveShapeToEditor, the command is refused while the panel holds an overlay.
            if (p.getOverlay() != null) {
                GUIUtil.showMessageDialog(sp, ServiceLocator.getResources().getString("tool.MeasDistAndAngles.editShape.curShapeNotNull"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        if (selImage != null) {

            Annotation2 ann = null;
            Vector annotations = selImage.getAnnotations();
            if (annotations != null) {
                // The highest-index selected annotation is the one finished; the search ends at
                // the first selected annotation found from the end.
                for (int j = annotations.size() - 1; j >= 0; j--) {
                    ann = (Annotation2) annotations.elementAt(j);
                    if (ann.isSelected() == true) {
                        if (ann instanceof ViewController) {

                            ViewController overlay = (ViewController) ann;
                            overlay.applyDefaults(UserSettings.getInstance().getDcmAnonymPreferences());
                            overlay.finishEditing();
                        } else {
                            GUIUtil.showMessageDialog(sp, ServiceLocator.getResources().getString("tool.MeasDistAndAngles.editShape.incorrectShapeType"),
                                    ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                                    JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        return;
                    }
                }
            }
        }
        // Reached when no panel, image, annotation list or selected annotation is available.
        String message = ServiceLocator.getResources().getString("tool.MeasDistAndAngles.editShape.noShapeSel");
        String title = ServiceLocator.getResources().getString("warn.dlg.generic.title");
        GUIUtil.showMessageDialog(sp, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Computes the percentage ratio of two horizontal distance annotations (orientation 1) on the
     * selected image. With exactly two, the shorter one divides the longer. With more, two option
     * dialogs let the user walk through the distances and accept one for each role. The result is
     * shown with both lengths in the unit set by getMeasUnitOnStartup.
     */
    public void measureCtrRatio(ScreenPanel sp) {
        DicomImage selImage = null;
        ImagePanel p = sp.getDisplayPanel().getSelectedPanel();
        if (p != null) {
            selImage = p.getImage();
        }
        HvDistance hd1 = null;
        HvDistance hd2 = null;
        Annotation2 ann = null;
        // Untyped list of the orientation-1 HvDistance annotations, in annotation-list order.
        ArrayList hdists = new ArrayList();

        // orientation 1: horizontal distances
        if (selImage != null) {
            Vector annotations = selImage.getAnnotations();
            if (annotations != null) {
                for (int j = 0; j < annotations.size(); j++) {
                    ann = (Annotation2) annotations.elementAt(j);
                    if ((ann instanceof HvDistance) && (((HvDistance) ann).getOrientation() == 1)) {
                        hdists.add((HvDistance) ann);
                    }
                }
            }
        }
        // With exactly two distances, sorting by length keeps the ratio at or below 100%. Equal
        // lengths put the second one in hd1.
        if (hdists.size() == 2) {

            if (((HvDistance) hdists.get(0)).getLength() < ((HvDistance) hdists.get(1)).getLength()) {
                hd1 = (HvDistance) hdists.get(0);
                hd2 = (HvDistance) hdists.get(1);
            } else {
                hd1 = (HvDistance) hdists.get(1);
                hd2 = (HvDistance) hdists.get(0);
            }
        } else {
            // Zero or one horizontal distance, which includes having no selected image, ends with
            // a warning and no result.
            if (hdists.size() < 2) {
                String message = ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRTooFewHDists");
                String title = ServiceLocator.getResources().getString("warn.dlg.generic.title");
                GUIUtil.showMessageDialog(sp, message, title, JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The three buttons are accept current, go to next, and cancel. The loops compare the
            // dialog result by reference with these array entries, so GUIUtil must return the very
            // String object it was given.
            String[] options = {ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRSelCurAnnot"),
                ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRSelNextAnnot"),
                ServiceLocator.getResources().getString("frame.generic.cancelCaption")};


            // Clears any selection and highlights the first horizontal distance, so the first
            // dialog already points at a candidate.
            selImage.clearAnnotationSelection();
            Vector annotations = selImage.getAnnotations();
            if (annotations != null) {
                for (int j = 0; j < annotations.size(); j++) {
                    ann = (Annotation2) annotations.elementAt(j);
                    if ((ann instanceof HvDistance) && (((HvDistance) ann).getOrientation() == 1)) {
                        ann.setSelected(true);
                        break;
                    }
                }
            }

            // let the user pick the cardiac size distance
            Object o = null;
            boolean stop = false;
            // Repeats until the user accepts or cancels. Each round finds the selected horizontal
            // distance. "Next" then selects the following one and wraps to the start. Example with
            // distances at indexes 1, 3 and 4 and index 3 selected: next gives 4, then 1, then 3.
            while (!stop) {
                String message = ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRTooManyHDists")
                        + "\n\n" + ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRSelCardioSizeAnnot") + "\n";

                o = GUIUtil.showOptionsDialog(sp,
                        message,
                        ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                        options);


                HvDistance cur = null;
                HvDistance newSel = null;
                int curIx = -1;

                for (int j = 0; j < annotations.size(); j++) {
                    ann = (Annotation2) annotations.elementAt(j);
                    if ((ann.isSelected() == true) && (ann instanceof HvDistance)
                            && (((HvDistance) ann).getOrientation() == 1)) {
                        cur = (HvDistance) ann;
                        curIx = j;
                        break;
                    }
                }
                // Accepting stores whatever horizontal distance is selected at that moment as the
                // numerator hd1.
                if (o == options[0]) {
                    hd1 = cur;
                    stop = true;
                } else if (o == options[1]) {
                    if (annotations != null) {
                        if (curIx >= 0) {
                            newSel = null;
                            // The forward search runs first; the second loop below wraps around to
                            // indexes before the current one only when nothing lies after it.
                            for (int j = curIx + 1; j < annotations.size(); j++) {
                                ann = (Annotation2) annotations.elementAt(j);
                                if ((ann instanceof HvDistance) && (((HvDistance) ann).getOrientation() == 1)) {
                                    newSel = (HvDistance) ann;
                                    selImage.clearAnnotationSelection();
                                    ann.setSelected(true);
                                    break;
                                }
                            }

                            if (newSel == null) {
                                for (int j = 0; j < curIx; j++) {
                                    ann = (Annotation2) annotations.elementAt(j);
                                    if ((ann instanceof HvDistance) && (((HvDistance) ann).getOrientation() == 1)) {
                                        newSel = (HvDistance) ann;
                                        selImage.clearAnnotationSelection();
                                        ann.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Cancel, or any result other than the first two options, ends the whole
                    // command without showing a ratio.
                    o = null;
                    hd1 = null;
                    return;
                }
            }

            // For the second pick, the highlight starts on the first horizontal distance other
            // than hd1, so the dialog does not offer the numerator again first.
            selImage.clearAnnotationSelection();
            if (annotations != null) {
                for (int j = 0; j < annotations.size(); j++) {
                    ann = (Annotation2) annotations.elementAt(j);
                    if ((ann instanceof HvDistance) && (ann != hd1) && (((HvDistance) ann).getOrientation() == 1)) {
                        ann.setSelected(true);
                        break;
                    }
                }
            }

            // let the user pick the thoracic width distance
            o = null;
            stop = false;
            // Same mechanics as the first loop, this time filling the denominator hd2. Walking
            // back to hd1 and accepting is possible, and gives exactly 100%.
            while (!stop) {
                String message = ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRTooManyHDists")
                        + "\n\n" + ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRSelThoracicWidthAnnot") + "\n";

                o = GUIUtil.showOptionsDialog(sp,
                        message,
                        ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                        options);


                HvDistance cur = null;
                HvDistance newSel = null;
                int curIx = -1;

                for (int j = 0; j < annotations.size(); j++) {
                    ann = (Annotation2) annotations.elementAt(j);
                    if ((ann.isSelected() == true) && (ann instanceof HvDistance)
                            && (((HvDistance) ann).getOrientation() == 1)) {
                        cur = (HvDistance) ann;
                        curIx = j;
                        break;
                    }
                }
                if (o == options[0]) {
                    hd2 = cur;
                    stop = true;
                } else if (o == options[1]) {
                    if (annotations != null) {
                        if (curIx >= 0) {
                            newSel = null;
                            for (int j = curIx + 1; j < annotations.size(); j++) {
                                ann = (Annotation2) annotations.elementAt(j);
                                if ((ann instanceof HvDistance) && (((HvDistance) ann).getOrientation() == 1)) {
                                    newSel = (HvDistance) ann;
                                    selImage.clearAnnotationSelection();
                                    ann.setSelected(true);
                                    break;
                                }
                            }

                            if (newSel == null) {
                                for (int j = 0; j < curIx; j++) {
                                    ann = (Annotation2) annotations.elementAt(j);
                                    if ((ann instanceof HvDistance) && (((HvDistance) ann).getOrientation() == 1)) {
                                        newSel = (HvDistance) ann;
                                        selImage.clearAnnotationSelection();
                                        ann.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    o = null;
                    hd2 = null;
                    return;
                }
            }
        }

        // Both distances are set only by the two-distance branch or by two accepted dialogs; any
        // cancel has already returned.
        if ((hd1 != null) && (hd2 != null)) {
            // The length ratio as a percentage; e.g. 120 mm over 300 mm gives 40.0% after
            // formatting to one decimal.
            double ctr = hd1.getLength() / hd2.getLength() * 100;

            String l1 = "";
            String l2 = "";
            String l3 = NumberFormatter.format(ctr, 1) + "%";

            // Lengths are treated as millimetres and converted for display. cm divides by 10, and
            // in divides by 25.4 with two decimals; e.g. 120 mm shows as 12.0 cm or 4.72 in. Any
            // other unit string leaves both length texts empty while the percentage still shows.
            if (UserSettings.getInstance().getMeasUnitOnStartup().equals("mm")) {
                l1 = NumberFormatter.format(hd1.getLength(), 1) + " mm";
                l2 = NumberFormatter.format(hd2.getLength(), 1) + " mm";
            } else if (UserSettings.getInstance().getMeasUnitOnStartup().equals("cm")) {
                l1 = NumberFormatter.format(hd1.getLength() / 10, 1) + " cm";
                l2 = NumberFormatter.format(hd2.getLength() / 10, 1) + " cm";
            } else if (UserSettings.getInstance().getMeasUnitOnStartup().equals("in")) {
                l1 = NumberFormatter.format(hd1.getLength() / 25.4f, 2) + " in";
                l2 = NumberFormatter.format(hd2.getLength() / 25.4f, 2) + " in";
            }

            // The resource text is a format pattern filled with the two lengths and the
            // percentage, in that order.
            String message = String.format(ServiceLocator.getResources().getString("tool.MeasHVDistance.measureCTRMsg"), l1, l2, l3);
            String title = ServiceLocator.getResources().getString("msg.dlg.generic.title");
            GUIUtil.showMessageDialog(sp, message, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Code 0 makes applyLutOp apply the plain LUT to the images in the contrast scope.
     */
    public void applyOrientationOp0(ScreenPanel sp) {
        applyLutOp(sp, 0);
    }

    /**
     * Code 1 makes applyLutOp apply the inverted LUT instead.
     */
    public void applyOrientationOp1(ScreenPanel sp) {
        applyLutOp(sp, 1);
    }

    /**
     * With includeSeries false, the window goes back to each image's defaults and the LUT and
     * pseudo-colour are reset as well.
     */
    public void applyOpToImage(ScreenPanel sp) {
        applyOrientationOpToImage(sp, false);
    }

    /**
     * Sets window width x and center y for the images in the contrOpsApplyTo scope. For series or
     * study scope, the values are first turned back into raw units of the selected image. Each
     * target then maps them through its own scale and offset, so all targets share one raw window.
     */
    public void setWindowLevel(ScreenPanel sp, int x, int y) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel == null) {
            return;
        }

        DicomImage img = selPanel.getImage();
        if (img == null) {
            return;
        }

        Study study = null;
        Series series = img.getImageStack();
        if (series != null) {
            study = series.getStudy();
        }

        // Raw values: width divides by scale, center removes the offset and then divides. Example:
        // scale 2, offset -1000, x 400, y 0 give raw 200 and 500. A target with scale 1 and offset
        // 0 then gets width 200 and center 500.
        double sx = (double) x / img.getScale();
        double sy = (double) (y - img.getOffset()) / img.getScale();

        // Scope 2 covers the three planes of an MPR frame when the selected panel is MPR, and
        // otherwise every image of every group in the study.
        if (UserSettings.getInstance().contrOpsApplyTo == 2) {
            if (selPanel instanceof ImageDisplayPanelMPR2D) {
                MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
                if (mpr != null) {

                    // img is reused for each plane, and each plane converts the raw values with
                    // its own scale and offset; panels 0, 1 and 2 repeat the same steps.
                    img = mpr.getImagePanel(0).getImage();
                    if (img != null) {
                        img.setWindow((int) Math.round(sx * img.getScale()), (int) Math.round(sy * img.getScale() + img.getOffset()));
                        img.setModified(true);
                    }
                    img = mpr.getImagePanel(1).getImage();
                    if (img != null) {
                        img.setWindow((int) Math.round(sx * img.getScale()), (int) Math.round(sy * img.getScale() + img.getOffset()));
                        img.setModified(true);
                    }
                    img = mpr.getImagePanel(2).getImage();
                    if (img != null) {
                        img.setWindow((int) Math.round(sx * img.getScale()), (int) Math.round(sy * img.getScale() + img.getOffset()));
                        img.setModified(true);
                    }
                }
            } else {
                // A missing study leaves every image unchanged at this scope, including the
                // selected one.
                if (study != null) {
                    ArrayList series1 = study.getGroups();
                    for (int i = 0; i < series1.size(); i++) {
                        series = (Series) series1.get(i);
                        for (int j = 0; j < series.getImageCount(); j++) {
                            img = series.getImage(j);
                            img.setWindow((int) Math.round(sx * img.getScale()), (int) Math.round(sy * img.getScale() + img.getOffset()));
                            img.setModified(true);
                        }
                    }
                }
            }
        } else if (UserSettings.getInstance().contrOpsApplyTo == 1) {
            // Scope 1 covers every image of the selected image's series, each converted through
            // its own scale and offset.
            if (series != null) {
                for (int j = 0; j < series.getImageCount(); j++) {
                    img = series.getImage(j);
                    img.setWindow((int) Math.round(sx * img.getScale()), (int) Math.round(sy * img.getScale() + img.getOffset()));
                    img.setModified(true);
                }
            }
        } else if (UserSettings.getInstance().contrOpsApplyTo == 0) {
            if (img != null) {
                img.setWindow(x, y);
                img.setModified(true);
            }
        }
    }

    public void resetWindowLevel(ScreenPanel sp) {
        applyOrientationOpToImage(sp, true);
    }

    /**
     * Auto-windowing on the images of the contrOpsApplyTo scope, as applyLutOp collects them.
     */
    public void autoWindow(ScreenPanel sp) {
        // canUseSelectedPanel(true) gates most image operations in this class; a false result
        // cancels the command silently.
        if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
            return;
        }
        DicomImage img = sp.getDisplayPanel().getSelectedImageData();
        if (img == null) {
            return;
        }
        Series series = img.getImageStack();
        Vector applyToColl = new Vector();
        // Unlike applyLutOp, an unmatched scope or a missing series or study falls back to the
        // selected image alone rather than doing nothing.
        if ((UserSettings.getInstance().contrOpsApplyTo == 2) && (series != null) && (series.getStudy() != null)) {
            series.getStudy().collectItems(applyToColl);
        } else if ((UserSettings.getInstance().contrOpsApplyTo == 1) && (series != null)) {
            // For scope 1, the Vector returned by getImages is iterated as is.
            applyToColl = series.getImages();
        } else {
            applyToColl.add(img);
        }
        for (int i = 0; i < applyToColl.size(); i++) {
            DicomImage item = (DicomImage) applyToColl.elementAt(i);
            // One AutoWindow object is built for each image, with only that image, and then
            // applied; the image is marked modified so it is redrawn with the new window.
            new AutoWindow(item).apply();
            item.setModified(true);
        }
    }

    /**
     * Ends a window/level drag: the panels of the screen are repainted with the final window.
     */
    public void finishWindowLevel(ScreenPanel sp) {
        // Only a refresh: setWindowLevel has already stored the window values on the images during
        // the drag.
        sp.getDisplayPanel().refreshPanels();
    }

    /**
     * Image panels in the zoom scope (zoomOpsApplyTo): 0 the selected panel, 1 the tiles of its
     * series panel, 2 every panel of its study on the ready screens.
     */
    private ArrayList getZoomPanels(StudyDisplayPanel l) {
        ArrayList list = new ArrayList();
        ImageDisplayPanelStd selected = l.getSelectedImagePanel();
        // Without a selected image panel, the list is empty and the zoom commands change nothing.
        if (selected == null) {
            return list;
        }
        int scope = UserSettings.getInstance().zoomOpsApplyTo;
        // Scope 2 visits every screen of the viewer. Screens that are not dockable or have no
        // display panel are skipped. Each of the rest adds its panels for this study panel's
        // hanging protocol to the same list.
        if (scope == 2) {
            for (int i = 0; i < viewer.getViewers().size(); i++) {
                ScreenPanel screen = viewer.getViewerAt(i);
                if (screen.isDockable() && screen.getDisplayPanel() != null) {
                    screen.getDisplayPanel().collectSeries(l.getHangingProtocol(), list);
                }
            }
        } else if (scope == 1 && selected.getDisplayModel() != null) {
            list.addAll(selected.getDisplayModel().getPanels());
        } else {
            list.add(selected);
        }
        return list;
    }

    /**
     * Standard panels of the zoom scope fit their image to the view; an MPR frame fits its planes.
     */
    public void zoomToFit(ScreenPanel sp) {
        // The panel type decides the path: standard panels go through the zoom scope, while MPR
        // panels act on their whole frame.
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel instanceof ImageDisplayPanelStd) {
            StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
            if (l != null) {
                ArrayList list = getZoomPanels(l);
                for (int i = 0; i < list.size(); i++) {
                    // The cast requires that collectSeries and getPanels deliver only
                    // ImageDisplayPanelStd entries; any other type would throw ClassCastException.
                    ImageDisplayPanelStd p = (ImageDisplayPanelStd) list.get(i);
                    // Clears the panel's fixed size first and then sets its own image again at its
                    // current zoom, with both flags true.
                    p.clearFixedSize();
                    p.setImageWithZoom(p.getImage(), p.getZoom(), true, true);
                }
            }
        } else if (selPanel instanceof ImageDisplayPanelMPR2D) {
            MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
            if (mpr != null) {
                // An MPR frame takes resetPanels(1); stepForward makes the same call on MPR
                // frames.
                mpr.resetPanels(1);
            }
        }
    }

    /**
     * Standard panels of the zoom scope, or the planes of an MPR frame, go back to actual size.
     */
    public void zoomReset(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel instanceof ImageDisplayPanelStd) {
            StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
            if (l != null) {
                ArrayList list = getZoomPanels(l);
                for (int i = 0; i < list.size(); i++) {
                    ((ImageDisplayPanelStd) list.get(i)).zoomToActual();
                }
            }
        } else if (selPanel instanceof ImageDisplayPanelMPR2D) {
            MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
            if (mpr != null) {
                // An MPR frame takes resetView(1); stepBackward makes the same call on MPR frames.
                mpr.resetView(1);
            }
        }
    }

    /**
     * The selected study panel shows the key images of its study, one per panel.
     */
    public void viewKeyImagesOfSelectedStudy(ScreenPanel sp) {
        StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
        // Needs a study panel with a hanging protocol; otherwise nothing happens. The reload with
        // true does the work.
        if (l != null && l.getHangingProtocol() != null) {
            l.reloadSeries(true);
        }
    }

    /**
     * Standard panels send geometry code 4, which applyAnnotationOp maps to rotate270, under the
     * geometry scope. MPR panels spin their own plane by -90 degrees around the centre point
     * through the frame's overview canvas, found by panel index.
     */
    public void spinPlaneLeft(ScreenPanel sp) {
        ImagePanel p = sp.getDisplayPanel().getSelectedPanel();
        if (p instanceof ImageDisplayPanelStd) {
            applyAnnotationOp(sp, 4);
        } else if (p instanceof ImageDisplayPanelMPR2D) {
            ((ImageDisplayPanelMPR2D) p).getViewerContainer().getOverview().getCanvas().spinPlaneAroundCenterPoint(((ImageDisplayPanelMPR2D) p).getPanelIndex(), -90.0, true);
        }
    }

    /**
     * Code 5 maps to rotate90 for standard panels; MPR panels spin their plane by +90 degrees.
     */
    public void spinPlaneRight(ScreenPanel sp) {
        ImagePanel p = sp.getDisplayPanel().getSelectedPanel();
        if (p instanceof ImageDisplayPanelStd) {
            applyAnnotationOp(sp, 5);
        } else if (p instanceof ImageDisplayPanelMPR2D) {
            ((ImageDisplayPanelMPR2D) p).getViewerContainer().getOverview().getCanvas().spinPlaneAroundCenterPoint(((ImageDisplayPanelMPR2D) p).getPanelIndex(), 90.0, true);
        }
    }

    /**
     * Code 2 maps to flipHorizontal for standard panels; MPR panels flip their own plane
     * horizontally in the overview canvas.
     */
    public void flipPlaneHorizontal(ScreenPanel sp) {
        ImagePanel p = sp.getDisplayPanel().getSelectedPanel();
        if (p instanceof ImageDisplayPanelStd) {
            applyAnnotationOp(sp, 2);
        } else if (p instanceof ImageDisplayPanelMPR2D) {
            ((ImageDisplayPanelMPR2D) p).getViewerContainer().getOverview().getCanvas().flipPlaneHorizontally(((ImageDisplayPanelMPR2D) p).getPanelIndex(), true);
        }
    }

    /**
     * Code 3 maps to flipVertical for standard panels; MPR panels flip their own plane vertically.
     */
    public void flipPlaneVertical(ScreenPanel sp) {
        ImagePanel p = sp.getDisplayPanel().getSelectedPanel();
        if (p instanceof ImageDisplayPanelStd) {
            applyAnnotationOp(sp, 3);
        } else if (p instanceof ImageDisplayPanelMPR2D) {
            ((ImageDisplayPanelMPR2D) p).getViewerContainer().getOverview().getCanvas().flipPlaneVertically(((ImageDisplayPanelMPR2D) p).getPanelIndex(), true);
        }
    }

    /**
     * Code 6 maps to removeTransposes in applyAnnotationOp and applies to standard panels only;
     * MPR panels are not special-cased here.
     */
    public void applyOrientation6(ScreenPanel sp) {
        applyAnnotationOp(sp, 6);
    }

    /**
     * Adds seven items bound to named actions from the screen's actions manager. The order is
     * unsharp mask, sharpen and soften, then the horizontal and vertical Sobel and Prewitt
     * variants.
     */
    public void fillFilterMenu(JPopupMenu menu, ScreenPanel sp) {

        JMenuItem unsharpItem = new JMenuItem();
        JMenuItem sharpenItem = new JMenuItem();
        JMenuItem softenItem = new JMenuItem();
        JMenuItem sobelHorzItem = new JMenuItem();
        JMenuItem sobelVertItem = new JMenuItem();
        JMenuItem prewittHorzItem = new JMenuItem();
        JMenuItem prewittVertItem = new JMenuItem();

        unsharpItem.setAction(sp.getActionsManager().getAction("imageUnsharpMask"));
        sharpenItem.setAction(sp.getActionsManager().getAction("imageSharpen"));
        softenItem.setAction(sp.getActionsManager().getAction("imageSoften"));
        sobelHorzItem.setAction(sp.getActionsManager().getAction("imageSobelHorizontal"));
        sobelVertItem.setAction(sp.getActionsManager().getAction("imageSobelVertical"));
        prewittHorzItem.setAction(sp.getActionsManager().getAction("imagePrewittHorizontal"));
        prewittVertItem.setAction(sp.getActionsManager().getAction("imagePrewittVertical"));

        menu.add(unsharpItem);
        menu.add(sharpenItem);
        menu.add(softenItem);

        menu.add(sobelHorzItem);
        menu.add(sobelVertItem);

        menu.add(prewittHorzItem);
        menu.add(prewittVertItem);
    }

    /**
     * Code 7 runs unsharpMask over the images in the enhancement scope.
     */
    public void applyContrastOp7(ScreenPanel sp) {
        applyDisplayOp(sp, 7);
    }

    /**
     * Code 8 runs sharpen.
     */
    public void applyContrastOp8(ScreenPanel sp) {
        applyDisplayOp(sp, 8);
    }

    /**
     * Code 9 runs boxBlur.
     */
    public void applyContrastOp9(ScreenPanel sp) {
        applyDisplayOp(sp, 9);
    }

    /**
     * Code 11 runs sobelVertical.
     */
    public void applyContrastOp11(ScreenPanel sp) {
        applyDisplayOp(sp, 11);
    }

    /**
     * Code 10 runs sobelHorizontal.
     */
    public void applyContrastOp10(ScreenPanel sp) {
        applyDisplayOp(sp, 10);
    }

    /**
     * Code 13 runs prewittVertical.
     */
    public void applyContrastOp13(ScreenPanel sp) {
        applyDisplayOp(sp, 13);
    }

    /**
     * Code 12 runs prewittHorizontal.
     */
    public void applyContrastOp12(ScreenPanel sp) {
        applyDisplayOp(sp, 12);
    }

    /**
     * Code 14 runs resetOperations and is the only code that clears each image's enhanced flag.
     */
    public void applyContrastOp14(ScreenPanel sp) {
        applyDisplayOp(sp, 14);
    }

    /**
     * Starts MPR for the series of the study panel's selected image on a background thread, after
     * an optional confirmation. It returns quietly when there is no selected image or the image
     * has no series.
     */
    public void openMprWindow(StudyDisplayPanel l) {
        ScreenDisplayPanel dp = l.getParentPanel();
        ImageDisplayPanelStd p = l.getSelectedImagePanel();
        DicomImage selImage = null;
        if (p != null) {
            selImage = p.getImage();
        }
        if (selImage == null) {
            return;
        }

        Series series = selImage.getImageStack();
        if (series == null) {
            return;
        }

        // series holds temporary lossy images: let the user cancel the MPR
        if (series.hasSpecialImages()) {
            String message = ServiceLocator.getResources().getString("warn.dlg.seriesTmpLossyImgsMPR.msg");
            String title = ServiceLocator.getResources().getString("warn.dlg.generic.title");
            int res = GUIUtil.showQuestionDialog(dp, message, title, JOptionPane.YES_NO_OPTION);
            // Only a result equal to NO_OPTION cancels; any other answer lets MPR continue.
            if (res == JOptionPane.NO_OPTION) {
                return;
            }
        }

        // Runs a collection pass of VTK's Java object manager before new 3D objects are created.
        vtkObject.JAVA_OBJECT_MANAGER.gc(true);

        // Two progress dialogs with the same title and text are created and given to the task;
        // this method shows neither of them.
        ProgressDialog dialog = new ProgressDialog(dp.getParentPanel().getOwnerFrame(),
                ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                ServiceLocator.getResources().getString("mpr.init3DEngine"), false, null);
        dialog.setAlwaysOnTop(true);

        ProgressDialog dialog2 = new ProgressDialog(dp.getParentPanel().getOwnerFrame(),
                ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                ServiceLocator.getResources().getString("mpr.init3DEngine"), false, null);
        dialog2.setAlwaysOnTop(true);

        // MprCheckTask receives this command object, both dialogs, the series, the study panel and
        // the display panel. Starting it on its own named thread returns control to the caller at
        // once.
        MprCheckTask mct = new MprCheckTask(this, dialog, series, l, dialog2, dp);
        Thread rootThread = new Thread(mct, "PerformMPRRootThread");
        rootThread.setPriority(Thread.NORM_PRIORITY);
        rootThread.start();
    }

    /**
     * Builds four blocks of three radio items: zoom, contrast, geometry and enhancement, each
     * offering image, series or study under a bold heading, with separators between blocks. These
     * actions come from the viewer's actions manager, not the screen's.
     */
    public void fillOpsOptionsMenu(JPopupMenu menu, ScreenPanel sp) {
        ButtonGroup zoomGroup = new ButtonGroup();
        JRadioButtonMenuItem zoomOpsApplyToImageItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem zoomOpsApplyToSeriesItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem zoomOpsApplyToStudyItem = new JRadioButtonMenuItem();

        // Each ButtonGroup makes the three scope choices of one block mutually exclusive; the
        // groups are independent of each other.
        zoomGroup.add(zoomOpsApplyToImageItem);
        zoomGroup.add(zoomOpsApplyToSeriesItem);
        zoomGroup.add(zoomOpsApplyToStudyItem);

        zoomOpsApplyToImageItem.setAction(viewer.getActionsManager().getAction("imageZoomOpsApplyToImage"));
        zoomOpsApplyToSeriesItem.setAction(viewer.getActionsManager().getAction("imageZoomOpsApplyToSeries"));
        zoomOpsApplyToStudyItem.setAction(viewer.getActionsManager().getAction("imageZoomOpsApplyToStudy"));


        // The heading gets a bold derived font and a 5-pixel empty border on all sides; the other
        // three headings are styled the same way.
        JLabel zoomLabel = new JLabel(ServiceLocator.getResources().getString("operation.zoomOpsOptions"));
        zoomLabel.setFont(zoomLabel.getFont().deriveFont(java.awt.Font.BOLD));
        zoomLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        menu.add(zoomLabel);
        menu.add(zoomOpsApplyToImageItem);
        menu.add(zoomOpsApplyToSeriesItem);
        menu.add(zoomOpsApplyToStudyItem);

        menu.addSeparator();

        ButtonGroup contrastGroup = new ButtonGroup();
        JRadioButtonMenuItem contrastOpsApplyToImageItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem contrastOpsApplyToSeriesItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem contrastOpsApplyToStudyItem = new JRadioButtonMenuItem();

        contrastGroup.add(contrastOpsApplyToImageItem);
        contrastGroup.add(contrastOpsApplyToSeriesItem);
        contrastGroup.add(contrastOpsApplyToStudyItem);


        contrastOpsApplyToImageItem.setAction(viewer.getActionsManager().getAction("imageContrOpsApplyToImage"));
        contrastOpsApplyToSeriesItem.setAction(viewer.getActionsManager().getAction("imageContrOpsApplyToSeries"));
        contrastOpsApplyToStudyItem.setAction(viewer.getActionsManager().getAction("imageContrOpsApplyToStudy"));

        JLabel contrOpsLabel = new JLabel(ServiceLocator.getResources().getString("operation.contrOpsOptions"));
        contrOpsLabel.setFont(contrOpsLabel.getFont().deriveFont(java.awt.Font.BOLD));
        contrOpsLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        menu.add(contrOpsLabel);
        menu.add(contrastOpsApplyToImageItem);
        menu.add(contrastOpsApplyToSeriesItem);
        menu.add(contrastOpsApplyToStudyItem);

        menu.addSeparator();

        ButtonGroup geomOpsGroup = new ButtonGroup();
        JRadioButtonMenuItem geomOpsApplyToImageItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem geomOpsApplyToSeriesItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem geomOpsApplyToStudyItem = new JRadioButtonMenuItem();
        geomOpsGroup.add(geomOpsApplyToImageItem);
        geomOpsGroup.add(geomOpsApplyToSeriesItem);
        geomOpsGroup.add(geomOpsApplyToStudyItem);

        geomOpsApplyToImageItem.setAction(viewer.getActionsManager().getAction("imageGeomOpsApplyToImage"));
        geomOpsApplyToSeriesItem.setAction(viewer.getActionsManager().getAction("imageGeomOpsApplyToSeries"));
        geomOpsApplyToStudyItem.setAction(viewer.getActionsManager().getAction("imageGeomOpsApplyToStudy"));

        JLabel geomOpsLabel = new JLabel(ServiceLocator.getResources().getString("operation.geomOpsOptions"));
        geomOpsLabel.setFont(geomOpsLabel.getFont().deriveFont(java.awt.Font.BOLD));
        geomOpsLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        menu.add(geomOpsLabel);
        menu.add(geomOpsApplyToImageItem);
        menu.add(geomOpsApplyToSeriesItem);
        menu.add(geomOpsApplyToStudyItem);

        menu.addSeparator();

        ButtonGroup enhanceOpsGroup = new ButtonGroup();
        JRadioButtonMenuItem enhanceOpsApplyToImageItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem enhanceOpsApplyToSeriesItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem enhanceOpsApplyToStudyItem = new JRadioButtonMenuItem();
        enhanceOpsGroup.add(enhanceOpsApplyToImageItem);
        enhanceOpsGroup.add(enhanceOpsApplyToSeriesItem);
        enhanceOpsGroup.add(enhanceOpsApplyToStudyItem);

        enhanceOpsApplyToImageItem.setAction(viewer.getActionsManager().getAction("imageEnhanceOpsApplyToImage"));
        enhanceOpsApplyToSeriesItem.setAction(viewer.getActionsManager().getAction("imageEnhanceOpsApplyToSeries"));
        enhanceOpsApplyToStudyItem.setAction(viewer.getActionsManager().getAction("imageEnhanceOpsApplyToStudy"));

        JLabel enhanceOpsLabel = new JLabel(ServiceLocator.getResources().getString("operation.enhanceOpsOptions"));
        enhanceOpsLabel.setFont(enhanceOpsLabel.getFont().deriveFont(java.awt.Font.BOLD));
        enhanceOpsLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        menu.add(enhanceOpsLabel);
        menu.add(enhanceOpsApplyToImageItem);
        menu.add(enhanceOpsApplyToSeriesItem);
        menu.add(enhanceOpsApplyToStudyItem);

    }

    /**
     * One group of three radio items bound to the screen's reset actions for image, series and
     * study, so only one of them can show as selected.
     */
    public void fillResetMenu(JPopupMenu menu, ScreenPanel sp) {
        JRadioButtonMenuItem resetImageItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem resetSeriesItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem resetStudyItem = new JRadioButtonMenuItem();
        ButtonGroup group = new ButtonGroup();

        group.add(resetImageItem);
        group.add(resetSeriesItem);
        group.add(resetStudyItem);
        resetImageItem.setAction(sp.getActionsManager().getAction("imageResetSelImage"));
        resetSeriesItem.setAction(sp.getActionsManager().getAction("imageResetSelSeries"));
        resetStudyItem.setAction(sp.getActionsManager().getAction("imageResetSelStudy"));

        menu.add(resetImageItem);
        menu.add(resetSeriesItem);
        menu.add(resetStudyItem);
    }

    /**
     * Code 15 resets the selected image's state and display in applyKeyImageOp.
     */
    public void applyKeyImageOp15(ScreenPanel sp) {
        applyKeyImageOp(sp, 15);
    }

    /**
     * Code 16 resets the selected series panel and its series' images.
     */
    public void applyKeyImageOp16(ScreenPanel sp) {
        applyKeyImageOp(sp, 16);
    }

    /**
     * Code 17 resets the whole study panel, or all MPR planes when there is no study panel.
     */
    public void applyKeyImageOp17(ScreenPanel sp) {
        applyKeyImageOp(sp, 17);
    }

    /**
     * Two grouped radio items bound to the key-image toggle actions for the selected image and for
     * its series.
     */
    public void fillKeyImageMenu(JPopupMenu menu, ScreenPanel sp) {
        JRadioButtonMenuItem toggleImageItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem toggleSeriesItem = new JRadioButtonMenuItem();
        ButtonGroup group = new ButtonGroup();

        group.add(toggleImageItem);
        group.add(toggleSeriesItem);
        toggleImageItem.setAction(sp.getActionsManager().getAction("imageToggleKeyImageOnSelImage"));
        toggleSeriesItem.setAction(sp.getActionsManager().getAction("imageToggleKeyImageOnSelSeries"));

        menu.add(toggleImageItem);
        menu.add(toggleSeriesItem);
    }

    public void toggleCurrentFlag(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        if (selImage != null) {
            // setInvertedDisplay gets the opposite of what hasDisplayMode reports, so a true
            // result turns inversion off.
            selImage.setInvertedDisplay(!selImage.hasDisplayMode());
        }
    }

    /**
     * The new value is computed once from the selected image and written to every image of its
     * series. A series with mixed states thus becomes uniform instead of each image flipping on
     * its own.
     */
    public void toggleSeriesFlags(ScreenPanel sp) {
        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();
        if (selImage != null) {
            boolean flag = !selImage.hasDisplayMode();
            // getImageStack is used without a check, so the selected image must belong to a series
            // here.
            Vector images = selImage.getImageStack().getImages();
            for (int i = 0; i < images.size(); i++) {
                DicomImage img = (DicomImage) images.elementAt(i);
                img.setInvertedDisplay(flag);
            }
        }
    }

    public void setActiveFlag(ScreenPanel sp) {
        StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
        if (l != null) {
            // Calls syncImages(true) on the selected study panel; nothing happens without one.
            l.syncImages(true);
        }
    }

    /**
     * Builds eleven radio items, none plus ten named LUTs, each with a 16x16 icon and all bound to
     * the same apply action. It pre-selects the item that matches the selected image's LUT label
     * and adds the items in a fixed order.
     */
    public void fillPseudoColorMenu(JPopupMenu menu, ScreenPanel sp) {
        JRadioButtonMenuItem noneItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem thermalItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem blackBodyItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem spectralItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem rainbowItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem redItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem greenItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem blueItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem cyanItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem magentaItem = new JRadioButtonMenuItem();
        JRadioButtonMenuItem yellowItem = new JRadioButtonMenuItem();
        int iconW = 16;
        int iconH = 16;
        // applyPseudoColor compares its argument with these same resource labels, so the key given
        // here decides which LUT the item applies; the none label matches no entry there and
        // clears the colouring.
        viewer.configureButton(
                noneItem,
                "operation.pseudoColor.noLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        // A null table makes createLutIcon draw grey ramps in both halves.
        noneItem.setIcon(createLutIcon((byte[][]) null, iconW, iconH));

        viewer.configureButton(
                thermalItem,
                "operation.pseudoColor.thermalLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        // Icon tables come from createLut with the integer 8; applyPseudoColor uses an overload
        // that takes the first target image instead.
        thermalItem.setIcon(createLutIcon(ImageOperations.createLut("Thermal", 8), iconW, iconH));

        viewer.configureButton(
                blackBodyItem,
                "operation.pseudoColor.blackBodyLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        blackBodyItem.setIcon(createLutIcon(ImageOperations.createLut("BlackBody", 8), iconW, iconH));

        viewer.configureButton(
                spectralItem,
                "operation.pseudoColor.spectralLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        spectralItem.setIcon(createLutIcon(ImageOperations.createLut("Spectral", 8), iconW, iconH));

        viewer.configureButton(
                rainbowItem,
                "operation.pseudoColor.rainbowLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        rainbowItem.setIcon(createLutIcon(ImageOperations.createLut("Rainbow", 8), iconW, iconH));

        viewer.configureButton(
                redItem,
                "operation.pseudoColor.redLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        redItem.setIcon(createLutIcon(ImageOperations.createLut("Red", 8), iconW, iconH));

        viewer.configureButton(
                greenItem,
                "operation.pseudoColor.greenLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        greenItem.setIcon(createLutIcon(ImageOperations.createLut("Green", 8), iconW, iconH));

        viewer.configureButton(
                blueItem,
                "operation.pseudoColor.blueLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        blueItem.setIcon(createLutIcon(ImageOperations.createLut("Blue", 8), iconW, iconH));

        viewer.configureButton(
                cyanItem,
                "operation.pseudoColor.cyanLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        cyanItem.setIcon(createLutIcon(ImageOperations.createLut("Cyan", 8), iconW, iconH));

        viewer.configureButton(
                magentaItem,
                "operation.pseudoColor.magentaLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        magentaItem.setIcon(createLutIcon(ImageOperations.createLut("Magenta", 8), iconW, iconH));

        viewer.configureButton(
                yellowItem,
                "operation.pseudoColor.yellowLUTLabel",
                null,
                null,
                null,
                false,
                true,
                sp.getActionsManager().getAction("imageApplyPseudoColorLut"));
        yellowItem.setIcon(createLutIcon(ImageOperations.createLut("Yellow", 8), iconW, iconH));

        DicomImage selImage = sp.getDisplayPanel().getSelectedImageData();

        // No selected image, or one without a display image, selects none.
        if (selImage == null) {
            noneItem.setSelected(true);
        } else if (selImage.getDisplayImage() == null) {
            noneItem.setSelected(true);
        } else {
            RenderedOp flipOp = selImage.getFlipOp();
            if (flipOp != null) {
                // The stored LUT label decides the selected item whenever a flip op exists; an
                // unknown label selects none.
                String lutName = selImage.getLutLabel();
                LookupTableJAI lut = (LookupTableJAI) flipOp.getObjectParameter(0);
                if (lutName.equals("Thermal")) {
                    thermalItem.setSelected(true);
                } else if (lutName.equals("BlackBody")) {
                    blackBodyItem.setSelected(true);
                } else if (lutName.equals("Spectral")) {
                    spectralItem.setSelected(true);
                } else if (lutName.equals("Rainbow")) {
                    rainbowItem.setSelected(true);
                } else if (lutName.equals("Red")) {
                    redItem.setSelected(true);
                } else if (lutName.equals("Green")) {
                    greenItem.setSelected(true);
                } else if (lutName.equals("Blue")) {
                    blueItem.setSelected(true);
                } else if (lutName.equals("Cyan")) {
                    cyanItem.setSelected(true);
                } else if (lutName.equals("Magenta")) {
                    magentaItem.setSelected(true);
                } else if (lutName.equals("Yellow")) {
                    yellowItem.setSelected(true);
                } else {
                    noneItem.setSelected(true);
                }
            } else {
                // Without a flip op, the image is shown as having no pseudo-colour.
                noneItem.setSelected(true);
            }
        }

        menu.add(noneItem);
        menu.add(thermalItem);

        menu.add(blackBodyItem);
        menu.add(spectralItem);

        menu.add(rainbowItem);
        menu.add(redItem);

        menu.add(greenItem);
        menu.add(blueItem);

        menu.add(cyanItem);
        menu.add(magentaItem);

        menu.add(yellowItem);
    }

    /**
     * Draws a w by h icon column by column. Each column samples the LUT at a position proportional
     * to x. The top half shows a grey ramp and the bottom half the LUT colour, with one background
     * row between them.
     */
    private ImageIcon createLutIcon(byte[][] lut, int w, int h) {
        //init image
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        //init graphic
        Graphics2D g = bi.createGraphics();
        //fill background
        g.setColor(new JRadioButtonMenuItem().getBackground());
        // The background comes from a new menu item, so the gap row matches the menu's own colour.
        g.fillRect(0, 0, w, h);
        //draw gradient bars from lut
        Color tempColor = null;
        // With no table, 256 entries are assumed, giving a 0 to 255 grey ramp in both halves.
        int lutLength = 256;
        //lut may be null
        if (lut != null) {
            //get lut length
            lutLength = lut[0].length;
        }
        //loop through each pixel column in this image
        for (int x = 0; x < w; x++) {
            //calculate lut position
            int lutPos = (int) (((double) x / w) * (lutLength - 1) + 0.5);
            //create color from lut
            tempColor = null;
            // lutPos rounds x / w * (lutLength - 1). With w 16 and 256 entries, x 0 gives 0, x 8
            // gives 128 (127.5 + 0.5) and x 15 gives 239.
            if (lut == null) {
                tempColor = new Color(lutPos, lutPos, lutPos);
            } else {
                // Channels are masked with 0xff because Java bytes are signed; e.g. a stored -1
                // becomes 255.
                tempColor = new Color((int) (lut[0][lutPos] & 0xff), (int) (lut[1][lutPos] & 0xff), (int) (lut[2][lutPos] & 0xff));
            }
            //fill top half of icon with grey ramp
            //calculate grey level
            int curGreyShade = (int) (lutPos / (lutLength / 256));
            // The shade divides lutPos by lutLength / 256 in integer arithmetic. That divisor is 1
            // for a 256-entry table, so the shade equals lutPos.
            g.setColor(new Color(curGreyShade, curGreyShade, curGreyShade));
            // The top half covers rows 0 to h/2 - 1; for h 16 that is rows 0 to 7, and row 8 keeps
            // the background.
            g.drawLine(x, 0, x, (h / 2) - 1);

            //fill bottom half of icon with lut color
            g.setColor(tempColor);
            // The bottom half starts at h/2 + 1 and ends at h, one row past the image, which
            // Graphics2D clips.
            g.drawLine(x, (h / 2) + 1, x, h);
        }
        //make image icon
        ImageIcon im = new ImageIcon(bi);
        return im;
    }

    /**
     * Maps the label in arg to an internal LUT name and collects targets by contrOpsApplyTo: MPR
     * planes or the whole study for 2, the series for 1, the selected image for 0. It then applies
     * or clears pseudo-colour and marks every target modified.
     */
    public void applyPseudoColor(ScreenPanel sp, String arg) {
        if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
            return;
        }

        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        DicomImage img = sp.getDisplayPanel().getSelectedImageData();
        Series series = null;
        Study study = null;
        if (img != null) {
            series = img.getImageStack();
            if (series != null) {
                study = series.getStudy();
            }
        }

        // An arg matching none of the labels, such as the none item's label, leaves lutName empty,
        // which leads to clearing below.
        String lutName = "";
        if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.thermalLUTLabel"))) {
            lutName = "Thermal";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.blackBodyLUTLabel"))) {
            lutName = "BlackBody";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.spectralLUTLabel"))) {
            lutName = "Spectral";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.rainbowLUTLabel"))) {
            lutName = "Rainbow";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.redLUTLabel"))) {
            lutName = "Red";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.greenLUTLabel"))) {
            lutName = "Green";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.blueLUTLabel"))) {
            lutName = "Blue";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.cyanLUTLabel"))) {
            lutName = "Cyan";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.magentaLUTLabel"))) {
            lutName = "Magenta";
        } else if (arg.equals(ServiceLocator.getResources().getString("operation.pseudoColor.yellowLUTLabel"))) {
            lutName = "Yellow";
        }

        // Stays null for an unmatched scope, for scope 1 without a series and for scope 0 without
        // an image; nothing happens then. Scope 2 always creates a Vector, which may stay empty.
        Vector applyToColl = null;
        if (UserSettings.getInstance().contrOpsApplyTo == 2) {
            applyToColl = new Vector();
            if (selPanel instanceof ImageDisplayPanelMPR2D) {
                MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
                if (mpr != null) {
                    // img is reused for the planes, so from here on it no longer refers to the
                    // selected image.
                    img = mpr.getImagePanel(0).getImage();
                    if (img != null) {
                        applyToColl.add(img);
                    }
                    img = mpr.getImagePanel(1).getImage();
                    if (img != null) {
                        applyToColl.add(img);
                    }
                    img = mpr.getImagePanel(2).getImage();
                    if (img != null) {
                        applyToColl.add(img);
                    }
                }
            } else {
                if (study != null) {
                    study.collectItems(applyToColl);
                }
            }
        } else if (UserSettings.getInstance().contrOpsApplyTo == 1) {
            if (series != null) {
                applyToColl = series.getImages();
            }
        } else if (UserSettings.getInstance().contrOpsApplyTo == 0) {
            if (img != null) {
                applyToColl = new Vector();
                applyToColl.add(img);
            }
        }

        if (applyToColl != null) {
            ImageOperations p = new ImageOperations(applyToColl);

            byte[][] lut = (byte[][]) null;
            // An empty target list also takes the clearing path, so createLut always gets a
            // reference image.
            if ((lutName.length() <= 0) || (applyToColl.size() <= 0)) {
                p.clearPseudoColor();
            } else {
                // The table is built once for the first target and shared by every target.
                lut = ImageOperations.createLut(lutName, (DicomImage) applyToColl.get(0));
                // A null table leaves the colouring as it was, but the loop below still marks the
                // targets modified.
                if (lut != null) {
                    p.applyPseudoColor(lut, lutName);
                }
            }

            for (int i = 0; i < applyToColl.size(); i++) {
                DicomImage item = (DicomImage) applyToColl.get(i);
                item.setModified(true);
            }
        }
    }

    public void startCine(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            if (selPanel instanceof ImageDisplayPanelStd) {
                StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
                if (l != null) {
                    // Cine is switched on for the study panel with the zoom scope rather than the
                    // contrast scope.
                    l.setCineEnabled(true, UserSettings.getInstance().zoomOpsApplyTo);
                }
            } else if (selPanel instanceof ImageDisplayPanelMPR2D) {
                MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
                if (mpr != null) {
                    // An MPR frame gets setPanelOption(true, 1); stopCine sends false with the
                    // same code.
                    mpr.setPanelOption(true, 1);
                }
            }
        }
    }

    public void stopCine(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            if (selPanel instanceof ImageDisplayPanelStd) {
                StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
                if (l != null) {
                    // Switches cine off under the same zoom scope that startCine uses.
                    l.setCineEnabled(false, UserSettings.getInstance().zoomOpsApplyTo);
                }
            } else if (selPanel instanceof ImageDisplayPanelMPR2D) {
                MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
                if (mpr != null) {
                    mpr.setPanelOption(false, 1);
                }
            }
        }
    }

    public void stepForward(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            if (selPanel instanceof ImageDisplayPanelStd) {
                StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
                if (l != null) {
                    // Standard panels call applyTool with the zoom scope; an MPR frame gets
                    // resetPanels(1), the same call that zoomToFit makes.
                    l.applyTool(UserSettings.getInstance().zoomOpsApplyTo);
                }
            } else if (selPanel instanceof ImageDisplayPanelMPR2D) {
                MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
                if (mpr != null) {
                    mpr.resetPanels(1);
                }
            }
        }
    }

    public void stepBackward(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            if (selPanel instanceof ImageDisplayPanelStd) {
                StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
                if (l != null) {
                    // Standard panels call applyToolAll with the zoom scope; an MPR frame gets
                    // resetView(1), the same call that zoomReset makes.
                    l.applyToolAll(UserSettings.getInstance().zoomOpsApplyTo);
                }
            } else if (selPanel instanceof ImageDisplayPanelMPR2D) {
                MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
                if (mpr != null) {
                    mpr.resetView(1);
                }
            }
        }
    }

    // geometry ops: 2 flip horizontal, 3 flip vertical, 4 rotate left, 5 rotate right, 6 reset
    private void applyAnnotationOp(ScreenPanel sp, int operType) {
        // The scope comes from geomOpsApplyTo. Each scope first prepares or resets its own display
        // element: the study panel, the series panel or the image panel.
        if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
            return;
        }

        DicomImage img = sp.getDisplayPanel().getSelectedImageData();
        Series series = null;
        Study study = null;
        if (img != null) {
            series = img.getImageStack();
            if (series != null) {
                study = series.getStudy();
            }
        }

        Vector applyToColl = null;
        // Every non-null collection implies img is non-null, because each scope branch needs the
        // study, series or image derived from it.
        if ((UserSettings.getInstance().geomOpsApplyTo == 2) && (study != null)) {
            StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
            if (l != null) {
                l.prepareForTransform();
            }
            applyToColl = new Vector();
            study.collectItems(applyToColl);
        } else if ((UserSettings.getInstance().geomOpsApplyTo == 1) && (series != null)) {
            SeriesDisplayPanel l = sp.getDisplayPanel().getSelectedImage();
            if (l != null) {
                l.prepareForTransform();
            }
            applyToColl = series.getImages();
        } else if ((UserSettings.getInstance().geomOpsApplyTo == 0) && (img != null)) {
            ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
            if (selPanel != null) {
                // For scope 0 the selected panel's image state is reset before the single image is
                // transformed.
                selPanel.resetImageState();
            }
            applyToColl = new Vector();
            applyToColl.add(img);
        }

        if (applyToColl != null) {
            // Labels are read before the transform; the first character of entries 0 and 3,
            // trimmed, serves as the reference pair. computeOrientationLabels must return at least
            // four entries.
            String[] labels = OverlayPainter.computeOrientationLabels(img);
            String firstLabel = "";
            String lastLabel = "";
            if ((labels[0] != null) && !labels[0].isEmpty()) {
                firstLabel = labels[0].substring(0, 1).trim();
            }
            if ((labels[3] != null) && !labels[3].isEmpty()) {
                lastLabel = labels[3].substring(0, 1).trim();
            }
            // Only when both reference characters exist does the selected image alone get
            // transformed; otherwise every collected image is transformed directly in the else
            // branch.
            if ((firstLabel != null) && !firstLabel.isEmpty() && (lastLabel != null) && !lastLabel.isEmpty()) {
                // transform the selected image, then bring the other images to its new orientation
                ImageTransformer op = new ImageTransformer(img);
                if (operType == 2) {
                    op.flipHorizontal();
                } else if (operType == 3) {
                    op.flipVertical();
                } else if (operType == 4) {
                    op.rotate270();
                } else if (operType == 5) {
                    op.rotate90();
                } else if (operType == 6) {
                    op.removeTransposes();
                }
                // With a single image there is nothing else to align, so the labels are read again
                // only for larger collections.
                if (applyToColl.size() > 1) {
                    String[] newLabels = OverlayPainter.computeOrientationLabels(img);
                    String newFirstLabel = "";
                    String newLastLabel = "";
                    if ((newLabels[0] != null) && !newLabels[0].isEmpty()) {
                        newFirstLabel = newLabels[0].substring(0, 1).trim();
                    }
                    if ((newLabels[3] != null) && !newLabels[3].isEmpty()) {
                        newLastLabel = newLabels[3].substring(0, 1).trim();
                    }
                    // If the new labels are empty, the other images keep their orientation as it
                    // was.
                    if ((newFirstLabel != null) && !newFirstLabel.isEmpty() && (newLastLabel != null) && !newLastLabel.isEmpty()) {
                        ImageTransformer.resetOrientations(applyToColl, newFirstLabel, newLastLabel);
                    }
                }
            } else {
                // Without orientation labels, the same operation runs on each image of the
                // collection in one transformer.
                ImageTransformer op = new ImageTransformer(applyToColl);
                if (operType == 2) {
                    op.flipHorizontal();
                } else if (operType == 3) {
                    op.flipVertical();
                } else if (operType == 4) {
                    op.rotate270();
                } else if (operType == 5) {
                    op.rotate90();
                } else if (operType == 6) {
                    op.removeTransposes();
                }
            }

            // Every image in the scope is marked modified, including those that kept their
            // orientation.
            for (int i = 0; i < applyToColl.size(); i++) {
                ((DicomImage) applyToColl.elementAt(i)).setModified(true);
            }
        }
    }

    // filter ops 7..13; 14 removes the filter
    private void applyDisplayOp(ScreenPanel sp, int operType) {
        if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
            return;
        }

        DicomImage img = sp.getDisplayPanel().getSelectedImageData();
        Series series = null;
        Study study = null;
        if (img != null) {
            series = img.getImageStack();
            if (series != null) {
                study = series.getStudy();
            }
        }

        Vector applyToColl = null;
        // The scope comes from enhanceOpsApplyTo; an unmatched scope or a missing series, study or
        // image leaves the collection null and changes nothing.
        if ((UserSettings.getInstance().enhanceOpsApplyTo == 2) && (study != null)) {
            applyToColl = new Vector();
            study.collectItems(applyToColl);
        } else if ((UserSettings.getInstance().enhanceOpsApplyTo == 1) && (series != null)) {
            applyToColl = series.getImages();
        } else if ((UserSettings.getInstance().enhanceOpsApplyTo == 0) && (img != null)) {
            applyToColl = new Vector();
            applyToColl.add(img);
        }

        if (applyToColl != null) {
            // One ConvolutionFilter runs over the whole collection. A code outside 7 to 14 runs no
            // filter, yet the loop below still marks the images enhanced.
            ConvolutionFilter filters = new ConvolutionFilter(applyToColl);
            if (operType == 7) {
                filters.unsharpMask();
            } else if (operType == 8) {
                filters.sharpen();
            } else if (operType == 9) {
                filters.boxBlur();
            } else if (operType == 10) {
                filters.sobelHorizontal();
            } else if (operType == 11) {
                filters.sobelVertical();
            } else if (operType == 12) {
                filters.prewittHorizontal();
            } else if (operType == 13) {
                filters.prewittVertical();
            } else if (operType == 14) {
                filters.resetOperations();
            }

            for (int i = 0; i < applyToColl.size(); i++) {
                DicomImage item = (DicomImage) applyToColl.elementAt(i);
                // Only code 14 clears the enhanced flag; every other code sets it.
                if (operType == 14) {
                    item.setEnhanced(false);
                } else {
                    item.setEnhanced(true);
                }
            }
        }
    }

    /**
     * Sets each image in the contrOpsApplyTo scope back to its own default width and center. An
     * unmatched scope or a missing series or study changes nothing.
     */
    private void applyOrientationOpToImage(ScreenPanel sp, boolean includeSeries) {
        if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
            return;
        }

        DicomImage img = sp.getDisplayPanel().getSelectedImageData();
        Series series = null;
        Study study = null;
        if (img != null) {
            series = img.getImageStack();
            if (series != null) {
                study = series.getStudy();
            }
        }

        Vector applyToColl = null;
        if ((UserSettings.getInstance().contrOpsApplyTo == 2) && (study != null)) {
            applyToColl = new Vector();
            study.collectItems(applyToColl);
        } else if ((UserSettings.getInstance().contrOpsApplyTo == 1) && (series != null)) {
            applyToColl = series.getImages();
        } else if ((UserSettings.getInstance().contrOpsApplyTo == 0) && (img != null)) {
            applyToColl = new Vector();
            applyToColl.add(img);
        }

        if (applyToColl != null) {
            for (int i = 0; i < applyToColl.size(); i++) {
                DicomImage item = (DicomImage) applyToColl.elementAt(i);
                // Defaults come from each image, so images of one series can end with different
                // windows; these images are not marked modified here.
                item.setWindow(item.getDefaultWidth(), item.getDefaultCenter());
            }
            // only the window is reset when includeSeries is set; otherwise the LUT too
            if (!includeSeries) {
                ImageOperations p = new ImageOperations(applyToColl);
                p.resetLut();
                p.clearPseudoColor();
            }
        }
    }

    /**
     * Collects images by contrOpsApplyTo exactly like applyOrientationOpToImage, then changes the
     * LUT of the whole collection in one ImageOperations.
     */
    private void applyLutOp(ScreenPanel sp, int operType) {
        if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
            return;
        }

        DicomImage img = sp.getDisplayPanel().getSelectedImageData();
        Series series = null;
        Study study = null;
        if (img != null) {
            series = img.getImageStack();
            if (series != null) {
                study = series.getStudy();
            }
        }

        Vector applyToColl = null;
        if ((UserSettings.getInstance().contrOpsApplyTo == 2) && (study != null)) {
            applyToColl = new Vector();
            study.collectItems(applyToColl);
        } else if ((UserSettings.getInstance().contrOpsApplyTo == 1) && (series != null)) {
            applyToColl = series.getImages();
        } else if ((UserSettings.getInstance().contrOpsApplyTo == 0) && (img != null)) {
            applyToColl = new Vector();
            applyToColl.add(img);
        }

        if (applyToColl != null) {
            ImageOperations p = new ImageOperations(applyToColl);
            // Code 1 applies the inverted LUT and code 0 the plain one; any other code changes no
            // LUT but still runs the loop below.
            if (operType == 1) {
                p.applyInvertedLut();
            } else if (operType == 0) {
                p.applyLut();
            }

            for (int i = 0; i < applyToColl.size(); i++) {
                DicomImage item = (DicomImage) applyToColl.elementAt(i);
                item.setModified(true);
                // After the LUT change, each image's current width and center are set again on the
                // image itself.
                item.setWindow(item.getWindowWidth(), item.getWindowCenter());
            }
        }
    }

    // 15: selected image, 16: selected series, 17: selected study
    private void applyKeyImageOp(ScreenPanel sp, int operType) {
        // 17 resets every image in the selected study and reloads its panels. Without a
        // study panel, it resets all three MPR planes, both their display and their image. Only 15
        // and 16 first check canUseSelectedPanel.
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        // Read before the code check, although code 17 on a study panel does not use them.
        DicomImage img = sp.getDisplayPanel().getSelectedImageData();
        if (operType == 17) {
            StudyDisplayPanel l = sp.getDisplayPanel().getSelectedStudyPanel();
            if (l != null) {
                if (l.getHangingProtocol() != null) {
                    l.getHangingProtocol().resetImages();
                }
                l.resetPanels();
            } else if ((selPanel != null) && (selPanel instanceof ImageDisplayPanelMPR2D)) {
                MprFrame mpr = ((ImageDisplayPanelMPR2D) selPanel).getViewerContainer();
                // Indexes 0 to 2 are used unconditionally, so getViewerContainer must not return
                // null here and the frame must hold three image panels.
                for (int i = 0; i < 3; i++) {
                    mpr.getImagePanel(i).resetDisplay();
                    if (mpr.getImagePanel(i).getImage() != null) {
                        mpr.getImagePanel(i).getImage().resetState();
                    }
                }
            }
        } else if (operType == 16) {
            if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
                return;
            }
            // getSelectedImage returns the series panel; its displayed series' images are reset
            // before the panel display.
            SeriesDisplayPanel l = sp.getDisplayPanel().getSelectedImage();
            if (l != null) {
                if (l.getDisplayedSeries() != null) {
                    l.getDisplayedSeries().resetImages();
                }
                l.resetDisplay();
            } else if ((selPanel != null) && (selPanel instanceof ImageDisplayPanelMPR2D)) {
                img.resetState();
                selPanel.resetDisplay();
            }
        } else if (operType == 15) {
            if (!sp.getDisplayPanel().canUseSelectedPanel(true)) {
                return;
            }
            // Both img and selPanel are used after the gate, so canUseSelectedPanel(true)
            // returning true must mean both exist.
            img.resetState();
            selPanel.resetDisplay();
        }
    }

    /**
     * For the study returned by spanel.getHangingProtocol, adds one action for each step of each
     * matching hanging protocol. Steps that HangingGroup.create cannot build for this study are
     * skipped, and a separator comes before every protocol after the first.
     */
    public void fillHangingStepMenu(StudyDisplayPanel spanel, JPopupMenu menu) {
        Study s = spanel.getHangingProtocol();
        if (s == null) {
            return;
        }

        // Matching protocols come from the client settings, filtered against this study.
        ArrayList hps = ClientSettings.getInstance().getHangingProtocols().findMatchesByFilter(s);
        for (int k = 0; k < hps.size(); k++) {
            if (k > 0) {
                menu.addSeparator();
            }

            HangingProtocol hp = (HangingProtocol) hps.get(k);
            for (int j = 0; j < hp.getStepCount(); j++) {
                HangingProtocolStep step = hp.getStep(j);
                // The built group serves only as a test here; the action receives the step itself.
                if (HangingGroup.create(step, s) != null) {
                    menu.add(new ApplyHangingStepOnStudyAction("applyHangingStep", viewer, spanel, step));
                }
            }
        }
    }

    /**
     * Builds three sections of StudyViewPresetAction items: views from matching protocols (kind
     * 1), study labels (kind 2) and study tags (kind 3). A separator follows a section only when
     * it added something.
     */
    public void fillPresetMenu(StudyDisplayPanel spanel, JPopupMenu menu) {
        Study s = spanel.getHangingProtocol();
        if (s == null) {
            return;
        }

        boolean addSep = false;


        ArrayList hps = ClientSettings.getInstance().getHangingProtocols().findMatchesByFilter(s);


        // View names already added are skipped, so two protocols with a view of the same name give
        // a single item, from the first one found.
        HashSet set = new HashSet();
        for (int k = 0; k < hps.size(); k++) {
            HangingProtocol hp = (HangingProtocol) hps.get(k);
            for (int i = 0; i < hp.getViewCount(); i++) {
                ViewSpec vs = hp.getView(i);
                if (!set.contains(vs.getName())) {
                    set.add(vs.getName());
                    DisplayPreset preset = new DisplayPreset(vs, 1);
                    menu.add(new StudyViewPresetAction("applyStudyViewPreset", viewer, spanel, preset));
                    addSep = true;
                }
            }
        }


        // E.g. with no matching views, the label items start the menu directly, with no leading
        // separator.
        if (addSep) {
            menu.addSeparator();
            addSep = false;
        }


        // Labels are collected from the study, and each becomes a kind-2 preset without any
        // deduplication.
        ArrayList labels = new ArrayList();
        s.collectLabels(labels);
        for (int i = 0; i < labels.size(); i++) {
            Object lab = labels.get(i);
            DisplayPreset preset = new DisplayPreset(lab, 2);
            menu.add(new StudyViewPresetAction("applyStudyViewPreset", viewer, spanel, preset));
            addSep = true;
        }


        if (addSep) {
            menu.addSeparator();
            addSep = false;
        }


        // Tags form the last section, so no separator follows them.
        ArrayList tags = new ArrayList();
        s.collectTags(tags);
        for (int i = 0; i < tags.size(); i++) {
            Object tag = tags.get(i);
            DisplayPreset preset = new DisplayPreset(tag, 3);
            menu.add(new StudyViewPresetAction("applyStudyViewPreset", viewer, spanel, preset));
        }
    }

    /**
     * Always adds four check items for stack widget, annotations, orientation markers and rulers.
     * The CADSR marker check item and its options submenu are built and added only when
     * DemoLicense.isFlagSet(131072) is true.
     */
    public void fillDisplayOptionsMenu(JPopupMenu menu) {
        JCheckBoxMenuItem stackWidgetItem = new JCheckBoxMenuItem(viewer.getActionsManager().getAction("imageToggleStackWidget"));
        JCheckBoxMenuItem annotsItem = new JCheckBoxMenuItem(viewer.getActionsManager().getAction("imageToggleAnnotations"));
        JCheckBoxMenuItem orientationItem = new JCheckBoxMenuItem(viewer.getActionsManager().getAction("imageToggleOrientMarkers"));
        JCheckBoxMenuItem rulersItem = new JCheckBoxMenuItem(viewer.getActionsManager().getAction("imageToggleRulers"));

        JCheckBoxMenuItem cadsrCheck = null;
        JMenu cadsrMenu = null;
        if (DemoLicense.isFlagSet(131072)) {
            cadsrCheck = new JCheckBoxMenuItem(viewer.getActionsManager().getAction("imageToggleCADSRMarkers"));

            cadsrMenu = new JMenu(viewer.getActionsManager().getAction("imageCADSRMarkersOptions"));
            JRadioButtonMenuItem cadsrCentersOnlyRB = new JRadioButtonMenuItem(viewer.getActionsManager().getAction("imageCADSRMarkersSetDrawCentersOnly"));
            JRadioButtonMenuItem cadsrContoursOnlyRB = new JRadioButtonMenuItem(viewer.getActionsManager().getAction("imageCADSRMarkersSetDrawContoursOnly"));
            JRadioButtonMenuItem cadsrCentersAndContoursRB = new JRadioButtonMenuItem(viewer.getActionsManager().getAction("imageCADSRSetDrawCentersAndContours"));

            JCheckBoxMenuItem cadsrDrawLegendCB = new JCheckBoxMenuItem(viewer.getActionsManager().getAction("imageToggleCADSRMarkersDrawLegend"));

            // The three drawing modes share one group, so only one can be selected; the legend
            // check box sits outside the group, below a separator.
            ButtonGroup cadsrDrawGroup = new ButtonGroup();
            cadsrDrawGroup.add(cadsrCentersOnlyRB);
            cadsrDrawGroup.add(cadsrContoursOnlyRB);
            cadsrDrawGroup.add(cadsrCentersAndContoursRB);
            cadsrMenu.add(cadsrCentersOnlyRB);
            cadsrMenu.add(cadsrContoursOnlyRB);
            cadsrMenu.add(cadsrCentersAndContoursRB);
            cadsrMenu.addSeparator();
            cadsrMenu.add(cadsrDrawLegendCB);

            // The submenu's enabled state is copied once from the check item when the menu is
            // built; nothing here updates it later.
            cadsrMenu.setEnabled(cadsrCheck.isSelected());
        }

        menu.add(stackWidgetItem);
        menu.add(annotsItem);
        menu.add(orientationItem);
        menu.add(rulersItem);
        // This separator is always added, so without the CADSR items the menu ends with it.
        menu.addSeparator();
        if (cadsrCheck != null) {
            menu.add(cadsrCheck);
        }
        if (cadsrMenu != null) {
            menu.add(cadsrMenu);
        }
    }

    /**
     * Three independent check items for the current, first and last, and all reference lines; with
     * no ButtonGroup, any combination can be on.
     */
    public void fillRefLinesMenu(JPopupMenu menu) {
        JCheckBoxMenuItem curReflineItem = new JCheckBoxMenuItem();
        JCheckBoxMenuItem flReFLineItem = new JCheckBoxMenuItem();
        JCheckBoxMenuItem allReflineItem = new JCheckBoxMenuItem();

        curReflineItem.setAction(viewer.getActionsManager().getAction("imageToggleCurRefLine"));
        flReFLineItem.setAction(viewer.getActionsManager().getAction("imageToggleFirstLastRefLines"));
        allReflineItem.setAction(viewer.getActionsManager().getAction("imageToggleAllRefLines"));
        menu.add(curReflineItem);
        menu.add(flReFLineItem);
        menu.add(allReflineItem);
    }

    /**
     * The two digits in the name give vertical then horizontal alignment, each 0, 1 or 2, set on
     * the selected image panel; 00 sets both to 0. Nothing happens without a selected panel.
     */
    public void setLayoutCell00(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(0);
            selPanel.setHorizontalAlign(0);
        }
    }

    /**
     * Vertical 0 and horizontal 1 on the selected image panel.
     */
    public void setLayoutCell01(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(0);
            selPanel.setHorizontalAlign(1);
        }
    }

    /**
     * Vertical 0 and horizontal 2 on the selected image panel.
     */
    public void setLayoutCell02(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(0);
            selPanel.setHorizontalAlign(2);
        }
    }

    /**
     * Vertical 1 and horizontal 0 on the selected image panel.
     */
    public void setLayoutCell10(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(1);
            selPanel.setHorizontalAlign(0);
        }
    }

    /**
     * Vertical 1 and horizontal 1 on the selected image panel.
     */
    public void setLayoutCell11(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(1);
            selPanel.setHorizontalAlign(1);
        }
    }

    /**
     * Vertical 1 and horizontal 2 on the selected image panel.
     */
    public void setLayoutCell12(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(1);
            selPanel.setHorizontalAlign(2);
        }
    }

    /**
     * Vertical 2 and horizontal 0 on the selected image panel.
     */
    public void setLayoutCell20(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(2);
            selPanel.setHorizontalAlign(0);
        }
    }

    /**
     * Vertical 2 and horizontal 1 on the selected image panel.
     */
    public void setLayoutCell21(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(2);
            selPanel.setHorizontalAlign(1);
        }
    }

    /**
     * Vertical 2 and horizontal 2 on the selected image panel.
     */
    public void setLayoutCell22(ScreenPanel sp) {
        ImagePanel selPanel = sp.getDisplayPanel().getSelectedPanel();
        if (selPanel != null) {
            selPanel.setVerticalAlign(2);
            selPanel.setHorizontalAlign(2);
        }
    }

    /**
     * Same digit scheme as setLayoutCell00, applied to the series panel that getSelectedImage
     * returns; nothing happens without one.
     */
    public void setSeriesLayoutCell00(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(0);
            seriesPanel.setHorizontalAlign(0);
        }
    }

    /**
     * Vertical 0 and horizontal 1 on the selected series panel.
     */
    public void setSeriesLayoutCell01(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(0);
            seriesPanel.setHorizontalAlign(1);
        }
    }

    /**
     * Vertical 0 and horizontal 2 on the selected series panel.
     */
    public void setSeriesLayoutCell02(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(0);
            seriesPanel.setHorizontalAlign(2);
        }
    }

    /**
     * Vertical 1 and horizontal 0 on the selected series panel.
     */
    public void setSeriesLayoutCell10(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(1);
            seriesPanel.setHorizontalAlign(0);
        }
    }

    /**
     * Vertical 1 and horizontal 1 on the selected series panel.
     */
    public void setSeriesLayoutCell11(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(1);
            seriesPanel.setHorizontalAlign(1);
        }
    }

    /**
     * Vertical 1 and horizontal 2 on the selected series panel.
     */
    public void setSeriesLayoutCell12(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(1);
            seriesPanel.setHorizontalAlign(2);
        }
    }

    /**
     * Vertical 2 and horizontal 0 on the selected series panel.
     */
    public void setSeriesLayoutCell20(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(2);
            seriesPanel.setHorizontalAlign(0);
        }
    }

    /**
     * Vertical 2 and horizontal 1 on the selected series panel.
     */
    public void setSeriesLayoutCell21(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(2);
            seriesPanel.setHorizontalAlign(1);
        }
    }

    /**
     * Vertical 2 and horizontal 2 on the selected series panel.
     */
    public void setSeriesLayoutCell22(ScreenPanel sp) {
        SeriesDisplayPanel seriesPanel = sp.getDisplayPanel().getSelectedImage();
        if (seriesPanel != null) {
            seriesPanel.setVerticalAlign(2);
            seriesPanel.setHorizontalAlign(2);
        }
    }

}
