/*
 * Supplies a JTextComponent on request through getTextComponent.
 */
package com.jidesoft.grid;

import javax.swing.text.JTextComponent;

public interface JideTable$TextComponentProvider {
   JTextComponent getTextComponent();
}
