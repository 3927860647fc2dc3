/*
 * Builds and drives the PNG export options panel: eight radio buttons in one group choose what to
 * export, a crop checkbox is offered only for the current image or series, a slider sets
 * compression and a text field sets DPI. Its components do not exist until markInitialized runs,
 * which ExportPage.lazyInitialize triggers, and their starting values come from UserSettings.
 * Small listener classes forward every radio, slider and button event to the on* handlers here.
 * onExport validates the DPI, writes all choices back to UserSettings, then hands a progress
 * dialog and an ExportProgressListener3 to the command set's PNG export, which reports back
 * through that listener.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

public class ExportPanel3 extends ExportPanelBase {

    public ExportPanel3(ImageViewer owner, ExportDialog2 context) {
        super(owner, context);
    }

    @Override
    public void markInitialized() {
        // The components are built first because updateCropEnabled reads the radio states;
        // restoring the saved choice with setSelected fires no ActionEvent, so the crop state has
        // to be set here once by hand.
        initComponents();
        updateCropEnabled();

        // The base flag is set only after the components exist.
        super.markInitialized();
    }

    void setExportEnabled(boolean b) {
        // Progress callbacks can arrive off the Swing event thread, so the button change is queued
        // as a task instead of being made directly.
        GUIUtil.runOnEventThread(new EnableExportButtonTask(this, b), false);
    }

    // Cropping is only offered for the current image or the current series
    private void updateCropEnabled() {
        cropToVisibleCheckBox.setEnabled(selImageRadio.isSelected() || seriesRadio.isSelected());
        // Clearing the box whenever it is disabled keeps a stale tick from being passed to the
        // export for a mode that does not support cropping.
        if (!cropToVisibleCheckBox.isEnabled()) {
            cropToVisibleCheckBox.setSelected(false);
        }
    }

    private void initComponents() {
        // Every component is created here rather than in the constructor, so all component fields
        // stay null until markInitialized has run.
        formatButtonGroup = new javax.swing.ButtonGroup();
        dpiLabel = new javax.swing.JLabel();
        resolutionField = new javax.swing.JTextField();
        resolutionLabel = new javax.swing.JLabel();
        keyImagesRadio = new javax.swing.JRadioButton();
        allImagesRadio = new javax.swing.JRadioButton();
        exportButton = new javax.swing.JButton();
        selImageRadio = new javax.swing.JRadioButton();
        curSeSSRadio = new javax.swing.JRadioButton();
        seriesRadio = new javax.swing.JRadioButton();
        curScreenSSRadio = new javax.swing.JRadioButton();
        compressionLabel = new javax.swing.JLabel();
        eightBitWarningPane = new javax.swing.JTextPane();
        curImgSSRadio = new javax.swing.JRadioButton();
        compressionSlider = new javax.swing.JSlider();
        warningIconLabel = new javax.swing.JLabel();
        allImgsSSRadio = new javax.swing.JRadioButton();
        compressionValueLabel = new javax.swing.JLabel();
        expImagesLabel = new javax.swing.JLabel();
        cropToVisibleCheckBox = new javax.swing.JCheckBox();

        dpiLabel.setText("DPI");

        // Shows the DPI saved by the last export; onExport writes the value back after validating
        // it.
        resolutionField.setText("" + imageviewer.settings.UserSettings.getInstance().pngExportDpi);

        resolutionLabel.setFont(resolutionLabel.getFont().deriveFont(resolutionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        resolutionLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.resolutionLabel"));

        formatButtonGroup.add(keyImagesRadio);
        keyImagesRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.keyImagesCaption"));
        keyImagesRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        // When warnIfMprView returns true for the study, this option is disabled; the same check
        // guards the series, key-image, all-image, screen and series-screenshot options, but
        // selImageRadio and curImgSSRadio are never disabled.
        if (viewer.getViewCommands().warnIfMprView( getContext().getStudy(), false )) {
            keyImagesRadio.setEnabled(false);
        }
        keyImagesRadio.addActionListener(new KeyImagesListener(this));

        formatButtonGroup.add(allImagesRadio);
        allImagesRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.allImagesCaption"));
        allImagesRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView( getContext().getStudy(), false )) {
            allImagesRadio.setEnabled(false);
        }
        allImagesRadio.addActionListener(new AllImagesListener(this));

        exportButton.setText(ServiceLocator.getResources().getString("export.asPNG"));
        exportButton.addActionListener(new ExportButtonListener2(this));

        formatButtonGroup.add(selImageRadio);
        selImageRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curImageCaption"));
        selImageRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        selImageRadio.addActionListener(new SelImageListener(this));

        formatButtonGroup.add(curSeSSRadio);
        curSeSSRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curSeSSCaption"));
        curSeSSRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView( getContext().getStudy(), false )) {
            curSeSSRadio.setEnabled(false);
        }
        curSeSSRadio.addActionListener(new CurSeSSListener(this));

        formatButtonGroup.add(seriesRadio);
        seriesRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curSeriesCaption"));
        seriesRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView( getContext().getStudy(), false )) {
            seriesRadio.setEnabled(false);
        }
        seriesRadio.addActionListener(new SeriesListener(this));

        formatButtonGroup.add(curScreenSSRadio);
        curScreenSSRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curScreenSSCaption"));
        curScreenSSRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        // The check is kept in a local so the saved-selection restore below can skip options that
        // were just disabled.
        boolean restrictedRead = viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false);
        if (restrictedRead) {
            curScreenSSRadio.setEnabled(false);
        }

        // The saved token is matched case-insensitively and restored only if its option is
        // enabled; "CurImgSS" is restored with no check because that option is never disabled.
        // "SelImage", an unknown token, or a token whose option is restricted all fall through to
        // the current-image option. For example, "keyimages" with restrictedRead true selects
        // selImageRadio.
        if (imageviewer.settings.UserSettings.getInstance().pngExportSelection.equalsIgnoreCase("SelSeries") && !restrictedRead) {
            seriesRadio.setSelected(true);
        }
        else if (imageviewer.settings.UserSettings.getInstance().pngExportSelection.equalsIgnoreCase("KeyImages") && !restrictedRead) {
            keyImagesRadio.setSelected(true);
        }
        else if (imageviewer.settings.UserSettings.getInstance().pngExportSelection.equalsIgnoreCase("AllImages") && !restrictedRead) {
            allImagesRadio.setSelected(true);
        }
        else if (imageviewer.settings.UserSettings.getInstance().pngExportSelection.equalsIgnoreCase("CurImgSS")) {
            curImgSSRadio.setSelected(true);
        }
        else if (imageviewer.settings.UserSettings.getInstance().pngExportSelection.equalsIgnoreCase("AllImgsSS") && !restrictedRead) {
            allImgsSSRadio.setSelected(true);
        }
        else if (imageviewer.settings.UserSettings.getInstance().pngExportSelection.equalsIgnoreCase("CurSeSS") && !restrictedRead) {
            curSeSSRadio.setSelected(true);
        }
        else if (imageviewer.settings.UserSettings.getInstance().pngExportSelection.equalsIgnoreCase("CurScreenSS") && !restrictedRead) {
            curScreenSSRadio.setSelected(true);
        }
        else {
            selImageRadio.setSelected(true);
        }

        curScreenSSRadio.addActionListener(new CurScreenSSListener(this));

        compressionLabel.setFont(compressionLabel.getFont().deriveFont(compressionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        compressionLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.compressionLabel"));

        // Taking the label background and removing the border makes the text pane blend in like a
        // plain multi-line label.
        eightBitWarningPane.setBackground(javax.swing.UIManager.getDefaults().getColor("Label.background"));
        eightBitWarningPane.setBorder(null);
        eightBitWarningPane.setText(ViewerSession.getInstance().viewerConfig.getString("export.eightBitWarningLabel"));

        formatButtonGroup.add(curImgSSRadio);
        curImgSSRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curImgSSCaption"));
        curImgSSRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        curImgSSRadio.addActionListener(new CurImgSSListener(this));

        // JSlider's default minimum is 0, so the range is 0 to 10 with labelled ticks every 5;
        // setValue clamps a saved value outside that range.
        compressionSlider.setMajorTickSpacing(5);
        compressionSlider.setMaximum(10);
        compressionSlider.setMinorTickSpacing(1);
        compressionSlider.setValue(imageviewer.settings.UserSettings.getInstance().pngExportCompression);
        compressionSlider.addChangeListener(new QualityChangeListener(this));

        warningIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imageviewer/images/Warning.png")));

        formatButtonGroup.add(allImgsSSRadio);
        allImgsSSRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.allImgsSSCaption"));
        allImgsSSRadio.setMargin(new java.awt.Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView( getContext().getStudy(), false )) {
            allImgsSSRadio.setEnabled(false);
        }
        allImgsSSRadio.addActionListener(new AllImgsSSListener(this));

        // The label starts from the saved value and is kept in step with the slider afterwards by
        // onQualityChanged.
        compressionValueLabel.setText("" + imageviewer.settings.UserSettings.getInstance().pngExportCompression);

        expImagesLabel.setFont(expImagesLabel.getFont().deriveFont(expImagesLabel.getFont().getStyle() | java.awt.Font.BOLD));
        expImagesLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.expImagesLabel"));

        cropToVisibleCheckBox.setText(ServiceLocator.getResources().getString("export.cropToVisibleCaption"));

        // Horizontally, every row is left-aligned in one column, the radios are indented by 10,
        // the crop box sits to the right of selImageRadio, and the export button is pushed to the
        // trailing edge.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(warningIconLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(eightBitWarningPane, javax.swing.GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE))
                    .addComponent(expImagesLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(compressionLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(compressionValueLabel)
                        .addGap(18, 18, 18)
                        .addComponent(compressionSlider, javax.swing.GroupLayout.PREFERRED_SIZE, 133, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(resolutionLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(resolutionField, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dpiLabel))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(keyImagesRadio)
                            .addComponent(seriesRadio)
                            .addComponent(allImagesRadio)
                            .addComponent(curImgSSRadio)
                            .addComponent(allImgsSSRadio)
                            .addComponent(curSeSSRadio)
                            .addComponent(curScreenSSRadio)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(selImageRadio)
                                .addGap(18, 18, 18)
                                .addComponent(cropToVisibleCheckBox)))))
                .addGap(14, 14, 14))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(exportButton)
                .addContainerGap())
        );

        // Both radios take the wider of their two preferred widths, so they line up in the column.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {selImageRadio, seriesRadio});

        // Vertically, the options run top to bottom with the crop box on selImageRadio's baseline,
        // followed by compression, resolution and the warning; the gap above the export button is
        // at least 18, prefers 24 and can grow without limit, so extra height keeps the button at
        // the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(expImagesLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(selImageRadio)
                    .addComponent(cropToVisibleCheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(seriesRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keyImagesRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allImagesRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(curImgSSRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allImgsSSRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(curSeSSRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(curScreenSSRadio)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(compressionLabel)
                    .addComponent(compressionValueLabel)
                    .addComponent(compressionSlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(resolutionLabel)
                    .addComponent(dpiLabel)
                    .addComponent(resolutionField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(eightBitWarningPane, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(warningIconLabel))
                .addGap(18, 24, Short.MAX_VALUE)
                .addComponent(exportButton)
                .addContainerGap())
        );

    }

    // File export requested
    void onExport(ActionEvent e) {
        // Despite its name, this holds the DPI typed by the user; -1 marks a rejected value.
        int resPPM;
        try {
            resPPM = Integer.parseInt(resolutionField.getText().trim());
        }
        catch (Exception ex) {
            // Any parse failure, such as an empty or non-numeric field, is treated the same as an
            // out-of-range value.
            resPPM = -1;
        }

        // Only 1 to 2400 is accepted after trimming: " 300 " gives 300, while "0" and "3000" both
        // become -1.
        if (resPPM < 1 || resPPM > 2400) {
            resPPM = -1;
        }

        if (resPPM == -1) {
            // On a rejected DPI, an error dialog is shown and the method returns before any
            // setting is saved or any job is created.
            GUIUtil.showMessageDialog(getContext().getStudy(),
                ServiceLocator.getResources().getString("export.invalidExpResolutionError.msg"),
                ServiceLocator.getResources().getString("err.dlg.generic.title"),
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        float q = ((float)10 - compressionSlider.getValue()) / (float) 10;

        // Writes back the token for the selected radio, using the same strings that initComponents
        // reads; the group always has one option selected once initComponents has run, so one
        // branch always assigns.
        if (seriesRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "SelSeries";
        }
        else if (selImageRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "SelImage";
        }
        else if (keyImagesRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "KeyImages";
        }
        else if (allImagesRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "AllImages";
        }
        else if (curImgSSRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "CurImgSS";
        }
        else if (allImgsSSRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "AllImgsSS";
        }
        else if (curSeSSRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "CurSeSS";
        }
        else if (curScreenSSRadio.isSelected()) {
            imageviewer.settings.UserSettings.getInstance().pngExportSelection = "CurScreenSS";
        }

        // Settings are stored before the job starts, so they persist even if the export later
        // fails or finds nothing to export.
        imageviewer.settings.UserSettings.getInstance().pngExportDpi = resPPM;
        imageviewer.settings.UserSettings.getInstance().pngExportCompression = compressionSlider.getValue();

        ProgressDialog pd = new ProgressDialog(this.getContext(),
                ServiceLocator.getResources().getString("filesExportProgrFrame.title"),
                ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"),
                true, ServiceLocator.getResources().getString("frame.generic.stopCaption"), null);
        // Document modality blocks input to the other windows of the same top-level window while
        // the progress dialog is open.
        pd.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        // This listener ties the job's progress to both the dialog and the export button state.
        ExportProgressListener3 pl = new ExportProgressListener3(this, pd);

        // The job receives the stored selection token rather than the radio states, together with
        // the crop flag and the progress listener.
        FileExporter exportJob = imageviewer.ImageViewer.getInstance().getCommandSet().createPngExport(
                getContext().getStudy(), getContext(),
                getContext().getMode(),
                imageviewer.settings.UserSettings.getInstance().pngExportSelection,
                cropToVisibleCheckBox.isSelected(), pl);

        // The command set may return null; only a created job is attached to the progress dialog.
        if (exportJob != null) {
            pd.setListener(exportJob);
        }
    }

    private javax.swing.JLabel compressionLabel;
    private javax.swing.JLabel compressionValueLabel;
    private javax.swing.JSlider compressionSlider;

    private javax.swing.JTextField resolutionField;
    private javax.swing.JLabel resolutionLabel;
    private javax.swing.JLabel dpiLabel;

    /**
     * Shows the slider's raw value: dragging to 7 sets the label to "7".
     */
    void onQualityChanged(ChangeEvent evt) {
        compressionValueLabel.setText("" + compressionSlider.getValue());
    }

    /**
     * All eight radio handlers ignore their event and do the same thing: re-check crop
     * availability after the selection changes.
     */
    final void onSelImageChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    final void onSeriesChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    final void onKeyImagesChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    final void onAllImagesChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    final void onCurImgSSChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    final void onAllImgsSSChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    final void onCurSeSSChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    final void onCurScreenSSChanged(ActionEvent evt) {
        updateCropEnabled();
    }

    /**
     * Package-private so that EnableExportButtonTask can toggle the button from its own class.
     */
    JButton exportButton;
    private javax.swing.JRadioButton curScreenSSRadio;
    private javax.swing.JRadioButton curImgSSRadio;
    private javax.swing.JRadioButton allImgsSSRadio;
    private javax.swing.JRadioButton curSeSSRadio;
    private javax.swing.JRadioButton allImagesRadio;
    private javax.swing.JRadioButton seriesRadio;
    private javax.swing.JRadioButton selImageRadio;
    private javax.swing.JRadioButton keyImagesRadio;

    private javax.swing.JTextPane eightBitWarningPane;
    private javax.swing.JLabel warningIconLabel;
    private javax.swing.JLabel expImagesLabel;
    private javax.swing.JCheckBox cropToVisibleCheckBox;
    /**
     * All eight radios belong to this group, so at most one of them is selected at a time.
     */
    private javax.swing.ButtonGroup formatButtonGroup;
}
