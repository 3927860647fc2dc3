/*
 * Item listener that forwards every item event, selections and deselections alike, to the panel's
 * onHeaderFontChanged handler.
 */
package imageviewer.print;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateAction2 implements ItemListener { final PrintSettingsPanel2 panel;
   ItemStateAction2(PrintSettingsPanel2 panel) { this.panel = panel; }
   @Override
   public void itemStateChanged(ItemEvent e) { panel.onHeaderFontChanged(e); }
}
