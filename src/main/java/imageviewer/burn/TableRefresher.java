/*
 * Runnable that notifies the model's listeners that all table data changed.
 */
package imageviewer.burn;

class TableRefresher
   implements Runnable
{
   final MediaContentModel parent;

   TableRefresher(MediaContentModel parent)
   {
      this.parent = parent;
   }

   @Override
   public void run()
   {
      parent.fireTableDataChanged();
   }
}
