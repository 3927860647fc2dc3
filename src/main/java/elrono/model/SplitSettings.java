/*
 * Holds the options for splitting series: a master splitEnabled flag and four split flags, one
 * each for TETR, TempPosId, BValue and ImageType. Each flag has four strings for Modality, Manuf,
 * ManufModName and SeriesDescr. copyFrom and clone duplicate every field, and writeXml and readXml
 * save and load the four flags and sixteen strings as named child elements. Every flag starts true
 * and every string starts empty, so a freshly built instance has each split flag on.
 */
package elrono.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import elrono.util.XmlUtil;

public class SplitSettings implements Cloneable
{
    /**
     * splitEnabled is copied by copyFrom and read by isSplitEnabled, but it has no setter and is
     * neither written by writeXml nor read by readXml, so an instance keeps the value it was built
     * or copied with.
     */
    private boolean splitEnabled = true;

    /**
     * Each flag below starts true and is followed by its four strings, all starting as empty
     * strings rather than null.
     */
    private boolean splitByDiffTETR = true;
    /**
     * The Modality string of each group has no setter; only copyFrom and readXml change it.
     */
    private String  tetrUnlessModality = "";
    private String  tetrUnlessManuf = "";
    private String  tetrUnlessManufModName = "";
    private String  tetrUnlessSeriesDescr = "";

    private boolean     splitByDiffTempPosId = true;
    private String  tempPosIdUnlessModality = "";
    private String  tempPosIdUnlessManuf = "";
    private String  tempPosIdUnlessManufModName = "";
    private String  tempPosIdUnlessSeriesDescr = "";

    private boolean     splitByDiffBValue = true;
    private String  bValueUnlessModality = "";
    private String  bValueUnlessManuf = "";
    private String  bValueUnlessManufModName = "";
    private String  bValueUnlessSeriesDescr = "";

    private boolean     splitByDiffImageType = true;
    private String  imageTypeUnlessModality = "";
    private String  imageTypeUnlessManuf = "";
    private String  imageTypeUnlessManufModName = "";
    private String  imageTypeUnlessSeriesDescr = "";

    /**
     * Leaves every field at its declared default: all five flags true and all sixteen strings
     * empty.
     */
    public SplitSettings()
    {
    }

    /**
     * Copies all 21 fields one by one, so a field added to this class must also be added here, or
     * clone and copyFrom will drop it. Strings are shared by reference, which is harmless because
     * Java strings are immutable. Passing null throws NullPointerException on the first read.
     */
    public void copyFrom(SplitSettings splitSettings)
    {
        this.splitEnabled = splitSettings.splitEnabled;

        this.splitByDiffTETR = splitSettings.splitByDiffTETR;
        this.tetrUnlessModality = splitSettings.tetrUnlessModality;
        this.tetrUnlessManuf = splitSettings.tetrUnlessManuf;
        this.tetrUnlessManufModName = splitSettings.tetrUnlessManufModName;
        this.tetrUnlessSeriesDescr = splitSettings.tetrUnlessSeriesDescr;

        this.splitByDiffTempPosId = splitSettings.splitByDiffTempPosId;
        this. tempPosIdUnlessModality = splitSettings.tempPosIdUnlessModality;
        this. tempPosIdUnlessManuf  = splitSettings.tempPosIdUnlessManuf;
        this. tempPosIdUnlessManufModName  = splitSettings.tempPosIdUnlessManufModName;
        this. tempPosIdUnlessSeriesDescr  = splitSettings.tempPosIdUnlessSeriesDescr;

        this.splitByDiffBValue = splitSettings.splitByDiffBValue;
        this.bValueUnlessModality = splitSettings.bValueUnlessModality;
        this.bValueUnlessManuf = splitSettings.bValueUnlessManuf;
        this.bValueUnlessManufModName = splitSettings.bValueUnlessManufModName;
        this.bValueUnlessSeriesDescr = splitSettings.bValueUnlessSeriesDescr;

        this.splitByDiffImageType = splitSettings.splitByDiffImageType;
        this.imageTypeUnlessModality = splitSettings.imageTypeUnlessModality;
        this.imageTypeUnlessManuf = splitSettings.imageTypeUnlessManuf;
        this.imageTypeUnlessManufModName = splitSettings.imageTypeUnlessManufModName;
        this.imageTypeUnlessSeriesDescr = splitSettings.imageTypeUnlessSeriesDescr;
    }

