/*
 * Lets the user pick the magnifier size in pixels and its zoom factor with sliders, and writes
 * each change straight into the shared UserSettings instance. Two copies of the controls are
 * built: a wide subpanel with the tool, size and zoom groups side by side, and a narrow one that
 * stacks them. The constructor installs whichever one the container's layout mode asks for. All
 * four sliders report to this panel's stateChanged, which dispatches by event source to a handler
 * that updates that slider's own value label and the setting. onLayoutChanged works the other way,
 * loading the current settings into both slider sets and all four labels.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The ToolOptions panel for the MagnifierTool.
 * It lets the user set the magnifier size and zoom factor.
 */
public class MagnifierToolPanel extends ToolPanelBase implements ChangeListener {

    /**
     * Create a new instance.
     *
     * @param viewer          the ImageViewer this panel resides in.
     * @param displayPanel    the ScreenPanel for communication with Tools/GUI.
     * @param optionsPanel    the tool options container.
     * @param relatedTool     the tool for which this panel contains options.
     */
    public MagnifierToolPanel(ImageViewer viewer, ScreenPanel displayPanel, ToolOptionsContainer optionsPanel, Tool relatedTool) {
        // The superclass runs first because initComponents reads activeTool and the branch below
        // reads container.
        super(viewer, displayPanel, optionsPanel, relatedTool);
        // initComponents builds the subpanels that the show methods add, so it must come before
        // them.
        initComponents();
        // Mode 1 installs the side-by-side subpanel; every other value installs the stacked one.
        if (this.container.getLayoutMode() == 1) {
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }

    /**
     * Show the wide mode of the layout (option groups side by side).
     */
    @Override
    public void showWideLayout() {
        // Removing first leaves only one subpanel as a child, since both are added to CENTER.
        removeAll();
        add(magnifierPanel, BorderLayout.CENTER);
        super.showWideLayout();
    }

    /**
     * Show the narrow mode of the layout (all parts stacked vertically).
     */
    @Override
    public void showNarrowLayout() {
        // Same swap as showWideLayout, using the stacked subpanel.
        removeAll();
        add(plainPanel, BorderLayout.CENTER);
        super.showNarrowLayout();
    }

    /**
     * Get the preferred dimensions of this component.
     * @return  the preferred dimensions.
     */
    @Override
    public Dimension getPreferredSize() {
        // Chooses by the inherited layoutMode field and returns the installed subpanel's preferred
        // size, not the fixed 150 by 85 set in initComponents.
        if (layoutMode == 1) {
            return magnifierPanel.getPreferredSize();
        } else {
            return plainPanel.getPreferredSize();
        }
    }

    @Override
    public void onLayoutChanged() {
        // setValue clamps to the slider's range and fires stateChanged when the value changes. The
        // handler then writes the clamped value back into UserSettings before the next line reads
        // it. For example, a stored size of 600 moves a slider sitting elsewhere to 500, its
        // handler stores 500, and the labels then show "500 px".
        sizeSlider.setValue(UserSettings.getInstance().magnifierPixelSize);
        sizeSliderAlt.setValue(UserSettings.getInstance().magnifierPixelSize);
        sizeValue.setText(UserSettings.getInstance().magnifierPixelSize + " px");
        sizeValueAlt.setText(UserSettings.getInstance().magnifierPixelSize + " px");
        // The factor is scaled by 10 and truncated to an int slider position; when the slider
        // moves, the change event stores position / 10. So a factor of 2.55 reaches position 25
        // and comes back as 2.5, which is what the labels below print.
        zoomSlider.setValue((int)(UserSettings.getInstance().magnifierZoomFactor * 10f));
        zoomSliderAlt.setValue((int)(UserSettings.getInstance().magnifierZoomFactor * 10f));
        // Prints the float's default string form; for example, 3.0f appears as "3.0 x".
        zoomValue.setText(UserSettings.getInstance().magnifierZoomFactor + " x");
        zoomValueAlt.setText(UserSettings.getInstance().magnifierZoomFactor + " x");
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Two parallel component sets, since a component can have only one parent: the plain names
        // belong to the wide magnifierPanel and the Alt names to the stacked plainPanel. Both
        // slider sets use the same ranges.
        magnifierPanel = new javax.swing.JPanel();
        toolTitle = new javax.swing.JLabel();
        toolIcon = new javax.swing.JLabel();
        divider = new javax.swing.JSeparator();
        sizeLabel = new javax.swing.JLabel();
        sizeSlider = new javax.swing.JSlider();
        sizeValue = new javax.swing.JLabel();
        divider2 = new javax.swing.JSeparator();
        zoomLabel = new javax.swing.JLabel();
        zoomSlider = new javax.swing.JSlider();
        zoomValue = new javax.swing.JLabel();
        plainPanel = new javax.swing.JPanel();
        toolTitleAlt = new javax.swing.JLabel();
        toolIconAlt = new javax.swing.JLabel();
        sizeLabelAlt = new javax.swing.JLabel();
        sizeSliderAlt = new javax.swing.JSlider();
        sizeValueAlt = new javax.swing.JLabel();
        zoomLabelAlt = new javax.swing.JLabel();
        zoomSliderAlt = new javax.swing.JSlider();
        zoomValueAlt = new javax.swing.JLabel();

        toolTitle.setFont(toolTitle.getFont().deriveFont(toolTitle.getFont().getStyle() | java.awt.Font.BOLD));
        toolTitle.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

        // Tool name and icon come from activeTool, which the superclass constructor sets.
        toolIcon.setText(activeTool.getDisplayName());
        toolIcon.setIcon(activeTool.getIcon());

        divider.setOrientation(javax.swing.SwingConstants.VERTICAL);

        sizeLabel.setFont(sizeLabel.getFont().deriveFont(sizeLabel.getFont().getStyle() | java.awt.Font.BOLD));
        sizeLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.magnifier.magnifierSizeLabel"));

        // The size slider runs from 50 to 500 pixels. Its value keeps JSlider's default of 50,
        // which already lies within this range.
        sizeSlider.setMajorTickSpacing(50);
        sizeSlider.setMaximum(500);
        sizeSlider.setMinimum(50);
        sizeSlider.setMinorTickSpacing(1);
        // The listener is added after the range calls, so building the form sends no change into
        // UserSettings. Registering it earlier would let the setup calls write settings.
        sizeSlider.addChangeListener(this);

        // Placeholder text until a slider event or onLayoutChanged writes the real value.
        sizeValue.setText("150 px");

        divider2.setOrientation(javax.swing.SwingConstants.VERTICAL);

        zoomLabel.setFont(zoomLabel.getFont().deriveFont(zoomLabel.getFont().getStyle() | java.awt.Font.BOLD));
        zoomLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.magnifier.magnifierZoomFactorLabel"));

        // The zoom slider holds ten times the factor. The minimum of 10 and JSlider's default
        // maximum of 100 give factors from 1.0 to 10.0 in steps of 0.1.
        zoomSlider.setMajorTickSpacing(10);
        zoomSlider.setMinimum(10);
        zoomSlider.setMinorTickSpacing(1);
        // The height of 24 is used vertically; horizontally, the layout group below passes its own
        // preferred width of 120.
        zoomSlider.setPreferredSize(new java.awt.Dimension(150, 24));
        zoomSlider.addChangeListener(this);

        zoomValue.setText("3.0 x");

        javax.swing.GroupLayout magnifierPanelLayout = new javax.swing.GroupLayout(magnifierPanel);
        magnifierPanel.setLayout(magnifierPanelLayout);
        // Horizontal order: tool column, divider, size column, divider2, zoom column, each
        // separated by an 18 pixel gap; leftover width goes to the trailing gap.
        magnifierPanelLayout.setHorizontalGroup(
            magnifierPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(magnifierPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(magnifierPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(toolIcon)
                    .addComponent(toolTitle))
                .addGap(18, 18, 18)
                .addComponent(divider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(magnifierPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(sizeLabel)
                    .addComponent(sizeSlider, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sizeValue))
                .addGap(18, 18, 18)
                .addComponent(divider2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(magnifierPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(zoomLabel)
                    .addComponent(zoomSlider, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(zoomValue))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Tool title and tool name share one width.
        magnifierPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {toolTitle, toolIcon});

        // All six size and zoom components share one width, so the two option columns line up
        // evenly.
        magnifierPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {sizeLabel, sizeSlider, sizeValue, zoomLabel, zoomSlider, zoomValue});

        // Vertically, the three columns and both dividers start at the same top; within each
        // option column the label, slider and value are stacked.
        magnifierPanelLayout.setVerticalGroup(
            magnifierPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(magnifierPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(magnifierPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(magnifierPanelLayout.createSequentialGroup()
                        .addComponent(zoomLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zoomSlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zoomValue))
                    .addComponent(divider2)
                    .addGroup(magnifierPanelLayout.createSequentialGroup()
                        .addComponent(sizeLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sizeSlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sizeValue))
                    .addComponent(divider)
                    .addGroup(magnifierPanelLayout.createSequentialGroup()
                        .addComponent(toolTitle)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toolIcon)))
                .addContainerGap())
        );

        // Narrow set: same texts, ranges and listener as the wide set, laid out in a single
        // column.
        toolTitleAlt.setFont(toolTitleAlt.getFont().deriveFont(toolTitleAlt.getFont().getStyle() | java.awt.Font.BOLD));
        toolTitleAlt.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

        toolIconAlt.setText(activeTool.getDisplayName());
        toolIconAlt.setIcon(activeTool.getIcon());

        sizeLabelAlt.setFont(sizeLabelAlt.getFont().deriveFont(sizeLabelAlt.getFont().getStyle() | java.awt.Font.BOLD));
        sizeLabelAlt.setText(ViewerSession.getInstance().viewerConfig.getString("tool.magnifier.magnifierSizeLabel"));

        sizeSliderAlt.setMajorTickSpacing(50);
        sizeSliderAlt.setMaximum(500);
        sizeSliderAlt.setMinimum(50);
        sizeSliderAlt.setMinorTickSpacing(1);
        // As with sizeSlider, the listener is added after the range calls.
        sizeSliderAlt.addChangeListener(this);

        sizeValueAlt.setText("150 px");

        zoomLabelAlt.setFont(zoomLabelAlt.getFont().deriveFont(zoomLabelAlt.getFont().getStyle() | java.awt.Font.BOLD));
        zoomLabelAlt.setText(ViewerSession.getInstance().viewerConfig.getString("tool.magnifier.magnifierZoomFactorLabel"));

        zoomSliderAlt.setMajorTickSpacing(10);
        zoomSliderAlt.setMinimum(10);
        zoomSliderAlt.setMinorTickSpacing(1);
        zoomSliderAlt.setPreferredSize(new java.awt.Dimension(150, 24));
        zoomSliderAlt.addChangeListener(this);

        zoomValueAlt.setText("3.0 x");

        javax.swing.GroupLayout plainPanelLayout = new javax.swing.GroupLayout(plainPanel);
        plainPanel.setLayout(plainPanelLayout);
        plainPanelLayout.setHorizontalGroup(
            plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(toolIconAlt)
                    .addComponent(toolTitleAlt)
                    .addComponent(sizeLabelAlt)
                    .addComponent(sizeSliderAlt, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sizeValueAlt)
                    .addComponent(zoomLabelAlt)
                    .addComponent(zoomSliderAlt, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(zoomValueAlt))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The two narrow sliders share one width.
        plainPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {sizeSliderAlt, zoomSliderAlt});

        // Top to bottom: tool title and name, then the size group, then the zoom group, separated
        // by 18 pixel gaps.
        plainPanelLayout.setVerticalGroup(
            plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolTitleAlt)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toolIconAlt)
                .addGap(18, 18, 18)
                .addComponent(sizeLabelAlt)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sizeSliderAlt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sizeValueAlt)
                .addGap(18, 18, 18)
                .addComponent(zoomLabelAlt)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(zoomSliderAlt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(zoomValueAlt)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        setPreferredSize(new java.awt.Dimension(150, 85));
        // BorderLayout lets the show methods put the chosen subpanel in CENTER.
        setLayout(new java.awt.BorderLayout());
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void stateChanged(ChangeEvent event) {
        // Dispatches by identity on the event source, with one handler per slider; events from any
        // other source are ignored.
        if (event.getSource() == this.sizeSlider) {
            onSizeChanged(event);
        } else if (event.getSource() == this.zoomSlider) {
            onZoomChanged(event);
        } else if (event.getSource() == this.sizeSliderAlt) {
            onAltSizeChanged(event);
        } else if (event.getSource() == this.zoomSliderAlt) {
            onAltZoomChanged(event);
        }
    }

    private void onSizeChanged(ChangeEvent event) {
        // Updates only this slider's label. The narrow set's slider and label stay as they were
        // until onLayoutChanged reloads them.
        this.sizeValue.setText(this.sizeSlider.getValue() + " px");
        UserSettings.getInstance().magnifierPixelSize = this.sizeSlider.getValue();
    }

    private void onZoomChanged(ChangeEvent event) {
        // Divides by 10f so the label and the setting hold a float; for example, position 25 shows
        // "2.5 x" and stores 2.5.
        this.zoomValue.setText((this.zoomSlider.getValue() / 10f) + " x");
        UserSettings.getInstance().magnifierZoomFactor = this.zoomSlider.getValue() / 10f;
    }

    private void onAltSizeChanged(ChangeEvent event) {
        // Mirror of onSizeChanged for the narrow slider, writing the same setting.
        this.sizeValueAlt.setText(this.sizeSliderAlt.getValue() + " px");
        UserSettings.getInstance().magnifierPixelSize = this.sizeSliderAlt.getValue();    }

    private void onAltZoomChanged(ChangeEvent event) {
        // Mirror of onZoomChanged. Both zoom sliders write one shared factor, so the one moved
        // last determines the stored value.
        this.zoomValueAlt.setText((this.zoomSliderAlt.getValue() / 10f) + " x");
        UserSettings.getInstance().magnifierZoomFactor = this.zoomSliderAlt.getValue() / 10f;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel magnifierPanel;
    /**
     * Bold heading above the tool name in the wide layout.
     */
    private javax.swing.JLabel toolTitle;
    private javax.swing.JLabel toolTitleAlt;
    private javax.swing.JLabel toolIcon;
    private javax.swing.JLabel toolIconAlt;
    private javax.swing.JSeparator divider;
    private javax.swing.JSeparator divider2;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JLabel sizeLabelAlt;
    /**
     * Wide-layout size slider, 50 to 500 px.
     */
    private javax.swing.JSlider sizeSlider;
    private javax.swing.JSlider sizeSliderAlt;
    private javax.swing.JLabel sizeValue;
    private javax.swing.JLabel sizeValueAlt;
    private javax.swing.JPanel plainPanel;
    private javax.swing.JLabel zoomLabel;
    private javax.swing.JLabel zoomLabelAlt;
    /**
     * Wide-layout zoom slider, holding ten times the zoom factor.
     */
    private javax.swing.JSlider zoomSlider;
    private javax.swing.JSlider zoomSliderAlt;
    private javax.swing.JLabel zoomValue;
    private javax.swing.JLabel zoomValueAlt;
    // End of variables declaration//GEN-END:variables

}
