/*
 * Holds an ordered list of TextLine fields with a description and two flags, joins the fields'
 * text through a resolver, and saves to or loads from XML. Mutators that change content call
 * fireChanged, which takes a snapshot of weakly held FormSectionListener objects and calls
 * onChanged on each one. Each TextLine that is added, copied or read is given this section through
 * setOverlay. copyFrom, readXml and setMultiLine change state without notifying anyone.
 */
package elrono.cadmarker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import elrono.util.StringUtil;
import elrono.util.XmlUtil;

public class FormSection implements Cloneable
{
	private String description;
	private ArrayList fields = new ArrayList();
	private boolean hidable = true;
	private boolean multiLine = false;
	
	public FormSection()
	{
	  
	}
	
	public FormSection(String description)
	{
	  this.description = description;
	}
	
	/**
	 * Builds a fresh instance, so the copy starts with its own empty listener list and only the
	 * data and fields are carried over.
	 */
	public FormSection duplicate()
	{
		FormSection dupped = new FormSection();
		dupped.copyFrom(this);
		return dupped;
	}
	
	/**
	 * Replaces this section's state with other's, storing a duplicate of each TextLine rather than
	 * the same object and pointing it at this section. A null argument leaves this section
	 * unchanged, and no listeners are notified.
	 */
	public void copyFrom(FormSection other)
	{
		if (other == null)
			return;
				
		description = other.description;
		hidable = other.hidable;
		multiLine = other.multiLine;
		fields.clear();
		
		for (int i = 0; i < other.fields.size(); i++)
		{
			TextLine dupped = ((TextLine)other.fields.get(i)).duplicate();
			fields.add(dupped);
			dupped.setOverlay(this);
		}
	}
	
	/**
	 * Holds WeakReference wrappers, so a listener stays registered only while something else keeps
	 * it reachable; the list also serves as the lock for all listener access.
	 */
	private final ArrayList listeners = new ArrayList();

	/**
	 * Drops entries whose referents were collected and returns the live listeners as a new list,
	 * or null when none remain, so callers must check for null.
	 */
	protected ArrayList getLiveListeners()
	{
		ArrayList result = null;
		synchronized (listeners)
		{
			if (!listeners.isEmpty())
			{
				for(Iterator i = listeners.iterator(); i.hasNext();)
				{
					FormSectionListener listener = (FormSectionListener)((WeakReference)i.next()).get();
					if (listener == null)
						i.remove();
					else
					{
						if (result == null) result = new ArrayList();
						result.add(listener);
					}
				}
			}
		}
		return result;
	}

	public void addListener(FormSectionListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(new WeakReference(listener));
		}
	}

	public void removeListener(FormSectionListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.isEmpty())
			{
				for(Iterator i = listeners.iterator(); i.hasNext();)
				{
					FormSectionListener listenerExisting = (FormSectionListener)((WeakReference)i.next()).get();
					if (listenerExisting == null)
						i.remove();
					else
						if (listenerExisting.equals(listener))
						{
							i.remove();
							return;
						}
				}
			}
		}
	}

	/**
	 * Iterates a snapshot taken under the lock, so listeners run outside it and may add or remove
	 * listeners inside onChanged.
	 */
	public void fireChanged()
	{
		ArrayList listeners = getLiveListeners();
		for(int i = 0; listeners != null && i < listeners.size(); i++)
			((FormSectionListener)listeners.get(i)).onChanged(this);
	}
	
	/**
	 * Skips fields whose text is null and trims only the joined result; for example, fields giving
	 * " A", null and "B " yield "AB". An empty section returns "".
	 */
	public String getText(TextLineResolver resolver)
	{
	  StringBuilder result = new StringBuilder();
	  
		for (int i = 0; i < fields.size(); i++)
		{
			if (((TextLine)fields.get(i)).getText(resolver) != null)
  		{
			  result.append(((TextLine)fields.get(i)).getText(resolver));
  		}
		}
		
		return result.toString().trim();
	}
	
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the live list, not a copy; changes made through it bypass setOverlay and
	 * fireChanged.
	 */
	public ArrayList getFields()
	{
		return fields;
	}

	/**
	 * Linear search that returns the first field with a matching id, or null if there is none.
	 */
	public TextLine getFieldById(int id)
	{
		for (int i = 0; i < fields.size(); i++)
			if (((TextLine)fields.get(i)).getId() == id)
				return (TextLine)fields.get(i);

		return null;
	}

	/**
	 * Reports the hidable flag, the same one setUserEditable sets.
	 */
	public boolean isSubLabel()
	{
		return hidable;
	}

	public boolean isWrapped()
	{
		return multiLine;
	}

	public void setDescription(String description)
	{
	  // Notifies only when the description actually changes.
	  if (!StringUtil.areEqual(this.description, description))
	  {
	    this.description = description;
	    fireChanged();
	  }
	}

	public void clearFields()
	{
		if (!fields.isEmpty())
		{
			fields.clear();  
			fireChanged();
		}
	}
	
	/**
	 * Appends at the end, links the field back to this section, then notifies.
	 */
	public void addItem(TextLine field)
	{
		fields.add(field);
		field.setOverlay(this);
		fireChanged();
	}

	public void addField(int position, TextLine field)
	{
		fields.add(position, field);
		field.setOverlay(this);
		fireChanged();
	}

	/**
	 * Removes the first element equal to field and notifies whether or not anything was removed.
	 */
	public void removeField(TextLine field)
	{
		fields.remove(field);
		fireChanged();
	}

	public void setUserEditable(boolean hidable)
	{
	  if (this.hidable != hidable)
	  {
	    this.hidable = hidable;
	    fireChanged();
	  }
	}

	/**
	 * Sets the flag without calling fireChanged.
	 */
	public void setMultiLine(boolean multiLine)
	{
		this.multiLine = multiLine;
	}

	public void writeXml(Document doc, Element parent)
	{
		// String concatenation writes the flags as "true" or "false"; all attributes go on the
		// caller's element, and fields go under a Fields child.
		parent.setAttribute("Hidable", hidable + "");
		parent.setAttribute("MultiLine", multiLine + "");
		parent.setAttribute("Description", description);

		Element elemFields = XmlUtil.addChild(doc, parent, "Fields", (String) null);
		for (int i = 0; i < fields.size(); i++)
		{
			Element elemField = XmlUtil.addChild(doc, elemFields, "Field", (String) null);
			((TextLine)fields.get(i)).writeXml(doc, elemField);
		}
	}

	public void readXml(Node parent)
	{
		// Passes true, false and an empty string as the defaults for the three attributes.
		hidable = XmlUtil.getAttribute(parent, "Hidable", true);
		multiLine = XmlUtil.getAttribute(parent, "MultiLine", false);
		description = XmlUtil.getAttribute(parent, "Description", "");

		// Discards the current fields before loading, so a node without a Fields child leaves the
		// section empty.
		fields.clear();
		Node nodeFields = XmlUtil.findChild(parent, "Fields");
		if (nodeFields != null)
		{
			NodeList nodes = nodeFields.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node nodeField = nodes.item(i);
				// Only direct children named Field are read; text nodes such as whitespace have
				// other node names and are skipped.
				if (nodeField.getNodeName().equals("Field"))
				{
					TextLine field = new TextLine();
					field.readXml(nodeField);
					fields.add(field);
					field.setOverlay(this);
				}
			}
		}
	}
	
	@Override
	public Object clone()
  {
    return duplicate();
  }
}
