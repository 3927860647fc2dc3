/*
 * Shows a modal dialog where the user picks how many slices a slab spans, based on the series of
 * the viewer's current image. The constructor builds the widgets, then sets the spinner range, the
 * series text and the thickness label from that series, and centers the dialog on the viewer. Each
 * spinner change goes through SpinnerChangeListener to updateThicknessLabel, which recomputes a
 * millimetre figure from the geometry of the series' first two images. OK, Enter or Cancel stores
 * the choice in selectedSlices and disposes the dialog; the caller then reads it through
 * getSelectedSlices.
 */
package imageviewer.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

import imageviewer.display.ImageDisplayPanelStd;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.resources.ServiceLocator;
import elrono.util.NumberFormatter;

/**
 * Dialog for Set Slab Parameters from Navigate menu.
 */
public class SlabParametersDialog extends JDialog {

    /**
     * Viewer whose current image supplies the series. It is package-private because
     * FocusSelectTimerListener recenters the dialog on it. It may be null: each use either
     * null-checks it or passes it to setLocationRelativeTo, where null centers the dialog on the
     * screen.
     */
    ImageDisplayPanelStd viewer;
    /**
     * Result for the caller. It stays -1 until OK stores the spinner value, and Cancel sets it
     * back to -1. Closing the window by its frame leaves it unchanged.
     */
    private int selectedSlices = -1;

    public SlabParametersDialog(Frame parent, ImageDisplayPanelStd viewer) {
        // Document-modal, so the dialog blocks input to its parent's window hierarchy, and
        // setVisible(true) returns only once the dialog is disposed.
        super(parent, ModalityType.DOCUMENT_MODAL);
        this.viewer = viewer;
        // initComponents must run first, because setupSpinner writes to slabSpinner and
        // seriesInfoLabel, and initComponents is what creates them.
        this.initComponents();
        this.setupSpinner();
        // Center relative to viewer window
        this.setLocationRelativeTo(this.viewer);
        // Make pressing Enter trigger the OK button
        this.getRootPane().setDefaultButton(this.okButton);
    }

    /**
     * Replaces the generated spinner model with one bounded by the current series' image count,
     * fills the series and thickness labels, and falls back to a fixed 1..1 model when the viewer,
     * image or series is missing. setupOk records whether the full path ran.
     */
    private void setupSpinner() {
        boolean setupOk = false;

        if (viewer != null) {
            DicomImage currentImage = viewer.getImage();
            if (currentImage != null) {
                Series currentStack = currentImage.getImageStack();
                if (currentStack != null) {
                    // imageCount serves both as the spinner maximum and as the count shown in the
                    // series label.
                    int imageCount = currentStack.getImageCount();
                    int maxSlices = imageCount;

                    SpinnerNumberModel spinnerModel = new SpinnerNumberModel();
                    
                    // Prefill with the viewer's currently selected slice count
                    spinnerModel.setValue(viewer.getSlabSliceCount());
                    spinnerModel.setMinimum(new Integer(1));
                    spinnerModel.setMaximum(new Integer(maxSlices));
                    // A step of 2 moves the count by two per arrow click, e.g. 3 → 5 → 7, so an
                    // odd starting count stays odd.
                    spinnerModel.setStepSize(2);
                    
                    // The change listener from initComponents is registered on the spinner rather
                    // than on the model, so it keeps firing after this swap. Setting a model also
                    // makes the spinner build a new editor, which is why the text field is hooked
                    // only further down.
                    this.slabSpinner.setModel(spinnerModel);
                    setupOk = true;

                    // Populate series label: "Se #x, BODYPART [n images]"
                    String seriesNumber = currentStack.getSeriesNumber();
                    String bodyPart = currentStack.getBodyPart();
                    // Example: series number 3, body part CHEST and 120 images give "Se #3, CHEST
                    // [120 images]". A null value is concatenated as the text null.
                    String seriesInfo = "Se #" + seriesNumber + ", " + bodyPart + " [" + imageCount + " images]";
                    this.seriesInfoLabel.setText(seriesInfo);

                    // Update thickness mm label for the current slice count
                    updateThicknessLabel();
                }
            }
        }

        // With no series, the fallback model pins the value at 1. The thickness label keeps its
        // resource text, because updateThicknessLabel is not called on this path.
        if (!setupOk) {
            // Default minimal spinner setup
            this.slabSpinner.setModel(new SpinnerNumberModel(1, 1, 1, 2));
        }

        // Hook spinner format field: Enter -> OK, focus -> select all
        JFormattedTextField tf = ((JSpinner.DefaultEditor) this.slabSpinner.getEditor()).getTextField();
        tf.addActionListener(new SpinnerFieldActionListener(this));
        FocusSelectTimerListener focusSelectListener = new FocusSelectTimerListener(this, tf);
        // A single-shot 100 ms Swing Timer runs its action on the event thread no sooner than 100
        // ms after start. That gives the dialog time to be shown before the field takes focus.
        Timer selTimer = new Timer(100, focusSelectListener);
        selTimer.setRepeats(false);
        selTimer.start();

        // Repacks so the dialog resizes to fit the series text set above.
        pack();
        this.revalidate();
        this.repaint();
    }

