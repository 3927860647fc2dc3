/*
 * Orders DataSet objects by ascending revision number and returns -1, 0 or 1; sets with equal
 * revisions compare as equal.
 */
package elrono.dataset;

import java.util.Comparator;

public class DataSetOrderComparator implements Comparator {
	
	public DataSetOrderComparator() {
		super(); 
	}
	
	public int compareOrder(DataSet a,DataSet b) {
		if(a.getRevision() < b.getRevision()) {
			return -1; 
		}
		if(a.getRevision() > b.getRevision()) {
			return 1;
		}
		return 0; 
	}
	
	@Override
	public int compare(Object a,Object b) {
		return compareOrder((DataSet) a,(DataSet) b);
	}
	
}
