/*
 * Runs viewer commands by mapping each Swing action to a public method whose name equals the
 * action's id, found and called through reflection in actionPerformed. Tool-association commands
 * put a tool on the left button, right button or wheel through the layout manager, then update
 * SELECTED_KEY across every action so only the chosen action for that input stays selected.
 * Display, reference-line, ops-scope and preference commands write flags or numeric codes into the
 * UserSettings singleton. Reporting and view commands pass the focused or primary viewer on to the
 * parent's helpers. Dictation commands drive a DictationDialog stored in this action's own value
 * map.
 */
package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.dialogs.DictationDialog;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import elrono.resources.ServiceLocator;

/**
 * One instance exists per action id, and all instances share the same parent, whose actions
 * manager also lists them all.
 */
public class ViewerAction extends BaseAction {

    /**
     * The viewer whose layout manager, actions manager, viewers and helpers every command uses;
     * while it is null, actionPerformed does nothing.
     */
    protected ImageViewer parent = null;
    

    /**
     * The id handed to the superclass is later used as a method name, so it must exactly match a
     * public method of this class that takes one ActionEvent.
     */
    public ViewerAction(String id, ImageViewer parent) {
        super(id);
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // invokes the public method named after this action's id, taking the event as its only parameter
        try {
            // Every command dereferences parent, so this early return keeps an action without a
            // viewer from running any of them.
            if (parent == null) {
                return;
            }
            // getMethod finds only public methods with exactly the ActionEvent parameter, so the
            // private String overloads can never be reached this way; for example, the id
            // "imageToolAssocZoomToLeftMouseBtn" resolves to the public handler that then calls
            // the private helper with "Zoom".
            Method currentRunnableMethod = this.getClass().getMethod(this.getID(), new Class[] {ActionEvent.class});
            currentRunnableMethod.invoke(this, new Object[] {evt});
        }
        catch (Exception e) {
            // A missing method, an access failure or an exception thrown inside a command (wrapped
            // by invoke) all end here, so they are printed and otherwise ignored, and the action
            // simply has no effect.
            e.printStackTrace();
        }
    }
    
    // command methods of this object are invoked through reflection, so don't remove even if they appear to be unused!
    
    private void deselectAllImageToolAssocToLeftMouseBtnActions() {
        // Every entry is cast to ViewerAction, so the actions manager's list may hold only
        // ViewerAction instances, or the cast throws and actionPerformed prints it.
        ArrayList allCommands = parent.getActionsManager().getAllActions();
        for (int i=0; i<allCommands.size(); i++) {
            String id = ((ViewerAction)allCommands.get(i)).getID();
            // Matches by both prefix and suffix, so "imageToolAssocPanToLeftMouseBtn" is cleared
            // while right-button and wheel ids are left as they are.
            if ( id.startsWith("imageToolAssoc") && id.endsWith("ToLeftMouseBtn") ) {
                ((ViewerAction)allCommands.get(i)).putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
            }
        }
    }
    // left mouse btn tool associations:
    private void imageToolAssocToLeftMouseBtn(String sToolID) {
        // A null id does nothing; the result of findTool is used as returned, without any check.
        if ( sToolID != null ) {
            Tool tool = parent.getLayoutManager().findTool(sToolID);
            parent.getLayoutManager().setLeftButtonTool(tool);
            // The assigned tool also becomes the active one, so a left-button choice replaces
            // whatever tool was active.
            parent.getLayoutManager().setActiveTool(tool);
            
            // Clearing has to come before the select on the next line; in the other order the
            // newly chosen action would lose its selection as well. If getAction finds no action
            // for the built id, the call fails and actionPerformed prints the error.
            deselectAllImageToolAssocToLeftMouseBtnActions();
            parent.getActionsManager().getAction("imageToolAssoc"+sToolID+"ToLeftMouseBtn").putValue(AbstractAction.SELECTED_KEY, Boolean.TRUE);
        }
    }
    /**
     * Empty on purpose so an action registered with this bare id finds a method and does nothing.
     */
    public void imageToolAssocToLeftMouseBtn(ActionEvent evt) {}

