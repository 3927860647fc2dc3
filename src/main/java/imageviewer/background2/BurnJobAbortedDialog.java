/*
 * Shows an error dialog over a ServerBurnTask's parent frame saying the server aborted its burn
 * job, with the job ID on a second line; the task runs it on the Swing event thread through
 * invokeAndWait.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class BurnJobAbortedDialog implements Runnable
{
  final ServerBurnTask task;
  
  BurnJobAbortedDialog(ServerBurnTask task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    String msg = ServiceLocator.getResources().getString("err.dlg.serverBurnJobAborted.msg") + "\n" + 
                 "[JobID=" + task.jobId + "]";
    
    GUIUtil.showMessageDialog(task.parentFrame, msg, 
      ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
  }
}
