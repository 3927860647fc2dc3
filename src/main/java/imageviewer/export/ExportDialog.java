/*
 * Builds the panel where an AVI export is set up and started. The user chooses the current series
 * or all series, whether to crop to the visible area, the video quality and the frame rate.
 * Controls are created only in markInitialized(), which also seeds the frame rate from the
 * selected image before calling the base class, so the other methods here depend on it having run.
 * Clicking export stores the series choice and quality in UserSettings and opens a document-modal
 * progress dialog. It then asks the command set for an AVI exporter, passing an
 * ExportProgressListener2 that turns the export button off and back on through setExportEnabled()
 * while the export runs.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//*************************************************************************************************************************
//*** EXPORT PANEL
//*************************************************************************************************************************
public class ExportDialog extends ExportPanelBase
{ //**** CONSTRUCTOR ***
  /**
   * The viewer and dialog go to the base class, which supplies the getContext() used below; no
   * controls exist until markInitialized() runs.
   */
  public ExportDialog(ImageViewer viewer, ExportDialog2 dlg)
  { super(viewer, dlg);
  } // constructor()  
  
  //*** MARK INITIALIZED ***
  @Override
  public void markInitialized()
  { // Initialize top level controls
    // Controls must exist before updateFpsFromSeries() writes to the frame rate slider and its
    // label.
    initComponents(); 
    // Init FPS
    updateFpsFromSeries();
    // Call inherited
    super.markInitialized();
  } // markInitialized()
  
  //*** SET EXPORT ENABLED ***
  void setExportEnabled(final boolean  enabled)
  { GUIUtil.runOnEventThread(new Runnable()
    { @Override
      public void run()
      { exportButton.setEnabled(enabled);
      }
    }, false);  
  } // setExportEnabled()
  
  //*** UPDATE CROP ENABLED ***
  private void updateCropEnabled()
  { // Crop to visible area available 
    // Cropping to the visible area is offered only when the current series is exported.
    cropCheckBox.setEnabled(curSeriesButton.isSelected());
    // Crop forced off if disabled
    if (!cropCheckBox.isEnabled())
      cropCheckBox.setSelected(false);
  } // updateCropEnabled()
     
  //*** UPDATE FPS FROM SERIES ***
  private void updateFpsFromSeries()
  { // Get time of frame from series (if possible)
    // Frame time in milliseconds; 1000 means one frame per second and is kept when no image or
    // data set is found.
    double fps = 1000;
    // A selected panel is assumed here; only the current image and its data set are checked.
    DicomImage dImage=getContext().getStudy().getDisplayPanel().getSelectedPanel().getImage();
    DataSet dSet = null;
    if (dImage != null) dSet = dImage.getDataSet();
    // Example: a frame time of 40 gives 1000/40 = 25 fps, 30 gives 33.3 rounded to 33, 10 gives
    // 100 clamped to 50, and 2000 gives 0.5 raised to 1, matching the slider's 1 to 50 range.
    if (dSet!=null)
    { // Get frame time
      fps = dSet.getFrameTime();
      // A zero frame time is treated as unknown and falls back to 1000, giving 1 fps instead of
      // the 50 fps that dividing by zero and clamping would give.
      if (fps==0) fps = 1000;
    } // if
    // Convert to fps
    fps = 1000/fps;
    // Limit between 1 and 50
    if (fps>50) { fpsValueLabel.setText("50"); fpsSlider.setValue(50); }
    else if (fps<1) { fpsValueLabel.setText("1"); fpsSlider.setValue(1); }
    else { fpsValueLabel.setText(""+(int)(fps+0.5)); fpsSlider.setValue((int)(fps+0.5)); }
  } // updateFpsFromSeries()
  
  //*** INIT COMPONENTS ***
  private void initComponents() 
  {
    seriesGroup = new ButtonGroup();
    exportButton = new JButton();
    titleLabel = new JLabel();
    warningText = new JTextPane();
    fpsSlider = new JSlider();
    fpsValueLabel = new JLabel();
    fpsCaptionLabel = new JLabel();
    qualitySlider = new JSlider();
    curSeriesButton = new JRadioButton();
    allSeriesButton = new JRadioButton();
    qualityLabel = new JLabel();
    qualityValueLabel = new JLabel();
    warningIcon = new JLabel();
    cropCheckBox = new JCheckBox();

    exportButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.asAVI"));
    exportButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onExportClicked(evt);
      }
    });

    titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD));
    titleLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.expSeriesLabel"));

    warningText.setBackground(UIManager.getDefaults().getColor("Label.background"));
    warningText.setBorder(null);
    warningText.setText(ViewerSession.getInstance().viewerConfig.getString("export.lossyVideoWarningLabel"));

    // The 1 to 50 range matches the clamp in updateFpsFromSeries(); the default of 25 is
    // overwritten as soon as initComponents() returns.
    fpsSlider.setMajorTickSpacing(5);
    fpsSlider.setMaximum(50);
    fpsSlider.setMinimum(1);
    fpsSlider.setMinorTickSpacing(1);
    fpsSlider.setValue(25);
    // Fires whenever the value changes, including from updateFpsFromSeries(), which keeps the
    // value label in step with the slider.
    fpsSlider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        onFpsChanged(evt);
      }
    });

    fpsValueLabel.setText("25");

    fpsCaptionLabel.setFont(fpsCaptionLabel.getFont().deriveFont(fpsCaptionLabel.getFont().getStyle() | Font.BOLD));
    fpsCaptionLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.fpsLabel"));

    // The maximum is left at JSlider's default of 100, so quality runs from 1 to 100 and is shown
    // as a percentage.
    qualitySlider.setMajorTickSpacing(10);
    qualitySlider.setMinimum(1);
    qualitySlider.setMinorTickSpacing(2);
    // Starts at the stored quality setting, which onExportClicked() updates on each export.
    qualitySlider.setValue(UserSettings.getInstance().aviExportQuality);
    qualitySlider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        onQualityChanged(evt);
      }
    });

    // Both radio buttons share one group, so only one series choice can be selected. The selection
    // made at the end of this method fires no action event, so updateCropEnabled() first runs when
    // the user clicks a button.
    seriesGroup.add(curSeriesButton);
    curSeriesButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.curSeriesCaption"));
    curSeriesButton.setMargin(new Insets(0, 2, 0, 2));
    curSeriesButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onSeriesChanged(evt);
      }
    });

    seriesGroup.add(allSeriesButton);
    allSeriesButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.allSeriesCaption"));
    allSeriesButton.setMargin(new Insets(0, 2, 0, 2));
    allSeriesButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onAllSeriesSelected(evt);
      }
    });

    qualityLabel.setFont(qualityLabel.getFont().deriveFont(qualityLabel.getFont().getStyle() | Font.BOLD));
    qualityLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.qualityLabel"));

    qualityValueLabel.setText(UserSettings.getInstance().aviExportQuality+"%");

    warningIcon.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/Warning.png"))); // NOI18N

    cropCheckBox.setText(ServiceLocator.getResources().getString("export.cropToVisibleCaption"));
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // The title sits at the top, with the radio buttons indented 10 pixels and the crop box beside
    // the current-series button. Below are columns of caption, value and 133 pixel slider for
    // quality and frame rate, then the warning icon and text, and the export button pushed to the
    // right edge.
    layout.setHorizontalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(titleLabel).addGroup(layout.createSequentialGroup().addGap(10, 10, 10).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(allSeriesButton).addGroup(layout.createSequentialGroup().addComponent(curSeriesButton).addGap(18, 18, 18).addComponent(cropCheckBox)))).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(qualityLabel).addComponent(fpsCaptionLabel)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(qualityValueLabel).addComponent(fpsValueLabel)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(fpsSlider, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE).addComponent(qualitySlider, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))).addGroup(layout.createSequentialGroup().addComponent(warningIcon).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(warningText, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)).addGroup(Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(exportButton))).addContainerGap())
    );

    // Gives both radio buttons the same width so they line up.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {allSeriesButton, curSeriesButton});

    // Rows run top to bottom: title, current series with crop, all series, quality, frame rate, a
    // warning block 70 pixels high, then a stretchable gap and the export button.
    layout.setVerticalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(curSeriesButton).addComponent(cropCheckBox)).addPreferredGap(ComponentPlacement.RELATED).addComponent(allSeriesButton).addGap(18, 18, 18).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(qualityLabel).addComponent(qualityValueLabel)).addComponent(qualitySlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(fpsCaptionLabel).addComponent(fpsValueLabel)).addComponent(fpsSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(warningText, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addComponent(warningIcon)).addGap(18, 18, Short.MAX_VALUE).addComponent(exportButton).addContainerGap())
    );
    
    // Select current setting
    if (UserSettings.getInstance().aviExportSelection.equalsIgnoreCase("SelSeries"))
      curSeriesButton.setSelected(true);
    else if (UserSettings.getInstance().aviExportSelection.equalsIgnoreCase("AllSeries"))
      allSeriesButton.setSelected(true);
    else // default to current series
      curSeriesButton.setSelected(true);
  }

  //*** EXPORT CLICKED ***
  private void onExportClicked(ActionEvent evt)
  { // Get current FPS value
   // The frame rate is passed straight to the exporter, while quality is only written to the
   // settings. The stored series choice is also passed to createAviExport as its selection
   // argument.
   int fps = fpsSlider.getValue();
    
   // Store mode
   if (curSeriesButton.isSelected())
     UserSettings.getInstance().aviExportSelection="SelSeriesFirstImage";
   else if (allSeriesButton.isSelected())
     UserSettings.getInstance().aviExportSelection="AllSeriesFirstImage";
   // Store quality value
   UserSettings.getInstance().aviExportQuality=qualitySlider.getValue();

   // Show progress dialog
   ProgressDialog pd = new ProgressDialog(getContext(), 
                                            ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                                            ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"),
                                            true, 
                                            ServiceLocator.getResources().getString("frame.generic.stopCaption"),
                                            null);
   // Document modality blocks input to the other windows of the same document while the export
   // runs.
   pd.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
                                            
   // Register listener
   ProgressListener ls = new ExportProgressListener2(this, pd);
   
   // Export and register exporter as progress listener
   FileExporter exporter=ImageViewer.getInstance().getCommandSet().createAviExport(getContext().getStudy(),getContext(),
           getContext().getMode(),UserSettings.getInstance().aviExportSelection,cropCheckBox.isSelected(),fps,ls);
   
   // Register dialog as progress dialog listener if exporter was started
   if (exporter!=null)
   { pd.setListener(exporter);
   } // if
  } // onExportClicked()

  //*****************************************************************************************************************
  //** FPS CHANGED EVENT
  //*****************************************************************************************************************
  private void onFpsChanged(ChangeEvent evt)
  { fpsValueLabel.setText(fpsSlider.getValue()+"");
  } // onFpsChanged()

  //*****************************************************************************************************************
  //** QUALITY CHANGED EVENT
  //*****************************************************************************************************************
  private void onQualityChanged(ChangeEvent evt)
  { qualityValueLabel.setText(qualitySlider.getValue()+"%");
  } // onQualityChanged()

  //*** SERIES CHANGED ***
  private void onSeriesChanged(ActionEvent evt)
  { updateCropEnabled();
  } // onSeriesChanged()

  //*** ALL SERIES CLICKED ***
  private void onAllSeriesSelected(ActionEvent evt)
  {
    // Handled the same way as the current-series button; with all series chosen, the crop box is
    // disabled and cleared.
    updateCropEnabled();
  } // onAllSeriesSelected()

  //**** PRIVATE VARIABLES ***
  private JRadioButton allSeriesButton;
  /**
   * Enabled only while curSeriesButton is selected; see updateCropEnabled().
   */
  private JCheckBox cropCheckBox;
  private JRadioButton curSeriesButton;
  private JTextPane warningText;
  private JLabel titleLabel;
  private ButtonGroup seriesGroup;
  /**
   * Package-private, unlike the other controls; setExportEnabled() toggles it on the event thread.
   */
  JButton exportButton;
  private JLabel fpsCaptionLabel;
  /**
   * Frames per second from 1 to 50, read by onExportClicked().
   */
  private JSlider fpsSlider;
  private JLabel fpsValueLabel;
  private JLabel qualityLabel;
  /**
   * Quality percentage, saved to UserSettings on export.
   */
  private JSlider qualitySlider;
  private JLabel qualityValueLabel;
  private JLabel warningIcon;
} // class ExportDialog
