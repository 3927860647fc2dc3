/*
 * Represents one matched marker position on a chart image, linked to its lead marker and its
 * owning group, and draws it as a yellow circle with a label in a rounded box. Other annotations
 * can be merged into it. Their lead columns widen the column span that getMinIndex and getMaxIndex
 * report and that isAdjacent compares, and their labels may be appended to the text. The draw
 * method maps the stored column and row through the chart into image space, then scales and
 * offsets them into the paint area. It restores the Graphics2D color, font and stroke before
 * returning.
 */
package elrono.cadmarker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import elrono.model.DicomImage;

public class Annotation  {
	
	/**
	 * The marker this annotation was matched from; its column orders and spans annotations, and
	 * its row selects the label text.
	 */
	private final VertebraMarker lead;
	private DicomImage chart;
	
	private final int column, row;
	/**
	 * Sort key for ValueComparator. Whether it is above 2 changes merging in
	 * Combination.buildGroups and which merged labels draw appends. The initial MAX_VALUE is
	 * always replaced by the constructor.
	 */
	private double value = Double.MAX_VALUE;
	
	/**
	 * Raw list of other Annotation objects absorbed through merge, read by cast in the span and
	 * label code.
	 */
	private ArrayList merged = new ArrayList();

	private final AnnotationGroup group;
	
	private boolean selected = false;
	
	
	
	public Annotation(VertebraMarker lead, AnnotationGroup group, DicomImage chart, int column, int row, double value) {
		this.lead = lead;
		this.group = group;
		this.chart = chart;
		this.column = column;
		this.row = row;
		this.value = value;
	}
	
	/**
	 * True when the column spans touch with no gap on either side. For example, this span 3..4 and
	 * other span 1..2 gives min 3 == 2+1. Overlapping or equal spans return false.
	 */
	public boolean isAdjacent(Annotation other) {
		int min = this.getMinIndex();
		int max = this.getMaxIndex();
		int otherMin = other.getMinIndex();
		if(min == other.getMaxIndex()+1 || max == otherMin-1)
			return true;
		else
			return false;
	}
	
	/**
	 * Lowest lead column among this annotation and every merged one; with nothing merged it is
	 * just the lead's column.
	 */
	public int getMinIndex() {
		int min = lead.getColumn();
		for(int i=0; merged!=null && i<merged.size(); i++)
			min = Math.min(min, ((Annotation) merged.get(i)).getLead().getColumn());
		return min;
	}
	
	public int getMaxIndex() {
		int max = lead.getColumn();
		for(int i=0; merged!=null && i<merged.size(); i++)
			max = Math.max(max, ((Annotation) merged.get(i)).getLead().getColumn());
		return max;
	}
	
	
	public void merge(Annotation a) {
		this.merged.add(a);
	}
	
	public DicomImage getChart() {
		return this.chart;
	}
	
	public double getValue() {
		return this.value;
	}
	
	
	public VertebraMarker getLead() {
		return lead;
	}
	
	public AnnotationGroup getGroup() {
		return this.group;
	}
	
	public int getColumn() {
		return this.column;
	}

