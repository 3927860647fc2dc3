package imageviewer.dialogs;

import java.awt.Dialog;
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
import javax.swing.Timer;

import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.SeriesDisplayPanel;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.resources.ServiceLocator;

/**
 * A modal dialog window for selecting frame within the selected series.
 */
public class NavigateFrameSelSeriesDialog extends JDialog {
    
    /** Display panel whose selected series is navigated. */
    SeriesDisplayPanel viewer = null;
    
    /**
     * The value is 1-based, matching the spinner, not the 0-based position in the series. Cancel
     * and window close leave it at -1.
     */
    private int selectedFrame = -1; //!< Frame selected by the user (or -1 if not chosen or cancelled)
    
    /** Create a new instance of this class. */
    public NavigateFrameSelSeriesDialog(Frame parent, SeriesDisplayPanel viewer) {
        // Document modality blocks only the owner's window tree. A caller that calls
        // setVisible(true) is blocked until dispose, and can then read getSelectedFrame().
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        
        this.viewer = viewer;
        initComponents();
        // Must follow initComponents, because it replaces the spinner model and writes into labels
        // created there.
        updateSeriesInfo();

        // Centering happens after updateSeriesInfo has packed the final size. Otherwise the dialog
        // would be placed using its placeholder size.
        setLocationRelativeTo(viewer);
        // Enter in the dialog triggers OK, which stores the spinner value.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Refresh information about the current series on the dialog.
     */
    private void updateSeriesInfo() {
        
        boolean seriesFound = false;
        
        // Each link in the panel, image and series chain may be null. Any missing link falls
        // through to the single-frame model below.
        ImageDisplayPanelStd selImgPanel = viewer.getSelectedPanel();
        if (selImgPanel != null) {
            DicomImage selImage = selImgPanel.getImage();
            if (selImage != null) {
                Series series = selImage.getImageStack();
                if (series != null) {
                    // Setup the spinner editor
                    SpinnerNumberModel model = new SpinnerNumberModel();
                    // Converts the 0-based position to the 1-based number shown to the user.
                    // Position 0 shows as frame 1, and position 9 as frame 10.
                    model.setValue(selImage.getPositionInSeries()+1);
                    model.setMinimum(new Integer(1));
                    // Caps the spinner at the image count. For a 25-image series, frames 1 to 25
                    // are valid.
                    model.setMaximum(new Integer(series.getImageCount()));
                    frameSpinner.setModel(model);
                    
                    seriesFound = true;
                    
                    String seInfoText = "Se #"+series.getSeriesNumber()+", "+series.getBodyPart()+" ["+series.getImageCount()+" images]";
                    seriesInfoLabel.setText(seInfoText);
                    
                    try {
                        // Any failure loading or formatting the range text is only printed.
                        // rangeLabel then keeps its "[]" placeholder and the dialog still opens.
                        String rangeTextTemplate = ServiceLocator.getResources().getString("action.navigateToFrameSelSeries.frameNumRange");
                        String rangeText = String.format(rangeTextTemplate, series.getImageCount());
                        rangeLabel.setText(rangeText);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
            }
        }
        
        if (!seriesFound) {
            // With no series, only frame 1 can be chosen, so OK then returns 1. Listeners are
            // attached only after this last setModel call. JSpinner replaces its default editor
            // and text field when the model changes, and listeners on the old field would be lost.
            frameSpinner.setModel(new SpinnerNumberModel(1, 1, 1, 1));
        }
        
        // Add listeners to the spinner editor
        final JFormattedTextField textEditor = ((JSpinner.DefaultEditor)frameSpinner.getEditor()).getTextField();

        // (1) ActionListener
        
        // Listen to Enter presses in the spinner text field.
        textEditor.addActionListener(new NavigatePrimaryActionListener(this));
        
        // (2) Deferred handling of the spinner text field, run once after a short delay.
        FieldFocusListener spinEdListener = new FieldFocusListener(this, textEditor);
        
        // Fires once, 100 ms after setup, on the event dispatch thread. Listeners are added on
        // every call of this method, so calling it again stacks duplicates.
        Timer tim = new Timer(100, spinEdListener);
        tim.setRepeats(false);
        tim.start();
        
        // Refresh the window
        pack();
        // Pack first, because the label texts above change the preferred size.
        revalidate();
        repaint();
    }
    
    /**
     * Returns the frame selected by the user or -1 if the user did not make
     * a valid selection. After the dialog is closed, the caller can check
     * the returned value.
     */
    public int getSelectedFrame() {
        // Returns -1 until OK is pressed. After OK it returns a number of at least 1.
        return selectedFrame;
    } // end of getSelectedFrame()

    // Initialize fields
    
    private void initComponents() {
        
        // Create dialog components
        
        contentPanel = new JPanel();
        seriesDescrLabel = new JLabel();
        seriesInfoLabel = new JLabel();
        scrollToFrameLabel = new JLabel();
        frameSpinner = new JSpinner();
        okButton = new JButton();
        cancelButton = new JButton();
        rangeLabel = new JLabel();
        
        // Window behavior
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        // Set text captions
        
        setTitle(ServiceLocator.getResources().getString("action.navigateToFrameSelSeries.frameTitle"));
        seriesDescrLabel.setText(ServiceLocator.getResources().getString("action.navigateToFrameSelSeries.seriesDescr"));
        // Placeholder only; updateSeriesInfo overwrites it when a series is found.
        seriesInfoLabel.setText("-");
        scrollToFrameLabel.setText(ServiceLocator.getResources().getString("action.navigateToFrameSelSeries.scrollToFrame"));
        scrollToFrameLabel.setToolTipText("");
        // Temporary model with no maximum. The constructor replaces it in updateSeriesInfo.
        frameSpinner.setModel(new SpinnerNumberModel(1, 1, null, 1));
        okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        // Closing via the window's close button bypasses onOk, so selectedFrame stays -1.
        okButton.addActionListener(new NavigateSecondaryActionListener(this)); // ActionForwarder
        cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(new NavigateDismissListener(this)); // ActionForwarder
        // Placeholder kept if the range text cannot be built.
        rangeLabel.setText("[]");
        
        // Place components on the window layout
        
        GroupLayout panelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(panelLayout);
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelLayout.createSequentialGroup()
                        .addComponent(seriesDescrLabel)
                        .addGap(18, 18, 18)
                        .addComponent(seriesInfoLabel,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(panelLayout.createSequentialGroup()
                        .addComponent(scrollToFrameLabel)
                        .addGap(18, 18, 18)
                        .addComponent(frameSpinner, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rangeLabel)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(seriesDescrLabel)
                    .addComponent(seriesInfoLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(scrollToFrameLabel)
                    .addComponent(frameSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(rangeLabel))
                .addGap(18, 18, 18)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        // The content panel goes into the centre of the dialog's content pane.
        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        // This first pack sizes the dialog with placeholder texts; updateSeriesInfo packs again.
        pack();
        
    } // end of initComponents()

    /** Processes the Cancel button click. Just closes the dialog without considering the settings.  */ 
    final void onCancel(ActionEvent event) { // Cancel
        // Simply close the dialog
        dispose();
    } // end of onCancel()

    /** Processes the OK button click: stores the chosen frame number and closes the dialog. */
    final void onOk(ActionEvent event) {
        
        // Get the spinner value as integer
        SpinnerNumberModel model = (SpinnerNumberModel)frameSpinner.getModel();
        // The model bounds keep the value between 1 and the image count, so no further range check
        // is made.
        selectedFrame = model.getNumber().intValue();
        
        // Simply close the dialog
        dispose();
    } // end of onOk()

    // Variables declaration - do not modify
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel rangeLabel;
    private javax.swing.JSpinner frameSpinner;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel scrollToFrameLabel;
    private javax.swing.JLabel seriesDescrLabel;
    private javax.swing.JLabel seriesInfoLabel;
    // End of variables declaration
}
