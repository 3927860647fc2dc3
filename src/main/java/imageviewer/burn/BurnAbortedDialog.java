/*
 * Runnable that shows an error dialog reporting an aborted burn, using resource-bundle text and
 * the owner window of the BurnerThread that created it.
 */
package imageviewer.burn;

import imageviewer.utility.GUIUtil;

import elrono.resources.ServiceLocator;

class BurnAbortedDialog
   implements Runnable
{
   final BurnerThread parent;

   BurnAbortedDialog(BurnerThread parent)
   {
      this.parent = parent;
   }

   @Override
   public void run()
   {
      GUIUtil.showMessageDialog(
         parent.owner,
         ServiceLocator.getResources().getString("err.dlg.burnAborted.msg"),
         ServiceLocator.getResources().getString("err.dlg.generic.title"),
         0);
   }
}
