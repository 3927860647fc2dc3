/*
 * Tool-options panel for choosing a shutter shape. It builds two alternative panels, wide and
 * narrow, each with its own copy of the active-tool caption, the tool name, three shape radio
 * buttons and a reset button bound to the "imageResetShutter" action. Only one of the two panels
 * is a child at a time. Any shape button goes through actionPerformed to applyShapeSelection,
 * which reads the button set chosen by layoutMode and stores "RECTANGULAR", "CIRCULAR" or
 * "POLYGONAL" in UserSettings.shutterShape. onLayoutChanged reads that value back into both button
 * sets.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

/**
 * Registered only as the listener of its six radio buttons; the reset buttons act through their
 * shared Action, so their clicks never reach actionPerformed.
 */
public class ShutterToolPanel extends ToolPanelBase implements ActionListener {

    // Start of variables declaration
    private JLabel horizontalActiveToolLabel;
    /**
     * Components prefixed horizontal belong to widePanel and those prefixed vertical to
     * narrowPanel. A Swing component has one parent, so each layout needs its own copy to be
     * swapped in without moving components.
     */
    private JLabel verticalActiveToolLabel;
    private JLabel horizontalToolName;
    private JLabel verticalToolName;
    private javax.swing.JRadioButton horizontalCircularButton;
    private javax.swing.JRadioButton verticalCircularButton;
    private javax.swing.JPanel widePanel;
    private javax.swing.JSeparator firstSeparator;
    private javax.swing.JSeparator secondSeparator;
    private javax.swing.JRadioButton horizontalPolygonalButton;
    private javax.swing.JRadioButton verticalPolygonalButton;
    private javax.swing.JRadioButton horizontalRectangularButton;
    private javax.swing.JRadioButton verticalRectangularButton;
    private javax.swing.JButton horizontalResetButton;
    private javax.swing.JButton verticalResetButton;
    /**
     * Two groups keep each layout's three buttons mutually exclusive on their own; a single group
     * over all six would allow only one selected button across both layouts.
     */
    private javax.swing.ButtonGroup horizontalShapeGroup;
    private javax.swing.ButtonGroup verticalShapeGroup;
    private JLabel horizontalShapeLabel;
    private JLabel verticalShapeLabel;
    private javax.swing.JPanel narrowPanel;
    // End of variables declaration

    public ShutterToolPanel(ImageViewer vw, ScreenPanel pnt, ToolOptionsContainer toolOptionsContainer, Tool tool) {
        // initComponents reads the inherited activeTool and panelManager, so it runs after the
        // super constructor.
        super(vw, pnt, toolOptionsContainer, tool);

        initComponents();
        // layout mode 1 is the wide layout
        if (this.container.getLayoutMode() == 1) {
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }

    @Override
    public void showWideLayout() {
        // Drops the other panel first; adding at CENTER alone would leave the previous panel among
        // this container's children.
        removeAll();
        add(widePanel, BorderLayout.CENTER);

        super.showWideLayout();
    }

    @Override
    public void showNarrowLayout() {
        // Same swap as showWideLayout, with the narrow panel as the only child.
        removeAll();
        add(narrowPanel, BorderLayout.CENTER);

        super.showNarrowLayout();
    }

    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension dim;

        // Reports the preferred size of the panel that matches layoutMode rather than the fixed
        // 150x85 set in initComponents, because this override never calls super.
        if (layoutMode == 1) {
            dim = widePanel.getPreferredSize();
        } else {
            dim = narrowPanel.getPreferredSize();
        }

        return dim;
    }

    @Override
    public void onLayoutChanged() {
        // Case-insensitive match that selects the same shape in both sets, so switching layouts
        // shows a consistent choice. An unrecognised value leaves both sets as they were.
        // setSelected fires no ActionEvent, so this does not loop back into applyShapeSelection.
        if (UserSettings.getInstance().shutterShape.equalsIgnoreCase("RECTANGULAR")) {
            horizontalRectangularButton.setSelected(true);
            verticalRectangularButton.setSelected(true);
        } else if (UserSettings.getInstance().shutterShape.equalsIgnoreCase("CIRCULAR")) {
            horizontalCircularButton.setSelected(true);
            verticalCircularButton.setSelected(true);
        } else if (UserSettings.getInstance().shutterShape.equalsIgnoreCase("POLYGONAL")) {
            horizontalPolygonalButton.setSelected(true);
            verticalPolygonalButton.setSelected(true);
        }
    }

