/*
 * Lets the user edit the page header and footer settings used for printing, inside a modal Swing
 * dialog. The header and footer each have an optional image (a pathname and a height in mm) and
 * optional text, which may hold bracketed placeholder tags and has its own font style. The
 * constructor builds the widgets, fills them from the UserSettings singleton and makes OK the
 * default button. Checkbox toggles enable or disable their dependent controls, placeholder buttons
 * splice tags in at the caret, and the font buttons replace the per-section attribute sets that
 * loadSettings built. UserSettings changes only when OK passes validation in saveSettings; Cancel
 * and closing the window just dispose the dialog.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.utility.ExtensionFileFilter;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.FontChooserDialog;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The dialog edits working copies held in its widgets and two style fields. Nothing reaches
 * UserSettings until confirmAndClose gets true from saveSettings.
 */
public class PrintPreferencesDialog extends JDialog
{
    /**
     * Passed to every FontChooserDialog this dialog opens.
     */
    private ImageViewer viewer                    = null;
    private ScreenPanel printContext              = null;
    /**
     * Working copy of the header font style. loadSettings builds it, editHeaderFont replaces it
     * when the font dialog is accepted, and saveSettings copies it back into UserSettings.
     */
    private MutableAttributeSet headerTextStyle   = null;
    /**
     * Footer counterpart of headerTextStyle, with the same lifecycle through loadSettings,
     * editFooterFont and saveSettings.
     */
    private MutableAttributeSet footerTextStyle   = null;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton      cancelButton;
    private JCheckBox    enableFooterImageBox;
    private JCheckBox    enableFooterTextBox;
    private JCheckBox    enableHeaderImageBox;
    private JCheckBox    enableHeaderTextBox;
    /**
     * Eight footer placeholder buttons, each inserting one bracketed tag into footerTextField at
     * the caret. They are enabled only while enableFooterTextBox is selected.
     */
    private JButton      footerModalityButton, footerBirthdateButton, footerPatientIdButton, footerPatientNameButton,
			 footerSeriesDescrButton, footerStudyDateButton, footerStudyDescrButton, footerStudyTimeButton;
    private JLabel       footerDynFieldsLabel;
    private JButton      footerFontButton;
    private JButton      footerBrowseButton;
    /**
     * Holds the footer image height as text in mm. saveSettings rejects it unless it parses as a
     * number from 1 to 100.
     */
    private JTextField   footerImageHeightField;
    private JLabel       footerImageHeightLabel;
    private JLabel       footerImageHeightUnitLabel;
    /**
     * Made non-editable in initComponents, so its text comes only from loadSettings or from
     * browseForImage.
     */
    private JTextField   footerImagePathField;
    private JLabel       footerImagePathLabel;
    private JPanel       footerPanel;
    /**
     * Footer text with optional placeholder tags. It is also used as preview text in the footer
     * font dialog.
     */
    private JTextField   footerTextField;
    private JLabel       footerTextLabel;
    /**
     * Header counterparts of the footer placeholder buttons. They insert the same eight tags into
     * headerTextField.
     */
    private JButton      headerModalityButton, headerBirthdateButton, headerPatientIdButton, headerPatientNameButton,
			 headerSeriesDescrButton, headerStudyDateButton, headerStudyDescrButton, headerStudyTimeButton;
    private JLabel       headerDynFieldsLabel;
    private JButton      headerFontButton;
    private JButton      headerBrowseButton;
    /**
     * Header image height in mm, kept as text and validated to the range 1 to 100 by saveSettings
     * before it is stored as an int.
     */
    private JTextField   headerImageHeightField;
    private JLabel       headerImageHeightLabel;
    private JLabel       headerImageHeightUnitLabel;
    /**
     * Read-only header image pathname, filled by loadSettings or by the header browse button.
     */
    private JTextField   headerImagePathField;
    private JLabel       headerImagePathLabel;
    private JPanel       headerPanel;
    /**
     * Header text with optional placeholder tags, also shown as preview text in the header font
     * dialog.
     */
    private JTextField   headerTextField;
    private JLabel       headerTextLabel;
    /**
     * Registered as the root pane's default button by the constructor, so Enter triggers the same
     * validate-and-save path as clicking it.
     */
    private JButton      okButton;
    // End of variables declaration//GEN-END:variables

    public PrintPreferencesDialog(ImageViewer viewer, ScreenPanel screenPanel, Dialog parent)
    {
        // Modal to the given parent dialog, so the parent waits until this dialog is disposed.
        super(parent, true); // modal
	this.viewer = viewer;
	// Stores the screen panel given by the caller.
	printContext = screenPanel;
        // Must run before loadSettings, which dereferences every widget field created here.
        // initComponents leaves most controls disabled, and loadSettings then enables them to
        // match the saved flags.
        initComponents();
	loadSettings();
	// Pressing Enter anywhere in the dialog fires OkListener, which validates before closing.
	this.getRootPane().setDefaultButton(okButton);
        // Called after initComponents has packed the dialog, so its final size is known when it is
        // centred over the owner.
        setLocationRelativeTo(getOwner());
    }

/**
* Retrieve settings from  UserSettings object and load them into the form
**/
    private void loadSettings()
    {
	// header image
	enableHeaderImageBox.setSelected(UserSettings.getInstance().srHeaderImgEnabled);
        // Each control of the header image group takes the saved enabled flag, which is the same
        // rule updateHeaderImageControls applies when the checkbox is toggled later.
        headerImagePathLabel.setEnabled(UserSettings.getInstance().srHeaderImgEnabled);
        headerImagePathField.setEnabled(UserSettings.getInstance().srHeaderImgEnabled);
        // The pathname is loaded even when the image is disabled, so it reappears if the user
        // re-enables the image.
        headerImagePathField.setText(UserSettings.getInstance().srHeaderImgPathname);
	headerBrowseButton.setEnabled(UserSettings.getInstance().srHeaderImgEnabled);
        headerImageHeightLabel.setEnabled(UserSettings.getInstance().srHeaderImgEnabled);
        headerImageHeightField.setEnabled(UserSettings.getInstance().srHeaderImgEnabled);
	// Turns the stored int into text by string concatenation; for example 25 becomes "25", which
	// saveSettings later parses back with Double.parseDouble.
	headerImageHeightField.setText(UserSettings.getInstance().srHeaderImgHeight + "");
        headerImageHeightUnitLabel.setEnabled(UserSettings.getInstance().srHeaderImgEnabled);

	// header text
	enableHeaderTextBox.setSelected(UserSettings.getInstance().srHeaderTextEnabled);
        // Header text controls follow srHeaderTextEnabled, matching updateHeaderTextControls.
        headerTextLabel.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
        headerTextField.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	// Replaces the single space that initComponents puts into the field.
	headerTextField.setText(UserSettings.getInstance().srHeaderText);
        headerFontButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerDynFieldsLabel.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	// All eight header placeholder buttons get the same enabled state as the header text field.
	headerModalityButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerPatientNameButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerPatientIdButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerStudyDescrButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerStudyDateButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerStudyTimeButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerSeriesDescrButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);
	headerBirthdateButton.setEnabled(UserSettings.getInstance().srHeaderTextEnabled);

