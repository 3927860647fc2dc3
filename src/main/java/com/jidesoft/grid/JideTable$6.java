/*
 * JideSwingUtilities.GetHandler whose condition accepts only JTextComponent instances. Its action
 * returns the component it is given, unchanged.
 */
package com.jidesoft.grid;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

import javax.swing.text.JTextComponent;

class JideTable$6 implements JideSwingUtilities.GetHandler {
   final JideTable jideTable;

   JideTable$6(JideTable table) {
      this.jideTable = table;
   }

   public boolean condition(Component component) {
      return component instanceof JTextComponent;
   }

   public Component action(Component component) {
      return component;
   }
}
