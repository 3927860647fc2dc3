package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.display.MprFrame;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.Action;

/**
 * 
 * Manages the actions available for a 3D MPR panel.
 *
 */
public class MPRActionsManager {
	/**
	 * A reference to the parent image viewer frame
	 */
	private ImageViewer parent = null;
	
	/**
	 * Maintain a reference to the 3D MPR main panel
	 */
	protected MprFrame parentMPRMainPanel = null;
	
	/**
	 * Flag to indicate that the 3D MPR actions were already loaded with the
	 * proper startup property loading (the method loadFromMPR3DPanel() was
	 * already called)
	 */
	private boolean initialized = false;

	/**
	 * A map that holds for each action ID the respective action objects used
	 * in the 3D MPR frames
	 */
	private HashMap mprActions = new HashMap();
	
	/**
	 * All actions are created here, but their names and icons load lazily in getAction.
	 */
	public MPRActionsManager(ImageViewer parent, MprFrame parentMPRMainPanel) {
		super();
		this.parent = parent;
		this.parentMPRMainPanel = parentMPRMainPanel;
		
		// Now we have to register all the available actions for the
		// 3D MPR Panel. We use the names of the methods declared in
		// MPRAction except actionPerformed()
		Method[] methods = MPRAction.class.getMethods();
		for (int i = 0 ; i < methods.length; i++) {
			// getMethods lists only public methods, inherited ones included. The declaring-class
			// check keeps only those declared in MPRAction, so any public method added there also
			// becomes an action unless excluded by name.
			if (methods[i].getDeclaringClass().equals (MPRAction.class)) {
				String actionMethodName = methods[i].getName();
				if (!actionMethodName.equals("actionPerformed") &&
					!actionMethodName.equals("getName")) {
					registerAction(actionMethodName);
				}
			}
		}
	}

	/**
	 * A simple method to register an action by its ID
	 * 
	 * @param actionID
	 *            The ID of the action which is the name of the actual
	 *            implementation method
	 */
	private void registerAction(String actionID) {
		// Create a new instance of the MPR action and add it
		MPRAction newMPRAction = new MPRAction(actionID,
				parent, parentMPRMainPanel);
		// A duplicate ID, such as an overloaded method name, replaces the earlier action.
		mprActions.put(actionID, newMPRAction);
	}
	
	/**
	 * Getter method to get the actions. On the first call the selected states
	 * are loaded from the MPR 3D panel, and the properties of the requested
	 * action are loaded just-in-time.
	 * 
	 * @param actionID
	 *            The action to request
	 * @return The action if one is registered, otherwise null
	 */
	public MPRAction getAction(String actionID) {
		// Check whether we have to load the actions from the MPR 3D panel
		if (!initialized) {
			// Runs once, on the first getAction call. The selected states therefore reflect the
			// mouse wheel mode at that moment, not at construction. Every ID hard-coded there must
			// exist as an MPRAction method, or a NullPointerException follows. A wheel mode
			// outside 0 to 4 leaves every association unselected.
			loadFromMPR3DPanel();
			initialized = true;
		}
		
		// Get the action
		MPRAction action = ((MPRAction) mprActions.get(actionID));
		
		// Check whether the action properties were already loaded
		if (action != null && !action.isActionPropsLoaded()) {
			// Name, description and icons load only the first time an action is requested.
			action.loadActionPropertiesFromID();
		}
		return action;
	}

	/**
	 * For the special case where the menu was not yet completely initialized
	 * but exists, call that method and it will load any selected state of the
	 * menu options.
	 */
	private void loadFromMPR3DPanel() {
		// The toggle thick slab option must be always reset
		((MPRAction) mprActions.get("mprToggleThickSlab")).putValue(Action.SELECTED_KEY, Boolean.FALSE);

		// Now load for the mouse association the most possible correct state
		((MPRAction) mprActions.get("mpr3DAssocMoveSelPlaneToMouseWheel")).putValue(Action.SELECTED_KEY, Boolean.FALSE);
		((MPRAction) mprActions.get("mpr3DAssocAzimuthCamToMouseWheel")).putValue(Action.SELECTED_KEY, Boolean.FALSE);
		((MPRAction) mprActions.get("mpr3DAssocElevateCamToMouseWheel")).putValue(Action.SELECTED_KEY, Boolean.FALSE);
		((MPRAction) mprActions.get("mpr3DAssocRollCamToMouseWheel")).putValue(Action.SELECTED_KEY, Boolean.FALSE);
		((MPRAction) mprActions.get("mpr3DAssocZoomCamToMouseWheel")).putValue(Action.SELECTED_KEY, Boolean.FALSE);
		
		// Depending on the current association mode for the 3D mouse wheel
		// spin, we select the respective menu option
		if (parentMPRMainPanel.getOverview().getWheelMode() == 0) {
			((MPRAction) mprActions.get("mpr3DAssocMoveSelPlaneToMouseWheel"))
				.putValue(Action.SELECTED_KEY,	Boolean. TRUE);
		} else if (parentMPRMainPanel.getOverview().getWheelMode() == 1) {
			((MPRAction) mprActions.get("mpr3DAssocAzimuthCamToMouseWheel"))
				.putValue(Action.SELECTED_KEY,	Boolean. TRUE);
		} else if (parentMPRMainPanel.getOverview().getWheelMode() == 3) {
			((MPRAction) mprActions.get("mpr3DAssocElevateCamToMouseWheel"))
				.putValue(Action.SELECTED_KEY,	Boolean. TRUE);
		} else if (parentMPRMainPanel.getOverview().getWheelMode() == 2) {
			((MPRAction) mprActions.get("mpr3DAssocRollCamToMouseWheel"))
				.putValue(Action.SELECTED_KEY,	Boolean. TRUE);
		} else if (parentMPRMainPanel.getOverview().getWheelMode() == 4) {
			((MPRAction) mprActions.get("mpr3DAssocZoomCamToMouseWheel"))
				.putValue(Action.SELECTED_KEY,	Boolean. TRUE);
		}
	}
}