	// footer image
	enableFooterImageBox.setSelected(UserSettings.getInstance().srFooterImgEnabled);
        // Footer image controls follow srFooterImgEnabled, as updateFooterImageControls does on a
        // toggle.
        footerImagePathLabel.setEnabled(UserSettings.getInstance().srFooterImgEnabled);
        footerImagePathField.setEnabled(UserSettings.getInstance().srFooterImgEnabled);
        footerImagePathField.setText(UserSettings.getInstance().srFooterImgPathname);
	footerBrowseButton.setEnabled(UserSettings.getInstance().srFooterImgEnabled);
        footerImageHeightLabel.setEnabled(UserSettings.getInstance().srFooterImgEnabled);
        footerImageHeightField.setEnabled(UserSettings.getInstance().srFooterImgEnabled);
	// Same int-to-text conversion as for the header height; for example 15 becomes "15".
	footerImageHeightField.setText(UserSettings.getInstance().srFooterImgHeight + "");
        footerImageHeightUnitLabel.setEnabled(UserSettings.getInstance().srFooterImgEnabled);

	// footer text
	enableFooterTextBox.setSelected(UserSettings.getInstance().srFooterTextEnabled);
        // Footer text controls follow srFooterTextEnabled, as updateFooterTextControls does on a
        // toggle.
        footerTextLabel.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
        footerTextField.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerTextField.setText(UserSettings.getInstance().srFooterText);
        footerFontButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerDynFieldsLabel.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	// All eight footer placeholder buttons are included, covering the same set that
	// updateFooterTextControls toggles.
	footerPatientNameButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerPatientIdButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerStudyDescrButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerStudyDateButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerStudyTimeButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerSeriesDescrButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerModalityButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);
	footerBirthdateButton.setEnabled(UserSettings.getInstance().srFooterTextEnabled);

	// Builds a fresh attribute set from the five saved header font values. Font dialog edits
	// therefore change this set and not UserSettings; saveSettings reads them back attribute by
	// attribute.
	headerTextStyle = new SimpleAttributeSet();
	StyleConstants.setFontFamily(headerTextStyle, UserSettings.getInstance().srHeaderFontFamily);
	StyleConstants.setFontSize(headerTextStyle, UserSettings.getInstance().srHeaderFontSize);
	StyleConstants.setBold(headerTextStyle, UserSettings.getInstance().srHeaderFontBold);
	StyleConstants.setItalic(headerTextStyle, UserSettings.getInstance().srHeaderFontItalic);
	StyleConstants.setForeground(headerTextStyle, UserSettings.getInstance().srHeaderTextColor);

	// Footer style is built the same way from the five srFooter font fields.
	footerTextStyle = new SimpleAttributeSet();
	StyleConstants.setFontFamily(footerTextStyle, UserSettings.getInstance().srFooterFontFamily);
	StyleConstants.setFontSize(footerTextStyle, UserSettings.getInstance().srFooterFontSize);
	StyleConstants.setBold(footerTextStyle, UserSettings.getInstance().srFooterFontBold);
	StyleConstants.setItalic(footerTextStyle, UserSettings.getInstance().srFooterFontItalic);
	StyleConstants.setForeground(footerTextStyle, UserSettings.getInstance().srFooterTextColor);
    }

    /**
     * Validates both image heights first and returns false on the first failure, before any
     * UserSettings field is written. A rejected OK therefore leaves the settings untouched. For
     * example, header "abc" shows the header error and focuses that field, and the footer height
     * is not checked at all. Only when both heights pass are all values copied into UserSettings
     * and true returned.
     */
    private boolean saveSettings()
    {
	// validate header image height
	String       height      = headerImageHeightField.getText();
	// The initial 10 is never stored, because a failed parse sets parseError and the value is
	// rejected anyway.
	double       result      = 10;
	// Flag set by the catch block and read by the range check in finally.
	int          parseError  = 0;
	
	try
	{
	    // Accepts decimals such as "12.7" and ignores surrounding whitespace, so " 30 " parses as
	    // 30.0.
	    result = Double.parseDouble(height);
	}
	catch (Exception e)
	{
	    // Empty or non-numeric text ends up here through NumberFormatException. The broad catch
	    // also covers other exceptions from the parse.
	    parseError = 1;
	}
	finally
	{
	    // Runs after both the success and the failure branch. The range is inclusive: "1" and
	    // "100" pass, while "0.5" and "100.1" fail.
	    if (parseError == 1 || result < 1 || result > 100)
	    {
		GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("printFrame.header.imgHeightError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"),
		    JOptionPane.ERROR_MESSAGE);
		// Sends focus back to the rejected field. The dialog stays open because confirmAndClose
		// disposes only on true.
		headerImageHeightField.requestFocus();
		// Returning from inside finally ends saveSettings before the footer check and before any
		// write.
		return false;
	    }
	}

	// validate footer image height
	height      = footerImageHeightField.getText();
	// A separate variable keeps the header value in result for the later write into
	// srHeaderImgHeight.
	double footerResult = 10;
	// Resets the flag, which the header check may have left at 0 or 1, so the footer check starts
	// clean.
	parseError  = 0;

	try
	{
	    // The same parsing rules as for the header height apply to the footer text.
	    footerResult = Double.parseDouble(height);
	}
	catch (Exception e)
	{
	    parseError = 1;
	}
	finally
	{
	    // Same inclusive 1 to 100 check as the header, with the footer-specific message key.
	    if (parseError == 1 || footerResult < 1 || footerResult > 100)
	    {
		GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("printFrame.footer.imgHeightError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"),
		    JOptionPane.ERROR_MESSAGE);
		// Focuses the footer height field so the user can correct it directly.
		footerImageHeightField.requestFocus();
		return false;
	    }
	}

	// header image
	UserSettings.getInstance().srHeaderImgEnabled  = enableHeaderImageBox.isSelected();
	// The cast truncates toward zero, so 12.9 is stored as 12. Validation guarantees the stored
	// value lies between 1 and 100.
	UserSettings.getInstance().srHeaderImgHeight   = (int)result;
	// The pathname is stored even when the header image is disabled.
	UserSettings.getInstance().srHeaderImgPathname = headerImagePathField.getText();

	// header text
	UserSettings.getInstance().srHeaderTextEnabled = enableHeaderTextBox.isSelected();
	// Stored verbatim, placeholder tags included; this dialog does no substitution.
	UserSettings.getInstance().srHeaderText        = headerTextField.getText();
	// Copies the font only when a style set exists.
	if (headerTextStyle != null)
	{
	    // StyleConstants getters return their own defaults for any attribute the set does not
	    // contain, so an incomplete set from the font dialog still yields values.
	    UserSettings.getInstance().srHeaderFontFamily    = StyleConstants.getFontFamily(headerTextStyle);
	    UserSettings.getInstance().srHeaderFontSize      = StyleConstants.getFontSize(headerTextStyle);
	    UserSettings.getInstance().srHeaderFontBold      = StyleConstants.isBold(headerTextStyle);
	    UserSettings.getInstance().srHeaderFontItalic    = StyleConstants.isItalic(headerTextStyle);
	    UserSettings.getInstance().srHeaderTextColor     = StyleConstants.getForeground(headerTextStyle);
	}

	// footer image
	UserSettings.getInstance().srFooterImgEnabled  = enableFooterImageBox.isSelected();
	// Same truncation as the header height; for example 7.5 is stored as 7.
	UserSettings.getInstance().srFooterImgHeight   = (int)footerResult;
	// Stored regardless of whether the footer image is enabled.
	UserSettings.getInstance().srFooterImgPathname = footerImagePathField.getText();

	// footer text
	UserSettings.getInstance().srFooterTextEnabled = enableFooterTextBox.isSelected();
	// Footer text is stored verbatim with any placeholder tags.
	UserSettings.getInstance().srFooterText        = footerTextField.getText();
	// The footer font is copied under the same guard as the header font.
	if (footerTextStyle != null)
	{
	    // Each of the five footer font attributes maps to its own srFooter field.
	    UserSettings.getInstance().srFooterFontFamily    = StyleConstants.getFontFamily(footerTextStyle);
	    UserSettings.getInstance().srFooterFontSize      = StyleConstants.getFontSize(footerTextStyle);
	    UserSettings.getInstance().srFooterFontBold      = StyleConstants.isBold(footerTextStyle);
	    UserSettings.getInstance().srFooterFontItalic    = StyleConstants.isItalic(footerTextStyle);
	    UserSettings.getInstance().srFooterTextColor     = StyleConstants.getForeground(footerTextStyle);
	}

	// Tells confirmAndClose that validation passed and the settings were written, so the dialog
	// may close.
	return true;
    }

    /**
     * Splices the tag into the field's text at the caret and leaves the caret just after it. Any
     * selected text is kept, not replaced. Example: text "ID: " with the caret at 4 and tag
     * "[PATIENTID]" becomes "ID: [PATIENTID]", with the caret at 15.
     */
    private void insertPlaceholder(JTextField field, String placeholder)
    {
	// The caret is read before setText replaces the document, because the new caret position is
	// computed from this value.
	int caret      = field.getCaretPosition();
	String tag     = placeholder;
	String oldText = field.getText();

	// The caret lies between 0 and the text length, so both substring bounds are valid; caret 0
	// puts the tag first.
	field.setText(oldText.substring(0, caret) + tag + oldText.substring(caret));
	// Returns focus to the field, since clicking the button took it away, so the user can keep
	// typing.
	field.requestFocus();
	// Puts the caret right after the inserted tag, so repeated clicks append tags in order.
	field.setCaretPosition(caret + tag.length());
    }

    /**
     * Opens a file chooser limited to common image extensions, starting at the field's current
     * path. If the user approves a file, the field gets that file's absolute path; otherwise the
     * field stays unchanged. Both browse buttons go through this method, each with its own field.
     */
    private void browseForImage(JTextField field)
    {
        JFileChooser       chooser = new JFileChooser();
        ExtensionFileFilter filter  = new ExtensionFileFilter();

        // Registers five extensions with the project's ExtensionFileFilter.
        filter.addExtension("bmp");
        filter.addExtension("gif");
        filter.addExtension("jpg");
        filter.addExtension("png");
	filter.addExtension("tif");
        filter.setDescription("Image Files");
        chooser.setFileFilter(filter);
        // Preselects the path already in the field so the chooser opens at the current image.
        chooser.setSelectedFile(new File(field.getText()));

        // showOpenDialog blocks until the user approves or cancels, and only APPROVE_OPTION
        // updates the field.
        if (chooser.showOpenDialog(PrintPreferencesDialog.this) == JFileChooser.APPROVE_OPTION)
        {
            // This, together with loadSettings, is the only way the read-only path field changes.
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        // Every widget is created before any is configured, because the layout code below refers
        // to all of them at once.
        headerPanel = new JPanel();
        enableHeaderImageBox = new JCheckBox();
        headerImagePathLabel = new JLabel();
        headerImagePathField = new JTextField();
        headerBrowseButton = new JButton();
        headerImageHeightLabel = new JLabel();
        headerImageHeightField = new JTextField();
        headerImageHeightUnitLabel = new JLabel();
        enableHeaderTextBox = new JCheckBox();
        headerTextLabel = new JLabel();
        headerTextField = new JTextField();
        headerFontButton = new JButton();
        headerDynFieldsLabel = new JLabel();
        headerPatientNameButton = new JButton();
        headerPatientIdButton = new JButton();
        headerStudyDescrButton = new JButton();
        headerStudyDateButton = new JButton();
        headerStudyTimeButton = new JButton();
        headerModalityButton = new JButton();
        headerSeriesDescrButton = new JButton();
        headerBirthdateButton = new JButton();
        footerPanel = new JPanel();
        enableFooterImageBox = new JCheckBox();
        footerImagePathLabel = new JLabel();
        footerImagePathField = new JTextField();
        footerBrowseButton = new JButton();
        footerImageHeightLabel = new JLabel();
        footerImageHeightField = new JTextField();
        footerImageHeightUnitLabel = new JLabel();
        enableFooterTextBox = new JCheckBox();
        footerTextLabel = new JLabel();
        footerTextField = new JTextField();
        footerFontButton = new JButton();
        footerDynFieldsLabel = new JLabel();
        footerPatientNameButton = new JButton();
        footerPatientIdButton = new JButton();
        footerStudyDescrButton = new JButton();
        footerStudyDateButton = new JButton();
        footerStudyTimeButton = new JButton();
        footerModalityButton = new JButton();
        footerSeriesDescrButton = new JButton();
        footerBirthdateButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes the dialog without calling saveSettings, which has the same
        // effect as Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Visible texts come from the resource bundle returned by ServiceLocator, looked up by
        // key.
        setTitle(ServiceLocator.getResources().getString("srPrintPrefsFrame.frameTitle"));
        setResizable(false);
        headerPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("printFrame.header.frameTitle")));
        enableHeaderImageBox.setText(ServiceLocator.getResources().getString("printFrame.header.enableHeaderImageLabel"));
        // Each listener is a small inner class that calls one dialog method; this one calls
        // updateHeaderImageControls.
        enableHeaderImageBox.addActionListener(new PrintPreferencesDialog.HeaderImageToggleListener());

        headerImagePathLabel.setText(ServiceLocator.getResources().getString("printFrame.header.headerImagePathnameLabel"));
        // Dependent controls start disabled; loadSettings then enables them according to the saved
        // flags.
        headerImagePathLabel.setEnabled(false);
        // Non-editable, so the only way the user can change the header image path is the browse
        // button.
        headerImagePathField.setEditable(false);
        headerImagePathField.setEnabled(false);
        headerBrowseButton.setText(ServiceLocator.getResources().getString("printFrame.header.headerImageBrowseCaption"));
        headerBrowseButton.setEnabled(false);
        headerBrowseButton.addActionListener(new PrintPreferencesDialog.HeaderBrowseListener());

        headerImageHeightLabel.setText(ServiceLocator.getResources().getString("printFrame.header.headerImageHeightLabel"));
        headerImageHeightLabel.setEnabled(false);
        headerImageHeightField.setEnabled(false);

        // The unit label is a literal, not a resource string.
        headerImageHeightUnitLabel.setText("mm");
        headerImageHeightUnitLabel.setEnabled(false);

        enableHeaderTextBox.setText(ServiceLocator.getResources().getString("printFrame.header.enableHeaderTextLabel"));
        enableHeaderTextBox.addActionListener(new PrintPreferencesDialog.HeaderTextToggleListener());

        headerTextLabel.setText(ServiceLocator.getResources().getString("printFrame.header.headerTextLabel"));
        headerTextLabel.setEnabled(false);
        // A placeholder value that loadSettings overwrites with the saved header text.
        headerTextField.setText(" ");
        headerTextField.setEnabled(false);

        headerFontButton.setText(ServiceLocator.getResources().getString("printFrame.header.fontCaption"));
        headerFontButton.setEnabled(false);
        headerFontButton.addActionListener(new PrintPreferencesDialog.HeaderFontListener());

        headerDynFieldsLabel.setText(ServiceLocator.getResources().getString("printFrame.header.dynFieldsPanel.frameTitle"));
        headerDynFieldsLabel.setEnabled(false);

        // The header placeholder buttons share caption keys with the footer buttons; only the
        // listener decides which text field gets the tag.
        headerPatientNameButton.setText(ServiceLocator.getResources().getString("printFrame.insPatientNameCaption"));
        headerPatientNameButton.setEnabled(false);
        headerPatientNameButton.addActionListener(new PrintPreferencesDialog.HeaderPatientNameListener());

        headerPatientIdButton.setText(ServiceLocator.getResources().getString("printFrame.insPatientIDCaption"));
        headerPatientIdButton.setEnabled(false);
        headerPatientIdButton.addActionListener(new PrintPreferencesDialog.HeaderPatientIdListener());

        headerStudyDescrButton.setText(ServiceLocator.getResources().getString("printFrame.insStudyDescrCaption"));
        headerStudyDescrButton.setEnabled(false);
        headerStudyDescrButton.addActionListener(new PrintPreferencesDialog.HeaderStudyDescrListener());

        headerStudyDateButton.setText(ServiceLocator.getResources().getString("printFrame.insStudyDateCaption"));
        headerStudyDateButton.setEnabled(false);
        headerStudyDateButton.addActionListener(new PrintPreferencesDialog.HeaderStudyDateListener());

        headerStudyTimeButton.setText(ServiceLocator.getResources().getString("printFrame.insStudyTimeCaption"));
        headerStudyTimeButton.setEnabled(false);
        headerStudyTimeButton.addActionListener(new PrintPreferencesDialog.HeaderStudyTimeListener());

        headerModalityButton.setText(ServiceLocator.getResources().getString("printFrame.insModalityCaption"));
        headerModalityButton.setEnabled(false);
        headerModalityButton.addActionListener(new PrintPreferencesDialog.HeaderModalityListener());

        headerSeriesDescrButton.setText(ServiceLocator.getResources().getString("printFrame.insSeriesDescrCaption"));
        headerSeriesDescrButton.setEnabled(false);
        headerSeriesDescrButton.addActionListener(new PrintPreferencesDialog.HeaderSeriesDescrListener());

        headerBirthdateButton.setText(ServiceLocator.getResources().getString("printFrame.insPatientBirthdateCaption"));
        headerBirthdateButton.setEnabled(false);
        headerBirthdateButton.addActionListener(new PrintPreferencesDialog.HeaderBirthdateListener());

        // Header panel layout. The two checkboxes sit at the left edge, and their dependent rows
        // are indented by 21 pixels. The path and text fields are 350 pixels wide and the height
        // field is 50. The placeholder buttons form two rows of four beneath a further 10-pixel
        // indent.
        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
	headerPanel.setLayout(headerPanelLayout);
	// Horizontally the first button column holds PatientName and StudyDate, aligned on their
	// trailing edge. The rows continue with PatientId, Birthdate and StudyDescr, and with
	// StudyTime, Modality and SeriesDescr.
	headerPanelLayout.setHorizontalGroup(
		    headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					 .addGroup(headerPanelLayout.createSequentialGroup().addContainerGap().addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(enableHeaderTextBox).addComponent(enableHeaderImageBox).addGroup(headerPanelLayout.createSequentialGroup().addGap(21, 21, 21).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(headerPanelLayout.createSequentialGroup().addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(headerImageHeightLabel).addComponent(headerImagePathLabel)).addGap(4, 4, 4).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(headerPanelLayout.createSequentialGroup().addComponent(headerImagePathField, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headerBrowseButton)).addGroup(headerPanelLayout.createSequentialGroup().addComponent(headerImageHeightField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headerImageHeightUnitLabel)))).addGroup(headerPanelLayout.createSequentialGroup().addComponent(headerTextLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(headerPanelLayout.createSequentialGroup().addComponent(headerTextField, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headerFontButton)).addGroup(headerPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(headerDynFieldsLabel).addGroup(headerPanelLayout.createSequentialGroup().addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(headerPatientNameButton).addComponent(headerStudyDateButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING,false).addGroup(headerPanelLayout.createSequentialGroup().addComponent(headerStudyTimeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headerModalityButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headerSeriesDescrButton)).addGroup(headerPanelLayout.createSequentialGroup().addComponent(headerPatientIdButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headerBirthdateButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(headerStudyDescrButton))))))))))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	// Gives the three row labels one width, so the path, height and text fields start at the same
	// x position.
	headerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {headerImageHeightLabel,headerImagePathLabel,headerTextLabel});
	// Font and Browse buttons share a width, so the 350-pixel fields to their left line up.
	headerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {headerFontButton,headerBrowseButton});
	// All eight placeholder buttons get one width, so the two rows form an even grid.
	headerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {headerModalityButton,headerBirthdateButton,headerStudyDescrButton,headerPatientIdButton,headerSeriesDescrButton,headerStudyDateButton,headerPatientNameButton,headerStudyTimeButton});

	// Vertically the order is image checkbox, path row, height row, a 22-pixel gap, text checkbox,
	// text row, placeholder label, then two baseline-aligned button rows.
	headerPanelLayout.setVerticalGroup(
		headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				 .addGroup(headerPanelLayout.createSequentialGroup().addComponent(enableHeaderImageBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(headerImagePathLabel).addComponent(headerImagePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(headerBrowseButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(headerImageHeightLabel).addComponent(headerImageHeightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(headerImageHeightUnitLabel)).addGap(22, 22, 22).addComponent(enableHeaderTextBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(headerTextLabel).addComponent(headerTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(headerFontButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headerDynFieldsLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(headerPatientNameButton).addComponent(headerPatientIdButton).addComponent(headerStudyDescrButton).addComponent(headerBirthdateButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(headerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(headerStudyTimeButton).addComponent(headerModalityButton).addComponent(headerSeriesDescrButton).addComponent(headerStudyDateButton)).addContainerGap()));
	// Fields and their neighbouring buttons share one height, so each row looks even.
	headerPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {headerFontButton,headerBrowseButton,headerImageHeightField,headerImagePathField,headerTextField});
	headerPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {headerModalityButton,headerBirthdateButton,headerStudyDescrButton,headerPatientIdButton,headerSeriesDescrButton,headerStudyDateButton,headerPatientNameButton,headerStudyTimeButton});

	// The footer panel repeats the header structure with its own resource keys and listeners.
	footerPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("printFrame.footer.frameTitle")));
        enableFooterImageBox.setText(ServiceLocator.getResources().getString("printFrame.footer.enableFooterImageLabel"));
        enableFooterImageBox.addActionListener(new PrintPreferencesDialog.FooterImageToggleListener());

        footerImagePathLabel.setText(ServiceLocator.getResources().getString("printFrame.footer.footerImagePathnameLabel"));
        footerImagePathLabel.setEnabled(false);
        // Read-only like the header path field; only the footer browse button can change it.
        footerImagePathField.setEditable(false);
        footerImagePathField.setEnabled(false);
        footerBrowseButton.setText(ServiceLocator.getResources().getString("printFrame.footer.footerImageBrowseCaption"));
        footerBrowseButton.setEnabled(false);
        footerBrowseButton.addActionListener(new PrintPreferencesDialog.FooterBrowseListener());

        footerImageHeightLabel.setText(ServiceLocator.getResources().getString("printFrame.footer.footerImageHeightLabel"));
        footerImageHeightLabel.setEnabled(false);
        footerImageHeightField.setEnabled(false);

        footerImageHeightUnitLabel.setText("mm");
        footerImageHeightUnitLabel.setEnabled(false);

        enableFooterTextBox.setText(ServiceLocator.getResources().getString("printFrame.footer.enableFooterTextLabel"));
        enableFooterTextBox.addActionListener(new PrintPreferencesDialog.FooterTextToggleListener());

        footerTextLabel.setText(ServiceLocator.getResources().getString("printFrame.footer.footerTextLabel"));
        footerTextLabel.setEnabled(false);
        // A placeholder that loadSettings overwrites with the saved footer text.
        footerTextField.setText(" ");
        footerTextField.setEnabled(false);

        footerFontButton.setText(ServiceLocator.getResources().getString("printFrame.footer.fontCaption"));
        footerFontButton.setEnabled(false);
        footerFontButton.addActionListener(new PrintPreferencesDialog.FooterFontListener());

        footerDynFieldsLabel.setText(ServiceLocator.getResources().getString("printFrame.footer.dynFieldsPanel.frameTitle"));
        footerDynFieldsLabel.setEnabled(false);

        footerPatientNameButton.setText(ServiceLocator.getResources().getString("printFrame.insPatientNameCaption"));
        footerPatientNameButton.setEnabled(false);
        footerPatientNameButton.addActionListener(new PrintPreferencesDialog.FooterPatientNameListener());

        footerPatientIdButton.setText(ServiceLocator.getResources().getString("printFrame.insPatientIDCaption"));
        footerPatientIdButton.setEnabled(false);
        footerPatientIdButton.addActionListener(new PrintPreferencesDialog.FooterPatientIdListener());

        footerStudyDescrButton.setText(ServiceLocator.getResources().getString("printFrame.insStudyDescrCaption"));
        footerStudyDescrButton.setEnabled(false);
        footerStudyDescrButton.addActionListener(new PrintPreferencesDialog.FooterStudyDescrListener());

        footerStudyDateButton.setText(ServiceLocator.getResources().getString("printFrame.insStudyDateCaption"));
        footerStudyDateButton.setEnabled(false);
        footerStudyDateButton.addActionListener(new PrintPreferencesDialog.FooterStudyDateListener());

        footerStudyTimeButton.setText(ServiceLocator.getResources().getString("printFrame.insStudyTimeCaption"));
        footerStudyTimeButton.setEnabled(false);
        footerStudyTimeButton.addActionListener(new PrintPreferencesDialog.FooterStudyTimeListener());

        footerModalityButton.setText(ServiceLocator.getResources().getString("printFrame.insModalityCaption"));
        footerModalityButton.setEnabled(false);
        footerModalityButton.addActionListener(new PrintPreferencesDialog.FooterModalityListener());

        footerSeriesDescrButton.setText(ServiceLocator.getResources().getString("printFrame.insSeriesDescrCaption"));
        footerSeriesDescrButton.setEnabled(false);
        footerSeriesDescrButton.addActionListener(new PrintPreferencesDialog.FooterSeriesDescrListener());

        footerBirthdateButton.setText(ServiceLocator.getResources().getString("printFrame.insPatientBirthdateCaption"));
        footerBirthdateButton.setEnabled(false);
        footerBirthdateButton.addActionListener(new PrintPreferencesDialog.FooterBirthdateListener());

        // Footer panel layout: same widths and indents as the header panel. Here each label is
        // placed directly before its field, and the buttons are in plain rows of four.
        GroupLayout footerPanelLayout = new GroupLayout(footerPanel);
	footerPanel.setLayout(footerPanelLayout);
	// Button rows run PatientName, PatientId, Birthdate, StudyDescr and then StudyDate, StudyTime,
	// Modality, SeriesDescr; the vertical groups below use the same rows.
	footerPanelLayout.setHorizontalGroup(
		footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				 .addGroup(footerPanelLayout.createSequentialGroup().addContainerGap().addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(enableFooterImageBox).addComponent(enableFooterTextBox).addGroup(footerPanelLayout.createSequentialGroup().addGap(21, 21, 21).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(footerPanelLayout.createSequentialGroup().addComponent(footerImageHeightLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerImageHeightField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerImageHeightUnitLabel)).addGroup(footerPanelLayout.createSequentialGroup().addComponent(footerImagePathLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerImagePathField, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerBrowseButton)).addGroup(footerPanelLayout.createSequentialGroup().addComponent(footerTextLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(footerPanelLayout.createSequentialGroup().addComponent(footerTextField, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerFontButton)).addGroup(footerPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(footerDynFieldsLabel).addGroup(footerPanelLayout.createSequentialGroup().addComponent(footerPatientNameButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerPatientIdButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerBirthdateButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerStudyDescrButton)).addGroup(footerPanelLayout.createSequentialGroup().addComponent(footerStudyDateButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerStudyTimeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerModalityButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerSeriesDescrButton))))))))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	footerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {footerFontButton,footerBrowseButton});
	// Linking the label widths aligns the height, path and text fields, because each row starts
	// with its label.
	footerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {footerImageHeightLabel,footerImagePathLabel,footerTextLabel});
	footerPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {footerModalityButton,footerBirthdateButton,footerPatientNameButton,footerPatientIdButton,footerSeriesDescrButton,footerStudyDateButton,footerStudyDescrButton,footerStudyTimeButton});

	// Same vertical order as the header, but with an 18-pixel gap before the text checkbox and a
	// flexible gap at the bottom.
	footerPanelLayout.setVerticalGroup(
		footerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				 .addGroup(footerPanelLayout.createSequentialGroup().addComponent(enableFooterImageBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(footerImagePathLabel).addComponent(footerImagePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(footerBrowseButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(footerImageHeightLabel).addComponent(footerImageHeightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(footerImageHeightUnitLabel)).addGap(18, 18, 18).addComponent(enableFooterTextBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(footerTextLabel).addComponent(footerTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(footerFontButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerDynFieldsLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(footerPatientNameButton).addComponent(footerPatientIdButton).addComponent(footerStudyDescrButton).addComponent(footerBirthdateButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(footerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(footerStudyTimeButton).addComponent(footerModalityButton).addComponent(footerSeriesDescrButton).addComponent(footerStudyDateButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	footerPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {footerFontButton,footerBrowseButton,footerImageHeightField,footerImagePathField,footerTextField});
	footerPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {footerModalityButton,footerBirthdateButton,footerPatientNameButton,footerPatientIdButton,footerSeriesDescrButton,footerStudyDateButton,footerStudyDescrButton,footerStudyTimeButton});

	// OK runs confirmAndClose and Cancel runs cancelAndClose through their listeners.
	okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        okButton.addActionListener(new PrintPreferencesDialog.OkListener());

        cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(new PrintPreferencesDialog.CancelListener());

        // Content pane layout: the header panel above the footer panel, both stretched to one
        // common width, with OK and Cancel right-aligned below them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		  .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(okButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelButton).addContainerGap())
			  .addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(footerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE).addComponent(headerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // OK and Cancel share a width whatever their localized captions.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton,okButton});

        // The flexible gap above the buttons takes up any extra height, keeping the buttons at the
        // bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	     .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(footerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton).addComponent(cancelButton)).addContainerGap())
        );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton,okButton});

        // Sizes the dialog to its preferred layout. This has to happen before the constructor
        // centres it with setLocationRelativeTo.
        pack();
    }//GEN-END:initComponents

    /**
     * Enables or disables the header image controls to match the checkbox each time it is toggled.
     * Values are kept while disabled, and saveSettings still validates the header height even when
     * the image is off.
     */
    private void updateHeaderImageControls(ActionEvent evt)
    {
        headerImagePathLabel.setEnabled(enableHeaderImageBox.isSelected());
        headerImagePathField.setEnabled(enableHeaderImageBox.isSelected());
	headerBrowseButton.setEnabled(enableHeaderImageBox.isSelected());
        headerImageHeightLabel.setEnabled(enableHeaderImageBox.isSelected());
        headerImageHeightField.setEnabled(enableHeaderImageBox.isSelected());
        headerImageHeightUnitLabel.setEnabled(enableHeaderImageBox.isSelected());
    }

    /**
     * Enables or disables the footer image controls to match enableFooterImageBox; values in the
     * fields are not cleared.
     */
    final void updateFooterImageControls(ActionEvent evt)
    {
        footerImagePathLabel.setEnabled(enableFooterImageBox.isSelected());
        footerImagePathField.setEnabled(enableFooterImageBox.isSelected());
	footerBrowseButton.setEnabled(enableFooterImageBox.isSelected());
        footerImageHeightLabel.setEnabled(enableFooterImageBox.isSelected());
        footerImageHeightField.setEnabled(enableFooterImageBox.isSelected());
        footerImageHeightUnitLabel.setEnabled(enableFooterImageBox.isSelected());
    }

    /**
     * Called by FooterBrowseListener; shares the chooser logic in browseForImage with the header.
     */
    final void browseFooterImage(ActionEvent evt)
    {
	browseForImage(footerImagePathField);
    }

    /**
     * Enables or disables the footer text field, its font button, the placeholder label and all
     * eight footer placeholder buttons to match enableFooterTextBox.
     */
    final void updateFooterTextControls(ActionEvent evt)
    {
        footerTextLabel.setEnabled(enableFooterTextBox.isSelected());
        footerTextField.setEnabled(enableFooterTextBox.isSelected());
        footerFontButton.setEnabled(enableFooterTextBox.isSelected());
	footerDynFieldsLabel.setEnabled(enableFooterTextBox.isSelected());
	footerPatientNameButton.setEnabled(enableFooterTextBox.isSelected());
	footerPatientIdButton.setEnabled(enableFooterTextBox.isSelected());
	footerBirthdateButton.setEnabled(enableFooterTextBox.isSelected());
	footerStudyDescrButton.setEnabled(enableFooterTextBox.isSelected());
	footerStudyDateButton.setEnabled(enableFooterTextBox.isSelected());
	footerStudyTimeButton.setEnabled(enableFooterTextBox.isSelected());
	footerModalityButton.setEnabled(enableFooterTextBox.isSelected());
	footerSeriesDescrButton.setEnabled(enableFooterTextBox.isSelected());
    }

    /**
     * Each footer insert method passes one fixed tag to insertPlaceholder for footerTextField; the
     * header methods use the same tag strings.
     */
    final void insertFooterPatientName(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[PATIENTNAME]");
    }

    final void insertFooterPatientId(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[PATIENTID]");
    }

    final void insertFooterStudyDescr(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[STUDYDESCR]");
    }

    final void insertFooterStudyDate(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[STUDYDATE]");
    }

    final void insertFooterStudyTime(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[STUDYTIME]");
    }

    final void insertFooterModality(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[MODALITY]");
    }

    final void insertFooterSeriesDescr(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[SERIESDESCR]");
    }

    /**
     * Applies the header text checkbox state to the text field, font button, placeholder label and
     * all eight header placeholder buttons.
     */
    final void updateHeaderTextControls(ActionEvent evt)
    {
        headerTextLabel.setEnabled(enableHeaderTextBox.isSelected());
        headerTextField.setEnabled(enableHeaderTextBox.isSelected());
        headerFontButton.setEnabled(enableHeaderTextBox.isSelected());
	headerDynFieldsLabel.setEnabled(enableHeaderTextBox.isSelected());
	headerPatientNameButton.setEnabled(enableHeaderTextBox.isSelected());
	headerPatientIdButton.setEnabled(enableHeaderTextBox.isSelected());
	headerBirthdateButton.setEnabled(enableHeaderTextBox.isSelected());
	headerStudyDescrButton.setEnabled(enableHeaderTextBox.isSelected());
	headerStudyDateButton.setEnabled(enableHeaderTextBox.isSelected());
	headerStudyTimeButton.setEnabled(enableHeaderTextBox.isSelected());
	headerModalityButton.setEnabled(enableHeaderTextBox.isSelected());
	headerSeriesDescrButton.setEnabled(enableHeaderTextBox.isSelected());
    }

    /**
     * Opens the font chooser on the current footer style and adopts the returned attributes only
     * when the dialog reports 0. The change stays in footerTextStyle until saveSettings copies it
     * into UserSettings, so cancelling this dialog discards it.
     */
    final void editFooterFont(ActionEvent evt)
    {
	// Guards against a missing style by starting from a plain set with family Dialog and size 12.
	if (footerTextStyle == null)
	{
	    // create a new text style using default values
	    footerTextStyle = new SimpleAttributeSet();
	    StyleConstants.setFontFamily(footerTextStyle, "Dialog");
	    StyleConstants.setFontSize(footerTextStyle, 12);
	}

	FontChooserDialog fontDialog = new FontChooserDialog(this, viewer);

	fontDialog.setAttributes(footerTextStyle);
	// Uses the current footer text, tags included, as preview text.
	fontDialog.setPreviewText(footerTextField.getText());
	fontDialog.setVisible(true);

	// The result is read after setVisible returns; any value other than 0 leaves footerTextStyle
	// unchanged.
	if (fontDialog.getResult() == 0)
	{
	    // The cast requires getAttributes to return a MutableAttributeSet; the old set is simply
	    // replaced.
	    footerTextStyle = (MutableAttributeSet)fontDialog.getAttributes();
	}
    }

    /**
     * Called by HeaderBrowseListener; writes the chosen path into the read-only header path field.
     */
    final void browseHeaderImage(ActionEvent evt)
    {
	browseForImage(headerImagePathField);
    }

    /**
     * Inserts the patient name tag into the header text at the caret, using the same tag as the
     * footer method.
     */
    final void insertHeaderPatientName(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[PATIENTNAME]");
    }

    final void insertHeaderPatientId(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[PATIENTID]");
    }

    final void insertHeaderStudyDescr(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[STUDYDESCR]");
    }

    final void insertHeaderStudyDate(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[STUDYDATE]");
    }

    final void insertHeaderStudyTime(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[STUDYTIME]");
    }

    final void insertHeaderModality(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[MODALITY]");
    }

    final void insertHeaderSeriesDescr(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[SERIESDESCR]");
    }

    /**
     * Header counterpart of editFooterFont. It falls back to Dialog at size 12 when no style
     * exists and replaces headerTextStyle only when the font dialog returns 0.
     */
    final void editHeaderFont(ActionEvent evt)
    {
	if (headerTextStyle == null)
	{
	    // create a new text style using default values
	    headerTextStyle = new SimpleAttributeSet();
	    StyleConstants.setFontFamily(headerTextStyle, "Dialog");
	    StyleConstants.setFontSize(headerTextStyle, 12);
	}

	FontChooserDialog fontDialog = new FontChooserDialog(this, viewer);

	fontDialog.setAttributes(headerTextStyle);
	// Previews the font with the header text as it is currently typed.
	fontDialog.setPreviewText(headerTextField.getText());
	fontDialog.setVisible(true);

	if (fontDialog.getResult() == 0)
	{
	    // Held in headerTextStyle until saveSettings writes the five font attributes into
	    // UserSettings.
	    headerTextStyle = (MutableAttributeSet)fontDialog.getAttributes();
	}
    }

    /**
     * Closes only after a successful save. On a validation failure saveSettings has already shown
     * the error and focused the bad field, and the dialog stays open.
     */
    final void confirmAndClose(ActionEvent evt)
    {
        if (saveSettings())
        {
            dispose();
        }
    }

    /**
     * Disposes without calling saveSettings, so text, image, height and font edits made in this
     * dialog are all discarded.
     */
    final void cancelAndClose(ActionEvent evt)
    {
        dispose();
    }

    /**
     * Birthdate tag for the header, wired to HeaderBirthdateListener.
     */
    final void insertHeaderBirthdate(ActionEvent evt)
    {
	insertPlaceholder(headerTextField, "[PATIENTBIRTHDATE]");
    }

    /**
     * Birthdate tag for the footer, wired to FooterBirthdateListener.
     */
    final void insertFooterBirthdate(ActionEvent evt)
    {
	insertPlaceholder(footerTextField, "[PATIENTBIRTHDATE]");
    }

// <editor-fold defaultstate="collapsed" desc=" Delegating Handler Creators ">

    class HeaderBirthdateListener implements ActionListener
    {
        /**
         * Registered on headerBirthdateButton in initComponents; each listener below just forwards
         * its event to one dialog method.
         */
        public void actionPerformed(ActionEvent e){
            insertHeaderBirthdate(e);
        }
    }
 
    class FooterTextToggleListener implements ActionListener
    {
	/**
	 * Registered on enableFooterTextBox; keeps the footer text controls in step with the checkbox.
	 */
	public void actionPerformed(ActionEvent evt)
        {
	    updateFooterTextControls(evt);
        }
    }

    class FooterPatientNameListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on footerPatientNameButton.
	    insertFooterPatientName(evt);
        }
    }

    class FooterStudyDescrListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on footerStudyDescrButton.
	    insertFooterStudyDescr(evt);
        }
    }

    class FooterStudyTimeListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on footerStudyTimeButton.
	    insertFooterStudyTime(evt);
        }
    }

    class FooterSeriesDescrListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Registered on footerSeriesDescrButton.
            insertFooterSeriesDescr(e);
        }
    }

    class HeaderSeriesDescrListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e){
            // Registered on headerSeriesDescrButton.
            insertHeaderSeriesDescr(e);
        }
    }

    class FooterImageToggleListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on enableFooterImageBox.
	    updateFooterImageControls(evt);
        }
    }

    class HeaderBrowseListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on headerBrowseButton; opens the image chooser for the header path.
	    browseHeaderImage(evt);
        }
    }

    class FooterFontListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on footerFontButton; opens the font chooser for the footer style.
	    editFooterFont(evt);
        }
    }

    class FooterStudyDateListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on footerStudyDateButton.
	    insertFooterStudyDate(evt);
        }
    }

    class HeaderImageToggleListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Registered on enableHeaderImageBox.
            updateHeaderImageControls(e);
        }
    }

    class HeaderPatientNameListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e){
            // Registered on headerPatientNameButton.
            insertHeaderPatientName(e);
        }
    }

    class FooterModalityListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Registered on footerModalityButton.
            insertFooterModality(e);
        }
    }

    class HeaderStudyDescrListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e){
            // Registered on headerStudyDescrButton.
            insertHeaderStudyDescr(e);
        }
    }

    class HeaderModalityListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e){
            // Registered on headerModalityButton.
            insertHeaderModality(e);
        }
    }

    class CancelListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on cancelButton; closes without saving.
	    cancelAndClose(evt);
        }
    }

    class HeaderPatientIdListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e){
            // Registered on headerPatientIdButton.
            insertHeaderPatientId(e);
        }
    }

    class FooterBirthdateListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Registered on footerBirthdateButton.
            insertFooterBirthdate(e);
        }
    }

    class HeaderStudyDateListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e){
            // Registered on headerStudyDateButton.
            insertHeaderStudyDate(e);
        }
    }

    class HeaderStudyTimeListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e){
            // Registered on headerStudyTimeButton.
            insertHeaderStudyTime(e);
        }
    }

    class OkListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on okButton, which is also the default button, so Enter reaches this too.
	    confirmAndClose(evt);
        }
    }

    class FooterBrowseListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on footerBrowseButton.
	    browseFooterImage(evt);
        }
    }

    class FooterPatientIdListener implements ActionListener
    {
	public void actionPerformed(ActionEvent evt)
        {
	    // Registered on footerPatientIdButton.
	    insertFooterPatientId(evt);
        }
    }

    class HeaderFontListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Registered on headerFontButton; opens the font chooser for the header style.
            editHeaderFont(e);
        }
    }

    class HeaderTextToggleListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Registered on enableHeaderTextBox.
            updateHeaderTextControls(e);
        }
    }

// </editor-fold>
}
