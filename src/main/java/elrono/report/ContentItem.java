/*
 * Models one node of a DICOM structured-report content tree and converts it to and from sequence
 * items. createItem picks a subclass from the item's value-type text. loadFromItem fills the node
 * and recursively builds its children from the content sequence, and saveToItem writes the node
 * and its children back in the same nested shape. Each node loaded this way shares its parent's
 * template and gets a backslash-separated index path, and equals uses these to identify nodes
 * across trees. collectByConcept and collectByValueType search the children.
 */
package elrono.report;

import java.util.ArrayList;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ULDataElement;
import elrono.util.StringUtil;

public class ContentItem
{

    /**
     * addChild sets parent, and the loading parent sets template and path; template and path
     * together form the identity that equals uses.
     */
    protected ContentItem parent = null;
    protected StructuredReport template = null;
    protected String path = "";

    protected String relationshipType = "";
    protected String valueType = "";
    protected CodedConcept conceptName = null;
    /**
     * Stays null unless the item carries a non-empty 0040,DB73 element of the ULDataElement type.
     */
    protected long[] referencedSegments = null;
    protected Vector children = new Vector();

    /**
     * Compares the 0040,A040 text, ignoring case, against a fixed list and returns an empty node
     * of the matching subclass; the ds argument is not read. A missing element or an unlisted text
     * falls through to a plain ContentItem. loadFromItem fills the node's fields later; this
     * method does not.
     */
    public static ContentItem createItem(DataSet ds, SequenceItem skpro)
    {
        String valText = "";
        DataElement datFld = skpro.getElement("0040,A040");
        if (datFld != null)
        {
            valText = datFld.getValue();
        }

        if (valText.equalsIgnoreCase("TEXT"))
        {
            return new TextItem();
        }
        if (valText.equalsIgnoreCase("DATETIME"))
        {
            return new TimeItem();
        }
        if (valText.equalsIgnoreCase("DATE"))
        {
            return new DateItem();
        }
        if (valText.equalsIgnoreCase("TIME"))
        {
            return new StringValueItem();
        }
        if (valText.equalsIgnoreCase("PNAME"))
        {
            return new PersonNameItem();
        }
        if (valText.equalsIgnoreCase("UIDREF"))
        {
            return new UidItem();
        }
        if (valText.equalsIgnoreCase("CODE"))
        {
            return new ConceptCodeItem();
        }
        if (valText.equalsIgnoreCase("COMPOSITE"))
        {
            return new ReferencedSopItem();
        }
        if (valText.equalsIgnoreCase("IMAGE"))
        {
            return new ImageReferenceItem();
        }
        if (valText.equalsIgnoreCase("WAVEFORM"))
        {
            return new NumericItem();
        }
        if (valText.equalsIgnoreCase("CONTAINER"))
        {
            return new ModeItem();
        }
        if (valText.equalsIgnoreCase("SCOORD"))
        {
            return new GraphicItem();
        }
        if (valText.equalsIgnoreCase("NUM"))
        {
            return new MeasuredValueItem();
        }
        return new ContentItem();
    }

    /**
     * When both nodes have a template, they are equal only if the templates' SOP instance UIDs
     * match and the two paths match, both compared with StringUtil.areEqual. If either template is
     * null, it falls back to Object identity. An argument that is not a ContentItem is never
     * equal.
     */
    @Override
    public boolean equals(Object compareItem)
    {
        boolean bEquals = false;
        if (!(compareItem instanceof ContentItem))
        {
            return bEquals;
        }

        ContentItem compareWith = (ContentItem) compareItem;
        if (this.template != null && compareWith.getTemplate() != null)
        {
            String uid1 = this.template.getSopInstanceUid();
            String uid2 = compareWith.getTemplate().getSopInstanceUid();

            if (!StringUtil.areEqual(uid1, uid2))
            {
                return bEquals;
            }

            return StringUtil.areEqual(this.getPath(), compareWith.getPath());
        }

        return super.equals(compareItem);
    }

