/*
 * Paints the text and graphic overlay of one image into a Graphics2D: a repeated watermark, ruler
 * ticks, annotation and contour layers, corner text blocks from a hanging protocol frame, and
 * orientation letters at the edges. It also draws reference lines taken from another image's
 * series. paint runs the layers in a fixed order, each drawn over the ones before it, and most
 * layer methods first check their own visibility flag from the fields below. The painter passes
 * itself as the settings object to every annotation, group and segment it draws, so those items
 * read strokes, sizes and flags back through the getters. The text layers share one font-size rule
 * based on the smaller side of the target area and the frame's size factor.
 */
package elrono.cadmarker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import elrono.util.StringUtil;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;

/**
 * Implements RenderSettings through the getters below; the show methods and getCrossSize and
 * getMarkerSize are views over the same fields, not separate state.
 */
public class OverlayPainter implements RenderSettings {

	/**
	 * Pairs each of the six letters with the letter on the opposite side of the same axis, in both
	 * directions; the textual fallback in computeOrientationLabels uses it to derive the label of
	 * the opposite edge.
	 */
	public static final HashMap oppositeLabels = new HashMap();
	/**
	 * Maps a letter to the one shown on screen: H becomes S and F becomes I, while the other four
	 * map to themselves.
	 */
	public static final HashMap axisLabels = new HashMap();

	static {
		oppositeLabels.put("H", "F");
		oppositeLabels.put("F", "H");
		oppositeLabels.put("L", "R");
		oppositeLabels.put("R", "L");
		oppositeLabels.put("A", "P");
		oppositeLabels.put("P", "A");

		axisLabels.put("H", "S");
		axisLabels.put("F", "I");
		axisLabels.put("L", "L");
		axisLabels.put("R", "R");
		axisLabels.put("A", "A");
		axisLabels.put("P", "P");
	}