    /**
     * Builds the copy with the constructor and copyFrom instead of super.clone(), so
     * CloneNotSupportedException never arises. Being protected, it can only be called from this
     * package or a subclass.
     */
    @Override
    protected Object clone()
    {
        SplitSettings clone = new SplitSettings();
        clone.copyFrom(this);
        return clone;
    }

    /**
     * Reports the master flag. No code in this class tests it before the four split flags, so each
     * caller must check both.
     */
    public boolean isSplitEnabled()
    {
        return this.splitEnabled;
    }

    /**
     * Each split flag has a getter and a setter; the accessors work field by field, with no checks
     * and no side effects.
     */
    public boolean isSplitByDiffTETR()
    {
        return this.splitByDiffTETR;
    }

    public boolean isSplitByDiffTempPosId()
    {
        return this.splitByDiffTempPosId;
    }

    public boolean isSplitByDiffBValue()
    {
        return this.splitByDiffBValue;
    }

    public boolean isSplitByDiffImageType()
    {
        return this.splitByDiffImageType;
    }

    /**
     * The string getters add "Contains" to the name but return the stored field unchanged, without
     * trimming or null checks.
     */
    public String getTETRUnlessModalityContains()
    {
        return this.tetrUnlessModality;
    }

    public String getTETRUnlessManufContains()
    {
        return this.tetrUnlessManuf;
    }

    public String getTETRUnlessManufModNameContains()
    {
        return this.tetrUnlessManufModName;
    }

    public String getTETRUnlessSeriesDescrContains()
    {
        return this.tetrUnlessSeriesDescr;
    }

    public String getTempPosIdUnlessModalityContains()
    {
        return this.tempPosIdUnlessModality;
    }

    public String getTempPosIdUnlessManufContains()
    {
        return this.tempPosIdUnlessManuf;
    }

    public String getTempPosIdUnlessManufModNameContains()
    {
        return this.tempPosIdUnlessManufModName;
    }

    public String getTempPosIdUnlessSeriesDescrContains()
    {
        return this.tempPosIdUnlessSeriesDescr;
    }

    public String getBValueUnlessModalityContains()
    {
        return this.bValueUnlessModality;
    }

    public String getBValueUnlessManufContains()
    {
        return this.bValueUnlessManuf;
    }

    public String getBValueUnlessManufModNameContains()
    {
        return this.bValueUnlessManufModName;
    }

    public String getBValueUnlessSeriesDescrContains()
    {
        return this.bValueUnlessSeriesDescr;
    }

    public String getImageTypeUnlessModalityContains()
    {
        return this.imageTypeUnlessModality;
    }

    public String getImageTypeUnlessManufContains()
    {
        return this.imageTypeUnlessManuf;
    }

    public String getImageTypeUnlessManufModNameContains()
    {
        return this.imageTypeUnlessManufModName;
    }

    public String getImageTypeUnlessSeriesDescrContains()
    {
        return this.imageTypeUnlessSeriesDescr;
    }

    /**
     * A setter only assigns its field; the other fields in the group keep their values.
     */
    public void setSplitByDiffTETR(boolean splitByDiffTETR)
    {
        this.splitByDiffTETR = splitByDiffTETR;
    }

    public void setSplitByDiffTempPosId(boolean splitByDiffTempPosId)
    {
        this.splitByDiffTempPosId = splitByDiffTempPosId;
    }

    public void setSplitByDiffBValue(boolean splitByDiffBValue)
    {
        this.splitByDiffBValue = splitByDiffBValue;
    }

    public void setSplitByDiffImageType(boolean splitByDiffImageType)
    {
        this.splitByDiffImageType = splitByDiffImageType;
    }

    /**
     * String setters store the value as given, null included; a null stored here is later passed
     * to XmlUtil.writeValue unchanged.
     */
    public void setTETRUnlessManufContains(String tetrUnlessManuf)
    {
        this.tetrUnlessManuf = tetrUnlessManuf;
    }

    public void setTETRUnlessManufModNameContains(String tetrUnlessManufModName)
    {
        this.tetrUnlessManufModName = tetrUnlessManufModName;
    }

