/*
 * Models one RT plan record of a DICOM directory, holding the instance number and the RT Plan
 * Label, Date and Time (300A,0002, 300A,0006, 300A,0007). readFromDataSet fills these from a DICOM
 * dataset and readAttributes from the record's attribute item, both by the same rules. write
 * replaces that item with one built from the inherited header values and the four fields, then
 * hands it to the store when one is set. compareTo and equals order and match records by numeric
 * instance number and then SOP instance UID, and writeXml exports a fixed subset.
 */
package elrono.dicom2;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.dataset.DataSet;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DICOM RT plan.
 *
 */
public class RtPlan extends Record {
    private String instanceNumber = "";
    private String planLabel = "";
    /**
     * Date and time are kept as the raw text of their tags; write only passes them to
     * DateFormatter and TimeFormatter through setText.
     */
    private String planDate = "";
    private String planTime = "";
    
    /**
     * Create Plan record.
     * @param dataSet DICOM dataset
     * @param context export context
     * @param item Directory entry
     */
    public RtPlan(DataSet dataSet, final ExportContext context,
            final SequenceItem item) {
        super(dataSet, context, item);
        setType("RT PLAN");
        marked = true;
    }

    /**
     * Create plan record.
     * @param iNr instance number
     * @param context export context
     */
    public RtPlan(final String iNr, final ExportContext context) {
        // With no dataset, the base constructor gets the type and three empty strings, and the
        // label, date and time stay empty until a read.
        super("RT PLAN", "", "", "", context);
        instanceNumber = iNr;
        marked = true;
    }
    
    /**
     * Read data from DICOM dataset.
     * @param dataSet DICOM dataset
     */
    public void readFromDataSet(final DataSet dataSet) {
        DataElement de;

        // Only tags that are present overwrite a field. The 0020,0013 element must be an
        // IntegerStringElement, or the cast throws ClassCastException.
        de = dataSet.getElement("0020,0013");
        if (de != null) {
            instanceNumber = ((IntegerStringElement) de).getText();
        }
        de = dataSet.getElement("300A,0002");
        if (de != null) {
            planLabel = de.getText();
        }
        de = dataSet.getElement("300A,0006");
        if (de != null) {
            planDate = de.getText();
        }
        de = dataSet.getElement("300A,0007");
        if (de != null) {
            planTime = de.getText();
        }
    }

    /**
     * Load data from attributes.
     */
    @Override
    public void readAttributes() {
        DataElement de;

        // Reads from the inherited attributes item instead of a dataset; after write, that is the
        // item write built.
        de = attributes.getElement("0020,0013");
        if (de != null) {
            instanceNumber = ((IntegerStringElement) de).getText();
        }
        de = attributes.getElement("300A,0002");
        if (de != null) {
            planLabel = de.getText();
        }
        de = attributes.getElement("300A,0006");
        if (de != null) {
            planDate = de.getText();
        }
        de = attributes.getElement("300A,0007");
        if (de != null) {
            planTime = de.getText();
        }
    }

    /**
     * Write a directory record.
     * @param depth The depth of the record in the directory
     * @param pos The current file position
     * @return The new file position
     */
    @Override
    public long write(final int depth, final long pos) {
        long cpos = pos;

        // A fresh item replaces attributes on every call, so the output depends only on the fields
        // and the inherited values.
        attributes = new SequenceItem();
        attributes.setLevel(depth);

        ULDataElement dof = new ULDataElement();
        long[] values = new long[1];
        values[0] = offset;
        dof.setLevel(depth);
        dof.setTag("0004,1400");
        dof.setValues(values);

        UnsignedShortElement uif = new UnsignedShortElement();
        int[] flag = new int[1];
        // The in-use flag is 0xffff when inUse is set and 0x0000 otherwise.
        if (inUse) {
            flag[0] = 0xffff;
        } else {
            flag[0] = 0x0000;
        }
        uif.setTag("0004,1410");
        uif.setLevel(depth);
        uif.setValues(flag);

        ULDataElement cof = new ULDataElement();
        values = new long[1];
        values[0] = childOffset;
        cof.setTag("0004,1420");
        cof.setLevel(depth);
        cof.setValues(values);

        CodeStringElement ret = new CodeStringElement();
        ret.setTag("0004,1430");
        ret.setLevel(depth);
        ret.setText(type);

        CodeStringElement dfid = new CodeStringElement();
        dfid.setTag("0004,1500");
        dfid.setLevel(depth);
        // The base URL is stripped only when a store exists, its base is non-empty and url starts
        // with it. The rest then gets backslashes for slashes and loses leading backslashes, so
        // "file:/out/" and "file:/out/PLAN/RP1" give "PLAN\RP1".
        String lurl = url;
        if (store != null) {
            String base = store.getBaseUrl();
            if ((base.length() > 0) && (url.startsWith(base))) {
                lurl = lurl.substring(base.length()).replace('/', '\\');
                while (lurl.startsWith("\\")) {
                    lurl = lurl.substring(1);
                }
            }
        }
        dfid.setText(lurl);

        UidValue rfuid = new UidValue();
        rfuid.setTag("0004,1510");
        rfuid.setLevel(depth);
        rfuid.isValid(sopClassUid);

        UidValue uid = new UidValue();
        uid.setTag("0004,1511");
        uid.setLevel(depth);
        uid.isValid(sopInstanceUid);

        UidValue suid = new UidValue();
        suid.setTag("0004,1512");
        suid.setLevel(depth);
        suid.isValid(transferSyntaxUid);

        attributes.addElement(dof);
        attributes.addElement(uif);
        attributes.addElement(cof);
        attributes.addElement(ret);
        attributes.addElement(dfid);
        attributes.addElement(rfuid);
        attributes.addElement(uid);
        attributes.addElement(suid);

        // Write additional fields
        CodeStringElement cs = new CodeStringElement();
        // The character set is added right after the eight directory-record elements, before the
        // plan fields.
        cs.setTag("0008,0005");
        cs.setLevel(depth);
        cs.setText(specificCharacterSet);
        attributes.addElement(cs);

        IntegerStringElement iser = new IntegerStringElement();
        iser.setTag("0020,0013");
        iser.setLevel(depth);
        iser.setText(instanceNumber);

        ShortStringElement lbl = new ShortStringElement();
        lbl.setTag("300A,0002");
        lbl.setLevel(depth);
        lbl.setText(planLabel);

        DateFormatter dte = new DateFormatter();
        dte.setTag("300A,0006");
        dte.setLevel(depth);
        dte.setText(planDate);

        TimeFormatter tme = new TimeFormatter();
        tme.setTag("300A,0007");
        tme.setLevel(depth);
        tme.setText(planTime);

        // The plan fields are added last, in the order number, label, date, time.
        attributes.addElement(iser);
        attributes.addElement(lbl);
        attributes.addElement(dte);
        attributes.addElement(tme);

        // Finally write complete attributes
        if (store != null) {
            // With no store the rebuilt item is kept only in attributes.
            store.applyElement(attributes);
        }
        // pos cancels out, so the result is attributes.getLength(); pos 50 and length 300 give
        // 300.
        cpos += (attributes.getLength() - pos);
        return cpos;
    }

