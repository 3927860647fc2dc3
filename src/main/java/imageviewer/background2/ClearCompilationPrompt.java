/*
 * Asks a yes/no question about clearing the compilation after a submit, over the burn task's
 * frame, and stores the chosen option in result[0] for whoever scheduled it.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class ClearCompilationPrompt implements Runnable {
    /**
     * Single-element array used as an out-parameter; the caller owns it and reads index 0 after
     * run returns.
     */
    final int[] result;
    final ServerBurnTask job;
    ClearCompilationPrompt(ServerBurnTask job, int[] result) {
      this.job = job;
      this.result = result;
    }
    public void run() {

      result[0] =
            GUIUtil.showQuestionDialog(job.parentFrame,
                                        ServiceLocator.getResources().getString("msg.dlg.clearCompilationAfterSubmit.msg"),
                                        ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                                        JOptionPane.YES_NO_OPTION);
    }
 }
