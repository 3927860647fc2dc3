/*
 * Tests one attribute of a data set by looking up the element at a tag path and then, depending on
 * the matching type, checking only that it exists or comparing its string value with the stored
 * value. Rules round-trip through the XML children TagPath, MatchingType and Value.
 */
package imageviewer.hanging;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttrMatchRule {

	public void loadFromXml(Node node) {
		tagPath=XmlUtil.getString(node,"TagPath", "");
		// A missing MatchingType child yields 0 (exists only), unlike the field default of 1 on a
		// newly constructed rule.
		matchingType = XmlUtil.getInt(node,"MatchingType", 0);
		value = XmlUtil.getString(node,"Value", "");
	}

	public void saveToXml(Document doc, Element elem) {
		XmlUtil.addChild(doc, elem, "TagPath", tagPath);
		XmlUtil.addChild(doc, elem, "MatchingType", matchingType);
		XmlUtil.addChild(doc, elem, "Value", value);
	}

	@Override
	public Object clone() {
		AttrMatchRule copy = new AttrMatchRule();
		copy.copyFrom(this);
		return copy;
	}

	public void copyFrom(AttrMatchRule copyFrom)
	{
		this.tagPath = copyFrom.tagPath;
		this.matchingType = copyFrom.matchingType;
		this.value = copyFrom.value;
	}
	
	public boolean matches(DataSet ds) {
		// A null data set or an absent element never matches, whatever the matching type.
		if (ds==null)
			return false;
		DataElement de=ds.findElementByPath(tagPath);
		if (de==null)
			return false;

		// Exists Only
		if (matchingType==0)
			return true;

		String s = de.getStringValue();
		String sLowerCase = s.toLowerCase();
		
		// Contains (ignore case)
		if (matchingType==1) {
			if (sLowerCase.indexOf(value.toLowerCase())!=-1)
				return true;
		}
		// Exactly (not case sensitive)
		else if(matchingType==2) {
			if (sLowerCase.equals(value.toLowerCase()))
				return true;
		}
		
		// Regular expression
		else if (matchingType==3) {
			// String.matches requires the whole value to match, case-sensitively: with value "ct",
			// the element value "CT HEAD" passes type 1, fails type 2 and fails type 3.
			if (s.matches(value))
				return true;
		}
		// Any matching type other than 0 to 3 falls through to false.
		return false;
	}

	public String getTagPath() {
		return tagPath;
	}

	public int getMatchingType() {
		return matchingType;
	}

	public String getValue() {
		return value;
	}

	public void setTagPath(String aTagPath) {
		tagPath = aTagPath;
	}

	public void setMatchingType(int aMatchingType) {
		matchingType = aMatchingType;
	}

	public void setValue(String aValue) {
		value = aValue;
	}

	private String tagPath;
	private int matchingType = 1;
	private String value;
}
