package imageviewer.commands.actions;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import elrono.resources.ServiceLocator;

/**
 * 
 * Base class for all actions used in the ImageViewer.
 * 
 */
public abstract class BaseAction extends javax.swing.AbstractAction {
	/*#####################################
	 *##### Static Members 
	 *#####################################*/
	
	/**
	 * Defines the high-level scope of an action as to where its GUI
	 * counterpart will be used.
	 */
	public static final int ACTION_LEVEL_VIEWER = 0;
	/**
	 * Plain int scope values 0 to 2. Nothing in this class reads them.
	 */
	public static final int ACTION_LEVEL_SCREEN = 1;
	public static final int ACTION_LEVEL_STUDY = 2;
	
	/**
	 * Special key to be used when changing the icon of an action. When the key
	 * is mapped to an Icon the initial small icon is stored there.
	 */
	public static final String INITIAL_SMALL_ICON_KEY = "InitialSmallIconKey";
	/**
	 * Set together with LARGE_ICON_KEY by loadActionPropertiesFromID, so a later icon swap can be
	 * undone.
	 */
	public static final String INITIAL_LARGE_ICON_KEY = "InitialLargeIconKey";

	/**
	 * Special key to be used with actions that host large icons but will be
	 * forced to use small icons. It is up to the user (developer) of the
	 * action to check this property.
	 */
	public static final String LARGE_FORCED_TO_SMALL_KEY = "LargeForcedToSmallKey";
	
	/**
	 * A static map which, based on the icon name, holds the cached icons pooled
	 * from the class-path (they are not loaded if they were not required). Once
	 * an icon is requested this cache will be checked as to whether the
	 * required icon was already loaded.
	 */
	private static final HashMap cachedSmallIcons = new HashMap();

	/**
	 * A set which holds the icon names as keys that are needed to be
	 * re-processed for an icon.
	 */
	private static final HashSet invalidatedSmallIconDims = new HashSet();
	
	/**
	 * A static map for the large icons as described for the small icons above.
	 */
	private static final HashMap cachedLargeIcons = new HashMap();

	/**
	 * A set for the invalid large icons as described for the small icons above.
	 */
	private static final HashSet invalidatedLargeIconDims = new HashSet();

	/**
	 * A set where each entry is a callback ID of an action into which we check
	 * before reporting the "enabled/disabled" state of an action. This covers
	 * the global enable/disable states of the actions.
	 */
	private static final HashSet globallyDisabledActions = new HashSet();
	
	/**
	 * A static method to be used to add a callback ID that corresponds to some
	 * global action reference to be disabled.
	 * 
	 * @param actionID
	 *            The ID of the action to disable.
	 */
	public static void addGloballyDisabledAction(String actionID) {
		// Keyed by action ID. Adding twice has no extra effect, and one removal re-enables the
		// action. No property change event is fired, so bound components see the new state only
		// when they next query isEnabled().
		BaseAction.globallyDisabledActions.add(actionID);
	}

	/**
	 * A static method to be used to remove a disabled actions by callback ID.
	 * 
	 * @param actionID
	 *            The ID of the action to enable.
	 */
	public static void removeGloballyDisabledAction(String actionID) {
		BaseAction.globallyDisabledActions.remove(actionID);
	}
	
	/**
	 * Checks whether a given action ID is globally disabled.
	 * 
	 * @param actionID
	 *            The actionID of the actionID to check
	 * @return A true vector if the actionID is to be disabled, otherwise a
	 *         false vector.
	 */
	public static boolean isDisabledGlobally(String actionID) {
		if (globallyDisabledActions.contains(actionID)) {
			return true;
		}
		return false;
	}

