/*
 * Supplies the data set that an attribute match panel reads values from.
 */
package imageviewer.hangingprotocol;

import elrono.dataset.DataSet;

public interface DataSetProvider {

    public abstract DataSet getDataSet();
}
