/*
 * Turns menu, toolbar and shortcut events into viewer commands for one screen panel.
 * actionPerformed looks up a public method whose name equals the action id and calls it with the
 * event. Most handlers only find a target, such as the hovered or selected series panel, study
 * panel or image panel, and pass it to one of the viewer's command groups. A few do the work
 * themselves: DICOM export resolves a destination AE title on a background thread, AVI export
 * derives a frame rate, and the tiling handlers rebuild the docking layout. Every handler reads
 * the same two fields, which are set once in the constructor, and any exception a handler throws
 * ends as a printed stack trace.
 */
package imageviewer.commands.actions;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

import imageviewer.ImageViewer;
import imageviewer.dialogs.NavigateFrameSelSeriesDialog;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.dialogs.SlabParametersDialog;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.print.AnnotationManager;
import imageviewer.print.PrintComposerPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.export.FileExporter;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.DicomGroup;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One class serves every action id, with each instance bound to a single id and a single screen
 * panel. Adding a command means adding a public method named after the id that takes one
 * ActionEvent. Dispatch uses getClass(), so public handlers declared in a subclass are found as
 * well.
 */
public class ScreenAction extends BaseAction {

    /**
     * Gives access to the command groups (view, edit, tool, window, navigation, command set,
     * layout, actions manager) that most handlers delegate to. It must be non-null for those
     * handlers; a null value surfaces as an exception that actionPerformed prints.
     */
    protected ImageViewer parent = null;
    /**
     * Every handler acts on this panel. When it is null, actionPerformed returns before dispatch,
     * so no handler runs, and none of them needs its own null check.
     */
    protected ScreenPanel parentScreenPanel = null;

    /**
     * Stores both references as given, with no validation; they stay fixed for the life of the
     * action.
     */
    public ScreenAction(String id, ImageViewer imageViewer, ScreenPanel parentScreenPanel) {
        super(id);
        this.parent = imageViewer;
        this.parentScreenPanel = parentScreenPanel;
    }

    /**
     * getMethod only finds public methods with exactly one ActionEvent parameter, inherited ones
     * included. A private, misspelled or differently typed handler therefore yields
     * NoSuchMethodException. Exceptions thrown inside a handler reach this catch wrapped in
     * InvocationTargetException. Everything is printed and swallowed, so callers never see a
     * failure, and any work the handler did before failing stays done.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (parentScreenPanel == null) {
                return;
            }
            // the action id is the name of the handler method in this class
            Method method = getClass().getMethod(getID(), ActionEvent.class);
            method.invoke(this, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void genericPatientsStudiesShowDialog(ActionEvent e) {
        parent.getViewCommands().restoreActiveFrame(parentScreenPanel);
    }

    /**
     * Anchors the print menu just below the component that fired the event. The source is used
     * only if it is a Component that is currently showing, because JPopupMenu.show needs the
     * invoker on screen to place the menu. Otherwise, for example when a shortcut fires with a
     * source that is not visible, the menu opens at the panel's top-left corner.
     */
    public void genericShowPrintPopupMenu(ActionEvent e) {
        Component invoker = null;
        if (e.getSource() instanceof Component) {
            invoker = (Component) e.getSource();
        }
        JPopupMenu popupMenu = parent.getToolCommands().createPrintMenu(parentScreenPanel);
        if (invoker != null && invoker.isShowing()) {
            popupMenu.show(invoker, 0, invoker.getHeight());
        } else {
            popupMenu.show(parentScreenPanel, 0, 0);
        }
    }

    /**
     * Invoking this id has no effect. The method still has to exist, or dispatch would fail with
     * NoSuchMethodException and print it.
     */
    public void genericPrint(ActionEvent e) {
    }

    public void genericNormalPrintShowComposer(ActionEvent e) {
        parent.getToolCommands().printNormal(parentScreenPanel);
    }

    public void genericDICOMPrintShowComposer(ActionEvent e) {
        parent.getToolCommands().printDicom(parentScreenPanel);
    }

    /**
     * Print actions are re-enabled through the viewer's actions manager only after the composer
     * panel has been closed.
     */
    public void genericClosePrintComposer(ActionEvent e) {
        parentScreenPanel.getDisplayPanel().closeComposerPanel();
        parent.getActionsManager().enablePrintActions(true);
    }

    public void genericSettingsShowDialog(ActionEvent e) {
        parent.getViewCommands().showSettingsDialog(parentScreenPanel);
    }

    public void genericInfoAboutViewerShowDialog(ActionEvent e) {
        parent.getViewCommands().showSeriesInfoDialog(parentScreenPanel);
    }

    public void genericShowOnlineHelp(ActionEvent e) {
        parent.getViewCommands().openUserManual(parentScreenPanel);
    }

    /**
     * An action command equal to "confirm", in any letter case, makes the first argument 3. Any
     * other command, null included, makes it 1. The other three arguments are the same in both
     * cases.
     */
    public void genericSaveUserSettings(ActionEvent e) {
        String command = e.getActionCommand();
        if (command != null && command.equalsIgnoreCase("confirm")) {
            parent.getViewCommands().promptStoreUserSettings(3, false, false, null);
        } else {
            parent.getViewCommands().promptStoreUserSettings(1, false, false, null);
        }
    }

    public void genericThumbSwitchToSeriesMode(ActionEvent e) {
        parent.getViewCommands().setFrameToFirstImage(parentScreenPanel);
    }

    public void genericThumbSwitchToImagesMode(ActionEvent e) {
        parent.getViewCommands().setFrameToSecondImage(parentScreenPanel);
    }

    /**
     * This acts on the current keyboard focus owner. Inside a print composer, Delete empties the
     * focused cell of the page. Anywhere else, including when nothing has focus, it deletes the
     * selected annotations on the screen panel.
     */
    public void genericDelete(ActionEvent e) {
        Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // The composer is found by walking up the component tree from the focus owner. Focus on
        // any descendant of a PrintComposerPanel, not only on the panel itself, therefore counts
        // as being inside the composer.
        PrintComposerPanel pcp = (PrintComposerPanel) SwingUtilities.getAncestorOfClass(PrintComposerPanel.class, permanentFocusOwner);
        if (pcp != null) {
            AnnotationManager am = pcp.getViewerPanel().getLookup();
            // A composer without a focused cell leaves Delete with no effect.
            if (am != null) {
                // The cast decides which setImage overload the null argument binds to.
                am.setImage((DicomImage) null, true);
            }
        } else {
            // The event is passed through unchanged, so this branch behaves exactly like invoking
            // imageDelSelAnnotsSelImage directly.
            imageDelSelAnnotsSelImage(e);
        }
    }

