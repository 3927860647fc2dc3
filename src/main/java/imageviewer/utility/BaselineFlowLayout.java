/*
 * Lays out a container's visible children in wrapped rows like FlowLayout, optionally aligning
 * them on a shared baseline and optionally stretching each one to the container's full inner
 * height. layoutContainer walks the children, sizes each one and records its baseline in ascent
 * and descent arrays indexed by child position. It then hands each completed row to layoutRow,
 * which applies the horizontal alignment, settles the row height and sets locations. Both methods
 * index the same arrays by child position, so they depend on the child order staying fixed under
 * the tree lock.
 */
package imageviewer.utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class BaselineFlowLayout
	extends FlowLayout
{
	/**
	 * When true, each visible child's preferred height is replaced by maxheight before sizing, so
	 * the children fill the container vertically.
	 */
	private boolean fillHeight = false;

	public BaselineFlowLayout()
	{
		super();
	}

	public BaselineFlowLayout(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);
	}

	public void setFillHeight(boolean fillHeight)
	{
		this.fillHeight = fillHeight;
	}

	// Variant of FlowLayout.layoutContainer that can stretch components to the available height
	public void layoutContainer(Container container)
	{
		synchronized(container.getTreeLock())
		{
			Insets ins = container.getInsets();
			// Row width left after insets and one horizontal gap on each side; a row wraps once
			// adding the next child would push x past it.
			int maxwidth = container.getWidth() - (ins.left + ins.right + getHgap() * 2);
			int maxheight = container.getHeight() - (ins.top + ins.bottom + getVgap() * 2);
			int nmembers = container.getComponentCount();
			int x = 0;
			int y = ins.top + getVgap();
			int rowh = 0, labelh = 0, start = 0;
			boolean ltr = container.getComponentOrientation().isLeftToRight();
			boolean useBaseline = getAlignOnBaseline();
			int[] ascent = null, descent = null;

			if(useBaseline)
			{
				ascent = new int[nmembers];
				descent = new int[nmembers];
			}

			for(int i = 0; i < nmembers; i++)
			{
				Component m = container.getComponent(i);
				if(m.isVisible())
				{
					Dimension d = m.getPreferredSize();
					if(fillHeight)
						d.height = maxheight;
					m.setSize(d.width, d.height);
					if(useBaseline)
					{
						int baseline = m.getBaseline(d.width, d.height);
						// A negative baseline means none is available; ascent -1 marks the child
						// to be centred vertically instead.
						if(baseline >= 0)
						{
							ascent[i] = baseline;
							descent[i] = d.height - baseline;
						}
						else
							ascent[i] = -1;
					}
					// The x == 0 test places a row's first child even when it is wider than
					// maxwidth, so an oversized child gets a row of its own instead of an empty
					// row.
					if((x == 0) || ((x + d.width) <= maxwidth))
					{
						if(x > 0)
							x += getHgap();
						x += d.width;
						rowh = Math.max(rowh, d.height);
					}
					else
					{
						// Flushes children [start, i) with the unused width maxwidth - x as
						// excess; the returned height, possibly enlarged by baseline alignment,
						// advances y.
						rowh =
							layoutRow(container, ins.left + getHgap(), y, maxwidth - x, rowh, start,
								i, ltr, useBaseline, ascent, descent);
						x = d.width;
						y += getVgap() + rowh;
						rowh = d.height;
						start = i;
					}
				}
			}
			// Flushes the last row, which the loop never closes itself.
			layoutRow(container, ins.left + getHgap(), y, maxwidth - x, rowh, start, nmembers, ltr,
				useBaseline, ascent, descent);
		}
	}

	// Places the components of one row, based on FlowLayout's row layout; returns the row height
	private int layoutRow(Container container, int x, int y, int excess, int rowh, int start,
		int end, boolean ltr, boolean useBaseline, int[] ascent, int[] descent)
	{
		// Shifts the row start by the unused width: with excess 40, CENTER adds 20, and LEFT or
		// RIGHT add 0 or 40 depending on orientation.
		switch(getAlignment())
		{
		case LEFT:
			x += ltr ? 0 : excess;
			break;
		case CENTER:
			x += excess / 2;
			break;
		case RIGHT:
			x += ltr ? excess : 0;
			break;
		case LEADING:
			break;
		case TRAILING:
			x += excess;
			break;
		}

		int maxAscent = 0;
		int nonbaselineHeight = 0;
		int baselineOffset = 0;
		if(useBaseline)
		{
			int maxDescent = 0;
			for(int i = start; i < end; i++)
			{
				Component m = container.getComponent(i);
				if(m.isVisible())
				{
					if(ascent[i] >= 0)
					{
						maxAscent = Math.max(maxAscent, ascent[i]);
						maxDescent = Math.max(maxDescent, descent[i]);
					}
					else
						nonbaselineHeight = Math.max(m.getHeight(), nonbaselineHeight);
				}
			}
			rowh = Math.max(maxAscent + maxDescent, nonbaselineHeight);
			// Centres the baseline group in a row made taller by other children: ascent 12,
			// descent 4 and a 24-high plain child give rowh 24 and offset 4.
			baselineOffset = (rowh - maxAscent - maxDescent) / 2;
		}
		for(int i = start; i < end; i++)
		{
			Component m = container.getComponent(i);
			if(m.isVisible())
			{
				int cy;
				// Baseline children are placed so every baseline lands at y + baselineOffset +
				// maxAscent; the rest are centred in the row.
				if(useBaseline && (ascent[i] >= 0))
					cy = y + baselineOffset + maxAscent - ascent[i];
				else
					cy = y + (rowh - m.getHeight()) / 2;
				if(ltr)
					m.setLocation(x, cy);
				else
					m.setLocation((container.getWidth() - x - m.getWidth()), cy);
				x += m.getWidth() + getHgap();
			}
		}

		return rowh;
	}
}
