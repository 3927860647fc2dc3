/*
 * Wizard page that takes a sharing password and an anonymize choice, then exports the displayed
 * study as DICOM through a FileExporter that hands it to a DropboxClient on a background thread. A
 * three-value state drives navigation: canGoNext starts the upload from READY, refuses while
 * UPLOADING and passes on to the controller from DONE. The small listener and task classes in this
 * package each keep a reference to the panel and reach its package-private fields and methods
 * directly. Each show*State method sets the state on the calling thread and queues the matching
 * widget changes for the event thread. The exporter reports progress through an
 * UploadProgressListener, and its final "Global" report leads either to DONE or back to READY.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.PageEvent;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.export.AnonymPrefsDialog;
import imageviewer.export.FileExporter;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.security.NoSuchAlgorithmException;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import elrono.dicom2.ExportContext;
import elrono.resources.ServiceLocator;
import elrono.util.StringReplacer;
import elrono.util.StringUtil;
import elrono.model.Study;
import elrono.io.Crypto;
import imageviewer.hanging.CryptoKeys;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.SharingClient;
import imageviewer.jobs.ScreenPanel;

public class DropboxUploadPanel extends DropboxPagePanel {
    
    // === constants ==========================================================
    private int state = STATE_READY;
    /**
     * Page states: READY accepts password edits and starts an upload on Next, UPLOADING refuses
     * Next, and DONE hands Next to the controller. The state field is only written by
     * showReadyState, showUploadingState and showDoneState.
     */
    private static final int STATE_READY = 0, STATE_UPLOADING = 1, STATE_DONE = 2;
    
    // === instances ==========================================================
    FileExporter uploader = null;
    
    // === gui components =====================================================
    JButton abortButton;
    /**
     * Package-private so the listener and state-task classes can read and change these widgets
     * directly, without accessors on the panel.
     */
    JButton prefsButton;
    JCheckBox anonymizeCheckBox;
    private JLabel anonymizeLabel;
    private Box.Filler filler1;
    JLabel nextLabel;
    private JLabel confirmStatusIcon;
    private JLabel passwordStatusIcon;
    JPasswordField confirmPasswordField;
    private JLabel filler2;
    /**
     * Read as a char array on every check; at Next time its text becomes the encryption password
     * in configureExport.
     */
    JPasswordField passwordField;
    private JLabel confirmLabel;
    private JLabel passwordLabel;
    private JLabel label1;
    JLabel statusLabel;
    JProgressBar progressBar;
    
    // === init ===============================================================
    public DropboxUploadPanel(ImageViewer viewer, ShareDialog controller) {
        super(viewer, controller);
    }
    
    // === gui listeners ======================================================
    
    /**
     * Initialiseer de gui.
     */
    @Override
    public void markInitialized() {
        // The widgets must exist before the document listeners are attached and before the queued
        // ready-state task touches them, so initComponents has to run first.
        initComponents();
        
        addValidationListeners();
        // Starts the page in READY, which queues the button setup and an initial password check.
        showReadyState();
        
        super.markInitialized();
    }
    
    /**
     * Respond to navigation events.
     */
    @Override
    public void pageEventFired(PageEvent event) {
        // Only page events with this ID refresh the wizard buttons; in READY the password check
        // then runs again, so Next matches the current field contents, and the password field
        // takes the focus.
        if (event.getID() == 3199) {
            getController().updateNavigationButtons();
            if (state == STATE_READY) {
                validatePasswords();
                passwordField.requestFocusInWindow();
            }
        }
    }
    
    /**
     * Can navigate to next page ?
     *
     * @return <b>true</b> if the page handled the navigation
     */
    @Override
    public boolean canGoNext() {
        // In READY, Next builds the encryption settings, switches to UPLOADING and starts the
        // background export, and the method reports the navigation as handled.
        if (state == STATE_READY) {
            try {
                configureExport();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            showUploadingState();
            startUpload();
            return true;
        }
        else if (state == STATE_DONE) {
            // In DONE the page passes navigation on to the controller.
            controller.goToNextPage();
            return true;
        }
        // While UPLOADING, Next is refused.
        return false;
    }
    
    /**
     * Add a listener to listen changes of the passwords.
     */
    private void addValidationListeners() {
        // One listener serves both fields, so an edit in either one re-runs the full check of
        // both.
        PasswordFieldListener listener = new PasswordFieldListener(this);
        passwordField.getDocument().addDocumentListener(listener);
        confirmPasswordField.getDocument().addDocumentListener(listener);
    }
    
    /**
     * Validate the sharing password.
     *
     * @return <b>true</b> if the password is valid
     */
    final boolean validatePasswords() {
        // Fewer than 8 characters marks both fields invalid, because the confirmation cannot be
        // valid either, and disables Next along with its hint label. For example, a 7-character
        // password fails here whatever the confirmation holds.
        if (passwordField.getPassword().length < 8) {
            passwordStatusIcon.setIcon(invalidIcon);
            confirmStatusIcon.setIcon(invalidIcon);
            getController().getNextAction().setEnabled(false);
            nextLabel.setVisible(false);
            return false;
        }
        
        // The length is acceptable, so the first icon turns valid; the two fields are then
        // compared as strings, and "abcdefgh" against "abcdefgx" still keeps Next disabled.
        passwordStatusIcon.setIcon(validIcon);
        if (!StringUtil.areEqual(new String(passwordField.getPassword()),
                                new String(confirmPasswordField.getPassword()))) {
            confirmStatusIcon.setIcon(invalidIcon);
            getController().getNextAction().setEnabled(false);
            nextLabel.setVisible(false);
            return false;
        }
        
        // Only a password of at least 8 characters that matches the confirmation exactly enables
        // Next and shows its hint.
        confirmStatusIcon.setIcon(validIcon);
        getController().getNextAction().setEnabled(true);
        nextLabel.setVisible(true);
        
        return true;
    }
    
    // === implementation =====================================================
    private void configureExport() throws NoSuchAlgorithmException {
        
        // A new CryptoKeys object is attached to the export target for every upload, with a new
        // salt and IV from Crypto each time.
        ShareSettings settings = getController().getShareOptions().getExportTarget();
        CryptoKeys keys = new CryptoKeys();
        settings.setCryptoInfo(keys);
        
        // The password is read at Next time; Next is enabled only after validatePasswords has
        // accepted both fields.
        keys.setPassword(new String(passwordField.getPassword()));
        keys.setSalt(Crypto.newSalt());
        keys.setIv(Crypto.newIv());
    }
    
    // === gui management =====================================================
    
    /**
     * Switch to the ready state.
     */
    final void showReadyState() {
        // The state changes at once on the calling thread; the widget updates run as a
        // ShowReadyStateTask through GUIUtil.runOnEventThread. UpdateStatusTask also calls this
        // after a failed upload, so the user can try again.
        state = STATE_READY;
        GUIUtil.runOnEventThread(new ShowReadyStateTask(this), false);
    }
    
    /**
     * Switch to the uploading state.
     */
    private void showUploadingState() {
        // Called from canGoNext just before startUpload; its task locks the form and shows the
        // progress widgets.
        state = STATE_UPLOADING;
        GUIUtil.runOnEventThread(new ShowUploadingStateTask(this), false);
    }
    
    /**
     * Switch to the done state.
     */
    final void showDoneState() {
        // Called from UpdateStatusTask after a successful final report; its task enables
        // publishing and moves the wizard to the next page.
        state = STATE_DONE;
        GUIUtil.runOnEventThread(new ShowDoneStateTask(this), false);
    }
    
    /**
     * Upload de dataset.
     */
    private void startUpload() {
        
        // The export source is the study currently shown in the controller's display.
        Study study = controller.getDisplay().getHangingProtocol();
        
        // Each upload gets a new exporter that works in the local cache folder. The uploader field
        // is then read by ExportTask, abortUpload and the progress tasks.
        String location = ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath();
        uploader = new FileExporter(location);
        
        // Prepare upload
        String operationId = DemoLicense.getSerialKey();
        // The operation ID starts from the demo license serial key. When that key is empty or
        // "00000", the sharing serial number is split on underscores, and its second part is used
        // only if there are exactly two parts and that part is neither empty nor "00000". For
        // example "ORG_12345" gives "12345", while "A_B_C" keeps the serial key.
        if (operationId.isEmpty() || operationId.equals("00000")) {
            String organization = SharingClient.getSerialNumber();
            String s[] = organization.split("_");
            if (s.length == 2 && !s[1].isEmpty() && !s[1].equals("00000"))
                operationId = s[1];
            
        }
        // A generated ID is appended after an underscore, e.g. "12345_" followed by that ID; if no
        // serial was found the prefix stays empty or "00000".
        operationId = operationId + "_" + StringReplacer.generateId();
        uploader.setOperationId(operationId);
        
        // The listener turns the exporter's progress reports into event-thread tasks that update
        // the status label and bar and, on the final report, choose the next state.
        UploadProgressListener listener = new UploadProgressListener(this);
        
        // Session credentials and the server transfer timeout are passed on from the current
        // viewer session and server settings.
        uploader.setAuthenticationToken(ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        uploader.setClient(ViewerSession.getInstance().getClient());
        uploader.setCliSessionId(ViewerSession.getInstance().getSessionInfo().getClientSessionId());
        uploader.setTransferTimeout(ServerSettings.getInstance().transferTimeoutMs);
        
        uploader.setDicomUploadUrl(ServerSettings.getInstance().proxyHost);
        uploader.setNonDicomUploadUrl(ServerSettings.getInstance().proxyPort);
        uploader.setFilePath(ServerSettings.getInstance().exportFolderPath);
        // The export is uncompressed DICOM ("DCM") with the lossless flag set; the anonymize flag
        // comes from the share options that the checkbox writes.
        uploader.setFormat("DCM");
        uploader.setLossless2(true);
        uploader.setUploadOptions(true, true, true);
        // This secondary attachment is read back by UpdateStatusTask and stored as the study tree
        // in the share options.
        uploader.setSecondaryAttachment(new ExportContext());
        uploader.setAnonymize(getController().getShareOptions().isAnonymize());
        uploader.setCompressed(false);
        uploader.addProgressListener(listener);
        
        // A separate new ExportContext serves as the exporter's cache.
        ExportContext exportContext = new ExportContext();
        uploader.setCache(exportContext);
        uploader.setSaveOptions(false, false, true);
        
        // The Dropbox client is built from the same export target that configureExport gave new
        // keys, and is marked authorized before the exporter receives it.
        DropboxClient dbxClient = new DropboxClient(getController().getShareOptions().getExportTarget());
        dbxClient.getSettings().setAuthorized(true);
        uploader.setCloudClient(dbxClient);
        
        // Start de upload op een achtergrondtaak
        ExportTask task = new ExportTask(this, study);
        // The export runs on a named worker thread, which keeps the event thread free for progress
        // updates and the abort button. ExportTask first queries the study's series and instances,
        // then adds its entries and runs the exporter.
        Thread uploadThread = new Thread(task, "ExportToDropboxThread");
        uploadThread.setPriority(Thread.NORM_PRIORITY);
        uploadThread.start();
    }
    
    /**
     * Initializes the form.
     */
    private void initComponents() {
        // Every widget is created first, so the layout below can refer to all of them; the visible
        // texts come from resource keys.
        label1 = new JLabel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        passwordStatusIcon = new JLabel();
        confirmLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        confirmStatusIcon = new JLabel();
        anonymizeCheckBox = new JCheckBox();
        anonymizeLabel = new JLabel();
        prefsButton = new JButton();
        nextLabel = new JLabel();
        statusLabel = new JLabel();
        progressBar = new JProgressBar();
        abortButton = new JButton();
        filler2 = new JLabel();
        // Fixed 50x20 spacer in the label column beside the password hint; it is linked in width
        // to the two row labels below.
        filler1 = new Box.Filler(new Dimension(50, 20), new Dimension(50, 20), new Dimension(50, 20));
        
        //---- label1 ----
        label1.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesExpl"));
        
        //---- passwordLabel ----
        passwordLabel.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesSharingPwd"));
        
        //---- passwordStatusIcon ----
        passwordStatusIcon.setIcon(invalidIcon);
        // Both status icons start invalid because both fields start empty.
        passwordStatusIcon.setText(" ");
        
        //---- confirmLabel ----
        confirmLabel.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesSharingPwdConfirm"));
        
        //---- confirmStatusIcon ----
        confirmStatusIcon.setIcon(invalidIcon);
        confirmStatusIcon.setText(" ");
        
        //---- anonymizeCheckBox ----
        anonymizeCheckBox.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesAnonymize"));
        // Toggling the checkbox enables the anonymization options button and stores the choice in
        // the share options.
        anonymizeCheckBox.addActionListener(new AnonymizeActionListener(this));
        
        //---- anonymizeLabel ----
        anonymizeLabel.setFont(anonymizeLabel.getFont().deriveFont(anonymizeLabel.getFont().getSize() - 1f));
        // Hint labels use a font one point smaller and a grey colour.
        anonymizeLabel.setForeground(new Color(102, 102, 102));
        anonymizeLabel.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesAnonymizeExpl"));
        
        //---- prefsButton ----
        prefsButton.setText(ServiceLocator.getInstance().getString("export.anonymPrefsCaption"));
        // Stays disabled until anonymization is checked.
        prefsButton.setEnabled(false);
        prefsButton.addActionListener(new ShowOptionsActionListener(this));
        
        //---- nextLabel ----
        nextLabel.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesNextExpl"));
        
        //---- statusLabel ----
        statusLabel.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesUploading"));
        // The status label, progress bar and abort button stay hidden until the uploading state
        // shows them.
        statusLabel.setVisible(false);
        
        //---- progressBar ----
        progressBar.setVisible(false);
        
        //---- abortButton ----
        abortButton.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesAbort"));
        // Pressing abort goes through AbortActionListener to abortUpload.
        abortButton.addActionListener(new AbortActionListener(this));
        abortButton.setVisible(false);
        
        //---- filler2 ----
        filler2.setFont(filler2.getFont().deriveFont(filler2.getFont().getSize() - 1f));
        filler2.setForeground(new Color(102, 102, 102));
        filler2.setText(ServiceLocator.getInstance().getString("share.throughDropbox.uploadFilesSharingPwdExpl"));
        
        // Horizontally, label1 spans the width; the password row, checkbox, status, bar, abort
        // button and next hint share one left column; the options button and anonymize hint are
        // indented by 31 pixels; the confirmation row and the password hint form their own group.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                            .addGroup(layout.createSequentialGroup()
                                                                               .addContainerGap()
                                                                               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                                  .addComponent(label1, GroupLayout.DEFAULT_SIZE, 730, Short.MAX_VALUE)
                                                                                                  .addGroup(layout.createSequentialGroup()
                                                                                                                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                                                                        .addComponent(anonymizeCheckBox)
                                                                                                                                        .addComponent(statusLabel)
                                                                                                                                        .addComponent(abortButton)
                                                                                                                                        .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addComponent(nextLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addGroup(layout.createSequentialGroup()
                                                                                                                                                           .addComponent(passwordLabel)
                                                                                                                                                           .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                                                                                           .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                                                                                                                                                           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                                           .addComponent(passwordStatusIcon)))
                                                                                                                     .addGap(0, 0, Short.MAX_VALUE))))
                                                                               .addGroup(layout.createSequentialGroup()
                                                                                                  .addGap(31, 31, 31)
                                                                                                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                                                     .addGroup(layout.createSequentialGroup()
                                                                                                                                        .addComponent(prefsButton)
                                                                                                                                        .addGap(0, 0, Short.MAX_VALUE))
                                                                                                                     .addComponent(anonymizeLabel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                                                                               .addGroup(layout.createSequentialGroup()
                                                                                                  .addContainerGap()
                                                                                                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                                                     .addGroup(layout.createSequentialGroup()
                                                                                                                                        .addComponent(confirmLabel)
                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                                                                        .addComponent(confirmPasswordField, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                        .addComponent(confirmStatusIcon)
                                                                                                                                        .addGap(0, 0, Short.MAX_VALUE))
                                                                                                                     .addGroup(layout.createSequentialGroup()
                                                                                                                                        .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                                                                        .addComponent(filler2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))))
                                                   .addContainerGap())
            );
        // Keeps both password fields the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {confirmPasswordField, passwordField});
        
        // Gives the spacer and both row labels one width, so the password hint starts where the
        // fields do.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {filler1, confirmLabel, passwordLabel});
        
        // Vertically the rows stack from top to bottom: intro, password, hint, confirmation,
        // checkbox, anonymize hint, options button, next hint, then status, bar and abort button,
        // with 18-pixel gaps between the sections.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                          .addContainerGap()
                                          .addComponent(label1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                          .addGap(18, 18, 18)
                                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                             .addComponent(passwordLabel)
                                                             .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                             .addComponent(passwordStatusIcon))
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                             .addComponent(filler2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                             .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                             .addComponent(confirmLabel)
                                                             .addComponent(confirmPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                             .addComponent(confirmStatusIcon))
                                          .addGap(18, 18, 18)
                                          .addComponent(anonymizeCheckBox)
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                          .addComponent(anonymizeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                          .addComponent(prefsButton)
                                          .addGap(18, 18, 18)
                                          .addComponent(nextLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                          .addGap(18, 18, 18)
                                          .addComponent(statusLabel)
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                          .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                          .addComponent(abortButton)
                                          .addContainerGap(111, Short.MAX_VALUE))
            );
    }
    
    /**
     * Called when the abort button is pressed.
     *
     * @param event actionperformed event.
     */
    final void abortUpload(ActionEvent event) {
        // The button is disabled before the exporter's cancel is requested, so it cannot be
        // pressed a second time.
        abortButton.setEnabled(false);
        uploader.cancel();
    }
    
    /**
     * Toont het dialoogje waarin je opties van de anonimiseren kunt sturen.
     *
     * @param event de actionperformed event.
     */
    final void showOptionsDialog(ActionEvent event) {
        
        // Opens the anonymization preferences dialog with the controller's viewer settings.
        ScreenPanel settings = getController().getViewerSettings();
        AnonymPrefsDialog dialog = new AnonymPrefsDialog(viewer, settings, getController());
        dialog.setVisible(true);
    }
    
    /**
     * Zet anonimiseren aan of uit.
     *
     * @param event de actionperformed event.
     */
    final void onAnonymizeToggled(ActionEvent event) {
        // The options button follows the checkbox, and the choice is saved in the share options,
        // where startUpload reads it.
        prefsButton.setEnabled(anonymizeCheckBox.isSelected());
        getController().getShareOptions().setAnonymize(anonymizeCheckBox.isSelected());
    }
}
