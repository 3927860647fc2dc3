package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.display.DisplayListener;
import imageviewer.display.MPR3DViewerCanvas;
import imageviewer.display.MprFrame;
import imageviewer.jobs.ScreenPanel;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.Action;

/**
 * An action for a 3D MPR panel. The action ID is the name of the method of
 * this class that is invoked when the action is performed.
 */
public class MPRAction extends BaseAction {

	/**
	 * Maintain a reference to the ImageViewer window
	 */
	protected ImageViewer parent = null;

	/**
	 * Maintain a reference to a 3D MPR parent panel
	 */
	protected MprFrame parentMPRMainPanel = null;

	/**
	 * Constructor
	 * 
	 * @param actionID
	 *            The ID is the just the name of the actual
	 *            method implementation.
	 * @param parent
	 *            A reference to the respective ImageViewer.
	 * 
	 * @param parentMPRMainPanel
	 *            The 3D MPR panel instance upon which the action is
	 *            operating.
	 */
	public MPRAction(String actionID, ImageViewer parent,
			MprFrame parentMPRMainPanel) {
		// The ID must be the name of a public method of this class with parameters (ActionEvent,
		// ScreenPanel). The same ID is also the key for name and icon lookup.
		super(actionID);

		this.parent = parent;
		this.parentMPRMainPanel = parentMPRMainPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Fetch the screen panel of the 3D MPR panel
			if (parentMPRMainPanel == null) {
				// Without an MPR frame, no delegate is looked up or invoked.
				return;
			}
			ScreenPanel screenPanel = parentMPRMainPanel.getParentPanel().getParentPanel();

			// We determine the actual function from the ID string and
			// invoke it in this class, so all method delegates must
			// follow the signature : public void
			// <method-name>(ActionEvent e, ScreenPanel screenPanel)
			Method m = this.getClass().getMethod(this.getID(),
					ActionEvent.class, ScreenPanel.class);
			// Exceptions thrown by the delegate arrive wrapped in InvocationTargetException and
			// are printed. An unknown ID fails the same way, with NoSuchMethodException.
			m.invoke(this, e, screenPanel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ##################################################
	// ## Action "closeMPRMainPanel"
	// ##################################################

	public void closeMPRMainPanel(ActionEvent e, ScreenPanel screenPanel) {
		screenPanel.getDisplayPanel().closeMPRPanel(parentMPRMainPanel);
	}

	// ##################################################
	// ## Actions "mpr3DAssoc"
	// ##################################################

	public void mpr3DAssocMoveSelPlaneToMouseWheel(ActionEvent e,
			ScreenPanel screenPanel) {
		// Mouse wheel codes: 0 move plane, 1 azimuth, 2 roll, 3 elevate, 4 zoom.
		// MPRActionsManager.loadFromMPR3DPanel relies on the same mapping.
		parentMPRMainPanel.getOverview().setWheelMode(0);
	}

	public void mpr3DAssocAzimuthCamToMouseWheel(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.getOverview().setWheelMode(1);
	}

	public void mpr3DAssocElevateCamToMouseWheel(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.getOverview().setWheelMode(3);
	}

	public void mpr3DAssocRollCamToMouseWheel(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.getOverview().setWheelMode(2);
	}

	public void mpr3DAssocZoomCamToMouseWheel(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.getOverview().setWheelMode(4);
	}

	public void mpr3DResetCamView(ActionEvent e, ScreenPanel screenPanel) {
		parentMPRMainPanel.getOverview().getCanvas().resetToDefaultView(true);
	}

	public void mpr3DResetCutPlanes(ActionEvent e, ScreenPanel screenPanel) {
		parentMPRMainPanel.getOverview().getCanvas().resetCutPlanes(true);
	}

	// ##################################################
	// ## Actions "mpr"
	// ##################################################

	/**
	 * The method for toggling thick slab rendering.
	 */
	public void mprToggleThickSlab(ActionEvent e, ScreenPanel screenPanel) {
		// Get a reference to the current 3D view
		MPR3DViewerCanvas canvas = parentMPRMainPanel.getOverview()
				.getCanvas();

		// Fetch the selected state from the action associated to this method
		Boolean selected = (Boolean) getValue(Action.SELECTED_KEY);
		// The toggle state comes from this action's SELECTED_KEY, and a missing value counts as
		// off.
		if (selected == null) {
			selected = Boolean.FALSE;
		}

		// Depending on the selected state, we handle the slab options
		if (selected) {
			// We set the thick slab options as set through the toolbar
			canvas.setSlabMode(parentMPRMainPanel.getToolbar().getSlabMode());
			canvas.setSlabNumOfSlices(parentMPRMainPanel.getToolbar().getSlabNumOfSlices());
			// On: mode and slice count come from the toolbar, with spacing 2.0. Off: mode 2, one
			// slice and spacing 1.0.
			canvas.setSlabSlicesZSpacing(2.0);
		} else {
			// We reset the slab options
			canvas.setSlabMode(2);
			canvas.setSlabNumOfSlices(1);
			canvas.setSlabSlicesZSpacing(1.0);
		}

		// Now we apply the slab options on the 2D panels
		for (int i = 0; i < 3; i++) {
			canvas.applySlabSettingsToPlaneWidget(
					canvas.getPlaneWidget(i), true);

			// Obtain the associated image panel for further processing
			parentMPRMainPanel.getImagePanel(i).repaint();
			parentMPRMainPanel.getImagePanel(i).repaint();
		}
	}

	/**
	 * The method for showing/hiding of the thick slab settings.
	 */
	public void mprShowHideThickSlabSettings(ActionEvent e, ScreenPanel screenPanel) {
		parentMPRMainPanel.getToolbar().toggleVisibility();
	}

	// ##################################################
	// ## Actions "display"
	// ##################################################

	public void displayMode(ActionEvent e, ScreenPanel screenPanel) {
		// Dummy method
	}

	public void displayChangeMPRModeTo2x2With3D(ActionEvent e,
			ScreenPanel screenPanel) {
		// Layout codes used here are 0 for 2x2 with 3D, 1 for 4x1, 2 for 1x4, 3 for 3x1, 4 for 1x3
		// and 5 for 2x2 without 3D.
		parentMPRMainPanel.setLayoutMode(0);
		parentMPRMainPanel.applyLayout();
	}

	public void displayChangeMPRModeTo2x2Without3D(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.setLayoutMode(5);
		parentMPRMainPanel.applyLayout();
	}

	public void displayChangeMPRModeTo4x1With3D(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.setLayoutMode(1);
		parentMPRMainPanel.applyLayout();
	}

	public void displayChangeMPRModeTo1x4With3D(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.setLayoutMode(2);
		parentMPRMainPanel.applyLayout();
	}

	public void displayChangeMPRModeTo3x1Without3D(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.setLayoutMode(3);
		parentMPRMainPanel.applyLayout();
	}

	public void displayChangeMPRModeTo1x3Without3D(ActionEvent e,
			ScreenPanel screenPanel) {
		parentMPRMainPanel.setLayoutMode(4);
		parentMPRMainPanel.applyLayout();
	}

	public void displayEnterFullScreen(ActionEvent e, ScreenPanel screenPanel) {
		// A new DisplayListener is built on every call.
		new DisplayListener(this.parent, screenPanel, parentMPRMainPanel)
				.enterFullScreen();
	}
}
