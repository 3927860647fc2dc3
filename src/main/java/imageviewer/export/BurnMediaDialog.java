/*
 * Modal dialog that lets the user pick a burning device, choose whether to put a viewer on the
 * media and for which operating systems, and turn anonymization on or off, then starts the burn on
 * the session display. The constructor builds and lays out the controls, with initComponents also
 * filling the burner list, then loadViewerOptions copies the stored user flags into the
 * checkboxes. Every control reports to the single actionPerformed, which dispatches on the event
 * source. Only onOk writes choices back to the ClientSettings and UserSettings singletons and to
 * the display, and only when a burner is selected; OK and Cancel both dispose the dialog.
 */
package imageviewer.export;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class BurnMediaDialog extends JDialog implements ActionListener {

	/**
	 * Passed on to Burner.listBurners, the action notifier and the anonymization preferences
	 * dialog.
	 */
	private imageviewer.ImageViewer viewer = null;
	/**
	 * Supplies the owner frame for modality, and is handed to the notifier, the preferences dialog
	 * and startBurn.
	 */
	private imageviewer.jobs.ScreenPanel parent = null;
	/**
	 * Not tied to any control; onOk forwards it unchanged to the display.
	 */
	private boolean includeLocal = false;

	/** Creates the burn media dialog. */
	public BurnMediaDialog(imageviewer.ImageViewer viewer, imageviewer.jobs.ScreenPanel parent, boolean includeLocal) {

		// The true flag makes the dialog modal over the panel's owner frame, so while it is shown,
		// input to that frame is blocked.
		super(parent.getOwnerFrame(), true);

		this.viewer = viewer;
        this.parent = parent;
        this.includeLocal = includeLocal;

		// Must run first: loadViewerOptions and the default-button lines dereference fields that
		// initComponents creates, so calling them earlier throws a NullPointerException.
		initComponents();

		// Load viewer settings
		loadViewerOptions();

		this.okButton.setDefaultCapable(true);
		// Pressing Enter anywhere in the dialog fires okButton.
		this.getRootPane().setDefaultButton(this.okButton);
		// Placed after initComponents, whose pack call fixes the size needed for centering over
		// the owner.
		this.setLocationRelativeTo(getOwner());

	}

	// =====================================================================
	// Settings
	// =====================================================================

	private void populateBurners() {

		// Ensures only the first burner whose id matches the stored id is selected, even if
		// several share that id.
		boolean index_set = false;

		// Raw Vector, so each element is cast to Burner below.
		Vector burners = imageviewer.burn.Burner.listBurners(this.viewer);
		for(int i=0; i<burners.size(); i++) {
			imageviewer.burn.Burner burner = (imageviewer.burn.Burner)burners.elementAt(i);
			burnerCombo.addItem(burner);
			// Burning device
			if(imageviewer.settings.ClientSettings.getInstance().getLocalBurningDeviceId().length() > 0) {
				if(imageviewer.settings.ClientSettings.getInstance().getLocalBurningDeviceId().equals(burner.getId())) {
					if(index_set == false) {
						this.burnerCombo.setSelectedIndex(i);
						index_set = true;
					}
				}
			}
		}
		// With no burners the combo stays empty and getSelectedItem returns null, which
		// saveViewerOptions and onOk both check for.
		if(index_set == false) {
			if(burners.size() > 0) this.burnerCombo.setSelectedIndex(0);
		}

	}

	/**
	 * Copies four UserSettings flags into the checkboxes, then enables the OS controls only when
	 * the include-viewer box is checked, the same rule onIncludeViewerToggled applies later.
	 */
	private void loadViewerOptions() {

		// Load viewer settings
		this.includeViewerBox.setSelected(imageviewer.settings.UserSettings.getInstance().includeCdViewer);
		this.winBox.setSelected(imageviewer.settings.UserSettings.getInstance().winViewer);
		this.linuxBox.setSelected(imageviewer.settings.UserSettings.getInstance().linuxViewer);
		this.macBox.setSelected(imageviewer.settings.UserSettings.getInstance().macOsxViewer);

		this.targetOsLabel.setEnabled(this.includeViewerBox.isSelected());
		this.winBox.setEnabled(this.includeViewerBox.isSelected());
		this.linuxBox.setEnabled(this.includeViewerBox.isSelected());
		this.macBox.setEnabled(this.includeViewerBox.isSelected());

	}
	
	/**
	 * Called only from onOk once a burner is selected; the values go into the settings singletons,
	 * so the next dialog's populateBurners and loadViewerOptions start from them.
	 */
	private void saveViewerOptions() {
		
		// Save profile settings
		imageviewer.burn.Burner burner = (imageviewer.burn.Burner)this.burnerCombo.getSelectedItem();
		// This id is the one populateBurners matches against on the next opening.
		if(burner != null) imageviewer.settings.ClientSettings.getInstance().setLocalBurningDeviceId(burner.getId());
		
		// Save viewer settings
		imageviewer.settings.UserSettings.getInstance().includeCdViewer = this.includeViewerBox.isSelected();
		imageviewer.settings.UserSettings.getInstance().winViewer = this.winBox.isSelected();
		imageviewer.settings.UserSettings.getInstance().linuxViewer = this.linuxBox.isSelected();
		imageviewer.settings.UserSettings.getInstance().macOsxViewer = this.macBox.isSelected();

	}
	
	// =====================================================================
	// Initialize components
	// =====================================================================

	/** This method is called from within the constructor to
	 * initialize the form. */
	private void initComponents() {
		
		this.burnersLabel = new JLabel();
		this.burnerCombo = new JComboBox();
		this.okButton = new JButton();
		this.cancelButton = new JButton();
		this.anonymLabel = new JLabel();
		this.anonymCheckBox = new JCheckBox();
		this.anonymPrefsButton = new JButton();
		this.viewerLabel = new JLabel();
		this.includeViewerBox = new JCheckBox();
		this.targetOsLabel = new JLabel();
		this.winBox = new JCheckBox();
		this.linuxBox = new JCheckBox();
		this.macBox = new JCheckBox();

		// Closing the window disposes it without calling onOk, so nothing is saved, the same as
		// Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.frameTitle"));
		setResizable(false);

		// OR-ing BOLD into the current style keeps any style the font already had; the other two
		// section labels do the same.
		this.burnersLabel.setFont(this.burnersLabel.getFont().deriveFont(this.burnersLabel.getFont().getStyle() | java.awt.Font.BOLD));
		this.burnersLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.burnersListLabel"));

		this.okButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.okCaption"));
		this.okButton.addActionListener(this);

		this.cancelButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("frame.generic.cancelCaption"));
		this.cancelButton.addActionListener(this);

		this.anonymLabel.setFont(this.anonymLabel.getFont().deriveFont(this.anonymLabel.getFont().getStyle() | java.awt.Font.BOLD));
		this.anonymLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.anonymLabel"));

		// The anonymization controls take their start state here, not in loadViewerOptions; the
		// preferences button is enabled only when anonymization is on.
		this.anonymCheckBox.setSelected(imageviewer.settings.UserSettings.getInstance().dcmAnonymizeOnBurnEnabled);
		this.anonymCheckBox.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.anonymCaption"));
		this.anonymCheckBox.setMargin(new java.awt.Insets(0, 2, 0, 2));
		this.anonymCheckBox.addActionListener(this);

		this.anonymPrefsButton.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.anonymPrefsCaption"));
		this.anonymPrefsButton.setEnabled(imageviewer.settings.UserSettings.getInstance().dcmAnonymizeOnBurnEnabled);
		this.anonymPrefsButton.addActionListener(this);

		this.viewerLabel.setFont(this.viewerLabel.getFont().deriveFont(this.viewerLabel.getFont().getStyle() | java.awt.Font.BOLD));
		this.viewerLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.viewerFrameTitle"));

		this.includeViewerBox.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.includeViewerCaption"));
		this.includeViewerBox.addActionListener(this);

		this.targetOsLabel.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.targetOSLabel"));
		this.targetOsLabel.setEnabled(false);

		this.winBox.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.winViewerCaption"));
		this.winBox.setEnabled(false);
		this.winBox.addActionListener(this);

		this.linuxBox.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.linuxViewerCaption"));
		this.linuxBox.setEnabled(false);
		this.linuxBox.addActionListener(this);

		this.macBox.setText(imageviewer.settings.ViewerSession.getInstance().viewerConfig.getString("burnMediaFrame.macOSXViewerCaption"));
		this.macBox.setEnabled(false);
		this.macBox.addActionListener(this);

		// Layout
		GroupLayout layout = new GroupLayout(getContentPane());
		this.getContentPane().setLayout(layout);
		// Horizontal layout: the combo has minimum 0 and preferred 474 and grows with the width,
		// OK and Cancel sit at the trailing edge, and nested 10, 21 and 10 pixel gaps indent the
		// checkboxes, the OS label and the OS boxes in steps.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(this.burnerCombo, 0, 474, Short.MAX_VALUE)
						.addComponent(this.burnersLabel)
						.addComponent(this.viewerLabel)
						.addComponent(this.anonymLabel)
						.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
							.addComponent(this.okButton)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                    .addComponent(this.cancelButton)
						)
						.addGroup(layout.createSequentialGroup()
							.addGap(10, 10, 10)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(this.includeViewerBox)
								.addComponent(this.anonymCheckBox)
								.addGroup(layout.createSequentialGroup()
									.addGap(21, 21, 21)
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(targetOsLabel)
										.addGroup(layout.createSequentialGroup()
											.addGap(10, 10, 10)
											.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.linuxBox)
												.addComponent(this.winBox)
												.addComponent(this.macBox)
											)
										)
										.addComponent(anonymPrefsButton)
									)
								)
							)
						)
					)
					.addContainerGap()
				)
		);
		// Gives OK and Cancel the same width, the wider of the two.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {this.cancelButton, this.okButton});
		// Vertical layout: one stacked column with 18-pixel gaps between the burner, viewer and
		// anonymization sections; the gap with maximum Short.MAX_VALUE before the buttons absorbs
		// extra height and keeps them at the bottom.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(this.burnersLabel)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(this.burnerCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(18, 18, 18)
					.addComponent(this.viewerLabel)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(this.includeViewerBox)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(targetOsLabel)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(winBox)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(linuxBox)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(macBox)
					.addGap(18, 18, 18)
					.addComponent(this.anonymLabel)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(this.anonymCheckBox)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(this.anonymPrefsButton)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.cancelButton)
						.addComponent(this.okButton)
					)
					.addContainerGap()
				)
		);
		// Gives OK and Cancel the same height as well.
		layout.linkSize(SwingConstants.VERTICAL, new Component[] {this.cancelButton, this.okButton});

		// Fill the burner list
		populateBurners();

		// Sized from preferred sizes after the burner list is filled, and with resizing turned off
		// this stays the dialog's size.
		pack();

	} // initComponents

	// =====================================================================
	// Events
	// =====================================================================

	@Override
	public void actionPerformed(ActionEvent e) {

		// Dispatches by identity of the source component; events from any other source are
		// ignored.
		if(e.getSource() == this.okButton) onOk(e);
		else if(e.getSource() == this.cancelButton) onCancel(e);
		else if(e.getSource() == this.anonymCheckBox) onAnonymToggled(e);
		else if(e.getSource() == this.anonymPrefsButton) onAnonymPrefs(e);
		else if(e.getSource() == this.includeViewerBox) onIncludeViewerToggled(e);
		else if(e.getSource() == this.winBox) onWinToggled(e);
		else if(e.getSource() == this.linuxBox) onLinuxToggled(e);
		else if(e.getSource() == this.macBox) onMacToggled(e);

	}

	// =====================================================================
	// Handlers
	// =====================================================================

	private void onOk(ActionEvent e) {
		
		// With no burner selected, for example an empty list, nothing is saved or started, yet the
		// dialog still closes below.
		imageviewer.burn.Burner burner = (imageviewer.burn.Burner)this.burnerCombo.getSelectedItem();
		if(burner != null) {
			
			// Save viewer settings
			saveViewerOptions();
			
	    	// Save anonymization setting
	    	imageviewer.settings.UserSettings.getInstance().dcmAnonymizeOnBurnEnabled = this.anonymCheckBox.isSelected();
			
			// Must we notify this action to the station viewer?
    		if(imageviewer.settings.ServerSettings.getInstance().stationName.length() > 0) {
    	    	// The notifier runs only when a station name is configured, and is started with
    	    	// the "BurnLocal" tag before the burn is set up.
    	    	imageviewer.background2.ClientActionNotifier notifier = new imageviewer.background2.ClientActionNotifier(this.viewer, this.parent);
    	    	notifier.fillFromItems(imageviewer.settings.ViewerSession.getInstance().getDisplay(), "BurnLocal");
    	    	notifier.start();
    		}
			
    		// Start the task
			imageviewer.settings.ViewerSession.getInstance().getDisplay().setIncludeLocal(this.includeLocal);	
			// All six setters run before startBurn, so the shared display holds this dialog's
			// choices when the burn starts. The OS flags are passed even when the include-viewer
			// box is off.
			imageviewer.settings.ViewerSession.getInstance().getDisplay().setIncludeViewer(this.includeViewerBox.isSelected());
			imageviewer.settings.ViewerSession.getInstance().getDisplay().setWinViewer(this.winBox.isSelected());
			imageviewer.settings.ViewerSession.getInstance().getDisplay().setLinuxViewer(this.linuxBox.isSelected());
			imageviewer.settings.ViewerSession.getInstance().getDisplay().setMacViewer(this.macBox.isSelected());
			imageviewer.settings.ViewerSession.getInstance().getDisplay().setAnonymize(this.anonymCheckBox.isSelected());
			imageviewer.settings.ViewerSession.getInstance().getDisplay().startBurn(burner, this.parent);
			
		}

		// Runs whether or not a burn was started.
		this.dispose();

	}

	private void onCancel(ActionEvent e) {

		// Nothing is saved, because only onOk writes settings.
		this.dispose();

	}

	private void onIncludeViewerToggled(ActionEvent e) {

		// Only enabled state changes; the OS boxes keep their checked state while disabled, and
		// those values are still saved on OK.
		this.targetOsLabel.setEnabled(this.includeViewerBox.isSelected());
		this.winBox.setEnabled(this.includeViewerBox.isSelected());
		this.linuxBox.setEnabled(this.includeViewerBox.isSelected());
		this.macBox.setEnabled(this.includeViewerBox.isSelected());

	}

	private void onWinToggled(ActionEvent e) {

		// Keeps at least one OS box checked: if unchecking Windows leaves none, it is checked
		// again. Example: only Windows checked, user clears it, all three are false, so Windows is
		// reset. setSelected fires no ActionEvent, so this does not re-enter the handler.
		if(!this.winBox.isSelected() && !this.linuxBox.isSelected() && !this.macBox.isSelected()) this.winBox.setSelected(true);

	}

	private void onLinuxToggled(ActionEvent e) {

		// Same at-least-one rule, re-checking Linux when it was the last one checked.
		if(!this.linuxBox.isSelected() && !this.winBox.isSelected() && !this.macBox.isSelected()) this.linuxBox.setSelected(true);

	}

	private void onMacToggled(ActionEvent e) {

		// Same at-least-one rule, re-checking macOS when it was the last one checked.
		if(!this.macBox.isSelected() && !this.winBox.isSelected() && !this.linuxBox.isSelected()) this.macBox.setSelected(true);

	}

	private void onAnonymToggled(ActionEvent e) {

    	// Only the button state follows the checkbox here; the flag itself reaches UserSettings on
    	// OK.
    	this.anonymPrefsButton.setEnabled(this.anonymCheckBox.isSelected());

	}

	private void onAnonymPrefs(ActionEvent e) {

		// Opens the preferences dialog with this dialog as its third argument.
		new AnonymPrefsDialog(this.viewer, this.parent, this).setVisible(true);

	}
	
	// =====================================================================
	// Data Members
	// =====================================================================

	private JButton anonymPrefsButton;
	private JCheckBox anonymCheckBox;
	private JLabel anonymLabel;
    /**
     * Holds the Burner objects added by populateBurners; onOk and saveViewerOptions cast the
     * selection back to Burner.
     */
    private JComboBox burnerCombo;
    private JLabel burnersLabel;
    private JButton cancelButton;
    private JLabel viewerLabel;
    private JCheckBox includeViewerBox;
    private JCheckBox linuxBox;
    private JCheckBox macBox;
    private JButton okButton;
    private JLabel targetOsLabel;
    private JCheckBox winBox;
    	
}
