/*
 * Builds the export part of the viewer's popup menu and runs the commands behind it. Those
 * commands export selected images as PNG, AVI, JPEG, JPEG-2000 or DICOM, compile and burn CD/DVD
 * content, and copy captures to the clipboard. Each create*Export method fills a FileExporter from
 * the session, server and user settings, asks for a local path when the destination is 1, and lets
 * exportBySource add image data or screenshots chosen by a selection string; it then attaches
 * listeners and starts the export. The compilation commands share one list kept by the session
 * display: they clear it, add the patient or study reached by walking up from the selected image's
 * record, and then open the burn dialog or start a background burn. Most commands first call
 * confirmLossyExport, and several refuse to act in an MPR view or when the selected panel cannot
 * be used.
 */
package imageviewer.commands;

import imageviewer.ImageViewer;
import imageviewer.DemoLicense;
import imageviewer.dialogs.MediaContentDialog;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.export.BurnMediaDialog;
import imageviewer.export.ExportDialog2;
import imageviewer.export.FileExporter;
import imageviewer.dropbox.DropboxClient;
import imageviewer.dropbox.ShareSettings;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.background2.BurnerQuerier;
import imageviewer.utility.ExtensionFileFilter;
import imageviewer.utility.GUIUtil;
import imageviewer.utility.ImageClipboard;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import elrono.dataset.DataSet;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.model.DicomImage;
import elrono.model.ImageWithOverlay;
import elrono.model.Series;
import elrono.model.Study;
import elrono.platform.NioSupport;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;
import elrono.net.Strings;

/**
 *
 * Implements all commands intended to export image/study files
 */
public class ExportCommands
{
    private HashMap cache = new HashMap();
    /**
     * Owning viewer, set once by the constructor. It supplies menu captions through
     * configureButton, the view commands used for the MPR checks, URL opening for the burn
     * installer, and the applet code base written to the deployment properties.
     */
    ImageViewer viewer = null;

    public ExportCommands(ImageViewer v)
    {
        viewer = v;
    }

    /**
     * Adds menu items to the given popup menu that allow the selected series to be exported
     */
    public void addExportItems(JPopupMenu menu, ScreenPanel screenPanel)
    {
        // Records whether the group just built added any item, so a separator follows a group only
        // when that group is non-empty. It is reset to false after each separator so the next
        // group starts clean.
        boolean addSeperator = false;

        // The items are created anew on every call, but each takes its Action from the screen
        // panel's actions manager, so text and enabled state come from that shared Action rather
        // than from this menu.
        JMenuItem exportLocalFiles = new JMenuItem();
        JMenuItem exportToServer = new JMenuItem();
        JMenuItem saveUserSettings = new JMenuItem();
        JMenuItem cpyImageSS = new JMenuItem();
        JMenuItem cpySeriesSS = new JMenuItem();
        JMenuItem cpyStudySS = new JMenuItem();
        JMenuItem cpyImage = new JMenuItem();
        JMenuItem cpySeries = new JMenuItem();

        // Three submenus: one builds the compilation list, one burns it locally and one burns it
        // on the server. Their captions come from configureButton with a resource key, because
        // they carry no Action.
        JMenu cdCompileMenu = new JMenu();
        JMenuItem addPatCDItem = new JMenuItem();
        JMenuItem addStdyCDItem = new JMenuItem();
        JMenuItem viewEditCD = new JMenuItem();
        JMenuItem clearCD = new JMenuItem();

        JMenu cdLocalMenu = new JMenu();
        JMenuItem burnPatAsListItem = new JMenuItem();
        JMenuItem burnStdyAsListItem = new JMenuItem();
        JMenuItem burnCDAsListItem = new JMenuItem();

        JMenu cdServerMenu = new JMenu();
        JMenuItem burnPatAsThumbItem = new JMenuItem();
        JMenuItem burnStdyAsThumbItem = new JMenuItem();
        JMenuItem burnCDAsThumbItem = new JMenuItem();

        // Set the actions from the action manager
        exportLocalFiles.setAction(screenPanel.getActionsManager().getAction("exportToLocalShowDialog"));

        exportToServer.setAction(screenPanel.getActionsManager().getAction("exportToServerShowDialog"));

        saveUserSettings.setAction(screenPanel.getActionsManager().getAction("genericSaveUserSettings"));

        cpyImageSS.setAction(screenPanel.getActionsManager().getAction("exportCopySelImageSSToClipboard"));
        cpySeriesSS.setAction(screenPanel.getActionsManager().getAction("exportCopySelSeriesSSToClipboard"));
        cpyStudySS.setAction(screenPanel.getActionsManager().getAction("exportCopySelStudySSToClipboard"));
        cpyImage.setAction(screenPanel.getActionsManager().getAction("exportCopySelImageToClipboard"));
        cpySeries.setAction(screenPanel.getActionsManager().getAction("exportCopySelSeriesToClipboard"));

        viewer.configureButton(cdCompileMenu, "mainToolbar.export.expCompilManagCaption", null, null, null, false, true, null);

        addPatCDItem.setAction(screenPanel.getActionsManager().getAction("exportAddSelPatientToCD"));
        addStdyCDItem.setAction(screenPanel.getActionsManager().getAction("exportAddSelStudyToCD"));
        viewEditCD.setAction(screenPanel.getActionsManager().getAction("exportViewEditCDContent"));
        clearCD.setAction(screenPanel.getActionsManager().getAction("exportClearCDContent"));

        cdCompileMenu.add(addPatCDItem);
        cdCompileMenu.add(addStdyCDItem);
        cdCompileMenu.add(viewEditCD);
        cdCompileMenu.add(clearCD);

        viewer.configureButton(cdLocalMenu, "mainToolbar.export.expBurnCDContentCaption", null, null, null, false, true, null);
        viewer.configureButton(cdServerMenu, "mainToolbar.export.expBurnCDContentServerCaption", null, null, null, false, true, null);
        
        burnPatAsListItem.setAction(screenPanel.getActionsManager().getAction("exportBurnSelPatientToLocal"));
        burnStdyAsListItem.setAction(screenPanel.getActionsManager().getAction("exportBurnSelStudyToLocal"));
        burnCDAsListItem.setAction(screenPanel.getActionsManager().getAction("exportBurnCDContentToLocal"));

        cdLocalMenu.add(burnPatAsListItem);
        cdLocalMenu.add(burnStdyAsListItem);
        cdLocalMenu.add(burnCDAsListItem);

        burnPatAsThumbItem.setAction(screenPanel.getActionsManager().getAction("exportBurnSelPatientToServer"));
        burnStdyAsThumbItem.setAction(screenPanel.getActionsManager().getAction("exportBurnSelStudyToServer"));
        burnCDAsThumbItem.setAction(screenPanel.getActionsManager().getAction("exportBurnCDContentServer"));

        cdServerMenu.add(burnPatAsThumbItem);
        cdServerMenu.add(burnStdyAsThumbItem);
        cdServerMenu.add(burnCDAsThumbItem);

        // The local export item appears if local export is enabled and that feature is licensed,
        // or if any local JPEG, PNG, J2K or AVI export is on.
        if ((UserSettings.getInstance().enableExportDcmToLocal && DemoLicense.isFlagSet(128)) ||
                UserSettings.getInstance().enableExportJpg ||
                UserSettings.getInstance().enableExportPng ||
                UserSettings.getInstance().enableExportJ2k ||
                UserSettings.getInstance().enableExportAvi)
        {
            // The local item counts toward the first group, so the separator below appears after
            // it.
            menu.add(exportLocalFiles);
            addSeperator = true;
        }
        // The server item needs either server export with a non-empty proxyHost and its licensed
        // feature, or a non-empty proxyPort together with any server JPEG, PNG, J2K or AVI
        // export.
        if ((UserSettings.getInstance().enableExportDcmToServer && ServerSettings.getInstance().proxyHost.length() > 0 &&
                DemoLicense.isFlagSet(256)) ||
                (ServerSettings.getInstance().proxyPort.length() > 0 &&
                (UserSettings.getInstance().enableExportJpgToServer ||
                UserSettings.getInstance().enableExportPngToServer ||
                UserSettings.getInstance().enableExportJ2kToServer ||
                UserSettings.getInstance().enableExportAviToServer)))
        {
            // proxyHost and proxyPort are the values the create*Export methods pass as the DICOM
            // and non-DICOM upload URLs, so each condition checks the URL its kind of export
            // needs.
            menu.add(exportToServer);
            addSeperator = true;
        }
        // Closes the export group: a separator only if the local or the server item was added.
        if(addSeperator)
        {
            menu.addSeparator();
            addSeperator = false;
        }

        // saveUrl is read as a static field, not through getInstance. An empty URL hides both the
        // item and its separator.
        if (UserSettings.saveUrl.length() > 0)
        {
            addSeperator = true;
            menu.add(saveUserSettings);
        }

        if(addSeperator)
        {
            menu.addSeparator();
            addSeperator = false;
        }

        // All five clipboard items are shown or hidden together by one setting.
        // updateExportMenuItemStates later disables the series and study ones when an MPR panel is
        // selected.
        if (UserSettings.getInstance().enableCopyToClipboard)
        {
            addSeperator = true;

            menu.add(cpyImageSS);
            menu.add(cpySeriesSS);
            menu.add(cpyStudySS);
            menu.add(cpyImage);
            menu.add(cpySeries);
        }
        if(addSeperator)
        {
            menu.addSeparator();
            addSeperator = false;
        }
        // Burning needs licence flag 64 plus either client burning, or server burning with a
        // non-empty burner working directory. The compile submenu appears whenever this holds,
        // because both burn paths use the same compilation list.
        if (((UserSettings.getInstance().enableClientBurning ||
                (UserSettings.getInstance().enableServerBurning &&
                ServerSettings.getInstance().burnerWorkingDirectory.length() > 0)) &&
                DemoLicense.isFlagSet(64)))
        {
            addSeperator = true;
            menu.add(cdCompileMenu);

            // Each burn submenu repeats its own half of the condition. With only client burning,
            // the server submenu is left out, and the reverse.
            if (UserSettings.getInstance().enableClientBurning)
            {
                menu.add(cdLocalMenu);
            }
            if (UserSettings.getInstance().enableServerBurning &&
                    ServerSettings.getInstance().burnerWorkingDirectory.length() > 0)
            {
                menu.add(cdServerMenu);
            }
        }        
    }