	/**
	 * Dark color used both for the one-pixel offset shadow and for the stroked outline behind
	 * text.
	 */
	public final static Color shadowColor = new Color(48, 48, 48);
	/**
	 * Stroked under the filled glyph outline in outlined mode; at width 5 the dark border reaches
	 * about 2.5 pixels past each glyph edge, and round caps and joins keep corners from spiking.
	 */
	public final static Stroke outlineStroke = new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/**
	 * The getters expose font, margin and rowHeight, but the text methods here build their own
	 * SansSerif fonts instead of using this one.
	 */
	protected Font font = new Font("Tahoma", Font.PLAIN, 11);
	protected int margin = 10;
	protected int rowHeight = 18;
	protected int columnWidth = 24;
	protected int spacing = 32;
	protected int padding = 64;
	protected int gap = 48;
	protected boolean watermarkVisible = false;
	protected boolean scaleBarVisible = false;
	protected boolean labelVisible = true;
	protected boolean shapeVisible = true;
	protected boolean linesVisible = true;
	protected boolean crossVisible = true;
	protected boolean annotationVisible = true;
	protected boolean scaleVisible = true;
	protected boolean topVisible = false;
	protected boolean bottomVisible = false;
	protected boolean sideVisible = false;
	protected boolean subLabelVisible = true;
	/**
	 * Upper bound on the non-compact text size before the frame's factor is applied; compact mode
	 * does not read it.
	 */
	protected int maxFontSize = 18;
	protected boolean sizeVisible = true;
	protected String unit = "mm";
	protected boolean compactMode = false;
	/**
	 * The 5-on, 5-off dash pattern shared by both dashed strokes; the strokes are built once, when
	 * the painter is created.
	 */
	protected float[] dashPattern = { 5.0f, 5.0f };
	protected BasicStroke thinStroke = new BasicStroke(1.0f);
	protected BasicStroke thickStroke = new BasicStroke(3.0f);
	protected BasicStroke dashedThinStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);
	protected BasicStroke dashedThickStroke = new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);

	public Font getFont() {
		return font;
	}

	public int getMargin() {
		return margin;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public boolean isWatermarkVisible() {
		return watermarkVisible;
	}

	public boolean isScaleBarVisible() {
		return scaleBarVisible;
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	public boolean isShapeVisible() {
		return shapeVisible;
	}

	public boolean isLinesVisible() {
		return linesVisible;
	}

	public boolean isCrossVisible() {
		return crossVisible;
	}

	public boolean isAnnotationVisible() {
		return annotationVisible;
	}

	public boolean isScaleVisible() {
		return scaleVisible;
	}

	public boolean isTopVisible() {
		return topVisible;
	}

	public boolean isBottomVisible() {
		return bottomVisible;
	}

	public boolean isSideVisible() {
		return sideVisible;
	}

	public boolean isSubLabelVisible() {
		return subLabelVisible;
	}

	public int getMaxFontSize() {
		return maxFontSize;
	}

	public boolean isSizeVisible() {
		return sizeVisible;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * The cross size is read from columnWidth, so setColumnWidth is how it changes; the int is
	 * widened to float.
	 */
	public float getCrossSize() {
		return columnWidth;
	}

	/**
	 * The marker size is read from spacing and changes with setSpacing.
	 */
	public float getMarkerSize() {
		return spacing;
	}

	/**
	 * This and the next three methods report the same flags as isLinesVisible, isCrossVisible,
	 * isAnnotationVisible and isScaleVisible, so the matching setters change both views at once.
	 */
	public boolean showGraphicItems() {
		return linesVisible;
	}

	public boolean showLocationMarkers() {
		return crossVisible;
	}

	public boolean showAnnotations() {
		return annotationVisible;
	}

	public boolean showLegend() {
		return scaleVisible;
	}

	public BasicStroke getThinStroke() {
		return thinStroke;
	}

	public BasicStroke getThickStroke() {
		return thickStroke;
	}

	public BasicStroke getDashedThinStroke() {
		return dashedThinStroke;
	}

	public BasicStroke getDashedThickStroke() {
		return dashedThickStroke;
	}


	public void setFont(Font font) {
		this.font = font;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setMaxFontSize(int maxFontSize) {
		this.maxFontSize = maxFontSize;
	}

	public void setWatermarkVisible(boolean watermarkVisible) {
		this.watermarkVisible = watermarkVisible;
	}

	public void setScaleBarVisible(boolean scaleBarVisible) {
		this.scaleBarVisible = scaleBarVisible;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	public void setShapeVisible(boolean shapeVisible) {
		this.shapeVisible = shapeVisible;
	}

	public void setLinesVisible(boolean linesVisible) {
		this.linesVisible = linesVisible;
	}

	public void setCrossVisible(boolean crossVisible) {
		this.crossVisible = crossVisible;
	}

	public void setAnnotationVisible(boolean annotationVisible) {
		this.annotationVisible = annotationVisible;
	}

	public void setScaleVisible(boolean scaleVisible) {
		this.scaleVisible = scaleVisible;
	}

	public void setTopVisible(boolean topVisible) {
		this.topVisible = topVisible;
	}

	public void setBottomVisible(boolean bottomVisible) {
		this.bottomVisible = bottomVisible;
	}

	public void setSideVisible(boolean sideVisible) {
		this.sideVisible = sideVisible;
	}

	public void setSubLabelVisible(boolean subLabelVisible) {
		this.subLabelVisible = subLabelVisible;
	}

	public void setSizeVisible(boolean sizeVisible) {
		this.sizeVisible = sizeVisible;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}


	/**
	 * Draws the full overlay in a fixed stack. Watermark and ruler ticks come first, then
	 * selection groups, annotation bodies, contours with the legend, the frame's text blocks and
	 * the orientation letters, then presentation states. Last come the foreground passes of
	 * annotations and contours, so these lie above all fills and text. frame must be non-null
	 * whenever the corner labels or the ruler are drawn, because their size factor and text color
	 * are read from it without a check.
	 */
	public void paint(Graphics2D g, DicomImage image, HangingProtocolFrame frame, TextLineResolver resolver, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean compact) {
		// Stays null when the image has no stack, which skips the selection layer.
		Study study = null;

		if (image.getImageStack() != null) {
			study = image.getImageStack().getStudy();
		}
		paintWatermark(g, clip, area, bounds);
		paintRulerTicks(g, frame, image, clip, area, bounds, scale, false);
		if (study != null && study.getSelectionCount() > 0) {
			ArrayList selection = study.getSelection();
			ArrayList groups = new ArrayList();

			// Each selected Combination builds its groups for this image and scale; paintItems
			// later casts every entry of the list to AnnotationGroup.
			for (int x = 0; selection != null && x < selection.size(); x++) {
				groups.add(((Combination) selection.get(x)).buildGroups(image, scale));
			}
			paintItems(g, image, groups, clip, area, bounds, scale, compact);
		}
		paintElements(g, image, clip, area, bounds, scale, compact);
		paintGraphics(g, image, clip, area, bounds, scale, false, compact);
		// Both text layers run in outlined mode here, so text gets the stroked dark halo instead
		// of a one-pixel shadow.
		paintSideLabels(g, frame, resolver, clip, area, bounds, true, scale, compact);
		paintCornerLabels(g, frame, image, clip, area, bounds, true, compact);
		paintSecondaryElements(g, image, clip, area, bounds, scale, compact);
		paintElementBorders(g, image, clip, area, bounds, scale, compact);
		paintShapes(g, image, clip, area, bounds, scale, compact);
	}

	/**
	 * Draws the first pass of each annotation; paintElementBorders later calls drawForeground on
	 * the same objects, so every annotation's foreground lies above every annotation's first pass.
	 * Images whose type is below 1 get no annotation layers.
	 */
	public void paintElements(Graphics2D g, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean compact) {
		if (!isShapeVisible())
			return;

		if (image.getImageType() < 1)
			return;

		Vector vector = image.getAnnotations();

		if (vector != null) {
			Enumeration e = vector.elements();

			while (e.hasMoreElements()) {
				((Annotation2) e.nextElement()).draw(g, clip, area, bounds, scale, compact, this);
			}
		}
	}

	/**
	 * Second pass over the same annotation vector as paintElements, behind the same two checks, so
	 * both passes cover the same set.
	 */
	public void paintElementBorders(Graphics2D g, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean compact) {
		if (!isShapeVisible())
			return;

		if (image.getImageType() < 1)
			return;

		Vector vector = image.getAnnotations();

		if (vector != null) {
			Enumeration e = vector.elements();

			while (e.hasMoreElements()) {
				((Annotation2) e.nextElement()).drawForeground(g, clip, area, bounds, scale, compact, this);
			}
		}
	}

	/**
	 * Draws each contour's first pass and then, when the scale flag is set, the legend through
	 * CadMarker.drawLegend; outlined is forwarded only to the legend. This layer is gated by
	 * linesVisible, not shapeVisible.
	 */
	public void paintGraphics(Graphics2D g, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean outlined, boolean compact) {
		if (!isLinesVisible())
			return;

		if (image.getImageType() < 1)
			return;

		ArrayList contours = image.getContours();

		if (contours != null) {
			for (int x  = 0; x < contours.size(); x++) {
				((Annotation2) contours.get(x)).draw(g, clip, area, bounds, scale, compact, this);
			}
		}

		if (isScaleVisible()) {
			CadMarker.drawLegend(image, g, clip, area, bounds, scale, outlined, compact, this);
		}
	}

	/**
	 * Foreground pass of the contours drawn by paintGraphics, without the legend; paint calls it
	 * last, so contour foregrounds cover every other layer.
	 */
	public void paintShapes(Graphics2D g, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean compact) {
		if (!isLinesVisible())
			return;

		if (image.getImageType() < 1)
			return;

		ArrayList contours = image.getContours();

		if (contours != null) {
			for (int x  = 0; x < contours.size(); x++) {
				((Annotation2) contours.get(x)).drawForeground(g, clip, area, bounds, scale, compact, this);
			}
		}
	}


	/**
	 * list holds the groups built in paint, and a null list draws nothing; it is gated by the same
	 * shape flag as the annotation passes.
	 */
	public void paintItems(Graphics2D g, DicomImage image, ArrayList list, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean compact) {
		if (!isShapeVisible())
			return;

		if (image.getImageType() < 1)
			return;

		for (int x = 0; list != null && x < list.size(); x++) {
			((AnnotationGroup)list.get(x)).draw(g, clip, area, bounds, scale, compact, this);
		}
	}

	/**
	 * Draws the image's presentation-state objects with their first pass only; no foreground pass
	 * is made for them.
	 */
	public void paintSecondaryElements(Graphics2D g, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean compact) {
		if (!isShapeVisible())
			return;

		if (image.getImageType() < 1)
			return;

		Vector vector = image.getPresentationStates();
		if (vector != null) {
			Enumeration e = vector.elements();

			while (e.hasMoreElements()) {
				((Annotation2) e.nextElement()).draw(g, clip, area, bounds, scale, compact, this);
			}
		}
	}


	/**
	 * Tiles a short text across the middle of the area in bold yellow, limited to the area. The
	 * font size is one eighth of the area height, so a 400-pixel area gives size 50.
	 */
	public void paintWatermark(Graphics2D g, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds) {
		if (!isWatermarkVisible())
			return;

		int base = 'A';
		// The text is built from four byte offsets from 'A' and turned into a String with the
		// platform default charset.
		byte[] b = new byte[] { (byte) (base + 3), (byte) (base + 4), (byte) (base + 12), (byte) (base + 14) };
		String s = new String(b);
		// The baseline sits at half the area height, so the glyphs stand just above the vertical
		// middle.
		double dy = area.y + area.height * 0.5;
		double e = area.x;
		Font f = new Font("SansSerif", Font.BOLD, (int) (area.height / 8));
		g.setFont(f);
		g.setColor(Color.YELLOW);
		FontMetrics fm = g.getFontMetrics(f);
		Shape old = g.getClip();
		g.setClip(area); //Limit drawing to the area
		int w = fm.stringWidth(s);
		// Copies repeat with a gap of one third of the text width: a text 60 pixels wide is drawn
		// every 80 pixels until the start passes the right edge, and the last copy is cut at the
		// area edge by the clip.
		for (; e < area.x + area.width; e += w + w / 3.0) {
			g.drawString(s, (float) e, (float) dy);
		}
		g.setClip(old); //Revert
	}

	/**
	 * Draws the four orientation labels from computeOrientationLabels, centred on the top, left,
	 * right and bottom edges of the area. It is skipped when labels are hidden or the image type
	 * is below 1.
	 */
	public void paintCornerLabels(Graphics2D g, HangingProtocolFrame frame, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, boolean outlined, boolean compact) {
		if (!isLabelVisible())
			return;

		if (image.getImageType() < 1)
			return;

		//Font size follows the size of the area
		int n = 12;
		// Compact mode divides the smaller area side by 30 up to 512, by 45 up to 1024 and by 60
		// above, with a floor of 5 and no cap, so 400 gives 13, 800 gives 17 and 2048 gives 34.
		// Normal mode divides by 28 and clamps the result to 7..maxFontSize, so 150 gives 7, 420
		// gives 15, and 700 is clamped to 18 at the default maximum.
		if (compact) {
			double v = Math.min(area.width, area.height);
			if (v > 512 && v <= 1024) {
				v = v / 45.0;
			} else if (v > 1024) {
				v = v / 60.0;
			} else
				v = v / 30.0;
			n = (int) Math.max(v, 5);
		} else {
			double v = Math.min(area.width, area.height);
			v = v / 28.0;
			n = (int) Math.min(Math.max(v, 7), getMaxFontSize());
		}
		// The frame's factor scales the size with rounding, so 13 with factor 1.5 gives (int)(19.5
		// + 0.5) = 20; frame must be non-null from here on.
		n = (int) (n * frame.getFontSizeFactor() + 0.5);
		Font f = new Font("SansSerif", Font.PLAIN, n);
		FontMetrics fm = g.getFontMetrics(f);

		double x = (int) area.x;
		double y = (int) area.y;

		g.setFont(f);
		Color color = Color.YELLOW;
		if (frame != null)
			color = frame.getTextColor();
		g.setColor(color);
		FontRenderContext frc = g.getFontRenderContext();

		// The indices are 0 top, 1 right, 2 bottom and 3 left; an empty entry draws nothing.
		String[] label = computeOrientationLabels(image);


		// Top label: centred horizontally, with the baseline one ascent below the top edge so the
		// tallest glyphs touch the edge.
		if (label[0].length() > 0) {
			float dx = (float) (x + area.width * 0.5 - (double) fm.stringWidth(label[0]) * 0.5);
			double dy = (int) (y + fm.getAscent());
			// Outlined mode builds the glyph outline at the origin and moves the context to the
			// baseline point. It strokes the outline with the 5-pixel round stroke in the shadow
			// color, then fills it in the text color. Finally it puts back the stroke and the
			// translation, so later drawing is unaffected. Without outline, a shadow copy is drawn
			// one pixel right and down first.
			if (outlined) {
				TextLayout layout = new TextLayout(label[0], f, frc);
				Shape shape = layout.getOutline(null);
				g.translate((float) dx, (float) dy);
				Stroke s = g.getStroke();
				g.setStroke(outlineStroke);
				g.setColor(shadowColor);
				g.draw(shape);
				g.setStroke(s);
				g.setColor(color);
				g.fill(shape);
				g.translate((float) -dx, (float) -dy);
			} else {
				g.setColor(shadowColor);
				g.drawString(label[0], (float) (dx + 1.0), (float) (dy + 1.0));
				g.setColor(color);
				g.drawString(label[0], (float) (dx), (float) (dy));
			}
		}
		// Left label: 5 pixels in from the left edge, with the baseline half an ascent below the
		// vertical middle so the capitals sit about centred; the ascent is halved with integer
		// division.
		if (label[3].length() > 0) {
			double dx = (int) (x + 5.0);
			double dy = y + area.height * 0.5 + fm.getAscent() / 2;
			if (outlined) {
				TextLayout layout = new TextLayout(label[3], f, frc);
				Shape shape = layout.getOutline(null);
				g.translate((float) dx, (float) dy);
				Stroke s = g.getStroke();
				g.setStroke(outlineStroke);
				g.setColor(shadowColor);
				g.draw(shape);
				g.setStroke(s);
				g.setColor(color);
				g.fill(shape);
				g.translate((float) -dx, (float) -dy);
			} else {
				g.setColor(shadowColor);
				g.drawString(label[3], (float) (dx + 1.0), (float) (dy + 1.0));
				g.setColor(color);
				g.drawString(label[3], (float) (dx), (float) (dy));
			}
		}
		if (label[1].length() > 0) {
			// Right label: right-aligned to 5 pixels from the right edge using the measured string
			// width.
			float dx = (float) (x + area.width - 5.0 - (double) fm.stringWidth(label[1])); //Right align
			double dy = y + area.height * 0.5 + fm.getAscent() / 2;
			if (outlined) {
				TextLayout layout = new TextLayout(label[1], f, frc);
				Shape shape = layout.getOutline(null);
				g.translate((float) dx, (float) dy);
				Stroke s = g.getStroke();
				g.setStroke(outlineStroke);
				g.setColor(shadowColor);
				g.draw(shape);
				g.setStroke(s);
				g.setColor(color);
				g.fill(shape);
				g.translate((float) -dx, (float) -dy);
			} else {
				g.setColor(shadowColor);
				g.drawString(label[1], (float) (dx + 1.0), (float) dy + 1.0f);
				g.setColor(color);
				g.drawString(label[1], (float) (dx), (float) (dy));
			}
		}
		// Bottom label: centred, with the baseline raised by the descent and leading so descenders
		// stay inside the area.
		if (label[2].length() > 0) {
			float dx = (float) (x + area.width * 0.5 - (double) fm.stringWidth(label[2]) * 0.5);
			double dy = y + area.height - fm.getDescent() - fm.getLeading();
			if (outlined) {
				TextLayout layout = new TextLayout(label[2], f, frc);
				Shape shape = layout.getOutline(null);
				g.translate((float) dx, (float) dy);
				Stroke s = g.getStroke();
				g.setStroke(outlineStroke);
				g.setColor(shadowColor);
				g.draw(shape);
				g.setStroke(s);
				g.setColor(color);
				g.fill(shape);
				g.translate((float) -dx, (float) -dy);
			} else {
				g.setColor(shadowColor);
				g.drawString(label[2], (float) (dx + 1.0), (float) (dy + 1.0));
				g.setColor(color);
				g.drawString(label[2], (float) (dx), (float) (dy));
			}
		}
	}

	/**
	 * Draws multi-line text in white, centred horizontally and stacked upwards from the bottom of
	 * the area, one line per newline-separated part; lines are truncated, not wrapped. It uses the
	 * same font-size rule as the corner labels, so frame must be non-null.
	 */
	public void paintWrappedText(Graphics2D g, HangingProtocolFrame frame, String txt, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, boolean outlined, boolean compact) {
		//Font size follows the size of the area
		int n = 12;
		if (compact) {
			double v = Math.min(area.width, area.height);
			if (v > 512 && v <= 1024) {
				v = v / 45.0;
			} else if (v > 1024) {
				v = v / 60.0;
			} else
				v = v / 30.0;
			n = (int) Math.max(v, 5);
		} else {
			double v = Math.min(area.width, area.height);
			v = v / 28.0;
			n = (int) Math.min(Math.max(v, 7), getMaxFontSize());
		}
		n = (int) (n * frame.getFontSizeFactor() + 0.5);
		Font f = new Font("SansSerif", Font.PLAIN, n);
		FontMetrics fm = g.getFontMetrics(f);
		double x = (int) area.x;
		double y = (int) area.y;


		g.setFont(f);
		g.setColor(Color.WHITE);

		// Each line may use at most half the area width.
		int w = (int) (area.width / 2.0);
		// The line step is ascent plus descent, with the leading excluded.
		int h = fm.getAscent() + fm.getDescent();

		String[] split = txt.split("\n");
		//Lines are drawn upwards from the bottom of the area
		double dy = y + area.height - fm.getDescent() - fm.getLeading();
		// Walking from the last part to the first keeps reading order while moving upwards, so the
		// last line sits on the bottom baseline. Empty parts draw nothing and do not move the
		// baseline.
		for (int x2 = split.length - 1; x2 >= 0; x2--) {
			String s = split[x2];
			if (s != null && !s.isEmpty()) {
				// Truncation removes one trailing character at a time until the remainder plus
				// "..." fits in w, then appends the dots, so a 200-pixel line with a 120-pixel
				// limit ends at most 120 pixels wide, dots included.
				if (fm.stringWidth(s) > w) {
					do {
						s = s.substring(0, s.length() - 1);
					} while (fm.stringWidth(s + "...") > w);
					s += "...";
				}
				float dx = (float) (x + (area.width - fm.stringWidth(s)) / 2.0);
				if (s.length() > 0) {
					g.drawString(s, dx, (float) dy);
					dy -= h;
				}
			}
		}
	}

	/**
	 * Paints the tick marks on the sides
	 *
	 * @param g     Graphics2D instance
	 * @param f     Hanging protocol to identify the colors of the tick mark
	 * @param image Image to get the area size, pixel spacing and transform ops to properly draw the ticks
	 * @param clip  Clipping area
	 * @param area  Target area on screen the image is drawn in
	 * @param rect  Rectangle structure of the target area
	 * @param scale Scale of the image
	 * @param flip  Whether the vertical ticks need to be on the left instead of the right
	 */
	public void paintRulerTicks(Graphics2D g, HangingProtocolFrame f, DicomImage image, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double rect, double scale, boolean flip) {
		if (!isScaleBarVisible())
			return; //if scale bar is invisible, no ticks
		if (image.getImageType() < 1)
			return;
		image.getDisplayImage();
		if (image.getDataSet() == null)
			return; //no data set so no pixel spacing to work with
		// The values at pixel (0,0) set the tick pitch in both directions; a zero, negative or NaN
		// value fails the check below and ends the method.
		double sy = image.getProbeY(0, 0);
		double sx = image.getProbeX(0, 0);

		if (!(sy > 0 && sx > 0))
			return; //no or invalid spacing
		// Ten units of the probe value converted to screen pixels: with sx = 0.5 and scale 2,
		// ticks are 10 / 0.5 * 2 = 40 pixels apart.
		double wd = 10.0 / sx * scale;
		double hd = 10.0 / sy * scale;

		// Each R_90 or R_270 in the transform list flips turn, so an odd count of quarter turns
		// swaps the horizontal and vertical pitch. R_180 and other ops leave it alone, and since
		// only the parity counts, the loop direction does not matter.
		int turn = 0;
		Vector ops = image.getTransformOps();
		for (int x = ops.size() - 1; x >= 0; x--) {
			String op = (String) ops.elementAt(x);
			if (op.equalsIgnoreCase("R_90") || op.equalsIgnoreCase("R_270")) {
				turn = (turn == 0) ? 1 : 0;
			}
		}

		if (turn != 0) { //Swap
			double swap = wd;
			wd = hd;
			hd = swap;
		}

		g.setColor(f.getTextColor());
		// Rulers are laid out only in the visible part, which is the intersection of the area and
		// the clip.
		Rectangle2D.Double copyClip = (Rectangle2D.Double) area.createIntersection(clip);

		double v = copyClip.getWidth();
		double h = copyClip.getHeight();
		// The horizontal ruler spans the middle 60 percent of the visible width, 5 pixels above
		// the bottom. With width 500 and pitch 40, ticks fall at offsets 100, 140, ..., 380, eight
		// in all, and those at 100 and 300 are the long ones.
		double dh = copyClip.x + v * 0.2; //Start
		double dj = copyClip.x + v * 0.8; //Stop
		double dy = copyClip.y + copyClip.height - 5.0; //Baseline
		int n = 0;

		double dg;
		for (dg = dh; dg <= dj; dg += wd) {
			int ig = (int) (dg + 0.5);
			// Counting from the first tick, ticks 0, 5, 10 and so on are 10 pixels long and the
			// rest 5, all pointing up from the baseline.
			if ((n % 5) == 0) { //Every 5th tick is larger
				g.drawLine(ig, (int) dy, ig, (int) (dy - 10.0));
			} else {
				g.drawLine(ig, (int) dy, ig, (int) (dy - 5.0));
			}
			n++;
		}
		// After the loop dg is one pitch past the last tick, so the base line ends exactly at the
		// last tick drawn.
		g.drawLine((int) dh, (int) dy, (int) (dg - wd), (int) dy); //Horizontal line

		// The vertical ruler spans the middle 60 percent of the visible height. dy now holds the x
		// position of its line: 5 pixels in from the right edge with ticks pointing left, or, with
		// flip, 5 pixels in from the left edge with ticks pointing right.
		dh = copyClip.y + h * 0.2; //Start
		dj = copyClip.y + h * 0.8; //Stop
		dy = copyClip.x + copyClip.width - 5.0;
		n = 0;
		int m1 = -5;
		int m2 = -10;
		if (flip) {
			dy = copyClip.x + 5.0;
			m1 = 5;
			m2 = 10;
		}
		for (dg = dh; dg <= dj; dg += hd) {
			int ig = (int) (dg + 0.5);
			if ((n % 5) == 0) { //Every 5th tick is larger
				g.drawLine((int) dy, ig, (int) (dy + m2), ig);
			} else {
				g.drawLine((int) dy, ig, (int) (dy + m1), ig);
			}
			n++;
		}
		// As with the horizontal ruler, dg - hd is the last tick's position, so the line stops
		// there.
		g.drawLine((int) dy, (int) dh, (int) dy, (int) (dg - hd)); //Vertical line
	}


	/**
	 * Draws the four corner text blocks defined by the frame, resolving each FormSection's text
	 * through the resolver. Top blocks grow down from the top edge and bottom blocks grow up from
	 * the bottom edge. Left blocks start 5 pixels from the left edge; right blocks are
	 * right-aligned 5 pixels from the right edge. It returns at once when frame or resolver is
	 * null and, unlike the other layers, checks no visibility flag.
	 */
	public void paintSideLabels(Graphics2D g, HangingProtocolFrame frame, TextLineResolver resolver, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, boolean outlined, double scale, boolean compact) {
		if (frame == null || resolver == null)
			return;

		//Font size follows the size of the area
		int n = 12;
		if (compact) {
			double v = Math.min(area.width, area.height);
			if (v > 512 && v <= 1024) {
				v = v / 45.0;
			} else if (v > 1024) {
				v = v / 60.0;
			} else
				v = v / 30.0;
			n = (int) Math.max(v, 5);
		} else {
			double v = Math.min(area.width, area.height);
			v = v / 28.0;
			n = (int) Math.min(Math.max(v, 7), getMaxFontSize());
		}
		n = (int) (n * frame.getFontSizeFactor() + 0.5);
		Font f = new Font("SansSerif", Font.PLAIN, n);
		FontMetrics fm = g.getFontMetrics(f);
		int h = fm.getAscent() + fm.getDescent();
		String prefix = "R  ";
		// Each line may use half the area width minus the width of the prefix "R  ", which leaves
		// at least twice that width free between left and right blocks; a 512-pixel area with a
		// 20-pixel prefix gives 236 pixels.
		int w = (int) (area.width / 2.0 - (double) fm.stringWidth(prefix));

		double x = (int) area.x;
		double y = (int) area.y;


		ArrayList top_left = frame.getTopLeftLines().getItems();
		ArrayList top_right = frame.getTopRightLines().getItems();
		ArrayList bottom_left = frame.getBottomLeftLines().getItems();
		ArrayList bottom_right = frame.getBottomRightLines().getItems();

		// wrapText measures with the context's current font, so the font must be set to f before
		// any wrapping.
		g.setFont(f);
		g.setColor(frame.getTextColor());
		FontRenderContext frc = g.getFontRenderContext();


		//Top LEFT
		double dy = y + fm.getAscent();
		// Top-left: items are drawn in list order, the first one an ascent below the top edge, and
		// every drawn line, wrapped or not, moves the baseline down by h.
		for (int x2 = 0; x2 < top_left.size(); x2++) {
			FormSection def = (FormSection) top_left.get(x2);
			String txt = null;
			// When sub-labels are hidden, sub-label items keep txt null and take no space.
			if (isSubLabelVisible() || !def.isSubLabel())
				txt = def.getText(resolver);
			if (txt != null && !txt.isEmpty()) {
				// Wrapped items are broken into TextLayouts at width w; other items are cut with
				// an ellipsis in the same way as in paintWrappedText.
				if (def.isWrapped()) {
					ArrayList lines = wrapText(g, txt, w);
					for (int x3 = 0; x3 < lines.size(); x3++) {
						TextLayout layout = (TextLayout) lines.get(x3);
						float x3f = (float) (x + +5.0);
						float y3f = (float) dy;
						// A wrapped layout supplies its own outline, so no new TextLayout is built
						// for it.
						if (outlined) {
							Shape shape = layout.getOutline(null);
							g.translate(x3f, y3f);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate(-x3f, -y3f);
						} else {
							g.setColor(shadowColor);
							layout.draw(g, x3f + 1.0f, (float) (dy + 1.0));
							g.setColor(frame.getTextColor());
							layout.draw(g, x3f, y3f);
						}
						dy += h;
					}
				} else {
					//Truncate with an ellipsis when too wide
					if (fm.stringWidth(txt) > w) {
						do {
							txt = txt.substring(0, txt.length() - 1);
						} while (fm.stringWidth(txt + "...") > w);
						txt += "...";
					}
					float dx = (float) (x + 5.0);

					// Only text that is actually drawn advances dy.
					if (txt.length() > 0) {
						if (outlined) {
							TextLayout layout = new TextLayout(txt, f, frc);
							Shape shape = layout.getOutline(null);
							g.translate(dx, (float) dy);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate(-dx, (float) -dy);
						} else {
							g.setColor(shadowColor);
							g.drawString(txt, (float) (dx + 1.0), (float) (dy + 1.0));
							g.setColor(frame.getTextColor());
							g.drawString(txt, (float) (dx), (float) (dy));
						}
						dy += h;
					}
				}
			}
		}

		//Top RIGHT
		dy = y + fm.getAscent();
		// Top-right: same order as top-left. Wrapped lines are right-aligned by their visible
		// advance, which leaves out trailing spaces; plain lines are right-aligned by their
		// stringWidth.
		for (int x2 = 0; x2 < top_right.size(); x2++) {
			FormSection def = (FormSection) top_right.get(x2);
			String txt = null;
			if (isSubLabelVisible() || !def.isSubLabel())
				txt = def.getText(resolver);
			if (txt != null && !txt.isEmpty()) {
				if (def.isWrapped()) {
					ArrayList lines = wrapText(g, txt, w);
					for (int x3 = 0; x3 < lines.size(); x3++) {
						TextLayout layout = (TextLayout) lines.get(x3);
						float x3f = (float) (x + area.width - layout.getVisibleAdvance() - 5.0);
						float y3f = (float) dy;
						if (outlined) {
							Shape shape = layout.getOutline(null);
							g.translate(x3f, y3f);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate(-x3f, -y3f);
						} else {
							g.setColor(shadowColor);
							layout.draw(g, x3f + 1.0f, (float) (dy + 1.0));
							g.setColor(frame.getTextColor());
							layout.draw(g, x3f, y3f);
						}
						dy += h;
					}
				} else {
					//Truncate with an ellipsis when too wide
					if (fm.stringWidth(txt) > w) {
						do {
							txt = txt.substring(0, txt.length() - 1);
						} while (fm.stringWidth(txt + "...") > w);
						txt += "...";
					}
					float dx = (float) (x + area.width - fm.stringWidth(txt) - 5.0); //Right align
					if (txt.length() > 0) {
						if (outlined) {
							TextLayout layout = new TextLayout(txt, f, frc);
							Shape shape = layout.getOutline(null);
							g.translate(dx, (float) dy);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate(-dx, (float) -dy);
						} else {
							g.setColor(shadowColor);
							g.drawString(txt, (float) (dx + 1.0), (float) dy + 1);
							g.setColor(frame.getTextColor());
							g.drawString(txt, (float) (dx), (float) (dy));
						}
						dy += h;
					}
				}
			}
		}

		//BOTTOM LEFT
		dy = y + area.height - fm.getDescent() - fm.getLeading();
		// Bottom-left: items are walked from last to first while each line moves the baseline up,
		// so the block still reads top to bottom on screen and the last item sits on the bottom
		// baseline.
		for (int x2 = bottom_left.size() - 1; x2 >= 0; x2--) {
			FormSection def = (FormSection) bottom_left.get(x2);
			String txt = null;
			if (isSubLabelVisible() || !def.isSubLabel())
				txt = def.getText(resolver);
			if (txt != null && !txt.isEmpty()) {
				if (def.isWrapped()) {
					ArrayList lines = wrapText(g, txt, w);
					// Wrapped lines are also drawn last first, so a wrapped item keeps its own
					// line order while the block grows upwards.
					for (int x3 = lines.size() - 1; x3 >= 0; x3--) {
						TextLayout layout = (TextLayout) lines.get(x3);
						float x3f = (float) (x + +5.0);
						float y3f = (float) dy;
						if (outlined) {
							Shape shape = layout.getOutline(null);
							g.translate(x3f, y3f);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate(-x3f, -y3f);
						} else {
							g.setColor(shadowColor);
							layout.draw(g, x3f + 1.0f, (float) (dy + 1.0));
							g.setColor(frame.getTextColor());
							layout.draw(g, x3f, y3f);
						}
						dy -= h;
					}
				} else {
					//Truncate with an ellipsis when too wide
					if (fm.stringWidth(txt) > w) {
						do {
							txt = txt.substring(0, txt.length() - 1);
						} while (fm.stringWidth(txt + "...") > w);
						txt += "...";
					}
					float dx = (float) (x + +5.0);

					if (txt.length() > 0) {
						if (outlined) {
							TextLayout layout = new TextLayout(txt, f, frc);
							Shape shape = layout.getOutline(null);
							g.translate(dx, (float) dy);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate((float) -(x + 5.0), (float) -dy);
						} else {
							g.setColor(shadowColor);
							g.drawString(txt, (float) (dx + 1.0), (float) (dy + 1.0));
							g.setColor(frame.getTextColor());
							g.drawString(txt, (float) (dx), (float) (dy));
						}
						dy -= h;
					}
				}
			}
		}

		//BOTTOM RIGHT
		dy = y + area.height - fm.getDescent() - fm.getLeading();
		// Bottom-right: mirrors bottom-left, with right alignment.
		for (int x2 = bottom_right.size() - 1; x2 >= 0; x2--) {
			FormSection def = (FormSection) bottom_right.get(x2);
			String txt = null;
			if (isSubLabelVisible() || !def.isSubLabel())
				txt = def.getText(resolver);
			if (txt != null && !txt.isEmpty()) {
				if (def.isWrapped()) {
					ArrayList lines = wrapText(g, txt, w);
					for (int x3 = lines.size() - 1; x3 >= 0; x3--) {
						TextLayout layout = (TextLayout) lines.get(x3);
						float x3f = (float) (x + area.width - layout.getVisibleAdvance() - 5.0);
						float y3f = (float) dy;
						if (outlined) {
							Shape shape = layout.getOutline(null);
							g.translate(x3f, y3f);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate(-x3f, -y3f);
						} else {
							g.setColor(shadowColor);
							layout.draw(g, x3f + 1.0f, (float) (dy + 1.0));
							g.setColor(frame.getTextColor());
							layout.draw(g, x3f, y3f);
						}
						dy -= h;
					}
				} else {
					//Truncate with an ellipsis when too wide
					if (fm.stringWidth(txt) > w) {
						do {
							txt = txt.substring(0, txt.length() - 1);
						} while (fm.stringWidth(txt + "...") > w);
						txt += "...";
					}
					float dx = (float) (x + area.width - fm.stringWidth(txt) - 5.0); //Right align
					if (txt.length() > 0) {
						if (outlined) {
							TextLayout layout = new TextLayout(txt, f, frc);
							Shape shape = layout.getOutline(null);
							g.translate(dx, (float) dy);
							Stroke s = g.getStroke();
							g.setStroke(outlineStroke);
							g.setColor(shadowColor);
							g.draw(shape);
							g.setStroke(s);
							g.setColor(frame.getTextColor());
							g.fill(shape);
							g.translate(-dx, (float) -dy);
						} else {
							g.setColor(shadowColor);
							g.drawString(txt, (float) (dx + 1.0), (int) dy+1);
							g.setColor(frame.getTextColor());
							g.drawString(txt, (float) (dx), (float) (dy));
						}
						dy -= h;
					}
				}
			}
		}
	}

	/**
	 * Paints reference lines and labels for reference objects
	 *
	 * @param g Graphics context
	 * @param image Image of which to draw the reference image label(s)
	 * @param refImage Reference image from which to draw the reference lines and labels
	 * @param clip Clipping area
	 * @param area Target area on screen the image is drawn in
	 * @param bounds Bounds of the image (not used)
	 * @param scale Scale of the image
	 * @param compact Compact drawing mode
	 * @param segment Cached segment of the reference image, or null to compute it
	 * @param topAxisSegments Cached first and last axis segments, or null to compute them
	 * @param fullAxisSegments Cached axis segments of all slices, or null to compute them
	 */
	public void paintReferenceObjects(Graphics2D g, DicomImage image, DicomImage refImage, Rectangle2D.Double clip, Rectangle2D.Double area, Rectangle2D.Double bounds, double scale, boolean compact, LabeledSegment segment, ArrayList topAxisSegments, ArrayList fullAxisSegments) {
		// Nothing is drawn for a missing image, an image whose type is below 1, a selected image,
		// or when the image and the reference are equal by StringUtil.areEqual.
		if (image == null)
			return;
		if (image.getImageType() < 1)
			return;
		if (image.isSelected()) {
			return;
		}
		if (StringUtil.areEqual(image, refImage)) {
			return;
		}

		//Draw the full axis lines under the cursor ones

		if (isTopVisible()) {
			// This layer covers every slice of the reference series in state 2 and is drawn first,
			// so the other layers lie on top. Cached segments are used as given and null entries
			// are skipped; otherwise a segment is computed for each slice, and slices for which
			// fromSlices returns null add nothing.
			if (fullAxisSegments != null) { //Draw cached
				for (int x = 0; x < fullAxisSegments.size(); x++) {
					LabeledSegment ls = (LabeledSegment) fullAxisSegments.get(x);
					if (ls != null) {
						ls.setState(2);
						ls.draw(g, clip, area, scale, compact, this);
					}
				}
			} else {
				// Without a cache, a null reference image ends the whole method, so the later
				// layers are skipped as well.
				if (refImage == null)
					return;
				Series series = refImage.getImageStack();
				if (series != null) {
					for (int x = 0; x < series.getImageCount(); x++) {
						DicomImage imageB = series.getImage(x);
						LabeledSegment ls = LabeledSegment.fromSlices(image, imageB);
						if (ls != null) {
							ls.setState(2);
							ls.draw(g, clip, area, scale, compact, this);
						}
					}
				}
			}
		}

		//************************************************************
		//Draw the first and last axis lines outside of the cursor ones
		//************************************************************

		if (isBottomVisible()) {
			// This layer covers the first and last slices in state 1 and lies over the full layer.
			if (topAxisSegments != null) {
				for (int x = 0; x < topAxisSegments.size(); x++) {
					LabeledSegment ls = (LabeledSegment) topAxisSegments.get(x);
					if (ls != null) {
						ls.setState(1);
						ls.draw(g, clip, area, scale, compact, this);
					}
				}
			} else {
				if (refImage == null)
					return;
				LabeledSegment first=null;
				int index1=-1;
				LabeledSegment last=null;
				int index2=-1;
				// The forward scan stops at the first slice that yields a segment and records its
				// index. The backward scan then stops at the last such slice above that index, so
				// the same slice is never drawn twice. A series with only one usable slice draws
				// just the first.
				Series series = refImage.getImageStack();
				if (series != null) {
					//Find first axis line
					for (int x = 0; x < series.getImageCount() && first == null; x++) {
						DicomImage imageB = series.getImage(x);
						first = LabeledSegment.fromSlices(image, imageB);
						if (first != null) {
							first.setState(1);
							index1 = x;
							first.draw(g, clip, area, scale, compact, this);
						}
					}
					//Find backwards last axis line
					for (int x = series.getImageCount()-1; x >= 0 && x > index1 && last == null; x--) {
						DicomImage imageB = series.getImage(x);
						last = LabeledSegment.fromSlices(image, imageB);
						if (last != null) {
							last.setState(1);
							int index = x;
							last.draw(g, clip, area, scale, compact, this);
						}
					}
				}
			}
		}

		//**************************************************
		//Draw the axis line of the reference image itself
		//**************************************************

		if (isSideVisible()) {
			// The segment of the reference image itself, in state 0, is drawn last and so lies on
			// top of both other layers.
			if (segment != null) { //Draw cached
				segment.setState(0);
				segment.draw(g, clip, area, scale, compact, this);
			} else {
				if (refImage == null)
					return;
				LabeledSegment ls = LabeledSegment.fromSlices(image, refImage);
				if (ls != null) {
					ls.setState(0);
					ls.draw(g, clip, area, scale, compact, this);
				}
			}
		}

	}

	/**
	 * Breaks txt into TextLayouts with a LineBreakMeasurer, each fitted to width w, using the
	 * context's current font and render context, so the caller must set the font first. txt must
	 * be non-empty, since AttributedString rejects an attribute on empty text.
	 */
	public static ArrayList wrapText(Graphics2D g, String txt, int w) {
		ArrayList list = new ArrayList();
		AttributedString as = new AttributedString(txt);
		as.addAttribute(TextAttribute.FONT, g.getFont());
		AttributedCharacterIterator aci = as.getIterator();
		int start = aci.getBeginIndex();
		int len = aci.getEndIndex();

		FontRenderContext frc = g.getFontRenderContext();
		LineBreakMeasurer lb = new LineBreakMeasurer(aci, frc);
		lb.setPosition(start);

		// Each nextLayout call consumes the characters of one line, so the loop ends when the
		// position reaches the end index.
		while (lb.getPosition() < len) {
			TextLayout textLayout = lb.nextLayout(w);
			list.add(textLayout);
		}
		return list;
	}



	/**
	 * <p>Computes the orientation labels shown at the edges of the image, either from the
	 * direction values of the image or, if those are absent, from its textual orientation.</p>
	 * <p>Transformation handling: Flip horizontal (F_H) and rotations R_90/R_180/R_270 are applied by swapping label indices.</p>
	 * @param image DicomImage to get the values from
	 * @return Labels in an array { top, right, bottom, left }
	 */

	public static String[] computeOrientationLabels(DicomImage image) {
		// Four empty strings, returned unchanged for a null image.
		final String[] out = new String[]{ "", "", "", "" }; //0=top, 1=right, 2=bottom, 3=left
		if(image==null) {
			return out;
		}

		//Read axis values
		final double rx = image.getPixelSpacingX();
		// Double.MAX_VALUE in any of the six values read here marks them as absent and selects the
		// textual orientation instead.
		final double ry = image.getPixelSpacingY();
		final double sz = image.getSliceThickness();
		//Read direction values
		final double lx = image.getDirectionX();
		final double ly = image.getDirectionY();
		final double lz = image.getDirectionZ();

		//If absent, fallback to textual orientation
		if(rx == Double.MAX_VALUE || ry == Double.MAX_VALUE || sz == Double.MAX_VALUE
			|| lx == Double.MAX_VALUE || ly == Double.MAX_VALUE || lz == Double.MAX_VALUE) {



			String orientationPatientDirections= image.getOrientation();
			if(orientationPatientDirections!= null && !orientationPatientDirections.isEmpty()) {
				String[] slashSplit=orientationPatientDirections.split("\\\\");
				if (slashSplit.length >= 2) {
					for (int i=0;i< slashSplit[0].length();i++) {
						if(i > 0) {
							out[1] = out[1] + "-";
							out[3] = out[3] + "-";

						}
						String s = slashSplit[0].substring(i, i+1);
						out[1] = out[1] + (String) axisLabels.get(s);
						out[3] = out[3] + (String) axisLabels.get(oppositeLabels.get(s));
					}

					for (int i=0;i< slashSplit[1].length();i++) {
						if(i > 0) {
							out[2] = out[2] + "-";
							out[0] = out[0] + "-";
						}
						String s = slashSplit[1].substring(i, i+1);
						out[2] = out[2] + (String) axisLabels.get(s);
						out[0] = out[0] + (String) axisLabels.get(oppositeLabels.get(s));
					}
				}
			}


		} else {
			// Components within 0.01 of zero count as zero and add no letter.
			double EPS = 1e-2; // tolerance for 0 in value

			//Determine largest directional components

			Vector rxd = new Vector();
			Vector rxo = new Vector();

			// The three values are ordered by descending magnitude so the strongest component's
			// letter comes first; for example (0.9, -0.3, 0.005) keeps the order 0.9, -0.3, 0.005.
			double[] temp = new double[3];
			temp[0] = rx;
			temp[1] = ry;
			temp[2] = sz;

			// Bubble sort values from largest to smallest absolute value
			boolean swapped = true;
			while (swapped) {
				swapped = false;
				for (int y = 0; y < temp.length - 1; y++) {
					if (Math.abs(temp[y]) < Math.abs(temp[y + 1])) {
						swapped = true;
						double swap = temp[y];
						temp[y] = temp[y + 1];
						temp[y + 1] = swap;
					}
				}
			}

			for (int y = 0; y < temp.length; y++) {
				if(temp[y] == rx) {
					if(temp[y] > EPS) {
						rxd.addElement("R");
						rxo.addElement("L");
					} else if(temp[y] < -EPS) {
						rxd.addElement("L");
						rxo.addElement("R");
					}
				} else if(temp[y] == ry) {
					if(temp[y] > EPS) {
						rxd.addElement("A");
						rxo.addElement("P");
					} else if(temp[y] < -EPS) {
						rxd.addElement("P");
						rxo.addElement("A");
					}
				} else if(temp[y] == sz) {
					if(temp[y] > EPS) {
						rxd.addElement("I");
						rxo.addElement("S");
					} else if(temp[y] < -EPS) {
						rxd.addElement("S");
						rxo.addElement("I");
					}
				}
			}

			// rxd fills the left label and rxo the right one.
			for(int y = 0; y < rxd.size(); y++) {
				if(y > 0) {
					out[3] = out[3] + "-";
				}
				out[3] = out[3] + (String) rxd.elementAt(y);
			}
			for(int y = 0; y < rxo.size(); y++) {
				if(y > 0) {
					out[1] = out[1] + "-";
				}
				out[1] = out[1] + (String) rxo.elementAt(y);
			}



			// The second vector labels the top (ryd) and bottom (ryo) edges with the same sorting
			// and letter rules.
			Vector ryd = new Vector();
			Vector ryo = new Vector();

			temp[0] = lx;
			temp[1] = ly;
			temp[2] = lz;

			// Bubble sort values from largest to smallest absolute value
			swapped = true;
			while (swapped) {
				swapped = false;
				for (int y = 0; y < temp.length - 1; y++) {
					if (Math.abs(temp[y]) < Math.abs(temp[y + 1])) {
						swapped = true;
						double swap = temp[y];
						temp[y] = temp[y + 1];
						temp[y + 1] = swap;
					}
				}
			}

			for(int y = 0; y < temp.length; y++) {
				if(temp[y] == lx) {
					if(temp[y] > EPS) {
						ryd.addElement("R");
						ryo.addElement("L");
					} else if(temp[y] < -EPS) {
						ryd.addElement("L");
						ryo.addElement("R");
					}
				} else if(temp[y] == ly) {
					if(temp[y] > EPS) {
						ryd.addElement("A");
						ryo.addElement("P");
					} else if(temp[y] < -EPS) {
						ryd.addElement("P");
						ryo.addElement("A");
					}
				} else if(temp[y] == lz) {
					if(temp[y] > EPS) {
						ryd.addElement("I");
						ryo.addElement("S");
					} else if(temp[y] < -EPS) {
						ryd.addElement("S");
						ryo.addElement("I");
					}
				}
			}

			for(int y = 0; y < ryd.size(); y++) {
				if(y > 0) {
					out[0] = out[0] + "-";
				}
				out[0] = out[0] + (String) ryd.elementAt(y);
			}
			for(int y = 0; y < ryo.size(); y++) {
				if(y > 0) {
					out[2] = out[2] + "-";
				}
				out[2] = out[2] + (String) ryo.elementAt(y);
			}
		}

		// Transform ops are applied in list order, each reading the labels left by the previous
		// one, and the transform list must be non-null. F_H swaps left and right, and R_180 swaps
		// both pairs. R_90 moves each label one edge clockwise, so top A, right L, bottom P, left
		// R becomes top R, right A, bottom L, left P; R_270 moves them one edge the other way.
		// Other op names change nothing.
		Vector ops = image.getTransformOps();
		for (int y = 0; y < ops.size(); y++) {
			String op = (String) ops.elementAt(y);
			String s3 = out[3];
			String s1 = out[1];
			String s0 = out[0];
			String s2 = out[2];
			if(op.equalsIgnoreCase("F_H")) { // If mirrored horizontally, swap
				out[3] = s1;
				out[1] = s3;
			} else if(op.equalsIgnoreCase("R_90")) {
				out[0] = s3;
				out[1] = s0;
				out[2] = s1;
				out[3] = s2;
			} else if(op.equalsIgnoreCase("R_180")) {
				out[0] = s2;
				out[1] = s3;
				out[2] = s0;
				out[3] = s1;
			} else if(op.equalsIgnoreCase("R_270")) {
				out[0] = s1;
				out[1] = s2;
				out[2] = s3;
				out[3] = s0;
			}
		}
		return out;
	}

}