	/**
	 * A method to overload, in order to check if the action is globally
	 * disabled. The default implementation only checks the globally disabled
	 * action callback IDs. Note that this method does not check
	 * "isActionPropsLoaded".
	 * 
	 * @return Returns whether the action is globally disabled. The default
	 *         implementation checks whether the callback ID of the action
	 *         occurs in the globally disabled callback ID set.
	 */
	public boolean isDisabledGlobally() {
		// isEnabled() goes through this method, so an override here also changes what isEnabled()
		// reports.
		if (globallyDisabledActions.contains(getID())) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isEnabled() {
		// The global set takes precedence over the flag set by setEnabled. That flag is kept, so
		// removing the ID restores it.
		if (this.isDisabledGlobally()) {
			return false;
		}
		return super.isEnabled();
	}

	/**
	 * Static method to clear (and reset) the static members. The cached small
	 * and large icons are invalidated but not deleted, so that their
	 * dimensions are re-processed on the next request.
	 */
	public static void resetStaticMembers() {
		// Clear the small icons
		synchronized (cachedSmallIcons) {
			// Only sizes are invalidated. The cached icon objects stay, so actions holding them
			// are resized in place on the next getSmallIcon call. The invalidated set is guarded
			// by the cache's lock.
			invalidatedSmallIconDims.clear();
			Iterator it = cachedSmallIcons.keySet().iterator();
			while (it.hasNext()) {
				invalidatedSmallIconDims.add(it.next());
			}
		}

		// Clear the large icons
		synchronized (cachedLargeIcons) {
			// Same scheme as the small icons, under the large cache's lock.
			invalidatedLargeIconDims.clear();
			Iterator it = cachedLargeIcons.keySet().iterator();
			while (it.hasNext()) {
				invalidatedLargeIconDims.add(it.next());
			}
		}

		// Clear the globally disabled actions
		globallyDisabledActions.clear();
	}

	/*#####################################
	 *##### Attributes 
	 *#####################################*/

	/**
	 * This flag indicates whether the action properties (Name, Description and
	 * Icons) were already loaded for this instance. This is done by invoking
	 * the "loadActionPropertiesFromID()" method.
	 */
	protected boolean actionPropsLoaded = false;
	
	/*#####################################
	 *##### Methods 
	 *#####################################*/
	
	/**
	 * The constructor only expects the string ID of the action, after which
	 * its properties can be loaded.
	 */
	public BaseAction(String actionID) {
		// The ID is stored as an ordinary Action property, and getID reads it back. Overwriting
		// "actionID" with putValue therefore changes the ID.
		putValue("actionID", actionID);
	}

	/**
	 * Getter method to test whether this action object has its semantic
	 * properties loaded.
	 * 
	 * @return A true vector if the action has its properties loaded, otherwise
	 *         a false vector.
	 */
	public boolean isActionPropsLoaded() {
		return actionPropsLoaded;
	}
	
	/**
	 * Unique getter method to get the callback ID of the action.
	 * 
	 * @return Returns the unique callback id of the action of type String.
	 */
	public String getID() {
		return (String) this.getValue("actionID");
	}

	/**
	 * This method returns a description of the action to be used for display
	 * over a key-binding GUI. Name, short-descriptions, etc will be checked and
	 * the action ID will be returned as default. No "set" method is defined for
	 * that.
	 * 
	 * @return The key-binding description of the action if any applies,
	 *         otherwise the action ID.
	 */
	public String getKeyBindDescr() {
		// Check the resource properties
		String optionMenuKeyBindDesc = ServiceLocator.getResources().getString(
				"action." + getID() + ".keyBindDescr");
		// An empty string counts as missing here and in each fallback below.
		if (optionMenuKeyBindDesc != null && !optionMenuKeyBindDesc.isEmpty()) {
			return optionMenuKeyBindDesc;
		}

		// Check the short description from action itself
		String shortDescription = (String) this
				.getValue(AbstractAction.SHORT_DESCRIPTION);
		if (shortDescription != null && !shortDescription.isEmpty()) {
			return shortDescription;
		}

		// Check the name from action itself
		String name = (String) this.getValue(AbstractAction.NAME);
		if (name != null && !name.isEmpty()) {
			return name;
		}

		// Otherwise we just return the action ID
		return this.getID();
	}
	
	/**
	 * Getter method to request a small icon representation for the current
	 * action. This method can load the icon from the class-path pool when
	 * requested. This method is also used by the "loadActionPropertiesFromID"
	 * method.
	 * 
	 * @param iconName
	 *            The basic name of the icon we want to request (no file type,
	 *            dimension, pre/post-fix, except directories). The file must be
	 *            of extension ".svg" or ".svg.link" and must be located in the
	 *            /imageviewer/images/ path in the class-path, prefixed by "action.".
	 * @return Returns the requested small icon representation for the icon's
	 *         name, or null if it could not be loaded.
	 */
	public static Icon getSmallIcon(String iconName) {
		// First check in the cache
		Icon icon;
		// Lookup and revalidation share one lock with invalidatedSmallIconDims, which
		// resetStaticMembers also takes.
		synchronized (cachedSmallIcons) {
			icon = (Icon) cachedSmallIcons.get(iconName);

			// If such an icon was already loaded before
			if (icon != null) {
				// If we have an invalidated icon dimension
				if (invalidatedSmallIconDims.contains(iconName)) {
					// Only in that case we have to reprocess the dimension
					// setting
					Dimension dim = ((SVGIcon) icon).getPreferredSize();
					// Resizes only when the longer side of the preferred size differs from the
					// current tool icon size.
					if (Math.max(dim.width, dim.height) != GUIUtil
							.getToolIconSize()) {
						// The longer side is scaled to the target and both sides are rounded half
						// up. For example, 48x32 with size 24 gives scale 0.5 and 24x16, and 30x20
						// gives 0.8 and 24x16.
						int w = icon.getIconWidth(), h = icon.getIconHeight();
						int maxFaceVal = Math.max(w, h);
						double scale = ((double) GUIUtil.getToolIconSize() / (double) maxFaceVal);
						((SVGIcon) icon).setPreferredSize(new Dimension(
								(int) (w * scale + 0.5),
								(int) (h * scale + 0.5)));
					}
					// Declare the validation
					invalidatedSmallIconDims.remove(iconName);
				}
			}
		}

		// If we could not find a cached icon, we load it from the URL
		if (icon == null) {
			// Request the icon URL from the class-path
			URL resURL = GUIUtil.class.getResource("/imageviewer/images/action."
					+ iconName + ".svg");

			// If that did not result in a valid URL, we seek for a SVG link
			URL resLinkURL = GUIUtil.class
					.getResource("/imageviewer/images/action." + iconName
							+ ".svg.link");

			// Loading runs outside the lock, so two threads that both miss may each load the icon.
			// The later put wins.
			try {
				// Now we load the URL from request
				if (resURL != null) {
					// A plain .svg is used in preference to .svg.link when both exist.
					icon = GUIUtil.loadSvgIconFromUri(resURL.toURI());
				} else if (resLinkURL != null) {
					// We have a link resource to open
					// Open the icon stream
					InputStream iconResStream = resLinkURL.openStream();

					// Construct a reader for the icon
					BufferedReader brIcon = new BufferedReader(
							new InputStreamReader(iconResStream));
					// Only the first line of the link file is used. It is a path under
					// /imageviewer/images/ and does not get the "action." prefix.
					String svgIcon = brIcon.readLine();
					brIcon.close();

					// Attempt to open the target icon URL named by this ".link" icon
					URL linkedResURL = GUIUtil.class
							.getResource("/imageviewer/images/" + svgIcon);
					// If the target is missing, icon stays null. The size step below then throws,
					// the catch returns null, and nothing is cached, so the next call tries again.
					if (linkedResURL != null) {
						icon = GUIUtil.loadSvgIconFromUri(linkedResURL.toURI());
					}
				}

				// Assign the preferred size of the icon according to the
				// maximum face value
				int w = icon.getIconWidth(), h = icon.getIconHeight();
				// A 0x0 icon gives an infinite scale. Since 0 times infinity is NaN and NaN casts
				// to 0, the preferred size becomes 0x0.
				int maxFaceVal = Math.max(w, h);
				double scale = ((double) GUIUtil.getToolIconSize() / (double) maxFaceVal);
				((SVGIcon) icon).setPreferredSize(new Dimension(
						(int) (w * scale + 0.5), (int) (h * scale + 0.5)));

				// We cache the icon
				synchronized (cachedSmallIcons) {
					cachedSmallIcons.put(iconName, icon);
				}
			} catch (Exception ex) {
				// Any failure here (unreadable link, a non-SVGIcon in the cast) returns null and
				// leaves the cache unchanged.
				icon = null;
			}
		}

		// Return the loaded value
		return icon;
	}

	/**
	 * Getter method to request a large icon representation for the current
	 * action. This method can load the icon from the class-path pool when
	 * requested. This method is also used by the "loadActionPropertiesFromID"
	 * method.
	 * 
	 * @param iconName
	 *            The basic name of the icon we want to request (no file type,
	 *            dimension or pre/post-fix). The file must be of extension
	 *            ".svg" or ".svg.link" and must be located in the
	 *            /imageviewer/images/ path in the class-path and prefixed with
	 *            "action.".
	 * @return Returns the requested large icon representation for the icon's
	 *         name, or null if it could not be loaded.
	 */
	public static Icon getLargeIcon(String iconName) {
		// First check in the cache
		Icon icon;
		synchronized (cachedLargeIcons) {
			icon = (Icon) cachedLargeIcons.get(iconName);

			// If such an icon was already loaded before
			if (icon != null) {
				// If we have an invalidated icon dimension
				if (invalidatedLargeIconDims.contains(iconName)) {
					// Only in that case we have to reprocess the dimension
					// setting
					Dimension dim = ((SVGIcon) icon).getPreferredSize();
					// Same revalidation as getSmallIcon, but the target is
					// GUIUtil.getLargeIconSize().
					if (Math.max(dim.width, dim.height) != GUIUtil
							.getLargeIconSize()) {
						int w = icon.getIconWidth(), h = icon.getIconHeight();
						int maxFaceVal = Math.max(w, h);
						double scale = ((double) GUIUtil.getLargeIconSize() / (double) maxFaceVal);
						((SVGIcon) icon).setPreferredSize(new Dimension(
								(int) (w * scale + 0.5),
								(int) (h * scale + 0.5)));
					}
					// Declare the validation
					invalidatedLargeIconDims.remove(iconName);
				}
			}
		}

		// If we could not find a cached icon, we load it from the URL
		if (icon == null) {
			// Request the icon URL from the class-path
			URL resURL = GUIUtil.class.getResource("/imageviewer/images/action."
					+ iconName + ".svg");

			// If that did not result in a valid URL, we seek for a SVG link
			URL resLinkURL = GUIUtil.class
					.getResource("/imageviewer/images/action." + iconName
							+ ".svg.link");

			// Same loading, link and failure rules as getSmallIcon. The result goes to the
			// separate large cache.
			try {
				// Now we load the URL from request
				if (resURL != null) {
					icon = GUIUtil.loadSvgIconFromUri(resURL.toURI());
				} else if (resLinkURL != null) {
					// We have a link resource to open
					// Open the icon stream
					InputStream iconResStream = resLinkURL.openStream();

					// Construct a reader for the icon
					BufferedReader brIcon = new BufferedReader(
							new InputStreamReader(iconResStream));
					String svgIcon = brIcon.readLine();
					brIcon.close();

					// Attempt to open the target icon URL named by this ".link" icon
					URL linkedResURL = GUIUtil.class
							.getResource("/imageviewer/images/" + svgIcon);
					if (linkedResURL != null) {
						icon = GUIUtil.loadSvgIconFromUri(linkedResURL.toURI());
					}
				}

				// Assign the preferred size of the icon according to the
				// maximum face value
				int w = icon.getIconWidth(), h = icon.getIconHeight();
				int maxFaceVal = Math.max(w, h);
				double scale = ((double) GUIUtil.getLargeIconSize() / (double) maxFaceVal);
				((SVGIcon) icon).setPreferredSize(new Dimension(
						(int) (w * scale + 0.5), (int) (h * scale + 0.5)));

				// We cache the icon
				synchronized (cachedLargeIcons) {
					cachedLargeIcons.put(iconName, icon);
				}
			} catch (Exception ex) {
				icon = null;
			}
		}

		// Return the loaded value
		return icon;
	}

	/**
	 * Loads the Name, Description and Icons for the action ID of this
	 * action.
	 */
	public void loadActionPropertiesFromID() {
		// Requested action ID
		String actionID = this.getID();

		// Request properties of the action
		String actionName = ServiceLocator.getResources().getString("action."+actionID+".name");
		String actionDescr = ServiceLocator.getResources().getString("action."+actionID+".shortDescr");
		// Icons are looked up by the action ID itself, i.e. action.<ID>.svg or
		// action.<ID>.svg.link.
		Icon actionSmallIcon = getSmallIcon(actionID);
		Icon actionLargeIcon;
		// LARGE_FORCED_TO_SMALL_KEY must be set before this call to have any effect. When it is
		// true, the small-size icon is stored under LARGE_ICON_KEY as well.
		Boolean largeForcedToSmall = (Boolean) getValue(LARGE_FORCED_TO_SMALL_KEY);
		if (largeForcedToSmall != null && largeForcedToSmall) {
			actionLargeIcon = getSmallIcon(actionID);
		} else {
			actionLargeIcon = getLargeIcon(actionID);
		}

		// Assign the found attributes of the actions
		if (actionName != null) {
			putValue(Action.NAME, actionName);
		}
		if (actionDescr != null) {
			putValue(Action.SHORT_DESCRIPTION, actionDescr);
		}
		// Each property is assigned only when found, so a missing resource keeps any value set
		// earlier, such as by a constructor.
		if (actionSmallIcon != null) {
			putValue(Action.SMALL_ICON, actionSmallIcon);
			// The INITIAL_* key keeps a second reference to the loaded icon, so callers that
			// replace SMALL_ICON can restore it.
			putValue(INITIAL_SMALL_ICON_KEY, actionSmallIcon);
		}
		if (actionLargeIcon != null) {
			putValue(Action.LARGE_ICON_KEY, actionLargeIcon); 
			putValue(INITIAL_LARGE_ICON_KEY, actionLargeIcon);
		}
		
		// Mark that we loaded the current action properties
		actionPropsLoaded = true;
	}

	/**
	 * Copies the presentation properties (name, description and icons) from
	 * the source action to the local action.
	 * 
	 * @param otherAction
	 *            The other action from which to copy the presentation
	 *            attributes.
	 */
	public void copyPropertiesFrom(BaseAction otherAction) {
		// Assign the properties of the action
		if (otherAction != null) {
			// Null values are copied too, which removes that property here. The action ID, the
			// INITIAL_* keys and actionPropsLoaded are not copied.
			this.putValue(Action.NAME, otherAction.getValue(Action.NAME));
			this.putValue(Action.SHORT_DESCRIPTION,
					otherAction.getValue(Action.SHORT_DESCRIPTION));
			this.putValue(Action.SMALL_ICON,
					otherAction.getValue(Action.SMALL_ICON));
			this.putValue(Action.LARGE_ICON_KEY,
					otherAction.getValue(Action.LARGE_ICON_KEY));
		}
	}
}