    /**
     * Compare element with this element.
     * @param object Object to compare
     * @return zero, positive or negative result
     */
    @Override
    public int compareTo(final Object object) {
        // Objects of another type, and null, give -1.
        if (!(object instanceof RtPlan)) {
            return -1;
        }
        if (equals(object)) {
            return 0;
        }
        RtPlan other = (RtPlan) object;
        int ret = 0;
        String ownNbr = instanceNumber.trim();
        String otherNbr = other.getInstanceNumber().trim();
        // Present numbers compare numerically, so "9" precedes "10", and an unparsable number
        // counts as 0.
        if ((ownNbr.length() > 0) && (otherNbr.length() > 0)) {
            int ival = 0;
            int oval = 0;
            try {
                ival = Integer.parseInt(ownNbr);
            } catch (Exception exc) {
                ret = 0;
            }
            try {
                oval = Integer.parseInt(otherNbr);
            } catch (Exception exc) {
                ret = 0;
            }
            if (ival > oval) {
                ret = 1;
            } else if (ival < oval) {
                ret = -1;
            }
        } else if ((ownNbr.length() == 0) && (otherNbr.length() > 0)) {
            // A missing number sorts before a present one.
            ret = -1;
        } else if ((otherNbr.length() == 0) && (ownNbr.length() > 0)) {            
            ret = 1;
        }

        // Equal or doubly empty numbers fall back to comparing the SOP instance UID strings.
        if (ret == 0) {
            ret = sopInstanceUid.compareTo(other.getSopInstanceUid());
        }
        return ret;
    }
    
    /**
     * Compare two instances.
     * @param object Object to be compared
     * @return true if equal
     */
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof RtPlan)) {
            return false;
        }
        RtPlan  other = (RtPlan) object;
        // Records match when number and UID, joined by a dot, form the same string.
        String oown = instanceNumber + "." + sopInstanceUid;
        String otmp = other.instanceNumber + "." + other.sopInstanceUid;
        return oown.equals(otmp);
    }

    /**
     * Generate hash code for this object.
     * @return Generated hash value
     */
    @Override
    public int hashCode() {
        // Only the UID feeds the hash, so records that differ only in number share a hash.
        return sopInstanceUid.hashCode();
    }

    /**
     * Get textual format.
     * @return text representation for this instance
     */
    @Override
    public String toString() {
        // Selected records display as "...".
        if (isSelected()) {
            return "...";
        }
        return "RT Plan number: " + instanceNumber;
    }

    /**
     * Get instance number.
     * @return instance number
     */
    public String getInstanceNumber() {
        return instanceNumber;
    }
    /**
     * Write element to XML.
     * @param doc XML document
     * @param rootNode Root xml node
     */
    @Override
    public void writeXml(Document doc, 
            Element rootNode) {
        // The plan label, date and time are not exported; only the UIDs, the URL and the instance
        // number are.
        XmlUtil.addTextElement(doc, rootNode, "SOPInstanceUID", sopInstanceUid);
        XmlUtil.addTextElement(doc, rootNode, "SOPClassUID", sopClassUid);
        XmlUtil.addTextElement(doc, rootNode, "TxSyntaxUID", transferSyntaxUid);
        XmlUtil.addTextElement(doc, rootNode, "URL", url);
        XmlUtil.addTextElement(doc, rootNode, "InstanceNumber", instanceNumber);
    }
    
}
