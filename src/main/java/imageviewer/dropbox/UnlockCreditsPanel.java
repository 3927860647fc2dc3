/*
 * Wizard page that lets the sender choose how a published share is unlocked: spend existing
 * credits, buy new ones in a browser, or leave it to the recipient. The page uses a BorderLayout
 * whose centre is swapped between checkingPanel and creditsPanel by the UI task runnables. Each
 * show method sets state and then hands its UI task to GUIUtil. Entering the page starts
 * VerifyCreditsTask on a new thread, which ends in showCredits. Next then starts LaunchPaymentTask
 * or AssociateCreditsTask, whose success paths call showPaymentDone or showAssociated to advance,
 * or it advances at once.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.swing.JideButton;

import imageviewer.ImageViewer;
import imageviewer.storage.SharingClient;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;

import elrono.resources.ServiceLocator;

/**
 * A panel which allows you to select how a published share operation is unlocked.
 * The options are: use existing credits; buy new credits; or let the recipient unlock it.
 */
public class UnlockCreditsPanel extends DropboxPagePanel {
    
    /**
     * Written by the show methods, some of which are called from worker threads. canGoNext
     * compares it only with STATE_CREDITS_LOADED, so any other value makes Next simply advance.
     */
    private int state = STATE_INITIALIZING;
    
    /**
     * STATE_ASSOCIATING and STATE_LAUNCHING_BROWSER are set while a worker is running. A Next
     * press in either state falls through to goToNextPage.
     */
    private static final int STATE_INITIALIZING     =0;
    private static final int STATE_CHECKING         =1;
    private static final int STATE_CREDITS_LOADED   =2;
    private static final int STATE_ASSOCIATING      =3;
    private static final int STATE_LAUNCHING_BROWSER=4;
    private static final int STATE_PAYMENT_DONE     =5;
    private static final int STATE_ASSOCIATED       =6;
    
    private boolean initialized2 = false;

    // checking panel
    private JLabel checkingLabel;
    private JProgressBar checkingProgress;
    /**
     * Holds the checking label and bar. ShowCheckingUiTask places it at this panel's centre.
     */
    JPanel checkingPanel;
    
    // credits panel
    private JLabel howToLabel;
    /**
     * Holds the radios, the credit count and the progress widgets. ShowCreditsUiTask,
     * AssociatingUiTask and LaunchingBrowserUiTask each place it at the centre.
     */
    JPanel creditsPanel;
    private JLabel existingCreditsPostLabel;
    private JLabel existingCreditsPreLabel;
    JLabel creditCountLabel;
    /**
     * Makes the three radios mutually exclusive. ShowCreditsUiTask clears it, so no choice is
     * preselected each time the credits view appears.
     */
    ButtonGroup buttonGroup;
    JRadioButton buyCreditsRadio;
    /**
     * Hint that stays hidden until one of the radio listeners fires.
     */
    JLabel nextStepLabel;
    private JLabel canBuyExplLabel;
    JideButton pricingButton;
    JRadioButton recipientRadio;
    /**
     * Shared by both worker paths. Its text is set to the associating or the launching-browser
     * message before it is made visible.
     */
    JLabel associatingLabel;
    JProgressBar associatingProgress;
    JRadioButton useCreditsRadio;
    
    /**
     * Constructor
     * @param viewer The image viewer
     * @param parentDialog The parent share dialog that owns this page panel
     */
    public UnlockCreditsPanel(ImageViewer viewer, ShareDialog parentDialog) {
        // No controls are built here. buildUi runs from markInitialized, so component fields are
        // null until then.
        super(viewer, parentDialog);
    }
    
    // --------------------------------------------------------------------------------
    // dialog handlers

    /** {@inheritDoc} */
    @Override
    public void markInitialized() {
        // buildUi reads the sender account's can-buy flag, so the share options must already hold
        // a sender account when this runs.
        buildUi();
        initialized2 = true;
        super.markInitialized();
    }
    
