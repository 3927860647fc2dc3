/*
 * Builds the settings panel for image export: scope radio buttons, a lossless or lossy choice with
 * a compression slider, a DPI field, a crop box and an export button, all preset from
 * UserSettings. Swing events reach the panel through small listener classes, each calling one
 * package-private handler here; scope handlers only refresh whether cropping is allowed. Every
 * widget field stays null until markInitialized calls initComponents, so no handler may run before
 * that. The export button validates the DPI, writes the choices back to UserSettings and asks the
 * command set for a job whose progress goes through ExportProgressListener to a ProgressDialog.
 */
package imageviewer.export;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.utility.GUIUtil;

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
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import elrono.resources.ServiceLocator;

/**
 * Relies on ExportPanelBase for the viewer field and getContext(), which supply the view commands,
 * the study, the mode and the parent for dialogs.
 */
public class ExportPanel extends ExportPanelBase {

    private JRadioButton allImagesRadio;
    private JRadioButton allImgsSSRadio;
    /**
     * Groups losslessRadio and lossyRadio; initComponents selects one of them, so exactly one
     * compression type is chosen.
     */
    private ButtonGroup formatGroup;
    private JLabel compressionTypeLabel;
    private JLabel compressionLabel;
    private JSlider compressionSlider;
    private JLabel compressionValueLabel;
    private JCheckBox cropCheckBox;
    private JRadioButton curImageRadio;
    private JRadioButton curImgSSRadio;
    private JRadioButton curScreenRadio;
    private JRadioButton curSeSSRadio;
    private JRadioButton curSeriesRadio;
    private JLabel dpiLabel;
    private JTextPane warningPane;
    private JLabel expImagesLabel;
    /**
     * Groups the eight scope radios; initComponents selects exactly one, so the saving chain in
     * startExport finds a selected button.
     */
    private ButtonGroup scopeGroup;
    /**
     * Package-private, unlike the other widgets, because ExportButtonEnabler sets its enabled
     * state directly.
     */
    JButton asJ2KButton;
    private JRadioButton keyImagesRadio;
    private JRadioButton losslessRadio;
    private JRadioButton lossyRadio;
    private JLabel resolutionLabel;
    private JTextField resolutionField;
    private JLabel warningIconLabel;

    public ExportPanel(ImageViewer viewer, ExportDialog2 settingsDialog) {
        super(viewer, settingsDialog);
    }

    @Override
    public void markInitialized() {
        initComponents();
        // Needed here because the restored scope is set with setSelected, which fires no
        // ActionEvent, so no scope listener has updated the crop box yet.
        updateCropEnabled();
        super.markInitialized();
    }

    /**
     * Called by the progress listener; the change is wrapped in ExportButtonEnabler and handed to
     * GUIUtil.runOnEventThread instead of touching asJ2KButton here.
     */
    void setExportButtonEnabled(boolean enabled) {
        GUIUtil.runOnEventThread(new ExportButtonEnabler(this, enabled), false);
    }

    /**
     * Crop is offered only for the current image or current series scope. Unticking it when
     * disabled stops startExport from passing a stale flag: tick crop on the current image, switch
     * to key images, and the flag becomes false.
     */
    private void updateCropEnabled() {
        cropCheckBox.setEnabled(curImageRadio.isSelected() || curSeriesRadio.isSelected());
        if (!cropCheckBox.isEnabled()) {
            cropCheckBox.setSelected(false);
        }
    }