    /**
     * Builds both panels and all their components once; the show methods later swap the finished
     * panels and never rebuild them.
     */
    private void initComponents() {
        horizontalShapeGroup = new javax.swing.ButtonGroup();
        verticalShapeGroup = new javax.swing.ButtonGroup();
        widePanel = new javax.swing.JPanel();
        horizontalActiveToolLabel = new JLabel();
        horizontalToolName = new JLabel();
        firstSeparator = new javax.swing.JSeparator();
        horizontalRectangularButton = new javax.swing.JRadioButton();
        horizontalCircularButton = new javax.swing.JRadioButton();
        horizontalShapeLabel = new JLabel();
        horizontalPolygonalButton = new javax.swing.JRadioButton();
        secondSeparator = new javax.swing.JSeparator();
        horizontalResetButton = new javax.swing.JButton();
        narrowPanel = new javax.swing.JPanel();
        verticalActiveToolLabel = new JLabel();
        verticalToolName = new JLabel();
        verticalShapeLabel = new JLabel();
        verticalRectangularButton = new javax.swing.JRadioButton();
        verticalCircularButton = new javax.swing.JRadioButton();
        verticalPolygonalButton = new javax.swing.JRadioButton();
        verticalResetButton = new javax.swing.JButton();

        // The bold font is derived from the label's current style, so the other style bits stay as
        // they are.
        horizontalActiveToolLabel.setFont(horizontalActiveToolLabel.getFont().deriveFont(horizontalActiveToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        horizontalActiveToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel")); // NOI18N

        // Name and icon are taken once from activeTool when the panel is built.
        horizontalToolName.setText(activeTool.getDisplayName());
        horizontalToolName.setIcon(activeTool.getIcon());

        firstSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        // Adding the button to the group is what makes it exclude the other two; the listener
        // routes its clicks to actionPerformed.
        horizontalShapeGroup.add(horizontalRectangularButton);
        horizontalRectangularButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.rectangularShapeOptionCaption")); // NOI18N
        // Zero insets keep the three stacked buttons compact next to the shape caption.
        horizontalRectangularButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        horizontalRectangularButton.addActionListener(this);

        horizontalShapeGroup.add(horizontalCircularButton);
        horizontalCircularButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.circularShapeOptionCaption")); // NOI18N
        horizontalCircularButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        horizontalCircularButton.addActionListener(this);

        horizontalShapeLabel.setFont(horizontalShapeLabel.getFont().deriveFont(horizontalShapeLabel.getFont().getStyle() | java.awt.Font.BOLD));
        horizontalShapeLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.shutterShapeLabel")); // NOI18N

        horizontalShapeGroup.add(horizontalPolygonalButton);
        horizontalPolygonalButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.polygonalShapeOptionCaption")); // NOI18N
        horizontalPolygonalButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        horizontalPolygonalButton.addActionListener(this);

        secondSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        // setAction copies the action's properties, including its text, into the button. setText
        // must therefore come afterwards, or the action's text would replace this caption.
        horizontalResetButton.setAction(panelManager.getActionsManager().getAction("imageResetShutter"));
        // This caption is read from ServiceLocator's resources, while the other captions here come
        // from viewerConfig.
        horizontalResetButton.setText(ServiceLocator.getResources().getString("tool.shutter.resetCaption")); // NOI18N

        GroupLayout layout = new GroupLayout(widePanel);
        widePanel.setLayout(layout);
        // One row from left to right: the tool caption and name column, an 18 px gap, a separator,
        // a 20 px gap, the shape caption, the three-button column, separator, reset button, and a
        // trailing gap that may grow up to Short.MAX_VALUE.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(horizontalToolName).addComponent(horizontalActiveToolLabel)).addGap(18, 18, 18).addComponent(firstSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(20, 20, 20).addComponent(horizontalShapeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(horizontalPolygonalButton).addComponent(horizontalCircularButton).addComponent(horizontalRectangularButton)).addGap(20, 20, 20).addComponent(secondSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(20, 20, 20).addComponent(horizontalResetButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Gives the tool caption and the tool name the width of the wider of the two, so the
        // column edge does not depend on which text is longer.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{horizontalActiveToolLabel, horizontalToolName});

        // Every column starts at the top. The shape caption is fixed at a preferred height of 14
        // and shares a baseline with the rectangular button, and the circular and polygonal
        // buttons stack below it.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(horizontalResetButton).addComponent(secondSeparator).addComponent(firstSeparator).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(horizontalShapeLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addComponent(horizontalRectangularButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalCircularButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalPolygonalButton)).addGroup(layout.createSequentialGroup().addComponent(horizontalActiveToolLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalToolName))).addContainerGap()));

        // The narrow copies get the same fonts, captions, groups and listeners as the wide ones.
        verticalActiveToolLabel.setFont(verticalActiveToolLabel.getFont().deriveFont(verticalActiveToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        verticalActiveToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel")); // NOI18N

        verticalToolName.setText(activeTool.getDisplayName());
        verticalToolName.setIcon(activeTool.getIcon());

        verticalShapeLabel.setFont(verticalShapeLabel.getFont().deriveFont(verticalShapeLabel.getFont().getStyle() | java.awt.Font.BOLD));
        verticalShapeLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.shutterShapeLabel")); // NOI18N

        verticalShapeGroup.add(verticalRectangularButton);
        verticalRectangularButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.rectangularShapeOptionCaption")); // NOI18N
        verticalRectangularButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        verticalRectangularButton.addActionListener(this);

        verticalShapeGroup.add(verticalCircularButton);
        verticalCircularButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.circularShapeOptionCaption")); // NOI18N
        verticalCircularButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        verticalCircularButton.addActionListener(this);

        verticalShapeGroup.add(verticalPolygonalButton);
        verticalPolygonalButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.polygonalShapeOptionCaption")); // NOI18N
        verticalPolygonalButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        verticalPolygonalButton.addActionListener(this);

        // Same ordering rule as the wide reset button: the action first, then the caption over it.
        verticalResetButton.setAction(panelManager.getActionsManager().getAction("imageResetShutter"));
        verticalResetButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.shutter.resetCaption")); // NOI18N

        GroupLayout C2Layout = new GroupLayout(narrowPanel);
        narrowPanel.setLayout(C2Layout);
        // A single left-aligned column holds the tool caption, tool name, the shape caption with
        // its button column beside it, and the reset button.
        C2Layout.setHorizontalGroup(
                C2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(C2Layout.createSequentialGroup().addContainerGap().addGroup(C2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(verticalToolName).addComponent(verticalActiveToolLabel).addGroup(C2Layout.createSequentialGroup().addComponent(verticalShapeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(C2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(verticalPolygonalButton).addComponent(verticalCircularButton).addComponent(verticalRectangularButton))).addComponent(verticalResetButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Stacks the rows top to bottom, with 18 px gaps before the shape rows and before the
        // reset button; the bottom gap can grow so extra height collects at the bottom.
        C2Layout.setVerticalGroup(
                C2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, C2Layout.createSequentialGroup().addContainerGap().addComponent(verticalActiveToolLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalToolName).addGap(18, 18, 18).addGroup(C2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(verticalShapeLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addComponent(verticalRectangularButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalCircularButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalPolygonalButton).addGap(18, 18, 18).addComponent(verticalResetButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Within this method only the narrow rectangular button is preselected, and only for
        // RECTANGULAR. onLayoutChanged is the method that covers every shape in both sets.
        if (UserSettings.getInstance().shutterShape.equalsIgnoreCase("RECTANGULAR")) {
            verticalRectangularButton.setSelected(true);
        }

        setPreferredSize(new java.awt.Dimension(150, 85));
        // The show methods add the chosen panel at CENTER of this BorderLayout.
        setLayout(new java.awt.BorderLayout());

    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        // Matching is by reference to the source button; each branch ends in applyShapeSelection,
        // so which button fired does not change the result.
        if (evt.getSource() == horizontalRectangularButton) {
            onRectangularHorizontal(evt);
        } else if (evt.getSource() == horizontalCircularButton) {
            onCircularHorizontal(evt);
        } else if (evt.getSource() == horizontalPolygonalButton) {
            onPolygonalHorizontal(evt);
        } else if (evt.getSource() == verticalRectangularButton) {
            onRectangularVertical(evt);
        } else if (evt.getSource() == verticalCircularButton) {
            onCircularVertical(evt);
        } else if (evt.getSource() == verticalPolygonalButton) {
            onPolygonalVertical(evt);
        }
    }

    /**
     * The six handlers are identical forwarders, and the event they pass on is not read by
     * applyShapeSelection.
     */
    private void onRectangularHorizontal(java.awt.event.ActionEvent evt) {
        applyShapeSelection(evt);
    }

    private void onCircularHorizontal(java.awt.event.ActionEvent evt) {
        applyShapeSelection(evt);
    }

    private void onPolygonalHorizontal(java.awt.event.ActionEvent evt) {
        applyShapeSelection(evt);
    }

    private void onRectangularVertical(java.awt.event.ActionEvent evt) {
        applyShapeSelection(evt);
    }

    private void onCircularVertical(java.awt.event.ActionEvent evt) {
        applyShapeSelection(evt);
    }

    private void onPolygonalVertical(java.awt.event.ActionEvent evt) {
        applyShapeSelection(evt);
    }

    /**
     * Stores the shape selected in the currently shown layout in the user settings.
     */
    private void applyShapeSelection(java.awt.event.ActionEvent evt) {
        // Reads the set of the current layoutMode, not the event source. A radio button is already
        // selected when its action fires, so clicking Circular in the narrow layout makes
        // verticalCircularButton selected and stores "CIRCULAR". If no button in the set is
        // selected, the setting is left unchanged. The other set is not touched here.
        if (layoutMode == 1) {
            if (horizontalRectangularButton.isSelected()) {
                UserSettings.getInstance().shutterShape = "RECTANGULAR";
            } else if (horizontalCircularButton.isSelected()) {
                UserSettings.getInstance().shutterShape = "CIRCULAR";
            } else if (horizontalPolygonalButton.isSelected()) {
                UserSettings.getInstance().shutterShape = "POLYGONAL";
            }
        } else {
            if (verticalRectangularButton.isSelected()) {
                UserSettings.getInstance().shutterShape = "RECTANGULAR";
            } else if (verticalCircularButton.isSelected()) {
                UserSettings.getInstance().shutterShape = "CIRCULAR";
            } else if (verticalPolygonalButton.isSelected()) {
                UserSettings.getInstance().shutterShape = "POLYGONAL";
            }
        }
    }
}