    /**
     * Disables the series, study and patient related export items while an MPR panel is selected
     */
    public void updateExportMenuItemStates(JPopupMenu menu, ScreenPanel screenPanel)
    {
        // True when the selected panel is an MPR panel. Each matched item is then disabled, and it
        // is enabled again the next time this runs with another panel selected.
        boolean studyRmoExpFlag=(screenPanel.getDisplayPanel().getSelectedPanel() instanceof ImageDisplayPanelMPR2D);
        // Only the popup's direct children are visited. An item matches when its Action is the
        // same object, compared by identity, that the actions manager returns for a given name.
        Component[] items=menu.getComponents();

        for(int i=0; i<items.length; i++)
        {
            if(items[i] instanceof JMenuItem)
            {
                JMenuItem menuItem=(JMenuItem)items[i];
                
                if(menuItem.getAction()==screenPanel.getActionsManager().getAction("exportCopySelSeriesSSToClipboard"))    // Series screenshot
                {
                    menuItem.setEnabled(!studyRmoExpFlag);
                }
                else if(menuItem.getAction()==screenPanel.getActionsManager().getAction("exportCopySelStudySSToClipboard"))   // Study screenshot
                {
                    menuItem.setEnabled(!studyRmoExpFlag);
                }
                else if(menuItem.getAction()==screenPanel.getActionsManager().getAction("exportCopySelSeriesToClipboard"))   // Series copy
                {
                    menuItem.setEnabled(!studyRmoExpFlag);
                }
                else if(menuItem.getAction()==screenPanel.getActionsManager().getAction("exportAddSelPatientToCD"))
                {
                    // The compilation and burn branches follow the same rule as the clipboard
                    // ones: the item is enabled only when no MPR panel is selected.
                    menuItem.setEnabled(!studyRmoExpFlag);
                }
                else if(menuItem.getAction()==screenPanel.getActionsManager().getAction("exportAddSelStudyToCD"))
                {
                    menuItem.setEnabled(!studyRmoExpFlag);
                }
                else if(menuItem.getAction()==screenPanel.getActionsManager().getAction("exportBurnSelPatientToLocal"))
                {
                    menuItem.setEnabled(!studyRmoExpFlag);
                }
                else if(menuItem.getAction()==screenPanel.getActionsManager().getAction("exportBurnSelStudyToLocal"))
                {
                    menuItem.setEnabled(!studyRmoExpFlag);
                }
            }
        }
    }

