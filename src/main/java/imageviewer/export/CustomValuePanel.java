/*
 * Shows one data element as a row with a check box, a value label and edit and clear buttons, and
 * moves its state to and from the anonymization preferences in UserSettings. refresh() loads
 * whether the element is listed and its custom value, the edit and clear buttons change only the
 * value held in the panel, and save() writes the check state and value back, so nothing reaches
 * the settings until save() is called. The value label and both buttons are enabled only while the
 * box is checked. A null custom value means none is set and is shown in black; a set value is
 * shown in red, in brackets.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.AnonymDataElement;
import elrono.dictionary.VrTable;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

//******************************************************************************************************************************
//***** CUSTOM VALUE PANEL (CLASS)
//***** represents panel with custom data element value
//******************************************************************************************************************************
public class CustomValuePanel extends JPanel 
{ private ImageViewer     viewer       = null;
  /**
   * Together with viewer, these references are only handed on to DataElementDialog2 when the value
   * is edited.
   */
  private ScreenPanel    series     = null;
  private AnonymPrefsDialog   profile      = null;
  /**
   * Key used both for the description lookup in VrTable and for finding, adding and removing the
   * element in the anonymization preferences.
   */
  private String                 elementId    = "";
  /**
   * Value waiting to be saved; null means no custom value, and save() writes it to the settings
   * only while the box is checked.
   */
  private String                 customValue  = null;
  
  //*** CONSTRUCTOR ***
  public CustomValuePanel(ImageViewer ownerViewer, ScreenPanel ownerSeries, AnonymPrefsDialog ownerProfile, String elemId)
  { super();
    // Store passed data
    elementId = elemId;
    viewer = ownerViewer;
    series = ownerSeries;
    profile = ownerProfile;
    
    // Must run before updateLabel(), which writes into the check box created here.
    initComponents();
    
    // Label
    updateLabel();
  } // constructor()

  //*** UPDATE LABEL ***
  private void updateLabel()
  { // Get element description
    String desc = VrTable.getDescription(elementId);
    // For an id X whose description is D, the check box reads "(X) - D", replacing the placeholder
    // text set in initComponents().
    String labelText = "(" + elementId + ") - " + desc;
    // Update label
    this.enableCheckBox.setText(labelText);
  } // updateLabel()

  //*** REFRESH ***
  public void refresh()
  { // If data element is enabled in settings
    // The element counts as enabled simply by being present in the preferences; its stored value
    // may still be null.
    AnonymDataElement elem = UserSettings.getInstance().dcmAnonymPreferences.findDataElement(elementId);
    if (elem!=null)
    { // Enable
      this.enableCheckBox.setSelected(true);
      // Update info
      customValue = elem.getCustomValue();
      if (customValue!=null)
      { this.valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.custValueLabel") + " ["+customValue+"]");
        this.valueLabel.setForeground(Color.RED);
      } // if
      else
      { this.valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.noCustValueLabel"));
        this.valueLabel.setForeground(Color.BLACK);
      } // else
    } // if
    else
    { // Disable
      // customValue is not reset in this branch, so it keeps whatever it held before this call.
      this.enableCheckBox.setSelected(false);
      this.valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.noCustValueLabel"));
      this.valueLabel.setForeground(Color.BLACK);
    } // else 
    // Enable/disable
    this.valueLabel.setEnabled(enableCheckBox.isSelected());
    this.editButton.setEnabled(enableCheckBox.isSelected());
    this.clearButton.setEnabled(enableCheckBox.isSelected());
  } // refresh()

  //*** SAVE ***
  public void save()
  { if (isChecked())
    { // Enable element anon and set custom value
      // Adds the element with the value held in the panel, which may be null for no custom value.
      UserSettings.getInstance().dcmAnonymPreferences.addStdDataElement(elementId, customValue);
    } // if
    else
    { // Disable value
      // An unchecked box removes the element, whatever custom value the panel still holds.
      UserSettings.getInstance().dcmAnonymPreferences.removeStdDataElement(elementId);
    } // else
  } // save()
  
  //*** GET ENABLED ***
  public boolean isChecked()
  { return enableCheckBox.isSelected();
  } // isChecked()
 
  //*** SET ENABLED ***
  public void setChecked(boolean checked)
  { enableCheckBox.setSelected(checked);
    // Repeats what onCheckToggled() does, because setSelected() alone does not fire the check
    // box's action listener.
    valueLabel.setEnabled(checked);
    editButton.setEnabled(checked);
    clearButton.setEnabled(checked);    
  } // setChecked()
  
  //*** SET CUSTOM VALUE ***
  public void setCustomValue(String dataValue)
  { // Store value
    // Only the panel state and label change; the settings are updated on the next save().
    customValue = dataValue;
    // Display it
    if (customValue!=null)
    { valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.custValueLabel") + " ["+customValue+"]");
      valueLabel.setForeground(Color.RED);
    } // if
    else
    { valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.noCustValueLabel"));
      valueLabel.setForeground(Color.BLACK);      
    } // else
  } // setCustomValue()
  
  //*** INITIALIZE COMPONENTS ***
  private void initComponents()
  { valueLabel = new JLabel();
    editButton = new JButton();
    clearButton = new JButton();
    enableCheckBox = new JCheckBox();
    setBackground(new Color(255, 255, 255));
    // Placeholder text, replaced by the text built in refresh(), setCustomValue() and the button
    // handlers.
    valueLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.custValueLabel"));
    editButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.setCustValueCaption"));
    editButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onEditClicked(evt);
      }
    });

    clearButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearCustValueCaption"));
    clearButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onClearClicked(evt);
      }
    });

    // Placeholder, replaced by the constructor through updateLabel().
    enableCheckBox.setText("Data Element Description");
    // Non-opaque, so the panel's white background shows through behind the check box.
    enableCheckBox.setOpaque(false);
    enableCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onCheckToggled(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // The check box takes the left side with a preferred width of 282 and can grow. It is followed
    // by a fixed 77 pixel gap and a column holding the edit and clear buttons side by side and the
    // value label, fixed at 315 pixels.
    layout.setHorizontalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(enableCheckBox, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE).addGap(77, 77, 77).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(editButton).addPreferredGap(ComponentPlacement.RELATED).addComponent(clearButton)).addComponent(valueLabel, GroupLayout.PREFERRED_SIZE, 315, GroupLayout.PREFERRED_SIZE)).addContainerGap())
    );
    // Vertically, the check box and value label share a baseline in the first row and the two
    // buttons form the second row, with any spare height left below.
    layout.setVerticalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(enableCheckBox).addComponent(valueLabel)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(editButton).addComponent(clearButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }

  //*** ENABLE CHECK TOGGLED ***
  private void onCheckToggled(ActionEvent evt)
  { valueLabel.setEnabled(enableCheckBox.isSelected());
    editButton.setEnabled(enableCheckBox.isSelected());
    clearButton.setEnabled(enableCheckBox.isSelected());
  } // onCheckToggled()

  //*** EDIT CLICKED ***
  private void onEditClicked(ActionEvent evt)
  { // Show value dialog and reset custom value if specified
    // The dialog receives the current value so it can show it for editing.
    DataElementDialog2 dlg = new DataElementDialog2(viewer, series, profile, elementId, customValue);
    dlg.setVisible(true);
    // Whatever the dialog returns replaces the value as soon as setVisible() returns, so a null
    // result clears it just as the clear button does.
    customValue = dlg.getValue();
    if (customValue!=null)
    { valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.custValueLabel") + " ["+customValue+"]");
      valueLabel.setForeground(Color.RED);
    } // if
    else
    { valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.noCustValueLabel"));
      valueLabel.setForeground(Color.BLACK);      
    } // else   
  } // onEditClicked()

  //*** CLEAR CLICKED ***
  private void onClearClicked(ActionEvent evt)
  { customValue = null;
    // Clear value display
    valueLabel.setText(ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.noCustValueLabel"));
    // Only the panel changes; the element stays in the settings with its old value until save()
    // runs.
    valueLabel.setForeground(Color.BLACK);      
  } // onClearClicked()

  //****************************************************************************************************************************
  //***** PRIVATE VARIABLES
  //****************************************************************************************************************************
  private JButton      clearButton;
  private JLabel       valueLabel;
  private JCheckBox    enableCheckBox;
  private JButton      editButton;
  
} // class CustomValuePanel
