/*
 * Shows the active tool's name and icon next to a fixed note saying the tool offers no options. It
 * builds a wide subpanel, with the tool and the note side by side, and a narrow one that stacks
 * them. The constructor then installs one of them according to the container's layout mode.
 * onLayoutChanged reloads the tool's name and icon into both label sets, so the set not on screen
 * is also up to date.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * The ToolOptions panel for a Tool that has no options.
 * It displays a note stating that no options are available.
 */
public class NoOptionsToolPanel extends ToolPanelBase {

    /**
     * Create a new instance.
     *
     * @param viewer          the ImageViewer this panel resides in.
     * @param displayPanel    the ScreenPanel for communication with Tools/GUI.
     * @param optionsPanel    the tool options container.
     * @param relatedTool     the tool for which this panel contains options.
     */
    public NoOptionsToolPanel(ImageViewer viewer, ScreenPanel displayPanel, ToolOptionsContainer optionsPanel, Tool relatedTool) {
        // The superclass runs first because initComponents reads activeTool and the branch below
        // reads container.
        super(viewer, displayPanel, optionsPanel, relatedTool);
        // The subpanels that the show methods add are created here, so this call must come before
        // them.
        initComponents();
        // Layout mode 1 picks the side-by-side subpanel; any other value picks the stacked one.
        if (this.container.getLayoutMode() == 1) {
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }

    /**
     * Show the wide mode of the layout (tool and note side by side).
     */
    @Override
    public void showWideLayout() {
        // Both subpanels go in CENTER, so removing first leaves only the new one as a child.
        removeAll();
        add(noOptionsPanel, BorderLayout.CENTER);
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
        // Keyed on the inherited layoutMode field; returns the installed subpanel's preferred
        // size, not the 150 by 85 set in initComponents.
        if (layoutMode == 1) {
            return noOptionsPanel.getPreferredSize();
        } else {
            return plainPanel.getPreferredSize();
        }
    }

    @Override
    public void onLayoutChanged() {
        // Reads activeTool again, since initComponents set these labels only once. Both sets are
        // updated, whichever layout is showing.
        toolIcon.setIcon(activeTool.getIcon());
        toolIconAlt.setIcon(activeTool.getIcon());
        toolIcon.setText(activeTool.getDisplayName());
        toolIconAlt.setText(activeTool.getDisplayName());
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Plain names form the wide noOptionsPanel and Alt names the stacked plainPanel, because
        // each component can sit in only one of them.
        noOptionsPanel = new javax.swing.JPanel();
        toolTitle = new javax.swing.JLabel();
        toolIcon = new javax.swing.JLabel();
        noOptionsLabel = new javax.swing.JLabel();
        divider = new javax.swing.JSeparator();
        plainPanel = new javax.swing.JPanel();
        toolTitleAlt = new javax.swing.JLabel();
        toolIconAlt = new javax.swing.JLabel();
        noOptionsLabelAlt = new javax.swing.JLabel();

        toolTitle.setFont(toolTitle.getFont().deriveFont(toolTitle.getFont().getStyle() | java.awt.Font.BOLD));
        toolTitle.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

        toolIcon.setText(activeTool.getDisplayName());
        toolIcon.setIcon(activeTool.getIcon());

        // The note text comes from the session's viewerConfig, like the other labels.
        noOptionsLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.noOptionsLabel"));

        // Vertical separator between the tool column and the note.
        divider.setOrientation(javax.swing.SwingConstants.VERTICAL);

        javax.swing.GroupLayout noOptionsPanelLayout = new javax.swing.GroupLayout(noOptionsPanel);
        noOptionsPanel.setLayout(noOptionsPanelLayout);
        noOptionsPanelLayout.setHorizontalGroup(
            noOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(noOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(noOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(toolTitle)
                    .addComponent(toolIcon))
                .addGap(18, 18, 18)
                .addComponent(divider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(noOptionsLabel)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Tool title and tool name share one width.
        noOptionsPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {toolTitle, toolIcon});

        // The note, the divider and the tool column all start at the same top.
        noOptionsPanelLayout.setVerticalGroup(
            noOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(noOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(noOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(noOptionsLabel)
                    .addComponent(divider)
                    .addGroup(noOptionsPanelLayout.createSequentialGroup()
                        .addComponent(toolTitle)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toolIcon)))
                .addContainerGap())
        );

        toolTitleAlt.setFont(toolTitleAlt.getFont().deriveFont(toolTitleAlt.getFont().getStyle() | java.awt.Font.BOLD));
        toolTitleAlt.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

        toolIconAlt.setText(activeTool.getDisplayName());
        toolIconAlt.setIcon(activeTool.getIcon());

        noOptionsLabelAlt.setText(ViewerSession.getInstance().viewerConfig.getString("tool.noOptionsLabel"));

        javax.swing.GroupLayout plainPanelLayout = new javax.swing.GroupLayout(plainPanel);
        plainPanel.setLayout(plainPanelLayout);
        // Narrow layout: one left-aligned column holding the tool title, the tool name and the
        // note.
        plainPanelLayout.setHorizontalGroup(
            plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(toolTitleAlt)
                    .addComponent(toolIconAlt)
                    .addComponent(noOptionsLabelAlt))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // An 18 pixel gap separates the tool from the note; the trailing gap absorbs any extra
        // height.
        plainPanelLayout.setVerticalGroup(
            plainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(plainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolTitleAlt)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toolIconAlt)
                .addGap(18, 18, 18)
                .addComponent(noOptionsLabelAlt)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        setPreferredSize(new java.awt.Dimension(150, 85));
        // Hints to Swing that a mouse click should not request focus for this panel.
        setRequestFocusEnabled(false);
        // BorderLayout lets the show methods place the chosen subpanel in CENTER.
        setLayout(new java.awt.BorderLayout());
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel noOptionsPanel;
    /**
     * Bold heading above the tool name in the wide layout.
     */
    private javax.swing.JLabel toolTitle;
    private javax.swing.JLabel toolTitleAlt;
    private javax.swing.JLabel toolIcon;
    private javax.swing.JLabel toolIconAlt;
    private javax.swing.JSeparator divider;
    /**
     * Fixed note shown in the wide layout.
     */
    private javax.swing.JLabel noOptionsLabel;
    private javax.swing.JLabel noOptionsLabelAlt;
    /**
     * Stacked container used when the layout mode is not 1.
     */
    private javax.swing.JPanel plainPanel;
    // End of variables declaration//GEN-END:variables

}
