/*
 * Edits one FormSection in a popup framed by a SideArrowBorder. A LineStripPanel of StudyCell
 * cells sits on top, with radio buttons, text fields, a combo box and check boxes below for the
 * selected TextLine. The expected order is the constructor, then registerListener, then setModel
 * for each line; refresh rebuilds the strip, and showField loads a field into the editors. Edits
 * flow back through the Dicom* listener objects into saveField, which writes the field and calls
 * fireChanged so section listeners redraw. The loading flag stops the filling of the editors from
 * writing back.
 */
package imageviewer.hangingprotocol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import elrono.cadmarker.FormSection;
import elrono.cadmarker.TextLine;
import elrono.dictionary.VrTable;
import elrono.resources.ServiceLocator;

/**
 * Popup editor for one overlay line (a FormSection) of the overlay text preview. The strip at the
 * top shows the fields of the line; the selected field is edited below as free text (id 0), as a
 * DICOM attribute (id 1000, the details hold the tag) or as one of the other predefined fields.
 * A placeholder cell of the strip inserts a new free-text field at its position.
 */
public class TextOverlayPanel extends JPanel {

    /** The line being edited; null while nothing is selected. */
    FormSection model;

    /** Dictionary entries searched by the DICOM tag hints. */
    final Vector lookupTable = VrTable.getEntries();

    final HangingProtocolFramePanel parentOverlay;

    /**
     * This is the border of this panel, built with it in the constructor and handed out by
     * getPointer.
     */
    private final SideArrowBorder pointer;
    private final LineStripPanel linesPanel;
    /**
     * The three kind buttons share a ButtonGroup, so at most one is selected; saveField takes the
     * id from it, and updateEnabledState enables only the matching editor.
     */
    private final JRadioButton immediateRadio = new JRadioButton();
    private final JRadioButton dicomRadio = new JRadioButton();
    private final JRadioButton otherRadio = new JRadioButton();
    private final JTextField immediateField = new JTextField(20);
    private final JTextField dicomField = new JTextField(20);
    /**
     * The combo lists the display texts of the predefined fields; saveField turns the selected
     * text back into an id with findFieldId.
     */
    private final JComboBox otherCombo = new JComboBox();
    private final JCheckBox hidableCheckBox = new JCheckBox();
    private final JCheckBox multiLineCheckBox = new JCheckBox();
    private final JButton removeAllButton = new JButton();

    /** The field shown in the editors; null when the line has no field selected. */
    private TextLine field;

    /** Set while the editors are filled from a field, so their listeners store nothing. */
    private boolean loading = false;

    /**
     * @param parentOverlay the frame editor this popup belongs to, or null
     */
    public TextOverlayPanel(HangingProtocolFramePanel parentOverlay) {
        this.parentOverlay = parentOverlay;

        pointer = new SideArrowBorder(this);
        setBorder(pointer);
        setBackground(Color.WHITE);

        linesPanel = new LineStripPanel(this);
        // The strip is set up before buildUi adds it to the top of this panel.
        linesPanel.setup();

        buildUi();
        // With model and field both null, the panel starts with every editor disabled until
        // setModel is called.
        showField(null);
    }

    /**
     * Text shown for a field: free text as it is, a DICOM attribute as its tag name, any other
     * field as its name. Used by the cells of the strip and of the corner lists.
     */
    static String describe(TextLine line) {
        // For example, id 0 with details "Dr" gives "Dr", id 1000 gives the tag's display name in
        // brackets, and an id with no resource key, such as 42, gives "[42]".
        if (line == null) {
            return "";
        }
        if (line.getId() == 0) {
            return line.getDetails();
        }
        if (line.getId() == 1000) {
            return "[" + VrTable.getDisplayName(line.getDetails()) + "]";
        }
        String key = HangingProtocolFramePanel.getFieldKey(line.getId());
        return "[" + (key != null ? ServiceLocator.getResources().getString(key) : "" + line.getId()) + "]";
    }