    /** {@inheritDoc} */
    @Override
    public void pageEventFired(final PageEvent pe) {
        // Only page events with ID 3199 start the credit check; other IDs are ignored.
        if (pe.getID() == 3199) {
            // disable UI
            getController().updateNavigationButtons();
            // Cancel and Finish are disabled after updateNavigationButtons runs, so they stay off
            // during the check whatever that call set for them.
            getController().getCancelAction().setEnabled(false);
            getController().getFinishAction().setEnabled(false);
            
            // verify available credits
            showChecking();
            // Called after showChecking, so the checking view is requested before the worker can
            // request the credits view.
            verifyCredits();
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean canGoNext() {
        // Finish is enabled on every Next press. AssociatingUiTask and LaunchingBrowserUiTask turn
        // it off again on the two worker paths.
        getController().setFinishEnabled(true);
        // For example, with credits loaded and the recipient radio selected, neither branch
        // matches and the wizard advances at once. The same happens before credits are loaded or
        // when no radio is selected.
        if (state == STATE_CREDITS_LOADED) {
            if (buyCreditsRadio.isSelected()) {
                // open browser
                showLaunchingBrowser();
                launchPayment();
                
                // This path does not call goToNextPage. PaymentDoneUiTask advances after
                // LaunchPaymentTask has opened the browser.
                return true;
            } else if (useCreditsRadio.isSelected()) {
                // associate
                showAssociating();
                associateCredits();
                
                // On success AssociatedUiTask advances the wizard. On failure AssociateCreditsTask
                // returns the page to the credits view.
                return true;
            }
        }
        
        // just advance
        controller.goToNextPage();        
        return true;
    }
    
    // --------------------------------------------------------------------------------
    // private implementation
    
    /**
     * Builds the panel's controls.
     */
    private void buildUi() {
        // Creates both subpanels but adds neither to this panel. ShowCheckingUiTask inserts the
        // checking panel when the page is entered.
        buttonGroup = new ButtonGroup();
        checkingPanel = new JPanel();
        checkingLabel = new JLabel();
        checkingProgress = new JProgressBar();
        creditsPanel = new JPanel();
        canBuyExplLabel = new JLabel();
        existingCreditsPreLabel = new JLabel();
        creditCountLabel = new JLabel();
        existingCreditsPostLabel = new JLabel();
        howToLabel = new JLabel();
        useCreditsRadio = new JRadioButton();
        buyCreditsRadio = new JRadioButton();
        recipientRadio = new JRadioButton();
        pricingButton = new JideButton();
        nextStepLabel = new JLabel();
        associatingLabel = new JLabel();
        associatingProgress = new JProgressBar();

        checkingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockCheckAvailCredits")); // NOI18N

        checkingProgress.setIndeterminate(true);

        GroupLayout checkingPanelLayout = new GroupLayout(checkingPanel);
        checkingPanel.setLayout(checkingPanelLayout);
        checkingPanelLayout.setHorizontalGroup(
            checkingPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(checkingPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(checkingPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(checkingLabel)
                        .addComponent(checkingProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(547, Short.MAX_VALUE))
        );
        checkingPanelLayout.setVerticalGroup(
            checkingPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(checkingPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(checkingLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(checkingProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        canBuyExplLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockCanBuyExpl")); // NOI18N
        // Switches the explanation to the cannot-buy message when the sender account may not buy
        // credits.
        if (!getController().getShareOptions().getSenderAccount().getCanBuyCredits()) {
            canBuyExplLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockCannotBuyExpl")); // NOI18N
        }

        existingCreditsPreLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockExistingCreditsPre")); // NOI18N

        // Adds BOLD to the existing font style bits. "0" is a placeholder until ShowCreditsUiTask
        // writes the real count.
        creditCountLabel.setFont(creditCountLabel.getFont().deriveFont(creditCountLabel.getFont().getStyle() | Font.BOLD));
        creditCountLabel.setText("0"); // NOI18N

        existingCreditsPostLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockExistingCreditsPost")); // NOI18N

        howToLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockHowToProceed")); // NOI18N

        buttonGroup.add(useCreditsRadio);
        useCreditsRadio.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockUseExistingCredits")); // NOI18N
        useCreditsRadio.addActionListener(new UseCreditsListener(this));

        buttonGroup.add(buyCreditsRadio);
        buyCreditsRadio.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockBuyNewCredits")); // NOI18N
        buyCreditsRadio.addActionListener(new BuyCreditsListener(this));
        // The buy radio and the pricing link are hidden when buying is not allowed.
        // ShowCreditsUiTask applies the same rule again each time the credits view is shown.
        buyCreditsRadio.setVisible(getController().getShareOptions().getSenderAccount().getCanBuyCredits());

        buttonGroup.add(recipientRadio);
        recipientRadio.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockRecipientWillUnlock")); // NOI18N
        recipientRadio.addActionListener(new RecipientCheckListener(this));

        pricingButton.setForeground(new Color(0, 153, 204));
        pricingButton.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockPricing")); // NOI18N
        // Sets the JIDE button style value 3 for the pricing link.
        pricingButton.setButtonStyle(3);
        pricingButton.addActionListener(new PricingLinkListener(this));
        pricingButton.setVisible(getController().getShareOptions().getSenderAccount().getCanBuyCredits());

        nextStepLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockNextExpl")); // NOI18N
        nextStepLabel.setVisible(false);

        // This is only the starting text. LaunchingBrowserUiTask replaces it, and
        // AssociatingUiTask writes it again, so the label names whichever worker is running.
        associatingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.unlockAssociatingCredit")); // NOI18N
        associatingLabel.setVisible(false);

        // Indeterminate and hidden until a worker path makes it visible.
        associatingProgress.setIndeterminate(true);
        associatingProgress.setVisible(false);

        GroupLayout creditsPanelLayout = new GroupLayout(creditsPanel);
        creditsPanel.setLayout(creditsPanelLayout);
        // All rows share one left edge. The explanation label prefers 780 pixels and stretches,
        // the count sits between its pre and post labels with unrelated-size gaps, and the pricing
        // link sits 50 pixels to the right of the buy radio.
        creditsPanelLayout.setHorizontalGroup(
            creditsPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(creditsPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(creditsPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(canBuyExplLabel, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                        .addGroup(creditsPanelLayout.createSequentialGroup()
                            .addGroup(creditsPanelLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(recipientRadio)
                                .addComponent(nextStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(creditsPanelLayout.createSequentialGroup()
                                    .addComponent(existingCreditsPreLabel)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(creditCountLabel)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(existingCreditsPostLabel)
                                )
                                .addComponent(howToLabel)
                                .addComponent(useCreditsRadio)
                                .addComponent(associatingLabel)
                                .addComponent(associatingProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(creditsPanelLayout.createSequentialGroup()
                                    .addComponent(buyCreditsRadio)
                                    .addGap(50, 50, 50)
                                    .addComponent(pricingButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        // Rows stack from the top with 18-pixel gaps between sections. The buy radio and pricing
        // link are aligned on their trailing edge, and the bottom gap starts at 95 pixels and can
        // grow.
        creditsPanelLayout.setVerticalGroup(
            creditsPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(creditsPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(canBuyExplLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addGroup(creditsPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(existingCreditsPreLabel)
                        .addComponent(creditCountLabel)
                        .addComponent(existingCreditsPostLabel))
                    .addGap(18, 18, 18)
                    .addComponent(howToLabel)
                    .addGap(18, 18, 18)
                    .addComponent(useCreditsRadio)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(creditsPanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(buyCreditsRadio)
                        .addComponent(pricingButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(recipientRadio)
                    .addGap(18, 18, 18)
                    .addComponent(nextStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(associatingLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(associatingProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(95, Short.MAX_VALUE))
        );

        // The UI tasks depend on this BorderLayout when they call removeAll and add a subpanel at
        // CENTER.
        setLayout(new BorderLayout());
    }
    
    /**
     * Starts a task to verify any existing credits.
     */
    private void verifyCredits() {
        Runnable verifyRunnable;
        Thread verifyThread;

        // Each call starts a new thread and returns immediately. The worker reports back through
        // showCredits on every outcome.
        verifyRunnable = new VerifyCreditsTask(this);
        verifyThread = new Thread(verifyRunnable, "CheckingAvailCreditsThread");
        verifyThread.setPriority(Thread.NORM_PRIORITY);
        verifyThread.start();
    }
    
    /**
     * Starts a task to associate existing credits with the share operation.
     */
    private void associateCredits() {
        Runnable associateRunnable;
        Thread associateThread;

        // Runs on its own thread. The worker reports back through showAssociated or showCredits.
        associateRunnable = new AssociateCreditsTask(this);
        associateThread = new Thread(associateRunnable, "CheckingAvailCreditsThread");
        associateThread.setPriority(Thread.NORM_PRIORITY);
        associateThread.start();
    }

    /**
     * Starts a task that launches the browser to open a payment page.
     */
    private void launchPayment() {
        Runnable launchPaymentRunnable;
        Thread launchPaymentThread;

        // Runs on its own thread. The worker calls showPaymentDone only if opening the browser
        // succeeded.
        launchPaymentRunnable = new LaunchPaymentTask(this);
        launchPaymentThread = new Thread(launchPaymentRunnable, "LaunchPaymentUIThread");
        launchPaymentThread.setPriority(Thread.NORM_PRIORITY);
        launchPaymentThread.start();
        
    }

    /**
     * Shows the "checking for existing credits" panel.
     */
    private void showChecking() {
        // The state is set on the calling thread before the UI task is handed to GUIUtil, so
        // canGoNext sees the new value even if the panel swap is still pending.
        state = STATE_CHECKING;
        GUIUtil.runOnEventThread(new ShowCheckingUiTask(this), false);
    }
    
    /**
     * Shows the "credits" panel.
     */
    final void showCredits() {
        // Called by VerifyCreditsTask on every outcome and by AssociateCreditsTask on failure.
        // This is the only state in which Next acts on the selected radio.
        state = STATE_CREDITS_LOADED;
        GUIUtil.runOnEventThread(new ShowCreditsUiTask(this), false);
    }
    
    /**
     * Shows a "working" message in the associating state.
     */
    private void showAssociating() {
        state = STATE_ASSOCIATING;
        GUIUtil.runOnEventThread(new AssociatingUiTask(this), false);
    }
    
    /**
     * Shows a "launching browser" message in the associating state.
     */
    private void showLaunchingBrowser() {
        state = STATE_LAUNCHING_BROWSER;
        GUIUtil.runOnEventThread(new LaunchingBrowserUiTask(this), false);
    }
    
    /**
     * Hides the progress message and advances to the next page after the payment page was launched.
     */
    final void showPaymentDone() {
        // Called by LaunchPaymentTask after its two-second pause.
        state = STATE_PAYMENT_DONE;
        GUIUtil.runOnEventThread(new PaymentDoneUiTask(this), false);
    }
    
    /**
     * Hides the progress message and advances to the next page after credits were associated.
     */
    final void showAssociated() {
        // Called by AssociateCreditsTask only after a success response.
        state = STATE_ASSOCIATED;

        // go to next page
        GUIUtil.runOnEventThread(new AssociatedUiTask(this), false);
    }

    /**
     * Called by the button listener.
     * @param e The event
     */
    final void onBuyCreditsSelected(final ActionEvent e) {
        // All three radio handlers do the same thing. The choice itself is read from the radios in
        // canGoNext, not stored here.
        getController().getNextAction().setEnabled(true);
        nextStepLabel.setVisible(true);
    }

    /**
     * Called by the button listener.
     * @param e The event
     */
    final void onRecipientSelected(final ActionEvent e) {
        getController().getNextAction().setEnabled(true);
        nextStepLabel.setVisible(true);
    }

    /**
     * Called by the button listener.
     * @param e The event
     */
    final void onUseCreditsSelected(final ActionEvent e) {
        getController().getNextAction().setEnabled(true);
        nextStepLabel.setVisible(true);
    }

    /**
     * Called by the button listener.
     * @param e The event
     */
    final void openPricingPage(final ActionEvent e) {
        // Any failure while building the URL or opening the browser is only printed; the user sees
        // no message.
        try {
            ImageViewer.openInBrowser(new URL(SharingClient.getPricingUrl()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