    public void setTETRUnlessSeriesDescrContains(String tetrUnlessSeriesDescr)
    {
        this.tetrUnlessSeriesDescr = tetrUnlessSeriesDescr;
    }

    public void setTempPosIdUnlessManufContains(String tempPosIdUnlessManuf)
    {
        this.tempPosIdUnlessManuf = tempPosIdUnlessManuf;
    }

    public void setTempPosIdUnlessManufModNameContains(String tempPosIdUnlessManufModName)
    {
        this.tempPosIdUnlessManufModName = tempPosIdUnlessManufModName;
    }

    public void setTempPosIdUnlessSeriesDescrContains(String tempPosIdUnlessSeriesDescr)
    {
        this.tempPosIdUnlessSeriesDescr = tempPosIdUnlessSeriesDescr;
    }

    public void setBValueUnlessManufContains(String bValueUnlessManuf)
    {
        this.bValueUnlessManuf = bValueUnlessManuf;
    }

    public void setBValueUnlessManufModNameContains(String bValueUnlessManufModName)
    {
        this.bValueUnlessManufModName = bValueUnlessManufModName;
    }

    public void setBValueUnlessSeriesDescrContains(String bValueUnlessSeriesDescr)
    {
        this.bValueUnlessSeriesDescr = bValueUnlessSeriesDescr;
    }

    public void setImageTypeUnlessManufContains(String imageTypeUnlessManuf)
    {
        this.imageTypeUnlessManuf = imageTypeUnlessManuf;
    }

    public void setImageTypeUnlessManufModNameContains(String imageTypeUnlessManufModName)
    {
        this.imageTypeUnlessManufModName = imageTypeUnlessManufModName;
    }

    public void setImageTypeUnlessSeriesDescrContains(String imageTypeUnlessSeriesDescr)
    {
        this.imageTypeUnlessSeriesDescr = imageTypeUnlessSeriesDescr;
    }

    /**
     * Writes the flags first, in the order ImageType, TETR, TempPosId and BValue, then the sixteen
     * strings group by group. Each flag is turned into "true" or "false" by string concatenation.
     * splitEnabled is not written.
     */
    public void writeXml(Document doc, Element parent)
    {
        XmlUtil.writeValue(doc, parent, "SplitByDiffImageType", "" + this.splitByDiffImageType);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTETR", "" + this.splitByDiffTETR);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTempPosId", "" + this.splitByDiffTempPosId);
        XmlUtil.writeValue(doc, parent, "SplitByDiffBValue", "" + this.splitByDiffBValue);

