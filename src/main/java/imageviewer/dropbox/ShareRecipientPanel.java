/*
 * Wizard page that collects the recipient e-mail, an optional note and the send-password-by-e-mail
 * choice, writing each into the controller's share options, and then starts publishing the share.
 * Each change to the address field runs validateRecipient, which sets the valid or invalid icon,
 * stores the recipient when the address is valid, and enables or disables Next to match. When Next
 * is pressed while editing, canGoNext asks the user to confirm the address, switches to the
 * sending state and starts PublishShareTask on its own thread. The state field decides whether a
 * later Next press publishes or just advances.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.PageEvent;

import imageviewer.ImageViewer;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import elrono.resources.ServiceLocator;
import elrono.util.StringReplacer;

/**
 * A panel which allows you to enter the recipient of the share operation, an optional note,
 * and whether the password should be e-mailed to the recipient. Once the recipient is
 * confirmed, a new cloud share operation is created.
 */
public class ShareRecipientPanel extends DropboxPagePanel {
    
    /**
     * Only STATE_EDITING makes canGoNext confirm and publish. Any other value makes Next simply
     * advance the wizard.
     */
    private int state = STATE_EDITING;
    
    /**
     * STATE_SENDING is set by showPreparing when publishing starts, and STATE_SENT by showSent.
     * showForm returns the page to STATE_EDITING.
     */
    private static final int STATE_EDITING      =0;
    private static final int STATE_SENDING      =1;
    private static final int STATE_SENT         =2;
    
    JLabel creatingLabel;
    JProgressBar creatingProgress;
    /**
     * Shows validIcon or invalidIcon, switched by validateRecipient after every edit.
     */
    private JLabel recipientIcon;
    private JLabel noteLabel;
    private JScrollPane noteScroll;
    /**
     * Its text is stored as typed, without trimming, by setNote.
     */
    JTextArea noteArea;
    private JLabel explanationLabel;
    private JLabel recipientLabel;
    /**
     * Every read of this field trims the text first, so leading or trailing spaces never reach
     * validation, confirmation or the share options.
     */
    JTextField recipientField;
    /**
     * Its selection is copied into the share options by setSendPassword.
     */
    JCheckBox sendPasswordCheck;
    private JLabel passwordExplLabel;
    
    /**
     * Constructor
     * @param viewer The image viewer
     * @param parentDialog The parent share dialog that owns this page panel
     */
    public ShareRecipientPanel(ImageViewer viewer, ShareDialog parentDialog) {
        // No controls are created here. buildUi runs later from markInitialized, so every
        // component field is null until then.
        super(viewer, parentDialog);
    }
    
    // --------------------------------------------------------------------------------
    // dialog handlers

    /** {@inheritDoc} */
    @Override
    public void markInitialized() {
        // Order matters here. The listeners need the components that buildUi creates, and
        // validateRecipient must run after both so that the icon, the stored recipient and the
        // Next state reflect the field's starting text.
        buildUi();
        addListeners();
        validateRecipient();
        super.markInitialized();
    }
    
