/*
 * Drives the Dropbox account page of the share wizard as a small state machine over one panel
 * whose center is swapped between alternative views. Each show method records a state code and
 * queues a Runnable on the event thread that rebuilds the view, while connectToDropbox,
 * fetchAccount and updateEspAccount start worker threads running LoginTask, CompleteLoginTask and
 * AccountUpdateTask. The needed order is: lazy initialization builds the components and sets
 * connectStarted, entering the page resets the state to 3, and the next page event with ID 3199
 * then shows the connecting view and fetches the account. The abort button cancels the shared
 * BusyFlag.
 */
package imageviewer.dropbox;

import com.dropbox.core.v2.users.FullAccount;
import com.jidesoft.dialog.PageEvent;

import imageviewer.ImageViewer;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DropboxAccountPanel
    extends DropboxPagePanel
{
    // Current view state; 3 makes the next page event look up the account again
    private int state = 3;
    /**
     * False until markInitialized has built the components, so onPageEntered only resets the state
     * once the widgets exist.
     */
    private boolean connectStarted = false;
    /**
     * Package-visible, so the tasks of this package that receive this panel can reach it;
     * onAbortClicked calls cancel on it.
     */
    BusyFlag authHelper = new BusyFlag();

    /**
     * Package-visible widgets can be reached by the Runnable tasks of this package, as
     * ShowConnectingPanelTask does with connectingPanel; the private ones are only set up in
     * initComponents.
     */
    JButton abortButton;
    private JLabel haveAccountLabel;
    private JLabel incorrectLabel;
    JPanel incorrectPanel;
    JPanel accountInUsePanel;
    private JLabel connectingLabel;
    private JProgressBar connectingProgress;
    JPanel connectingPanel;
    private JLabel displayNameLabel;
    JLabel displayNameValue;
    private JLabel userIdLabel;
    JLabel userIdValue;
    private JLabel dontHaveLabel;
    private JPanel accountDataPanel;
    private JButton linkButton;
    JButton linkNewButton;
    private JLabel inUseLabel;
    JLabel nextExplLabel;
    private JLabel inUseNoneLabel;
    JPanel noAccountPanel;
    private JButton createAccountButton;
    JLabel updatingLabel;
    JProgressBar updatingProgress;
    private JLabel waitingLabel;
    private JProgressBar waitingProgress;
    JPanel waitingPanel;
    // End of variables declaration


    public DropboxAccountPanel(ImageViewer viewer, ShareDialog controller)
    {
        // No components are created here; every widget field stays null until markInitialized runs
        // initComponents.
        super(viewer, controller);
    }


    @Override
    public void markInitialized()
    {
        // The components must exist before connectStarted is set and before the dialog page adds
        // this panel to its layout.
        this.initComponents();

        connectStarted = true;
        // The base class then sets its initialized flag.
        super.markInitialized();
    }


    @Override
    public void pageEventFired(PageEvent evt)
    {
        // Only page event ID 3199 is handled; any other ID is ignored.
        if (evt.getID() == 3199)
        // Control enabled state of the Cancel and navigation buttons
        {
            this.getController().updateNavigationButtons();

            // The state is 3 on first display and after each onPageEntered, so re-entering the
            // page after a link attempt looks the account up again; any other state skips the
            // fetch.
            if (state == 3)
            {
                this.showConnectingPanel();
                // false asks for the plain lookup, while the link and retry buttons go through
                // connectToDropbox with refresh set to true.
                this.fetchAccount(false);
            }
        }
    }


    @Override
    public boolean canGoNext()
    {
        // Same as the base: asking this moves the wizard to the next page and answers true.
        return super.canGoNext();
    }


    @Override
    public void onPageEntered()
    {
        // Before initialization this does nothing, so the state stays at its starting value of 3.
        if (connectStarted)
        {
            showWaitingForAuth();
        }
    }


    /**
     * State 0 keeps later 3199 events from starting another fetch until the page is entered again.
     */
    private void showConnectingPanel()
    {
        state = 0;

        GUIUtil.runOnEventThread(new ShowConnectingPanelTask(this), false);
    }


    /**
     * Each of these view methods sets the state before queuing its task, so a page event that
     * arrives before the task runs already sees the new state; this one records 4.
     */
    final void showIncorrectAccount()
    {
        state = 4;
        GUIUtil.runOnEventThread(new LoggedInViewUpdater(this), false);
    }


    /**
     * Records state 5 and queues a LoggedOutViewUpdater for this panel.
     */
    final void showAccountInUse()
    {
        state = 5;
        GUIUtil.runOnEventThread(new LoggedOutViewUpdater(this), false);
    }


    /**
     * Setting 3 re-arms the account lookup for the next 3199 page event, besides queuing a
     * ShowLoggedInPanelTask.
     */
    final void showWaitingForAuth()
    {
        state = 3;

        GUIUtil.runOnEventThread(new ShowLoggedInPanelTask(this), false);
    }


    /**
     * Records state 2 and queues a ShowLoginFormTask.
     */
    final void showCreateAccountPrompt()
    {
        state = 2;

        GUIUtil.runOnEventThread(new ShowLoginFormTask(this), false);
    }


    /**
     * Records state 1 and queues a ShowDisconnectedPanelTask.
     */
    final void showLinkPrompt()
    {
        state = 1;

        GUIUtil.runOnEventThread(new ShowDisconnectedPanelTask(this), false);
    }


    /**
     * Runs LoginTask on its own thread instead of the event thread that delivered the button
     * click, passing the refresh flag through unchanged.
     */
    private void connectToDropbox(boolean refresh)
    {
        LoginTask task = new LoginTask(this, refresh);
        // fetchAccount uses the same thread name, so the two kinds of worker cannot be told apart
        // by name.
        Thread connectThread = new Thread(task, "ConnectToDropboxThread");
        connectThread.setPriority(Thread.NORM_PRIORITY);
        connectThread.start();
    }


    void fetchAccount(boolean refresh)
    {
        // The previous account is cleared before the lookup starts, so the share options hold null
        // until something stores a new one; the cast gives the null argument the FullAccount type
        // for overload resolution.
        getController().getShareOptions().setDropboxAccount((FullAccount) null);

        CompleteLoginTask task = new CompleteLoginTask(this, refresh);
        Thread connectThread = new Thread(task, "ConnectToDropboxThread");
        connectThread.setPriority(Thread.NORM_PRIORITY);
        connectThread.start();
    }


    /**
     * Runs AccountUpdateTask on a separate worker thread with normal priority.
     */
    final void updateEspAccount()
    {
        AccountUpdateTask updater = new AccountUpdateTask(this);
        Thread updaterThread = new Thread(updater, "UpdateESPUserAccountThread");
        updaterThread.setPriority(Thread.NORM_PRIORITY);
        updaterThread.start();
    }


    final void linkEspAccount()
    {
        // Copies the wizard's Dropbox access token into the client settings' sender account and
        // sets its storage service name to the literal "Dropbox".
        ShareSettings shareOptions = this.getController().getShareOptions().getExportTarget();
        ClientSettings settings = ClientSettings.getInstance();
        settings.getSenderUserAccount().setStorageAccessToken(shareOptions.getAccessToken());
        settings.getSenderUserAccount().setStorageServiceName("Dropbox");

        // Save changes
        try
        {
            // A failed save is only printed: the in-memory sender account keeps the new token and
            // service name and the method returns normally.
            settings.saveUserFile();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // Creates the five alternative views (waiting, account in use, incorrect, connecting, no
        // account) but adds none of them to this panel; the view tasks put one at a time into the
        // center of the BorderLayout set at the end.
        waitingPanel = new JPanel();
        waitingLabel = new JLabel();
        waitingProgress = new JProgressBar();
        abortButton = new JButton();
        accountInUsePanel = new JPanel();
        inUseLabel = new JLabel();
        accountDataPanel = new JPanel();
        displayNameLabel = new JLabel();
        displayNameValue = new JLabel();
        userIdLabel = new JLabel();
        userIdValue = new JLabel();
        linkNewButton = new JButton();
        updatingLabel = new JLabel();
        updatingProgress = new JProgressBar();
        nextExplLabel = new JLabel();
        incorrectPanel = new JPanel();
        incorrectLabel = new JLabel();
        connectingPanel = new JPanel();
        connectingLabel = new JLabel();
        connectingProgress = new JProgressBar();
        noAccountPanel = new JPanel();
        dontHaveLabel = new JLabel();
        createAccountButton = new JButton();
        inUseNoneLabel = new JLabel();
        haveAccountLabel = new JLabel();
        linkButton = new JButton();

        waitingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountWaitingForAuth"));

        waitingProgress.setIndeterminate(true);

        abortButton.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountAbort"));
        // Clicking abort reaches onAbortClicked through AbortListener.
        abortButton.addActionListener(new AbortListener(this));

        GroupLayout waitingPanelLayout = new GroupLayout(waitingPanel);
        waitingPanel.setLayout(waitingPanelLayout);
        // The trailing container gap, preferring 357 pixels and growing without limit, keeps the
        // widgets packed at the left edge.
        waitingPanelLayout.setHorizontalGroup(
            waitingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(waitingPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(waitingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(waitingLabel)
                    .addComponent(waitingProgress, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(abortButton))
                .addContainerGap(357, Short.MAX_VALUE))
            );
        waitingPanelLayout.setVerticalGroup(
            waitingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(waitingPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(waitingLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(waitingProgress, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(abortButton)
                .addContainerGap(-1, Short.MAX_VALUE))
            );

        inUseLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountInUse"));

        accountDataPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountData")));

        displayNameLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountDisplayName"));

        // A dash placeholder until other code fills in the account data through these
        // package-visible labels.
        displayNameValue.setText("-");

        userIdLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountUserId"));

        userIdValue.setText("-");

        linkNewButton.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountLinkNew"));
        // This button alone is wired to a ControllerEventForwarder rather than to a handler of
        // this panel.
        linkNewButton.addActionListener(new ControllerEventForwarder(this));

        GroupLayout accountDataPanelLayout = new GroupLayout(accountDataPanel);
        accountDataPanel.setLayout(accountDataPanelLayout);
        accountDataPanelLayout.setHorizontalGroup(
            accountDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(accountDataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(accountDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(accountDataPanelLayout.createSequentialGroup()
                        .addComponent(displayNameLabel)
                        .addGap(18, 18, 18)
                        .addComponent(displayNameValue))
                    .addGroup(accountDataPanelLayout.createSequentialGroup()
                        .addComponent(userIdLabel)
                        .addGap(18, 18, 18)
                        .addComponent(userIdValue))
                    .addComponent(linkNewButton))
                .addContainerGap(431, Short.MAX_VALUE))
            );
        // Linking sizes gives both captions, and both values, one shared width so the two rows
        // line up in columns.
        accountDataPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{displayNameLabel, userIdLabel});
        accountDataPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{displayNameValue, userIdValue});
        accountDataPanelLayout.setVerticalGroup(
            accountDataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(accountDataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(accountDataPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(displayNameLabel)
                    .addComponent(displayNameValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(accountDataPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userIdLabel)
                    .addComponent(userIdValue))
                .addGap(18, 18, 18)
                .addComponent(linkNewButton)
                .addContainerGap(-1, Short.MAX_VALUE))
            );

        updatingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountUpdatingEspAccount"));
        // The updating label and bar start hidden; GroupLayout by default leaves out invisible
        // components, so they take no room until made visible.
        updatingLabel.setVisible(false);

        updatingProgress.setIndeterminate(true);
        updatingProgress.setVisible(false);

        nextExplLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountNextExpl"));
        nextExplLabel.setToolTipText("");

        GroupLayout accountInUsePanelLayout = new GroupLayout(accountInUsePanel);
        accountInUsePanel.setLayout(accountInUsePanelLayout);
        accountInUsePanelLayout.setHorizontalGroup(
            accountInUsePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(accountInUsePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(accountInUsePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(accountDataPanel, -1, -1, Short.MAX_VALUE)
                    .addGroup(accountInUsePanelLayout.createSequentialGroup()
                        .addGroup(accountInUsePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(inUseLabel)
                            .addComponent(updatingLabel)
                            .addComponent(updatingProgress, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(nextExplLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 355, Short.MAX_VALUE)))
                .addContainerGap())
            );
        accountInUsePanelLayout.setVerticalGroup(
            accountInUsePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(accountInUsePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(inUseLabel)
                .addGap(18, 18, 18)
                .addComponent(accountDataPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(nextExplLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(updatingLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(updatingProgress, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
            );

        incorrectLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountIncorrect"));

        GroupLayout incorrectPanelLayout = new GroupLayout(incorrectPanel);
        incorrectPanel.setLayout(incorrectPanelLayout);
        incorrectPanelLayout.setHorizontalGroup(
            incorrectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(incorrectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(incorrectLabel)
                .addContainerGap(284, Short.MAX_VALUE))
            );
        incorrectPanelLayout.setVerticalGroup(
            incorrectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, incorrectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(incorrectLabel)
                .addContainerGap(133, Short.MAX_VALUE))
            );

        connectingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountConnecting"));

        connectingProgress.setIndeterminate(true);

        GroupLayout connectingPanelLayout = new GroupLayout(connectingPanel);
        connectingPanel.setLayout(connectingPanelLayout);
        connectingPanelLayout.setHorizontalGroup(
            connectingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(connectingPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(connectingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(connectingLabel)
                    .addComponent(connectingProgress, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(357, Short.MAX_VALUE))
            );
        connectingPanelLayout.setVerticalGroup(
            connectingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(connectingPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(connectingLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(connectingProgress, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
            );

        dontHaveLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountDontHaveDropbox"));

        createAccountButton.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountCreateNewDBAccount"));
        createAccountButton.addActionListener(new CreateAccountListener(this));

        inUseNoneLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountInUseNone"));

        haveAccountLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountHaveDropbox"));

        linkButton.setText(ServiceLocator.getResources().getString("share.throughDropbox.dbAccountLink"));
        linkButton.addActionListener(new LinkAccountListener(this));

        GroupLayout noAccountPanelLayout = new GroupLayout(noAccountPanel);
        noAccountPanel.setLayout(noAccountPanelLayout);
        noAccountPanelLayout.setHorizontalGroup(
            noAccountPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(noAccountPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(noAccountPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dontHaveLabel)
                    .addComponent(createAccountButton)
                    .addComponent(inUseNoneLabel)
                    .addComponent(haveAccountLabel)
                    .addComponent(linkButton))
                .addContainerGap(351, Short.MAX_VALUE))
            );
        // Top to bottom the no-account view shows the no-account notice, the link offer with its
        // button, then the create-account offer with its button.
        noAccountPanelLayout.setVerticalGroup(
            noAccountPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, noAccountPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(inUseNoneLabel)
                .addGap(18, 18, 18)
                .addComponent(haveAccountLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(linkButton)
                .addGap(18, 18, 18)
                .addComponent(dontHaveLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(createAccountButton)
                .addContainerGap(-1, Short.MAX_VALUE))
            );

        // Only the layout manager is set here; which view fills the center is decided later by the
        // view tasks.
        this.setLayout(new BorderLayout());
    }// </editor-fold>//GEN-END:initComponents


    final void onLinkClicked(ActionEvent evt)
    {
        // true selects the refresh variant of LoginTask.
        this.connectToDropbox(true);
    }


    final void onAbortClicked(ActionEvent evt)
    {
        // Disable button so that it cannot be clicked anymore
        abortButton.setEnabled(false);

        // cancel runs on the event thread that delivered the click; nothing here waits for the
        // worker thread to stop.
        authHelper.cancel();
    }


    final void openDropboxSite(ActionEvent evt)
    {
        try
        // Load website
        {
            // A malformed URL or a browser failure is printed and swallowed, and the wizard stays
            // as it is.
            ImageViewer.openInBrowser(new URL("https://www.dropbox.com"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    final void onRetryClicked(ActionEvent evt)
    {
        // Retry takes the same path as the link button: a new LoginTask thread with refresh set.
        this.connectToDropbox(true);
    }


}
