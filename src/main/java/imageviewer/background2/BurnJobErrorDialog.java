/*
 * Shows an error dialog for a burn job the server reports as failed, appending the task's job ID,
 * error code and error details in brackets; the task runs it on the Swing event thread and waits
 * for it.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class BurnJobErrorDialog implements Runnable
{
  final ServerBurnTask task;

  BurnJobErrorDialog(ServerBurnTask task)
  {
    this.task = task;
  }
  @Override
  public void run()
  {
    String msg = ServiceLocator.getResources().getString("err.dlg.serverBurnJobFailed.msg") +
      "\n[" + "JobID=" + task.jobId + ", " + "ErrorCode=" + task.errorCode + ", " + "ErrorDetails=" + task.errorDetails + "]";
    
    GUIUtil.showMessageDialog(task.parentFrame, msg, 
      ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
  }
}
