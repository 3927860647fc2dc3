/*
 * Models one presentation-state record of a DICOM directory, holding an instance number, content
 * label and description, creation date and time, creator name and a list of referenced series. The
 * fields are filled either from a full DICOM dataset through readFromDataSet or from the record's
 * own attribute item through readAttributes, and both read the same tags. write throws that item
 * away and rebuilds it from the fields and the inherited header values, then passes it to the
 * store when one is set. compareTo and equals rank and match records by instance number first and
 * SOP instance UID second.
 */
package elrono.dicom2;

import java.util.Vector;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.dataset.DataSet;
import elrono.model2.ReferencedSeries;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DICOM Presentation state.
 *
 */
public class PresentationState extends Record {
    /**
     * Instance Number (0020,0013) is kept as the text read. It is parsed as an integer only inside
     * compareTo, and it keeps its empty or constructor value when a read finds no such element.
     */
    private String instanceNumber = "";
    private String contentLabel = "";
    private String contentDescription = "";
    private String contentCreatorName = "";
    private String presentationCreationDate = "";
    private String presentationCreationTime = "";
    /**
     * Holds ReferencedSeries objects built from the items of the Referenced Series Sequence
     * (0008,1115). Both read methods append to it and no method here clears it, so each read adds
     * its entries again.
     */
    private Vector referencedItems = new Vector();
    
    /**
     * Create presentation state record.
     * @param dataSet DICOM dataset
     * @param context export context
     * @param item Directory entry
     */
    public PresentationState(DataSet dataSet, final ExportContext context,
            final SequenceItem item) {
        super(dataSet, context, item);
        setType("PRESENTATION");
        marked = true;
    }

    /**
     * Create presentation state record.
     * @param iNr instance number
     * @param context export context
     */
    public PresentationState(final String iNr, final ExportContext context) {
        // Builds a record without a dataset: the base constructor receives the type and three
        // empty strings, and the other fields stay empty until a read method fills them.
        super("PRESENTATION", "", "", "", context);
        instanceNumber = iNr;
        marked = true;
    }
    
    /**
     * Read data from DICOM dataset.
     * @param dataSet DICOM dataset
     */
    public void readFromDataSet(final DataSet dataSet) {
        DataElement de;

        // Each tag is looked up on its own, and a field changes only when its element exists, so
        // an absent tag leaves the earlier value. The 0020,0013 element must be an
        // IntegerStringElement, or the cast throws ClassCastException.
        de = dataSet.getElement("0020,0013");
        if (de != null) {
            instanceNumber = ((IntegerStringElement) de).getText();
        }
        de = dataSet.getElement("0070,0080");
        if (de != null) {
            contentLabel = de.getText();
        }
        de = dataSet.getElement("0070,0081");
        if (de != null) {
            contentDescription = de.getText();
        }
        de = dataSet.getElement("0070,0082");
        if (de != null) {
            presentationCreationDate = de.getText();
        }
        de = dataSet.getElement("0070,0083");
        if (de != null) {
            presentationCreationTime = de.getText();
        }
        de = dataSet.getElement("0070,0084");
        if (de != null) {
            contentCreatorName = de.getText();
        }
        // The cast happens before the null check, so a non-sequence element under 0008,1115 throws
        // ClassCastException, while a missing one simply skips the loop.
        SequenceElement seq = (SequenceElement) dataSet.getElement("0008,1115");
        if (seq != null) {
            Vector items = seq.getItems();
            for (int cnt = 0; cnt < items.size(); cnt++) {
                SequenceItem item = (SequenceItem) items.elementAt(cnt);
                // Null items are skipped; every other item is loaded into a new ReferencedSeries
                // created with a null argument.
                if (item != null) {
                    ReferencedSeries refSeries = new ReferencedSeries(null);
                    refSeries.load(item);
                    referencedItems.addElement(refSeries);
                }
            }
        }        
    }

