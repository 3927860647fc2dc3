/*
 * Runnable that asks the user, through a warning dialog, whether to clear the compilation after a
 * successful burn, and hands the answer back through a shared array.
 */
package imageviewer.burn;

import imageviewer.utility.GUIUtil;

import elrono.resources.ServiceLocator;

class BurnSucceededDialog
   implements Runnable
{
   final int result[];
   final BurnerThread parent;

   BurnSucceededDialog(BurnerThread parent, int result[])
   {
      this.parent = parent;
      this.result = result;
   }

   @Override
   public void run()
   {
      // The dialog's return value goes into result[0], so whoever holds the same one-element array
      // can read it once this has run.
      result[0] = GUIUtil.showWarningDialog(
         parent.owner,
         ServiceLocator.getResources().getString("msg.dlg.burnSucceededClearComp.msg"),
         ServiceLocator.getResources().getString("msg.dlg.generic.title"),
         0);
   }
}
