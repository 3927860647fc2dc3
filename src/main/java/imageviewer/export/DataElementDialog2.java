/*
 * Modal dialog for editing the text value of one data element, identified by its tag, with buttons
 * that insert placeholder tokens into the value field. The constructor builds the controls, then
 * fills the tag, VR and description labels from VrTable and preloads the field with the value
 * passed in. Six token buttons and OK/Cancel are wired through small listener classes that call
 * back into the package-private on... methods. OK resolves the tokens through an Anonymizer and
 * validates the result against a DataElement built for the tag's VR. Callers read getValue after
 * the modal dialog returns.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import elrono.dicom.DataElement;
import elrono.dicom.DataElementFactory;
import elrono.dictionary.VrTable;
import elrono.resources.ServiceLocator;

public class DataElementDialog2 extends JDialog
{
    private ImageViewer viewer = null;
    private ScreenPanel study = null;
    private String tag = null;
    /**
     * Holds the value passed in until onOk accepts new text, so getValue still returns the
     * constructor's value after Cancel or a window close.
     */
    private String value = null;
    
    private JButton cancelButton;
    private JLabel nameLabel;
    private JLabel descriptionLabel;
    private JLabel tagLabel;
    private JLabel tagValueLabel;
    private JLabel vrLabel;
    private JLabel vrValueLabel;
    private JLabel valueLabel;
    private JTextField valueField;
    private JButton curDateButton;
    private JButton curTimeButton;
    private JButton fileIndexButton;
    private JButton globalSeqButton;
    private JButton patientIndexButton;
    private JButton studyIndexButton;
    private JLabel dynFieldsLabel;
    private JButton okButton;

    /**
     * The owner is a Dialog, and the second super argument makes this dialog modal, so showing it
     * blocks the caller until it is disposed. The tag must be one VrTable can look up, because
     * updateLabels and onOk both use it.
     */
    public DataElementDialog2(ImageViewer viewer, ScreenPanel study, Dialog owner, String tag, String value)
        {
        super(owner, true);
        
        this.viewer = viewer;
        this.study = study;
        this.tag = tag;
        this.value = value;

        // buildControls must run first: it creates every label and the value field that
        // updateLabels writes into, and it packs the dialog.
        this.buildControls();
        this.updateLabels();
        
        // Making OK the root pane's default button lets Enter in the value field trigger onOk.
        this.okButton.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(this.okButton);
        // Placed after buildControls has called pack, so the dialog's final size is known when it
        // is centred on the owner.
        this.setLocationRelativeTo(this.getOwner());    
        }

    /**
     * Replaces the "-" placeholder texts set in buildControls with the tag in parentheses, its VR
     * and its description, and shows a null value as an empty field.
     */
    private void updateLabels()
        {
        tagValueLabel.setText("(" + tag + ")");
        vrValueLabel.setText(VrTable.getVr(tag));
        descriptionLabel.setText(VrTable.getDescription(tag));

        if (this.value != null)
            this.valueField.setText(this.value);
        else
            this.valueField.setText("");
        }

    /**
     * Returns the accepted raw field text, tokens unresolved, or the constructor's value if OK
     * never succeeded.
     */
    public String getValue()
        {
        return this.value;
        }

    /**
     * Inserts s at the selection start and keeps all existing text after it, then puts the caret
     * just after the insertion. Example: text "AB" with the caret at 1 and s "<X>" gives "A<X>B"
     * with the caret at 4.
     */
    private void insertAtCaret(String s, JTextField tf) 
        {
        int start = tf.getSelectionStart();
        int end = tf.getSelectionEnd();
        String t = tf.getText();

        tf.setText(t.substring(0, start) + s + t.substring(start));
        // Focus is requested before moving the selection so the caret stays visible in the field
        // after a button click has taken the focus.
        tf.requestFocus();
        tf.setSelectionStart(start + s.length());
        tf.setSelectionEnd(start + s.length());
        }

    /**
     * Creates and captions every control from the session's viewerConfig strings, attaches one
     * forwarding listener per button, then lays out the content pane with GroupLayout and packs
     * it.
     */
    private void buildControls()
        {
        GroupLayout layout;

        this.nameLabel = new JLabel();
        this.tagLabel = new JLabel();
        this.vrLabel = new JLabel();
        this.valueLabel = new JLabel();
        this.descriptionLabel = new JLabel();
        this.tagValueLabel = new JLabel();
        this.vrValueLabel = new JLabel();
        this.valueField = new JTextField();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.dynFieldsLabel = new JLabel();
        this.globalSeqButton = new JButton();
        this.curDateButton = new JButton();
        this.curTimeButton = new JButton();
        this.patientIndexButton = new JButton();
        this.studyIndexButton = new JButton();
        this.fileIndexButton = new JButton();

        // Closing the window disposes it without calling onOk, so the stored value is left
        // unchanged.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.frameTitle"));
        this.setResizable(false);

        // OR-ing Font.BOLD into the current style keeps any existing style bits, such as italic,
        // while making the caption bold.
        this.nameLabel.setFont(this.nameLabel.getFont().deriveFont(this.nameLabel.getFont().getStyle() | Font.BOLD));
        this.nameLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.dataElemNameLabel"));

        this.tagLabel.setFont(this.tagLabel.getFont().deriveFont(this.tagLabel.getFont().getStyle() | Font.BOLD));
        this.tagLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.dataElemTagLabel"));

        this.vrLabel.setFont(this.vrLabel.getFont().deriveFont(this.vrLabel.getFont().getStyle() | Font.BOLD));
        this.vrLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.dataElemVRLabel"));

        this.valueLabel.setFont(this.valueLabel.getFont().deriveFont(this.valueLabel.getFont().getStyle() | Font.BOLD));
        this.valueLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.dataElemValueLabel"));

        // Placeholder texts that updateLabels overwrites once the tag is known.
        this.descriptionLabel.setText("-        ");
        this.tagValueLabel.setText("-        ");
        this.vrValueLabel.setText("-        ");

        this.okButton.setText(ViewerSession.getInstance().viewerConfig.getString("frame.generic.okCaption"));
        // Each button gets its own listener object, which calls the matching package-private
        // handler on this dialog.
        this.okButton.addActionListener(new DataElementOkListener(this));

        this.cancelButton.setText(ViewerSession.getInstance().viewerConfig.getString("frame.generic.cancelCaption"));
        this.cancelButton.addActionListener(new DataElementCancelListener(this));

        this.dynFieldsLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dynFieldsLabel"));

        this.globalSeqButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfGlobalSeqCaption"));
        this.globalSeqButton.addActionListener(new DataElementGlobalSeqListener(this));

        this.curDateButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfCurDateCaption"));
        this.curDateButton.addActionListener(new DataElementCurDateListener(this));

        this.curTimeButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfCurTimeCaption"));
        this.curTimeButton.addActionListener(new DataElementCurTimeListener(this));

        this.patientIndexButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfPatientIndexCaption"));
        this.patientIndexButton.addActionListener(new DataElementPatientIndexListener(this));

        this.studyIndexButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfStudyIndexCaption"));
        this.studyIndexButton.addActionListener(new DataElementStudyIndexListener(this));

        this.fileIndexButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfFileIndexCaption"));
        this.fileIndexButton.addActionListener(new DataElementFileIndexListener(this));

        layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // Horizontally there are two columns, captions on the left and values on the right, and
        // the value column also holds the token label with two rows of three buttons. OK and
        // Cancel are right-aligned below. GroupLayout needs every component in both the horizontal
        // and the vertical group, so any control added here must be added to setVerticalGroup as
        // well.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addGroup(layout.createSequentialGroup()
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                  .addComponent(this.nameLabel)
                                  .addComponent(this.tagLabel)
                                  .addComponent(this.vrLabel)
                                  .addComponent(this.valueLabel))
                              .addGap(18, 18, 18)
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                  .addComponent(this.vrValueLabel)
                                  .addComponent(this.tagValueLabel)
                                  .addComponent(this.descriptionLabel)
                                  .addComponent(this.valueField)
                                  .addGroup(layout.createSequentialGroup()
                                            .addComponent(this.dynFieldsLabel)
                                            .addGap(18, 18, 18)
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addGroup(layout.createSequentialGroup()
                                                                .addComponent(this.globalSeqButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.curDateButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.curTimeButton))
                                                      .addGroup(layout.createSequentialGroup()
                                                                .addComponent(this.patientIndexButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.studyIndexButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.fileIndexButton))))))
                          .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                    .addComponent(this.okButton)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(this.cancelButton)))
                      .addContainerGap())
            );

        // Gives OK and Cancel the same width, and the next call does the same for all six token
        // buttons.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {this.cancelButton, this.okButton});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {this.curDateButton, this.curTimeButton, this.fileIndexButton, this.globalSeqButton, this.patientIndexButton, this.studyIndexButton});

        // Vertically the rows are description, tag and VR, then value, then the token label beside
        // the patient, study and file buttons, then the global-sequence, date and time row. The
        // stretchable gap with Short.MAX_VALUE pushes OK and Cancel to the bottom edge.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(this.nameLabel)
                          .addComponent(this.descriptionLabel))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(this.tagLabel)
                          .addComponent(this.tagValueLabel))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(this.vrLabel)
                          .addComponent(this.vrValueLabel))
                      .addGap(18, 18, 18)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(this.valueLabel)
                      .addComponent(this.valueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(this.dynFieldsLabel)
                          .addComponent(this.patientIndexButton)
                          .addComponent(this.studyIndexButton)
                          .addComponent(this.fileIndexButton))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(this.globalSeqButton)
                          .addComponent(this.curDateButton)
                          .addComponent(this.curTimeButton))
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(this.okButton)
                          .addComponent(this.cancelButton))
                      .addContainerGap())
            );

        // Matches the heights of OK and Cancel, and of the six token buttons, just as the earlier
        // linkSize calls match their widths.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {this.cancelButton, this.okButton});

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {this.curDateButton, this.curTimeButton, this.fileIndexButton, this.globalSeqButton, this.patientIndexButton, this.studyIndexButton});

        // Sizes the dialog from the preferred sizes of the laid-out components before the
        // constructor positions it.
        pack();
        }

    /**
     * Validation runs on the resolved text, not on the raw field text. resolveValue is given an
     * empty first argument and 1 for each of its three numeric arguments, so tokens such as
     * <PATIENTINDEX> are checked as if their indexes were 1.
     */
    final void onOk(ActionEvent evt)
        {
        String vr = VrTable.getVr(this.tag);
        DataElement de = DataElementFactory.createElement(vr);
        // This local shadows the value field; only the this.value assignment below changes what
        // getValue returns.
        String value = this.valueField.getText();

        Anonymizer an = new Anonymizer(UserSettings.getInstance().dcmAnonymPreferences);
        boolean verified = de.validate(an.resolveValue("", vr, value, 1, 1, 1));

        // On success the unresolved text, tokens included, is stored so they can be resolved again
        // later, and the dialog closes.
        if (verified)
            {
            this.value = this.valueField.getText();
            this.dispose();
            }
        else
            {
            // On failure an error message is shown and the dialog stays open with the field text
            // unchanged, so the user can correct it.
            GUIUtil.showMessageDialog(this.getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.incorrectValueError.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            }
        }

    /**
     * Disposes without touching value, so getValue keeps returning the value passed to the
     * constructor.
     */
    final void onCancel(ActionEvent evt)
        {
        this.dispose();
        }

    /**
     * Each token handler inserts its fixed token at the caret. These are the tokens onOk passes
     * through Anonymizer.resolveValue before validating.
     */
    final void onGlobalSeq(ActionEvent evt) {insertAtCaret("<GLOBALSEQ>", this.valueField);}

    final void onCurDate(ActionEvent evt) {insertAtCaret("<CURDATE_YYYYMMDD>", this.valueField);}

    final void onCurTime(ActionEvent evt) {insertAtCaret("<CURTIME_HHMMSS>", this.valueField);}

    final void onPatientIndex(ActionEvent evt) {insertAtCaret("<PATIENTINDEX>", this.valueField);}

    final void onStudyIndex(ActionEvent evt) {insertAtCaret("<STUDYINDEX>", this.valueField);}

    final void onFileIndex(ActionEvent evt) {insertAtCaret("<FILEINDEX>", this.valueField);}
}