    //=============================
    public void loadFromItem(DataSet mFileInfo, SequenceItem skpro)
    {
        DataElement fld = null;
        SequenceElement ctupCodeSq = null;
        SequenceItem item2 = null;

        // Relationship type
        fld = skpro.getElement("0040,A010");
        if (fld != null)
        {
            this.relationshipType = fld.getValue();
        }

        // Value type
        fld = skpro.getElement("0040,A040");
        if (fld != null)
        {
            this.valueType = fld.getValue();
        }

        // Concept name code
        ctupCodeSq = (SequenceElement) skpro.getElement("0040,A043");
        if (ctupCodeSq != null)
        {
            Vector sqItems = ctupCodeSq.getItems();
            if (sqItems.size() > 0)
            {
                item2 = (SequenceItem) sqItems.elementAt(0);
                this.conceptName = new CodedConcept();
                this.conceptName.loadFromItem(item2);
            }
        }

        fld = skpro.getElement("0040,DB73");
        if (fld != null && fld.getLength() > 0 && fld instanceof ULDataElement)
        {
            this.referencedSegments = ((ULDataElement) fld).getValues();
        }

        ctupCodeSq = (SequenceElement) skpro.getElement("0040,A730");
        if (ctupCodeSq != null)
        {
            Vector sqItems = ctupCodeSq.getItems();
            for (int i = 0; i < sqItems.size(); i++)
            {
                SequenceItem Item = (SequenceItem) sqItems.elementAt(i);
                // The subclass is created before loading, so if a subclass overrides loadFromItem,
                // its version runs on the same item.
                ContentItem child = createItem(mFileInfo, Item);
                child.setTemplate(this.template);
                child.setPath(this.path + "\\" + i);
                child.loadFromItem(mFileInfo, Item);
                this.addChild(child);
            }
        }
    }

    // ==========================================
    public void saveToItem(SequenceItem dsSqItem, int valchar, DataSet mFileInfo, String encoding)
    {
        CodeStringElement csFld = null;
        SequenceElement sqFld = null;
        SequenceItem item1 = null;
        SequenceItem item2 = null;

        // 0040,A010: Relationship Type
        csFld = new CodeStringElement();
        csFld.setTag("0040,A010");
        csFld.setValueMode(valchar);
        csFld.setValue(this.relationshipType);
        dsSqItem.addElement(csFld);

        // 0040,A040: Value Type
        csFld = new CodeStringElement();
        csFld.setTag("0040,A040");
        csFld.setValueMode(valchar);
        csFld.setValue(this.valueType);
        dsSqItem.addElement(csFld);

        // 0040,A043: Concept Name Code Sequence
        sqFld = new SequenceElement();
        sqFld.setTag("0040,A043");
        sqFld.setValueMode(valchar);
        dsSqItem.addElement((DataElement) sqFld);

        if (null != conceptName)
        {
            item2 = new SequenceItem(dsSqItem.getDataSet());
            this.conceptName.saveToItem(item2, valchar, encoding);
            sqFld.addItem(item2);
        } // 0040,A043

        // 0040,A730: Content Sequence

        sqFld = new SequenceElement();
        sqFld.setTag("0040,A730");
        sqFld.setValueMode(valchar);
        dsSqItem.addElement((DataElement) sqFld);

        for (int i = 0; i < this.children.size(); i++)
        {
            ContentItem chItem = (ContentItem) this.children.elementAt(i);
            item1 = new SequenceItem(mFileInfo);
            chItem.saveToItem(item1, valchar, mFileInfo, encoding);
            sqFld.addItem(item1);
        } // for
    }

    //========================

    public void printTo(ContentVisitor viDu, StringBuffer ctuInSb, int level, Object anyVal)
    {
        // With a null visitor this does nothing; otherwise the visitor's visitReferences does all
        // the output work.
        if(null != viDu)
        {
            viDu.visitReferences(this, ctuInSb, level, anyVal);
        }
    }

