/*
 * Collects the annotations built for one Combination and paints them. A group with one annotation,
 * or whose first entry has a value of 2 or less while the second is above 2, draws only that first
 * annotation. Otherwise draw sorts a copy by lead column and joins each neighbouring pair with
 * adjacent spans by a dashed yellow line. It then draws every annotation.
 */
package elrono.cadmarker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnotationGroup {
	
	private Combination combination = null;
	/**
	 * Raw list holding Annotation objects in the order add and addAll supplied them;
	 * getAnnotations hands out this same list.
	 */
	private ArrayList annotations = new ArrayList();
	
	public AnnotationGroup(Combination combination) {
		this.combination = combination;
	}
	
	public Combination getCombination() {
		return combination;
	}
	public void add(Annotation ant) {
		annotations.add(ant);
	}
	public void addAll(List list) {
		annotations.addAll(list);
	}
	public ArrayList getAnnotations() {
		return annotations;
	}
	
	
	public void draw(Graphics2D g, Rectangle2D.Double paintRect, Rectangle2D.Double clipRect, Rectangle2D.Double naturalRect, double scale, boolean isAnimated, OverlayPainter parent) {
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		Stroke oldStroke = g.getStroke();
		final float oldLineThickness = 1f;
		float lineThickness = oldLineThickness;
		if(this.getCombination().isHighlighted()) {
			g.setColor(Color.YELLOW);
			lineThickness = 3f;
		} else {
			g.setColor(Color.YELLOW);
		}
		
		// An empty group falls to the else branch, where both loops do nothing.
		if(this.getAnnotations().size()==1 || (getAnnotations().size()>=2 && ((Annotation) getAnnotations().get(0)).getValue()<=2 && ((Annotation)getAnnotations().get(1)).getValue() > 2)) {
			((Annotation) getAnnotations().get(0)).draw(g, paintRect, clipRect, naturalRect, scale, isAnimated, parent);
		} else {
			// Sorting a clone keeps insertion order intact for the reverse drawing loop below.
			ArrayList sorted = (ArrayList) getAnnotations().clone();
			Collections.sort(sorted, new PositionComparator());
			
			for(int i=0; i<sorted.size()-1; i++) {
				Annotation current = (Annotation) sorted.get(i);
				Annotation next = (Annotation) sorted.get(i+1);
				
				// Only consecutive entries of the column-sorted copy are tested, so lines join
				// direct neighbours only.
				if(next.isAdjacent(current)) {
					Point p = current.getChart().mapToImage(current.getColumn(), current.getRow());
					if(p!=null) {	
						int x = (int) (p.getX() * scale + paintRect.x +0.5);
						int y = (int) (p.getY() * scale + paintRect.y +0.5);
						
						p = next.getChart().mapToImage(next.getColumn(), next.getRow());
						if(p!=null) {
							int x2 = (int) (p.getX() * scale + paintRect.x +0.5);
							int y2 = (int) (p.getY() * scale + paintRect.y +0.5);	
							
							float[] dash2f = new float[] {4, 2};
							// lineThickness is 3 when the combination is highlighted, else 1.
							g.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash2f, 0f));

							g.drawLine(x, y, x2, y2);
						}
					}
				}
			}
			g.setStroke(oldStroke);
			
			// Drawing from last to first leaves the first-added annotation on top.
			for(int i=getAnnotations().size()-1; i>=0; i--) {
				Annotation ant = ((Annotation) getAnnotations().get(i));
				ant.draw(g, paintRect, clipRect, naturalRect, scale, isAnimated, parent);
			}
		}
		
		
		//restore the graphics
		g.setColor(oldColor);
		g.setFont(oldFont);
		g.setStroke(oldStroke);
	}
}
