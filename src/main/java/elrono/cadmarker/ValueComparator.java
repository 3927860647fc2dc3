/*
 * Orders Annotation objects ascending by getValue, returning 0 for equal values; compare casts
 * both arguments to Annotation.
 */
package elrono.cadmarker;

import java.util.Comparator;

public class ValueComparator implements Comparator {
	
	public int compareValue(Annotation ant1, Annotation ant2) {	
		if(ant1.getValue() < ant2.getValue())
			return -1;
		else if(ant1.getValue() > ant2.getValue())
			return 1;
		else
			return 0;
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		return this.compareValue((Annotation) arg0, (Annotation) arg1);
	}
}