    /**
     * @return the parent
     */
    public ContentItem getParent()
    {
        return this.parent;
    }

  /**
     * @return the template
     */
    public StructuredReport getTemplate()
    {
        return this.template;
    }

    /**
     * @return the path
     */
    public String getPath()
    {
        return this.path;
    }

    /**
     * @return the relationshipType
     */
    public String getRelationshipType()
    {
        return this.relationshipType;
    }

    /**
     * @return the valueType
     */
    public String getValueType()
    {
        return this.valueType;
    }

    /**
     * @return the conceptName
     */
    public CodedConcept getConceptName()
    {
        return this.conceptName;
    }

    /**
     * @return the referencedSegments
     */
    public long[] getReferencedSegments()
    {
        return this.referencedSegments;
    }

    /**
     * @return true if the item has children.
     */
    public boolean hasChildren()
    {
        return this.children != null && this.children.isEmpty() == false;
    }

    /**
     * @return a child at the specific index, if it exists, or null if not.
     * @param index The index of the child to return.
     */
    public ContentItem getChild(int index)
    {
        // An index at or past the end returns null, but a negative index reaches Vector.get and
        // throws ArrayIndexOutOfBoundsException.
        if (index < this.children.size())
        {
            return (ContentItem) this.children.get(index);
        }

        return null;
    }

    /**
     * @return the list of children
     */
    public Vector getChildren()
    {
        // Returns the live list, so changes made through it bypass addChild and leave the parent
        // link unset.
        return this.children;
    }

    /**
     * Collects all items that match a certain concept;
     * @param collection The list that will hold all the items.
     * @param conceptCodeValue The value that the items must match.
     * @param conceptCodingScheme The coding scheme to search in.
     * @param searchDeep If true, does a deep search through all children, otherwise it only looks at shallow level.
     */
    public void collectByConcept(ArrayList collection, String conceptCodeValue, String conceptCodingScheme, boolean searchDeep)
    {
        for (int i = 0; i < this.children.size(); i++)
        {
            ContentItem child = (ContentItem) this.children.elementAt(i);
            CodedConcept code = child.getConceptName();
            if (code != null)
            {
                if (code.getCodeValue().equals(conceptCodeValue) == true && code.getCodingScheme().equals(conceptCodingScheme) == true)
                {
                    collection.add(child);
                }
            }

            if (searchDeep && child.hasChildren()) child.collectByConcept(collection, conceptCodeValue, conceptCodingScheme, searchDeep);
        }
    }

    /**
     * Collects all items that have a certain value type;
     * @param collection The list that will hold all the items.
     * @param valueType The value type of the item must match this value, ignoring case.
     * @param searchDeep If true, does a deep search through all children, otherwise it only looks at shallow level.
     */
    public void collectByValueType(ArrayList collection, String valueType, boolean searchDeep)
    {
        for (int i = 0; i < this.children.size(); i++)
        {
            ContentItem child = (ContentItem) this.children.elementAt(i);
            if (child.getValueType().equalsIgnoreCase(valueType) == true)
            {
                collection.add(child);
            }

            if (searchDeep && child.hasChildren()) child.collectByValueType(collection, valueType, searchDeep);
        }
    }

    /**
     * Adds a child to the list. Also updates the parent.
     * @param child The child to add.
     */
    public void addChild(ContentItem child)
    {
        this.children.addElement(child);
        child.setParent(this);
    }

    public void setTemplate(StructuredReport newReport)
    {
        this.template = newReport;
    }

    public void setPath(String newPath)
    {
        this.path = newPath;
    }

    public void setParent(ContentItem newParent)
    {
        this.parent = newParent;
    }

    public void setRelationshipType(String relationshipType)
    {
        this.relationshipType = relationshipType;
    }

    public void setValueType(String valueType)
    {
        this.valueType = valueType;
    }

    public void setConceptName(CodedConcept conceptName)
    {
        this.conceptName = conceptName;
    }
}
