/*
 * Holds one tag plus an optional custom value, compared and sorted by tag alone, and saved to and
 * restored from XML child elements; copy and clone both produce a new instance with the same two
 * strings.
 */
package imageviewer.hanging;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import elrono.util.XmlUtil;

public class AnonymDataElement implements Cloneable, Comparable {

	public AnonymDataElement() {
		tag="";
		customValue=null;
	}

	public AnonymDataElement(String tag) {
		this.tag=tag;
		customValue=null;
	}

	public AnonymDataElement(String tag, String customValue) {
		this.tag=tag;
		this.customValue=customValue;
	}

	@Override
	public int compareTo(Object rhs) {
		// Orders by the tag string only, so two elements with equal tags compare as 0 whatever
		// their custom values; an argument of another type throws ClassCastException.
		return tag.compareTo(((AnonymDataElement)rhs).getTag());
	}

	public AnonymDataElement copy() {
		AnonymDataElement copy = new AnonymDataElement();
		copy.copyFrom(this);
		return copy;
	}

	public void copyFrom(AnonymDataElement rhs) {
		tag=rhs.tag;
		customValue=rhs.customValue;
	}

	public String getTag() {
		return tag;
	}

	public String getCustomValue() {
		return customValue;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setCustomValue(String customValue) {
		this.customValue = customValue;
	}

	public void writeXml(Document doc, Element node) {
		XmlUtil.writeElement(doc, node, "Tag", tag);
		// A null custom value writes no CustomValue child, which readXml below turns back into
		// null.
		if (customValue!=null)
			XmlUtil.writeElement(doc, node, "CustomValue", customValue);
	}

	public void readXml(Node node) {
		tag = XmlUtil.getString(node, "Tag", tag);
		customValue = XmlUtil.getString(node, "CustomValue", (String)null);
	}

	@Override
	public Object clone() {
		return copy();
	}

	private String tag;
	private String customValue;
}