    /**
     * Estimates the slab's extent in millimetres from the first two images of the series. It
     * returns 0.0 when the viewer, image, series, either of those images or any metadata value is
     * unavailable, and when the series has fewer than two images.
     */
    private double computeThickness(int slicesCount) {
        if (viewer == null) {
            return 0.0;
        }
        
        DicomImage currentImage = viewer.getImage();
        if (currentImage == null) {
            return 0.0;
        }
        
        Series currentStack = currentImage.getImageStack();
        // Two images are needed because the distance comes from the offset between their origins.
        if (currentStack == null || currentStack.getImageCount() < 2) {
            return 0.0;
        }
        
        // Get first and second images of the series
        DicomImage firstImage = currentStack.getImage(0);
        DicomImage secondImage = currentStack.getImage(1);
        if (firstImage == null || secondImage == null) {
            return 0.0;
        }
        
        // Collect metadata of the first image
        double pixelSpacingX = firstImage.getPixelSpacingX();
        double pixelSpacingY = firstImage.getPixelSpacingY();
        double sliceThickness = firstImage.getSliceThickness();
        double dirX = firstImage.getDirectionX();
        double dirY = firstImage.getDirectionY();
        double dirZ = firstImage.getDirectionZ();
        
        // Check if we have valid metadata - if any is Double.MAX_VALUE, we can't calculate
        if (pixelSpacingX == Double.MAX_VALUE || pixelSpacingY == Double.MAX_VALUE ||
            sliceThickness == Double.MAX_VALUE || dirX == Double.MAX_VALUE ||
            dirY == Double.MAX_VALUE || dirZ == Double.MAX_VALUE) {
            return 0.0;
        }
        
        // Normal = (pixelSpacingX, pixelSpacingY, sliceThickness) x (dirX, dirY, dirZ)
        // N = (s2 * d3 - s3 * d2, -(s1 * d3 - s3 * d1), s1 * d2 - s2 * d1)
        double largeNormalDirectionX = pixelSpacingY * dirZ - sliceThickness * dirY;
        double largeNormalDirectionY = -(pixelSpacingX * dirZ - sliceThickness * dirX);
        double largeNormalDirectionZ = pixelSpacingX * dirY - pixelSpacingY * dirX;

        // Origins
        double firstOriginX = firstImage.getOriginX();
        double firstOriginY = firstImage.getOriginY();
        double firstOriginZ = firstImage.getOriginZ();
        double secondOriginX = secondImage.getOriginX();
        double secondOriginY = secondImage.getOriginY();
        double secondOriginZ = secondImage.getOriginZ();
        
        // Calculate dot product: (origin2 - origin1) dot normal
        double dx = secondOriginX - firstOriginX;
        double dy = secondOriginY - firstOriginY;
        double dz = secondOriginZ - firstOriginZ;
        // Example: spacings 0.5 and 0.5, thickness 1 and direction (0, 0, 1) give the vector (0.5,
        // -0.5, 0). An origin offset of (2, 0, 0) then gives a dot product of 1.0.
        double dot = dx * largeNormalDirectionX + dy * largeNormalDirectionY + dz * largeNormalDirectionZ;
        // Taking the absolute value makes the result the same whichever side of the first image
        // the second one lies on.
        double width = Math.abs(dot);
        
        // Multiplies by slicesCount - 1, the number of gaps between slice positions, so one slice
        // gives 0.0. Example: width 1.0 with 5 slices gives 4.0.
        return width * (slicesCount - 1);
    }

    /**
     * Returns the selected number of slices, or -1 if cancelled.
     */
    public int getSelectedSlices() {
        // This value is meaningful once the modal dialog has been disposed; until OK is pressed it
        // holds -1.
        return selectedSlices;
    }

