/*
 * Tells the user that a server burn job succeeded, using an information dialog over the task's
 * frame.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class ServerBurnSuccessNotifier implements Runnable {
    final ServerBurnTask job;
    ServerBurnSuccessNotifier(ServerBurnTask job) {
      this.job = job;
    }
    public void run() {
      // The job id goes on its own line after the localized text; for example, a jobId of 42 adds
      // the line [JobID=42].
      String msg = ServiceLocator.getResources().getString("msg.dlg.serverBurnJobSucceeded.msg") +
                   "\n" + "[JobID=" + job.jobId + "]";

      GUIUtil.showMessageDialog(job.parentFrame, msg,
                                    ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                                    JOptionPane.INFORMATION_MESSAGE);
    }
 }
