/*
 * Collects viewer-wide commands that the screens call: stopping background services, raising
 * frames, exit confirmation with the settings save prompt, dialogs, context-menu building,
 * thumbnail mode switching and custom URL handling. Windows are reached through the ImageViewer
 * given at construction or through ImageViewer.getInstance(). Shared state lives in the
 * ViewerSession, ClientSettings and UserSettings instances. confirmExit relies on
 * promptStoreUserSettings, and handleCustomUrl hands server responses to showCustomUrlResponse.
 * The menu builders only create items bound to actions looked up by name, so each item's label,
 * state and behaviour come from those actions.
 */
package imageviewer.commands;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.commands.actions.ScreenAction;
import imageviewer.commands.actions.ViewerAction;
import imageviewer.commands.actions.ViewerActionsManager;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.dialogs.AboutDialog;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.MprFrame;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.hangingprotocol.SettingsDialog;
import imageviewer.jobs.ScreenPanel;
import imageviewer.loader.DicomLoader;
import imageviewer.render.LoggerHolder;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.SelectableAction;
import imageviewer.widgets.DisplayModeGrid;

import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.StringReplacer;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewerGenericCommandsManager
{
    /**
     * The viewer application whose windows, actions and shutdown these commands use; set by the
     * constructor.
     */
    private ImageViewer viewer = null;

    public ViewerGenericCommandsManager( ImageViewer viewer )
    {
        this.viewer = viewer;
    }

    public void shutdownServices() {
        // The job queue's lock is held for the whole sequence. Other code that synchronizes on the
        // queue therefore waits until the loader is cleared, every job is cancelled, and the
        // retrieve, store and prefetch workers are stopped.
        synchronized( ViewerSession.getInstance().getClient().getJobQueue() ) {
            DicomLoader.getInstance().clear();
            ViewerSession.getInstance().getClient().getJobQueue().cancelAll();
            ViewerSession.getInstance().getClient().getRetrieveWorker().stop();
            ViewerSession.getInstance().getClient().getStoreWorker().stop();
            ViewerSession.getInstance().getClient().getPrefetchWorker().stop();
        }
    }

    public void bringAllFramesToFront() {
        LoggerHolder.getInstance().getLogger().debug("ViewerGenericCommandsManager.bringAllViewerFramesOnTop() - START");
        ArrayList viewers = this.viewer.getViewers();
        // Each element of the viewer list must be a ScreenPanel, or the cast throws
        // ClassCastException.
        for( int i=0; i<viewers.size(); i++ ) {
            ((ScreenPanel)viewers.get(i)).bringFrameOnTop();
        }
        LoggerHolder.getInstance().getLogger().debug("ViewerGenericCommandsManager.bringAllViewerFramesOnTop() - END");
    }

    public boolean confirmExit( ScreenPanel caller ) {
            // Passes the stored exit policy as the mode. It offers Cancel and the don't-ask
            // checkbox and gives no source component, so any dialog goes through the list variants
            // over all viewers.
            int savedOutcome =
                this.promptStoreUserSettings( UserSettings.getInstance().getSaveUserSettingsOnExitPolicy(), true, true, null );

            // 0: the user cancelled the exit
            if( savedOutcome == 0 )
                return false;

            // Any outcome other than 0, including 2 when the server save failed, still shuts the
            // viewer down and returns true.
            this.viewer.shutdown();

            return true;
    }

    public void restoreActiveFrame( ScreenPanel caller ) {
            // A device index of -1 shows the viewer dialog on the calling screen. Any other value
            // looks up the viewer for that display id and falls back to the primary viewer when
            // none matches.
            if (ClientSettings.getInstance().getFindWinDevIndex()==-1) {
                this.viewer.showViewerDialog( caller );
            }
            else {
                ScreenPanel viewer =
                    this.viewer.showViewerByDisplayId(ClientSettings.getInstance().getFindWinDevIndex());
                if( viewer == null )
                    viewer = this.viewer.getPrimaryViewer();

                this.viewer.showViewerDialog( viewer );
            }
    }
    
    public void showSettingsDialog( ScreenPanel caller ) {
        SettingsDialog sd = new SettingsDialog(this.viewer,caller);
        sd.setVisible(true);
    }

    public void showSeriesInfoDialog( ScreenPanel caller ) {
        // The dialog is owned by the caller's owner frame, not by the caller panel itself.
        AboutDialog ad = new AboutDialog( this.viewer, caller.getOwnerFrame() );
        ad.setVisible(true);
    }

    /**
     * Stores the user settings locally and, if a save URL is configured, on the server,
     * asking the user first when the mode requires it.
     * @return
     * An integer indicating one of these outcomes:<br>
     * - 0: cancelled<br>
     * - 1: stored on the server<br>
     * - 2: storing on the server failed<br>
     * - 3: not stored on the server<br>
     */
    public int promptStoreUserSettings( int mode, boolean cancelBtn, boolean dontAskBtn, Component source )
    {
        // Mode 2 skips both the local and the server save. confirmExit passes the stored exit
        // policy as the mode, so once the policy becomes 2 below, later exits return 3 at once.
        if( mode == 2 )
            return 3;

        // Stays 3 unless the server branch changes it. A failed local save only shows an error and
        // does not change the result.
        int outcome = 3;

        // Save to the local directory
        try
        {
            ClientSettings.getInstance().saveUserFile();
        }
        catch( Exception exc )
        {
            exc.printStackTrace();

            // With a source component the error appears over it; without one, the list variant
            // receives all viewers.
            if( source != null ) {
                GUIUtil.showMessageDialog(
                        source,
                        ServiceLocator.getResources().getString("err.dlg.unableToStoreLocalUserSettings.msg"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
            else {
                GUIUtil.showListMessageDialog(
                        this.viewer.getViewers(),
                        ServiceLocator.getResources().getString("err.dlg.unableToStoreLocalUserSettings.msg"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }


        // Then save to the server if so configured
        if( UserSettings.saveUrl.length() > 0 )   {

            // Reached only when the save URL is non-empty; otherwise the method returns 3 after
            // the local save. Mode 3 asks the user first. Any other mode that gets here saves to
            // the server without asking.
            if( mode == 3 )
            {
                String labelSave     = ServiceLocator.getResources().getString("export.userSettings.saveCaption");
                String labelDontSave = ServiceLocator.getResources().getString("export.userSettings.dontSaveCaption");
                String labelCancel   = ServiceLocator.getResources().getString("export.userSettings.cancelExitCaption");
                SelectableAction chkDontAskAgainAction =
                    new SelectableAction( ServiceLocator.getResources().getString("msg.dontAskAgain") );

                // Save and Don't save are always offered, and Cancel and the checkbox are appended
                // when requested. With cancelBtn true and dontAskBtn false this gives 3 elements:
                // Save, Don't save, Cancel.
                int elemsCount = 2;
                if( cancelBtn )
                    elemsCount++;
                if( dontAskBtn )
                    elemsCount++;
                Object[] elements = new Object[elemsCount];

                int elemIdx = 0;
                elements[elemIdx++] = labelSave;
                elements[elemIdx++] = labelDontSave;
                if( cancelBtn )
                    elements[elemIdx++] = labelCancel;
                if( dontAskBtn )
                    elements[elemIdx++] = chkDontAskAgainAction;

                Object res = null;
                // The options dialog goes over the source component when there is one, otherwise
                // over all viewers through the list variant.
                if( source != null ) {
                    res = GUIUtil.showOptionsDialog(
                        source,
                        ServiceLocator.getResources().getString("msg.dlg.storeUserSettings.msg"),
                        ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                        elements
                    );
                }
                else {
                    res = GUIUtil.showListOptionsDialog(
                        this.viewer.getViewers(),
                        ServiceLocator.getResources().getString("msg.dlg.storeUserSettings.msg"),
                        ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                        elements
                    );
                }

                // The result is compared by reference with the label objects placed in elements,
                // so it must be the same String instance. A result matching no label leaves the
                // outcome at 3.
                if( res == labelSave ) {
                    // Save with the checkbox ticked stores policy 1. As a mode that is neither 2
                    // nor 3, so later exits save to the server without asking.
                    if( chkDontAskAgainAction.getSelected() )
                        UserSettings.getInstance().setSaveUserSettingsOnExitPolicy( 1 );

                    if( UserSettings.getInstance().saveToServer() )
                        outcome = 1;
                    else {
                        // A failed server save returns 2 and shows an error over the source
                        // component or over all viewers.
                        outcome = 2;

                        if( source != null ) {
                            GUIUtil.showMessageDialog(
                                source,
                                ServiceLocator.getResources().getString("err.dlg.unableToStoreUserSettings.msg"),
                                ServiceLocator.getResources().getString("err.dlg.generic.title"),
                                JOptionPane.ERROR_MESSAGE
                            );
                        }
                        else {
                            GUIUtil.showListMessageDialog(
                                this.viewer.getViewers(),
                                ServiceLocator.getResources().getString("err.dlg.unableToStoreUserSettings.msg"),
                                ServiceLocator.getResources().getString("err.dlg.generic.title"),
                                JOptionPane.ERROR_MESSAGE
                            );
                        }
                    }
                }
                else if( res == labelDontSave ) {
                    // With the checkbox ticked, the server copy is loaded, given policy 2 and
                    // stored back, so later exits skip saving entirely. Unticked, nothing is sent
                    // to the server.
                    if( chkDontAskAgainAction.getSelected() ) {
                        UserSettings.getInstance().loadFromServer();
                        UserSettings.getInstance().setSaveUserSettingsOnExitPolicy( 2 );
                        UserSettings.getInstance().saveToServer();
                    }
                    outcome = 3;
                }
                else if( res == labelCancel ) {
                    // Cancel ignores the checkbox and returns 0, which confirmExit treats as
                    // aborting the exit.
                    outcome = 0;
                }
            }
            else {
                // Direct save for modes other than 2 and 3, reporting a failure the same way as
                // the prompted Save.
                if( UserSettings.getInstance().saveToServer() )
                    outcome = 1;
                else {
                    outcome = 2;

                    if( source != null ) {
                        GUIUtil.showMessageDialog(
                            source,
                            ServiceLocator.getResources().getString("err.dlg.unableToStoreUserSettings.msg"),
                            ServiceLocator.getResources().getString("err.dlg.generic.title"),
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                    else {
                        GUIUtil.showListMessageDialog(
                            this.viewer.getViewers(),
                            ServiceLocator.getResources().getString("err.dlg.unableToStoreUserSettings.msg"),
                            ServiceLocator.getResources().getString("err.dlg.generic.title"),
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        }

        return outcome;
    }

    public void openUserManual( ScreenPanel caller ) {
        try {
            // The manual path is the jar directory with ../Docs/UserManual.pdf appended. If no
            // file exists there nothing happens, and any error is only printed.
            String docPage = this.viewer.localEye.getJarDirectory()+"../Docs/UserManual.pdf";
            File doc = new File( docPage );

            if( doc.exists() )
                ImageViewer.openInBrowser(doc.toURI().toURL());
        }
        catch( Exception exc ) {
            exc.printStackTrace();
        }
    }

    public void addTilingMenuItems(JPopupMenu mnuPopupTiling, StudyDisplayPanel studyDispPnl)
    {
        // May be null; the image tiling grid is then added with no current layout marked.
        SeriesDisplayPanel seriesDispPnl = studyDispPnl.getActivePanel();

        JLabel lblTitle = new JLabel();
        // The caption labels get a 5-pixel empty border on every side.
        lblTitle.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        lblTitle.setFont( GUIUtil.defaultFont );
        lblTitle.setText(
                "<html><strong>" +
                        ServiceLocator.getResources().getString("display.seriesTilingCaption") +
                 "</strong><br/></html>"
        );
        mnuPopupTiling.add( lblTitle );

        // Add the series tiling item
        DisplayModeGrid displayModeGrid = new DisplayModeGrid( studyDispPnl.getStudyGrid() );
        // Each grid is built before its popup, action and mode are set.
        displayModeGrid.buildGrid();
        displayModeGrid.setPopupComponent(mnuPopupTiling);
        // Both grids fire the same displayChangeMode action, so the action prefix, seriesTiling
        // here and imageTiling below, is what tells them apart.
        displayModeGrid.setAction( studyDispPnl.getActionsManager().getAction("displayChangeMode") );
        displayModeGrid.setActionPrefix( "seriesTiling" );
        // Marks the study's current rows and columns as the selected series layout.
        displayModeGrid.setDisplayMode(
            studyDispPnl.getRows(),
            studyDispPnl.getColumns()
        );
        mnuPopupTiling.add( displayModeGrid );

        // Add the item to set the series tiling automatically
        mnuPopupTiling.add( new JSeparator() );
        JMenuItem autoTiling = new JMenuItem();
        autoTiling.setAction(
                studyDispPnl.getActionsManager().getAction("displayAutoSetSeTiling")
        );
        mnuPopupTiling.add( autoTiling );
        mnuPopupTiling.add( new JSeparator() );

        JLabel lblTitle2 = new JLabel();
        lblTitle2.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        lblTitle2.setFont( GUIUtil.defaultFont );
        lblTitle2.setText(
            "<html><strong>" +
                     ServiceLocator.getResources().getString("display.imageTilingCaption") +
             "</strong><br/></html>"
        );
         mnuPopupTiling.add( lblTitle2 );

        // Add the image tiling item
        displayModeGrid = new DisplayModeGrid( studyDispPnl.getDataSetHolder() );
        displayModeGrid.buildGrid();
        displayModeGrid.setPopupComponent( mnuPopupTiling );
        displayModeGrid.setAction( studyDispPnl.getActionsManager().getAction("displayChangeMode") );
        displayModeGrid.setActionPrefix( "imageTiling" );
        if( seriesDispPnl != null ) {
            displayModeGrid.setDisplayMode(
                seriesDispPnl.getTileRows(),
                seriesDispPnl.getTileColumns()
            );
        }
        mnuPopupTiling.add( displayModeGrid );
    }

    public void addToggleMenuItems(JPopupMenu mnuViewTools, StudyDisplayPanel studyFrame)
    {
        JCheckBoxMenuItem mnuChkSync = new JCheckBoxMenuItem();
        // Each check item takes its text, state and handler from the named action of the study
        // frame's actions manager. The MPR toggle is inserted between sync and cine only when the
        // license flag is set.
        mnuChkSync.setAction( studyFrame.getActionsManager().getAction( "functionsToggleSyncScrollEnabled" ) );
        mnuViewTools.add( mnuChkSync );

        // If MPR module is enabled.
        if( DemoLicense.isFlagSet( 2048 ) ) {
            JCheckBoxMenuItem mnuChkMPR = new JCheckBoxMenuItem();
            mnuChkMPR.setAction( studyFrame.getActionsManager().getAction("functionsToggleMPREnabled") );
            mnuViewTools.add( mnuChkMPR );
        }

        JCheckBoxMenuItem mnuChkCine = new JCheckBoxMenuItem();
        mnuChkCine.setAction( studyFrame.getActionsManager().getAction("functionsToggleCineEnabled") );
        mnuViewTools.add( mnuChkCine );
    }

    public void addHoverCineMenuItem(JPopupMenu mnuViewTools, ScreenPanel viewerFrame) {
        JCheckBoxMenuItem mnuChkCine = new JCheckBoxMenuItem();
        // Unlike addToggleMenuItems, this uses the screen-level actions manager of the viewer
        // frame.
        mnuChkCine.setAction(
            viewerFrame.getActionsManager().getAction("functionsToggleCineEnabledHoverSeries")
        );
        mnuViewTools.add( mnuChkCine );
    }

    public void addMprModeMenuItems(JPopupMenu mnuTmp, MprFrame mprFrame)
    {
        // The three layouts with the 3D overview are added only when MprFrame.showOverview is set.
        // The three without it are always added, after them.
        if( MprFrame.showOverview ) {
            JMenuItem itemDisplay2x2w3D = new JMenuItem();
            itemDisplay2x2w3D.setAction(mprFrame.getActionsManager().getAction("displayChangeMPRModeTo2x2With3D"));
            ((SVGIcon) itemDisplay2x2w3D.getIcon()).setPreferredSize(new Dimension(GUIUtil.getHugeIconSize(), GUIUtil.getHugeIconSize()));
            // The icon is cast to SVGIcon so it can be sized to the huge icon size. Each of these
            // actions must therefore carry an SVGIcon, or a ClassCastException is thrown. The
            // shadow width client property is that size plus 8.
            itemDisplay2x2w3D.putClientProperty("MenuItem.shadowWidth", GUIUtil.getHugeIconSize() + 8);
            mnuTmp.add(itemDisplay2x2w3D);

            JMenuItem itemDisplay4x1w3D = new JMenuItem();
            itemDisplay4x1w3D.setAction(mprFrame.getActionsManager().getAction("displayChangeMPRModeTo4x1With3D"));
            ((SVGIcon) itemDisplay4x1w3D.getIcon()).setPreferredSize(new Dimension(GUIUtil.getHugeIconSize(), GUIUtil.getHugeIconSize()));
            itemDisplay4x1w3D.putClientProperty("MenuItem.shadowWidth", GUIUtil.getHugeIconSize() + 8);
            mnuTmp.add(itemDisplay4x1w3D);

            JMenuItem itemDisplay1x4w3D = new JMenuItem();
            itemDisplay1x4w3D.setAction(mprFrame.getActionsManager().getAction("displayChangeMPRModeTo1x4With3D"));
            ((SVGIcon) itemDisplay1x4w3D.getIcon()).setPreferredSize(new Dimension(GUIUtil.getHugeIconSize(), GUIUtil.getHugeIconSize()));
            itemDisplay1x4w3D.putClientProperty("MenuItem.shadowWidth", GUIUtil.getHugeIconSize() + 8);
            mnuTmp.add(itemDisplay1x4w3D);
        }

        JMenuItem itemDisplay2x2noOV = new JMenuItem();
        itemDisplay2x2noOV.setAction(mprFrame.getActionsManager().getAction("displayChangeMPRModeTo2x2Without3D"));
        ((SVGIcon) itemDisplay2x2noOV.getIcon()).setPreferredSize(new Dimension(GUIUtil.getHugeIconSize(), GUIUtil.getHugeIconSize()));
        itemDisplay2x2noOV.putClientProperty("MenuItem.shadowWidth", GUIUtil.getHugeIconSize() + 8);
        mnuTmp.add(itemDisplay2x2noOV);

       JMenuItem itemDisplay3x1noOV = new JMenuItem();
        itemDisplay3x1noOV.setAction(mprFrame.getActionsManager().getAction("displayChangeMPRModeTo3x1Without3D"));
        ((SVGIcon) itemDisplay3x1noOV.getIcon()).setPreferredSize(new Dimension(GUIUtil.getHugeIconSize(), GUIUtil.getHugeIconSize()));
        itemDisplay3x1noOV.putClientProperty("MenuItem.shadowWidth", GUIUtil.getHugeIconSize() + 8);
        mnuTmp.add(itemDisplay3x1noOV);

        JMenuItem itemDisplay1x3noOV = new JMenuItem();
        itemDisplay1x3noOV.setAction(mprFrame.getActionsManager().getAction("displayChangeMPRModeTo1x3Without3D"));
        ((SVGIcon) itemDisplay1x3noOV.getIcon()).setPreferredSize(new Dimension(GUIUtil.getHugeIconSize(), GUIUtil.getHugeIconSize()));
        itemDisplay1x3noOV.putClientProperty("MenuItem.shadowWidth", GUIUtil.getHugeIconSize() + 8);
        mnuTmp.add(itemDisplay1x3noOV);
    }

    /**
     * Closes the studies of every dockable viewer and removes them from memory (close action 1).
     */
    public void removeAllFromMemory() {
        ArrayList viewers = this.viewer.getViewers();
        for( int i=0; i<viewers.size(); i++ ) {
            ScreenPanel curFrame = (ScreenPanel) viewers.get(i);
            // Frames that are not dockable, or that have no display panel, are skipped.
            if( curFrame.isDockable() && curFrame.getDisplayPanel() != null )
                curFrame.getDisplayPanel().closeAllPanels(1);
        }
    }

    public void setAllFramesToFirstImage()
    {
        // Uses the ImageViewer instance rather than the viewer field, and changes dockable frames
        // only.
        ArrayList viewers = ImageViewer.getInstance().getViewers();
        for( Object viewer : viewers ) {
            ScreenPanel curFrame = (ScreenPanel) viewer;
            if (curFrame.isDockable()) {
                this.setFrameToFirstImage(curFrame);
            }
        }
    }
    public void setAllFramesToSecondImage()  {
        // Same loop as setAllFramesToFirstImage, but with the thumbnails type 1.
        ArrayList viewers = ImageViewer.getInstance().getViewers();
        for( Object viewer : viewers )
            {
                ScreenPanel curFrame = (ScreenPanel) viewer;
                if( curFrame.isDockable() )  {
                setFrameToSecondImage( curFrame );
            }
        }
    }

    public void setFrameToFirstImage( ScreenPanel viewFrm ) {
        // Thumbnails are regenerated in view mode 0 only when the navigation panel shows another
        // mode.
        if( viewFrm.getNavigationPanel().getViewMode() != 0 )
            viewFrm.getNavigationPanel().regenerateThumbnails(0);

        // Recorded globally on every call, even when nothing was regenerated, so it applies beyond
        // this frame.
        UserSettings.getInstance().thumbnailsType = 0;
    }

    public void setFrameToSecondImage( ScreenPanel viewFrm )  {
        // Same as setFrameToFirstImage with mode 1: regenerate only if needed, then record 1
        // globally.
        if( viewFrm.getNavigationPanel().getViewMode() != 1 )
            viewFrm.getNavigationPanel().regenerateThumbnails(1);
        UserSettings.getInstance().thumbnailsType = 1;
    }

    public boolean warnIfMprView( ScreenPanel caller, boolean warnMsg )
    {
        // Returns true for a selected MPR 2D panel whether or not the warning is shown; warnMsg
        // only decides if the dialog appears.
        if( caller.getDisplayPanel().getSelectedPanel() instanceof ImageDisplayPanelMPR2D ) {
            if( warnMsg ) {
                GUIUtil.showMessageDialog(
                        caller,
                        ServiceLocator.getResources().getString("warn.dlg.opNotAvailOnMPRView.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE
                );
            }

            return true;
        }

        return false;
    }

    public void handleCustomUrl( ScreenPanel caller, String url, boolean dontDecodeUrl )
    {
        String finalUrl = url;
        DataSet dcmHdr = null;
        // With no selected image, dcmHdr stays null and every image placeholder below becomes an
        // empty string.
        DicomImage img = caller.getDisplayPanel().getSelectedImageData();
        if( img != null )  {
            dcmHdr = img.getDataSet();
        }

        try
        {
            // Each placeholder token is replaced in the URL. The token, session id, patient id,
            // issuer and accession number are URL-encoded in UTF-8. The UIDs, frame number and AE
            // titles are inserted as they are.
            finalUrl = StringReplacer.replace(
                finalUrl, "_AUTHTOKEN_", URLEncoder.encode( ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(),"UTF-8" )
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_CLISESSID_", URLEncoder.encode( ViewerSession.getInstance().getSessionInfo().getClientSessionId(),"UTF-8" )
            );

            String pstId = "", pstIssuer = "", stdUid = "", accNo="", serUid = "", imgUid = "";
            String frmNum = "", callingAet = "", calledAet = "";
            if( (img != null) && (dcmHdr != null) )
            {
                pstId       = dcmHdr.getPatientId();
                pstIssuer   = dcmHdr.getIssuerOfPatientId();

                stdUid  = dcmHdr.getStudyInstanceUid();
                accNo   = dcmHdr.getAccessionNumber();
                serUid  = dcmHdr.getSeriesInstanceUid();
                imgUid  = dcmHdr.getSopInstanceUid();
                // The frame index is zero-based, so the first frame gives _FRAMENUM_ 1.
                frmNum  = ""+(img.getFrameIndex()+1);
                callingAet = dcmHdr.getCallingAeTitle();
                calledAet = dcmHdr.getCalledAeTitle();
            }

            finalUrl = StringReplacer.replace(
                finalUrl, "_PATIENTID_", URLEncoder.encode( pstId,"UTF-8" )
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_ISSUEROFPATIENTID_", URLEncoder.encode( pstIssuer,"UTF-8" )
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_STUDYUID_", stdUid
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_ACCNUM_", URLEncoder.encode( accNo,"UTF-8" )
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_SERIESUID_", serUid
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_SOPINSTUID_", imgUid
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_FRAMENUM_", frmNum
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_CALLINGAE_", callingAet
            );

            finalUrl = StringReplacer.replace(
                finalUrl, "_CALLEDAE_", calledAet
            );

        }
        catch( Exception exc ) {exc.printStackTrace();}

        if( finalUrl.toLowerCase().startsWith( "viewer://" ) )
        {
            String unMappedPath = finalUrl.substring( "viewer://".length() );
            // Looked up among the application-level actions; an unknown name does nothing.
            ViewerAction action = this.viewer.getActionsManager().getAction( unMappedPath );
            if( action != null )
                ViewerActionsManager.performAction( action, caller, "" );
        }
        else if( finalUrl.toLowerCase().startsWith( "viewerscreen://" ) )
        {
            String unMappedPath = finalUrl.substring( "viewerscreen://".length() );
            ScreenAction action = caller.getActionsManager().getAction( unMappedPath );
            if( action != null )
                ViewerActionsManager.performAction( action, caller, "" );
        }
        else
        {
            // Either call the URL and show its response, or open it as a web page
            if( dontDecodeUrl )
                this.showCustomUrlResponse( caller, Strings.fetchUrl(finalUrl), true );
            else
            {
                // When dontDecodeUrl is false, a relative URL is resolved against
                // Strings.getBaseUrl() and an absolute one replaces it, as java.net.URL's context
                // constructor does. Failures are only printed.
                try {
                    URL fullUrl = new URL( Strings.getBaseUrl(), finalUrl );
                    this.viewer.openUrl(fullUrl, "Custom Web Page - RemotEye" );
                }
                catch( Exception exc ) {
                    exc.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the payload as XML that must hold one CustomURLResponse element and shows its message
     * text in a dialog titled with its message title. Returns true only when that element exists
     * and its status is not null. The boolean named caller decides whether failures show the
     * generic custom URL error. When it is false, they only print stack traces.
     */
    private boolean showCustomUrlResponse( ScreenPanel source, byte[] respPayload, boolean caller )
    {
        // A null or empty payload fails before any parsing.
        if( respPayload == null || respPayload.length == 0 ) {
            if( caller ) {
                GUIUtil.showMessageDialog(
                    source,
                    ServiceLocator.getResources().getString("err.dlg.customURLCallErr.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"),
                    JOptionPane.ERROR_MESSAGE
                );
            }
            return false;
        }
        else {
            try {
                Document respDoc = XmlUtil.getDocumentBuilder().parse(
                    new ByteArrayInputStream( respPayload )
                );

                NodeList nl = respDoc.getElementsByTagName("CustomURLResponse");
                // Zero or several CustomURLResponse elements both count as failure.
                if( nl.getLength() != 1 ) {
                    if( caller ) {
                        GUIUtil.showMessageDialog(
                            source,
                            ServiceLocator.getResources().getString("err.dlg.customURLCallErr.msg"),
                            ServiceLocator.getResources().getString("err.dlg.generic.title"),
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                    return false;
                }

                Node rootNode = nl.item(0);
                String status = XmlUtil.getChildText( rootNode, "ResponseStatus", "" );
                String message = XmlUtil.getChildText( rootNode, "ResponseMessageText", "" );
                String title = XmlUtil.getChildText( rootNode, "ResponseMessageTitle", "" );

                if( status != null )
                {
                    // A status other than SUCCESS, WARNING or ERROR, ignoring case, keeps the
                    // information type and still returns true.
                    int msgType = JOptionPane.INFORMATION_MESSAGE;

                    if( status.equalsIgnoreCase("SUCCESS") )
                        msgType = JOptionPane.INFORMATION_MESSAGE;
                    else if( status.equalsIgnoreCase("WARNING") )
                        msgType = JOptionPane.WARNING_MESSAGE;
                    else if( status.equalsIgnoreCase("ERROR") )
                        msgType = JOptionPane.ERROR_MESSAGE;

                    // An empty message shows no dialog but still returns true.
                    if( message.length() > 0 ) {
                        GUIUtil.showMessageDialog(
                            source, message, title, msgType
                        );
                    }

                    return true;
                }
                else {
                    if( caller ) {
                        GUIUtil.showMessageDialog(
                            source,
                            ServiceLocator.getResources().getString("err.dlg.customURLCallErr.msg"),
                            ServiceLocator.getResources().getString("err.dlg.generic.title"),
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                    return false;
                }
            }
            catch( Exception exc ) {
                exc.printStackTrace();

                if( caller ) {
                    GUIUtil.showMessageDialog(
                        source,
                        ServiceLocator.getResources().getString("err.dlg.customURLCallErr.msg"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"),
                        JOptionPane.ERROR_MESSAGE
                    );
                }
            }

            // Reached only after the parsing or reading above threw.
            return false;
        }
    }
}
