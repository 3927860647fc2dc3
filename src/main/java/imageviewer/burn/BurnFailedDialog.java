/*
 * Runnable that shows an error dialog reporting a failed burn, using resource-bundle text and the
 * owner window of the BurnerThread that created it.
 */
package imageviewer.burn;

import imageviewer.utility.GUIUtil;

import elrono.resources.ServiceLocator;

class BurnFailedDialog
   implements Runnable
{
   final BurnerThread parent;

   BurnFailedDialog(BurnerThread parent)
   {
      this.parent = parent;
   }

   @Override
   public void run()
   {
      GUIUtil.showMessageDialog(
         parent.owner,
         ServiceLocator.getResources().getString("err.dlg.burnFailed.msg"),
         ServiceLocator.getResources().getString("err.dlg.generic.title"),
         0);
   }
}
