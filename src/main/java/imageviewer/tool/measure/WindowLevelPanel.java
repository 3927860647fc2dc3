/*
 * Shows the window width and level of the selected image and lets the user change them by typing
 * values, picking a preset, using the sensitivity slider or the auto and reset buttons. Every
 * control exists twice: one copy sits in primaryPanel for the wide layout (layout mode 1) and one
 * in secondaryPanel for the narrow layout. The layout methods swap which panel is shown and move
 * the single windowGraph into the matching container. clearPendingRefresh reads the selected
 * image, writes its values into both sets of fields and rebuilds the visible preset combo for the
 * image's modality. Typed values and presets are converted back to stored pixel units and handed
 * to the viewer's window commands.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.ImagePositionPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;

/**
 *
 * Panel for windowlevel settings
 */
public class WindowLevelPanel extends ToolPanelBase implements ActionListener, KeyListener, ChangeListener
{
    // Window level graph
    public ImagePositionPanel windowGraph = null;
    
    // Loaded preset set name
    private String presetName = "";    

    /**
     * Constructor
     *
     * @param viewer The parent viewer
     * @param screenPanel The screenpanel that enabled the tool
     * @param container The toolbox container
     * @param tool The active tool
     */
    public WindowLevelPanel(ImageViewer viewer, ScreenPanel screenPanel, ToolOptionsContainer container, Tool tool)
    {
        // The superclass runs first because this class reads viewer, panelManager, container and
        // activeTool, which are set there.
        super(viewer, screenPanel, container, tool);
        
        // Create graph
        createWindowGraph();
        
        // Initialize layout components
        initComponents();
        // This must stay after initComponents, because the labels and sliders it reads are created
        // there and would still be null before it.
        updateSensitivityLabels();
        
        // Show proper layout, layout mode 1 is the wide layout
        if(this.container.getLayoutMode() == 1)
            showWideLayout();
        else
            showNarrowLayout();
    }
    
    /**
     * Show the wide layout of the tool panel
     */
    @Override
    public void showWideLayout()
    {
        // Clears this panel's content so that only the panel for the chosen layout is added back.
        removeAll();
        
        // Both containers are emptied because windowGraph may be in either one, depending on the
        // previous layout.
        graphContainer.removeAll();
        secondaryGraphContainer.removeAll();
        
        // A Swing component can have only one parent, so the one graph instance is moved here
        // rather than shown in both layouts.
        graphContainer.add(windowGraph);
        
        // This uses the BorderLayout that initComponents installs on this panel at its end.
        add(primaryPanel, BorderLayout.CENTER);

        // Reset loaded preset name
        presetName = "";       
                
        // Since presetName was just cleared, the next selectPresetSet call rebuilds the wide combo
        // even if the modality has not changed; the superclass call comes after the content is in
        // place.
        super.showWideLayout();
    }
    
    /**
     * Show the narrow layout of the tool panel
     */
    @Override
    public void showNarrowLayout()
    {
        // Same steps as showWideLayout, but using the narrow panel and the secondary graph
        // container.
        removeAll();

        graphContainer.removeAll();
        secondaryGraphContainer.removeAll();       
        
        // This moves the graph out of graphContainer, which was emptied above, into the narrow
        // layout's container.
        secondaryGraphContainer.add(windowGraph);
                        
        // The narrow layout shows secondaryPanel, whose controls are stacked in one column.
        add(secondaryPanel, BorderLayout.CENTER);
        
        // Reset loaded preset name
        presetName = "";       

        // presetName is cleared, so the secondary combo is filled again on the next refresh; the
        // superclass call runs last.
        super.showNarrowLayout();
    }
    
    /**
     * Returns the preferred dimensions of the toolpanel contents
     * 
     * @return The preferred dimensions
     */
    @Override
    public Dimension getPreferredSize()
    {
        // Reports the inner panel of the active layout rather than any size set on this panel, so
        // the container sizes itself to the visible controls.
        if(layoutMode == 1)
            return (primaryPanel.getPreferredSize());
        else
            return (secondaryPanel.getPreferredSize());        
    }
    
    /**
     * Tell the tool panel to remove it listeners
     */
    @Override
    public void removeListeners()
    {
        // After the superclass detaches its listeners, the graph is reset so it no longer reflects
        // the image it was tracking.
        super.removeListeners();

        // windowGraph is checked for null to cover a call made before the graph exists.
        if(windowGraph != null)
            windowGraph.reset();
    }
    
    /**
     * Handle the drawimage event of the imageviewer, this information can be used to refresh the contents in the toolpanel
     */
    @Override
    public void drawBottomLeft(DicomImage image)
    {
        // The draw callback does not update the fields itself; it hands this panel to a
        // PanelRefreshTask that runs through GUIUtil.runOnEventThread.
        GUIUtil.runOnEventThread(new PanelRefreshTask(this), false);
    }

    /**
     * Create image position window
     */
    private void createWindowGraph()
    {
        // Create image position window
        int border = 1;

        // The graph is 72 by 72 pixels: 70 for the content plus the one-pixel white border on each
        // side.
        windowGraph = new ImagePositionPanel(viewer, panelManager, 70 + 2 * border, 70 + 2 * border);
        windowGraph.setRange(0, 512, 0, 256);
        windowGraph.setBorder(new LineBorder(Color.white, border));
        windowGraph.setBackground(Color.black);
        windowGraph.setThumbBackground(Color.green);
        windowGraph.setThumbOpaque(true);
        // Both setImage and setImageRegion receive the selected image data, which can be null when
        // nothing is selected.
        windowGraph.setImage(panelManager.getDisplayPanel().getSelectedImageData());
        windowGraph.setImageRegion(panelManager.getDisplayPanel().getSelectedImageData());
    }
    
