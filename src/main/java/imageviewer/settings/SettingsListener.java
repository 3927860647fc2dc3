/*
 * Pushes settings into the running viewer. The constructor registers the instance with three
 * sources: local storage prefs, worklist prefs and user settings. unregister removes it from the
 * same three. Each callback forwards one value to a viewer component: the cache folder goes to the
 * transformer and the status handler, the prefetch flag to the status handler, and the purge
 * policy and series filter to the pending handler. Display-related changes reapply every overlay
 * option to the shared painter. refresh calls each callback with the current values, so state can
 * be pushed without waiting for a change event.
 */
package imageviewer.settings;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.hanging.AnonymizationListener;
import imageviewer.hanging.CacheSettings;
import imageviewer.hanging.CacheSettingsListener;
import imageviewer.hanging.SeriesFilter;
import imageviewer.utility.GUIUtil;

import elrono.cadmarker.OverlayPainter;
import elrono.net.DefaultTransformer;
import elrono.resources.ServiceLocator;

/**
 * Listener for application settings.
 *
 */

public class SettingsListener implements CacheSettingsListener, AnonymizationListener, SettingsListener2  {
    /**
     * Every callback dereferences it, so it must be non-null when any event arrives.
     */
    private ImageViewer viewer = null;

    public SettingsListener(ImageViewer viewer)
    {
        super();

        this.viewer = viewer;

        // Each add here has a matching remove in unregister. Skipping unregister keeps this object
        // registered with all three sources.
        ClientSettings.getInstance().getLocalStoragePrefs().addListener(this);
        UserSettings.getInstance().getWorklistPrefs().addListener(this);
        UserSettings.getInstance().addListener(this);
    }

    public void unregister()
    {
        ClientSettings.getInstance().getLocalStoragePrefs().removeListener(this);
        UserSettings.getInstance().getWorklistPrefs().removeListener(this);
        UserSettings.getInstance().removeListener(this);
    }

    public void refresh()
    {
    	// The callbacks are invoked in the same shape as real change events, so refresh and live
    	// changes share one code path.
    	settingsChanged(ClientSettings.getInstance().getLocalStoragePrefs());
        onFlagChanged(UserSettings.getInstance().getWorklistPrefs().getPrefetchEnabled());
        onValueChanged(UserSettings.getInstance().getWorklistPrefs().getPurgePolicy());
        onRulesChanged(UserSettings.getInstance().getWorklistPrefs().getFilter());

        // updateGraphics must run before applySettings, because applySettings reads GUIUtil icon
        // sizes and font metrics that depend on the indices set there.
        updateGraphics();
        applySettings(ImagePanel.getSharedHelper());
    }

    private void updateGraphics()
    {
		GUIUtil.setSizeIndex(ClientSettings.getInstance().getGuiIconsSize());
		GUIUtil.setFontIndex(ClientSettings.getInstance().getGuiFontSize());

        // The graphics configuration is fixed only when the viewer runs as an applet, has an
        // applet object, and the fixed configuration is not disabled in user settings.
        if (viewer.isApplet && !UserSettings.getInstance().fixedConfigDisabled && viewer.applet != null) {
            GUIUtil.setFixedConfiguration(viewer.applet.getGraphicsConfiguration());
		}

    }

    public void applySettings(OverlayPainter helper)
    {
        // The watermark shows only for demo levels 1 and 2. Any other level, such as 0 or 3, hides
        // it.
        helper.setWatermarkVisible(DemoLicense.getDemoLevel() == 1 || DemoLicense.getDemoLevel() == 2);
        helper.setScaleBarVisible(UserSettings.getInstance().isRulersEnabled());
        helper.setLabelVisible(UserSettings.getInstance().isLabelVisible());
        helper.setShapeVisible(UserSettings.getInstance().isShapeVisible());
        helper.setLinesVisible(UserSettings.getInstance().isCadSrMarkersDrawContours());
        helper.setCrossVisible(UserSettings.getInstance().isCadSrMarkersDrawCenters());
        helper.setAnnotationVisible(UserSettings.getInstance().isAnnotationsEnabledOnStartup());
        helper.setScaleVisible(UserSettings.getInstance().isCadSrMarkersDrawLegend());
        helper.setTopVisible(UserSettings.getInstance().isTopVisible());
        helper.setBottomVisible(UserSettings.getInstance().isBottomVisible());
        helper.setSideVisible(UserSettings.getInstance().isSideVisible());
        helper.setSubLabelVisible(UserSettings.getInstance().isSubLabelVisible());
        helper.setSizeVisible(UserSettings.getInstance().isSizeVisible());
        helper.setUnit(UserSettings.getInstance().getMeasUnitOnStartup());

        // The layout values are taken from GUIUtil icon sizes and font metrics, so they follow the
        // size and font indices last set by updateGraphics.
        helper.setFont(GUIUtil.defaultFont);
        helper.setMargin(GUIUtil.getMenuIconSize());
        helper.setRowHeight(GUIUtil.getToolIconSize());
        helper.setColumnWidth(GUIUtil.getButtonIconSize());
        helper.setSpacing(GUIUtil.getLargeIconSize());
        helper.setPadding(GUIUtil.getHugeIconSize());
        helper.setGap(GUIUtil.getFontLineSpacing());
		helper.setMaxFontSize(GUIUtil.getFontLineHeight());
    }

    /**
     * The cast requires the transformer from ServiceLocator to be a DefaultTransformer, or a
     * ClassCastException is thrown. The transformer is updated even when there is no status
     * handler.
     */
    @Override
    public void settingsChanged(CacheSettings obj) {
        ((DefaultTransformer)ServiceLocator.getTransformer()).setCacheFolder(obj.getCacheFolderPath());

        if (viewer.getStatusHandler() != null) {
            viewer.getStatusHandler().setStorageDir(obj.getCacheFolderPath());
        }
    }

    @Override
    public void onFlagChanged(boolean value)
    {
        // With no status handler the flag is dropped; a later refresh can push it again.
        if (viewer.getStatusHandler() != null)
            viewer.getStatusHandler().setEnabled(value);
    }

    @Override
    public void onValueChanged(int value)
    {
        // The purge policy int is passed through unchanged as the pending handler's mode.
        if (viewer.getPendingHandler() != null) {
            viewer.getPendingHandler().setMode(value);
        }
    }

    @Override
    public void onRulesChanged(SeriesFilter newRules)
    {
        if (viewer.getPendingHandler() != null)
            viewer.getPendingHandler().setRequest(newRules);
    }

    /**
     * This and the next three callbacks all reapply the full overlay setup rather than only the
     * part that changed.
     */
    @Override
    public void imageDisplaySettingsChanged() {
        applySettings(ImagePanel.getSharedHelper());
    }

    @Override
    public void refLinesSettingsChanged() {
        applySettings(ImagePanel.getSharedHelper());
    }

    @Override
    public void measSettingsChanged() {
        applySettings(ImagePanel.getSharedHelper());
    }

    @Override
    public void annotSettingsChanged() {
        applySettings(ImagePanel.getSharedHelper());
    }

    /**
     * Intentionally a no-op; this listener takes no action for this event or the next.
     */
    @Override
    public void toggleKeyImageActionChanged() {

    }

    @Override
    public void resetActionChanged() {

    }
}
