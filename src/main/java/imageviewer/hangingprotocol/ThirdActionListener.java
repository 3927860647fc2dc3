/*
 * Adapts BehaviorsSettingsPanel.setRule3DescrTextEnabled to ActionListener by passing each action
 * event to it unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdActionListener implements ActionListener {
    final BehaviorsSettingsPanel handler;
    ThirdActionListener(BehaviorsSettingsPanel handler) {
      this.handler = handler;
    }
    public void actionPerformed(ActionEvent evt) {
      handler.setRule3DescrTextEnabled(evt);
    }
}
