/*
 * Edits one attribute-match rule as a row of widgets: a tag path, a match type and a value, plus
 * import and remove buttons. readFromRule and writeToRule copy state between the widgets and an
 * AttrMatchRule, and map the rule's matching type to the combo box index plus one. The import
 * button asks the DataSetProvider, if one was set, for a data set and copies the string value
 * found at the typed tag path into the value field. The remove button removes nothing itself; it
 * calls onPanelChanged on every registered MatchPanelListener, in the order they were added.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.hanging.AttrMatchRule;
import imageviewer.utility.GUIUtil;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DicomAttrMatchPanel extends JPanel {

    private JComboBox matchTypeBox;
    private JLabel tagPathLabel;
    private JTextField tagPathField;
    private JTextField valueField;
    private JideButton importButton;
    private JideButton removeButton;
    /**
     * Raw list of MatchPanelListener objects that notifyListeners casts back on each call.
     * Duplicates are kept, so a listener added twice is called twice.
     */
    private ArrayList listeners = new ArrayList();
    /**
     * Stays null until setDataSetProvider is called, and while it is null the import button only
     * clears the value field.
     */
    private DataSetProvider dataSetProvider = null;

    /**
     * Shared by every panel instance, so it is loaded once and sized in the static block when the
     * class is initialised.
     */
    private static SVGIcon importIcon = GUIUtil.loadSvgIcon("ImportImage.svg");

    static {
        importIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }

//--------------------------
// CONSTRUCTOR

    public DicomAttrMatchPanel() {
        // After this the match type shows its first item and both text fields are empty until
        // readFromRule is called.
        initComponents();
    }

//--------------------------
// METHODS
    public void readFromRule(AttrMatchRule rule) {
        // A null rule clears both text fields and sets index -1, which leaves the combo box with
        // no selection.
        if (rule == null) {
            tagPathField.setText("");
            matchTypeBox.setSelectedIndex(-1);
            valueField.setText("");
        } else {
            tagPathField.setText(rule.getTagPath());
            // Matching types 1, 2 and 3 map to indexes 0, 1 and 2, and type 0 gives -1 (no
            // selection). Any type above 3 gives an index past the three items, which JComboBox
            // rejects with IllegalArgumentException.
            matchTypeBox.setSelectedIndex(rule.getMatchingType() - 1);
            valueField.setText(rule.getValue());
        }
    }

    /**
     * Does nothing for a null rule; otherwise overwrites all three rule properties from the
     * widgets, with text taken as typed and untrimmed.
     */
    public void writeToRule(AttrMatchRule rule) {
        if (rule == null)
            return;
        rule.setTagPath(tagPathField.getText());
        // With no selection the index is -1, so the rule receives matching type 0. Selecting the
        // second item (index 1) stores type 2.
        rule.setMatchingType(matchTypeBox.getSelectedIndex() + 1);
        rule.setValue(valueField.getText());
    }

    /**
     * Toggles the label, both text fields, the match type box and the remove button; the import
     * button keeps whatever state it has.
     */
    public void setFieldsEnabled(boolean b) {
        tagPathLabel.setEnabled(b);
        tagPathField.setEnabled(b);
        matchTypeBox.setEnabled(b);
        valueField.setEnabled(b);
        removeButton.setEnabled(b);
    }

    public void setDataSetProvider(DataSetProvider prov) {
        this.dataSetProvider = prov;
    }

    public void addListener(MatchPanelListener l) {
        listeners.add(l);
    }

    /**
     * Calls each listener in registration order and passes this panel, so one listener shared by
     * several panels can tell which one fired. The method is public, so callers can fire it
     * directly as well as through the remove button.
     */
    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            ((MatchPanelListener) listeners.get(i)).onPanelChanged(this);
        }
    }

    /**
     * Adds three localised labels and sets the box's font before initComponents places the box in
     * the layout.
     */
    private void populateMatchTypes(JComboBox box) {
        box.setFont(GUIUtil.defaultFont);
        // The item order maps to the rule's matching type (selected index + 1).
        box.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.matchingType.containsLabel"));
        box.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.matchingType.equalsLabel"));
        box.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.matchingType.matchesRegEx"));
        // Index 0 is the default, so a panel that was never filled from a rule writes matching
        // type 1.
        box.setSelectedIndex(0);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        tagPathField = new JTextField();
        matchTypeBox = new javax.swing.JComboBox();
        tagPathLabel = new JLabel();
        valueField = new JTextField();
        removeButton = new JideButton();
        importButton = new JideButton();

        populateMatchTypes(matchTypeBox);
        tagPathLabel.setText(ServiceLocator.getResources().getString("customDicomAttrMatchRule.tagPath"));
        removeButton.setText(ServiceLocator.getResources().getString("customDicomAttrMatchRule.removeCaption"));
        removeButton.setMargin(new Insets(3, 6, 3, 6));
        removeButton.setOpaque(true);
        // Each panel loads and sizes its own remove icon, unlike the shared importIcon.
        final SVGIcon icon = GUIUtil.loadSvgIcon("Remove.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        removeButton.setIcon(icon);
        removeButton.addActionListener(new RemoveButtonListener(this));
        importButton.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.importFromImage"));
        importButton.setFocusPainted(false);
        importButton.setIcon(importIcon);
        importButton.addActionListener(new ImportButtonListener(this));
        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal order is label, tag path field (preferred width 150), match type, value field
        // (the only part that stretches), import button, an 18-pixel gap, then remove button.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(layout.createSequentialGroup().
                                addContainerGap().
                                addComponent(tagPathLabel).
                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                addComponent(tagPathField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).
                                addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
                                addComponent(matchTypeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
                                addComponent(valueField, GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE).
                                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                addComponent(importButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                addGap(18, 18, 18).
                                addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                        addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().
                                addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                                        addComponent(importButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                        addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                        addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                                addComponent(tagPathLabel).
                                                addComponent(tagPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                                addComponent(matchTypeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                                addComponent(valueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
        );
        // Gives all six widgets one shared height so the row lines up.
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{matchTypeBox, tagPathLabel, tagPathField, valueField, importButton, removeButton});
    }// </editor-fold>

    /**
     * The panel stays where it is; removing it, and its rule, is left to the listeners that
     * respond.
     */
    void onRemoveClicked(ActionEvent e) {
        notifyListeners();
    }

    // Fills the value field from the provider's data set, or clears it when nothing is found.
    void onImportFromImage(ActionEvent e) {
        if (dataSetProvider != null) {
            DataSet ds = dataSetProvider.getDataSet();
            if (ds != null) {
                // The path text is passed exactly as typed, so it must use whatever syntax
                // DataSet.findElementByPath accepts.
                DataElement elem = ds.findElementByPath(tagPathField.getText());
                if (elem != null) {
                    valueField.setText(elem.getStringValue());
                    // Returns early so the clearing step below runs only when a lookup step
                    // failed.
                    return;
                }
            }
        }
        // Reached when there is no provider, when the provider returns a null data set, or when no
        // element matches the path.
        valueField.setText("");
    }
}
