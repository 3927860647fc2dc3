/*
 * Builds the multiplanar-reconstruction toolbar: display-mode, full-screen and reset-cut-planes
 * buttons, a thick-slab toggle, and a settings button that opens a movable popup holding a
 * thickness slider, a projection-mode combo and a spacing slider. The three settings controls
 * report through small listener classes to onThicknessChanged, onSlabModeChanged and
 * onSpacingChanged. Each of these pushes the new value to the overview canvas only while the
 * thick-slab toggle is selected, then reapplies slab settings to plane widgets 0 to 2 and
 * refreshes and repaints their image panels. ActionEnabledListener enables the settings controls
 * while the toggle's action is selected.
 */
package imageviewer.toolbar;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideToggleButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.MPR3DViewerCanvas;
import imageviewer.display.MprFrame;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class ThickSlabPanel extends JPanel{    
    private ImageViewer viewer=null;
    private MprFrame mprView=null;
    
    private JidePopup settingsPopup;
    
    private JideSplitButton displayModeButton;
    private JideButton fullScreenButton;
    private JideButton resetCutPlanesButton;
    /**
     * Package-private, like thicknessSlider and settingsButton, because ActionEnabledListener
     * enables and disables them directly.
     */
    JComboBox slabModeCombo;
    private JLabel modeLabel;
    JSlider thicknessSlider;
    JideButton settingsButton;
    private JPanel settingsPanel;
    private JLabel spacingLabel;
    private JSlider spacingSlider;
    private JLabel spacingValueLabel;
    private JLabel thicknessLabel;
    private JLabel thicknessValueLabel;
    private JideToggleButton thickSlabToggle;

    
    /**
     * Order matters: initComponents builds settingsPanel, which createPopup then places in the
     * popup, and the enable listener is attached last, once the controls it switches exist.
     */
    public ThickSlabPanel(ImageViewer v,MprFrame frame){
        super();
        viewer=v;
        mprView=frame;
        initComponents();

        createPopup();
        
        // This is the same action thickSlabToggle is bound to in initComponents, so selecting the
        // toggle drives the enabled state of the settings controls.
        Action act=mprView.getActionsManager().getAction("mprToggleThickSlab");
        act.addPropertyChangeListener(new ActionEnabledListener(this, act)); 
    }
    
    /**
     * Wraps the already built settingsPanel in a JidePopup with a border layout; it stays hidden
     * until toggleVisibility shows it.
     */
    private void createPopup(){
        settingsPopup=new JidePopup();
        settingsPopup.setFocusable(true);
        settingsPopup.setMovable(true);
        settingsPopup.getContentPane().setLayout(new BorderLayout());
        settingsPopup.getContentPane().add(settingsPanel,BorderLayout.CENTER);
    }
    
    public void update(){
    }
    
    /**
     * Number of slices in the slab, limited to 1 through 30 by the slider range.
     */
    public int getSlabNumOfSlices(){
        return thicknessSlider.getValue();
    }
    
    /**
     * Index into the combo model: 0 MinIP, 1 MIP, 2 AvgIP. The canvas receives it unchanged as the
     * slab mode.
     */
    public int getSlabMode(){
        return slabModeCombo.getSelectedIndex();
    }
    
    /**
     * Slider steps are half millimetres: the range 1 to 20 gives 0.5 to 10.0 mm, and the default 4
     * gives 2.0 mm.
     */
    public double getSpacing(){
        return spacingSlider.getValue()*0.5;
    }
    
    /**
     * Shows or hides the settings popup anchored to settingsButton; owner, resizable and movable
     * are set again on every call.
     */
    public void toggleVisibility(){
        settingsPopup.setOwner(settingsButton);       
        settingsPopup.setResizable(true);
        settingsPopup.setMovable(true);
        
        if(settingsPopup.isPopupVisible()){
            settingsPopup.hidePopup();
        }
        else{
            // getLocation is relative to the button's parent, so converting against that parent
            // gives screen coordinates; adding the button height puts the popup's top edge just
            // below the button.
            Point location=settingsButton.getLocation();
            SwingUtilities.convertPointToScreen(location, settingsButton.getParent());
            settingsPopup.showPopup(location.x,location.y+settingsButton.getHeight(),settingsButton);
        }
    }
    
    /**
     * Thickness spans the gaps between slices, so it is (slices - 1) times spacing. The defaults
     * of 11 slices at 2.0 mm give 20.0 mm, and a single slice gives 0.0 mm. Both values are
     * formatted to one decimal and shown in the value label and the slider tooltip.
     */
    public void updateLabels(){
        String thickness=NumberFormatter.format((this.getSlabNumOfSlices()-1)*this.getSpacing(),1)+" mm";
        this.thicknessSlider.setToolTipText(thickness);
        this.thicknessValueLabel.setText(thickness); 
        
        String spacing=NumberFormatter.format(this.getSpacing(),1)+" mm";
        this.spacingSlider.setToolTipText(spacing);
        this.spacingValueLabel.setText(spacing); 
    }

    private void initComponents() {
        settingsPanel = new JPanel();
        thicknessLabel = new JLabel();
        thicknessSlider = new JSlider();
        thicknessValueLabel = new JLabel();
        modeLabel = new JLabel();
        slabModeCombo = new JComboBox<>();
        spacingLabel = new JLabel();
        spacingSlider = new JSlider();
        spacingValueLabel = new JLabel();
        displayModeButton = new JideSplitButton();
        fullScreenButton = new JideButton();
        resetCutPlanesButton = new JideButton();
        thickSlabToggle = new JideToggleButton();
        settingsButton= new JideButton();

        settingsPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("mpr.thickSlabSettings"))); // NOI18N

        thicknessLabel.setText(ServiceLocator.getResources().getString("mpr.thickSlabThickness")); // NOI18N

        // The initial tooltip and label text of 20 mm match what updateLabels computes for the
        // defaults, because no change event fires during construction.
        thicknessSlider.setMaximum(30);
        thicknessSlider.setMinimum(1);
        thicknessSlider.setMinorTickSpacing(1);
        thicknessSlider.setPaintTicks(true);
        thicknessSlider.setToolTipText("20 mm");
        thicknessSlider.setValue(11);
        // Attached after setValue so construction does not call onThicknessChanged, which reads
        // spacingSlider and the canvas before they are configured.
        thicknessSlider.addChangeListener(new ThicknessSliderListener(this));

        thicknessValueLabel.setText("20 mm"); // NOI18N

        modeLabel.setText(ServiceLocator.getResources().getString("mpr.thickSlabMode")); // NOI18N

        // The order of the entries fixes the mode indices reported by getSlabMode.
        slabModeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "MinIP", "MIP", "AvgIP" }));
        // MIP is the default; it is selected before the action listener is added, so the initial
        // selection does not reach onSlabModeChanged.
        slabModeCombo.setSelectedIndex(1);
        // Stays disabled until the thick-slab action becomes selected, as handled by
        // ActionEnabledListener.
        slabModeCombo.setEnabled(false);
        slabModeCombo.addActionListener(new SlabModeListener(this));
        // Uses a heavyweight window for the drop-down list, so the list can draw over heavyweight
        // components.
        slabModeCombo.setLightWeightPopupEnabled(false);

        spacingLabel.setText(ServiceLocator.getResources().getString("mpr.thickSlabSlicesSpacing")); // NOI18N

        spacingSlider.setMaximum(20);
        spacingSlider.setMinimum(1);
        spacingSlider.setMinorTickSpacing(1);
        spacingSlider.setPaintTicks(true);
        spacingSlider.setToolTipText("2 mm");
        // 4 steps of 0.5 mm is the 2 mm shown in the initial tooltip and label.
        spacingSlider.setValue(4);
        // Added after setValue for the same reason as the thickness listener.
        spacingSlider.addChangeListener(new SpacingSliderListener(this));

        spacingValueLabel.setText("2 mm"); // NOI18N

        GroupLayout settingsPanelLayout = new GroupLayout(settingsPanel);
        settingsPanel.setLayout(settingsPanelLayout);
        settingsPanelLayout.setHorizontalGroup(
            settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsPanelLayout.createSequentialGroup()
                        .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(thicknessLabel)
                            .addComponent(modeLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsPanelLayout.createSequentialGroup()
                                .addComponent(thicknessSlider, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(thicknessValueLabel))
                            .addComponent(slabModeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(settingsPanelLayout.createSequentialGroup()
                        .addComponent(spacingLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spacingSlider, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(spacingValueLabel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Equal label widths keep the slider and combo column aligned across the three rows.
        settingsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {modeLabel, spacingLabel, thicknessLabel});

        settingsPanelLayout.setVerticalGroup(
            settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(thicknessSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(thicknessLabel)
                    .addComponent(thicknessValueLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(slabModeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(modeLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(settingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(spacingLabel)
                    .addComponent(spacingSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(spacingValueLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        setBorder(BorderFactory.createEtchedBorder());

        // Each toolbar button takes its text, icon and behaviour from a named action of the
        // frame's actions manager. The action's icon is cast to SVGIcon and resized to the shared
        // square button icon size.
        displayModeButton.setAction(mprView.getActionsManager().getAction("displayMode"));
        ((SVGIcon)displayModeButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        // Clicking always opens the drop-down, which holds the mode items that addMprModeMenuItems
        // adds below.
        displayModeButton.setAlwaysDropdown(true);
        displayModeButton.getPopupMenu().setLightWeightPopupEnabled(false);
        displayModeButton.setMargin(new Insets(3, 3, 3, 3));

        viewer.getViewCommands().addMprModeMenuItems(displayModeButton.getPopupMenu(),mprView);

        fullScreenButton.setAction(mprView.getActionsManager().getAction("displayEnterFullScreen"));
        ((SVGIcon)fullScreenButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        fullScreenButton.setFocusPainted(false);
        fullScreenButton.setMargin(new Insets(3, 3, 3, 3));

        resetCutPlanesButton.setAction(mprView.getActionsManager().getAction("mpr3DResetCutPlanes"));
        ((SVGIcon)resetCutPlanesButton.getIcon()).setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        resetCutPlanesButton.setFocusPainted(false);
        resetCutPlanesButton.setMargin(new Insets(3, 3, 3, 3));

        // Bound to the same action whose selected state ActionEnabledListener watches.
        thickSlabToggle.setAction(mprView.getActionsManager().getAction("mprToggleThickSlab"));
        settingsButton.setAction(mprView.getActionsManager().getAction("mprShowHideThickSlabSettings"));
        // Disabled until that action is selected; ActionEnabledListener then enables it.
        settingsButton.setEnabled(false);
        settingsButton.setFocusPainted(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(displayModeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(fullScreenButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resetCutPlanesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(thickSlabToggle, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(settingsButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(settingsButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(thickSlabToggle, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(resetCutPlanesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(displayModeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fullScreenButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2))
        );

        // Gives the three left-hand buttons the same height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {displayModeButton, fullScreenButton, resetCutPlanesButton});

    }



    /**
     * Labels are refreshed first. The canvas receives the slice count only while thick slab is on,
     * but all three plane widgets get the slab settings reapplied, and their image panels are
     * refreshed and repainted, in either case.
     */
    void onThicknessChanged(ChangeEvent evt) {
        this.updateLabels();
        
        MPR3DViewerCanvas canvas=this.mprView.getOverview().getCanvas();

        if(thickSlabToggle.isSelected())
            canvas.setSlabNumOfSlices(thicknessSlider.getValue());

        // apply settings to plane widgets
        for(int i=0;i<3;i++){
            canvas.applySlabSettingsToPlaneWidget(canvas.getPlaneWidget(i),true);
            mprView.getImagePanel(i).refreshPlaneImage();
            mprView.getImagePanel(i).repaint();
        }
    }

    /**
     * Follows the same flow as onThicknessChanged, but without a label update, since the labels
     * show only thickness and spacing.
     */
    void onSlabModeChanged(ActionEvent evt) {
        MPR3DViewerCanvas canvas=this.mprView.getOverview().getCanvas();

        if(thickSlabToggle.isSelected())
            canvas.setSlabMode(slabModeCombo.getSelectedIndex());
        
        // apply settings to plane widgets
        for(int i=0;i<3;i++){
            canvas.applySlabSettingsToPlaneWidget(canvas.getPlaneWidget(i),true);
            
            mprView.getImagePanel(i).refreshPlaneImage();
            mprView.getImagePanel(i).repaint();
        }
    }

    /**
     * Spacing also changes the displayed thickness, so both labels update. The canvas gets spacing
     * in millimetres through getSpacing; for example, slider value 6 gives 3.0.
     */
    final void onSpacingChanged(ChangeEvent evt) {
        this.updateLabels();
        
        MPR3DViewerCanvas canvas=this.mprView.getOverview().getCanvas();
        
        if(thickSlabToggle.isSelected())
            canvas.setSlabSlicesZSpacing(this.getSpacing());
        
        // apply settings to plane widgets
        for(int i=0;i<3;i++){       
            canvas.applySlabSettingsToPlaneWidget(canvas.getPlaneWidget(i),true);
            mprView.getImagePanel(i).refreshPlaneImage();
            mprView.getImagePanel(i).repaint();
        }
        
    }

}
