/*
 * Builds the JPEG export options panel: a radio group of export modes, an optional crop flag, a
 * quality slider and a DPI field, each restored from UserSettings when markInitialized builds the
 * components. The listener classes alongside forward Swing events to package-private handlers
 * here. Mode changes recompute the crop checkbox, and slider moves refresh the percent label.
 * onExport validates the DPI, writes mode, DPI and quality back to UserSettings, then asks the
 * command set for a JPEG export job wired to an ExportCallback and a progress dialog.
 * ExportCallback toggles the export button through setExportButtonEnabled.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

/**
 * Panel for specifying how export of images is done.
 */
public class ExportOptionsPanel extends ExportPanelBase
{
    /**
     * Every component field stays null until markInitialized calls initComponents; the constructor
     * creates none of them.
     */
    private JRadioButton allImagesButton;
    private JRadioButton allImgsSsButton;
    private JCheckBox cropCheckBox;
    private JRadioButton curImageButton;
    private JRadioButton curImgSsButton;
    private JRadioButton curScreenSsButton;
    private JRadioButton curSeSsButton;
    private JRadioButton curSeriesButton;
    private JLabel dpiLabel;
    private JLabel exportImagesLabel;
    private ButtonGroup buttonGroup;
    /**
     * Package-private rather than private because ExportButtonEnabler2 sets its enabled state
     * directly.
     */
    JButton  exportButton;
    private JRadioButton keyImagesButton;
    private JTextPane lossyWarningPane;
    private JLabel qualityLabel;
    private JSlider qualitySlider;
    private JLabel qualityValueLabel;
    private JLabel resolutionLabel;
    private JTextField  resolutionField;
    private JLabel warningIconLabel;
	/*------------------------------------------------------------------------------------------
										 PUBLIC METHODS
	------------------------------------------------------------------------------------------*/

    /**
     * Constructor.
     *
     * @param context Hosting dialog.
     */
    public ExportOptionsPanel(ImageViewer imageViewer, ExportDialog2 context)
    {
        // Only hands the viewer and hosting dialog to ExportPanelBase, whose viewer and
        // getContext() are used later in initComponents and onExport. No component field is usable
        // before markInitialized.
        super(imageViewer, context);
    }

    /**
     * Builds the components, then syncs the crop checkbox explicitly, because the saved mode is
     * restored with setSelected, which fires no ActionEvent, so no selection handler runs for it.
     * The base-class flag is set last, once the panel is fully built.
     */
    @Override
    public void markInitialized()
    {
        initComponents();
        updateCropCheckBox();
        super.markInitialized();
    }


	/*------------------------------------------------------------------------------------------
										HELPER METHODS
	------------------------------------------------------------------------------------------*/

    void setExportButtonEnabled(boolean enabled)
    {
        // ExportCallback calls this from job progress events, and Swing components belong on the
        // event dispatch thread. The state change is therefore wrapped in a Runnable and passed to
        // GUIUtil.runOnEventThread rather than applied here.
        GUIUtil.runOnEventThread(new ExportButtonEnabler2(this, enabled), false);
    }

    // Cropping is only offered when exporting the current image or series
    private void updateCropCheckBox()
    {
        cropCheckBox.setEnabled(curImageButton.isSelected() || curSeriesButton.isSelected());
        // Clearing the tick when the box is disabled matters because onExport passes
        // cropCheckBox.isSelected() to the export job. Without it, a tick left from the
        // current-image mode would still be passed on as true in, say, key-images mode.
        if (! cropCheckBox.isEnabled())
            cropCheckBox.setSelected(false);
    }

	/*------------------------------------------------------------------------------------------
									 	SETUP AND EVENT HANDLERS
	------------------------------------------------------------------------------------------*/

