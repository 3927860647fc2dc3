/*
 * Cell editor that edits through a non-editable list combo box, with choices taken from a combo
 * box model or an array. Choices can also arrive later through a converter context. When the
 * context's user object is an Object[], setPossibleValues installs it as a new model on the
 * existing combo box and applies the editor's type again.
 */
package com.jidesoft.grid;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.converter.ConverterContext;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ListComboBoxCellEditor extends ExComboBoxCellEditor {
   public ListComboBoxCellEditor(ComboBoxModel model) {
      // Without a type, values are handled as Object.
      this(model, Object.class);
   }

   public ListComboBoxCellEditor(Object[] values, Class type) {
      // The array is wrapped in a new DefaultComboBoxModel holding those values.
      super((ComboBoxModel)(new DefaultComboBoxModel(values)), type);
   }

   public ListComboBoxCellEditor(ComboBoxModel model, Class type) {
      super(model, type);
   }

   public ExComboBox createExComboBox(ComboBoxModel model, Class type) {
      return this.createListComboBox(model, type);
   }

   public ExComboBox createExComboBox() {
      return this.createListComboBox((ComboBoxModel)null, (Class)null);
   }

   protected ListExComboBox createListComboBox(ComboBoxModel model, Class type) {
      ExComboBox comboBox = new ListExComboBox(model, type);
      // Editing is turned off, so only listed values can be picked and free text cannot be typed.
      comboBox.setEditable(false);
      return (ListExComboBox)comboBox;
   }

   public void setPossibleValues(Object[] values) {
      ExComboBox comboBox = this.getComboBox();
      boolean bypass = JideTable.bypass;
      ExComboBox box = comboBox;
      if (!bypass) {
         // Before the combo box exists there is nothing to update, and the values are dropped.
         if (comboBox == null) {
            return;
         }

         comboBox.setModel(new DefaultComboBoxModel(values));
         box = comboBox;
      }

      // The type is applied again after the model is replaced, so the new values are handled with
      // the editor's type.
      box.setType(this.getType());
   }

   public void setConverterContext(ConverterContext context) {
      super.setConverterContext(context);
      Object userObject = context;
      boolean bypass = JideTable.bypass;
      if (!bypass) {
         // A null context stops after the superclass call, and a user object that is not an array
         // also leaves the choices untouched.
         if (context == null) {
            return;
         }

         userObject = context.getUserObject();
      }

      Object[] values;
      valuesFound: {
         if (userObject instanceof Object[]) {
            values = (Object[])((Object[])context.getUserObject());
            if (!bypass) {
               break valuesFound;
            }
         }

         return;
      }

      this.setPossibleValues(values);
   }
}