    /**
     * Invoking this id has no effect; the public method only lets reflective dispatch succeed.
     */
    public void load(ActionEvent e) {
    }

    /**
     * Uses the same placement rule as genericShowPrintPopupMenu: below a showing source component,
     * otherwise at the panel's top-left corner.
     */
    public void loadShowPopupMenu(ActionEvent e) {
        Component invoker = null;
        if (e.getSource() instanceof Component) {
            invoker = (Component) e.getSource();
        }
        JPopupMenu popupMenu = parent.getEditCommands().createLoadMenu(parentScreenPanel);
        if (invoker != null && invoker.isShowing()) {
            popupMenu.show(invoker, 0, invoker.getHeight());
        } else {
            popupMenu.show(parentScreenPanel, 0, 0);
        }
    }

    public void loadFileSet(ActionEvent e) {
        // The action command carries a server name. When findServerByName returns null for it, the
        // handler ends without loading anything and without showing a message.
        String name = e.getActionCommand();
        DicomGroup server = ServerSettings.getInstance().findServerByName(name);
        if (server != null) {
            parent.getEditCommands().loadRemoteFileSet(parentScreenPanel, server);
        }
    }

    public void loadDICOMFromURLShowDialog(ActionEvent e) {
        parent.getEditCommands().showOptionsDialog(parentScreenPanel);
    }

    public void loadDICOMFromLocalDiskShowDialog(ActionEvent e) {
        parent.getEditCommands().openFileChooser(parentScreenPanel);
    }