    /**
     * Creates every widget first, so preset code can reach buttons that are configured later, as
     * the lossy branch does when it selects losslessRadio and greys the compression widgets before
     * their own setup.
     */
    private void initComponents() {
        scopeGroup = new ButtonGroup();
        formatGroup = new ButtonGroup();
        curImgSSRadio = new JRadioButton();
        lossyRadio = new JRadioButton();
        allImgsSSRadio = new JRadioButton();
        compressionLabel = new JLabel();
        compressionValueLabel = new JLabel();
        allImagesRadio = new JRadioButton();
        compressionSlider = new JSlider();
        warningPane = new JTextPane();
        warningIconLabel = new JLabel();
        curSeSSRadio = new JRadioButton();
        compressionTypeLabel = new JLabel();
        curScreenRadio = new JRadioButton();
        losslessRadio = new JRadioButton();
        expImagesLabel = new JLabel();
        curSeriesRadio = new JRadioButton();
        curImageRadio = new JRadioButton();
        resolutionLabel = new JLabel();
        resolutionField = new JTextField();
        dpiLabel = new JLabel();
        keyImagesRadio = new JRadioButton();
        asJ2KButton = new JButton();
        cropCheckBox = new JCheckBox();

        scopeGroup.add(curImgSSRadio);
        curImgSSRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curImgSSCaption"));
        curImgSSRadio.setMargin(new Insets(0, 2, 0, 2));
        curImgSSRadio.addActionListener(new CurImgSSSelectListener(this));

        formatGroup.add(lossyRadio);
        lossyRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.lossyCaption"));
        lossyRadio.setMargin(new Insets(0, 2, 0, 2));
        // Any saved type other than "Lossy", compared ignoring case, selects lossless and greys
        // the compression label, value and slider, the same state onLosslessSelected produces.
        if (UserSettings.getInstance().j2kExportCompType.equalsIgnoreCase("Lossy")) {
            lossyRadio.setSelected(true);
        } else {
            // Selected before it joins formatGroup further down; ButtonGroup.add keeps a selected
            // button selected when the group has no selection yet, which holds because lossyRadio
            // is not selected in this branch.
            losslessRadio.setSelected(true);
            compressionLabel.setEnabled(false);
            compressionValueLabel.setEnabled(false);
            compressionSlider.setEnabled(false);
        }
        lossyRadio.addActionListener(new LossySelectListener(this));

        scopeGroup.add(allImgsSSRadio);
        allImgsSSRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.allImgsSSCaption"));
        allImgsSSRadio.setMargin(new Insets(0, 2, 0, 2));
        // Disabled when warnIfMprView returns true for the current study; the restore chain below
        // also refuses this saved choice in that case.
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false)) {
            allImgsSSRadio.setEnabled(false);
        }
        allImgsSSRadio.addActionListener(new AllImgsSSSelectListener(this));

        compressionLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.compressionLabel"));

        // Set directly from the saved value, because the slider's change listener is attached only
        // after its value is set and so does not fire during setup.
        compressionValueLabel.setText("" + UserSettings.getInstance().j2kExportCompression);

        scopeGroup.add(allImagesRadio);
        allImagesRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.allImagesCaption"));
        allImagesRadio.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false)) {
            allImagesRadio.setEnabled(false);
        }
        allImagesRadio.addActionListener(new AllImagesSelectListener(this));

        // The minimum stays at JSlider's default of 0, giving a range of 0 to 10 with a major tick
        // every 5; setMaximum runs before setValue so the saved value is checked against the final
        // range.
        compressionSlider.setMajorTickSpacing(5);
        compressionSlider.setMaximum(10);
        compressionSlider.setMinorTickSpacing(1);
        compressionSlider.setValue(UserSettings.getInstance().j2kExportCompression);
        compressionSlider.addChangeListener(new CompressionSliderListener(this));

        // Label background and no border make the warning text pane look like a plain label beside
        // the warning icon.
        warningPane.setBackground(UIManager.getDefaults().getColor("Label.background"));
        warningPane.setBorder(null);
        warningPane.setText(ViewerSession.getInstance().viewerConfig.getString("export.eightBitWarningLabel"));

        warningIconLabel.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/Warning.png")));

        scopeGroup.add(curSeSSRadio);
        curSeSSRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curSeSSCaption"));
        curSeSSRadio.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false)) {
            curSeSSRadio.setEnabled(false);
        }
        curSeSSRadio.addActionListener(new CurSeSSSelectListener(this));

        // The bold font is derived from the current style, so any existing style bits are kept;
        // the same pattern is used for the other section labels.
        compressionTypeLabel.setFont(compressionTypeLabel.getFont().deriveFont(compressionTypeLabel.getFont().getStyle() | Font.BOLD));
        compressionTypeLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.compressionTypeLabel"));

        scopeGroup.add(curScreenRadio);
        curScreenRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curScreenSSCaption"));
        curScreenRadio.setMargin(new Insets(0, 2, 0, 2));
        // When restricted, only the current image and its screenshot stay available
        final boolean restricted = viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false);
        if (restricted) {
            curScreenRadio.setEnabled(false);
        }

        // The first matching branch wins and names compare ignoring case. When restricted, only
        // "CurImgSS" is honoured: a saved "KeyImages" falls through to the else and selects the
        // current image. "SelImage", which startExport stores for the current image, has no branch
        // and also ends in the else. Exactly one radio is selected here, so ButtonGroup.add keeps
        // it selected when the later buttons join scopeGroup.
        if (UserSettings.getInstance().j2kExportSelection.equalsIgnoreCase("SelSeries") && !restricted) {
            curSeriesRadio.setSelected(true);
        } else if (UserSettings.getInstance().j2kExportSelection.equalsIgnoreCase("KeyImages") && !restricted) {
            keyImagesRadio.setSelected(true);
        } else if (UserSettings.getInstance().j2kExportSelection.equalsIgnoreCase("AllImages") && !restricted) {
            allImagesRadio.setSelected(true);
        } else if (UserSettings.getInstance().j2kExportSelection.equalsIgnoreCase("CurImgSS")) {
            curImgSSRadio.setSelected(true);
        } else if (UserSettings.getInstance().j2kExportSelection.equalsIgnoreCase("AllImgsSS") && !restricted) {
            allImgsSSRadio.setSelected(true);
        } else if (UserSettings.getInstance().j2kExportSelection.equalsIgnoreCase("CurSeSS") && !restricted) {
            curSeSSRadio.setSelected(true);
        } else if (UserSettings.getInstance().j2kExportSelection.equalsIgnoreCase("CurScreenSS") && !restricted) {
            curScreenRadio.setSelected(true);
        } else {
            curImageRadio.setSelected(true);
        }

        curScreenRadio.addActionListener(new CurScreenSelectListener(this));

        formatGroup.add(losslessRadio);
        losslessRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.losslessCaption"));
        losslessRadio.setMargin(new Insets(0, 2, 0, 2));
        losslessRadio.addActionListener(new LosslessSelectListener(this));

        expImagesLabel.setFont(expImagesLabel.getFont().deriveFont(expImagesLabel.getFont().getStyle() | Font.BOLD));
        expImagesLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.expImagesLabel"));

        scopeGroup.add(curSeriesRadio);
        curSeriesRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curSeriesCaption"));
        curSeriesRadio.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false)) {
            curSeriesRadio.setEnabled(false);
        }
        curSeriesRadio.addActionListener(new SeriesSelectListener(this));

        scopeGroup.add(curImageRadio);
        curImageRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.curImageCaption"));
        curImageRadio.setMargin(new Insets(0, 2, 0, 2));
        curImageRadio.addActionListener(new CurImageSelectListener(this));

        resolutionLabel.setFont(resolutionLabel.getFont().deriveFont(resolutionLabel.getFont().getStyle() | Font.BOLD));
        resolutionLabel.setText(ViewerSession.getInstance().viewerConfig.getString("export.resolutionLabel"));

        // Shown as text only; it is parsed and range-checked when the export starts.
        resolutionField.setText("" + UserSettings.getInstance().j2kExportDpi);

        dpiLabel.setText("DPI");

        scopeGroup.add(keyImagesRadio);
        keyImagesRadio.setText(ViewerSession.getInstance().viewerConfig.getString("export.keyImagesCaption"));
        keyImagesRadio.setMargin(new Insets(0, 2, 0, 2));
        if (viewer.getViewCommands().warnIfMprView(getContext().getStudy(), false)) {
            keyImagesRadio.setEnabled(false);
        }
        keyImagesRadio.addActionListener(new KeyImagesSelectListener(this));

        // These two captions come from ServiceLocator resources, while the other captions come
        // from viewerConfig.
        asJ2KButton.setText(ServiceLocator.getResources().getString("export.asJ2K"));
        asJ2KButton.addActionListener(new ExportActionListener(this));

        cropCheckBox.setText(ServiceLocator.getResources().getString("export.cropToVisibleCaption"));

        // Horizontally: a leading column of section labels, the resolution row with the field at
        // preferred width 51, the warning row whose pane prefers 560 and may stretch, a block of
        // radios indented by 10, a compression row indented a further 21, and the export button
        // pushed right by a gap that grows from 0. In GroupLayout, -1 is DEFAULT_SIZE and -2 is
        // PREFERRED_SIZE.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(expImagesLabel).addComponent(compressionTypeLabel).addGroup(layout.createSequentialGroup().addComponent(resolutionLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(resolutionField, -2, 51, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dpiLabel)).addGroup(layout.createSequentialGroup().addComponent(warningIconLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(warningPane, -1, 560, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGap(10, 10, 10).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(curImageRadio).addGap(18, 18, 18).addComponent(cropCheckBox)).addComponent(keyImagesRadio).addComponent(curSeriesRadio).addComponent(allImagesRadio).addComponent(curImgSSRadio).addComponent(allImgsSSRadio).addComponent(curSeSSRadio).addComponent(curScreenRadio).addComponent(losslessRadio).addGroup(layout.createSequentialGroup().addGap(21, 21, 21).addComponent(compressionLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(compressionValueLabel).addGap(18, 18, 18).addComponent(compressionSlider, -2, 133, -2)).addComponent(lossyRadio))).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(asJ2KButton))).addContainerGap()));
        // Axis 0 is SwingConstants.HORIZONTAL, so curImageRadio and curSeriesRadio are given the
        // same width.
        layout.linkSize(0, new Component[]{curImageRadio, curSeriesRadio});
        // The vertical sequence sets the on-screen order: current image sharing a baseline with
        // the crop box, then series, key images and the other scopes, the format block,
        // compression row, resolution row, and a warning pane fixed at 70 high. The gap of 18 up
        // to Short.MAX_VALUE before the button takes up any extra height, keeping the button at
        // the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(expImagesLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(curImageRadio).addComponent(cropCheckBox)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(curSeriesRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(keyImagesRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(allImagesRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(curImgSSRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(allImgsSSRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(curSeSSRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(curScreenRadio).addGap(18, 18, 18).addComponent(compressionTypeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(losslessRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lossyRadio).addGap(6, 6, 6).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(compressionLabel).addComponent(compressionValueLabel).addComponent(compressionSlider, -2, -1, -2)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(resolutionLabel).addComponent(dpiLabel).addComponent(resolutionField, -2, -1, -2)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(warningIconLabel).addComponent(warningPane, -2, 70, -2)).addGap(18, 18, Short.MAX_VALUE).addComponent(asJ2KButton).addContainerGap()));
    }

    /**
     * Both format handlers read lossyRadio; with one selection in formatGroup, picking lossy
     * enables the three compression widgets and picking lossless disables them.
     */
    void onLossySelected(ActionEvent event) {
        compressionLabel.setEnabled(lossyRadio.isSelected());
        compressionValueLabel.setEnabled(lossyRadio.isSelected());
        compressionSlider.setEnabled(lossyRadio.isSelected());
    }

    /**
     * Runs on every slider change, including while dragging, so the label shows the value that
     * startExport will store.
     */
    void onCompressionSliderChanged(ChangeEvent event) {
        compressionValueLabel.setText("" + compressionSlider.getValue());
    }

    /**
     * Identical to onLossySelected; change both together to keep the two radios consistent.
     */
    final void onLosslessSelected(ActionEvent event) {
        compressionLabel.setEnabled(lossyRadio.isSelected());
        compressionValueLabel.setEnabled(lossyRadio.isSelected());
        compressionSlider.setEnabled(lossyRadio.isSelected());
    }

    final void startExport(ActionEvent event) {
        final int defaultDpi = 300;
        int expDpi;
        try {
            // Any parse failure, such as empty text or "300dpi", ends in the catch; trim lets "
            // 600 " parse as 600.
            expDpi = Integer.parseInt(resolutionField.getText().trim());
        } catch (Exception e) {
            expDpi = -1;
        }

        // Accepts 1 to 2400 inclusive; for example 0 or 2401 become -1 and lead to the error
        // dialog.
        if (expDpi < 1 || expDpi > 2400) {
            expDpi = -1;
        }

        if (expDpi == -1) {
            GUIUtil.showMessageDialog(getContext(), ServiceLocator.getResources().getString("export.invalidExpResolutionError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            // Returns before any setting is written, so an invalid DPI leaves the stored choices
            // unchanged and starts no job.
            return;
        }

        float quality = (float) (10 - compressionSlider.getValue()) / 10.0f;
        // Maps the selected scope back to the strings the restore chain reads, except the current
        // image, which is stored as "SelImage" and later restored through the fallback.
        if (curSeriesRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "SelSeries";
        } else if (curImageRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "SelImage";
        } else if (keyImagesRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "KeyImages";
        } else if (allImagesRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "AllImages";
        } else if (curImgSSRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "CurImgSS";
        } else if (allImgsSSRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "AllImgsSS";
        } else if (curSeSSRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "CurSeSS";
        } else if (curScreenRadio.isSelected()) {
            UserSettings.getInstance().j2kExportSelection = "CurScreenSS";
        }
        if (losslessRadio.isSelected()) {
            UserSettings.getInstance().j2kExportCompType = "Lossless";
        } else if (lossyRadio.isSelected()) {
            UserSettings.getInstance().j2kExportCompType = "Lossy";
        }
        // DPI and slider position are stored even for lossless export, so the slider keeps its
        // position next time.
        UserSettings.getInstance().j2kExportDpi = expDpi;
        UserSettings.getInstance().j2kExportCompression = compressionSlider.getValue();

        final ProgressDialog progressDialog = new ProgressDialog(getContext(), ServiceLocator.getResources().getString("filesExportProgrFrame.title"), ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"), true, ServiceLocator.getResources().getString("frame.generic.stopCaption"), null);
        // DOCUMENT_MODAL blocks input to the other windows of the same document hierarchy while
        // the dialog is showing.
        progressDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        ExportProgressListener progressListener = new ExportProgressListener(this, progressDialog);
        // The job receives the selection string just saved and the crop flag; the settings stay
        // saved even if no job is returned.
        FileExporter job = ImageViewer.getInstance().getCommandSet().createJ2kExport(getContext().getStudy(), getContext(), getContext().getMode(), UserSettings.getInstance().j2kExportSelection, cropCheckBox.isSelected(), progressListener);
        if (job != null) {
            // Registers the job with the dialog only when one was created; progress itself flows
            // through progressListener.
            progressDialog.setListener(job);
        }
    }

    /**
     * Each scope handler only refreshes the crop box; the chosen scope is read from the radios
     * when the export starts.
     */
    final void onCurSeriesSelected(ActionEvent event) {
        updateCropEnabled();
    }

    final void onCurImageSelected(ActionEvent event) {
        updateCropEnabled();
    }

    final void onKeyImagesSelected(ActionEvent event) {
        updateCropEnabled();
    }

    final void onAllImagesSelected(ActionEvent event) {
        updateCropEnabled();
    }

    final void onCurImgSSSelected(ActionEvent event) {
        updateCropEnabled();
    }

    final void onAllImgsSSSelected(ActionEvent event) {
        updateCropEnabled();
    }

    final void onCurSeSSSelected(ActionEvent event) {
        updateCropEnabled();
    }

    final void onCurScreenSelected(ActionEvent event) {
        updateCropEnabled();
    }
}
