/*
 * Hosts two toggle-button pairs that switch the thumbnail view between series mode and images
 * mode, and both pairs are bound to the same two actions from the controller's actions manager.
 * switchPanel stacks its pair vertically while altSwitchPanel lays its pair side by side. Exactly
 * one of them fills this panel's centre, chosen from the dock side at construction and swapped
 * later by showSwitchPanel or showAltPanel. Each pair has its own ButtonGroup, so selection in one
 * pair does not affect the other.
 */
package imageviewer.thumbnail;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class ThumbnailSwitchPanel extends JPanel {
	private ImageViewer viewer = null;
	private ScreenPanel actions = null;
	private ThumbnailPanel2 state = null;
	/**
	 * Records which pair is shown: 1 for switchPanel and 0 for altSwitchPanel; the constructor
	 * always sets it through one of the show methods.
	 */
	private int mode = 1;

	private javax.swing.JPanel switchPanel;
	private com.jidesoft.swing.JideToggleButton imagesButton;
	private com.jidesoft.swing.JideToggleButton altImagesButton;
	private com.jidesoft.swing.JideToggleButton seriesButton;
	private com.jidesoft.swing.JideToggleButton altSeriesButton;

	private javax.swing.ButtonGroup switchGroup;
	private javax.swing.ButtonGroup altSwitchGroup;
	private javax.swing.JPanel altSwitchPanel;

	public ThumbnailSwitchPanel(ImageViewer viewer, ThumbnailPanel2 state) {
		this.viewer = viewer;
		this.state = state;
		// actions must be set before initComponents, which reads both button actions from its
		// actions manager.
		actions = this.state.getController();

		// Initialize component
		initComponents();

		// Dock side 1 uses the vertical stack, and any other side uses the horizontal pair.
		if (this.state.getDockSide() == 1) {
			showSwitchPanel();
		} else {
			showAltPanel();
		}
	}

	public final void showSwitchPanel() {
		// Removes the current content before adding the stacked pair; validate() lays out the
		// panel again after the swap.
		removeAll();
		add(switchPanel, BorderLayout.CENTER);
		validate();
		mode = 1;
	}

	public final void showAltPanel() {
		// Same swap as showSwitchPanel, but installs the side-by-side pair.
		removeAll();
		add(altSwitchPanel, BorderLayout.CENTER);
		validate();
		mode = 0;
	}

	/**
	 * Builds both button pairs and their layouts but adds neither to this panel; the BorderLayout
	 * set at the end is what the show methods add into.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
    switchGroup = new ButtonGroup();
    altSwitchGroup = new ButtonGroup();
    switchPanel = new javax.swing.JPanel();
    seriesButton = new com.jidesoft.swing.JideToggleButton();
    imagesButton = new com.jidesoft.swing.JideToggleButton();
    altSwitchPanel = new javax.swing.JPanel();
    altSeriesButton = new com.jidesoft.swing.JideToggleButton();
    altImagesButton = new com.jidesoft.swing.JideToggleButton();

    switchPanel.setBackground(Color.darkGray);

    // Setting the action supplies the button's text, icon and behaviour from the shared action, so
    // both pairs stay consistent with each other.
    seriesButton.setAction(actions.getActionsManager().getAction("genericThumbSwitchToSeriesMode"));
    seriesButton.setButtonStyle(1);
    switchGroup.add(seriesButton);
    seriesButton.setFocusPainted(false);
    seriesButton.setOpaque(true);

    imagesButton.setAction(actions.getActionsManager().getAction("genericThumbSwitchToImagesMode"));
    imagesButton.setButtonStyle(1);
    switchGroup.add(imagesButton);
    imagesButton.setFocusPainted(false);
    imagesButton.setOpaque(true);

    GroupLayout switchPanelLayout = new GroupLayout(switchPanel);
    switchPanel.setLayout(switchPanelLayout);
    // The buttons share one column horizontally and follow each other vertically with a related
    // gap, so they stack; the trailing gaps can grow to Short.MAX_VALUE, which keeps the buttons
    // at the top-left.
    switchPanelLayout.setHorizontalGroup(
      switchPanelLayout.createParallelGroup(Alignment.LEADING)
        .addGroup(switchPanelLayout.createSequentialGroup()
          .addContainerGap()
          .addGroup(switchPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(seriesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
            .addComponent(imagesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
          .addContainerGap(-1, Short.MAX_VALUE))
    );

    // Linking sizes gives both buttons the width of the wider one; the vertical link below
    // equalises their heights.
    switchPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {imagesButton, seriesButton});

    switchPanelLayout.setVerticalGroup(
      switchPanelLayout.createParallelGroup(Alignment.LEADING)
        .addGroup(switchPanelLayout.createSequentialGroup()
          .addContainerGap()
          .addComponent(seriesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(imagesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(-1, Short.MAX_VALUE))
    );

    switchPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {imagesButton, seriesButton});

    altSwitchPanel.setBackground(Color.darkGray);

    altSeriesButton.setAction(actions.getActionsManager().getAction("genericThumbSwitchToSeriesMode"));
    altSeriesButton.setButtonStyle(1);
    altSwitchGroup.add(altSeriesButton);
    altSeriesButton.setFocusPainted(false);
    altSeriesButton.setOpaque(true);

    altImagesButton.setAction(actions.getActionsManager().getAction("genericThumbSwitchToImagesMode"));
    altImagesButton.setButtonStyle(1);
    altSwitchGroup.add(altImagesButton);
    altImagesButton.setFocusPainted(false);
    altImagesButton.setOpaque(true);

    GroupLayout altSwitchPanelLayout = new GroupLayout(altSwitchPanel);
    altSwitchPanel.setLayout(altSwitchPanelLayout);
    // Mirrors the first layout: sequential horizontally and parallel vertically, so the alternate
    // pair sits on one row.
    altSwitchPanelLayout.setHorizontalGroup(
      altSwitchPanelLayout.createParallelGroup(Alignment.LEADING)
        .addGroup(altSwitchPanelLayout.createSequentialGroup()
          .addContainerGap()
          .addComponent(altSeriesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(altImagesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(-1, Short.MAX_VALUE))
    );

    altSwitchPanelLayout.setVerticalGroup(
      altSwitchPanelLayout.createParallelGroup(Alignment.LEADING)
        .addGroup(altSwitchPanelLayout.createSequentialGroup()
          .addContainerGap()
          .addGroup(altSwitchPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(altSeriesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
            .addComponent(altImagesButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
          .addContainerGap(-1, Short.MAX_VALUE))
    );

    this.setBackground(Color.darkGray);
    this.setLayout(new BorderLayout());
	}//GEN-END:initComponents
}
