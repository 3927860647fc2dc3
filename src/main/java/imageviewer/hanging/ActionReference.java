package imageviewer.hanging;

import imageviewer.ImageViewer;
import imageviewer.commands.actions.ViewerActionsManager;
import imageviewer.jobs.ScreenPanel;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * implements an action reference.<br>
 */
public class ActionReference
{
	/**
	 * the action level:<br>
	 * 0 = application level, 1 = focused screen panel level.<br>
	 */
	protected int				actionLevel	= 0;
	
	/**
	 * the action id of the action.<br>
	 */
	protected String	actionId	= "";

	/**
	 * default constructor.<br>
	 */
	public ActionReference()
	{
	}

	/**
	 * returns true if the specified object is equal to this object.<br>
	 * @param o
	 * @return
	 */
	public boolean equals(Object o)
	{
		// This also returns false for null, since instanceof is false on null.
		if (!(o instanceof ActionReference))
			return false;
		
		ActionReference ref = (ActionReference)o;
		// Only the level and the id are compared. actionId must be non-null here, or this call
		// throws.
		return (actionLevel == ref.actionLevel) && actionId.equals(ref.actionId);
	}

	/**
	 * returns a copy of this object.<br>
	 * @return the copy.
	 */
	public ActionReference copy()
	{
		ActionReference ref = new ActionReference();
		ref.copyFrom(this);
		return ref;
	}

	/**
	 * copies from the other object to this object.<br>
	 * @param other
	 */
	public void copyFrom(ActionReference other)
	{
		// Copies through the setters, so a subclass that overrides them sees the copied values.
		this.setActionLevel(other.actionLevel);
		this.setActionId(other.actionId);
	}

	/**
	 * @return the actionLevel
	 */
	public int getActionLevel()
	{
		return actionLevel;
	}

	/**
	 * @return the actionId
	 */
	public String getActionId()
	{
		return actionId;
	}

	/**
	 * @param actionLevel the actionLevel to set
	 */
	public void setActionLevel(int actionLevel)
	{
		this.actionLevel = actionLevel;
	}

	/**
	 * @param actionId the actionId to set
	 */
	public void setActionId(String actionId)
	{
		this.actionId = actionId;
	}

	/**
	 * executes the action reference.<br>
	 */
	public void perform()
	{
		ScreenPanel panel = ImageViewer.getInstance().getFocusedViewer();

		// Level 0 uses the application's actions. Level 1 runs only when a panel has focus. Any
		// other level does nothing. The panel is passed at level 0 too and may be null there.
		if (actionLevel == 0)
			ViewerActionsManager.performAction(ImageViewer.getInstance().getActionsManager().getAction(actionId), panel, "");
		else if ((actionLevel == 1) && (panel != null))
			ViewerActionsManager.performAction(panel.getActionsManager().getAction(actionId), panel, "");
	}

	/**
	 * saves to xml, in the form loadFromXml reads.<br>
	 * @param doc
	 * @param elem
	 */
	public void saveToXml(Document doc, Element elem)
	{
		XmlUtil.addChild(doc, elem, "ActionLevel", actionLevel);
		XmlUtil.addChild(doc, elem, "ActionId", actionId);
	}

	/**
	 * loads from xml.<br>
	 * @param n
	 */
	public void loadFromXml(Node n)
	{
		// The current values serve as fallbacks when an element is absent.
		actionLevel = XmlUtil.getIntValue(n, "ActionLevel", actionLevel);
		actionId = XmlUtil.getStringValue(n, "ActionId", actionId);
	}

	/**
	 * Returns - copy of this object.<br>
	 */
	public Object clone()
	{
		// Delegates to copy() rather than super.clone(), so Cloneable is not needed, and the
		// result is a plain ActionReference unless copy() is overridden.
		return copy();
	}
}
