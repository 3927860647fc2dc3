/*
 * Calls applyStepFields on every insert, every removal and every attribute change of the watched
 * document, so the step fields are re-applied after each single edit rather than once at the end.
 */
package imageviewer.hangingprotocol;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class StepFieldDocumentListener implements DocumentListener {
   final HangingStepsPanel panel;

   StepFieldDocumentListener(HangingStepsPanel aPanel) {
      super();
      panel = aPanel;
   }

   @Override
   public void insertUpdate(DocumentEvent e) {
      panel.applyStepFields();
   }

   @Override
   public void removeUpdate(DocumentEvent e) {
      panel.applyStepFields();
   }

   @Override
   public void changedUpdate(DocumentEvent e) {
      panel.applyStepFields();
   }
}
