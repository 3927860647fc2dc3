/*
 * Options panel for the zoom tool, showing the active tool, the zoom percentage of the selected
 * display and an interpolation slider. Two full sets of components are built: a wide horizontal
 * one and a compact vertical one. Only one set sits in the panel at a time, chosen by the layout
 * mode, but both are kept current so switching needs no refresh. A display change queues a
 * ZoomPanelRefreshTask on the event thread, which calls clearPendingRefresh to read the selected
 * display's zoom. Moving either slider writes UserSettings.zoomInterpolation, and onLayoutChanged
 * copies that setting back into both sliders.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import elrono.util.NumberFormatter;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomToolPanel extends ToolPanelBase implements ChangeListener {
    /**
     * Each component in the horizontal panel has a Compact twin holding the same content in the
     * vertical panel.
     */
    private JLabel activeToolTitle;
    private JLabel activeToolTitleCompact;
    private JLabel activeToolName;
    private JLabel activeToolNameCompact;
    private JLabel zoomLabel;
    private JLabel zoomLabelCompact;
    private JLabel zoomValue;
    private JLabel zoomValueCompact;
    private JPanel horizontalPanel;
    private JLabel interpolationLabel;
    private JLabel interpolationLabelCompact;
    private JSlider zoomSlider;
    private JSlider zoomSliderCompact;
    private JLabel zoomSliderLabel;
    private JLabel zoomSliderLabelCompact;
    private JSeparator firstSeparator;
    private JSeparator secondSeparator;
    private JPanel verticalPanel;

    public ZoomToolPanel(ImageViewer viewer, ScreenPanel panelManager, ToolOptionsContainer container, Tool activeTool) {
        super(viewer, panelManager, container, activeTool);
        // initComponents must run first, because both layout methods add panels that it creates.
        initComponents();

        // layout mode 1 is the horizontal layout
        if (container.getLayoutMode() == 1)
            showWideLayout();
        else
            showNarrowLayout();
    }

    @Override
    public void showWideLayout() {
        // Clearing first keeps a single panel in the BorderLayout center. The other panel stays
        // built with its listeners attached, ready for the next switch.
        removeAll();
        add(horizontalPanel, BorderLayout.CENTER);
        super.showWideLayout();
    }

    @Override
    public void showNarrowLayout() {
        removeAll();
        add(verticalPanel, BorderLayout.CENTER);
        super.showNarrowLayout();
    }

    @Override
    public Dimension getPreferredSize() {
        // Mode 1 reports the horizontal panel's size. Any other layout mode reports the vertical
        // panel's size.
        if (layoutMode == 1)
            return horizontalPanel.getPreferredSize();
        else
            return verticalPanel.getPreferredSize();
    }

    @Override
    public synchronized void onPanelChanged(ImagePanel display) {
        // The display argument is not used. The queued task looks up the selected panel itself and
        // updates the labels from the event thread.
        GUIUtil.runOnEventThread(new ZoomPanelRefreshTask(this), false);
    }

    // interpolation: 0 = nearest, 1 = bilinear, 2 = bicubic
    @Override
    public void onLayoutChanged() {

        // Both sliders and both labels are set, because either layout may be shown later. Each
        // setValue also fires stateChanged, which writes the same value back to the setting. A
        // setting outside 0 to 2 leaves the sliders and labels as they are.
        if(UserSettings.getInstance().zoomInterpolation == 0) {
            zoomSlider.setValue(0);
            zoomSlider.setToolTipText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.nearestSliderTooltip"));
            zoomSliderLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.nearestSliderTooltip"));

            zoomSliderCompact.setValue(0);
            zoomSliderCompact.setToolTipText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.nearestSliderTooltip"));
            zoomSliderLabelCompact.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.nearestSliderTooltip"));
        } else if(UserSettings.getInstance().zoomInterpolation == 1) {
            zoomSlider.setValue(1);
            zoomSlider.setToolTipText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bilinearSliderTooltip"));
            zoomSliderLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bilinearSliderTooltip"));

            zoomSliderCompact.setValue(1);
            zoomSliderCompact.setToolTipText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bilinearSliderTooltip"));
            zoomSliderLabelCompact.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bilinearSliderTooltip"));
        } else if(UserSettings.getInstance().zoomInterpolation == 2){
            zoomSlider.setValue(2);
            zoomSlider.setToolTipText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bicubicSliderTooltip"));
            zoomSliderLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bicubicSliderTooltip"));

            zoomSliderCompact.setValue(2);
            zoomSliderCompact.setToolTipText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bicubicSliderTooltip"));
            zoomSliderLabelCompact.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bicubicSliderTooltip"));
        }
    }
    @Override
    public void clearPendingRefresh() {
        super.clearPendingRefresh();
        // The currently selected panel is read here, not the one passed to onPanelChanged. With no
        // selected panel both readouts show a dash.
        ImagePanel display = panelManager.getDisplayPanel().getSelectedPanel();

        if (display != null) {
            float z = display.getZoom();
            // The zoom factor is scaled by 100 before formatting, so a zoom of 1.5 is formatted
            // from 150.0 and a zoom of 1.0 from 100.0. The same text goes to both layouts.
            zoomValue.setText(NumberFormatter.format(z * 100.0f, 1) + " %");
            zoomValueCompact.setText(NumberFormatter.format(z * 100.0f, 1) + " %");
        } else {
            zoomValue.setText("-");
            zoomValueCompact.setText("-");
        }
    }


    /**
     * Builds every component of both layouts with the same text keys and the same slider setup.
     * Neither panel is added here; that is left to showWideLayout or showNarrowLayout.
     */
    private void initComponents() {
        horizontalPanel = new JPanel();
        activeToolTitle = new JLabel();
        activeToolName = new JLabel();
        firstSeparator = new JSeparator();
        zoomLabel = new JLabel();
        zoomValue = new JLabel();
        secondSeparator = new JSeparator();
        interpolationLabel = new JLabel();
        zoomSliderLabel = new JLabel();
        zoomSlider = new JSlider();
        verticalPanel = new JPanel();
        activeToolTitleCompact = new JLabel();
        activeToolNameCompact = new JLabel();
        zoomLabelCompact = new JLabel();
        zoomValueCompact = new JLabel();
        interpolationLabelCompact = new JLabel();
        zoomSliderLabelCompact = new JLabel();
        zoomSliderCompact = new JSlider();

        //======== horizontalPanel ========
        {

            //---- activeToolTitle ----
            activeToolTitle.setFont(activeToolTitle.getFont().deriveFont(activeToolTitle.getFont().getStyle() | Font.BOLD));
            // Header text comes from the session's viewer config.
            activeToolTitle.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

            //---- activeToolName ----
            activeToolName.setText(activeTool.getDisplayName());
            // Name and icon are read from the active tool once, at build time. Nothing later in
            // this class refreshes them.
            activeToolName.setIcon(activeTool.getIcon());

            // Vertical separators divide the three side-by-side columns of the wide layout.
            firstSeparator.setOrientation(SwingConstants.VERTICAL);

            //---- zoomLabel ----
            zoomLabel.setFont(zoomLabel.getFont().deriveFont(zoomLabel.getFont().getStyle() | Font.BOLD));
            zoomLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curZoomLabel"));

            //---- zoomValue ----
            zoomValue.setText("100.0 %");

            secondSeparator.setOrientation(SwingConstants.VERTICAL);

            //---- interpolationLabel ----
            interpolationLabel.setFont(interpolationLabel.getFont().deriveFont(interpolationLabel.getFont().getStyle() | Font.BOLD));
            interpolationLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.interpolLabel"));

            //---- zoomSliderLabel ----
            zoomSliderLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bilinearSliderTooltip"));

            //---- zoomSlider ----
            zoomSlider.setMajorTickSpacing(1);
            // With the default minimum of 0, a maximum of 2 gives exactly three positions, 0, 1
            // and 2, matching the interpolation codes. Tick spacing 1 with snapping keeps the
            // value on those integers.
            zoomSlider.setMaximum(2);
            zoomSlider.setMinorTickSpacing(1);
            zoomSlider.setSnapToTicks(true);
            // The value is set before the listener is attached, so building the panel fires no
            // change into UserSettings.
            zoomSlider.setValue(1);
            zoomSlider.addChangeListener(this);

            // Three columns (tool, zoom, interpolation) run left to right, with a 20-pixel gap, a
            // separator and an 18-pixel gap between each pair. The trailing container gap can
            // stretch to absorb extra width.
            GroupLayout horizontalPanelLayout = new GroupLayout(horizontalPanel);
            horizontalPanel.setLayout(horizontalPanelLayout);
            horizontalPanelLayout.setHorizontalGroup(
                horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(horizontalPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(activeToolTitle)
                            .addComponent(activeToolName))
                        .addGap(20, 20, 20)
                        .addComponent(firstSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(zoomLabel)
                            .addComponent(zoomValue))
                        .addGap(20, 20, 20)
                        .addComponent(secondSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(zoomSlider, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(interpolationLabel)
                            .addComponent(zoomSliderLabel))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

            //---- horizontalPanelLayout linkSize ----
            horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {activeToolTitle, activeToolName});

            //---- horizontalPanelLayout linkSize ----
            horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {zoomLabel, zoomValue});

            //---- horizontalPanelLayout linkSize ----
            horizontalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {interpolationLabel, zoomSlider, zoomSliderLabel});

            // All columns start at the same top edge. Each column stacks its bold title above its
            // value, and the separators span the full height.
            horizontalPanelLayout.setVerticalGroup(
                horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(horizontalPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(secondSeparator)
                            .addComponent(firstSeparator)
                            .addGroup(horizontalPanelLayout.createSequentialGroup()
                                .addComponent(interpolationLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(zoomSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(zoomSliderLabel))
                            .addGroup(horizontalPanelLayout.createSequentialGroup()
                                .addComponent(zoomLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(zoomValue))
                            .addGroup(horizontalPanelLayout.createSequentialGroup()
                                .addComponent(activeToolTitle)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(activeToolName)))
                        .addContainerGap())
            );
        }

        //======== verticalPanel ========
        {

            //---- activeToolTitleCompact ----
            activeToolTitleCompact.setFont(activeToolTitleCompact.getFont().deriveFont(activeToolTitleCompact.getFont().getStyle() | Font.BOLD));
            // Same config key as the wide header, so both layouts show identical text.
            activeToolTitleCompact.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

            //---- activeToolNameCompact ----
            activeToolNameCompact.setText(activeTool.getDisplayName());
            // Same build-time name and icon as the wide layout.
            activeToolNameCompact.setIcon(activeTool.getIcon());

            //---- zoomLabelCompact ----
            zoomLabelCompact.setFont(zoomLabelCompact.getFont().deriveFont(zoomLabelCompact.getFont().getStyle() | Font.BOLD));
            // Same key as the wide zoom title.
            zoomLabelCompact.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curZoomLabel"));

            //---- zoomValueCompact ----
            zoomValueCompact.setText("100.0 %");

            //---- interpolationLabelCompact ----
            interpolationLabelCompact.setFont(interpolationLabelCompact.getFont().deriveFont(interpolationLabelCompact.getFont().getStyle() | Font.BOLD));
            // Same key as the wide interpolation title.
            interpolationLabelCompact.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.interpolLabel"));

            //---- zoomSliderLabelCompact ----
            zoomSliderLabelCompact.setText(ViewerSession.getInstance().viewerConfig.getString("tool.zoom.bilinearSliderTooltip"));

            //---- zoomSliderCompact ----
            zoomSliderCompact.setMajorTickSpacing(1);
            // Same 0 to 2 range and snapping as the wide slider, so either slider maps to the same
            // interpolation codes.
            zoomSliderCompact.setMaximum(2);
            zoomSliderCompact.setMinorTickSpacing(1);
            zoomSliderCompact.setSnapToTicks(true);
            zoomSliderCompact.setValue(1);
            // Also attached after setValue, for the same reason as the wide slider.
            zoomSliderCompact.addChangeListener(this);

            // A single left-aligned column holding every compact component. Only the interpolation
            // label, slider and slider label are linked to a common width.
            GroupLayout verticalPanelLayout = new GroupLayout(verticalPanel);
            verticalPanel.setLayout(verticalPanelLayout);
            verticalPanelLayout.setHorizontalGroup(
                verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(verticalPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(activeToolTitleCompact)
                            .addComponent(activeToolNameCompact)
                            .addComponent(zoomLabelCompact)
                            .addComponent(zoomValueCompact)
                            .addComponent(zoomSliderCompact, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(interpolationLabelCompact)
                            .addComponent(zoomSliderLabelCompact))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

            //---- verticalPanelLayout linkSize ----
            verticalPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {interpolationLabelCompact, zoomSliderCompact, zoomSliderLabelCompact});

            // Components stack top to bottom in pairs, with 18-pixel gaps separating the tool,
            // zoom and interpolation groups.
            verticalPanelLayout.setVerticalGroup(
                verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(verticalPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(activeToolTitleCompact)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(activeToolNameCompact)
                        .addGap(18, 18, 18)
                        .addComponent(zoomLabelCompact)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zoomValueCompact)
                        .addGap(18, 18, 18)
                        .addComponent(interpolationLabelCompact)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zoomSliderCompact, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zoomSliderLabelCompact)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //======== this ========
        setPreferredSize(new Dimension(150, 85));
        // BorderLayout lets the layout methods place the chosen panel in CENTER so it fills this
        // panel.
        setLayout(new BorderLayout());
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        // Both sliders share this listener, and the source's identity picks the handler. Events
        // from any other source are ignored.
        if (e.getSource() == zoomSlider) {
            onHorizontalSliderChanged(e);
        } else if (e.getSource() == zoomSliderCompact) {
            onVerticalSliderChanged(e);
        }
    }

    /**
     * Updates only the wide slider, its label and the shared setting. The compact slider is not
     * moved here, so the two can differ until onLayoutChanged runs.
     */
    private void onHorizontalSliderChanged(ChangeEvent e) {
        if(zoomSlider.getValue() == 0) {
            // These texts come from ServiceLocator resources, while onLayoutChanged and
            // initComponents read the same keys from the session's viewer config.
            zoomSlider.setToolTipText(ServiceLocator.getResources().getString("tool.zoom.nearestSliderTooltip"));
            zoomSliderLabel.setText(ServiceLocator.getResources().getString("tool.zoom.nearestSliderTooltip"));
            UserSettings.getInstance().zoomInterpolation = 0;
        }
        else if(zoomSlider.getValue() == 1) {
            zoomSlider.setToolTipText(ServiceLocator.getResources().getString("tool.zoom.bilinearSliderTooltip"));
            zoomSliderLabel.setText(ServiceLocator.getResources().getString("tool.zoom.bilinearSliderTooltip"));
            UserSettings.getInstance().zoomInterpolation = 1;
        }
        else if(zoomSlider.getValue() == 2){
            zoomSlider.setToolTipText(ServiceLocator.getResources().getString("tool.zoom.bicubicSliderTooltip"));
            zoomSliderLabel.setText(ServiceLocator.getResources().getString("tool.zoom.bicubicSliderTooltip"));
            UserSettings.getInstance().zoomInterpolation = 2;
        }
    }

    /**
     * Mirror of the wide handler for the compact slider. It leaves the wide slider untouched and
     * writes the same shared setting.
     */
    private void onVerticalSliderChanged(ChangeEvent e) {
        if(zoomSliderCompact.getValue() == 0) {
            // Same resource source and keys as the wide handler.
            zoomSliderCompact.setToolTipText(ServiceLocator.getResources().getString("tool.zoom.nearestSliderTooltip"));
            zoomSliderLabelCompact.setText(ServiceLocator.getResources().getString("tool.zoom.nearestSliderTooltip"));
            UserSettings.getInstance().zoomInterpolation = 0;
        }
        else if(zoomSliderCompact.getValue() == 1) {
            zoomSliderCompact.setToolTipText(ServiceLocator.getResources().getString("tool.zoom.bilinearSliderTooltip"));
            zoomSliderLabelCompact.setText(ServiceLocator.getResources().getString("tool.zoom.bilinearSliderTooltip"));
            UserSettings.getInstance().zoomInterpolation = 1;
        }
        else if(zoomSliderCompact.getValue() == 2){
            zoomSliderCompact.setToolTipText(ServiceLocator.getResources().getString("tool.zoom.bicubicSliderTooltip"));
            zoomSliderLabelCompact.setText(ServiceLocator.getResources().getString("tool.zoom.bicubicSliderTooltip"));
            UserSettings.getInstance().zoomInterpolation = 2;
        }

    }
}