    /**
     * Generated layout. It creates the labels, spinner and buttons, wires each to a small listener
     * class that calls back into this dialog, and stacks the series, slices, thickness and button
     * rows in a GroupLayout.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        contentPanel = new JPanel();
        seriesLabel = new JLabel();
        seriesInfoLabel = new JLabel();
        slicesLabel = new JLabel();
        slabSpinner = new JSpinner();
        okButton = new JButton();
        cancelButton = new JButton();
        thicknessLabel = new JLabel();
        thicknessMmLabel = new JLabel();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Title and captions come from the shared resource bundle through ServiceLocator, keyed by
        // these strings.
        setTitle(ServiceLocator.getResources().getString("action.navigateSetSlabParameters.frameTitle")); // NOI18N

        seriesLabel.setText(ServiceLocator.getResources().getString("action.navigateSetSlabParameters.seriesDescr")); // NOI18N

        // Placeholder shown until setupSpinner writes the series description.
        seriesInfoLabel.setText("-");

        slicesLabel.setText(ServiceLocator.getResources().getString("action.navigateSetSlabParameters.slabThicknessSlices")); // NOI18N

        // Generated model: value 1, minimum 1, no maximum, step 2. setupSpinner replaces it on
        // both of its paths.
        slabSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(2)));
        slabSpinner.addChangeListener(new SpinnerChangeListener(this));

        okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption")); // NOI18N
        okButton.addActionListener(new OkButtonListener2(this));

        cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption")); // NOI18N
        cancelButton.addActionListener(new CancelButtonListener(this));

        thicknessLabel.setText(ServiceLocator.getResources().getString("action.navigateSetSlabParameters.slabThicknessMm")); // NOI18N

        // Initial text, which updateThicknessLabel overwrites with the computed value followed by
        // mm.
        thicknessMmLabel.setText(ServiceLocator.getResources().getString("action.setSlabParameters.slabThicknessMm")); // NOI18N
        thicknessMmLabel.setToolTipText(""); // NOI18N

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(seriesLabel)
                        .addGap(18, 18, 18)
                        .addComponent(seriesInfoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(slicesLabel)
                                .addGap(18, 18, 18)
                                .addComponent(slabSpinner, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(thicknessLabel)
                                .addGap(18, 18, 18)
                                .addComponent(thicknessMmLabel)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        

        // Gives both row labels the same width, so the spinner and the thickness value start at
        // the same horizontal position.
        contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {thicknessLabel, slicesLabel});

        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(seriesLabel)
                    .addComponent(seriesInfoLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(slicesLabel)
                    .addComponent(slabSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(thicknessLabel)
                    .addComponent(thicknessMmLabel))
                .addGap(18, 18, Short.MAX_VALUE)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Sizes the dialog to the layout's preferred size; setupSpinner changes the texts
        // afterwards and packs again.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    void onCancel(ActionEvent evt) {
        // Set explicitly so a cancel after any earlier value still reports -1.
        selectedSlices = -1;
        dispose();
    }

    final void onOk(ActionEvent evt) {
        // The cast holds because setupSpinner installs a SpinnerNumberModel on both paths.
        // getNumber returns the model's current value, e.g. 5 after two clicks up from 1.
        SpinnerNumberModel model = (SpinnerNumberModel) this.slabSpinner.getModel();
        selectedSlices = model.getNumber().intValue();
        dispose();
    }

    // Called whenever spinner value changes: recompute mm label
    void onSpinnerChanged(ChangeEvent evt) {
        // Called through SpinnerChangeListener for each model change, both arrow clicks and
        // committed typed values.
        this.updateThicknessLabel();
    }

    // Centralized thickness update
    private void updateThicknessLabel() {
        // Passes the spinner's current count to computeThickness, formats the result with
        // NumberFormatter, and appends mm. Missing geometry shows as a formatted 0.0.
        SpinnerNumberModel model = (SpinnerNumberModel) this.slabSpinner.getModel();
        int value = model.getNumber().intValue();
        double thickness = computeThickness(value);
        String formatted = NumberFormatter.format(thickness, 1);
        this.thicknessMmLabel.setText(formatted + " mm");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JPanel contentPanel;
    private JButton okButton;
    private JLabel seriesLabel;
    private JLabel seriesInfoLabel;
    private JLabel thicknessLabel;
    private JLabel thicknessMmLabel;
    private JLabel slicesLabel;
    /**
     * Read by setupSpinner, updateThicknessLabel and onOk. After construction its model is a
     * SpinnerNumberModel, installed by setupSpinner.
     */
    private JSpinner slabSpinner;
    // End of variables declaration//GEN-END:variables
}