    /**
     * Set the correct layout of the toolpanel after the mode of the tooloptionscontainer has changed
     */
    @Override
    public void onLayoutChanged() 
    {
        // Initialize layout components
        sensitivitySlider.setValue(UserSettings.getInstance().winLevelSensitivity);
        // JSlider.setValue fires a ChangeEvent when the value changes, so stateChanged rewrites
        // each label and stores the value back into the same setting.
        secondarySensitivitySlider.setValue(UserSettings.getInstance().winLevelSensitivity);        
        // Appends the no-preset entry to the combo of the current layout mode only.
        addNoPresetItem();
    }    
    
    /**
     * Clear the pending refresh by refreshing the panel contents from the selected image
     */
    @Override
    public void clearPendingRefresh()
    {
        // Reads the image from the selected panel and then, in order, updates the fields, updates
        // the graph and loads the preset set for that image.
        super.clearPendingRefresh();

        // Retrieve image
        ImagePanel panel = panelManager.getDisplayPanel().getSelectedPanel();
        // Each step of the panel, image and data set chain may be null; when one is null, the
        // later ones stay null and the steps below show empty state.
        DicomImage image = null;
        DataSet dataSet = null;

        if(panel != null)
        {
            image = panel.getImage();
            
            if(image != null)
                dataSet = image.getDataSet();
        }

        // Check current values
        updateWindowValues(image);

        // The graph follows the same image as the fields; a null image clears what it shows.
        if(windowGraph != null)
        {
            windowGraph.setImage(image);
            windowGraph.setImageRegion(image);
        }

        // Check preset set to be shown
        String modality = "";
        
        // When there is no data set, modality stays empty, so selectPresetSet loads only the
        // no-preset entry and the full preset list.
        if(dataSet != null)
            modality = dataSet.getModality();

        // The combo is rebuilt only when the modality differs from presetName, so repeated
        // refreshes for images of the same modality leave the combo and its selection alone.
        selectPresetSet(modality);
    }
    
    /**
     * Update the actual windowlevel values in the input boxes
     */
    public void updateWindowValues(DicomImage image)
    {
        // The fields are created in initComponents; if this runs earlier, it returns without doing
        // anything.
        if((winWidthField == null) || (winLevelField == null) || (secondaryWinWidthField == null) || (secondaryWinLevelField == null))
            return;
            
        if(image != null)
        {              
            double width = 0;
            double level = 0;

            // A window width of zero is taken to mean the image has no window set, so the pan
            // values are used as width and level.
            if(image.getWindowWidth() != 0)
            {
                width = image.getWindowWidth();
                level = image.getWindowCenter();
            }
            else
            {
                width = image.getPanX();
                level = image.getPanY();
            }

            double w = 0;
            double c = 0;
            
            // With a window operator, the values are already in display units and are used
            // unchanged.
            if(image.getWindowOp() != null)
            {
                 w = width;
                 c = level;
            }
            else
            {
                // Without a window operator, the stored values are converted with scale and
                // offset, for example width 400, level 2088, scale 2 and offset 1000 give w = 200
                // and c = (2088 - 1000) / 2 = 544.
                w = (width / image.getScale());
                c = ((level - image.getOffset()) / image.getScale());
            }

            // Only a scaled image with a window operator shows values formatted by NumberFormatter
            // with precision 2; every other case is rounded to whole numbers below.
            if((image.getScale() != 1) && (image.getWindowOp() != null))
            {
                // Check for HU values
                if((image.getHuSlope() != 0)&&(image.getHuIntercept() != 0))
                {
                    winWidthField.setText((new StringBuilder()).append(NumberFormatter.format(w, 2)).append(" HU").toString());
                    winLevelField.setText((new StringBuilder()).append(NumberFormatter.format(c, 2)).append(" HU").toString());                

                    secondaryWinWidthField.setText((new StringBuilder()).append(NumberFormatter.format(w, 2)).append(" HU").toString());
                    secondaryWinLevelField.setText((new StringBuilder()).append(NumberFormatter.format(c, 2)).append(" HU").toString());                
                }
                else
                {
                    winWidthField.setText((new StringBuilder()).append(NumberFormatter.format(w, 2)).toString());
                    winLevelField.setText((new StringBuilder()).append(NumberFormatter.format(c, 2)).toString());   
                    
                    secondaryWinWidthField.setText((new StringBuilder()).append(NumberFormatter.format(w, 2)).toString());
                    secondaryWinLevelField.setText((new StringBuilder()).append(NumberFormatter.format(c, 2)).toString());                      
                }
            }
            else
            {
                // This covers images without a window operator and images whose scale is exactly
                // 1.
                int roundedWidth = 0;
                int roundedLevel = 0;

                // Rounds half away from zero, because a plain int cast truncates: 2.5 becomes 3,
                // and -2.5 becomes (int)(-3.0), which is -3.
                if(w >= 0)
                    roundedWidth = (int)(w + 0.5);
                else
                    roundedWidth = (int)(w - 0.5);

                if(c >= 0)
                    roundedLevel = (int) (c + 0.5);
                else
                    roundedLevel = (int)(c - 0.5);

                // The " HU" suffix is added only when both the HU slope and the HU intercept are
                // non-zero; if either is zero, the plain number is shown.
                if((image.getHuSlope() != 0)&&(image.getHuIntercept() != 0))
                {
                    winWidthField.setText((new StringBuilder()).append(roundedWidth).append(" HU").toString());
                    winLevelField.setText((new StringBuilder()).append(roundedLevel).append(" HU").toString());                

                    secondaryWinWidthField.setText((new StringBuilder()).append(roundedWidth).append(" HU").toString());
                    secondaryWinLevelField.setText((new StringBuilder()).append(roundedLevel).append(" HU").toString());                    
                }
                else
                {
                    winWidthField.setText((new StringBuilder()).append(roundedWidth).toString());
                    winLevelField.setText((new StringBuilder()).append(roundedLevel).toString());                    
                    
                    secondaryWinWidthField.setText((new StringBuilder()).append(roundedWidth).toString());
                    secondaryWinLevelField.setText((new StringBuilder()).append(roundedLevel).toString());                    
                }
            }
        }
        else
        {
            // A dash in both layouts' fields shows that there is no image. If Enter is pressed on
            // it, the dash fails to parse and nothing is applied.
            winWidthField.setText("-");
            winLevelField.setText("-");
            
            secondaryWinWidthField.setText("-");
            secondaryWinLevelField.setText("-");            
        }
    }

