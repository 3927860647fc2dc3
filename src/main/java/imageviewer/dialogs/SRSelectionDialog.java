package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import elrono.AppSettings;
import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.report.ReportBuilder;
import elrono.report.ReportTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * A window that allows one to choose which of the structured reports to open
 * for displaying or editing.
 */
public class SRSelectionDialog extends JDialog implements ActionListener, ComponentListener, MouseListener {

    private ImageViewer viewer = null;
    /**
     * Package-visible so SRNotCreatedWarningTask can use it as the owner of its message.
     */
    ScreenPanel parentWindow = null;
    private ReportTableModel srModel = null;
    /**
     * Values other than 0 or 1 make OK do nothing. setMode must be called before the user can
     * press OK.
     */
    private int mode = 0; //!< 0 = create new SR copy; 1 = open dialog to edit
    
    public SRSelectionDialog(ImageViewer parent, ScreenPanel parentWindow, boolean modal, ReportTableModel srModel) {
        // parentWindow must be non-null. Its owner frame and graphics configuration decide where
        // the dialog appears.
        super(parentWindow.getOwnerFrame(), "", modal, parentWindow.getGraphicsConfiguration());
        
        this.viewer = parent;
        this.parentWindow = parentWindow;
        this.srModel = srModel;

        // initComponents
        initComponents();
        
        // Show patient and study information of the first report
        updateSelectedInfo();
        
        // OK button will be the default button
        getRootPane().setDefaultButton(okButton);
        
        // Locate this window to the center of the owner window.
        centerOnOwner();
        
    }

    public final void centerOnOwner() {
        // Used both at construction and when shown, so the dialog follows the owner if the owner
        // moved in between.
        setLocationRelativeTo(getOwner());
    }
    
    /**
     * Show the patient and study information of the first report in the model
     * to the user.
     */
    private void updateSelectedInfo() {
        
        // Retrieve data about persons and studies from the SR model collection
        if (srModel.getEntryCount() > 0) {
            ReportBuilder aReport = srModel.getEntry(0);
            String patientInfoText = "";
            String patientIdIssuer = "";
            // The issuer suffix is added only when the issuer is non-null and non-empty. Otherwise
            // it would show as an empty "[]" inside the ID.
            if (aReport.getIssuerOfPatientId() != null && aReport.getIssuerOfPatientId().length() > 0) {
                patientIdIssuer = " [" + aReport.getIssuerOfPatientId() + "]";
                patientInfoText = PersonNameElement.formatName(aReport.getPatientName()) + 
                    " [ID = " + aReport.getPatientId() + patientIdIssuer + "], " +
                    aReport.getPatientSex() + ", " + DateFormatter.format(aReport.getPatientBirthDate());
            } else {
                patientInfoText = PersonNameElement.formatName(aReport.getPatientName()) + 
                    " [ID = " + aReport.getPatientId() + "], " +
                    aReport.getPatientSex() + ", " + DateFormatter.format(aReport.getPatientBirthDate());
            }
            
            // A null description would show as the text "null", because it is joined by string
            // concatenation.
            String studyInfoText = aReport.getStudyDescription() + ", " + DateFormatter.format(aReport.getStudyDate());
            patientValueLabel.setText(patientInfoText);
            studyValueLabel.setText(studyInfoText);
            
            
        }
        
    }
    