        // Element names follow the pattern "SplitByDiff" plus the group and the string's suffix.
        // readXml uses the same literal names, so renaming one in only one method breaks loading
        // saved settings.
        XmlUtil.writeValue(doc, parent, "SplitByDiffTETRUnlessModalityContains", this.tetrUnlessModality);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTETRUnlessManufContains", this.tetrUnlessManuf);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTETRUnlessManufModNameContains", this.tetrUnlessManufModName);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTETRUnlessSeriesDescrContains", this.tetrUnlessSeriesDescr);

        XmlUtil.writeValue(doc, parent, "SplitByDiffTempPosIdUnlessModalityContains", this.tempPosIdUnlessModality);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTempPosIdUnlessManufContains", this.tempPosIdUnlessManuf);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTempPosIdUnlessManufModNameContains", this.tempPosIdUnlessManufModName);
        XmlUtil.writeValue(doc, parent, "SplitByDiffTempPosIdUnlessSeriesDescrContains", this.tempPosIdUnlessSeriesDescr);

        XmlUtil.writeValue(doc, parent, "SplitByDiffBValueUnlessModalityContains", this.bValueUnlessModality);
        XmlUtil.writeValue(doc, parent, "SplitByDiffBValueUnlessManufContains", this.bValueUnlessManuf);
        XmlUtil.writeValue(doc, parent, "SplitByDiffBValueUnlessManufModNameContains", this.bValueUnlessManufModName);
        XmlUtil.writeValue(doc, parent, "SplitByDiffBValueUnlessSeriesDescrContains", this.bValueUnlessSeriesDescr);

        XmlUtil.writeValue(doc, parent, "SplitByDiffImageTypeUnlessModalityContains", this.imageTypeUnlessModality);
        XmlUtil.writeValue(doc, parent, "SplitByDiffImageTypeUnlessManufContains", this.imageTypeUnlessManuf);
        XmlUtil.writeValue(doc, parent, "SplitByDiffImageTypeUnlessManufModNameContains", this.imageTypeUnlessManufModName);
        XmlUtil.writeValue(doc, parent, "SplitByDiffImageTypeUnlessSeriesDescrContains", this.imageTypeUnlessSeriesDescr);
    }

    /**
     * Reads each element by the same name writeXml used, passing the field's current value as the
     * last argument. What a missing element yields is therefore decided by XmlUtil together with
     * the value the field already holds. Calling copyFrom or setting fields before readXml changes
     * what that argument is.
     */
    public void readXml(Node parent)
    {
        // The flags are read in the same order they were written; the order does not matter for
        // correctness, since each element is looked up by name.
        this.splitByDiffImageType = XmlUtil.readBoolean(parent, "SplitByDiffImageType", this.splitByDiffImageType);
        this.splitByDiffTETR = XmlUtil.readBoolean(parent, "SplitByDiffTETR", this.splitByDiffTETR);
        this.splitByDiffTempPosId = XmlUtil.readBoolean(parent, "SplitByDiffTempPosId", this.splitByDiffTempPosId);
        this.splitByDiffBValue = XmlUtil.readBoolean(parent, "SplitByDiffBValue", this.splitByDiffBValue);
        // The sixteen strings follow, in TETR, TempPosId, BValue and ImageType order, matching
        // writeXml group by group.
        this.tetrUnlessModality = XmlUtil.readString(parent, "SplitByDiffTETRUnlessModalityContains", this.tetrUnlessModality);
        this.tetrUnlessManuf = XmlUtil.readString(parent, "SplitByDiffTETRUnlessManufContains", this.tetrUnlessManuf);
        this.tetrUnlessManufModName = XmlUtil.readString(parent, "SplitByDiffTETRUnlessManufModNameContains", this.tetrUnlessManufModName);
        this.tetrUnlessSeriesDescr = XmlUtil.readString(parent, "SplitByDiffTETRUnlessSeriesDescrContains", this.tetrUnlessSeriesDescr);
        this.tempPosIdUnlessModality = XmlUtil.readString(parent, "SplitByDiffTempPosIdUnlessModalityContains", this.tempPosIdUnlessModality);
        this.tempPosIdUnlessManuf = XmlUtil.readString(parent, "SplitByDiffTempPosIdUnlessManufContains", this.tempPosIdUnlessManuf);
        this.tempPosIdUnlessManufModName = XmlUtil.readString(parent, "SplitByDiffTempPosIdUnlessManufModNameContains", this.tempPosIdUnlessManufModName);
        this.tempPosIdUnlessSeriesDescr = XmlUtil.readString(parent, "SplitByDiffTempPosIdUnlessSeriesDescrContains", this.tempPosIdUnlessSeriesDescr);
        this.bValueUnlessModality = XmlUtil.readString(parent, "SplitByDiffBValueUnlessModalityContains", this.bValueUnlessModality);
        this.bValueUnlessManuf = XmlUtil.readString(parent, "SplitByDiffBValueUnlessManufContains", this.bValueUnlessManuf);
        this.bValueUnlessManufModName = XmlUtil.readString(parent, "SplitByDiffBValueUnlessManufModNameContains", this.bValueUnlessManufModName);
        this.bValueUnlessSeriesDescr = XmlUtil.readString(parent, "SplitByDiffBValueUnlessSeriesDescrContains", this.bValueUnlessSeriesDescr);
        this.imageTypeUnlessModality = XmlUtil.readString(parent, "SplitByDiffImageTypeUnlessModalityContains", this.imageTypeUnlessModality);
        this.imageTypeUnlessManuf = XmlUtil.readString(parent, "SplitByDiffImageTypeUnlessManufContains", this.imageTypeUnlessManuf);
        this.imageTypeUnlessManufModName = XmlUtil.readString(parent, "SplitByDiffImageTypeUnlessManufModNameContains", this.imageTypeUnlessManufModName);
        this.imageTypeUnlessSeriesDescr = XmlUtil.readString(parent, "SplitByDiffImageTypeUnlessSeriesDescrContains", this.imageTypeUnlessSeriesDescr);
    }
}