    /**
     * @return The index of the selected preset
     */
    private int getSelectedPresetIndex()
    {
        // Selection is read from the combo of the current layout mode, not from the combo that
        // raised the event.
        if(layoutMode == 1)
            return(presetCombo.getSelectedIndex());
        else
            return(secondaryPresetCombo.getSelectedIndex());
    }

    /**
     * Return the selected preset
     *
     * @return The preset
     */
    private WindowLevelPreset getSelectedPreset()
    {
        // The cast only works for index 1 and above; index 0 holds the no-preset label, which is a
        // String.
        if(layoutMode == 1)
            return((WindowLevelPreset) presetCombo.getSelectedItem());
        else
            return((WindowLevelPreset) secondaryPresetCombo.getSelectedItem());
    }

    /**
     * Add no preset item
     */
    private void addNoPresetItem()
    {
        // Listeners are taken off while adding the item, because adding the first item to an empty
        // JComboBox selects it and fires an ActionEvent. Left attached, that event would reach
        // applyPresetAt with index 0 and reset the window level.
        if(layoutMode == 1)
        {            
            // Remove listeners
            ActionListener[] list = presetCombo.getActionListeners();

            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    presetCombo.removeActionListener(list[loop]);
            }

            // Add no preset item
            presetCombo.addItem(ServiceLocator.getResources().getString("tool.windowLevel.noPresetLabel"));

            // Restore listeners
            if(list != null)
            {
                // Listeners are re-added in the order they were read, so they are notified in the
                // same relative order as before.
                for(int loop = 0; loop < list.length; loop++)
                    presetCombo.addActionListener(list[loop]);
            }    
        }
        else
        {        
            // Remove listeners
            ActionListener[] list = secondaryPresetCombo.getActionListeners();

            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    secondaryPresetCombo.removeActionListener(list[loop]);
            }

            // Add no preset item
            secondaryPresetCombo.addItem(ServiceLocator.getResources().getString("tool.windowLevel.noPresetLabel"));

