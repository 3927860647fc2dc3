/*
 * Holds an ordered list of VertebraMarker leads for a Study, plus a highlight flag, and turns the
 * leads into an AnnotationGroup for a chart image. Each lead's column is set from its list
 * position when it is added. shiftLeads assigns consecutive rows from a starting label, and
 * getMinIndex and getMaxIndex read that row range. Changes to leads, rows or highlighting call the
 * study's notifyChanged when a study is set. buildGroups matches each lead against the image and
 * sorts the matches by value. On images that are not axis aligned, it folds nearby follow-up
 * matches into one annotation.
 */
package elrono.cadmarker;

import java.util.ArrayList;
import java.util.Collections;

import elrono.model.DicomImage;
import elrono.model.Study;

public class Combination {
	
	/**
	 * Shared by all instances; each constructor call increments it.
	 */
	protected static int instanceCount = 0;
	
	protected Study panel = null;
	protected boolean highlighted = false;
	protected ArrayList leads = new ArrayList();
	
	
	public Combination(Study panel) {
		this.panel = panel;
		instanceCount ++;
	}
	
	/** @return -1 when there are no leads, else the lower row of the first and last lead */
	public int getMinIndex() {
		if(!this.leads.isEmpty())
			return Math.min(((VertebraMarker) this.leads.get(0)).getRow(), ((VertebraMarker) this.leads.get(this.leads.size()-1)).getRow());
		else
			return -1;
	}
	
	/**
	 * Like getMinIndex, this reads only the first and last leads, which matches the monotonic rows
	 * that shiftLeads assigns.
	 */
	public int getMaxIndex() {
		if(!this.leads.isEmpty())
			return Math.max(((VertebraMarker) this.leads.get(0)).getRow(), ((VertebraMarker) this.leads.get(this.leads.size()-1)).getRow());
		else
			return -1;
	}
	
	public Study getPanel() {
		return panel;
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}
	
	
	public int getLeadCount() {
		return leads.size();
	}
	
	public VertebraMarker getLead(int index) {
		if(index >= 0 && index < leads.size())
			return ((VertebraMarker) leads.get(index));
		else
			return null;
	}
	
	
	
	/**
	 * True when either end of another selected combination's row range lies within this one's
	 * range. For example, this 3..5 and other 2..4 overlap through 4. A combination with no leads
	 * or no study never overlaps.
	 */
	public boolean overlapsOthers() {
	
		if(this.panel != null) {
			int minIndex = this.getMinIndex();
			int maxIndex = this.getMaxIndex();
			if(minIndex >= 0 && maxIndex >= 0) {
				ArrayList selection = this.panel.getSelection();
				for(int i=0; i<selection.size(); i++) {
					if(!((Combination) selection.get(i)).equals(this)) {
						int otherMin = ((Combination) selection.get(i)).getMinIndex();
						int otherMax = ((Combination) selection.get(i)).getMaxIndex();
						if((otherMin >= minIndex && otherMin <= maxIndex) ||
								(otherMax >= minIndex && otherMax <= maxIndex)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}	
	
	
	/**
	 * Produces one "first - last" label for each start position where all leads fit in LABELS.
	 * With 3 leads and n labels that gives n-2 entries, the first being LABELS[0] - LABELS[2].
	 * caudal2cranial swaps the two ends, and no leads gives an empty list.
	 */
	public ArrayList getLabels(boolean caudal2cranial) {
		ArrayList labels = new ArrayList();
		
		for(int start=0; getLeadCount() > 0 && start+getLeadCount()-1 < VertebraMarker.LABELS.length; start++) {
			String str = new String();

			if(!caudal2cranial) {
				str += VertebraMarker.LABELS[start];
				str += " - ";
				str += VertebraMarker.LABELS[start + getLeadCount()-1];
			} else {
				str += VertebraMarker.LABELS[start + getLeadCount()-1];
				str += " - ";
				str += VertebraMarker.LABELS[start];
			}
			
			labels.add(str);
		}
		return labels;
	}	
	
	
	
	/**
	 * Lead i gets row index+i, or index-i when caudal2Cranial is set. For example, start index 4
	 * with 3 leads gives rows 4,5,6 or 4,3,2. An unknown label resets every row to -1.
	 */
	public void shiftLeads(String start, boolean caudal2Cranial) {
		int index = VertebraMarker.indexOfLabel(start);
		if(index >= 0) {
			if(!caudal2Cranial) {
				for(int i=0; i<this.getLeadCount(); i++)
					this.getLead(i).setRow(index + i);
			} else {
				for(int i=0; i<this.getLeadCount(); i++)
					this.getLead(i).setRow(index - i);
			}
		} else {
			for(int i=0; i<this.getLeadCount(); i++)
				this.getLead(i).setRow(-1);
		}
		
		if(this.panel != null)
			this.panel.notifyChanged();
	}
	
	
	public void setHighlighted(boolean isHighlighted) {
		if(this.highlighted != isHighlighted) {
			this.highlighted = isHighlighted;
			if(this.panel != null)
				this.panel.notifyChanged();
		}
	}
	
	
	public void addLead(VertebraMarker lead) {
		// Columns therefore equal list positions 0..n-1, so adjacent columns in isAdjacent mean
		// neighbouring leads.
		lead.setColumn(leads.size());
		leads.add(lead);
		if(this.panel != null)
			this.panel.notifyChanged();
	}
	
	public void removeLastLead() {
		if(!this.leads.isEmpty()) {
			this.leads.remove(this.leads.size()-1);
			if(this.panel != null)
				this.panel.notifyChanged();
		}
	}
	
	
	public AnnotationGroup buildGroups(DicomImage aChart, double probeX) {
		AnnotationGroup result = new AnnotationGroup(this);
		ArrayList anterioris = new ArrayList();
		for(int i=0; i<this.leads.size(); i++) {
			// Leads whose match returns null are left out of the group.
			Annotation aMatch = ((VertebraMarker) leads.get(i)).match(result, aChart);
			if(aMatch != null)
				anterioris.add(aMatch);
				
		}
		
		Collections.sort(anterioris, new ValueComparator());
		
		// On axis-aligned images every match stays a separate annotation.
		if(aChart.isAxisAligned()) {
			result.addAll(anterioris);
		} else {
			// merge each annotation with the following nearby ones whose value exceeds 2
			int i = 0;
			// Greedy pass over the value-sorted list: the first failing entry ends the inner loop
			// with i still pointing at it, so it becomes the next current, and absorbed entries
			// are never added on their own. Distances scale both axes by probeX. For example,
			// probeX 0.5 and columns 80 apart on the same row give 40, which is within range.
			while(i < anterioris.size()) {
				Annotation current = (Annotation) anterioris.get(i);
				for(++i; i<anterioris.size(); i++) {
					Annotation othr = (Annotation) anterioris.get(i);
					
					double d = probeX;
					double x = current.getColumn()*d;
					double y = current.getRow()*d;
					double xOthr = othr.getColumn()*d;
					double yOthr = othr.getRow()*d;

					if(Math.sqrt((x-xOthr)*(x-xOthr) + (y-yOthr)*(y-yOthr)) <= 50 && othr.getValue() > 2) {
						current.merge(othr);
					}
					else
						break;
				}
				result.add(current);
			}
		}
		
		return result;		
	}
}
