/*
 * Edits a purge policy held in a ViewerOptions object: either never purge, or purge by a filter of
 * six tristate study-status conditions. The constructor builds the components, copies the stored
 * policy and filter states into the radios and checkboxes, and makes OK the default button. The
 * radio handlers only enable or disable the condition boxes; nothing is written back until onOk,
 * which stores result 0, calls saveCriteria and disposes. onCancel and closing the window leave
 * the options object untouched and the result at 1, which a caller reads through getResult once
 * the dialog is gone. Which checkboxes are visible depends on the server's default protocol.
 */
package imageviewer.dialogs;

import com.jidesoft.swing.TristateCheckBox;

import imageviewer.ImageViewer;
import imageviewer.hanging.ViewerOptions;
import imageviewer.settings.ServerSettings;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import elrono.resources.ServiceLocator;

public class PurgeCriteriaDialog extends JDialog {

    /** The owning ImageViewer object */
    private ImageViewer viewer = null;

    /** Dialog box result: 0 = OK, 1 = cancel */
    private int result = 1;

    /**
     * Options object edited in place: loadCriteria reads from it and saveCriteria writes to it, so
     * the caller's object changes only when OK is pressed.
     */
    private ViewerOptions criteria = null;
    
    /** Creates new form PurgeCriteriaDialog */
    public PurgeCriteriaDialog(ImageViewer pViewer, ViewerOptions pCriteria, Dialog pParent, boolean pModal)       {

        // With pModal true, setVisible blocks until onOk, onCancel or a window close disposes the
        // dialog.
        super(pParent, pModal);

        viewer = pViewer;
        criteria = pCriteria;

        // initComponents must run first, because loadCriteria and the lines after it use the
        // components it creates.
        initComponents();
        // Replaces the default states set in initComponents (never selected, every box at 2) with
        // the values from the options object.
        loadCriteria();
        this.okButton.setDefaultCapable(true);
        // As the root pane's default button, OK is triggered by Enter anywhere in the dialog.
        this.getRootPane().setDefaultButton(this.okButton);
        
        // Runs after pack in initComponents, so centering on the parent uses the dialog's final
        // size.
        this.setLocationRelativeTo(pParent);
    }

    //<editor-fold defaultstate="collapsed" desc="public int getResult()">
    /**
     * Gets the dialog result
     * @return The selected dialog result
     */
    public int getResult(){
        // The field starts at 1 and only onOk sets 0, so a window close through DISPOSE_ON_CLOSE
        // also reads as cancel.
        return this.result;
    }//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="private void loadCriteria()">
    /**
     * Load the criteria from the settings object
     */
    private void loadCriteria(){

        // Policy 0 means "never purge"; state 2 is the undecided checkbox state
        if ( criteria.getPurgePolicy() == 0 ) {
            // In never mode the stored filter is ignored and every box is shown as undecided, so
            // switching to filter and pressing OK saves state 2 for all six.
            neverRadio.setSelected(true);
            filterRadio.setSelected(false);
            readBox.setState(2);
            dictatedBox.setState(2);
            transcribedBox.setState(2);
            repPresentBox.setState(2);
            repCompleteBox.setState(2);
            verifiedBox.setState(2);
        }
        else {
            // Any policy other than 0 counts as filtering; a stored 1, or any other nonzero value,
            // selects the filter radio and loads the six states from the filter.
            neverRadio.setSelected(false);
            filterRadio.setSelected(true);
            // States are passed through as plain numbers with no mapping, so the filter and the
            // checkboxes share one state numbering.
            readBox.setState(criteria.getFilter().getRead());
            dictatedBox.setState(criteria.getFilter().getDictated());
            transcribedBox.setState(criteria.getFilter().getTranscribed());
            repPresentBox.setState(criteria.getFilter().getRepPresent());
            repCompleteBox.setState(criteria.getFilter().getRepComplete());
            verifiedBox.setState(criteria.getFilter().getVerified());            
        }
        
        // Enables the condition boxes only in filter mode; in never mode they stay visible but
        // disabled.
        setCriteriaEnabled( filterRadio.isSelected() );
 
    }//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="private void saveCriteria()">
    /**
     * Saves the criteria to the settings object
     */
    private void saveCriteria(){

        // Only two policies are ever written, 0 and 1, so a nonzero policy other than 1 loaded by
        // loadCriteria comes back as 1 after OK.
        if ( neverRadio.isSelected() ) {
            // The filter object keeps its previous states when never is chosen.
            criteria.setPurgePolicy( 0 );
        }
        else {
            criteria.setPurgePolicy(1);
            // setCriteria runs between beginUpdate and endUpdate and sets all six states in one
            // call.
            criteria.getFilter().beginUpdate();
            // Hidden boxes still take part: a box hidden by the protocol check keeps the state
            // loadCriteria gave it, and that state is saved back.
            criteria.getFilter().setCriteria(
                    readBox.getState(),
                    dictatedBox.getState(),
                    transcribedBox.getState(),
                    repPresentBox.getState(),
                    repCompleteBox.getState(),
                    verifiedBox.getState()
            );
            criteria.getFilter().endUpdate();
        }
    }//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="private void setCriteriaEnabled( boolean pIsEnabled )">
    /**
     * Sets the enablement of the condition checkboxes
     */
    private void setCriteriaEnabled( boolean pIsEnabled ){

        // The status label is dimmed together with the six boxes, hidden ones included.
        statusLabel.setEnabled(pIsEnabled);
        readBox.setEnabled(pIsEnabled);
        transcribedBox.setEnabled(pIsEnabled);
        dictatedBox.setEnabled(pIsEnabled);
        repPresentBox.setEnabled(pIsEnabled);
        repCompleteBox.setEnabled(pIsEnabled);
        verifiedBox.setEnabled(pIsEnabled);        
    }//</editor-fold>