    private void buildUi() {
        immediateRadio.setText(ServiceLocator.getResources().getString("textOverlay.txtImmediateField"));
        dicomRadio.setText(ServiceLocator.getResources().getString("textOverlay.dcmAttributeField"));
        otherRadio.setText(ServiceLocator.getResources().getString("textOverlay.otherField"));
        ButtonGroup group = new ButtonGroup();
        group.add(immediateRadio);
        group.add(dicomRadio);
        group.add(otherRadio);

        // Every predefined field except free text and DICOM attribute, by its resource key.
        for (int id = 1; id < 10000; id++) {
            String key = HangingProtocolFramePanel.getFieldKey(id);
            if ((key != null) && (id != 1000)) {
                // Items are added in id order, and each display text is what findFieldId later
                // maps back to an id.
                otherCombo.addItem(ServiceLocator.getResources().getString(key));
            }
        }

        hidableCheckBox.setText(ServiceLocator.getResources().getString("textOverlay.hidableLine"));
        hidableCheckBox.setOpaque(false);
        multiLineCheckBox.setText(ServiceLocator.getResources().getString("textOverlay.multiLine"));
        multiLineCheckBox.setOpaque(false);
        removeAllButton.setText(ServiceLocator.getResources().getString("textOverlay.removeAll"));
        immediateRadio.setOpaque(false);
        dicomRadio.setOpaque(false);
        otherRadio.setOpaque(false);

        JPanel editors = new JPanel(new GridBagLayout());
        editors.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        editors.add(immediateRadio, c);
        editors.add(immediateField, c);
        c.gridy = 1;
        editors.add(dicomRadio, c);
        editors.add(dicomField, c);
        c.gridy = 2;
        editors.add(otherRadio, c);
        editors.add(otherCombo, c);
        c.gridy = 3;
        editors.add(hidableCheckBox, c);
        editors.add(multiLineCheckBox, c);
        c.gridy = 4;
        editors.add(removeAllButton, c);

        setLayout(new BorderLayout());
        add(linesPanel, BorderLayout.PAGE_START);
        add(editors, BorderLayout.CENTER);
    }

    /**
     * Connects the editors to their handlers; call once after construction.
     */
    public void registerListener() {
        // The two "other" controls share one handler kind, as do the two text fields, whose action
        // fires on Enter; typing is reported separately by the document listeners.
        immediateRadio.addActionListener(new DicomPanelActionListenerI(this));
        dicomRadio.addActionListener(new DicomPanelActionListenerA(this));
        otherRadio.addActionListener(new DicomPanelActionListenerB(this));
        otherCombo.addActionListener(new DicomPanelActionListenerB(this));
        immediateField.addActionListener(new DicomPanelActionListenerC(this));
        dicomField.addActionListener(new DicomPanelActionListenerC(this));
        hidableCheckBox.addActionListener(new DicomPanelActionListenerD(this));
        multiLineCheckBox.addActionListener(new DicomPanelActionListenerE(this));
        removeAllButton.addActionListener(new DicomPanelActionListenerH(this));
        immediateField.getDocument().addDocumentListener(new DicomSearchListenerA(this));
        dicomField.getDocument().addDocumentListener(new DicomSearchListenerB(this));
        // The hints object is not kept; it is created with the DICOM text field it serves.
        new DicomTagHints(this, dicomField);
    }

    public SideArrowBorder getPointer() {
        return pointer;
    }

    /**
     * Edits the given line: its flags go to the check boxes and its fields to the strip, with the
     * first field selected.
     */
    public void setModel(FormSection section) {
        model = section;
        // A null section clears both check boxes; refresh then finds no cell for a field of
        // another line and selects the new line's first field.
        loading = true;
        hidableCheckBox.setSelected(section != null && section.isSubLabel());
        multiLineCheckBox.setSelected(section != null && section.isWrapped());
        loading = false;
        refresh();
    }

    /**
     * Rebuilds the strip from the model and keeps the shown field selected, or else selects the
     * first field.
     */
    public void refresh() {
        if (model == null) {
            // Without a line, the strip is emptied and the editors are disabled.
            linesPanel.removeAll();
            showField(null);
            return;
        }
        linesPanel.reload();
        // Looking up the shown field keeps it selected across rebuilds, for example after
        // insertField sets field to the new one. If it is gone, the first field is chosen, and a
        // line without fields leaves the editors disabled.
        StudyCell cell = (field != null) ? linesPanel.findLine(field) : null;
        if (cell == null) {
            cell = firstCell();
        }
        if (cell != null) {
            linesPanel.select(cell);
        }
        showField(cell != null ? cell.getStudy() : null);
    }