    public void loadOriginalSeriesVersionHoverSeries(ActionEvent e) {
        // Acts on the panel under the mouse, not the selected one. The displayed series is passed
        // on even if it is null, leaving that case to loadSeriesOriginal.
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            Series s = sdp.getDisplayedSeries();
            parent.getEditCommands().loadSeriesOriginal(s, parentScreenPanel);
        }
    }

    /**
     * Invoking this id has no effect; the method exists so dispatch finds a target.
     */
    public void export(ActionEvent e) {
    }

    public void exportToLocalShowDialog(ActionEvent e) {
        parent.getCommandSet().showLocalExportDialog(parentScreenPanel);
    }

    public void exportToServerShowDialog(ActionEvent e) {
        parent.getCommandSet().showServerExportDialog(parentScreenPanel);
    }

    /**
     * The six public DICOM-to-server handlers differ only in their flags. Each sets exactly one of
     * the original, PS and KI flags to true, and the AskConfirm variants also ask for a
     * confirmation dialog.
     */
    public void exportDICOMToServerOrigCurrentStudy(ActionEvent e) {
        exportDICOMToServerCurrentStudy(true, false, false, false);
    }

    public void exportDICOMToServerOrigCurrentStudyAskConfirm(ActionEvent e) {
        exportDICOMToServerCurrentStudy(true, false, false, true);
    }

    public void exportDICOMToServerNewPSCurrentStudy(ActionEvent e) {
        exportDICOMToServerCurrentStudy(false, true, false, false);
    }

    public void exportDICOMToServerNewPSCurrentStudyAskConfirm(ActionEvent e) {
        exportDICOMToServerCurrentStudy(false, true, false, true);
    }

    public void exportDICOMToServerNewKICurrentStudy(ActionEvent e) {
        exportDICOMToServerCurrentStudy(false, false, true, false);
    }

    public void exportDICOMToServerNewKICurrentStudyAskConfirm(ActionEvent e) {
        exportDICOMToServerCurrentStudy(false, false, true, true);
    }

    /**
     * Works in two phases. On the calling thread it optionally asks for confirmation and collects
     * every SERIES child of the selected study's study info. A background thread then resolves the
     * destination AE title and hands the list to exportDicom. Because the list is collected first,
     * the thread exports what was selected when the command was issued, even if the selection
     * changes while it runs.
     */
    private void exportDICOMToServerCurrentStudy(boolean origDicoms, boolean psDicoms, boolean kiDicoms, boolean askConfirmation) {
        if (askConfirmation) {
            // Only a NO_OPTION result cancels the export; any other return value lets it go ahead.
            if (GUIUtil.showWarningDialog(parentScreenPanel, ServiceLocator.getResources().getString("export.toServerConfirm"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                return;
            }
        }
        // Stays empty when there is no selected study panel, no hanging protocol or no study info.
        // The export call in the thread still runs with the empty list.
        final ArrayList exportSeries = new ArrayList<>();
        StudyDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedStudyPanel();
        if (sdp != null) {
            Study s = sdp.getHangingProtocol();
            if (s != null) {
                elrono.dicom2.Study si = s.findStudyInfo();
                if (si != null) {
                    exportSeries.addAll(si.getChildrenByType("SERIES", true, null));
                }
            }
        }
        // Created on the calling thread but driven only by the worker, and only when a server
        // lookup for the AE title actually takes place.
        final ProgressDialog progressDialog = new ProgressDialog(parentScreenPanel.getOwnerFrame(),
                ServiceLocator.getResources().getString("queryServerProgrFrame.title"),
                ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"), false, "");
        Thread expThread = new Thread() {
            @Override
            public void run() {
                // An AE title set in user settings always takes precedence. The server is
                // consulted only when that title is null or empty, and only if a storage-commit AE
                // title is configured.
                String aeTitle = UserSettings.getInstance().dcmExportDestAeTitle;
                if (aeTitle == null || aeTitle.isEmpty()) {
                    if (ServerSettings.getInstance().storageCommitAeTitle.length() > 0) {
                        try {
                            // query server for destination AE TITLE if not defined in user settings
                            progressDialog.progressStarted(this, 999999999, "");
                            Properties prop = new Properties();
                            // The request carries the session's authentication token, the client
                            // session id and the fixed context export_dest. fetchResponse receives
                            // the storage-commit AE title as its first argument.
                            prop.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
                            prop.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
                            prop.setProperty("Context", "export_dest");
                            byte[] req = Strings.fetchResponse(ServerSettings.getInstance().storageCommitAeTitle, prop);
                            // A null or empty reply skips parsing, so aeTitle keeps the null or
                            // empty value read from user settings.
                            if (req != null && req.length > 0) {
                                Document doc = XmlUtil.getDocumentBuilder().parse(new ByteArrayInputStream(req));
                                NodeList nl = doc.getElementsByTagName("AETitlesResponse");
                                // The reply must contain exactly one AETitlesResponse element;
                                // zero or several leave aeTitle unchanged. Among its direct
                                // children, the first one named AETitle (compared
                                // case-insensitively) supplies the title, and the loop stops
                                // there. For example, a response holding AETitle A followed by
                                // AETitle B yields A.
                                if (nl.getLength() == 1) {
                                    nl = nl.item(0).getChildNodes();
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        Node n = nl.item(i);
                                        if (n.getNodeName().equalsIgnoreCase("AETitle")) {
                                            aeTitle = XmlUtil.getText(n);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            progressDialog.progressFinished(this, "");
                        }
                    }
                }
                // Runs on the worker thread whether or not a title was found. It receives the
                // collected list and the three format flags unchanged.
                ImageViewer.getInstance().getCommandSet().exportDicom(parentScreenPanel,
                        parentScreenPanel.getOwnerFrame(), 0, exportSeries,
                        origDicoms, psDicoms, kiDicoms, aeTitle, false, false, null);
            }
        };
        // The thread is started and never joined. This method returns at once, and the caller gets
        // no result from the export.
        expThread.setPriority(Thread.NORM_PRIORITY);
        expThread.setName("QueryAEAndExportThread");
        expThread.start();
    }

    /**
     * Builds a progress dialog with a stop caption, then asks the command set for a JPEG export
     * job over the given range name. The job becomes the dialog's listener only when one was
     * created; if createJpegExport returns null, the dialog gets no listener. The PNG, J2K and AVI
     * helpers below follow the same steps, and the AVI helper also passes a frame rate.
     */
    private void exportJPEGToServerWithProgress(String range, boolean alsoPrintOverlay) {
        ProgressDialog progressDialog = new ProgressDialog(parentScreenPanel.getOwnerFrame(),
                ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"),
                true, ServiceLocator.getResources().getString("frame.generic.stopCaption"), null);
        FileExporter mExportJob = ImageViewer.getInstance().getCommandSet().createJpegExport(parentScreenPanel,
                parentScreenPanel.getOwnerFrame(), 0, range, alsoPrintOverlay, progressDialog);
        if (mExportJob != null) {
            progressDialog.setListener(mExportJob);
        }
    }

    private void exportPNGToServerWithProgress(String range, boolean alsoPrintOverlay) {
        ProgressDialog progressDialog = new ProgressDialog(parentScreenPanel.getOwnerFrame(),
                ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"),
                true, ServiceLocator.getResources().getString("frame.generic.stopCaption"), null);
        FileExporter mExportJob = ImageViewer.getInstance().getCommandSet().createPngExport(parentScreenPanel,
                parentScreenPanel.getOwnerFrame(), 0, range, alsoPrintOverlay, progressDialog);
        if (mExportJob != null) {
            progressDialog.setListener(mExportJob);
        }
    }

    private void exportJ2KToServerWithProgress(String range, boolean alsoPrintOverlay) {
        ProgressDialog progressDialog = new ProgressDialog(parentScreenPanel.getOwnerFrame(),
                ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"),
                true, ServiceLocator.getResources().getString("frame.generic.stopCaption"), null);
        FileExporter mExportJob = ImageViewer.getInstance().getCommandSet().createJ2kExport(parentScreenPanel,
                parentScreenPanel.getOwnerFrame(), 0, range, alsoPrintOverlay, progressDialog);
        if (mExportJob != null) {
            progressDialog.setListener(mExportJob);
        }
    }

    private void exportAVIToServerWithProgress(String range, boolean alsoPrintOverlay, int fps) {
        ProgressDialog progressDialog = new ProgressDialog(parentScreenPanel.getOwnerFrame(),
                ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"),
                true, ServiceLocator.getResources().getString("frame.generic.stopCaption"), null);
        FileExporter mExportJob = ImageViewer.getInstance().getCommandSet().createAviExport(parentScreenPanel,
                parentScreenPanel.getOwnerFrame(), 0, range, alsoPrintOverlay, fps, progressDialog);
        if (mExportJob != null) {
            progressDialog.setListener(mExportJob);
        }
    }

    /**
     * Each image-export handler passes a fixed range name with overlay printing off. The same
     * eight range names appear for JPEG, PNG and J2K.
     */
    public void exportJPGSelImageToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("SelImage", false);
    }

    public void exportJPGSelSeriesToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("SelSeries", false);
    }

    public void exportJPGKeyImagesToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("KeyImages", false);
    }

    public void exportJPGAllImagesToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("AllImages", false);
    }

    public void exportJPGCurImgSSToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("CurImgSS", false);
    }

    public void exportJPGAllImgsSSToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("AllImgsSS", false);
    }

    public void exportJPGCurSeSSToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("CurSeSS", false);
    }

    public void exportJPGCurScreenSSToServer(ActionEvent e) {
        exportJPEGToServerWithProgress("CurScreenSS", false);
    }

    public void exportPNGSelImageToServer(ActionEvent e) {
        exportPNGToServerWithProgress("SelImage", false);
    }

    public void exportPNGSelSeriesToServer(ActionEvent e) {
        exportPNGToServerWithProgress("SelSeries", false);
    }

    public void exportPNGKeyImagesToServer(ActionEvent e) {
        exportPNGToServerWithProgress("KeyImages", false);
    }

    public void exportPNGAllImagesToServer(ActionEvent e) {
        exportPNGToServerWithProgress("AllImages", false);
    }

    public void exportPNGCurImgSSToServer(ActionEvent e) {
        exportPNGToServerWithProgress("CurImgSS", false);
    }

    public void exportPNGAllImgsSSToServer(ActionEvent e) {
        exportPNGToServerWithProgress("AllImgsSS", false);
    }

    public void exportPNGCurSeSSToServer(ActionEvent e) {
        exportPNGToServerWithProgress("CurSeSS", false);
    }

    public void exportPNGCurScreenSSToServer(ActionEvent e) {
        exportPNGToServerWithProgress("CurScreenSS", false);
    }

    public void exportJ2KSelImageToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("SelImage", false);
    }

    public void exportJ2KSelSeriesToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("SelSeries", false);
    }

    public void exportJ2KKeyImagesToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("KeyImages", false);
    }

    public void exportJ2KAllImagesToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("AllImages", false);
    }

    public void exportJ2KCurImgSSToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("CurImgSS", false);
    }

    public void exportJ2KAllImgsSSToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("AllImgsSS", false);
    }

    public void exportJ2KCurSeSSToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("CurSeSS", false);
    }

    public void exportJ2KCurScreenSSToServer(ActionEvent e) {
        exportJ2KToServerWithProgress("CurScreenSS", false);
    }

    /**
     * Derives a playback rate from the selected image's frame time, read as milliseconds per
     * frame. With no selected image, no data set or a frame time of 0, it falls back to 1000 ms,
     * which gives 1 fps. The rate is clamped to 1..50 and rounded by adding 0.5 before the int
     * cast. For example, 40 ms gives 25 fps, and 30 ms gives 33.33, sent as 33.
     */
    public void exportAVISelSeriesToServer(ActionEvent e) {
        double fpsVal = 1000;
        DicomImage dis = parentScreenPanel.getDisplayPanel().getSelectedImageData();
        DataSet ds = null;
        if (dis != null) {
            ds = dis.getDataSet();
        }
        if (ds != null) {
            fpsVal = ds.getFrameTime();
            // Zero is replaced before the division below. Without this, 1000 / 0.0 would give
            // Infinity, which would be clamped to 50 fps instead of falling back to 1.
            if (fpsVal == 0) {
                fpsVal = 1000;
            }
        }
        fpsVal = 1000 / fpsVal;
        if (fpsVal > 50) {
            // Example: a frame time of 10 gives 100, which is capped to 50.
            fpsVal = 50;
        } else if (fpsVal < 1) {
            // Also catches very slow and negative frame times: 3000 ms gives 0.33, and -40 ms
            // gives -25; both are raised to 1.
            fpsVal = 1;
        }
        exportAVIToServerWithProgress("SelSeriesFirstImage", false, (int) (fpsVal + 0.5));
    }

    /**
     * Repeats the rate computation of exportAVISelSeriesToServer and differs only in the range
     * name it exports.
     */
    public void exportAVIAllSeriesToServer(ActionEvent e) {
        double fpsVal = 1000;
        DicomImage dis = parentScreenPanel.getDisplayPanel().getSelectedImageData();
        DataSet ds = null;
        if (dis != null) {
            ds = dis.getDataSet();
        }
        if (ds != null) {
            fpsVal = ds.getFrameTime();
            if (fpsVal == 0) {
                fpsVal = 1000;
            }
        }
        fpsVal = 1000 / fpsVal;
        if (fpsVal > 50) {
            fpsVal = 50;
        } else if (fpsVal < 1) {
            fpsVal = 1;
        }
        exportAVIToServerWithProgress("AllSeriesFirstImage", false, (int) (fpsVal + 0.5));
    }

    /**
     * The CD compilation handlers each pass only the panel to one command-set method. The ToLocal
     * burn variants call compileSeries, compileStudy or openCompilationDialog. The ToServer
     * variants call the InBackground methods or startCompilationThread.
     */
    public void exportAddSelPatientToCD(ActionEvent e) {
        parent.getCommandSet().addSeriesToCompilation(parentScreenPanel);
    }

    public void exportAddSelStudyToCD(ActionEvent e) {
        parent.getCommandSet().addStudyToCompilation(parentScreenPanel);
    }

    public void exportViewEditCDContent(ActionEvent e) {
        parent.getCommandSet().showCompilationDialog(parentScreenPanel);
    }

    public void exportClearCDContent(ActionEvent e) {
        parent.getCommandSet().clearCompilation(parentScreenPanel);
    }

    public void exportBurnSelPatientToLocal(ActionEvent e) {
        parent.getCommandSet().compileSeries(parentScreenPanel);
    }

    public void exportBurnSelStudyToLocal(ActionEvent e) {
        parent.getCommandSet().compileStudy(parentScreenPanel);
    }

    public void exportBurnCDContentToLocal(ActionEvent e) {
        parent.getCommandSet().openCompilationDialog(parentScreenPanel, false);
    }

    public void exportBurnSelPatientToServer(ActionEvent e) {
        parent.getCommandSet().compileSeriesInBackground(parentScreenPanel);
    }

    public void exportBurnSelStudyToServer(ActionEvent e) {
        parent.getCommandSet().compileStudyInBackground(parentScreenPanel);
    }

    public void exportBurnCDContentServer(ActionEvent e) {
        parent.getCommandSet().startCompilationThread(parentScreenPanel, false);
    }

    /**
     * Each clipboard handler passes only the panel to one command-set copy method, and that method
     * decides what content is copied.
     */
    public void exportCopySelImageToClipboard(ActionEvent e) {
        parent.getCommandSet().copyViewToClipboard(parentScreenPanel);
    }

    public void exportCopySelSeriesToClipboard(ActionEvent e) {
        parent.getCommandSet().copyCurrentImageToClipboard(parentScreenPanel);
    }

    public void exportCopySelImageSSToClipboard(ActionEvent e) {
        parent.getCommandSet().copyCurrentViewToClipboard(parentScreenPanel);
    }

    public void exportCopySelSeriesSSToClipboard(ActionEvent e) {
        parent.getCommandSet().copyCurrentSeriesToClipboard(parentScreenPanel);
    }

    public void exportCopySelStudySSToClipboard(ActionEvent e) {
        parent.getCommandSet().copySelectedScreenToClipboard(parentScreenPanel);
    }

    /**
     * Invoking this id has no effect; the method only keeps dispatch from failing.
     */
    public void imageAlignment(ActionEvent e) {
    }

    /**
     * The nine image alignment ids map onto a 3x3 grid of layout cells. The two digits in
     * setLayoutCellRC are row then column, from 00 for top-left to 22 for bottom-right. They
     * follow the Top/Center/Bottom and Left/Center/Right parts of each id, so TopCenter is 01 and
     * CenterLeft is 10.
     */
    public void imageAlignTopLeft(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell00(parentScreenPanel);
    }

    public void imageAlignTopCenter(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell01(parentScreenPanel);
    }

    public void imageAlignTopRight(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell02(parentScreenPanel);
    }

    public void imageAlignCenterLeft(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell10(parentScreenPanel);
    }

    public void imageAlignCenterCenter(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell11(parentScreenPanel);
    }

    public void imageAlignCenterRight(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell12(parentScreenPanel);
    }

    public void imageAlignBottomLeft(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell20(parentScreenPanel);
    }

    public void imageAlignBottomCenter(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell21(parentScreenPanel);
    }

    public void imageAlignBottomRight(ActionEvent e) {
        parent.getWindowCommands().setLayoutCell22(parentScreenPanel);
    }

    /**
     * Invoking this id has no effect; the method only keeps dispatch from failing.
     */
    public void seriesAlignment(ActionEvent e) {
    }

    /**
     * Uses the same row-then-column 3x3 mapping as the image alignment handlers, routed to the
     * series layout cells.
     */
    public void seriesAlignTopLeft(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell00(parentScreenPanel);
    }

    public void seriesAlignTopCenter(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell01(parentScreenPanel);
    }

    public void seriesAlignTopRight(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell02(parentScreenPanel);
    }

    public void seriesAlignCenterLeft(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell10(parentScreenPanel);
    }

    public void seriesAlignCenterCenter(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell11(parentScreenPanel);
    }

    public void seriesAlignCenterRight(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell12(parentScreenPanel);
    }

    public void seriesAlignBottomLeft(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell20(parentScreenPanel);
    }

    public void seriesAlignBottomCenter(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell21(parentScreenPanel);
    }

    public void seriesAlignBottomRight(ActionEvent e) {
        parent.getWindowCommands().setSeriesLayoutCell22(parentScreenPanel);
    }

    public void imageToolShowSelectionPopupMenu(ActionEvent e) {
        // The action command must be a decimal tool id. A value that fails to parse is printed,
        // and tool id 0 is used, so a menu still appears. A null command shows nothing. For
        // example, the command "3" builds the popup for tool 3.
        String command = e.getActionCommand();
        if (command != null) {
            int toolId = 0;
            try {
                toolId = Integer.parseInt(command);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Component invoker = null;
            if (e.getSource() instanceof Component) {
                invoker = (Component) e.getSource();
            }
            JPopupMenu popupMenu = parent.getLayoutManager().createPopupMenu(toolId);
            if (invoker != null && invoker.isShowing()) {
                popupMenu.show(invoker, 0, invoker.getHeight());
            } else {
                popupMenu.show(parentScreenPanel, 0, 0);
            }
        }
    }

    /**
     * genericDelete also reaches this handler when focus is outside a print composer.
     */
    public void imageDelSelAnnotsSelImage(ActionEvent e) {
        parent.getWindowCommands().removeAnnotations(parentScreenPanel);
    }

    /**
     * Each deletion and calibration handler from here on passes only the panel to one
     * window-commands method; what is removed or cleared is decided there.
     */
    public void imageDeleteAllMeasAnnotations(ActionEvent e) {
        parent.getWindowCommands().removeMeasurementsOnSeries(parentScreenPanel);
    }

    public void imageDeleteAllNonMeasAnnotations(ActionEvent e) {
        parent.getWindowCommands().applyBeToSeries(parentScreenPanel);
    }

    public void imageDeleteAllSpineLabelsSeqs(ActionEvent e) {
        parent.getWindowCommands().resetVolume(parentScreenPanel);
    }

    public void imageDeleteSelSpineLabelsSeq(ActionEvent e) {
        parent.getWindowCommands().applyVolumeOp(parentScreenPanel);
    }

    public void imageDeleteLastSpineLabel(ActionEvent e) {
        parent.getWindowCommands().finishVolume(parentScreenPanel);
    }

    public void imageClearCalibrOnSelImage(ActionEvent e) {
        parent.getWindowCommands().applyBaToImage(parentScreenPanel);
    }

    public void imageClearCalibrOnSelViewSeries(ActionEvent e) {
        parent.getWindowCommands().applyBaToSeries(parentScreenPanel);
    }

    public void imageSelNextAnnotSelImage(ActionEvent e) {
        parent.getWindowCommands().selectNextShape(parentScreenPanel);
    }

    public void imageSelPrevAnnotSelImage(ActionEvent e) {
        parent.getWindowCommands().selectPreviousShape(parentScreenPanel);
    }

    public void imageInvert(ActionEvent e) {
        parent.getWindowCommands().applyOrientationOp1(parentScreenPanel);
    }

    public void imageAutoWindow(ActionEvent e) {
        parent.getWindowCommands().autoWindow(parentScreenPanel);
    }

    public void imageAddSegmMeasDistAndAnglesSelImage(ActionEvent e) {
        parent.getWindowCommands().moveShapeToEditor(parentScreenPanel);
    }

    public void imageRemLastSegmMeasDistAndAnglesSelImage(ActionEvent e) {
        parent.getWindowCommands().finishShapeEdit(parentScreenPanel);
    }

    public void imageMeasCTRSelImage(ActionEvent e) {
        parent.getWindowCommands().measureCtrRatio(parentScreenPanel);
    }

    public void imageReset(ActionEvent e) {
        // Works as an indirection: user settings name the reset action to run, and that action is
        // fetched from the panel's actions manager. An id it does not know gives null, and nothing
        // happens.
        ScreenAction sa = parentScreenPanel.getActionsManager().getAction(
                UserSettings.getInstance().getResetAction());
        if (sa != null) {
            // The event source is cast to Component without a check. An event whose source is not
            // a Component throws here, and actionPerformed prints the exception.
            ViewerActionsManager.performAction(sa, (Component) e.getSource(), e.getActionCommand());
        }
    }

    public void imageResetEnhancements(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp14(parentScreenPanel);
    }

    /**
     * The string given to recordReset equals this handler's action id, the same kind of id
     * imageReset resolves through getResetAction. imageResetSelSeries and imageResetSelStudy
     * follow the same rule.
     */
    public void imageResetSelImage(ActionEvent e) {
        parent.getWindowCommands().applyKeyImageOp15(parentScreenPanel);
        UserSettings.getInstance().recordReset("imageResetSelImage");
    }

    public void imageResetSelSeries(ActionEvent e) {
        parent.getWindowCommands().applyKeyImageOp16(parentScreenPanel);
        UserSettings.getInstance().recordReset("imageResetSelSeries");
    }

    public void imageResetSelStudy(ActionEvent e) {
        parent.getWindowCommands().applyKeyImageOp17(parentScreenPanel);
        UserSettings.getInstance().recordReset("imageResetSelStudy");
    }

    public void imageResetContrast(ActionEvent e) {
        parent.getWindowCommands().applyOpToImage(parentScreenPanel);
    }

    public void imageResetWindowLevel(ActionEvent e) {
        parent.getWindowCommands().resetWindowLevel(parentScreenPanel);
    }

    public void imageResetShutter(ActionEvent e) {
        parent.getWindowCommands().applyBgToImage(parentScreenPanel);
    }

    public void imageResetGeomTransforms(ActionEvent e) {
        parent.getWindowCommands().applyOrientation6(parentScreenPanel);
    }

    public void imageRotateClockwise(ActionEvent e) {
        parent.getWindowCommands().spinPlaneRight(parentScreenPanel);
    }

    public void imageRotateCounterClockwise(ActionEvent e) {
        parent.getWindowCommands().spinPlaneLeft(parentScreenPanel);
    }

    public void imageFlipHorizontal(ActionEvent e) {
        parent.getWindowCommands().flipPlaneHorizontal(parentScreenPanel);
    }

    public void imageFlipVertical(ActionEvent e) {
        parent.getWindowCommands().flipPlaneVertical(parentScreenPanel);
    }

    /**
     * Invoking this id has no effect; the method exists only so dispatch succeeds.
     */
    public void imageFilter(ActionEvent e) {
    }

    public void imageSharpen(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp8(parentScreenPanel);
    }

    public void imageSoften(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp9(parentScreenPanel);
    }

    public void imageUnsharpMask(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp7(parentScreenPanel);
    }

    public void imageSobelHorizontal(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp10(parentScreenPanel);
    }

    public void imageSobelVertical(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp11(parentScreenPanel);
    }

    public void imagePrewittHorizontal(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp12(parentScreenPanel);
    }

    public void imagePrewittVertical(ActionEvent e) {
        parent.getWindowCommands().applyContrastOp13(parentScreenPanel);
    }

    public void imageToggleKeyImage(ActionEvent e) {
        // Uses the same indirection as imageReset, with the target id taken from
        // getToggleKeyImageAction, and the same unchecked cast of the event source.
        ScreenAction sa = parentScreenPanel.getActionsManager().getAction(
                UserSettings.getInstance().getToggleKeyImageAction());
        if (sa != null) {
            ViewerActionsManager.performAction(sa, (Component) e.getSource(), e.getActionCommand());
        }
    }

    public void imageToggleKeyImageOnSelImage(ActionEvent e) {
        parent.getWindowCommands().toggleCurrentFlag(parentScreenPanel);
        // recordToggle receives this handler's own action id, the kind of id imageToggleKeyImage
        // resolves. imageToggleKeyImageOnSelSeries does the same with its own id.
        UserSettings.getInstance().recordToggle("imageToggleKeyImageOnSelImage");
    }

    public void imageToggleKeyImageOnSelSeries(ActionEvent e) {
        parent.getWindowCommands().toggleSeriesFlags(parentScreenPanel);
        UserSettings.getInstance().recordToggle("imageToggleKeyImageOnSelSeries");
    }

    public void imageViewKeyImagesOfSelStudy(ActionEvent e) {
        parent.getWindowCommands().viewKeyImagesOfSelectedStudy(parentScreenPanel);
    }

    /**
     * Invoking this id has no effect; the method only keeps dispatch from failing.
     */
    public void imagePseudoColor(ActionEvent e) {
    }

    public void imageApplyPseudoColorLut(ActionEvent e) {
        // The action command is taken as the lookup table name and passed on without any check,
        // even when it is null.
        String lutName = e.getActionCommand();
        parent.getWindowCommands().applyPseudoColor(parentScreenPanel, lutName);
    }

    public void imageZoomIn(ActionEvent e) {
        parent.getWindowCommands().stepForward(parentScreenPanel);
    }

    public void imageZoomOut(ActionEvent e) {
        parent.getWindowCommands().stepBackward(parentScreenPanel);
    }

    public void imageZoomToFit(ActionEvent e) {
        parent.getWindowCommands().zoomToFit(parentScreenPanel);
    }

    public void imageZoomReset(ActionEvent e) {
        parent.getWindowCommands().zoomReset(parentScreenPanel);
    }

    public void imageViewDICOMInfo(ActionEvent e) {
        // The event source is passed to openDialogAt when it is a Component; any other source
        // passes null.
        Component invoker = null;
        if (e.getSource() instanceof Component) {
            invoker = (Component) e.getSource();
        }
        parent.getWindowCommands().openDialogAt(parentScreenPanel, invoker);
    }

    public void displayExitFullScreen(ActionEvent e) {
        parentScreenPanel.notifyDisplay();
    }

    /**
     * Rebuilds the docking layout with one fresh frame per study panel, placed side by side. Each
     * frame gets an equal share of the current width by integer division, so 1000 px over 3 panels
     * gives 333 each and the remainder is dropped. The share is computed before any frame is
     * removed, so with zero panels the division throws and the existing layout is left untouched.
     */
    public void displayTileStudyPanelsHorizontally(ActionEvent e) {
        DockingManager dm = parentScreenPanel.getDisplayPanel().getDockingManager();
        int initSize = parentScreenPanel.getDisplayPanel().getWidth() / parentScreenPanel.getDisplayPanel().getPanelCount();
        dm.removeAllFrames();
        dm.beginLoadLayoutData();
        dm.setInitCenterSplit(1);
        int index = 0;
        for (int i = 0; i < parentScreenPanel.getDisplayPanel().getPanelCount(); i++) {
            // Frames are added between beginLoadLayoutData and resetToDefault. The increasing init
            // index 0, 1, 2 and so on keeps them in panel order.
            DockableFrame df = parentScreenPanel.getDisplayPanel().getPanel(i).createFrame();
            df.setInitMode(4);
            df.setInitSide(16);
            df.setInitIndex(index++);
            df.setDockedWidth(initSize);
            dm.addFrame(df);
        }
        dm.resetToDefault();
    }

    /**
     * Mirrors the horizontal tiling but uses height and docked height, with 0 instead of 1 as the
     * center split value. Before adding frames it opens a load phase, removes all frames and
     * resets, then opens a second load phase for the new frames.
     */
    public void displayTileStudyPanelsVertically(ActionEvent e) {
        DockingManager dm = parentScreenPanel.getDisplayPanel().getDockingManager();
        int initSize = parentScreenPanel.getDisplayPanel().getHeight() / parentScreenPanel.getDisplayPanel().getPanelCount();
        dm.beginLoadLayoutData();
        dm.removeAllFrames();
        dm.resetToDefault();
        dm.beginLoadLayoutData();
        dm.setInitCenterSplit(0);
        int index = 0;
        for (int i = 0; i < parentScreenPanel.getDisplayPanel().getPanelCount(); i++) {
            DockableFrame df = parentScreenPanel.getDisplayPanel().getPanel(i).createFrame();
            df.setInitMode(4);
            df.setInitSide(16);
            df.setInitIndex(index++);
            df.setDockedHeight(initSize);
            dm.addFrame(df);
        }
        dm.resetToDefault();
    }

    /**
     * Uses the same remove-and-reset preamble as vertical tiling. Here every frame gets init index
     * 0 and no docked size, whereas the tiling handlers number their frames in panel order and
     * size them. No division happens, so zero panels simply add nothing.
     */
    public void displayTabAllStudyPanels(ActionEvent e) {
        DockingManager dm = parentScreenPanel.getDisplayPanel().getDockingManager();
        dm.beginLoadLayoutData();
        dm.removeAllFrames();
        dm.resetToDefault();
        dm.beginLoadLayoutData();

        for (int i = 0; i < parentScreenPanel.getDisplayPanel().getPanelCount(); i++) {
            DockableFrame df = parentScreenPanel.getDisplayPanel().getPanel(i).createFrame();
            df.setInitMode(4);
            df.setInitSide(16);
            df.setInitIndex(0);
            dm.addFrame(df);
        }
        dm.resetToDefault();
    }

    /**
     * The hover handlers act on the series panel under the mouse and do nothing when there is
     * none. The matching SelSeries handlers further down use the selected panel instead.
     */
    public void navigatePreviousFrameHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            parent.getNavigationCommands().previousFrame(sdp);
        }
    }

    public void navigateNextFrameHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            parent.getNavigationCommands().nextFrame(sdp);
        }
    }

    public void navigatePreviousSceneHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            parent.getNavigationCommands().previousImage(sdp);
        }
    }

    public void navigateNextSceneHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            parent.getNavigationCommands().nextImage(sdp);
        }
    }

    public void navigatePreviousSeriesHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.showPreviousSeries(true);
        }
    }

    public void navigateNextSeriesHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.showNextSeries(true);
        }
    }

    /**
     * Plane stepping applies only when the hovered panel is an MPR 2D panel; any other panel type
     * is ignored.
     */
    public void navigatePreviousFrameHoverMPR2DImage(ActionEvent e) {
        ImagePanel ip = parentScreenPanel.getDisplayPanel().getHoverPanel();
        if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
            parent.getNavigationCommands().previousPlane((ImageDisplayPanelMPR2D) ip);

        }
    }

    public void navigateNextFrameHoverMPR2DImage(ActionEvent e) {
        ImagePanel ip = parentScreenPanel.getDisplayPanel().getHoverPanel();
        if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
            parent.getNavigationCommands().nextPlane((ImageDisplayPanelMPR2D) ip);
        }
    }

    /**
     * Prefers the selected series panel. Only when none is selected does it fall back to the
     * selected image panel, and then only if that is an MPR 2D panel, so a selected series panel
     * wins even when an MPR panel is also selected.
     */
    public void navigatePreviousFrameSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            parent.getNavigationCommands().previousFrame(sdp);
        } else {
            ImagePanel ip = parentScreenPanel.getDisplayPanel().getSelectedPanel();
            if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
                parent.getNavigationCommands().previousPlane((ImageDisplayPanelMPR2D) ip);

            }
        }
    }

    public void navigateNextFrameSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            parent.getNavigationCommands().nextFrame(sdp);
        } else {
            ImagePanel ip = parentScreenPanel.getDisplayPanel().getSelectedPanel();
            if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
                parent.getNavigationCommands().nextPlane((ImageDisplayPanelMPR2D) ip);
            }
        }
    }

    /**
     * Needs a selected series panel that is actually displaying a series; otherwise no dialog
     * appears.
     */
    public void navigateToFrameSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null && sdp.getDisplayedSeries() != null) {
            NavigateFrameSelSeriesDialog gtfsd = new NavigateFrameSelSeriesDialog(parentScreenPanel.getOwnerFrame(),
                    sdp);
            gtfsd.setVisible(true);
            // Read right after setVisible returns, so the dialog must block until it is closed for
            // the user's choice to be seen. The value is 1-based, and anything below 1 means no
            // jump: choosing frame 5 scrolls to index 4.
            int frame = gtfsd.getSelectedFrame();
            if (frame > 0) {
                parent.getNavigationCommands().scrollToImage(sdp, frame - 1);
            }
        }
    }

    public void navigateSetSlabParameters(ActionEvent e) {
        ImagePanel ip = parentScreenPanel.getDisplayPanel().getSelectedPanel();
        if (ip != null && ip instanceof ImageDisplayPanelStd) {
            SlabParametersDialog spd = new SlabParametersDialog(parentScreenPanel.getOwnerFrame(),
                    (ImageDisplayPanelStd) ip);
            spd.setVisible(true);
            // Follows the same pattern as the frame dialog. A count above 0 is applied to the
            // standard panel, while 0 or less leaves the slab as it was. Only ImageDisplayPanelStd
            // panels get the dialog.
            int slices = spd.getSelectedSlices();
            if (slices > 0) {
                ((ImageDisplayPanelStd) ip).setSlabSliceCount(slices);
            }
        }
    }

    public void navigatePreviousSceneSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            parent.getNavigationCommands().previousImage(sdp);
        }
    }

    public void navigateNextSceneSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            parent.getNavigationCommands().nextImage(sdp);
        }
    }

    public void navigatePreviousSeriesSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            sdp.showPreviousSeries(true);
        }
    }

    public void navigateNextSeriesSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            sdp.showNextSeries(true);
        }
    }

    /**
     * Series paging works on the selected study panel, not on a series panel, and does nothing
     * when no study panel is selected.
     */
    public void navigatePreviousSeriesPageSelStudy(ActionEvent e) {
        StudyDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedStudyPanel();
        if (sdp != null) {
            sdp.showPreviousSeriesPage();
        }
    }

    public void navigateNextSeriesPageSelStudy(ActionEvent e) {
        StudyDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedStudyPanel();
        if (sdp != null) {
            sdp.showNextSeriesPage();
        }
    }

    /**
     * On the hovered series panel, play calls resetLayout, pause calls showOverlays and stop calls
     * hideOverlays. The SelSeries cine handlers below make the same calls on the selected panel.
     */
    public void cinePlayMovieHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.resetLayout();
        }
    }

    public void cinePauseMovieHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.showOverlays();
        }
    }

    public void cineStopMovieHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.hideOverlays();
        }
    }

    public void cineApplyDefaultFPSHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.getOverlayController().adjustFpsToSeries();
        }
    }

    /**
     * The play-once, looping and sweeping handlers pass 0, 1 and 2 to setLoopMode, respectively.
     */
    public void cineSetLoopModeToPlayOnceHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.getOverlayController().setLoopMode(0);
        }
    }

    public void cineSetLoopModeToLoopingHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.getOverlayController().setLoopMode(1);
        }
    }

    public void cineSetLoopModeToSweepingHoverSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getHoverImage();
        if (sdp != null) {
            sdp.getOverlayController().setLoopMode(2);
        }
    }

    public void cinePlayMovieSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            sdp.resetLayout();
        }
    }

    public void cinePauseMovieSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            sdp.showOverlays();
        }
    }

    /**
     * Chooses by the controller's isPlaying state. While playing, it makes the same call as
     * cinePauseMovieSelSeries; otherwise it makes the same call as cinePlayMovieSelSeries.
     */
    public void cinePlayPauseMovieSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            if (sdp.getOverlayController().isPlaying()) {
                sdp.showOverlays();
            } else {
                sdp.resetLayout();
            }
        }
    }

    public void cineStopMovieSelSeries(ActionEvent e) {
        SeriesDisplayPanel sdp = parentScreenPanel.getDisplayPanel().getSelectedImage();
        if (sdp != null) {
            sdp.hideOverlays();
        }
    }

    /**
     * The hovered MPR 2D panel's own index tells the overview canvas which plane to reset. The
     * coronal and sagittal handlers follow the same route.
     */
    public void resetToAxialHoverMPR2DImage(ActionEvent e) {
        ImagePanel ip = parentScreenPanel.getDisplayPanel().getHoverPanel();
        if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
            ((ImageDisplayPanelMPR2D) ip).getViewerContainer().getOverview().getCanvas().resetPlaneToAxial(ip.getPanelIndex(), true);
        }
    }

    public void resetToCoronalHoverMPR2DImage(ActionEvent e) {
        ImagePanel ip = parentScreenPanel.getDisplayPanel().getHoverPanel();
        if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
            ((ImageDisplayPanelMPR2D) ip).getViewerContainer().getOverview().getCanvas().resetPlaneToCoronal(ip.getPanelIndex(), true);
        }
    }

    public void resetToSagittalHoverMPR2DImage(ActionEvent e) {
        ImagePanel ip = parentScreenPanel.getDisplayPanel().getHoverPanel();
        if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
            ((ImageDisplayPanelMPR2D) ip).getViewerContainer().getOverview().getCanvas().resetPlaneToSagittal(ip.getPanelIndex(), true);
        }
    }

    public void mpr2DToggleCutLinesHoverMPR2DImage(ActionEvent e) {
        ImagePanel ip = parentScreenPanel.getDisplayPanel().getHoverPanel();
        if (ip != null && ip instanceof ImageDisplayPanelMPR2D) {
            // The current visibility of overlay 0 decides the new state for both overlays 0 and 1,
            // so they match afterwards even if they differed before. For example, overlay 0
            // visible and overlay 1 hidden both become hidden. repaint then requests a redraw so
            // the change shows.
            boolean vis = ((ImageDisplayPanelMPR2D) ip).getOverlay(0).isVisible();
            ((ImageDisplayPanelMPR2D) ip).getOverlay(0).setVisible(!vis);
            ((ImageDisplayPanelMPR2D) ip).getOverlay(1).setVisible(!vis);
            ((ImageDisplayPanelMPR2D) ip).repaint();
        }
    }

    public void performCustomAction(ActionEvent e) {
        // One action command can pack several custom URLs, separated by the literal _||_ (the
        // pipes are escaped for the regex). Each part is handled in order, with false as the last
        // argument. For example, "a_||_b" handles a and then b. A null action command makes split
        // throw, and actionPerformed prints the exception.
        String[] command = e.getActionCommand().split("_\\|\\|_");
        if (command == null) {
            return;
        }
        for (int i = 0; i < command.length; i++) {
            parent.getViewCommands().handleCustomUrl(parentScreenPanel, command[i], false);
        }
    }

    /**
     * Identical to performCustomAction, except that handleCustomUrl receives true as its last
     * argument.
     */
    public void performCustomActionSilently(ActionEvent e) {
        String[] command = e.getActionCommand().split("_\\|\\|_");
        if (command == null) {
            return;
        }
        for (int i = 0; i < command.length; i++) {
            parent.getViewCommands().handleCustomUrl(parentScreenPanel, command[i], true);
        }
    }

    /**
     * Invoking this id has no effect; the method exists only so dispatch succeeds.
     */
    public void functionsToggle(ActionEvent e) {
    }

    public void functionsToggleCineEnabledHoverSeries(ActionEvent e) {
        if (parentScreenPanel.getDisplayPanel().getHoverImage() != null) {
            // The new state is read from this action's own Swing selected key, the string value of
            // Action.SELECTED_KEY. It therefore relies on that value already holding the wanted
            // state when the event arrives. If no value is stored, selected is null, unboxing
            // throws, and actionPerformed prints the exception.
            Boolean selected = (Boolean) parentScreenPanel.getActionsManager().getAction(
                    "functionsToggleCineEnabledHoverSeries").getValue("SwingSelectedKey");
            parentScreenPanel.getDisplayPanel().getHoverImage().getStudyPanel().getDataSetPanel().setCineEnabled(selected.booleanValue());
        }
    }

    /**
     * Exiting is left entirely to confirmExit; this handler closes nothing itself.
     */
    public void genericExitFromApplication(ActionEvent e) {
        parent.getViewCommands().confirmExit(parentScreenPanel);
    }
}
