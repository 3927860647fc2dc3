/*
 * Replaces FlowLayout's wrapping rows with a single column. Both size methods share one pass that
 * sums the visible heights and takes the widest width, and layoutContainer sums the heights again
 * to place the column. hgap becomes the left and right margin, vgap is the space between
 * components and at the top and bottom, and the inherited alignment only shifts the column
 * vertically.
 */
package imageviewer.utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Stacks the visible components of a container from top to bottom at their preferred heights.
 * The alignment places the stack like FlowLayout does on its own axis: 0 at the top, 1 centered,
 * 2 at the bottom. With fill width on, every component is as wide as the container; otherwise it
 * keeps its preferred width, at the left.
 */
public class VerticalStackLayout extends FlowLayout {

    private boolean fillWidth = false;

    public VerticalStackLayout() {
        // Alignment 0 with no gaps gives a top-aligned column that touches the insets.
        this(0, 0, 0);
    }

    public VerticalStackLayout(int align) {
        this(align, 0, 0);
    }

    public VerticalStackLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    public void setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
    }

    public boolean isFillWidth() {
        return fillWidth;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        // Holding the tree lock keeps components from being added or removed during the pass.
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = 0;
            int count = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    width = Math.max(width, d.width);
                    height += d.height;
                    count++;
                }
            }
            // Gaps go only between visible components: heights 20, 30 and 10 with vgap 5 sum to 60
            // + 2 * 5 = 70.
            if (count > 1) {
                height += (count - 1) * getVgap();
            }
            Insets insets = target.getInsets();
            // The margins are added on both sides as well, so with no insets that example reports
            // a height of 70 + 2 * 5 = 80.
            return new Dimension(width + insets.left + insets.right + 2 * getHgap(), height + insets.top + insets.bottom + 2 * getVgap());
        }
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int x = insets.left + getHgap();
            // On a very narrow container this width can be negative; setBounds below clamps it to
            // 0.
            int width = target.getWidth() - insets.left - insets.right - 2 * getHgap();
            int top = insets.top + getVgap();
            int available = target.getHeight() - insets.top - insets.bottom - 2 * getVgap();

            int used = 0;
            int count = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    used += c.getPreferredSize().height;
                    count++;
                }
            }
            if (count > 1) {
                used += (count - 1) * getVgap();
            }

            int y = top;
            // If the column is taller than the space, extra is 0 and the column starts at the top
            // and runs past the bottom, whatever the alignment.
            int extra = Math.max(0, available - used);
            // Example: available 100 and used 70 leave an extra of 30, so alignment 1 starts at
            // top + 15 and alignment 2 at top + 30; every other value, FlowLayout's LEADING and
            // TRAILING included, stays at the top.
            if (getAlignment() == 1) {
                y += extra / 2;
            } else if (getAlignment() == 2) {
                y += extra;
            }
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    // Without fill, a component wider than the container is cut to the container's
                    // width; heights are always the preferred ones and are never stretched.
                    int w = fillWidth ? width : Math.min(d.width, width);
                    c.setBounds(x, y, Math.max(0, w), d.height);
                    y += d.height + getVgap();
                }
            }
        }
    }
}
