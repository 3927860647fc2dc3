/*
 * Item listener that forwards every item event, selections and deselections alike, to the panel's
 * onHeaderColorChanged handler.
 */
package imageviewer.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateAction implements ItemListener { final PrintSettingsPanel2 panel;
   ItemStateAction(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void itemStateChanged(ItemEvent e) { panel.onHeaderColorChanged(e); }
}