    private StudyCell firstCell() {
        java.awt.Component[] components = linesPanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            // Placeholder cells are skipped, so the result is the first real field or null.
            if ((components[i] instanceof StudyCell) && !((StudyCell) components[i]).isPlaceholder()) {
                return (StudyCell) components[i];
            }
        }
        return null;
    }

    /**
     * Shows a field in the editors; null disables them.
     */
    void showField(TextLine line) {
        field = line;
        // Filling the editors fires their events; while loading is set, saveField returns at once,
        // so the field is not rewritten from half-filled editors.
        loading = true;
        boolean on = (line != null);
        immediateRadio.setEnabled(on);
        dicomRadio.setEnabled(on);
        otherRadio.setEnabled(on);
        // Only the editor matching the field's kind gets its details; the other is emptied.
        immediateField.setText(on && line.getId() == 0 ? line.getDetails() : "");
        dicomField.setText(on && line.getId() == 1000 ? line.getDetails() : "");
        if (on && line.getId() == 0) {
            immediateRadio.setSelected(true);
        } else if (on && line.getId() == 1000) {
            dicomRadio.setSelected(true);
        } else if (on) {
            otherRadio.setSelected(true);
            String key = HangingProtocolFramePanel.getFieldKey(line.getId());
            // An id without a resource key leaves the combo box at its previous item.
            if (key != null) {
                otherCombo.setSelectedItem(ServiceLocator.getResources().getString(key));
            }
        }
        // This runs after the radio is chosen and before loading is cleared, since the enabled
        // editor follows the selected radio.
        updateEnabledState();
        loading = false;
    }

    private void updateEnabledState() {
        immediateField.setEnabled(field != null && immediateRadio.isSelected());
        dicomField.setEnabled(field != null && dicomRadio.isSelected());
        otherCombo.setEnabled(field != null && otherRadio.isSelected());
        // The line options depend only on a line being edited, so they stay usable when it has no
        // fields.
        hidableCheckBox.setEnabled(model != null);
        multiLineCheckBox.setEnabled(model != null);
        removeAllButton.setEnabled(model != null);
    }

    /**
     * Inserts a new, empty free-text field at the position of the given placeholder cell and
     * selects it.
     */
    void insertField(StudyCell placeholder) {
        if (model == null) {
            return;
        }
        // position counts the real fields before the placeholder: in a strip "+ A + B +", the
        // middle placeholder follows only A, so the new field goes to index 1, between A and B.
        int position = 0;
        java.awt.Component[] components = linesPanel.getComponents();
        for (int i = 0; i < components.length && components[i] != placeholder; i++) {
            if ((components[i] instanceof StudyCell) && !((StudyCell) components[i]).isPlaceholder()) {
                position++;
            }
        }
        // field is set before refresh so the rebuilt strip selects the new field.
        field = new TextLine(0, "");
        model.addField(position, field);
        refresh();
    }

    /**
     * Stores the editors into the shown field: its id from the chosen kind and its details from
     * the matching text field. A DICOM hint "(gggg,eeee) - name" is stored as its tag.
     */
    public void saveField() {
        // Nothing is stored while the editors are being filled or when no field is shown.
        if (loading || field == null) {
            return;
        }
        if (immediateRadio.isSelected()) {
            field.setId(0);
            field.setDetails(immediateField.getText());
        } else if (dicomRadio.isSelected()) {
            String tag = dicomField.getText().trim();
            // For example, "(gggg,eeee) - name" becomes "gggg,eeee"; text without a leading
            // parenthesis is stored trimmed, as typed.
            if (tag.startsWith("(") && tag.indexOf(')') > 0) {
                tag = tag.substring(1, tag.indexOf(')'));
            }
            field.setId(1000);
            field.setDetails(tag);
        } else if (otherRadio.isSelected() && otherCombo.getSelectedItem() != null) {
            // With no combo selection, or when findFieldId returns below zero, the field keeps its
            // kind and details.
            int id = HangingProtocolFramePanel.findFieldId((String) otherCombo.getSelectedItem());
            if (id >= 0) {
                field.setId(id);
                field.setDetails("");
            }
        }
        // Only this cell's text is refreshed rather than the whole strip, so the selection and
        // cells stay in place; fireChanged then lets section listeners such as TextOverlay cells
        // redraw.
        StudyCell cell = linesPanel.findLine(field);
        if (cell != null) {
            cell.refreshText();
        }
        if (model != null) {
            model.fireChanged();
        }
    }

    /**
     * Writes the fields of the strip back into the line, in their on-screen order.
     */
    public void saveToModel() {
        if (model != null) {
            linesPanel.commitLines();
        }
    }

    final void onImmediateSelected(ActionEvent e) {
        updateEnabledState();
        saveField();
    }

    final void onDicomSelected(ActionEvent e) {
        updateEnabledState();
        saveField();
    }

    final void onOtherSelected(ActionEvent e) {
        // Picking from the combo box also selects its radio, so the choice counts in saveField;
        // while loading, showField sets the radio itself.
        if (e.getSource() == otherCombo && !loading) {
            otherRadio.setSelected(true);
        }
        updateEnabledState();
        saveField();
    }

    final void onFieldEdited(ActionEvent e) {
        saveField();
    }

    final void onHidableChanged(ActionEvent e) {
        if (model != null) {
            // The flag goes into the line as soon as the box is clicked.
            model.setUserEditable(hidableCheckBox.isSelected());
        }
    }

    final void onMultiLineChanged(ActionEvent e) {
        if (model != null) {
            model.setMultiLine(multiLineCheckBox.isSelected());
            // fireChanged lets section listeners redraw the line with the new setting.
            model.fireChanged();
        }
    }

    /**
     * Removes every field of the line.
     */
    final void onRemoveAll(ActionEvent e) {
        if (model != null) {
            model.clearFields();
            // field is cleared so refresh does not look for a removed field; with no fields left,
            // the editors end disabled.
            field = null;
            refresh();
        }
    }
}
