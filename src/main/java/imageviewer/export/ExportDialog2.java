/*
 * Modal multi-page dialog with one page for each export format: DICOM, JPEG, PNG, J2K and AVI. It
 * shows only the pages allowed by the chosen mode and the current settings. The constructor stores
 * viewer, study and mode, then buildControls picks page titles by mode and builds all five pages
 * with their panels. It appends to the PageList only the pages whose mode, user-setting,
 * server-setting and license-flag conditions hold. The preferred size comes from tables indexed by
 * the GUI font index, and the single button dismisses the dialog.
 */
package imageviewer.export;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import elrono.resources.ServiceLocator;

public class ExportDialog2 extends MultiplePageDialog
{
    /**
     * The two tables are read in parallel by getPreferredSize using GUIUtil.getFontIndex(), so
     * that index must lie in 0..4. For example, index 2 gives 1300 by 850.
     */
    public static final int[] PREFERRED_WIDTHS = { 1000, 1000, 1300, 1600, 1900 };
    public static final int[] PREFERRED_HEIGHTS = { 680, 680, 850, 950, 1050 };
    private int mode = 1;
    private ImageViewer viewer = null;
    private ScreenPanel study = null;

    public ExportDialog2(ImageViewer viewer, ScreenPanel study, int mode)
        {
        // study must be non-null because its owner frame is read before anything else; the true
        // argument makes the dialog modal.
        super(study.getOwnerFrame(), true);
        this.viewer = viewer;
        this.study = study;
        // mode is assigned before buildControls, which reads it through getMode to choose titles
        // and pages.
        this.mode = mode;

        buildControls();

        // The wait layer wraps the dialog only after its pages exist.
        GUIUtil.wrapDialogWithWaitLayer(this);

        // Called after buildControls has packed the dialog, so its size is known when it is
        // centred on the owner.
        this.setLocationRelativeTo(this.getOwner());    
        }

    public int getMode() { return this.mode; }
    public ScreenPanel getStudy() { return this.study; }

