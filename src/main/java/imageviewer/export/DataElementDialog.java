/*
 * Edits one anonymization rule in a modal dialog: a DICOM tag typed as two four-digit hex fields,
 * and whether the tag's value is cleared or replaced by custom text that may hold placeholder
 * tokens. The constructor builds the widgets, copies the given element into them and makes OK the
 * default button. OK runs save, which checks the tag and a resolved sample of the value and then
 * writes both back into the same element object. Cancel or closing the window nulls the element
 * instead, so the caller reads the outcome through getElement after the modal dialog returns.
 * Typing in the tag fields refreshes the VR and description labels through updatePreview.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.hanging.AnonymDataElement;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import elrono.dicom.DataElement;
import elrono.dicom.DataElementFactory;
import elrono.dictionary.VrTable;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

/**
 * Dialog used to add a new data element to be anonymized.
 */
public class DataElementDialog extends JDialog {

	//<editor-fold defaultstate="collapsed" desc="vars">
	private ImageViewer viewer = null;
	/**
	 * The rule being edited, shared with the caller and changed in place by save; onCancelClicked
	 * sets it to null.
	 */
	private AnonymDataElement element = null;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="constructor">
	/**
	 * Creates new form DataElementDialog
	 */
	public DataElementDialog(final ImageViewer viewer, final Dialog parent, final AnonymDataElement dataElem) {
		// The true flag makes the dialog modal, so the caller's setVisible(true) blocks until
		// dispose runs and getElement can be read right after.
		super(parent, true);
		this.viewer = viewer;
		// initComponents must run before populateFields, because the text fields and buttons stay
		// null until it creates them.
		this.element = dataElem;

		// Swing GUI component init
		initComponents();
		// The boolean result is ignored here; with a null element the widgets keep the defaults
		// set in initComponents, tag 0000,0000 with Clear selected.
		populateFields();

		// With OK as the root pane's default button, pressing Enter in a text field triggers OK
		// and therefore save(true).
		this.okButton.setDefaultCapable(true);
		this.getRootPane().setDefaultButton(this.okButton);

		// Position dialog relative to its owner
		this.setLocationRelativeTo(getOwner());
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="getElement">
	public AnonymDataElement getElement() {
		// Null after Cancel or closing the window; otherwise the same object passed to the
		// constructor, changed in place by save.
		return this.element;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="populateFields">
	private boolean populateFields() {
		// Nothing is copied and false is returned when there is no element to show.
		if (this.element != null) {
			// data element tag
			this.groupField.setText(this.element.getTag().substring(0, 4));
			// The tag is read as "GGGG,EEEE": for "0010,0020" the first substring gives "0010" and
			// characters 5 to 8 give "0020"; a tag shorter than nine characters throws
			// StringIndexOutOfBoundsException.
			this.elemField.setText(this.element.getTag().substring(5, 9));

			// custom value
			if (this.element.getCustomValue() != null) {
				// A non-null custom value means the rule sets a value, so the Custom radio is
				// selected and the stored text, placeholders included, goes into the value field.
				this.clearRadio.setSelected(false);
				this.customRadio.setSelected(true);
				this.valueField.setText(this.element.getCustomValue());
			} else {
				// A null custom value means the rule clears the element, so the value field is
				// emptied.
				this.clearRadio.setSelected(true);
				this.customRadio.setSelected(false);
				this.valueField.setText("");
			}

			// update enabled state and preview
			this.valueField.setEnabled(this.customRadio.isSelected());

			// The label and token buttons are enabled exactly when Custom is selected, matching
			// updateControlStates.
			this.dynFieldsLabel.setEnabled(this.customRadio.isSelected());
			this.patientIndexButton.setEnabled(this.customRadio.isSelected());
			this.studyIndexButton.setEnabled(this.customRadio.isSelected());
			this.fileIndexButton.setEnabled(this.customRadio.isSelected());
			this.seqButton.setEnabled(this.customRadio.isSelected());
			this.dateButton.setEnabled(this.customRadio.isSelected());
			this.timeButton.setEnabled(this.customRadio.isSelected());

			// Fills the VR and description labels for the tag just copied into the fields.
			updatePreview();

			return true;
		}

		return false;
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="save">
	private boolean save(final boolean showErrors) {
		// With no element there is nothing to write, so false is returned and onOkClicked keeps
		// the dialog open.
		if (this.element != null) {
			// Input is upper-cased and trimmed before the length check, so " 10 " becomes "10",
			// fails the four-character rule and leaves the rule unchanged.
			String groupStr = this.groupField.getText().toUpperCase().trim();
			if (groupStr.length() != 4) {
				if (showErrors) {
					GUIUtil.showMessageDialog(this.getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.incorrectGroupNumError.msg"),
							ServiceLocator.getResources().getString("err.dlg.generic.title"),
							JOptionPane.ERROR_MESSAGE);
				}

				return false;
			}
			try {
				// The parsed number is discarded; parsing in radix 16 only rejects non-hex text
				// such as "00G0".
				Integer.parseInt(groupStr, 16);
			} catch (final Exception exc) {
				exc.printStackTrace();
				if (showErrors) {
					GUIUtil.showMessageDialog(this.getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.incorrectGroupNumError.msg"),
							ServiceLocator.getResources().getString("err.dlg.generic.title"),
							JOptionPane.ERROR_MESSAGE);
				}

				return false;
			}

			// The element number gets the same length and hex checks as the group, with its own
			// error message.
			String elemStr = this.elemField.getText().toUpperCase().trim();
			if (elemStr.length() != 4) {
				if (showErrors) {
					GUIUtil.showMessageDialog(this.getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.incorrectElemNumError.msg"),
							ServiceLocator.getResources().getString("err.dlg.generic.title"),
							JOptionPane.ERROR_MESSAGE);
				}

				return false;
			}
			try {
				Integer.parseInt(elemStr, 16);
			} catch (final Exception exc) {
				exc.printStackTrace();
				if (showErrors) {
					GUIUtil.showMessageDialog(this.getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.incorrectElemNumError.msg"),
							ServiceLocator.getResources().getString("err.dlg.generic.title"),
							JOptionPane.ERROR_MESSAGE);
				}

				return false;
			}

			// For group "0010" and element "0020" the stored tag becomes "0010,0020", the same
			// form populateFields splits.
			final String tag = groupStr + "," + elemStr;
			// The tag is stored before the value check below, so a rejected custom value still
			// leaves the new tag on the element while save returns false.
			this.element.setTag(tag);

			// custom value
			if (this.customRadio.isSelected()) {
				// The VR comes from the dictionary for the typed tag, so the value check depends
				// on which tag was entered.
				final String vr = VrTable.getVr(tag);
				final DataElement tempElem = DataElementFactory.create(vr);
				final String value = this.valueField.getText();
				// The text is resolved by a new Anonymizer with indices 1, 1, 1 and an empty
				// original value, so for a UI tag no uid mapping is read or stored. For example
				// "ANON<PATIENTINDEX>" is checked as "ANON1". A false result from setValue means
				// the resolved text does not fit the temporary element of that VR.
				if (!tempElem.setValue((new Anonymizer(UserSettings.getInstance().dcmAnonymPreferences)).resolveValue("", vr, value, 1, 1, 1))) {
					if (showErrors) {
						GUIUtil.showMessageDialog(this.getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.incorrectValueError.msg"),
								ServiceLocator.getResources().getString("err.dlg.generic.title"),
								JOptionPane.ERROR_MESSAGE);
					}

					return false;
				}
				// The raw text is stored, not the resolved sample, so placeholders are filled anew
				// for each exported file.
				this.element.setCustomValue(this.valueField.getText());
			} else {
				// A null custom value is how a clear-value rule is recorded; Anonymizer clears the
				// element when it finds it.
				this.element.setCustomValue(null);
			}

			return true;
		}

		return false;
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="updatePreview">
	private boolean updatePreview() {
		// Same group and element checks as save, but failures only reset the labels to "-" and
		// show no dialog.
		String groupStr = this.groupField.getText().toUpperCase().trim();
		if (groupStr.length() != 4) {
			this.codeLabel.setText("-");
			this.descriptionLabel.setText("-");
			return false;
		}
		try {
			Integer.parseInt(groupStr, 16);
		} catch (final Exception exc) {
			exc.printStackTrace();
			this.codeLabel.setText("-");
			this.descriptionLabel.setText("-");
			return false;
		}

		String elemStr = this.elemField.getText().toUpperCase().trim();
		if (elemStr.length() != 4) {
			this.codeLabel.setText("-");
			this.descriptionLabel.setText("-");
			return false;
		}
		try {
			Integer.parseInt(elemStr, 16);
		} catch (final Exception exc) {
			exc.printStackTrace();
			this.codeLabel.setText("-");
			this.descriptionLabel.setText("-");
			return false;
		}

		// group and elem number are ok

		final String tag = groupStr + "," + elemStr;
		// Both lookups use the "GGGG,EEEE" form built just above.
		final String vr = VrTable.getVr(tag);
		final String desc = VrTable.getDescription(tag);

		this.codeLabel.setText(vr);
		this.descriptionLabel.setText(desc);

		return true;
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="insertAtCursor">
	/**
	 * Insert text at current cursor pos in a text field.
	 */
	private void insertAtCursor(final String textToInsert, final JTextField textField) {
		// The token goes in at the start of any selection and the selected text stays. With text
		// "AB" and the caret at 1, inserting "<FILEINDEX>" gives "A<FILEINDEX>B" with the caret
		// moved to 12.
		int caretPos = textField.getSelectionStart();
		textField.getSelectionEnd();

		final String origText = textField.getText();

		textField.setText(origText.substring(0, caretPos) + textToInsert
				+ origText.substring(caretPos));

		// Focus is taken first so the caret placed next is shown right after the inserted token.
		textField.requestFocus();
		textField.setSelectionStart(caretPos + textToInsert.length());
		textField.setSelectionEnd(caretPos + textToInsert.length());
	}

	//</editor-fold>

	/**
	 * Called from within the constructor to initialize the form.
	 */
	//<editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		// Every widget is created here before any property or layout call, so this method must run
		// before anything reads the fields.
		group = new javax.swing.ButtonGroup();
		nameLabel = new javax.swing.JLabel();
		descriptionLabel = new javax.swing.JLabel();
		tagLabel = new javax.swing.JLabel();
		openParen = new javax.swing.JLabel();
		vrLabel = new javax.swing.JLabel();
		codeLabel = new javax.swing.JLabel();
		valueField = new javax.swing.JTextField();
		dynFieldsLabel = new javax.swing.JLabel();
		seqButton = new javax.swing.JButton();
		dateButton = new javax.swing.JButton();
		timeButton = new javax.swing.JButton();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		groupField = new javax.swing.JTextField();
		commaLabel = new javax.swing.JLabel();
		elemField = new javax.swing.JTextField();
		closeParen = new javax.swing.JLabel();
		clearRadio = new javax.swing.JRadioButton();
		customRadio = new javax.swing.JRadioButton();
		patientIndexButton = new javax.swing.JButton();
		studyIndexButton = new javax.swing.JButton();
		fileIndexButton = new javax.swing.JButton();

		// Closing the window acts as Cancel, so getElement returns null.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(final java.awt.event.WindowEvent e) {
				// The event is null because onCancelClicked ignores its argument; this makes
				// closing the window leave a null element just like Cancel.
				onCancelClicked(null);
			}
		});
		setTitle(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.addNew.frameTitle"));
		setResizable(false);

		nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getStyle() | java.awt.Font.BOLD));
		nameLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.dataElemNameLabel"));

		// The padded dash gives the label some width when pack sizes the dialog before any tag has
		// been looked up.
		descriptionLabel.setText("-        ");

		tagLabel.setFont(tagLabel.getFont().deriveFont(tagLabel.getFont().getStyle() | java.awt.Font.BOLD));
		tagLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.dataElemTagLabel"));

		openParen.setText("(");

		vrLabel.setFont(vrLabel.getFont().deriveFont(vrLabel.getFont().getStyle() | java.awt.Font.BOLD));
		vrLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.dataElemVRLabel"));

		codeLabel.setText("-        ");

		// Starts disabled because Clear is selected by default below.
		valueField.setEnabled(false);

		dynFieldsLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dynFieldsLabel"));
		dynFieldsLabel.setEnabled(false);

		seqButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfGlobalSeqCaption"));
		seqButton.setEnabled(false);
		seqButton.addActionListener(new ForwardingActionListener(this));

		dateButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfCurDateCaption"));
		dateButton.setEnabled(false);
		dateButton.addActionListener(new DialogActionForwarder(this));

		timeButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfCurTimeCaption"));
		timeButton.setEnabled(false);
		timeButton.addActionListener(new InsertCurTimeForwarder(this));

		okButton.setText(ViewerSession.getInstance().viewerConfig.getString("frame.generic.okCaption"));
		okButton.addActionListener(new OkClickedForwarder(this));

		cancelButton.setText(ViewerSession.getInstance().viewerConfig.getString("frame.generic.cancelCaption"));
		cancelButton.addActionListener(new CancelClickedForwarder(this));

		// Default group shown when the dialog opens with no element.
		groupField.setText("0000");

		commaLabel.setText(",");

		elemField.setText("0000");

		closeParen.setText(")");

		// Adding both radios to one ButtonGroup allows only one of them to be selected at a time.
		group.add(clearRadio);
		clearRadio.setSelected(true);
		clearRadio.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.clearValueOptCaption"));
		clearRadio.addActionListener(new UpdateControlStatesForwarder(this));

		group.add(customRadio);
		customRadio.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.setCustValueOptCaption"));
		customRadio.addActionListener(new RefreshControlStatesForwarder(this));

		patientIndexButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfPatientIndexCaption"));
		patientIndexButton.setEnabled(false);
		patientIndexButton.addActionListener(new InsertPatientIndexForwarder(this));

		studyIndexButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfStudyIndexCaption"));
		studyIndexButton.setEnabled(false);
		studyIndexButton.addActionListener(new InsertStudyIndexForwarder(this));

		fileIndexButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.setDataElemValue.dfFileIndexCaption"));
		fileIndexButton.setEnabled(false);
		fileIndexButton.addActionListener(new InsertFileIndexForwarder(this));

		// GroupLayout needs both a horizontal and a vertical group; each component must appear in
		// both.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(customRadio)
								.addComponent(clearRadio)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(tagLabel)
												.addComponent(nameLabel)
												.addComponent(vrLabel))
										.addGap(35, 35, 35)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(codeLabel)
												.addComponent(descriptionLabel)
												.addGroup(layout.createSequentialGroup()
														.addComponent(openParen)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(groupField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(commaLabel)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(elemField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(closeParen))))
								.addGroup(layout.createSequentialGroup()
										.addGap(21, 21, 21)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(valueField)
												.addGroup(layout.createSequentialGroup()
														.addComponent(dynFieldsLabel)
														.addGap(18, 18, 18)
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addGroup(layout.createSequentialGroup()
																		.addComponent(seqButton)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(dateButton)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(timeButton))
																.addGroup(layout.createSequentialGroup()
																		.addComponent(patientIndexButton)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(studyIndexButton)
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(fileIndexButton))))))
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(okButton)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cancelButton)))
						.addContainerGap())
				);

		// Gives OK and Cancel the same width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

		// Gives the two tag fields the same width as each other.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {elemField, groupField});

		// Gives all six token buttons the same width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dateButton, timeButton, fileIndexButton, seqButton, patientIndexButton, studyIndexButton});

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(tagLabel)
								.addComponent(openParen)
								.addComponent(groupField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(commaLabel)
								.addComponent(elemField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(closeParen))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(nameLabel)
								.addComponent(descriptionLabel))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(vrLabel)
								.addComponent(codeLabel))
						.addGap(18, 18, 18)
						.addComponent(clearRadio)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(customRadio)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(valueField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(dynFieldsLabel)
								.addComponent(patientIndexButton)
								.addComponent(studyIndexButton)
								.addComponent(fileIndexButton))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(seqButton)
								.addComponent(dateButton)
								.addComponent(timeButton))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(cancelButton)
								.addComponent(okButton))
						.addContainerGap())
				);

		// linkSize is set per axis, so heights are matched separately from the widths above.
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {elemField, groupField});

		layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});

		layout.linkSize(SwingConstants.VERTICAL, new Component[] {dateButton, timeButton, fileIndexButton, seqButton, patientIndexButton, studyIndexButton});

		// Registered after the fields got their "0000" text, so that initial text produces no
		// document events.
		groupField.getDocument().addDocumentListener(new DocumentChangeForwarder(this));

		elemField.getDocument().addDocumentListener(new DocumentEditForwarder(this));

		// Sizes the dialog from the preferred sizes; the constructor centres it on the owner only
		// after this, so the packed size is used.
		pack();
	}

	/**
	 * Both tag handlers recompute the preview from both fields, since a VR lookup needs the full
	 * tag.
	 */
	void onGroupChanged(final DocumentEvent e) {
		updatePreview();
	}

	void onElemChanged(final DocumentEvent e) {
		updatePreview();
	}

	/**
	 * The token strings must match the placeholders Anonymizer resolves exactly, or they stay in
	 * the exported value as literal text.
	 */
	void insertGlobalSeq(final ActionEvent e) {
		insertAtCursor("<GLOBALSEQ>", this.valueField);
	}

	void insertCurDate(final ActionEvent e) {
		insertAtCursor("<CURDATE_YYYYMMDD>", this.valueField);
	}

	final void insertCurTime(final ActionEvent e) {
		insertAtCursor("<CURTIME_HHMMSS>", this.valueField);
	}

	/**
	 * The dialog closes only when save accepts the input; on failure it stays open behind the
	 * error message so the user can correct it.
	 */
	final void onOkClicked(final ActionEvent e) {
		if (save(true)) {
			this.dispose();
		}
	}

	final void onCancelClicked(final ActionEvent e) {
		// Clearing the reference is how the caller learns the edit was cancelled.
		this.element = null;
		this.dispose();
	}

	/**
	 * The value field and token buttons are usable only while Custom is selected; switching to
	 * Clear keeps the typed text, but save then stores a null value.
	 */
	final void updateControlStates(final ActionEvent e) {
		this.valueField.setEnabled(this.customRadio.isSelected());
		this.dynFieldsLabel.setEnabled(this.customRadio.isSelected());
		this.patientIndexButton.setEnabled(this.customRadio.isSelected());
		this.studyIndexButton.setEnabled(this.customRadio.isSelected());
		this.fileIndexButton.setEnabled(this.customRadio.isSelected());
		this.seqButton.setEnabled(this.customRadio.isSelected());
		this.dateButton.setEnabled(this.customRadio.isSelected());
		this.timeButton.setEnabled(this.customRadio.isSelected());
	}

	/**
	 * Does the same work as updateControlStates, enabling the value controls only while Custom is
	 * selected.
	 */
	final void refreshControlStates(final ActionEvent e) {
		this.valueField.setEnabled(this.customRadio.isSelected());
		this.dynFieldsLabel.setEnabled(this.customRadio.isSelected());
		this.patientIndexButton.setEnabled(this.customRadio.isSelected());
		this.studyIndexButton.setEnabled(this.customRadio.isSelected());
		this.fileIndexButton.setEnabled(this.customRadio.isSelected());
		this.seqButton.setEnabled(this.customRadio.isSelected());
		this.dateButton.setEnabled(this.customRadio.isSelected());
		this.timeButton.setEnabled(this.customRadio.isSelected());
	}

	/**
	 * Inserts the token that Anonymizer fills with its per-series counter.
	 */
	final void insertPatientIndex(final ActionEvent e) {
		insertAtCursor("<PATIENTINDEX>", this.valueField);
	}

	final void insertStudyIndex(final ActionEvent e) {
		insertAtCursor("<STUDYINDEX>", this.valueField);
	}

	final void insertFileIndex(final ActionEvent e) {
		insertAtCursor("<FILEINDEX>", this.valueField);
	}

	// Variables declaration
	private javax.swing.JButton cancelButton;
	/**
	 * When this radio is selected, save stores a null custom value.
	 */
	private javax.swing.JRadioButton clearRadio;
	private javax.swing.JLabel closeParen;
	private javax.swing.JLabel commaLabel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JLabel descriptionLabel;
	private javax.swing.JLabel tagLabel;
	private javax.swing.JLabel vrLabel;
	/**
	 * Shows the VR found for the typed tag, or "-" while the tag is invalid.
	 */
	private javax.swing.JLabel codeLabel;
	/**
	 * Holds the raw custom value, placeholder tokens included, as save stores it.
	 */
	private javax.swing.JTextField valueField;
	private javax.swing.JButton dateButton;
	private javax.swing.JButton timeButton;
	private javax.swing.JButton fileIndexButton;
	private javax.swing.JButton seqButton;
	private javax.swing.JButton patientIndexButton;
	private javax.swing.JButton studyIndexButton;
	private javax.swing.JLabel dynFieldsLabel;
	/**
	 * Element half of the tag; save and updatePreview need exactly four hex digits here.
	 */
	private javax.swing.JTextField elemField;
	/**
	 * Group half of the tag, under the same four-hex-digit rule.
	 */
	private javax.swing.JTextField groupField;
	private javax.swing.ButtonGroup group;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel openParen;
	private javax.swing.JRadioButton customRadio;
//</editor-fold>

}
