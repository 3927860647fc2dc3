/*
 * Two callbacks for a DataSet's listeners: one on change, one on export.
 */
package elrono.dataset;

import java.io.File;

public interface DataSetListener {

	public void onChanged(DataSet set); 
	public void onExported(DataSet set,File exportedFile);
	
}