    private void buildControls()
        {
        // Mode 0 selects the server title keys and mode 2 its own keys; every other value,
        // including the default 1, falls through to the local keys.
        if (this.getMode() == 0)
            this.setTitle(ServiceLocator.getResources().getString("export.toServer"));
        else if (this.getMode() == 2)
            this.setTitle(ServiceLocator.getResources().getString("export.toDropbox"));
        else
            this.setTitle(ServiceLocator.getResources().getString("export.toLocal"));

        this.setStyle(3);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // prepare the DICOM export page
        SVGIcon icon = GUIUtil.loadSvgIcon("FileFormatDICOM.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        String tooltip = "";
        String caption = ServiceLocator.getResources().getString("export.DCMFormat");
        String title = "";

        if (this.getMode() == 0)
            title = ServiceLocator.getResources().getString("export.dicomToServerTitle");
        else if (this.getMode() == 2)
            title = ServiceLocator.getResources().getString("export.dicomToDropboxTitle");
        else
            title = ServiceLocator.getResources().getString("export.dicomToLocalTitle");

        // All five pages and their panels are constructed here whatever the settings; only the
        // append conditions further down decide which pages are shown.
        ExportPage p0 = new ExportPage(this, caption, title, icon, new ExportPanel2(viewer, this));
        

        // prepare the JPEG export page
        icon = GUIUtil.loadSvgIcon("FileFormatJPG.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        tooltip = "";
        caption = ServiceLocator.getResources().getString("export.JPGFormat");

        // Unlike the DICOM page, the JPEG, PNG, J2K and AVI titles have only two cases, so mode 2
        // gets the local titles.
        if (this.getMode() == 0)
            title = ServiceLocator.getResources().getString("export.JPGToServerTitle");
        else
            title = ServiceLocator.getResources().getString("export.JPGToLocalTitle");

        ExportPage p1 = new ExportPage(this, caption, title, icon, new ExportOptionsPanel(viewer, this));

        // prepare the PNG export page
        icon = GUIUtil.loadSvgIcon("FileFormatPNG.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        tooltip = "";
        caption = ServiceLocator.getResources().getString("export.PNGFormat");

        if (this.getMode() == 0)
            title = ServiceLocator.getResources().getString("export.PNGToServerTitle");
        else
            title = ServiceLocator.getResources().getString("export.PNGToLocalTitle");

        ExportPage p2 = new ExportPage(this, caption, title, icon, new ExportPanel3(viewer, this));

        // prepare the J2K export page
        icon = GUIUtil.loadSvgIcon("FileFormatJ2K.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        tooltip = "";
        caption = ServiceLocator.getResources().getString("export.J2KFormat");

        if (this.getMode() == 0)
            title = ServiceLocator.getResources().getString("export.J2KToServerTitle");
        else
            title = ServiceLocator.getResources().getString("export.J2KToLocalTitle");

        ExportPage p3 = new ExportPage(this, caption, title, icon, new ExportPanel(viewer, this));

        // prepare the AVI export page
        icon = GUIUtil.loadSvgIcon("FileFormatAVI.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        tooltip = "";
        caption = ServiceLocator.getResources().getString("export.AVIFormat");

        if (this.getMode() == 0)
            title = ServiceLocator.getResources().getString("export.AVIToServerTitle");
        else
            title = ServiceLocator.getResources().getString("export.AVIToLocalTitle");

        ExportPage p4 = new ExportPage(this, caption, title, icon, new ExportDialog(viewer, this));

        // no AVI export page while the MPR display is selected
        int mprIsSelected = 0;
        // The AVI page is left out when the study's selected display panel is an
        // ImageDisplayPanelMPR2D.
        if (study.getDisplayPanel().getSelectedPanel() instanceof ImageDisplayPanelMPR2D)
            {
            mprIsSelected = 1;
            }

        // add the export pages to the page list
        PageList pages = new PageList();

        // The DICOM page needs, in mode 1, enableExportDcmToLocal plus DemoLicense flag 128, and
        // in mode 0, enableExportDcmToServer, a non-empty proxyHost and flag 256. In mode 2 it is
        // added unconditionally, and because every other page needs mode 0 or 1, it is the only
        // page mode 2 ever shows.
        if ((this.getMode() == 1 && UserSettings.getInstance().enableExportDcmToLocal && DemoLicense.isFlagSet(128))
              || (this.getMode() == 0 && UserSettings.getInstance().enableExportDcmToServer && ServerSettings.getInstance().proxyHost.length() > 0 && DemoLicense.isFlagSet(256))
              || (this.getMode() == 2))
            pages.append(p0);

        // The JPEG, PNG and J2K pages each follow the same rule: in mode 1 their enable flag
        // alone, and in mode 0 their to-server flag plus a non-empty proxyPort.
        if ((this.getMode() == 1 && UserSettings.getInstance().enableExportJpg)
              || (this.getMode() == 0 && UserSettings.getInstance().enableExportJpgToServer && ServerSettings.getInstance().proxyPort.length() > 0))
            pages.append(p1);
        if ((this.getMode() == 1 && UserSettings.getInstance().enableExportPng)
              || (this.getMode() == 0 && UserSettings.getInstance().enableExportPngToServer && ServerSettings.getInstance().proxyPort.length() > 0))
            pages.append(p2);
        if ((this.getMode() == 1 && UserSettings.getInstance().enableExportJ2k)
              || (this.getMode() == 0 && UserSettings.getInstance().enableExportJ2kToServer && ServerSettings.getInstance().proxyPort.length() > 0))
            pages.append(p3);

        // AVI uses the same mode rule as the other image formats but also needs the MPR check
        // above to have found no MPR panel.
        if (mprIsSelected == 0
                && ((this.getMode() == 1 && UserSettings.getInstance().enableExportAvi)
                    || (this.getMode() == 0 && UserSettings.getInstance().enableExportAviToServer && ServerSettings.getInstance().proxyPort.length() > 0)))
            pages.append(p4);

        // If no condition holds, the page list stays empty and the dialog opens with no pages.
        this.setPageList(pages);

        this.pack();
        }

    /**
     * Runs super.initComponents() first, then pads the panels it exposes with empty borders and
     * gives the index panel a white background.
     */
    protected void initComponents()
        {
        super.initComponents();

        this.getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        this.getIndexPanel().setBackground(Color.white);
        this.getButtonPanel().setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        this.getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        }

    /**
     * Builds a panel with one button whose action is a DismissAction. That action is also
     * registered as the dialog's default action and default cancel action, so both defaults do the
     * same thing.
     */
    public ButtonPanel createButtonPanel()
        {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton button = new JButton();
        buttonPanel.addButton(button);

        // close button
        DismissAction amDismiss = new DismissAction(ExportDialog2.this, ServiceLocator.getResources().getString("frame.generic.closeCaption"));
        button.setAction(amDismiss);
        this.setDefaultCancelAction(amDismiss);
        this.setDefaultAction(amDismiss);
        
        return buttonPanel;
        }

    /**
     * Returns a fixed size from the font-index tables rather than one computed from content, so
     * pack sizes the dialog to these values.
     */
    public Dimension getPreferredSize()
        {
        return new Dimension(PREFERRED_WIDTHS[GUIUtil.getFontIndex()], PREFERRED_HEIGHTS[GUIUtil.getFontIndex()]);
        }
    }
