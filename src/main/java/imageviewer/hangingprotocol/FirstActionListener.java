/*
 * Adapts BehaviorsSettingsPanel.setRule2ManufTextEnabled to ActionListener by passing each action
 * event to it unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionListener implements ActionListener {
    final BehaviorsSettingsPanel handler;
    FirstActionListener(BehaviorsSettingsPanel handler) {
      this.handler = handler;
    }
    public void actionPerformed(ActionEvent evt) {
      handler.setRule2ManufTextEnabled(evt);
    }
}