	public int getRow() {
		return this.row;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
	/**
	 * Uses the same scale, origin and +0.5 rounding as draw and reports a hit within a 5-pixel
	 * radius. For example, scale 2, origin (10,10) and image point (20,30) give (50,70), so a
	 * click at (53,74) is exactly 5 away and hits. A null mapping never hits.
	 */
	public boolean hitTest(int aPixX, int aPixY, int origX, int origY, double scale) {
		
		Point p = this.getChart().mapToImage(this.getColumn(), this.getRow());
		if(p==null) return false;
		
		int x = (int) (p.getX() * scale + origX + 0.5);
		int y = (int) (p.getY() * scale + origY + 0.5);
		
		if(Math.sqrt((aPixX-x)*(aPixX-x) + (aPixY-y)*(aPixY-y)) <= 5) {//hit
			return true;
		}
		return false;
	}
	
	
	public void draw(Graphics2D g, Rectangle2D.Double paintRect, Rectangle2D.Double clipRect, Rectangle2D.Double naturalRect, double scale, boolean isAnimated, OverlayPainter parent) {
		if(getChart() == null)
			return;
		
		Point p = getChart().mapToImage(this.getColumn(), this.getRow());
		
		if(p==null)
			return;
		
		final int markerRadius = 5;
		final int x = (int) (p.getX() * scale + paintRect.x + 0.5);
		final int y = (int) (p.getY() * scale + paintRect.y + 0.5);
		boolean markerIsVisible = true;
		
		
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		Stroke oldStroke = g.getStroke();
		
		Font labelFont = null;
		if(isAnimated)
			labelFont = new Font("Dialog", Font.BOLD, 11);
		else
			labelFont = parent.getFont().deriveFont(Font.BOLD);
		// Example: an 11-point font with equal clip and natural heights becomes (int)(11*25.4/72)
		// = 3 points.
		if(naturalRect != null) {
			// rescale the font by the ratio of clip to natural height, in millimetres per point
			int ptFontNat = (int) (labelFont.getSize() * (clipRect.height/naturalRect.height * 25.4) / 72.0);
			labelFont = labelFont.deriveFont((float)ptFontNat);
		}
		g.setFont(labelFont);
		FontMetrics metrics = g.getFontMetrics(labelFont);
		
		String paintLine = "";
		
		// Both branches use yellow; only the highlighted case widens the stroke to 3 for the
		// circle.
		if(this.getGroup().getCombination().isHighlighted()) {
			g.setStroke(new BasicStroke(3f));
			g.setColor(Color.YELLOW);
		} else {
			g.setColor(Color.YELLOW);
		}
		
		// The circle is drawn before the clip test, so leaving clipRect suppresses only the label.
		g.drawOval(x -markerRadius, y -markerRadius, 2*markerRadius, 2*markerRadius);
		
		if(x < clipRect.x)					markerIsVisible = false;
		if(x > clipRect.x + clipRect.width)	markerIsVisible = false;
		if(y < clipRect.y)					markerIsVisible = false;
		if(y > clipRect.y + clipRect.height)markerIsVisible = false;
		
		if(markerIsVisible) {
			{
					boolean isMergedAnt = this.getValue() > 2;
					
					// A negative lead row yields "#" plus the 1-based column instead of a vertebra
					// label, e.g. column 0 gives "#1".
					if(this.getLead().getRow() >= 0) {
						paintLine += VertebraMarker.LABELS[this.getLead().getRow()];
					} else {
						paintLine += ("#"+(this.getLead().getColumn()+1));
					}
					// Merged labels are appended with "/" until an entry past the first has a
					// value above 2. When this annotation's own value is 2 or less, merged entries
					// above 2 are skipped rather than appended.
					for(int i=0; merged!=null && i<merged.size() && !(i>=1 && ((Annotation) merged.get(i)).getValue() > 2); i++) {
						if(isMergedAnt || ((Annotation) merged.get(i)).getValue() <= 2) {
							paintLine += "/";
							if(((Annotation) merged.get(i)).getLead().getRow() >= 0)
								paintLine += (VertebraMarker.LABELS[((Annotation) merged.get(i)).getLead().getRow()]);
							else
								paintLine += ("#"+(((Annotation) merged.get(i)).getLead().getColumn()+1));
						}
					}
					
					int w = metrics.stringWidth(paintLine);
					int h = metrics.getAscent();
					
					/*
					 * Place the label away from the marker along the upward axis (0, -1, 0), projected onto
					 * the image's row and column directions. Defaults to (-1, 0), to the left of the marker.
					 */
					int border = 3;
					int cornerRadius = 8;
					double[] rowDirection = new double[] {this.getChart().getRowDirectionX(), this.getChart().getRowDirectionY(), 
							this.getChart().getRowDirectionZ()};
					double[] columnDirection = new double[] {this.getChart().getColumnDirectionX(), this.getChart().getColumnDirectionY(), 
							this.getChart().getColumnDirectionZ()};
					double[] up = new double[] {0, -1, 0};
					double[] x3 = new double[] {elrono.util.VectorMath.dot(up, rowDirection),
							elrono.util.VectorMath.dot(up, columnDirection)};
					// fold is the projected length; the 0.5 cutoff sends nearly perpendicular
					// views to the fixed fallback direction.
					double fold = Math.sqrt(x3[0]*x3[0] + x3[1]*x3[1]);
					if(fold < 0.5) {//projection too short for a stable direction
						x3[0] = -1;
						x3[1] = 0;
					}
					
					final double proven = 30;
					// The offset is 30 divided by the chart's probe value at this position, times
					// the direction and scale. With the fallback direction, getProbeX 0.5 and
					// scale 1, dx = (int)(30*2*-1) = -60 and dy = 0, so the label centre sits 60
					// pixels to the left.
					final double probeX = 1/this.getChart().getProbeX(column, row);
					final double probeY = 1/this.getChart().getProbeY(column, row);
					int dx = (int) (proven * probeX * x3[0] *scale);
					int dy = (int) (proven * probeY * x3[1] *scale);
					
					int xNew = x + dx;
					int yNew = y + dy;
					
					{//Render an annotation using Graphics2D
						int padx = border;
						int pady = border;
						
						float recWidth = w+2*padx;
						float recHeight = h+2*pady;
						float recX = xNew-recWidth/2f;
						float recY = yNew-recHeight/2f;
						// The box is clamped to the left and top of clipRect first, then pulled
						// back from the right and bottom. A box wider or taller than the clip
						// therefore keeps its right or bottom edge inside and overflows on the
						// left or top.
						if(recX < clipRect.x)
							recX = (float) clipRect.x;
						if(recY < clipRect.y)
							recY = (float) clipRect.y;
						if(recX + recWidth > clipRect.x + clipRect.width) //this wins over the other
							recX -= (recX + recWidth - (clipRect.x + clipRect.width));
						if(recY + recHeight > clipRect.y + clipRect.height) //this wins over the other
							recY -= (recY + recHeight - (clipRect.y + clipRect.height));
						RoundRectangle2D.Float r = new RoundRectangle2D.Float(recX, recY, recWidth, recHeight, cornerRadius,cornerRadius);
						
						float[] dashArray = new float[] {3f, 3f};
						// The dashed connector runs from the marker centre to the centre of the
						// clamped box and is drawn before the box, so the fill covers its end.
						g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dashArray, 0f));
						g.drawLine(x, y, (int) (recX + recWidth/2), (int) (recY + recHeight/2));

						g.setStroke(new BasicStroke(1f));
						// The label background is opaque during animation and partly transparent
						// otherwise.
						if(isAnimated) {
							g.setColor(new Color(50, 50, 50));
						} else {
							g.setColor(new Color(50, 50, 50, 190));
						}
						g.fill(r);
						g.setColor(Color.LIGHT_GRAY);
						g.draw(r);
						g.setColor(Color.CYAN);
						g.drawString(paintLine, r.x +padx, r.y +pady +metrics.getAscent() );
					}
			}
		}
		
		// Restoring here undoes the wider stroke, the dashed stroke and the label font for the
		// next painter.
		g.setColor(oldColor);
		g.setFont(oldFont);
		g.setStroke(oldStroke);
	}
}
