/*
 * Swing table model over an ordered list of AttrMatchRule objects that together form one AND
 * condition on a data set. Rules load from and save to CustDcmAttrMatchRule child elements of a
 * given XML node, one child per rule, in list order.
 */
package imageviewer.hanging;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import elrono.dataset.DataSet;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttrMatchRuleTableModel extends AbstractTableModel {

	public void loadFromXml(Node node) {
		clearRules();

		NodeList nl = node.getChildNodes();
		for (int ii=0; ii<nl.getLength(); ++ii) {
			Node n = nl.item(ii);
			// Children with any other node name, including text nodes, are skipped, and each
			// accepted rule fires a table change through addRule.
			if(n.getNodeName().equals("CustDcmAttrMatchRule")) {
				AttrMatchRule nuRule = new AttrMatchRule();
				nuRule.loadFromXml(n);
				addRule(nuRule);
			}
		}
	}


	public void saveToXml(Document doc, Element elem) {
		// Each rule writes its fields into a fresh CustDcmAttrMatchRule child added to elem,
		// mirroring loadFromXml.
		for (Iterator i = rules.iterator(); i.hasNext();) {
			((AttrMatchRule)i.next()).saveToXml(doc, XmlUtil.addChild(doc, elem, "CustDcmAttrMatchRule", (String) null));
		}
	}

	@Override
	public Object clone() {
		AttrMatchRuleTableModel copy = new AttrMatchRuleTableModel();
		copy.copyFrom(this);
		return copy;
	}

	public void copyFrom(AttrMatchRuleTableModel copyFrom)
	{
		rules.clear();
		for (Iterator i = copyFrom.rules.iterator(); i.hasNext();) {
			AttrMatchRule amr = (AttrMatchRule)i.next();
			rules.add((AttrMatchRule)amr.clone());
		}
	}

	public boolean matches(DataSet ds) {
		// Every rule must match, and the first failing rule ends the loop; an empty rule list
		// returns true for any data set, including null.
		for (Iterator i = rules.iterator(); i.hasNext(); ) {
			AttrMatchRule amr = (AttrMatchRule)i.next();
			if (!amr.matches(ds))
				return false;
		}
		return true;
	}

	
	public void addRule(AttrMatchRule rule) {
		rules.add(rule);
		fireTableDataChanged();
	}

	public AttrMatchRule getRule(int n) {
		if (n<rules.size())
			return (AttrMatchRule)rules.get(n);
		return null;
	}

	public void clearRules() {
		// Fires a change only when something was actually removed.
		if (!rules.isEmpty()) {
			rules.clear();
			fireTableDataChanged();
		}
	}

	public int getRuleCount() {
		return rules.size();
	}


	@Override
	public int getRowCount() {
		return getRuleCount();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int rowIdx, int colIdx) {
		AttrMatchRule rule = getRule(rowIdx);
		if(rule!=null) {
			switch(colIdx) {
				case 0:
					return rule.getTagPath();
				case 1:
					// The matching type shows as its number, for example "2" for an exact
					// comparison.
					return ("" + rule.getMatchingType());
				case 2:
					return rule.getValue();
			}
		}
		return null;
	}

	private ArrayList rules = new ArrayList();
}