    /**
     * Each handler passes the tool id that sits between "imageToolAssoc" and the button suffix in
     * its own name, so the rebuilt id points back to this same action.
     */
    public void imageToolAssocSelectStackToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("SelectStack");
    }
    public void imageToolAssocZoomToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("Zoom");
    }
    public void imageToolAssocMagnifierToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("Magnifier");
    }
    public void imageToolAssocPanToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("Pan");
    }
    public void imageToolAssocShutterToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("Shutter");
    }
    public void imageToolAssocWindowLevelToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("WindowLevel");
    }
    public void imageToolAssocCursor3DToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("Cursor3D");
    }
    public void imageToolAssocSpineLabelToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("SpineLabel");
    }
    public void imageToolAssocSelMeasShapeToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("SelMeasShape");
    }
    public void imageToolAssocMeasCalibrateToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasCalibrate");
    }
    public void imageToolAssocMeasDistanceToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasDistance");
    }
    public void imageToolAssocMeasHVDistanceToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasHVDistance");
    }
    public void imageToolAssocMeasDistAndAnglesToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasDistAndAngles");
    }
    public void imageToolAssocMeasAreaToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasArea");
    }
    public void imageToolAssocMeasAreaEllipseToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasAreaEllipse");
    }
    public void imageToolAssocMeasAngleAToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasAngleA");
    }
    public void imageToolAssocMeasAngleBToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasAngleB");
    }
    public void imageToolAssocMeasDensityToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("MeasDensity");
    }
    public void imageToolAssocAnnotLineToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("AnnotLine");
    }
    public void imageToolAssocAnnotPolylineToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("AnnotPolyline");
    }
    public void imageToolAssocAnnotInterpolatedToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("AnnotInterpolated");
    }
    public void imageToolAssocAnnotFreeHandToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("AnnotFreeHand");
    }
    public void imageToolAssocAnnotEllipseToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("AnnotEllipse");
    }
    public void imageToolAssocAnnotRectangleToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("AnnotRectangle");
    }
    public void imageToolAssocAnnotTextToLeftMouseBtn(ActionEvent evt) {
        imageToolAssocToLeftMouseBtn("AnnotText");
    }
    /**
     * Same clearing pass as the left-button one, but it touches only ids ending in
     * "ToRightMouseBtn".
     */
    private void deselectAllImageToolAssocToRightMouseBtnActions() {
        ArrayList allCommands = parent.getActionsManager().getAllActions();
        for (int i=0; i<allCommands.size(); i++) {
            String id = ((ViewerAction)allCommands.get(i)).getID();
            if ( id.startsWith("imageToolAssoc") && id.endsWith("ToRightMouseBtn") ) {
                ((ViewerAction)allCommands.get(i)).putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
            }
        }
    }
    // right mouse btn tool associations:
    private void imageToolAssocToRightMouseBtn(String sToolID) {
        // Mirrors the left-button helper: assigns the tool to the right button, makes it active,
        // clears every right-button selection, then selects the matching action.
        if ( sToolID != null ) {
            Tool tool = parent.getLayoutManager().findTool(sToolID);
            parent.getLayoutManager().setRightButtonTool(tool);
            parent.getLayoutManager().setActiveTool(tool);
            // Has to run before the select on the next line, as in the left-button helper.
            deselectAllImageToolAssocToRightMouseBtnActions();
            parent.getActionsManager().getAction("imageToolAssoc"+sToolID+"ToRightMouseBtn").putValue(AbstractAction.SELECTED_KEY, Boolean.TRUE);
        }
    }
    /**
     * Empty handler so the bare right-button id resolves without an error.
     */
    public void imageToolAssocToRightMouseBtn(ActionEvent evt) {}

    /**
     * Right-button handlers pass the same tool ids as their left-button counterparts.
     */
    public void imageToolAssocSelectStackToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("SelectStack");
    }
    public void imageToolAssocZoomToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("Zoom");
    }
    public void imageToolAssocMagnifierToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("Magnifier");
    }
    public void imageToolAssocPanToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("Pan");
    }
    public void imageToolAssocShutterToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("Shutter");
    }
    public void imageToolAssocWindowLevelToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("WindowLevel");
    }
    public void imageToolAssocCursor3DToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("Cursor3D");
    }
    public void imageToolAssocSpineLabelToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("SpineLabel");
    }
    public void imageToolAssocSelMeasShapeToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("SelMeasShape");
    }
    public void imageToolAssocMeasCalibrateToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasCalibrate");
    }
    public void imageToolAssocMeasDistanceToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasDistance");
    }
    public void imageToolAssocMeasHVDistanceToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasHVDistance");
    }
    public void imageToolAssocMeasDistAndAnglesToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasDistAndAngles");
    }
    public void imageToolAssocMeasAreaToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasArea");
    }
    public void imageToolAssocMeasAreaEllipseToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasAreaEllipse");
    }
    public void imageToolAssocMeasAngleAToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasAngleA");
    }
    public void imageToolAssocMeasAngleBToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasAngleB");
    }
    public void imageToolAssocMeasDensityToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("MeasDensity");
    }
    public void imageToolAssocAnnotLineToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("AnnotLine");
    }
    public void imageToolAssocAnnotPolylineToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("AnnotPolyline");
    }
    public void imageToolAssocAnnotInterpolatedToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("AnnotInterpolated");
    }
    public void imageToolAssocAnnotFreeHandToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("AnnotFreeHand");
    }
    public void imageToolAssocAnnotEllipseToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("AnnotEllipse");
    }
    public void imageToolAssocAnnotRectangleToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("AnnotRectangle");
    }
    public void imageToolAssocAnnotTextToRightMouseBtn(ActionEvent evt) {
        imageToolAssocToRightMouseBtn("AnnotText");
    }
    /**
     * Clears only ids ending in "ToMouseWheel", which leaves both button groups unchanged.
     */
    private void deselectAllImageToolAssocToMouseWheelActions() {
        ArrayList allCommands = parent.getActionsManager().getAllActions();
        for (int i=0; i<allCommands.size(); i++) {
            String id = ((ViewerAction)allCommands.get(i)).getID();
            if ( id.startsWith("imageToolAssoc") && id.endsWith("ToMouseWheel") ) {
                ((ViewerAction)allCommands.get(i)).putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
            }
        }
    }
    // mouse wheel tool associations:
    private void imageToolAssocToMouseWheel(String sToolID) {
        // Sets the wheel tool, makes it active, and then keeps only the matching wheel action
        // selected.
        if ( sToolID != null ) {
            Tool tool = parent.getLayoutManager().findTool(sToolID);
            parent.getLayoutManager().setWheelTool(tool);
            parent.getLayoutManager().setActiveTool(tool);
            // Has to run before the select on the next line.
            deselectAllImageToolAssocToMouseWheelActions();
            parent.getActionsManager().getAction("imageToolAssoc"+sToolID+"ToMouseWheel").putValue(AbstractAction.SELECTED_KEY, Boolean.TRUE);
        }
    }
    /**
     * Empty handler so the bare wheel id resolves without an error.
     */
    public void imageToolAssocToMouseWheel(ActionEvent evt) {
    }
    /**
     * Only the stack-selection and zoom tools can be put on the wheel here.
     */
    public void imageToolAssocSelectStackToMouseWheel(ActionEvent evt) {
        imageToolAssocToMouseWheel("SelectStack");
    }
    public void imageToolAssocZoomToMouseWheel(ActionEvent evt) {
        imageToolAssocToMouseWheel("Zoom");
    }

    /**
     * Toggle handlers flip the stored flag by reading it and writing its negation; the matching
     * off and on handlers write a fixed value whatever the current one is.
     */
    public void imageToggleTextOverlays(ActionEvent evt) {
        UserSettings.getInstance().setOverlayEnabledOnStartup(!UserSettings.getInstance().isOverlayEnabledOnStartup());
    }
    public void imageTurnOffTextOverlays(ActionEvent evt) {
        UserSettings.getInstance().setOverlayEnabledOnStartup(false);
    }
    public void imageTurnOnTextOverlays(ActionEvent evt) {
        UserSettings.getInstance().setOverlayEnabledOnStartup(true);
    }

    /**
     * Empty handler, so this id resolves but changes nothing.
     */
    public void imageToggleOtherDisplayOptions(ActionEvent evt) {
    }

    /**
     * Same toggle, off and on pattern, applied to the annotations-on-startup flag.
     */
    public void imageToggleAnnotations(ActionEvent evt) {
        UserSettings.getInstance().setAnnotationsEnabledOnStartup(!UserSettings.getInstance().isAnnotationsEnabledOnStartup());
    }
    public void imageTurnOffAnnotations(ActionEvent evt) {
        UserSettings.getInstance().setAnnotationsEnabledOnStartup(false);
    }
    public void imageTurnOnAnnotations(ActionEvent evt) {
        UserSettings.getInstance().setAnnotationsEnabledOnStartup(true);
    }

    /**
     * These three use the orientation-marker flag, which has no "OnStartup" in its setter name.
     */
    public void imageToggleOrientMarkers(ActionEvent evt) {
        UserSettings.getInstance().setOrientMarkersEnabled(!UserSettings.getInstance().isOrientMarkersEnabled());
    }
    public void imageTurnOffOrientMarkers(ActionEvent evt) {
        UserSettings.getInstance().setOrientMarkersEnabled(false);
    }
    public void imageTurnOnOrientMarkers(ActionEvent evt) {
        UserSettings.getInstance().setOrientMarkersEnabled(true);
    }

    public void imageToggleRulers(ActionEvent evt) {
        UserSettings.getInstance().setRulersEnabled(!UserSettings.getInstance().isRulersEnabled());
    }
    public void imageTurnOffRulers(ActionEvent evt) {
        UserSettings.getInstance().setRulersEnabled(false);
    }
    public void imageTurnOnRulers(ActionEvent evt) {
        UserSettings.getInstance().setRulersEnabled(true);
    }

    public void imageToggleStackWidget(ActionEvent evt) {
        UserSettings.getInstance().setStackWidgetEnabled(!UserSettings.getInstance().isStackWidgetEnabled());
    }
    public void imageTurnOffStackWidget(ActionEvent evt) {
        UserSettings.getInstance().setStackWidgetEnabled(false);
    }
    public void imageTurnOnStackWidget(ActionEvent evt) {
        UserSettings.getInstance().setStackWidgetEnabled(true);
    }

    /**
     * Empty handler, so this id resolves but changes nothing.
     */
    public void imageCADSRMarkersOptions(ActionEvent evt) {
    }
    public void imageToggleCADSRMarkers(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersEnabled(!UserSettings.getInstance().isCadSrMarkersEnabled());
    }
    public void imageTurnOffCADSRMarkers(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersEnabled(false);
    }
    public void imageTurnOnCADSRMarkers(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersEnabled(true);
    }

    /**
     * Writing both flags makes the three draw modes exclusive: centers only is (true, false),
     * contours only is (false, true), and both is (true, true).
     */
    public void imageCADSRMarkersSetDrawCentersOnly(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersDrawCenters(true);
        UserSettings.getInstance().setCadSrMarkersDrawContours(false);
    }
    public void imageCADSRMarkersSetDrawContoursOnly(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersDrawCenters(false);
        UserSettings.getInstance().setCadSrMarkersDrawContours(true);
    }
    public void imageCADSRSetDrawCentersAndContours(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersDrawCenters(true);
        UserSettings.getInstance().setCadSrMarkersDrawContours(true);
    }
    /**
     * The legend flag is kept apart from the centers and contours flags, so none of the draw-mode
     * handlers changes it.
     */
    public void imageToggleCADSRMarkersDrawLegend(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersDrawLegend(!UserSettings.getInstance().isCadSrMarkersDrawLegend());
    }
    public void imageTurnOffCADSRMarkersDrawLegend(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersDrawLegend(false);
    }
    public void imageTurnOnCADSRMarkersDrawLegend(ActionEvent evt) {
        UserSettings.getInstance().setCadSrMarkersDrawLegend(true);
    }

    /**
     * Empty handler; the three reference-line groups below each keep their own flag.
     */
    public void imageToggleRefLines(ActionEvent evt) {
    }
    public void imageToggleAllRefLines(ActionEvent evt) {
        UserSettings.getInstance().setAllRefLinesEnabledOnStartup(!UserSettings.getInstance().isAllRefLinesEnabledOnStartup());
    }
    public void imageTurnOffAllRefLines(ActionEvent evt) {
        UserSettings.getInstance().setAllRefLinesEnabledOnStartup(false);
    }
    public void imageTurnOnAllRefLines(ActionEvent evt) {
        UserSettings.getInstance().setAllRefLinesEnabledOnStartup(true);
    }
    public void imageToggleCurRefLine(ActionEvent evt) {
        UserSettings.getInstance().setCurRefLineEnabledOnStartup(!UserSettings.getInstance().isCurRefLineEnabledOnStartup());
    }
    public void imageTurnOffCurRefLine(ActionEvent evt) {
        UserSettings.getInstance().setCurRefLineEnabledOnStartup(false);
    }
    public void imageTurnOnCurRefLine(ActionEvent evt) {
        UserSettings.getInstance().setCurRefLineEnabledOnStartup(true);
    }
    public void imageToggleFirstLastRefLines(ActionEvent evt) {
        UserSettings.getInstance().setFirstLastRefLinesEnabledOnStartup(!UserSettings.getInstance().isFirstLastRefLinesEnabledOnStartup());
    }
    public void imageTurnOffFirstLastRefLines(ActionEvent evt) {
        UserSettings.getInstance().setFirstLastRefLinesEnabledOnStartup(false);
    }
    public void imageTurnOnFirstLastRefLines(ActionEvent evt) {
        UserSettings.getInstance().setFirstLastRefLinesEnabledOnStartup(true);
    }

    /**
     * Empty handler, so this id resolves but changes nothing.
     */
    public void imageOpsOptions(ActionEvent evt) {
    }
    // application modes: 0 = image, 1 = series, 2 = study
    public void imageZoomOpsApplyToImage(ActionEvent evt) {
        // The scope field is written directly, and only afterwards is the actions manager asked to
        // load the image-ops options, so that load sees the new value.
        UserSettings.getInstance().zoomOpsApplyTo = 0;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageZoomOpsApplyToSeries(ActionEvent evt) {
        UserSettings.getInstance().zoomOpsApplyTo = 1;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageZoomOpsApplyToStudy(ActionEvent evt) {
        UserSettings.getInstance().zoomOpsApplyTo = 2;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    /**
     * Contrast scope uses the same 0, 1, 2 codes and the same write-then-load order as zoom.
     */
    public void imageContrOpsApplyToImage(ActionEvent evt) {
        UserSettings.getInstance().contrOpsApplyTo = 0;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageContrOpsApplyToSeries(ActionEvent evt) {
        UserSettings.getInstance().contrOpsApplyTo = 1;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageContrOpsApplyToStudy(ActionEvent evt) {
        UserSettings.getInstance().contrOpsApplyTo = 2;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    /**
     * Geometry scope uses the same 0, 1, 2 codes and the same write-then-load order.
     */
    public void imageGeomOpsApplyToImage(ActionEvent evt) {
        UserSettings.getInstance().geomOpsApplyTo = 0;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageGeomOpsApplyToSeries(ActionEvent evt) {
        UserSettings.getInstance().geomOpsApplyTo = 1;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageGeomOpsApplyToStudy(ActionEvent evt) {
        UserSettings.getInstance().geomOpsApplyTo = 2;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    /**
     * Enhancement scope uses the same 0, 1, 2 codes and the same write-then-load order.
     */
    public void imageEnhanceOpsApplyToImage(ActionEvent evt) {
        UserSettings.getInstance().enhanceOpsApplyTo = 0;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageEnhanceOpsApplyToSeries(ActionEvent evt) {
        UserSettings.getInstance().enhanceOpsApplyTo = 1;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }
    public void imageEnhanceOpsApplyToStudy(ActionEvent evt) {
        UserSettings.getInstance().enhanceOpsApplyTo = 2;
        parent.getActionsManager().loadImageOpsOptionsSettings();
    }

    /**
     * Every reporting command takes whichever viewer currently has focus and passes it, unchecked,
     * to the matching method of the parent's help commands.
     */
    public void reportingDictate(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().viewReport(panelRef);
    }
    public void reportingListenToDictatedReport(ActionEvent evt) { 
        ScreenPanel panelRef = parent.getFocusedViewer();
        parent.getHelpCommands().listenToDictatedReport(panelRef);
    }
    public void reportingTranscribe(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().transcribeReport(panelRef);
    }
    public void reportingViewReport(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().listenToTranscript(panelRef);
    }
    public void reportingViewLocalReports(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().viewStudyReport(panelRef);
    }
    public void reportingCreateSR(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().createSr(panelRef);
    }
    public void reportingEditSR(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().editSr(panelRef);
    }
    public void reportingViewSR(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().viewSr(panelRef);
    }
    public void reportingCreateCustomReport(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().createCustomReport(panelRef);
    }
    public void reportingViewCustomReport(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().viewCustomReport(panelRef);
    }
    public void reportingMarkSelStudyAsVerified(ActionEvent evt) {
        ScreenPanel panelRef = parent.getFocusedViewer(); 
        parent.getHelpCommands().markStudyVerified(panelRef);
    }
    
    public void reportingDictateAppend(ActionEvent evt) {
        // The dialog is read from this action's own value map under "dictateDialog", so it must
        // have been stored on this same instance with putValue; if it is absent, the command does
        // nothing.
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            // Each dictation command first checks the enabled state of the dialog control it
            // stands for and does nothing when that state is off; append, insert, overwrite and
            // record all check the record state.
            if ( dlg.isRecordEnabled() ) {
                dlg.appendRecording();
            }
        }
    }
    /**
     * Seeking and skipping in either direction check the slider state.
     */
    public void reportingDictateSeekToBeginning(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isSliderEnabled() ) {
                dlg.seekToStart();
            }
        }
    }
    public void reportingDictateSeekToEnd(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isSliderEnabled() ) {
                dlg.seekToEnd();
            }
        }
    }
    public void reportingDictateFastForward(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isSliderEnabled() ) {
                dlg.skipForward();
            }
        }
    }
    public void reportingDictateInsertRecording(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isRecordEnabled() ) {
                dlg.insertRecording();
            }
        }
    }
    /**
     * Discarding checks the cancel state rather than the record or play state.
     */
    public void reportingDictateCancel(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isCancelEnabled() ) {
                dlg.discardDictation();
            }
        }
    }
    public void reportingDictateOverwriteRecording(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isRecordEnabled() ) {
                dlg.overwriteRecording();
            }
        }
    }
    public void reportingDictateRecPauseRecording(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isRecordEnabled() ) {
                dlg.toggleRecord();
            }
        }
    }
    /**
     * Play and pause checks the play state, which is separate from the record state checked by the
     * record toggle.
     */
    public void reportingDictatePlayPauseRecording(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isPlayEnabled() ) {
                dlg.togglePlay();
            }
        }
    }
    public void reportingDictateRewind(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isSliderEnabled() ) {
                dlg.skipBackward();
            }
        }
    }
    /**
     * Stop checks the stop state and calls pauseAll on the dialog.
     */
    public void reportingDictateStopPlaybackRecording(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isStopEnabled() ) {
                dlg.pauseAll();
            }
        }
    }
    /**
     * Saving checks the OK state.
     */
    public void reportingDictateSave(ActionEvent evt) {
        DictationDialog dlg = (DictationDialog)getValue("dictateDialog");
        if ( dlg != null ) {
            if ( dlg.isOkEnabled() ) {
                dlg.saveDictation();
            }
        }
    }

    /**
     * Thumbnail mode switches and bringing frames to the front go straight to the parent's view
     * commands.
     */
    public void genericThumbSwitchToSeriesMode(ActionEvent evt) {
        parent.getViewCommands().setAllFramesToFirstImage();
    }
    public void genericThumbSwitchToImagesMode(ActionEvent evt) {
        parent.getViewCommands().setAllFramesToSecondImage();
    }
    public void genericBringAllViewerFramesOnTop(ActionEvent evt) {
        parent.getViewCommands().bringAllFramesToFront();
    }
    public void closeAllContainerPanels(ActionEvent evt) {
        // The codes are those written by the close-study preference handlers below: 1 removes from
        // memory, 2 keeps in memory, 3 asks each time.
        int closeStudyPolicy = UserSettings.getInstance().getCloseStudyPolicy();
        
        // 3 = ask, 2 = keep in memory, 1 = remove from memory
        if ( closeStudyPolicy == 3 ) {
            // The choice is found by comparing the returned object with these captions, so the
            // three captions must differ from each other.
            String buttonKeepInMemoryText = ServiceLocator.getResources().getString("closeStudy.keepInMemory");
            String buttonRemoveFromMemoryText = ServiceLocator.getResources().getString("closeStudy.remFromMemory");
            String buttonCancelText = ServiceLocator.getResources().getString("frame.generic.cancelCaption");
            final Object options[] = {buttonKeepInMemoryText,
                                buttonRemoveFromMemoryText,
                                buttonCancelText };
            // A one-element array lets the anonymous Runnable hand its result back, because the
            // local it writes must be final.
            final Object[] closeStudyChoice = new Object[1];

            // closeStudyChoice is read right after this call, so the code relies on the dialog
            // having run and returned by then.
            GUIUtil.runOnEventThread( 
                new Runnable() {
                    public void run() { 
                        closeStudyChoice[0] = GUIUtil.showOptionsDialog(parent.getFocusedViewer(),
                            ServiceLocator.getResources().getString("closeStudy.closingContainerPanels"),
                            ServiceLocator.getResources().getString("msg.dlg.generic.title"), options);
                    }
                }
            , true);
            // A null result or the cancel caption returns without closing anything. A result that
            // matches neither of the other captions leaves the policy at 3, and 3 is then passed
            // on.
            if ( closeStudyChoice[0] != null  && !closeStudyChoice[0].equals(buttonCancelText) ) {
                if ( closeStudyChoice[0].equals(buttonKeepInMemoryText) ) {
                    closeStudyPolicy = 2;
                }
                else if ( closeStudyChoice[0].equals(buttonRemoveFromMemoryText) ) {
                    closeStudyPolicy = 1;
                }
            }
            else return; // canceled
        }
        // Loops over a copy of the viewers list, so any change to the parent's list while panels
        // close does not shift the loop.
        ArrayList viewers = (ArrayList)parent.getViewers().clone();
        for ( int i = 0; i < viewers.size(); i++ ) {
            // Only dockable viewers have their display panels closed; the others are left open.
            if ( ((ScreenPanel)viewers.get(i)).isDockable() ) {
                // close the panel's display using the chosen policy
                ((ScreenPanel)viewers.get(i)).getDisplayPanel().closeAllPanels(closeStudyPolicy);
            }
        }
    }    
    /**
     * The confirmation dialog is owned by the viewer that holds the component that fired the
     * event. For example, a button inside a ScreenPanel gives that panel; a null event, a source
     * that is not a Component, or no ancestor falls back to the primary viewer.
     */
    public void genericCloseAllPrintComposers(ActionEvent evt) {
        ScreenPanel panelRef = null;
        Object source = null;
        if ( evt != null ) {
            source = evt.getSource();
        }
        if ( source != null && source instanceof java.awt.Component ) {
            Component comp = (java.awt.Component) source;
            panelRef = (ScreenPanel)SwingUtilities.getAncestorOfClass(ScreenPanel.class, comp);
        }
        if ( panelRef == null ) {
            panelRef = parent.getPrimaryViewer();
        }
        // Only a dialog result of 0 goes ahead; any other result leaves every composer open.
        if ( GUIUtil.showWarningDialog(panelRef, ServiceLocator.getResources().getString(
                "warn.closePrintComposerConfirm.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0 ) == 0 ) {
            // Loops over the live viewers list; viewers without a display panel are skipped.
            ArrayList viewers = parent.getViewers();
            for ( int i = 0; i < viewers.size(); i++ ) {
                if ( ((ScreenPanel)viewers.get(i)).getDisplayPanel() != null ) {
                    ((ScreenPanel)viewers.get(i)).getDisplayPanel().closeComposerPanel();
                }
            }
            // Print actions are turned back on only after every composer panel has been closed.
            parent.getActionsManager().enablePrintActions(true);
        }
    }
    public void genericRemoveAllFromMemory(ActionEvent evt) {
        parent.getViewCommands().removeAllFromMemory();
    }
    /**
     * Combine-new-study codes are 2 to remove existing, 1 to add to existing, 3 to ask.
     */
    public void prefSetCombineNewStudyPolicyToRemExisting(ActionEvent evt) {
        UserSettings.getInstance().setCombineNewStudyPolicy(2);
    }
    public void prefSetCombineNewStudyPolicyToAddToExisting(ActionEvent evt) {
        UserSettings.getInstance().setCombineNewStudyPolicy(1);
    }
    public void prefSetCombineNewStudyPolicyToAsk(ActionEvent evt) {
        UserSettings.getInstance().setCombineNewStudyPolicy(3);
    }
    /**
     * Close-study codes are 1 to remove from memory, 2 to keep, 3 to ask, matching what
     * closeAllContainerPanels reads.
     */
    public void prefSetCloseStudyPolicyToRemFromMemory(ActionEvent evt) {
        UserSettings.getInstance().setCloseStudyPolicy(1);
    }
    public void prefSetCloseStudyPolicyToKeepInMemory(ActionEvent evt) {
        UserSettings.getInstance().setCloseStudyPolicy(2);
    }
    public void prefSetCloseStudyPolicyToAsk(ActionEvent evt) {
        UserSettings.getInstance().setCloseStudyPolicy(3);
    }
    /**
     * Save-settings-on-exit codes are 1 to save, 2 not to save, 3 to ask.
     */
    public void prefSetSaveSettingsOnExitPolicyToSave(ActionEvent evt) {
        UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(1);
    }
    public void prefSetSaveSettingsOnExitPolicyToDontSave(ActionEvent evt) {
        UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(2);
    }
    public void prefSetSaveSettingsOnExitPolicyToAsk(ActionEvent evt) {
        UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(3);
    }
    
    public void genericExitFromApplication(ActionEvent evt) {
        // The exit goes through the view commands' confirmation, with the primary viewer passed to
        // it.
        parent.getViewCommands().confirmExit(parent.getPrimaryViewer());
    }
}
