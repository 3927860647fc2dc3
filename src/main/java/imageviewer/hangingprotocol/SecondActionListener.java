/*
 * Adapts BehaviorsSettingsPanel.setRule2ModelTextEnabled to ActionListener by passing each action
 * event to it unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionListener implements ActionListener {
    final BehaviorsSettingsPanel handler;
    SecondActionListener(BehaviorsSettingsPanel handler) {
       this.handler = handler;
    }
    public void actionPerformed(ActionEvent evt) {
      handler.setRule2ModelTextEnabled(evt);
    }
}
