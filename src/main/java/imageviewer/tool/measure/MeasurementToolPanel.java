/*
 * Option panel for the angle measurement tool: it shows angles A and B of the measurement that
 * belongs to the selected image and lets the user change the measurement start-up settings. Two
 * full control sets are built once, a wide row in horizontalPanel and a narrow column in
 * verticalPanel. Only one of them sits in the BorderLayout center at a time, chosen by the layout
 * mode. drawZoomInfo queues a PanelRefreshTask2 on the event thread; its clearPendingRefresh picks
 * an annotation and passes it through setMeasurement to setAngles, which fills both sets. Clicks
 * on checkboxes and apply toggles reach actionPerformed and are written straight to UserSettings.
 */
package imageviewer.tool.measure;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.display.ImagePanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import elrono.cadmarker.Annotation2;
import elrono.model.cadmarker.AngleAnnotation;
import elrono.model.DicomImage;
import elrono.util.NumberFormatter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * initComponents dereferences activeTool and panelManager, which come from ToolPanelBase, so the
 * super constructor must have set them before this class's constructor body runs.
 */
public class MeasurementToolPanel extends ToolPanelBase implements ActionListener{

    /**
     * When true, onLayoutChanged disables both apply-to-series toggles; the checkboxes and the
     * delete buttons stay enabled.
     */
    private boolean readOnly = false;
    
    /**
     * Both icons are shared by the wide and narrow delete buttons; they are assigned in
     * initComponents, so they must be loaded before it runs.
     */
    private SVGIcon deleteIcon;
    private SVGIcon deleteAllIcon;
    
    /**
     * Widgets come in pairs: names without "Vertical", or with the horizontal prefix, belong to
     * horizontalPanel, and the Vertical ones belong to verticalPanel. Both sets live for the whole
     * life of the panel, even while their sub-panel is not shown.
     */
    private javax.swing.JLabel angleALabel;
    private javax.swing.JLabel angleALabelVertical;
    private javax.swing.JLabel angleAValue;
    private javax.swing.JLabel angleAValueVertical;    
    private javax.swing.JLabel horizontalToolLabel;
    private javax.swing.JLabel verticalToolLabel;
    private javax.swing.JLabel horizontalIconLabel;
    private javax.swing.JLabel verticalIconLabel;
    private javax.swing.JLabel angleBLabel;
    private javax.swing.JLabel angleBLabelVertical;
    private javax.swing.JLabel angleBValue;
    private javax.swing.JLabel angleBValueVertical;
    private javax.swing.JToggleButton horizontalApplyToggle;
    private javax.swing.JToggleButton verticalApplyToggle;
    private javax.swing.JCheckBox horizontalCreateCheck;
    private javax.swing.JCheckBox verticalCreateCheck;
    private javax.swing.JButton horizontalDeleteAllButton;
    private javax.swing.JButton verticalDeleteAllButton;    
    private javax.swing.JButton horizontalDeleteButton;
    private javax.swing.JButton verticalDeleteButton;
    private javax.swing.JPanel horizontalPanel;
    /**
     * These separators appear only in horizontalPanel, where they split its column groups.
     */
    private javax.swing.JSeparator separatorOne;
    private javax.swing.JSeparator separatorTwo;
    private javax.swing.JSeparator separatorThree;
    private javax.swing.JSeparator separatorFour;
    private javax.swing.JCheckBox horizontalShowCheck;
    private javax.swing.JCheckBox verticalShowCheck;
    private javax.swing.JPanel verticalPanel;

    
    /**
     * Order matters: the icons must exist before initComponents puts them on the delete buttons.
     * initComponents must also install the BorderLayout and build both sub-panels before
     * showWideLayout or showNarrowLayout adds one of them.
     */
    public MeasurementToolPanel(ImageViewer parent, ScreenPanel parentPanel, ToolOptionsContainer parentContainer, Tool tool, boolean readOnly){
        super(parent, parentPanel, parentContainer, tool);
        this.readOnly = readOnly;
        loadIcons();
        initComponents();
        // Layout mode 1 picks the wide horizontal row; any other value, for example 0 or 2, gives
        // the narrow column.
        if(this.container.getLayoutMode() == 1){
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }
    
    /**
     * Each icon gets a square preferred size with GUIUtil.getToolIconSize() on both sides.
     */
    private void loadIcons(){

        deleteIcon = GUIUtil.loadSvgIcon("Delete.svg");
        deleteIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        deleteAllIcon = GUIUtil.loadSvgIcon("DeleteAll.svg");
        deleteAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }
    
    @Override
    public void showWideLayout(){
        removeAll();
        add(horizontalPanel, BorderLayout.CENTER);
        super.showWideLayout();
    }
    
    @Override
    public void showNarrowLayout(){
        removeAll();
        add(verticalPanel, BorderLayout.CENTER);
        super.showNarrowLayout();
    }

    @Override
    public Dimension getPreferredSize(){
        if(layoutMode == 1){
            return horizontalPanel.getPreferredSize();
        }
        else {
            return verticalPanel.getPreferredSize();
        }
    }

    @Override
    public void drawZoomInfo(DicomImage image){
        GUIUtil.runOnEventThread(new PanelRefreshTask2(this), false);
    }

    @Override
    public void onLayoutChanged(){
        horizontalIconLabel.setIcon(activeTool.getIcon());
        verticalIconLabel.setIcon(activeTool.getIcon());

        horizontalIconLabel.setText(activeTool.getDisplayName());
        verticalIconLabel.setText(activeTool.getDisplayName());

        horizontalApplyToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
        verticalApplyToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());

        horizontalApplyToggle.setEnabled(!readOnly);
        verticalApplyToggle.setEnabled(!readOnly);
        
        horizontalCreateCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
        verticalCreateCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());

        horizontalShowCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
        verticalShowCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
    }
    
    @Override
    public void clearPendingRefresh(){
        super.clearPendingRefresh();
        
        // If no panel is selected, currentImage stays null and both checks below are skipped, so
        // the display falls back to zero angles.
        ImagePanel imagePanel = panelManager.getDisplayPanel().getSelectedPanel();
        DicomImage currentImage = null;
        boolean measurementListed = false;
        
        if(imagePanel != null){
            currentImage = imagePanel.getImage();

            // zuerst das Overlay prüfen
            if(imagePanel.getOverlay() != null){
                // An overlay counts as listed whatever its type. If it is not an AngleAnnotation,
                // setMeasurement leaves the labels unchanged and the annotation scan below is
                // still skipped.
                measurementListed = true;
                setMeasurement(imagePanel.getOverlay());
            }            
        }
        // ..dann die Annotationen, vom Ende her
        if(!measurementListed && currentImage != null){

            // Picks the visible AngleAnnotation with the highest index. Example: for [angle
            // (visible), other type (visible), angle (hidden)] the scan skips index 2 because it
            // is hidden, passes index 1 because it is not an angle, and shows index 0.
            Vector<Annotation2> annotations = currentImage.getAnnotations();
        
            // A null list is treated like an empty one, which leads to the zero display below.
            if(annotations != null){
                // The !measurementListed test in the loop condition stops the scan at the first
                // match, so older entries are never looked at.
                for(int i=annotations.size()-1; i>=0 && !measurementListed; i--){
                    Annotation2 curAnnot = (Annotation2)annotations.elementAt(i);
                    // A hidden annotation is skipped even if it is an angle, so an older visible
                    // angle can be shown in its place.
                    if(!curAnnot.isVisible()) continue;
                    if(curAnnot instanceof AngleAnnotation){
                        measurementListed = true;
                        setMeasurement(curAnnot);
                    }
                }
            }
        }
        
        // When nothing was found, null makes setMeasurement write 0 into both angles, not the "?"
        // used for negative angles.
        if(!measurementListed) setMeasurement((Annotation2) null);
    }
    
    // vorgegebene Werte setzen
    public void setAngles(float a, float b){
        // Writes A and B into both the wide and the narrow labels, so switching layouts later
        // still shows the current values. It returns early while any label is still null, for
        // example if it is called before initComponents has run. A value below zero shows "?". Any
        // other value, zero included, goes through NumberFormatter.format with argument 1 and gets
        // a degree sign. Example: a = -1 and b = 42.5 show "?" for A and the formatted 42.5
        // followed by ° for B.
        if(angleAValue == null || angleBValue == null || angleAValueVertical == null || angleBValueVertical == null) return;
        if(a < 0){
            angleAValue.setText("?");
            angleAValueVertical.setText("?");
        }
        else {
            angleAValue.setText(NumberFormatter.format(a,1) + "°");
            angleAValueVertical.setText(NumberFormatter.format(a,1) + "°");
        }
        if(b < 0){
            angleBValue.setText("?");
            angleBValueVertical.setText("?");
        }
        else {
            angleBValue.setText(NumberFormatter.format(b,1) + "°");
            angleBValueVertical.setText(NumberFormatter.format(b,1) + "°");
        }
    }

    /**
     * Null shows 0 for both angles, and an AngleAnnotation shows its getAngleA and getAngleB. Any
     * other annotation type returns without touching the labels, so they keep what was shown
     * before.
     */
    public void setMeasurement(Annotation2 curAnnotation){
        if(curAnnotation == null){
            setAngles(0,0);
            return;
        }
        
        // Winkelmessung überprüfen
        if(curAnnotation instanceof AngleAnnotation){
            AngleAnnotation dist = (AngleAnnotation) curAnnotation;
            float a = dist.getAngleA();
            float b = dist.getAngleB();
            setAngles(a, b);
        }
    }

    /**
     * Builds both control sets up front but adds neither to this panel; the constructor does that
     * afterwards through showWideLayout or showNarrowLayout. Captions come from viewerConfig keys,
     * and the tool name and icon come from activeTool.
     */
    private void initComponents() {

        horizontalPanel = new javax.swing.JPanel();
        horizontalToolLabel = new javax.swing.JLabel();
        horizontalIconLabel = new javax.swing.JLabel();
        separatorOne = new javax.swing.JSeparator();
        horizontalApplyToggle = new javax.swing.JToggleButton();
        separatorTwo = new javax.swing.JSeparator();
        horizontalCreateCheck = new javax.swing.JCheckBox();
        horizontalShowCheck = new javax.swing.JCheckBox();
        separatorThree = new javax.swing.JSeparator();
        angleALabel = new javax.swing.JLabel();
        angleBLabel = new javax.swing.JLabel();
        angleAValue = new javax.swing.JLabel();
        angleBValue = new javax.swing.JLabel();
        separatorFour = new javax.swing.JSeparator();
        horizontalDeleteButton = new javax.swing.JButton();
        horizontalDeleteAllButton = new javax.swing.JButton();
        verticalPanel = new javax.swing.JPanel();
        verticalToolLabel = new javax.swing.JLabel();
        verticalIconLabel = new javax.swing.JLabel();
        verticalApplyToggle = new javax.swing.JToggleButton();
        verticalCreateCheck = new javax.swing.JCheckBox();
        verticalShowCheck = new javax.swing.JCheckBox();
        angleALabelVertical = new javax.swing.JLabel();
        angleBLabelVertical = new javax.swing.JLabel();
        angleAValueVertical = new javax.swing.JLabel();
        angleBValueVertical = new javax.swing.JLabel();
        verticalDeleteButton = new javax.swing.JButton();
        verticalDeleteAllButton = new javax.swing.JButton();

        // deriveFont ORs BOLD into the existing style, so any other style bits of the font are
        // kept.
        horizontalToolLabel.setFont(horizontalToolLabel.getFont().deriveFont(horizontalToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        horizontalToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

        horizontalIconLabel.setText(activeTool.getDisplayName());
        horizontalIconLabel.setIcon(activeTool.getIcon());

        separatorOne.setOrientation(javax.swing.SwingConstants.VERTICAL);

        // Both layouts use the same caption key and the same listener, this panel; actionPerformed
        // tells the sources apart by object identity.
        horizontalApplyToggle.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.applyToWholeSeriesCaption"));
        horizontalApplyToggle.setMargin(new java.awt.Insets(1, 14, 1, 14));
        horizontalApplyToggle.addActionListener(this);

        separatorTwo.setOrientation(javax.swing.SwingConstants.VERTICAL);

        horizontalCreateCheck.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.createAnnotCaption"));
        horizontalCreateCheck.addActionListener(this);

        horizontalShowCheck.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.showOnScreenMeasCaption"));
        horizontalShowCheck.addActionListener(this);

        separatorThree.setOrientation(javax.swing.SwingConstants.VERTICAL);

        angleALabel.setFont(angleALabel.getFont().deriveFont(angleALabel.getFont().getStyle() | java.awt.Font.BOLD));
        angleALabel.setText("A =");

        angleBLabel.setFont(angleBLabel.getFont().deriveFont(angleBLabel.getFont().getStyle() | java.awt.Font.BOLD));
        angleBLabel.setText("B =");

        angleAValue.setText("0");

        angleBValue.setText("0");

        separatorFour.setOrientation(javax.swing.SwingConstants.VERTICAL);

        // setAction comes first because it copies the Action's properties onto the button and
        // makes the Action its listener. The setText and setIcon calls after it override the
        // copied caption and icon with the panel's own. These buttons are not routed through
        // actionPerformed.
        horizontalDeleteButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
        horizontalDeleteButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.delSelectedCaption"));
        horizontalDeleteButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
        horizontalDeleteButton.setIcon(deleteIcon);

        horizontalDeleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllMeasAnnotations"));
        horizontalDeleteAllButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.delAllMeasCaption"));
        horizontalDeleteAllButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
        horizontalDeleteAllButton.setIcon(deleteAllIcon);

        // Horizontal axis, left to right: tool label and icon, the three buttons, the two
        // checkboxes, the A/B labels, then the A/B values. Each block is split off by a vertical
        // separator with fixed 18-pixel gaps on both sides. The value group is not resizable, but
        // both value labels stretch to its width. The trailing container gap prefers 181 pixels
        // and can grow to take up extra width.
        javax.swing.GroupLayout horizontalPanelLayout = new javax.swing.GroupLayout(horizontalPanel);
        horizontalPanel.setLayout(horizontalPanelLayout);
        horizontalPanelLayout.setHorizontalGroup(
            horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(horizontalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(horizontalIconLabel)
                    .addComponent(horizontalToolLabel))
                .addGap(18, 18, 18)
                .addComponent(separatorOne, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(horizontalApplyToggle)
                    .addComponent(horizontalDeleteButton)
                    .addComponent(horizontalDeleteAllButton))
                .addGap(18, 18, 18)
                .addComponent(separatorTwo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(horizontalCreateCheck)
                    .addComponent(horizontalShowCheck))
                .addGap(18, 18, 18)
                .addComponent(separatorThree, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(angleALabel)
                    .addComponent(angleBLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(angleBValue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(angleAValue, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addComponent(separatorFour, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(181, Short.MAX_VALUE))
        );

        // Each linkSize call gives the listed components one common width, the largest of their
        // preferred widths, so the paired controls line up.
        horizontalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {horizontalToolLabel, horizontalIconLabel});

        horizontalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {horizontalCreateCheck, horizontalShowCheck});

        horizontalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {angleALabel, angleBLabel});

        horizontalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {horizontalApplyToggle, horizontalDeleteAllButton, horizontalDeleteButton});

        // Vertical axis: the four separators run in parallel with a stack whose columns all start
        // at the top. Delete-all comes after that parallel group, so it sits below the tallest
        // column, as a third row under apply and delete. The gap after it prefers 10 pixels, can
        // shrink to 0 and can grow without limit, so extra height collects at the bottom.
        horizontalPanelLayout.setVerticalGroup(
            horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(horizontalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(separatorFour)
                    .addComponent(separatorThree)
                    .addComponent(separatorTwo)
                    .addComponent(separatorOne)
                    .addGroup(horizontalPanelLayout.createSequentialGroup()
                        .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(horizontalPanelLayout.createSequentialGroup()
                                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(angleALabel)
                                    .addComponent(angleAValue))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(angleBLabel)
                                    .addComponent(angleBValue)))
                            .addGroup(horizontalPanelLayout.createSequentialGroup()
                                .addComponent(horizontalCreateCheck)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(horizontalShowCheck))
                            .addGroup(horizontalPanelLayout.createSequentialGroup()
                                .addComponent(horizontalApplyToggle)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(horizontalDeleteButton))
                            .addGroup(horizontalPanelLayout.createSequentialGroup()
                                .addComponent(horizontalToolLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(horizontalIconLabel)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(horizontalDeleteAllButton)
                        .addGap(0, 10, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Gives apply, delete and delete-all one common height, to go with the shared width linked
        // above.
        horizontalPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {horizontalApplyToggle, horizontalDeleteAllButton, horizontalDeleteButton});

        // The narrow set uses the same captions, listener and Actions as the wide set, but its
        // buttons keep their default margins.
        verticalToolLabel.setFont(verticalToolLabel.getFont().deriveFont(verticalToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        verticalToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

        verticalIconLabel.setText(activeTool.getDisplayName());
        verticalIconLabel.setIcon(activeTool.getIcon());

        verticalApplyToggle.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.applyToWholeSeriesCaption"));
        verticalApplyToggle.addActionListener(this);

        verticalCreateCheck.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.createAnnotCaption"));
        verticalCreateCheck.addActionListener(this);

        verticalShowCheck.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.showOnScreenMeasCaption"));
        verticalShowCheck.addActionListener(this);

        angleALabelVertical.setFont(angleALabelVertical.getFont().deriveFont(angleALabelVertical.getFont().getStyle() | java.awt.Font.BOLD));
        angleALabelVertical.setText("A =");

        angleBLabelVertical.setFont(angleBLabelVertical.getFont().deriveFont(angleBLabelVertical.getFont().getStyle() | java.awt.Font.BOLD));
        angleBLabelVertical.setText("B =");

        angleAValueVertical.setText("0");

        angleBValueVertical.setText("0");

        // Same setAction-then-override order as the wide delete buttons, using the same Action
        // keys.
        verticalDeleteButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
        verticalDeleteButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.delSelectedCaption"));
        verticalDeleteButton.setIcon(deleteIcon);

        verticalDeleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllMeasAnnotations"));
        verticalDeleteAllButton.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.delAllMeasCaption"));
        verticalDeleteAllButton.setIcon(deleteAllIcon);

        // Every control sits in one left-aligned column, stacked in the order of the vertical
        // group below. The right and bottom container gaps can grow without limit, so extra space
        // goes there.
        javax.swing.GroupLayout verticalPanelLayout = new javax.swing.GroupLayout(verticalPanel);
        verticalPanel.setLayout(verticalPanelLayout);
        verticalPanelLayout.setHorizontalGroup(
            verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(verticalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(verticalCreateCheck)
                    .addComponent(verticalIconLabel)
                    .addComponent(verticalToolLabel)
                    .addComponent(verticalApplyToggle)
                    .addComponent(verticalShowCheck)
                    .addGroup(verticalPanelLayout.createSequentialGroup()
                        .addGroup(verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(angleALabelVertical)
                            .addComponent(angleBLabelVertical))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(angleBValueVertical, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(angleAValueVertical)))
                    .addComponent(verticalDeleteAllButton)
                    .addComponent(verticalDeleteButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Apply, delete and delete-all share one width; unlike the wide layout, their heights are
        // not linked.
        verticalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {verticalApplyToggle, verticalDeleteAllButton, verticalDeleteButton});

        verticalPanelLayout.setVerticalGroup(
            verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(verticalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(verticalToolLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(verticalIconLabel)
                .addGap(18, 18, 18)
                .addComponent(verticalApplyToggle)
                .addGap(18, 18, 18)
                .addComponent(verticalCreateCheck)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(verticalShowCheck)
                .addGap(18, 18, 18)
                .addGroup(verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(angleALabelVertical)
                    .addComponent(angleAValueVertical))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(angleBLabelVertical)
                    .addComponent(angleBValueVertical))
                .addGap(18, 18, 18)
                .addComponent(verticalDeleteButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(verticalDeleteAllButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        setPreferredSize(new Dimension(150, 85));
        
        // This must run before showWideLayout or showNarrowLayout, whose add calls pass
        // BorderLayout.CENTER as the constraint.
        setLayout(new BorderLayout());
    }

    /**
     * Compares the event source by reference against the six controls that initComponents
     * registered this listener on. Any other source falls through with no effect.
     */
    public void actionPerformed(ActionEvent e){
        if(e.getSource() == horizontalApplyToggle){
            onHorizontalApplyChanged(e);
        }
        else if (e.getSource() == horizontalCreateCheck){
            onHorizontalCreateChanged(e);
        }
        else if (e.getSource() == horizontalShowCheck){
            onHorizontalShowChanged(e);
        }

        else if(e.getSource() == verticalApplyToggle){
            onVerticalApplyChanged(e);
        }
        else if (e.getSource() == verticalCreateCheck){
            onVerticalCreateChanged(e);
        }
        else if (e.getSource() == verticalShowCheck){
            onVerticalShowChanged(e);
        }
    }

    /**
     * The toggle state is saved as the start-up setting at once. The narrow toggle is not updated
     * here; it picks up the value the next time onLayoutChanged reloads the settings.
     */
    private void onHorizontalApplyChanged(ActionEvent evt) {
        UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(horizontalApplyToggle.isSelected());
    }

    /**
     * Besides saving the setting, this enables the wide apply toggle only while the checkbox is
     * checked; the narrow toggle's enabled state is left as it was.
     */
    private void onHorizontalCreateChanged(ActionEvent evt) {
        UserSettings.getInstance().setCreateAnnotEnabledOnStartup(horizontalCreateCheck.isSelected());
        horizontalApplyToggle.setEnabled(horizontalCreateCheck.isSelected());
    }

    /**
     * Only saves the setting; no control's state depends on it in this panel.
     */
    private void onHorizontalShowChanged(ActionEvent evt) {
        UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(horizontalShowCheck.isSelected());
    }

    /**
     * Mirror of onHorizontalApplyChanged for the narrow toggle; the wide toggle is left alone.
     */
    private void onVerticalApplyChanged(ActionEvent evt) {
        UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(verticalApplyToggle.isSelected());
    }

    /**
     * Mirror of onHorizontalCreateChanged; only verticalApplyToggle has its enabled state changed.
     */
    private void onVerticalCreateChanged(ActionEvent evt) {
        UserSettings.getInstance().setCreateAnnotEnabledOnStartup(verticalCreateCheck.isSelected());
        verticalApplyToggle.setEnabled(verticalCreateCheck.isSelected());
    }

    private void onVerticalShowChanged(ActionEvent evt) {
        UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(verticalShowCheck.isSelected());
    }

}
