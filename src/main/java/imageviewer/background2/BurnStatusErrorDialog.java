/*
 * Shows a fixed localized error dialog when a burn job's status could not be fetched or parsed;
 * unlike the other burn dialogs it adds no job ID or error fields from the task.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class BurnStatusErrorDialog implements Runnable
{
  final ServerBurnTask task;

  BurnStatusErrorDialog(ServerBurnTask task)
  {
    this.task = task;
  }
  @Override
  public void run()
  {
    GUIUtil.showMessageDialog(task.parentFrame, ServiceLocator.getResources().getString("err.dlg.checkServerBurnStatusFailed.msg"), 
      ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
  }
}
