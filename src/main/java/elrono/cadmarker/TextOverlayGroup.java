/*
 * Keeps an ordered list of FormSection objects under a description, looks up a TextLine by id
 * across them, and saves to or loads from XML as OvTextLines/OvTextLine elements that hold each
 * section's own XML. clear, addOverlay, addTextLine and removeTextLine call fireChanged, which
 * notifies weakly held TextOverlayGroupListener objects from a snapshot taken under the listeners
 * lock. setTitle, copyFrom and readXml change state without notifying. No back-reference is set on
 * the sections it holds.
 */
package elrono.cadmarker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import elrono.util.XmlUtil;

public class TextOverlayGroup implements Cloneable
{
	private String description = "";
	private ArrayList textLines = new ArrayList();

	/**
	 * Holds WeakReference wrappers, so a listener needs another strong reference to stay
	 * registered; the list also serves as the lock.
	 */
	private final ArrayList listeners = new ArrayList();

	/**
	 * Prunes collected entries and returns a new list of live listeners, or null when none are
	 * left.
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
					TextOverlayGroupListener listener = (TextOverlayGroupListener)((WeakReference)i.next()).get();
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

	public void addListener(TextOverlayGroupListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(new WeakReference(listener));
		}
	}

	public void removeListener(TextOverlayGroupListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.isEmpty())
			{
				for(Iterator i = listeners.iterator(); i.hasNext();)
				{
					TextOverlayGroupListener listenerExisting = (TextOverlayGroupListener)((WeakReference)i.next()).get();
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

	public void fireChanged()
	{
		ArrayList listeners = getLiveListeners();
		for(int i = 0; listeners != null && i < listeners.size(); i++)
			((TextOverlayGroupListener)listeners.get(i)).onChanged(this);
	}

	/**
	 * Searches sections in list order and returns the first match, so an id present in two
	 * sections resolves to the earlier one; returns null if none match.
	 */
	public TextLine findLine(int id)
	{
		for (int i = 0; i < textLines.size(); i++)
		{
			TextLine tl = ((FormSection)textLines.get(i)).getFieldById(id);
			if (tl != null)
				return tl;
		}

		return null;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the live list; changes made through it do not call fireChanged.
	 */
	public ArrayList getItems()
	{
		return textLines;
	}

	public void setTitle(String description)
	{
		this.description = description;
	}

	public void clear()
	{
		if (!textLines.isEmpty())
		{
			textLines.clear();
			fireChanged();
		}
	}

	public void addOverlay(FormSection textLine)
	{
		textLines.add(textLine);
		fireChanged();
	}

	public void addTextLine(int position, FormSection textLine)
	{
		textLines.add(position, textLine);
		fireChanged();
	}

	/**
	 * Notifies only when a matching section was actually removed.
	 */
	public void removeTextLine(FormSection textLine)
	{
		if (textLines.remove(textLine))
			fireChanged();
	}

	public TextOverlayGroup duplicate()
	{
		TextOverlayGroup dupped = new TextOverlayGroup();
		dupped.copyFrom(this);
		return dupped;
	}

	/**
	 * Stores a duplicate of each section, so the two groups share no FormSection objects, and
	 * listeners stay with each instance. A null argument leaves this group unchanged.
	 */
	public void copyFrom(TextOverlayGroup other)
	{
		if (other == null)
			return;
		description = other.description;

		textLines.clear();
		for (int i = 0; i < other.textLines.size(); i++)
			textLines.add(((FormSection)other.textLines.get(i)).duplicate());
	}

	public void writeXml(Document doc, Element parent)
	{
		parent.setAttribute("Description", description);

		Element elemTextLines = XmlUtil.addChild(doc, parent, "OvTextLines", (String) null);
		for (int i = 0; i < textLines.size(); i++)
		{
			Element elemTextLine = XmlUtil.addChild(doc, elemTextLines, "OvTextLine", (String) null);
			((FormSection)textLines.get(i)).writeXml(doc, elemTextLine);
		}
	}

	public void readXml(Node parent)
	{
		description = XmlUtil.getAttribute(parent, "Description", "");

		// Clears existing sections first, so a node without an OvTextLines child leaves the group
		// empty.
		textLines.clear();
		Node nodeTextLines = XmlUtil.findChild(parent, "OvTextLines");
		if (nodeTextLines != null)
		{
			NodeList nodes = nodeTextLines.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node nodeTextLine = nodes.item(i);
				// Only direct children named OvTextLine are loaded; whitespace text nodes are
				// skipped by the name check.
				if (nodeTextLine.getNodeName().equals("OvTextLine"))
				{
					FormSection overlay = new FormSection();
					overlay.readXml(nodeTextLine);
					textLines.add(overlay);
				}
			}
		}
	}
	
	/**
	 * Delegates to duplicate, so sections are copied and listeners are not.
	 */
	@Override
	public Object clone()
  {
    return duplicate();
  }

}
