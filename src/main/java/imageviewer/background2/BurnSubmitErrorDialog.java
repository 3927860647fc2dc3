/*
 * Shows an error dialog when submitting a burn job fails, appending the task's job ID, error code
 * and error details; these stay empty strings unless a server reply filled them, giving "[JobID=,
 * ErrorCode=, ErrorDetails=]" after a failed first request.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class BurnSubmitErrorDialog implements Runnable
{
  final ServerBurnTask task;

  BurnSubmitErrorDialog(ServerBurnTask task)
  {
    this.task = task;
  }
  @Override
  public void run()
  {
    String msg = ServiceLocator.getResources().getString("err.dlg.submitServerBurnFailed.msg") +
      "\n[" + "JobID=" + task.jobId + ", " + "ErrorCode=" + task.errorCode + ", " + "ErrorDetails=" + task.errorDetails + "]";
    
    GUIUtil.showMessageDialog(task.parentFrame, msg, 
      ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
  }
}
