/*
 * Builds a modal multi-page wizard for sharing the displayed study through Dropbox: six
 * DropboxDialogPage steps in a fixed order, of which only the first is enabled at start. The
 * constructor fills a ShareOp with a fresh ShareSettings export target, the sender account from
 * ClientSettings, a generated id and the study's details, and exposes it through getShareOptions.
 * The setXEnabled methods queue small tasks on the event thread that change a page's enabled flag
 * and then call updateNavigationButtons. The Previous, Next, Finish, Cancel and Help buttons are
 * bound to action classes that hand control to the current page or back to this dialog.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.DemoLicense;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.ShareOp;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

import elrono.model.Study;
import elrono.resources.ServiceLocator;
import elrono.util.StringReplacer;

public class ShareDialog extends MultiplePageDialog {
    /**
     * Preferred dialog size for each font index, read in getPreferredSize; index 2 gives 1300 by
     * 850. Both arrays hold five entries, so the font index must stay within 0 to 4.
     */
    public static final int[] widths = new int[]{1000, 1000, 1300, 1600, 1900};
    public static final int[] heights = new int[]{680, 680, 850, 950, 1050};
    private ImageViewer viewer = null;
    private StudyDisplayPanel display = null;
    private ShareOp shareOptions = null;
    private Action previousAction;
    private Action nextAction;
    private Action finishAction;
    private Action cancelAction;
    private Action helpAction;
    private JButton helpButton;
    private JButton prevButton;
    private JButton nextButton;
    private JButton finishButton;
    private JButton cancelButton;
    /**
     * Created in createBannerPanel and read by HelpAction, which checks it for null first.
     */
    HowItWorksPanel bannerPanel;
    /**
     * The page order the navigation methods walk; it is set once in initPages.
     */
    private PageList pages;
    DropboxDialogPage espAccountPage;
    DropboxDialogPage dbAccountPage;
    DropboxDialogPage uploadPage;
    DropboxDialogPage unlockPage;
    DropboxDialogPage publishPage;
    DropboxDialogPage finishPage;

    /**
     * The dialog is modal, and its owner frame comes from the display panel's primary viewer.
     * Study fields are copied only when the display returns a study; otherwise they are left as a
     * new ShareOp has them.
     */
    public ShareDialog(ImageViewer imageViewer, StudyDisplayPanel studyDisplayPanel) {
        super(studyDisplayPanel.getViewer().getPrimaryViewer().getOwnerFrame(), true);
        viewer = imageViewer;
        display = studyDisplayPanel;

        Study study = display.getHangingProtocol();
        shareOptions = new ShareOp();

        ShareSettings exportTarget = new ShareSettings();
        shareOptions.setExportTarget(exportTarget);
        CloudAccountInfo senderAccountInfo = new CloudAccountInfo();
        senderAccountInfo.setUserEmail(ClientSettings.getInstance().getSenderUserAccount().getUserEmail());
        senderAccountInfo.setUserPassword(ClientSettings.getInstance().getSenderUserAccount().getUserPassword());
        shareOptions.setSenderAccount(senderAccountInfo);

        // Built for each dialog from the license serial key, a hyphen and a generated id.
        shareOptions.setShareOpId(DemoLicense.getSerialKey() + "-" + StringReplacer.generateId());

        if (study != null) {
            shareOptions.setStudyDescr(study.getDisplayName());
            shareOptions.setStudyDate(study.getStartTime());
            shareOptions.setStudyTime(study.getEndTime());
            shareOptions.setModsInStudy(study.joinKeywords());
            shareOptions.setPatientName(study.getPatientName());
        }

        initPages();

        // Runs after initPages, which set DISPOSE_ON_CLOSE, so this later value wins: the window's
        // close box does nothing, and the dialog must be closed through its buttons, such as
        // Finish, which disposes it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(getOwner());
    }

    public Action getNextAction() {
        return nextAction;
    }

    public Action getFinishAction() {
        return finishAction;
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    public ShareOp getShareOptions() {
        return shareOptions;
    }

    public StudyDisplayPanel getDisplay() {
        return display;
    }

    public ScreenPanel getViewerSettings() {
        return display.getViewer().getPrimaryViewer();
    }

    /**
     * Creates the six pages, each with a long and short title from the resources, an icon and its
     * panel, and enables only the ESP account page. It installs them in the order ESP account,
     * Dropbox account, upload, publish, unlock, finish, the order that navigation follows.
     */
    private void initPages() {
        setTitle(ServiceLocator.getResources().getString("share.throughDropbox.title"));
        setStyle(3);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        SVGIcon svgIcon;

        svgIcon = GUIUtil.loadSvgIcon("ESP.svg");
        svgIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
        String title = ServiceLocator.getResources().getString("share.throughDropbox.espAccountTitleLong");
        String shortTitle = ServiceLocator.getResources().getString("share.throughDropbox.espAccountTitleShort");
        espAccountPage = new DropboxDialogPage(this, shortTitle, title, svgIcon, new EspAccountPanel(viewer, this));

        svgIcon = GUIUtil.loadSvgIcon("ShareDropbox.svg");
        title = ServiceLocator.getResources().getString("share.throughDropbox.dbAccountTitleLong");
        shortTitle = ServiceLocator.getResources().getString("share.throughDropbox.dbAccountTitleShort");
        dbAccountPage = new DropboxDialogPage(this, shortTitle, title, svgIcon, new DropboxAccountPanel(viewer, this));

        svgIcon = GUIUtil.loadSvgIcon("ShareUpload.svg");
        title = ServiceLocator.getResources().getString("share.throughDropbox.uploadFilesTitleLong");
        shortTitle = ServiceLocator.getResources().getString("share.throughDropbox.uploadFilesTitleShort");
        uploadPage = new DropboxDialogPage(this, shortTitle, title, svgIcon, new DropboxUploadPanel(viewer, this));

        svgIcon = GUIUtil.loadSvgIcon("SharePublish.svg");
        title = ServiceLocator.getResources().getString("share.throughDropbox.publishTitleLong");
        shortTitle = ServiceLocator.getResources().getString("share.throughDropbox.publishTitleShort");
        publishPage = new DropboxDialogPage(this, shortTitle, title, svgIcon, new ShareRecipientPanel(viewer, this));

        svgIcon = GUIUtil.loadSvgIcon("SharePayment.svg");
        title = ServiceLocator.getResources().getString("share.throughDropbox.unlockTitleLong");
        shortTitle = ServiceLocator.getResources().getString("share.throughDropbox.unlockTitleShort");
        unlockPage = new DropboxDialogPage(this, shortTitle, title, svgIcon, new UnlockCreditsPanel(viewer, this));

        svgIcon = GUIUtil.loadSvgIcon("ShareFinish.svg");
        title = ServiceLocator.getResources().getString("share.throughDropbox.finishTitleLong");
        shortTitle = ServiceLocator.getResources().getString("share.throughDropbox.finishTitleShort");
        finishPage = new DropboxDialogPage(this, shortTitle, title, svgIcon, new DropboxSharePanel(viewer, this));

        dbAccountPage.setPageEnabled(false);
        uploadPage.setPageEnabled(false);
        publishPage.setPageEnabled(false);
        unlockPage.setPageEnabled(false);
        finishPage.setPageEnabled(false);

        pages = new PageList();
        pages.append(espAccountPage);
        pages.append(dbAccountPage);
        pages.append(uploadPage);
        pages.append(publishPage);
        pages.append(unlockPage);
        pages.append(finishPage);
        setPageList(pages);

        pack();
    }

    /**
     * Moves only to the page directly after the current one, and only if that page is enabled; a
     * disabled neighbour blocks the move rather than being skipped. Example: on the upload page
     * with publish disabled, nothing happens even if unlock is enabled. Nothing happens either on
     * the last page.
     */
    public void goToNextPage() {
        AbstractDialogPage page = getCurrentPage();
        for (int i = 0; i < pages.getPageCount(); i++)
            if (pages.getPage(i).equals(page)) {
                if (i < pages.getPageCount() - 1) {
                    AbstractDialogPage p = pages.getPage(i + 1);
                    if (p.isPageEnabled()) {
                        setCurrentPage(p);
                        break;
                    }
                }
            }
    }

    /**
     * Mirror of goToNextPage: it moves only to the page directly before the current one when that
     * page is enabled, and does nothing on the first page.
     */
    public void goToPreviousPage() {
        AbstractDialogPage page = getCurrentPage();
        for (int i = 0; i < pages.getPageCount(); i++)
            if (pages.getPage(i).equals(page)) {
                if (i > 0) {
                    AbstractDialogPage p = pages.getPage(i - 1);
                    if (p.isPageEnabled()) {
                        setCurrentPage(p);
                        break;
                    }
                }
            }
    }

    /**
     * Enables Previous and Next from the enabled state of the pages directly before and after the
     * current one; Finish is left alone. It uses previousAction and nextAction, so it must not run
     * before createButtonPanel has created them. If the current page is not in the list, both
     * actions are disabled.
     */
    public void updateNavigationButtons() {
        AbstractDialogPage page = getCurrentPage();
        AbstractDialogPage previousPage = null;
        AbstractDialogPage nextPage = null;
        for (int i = 0; i < pages.getPageCount(); i++)
            if (pages.getPage(i).equals(page)) {
                if (i > 0)
                    previousPage = pages.getPage(i - 1);
                if (i < pages.getPageCount() - 1)
                    nextPage = pages.getPage(i + 1);
                break;
            }
        if (previousPage != null && previousPage.isPageEnabled())
            previousAction.setEnabled(true);
        else
            previousAction.setEnabled(false);
        if (nextPage != null && nextPage.isPageEnabled())
            nextAction.setEnabled(true);
        else
            nextAction.setEnabled(false);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        getIndexPanel().setBackground(Color.white);
        getButtonPanel().setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    }

    @Override
    public JComponent createBannerPanel() {
        bannerPanel = new HowItWorksPanel();
        return bannerPanel;
    }

    /**
     * Builds the Help, Previous, Next, Finish and Cancel buttons and binds each to its action.
     * Previous and Finish start disabled and Next enabled. Next is registered as the default
     * action and the cancel action as the default cancel action.
     */
    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setSizeConstraint(1);

        helpButton = new JButton();
        buttonPanel.addButton(helpButton, "HELP");
        SVGIcon svgIcon = GUIUtil.loadSvgIcon("ShareHowItWorks.svg");
        svgIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        helpAction = new HelpAction(this, ServiceLocator.getResources().getString("frame.generic.howItWorks"), svgIcon);
        helpAction.setEnabled(true);
        helpButton.setAction(helpAction);

        prevButton = new JButton();
        buttonPanel.addButton(prevButton, "ALTERNATIVE");
        previousAction = new PreviousPageAction(this, ServiceLocator.getResources().getString("frame.generic.previousCaption"));
        previousAction.setEnabled(false);
        prevButton.setAction(previousAction);

        nextButton = new JButton();
        buttonPanel.addButton(nextButton, "ALTERNATIVE");
        nextAction = new NextPageAction(this, ServiceLocator.getResources().getString("frame.generic.nextCaption"));
        nextButton.setAction(nextAction);

        finishButton = new JButton();
        buttonPanel.addButton(finishButton, "AFFIRMATIVE");
        finishAction = new FinishAction(this, ServiceLocator.getResources().getString("frame.generic.finishCaption"));
        finishAction.setEnabled(false);
        finishButton.setAction(finishAction);

        cancelButton = new JButton();
        buttonPanel.addButton(cancelButton, "CANCEL");
        cancelAction = new CancelShareAction(this, ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        cancelButton.setAction(cancelAction);

        setDefaultCancelAction(cancelAction);
        setDefaultAction(nextAction);
        return buttonPanel;
    }

    /**
     * Returns a fixed size chosen by the font index instead of the packed layout size.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(widths[GUIUtil.getFontIndex()], heights[GUIUtil.getFontIndex()]);
    }

    /**
     * Like the other setXEnabled methods, this queues a task through GUIUtil.runOnEventThread
     * instead of changing the page directly.
     */
    public void setAccountEnabled(boolean enabled) {
        GUIUtil.runOnEventThread(new EnableEspAccountPageTask(this, enabled), false);
    }

    public void refreshPages() { GUIUtil.runOnEventThread(new RefreshPageTask(this), false); }
    /**
     * Queues EnableDbAccountPageTask; setEncryptionEnabled below queues EnableUploadPageTask.
     */
    public void setUploadEnabled(boolean enabled) {
        GUIUtil.runOnEventThread(new EnableDbAccountPageTask(this, enabled), false);
    }

    public void setEncryptionEnabled(boolean enabled) {
        GUIUtil.runOnEventThread(new EnableUploadPageTask(this, enabled), false);
    }

    public void setUnlockEnabled(boolean enabled) {
        GUIUtil.runOnEventThread(new EnableUnlockPageTask(this, enabled), false);
    }

    public void setPublishEnabled(boolean enabled) {
        GUIUtil.runOnEventThread(new EnablePublishPageTask(this, enabled), false);
    }

    public void setFinishEnabled(boolean enabled) {
        GUIUtil.runOnEventThread(new EnableFinishPageTask(this, enabled), false);
    }

    /**
     * Unlike the setXEnabled methods, the visibility setters change the buttons directly on the
     * calling thread, and they need createButtonPanel to have run first.
     */
    public void setBackVisible(boolean visible) {
        prevButton.setVisible(visible);
    }

    public void setNextVisible(boolean visible) {
        nextButton.setVisible(visible);
    }

    public void setFinishVisible(boolean visible) {
        finishButton.setVisible(visible);
    }

    /**
     * The Finish button closes the dialog (FinishAction disposes it), so it stands as the Close
     * button once the share is done.
     */
    public void setCloseVisible(boolean visible) {
        finishButton.setVisible(visible);
    }

    public void setHelpVisible(boolean visible) {
        helpButton.setVisible(visible);
    }
}