    private void initComponents()
    {
        // Every component is created before any is configured, because later steps refer across
        // components, such as the restore chain choosing among buttons set up earlier and the
        // layout placing all of them.
        buttonGroup = new ButtonGroup();
        exportImagesLabel = new JLabel();
        curImageButton = new JRadioButton();
        curSeriesButton = new JRadioButton();
        qualityLabel = new JLabel();
        qualitySlider = new JSlider();
        qualityValueLabel = new JLabel();
        resolutionLabel = new JLabel();
        resolutionField = new JTextField();
        dpiLabel = new JLabel();
        exportButton = new JButton();
        keyImagesButton = new JRadioButton();
        allImagesButton = new JRadioButton();
        curImgSsButton = new JRadioButton();
        curSeSsButton = new JRadioButton();
        curScreenSsButton = new JRadioButton();
        allImgsSsButton = new JRadioButton();
        lossyWarningPane = new JTextPane();
        warningIconLabel = new JLabel();
        cropCheckBox = new JCheckBox();

        // OR-ing Font.BOLD into the current style keeps any other style bit of the look-and-feel
        // font while making the heading bold. The quality and resolution labels use the same
        // pattern.
        exportImagesLabel.setFont(exportImagesLabel.getFont().deriveFont(exportImagesLabel.getFont().getStyle() | Font.BOLD));
        exportImagesLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.expImagesLabel")); // NOI18N

        // Joining the ButtonGroup makes the mode buttons mutually exclusive: selecting one
        // deselects the previous one.
        buttonGroup.add(curImageButton);
        curImageButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.curImageCaption")); // NOI18N
        curImageButton.setMargin(new Insets(0, 2, 0, 2));
        curImageButton.addActionListener(new CurImageSelectionListener(this));

        buttonGroup.add(curSeriesButton);
        curSeriesButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.curSeriesCaption")); // NOI18N
        curSeriesButton.setMargin(new Insets(0, 2, 0, 2));
        // When warnIfMprView returns true, every mode except curImageButton and curImgSsButton is
        // disabled. The call is repeated for each mode rather than cached, apart from the
        // restricted variable below.
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false))
            curSeriesButton.setEnabled(false);
        curSeriesButton.addActionListener(new CurSeriesSelectionListener(this));

        qualityLabel.setFont(qualityLabel.getFont().deriveFont(qualityLabel.getFont().getStyle() | Font.BOLD));
        qualityLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.qualityLabel")); // NOI18N

        // JSlider() starts with a range of 0 to 100. Raising the minimum to 1 leaves quality
        // values 1 to 100.
        qualitySlider.setMajorTickSpacing(10);
        qualitySlider.setMinimum(1);
        qualitySlider.setMinorTickSpacing(2);
        // The slider and the label beside it are both seeded from the saved jpgExportQuality.
        // Afterwards only QualitySliderListener keeps the label in step.
        qualitySlider.setValue(UserSettings.getInstance().jpgExportQuality);
        qualitySlider.addChangeListener(new QualitySliderListener(this));

        qualityValueLabel.setText(UserSettings.getInstance().jpgExportQuality + "%");

        resolutionLabel.setFont(resolutionLabel.getFont().deriveFont(resolutionLabel.getFont().getStyle() | Font.BOLD));
        resolutionLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.resolutionLabel")); // NOI18N

        // The DPI field is plain text seeded from jpgExportDpi; it is checked only when onExport
        // parses it.
        resolutionField.setText("" + UserSettings.getInstance().jpgExportDpi);

        dpiLabel.setText("DPI");

        exportButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.asJPG")); // NOI18N
        exportButton.addActionListener(new ImageExportPrimaryListener(this));

        buttonGroup.add(keyImagesButton);
        keyImagesButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.keyImagesCaption")); // NOI18N
        keyImagesButton.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false))
            keyImagesButton.setEnabled(false);
        keyImagesButton.addActionListener(new ImageExportOptionOneListener(this));

        buttonGroup.add(allImagesButton);
        allImagesButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.allImagesCaption")); // NOI18N
        allImagesButton.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false))
            allImagesButton.setEnabled(false);
        allImagesButton.addActionListener(new ImageExportOptionTwoListener(this));

        buttonGroup.add(curImgSsButton);
        curImgSsButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.curImgSSCaption")); // NOI18N
        curImgSsButton.setMargin(new Insets(0, 2, 0, 2));
        curImgSsButton.addActionListener(new ImageExportOptionThreeListener(this));

        buttonGroup.add(curSeSsButton);
        curSeSsButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.curSeSSCaption")); // NOI18N
        curSeSsButton.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false))
            curSeSsButton.setEnabled(false);
        curSeSsButton.addActionListener(new ImageExportOptionFourListener(this));

        buttonGroup.add(curScreenSsButton);
        curScreenSsButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.curScreenSSCaption")); // NOI18N
        curScreenSsButton.setMargin(new Insets(0, 2, 0, 2));
        // Kept in a variable because the restore chain below needs the same answer. This makes a
        // saved multi-image mode fall back to curImageButton whenever the study is restricted.
        boolean restricted = false;
        restricted = viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false);
        if (restricted)
            curScreenSsButton.setEnabled(false);
        // Restores the mode saved by onExport, ignoring case. SelSeries, KeyImages, AllImages,
        // AllImgsSS, CurSeSS and CurScreenSS apply only when not restricted; CurImgSS applies
        // regardless. Anything else, including "SelImage", selects the current image.
        if(UserSettings.getInstance().jpgExportSelection.equalsIgnoreCase("SelSeries") && (!restricted))
        {
            curSeriesButton.setSelected(true);
        }
        else
        if(UserSettings.getInstance().jpgExportSelection.equalsIgnoreCase("KeyImages") && (!restricted))
        {
            keyImagesButton.setSelected(true);
        }
        else
        if(UserSettings.getInstance().jpgExportSelection.equalsIgnoreCase("AllImages") && (!restricted))
        {
            allImagesButton.setSelected(true);
        }
        else
        if(UserSettings.getInstance().jpgExportSelection.equalsIgnoreCase("CurImgSS"))
        {
            // This branch has no restricted guard because curImgSsButton is not among the buttons
            // the warnIfMprView check disables.
            curImgSsButton.setSelected(true);
        }
        else
        if(UserSettings.getInstance().jpgExportSelection.equalsIgnoreCase("AllImgsSS") && (!restricted))
        {
            allImgsSsButton.setSelected(true);
        }
        else
        if(UserSettings.getInstance().jpgExportSelection.equalsIgnoreCase("CurSeSS") && (!restricted))
        {
            curSeSsButton.setSelected(true);
        }
        else
        if(UserSettings.getInstance().jpgExportSelection.equalsIgnoreCase("CurScreenSS") && (!restricted))
        {
            curScreenSsButton.setSelected(true);
        }
        else
            curImageButton.setSelected(true);
        // The listener is attached after the restore chain. Since setSelected fires no
        // ActionEvent, the order triggers no crop update either way.
        curScreenSsButton.addActionListener(new ScreenSsSelectionListener(this));

        // allImgsSsButton may already be selected by the chain above before it joins the group. No
        // other mode is selected in that case, so ButtonGroup.add adopts it as the group's
        // selection.
        buttonGroup.add(allImgsSsButton);
        allImgsSsButton.setText(ViewerSession.getInstance().viewerConfig.getString("export.allImgsSSCaption")); // NOI18N
        allImgsSsButton.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false))
            allImgsSsButton.setEnabled(false);
        allImgsSsButton.addActionListener(new AllImgsSsSelectionListener(this));

        // Giving the text pane the label background and no border makes the lossy warning read as
        // static text rather than an input area.
        lossyWarningPane.setBackground(UIManager.getDefaults().getColor("Label.background"));
        lossyWarningPane.setBorder(null);
        lossyWarningPane.setText(ViewerSession.getInstance().viewerConfig.getString("export.lossyWarningLabel"));

        // The leading slash resolves the icon from the classpath root, not relative to this
        // class's package.
        warningIconLabel.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/Warning.png"))); // NOI18N

        cropCheckBox.setText(ServiceLocator.getResources().getString("export.cropToVisibleCaption"));

        // The lossy warning pane may grow to Short.MAX_VALUE, so it absorbs extra width. The
        // 10-pixel gap indents the mode buttons under their heading, and the zero-to-unbounded gap
        // pushes the export button to the right edge.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(warningIconLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(lossyWarningPane, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE))
                    .addComponent(exportImagesLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(curSeriesButton)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(curImageButton)
                                .addGap(18, 18, 18)
                                .addComponent(cropCheckBox))
                            .addComponent(keyImagesButton)
                            .addComponent(allImagesButton)
                            .addComponent(curImgSsButton)
                            .addComponent(allImgsSsButton)
                            .addComponent(curSeSsButton)
                            .addComponent(curScreenSsButton)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(qualityLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(qualityValueLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(qualitySlider, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(resolutionLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(resolutionField, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dpiLabel))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(exportButton)))
                .addContainerGap())
        );
        // The two buttons share one width, that of the wider caption, so the crop checkbox after
        // curImageButton lines up with curSeriesButton's right edge.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {curImageButton, curSeriesButton});

        // Modes stack top-down with the crop box on the current-image row. The gap of minimum 18
        // and preferred 24 before the export button can stretch without limit, so extra height
        // pushes the button to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(exportImagesLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(curImageButton)
                    .addComponent(cropCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(curSeriesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keyImagesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allImagesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(curImgSsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allImgsSsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(curSeSsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(curScreenSsButton)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(qualityLabel)
                        .addComponent(qualityValueLabel))
                    .addComponent(qualitySlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(resolutionLabel)
                    .addComponent(dpiLabel)
                    .addComponent(resolutionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lossyWarningPane, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                    .addComponent(warningIconLabel))
                .addGap(18, 24, Short.MAX_VALUE)
                .addComponent(exportButton)
                .addContainerGap())
        );
    }

    /**
     * Reads the slider, not the event, so the label shows the current value: 85 becomes "85%".
     */
    void updateQualityLabel(ChangeEvent evt)
    {
        qualityValueLabel.setText(qualitySlider.getValue() + "%");
    }

    /**
     * On an invalid DPI this shows an error and returns having changed nothing, not even the saved
     * mode; otherwise it persists the settings and starts a job.
     */
    void onExport(ActionEvent evt)
    {
        final int defaultResolution = 300;

        int resolution;
        try
        {
            // " 300 " trims to 300, while "300dpi" or an empty field throws and becomes the -1
            // sentinel.
            resolution = Integer.parseInt(resolutionField.getText().trim());
        }
        catch (Exception exc)
        {
            resolution = -1;
        }
        // Values outside 1 to 2400 join the same sentinel, so 0, -5 and 3000 all lead to the error
        // dialog.
        if ((resolution < 1) || (resolution > 2400))
            resolution = -1;

        if (resolution == -1)
        {
            // The message is parented on the hosting dialog from getContext(), and no job is
            // created on this path.
            GUIUtil.showMessageDialog(
                getContext(),
                ServiceLocator.getResources().getString("export.invalidExpResolutionError.msg"),
                ServiceLocator.getResources().getString("err.dlg.generic.title"),
                JOptionPane.ERROR_MESSAGE
            );
        }
        else
        {
            // Maps the 1-to-100 slider onto 0.01 to 1.0; 75 becomes 0.75.
            float normalizedQuality = (float)((float)qualitySlider.getValue() / 100.0);

            // Stores the selected mode under the names the restore chain in initComponents
            // recognises. If no button is selected, the previous saved value stays and is still
            // passed to createJpegExport below.
            if (curSeriesButton.isSelected())
                UserSettings.getInstance().jpgExportSelection = "SelSeries";
            else
                if (curImageButton.isSelected())
                    UserSettings.getInstance().jpgExportSelection = "SelImage";
                    else
                    if (keyImagesButton.isSelected())
                        UserSettings.getInstance().jpgExportSelection = "KeyImages";
                    else
                    if (allImagesButton.isSelected())
                        UserSettings.getInstance().jpgExportSelection = "AllImages";
                    else
                    if (curImgSsButton.isSelected())
                        UserSettings.getInstance().jpgExportSelection = "CurImgSS";
                    else
                    if (allImgsSsButton.isSelected())
                        UserSettings.getInstance().jpgExportSelection = "AllImgsSS";
                    else
                    if (curSeSsButton.isSelected())
                        UserSettings.getInstance().jpgExportSelection = "CurSeSS";
                    else
                    if (curScreenSsButton.isSelected())
                        UserSettings.getInstance().jpgExportSelection = "CurScreenSS";

            // DPI and quality are persisted before the job is created, so they are kept even if
            // createJpegExport returns null.
            UserSettings.getInstance().jpgExportDpi = resolution;
            UserSettings.getInstance().jpgExportQuality = qualitySlider.getValue();

            // The progress dialog starts with the generic progress label, a stop caption and a
            // null listener; the job is attached to it only after creation.
            ProgressDialog progrFrame = new ProgressDialog(getContext(), ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                                                           ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"), true,
                                                           ServiceLocator.getResources().getString("frame.generic.stopCaption"), null);

            // DOCUMENT_MODAL blocks input only to windows that share this dialog's document root,
            // not every window of the application.
            progrFrame.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

            // Links this panel and the progress dialog so job events can toggle the export button
            // and drive the progress display.
            ExportCallback callback = new ExportCallback(this, progrFrame);

            // The saved selection string doubles as the export-mode argument. The crop flag can be
            // true only in current-image or current-series mode, because updateCropCheckBox clears
            // it otherwise.
            FileExporter exportJob =
                ImageViewer.getInstance().getCommandSet().createJpegExport(getContext().getStudy(),
                                                                             getContext(),
                                                                             getContext().getMode(),
                                                                             UserSettings.getInstance().jpgExportSelection,
                                                                             cropCheckBox.isSelected(),
                                                                             callback);

            // A null job leaves the progress dialog with no listener.
            if (exportJob != null)
                progrFrame.setListener(exportJob);
        }
    }

    /**
     * Every mode handler here only calls updateCropCheckBox, so choosing any mode re-evaluates the
     * crop option. Switching from current series to key images, for instance, disables the
     * checkbox and clears its tick.
     */
    final void onCurImageSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }

    final void onCurSeriesSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }

    /**
     * The chosen mode is not recorded here; onExport reads it from the radio buttons later.
     */
    final void onKeyImagesSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }

    final void onAllImagesSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }

    final void onCurImgSsSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }

    /**
     * Reached from AllImgsSsSelectionListener on allImgsSsButton.
     */
    final void onAllImgsSsSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }

    final void onCurSeSsSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }

    /**
     * Reached from ScreenSsSelectionListener, which the panel registers on curScreenSsButton.
     */
    final void onCurScreenSsSelected(ActionEvent evt)
    {
        updateCropCheckBox();
    }
}
