/*
 * Builds the settings window as a multi-page dialog with one page per settings area. Its OK,
 * Cancel and Apply buttons are wired to actions that ask each page in list order before acting.
 * Which pages appear is decided once, at construction, from user settings, server state and a
 * license flag. While the dialog is shown, the settings command on every open screen is disabled,
 * and dispose turns it back on. The window size comes from a table indexed by GUI font size, and
 * callers can save, restore or shrink the bounds.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.commands.actions.ScreenAction;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.WindowConstants;

public class SettingsDialog extends MultiplePageDialog {

    /**
     * Preferred sizes, indexed by the GUI font size index.
     */
    public final static int PREFERRED_WIDTHS[] = {1024,1024,1300,1600,1900};
    /**
     * This table must have as many entries as PREFERRED_WIDTHS, because getPreferredSize reads
     * both with the same font index; with five entries, valid indices run from 0 to 4.
     */
    public final static int PREFERRED_HEIGHTS[] = {720, 720, 850, 950, 1050};

    /**
     * This field is package-visible so the OK and Apply actions can reach the viewer's commands to
     * store user settings.
     */
    ImageViewer viewer = null;

    /**
     * This is the screen that opened the dialog; the constructor centres the dialog on this
     * screen's owner frame, so the value must not be null.
     */
    private ScreenPanel model = null;
    /**
     * Integer.MIN_VALUE marks a bound that has never been saved; saveBounds overwrites all six
     * fields.
     */
    private int savedX = Integer.MIN_VALUE;
    private int savedY = Integer.MIN_VALUE;
    private int savedWidth = Integer.MIN_VALUE;
    private int savedHeight = Integer.MIN_VALUE;
    private int savedMinWidth = Integer.MIN_VALUE;
    private int savedMinHeight = Integer.MIN_VALUE;

    /**
     * All nine pages are built even when the page list leaves some of them out, so getContrastPage
     * can return a page that is not showing.
     */
    private SettingsPage displayPage;
    private SettingsPage behaviorsPage;
    private SettingsPage overlaysPage;
    private SettingsPage contrastPage;
    private SettingsPage hangingProtocolPage;
    private SettingsPage keyBindingsPage;
    private SettingsPage storagePage;
    private SettingsPage loadSettingsPage;
    private SettingsPage printerPage;

    public SettingsDialog(ImageViewer viewer, ScreenPanel model) {
        // The dialog is built without an owner frame and then set always on top, so it stays above
        // other windows where the platform allows it.
        super((Frame) null, true);
        this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        this.setAlwaysOnTop(true);

        this.viewer = viewer;
        this.model = model;

        // Pages are built and packed before positioning, because setLocationRelativeTo centres the
        // dialog using its current size.
        buildPages();
        this.setLocationRelativeTo(model.getOwnerFrame());
    }

    /**
     * @return ScreenPanel
     */
    public ScreenPanel getModel() {
        return model;
    }

    /**
     * Records the position, size and minimum size so restoreBounds can bring the size back, for
     * example after resetSize has shrunk the window.
     */
    public void saveBounds() {
        savedX = getX();
        savedY = getY();
        savedWidth = getWidth();
        savedHeight = getHeight();
        savedMinWidth = getMinimumSize().width;
        savedMinHeight = getMinimumSize().height;
    }

    public void restoreBounds() {
        // Until saveBounds has run, this check leaves the window unchanged. The minimum size is
        // set first, because a window enlarges any size below its current minimum.
        if ((this.savedWidth != Integer.MIN_VALUE) && (this.savedHeight != Integer.MIN_VALUE)) {
            setMinimumSize(new Dimension(this.savedMinWidth, this.savedMinHeight));
            setSize(new Dimension(this.savedWidth, this.savedHeight));
        }
    }

    public void resetSize() {

        // Shrink to a minimal size
        setMinimumSize(new Dimension(1, 1));
        setSize(new Dimension(1, 1));
    }

    private void buildPages() {

        // FRAME
        this.setTitle(ServiceLocator.getResources().getString("settingsFrame.frameTitle"));
        this.setStyle(3);
        // With DISPOSE_ON_CLOSE, closing the window calls the dispose override below, which
        // re-enables the settings actions.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // PANEL A
        SVGIcon iconA = GUIUtil.loadSvgIcon("DisplaySettings.svg");
        iconA.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleA = ServiceLocator.getResources().getString("dispSettingsFrame.frameTitle");
        this.displayPage = new SettingsPage(this, titleA, iconA, new DisplaySettingsPanel(this.viewer, this));

        // PANEL B
        SVGIcon iconB = GUIUtil.loadSvgIcon("ViewerBehaviors.svg");
        iconB.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleB = ServiceLocator.getResources().getString("behaviors.title");
        this.behaviorsPage = new SettingsPage(this, titleB, iconB, new BehaviorsSettingsPanel(this.viewer, this));

        // PANEL C
        SVGIcon iconC = GUIUtil.loadSvgIcon("TextOverlays.svg");
        iconC.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleC = ServiceLocator.getResources().getString("textOverlay.overlaysTitle");
        this.overlaysPage = new SettingsPage(this, titleC, iconC, new OverlaySettingsPanel(this.viewer, this));

        // PANEL D
        SVGIcon iconD = GUIUtil.loadSvgIcon("Contrast.svg");
        iconD.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleD = ServiceLocator.getResources().getString("winLevelPresetsFrame.frameTitle");
        this.contrastPage = new SettingsPage(this, titleD, iconD, new LevelPresetsPanel(this.viewer, this));

        // PANEL E
        SVGIcon iconE = GUIUtil.loadSvgIcon("HangingProtocol.svg");
        iconE.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleE = ServiceLocator.getResources().getString("hangingProtocolsFrame.frameTitle");
        this.hangingProtocolPage = new SettingsPage(this, titleE, iconE, new HangingProtocolPanel(this.viewer, this));

        // PANEL F
        SVGIcon iconF = GUIUtil.loadSvgIcon("KeyboardShortcuts.svg");
        iconF.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleF = ServiceLocator.getResources().getString("keyBindings.title");
        this.keyBindingsPage = new SettingsPage(this, titleF, iconF, new KeyBindingsPanel(this.viewer, this));

        // PANEL G
        SVGIcon iconG = GUIUtil.loadSvgIcon("Storage.svg");
        iconG.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleG = ServiceLocator.getResources().getString("locStorageSettingsFrame.frameTitle");
        this.storagePage = new SettingsPage(this, titleG, iconG, new StorageSettingsPanel(this.viewer, this));

        // PANEL H
        SVGIcon iconH = GUIUtil.loadSvgIcon("LoadSettings.svg");
        iconH.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleH = ServiceLocator.getResources().getString("loadSettingsFrame.frameTitle");
        this.loadSettingsPage = new SettingsPage(this, titleH, iconH, new LoadSettingsPanel(this.viewer, this));

        // PANEL I
        SVGIcon iconI = GUIUtil.loadSvgIcon("PrinterDICOM.svg");
        iconI.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));

        String titleI = ServiceLocator.getResources().getString("dicomPrinter.listDialogTitle");
        this.printerPage = new SettingsPage(this, titleI, iconI, new DicomPrinterPanel(this.viewer, this));

        //
        // Add the pages
        //
        PageList pageList = new PageList();
        pageList.append(this.displayPage);
        pageList.append(this.behaviorsPage);
        pageList.append(this.overlaysPage);

        if (UserSettings.getInstance().showWinLevelPresetsSettings) {
            pageList.append(this.contrastPage);
        }

        if (DemoLicense.isFlagSet(16)) {
            pageList.append(this.hangingProtocolPage);
        }

        pageList.append(this.keyBindingsPage);

        if (UserSettings.getInstance().showLocalStorageSettings) {
            pageList.append(this.storagePage);
        }

        // Server readiness is checked only here, at construction, because nothing shown rebuilds
        // the page list afterwards.
        if (ServerSettings.getInstance().isReady()) {
            pageList.append(this.loadSettingsPage);
        }

        if (UserSettings.getInstance().enableDicomPrint) {
            pageList.append(this.printerPage);
        }

        this.setPageList(pageList);

        // pack sizes the window from getPreferredSize, which is overridden below, so the dialog
        // opens at the font-indexed table size.
        pack();
    }

    /**
     * The method is static because it reaches every open screen through the viewer singleton, not
     * only this dialog's model. Screens that have no genericSettingsShowDialog action are skipped;
     * with three screens open, showing the dialog disables that action on all three.
     */
    public static void setSettingsActionsEnabled(boolean enabled) {
        ArrayList screens = ImageViewer.getInstance().getViewers();
        ScreenPanel mdl;
        ScreenAction action;

        // Loop over all ScreenPanels
        for (int i = 0; i < screens.size(); i++) {
            mdl = (ScreenPanel) screens.get(i);

            action = mdl.getActionsManager().getAction("genericSettingsShowDialog");
            if (action != null) action.setEnabled(enabled);
        }
    }

    @Override
    public void setVisible(boolean visible) {

        // During display of Settings Dialog, don't allow these actions to participate.
        setSettingsActionsEnabled(!visible);

        // The actions are switched before the super call because, for a modal dialog,
        // setVisible(true) does not return until the dialog is hidden.
        super.setVisible(visible);
    }

    @Override
    public void dispose() {

        // Re-enable the settings actions
        setSettingsActionsEnabled(true);

        // Enabling the actions here as well covers paths that dispose the dialog without first
        // calling setVisible(false).
        super.dispose();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Empty borders are given as top, left, bottom, right in pixels: 10 around the content
        // except at the bottom, 20 above the buttons, and 10 to the left of the pages.
        this.getContentPanel().setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
        this.getIndexPanel().setBackground(Color.white);
        this.getButtonPanel().setBorder(BorderFactory.createEmptyBorder(20,10,10,10));
        this.getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel bp = super.createButtonPanel();

        JButton btOK = (JButton) bp.getButtonByName("OK");
        JButton btCancel = (JButton) bp.getButtonByName("CANCEL");
        JButton btApply = (JButton) bp.getButtonByName("APPLY");

        // Setup the Actions for correct OK, Cancel and Apply handling
        AbstractAction actionOK = new OkAction(this, btOK.getText());
        AbstractAction actionCancel = new CancelAction(this, btCancel.getText());
        AbstractAction actionApply = new ApplyAction(this, btApply.getText());

        btOK.setAction(actionOK);
        btCancel.setAction(actionCancel);
        btApply.setAction(actionApply);

        // The same action objects are registered as the dialog's default and cancel actions, so
        // those paths run the same page checks as the buttons.
        this.setDefaultCancelAction(actionCancel);
        this.setDefaultAction(actionOK);

        return bp;
    }

    @Override
    public java.awt.Dimension getPreferredSize() {
        // Both tables use the same font index; index 2, for example, gives 1300 by 850, and an
        // index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return new Dimension(PREFERRED_WIDTHS[GUIUtil.getFontIndex()], PREFERRED_HEIGHTS[GUIUtil.getFontIndex()]);
    }

    public SettingsPage getContrastPage() {
        return contrastPage;
    }

    public SettingsPage getKeyBindingsPage() {
        return keyBindingsPage;
    }
}