    /** {@inheritDoc} */
    @Override
    public void pageEventFired(final PageEvent pe) {
        // Only page events whose ID is 3199 are handled; every other ID is ignored.
        if (pe.getID() == 3199) {
            // enable controls
            getController().updateNavigationButtons();
            // Refreshes the navigation buttons first, then puts the caret in the address field so
            // the user can type at once.
            recipientField.requestFocusInWindow();
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean canGoNext() {
        // Every path returns true. While editing, nothing starts unless the user answers Yes. A No
        // leaves the state at editing, so the next press asks again. Outside editing, the page
        // advances itself through the controller.
        if (state == STATE_EDITING) {
            // sanity checks
            if (confirmRecipient()) {
                // The sending state is set before the worker starts. A second Next press during
                // publishing therefore goes straight to the next page instead of publishing twice.
                showPreparing();
                startCreateShare();
            }
            return true;
        } else {
            getController().goToNextPage();
            return true;
        }
    }
    
    // --------------------------------------------------------------------------------
    // private implementation
    
    /**
     * Hooks up listeners to various UI stuff.
     */
    protected void addListeners() {
        // Each keystroke in the address field reruns validateRecipient through
        // RecipientEmailListener.
        recipientField.getDocument().addDocumentListener(new RecipientEmailListener(this));

        noteArea.getDocument().addDocumentListener(new EditorDocumentListener(this));
    }
    
    /**
     * Shows the editable form.
     */
    final void showForm() {
        state = STATE_EDITING;
        GUIUtil.runOnEventThread(new EnableEditingTask(this), false);
    }
    
    /**
     * Shows a "preparing" message.
     */
    private void showPreparing() {
        // The state is set on the calling thread before the UI task is handed to GUIUtil, so
        // canGoNext sees the new value at once. showForm and showSent follow the same order.
        state = STATE_SENDING;
        GUIUtil.runOnEventThread(new DisableEditingTask(this), false);
    }
    
    /**
     * Shows the state after the share operation was created.
     */
    final void showSent() {
        state = STATE_SENT;
        GUIUtil.runOnEventThread(new ResetEditingTask(this), false);
    }
    
    /**
     * Starts a task to create a share operation on the server.
     */
    private void startCreateShare() {
        Runnable createRunnable;
        Thread createThread;
        
        // do the operation
        createRunnable = new PublishShareTask(this);
        // Each call starts a new thread and returns immediately. Nothing here waits for or joins
        // that thread.
        createThread = new Thread(createRunnable, "CreateShareOpThread");
        createThread.setPriority(Thread.NORM_PRIORITY);
        createThread.start();
    }
    
    /**
     * Configures the recipient in the share options.
     */
    protected void setRecipient() {
        // Each call builds a new account object from the trimmed address and replaces the previous
        // one. Because validateRecipient calls this on every valid edit, the last valid text wins.
        CloudAccountInfo rAcct = new CloudAccountInfo(recipientField.getText().trim(), "");
        this.getController().getShareOptions().setRecipientAccount(rAcct);
    }

    /**
     * Configures send password in the share options.
     */
    protected void setSendPassword() {
        // Copies the checkbox state as it is, with no other checks.
        this.getController().getShareOptions().setSendPasswordByEmail(sendPasswordCheck.isSelected());
    }

    /**
     * Configures notes in the share options.
     */
    protected void setNote() {
        // Stores the note exactly as typed, including line breaks and surrounding spaces.
        this.getController().getShareOptions().setNotes(noteArea.getText());
    }

    // --------------------------------------------------------------------------------
    // private implementation
    
    /**
     * Validates the recipient e-mail.
     * @return True if the e-mail is valid
     */
    final boolean validateRecipient() {
        // Trimming first means spaces around an address never make it invalid.
        boolean isValid = StringReplacer.isValidEmail(recipientField.getText().trim());
        if (isValid) {
            recipientIcon.setIcon(validIcon);
            // Only a valid address is written to the share options. An invalid edit leaves the
            // last valid recipient stored and disables Next instead.
            setRecipient();
        } else {
            recipientIcon.setIcon(invalidIcon);
        }
        // After every call, Next is enabled exactly when the current trimmed text passes
        // isValidEmail.
        getController().getNextAction().setEnabled(isValid);
        return isValid;
    }
    
    /**
     * Gets a yes/no confirmation as to the provided e-mail address.
     * 
     * @return True if the user wants to proceed.
     */
    private boolean confirmRecipient() {
        // The confirmation resource is used as a String.format pattern and receives the trimmed
        // address. Only a Yes answer returns true; No, or any other value the dialog returns,
        // cancels publishing.
        return GUIUtil.showWarningDialog(this,
            String.format(ServiceLocator.getResources().getString("share.throughDropbox.publishRecipientEmailConfirm"), // NOI18N
                recipientField.getText().trim()),
            ServiceLocator.getResources().getString("msg.dlg.generic.title"), // NOI18N
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
    
    /**
     * Builds the panel's controls.
     */
    private void buildUi() {
        explanationLabel = new JLabel();
        recipientLabel = new JLabel();
        recipientField = new JTextField();
        recipientIcon = new JLabel();
        creatingLabel = new JLabel();
        creatingProgress = new JProgressBar();
        sendPasswordCheck = new JCheckBox();
        passwordExplLabel = new JLabel();
        noteLabel = new JLabel();
        noteScroll = new JScrollPane();
        noteArea = new JTextArea();

        explanationLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.publishExpl")); // NOI18N

        recipientLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.publishRecipientEmail")); // NOI18N

        // The field starts with sample text. markInitialized validates it straight away, so the
        // icon and Next reflect that text before the user types.
        recipientField.setText("someone@somedomain.com"); // NOI18N

        // Starts with the invalid icon until validateRecipient runs.
        recipientIcon.setIcon(invalidIcon);
        recipientIcon.setText(" "); // NOI18N

        creatingLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.publishCreatingShareOp")); // NOI18N
        // The progress label and indeterminate bar stay hidden while the form is being edited.
        creatingLabel.setVisible(false);

        creatingProgress.setIndeterminate(true);
        creatingProgress.setVisible(false);

        sendPasswordCheck.setText(ServiceLocator.getResources().getString("share.throughDropbox.publishSendPwdByEmail")); // NOI18N
        sendPasswordCheck.addActionListener(new EditorActionListener(this));

        // One point smaller than the default font and mid-grey (102, 102, 102), so it reads as
        // secondary text below the checkbox.
        passwordExplLabel.setFont(passwordExplLabel.getFont().deriveFont(passwordExplLabel.getFont().getSize()-1f));
        passwordExplLabel.setForeground(new Color(102, 102, 102));
        passwordExplLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.publishSendPwdByEmailExpl")); // NOI18N

        noteLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.publishNoteForRecipient")); // NOI18N

        // Twenty columns by five rows set the note area's preferred size. The vertical layout
        // holds noteScroll at exactly its preferred height.
        noteArea.setColumns(20);
        noteArea.setRows(5);
        noteScroll.setViewportView(noteArea);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the note scroll and the explanation label stretch with the page, with the
        // explanation label preferring 630 pixels. The address field is fixed at 350 pixels with
        // the icon to its right. The password explanation is indented 31 pixels from the left
        // edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(noteScroll))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(explanationLabel, GroupLayout.DEFAULT_SIZE, 630, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(sendPasswordCheck)
                                        .addComponent(recipientLabel)
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(recipientField, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addComponent(recipientIcon))
                                        .addComponent(creatingLabel)
                                        .addComponent(creatingProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGap(0, 0, Short.MAX_VALUE))))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addGap(31, 31, 31)
                            .addComponent(passwordExplLabel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(noteLabel)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        // Vertically, sections are separated by 18-pixel gaps. The gap above the progress label
        // can grow without limit, so any extra height pushes the label and bar to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(explanationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(recipientLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(recipientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(recipientIcon))
                    .addGap(18, 18, 18)
                    .addComponent(sendPasswordCheck)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(passwordExplLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(noteLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(noteScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, Short.MAX_VALUE)
                    .addComponent(creatingLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(creatingProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
    }
    

    /**
     * Called by the button listener.
     * @param e The event
     */
    final void onSendPasswordChanged(final ActionEvent e) {
        // Writes the checkbox choice into the share options as soon as it changes, so they hold
        // the current value before Next is pressed.
        this.setSendPassword();
    }

}
