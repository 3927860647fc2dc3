/*
 * Runnable that tells a DicomPrinterTableModel's listeners that all of its data changed.
 */
package imageviewer.hanging;

class TableRefreshTask implements Runnable {
	
	TableRefreshTask(DicomPrinterTableModel modelToUpdate)
	{
		model = modelToUpdate;
	}
	 @Override
	 public void run()
	 {
		 model.fireTableDataChanged();
	 }
	 
	 final DicomPrinterTableModel model;
}