    /**
     * Takes effect at the next OK. Only 0 (copy) and 1 (edit) are acted on.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        
        // Create new components
        srScrollPane = new javax.swing.JScrollPane();
        srTable = new javax.swing.JTable();
        availableSRLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        patientLabel = new javax.swing.JLabel();
        studyLabel = new javax.swing.JLabel();
        studyValueLabel = new javax.swing.JLabel();
        patientValueLabel = new javax.swing.JLabel();
        
        // Set some actions for the window
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        // Get the localized title
        setTitle(ViewerSession.getInstance().viewerConfig.getString("chooseSRFrame.frameTitle"));
        
        // Disable window resize
        setResizable(false);
        
        // Perform actions on show
        addComponentListener(this);
        
        // Prepare the report list
        srTable.setModel(srModel);
        // Clicks on the table reach mouseClicked, which opens the report on a double click.
        srTable.addMouseListener(this);
        srScrollPane.setViewportView(srTable);
        // The rows take the application-wide row height.
        srTable.setRowHeight(GUIUtil.fontLineHeight);
        
        // Prepare the available series label and set the font
        availableSRLabel.setFont(
                availableSRLabel.getFont().deriveFont(availableSRLabel.getFont().getStyle() | java.awt.Font.BOLD));
        availableSRLabel.setText(ViewerSession.getInstance().viewerConfig.getString("chooseSRFrame.availableSRLabel"));
        okButton.setText(ViewerSession.getInstance().viewerConfig.getString("chooseSRFrame.okCaption"));
        // Both buttons share this dialog as listener; actionPerformed tells them apart by event
        // source.
        okButton.addActionListener(this);
        cancelButton.setText(ViewerSession.getInstance().viewerConfig.getString("chooseSRFrame.cancelCaption"));
        cancelButton.addActionListener(this);

        // Prepare the patient and study labels and set the font
        patientLabel.setFont(
                patientLabel.getFont().deriveFont(patientLabel.getFont().getStyle() | java.awt.Font.BOLD));
        patientLabel.setText(ViewerSession.getInstance().viewerConfig.getString("sr.patientLabel"));
        studyLabel.setFont(
                studyLabel.getFont().deriveFont(studyLabel.getFont().getStyle() | java.awt.Font.BOLD));
        studyLabel.setText(ViewerSession.getInstance().viewerConfig.getString("sr.studyLabel"));
        
        // Assign default values to the patient and study labels
        studyValueLabel.setText("<none>");
        patientValueLabel.setText("<none>");
        
        // Add components to the layout manager
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(srScrollPane, GroupLayout.DEFAULT_SIZE, 636, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(patientLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(patientValueLabel))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(studyLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(studyValueLabel))
                    .addComponent(availableSRLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // OK and Cancel get equal widths whatever their localized captions.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(patientValueLabel)
                    .addComponent(patientLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(studyValueLabel)
                    .addComponent(studyLabel))
                .addGap(18, 18, 18)
                .addComponent(availableSRLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(srScrollPane, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Also equal heights, so the button row stays aligned.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});
        // The dialog is sized once here; with resizing disabled, this size is final.
        pack();
        
    }// end of initComponents

    // Resize and other execution listeners
    
    @Override
    public void actionPerformed(ActionEvent event) {
        // Actions from any other source are ignored.
        if (event.getSource() == okButton) {
            onOk(event);
        } else if (event.getSource() == cancelButton) {
            onCancel(event);
        }
    }

    @Override
    public void componentHidden(ComponentEvent event) {
        // Ignore
    }

    @Override
    public void componentMoved(ComponentEvent event) {
        // Ignore
    }

    @Override
    public void componentResized(ComponentEvent event) {
        // Ignore
    }

    @Override
    public void componentShown(ComponentEvent event) {
        // React only to the dialog itself being shown
        if (event.getSource() == this) {
            // Filters out show events from other components.
            onShown(event);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == srTable) {
            // Single clicks fall through to table selection; onDoubleClick acts only on a click
            // count of exactly 2.
            onDoubleClick(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        // Ignore
    }

    @Override
    public void mouseExited(MouseEvent event) {
        // Ignore
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Ignore
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Ignore
    }
    

    // Private event listeners for the dialog
    
    private void onCancel(java.awt.event.ActionEvent evt) { // Cancel
        
        // Simply close the dialog
        dispose();
        
    }


    private void onOk(java.awt.event.ActionEvent evt) { // OK
        
        // Check the OK button state
        int selRow = srTable.getSelectedRow();
        // With no row selected, OK does nothing and the dialog stays open.
        if (selRow != -1) {
            // Retrieve the report builder object from the model collection
            ReportBuilder targetReport = srModel.getEntry(selRow);
            
            // The row index is used directly as the model index, so table rows and model entries
            // must be in the same order.
            if (mode == 0) { // create a new SR object derived from the displayed one
                // Only reports whose SOP Instance UID carries this application's UID prefix can be copied.
                String targetSopClassUID = targetReport.getSopInstanceUid();
                // When the prefix does not match, the dialog stays open and only the warning is
                // shown.
                if (targetSopClassUID.startsWith(AppSettings.getInstance().getUidPrefix())) {
                    
                    // Find the highest sequence number among the reports of the same series.
                    int maxSequence = 1;
                    // Starts at 1, so the new report gets at least sequence 2. With sequences 1
                    // and 3 in the same series, the new one gets 4.
                    for (int i=0; i<srModel.getEntryCount(); i++) {
                        ReportBuilder aReport = srModel.getEntry(i);
                        // Only reports of the target's series count. The target itself is among
                        // them, so its own number is always considered.
                        if (aReport.getSeriesInstanceUid().equals(targetReport.getSeriesInstanceUid())) {
                            if (aReport.getInstanceNumber() > maxSequence) {
                                maxSequence = aReport.getInstanceNumber();
                            }
                        }
                    } // end for
                    
                    // Close the dialog and create the new report with the next sequence number
                    dispose();
                    // Dispose comes first, so the dialog is closed before report creation runs.
                    viewer.getHelpCommands().runSrInDialog(parentWindow, null, targetReport, maxSequence + 1);
                    
                } else {
                    // Warn user about SR incompatibility           
                    SwingUtilities.invokeLater(new SRNotCreatedWarningTask(this));
                    
                }
                
            } else if (mode == 1) { // open an existing SR object for the user to continue editing
                // Close the dialog and open the report
                dispose();
                // Unlike mode 0, the existing report is opened without a sequence number and
                // without the UID prefix check.
                viewer.getHelpCommands().runInDialog(parentWindow, null, targetReport);
                
            }
            
        }
        
    }


    private void onDoubleClick(MouseEvent event) {
        // A double click acts like the OK button
        if (event.getClickCount() == 2) {
            // Passes null because onOk never reads its event.
            onOk(null);
        }
        
    }


    private void onShown(ComponentEvent event) {
        // Re-centres at show time, because the owner may have moved since construction.
        centerOnOwner();
        
    }

    // Variables declaration
    private JLabel availableSRLabel;
    private JTable srTable;
    private JScrollPane srScrollPane;
    private JButton cancelButton;
    private JButton okButton;
    private JLabel patientLabel;
    private JLabel patientValueLabel;
    private JLabel studyLabel;
    private JLabel studyValueLabel;
    // End of variables declaration


}