            // Restore listeners
            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    secondaryPresetCombo.addActionListener(list[loop]);
            }    
        }        
    }

    /**
     * Add all windowlevel presets to the combobox
     */
    private void loadPresetItems()
    {
        // Appends every stored preset after the items already in the combo, with listeners
        // detached so that filling the list applies no preset.
        if(layoutMode == 1)
        {
            // Remove listeners
            ActionListener[] list = presetCombo.getActionListeners();

            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    presetCombo.removeActionListener(list[loop]);
            }

            // Add presets from settings
            Vector presets = UserSettings.getInstance().getWindowLevelPresets().getAllPresets();

            // The items are the preset objects themselves, so getSelectedPreset can cast the
            // selection back to WindowLevelPreset.
            for(int loop = 0; loop < presets.size(); loop++)
                presetCombo.addItem(presets.elementAt(loop));

            // Restore listeners
            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    presetCombo.addActionListener(list[loop]);
            }
        }
        else
        {
            // Remove listeners
            ActionListener[] list = secondaryPresetCombo.getActionListeners();

            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    secondaryPresetCombo.removeActionListener(list[loop]);
            }

            // Add presets from settings
            Vector presets = UserSettings.getInstance().getWindowLevelPresets().getAllPresets();

            for(int loop = 0; loop < presets.size(); loop++)
                secondaryPresetCombo.addItem(presets.elementAt(loop));

            // Restore listeners
            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    secondaryPresetCombo.addActionListener(list[loop]);
            }
        }
    }

    /**
     * Add the presets of a modality to the combobox
     *
     * @param modality The modality to load presets for
     */
    private void loadPresetsFor(String modality)
    {
        // Appends only the presets stored for one modality. selectPresetSet calls this before
        // loadPresetItems, so these presets appear first, right after the no-preset entry.
        if(layoutMode == 1)
        {
            // Remove listeners
            ActionListener[] list = presetCombo.getActionListeners();

            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    presetCombo.removeActionListener(list[loop]);
            }

            // Add presets from settings
            Vector presets = UserSettings.getInstance().getWindowLevelPresets().getPresetsFor(modality);

            // The returned collection is read by index; if it is empty, nothing is added.
            for(int loop = 0; loop < presets.size(); loop++)
                presetCombo.addItem(presets.elementAt(loop));

            // Restore listeners
            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    presetCombo.addActionListener(list[loop]);
            }
        }        
        else
        {
            // Remove listeners
            ActionListener[] list = secondaryPresetCombo.getActionListeners();

            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    secondaryPresetCombo.removeActionListener(list[loop]);
            }

            // Add presets from settings
            Vector presets = UserSettings.getInstance().getWindowLevelPresets().getPresetsFor(modality);

            for(int loop = 0; loop < presets.size(); loop++)
                secondaryPresetCombo.addItem(presets.elementAt(loop));

            // Restore listeners
            if(list != null)
            {
                for(int loop = 0; loop < list.length; loop++)
                    secondaryPresetCombo.addActionListener(list[loop]);
            }
        }        
    }

    /**
     * Apply the window width and level typed in the input boxes
     */
    private void applyTypedWindowLevel()
    {
        // Retrieve image
        ImagePanel panel = panelManager.getDisplayPanel().getSelectedPanel();
        // With no selected panel, the image stays null; the text is still parsed, but no value is
        // applied.
        DicomImage image = null;

        if(panel != null)
            image = panel.getImage();
        
        // Retrieve values    
        String sw;
        String sl;
        
        // The width text is trimmed so that a trailing " HU" is seen by the suffix check; the
        // values come from the fields of the current layout only.
        if(layoutMode == 1)
        {
            sw = (winWidthField.getText().trim());
            sl = (winLevelField.getText());            
        }
        else
        {
            sw = (secondaryWinWidthField.getText().trim());
            sl = (secondaryWinLevelField.getText());        
        }
        
        // Check for HU string
        if(sw.toLowerCase().endsWith("hu"))
            sw = sw.substring(0, sw.length() - 2).trim();
        
        if(sl.toLowerCase().endsWith("hu"))
            sl = sl.substring(0, sl.length() - 2).trim();        
        
        // Check values
        double validateW = 0;
        double validateL = 0;
        
        // The suffix check is case-insensitive, so "200 HU" and "200 hu" both give "200". Both
        // values must parse before either is applied.
        try
        {
            validateW = Double.parseDouble(sw);
            validateL = Double.parseDouble(sl);            
        } 
        catch(Exception e)
        {
            // On a parse failure, for example an empty field or "-", the method returns quietly
            // and the window stays as it was.
            return;
        }

        // Both values are cast to int, which drops any fraction toward zero. Without a window
        // operator, the conversion is the reverse of updateWindowValues: typed 200 and 544 with
        // scale 2 and offset 1000 give 400 and 544 * 2 + 1000 = 2088.
        if(image != null)
        {
            // Check for window operator
            if(image.getWindowOp() != null)
                viewer.getWindowCommands().setWindowLevel(panelManager, (int)validateW, (int)validateL);
            else
                viewer.getWindowCommands().setWindowLevel(panelManager, (int)(validateW * image.getScale()), (int)(validateL * image.getScale() + image.getOffset()));
        }
    }

    /**
     * Apply certain preset
     *
     * @param event The event to set windowing level for
     * @param index The selected preset
     */
    private void applyPresetAt(ActionEvent event, int index)
    {
        // Retrieve image
        DicomImage image = panelManager.getDisplayPanel().getSelectedImageData();

        // With no image selected, a preset choice has no effect and the combo keeps showing that
        // choice.
        if(image == null)
            return;

        WindowLevelPreset preset = null;

        // Update windowing
        if(index >= 1)
        {
            // Index 0, the no-preset entry, resets the window level through the window commands;
            // an index of 1 or more applies the selected preset; -1, when nothing is selected,
            // does nothing.
            preset = getSelectedPreset();

            // Preset values are in display units, so without a window operator they are scaled and
            // offset the same way as typed values, then truncated to int.
            if(image.getWindowOp() != null)
                viewer.getWindowCommands().setWindowLevel(panelManager, preset.getWindowWidth(), preset.getWindowCenter());
            else
                viewer.getWindowCommands().setWindowLevel(panelManager, (int)(preset.getWindowWidth() * image.getScale()), (int)(preset.getWindowCenter() * image.getScale() + image.getOffset()));
        }
        else if(index == 0)
            viewer.getWindowCommands().resetWindowLevel(panelManager);
    }

    /**
     * Load preset set
     *
     * @param modality The modality to load presets for
     */
    public void selectPresetSet(String modality)
    {
        // The combo is rebuilt in this order: the no-preset entry at index 0, then the modality's
        // presets, then all presets. This panel is kept off the combo until the rebuild ends, so
        // the rebuild applies no preset.
        if(layoutMode == 1)
        {
            // A null combo means the components are not yet built. An unchanged modality keeps the
            // current items and selection.
            if((presetCombo != null)&&(!modality.equals(presetName)))
            {
                // Remove listener
                presetCombo.removeActionListener(this);
                // Removing all items clears the selection; with this panel detached, that clearing
                // does not reach applyPresetAt.
                presetCombo.removeAllItems();
                // addNoPresetItem detaches and restores any remaining listeners itself, so the
                // first added item does not fire a reset either.
                addNoPresetItem();

                // An empty modality skips the modality-specific presets, and the combo then holds
                // only the no-preset entry and the full list.
                if(modality.length() > 0)
                    loadPresetsFor(modality);

                // The full list is added even when the modality presets were added, so a preset
                // for the modality may appear twice.
                loadPresetItems();

                // Restore listener
                presetCombo.addActionListener(this);

                // Recording the modality lets later refreshes for the same modality skip the
                // rebuild, until a layout change clears presetName.
                presetName = modality;
            }
        }
        else
        {
            if((secondaryPresetCombo != null)&&(!modality.equals(presetName)))
            {
                // Remove listener
                secondaryPresetCombo.removeActionListener(this);
                secondaryPresetCombo.removeAllItems();
                addNoPresetItem();

                if(modality.length() > 0)
                    loadPresetsFor(modality);

                loadPresetItems();

                // Restore listener
                secondaryPresetCombo.addActionListener(this);

                presetName = modality;
            }        
        }
    }
    
    /**
     * Updates the value of the sensitivity labels
     */
    private void updateSensitivityLabels()
    {
        // The "+" sign is chosen by the sign of the stored setting, while the number shown comes
        // from each slider's own current value.
        if(UserSettings.getInstance().winLevelSensitivity >= 0)
        {
            sensitivityLabel.setText((new StringBuilder()).append(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel")).append(" +").append(sensitivitySlider.getValue()).toString());
            secondarySensitivityLabel.setText((new StringBuilder()).append(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel")).append(" +").append(secondarySensitivitySlider.getValue()).toString());            
        }           
        else 
        {
            sensitivityLabel.setText((new StringBuilder()).append(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel")).append(" ").append(sensitivitySlider.getValue()).toString());
            secondarySensitivityLabel.setText((new StringBuilder()).append(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel")).append(" ").append(secondarySensitivitySlider.getValue()).toString());            
        }    
    }    
    
    /**
     * Each control below comes in a pair: the plain name belongs to the wide panel and the
     * secondary name to the narrow panel.
     */
    private JLabel activeToolCaption;
    private JLabel secondaryActiveToolCaption;
    
    private JLabel activeToolName;
    private JLabel secondaryActiveToolName;
    
    /**
     * These buttons get their behavior from shared actions in the panel manager's actions manager,
     * so both layouts run the same commands.
     */
    private JButton autoWindowButton;
    private JButton secondaryAutoWindowButton;
   
    /**
     * Each container holds windowGraph only while its layout is shown; the layout methods move the
     * graph between them.
     */
    private JPanel graphContainer;
    private JPanel secondaryGraphContainer;
    
    /**
     * Root of the wide layout, shown when layout mode is 1 and used by getPreferredSize.
     */
    private JPanel primaryPanel;
    
    private JSeparator leftSeparator;        
    private JSeparator sensitivitySeparator;    
    private JSeparator windowSeparator;    
    private JSeparator resetSeparator;    
    private JSeparator presetsSeparator;    
    
    /**
     * The level and width fields both show values and take input; pressing Enter in any of them
     * applies the width and level together.
     */
    private JTextField winLevelField;
    private JTextField secondaryWinLevelField;
    
    private JLabel presetsLabel;
    private JLabel secondaryPresetsLabel;
    
    /**
     * Index 0 of each combo is the no-preset label string; the later items are WindowLevelPreset
     * objects.
     */
    private JComboBox presetCombo;
    private JComboBox secondaryPresetCombo;
    
    private JButton resetWindowButton;
    private JButton secondaryResetWindowButton;
    
    private JLabel sensitivityLabel;
    private JLabel secondarySensitivityLabel;
    
    /**
     * Both sliders range from -10 to 10 and write into the same winLevelSensitivity setting.
     */
    private JSlider sensitivitySlider;
    private JSlider secondarySensitivitySlider;
    
    /**
     * Root of the narrow layout, shown for any layout mode other than 1.
     */
    private JPanel secondaryPanel;
    
    private JLabel winLevelLabel;
    private JLabel secondaryWinLevelLabel;
    
    private JLabel winWidthLabel;
    private JLabel secondaryWinWidthLabel;
    
    private JTextField winWidthField;
    private JTextField secondaryWinWidthField;
    
    /**
     * Builds the controls of both layouts at once, so the later code can assume every field is
     * non-null. Both sets share the same listeners, settings and actions.
     */
    private void initComponents()
    {
        // Wide layout - Start        
        primaryPanel = new JPanel();
        activeToolCaption = new JLabel();
        activeToolName = new JLabel();
        leftSeparator = new JSeparator();
        sensitivitySlider = new JSlider();
        sensitivityLabel = new JLabel();
        sensitivitySeparator = new JSeparator();
        winWidthLabel = new JLabel();
        winWidthField = new JTextField();
        winLevelLabel = new JLabel();
        winLevelField = new JTextField();
        windowSeparator = new JSeparator();
        graphContainer = new JPanel();
        resetSeparator = new JSeparator();
        resetWindowButton = new JButton();
        autoWindowButton = new JButton();
        presetsSeparator = new JSeparator();
        presetsLabel = new JLabel();
        presetCombo = new JComboBox();
        
        // The bold font is derived from the label's current font, so the family and size stay as
        // they were.
        activeToolCaption.setFont(activeToolCaption.getFont().deriveFont(activeToolCaption.getFont().getStyle() | Font.BOLD));
        activeToolCaption.setText(ServiceLocator.getResources().getString("tool.activeToolLabel"));
        activeToolName.setText(activeTool.getDisplayName());
        activeToolName.setIcon(activeTool.getIcon());
        
        leftSeparator.setOrientation(SwingConstants.VERTICAL);
        
        // The slider range is -10 to 10 in steps of one, and its listener keeps the label and the
        // user setting in step with it.
        sensitivitySlider.setMajorTickSpacing(1);
        sensitivitySlider.setMaximum(10);
        sensitivitySlider.setMinimum(-10);
        sensitivitySlider.setMinorTickSpacing(1);
        sensitivitySlider.addChangeListener(this);
        
        sensitivityLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel"));
        
        sensitivitySeparator.setOrientation(SwingConstants.VERTICAL);
        
        winWidthLabel.setFont(winWidthLabel.getFont().deriveFont(winWidthLabel.getFont().getStyle() | Font.BOLD));
        winWidthLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.winWidthLabel"));
        // Only key presses matter; keyPressed sends them to a handler that acts on Enter alone.
        winWidthField.addKeyListener(this);
        
        winLevelLabel.setFont(winLevelLabel.getFont().deriveFont(winLevelLabel.getFont().getStyle() | Font.BOLD));
        winLevelLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.winLevelLabel"));
        winLevelField.addKeyListener(this);
        
        windowSeparator.setOrientation(SwingConstants.VERTICAL);
        
        graphContainer.setAlignmentX(0.0F);
        graphContainer.setOpaque(false);
        // With an 80 by 80 container and a one-cell GridLayout, the 72-pixel graph is stretched to
        // fill the cell.
        graphContainer.setPreferredSize(new Dimension(80, 80));
        graphContainer.setLayout(new java.awt.GridLayout(1, 1));
        
        int border = 1;

        // This builds a new graph with the same settings as createWindowGraph and stores it in
        // windowGraph, so this instance is the one the layout methods move and refresh.
        windowGraph = new ImagePositionPanel(viewer, panelManager, 70 + 2 * border, 70 + 2 * border);
        windowGraph.setRange(0, 512, 0, 256);
        windowGraph.setBorder(new LineBorder(Color.white, border));
        windowGraph.setBackground(Color.black);
        windowGraph.setThumbBackground(Color.green);
        windowGraph.setThumbOpaque(true);
        windowGraph.setImage(panelManager.getDisplayPanel().getSelectedImageData());
        windowGraph.setImageRegion(panelManager.getDisplayPanel().getSelectedImageData());        
        
        // Add window graph
        graphContainer.add(windowGraph);
        
        resetSeparator.setOrientation(SwingConstants.VERTICAL);
        
        // setAction is called before setText, so the caption from the resources replaces the name
        // taken from the action.
        resetWindowButton.setAction(panelManager.getActionsManager().getAction("imageResetWindowLevel"));
        resetWindowButton.setText(ServiceLocator.getResources().getString("tool.windowLevel.resetWinCaption"));
        
        autoWindowButton.setAction(panelManager.getActionsManager().getAction("imageAutoWindow"));
        autoWindowButton.setText(ServiceLocator.getResources().getString("tool.windowLevel.autoWinCaption"));
        
        presetsSeparator.setOrientation(SwingConstants.VERTICAL);
        
        presetsLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.presetsLabel"));
        
        // The panel listens to its own combo; selectPresetSet and the item loaders detach
        // listeners while the items change.
        presetCombo.addActionListener(this);
        
        // In the wide layout, the control groups sit side by side in one row, separated by
        // vertical separators with 20-pixel gaps.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(primaryPanel);

        primaryPanel.setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(activeToolName)
                    .addComponent(activeToolCaption))
                .addGap(20, 20, 20)
                .addComponent(leftSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(sensitivitySlider, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sensitivityLabel))
                .addGap(20, 20, 20)
                .addComponent(sensitivitySeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(winLevelLabel)
                    .addComponent(winWidthLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(winLevelField)
                    .addComponent(winWidthField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addComponent(windowSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addComponent(graphContainer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addComponent(resetSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(autoWindowButton)
                    .addComponent(resetWindowButton))
                .addGap(18, 18, 18)
                .addComponent(presetsSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(presetsLabel)
                    .addComponent(presetCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(162, Short.MAX_VALUE))
        );

        // Linking sizes makes each stacked pair, such as the two buttons or the two fields, share
        // one width, so the columns line up.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {activeToolCaption, activeToolName});
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {sensitivityLabel, sensitivitySlider});
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {autoWindowButton, resetWindowButton});
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {presetsLabel, presetCombo});
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {winLevelLabel, winWidthLabel});
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {winLevelField, winWidthField});
        
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(presetsSeparator)
                    .addComponent(resetSeparator)
                    .addComponent(windowSeparator)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(presetsLabel)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(presetCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(autoWindowButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(resetWindowButton))
                        .addComponent(graphContainer, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(sensitivitySeparator)
                    .addComponent(leftSeparator)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(winWidthLabel)
                            .addComponent(winWidthField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(winLevelField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(winLevelLabel)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(sensitivityLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sensitivitySlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(activeToolCaption)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(activeToolName)))
                .addContainerGap())
        );
        
        // Both wide-layout buttons share one height in addition to one width.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {autoWindowButton, resetWindowButton});
        // Wide layout - End
        
        // Narrow layout - Start        
        secondaryPanel = new JPanel();
        secondaryActiveToolCaption = new JLabel();
        secondaryActiveToolName = new JLabel();
        secondarySensitivitySlider = new JSlider();
        secondarySensitivityLabel = new JLabel();
        secondaryWinWidthLabel = new JLabel();
        secondaryWinWidthField = new JTextField();
        secondaryWinLevelLabel = new JLabel();
        secondaryWinLevelField = new JTextField();
        secondaryGraphContainer = new JPanel();
        secondaryResetWindowButton = new JButton();
        secondaryAutoWindowButton = new JButton();
        secondaryPresetsLabel = new JLabel();
        secondaryPresetCombo = new JComboBox();
        
        secondaryActiveToolCaption.setFont(secondaryActiveToolCaption.getFont().deriveFont(secondaryActiveToolCaption.getFont().getStyle() | java.awt.Font.BOLD));
        secondaryActiveToolCaption.setText(ServiceLocator.getResources().getString("tool.activeToolLabel"));
        
        secondaryActiveToolName.setText(activeTool.getDisplayName());
        secondaryActiveToolName.setIcon(activeTool.getIcon());
        
        secondarySensitivitySlider.setMajorTickSpacing(1);
        secondarySensitivitySlider.setMaximum(10);
        secondarySensitivitySlider.setMinimum(-10);
        secondarySensitivitySlider.setMinorTickSpacing(1);
        secondarySensitivitySlider.addChangeListener(this);
        
        secondarySensitivityLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel"));
        
        secondaryWinWidthLabel.setFont(secondaryWinWidthLabel.getFont().deriveFont(secondaryWinWidthLabel.getFont().getStyle() | java.awt.Font.BOLD));
        secondaryWinWidthLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.winWidthLabel"));
        secondaryWinWidthField.addKeyListener(this);
        
        secondaryWinLevelLabel.setFont(secondaryWinLevelLabel.getFont().deriveFont(secondaryWinLevelLabel.getFont().getStyle() | java.awt.Font.BOLD));
        secondaryWinLevelLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.winLevelLabel"));
        secondaryWinLevelField.addKeyListener(this);
        
        secondaryGraphContainer.setAlignmentX(0.0F);
        secondaryGraphContainer.setOpaque(false);
        secondaryGraphContainer.setPreferredSize(new java.awt.Dimension(80, 80));
        secondaryGraphContainer.setLayout(new java.awt.GridLayout(1, 1));
        
        // The narrow buttons share the same action instances as the wide ones, so the enabled
        // state follows the same action in both layouts.
        secondaryResetWindowButton.setAction(panelManager.getActionsManager().getAction("imageResetWindowLevel"));
        secondaryResetWindowButton.setText(ServiceLocator.getResources().getString("tool.windowLevel.resetWinCaption"));
        
        secondaryAutoWindowButton.setAction(panelManager.getActionsManager().getAction("imageAutoWindow"));
        secondaryAutoWindowButton.setText(ServiceLocator.getResources().getString("tool.windowLevel.autoWinCaption"));
        
        secondaryPresetsLabel.setText(ServiceLocator.getResources().getString("tool.windowLevel.presetsLabel"));
        
        secondaryPresetCombo.addActionListener(this);
        
        // In the narrow layout, only the width and level fields sit beside their labels; every
        // other control has its own row.
        javax.swing.GroupLayout narrowLayout = new javax.swing.GroupLayout(secondaryPanel);

        secondaryPanel.setLayout(narrowLayout);

        narrowLayout.setHorizontalGroup(
            narrowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(narrowLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(narrowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(secondaryActiveToolName)
                        .addComponent(secondaryActiveToolCaption)
                        .addComponent(secondarySensitivitySlider, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(secondarySensitivityLabel)
                        .addGroup(narrowLayout.createSequentialGroup()
                                .addGroup(narrowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(secondaryWinLevelLabel)
                                    .addComponent(secondaryWinWidthLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(narrowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(secondaryWinLevelField)
                                    .addComponent(secondaryWinWidthField, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addComponent(secondaryGraphContainer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(secondaryAutoWindowButton)
                        .addComponent(secondaryResetWindowButton)
                            .addComponent(secondaryPresetsLabel)
                            .addComponent(secondaryPresetCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The buttons, combo and slider are given one common width, so the column has an even
        // edge.
        narrowLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {secondaryAutoWindowButton, secondaryPresetCombo, secondaryResetWindowButton, secondarySensitivitySlider});

        narrowLayout.setVerticalGroup(
            narrowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(narrowLayout.createSequentialGroup()
                .addContainerGap()
                    .addComponent(secondaryActiveToolCaption)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(secondaryActiveToolName)
                .addGap(18, 18, 18)
                    .addComponent(secondarySensitivityLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(secondarySensitivitySlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                    .addGroup(narrowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(secondaryWinWidthLabel)
                        .addComponent(secondaryWinWidthField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(narrowLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(secondaryWinLevelField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(secondaryWinLevelLabel))
                .addGap(18, 18, 18)
                    .addComponent(secondaryGraphContainer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                    .addComponent(secondaryAutoWindowButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(secondaryResetWindowButton)
                .addGap(18, 18, 18)
                    .addComponent(secondaryPresetsLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(secondaryPresetCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        narrowLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {secondaryAutoWindowButton, secondaryResetWindowButton});
        // Narrow layout - End
        
        // Set panel properties
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setPreferredSize(new Dimension(150, 85));
        
        // The BorderLayout set here is what showWideLayout and showNarrowLayout rely on when they
        // add a panel at CENTER.
        setLayout(new java.awt.BorderLayout());
    }
    
    /**
     * Action handler
     * @param event The actionevent that occured
     */    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Events are told apart by source, because one listener serves both combos.
        if(event.getSource() == presetCombo)
            onPresetSelected(event);
        else if(event.getSource() == secondaryPresetCombo)
            onSecondaryPresetSelected(event);        
    }
    
    /**
     * Keypressed handler
     * @param event The keyevent that occured
     */        
    @Override
    public void keyPressed(KeyEvent event) 
    {
        // Each of the four fields is checked by source; a key press from any other component is
        // ignored.
        if(event.getSource() == winWidthField)
            onWinWidthEntered(event);    
        else if(event.getSource() == winLevelField)
            onWinLevelEntered(event);    
        else if(event.getSource() == secondaryWinWidthField)
            onSecondaryWinWidthEntered(event);    
        else if(event.getSource() == secondaryWinLevelField)
            onSecondaryWinLevelEntered(event);    
    }
    
    /**
     * Keyreleased handler
     * @param event The keyevent that occured
     */        
    @Override
    public void keyReleased(KeyEvent event) {}    
    
    /**
     * Keytyped handler
     * @param event The keyevent that occured
     */        
    @Override
    public void keyTyped(KeyEvent event) {}
    
    /**
     * Change handler
     * @param event The changeevent that occured
     */        
    @Override
    public void stateChanged(ChangeEvent event)
    {
        // The label and setting are updated only for the slider that fired; the other slider stays
        // unchanged until onLayoutChanged sets it.
        if(event.getSource() == sensitivitySlider)
            onPrimarySensitivityChanged(event);
        else if(event.getSource() == secondarySensitivitySlider)
            onSecondarySensitivityChanged(event);
    }    
    
    private void onPrimarySensitivityChanged(ChangeEvent event)
    {
        // A value of 0 or more gets a "+" sign, so 3 is shown as "+3" and -2 as "-2".
        String sensitivityText = "" + sensitivitySlider.getValue();
        
        if(sensitivitySlider.getValue() >= 0)
            sensitivityText = "+" + sensitivityText;
        
        // The new value is stored in the shared user setting right away, so every later
        // window-level drag uses it.
        sensitivityLabel.setText((new StringBuilder()).append(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel")).append(" ").append(sensitivityText).toString());
        
        // Store new sensitivityvalue in settings
        UserSettings.getInstance().winLevelSensitivity = sensitivitySlider.getValue();         
    }
    
    private void onWinWidthEntered(KeyEvent event)
    {
        // Only the Enter key applies; typing other keys just edits the text.
        if(event.getKeyCode() == KeyEvent.VK_ENTER)
            applyTypedWindowLevel(); 
    }
    
    private void onWinLevelEntered(KeyEvent event)
    {
        if(event.getKeyCode() == KeyEvent.VK_ENTER)
            applyTypedWindowLevel();         
    }
    
    private void onPresetSelected(ActionEvent event)
    {
        // This index, read by layout mode, decides between a reset (0), a preset (1 or more) or
        // nothing (-1).
        applyPresetAt(event, getSelectedPresetIndex());            
    } 
    
    private void onSecondarySensitivityChanged(ChangeEvent event)
    {
        // Same as the primary handler, but for the narrow slider and its label, and writing to the
        // same setting.
        String sensitivityText = "" + secondarySensitivitySlider.getValue();
        
        if(secondarySensitivitySlider.getValue() >= 0)
            sensitivityText = "+" + sensitivityText;
        
        secondarySensitivityLabel.setText((new StringBuilder()).append(ServiceLocator.getResources().getString("tool.windowLevel.sensitivityLabel")).append(" ").append(sensitivityText).toString());
        
        // Store new sensitivityvalue in settings
        UserSettings.getInstance().winLevelSensitivity = secondarySensitivitySlider.getValue();
    }
    
    private void onSecondaryWinWidthEntered(KeyEvent event)
    {
        if(event.getKeyCode() == KeyEvent.VK_ENTER)
            applyTypedWindowLevel(); 
    }
    
    private void onSecondaryWinLevelEntered(KeyEvent event)
    {
        if(event.getKeyCode() == KeyEvent.VK_ENTER)
            applyTypedWindowLevel(); 
    }
    
    private void onSecondaryPresetSelected(ActionEvent event)
    {
        // Like onPresetSelected, this reads the index from the combo of the current layout mode.
        applyPresetAt(event, getSelectedPresetIndex());            
    }    
}
