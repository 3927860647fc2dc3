/*
 * Edits the connection and print-session settings of one DicomPrinter in a dialog. The constructor
 * builds the widgets with built-in defaults, overwrites them from the printer when one is given,
 * and makes OK the default button. OK runs validateFields first. Only when the name, AE title and
 * TCP port all pass are the fields copied into the printer, the result set to OK and the dialog
 * disposed. Cancel and closing the window both dispose without touching the printer and leave the
 * result at 1, and callers read getResult after the dialog has closed to learn which way it ended.
 */
package imageviewer.hangingprotocol;

import imageviewer.ImageViewer;
import imageviewer.hanging.DicomPrinter;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Handles its own OK and Cancel clicks through actionPerformed instead of separate listener
 * objects.
 */
public class DicomPrinterSettingsDialog
        extends JDialog
        implements ActionListener {

//------------------------
// VARIABLES
    // 0 when confirmed with OK, 1 when cancelled
    private int result = 1;
    private ImageViewer viewer = null;
    /**
     * Edited in place, and only on an OK that passes validation. If it is still null at that
     * point, saveFieldsToPrinter creates a new DicomPrinter here.
     */
    private DicomPrinter printer = null;

//------------------------
// CONSTRUCTOR
    public DicomPrinterSettingsDialog(ImageViewer viewer, DicomPrinter printer, Dialog owner, boolean modal) {
        // The owner and modal flag go straight to JDialog. With modal true, showing the dialog
        // blocks the caller until dispose runs.
        super(owner, modal);
        this.viewer = viewer;
        this.printer = printer;
        // Must come first, because the fields and okButton are all null until initComponents
        // creates them.
        initComponents();
        getRootPane().setDefaultButton(okButton);
        // Runs after initComponents so that the printer's values replace the defaults set there,
        // such as port 104.
        loadFieldsFromPrinter();
        // Comes after initComponents, whose pack call fixes the size used to centre the dialog on
        // its owner.
        setLocationRelativeTo(getOwner());
    }

//--------------------
// METHODS
    public int getResult() {
        // Stays 1 until an OK passes validation, so a dialog closed from the window frame reports
        // cancel just as the Cancel button does.
        return (result);
    }

//--------------------
// HELPERS
    private void loadFieldsFromPrinter() {
        // With no printer the defaults from initComponents stay: name "New DICOM Printer", AE
        // title "PRINTER_AE", host localhost and port 104.
        if (printer == null)
            return;
        nameField.setText(printer.getName());
        aeTitleField.setText(printer.getAeTitle());
        hostNameField.setText(printer.getHost());
        // Concatenation turns the int port into decimal text, so port 104 shows as "104".
        tcpPortField.setText("" + printer.getPort());
        colorSupportBox.setSelected(printer.isColor());
        // These combo boxes are not editable, so a stored value that is not among their fixed
        // strings leaves the current selection unchanged, for example MED for priority.
        priorityBox.setSelectedItem(printer.getPriority());
        mediumTypeBox.setSelectedItem(printer.getMediumType());
        filmDestBox.setSelectedItem(printer.getFilmDestination());
        // Boxes the copy count as an Integer to match the type the spinner's number model holds.
        numOfCopiesSpinner.setValue(new Integer(printer.getCopies()));
    }

    /**
     * Called only from onOkClicked after validateFields succeeds, which is what keeps the port
     * parse below from throwing NumberFormatException.
     */
    private void saveFieldsToPrinter() {
        // A new printer is created so the field values have a place to go when the dialog was
        // opened without one.
        if (printer == null)
            printer = new DicomPrinter();
        // Text values are trimmed before they are stored, so " PRINTER_AE " is saved as
        // "PRINTER_AE".
        printer.setName(nameField.getText().trim());
        printer.setAeTitle(aeTitleField.getText().trim());
        printer.setHost(hostNameField.getText().trim());
        printer.setPort(Integer.parseInt(tcpPortField.getText().trim()));
        printer.setColor(colorSupportBox.isSelected());
        // These casts hold because every combo box model in this dialog contains only String
        // items.
        printer.setPriority((String) priorityBox.getSelectedItem());
        printer.setMediumType((String) mediumTypeBox.getSelectedItem());
        printer.setFilmDestination((String) filmDestBox.getSelectedItem());
        // The spinner model was built from int arguments, so its value is an Integer.
        printer.setCopies(((Integer) numOfCopiesSpinner.getValue()).intValue());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, which shows one error
     * message and returns false. It returns true only when all three checks pass.
     */
    private boolean validateFields() {
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (nameField.getText().trim().length() == 0) {
            GUIUtil.showMessageDialog(this,
                    ServiceLocator.getResources().getString("err.dlg.emptyPrinterName.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The trimmed AE title must be 1 to 16 characters long: "PRINTER_AE" (10 characters)
        // passes, while a blank or a 17-character title fails.
        if (aeTitleField.getText().trim().length() == 0 ||
                aeTitleField.getText().trim().length() > 16) {
            GUIUtil.showMessageDialog(this,
                    ServiceLocator.getResources().getString("err.dlg.invalidAETitle.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            // Trimmed and parsed the same way saveFieldsToPrinter does it, so a value that passes
            // here also parses there.
            int port = Integer.parseInt(tcpPortField.getText().trim());
            // The accepted range is 1 to 65535: "104" passes, while "0" and "70000" fail with the
            // port message.
            if (port < 1 || port > 65535) {
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources().getString("err.dlg.invalidTCPPort.msg"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Exception e) {
            // Non-numeric text such as "abc" throws NumberFormatException and ends up here,
            // showing the same message as an out-of-range port.
            GUIUtil.showMessageDialog(this,
                    ServiceLocator.getResources().getString("err.dlg.invalidTCPPort.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        // Every widget is created before any is configured, because the layouts below refer to all
        // of them.
        idPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        aeTitleField = new JTextField();
        aeTitleLabel = new JLabel();
        hostNameLabel = new JLabel();
        hostNameField = new JTextField();
        tcpPortLabel = new JLabel();
        tcpPortField = new JTextField();
        colorSupportBox = new JCheckBox();
        sessionPanel = new JPanel();
        priorityLabel = new JLabel();
        priorityBox = new JComboBox();
        mediumTypeLabel = new JLabel();
        mediumTypeBox = new JComboBox();
        filmDestLabel = new JLabel();
        filmDestBox = new JComboBox();
        numOfCopiesLabel = new JLabel();
        numOfCopiesSpinner = new JSpinner();
        cancelButton = new JButton();
        okButton = new JButton();

        // Closing from the window frame disposes the dialog without going through onCancelClicked,
        // so result keeps its initial value of 1.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ServiceLocator.getResources().getString("dicomPrinter.settingsDialogTitle"));
        setResizable(false);
        idPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dicomPrinter.idGroupCaption")));
        nameLabel.setLabelFor(nameField);
        nameLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.nameLabel"));
        // These are the defaults seen when no printer is given; loadFieldsFromPrinter replaces
        // them otherwise.
        nameField.setText("New DICOM Printer");
        aeTitleField.setText("PRINTER_AE");
        aeTitleLabel.setLabelFor(aeTitleField);
        aeTitleLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.aeTitleLabel"));
        hostNameLabel.setLabelFor(hostNameField);
        hostNameLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.hostNameLabel"));
        hostNameField.setText("localhost");
        tcpPortLabel.setLabelFor(tcpPortField);
        tcpPortLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.tcpPortLabel"));
        tcpPortField.setText("104");
        colorSupportBox.setText(ServiceLocator.getResources().getString("dicomPrinter.colorSupportLabel"));
        colorSupportBox.setMargin(new Insets(0, 0, 0, 0));
        final GroupLayout layout = new GroupLayout(idPanel);
        idPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(layout.createSequentialGroup().
                                addContainerGap().
                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                                        addGroup(layout.createSequentialGroup().
                                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                                                        addComponent(nameLabel).
                                                        addComponent(aeTitleLabel).
                                                        addComponent(hostNameLabel).
                                                        addComponent(tcpPortLabel)).
                                                addGap(30, 30, 30).
                                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                                                        addComponent(nameField, GroupLayout.Alignment.TRAILING).
                                                        addComponent(aeTitleField, GroupLayout.Alignment.TRAILING).
                                                        addComponent(tcpPortField, GroupLayout.Alignment.TRAILING).
                                                        addComponent(hostNameField))).
                                        addComponent(colorSupportBox)).
                                addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(layout.createSequentialGroup().
                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                        addComponent(nameLabel).
                                        addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                        addComponent(aeTitleLabel).
                                        addComponent(aeTitleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                        addComponent(hostNameLabel).
                                        addComponent(hostNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                        addComponent(tcpPortLabel).
                                        addComponent(tcpPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                                addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
                                addComponent(colorSupportBox).
                                addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        sessionPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dicomPrinter.sessionGroupCaption")));
        priorityLabel.setLabelFor(priorityBox);
        priorityLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.priorityLabel"));
        // Index 1 makes "MED" the default priority.
        priorityBox.setModel(new DefaultComboBoxModel(new String[]{"LOW", "MED", "HIGH"}));
        priorityBox.setSelectedIndex(1);
        mediumTypeLabel.setLabelFor(mediumTypeBox);
        mediumTypeLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.mediumTypeLabel"));
        // The medium type and film destination boxes start on their first entries, "BLUE FILM" and
        // "PROCESSOR", because a combo box model built from an array selects its first item.
        mediumTypeBox.setModel(new DefaultComboBoxModel(new String[]{"BLUE FILM", "CLEAR FILM", "PAPER", "MAMMO BLUE FILM", "MAMMO CLEAR FILM"}));
        filmDestLabel.setLabelFor(filmDestBox);
        filmDestLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.filmDestLabel"));
        filmDestBox.setModel(new DefaultComboBoxModel(new String[]{"PROCESSOR", "MAGAZINE", "BIN_1", "BIN_2", "BIN_3", "BIN_4", "BIN_5", "BIN_6", "BIN_7", "BIN_8", "BIN_9"}));
        numOfCopiesLabel.setLabelFor(numOfCopiesSpinner);
        numOfCopiesLabel.setText(ServiceLocator.getResources().getString("dicomPrinter.numOfCopiesLabel"));
        // Copies range from 1 to 100 in steps of 1 and start at 1; the setValue call below repeats
        // that start value.
        numOfCopiesSpinner.setModel(new SpinnerNumberModel(1, 1, 100, 1));
        numOfCopiesSpinner.setValue(1);
        final GroupLayout layout1 = new GroupLayout(sessionPanel);
        sessionPanel.setLayout(layout1);
        layout1.setHorizontalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(layout1.createSequentialGroup().
                                addContainerGap().
                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).
                                        addComponent(mediumTypeLabel).
                                        addComponent(priorityLabel)).
                                addGap(16, 16, 16).
                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING, false).
                                        addComponent(mediumTypeBox, 0, 104, Short.MAX_VALUE).
                                        addComponent(priorityBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 178, Short.MAX_VALUE).
                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).
                                        addComponent(filmDestLabel).
                                        addComponent(numOfCopiesLabel)).
                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING, false).
                                        addComponent(filmDestBox, 0, 104, Short.MAX_VALUE).
                                        addComponent(numOfCopiesSpinner)).
                                addContainerGap())
        );
        // Gives the four session widgets one shared width; the vertical link further down does the
        // same for height.
        layout1.linkSize(SwingConstants.HORIZONTAL, new Component[]{filmDestBox, mediumTypeBox, numOfCopiesSpinner, priorityBox});
        layout1.setVerticalGroup(
                layout1.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(layout1.createSequentialGroup().
                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).
                                        addGroup(layout1.createSequentialGroup().
                                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                                        addComponent(priorityLabel).
                                                        addComponent(priorityBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                                        addComponent(mediumTypeLabel).
                                                        addComponent(mediumTypeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).
                                        addGroup(layout1.createSequentialGroup().
                                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                                        addComponent(filmDestLabel).
                                                        addComponent(filmDestBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                                addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                                        addComponent(numOfCopiesLabel).
                                                        addComponent(numOfCopiesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))).
                                addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout1.linkSize(SwingConstants.VERTICAL, new Component[]{filmDestBox, mediumTypeBox, numOfCopiesSpinner, priorityBox});
        // Both buttons report to this dialog's actionPerformed, which tells them apart by event
        // source.
        cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(this);
        okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        okButton.addActionListener(this);
        final GroupLayout layout2 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout2);
        layout2.setHorizontalGroup(
                layout2.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(layout2.createSequentialGroup().
                                addContainerGap().
                                addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING).
                                        addComponent(idPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                        addComponent(sessionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                        addGroup(GroupLayout.Alignment.TRAILING, layout2.createSequentialGroup().
                                                addComponent(okButton).
                                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                                addComponent(cancelButton))).
                                addContainerGap())
        );
        // Gives OK and Cancel equal width, and the vertical link below gives them equal height.
        layout2.linkSize(SwingConstants.HORIZONTAL, new Component[]{cancelButton, okButton});
        layout2.setVerticalGroup(
                layout2.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(layout2.createSequentialGroup().
                                addContainerGap().
                                addComponent(idPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
                                addComponent(sessionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                addGap(18, 18, 18).
                                addGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                        addComponent(cancelButton).
                                        addComponent(okButton)).
                                addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout2.linkSize(SwingConstants.VERTICAL, new Component[]{cancelButton, okButton});
        // Sizes the dialog to its layouts' preferred sizes, and because setResizable(false) was
        // called this remains the final size.
        pack();
    }// </editor-fold>

    // ----------------------------
// HANDLERS
//-------------
// Standard
    public void actionPerformed(ActionEvent e) {
        // Compares the event source by identity against the two button fields and ignores events
        // from any other source.
        if (e.getSource() == cancelButton)
            onCancelClicked(e);
        else if (e.getSource() == okButton)
            onOkClicked(e);
    }

    private void onOkClicked(ActionEvent e) {
        // Set only once the fields pass. If validation fails, the dialog stays open so the field
        // can be corrected.
        if (validateFields()) {
            // Assigned before saving; since validation has already parsed the port,
            // saveFieldsToPrinter cannot throw once result records OK.
            result = JOptionPane.OK_OPTION;
            saveFieldsToPrinter();
            // Closes the dialog, and for a modal dialog this returns control to the code that
            // showed it.
            dispose();
        }
    }

    private void onCancelClicked(ActionEvent e) {
        // Cancel never saves, so the printer keeps the values it had when the dialog opened.
        result = 1;
        dispose();
    }
    // ----------------------------
// DATA MEMBERS
// Variables declaration - do not modify
    private JLabel aeTitleLabel;
    /**
     * Free text, which validateFields limits to 1 to 16 characters after trimming.
     */
    private JTextField aeTitleField;
    private JButton cancelButton;
    private JCheckBox colorSupportBox;
    private JComboBox filmDestBox;
    private JLabel filmDestLabel;
    private JPanel sessionPanel;
    private JLabel hostNameLabel;
    private JTextField hostNameField;
    private JPanel idPanel;
    private JComboBox mediumTypeBox;
    private JLabel mediumTypeLabel;
    private JLabel numOfCopiesLabel;
    /**
     * Bounded to 1 to 100 by its SpinnerNumberModel.
     */
    private JSpinner numOfCopiesSpinner;
    private JButton okButton;
    private JLabel nameLabel;
    private JTextField nameField;
    private JComboBox priorityBox;
    private JLabel priorityLabel;
    private JLabel tcpPortLabel;
    /**
     * Free text until validateFields requires a whole number from 1 to 65535.
     */
    private JTextField tcpPortField;
    // End of variables declaration

}
