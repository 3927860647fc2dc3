/*
 * Holds one named template read from an XML element: loadFromNode copies the element's identifier
 * attribute and text content into two fields, which the getters then return.
 */
package imageviewer.structuredreport;

import elrono.util.XmlUtil;

import org.w3c.dom.Node;

public class ReportTemplate
{
	//////////////////////////////////////////////////////////
	// Variables and constants
	//////////////////////////////////////////////////////////
	
	private String identifier = "";
	/**
	 * Both fields start empty, so a template that was never loaded returns empty strings rather
	 * than null.
	 */
	private String text = "";
	
	//////////////////////////////////////////////////////////
	// Access
	//////////////////////////////////////////////////////////
	
	public String getIdentifier()
	{
		return this.identifier;
	}

	public String getText()
	{
		return this.text;
	}
	
	//////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////

	public void loadFromNode(Node templateEl)
	{
		this.identifier = XmlUtil.getAttribute(templateEl, "identifier", "");
		
		this.text = XmlUtil.getText(templateEl);
	}
}