    /**
     * Returns true if user wants to continue; false to abort
     */
    public boolean confirmLossyExport(ScreenPanel screenPanel)
    {
        // Only the study of the selected image is checked. With no selected image, no image stack
        // or no study, the method returns true without asking.
        DicomImage curImage = screenPanel.getDisplayPanel().getSelectedImageData();

        if(curImage!=null && curImage.getImageStack()!=null)
        {
            Study study = curImage.getImageStack().getStudy();

            // The question appears only when the study reports changes, so unchanged studies
            // export with no dialog.
            if (study!=null && study.hasChanges())
            {
                // Only an answer of 1 aborts. Every other return value from the dialog falls
                // through to true.
                int ans = GUIUtil.showQuestionDialog(screenPanel, ServiceLocator.getResources().getString("warn.dlg.studyTmpLossyImgsExport.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0);

                // 1 = "No"
                if(ans==1)
                {
                    return(false);
                }
            }
        }
        return(true);
    }

    /**
     *  Shows the Export To Local Files dialog for the selected study/Series
     */
    public void showLocalExportDialog(ScreenPanel screenPanel)
    {
        // Stops before the dialog is built when the user declines to export a study that has
        // changes.
        if (!confirmLossyExport(screenPanel))
        {
            return;
        }

        // Show the local export dialog
        ExportDialog2 dlg = new ExportDialog2(viewer, screenPanel, 1);
        // The mode 1 passed to the dialog above is the same code that the create*Export methods
        // treat as a local file.
        dlg.setVisible(true);
    }

    /**
     *  Shows the Export To server dialog for the selected study/Series
     */
    public void showServerExportDialog(ScreenPanel screenPanel)
    {
        if (!confirmLossyExport(screenPanel))
        {
            return;
        }

        // Show the server export dialog
        ExportDialog2 dlg = new ExportDialog2(viewer, screenPanel, 0);
        // The mode 0 passed to the dialog above is the same code that the create*Export methods
        // treat as the server.
        dlg.setVisible(true);
    }

    /**
     * Creates a new PNG export thread
     */
    public FileExporter createPngExport(ScreenPanel screenPanel, Window parent, int exportDestination, String fname,
            boolean fullResImage, ProgressListener l)
    {
        // Each exporter starts from the local cache folder and receives the session's
        // authentication token, client, client session id and cache, so it works under the current
        // session.
        FileExporter exporter = new FileExporter(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());
        exporter.setAuthenticationToken(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        exporter.setClient(ViewerSession.getInstance().getClient());
        exporter.setCliSessionId(ViewerSession.getInstance().getSessionInfo().getClientSessionId());     
        exporter.setCache(ViewerSession.getInstance().getCache());
        exporter.setTransferTimeout(ServerSettings.getInstance().transferTimeoutMs);
        // proxyHost is handed over as the DICOM upload URL and proxyPort as the non-DICOM one.
        // These are the same two values addExportItems tests before it shows the server item.
        exporter.setDicomUploadUrl(ServerSettings.getInstance().proxyHost);
        exporter.setNonDicomUploadUrl(ServerSettings.getInstance().proxyPort);
        exporter.setFormat("PNG");
        exporter.setLossless2(true);
        // The PNG DPI setting goes in as the quality value, while the compression setting is
        // turned into a fraction on the next line.
        exporter.setQuality(UserSettings.getInstance().pngExportDpi);
        // The compression scale is inverted: a setting of 3 gives (10 - 3) / 10 = 0.7, 0 gives
        // 1.0, and 10 gives 0.0.
        exporter.setCompressionQuality((10.0F-UserSettings.getInstance().pngExportCompression)/10.0F);

        // When fullResImage is set, the region becomes the selected panel's visible image
        // rectangle. With no selected panel, no region is set.
        if (fullResImage)
        {
            ImagePanel ip = screenPanel.getDisplayPanel().getSelectedPanel();

            if (ip!=null)
            {
                exporter.setRegion(ip.getImageVisibleRect());
            }
        }

        // Destination 1 asks for a file and 0 sends to the server. Any other value sets no save
        // options at all.
        if (exportDestination == 1)   // local file
        {
            JFileChooser chooser = new JFileChooser();
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension("png");
            filter.setDescription("PNG Image Files");
            chooser.setFileFilter(filter);
            // The last PNG path is preselected. The chosen path is stored again below, so the
            // chooser reopens at the previous file.
            chooser.setSelectedFile(new File(ClientSettings.getInstance().getPngExportPathname()));

            // A cancelled, closed or failed chooser returns null before any source or listener is
            // added, so nothing is started.
            int returnVal = chooser.showSaveDialog(parent);
            if (returnVal != JFileChooser.APPROVE_OPTION)
            {
                return (null);
            }

            // Save PNG image(s) to a local file(s)
            String savePathname = chooser.getSelectedFile().getAbsolutePath();

            // The extension test ignores case: "scan" becomes "scan.png", while "scan.PNG" is kept
            // as it is.
            if (!savePathname.toLowerCase().endsWith(".png"))
            {
                savePathname += ".png";
            }

            if (savePathname.trim().length() == 0)
            {
                GUIUtil.showMessageDialog(screenPanel, ServiceLocator.getResources().getString(
                        "export.invalidExpPathnameError.msg"), ServiceLocator.getResources().getString(
                        "err.dlg.generic.title"), 0);
                return (null);
            }
            ClientSettings.getInstance().setPngExportPathname(savePathname);
            // Save options (true, false, false) select local file output. The server branch uses
            // (false, true, false), and the cloud path in exportDicom uses (false, false, true).
            exporter.setSaveOptions(true, false, false);
            exporter.setFilePath(savePathname);
        }
        else if (exportDestination == 0)   // server
        {
            // Save the PNG image(s) to the server
            exporter.setSaveOptions(false, true, false);
        }

        // Sources are added after the destination and options are set. The selection setting picks
        // which images or screenshots go in; see exportBySource.
        exportBySource(screenPanel, UserSettings.getInstance().pngExportSelection, exporter);

        // Setup export listeners
        exporter.addProgressListener(l);
        // The progress and overwrite listeners are both attached before startExport is called. The
        // overwrite listener receives this object and the parent window.
        exporter.addExportListener(new OverwriteConfirmOne(this, parent));

        // Start export
        exporter.startExport();

        // The started exporter is returned to the caller. The earlier null returns mean that no
        // exporter was started.
        return (exporter);
    }

    /**
     * Creates a new AVI export
     */
    public FileExporter createAviExport(ScreenPanel screenPanel, Window parent, int exportDestination, String fname,
            boolean fullResImage, int fps, ProgressListener l)
    {
        FileExporter exporter = new FileExporter(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());
        exporter.setAuthenticationToken(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        exporter.setClient(ViewerSession.getInstance().getClient());
        exporter.setCliSessionId(ViewerSession.getInstance().getSessionInfo().getClientSessionId());
        exporter.setCache(ViewerSession.getInstance().getCache());
        exporter.setTransferTimeout(ServerSettings.getInstance().transferTimeoutMs);
        exporter.setDicomUploadUrl(ServerSettings.getInstance().proxyHost);
        exporter.setNonDicomUploadUrl(ServerSettings.getInstance().proxyPort);
        exporter.setFormat("AVI");
        // AVI is set lossy. It takes its frame rate from the caller, while every other value comes
        // from the settings.
        exporter.setLossless2(false);
        exporter.setFrameRate(fps);
        // The quality setting is a percentage turned into a fraction: 75 gives 75 / 100 = 0.75.
        exporter.setCompressionQuality((float)((float)UserSettings.getInstance().aviExportQuality/100.0));

        if (fullResImage)
        {
            ImagePanel ip = screenPanel.getDisplayPanel().getSelectedPanel();

            if (ip!=null)
            {
                exporter.setRegion(ip.getImageVisibleRect());
            }
        }

        // Same destination codes as the PNG export: 1 opens a chooser for a local file, 0 targets
        // the server.
        if (exportDestination == 1)   // local file
        {
            JFileChooser chooser = new JFileChooser();
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension("avi");
            filter.setDescription("AVI Movie Files");
            chooser.setFileFilter(filter);
            // The last AVI path is preselected and stored again after a successful choice.
            chooser.setSelectedFile(new File(ClientSettings.getInstance().getAviExportPathname()));

            int returnVal = chooser.showSaveDialog(parent);
            if (returnVal != JFileChooser.APPROVE_OPTION)
            {
                return (null);
            }

            // Save AVI movie to a local file
            String savePathname = chooser.getSelectedFile().getAbsolutePath();

            // "clip" becomes "clip.avi", while "clip.AVI" is left as it is because the comparison
            // is lowercased.
            if (!savePathname.toLowerCase().endsWith(".avi"))
            {
                savePathname += ".avi";
            }

            if (savePathname.trim().length() == 0)
            {
                GUIUtil.showMessageDialog(parent, ServiceLocator.getResources().getString(
                        "export.invalidExpPathnameError.msg"), ServiceLocator.getResources().getString(
                        "err.dlg.generic.title"), 0);
                return (null);
            }
            ClientSettings.getInstance().setAviExportPathname(savePathname);
            exporter.setSaveOptions(true, false, false);
            exporter.setFilePath(savePathname);
        }
        else if (exportDestination == 0)   // server
        {
            exporter.setSaveOptions(false, true, false);
        }

        // aviExportSelection picks which images are added to the movie export, using the same
        // strings as the other formats.
        exportBySource(screenPanel, UserSettings.getInstance().aviExportSelection, exporter);

        // Setup export listeners
        exporter.addProgressListener(l);
        // Each format attaches its own overwrite listener class; here it is the second of the
        // five.
        exporter.addExportListener(new OverwriteConfirmTwo(this, parent));

        // Start export
        exporter.startExport();

        return (exporter);
    }

    /**
     * Creates a new JPEG export
     */
    public FileExporter createJpegExport(ScreenPanel screenPanel, Window parent, int exportDestination, String fname,
            boolean fullResImage, ProgressListener l)
    {
        FileExporter exporter = new FileExporter(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());
        exporter.setAuthenticationToken(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        exporter.setClient(ViewerSession.getInstance().getClient());
        exporter.setCliSessionId(ViewerSession.getInstance().getSessionInfo().getClientSessionId());     
        exporter.setCache(ViewerSession.getInstance().getCache());
        exporter.setTransferTimeout(ServerSettings.getInstance().transferTimeoutMs);
        exporter.setDicomUploadUrl(ServerSettings.getInstance().proxyHost);
        exporter.setNonDicomUploadUrl(ServerSettings.getInstance().proxyPort);
        exporter.setFormat("JPEG");
        // JPEG is set lossy. Its DPI setting goes in as the quality value, and jpgExportQuality, a
        // percentage, becomes the compression factor, so 90 gives 0.9.
        exporter.setLossless2(false);
        exporter.setQuality(UserSettings.getInstance().jpgExportDpi);
        exporter.setCompressionQuality((float)((float)UserSettings.getInstance().jpgExportQuality/100.0));

        if (fullResImage)
        {
            ImagePanel ip = screenPanel.getDisplayPanel().getSelectedPanel();

            if (ip!=null)
            {
                exporter.setRegion(ip.getImageVisibleRect());
            }
        }

        if (exportDestination == 1)   // local file
        {
            JFileChooser chooser = new JFileChooser();
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension("jpg");
            filter.setDescription("JPEG Image Files");
            chooser.setFileFilter(filter);
            // The last JPEG path is preselected and stored again after a successful choice.
            chooser.setSelectedFile(new File(ClientSettings.getInstance().getJpgExportPathname()));

            int returnVal = chooser.showSaveDialog(parent);
            if (returnVal != JFileChooser.APPROVE_OPTION)
            {
                return (null);
            }

            // Save JPEG image(s) to a local file(s)
            String savePathname = chooser.getSelectedFile().getAbsolutePath();

            // Only .jpg is recognised as an extension, so a name ending in .jpeg gets .jpg
            // appended: photo.jpeg becomes photo.jpeg.jpg.
            if (!savePathname.toLowerCase().endsWith(".jpg"))
            {
                savePathname += ".jpg";
            }

            if (savePathname.trim().length() == 0)
            {
                GUIUtil.showMessageDialog(screenPanel, ServiceLocator.getResources().getString(
                        "export.invalidExpPathnameError.msg"), ServiceLocator.getResources().getString(
                        "err.dlg.generic.title"), 0);
                return (null);
            }
            ClientSettings.getInstance().setJpgExportPathname(savePathname);
            exporter.setSaveOptions(true, false, false);
            exporter.setFilePath(savePathname);
        }
        else if (exportDestination == 0)   // server
        {
            // Save the JPEG image(s) to the server
            exporter.setSaveOptions(false, true, false);
        }

        // jpgExportSelection picks the sources, through the same strings that exportBySource
        // matches.
        exportBySource(screenPanel, UserSettings.getInstance().jpgExportSelection, exporter);

        // Setup export listeners
        exporter.addProgressListener(l);
        exporter.addExportListener(new OverwriteConfirmThree(this, parent));

        // Start export
        exporter.startExport();

        return (exporter);
    }

    /**
     * Creates a new JPEG-2000 export
     */
    public FileExporter createJ2kExport(ScreenPanel screenPanel, Window parent, int exportDestination, String fname,
            boolean fullResImage, ProgressListener l)
    {
        FileExporter exporter = new FileExporter(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());
        exporter.setAuthenticationToken(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        exporter.setClient(ViewerSession.getInstance().getClient());
        exporter.setCliSessionId(ViewerSession.getInstance().getSessionInfo().getClientSessionId());        
        exporter.setCache(ViewerSession.getInstance().getCache());
        exporter.setTransferTimeout(ServerSettings.getInstance().transferTimeoutMs);
        exporter.setDicomUploadUrl(ServerSettings.getInstance().proxyHost);
        exporter.setNonDicomUploadUrl(ServerSettings.getInstance().proxyPort);
        exporter.setFormat("J2K");
        // Lossless is chosen only when the compression type equals "Lossless", ignoring case. Any
        // other value gives a lossy export.
        exporter.setLossless2(UserSettings.getInstance().j2kExportCompType.equalsIgnoreCase("Lossless"));
        exporter.setQuality(UserSettings.getInstance().j2kExportDpi);
        // Same inverted scale as PNG: a compression of 2 gives (10 - 2) / 10 = 0.8.
        exporter.setCompressionQuality((10.0F-UserSettings.getInstance().j2kExportCompression)/10.0F);

        if (fullResImage)
        {
            ImagePanel ip = screenPanel.getDisplayPanel().getSelectedPanel();

            if (ip!=null)
            {
                exporter.setRegion(ip.getImageVisibleRect());
            }
        }

        if (exportDestination == 1)   // local file
        {
            JFileChooser chooser = new JFileChooser();
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension("j2k");
            filter.setDescription("JPEG-2000 Image Files");
            chooser.setFileFilter(filter);
            // The last JPEG-2000 path is preselected and stored again after a successful choice.
            chooser.setSelectedFile(new File(ClientSettings.getInstance().getJ2KExportPathname()));

            int returnVal = chooser.showSaveDialog(parent);
            if (returnVal != JFileChooser.APPROVE_OPTION)
            {
                return (null);
            }

            // Save JPEG-2000 image(s) to a local file(s)
            String savePathname = chooser.getSelectedFile().getAbsolutePath();

            // Only .j2k is recognised, so a name ending in .jp2 gets .j2k appended as well.
            if (!savePathname.toLowerCase().endsWith(".j2k"))
            {
                savePathname += ".j2k";
            }

            if (savePathname.trim().length() == 0)
            {
                GUIUtil.showMessageDialog(screenPanel, ServiceLocator.getResources().getString(
                        "export.invalidExpPathnameError.msg"), ServiceLocator.getResources().getString(
                        "err.dlg.generic.title"), 0);
                return (null);
            }
            ClientSettings.getInstance().setJ2KExportPathname(savePathname);
            exporter.setSaveOptions(true, false, false);
            exporter.setFilePath(savePathname);
        }
        else if (exportDestination == 0)   // server
        {
            // Save the JPEG-2000 image(s) to the server
            exporter.setSaveOptions(false, true, false);
        }

        // j2kExportSelection picks the sources, through the same strings that exportBySource
        // matches.
        exportBySource(screenPanel, UserSettings.getInstance().j2kExportSelection, exporter);

        // Setup export listeners
        exporter.addProgressListener(l);
        exporter.addExportListener(new OverwriteConfirmFour(this, parent));

        // Start export
        exporter.startExport();

        return (exporter);
    }

    /**
     * Creates a new DICOM export
     */
    public void exportDicom(ScreenPanel screenPanel, Window parent, int exportDestination, ArrayList exportItems,
            boolean pngImage, boolean pngPresentStates, boolean dicomSec,
            String scp, boolean anonymize, boolean compressed,
            ProgressListener l)
    {
        // The method stops early when there is nothing to export or when none of the three upload
        // options is chosen. It then shows a warning through runOnEventThread and returns before
        // any exporter or dialog exists.
        if((exportItems==null || exportItems.isEmpty())
                || (!pngImage && !pngPresentStates && !dicomSec))
        {
            GUIUtil.runOnEventThread(new NoExportOptionsWarning(this, parent), true);
            return;
        }
        
        // Set up like the other formats, except that the sources come later from the retrieval
        // task instead of from exportBySource.
        FileExporter exporter = new FileExporter(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());
        exporter.setAuthenticationToken(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        exporter.setClient(ViewerSession.getInstance().getClient());
        exporter.setCliSessionId(ViewerSession.getInstance().getSessionInfo().getClientSessionId());     
        exporter.setCache(ViewerSession.getInstance().getCache());
        exporter.setTransferTimeout(ServerSettings.getInstance().transferTimeoutMs);
        exporter.setDicomUploadUrl(ServerSettings.getInstance().proxyHost);
        exporter.setNonDicomUploadUrl(ServerSettings.getInstance().proxyPort);
        exporter.setFormat("DCM");
        // DICOM export is always flagged lossless. The compressed flag is passed separately a few
        // lines below.
        exporter.setLossless2(true);
        // The three caller flags become the upload options. The same three flags, plus compressed,
        // decide the suffixes added to progressText further down.
        exporter.setUploadOptions(pngImage, pngPresentStates, dicomSec);
        // scp is passed on as the destination AE title.
        exporter.setDestinationAeTitle(scp);
        exporter.setCompressed(compressed);
        exporter.setAnonymize(anonymize);
        // The user's DICOM anonymization preferences are always set on the exporter; the anonymize
        // flag above decides whether it applies them.
        exporter.setAnonymizer(UserSettings.getInstance().getDcmAnonymPreferences());

        // A zoomed selected panel gives the presentation states its visible part
        ImagePanel ip = screenPanel.getDisplayPanel().getSelectedPanel();
        // No region is set when presentation states are off, when no panel is selected, or when
        // the panel is fitted to the window.
        if (pngPresentStates && ip!=null && !ip.isFitToWindow())
        {
            exporter.setRegion(ip.getImageVisibleRect());
        }

        // progressText collects a base key for the destination plus suffixes. For example, a cloud
        // export with presentation states and compression ends up as ExportDICOMToDropbox_PS_COMP.
        String progressText="";

        // Destination 0 is the server, 1 a local file and 2 the cloud. With any other value no
        // save options are set, and progressText holds only its suffixes.
        if (exportDestination == 0)   // server
        {
            progressText = "ExportDICOMToServer";
            exporter.setSaveOptions(false, true, false);
        }
        else if (exportDestination == 1)  // local file
        {
            progressText="ExportDICOMToLocal";
            JFileChooser chooser = new JFileChooser();
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension("dcm");
            filter.setDescription("DICOM Image Files");
            chooser.setFileFilter(filter);
            // The last DICOM path is preselected and stored again once a file is chosen.
            chooser.setSelectedFile(new File(ClientSettings.getInstance().getDcmExportPathname()));
            // Get the DICOM export path
            int returnVal = chooser.showSaveDialog(parent);
            // Cancelling here returns before any progress dialog, listener or thread is created.
            if (returnVal != JFileChooser.APPROVE_OPTION)
            {
                return;
            }
            // Save DICOM image(s) to a local file
            String savePathname = chooser.getSelectedFile().getAbsolutePath();
            // "study" becomes "study.dcm", while "study.DCM" is kept because the comparison is
            // lowercased.
            if (!savePathname.toLowerCase().endsWith(".dcm"))
            {
                savePathname += ".dcm";
            }
            if (savePathname.trim().length() == 0)
            {
                // This error goes through runOnEventThread, the same route as the warning at the
                // top of the method.
                GUIUtil.runOnEventThread(new InvalidExportPathError(this,screenPanel), true);
                return;
            }
            ClientSettings.getInstance().setDcmExportPathname(savePathname);
            exporter.setFilePath(savePathname);
            exporter.setSaveOptions(true, false, false);
        }
        else if (exportDestination == 2)    // cloud
        {
            progressText="ExportDICOMToDropbox";
            // The cloud path attaches a new ExportContext and a DropboxClient built from a default
            // ShareSettings.
            exporter.setSecondaryAttachment(new ExportContext());
            exporter.setSaveOptions(false, false, true);
            ShareSettings settings=new ShareSettings();
            exporter.setCloudClient(new DropboxClient(settings));
        }

        // Add the suffix for what was exported
        if(pngPresentStates)
        {
            progressText+="_PS";
        }
        if(dicomSec)
        {
            progressText+="_KI";
        }
        if(compressed)
        {
            progressText+="_COMP";
        }
        
        // Progress dialog with a stop caption, built around the exporter. The progress listener
        // below wraps it together with the caller's listener and the parent window.
        ProgressDialog progrDlg = new ProgressDialog(parent,
                ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"), true,
                ServiceLocator.getResources().getString("frame.generic.stopCaption"), exporter);
        // DOCUMENT_MODAL blocks input only to windows in the parent's document hierarchy while the
        // dialog is shown.
        progrDlg.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        // Setup export listeners
        exporter.addProgressListener(new ExportProgressListener(this, l, progrDlg, parent));
        // The fifth overwrite listener class, used only for DICOM export.
        exporter.addExportListener(new OverwriteConfirmFive(this, parent));
        
        final String progrText=progressText;
        // A second dialog, non-modal and with an empty stop caption, for the query step. It is
        // handed to the retrieval task, not shown here.
        final ProgressDialog qpDlg=new ProgressDialog(parent,
                ServiceLocator.getResources().getString("queryServerProgrFrame.title"),
                ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"), false, "");

        // The task receives the export items, the query dialog and the configured exporter. This
        // method never calls startExport itself.
        RetrieveItemsTask task=new RetrieveItemsTask(this, qpDlg, exportItems, exporter);
        // The task runs on its own normal-priority thread named ExpandSeriesNodes, so exportDicom
        // returns right after starting it.
        Thread t=new Thread(task, "ExpandSeriesNodes");
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }
    
    /**
     * Adds the patient of the selected image to the compilation
     */
    public boolean addSeriesToCompilation(ScreenPanel screenPanel)
    {
        // The add is refused in an MPR view, when the selected panel cannot be used, or when the
        // user declines a lossy export. Each case returns false and leaves the list unchanged.
        if (viewer.getViewCommands().warnIfMprView(screenPanel, true))
        {
            return(false);
        }

        if(!screenPanel.getDisplayPanel().canUseSelectedPanel(true))
        {
            return(false);
        }

        // Confirm "Lossy Image Export" if some of the images have been edited in memory (changes haven't been saved yet)
        if (!confirmLossyExport(screenPanel))
        {
            return(false);
        }

        // With no selected image, curStudy stays null and the method falls through to false.
        DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();
        DataSet curStudy = null;

        if (image != null)
        {
            // Get the data set of the current image
            curStudy = image.getDataSet();
        }

        // Walks up from the image's data set: the document root, then its parent series, that
        // series' study, and finally the patient. Any null link returns false and adds nothing.
        if (curStudy != null)
        {
            Record root = curStudy.getDocumentRoot();
            if (root == null)
            {
                return(false);
            }


            // The casts assume each parent belongs to the next level's type.
            elrono.dicom2.Series series = (elrono.dicom2.Series)root.getParent();
            if (series == null)
            {
                return(false);
            }


            elrono.dicom2.Study study = (elrono.dicom2.Study)series.getParent();
            if (study == null)
            {
                return(false);
            }


            // The patient node, not the series, is what is passed to the compilation list.
            PatientNode patient = (PatientNode)study.getParent();
            if (patient == null)
            {
                return(false);
            }

            // Add patient to compilation list
            ViewerSession.getInstance().getDisplay().addPatient(patient);
            return(true);
        }

        return(false);
    }

    /**
     * Adds the study of the selected image to the compilation
     */
    public boolean addStudyToCompilation(ScreenPanel screenPanel)
    {
        // Same three guards as addSeriesToCompilation, each returning false.
        if (viewer.getViewCommands().warnIfMprView(screenPanel, true))
        {
            return(false);
        }

        if(!screenPanel.getDisplayPanel().canUseSelectedPanel(true))
        {
            return(false);
        }

        // Confirm "Lossy Image Export" if some of Study's images have been edited in memory (changes haven't been saved yet)
        if (!confirmLossyExport(screenPanel))
        {
            return (false);
        }

        DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();
        DataSet curStudy = null;

        if (image != null)
        {
            // Get the data set of the current image
            curStudy = image.getDataSet();
        }

        // Same upward walk as addSeriesToCompilation, but it stops one level lower and adds the
        // study instead of the patient.
        if (curStudy != null)
        {
            Record root = curStudy.getDocumentRoot();

            if (root == null)
            {
                return (false);
            }

            elrono.dicom2.Series series = (elrono.dicom2.Series) root.getParent();
            if (series == null)
            {
                return (false);
            }

            elrono.dicom2.Study study = (elrono.dicom2.Study) series.getParent();
            if (study == null)
            {
                return (false);
            }

            // Add study to compilation list
            ViewerSession.getInstance().getDisplay().addStudy(study);
            return (true);
        }

        return (false);
    }

    /**
     * Brings up the CD Compilation dialog allowing the user to manage compilation items
     */
    public void showCompilationDialog(ScreenPanel screenPanel)
    {
        // The dialog works on the session compilation list that the add and clear methods change.
        MediaContentDialog dlg = new MediaContentDialog(viewer, screenPanel);
        dlg.setVisible(true);        
    }

    /**
     * Clears any previously compiled CD items
     */
    public void clearCompilation(ScreenPanel screenPanel)
    {
        // Empties the list shared by all compilation commands. The screen panel argument is not
        // used.
        ViewerSession.getInstance().getDisplay().clear();
    }
    
    /**
     * Adds the selected patient in the target screen to a new CD Compilation and brings up the Burn CD dialog
     */
    public void compileSeries(ScreenPanel screenPanel)
    {
        // Confirm "Lossy Image Export" if some of the images have been edited in memory (changes haven't been saved yet)
        if (!confirmLossyExport(screenPanel))
        {
            return;
        }

        // First clear any previous items
        ViewerSession.getInstance().getDisplay().clear();

        // Add item to the compilation
        if(addSeriesToCompilation(screenPanel))
        {
            // isLocal is true. If the add failed, the list stays empty after the clear above, and
            // no dialog opens.
            openCompilationDialog(screenPanel, true);
        }
    }

    /**
     * Adds the selected Study in the target screen to a new CD Compilation and brings up the Burn CD Dialog.
     */
    public void compileStudy(ScreenPanel screenPanel)
    {
        // Confirm "Lossy Image Export" if some of Study's images have been edited in memory (changes haven't been saved yet)
        if (!confirmLossyExport(screenPanel))
        {
            return;
        }

        // First clear any previous items
        ViewerSession.getInstance().getDisplay().clear();

        // Add selected study to compilation
        if(addStudyToCompilation(screenPanel))
        {
            // Opens the local burn dialog only when the study was added to the freshly cleared
            // list.
            openCompilationDialog(screenPanel, true);
        }        
    }

    /**
     * Opens the CD Burn Dialog
     */
    public void openCompilationDialog(ScreenPanel screenPanel, boolean isLocal)
    {
        // An empty list shows a warning and returns before the burn client is checked.
        if (ViewerSession.getInstance().getDisplay().isEmpty())
        {
            GUIUtil.showMessageDialog(screenPanel, ServiceLocator.getResources().getString("warn.dlg.emptyCompilation.msg"),
                    ServiceLocator.getResources().getString("warn.dlg.generic.title"), 2);
            return;
        }

        // Stops when the burn client is missing, or when the user was sent to the installer for an
        // old client.
        if(!checkBurnClientSupport(screenPanel))
        {
            return;
        }

        // Show the burn CD dialog
        BurnMediaDialog dlg = new BurnMediaDialog(viewer, screenPanel, isLocal);
        // isLocal is passed through unchanged, so the same dialog serves local and server burns.
        dlg.setVisible(true);
    }
    
    /**
     * Adds the selected patient in the target screen to a new CD Compilation and starts the background burn
     */
    public void compileSeriesInBackground(ScreenPanel screenPanel)
    {
        // Confirm image export if some of the images have been edited in memory (changes haven't been saved yet)
        if (!confirmLossyExport(screenPanel))
        {
            return;
        }

        // First clear any previous items
        ViewerSession.getInstance().getDisplay().clear();

        // Add item to the compilation
        if(addSeriesToCompilation(screenPanel))
        {
            // Always passes isLocal as true, so a background burn started from this command is
            // local.
            startCompilationThread(screenPanel, true);
        }
    }

    /**
     * Adds the selected Study to a new CD Compilation and starts the background burn
     */
    public void compileStudyInBackground(ScreenPanel screenPanel)
    {
        // Confirm image export if some of Study's images have been edited in memory (changes haven't been saved yet)
        if (!confirmLossyExport(screenPanel))
        {
            return;
        }

        // First clear any previous items
        ViewerSession.getInstance().getDisplay().clear();

        // Add item to the compilation
        if(addStudyToCompilation(screenPanel))
        {
            // Also passes isLocal as true, like compileSeriesInBackground.
            startCompilationThread(screenPanel, true);
        }
    }

    /**
     * Processes the current compilation on a background thread
     */
    public void startCompilationThread(ScreenPanel screenPanel, boolean isLocal)
    {
        // Unlike openCompilationDialog, this path does not check the burn client before starting.
        if (ViewerSession.getInstance().getDisplay().isEmpty())
        {
            GUIUtil.showMessageDialog(screenPanel, ServiceLocator.getResources().getString("warn.dlg.emptyCompilation.msg"),
                    ServiceLocator.getResources().getString("warn.dlg.generic.title"), 2);
            return;
        }

        // The BurnerQuerier is built with the viewer, the screen panel and isLocal, and runs on a
        // new normal-priority thread. The method returns at once.
        BurnerQuerier querier=new BurnerQuerier(viewer, screenPanel, isLocal);
        Thread t = new Thread(querier);
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }
    
    /**
     * Copies the current view to the clipboard
     */
    public void copyViewToClipboard(ScreenPanel screenPanel)
    {
        // This copy has no MPR check. renderThumbnail is called with a null rectangle, cast to
        // pick the Rectangle2D.Double overload.
        if(!screenPanel.getDisplayPanel().canUseSelectedPanel(true))
        {
            return;
        }
        
        // Capture screen shot of the image panel and add the image to the clipboard
        ImagePanel ip = screenPanel.getDisplayPanel().getSelectedPanel();
        BufferedImage image = ip.renderThumbnail((Rectangle2D.Double)null);
        ImageClipboard.copyImage(image);
    }
    
    /**
     * Copies the currently selected DicomImage to the clipboard
     */
    public void copyCurrentImageToClipboard(ScreenPanel screenPanel)
    {
        // Blocked in an MPR view and when the selected panel cannot be used.
        if (viewer.getViewCommands().warnIfMprView(screenPanel, true))
        {
            return;
        }

        if(!screenPanel.getDisplayPanel().canUseSelectedPanel(true))
        {
            return;
        }
        
        // Capture screen shot of the series panel and add the image to the clipboard
        SeriesDisplayPanel panel = screenPanel.getDisplayPanel().getSelectedImage();
        // Copies the selected series panel's captureImage result. copyCurrentViewToClipboard
        // instead takes the image panel's visible capture.
        BufferedImage image = panel.captureImage();
        
        ImageClipboard.copyImage(image);
    }
    
    /**
     * Copies the visible content of the selected image panel to the clipboard
     */
    public void copyCurrentViewToClipboard(ScreenPanel screenPanel)
    {
        if (viewer.getViewCommands().warnIfMprView(screenPanel, true))
        {
            return;
        }

        if(!screenPanel.getDisplayPanel().canUseSelectedPanel(true))
        {
            return;
        }
        
        // Capture screen shot of the image panel and add the image to the clipboard
        ImagePanel panel = screenPanel.getDisplayPanel().getSelectedPanel();
        // Takes the visible part of the selected image panel, the same capture used for the
        // CurImgSS export source.
        BufferedImage image = panel.captureVisibleImage();
        
        ImageClipboard.copyImage(image);
    }

    /**
     * Copies all images in the current Series to the clipboard
     */
    public void copyCurrentSeriesToClipboard(ScreenPanel screenPanel)
    {
        if (viewer.getViewCommands().warnIfMprView(screenPanel, true))
        {
            return;
        }

        if(!screenPanel.getDisplayPanel().canUseSelectedPanel(true))
        {
            return;
        }

        // Capture screen shot of the series panel and add the image to the clipboard
        SeriesDisplayPanel panel = screenPanel.getDisplayPanel().getSelectedImage();
        // A single BufferedImage from captureTiledImage is what gets copied for the whole series.
        BufferedImage image = panel.captureTiledImage();
        
        ImageClipboard.copyImage(image);
    }

    /**
     * Copies all images in the screen of the selected Series to the clipboard
     */
    public void copySelectedScreenToClipboard(ScreenPanel screenPanel)
    {
        if (viewer.getViewCommands().warnIfMprView(screenPanel, true))
        {
            return;
        }

        // There is no canUseSelectedPanel check here. A null study panel simply copies nothing.
        StudyDisplayPanel panel = screenPanel.getDisplayPanel().getSelectedStudyPanel();
        
        if (panel != null)
        {
            ImageClipboard.copyImage(panel.captureImage());
        }
    }
    
    /**
     * Checks if burn client app is installed and offers to install it if it is missing or outdated
     * @return false if the burn client is missing or the user was sent to the installer, true otherwise
     */
    private boolean checkBurnClientSupport(ScreenPanel screenPanel)
    {        
        // Holds the answer of whichever install dialog is shown. Answer 0 leads to the installer.
        int ans;
        
        // Scan for the burn client application
        if(ClientSettings.getInstance().getBurnFolderAppPathname().length()==0)
        {            
            // Burn properties are loaded only when no app path is known yet, and then the path is
            // checked again.
            ClientSettings.getInstance().loadClientBurnProperties();
        }
                
        // Still no path: the deployment properties are written, and the user is offered the
        // installer. The method returns false whatever the answer.
        if(ClientSettings.getInstance().getBurnFolderAppPathname().length()==0)
        {
            ensureDeploymentProperties();

            // Try to install burn client (if available)
            ans=GUIUtil.showWarningDialog(screenPanel, ServiceLocator.getResources().getString("warn.dlg.noClientBurnInst.msg"),
                    ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0);
            
            // 0 = "Yes"
            if(ans==0)
            {
                try
                {                      
                    // Each value is URL-encoded as UTF-8, so an os.name of Mac OS X is sent as
                    // Mac+OS+X.
                    String paramLst = "?os.name=" + URLEncoder.encode(System.getProperty("os.name"), "UTF-8")
                        + "&" + "os.version=" + URLEncoder.encode(System.getProperty("os.version"), "UTF-8")
                        + "&" + "os.arch=" + URLEncoder.encode(System.getProperty("os.arch"), "UTF-8")
                        + "&" + "java.version=" + URLEncoder.encode(System.getProperty("java.version"), "UTF-8");
                    
                    // The installer path plus this query string is resolved against
                    // Strings.getBaseUrl().
                    URL reInstUrl = new URL(Strings.getBaseUrl(), ServerSettings.getInstance().clientBurnInstallerPath+paramLst);
                    viewer.openUrl(reInstUrl, "RemotEye Viewer CD/DVD burning support");
                }                
                catch(Exception e)
                {
                    // A failure to build or open the URL is printed, and the method still returns
                    // false below.
                    e.printStackTrace();
                }                
            }            
            return(false);
        }

        // Same lazy reload, this time for the component version: properties are reloaded only when
        // the known version is below 9.0202.
        if(ClientSettings.getInstance().getClientBurnCompVersion()<9.0202)
        {
            ClientSettings.getInstance().loadClientBurnProperties();
        }
        
        // An old client with the answer "yes" returns false after the installer URL opens. A URL
        // failure returns true, and any other answer falls through to true, so burning goes ahead.
        if(ClientSettings.getInstance().getClientBurnCompVersion()<9.0202)
        {
            ensureDeploymentProperties();
            
            // Try to install burn client (if possible)       
            ans=GUIUtil.showWarningDialog(screenPanel, ServiceLocator.getResources().getString("warn.dlg.oldClientBurnInst.msg"),
                    ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0);
            
            // 0 = "Yes"
            if(ans==0)
            {
                try
                {                      
                    String paramLst = "?os.name=" + URLEncoder.encode(System.getProperty("os.name"), "UTF-8")
                        + "&" + "os.version=" + URLEncoder.encode(System.getProperty("os.version"), "UTF-8")
                        + "&" + "os.arch=" + URLEncoder.encode(System.getProperty("os.arch"), "UTF-8")
                        + "&" + "java.version=" + URLEncoder.encode(System.getProperty("java.version"), "UTF-8");
                    
                    URL reInstUrl = new URL(Strings.getBaseUrl(), ServerSettings.getInstance().clientBurnInstallerPath+paramLst);
                    viewer.openUrl(reInstUrl, "RemotEye Client CD/DVD burning support");
                    return(false);
                }                
                catch(Exception e)
                {
                    e.printStackTrace();
                    return(true);
                }                
            }            
        }
        return(true);
    }
    
    /**
     * Creates the REDeployment.properties file 
     */
    private boolean ensureDeploymentProperties()
    {
        // Two copies are written: one under the user's home directory and one at a shared location
        // chosen by the OS.
        String userPropFileName=System.getProperty("user.home")+"/.RemotEye/REDeployment.properties";
        // This stays empty on an OS other than Windows, Mac or Linux. The second write then has no
        // parent directory, fails inside its try, and makes the result false.
        String allUserPropFileName="";
        
        if(NioSupport.isWindows())   // Windows
        {
            // On Windows the shared copy goes under the folder named by the AllUsersProfile
            // environment variable.
            allUserPropFileName=System.getenv("AllUsersProfile")+"/.RemotEye/REDeployment.properties";
        }
        else if(NioSupport.isMac())     // Mac
        {
            allUserPropFileName="/Users/Shared/.RemotEye/REDeployment.properties";
        }
        else if(NioSupport.isLinux())       // Linux
        {
            allUserPropFileName="/opt/.RemotEye/REDeployment.properties";
        }
        
        // &= does not short-circuit, so the shared copy is attempted even when the user copy
        // fails. The result is true only if both writes succeed.
        boolean retStatus=true;
        retStatus&=writeDeploymentProperties(userPropFileName);
        retStatus&=writeDeploymentProperties(allUserPropFileName);
        return(retStatus);
    }
    
    /**
     * Rewrites one properties file with the applet code base, keeping its other keys. It returns
     * false if creating or writing fails, while a failed load is only printed.
     */
    private boolean writeDeploymentProperties(String propFileName)
    {
        Properties props=new Properties();
        File file = new File(propFileName);
        
        // Existing keys are loaded first so they survive the rewrite. A load failure is printed,
        // and the file is then rewritten from whatever was read.
        if (file.exists())
        {
            try
            {
                FileInputStream in = new FileInputStream(file);
                props.load(in);
                in.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The code base key is set here, replacing any earlier value, before the file is created
        // or opened.
        props.setProperty("remotEyeCodebase", viewer.applet.getCodeBase().toString());
        try
        {
            File dir = file.getParentFile();
            // A directory or file created here is passed to grantEveryoneAccess. Ones that already
            // exist are left as they are.
            if (!dir.exists())
            {
                dir.mkdirs();
                elrono.fileio.FileUtil.grantEveryoneAccess(dir);
            }

            if (!file.exists())
            {
                file.createNewFile();
                elrono.fileio.FileUtil.grantEveryoneAccess(file);
            }

            FileOutputStream out = new FileOutputStream(file);
            // store writes every loaded key plus the code base, under the given header line.
            props.store(out, "RemotEye Deployment Properties");
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return (false);
        }
        return(true);
    }

    /**
     * Adds images to the export based on the given source type
     */
    protected void exportBySource(ScreenPanel screenPanel, String source, FileExporter exporter)
    {
        // The selection string is matched exactly and case-sensitively. An unknown value adds
        // nothing, and the create*Export methods still start the exporter with no sources.
        if (source.equals("SelImage"))
        {
            addSelectedImage(screenPanel, exporter);
        }
        else if (source.equals("SelSeries"))
        {
            addSelectedSeries(screenPanel, exporter);
        }
        else if (source.equals("SelSeriesFirstImage"))
        {
            addSeriesFirstImage(screenPanel, exporter);
        }
        else if (source.equals("AllSeriesFirstImage"))
        {
            addAllSeriesFirstImages(screenPanel, exporter);
        }
        else if (source.equals("KeyImages"))
        {
            addKeyImages(screenPanel, exporter);
        }
        else if (source.equals("AllImages"))
        {
            addAllImages(screenPanel, exporter);
        }
        else if (source.equals("CurImgSS"))
        {
            // The last four values add screenshots, each paired with its source image, instead of
            // image data.
            addCurrentImageScreenshot(screenPanel, exporter);
        }
        else if (source.equals("AllImgsSS"))
        {
            addAllImageScreenshots(screenPanel, exporter);
        }
        else if (source.equals("CurSeSS"))
        {
            addCurrentSeriesScreenshot(screenPanel, exporter);
        }
        else if (source.equals("CurScreenSS"))
        {
            addCurrentScreenScreenshot(screenPanel, exporter);
        }
    }

    /**
     * Adds the selected image of the specified screen panel to the export.
     */
    protected void addSelectedImage(ScreenPanel screenPanel, FileExporter exporter)
    {
        DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();

        if (image != null)
        {
            // Only images with an image type of 1 or higher are added. Every method below that
            // adds image data applies the same test.
            if (image.getImageType() >= 1)
            {
                exporter.addImageSource(image);
            }
        }
    }

    /**
     * Adds all images for the current series of the selected screen panel to the export
     */
    protected void addSelectedSeries(ScreenPanel screenPanel, FileExporter exporter)
    {
        DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();

        if (image != null)
        {
            Series series = image.getImageStack();

            if (series != null)
            {
                // image is reused as the loop variable, and each image of the stack is checked by
                // index from 0 to getImageCount() - 1.
                for (int i=0 ; i < series.getImageCount() ; i++)
                {
                    image = series.getImage(i);

                    if (image.getImageType() >= 1)
                    {
                        exporter.addImageSource(image);
                    }
                }
            }
        }
    }

    /**
     * Adds the first image of the currently selected series of the selected screen panel to the export.
     */
    protected void addSeriesFirstImage(ScreenPanel screenPanel, FileExporter exporter)
    {
        DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();

        if (image != null)
        {
            Series series = image.getImageStack();

            if (series != null)
            {
                if (series.getImageCount() > 0)
                {
                    // An empty stack adds nothing. Otherwise only image 0 is checked and added.
                    image =  series.getImage(0);

                    if (image.getImageType() >= 1)
                    {
                        exporter.addImageSource(series.getImage(0));
                    }
                }
            }
        }
    }

    /**
     * Adds the first image of all loaded series to the export.
     */
    protected void addAllSeriesFirstImages(ScreenPanel screenPanel, FileExporter exporter)
    {
        // collectPrimary yields the list walked here. Each element is cast to Series, and only its
        // first image is considered.
        java.util.List seriesList = ViewerSession.getInstance().getClient().getPixelHandler().collectPrimary();

        for (int i=0 ; i < seriesList.size() ; i++)
        {
            if (((Series)seriesList.get(i)).getImageCount() > 0)
            {
                if (((Series)seriesList.get(i)).getImage(0).getImageType() >= 1)
                {
                    exporter.addImageSource(((Series)seriesList.get(i)).getImage(0));
                }
            }
        }
    }

    /**
     * Adds all model.DicomImages that have the key image flag set to the export.
     */
    protected void addKeyImages(ScreenPanel screenPanel, FileExporter exporter)
    {
        ArrayList images = new ArrayList();

        // One list is shared across all series, so each collectExtras call appends to it. The type
        // filter runs once, after the loop.
        for (int seriesCnt=0 ; seriesCnt < ViewerSession.getInstance().getClient().getPixelHandler().seriesCount() ; seriesCnt++)
        {
            ViewerSession.getInstance().getClient().getPixelHandler().getSeriesAt(seriesCnt).collectExtras(images);
        }

        for (int imageCnt=0 ; imageCnt < images.size() ; imageCnt++)
        {
            if (((DicomImage)images.get(imageCnt)).getImageType() >= 1)
            {
                exporter.addImageSource((DicomImage)images.get(imageCnt));
            }
        }
    }

    /**
     * Adds all images of all series to the export.
     */
    protected void addAllImages(ScreenPanel screenPanel, FileExporter exporter)
    {
        // collectSecondary gives one flat list. Each entry is cast to DicomImage and filtered by
        // type.
        java.util.List images = ViewerSession.getInstance().getClient().getPixelHandler().collectSecondary();

        for (int i=0 ; i < images.size() ; i++)
        {
            if (((DicomImage)images.get(i)).getImageType() >= 1)
            {
                exporter.addImageSource((DicomImage)images.get(i));
            }
        }
    }

    /**
     * Adds the current image displayed on the selected screen to the export.
     */
    protected void addCurrentImageScreenshot(ScreenPanel screenPanel, FileExporter exporter)
    {
        ImagePanel imagePanel = screenPanel.getDisplayPanel().getSelectedPanel();

        if (imagePanel != null)
        {
            if (imagePanel.getImage() != null)
            {
                // The visible capture is paired with its DicomImage in ImageWithOverlay, so each
                // screenshot carries its source image.
                BufferedImage img = imagePanel.captureVisibleImage();
                exporter.addScreenshot(new ImageWithOverlay(img, imagePanel.getImage()));
            }
        }
    }

    /**
     * Adds all current displayed images for the selected screen panel to the export.
     */
    protected void addAllImageScreenshots(ScreenPanel screenPanel, FileExporter exporter)
    {
        StudyDisplayPanel studyPanel = screenPanel.getDisplayPanel().getSelectedStudyPanel();

        if (studyPanel != null)
        {
            // Null panels and panels without an image are skipped, so there can be fewer
            // screenshots than panels.
            Vector imagePanels = studyPanel.getAllImagePanels();

            for (int i=0 ; i < imagePanels.size() ; i++)
            {
                ImagePanel imagePanel = (ImagePanel)imagePanels.get(i);

                if (imagePanel != null)
                {
                    if (imagePanel.getImage() != null)
                    {
                        BufferedImage img = imagePanel.captureVisibleImage();
                        exporter.addScreenshot(new ImageWithOverlay(img, imagePanel.getImage()));
                    }
                }
            }
        }
    }

    /**
     * Adds a screen shot of the current series displayed on the selected screen to the export.
     */
    protected void addCurrentSeriesScreenshot(ScreenPanel screenPanel, FileExporter exporter)
    {
        SeriesDisplayPanel seriesPanel = screenPanel.getDisplayPanel().getSelectedImage();

        if (seriesPanel != null)
        {
            // The selected image panel only supplies the DicomImage paired with the capture. The
            // capture itself is the tiled series.
            ImagePanel imagePanel = seriesPanel.getSelectedPanel();

            if (imagePanel != null)
            {
                DicomImage image = imagePanel.getImage();

                if (image != null)
                {
                    BufferedImage img = seriesPanel.captureTiledImage();
                    exporter.addScreenshot(new ImageWithOverlay(img, image));
                }
            }
        }
    }

    /**
     * Adds a screen shot of the selected screen to the export.
     */
    protected void addCurrentScreenScreenshot(ScreenPanel screenPanel, FileExporter exporter)
    {
        StudyDisplayPanel studyPanel = screenPanel.getDisplayPanel().getSelectedStudyPanel();

        if (studyPanel != null)
        {
            ImagePanel imagePanel = studyPanel.getSelectedImagePanel();

            if (imagePanel != null)
            {
                DicomImage image = imagePanel.getImage();

                if (image != null)
                {
                    // The whole study panel is captured and paired with the selected image panel's
                    // image. With no selected panel or image, nothing is added.
                    BufferedImage img = studyPanel.captureImage();
                    exporter.addScreenshot(new ImageWithOverlay(img, image));
                }
            }
        }
    }
}