    /**
     * Load data from attribute list.
     */
    @Override
    public void readAttributes() {
        DataElement de;

        // Reads the same tags by the same rules as readFromDataSet, but from the inherited
        // attributes item, so after write it sees the item that write built.
        de = attributes.getElement("0020,0013");
        if (de != null) {
            instanceNumber = ((IntegerStringElement) de).getText();
        }
        de = attributes.getElement("0070,0080");
        if (de != null) {
            contentLabel = de.getText();
        }
        de = attributes.getElement("0070,0081");
        if (de != null) {
            contentDescription = de.getText();
        }
        de = attributes.getElement("0070,0082");
        if (de != null) {
            presentationCreationDate = de.getText();
        }
        de = attributes.getElement("0070,0083");
        if (de != null) {
            presentationCreationTime = de.getText();
        }
        de = attributes.getElement("0070,0084");
        if (de != null) {
            contentCreatorName = de.getText();
        }
        SequenceElement seq = (SequenceElement) attributes.getElement(
                "0008,1115");
        if (seq != null) {
            Vector items = seq.getItems();
            for (int cnt = 0; cnt < items.size(); cnt++) {
                SequenceItem item = (SequenceItem) items.elementAt(cnt);
                if (item != null) {
                    ReferencedSeries refSeries = new ReferencedSeries(null);
                    refSeries.load(item);
                    referencedItems.addElement(refSeries);
                }
            }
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

        // A new item replaces attributes on every call, which drops any elements read earlier; the
        // record is then written only from the fields, with depth set on the item and on every
        // element.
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
        // The in-use flag becomes 0xffff when inUse is set and 0x0000 otherwise.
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
        // When a store exists and its non-empty base URL prefixes url, the base is cut off,
        // slashes become backslashes and leading backslashes are removed. For example, base
        // "file:/out/" and url "file:/out/DICOM/PS0001" give "DICOM\PS0001". In every other case
        // url is written unchanged.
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
        // Specific Character Set (0008,0005) comes from the inherited field and is added right
        // after the eight directory-record elements.
        cs.setTag("0008,0005");
        cs.setLevel(depth);
        cs.setText(specificCharacterSet);
        attributes.addElement(cs);

        IntegerStringElement iser = new IntegerStringElement();
        iser.setTag("0020,0013");
        iser.setLevel(depth);
        iser.setText(instanceNumber);

        CodeStringElement csl = new CodeStringElement();
        csl.setTag("0070,0080");
        csl.setLevel(depth);
        csl.setText(contentLabel);

        LongStringElement lcsd = new LongStringElement();
        lcsd.setTag("0070,0081");
        lcsd.setLevel(depth);
        lcsd.setText(contentDescription);

        DateFormatter cdf = new DateFormatter();
        cdf.setTag("0070,0082");
        cdf.setLevel(depth);
        cdf.setText(presentationCreationDate);

        TimeFormatter ctf = new TimeFormatter();
        ctf.setTag("0070,0083");
        ctf.setLevel(depth);
        ctf.setText(presentationCreationTime);
        
        PersonNameElement cname = new PersonNameElement();
        cname.setTag("0070,0084");
        cname.setLevel(depth);
        cname.parseName(contentCreatorName);
        
        // Each non-null referenced series is stored into its own new item at the same depth. Null
        // entries are skipped, and an empty list still adds an empty sequence.
        SequenceElement seq = new SequenceElement();
        seq.setTag("0008,1115");
        seq.setLevel(depth);
        for (int cnt = 0; cnt < referencedItems.size(); cnt++) {
            ReferencedSeries series = (ReferencedSeries) referencedItems.
                    elementAt(cnt);
            if (series != null) {
                SequenceItem item = new SequenceItem();
                series.store(item, depth, null);
                seq.addItem(item);
            }
        }
        attributes.addElement(seq);

        attributes.addElement(iser);
        attributes.addElement(csl);
        attributes.addElement(lcsd);
        attributes.addElement(cdf);
        attributes.addElement(ctf);
        attributes.addElement(cname);
        
        // Finally write complete attributes
        if (store != null) {
            // Without a store the item is only built, and it stays in attributes either way.
            store.applyElement(attributes);
        }
        // pos cancels out, so the result equals attributes.getLength(): pos 100 and length 340
        // give 100 + (340 - 100) = 340.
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
        // Any object that is not a PresentationState, null included, gives -1 before equality is
        // even checked.
        if (!(object instanceof PresentationState)) {
            return -1;
        }
        if (equals(object)) {
            return 0;
        }
        PresentationState other = (PresentationState) object;
        int ret = 0;
        String ownNbr = instanceNumber.trim();
        String otherNbr = other.getInstanceNumber().trim();
        // When both numbers are present they compare as integers, so "3" sorts before "12" even
        // though the strings compare the other way.
        if ((ownNbr.length() > 0) && (otherNbr.length() > 0)) {
            int ival = 0;
            int oval = 0;
            // A number that fails to parse counts as 0; "A" against "5" gives 0 < 5 and so -1.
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
            // A record with no number sorts before one that has a number, and when both are empty
            // ret stays 0.
            ret = -1;
        } else if ((otherNbr.length() == 0) && (ownNbr.length() > 0)) {            
            ret = 1;
        }

        // Equal numbers, or two empty ones, fall back to comparing the SOP instance UID strings.
        if (ret == 0) {
            ret = sopInstanceUid.compareTo(other.getSopInstanceUid());
        }
        return ret;
    }
    
    /**
     * Compare two presentation states.
     * @param object Object to be compared
     * @return true if equal
     */
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof PresentationState)) {
            return false;
        }
        PresentationState  other = (PresentationState) object;
        // Records are equal when their instance number and SOP instance UID, joined with a dot,
        // form the same string.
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
        // The hash uses only the SOP instance UID, so records with the same UID but different
        // numbers share a hash without being equal.
        return sopInstanceUid.hashCode();
    }

    /**
     * Get textual format.
     * @return text representation for this instance
     */
    @Override
    public String toString() {
        // A selected record shows as "..." instead of its number.
        if (isSelected()) {
            return "...";
        }
        return "Presentation State number: " + instanceNumber;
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
        // Only the three UIDs, the URL and the instance number are exported; the label,
        // description, dates, creator and series are not.
        XmlUtil.addTextElement(doc, rootNode, "SOPInstanceUID", sopInstanceUid);
        XmlUtil.addTextElement(doc, rootNode, "SOPClassUID", sopClassUid);
        XmlUtil.addTextElement(doc, rootNode, "TxSyntaxUID", transferSyntaxUid);
        XmlUtil.addTextElement(doc, rootNode, "URL", url);
        XmlUtil.addTextElement(doc, rootNode, "InstanceNumber", instanceNumber);
    }
    
}
