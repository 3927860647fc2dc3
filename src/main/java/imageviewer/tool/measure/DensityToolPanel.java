/*
 * Shows which tool is active and the density text of the selected image panel, in one of two
 * prebuilt subpanels: a wide one with the tool and the density side by side, and a narrow one that
 * stacks them. The constructor builds both subpanels in initComponents and then installs the one
 * that matches the container's layout mode. Each show method swaps the content and then calls the
 * superclass. A change of image panel queues a RefreshRunnable2 on the event thread. Its run calls
 * clearPendingRefresh, which copies the selected panel's annotation text into both value labels,
 * so either layout is up to date.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * The ToolOptions panel for the DensityTool.
 * It shows the density value of the selected image panel.
 */
public class DensityToolPanel extends ToolPanelBase {

    /**
     * Create a new instance.
     *
     * @param viewer          the ImageViewer this panel resides in.
     * @param displayPanel    the ScreenPanel for communication with Tools/GUI.
     * @param optionsPanel    the tool options container.
     * @param relatedTool     the tool for which this panel contains options.
     */
    public DensityToolPanel(ImageViewer viewer, ScreenPanel displayPanel, ToolOptionsContainer optionsPanel, Tool relatedTool) {
        // The superclass runs first because initComponents reads activeTool and the branch below
        // reads container.
        super(viewer, displayPanel, optionsPanel, relatedTool);
        // initComponents creates the subpanels that the show methods add, so it must run before
        // either of them; otherwise add would receive a null component.
        initComponents();
        // Layout mode 1 selects the wide subpanel; any other value falls back to the narrow one.
        if (this.container.getLayoutMode() == 1) {
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }

    /**
     * Show the wide mode of the layout (tool and density side by side).
     */
    @Override
    public void showWideLayout() {
        // Both subpanels go in BorderLayout.CENTER, and adding to CENTER does not remove the
        // earlier child from the container, so removeAll keeps exactly one subpanel in the panel.
        removeAll();
        add(densityPanel, BorderLayout.CENTER);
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
        // Follows the inherited layoutMode field, not container.getLayoutMode(). It returns the
        // preferred size of the panel that mode shows.
        if (layoutMode == 1) {
            return densityPanel.getPreferredSize();
        } else {
            return plainPanel.getPreferredSize();
        }
    }

    /**
     * Schedule a refresh of the density labels.
     *
     * @param img    the target ImagePanel.
     */
    @Override
    public synchronized void onPanelChanged(ImagePanel img) {
        // The img argument is not read. The queued refresh looks up the selected panel itself when
        // it runs, so each refresh shows whichever panel is selected at that moment.
        GUIUtil.runOnEventThread(new RefreshRunnable2(this), false);
    }

    /**
     * Refresh the density labels from the selected image panel.
     */
    @Override
    public void clearPendingRefresh() {
        // The superclass part runs first. The label update below depends only on the display
        // panel's current selection.
        super.clearPendingRefresh();
        //Refresh the ToolOptions panel.
        ImagePanel displayTarget = panelManager.getDisplayPanel().getSelectedPanel();
        // With no selected panel, both labels keep their previous text, which is "-" until the
        // first successful refresh.
        if (displayTarget != null) {
            // Both layouts get the same text, so a later layout switch shows the current value
            // without another refresh.
            densityValue.setText(displayTarget.getAnnotationText());
            densityValueAlt.setText(displayTarget.getAnnotationText());
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds two separate component sets, because a Swing component can have only one parent:
        // the plain names belong to the wide densityPanel and the Alt names to the stacked
        // plainPanel.
        densityPanel = new javax.swing.JPanel();
        toolTitle = new javax.swing.JLabel();
        toolIcon = new javax.swing.JLabel();
        densityTitle = new javax.swing.JLabel();
        densityValue = new javax.swing.JLabel();
        divider = new javax.swing.JSeparator();
        plainPanel = new javax.swing.JPanel();
        toolTitleAlt = new javax.swing.JLabel();
        toolIconAlt = new javax.swing.JLabel();
        densityTitleAlt = new javax.swing.JLabel();
        densityValueAlt = new javax.swing.JLabel();

        toolTitle.setFont(toolTitle.getFont().deriveFont(toolTitle.getFont().getStyle() | java.awt.Font.BOLD));
        // The wide labels read their text from ServiceLocator resources, while the Alt labels read
        // the same keys from the session's viewerConfig.
        toolTitle.setText(ServiceLocator.getResources().getString("tool.activeToolLabel"));

        // The tool's name and icon are set once here from activeTool, which the superclass
        // constructor has already assigned.
        toolIcon.setText(activeTool.getDisplayName());
        toolIcon.setIcon(activeTool.getIcon());

        densityTitle.setFont(densityTitle.getFont().deriveFont(densityTitle.getFont().getStyle() | java.awt.Font.BOLD));
        densityTitle.setText(ServiceLocator.getResources().getString("tool.measDens.densityLabel"));

        // Placeholder shown until clearPendingRefresh finds a selected panel.
        densityValue.setText("-");

        // Vertical separator drawn between the tool column and the density column in the wide
        // layout.
        divider.setOrientation(javax.swing.SwingConstants.VERTICAL);

        javax.swing.GroupLayout densityPanelLayout = new javax.swing.GroupLayout(densityPanel);
        densityPanel.setLayout(densityPanelLayout);
        densityPanelLayout.setHorizontalGroup(
            densityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(densityPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(densityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(toolTitle)
                    .addComponent(toolIcon))
                .addGap(18, 18, 18)
                .addComponent(divider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(densityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(densityValue)
                    .addComponent(densityTitle))
                .addContainerGap(23, Short.MAX_VALUE))
        );

        // Gives the density title and the value the same width, so a short value such as "-" takes
        // the title's width and longer text widens both.
        densityPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {densityTitle, densityValue});

        densityPanelLayout.setVerticalGroup(
            densityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(densityPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(densityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(densityPanelLayout.createSequentialGroup()
                        .addComponent(densityTitle)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(densityValue))
                    .addComponent(divider)
                    .addGroup(densityPanelLayout.createSequentialGroup()
                        .addComponent(toolTitle)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toolIcon)))
                .addContainerGap())
        );

        // The narrow set mirrors the wide one without a divider, stacked in a single column.
        toolTitleAlt.setFont(toolTitleAlt.getFont().deriveFont(toolTitleAlt.getFont().getStyle() | java.awt.Font.BOLD));
        toolTitleAlt.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

        toolIconAlt.setText(activeTool.getDisplayName());
        toolIconAlt.setIcon(activeTool.getIcon());

        densityTitleAlt.setFont(densityTitleAlt.getFont().deriveFont(densityTitleAlt.getFont().getStyle() | java.awt.Font.BOLD));
        densityTitleAlt.setText(ViewerSession.getInstance().viewerConfig.getString("tool.measDens.densityLabel"));

        densityValueAlt.setText("-");

        javax.swing.GroupLayout plainPanelLayout = new javax.swing.GroupLayout(plainPanel);
        plainPanel.setLayout(plainPanelLayout);
        plainPanelLayout.setHorizontalGroup(
            plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(toolTitleAlt)
                    .addComponent(toolIconAlt)
                    .addComponent(densityTitleAlt)
                    .addComponent(densityValueAlt))
                .addContainerGap(23, Short.MAX_VALUE))
        );
        // Top to bottom: tool title, tool name and icon, an 18 pixel gap, density title, density
        // value; the trailing gap absorbs any extra height.
        plainPanelLayout.setVerticalGroup(
            plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolTitleAlt)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toolIconAlt)
                .addGap(18, 18, 18)
                .addComponent(densityTitleAlt)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(densityValueAlt)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        setPreferredSize(new java.awt.Dimension(150, 85));
        // BorderLayout is set before the constructor calls a show method, because those methods
        // add with the BorderLayout.CENTER constraint.
        setLayout(new java.awt.BorderLayout());
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel densityPanel;
    /**
     * Bold heading above the tool name in the wide layout.
     */
    private javax.swing.JLabel toolTitle;
    private javax.swing.JLabel toolTitleAlt;
    private javax.swing.JLabel toolIcon;
    private javax.swing.JLabel toolIconAlt;
    private javax.swing.JLabel densityTitle;
    private javax.swing.JLabel densityTitleAlt;
    /**
     * Written by clearPendingRefresh; densityValueAlt receives the same text.
     */
    private javax.swing.JLabel densityValue;
    private javax.swing.JLabel densityValueAlt;
    private javax.swing.JSeparator divider;
    /**
     * Narrow-layout container, shown when the layout mode is not 1.
     */
    private javax.swing.JPanel plainPanel;
    // End of variables declaration//GEN-END:variables

}