    /**
     * Creates every component, wires the radio and button listeners, lays out the criteria panel
     * and the content pane with GroupLayout, and ends with pack.
     */
    private void initComponents() {
        this.purgePolicyGroup = new javax.swing.ButtonGroup();
        this.criteriaPanel = new javax.swing.JPanel();
        this.statusLabel = new javax.swing.JLabel();
        this.readBox = new TristateCheckBox();
        this.dictatedBox = new TristateCheckBox();
        this.transcribedBox = new TristateCheckBox();
        this.repPresentBox = new TristateCheckBox();
        this.repCompleteBox = new TristateCheckBox();
        this.verifiedBox = new TristateCheckBox();
        this.neverRadio = new javax.swing.JRadioButton();
        this.filterRadio = new javax.swing.JRadioButton();
        this.okButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();

        // A window close disposes the dialog without touching result or the options object.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle(ServiceLocator.getResources().getString("findFrame.worklist.purgingCritFrameTitle"));

        // The panel border and the dialog title use the same resource key.
        this.criteriaPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("findFrame.worklist.purgingCritFrameTitle")));

        this.statusLabel.setText(ServiceLocator.getResources().getString("findFrame.worklist.studyStatusLabel"));

        this.readBox.setText(ServiceLocator.getResources().getString("findFrame.worklist.readCaption"));
        this.readBox.setOpaque(false);
        // Every box starts at state 2 here; loadCriteria sets the real states afterwards.
        this.readBox.setState(2);

        this.dictatedBox.setText(ServiceLocator.getResources().getString("findFrame.worklist.dictatedCaption"));
        this.dictatedBox.setOpaque(false);
        this.dictatedBox.setState(2);

        this.transcribedBox.setText(ServiceLocator.getResources().getString("findFrame.worklist.transcribedCaption"));
        this.transcribedBox.setOpaque(false);
        this.transcribedBox.setState(2);
        // The transcribed box is shown only when the default protocol is exactly "plainText".
        if (ServerSettings.getInstance().defaultProtocol.equals("plainText"))
            this.transcribedBox.setVisible(true);
        else
            this.transcribedBox.setVisible(false);

        this.repPresentBox.setText(ServiceLocator.getResources().getString("findFrame.worklist.repPresentCaption"));
        this.repPresentBox.setOpaque(false);
        this.repPresentBox.setState(2);
        // The two report boxes are shown only for "dicom", so under any protocol at most one of
        // the two groups, the transcribed box or the report pair, is visible; for other protocols
        // all three are hidden.
        if (ServerSettings.getInstance().defaultProtocol.equals("dicom"))
            this.repPresentBox.setVisible(true);
        else
            this.repPresentBox.setVisible(false);

        this.repCompleteBox.setText(ServiceLocator.getResources().getString("findFrame.worklist.repCompleteCaption"));
        this.repCompleteBox.setOpaque(false);
        this.repCompleteBox.setState(2);
        if (ServerSettings.getInstance().defaultProtocol.equals("dicom"))
            this.repCompleteBox.setVisible(true);
        else
            this.repCompleteBox.setVisible(false);

        this.verifiedBox.setText(ServiceLocator.getResources().getString("findFrame.worklist.verifiedCaption"));
        this.verifiedBox.setOpaque(false);
        this.verifiedBox.setState(2);

        // The button group keeps the two radios exclusive; never stays selected only until
        // loadCriteria runs.
        this.purgePolicyGroup.add(this.neverRadio);
        this.neverRadio.setSelected(true);
        this.neverRadio.setText(ServiceLocator.getResources().getString("findFrame.worklist.purgePolicyNeverCaption"));
        this.neverRadio.addActionListener(new PurgeNeverSelectedForwarder(this));

        this.purgePolicyGroup.add(this.filterRadio);
        this.filterRadio.setText(ServiceLocator.getResources().getString("findFrame.worklist.purgePolicyFilterCaption"));
        this.filterRadio.addActionListener(new PurgeFilterSelectedForwarder(this));

        // Horizontally both radios sit at the left edge; the status label and the checkbox row are
        // indented 21 pixels under them, with 18-pixel gaps between boxes. GroupLayout by default
        // leaves out invisible components, so the boxes hidden by the protocol check take no
        // width.
        GroupLayout criteriaPanelLayout = new GroupLayout(this.criteriaPanel);
        this.criteriaPanel.setLayout(criteriaPanelLayout);
        criteriaPanelLayout.setHorizontalGroup(
            criteriaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(criteriaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(criteriaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.filterRadio)
                    .addComponent(this.neverRadio)
                    .addGroup(criteriaPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(criteriaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(criteriaPanelLayout.createSequentialGroup()
                                .addComponent(this.readBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.dictatedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.transcribedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.repPresentBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.repCompleteBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.verifiedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(this.statusLabel))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically the order is never radio, filter radio, status label, then all six boxes in
        // one baseline-aligned row.
        criteriaPanelLayout.setVerticalGroup(
            criteriaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(criteriaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.neverRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.filterRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.statusLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(criteriaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.readBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.dictatedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.transcribedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.repPresentBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.repCompleteBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.verifiedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // OK and Cancel each get their own listener object, built with this dialog.
        this.okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        this.okButton.addActionListener(new PurgeOkForwarder(this));

        this.cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        this.cancelButton.addActionListener(new PurgeCancelForwarder(this));

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The gap with a zero minimum and unlimited maximum pushes OK and Cancel to the right
        // edge, while the criteria panel stretches to the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(this.okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.cancelButton))
                    .addComponent(this.criteriaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // OK and Cancel share one width, the larger of their preferred widths, so different
        // caption lengths still give equal buttons.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {this.cancelButton, this.okButton});

        // The panel keeps its preferred height, and the stretchable gap below it pushes the
        // buttons to the bottom when the dialog is made taller.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.criteriaPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.okButton)
                    .addComponent(this.cancelButton))
                .addContainerGap())
        );

        // The same link for height, so both buttons also match vertically.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {this.cancelButton, this.okButton});

        // pack sizes the dialog to the layout's preferred size before the constructor centers it.
        this.pack();
    }

    //<editor-fold defaultstate="collapsed" desc="final void onOk(ActionEvent pEvent)">
    /**
     * Stores the settings and closes the modal dialog
     * @param pEvent The "originating" event (unused).
     */
    final void onOk(ActionEvent pEvent){

        // Order matters: result, then save, then dispose, so a caller that returns from the modal
        // wait sees 0 and an options object that is already updated.
        result = 0;
        saveCriteria();
        this.dispose();
    }//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="final void onCancel(ActionEvent pEvent)">
    /**
     * Cancels the modal dialog
     * @param pEvent The "originating" event (unused).
     */
    final void onCancel(ActionEvent pEvent){
        // Nothing is saved; the options object keeps the values it had when the dialog opened.
        result = 1;
        this.dispose();
    }//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="final void onNeverSelected(ActionEvent pEvent)">
    /**
     * Handles the 'never purge' radiobutton
     * @param pEvent The "originating" event.
     */
    final void onNeverSelected(ActionEvent pEvent){
        // Reads filterRadio instead of the event, so both handlers give the same outcome whichever
        // radio fired; here never is selected and the boxes are disabled.
        setCriteriaEnabled( filterRadio.isSelected() );
    }//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="final void onFilterSelected(ActionEvent pEvent)">
    /**
     * Handles the 'filter' radiobutton
     * @param pEvent The "originating" event.
     */
    final void onFilterSelected(ActionEvent pEvent){
        // With filter selected, filterRadio is true and the boxes are enabled.
        setCriteriaEnabled( filterRadio.isSelected() );
    }//</editor-fold>

    /**
     * Components created in initComponents; each field is null until it runs.
     */
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel criteriaPanel;
    /**
     * The six tristate boxes match the six setCriteria arguments in the order read, dictated,
     * transcribed, repPresent, repComplete, verified.
     */
    private TristateCheckBox dictatedBox;
    private javax.swing.JRadioButton filterRadio;
    private javax.swing.JRadioButton neverRadio;
    private javax.swing.JButton okButton;
    private javax.swing.ButtonGroup purgePolicyGroup;
    private TristateCheckBox readBox;
    private TristateCheckBox repCompleteBox;
    private TristateCheckBox repPresentBox;
    private javax.swing.JLabel statusLabel;
    private TristateCheckBox transcribedBox;
    private TristateCheckBox verifiedBox;
    
}
