/*
 * Loads the toolbar's SVG icons once, in static initializers, and shares them as constants. Two
 * grip handles are scaled from the tool icon size, and five docking-toolbar icons are set to the
 * menu icon size, all with anti-aliasing off. Each static block runs right after its own field in
 * textual order, so every icon is sized by the time class initialization completes.
 */
package imageviewer.toolbar;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.Dimension;

/**
 * Static class to store shared toolbar icons
 */
public class ToolbarIcons {

	public static final SVGIcon handleHorizontal = GUIUtil.loadSvgIcon("ToolbarHandleH.svg");
	static {
		handleHorizontal.setAntiAlias(false);
		handleHorizontal.setInterpolation(0);
		
		double hh = handleHorizontal.getPreferredSize().getHeight();
		double wh = handleHorizontal.getPreferredSize().getWidth();
		// Scales the handle so its height minus 8 equals the tool icon size, keeping its aspect
		// ratio. For example, a 12-wide, 40-high handle with tool size 24 gives scale 24/32 = 0.75
		// and a size of 9x30.
		double scale = GUIUtil.getToolIconSize() / (hh-8);
		Dimension scaledSize = new Dimension((int) (wh * scale + 0.5), (int) (hh * scale + 0.5));
		
		handleHorizontal.setPreferredSize(scaledSize);
	}

	public static final SVGIcon handleVertical = GUIUtil.loadSvgIcon("ToolbarHandleV.svg");
	static {
		handleVertical.setAntiAlias(false);
		handleVertical.setInterpolation(0);
		double hv = handleVertical.getPreferredSize().getHeight();
		double wv = handleVertical.getPreferredSize().getWidth();
		// The vertical handle bases its scale on its width minus 8 instead. For example, a
		// 40-wide, 12-high handle with tool size 24 gives scale 0.75 and a size of 30x9.
		double scale = GUIUtil.getToolIconSize() / (wv-8);
		Dimension scaledSize = new Dimension((int) (wv * scale + 0.5), (int) (hv * scale + 0.5));
		
		handleVertical.setPreferredSize(scaledSize);
	}

	public static final SVGIcon pinnedIcon = GUIUtil.loadSvgIcon("DckTlbPinned.svg");
	static {
		pinnedIcon.setAntiAlias(false);
		pinnedIcon.setInterpolation(0);
		pinnedIcon.setPreferredSize(new Dimension(GUIUtil.getMenuIconSize(), GUIUtil.getMenuIconSize()));
	}
	public static final SVGIcon unpinnedIcon = GUIUtil.loadSvgIcon("DckTlbUnpinned.svg");
	static {
		unpinnedIcon.setAntiAlias(false);
		unpinnedIcon.setInterpolation(0);
		unpinnedIcon.setPreferredSize(new Dimension(GUIUtil.getMenuIconSize(), GUIUtil.getMenuIconSize()));
	}
	public static final SVGIcon dockIcon = GUIUtil.loadSvgIcon("DckTlbDock.svg");
	static {
		dockIcon.setAntiAlias(false);
		dockIcon.setInterpolation(0);
		dockIcon.setPreferredSize(new Dimension(GUIUtil.getMenuIconSize(), GUIUtil.getMenuIconSize()));
	}
	public static final SVGIcon floatIcon = GUIUtil.loadSvgIcon("DckTlbFloat.svg");
	static {
		floatIcon.setAntiAlias(false);
		floatIcon.setInterpolation(0);
		floatIcon.setPreferredSize(new Dimension(GUIUtil.getMenuIconSize(), GUIUtil.getMenuIconSize()));
	}
	public static final SVGIcon hideIcon = GUIUtil.loadSvgIcon("DckTlbHide.svg");
	static {
		hideIcon.setAntiAlias(false);
		hideIcon.setInterpolation(0);
		hideIcon.setPreferredSize(new Dimension(GUIUtil.getMenuIconSize(), GUIUtil.getMenuIconSize()));
	}
}
