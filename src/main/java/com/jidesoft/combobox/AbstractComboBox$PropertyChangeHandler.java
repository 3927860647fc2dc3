/*
 * Listens to a combo box's property changes and keeps its child editor and popup button in step
 * with them. An editable change rebuilds the editor: the old one is removed, a new one is created,
 * loaded with the current selection and added in the center, the layout is updated, and the editor
 * is then styled from the combo box. Other properties copy colors, font and enabled state, react
 * to a new model, or refresh tooltips and layout. Styling applies only to editors that are
 * EditorComponents, and the popup button may be null. With PopupPanel.flowFlag nonzero, only
 * editable changes are handled, by a layout update.
 */
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;

class AbstractComboBox$PropertyChangeHandler
  implements PropertyChangeListener
{
  final AbstractComboBox comboBox;

  AbstractComboBox$PropertyChangeHandler(AbstractComboBox comboBox)
  {
    this.comboBox = comboBox;
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    if (PopupPanel.flowFlag != 0)
    {
      // the alternate flow only refreshes the layout on an editable change
      if ("editable".equals(event.getPropertyName()))
        this.comboBox.updateLayout();
      return;
    }
    if ("editable".equals(event.getPropertyName()))
    {
      if (this.comboBox._editor != null) {
        this.comboBox.remove((Component)this.comboBox._editor);
      }
      // A fresh editor is created for every editable change, so any state the old one held is
      // dropped. The new editor receives the selection before setEditable and the styling below
      // run.
      this.comboBox._editor = this.comboBox.createEditorComponent();
      this.comboBox._editor.setItem(this.comboBox.getSelectedItem());
      this.comboBox.add((Component)this.comboBox._editor, "Center");
      this.comboBox.updateLayout();

      // Editors of other types keep the font and colors they were created with, because the method
      // returns before styling them.
      if (!(this.comboBox._editor instanceof AbstractComboBox$EditorComponent)) {
        return;
      }
      ((AbstractComboBox$EditorComponent)this.comboBox._editor).setEditable(Boolean.TRUE.equals(event.getNewValue()));

      Font font = this.comboBox.getFont();
      // A null combo box font leaves the editor's own font in place.
      if (font != null) {
        ((AbstractComboBox$EditorComponent)this.comboBox._editor).setFont(font);
      }
      ((AbstractComboBox$EditorComponent)this.comboBox._editor).setBackground(this.comboBox.getBackground());
      ((AbstractComboBox$EditorComponent)this.comboBox._editor).setForeground(this.comboBox.getForeground());
    } else if ("background".equals(event.getPropertyName())) {
      if (!(this.comboBox._editor instanceof AbstractComboBox$EditorComponent)) {
        return;
      }
      ((AbstractComboBox$EditorComponent)this.comboBox._editor).setBackground((Color)event.getNewValue());
    } else if ("foreground".equals(event.getPropertyName())) {
      if (!(this.comboBox._editor instanceof AbstractComboBox$EditorComponent)) {
        return;
      }
      ((AbstractComboBox$EditorComponent)this.comboBox._editor).setForeground((Color)event.getNewValue());
    } else if ("font".equals(event.getPropertyName())) {
      if ((this.comboBox._editor instanceof AbstractComboBox$EditorComponent)) {
        ((AbstractComboBox$EditorComponent)this.comboBox._editor).setFont((Font)event.getNewValue());
      }
      if (this.comboBox._popupButton == null) return;
      this.comboBox._popupButton.setFont((Font)event.getNewValue());
    } else if ("enabled".equals(event.getPropertyName()))
    {
      if (this.comboBox._editor != null) {
        // The inner editor component is enabled only when the new value equals Boolean.TRUE.
        this.comboBox._editor.getEditorComponent().setEnabled(event.getNewValue().equals(Boolean.TRUE));
      }
      if (this.comboBox._popupButton == null) return;
      this.comboBox._popupButton.setEnabled(event.getNewValue().equals(Boolean.TRUE));
    } else if ("model".equals(event.getPropertyName()))
    {
      if ((event.getNewValue() instanceof ComboBoxModel)) {
        this.comboBox.modelUpdated((ComboBoxModel)event.getNewValue());
      }
      // The cached value is reset to the "__UNINITIALIZED__" marker on every model event, even
      // when the new value is not a ComboBoxModel and modelUpdated is skipped.
      this.comboBox.cachedValue = "__UNINITIALIZED__";
    } else if ("ToolTipText".equals(event.getPropertyName()))
    {
      this.comboBox.updateToolTipTextForChildren();
    } else if ("componentOrientation".equals(event.getPropertyName()))
    {
      this.comboBox.updateLayout();
    }
  }
}
