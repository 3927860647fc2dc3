/*
 * Orders Annotation objects ascending by their lead's column, with equal columns comparing as 0.
 * compare casts both arguments, so any other type throws ClassCastException.
 */
package elrono.cadmarker;

import java.util.Comparator;

public class PositionComparator implements Comparator {
	
	public int comparePosition(Annotation ant1, Annotation ant2) {
		if(ant1.getLead().getColumn() < ant2.getLead().getColumn())
			return -1;
		else if(ant1.getLead().getColumn() > ant2.getLead().getColumn())
			return 1;
		else
			return 0;
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		return this.comparePosition((Annotation) arg0, (Annotation) arg1);
	}
}
