/*
 * Holds one text annotation of a presentation state in plain fields, filled from a sequence item
 * by load and written back to one by store. load only overwrites fields whose elements are
 * present, so missing elements keep the defaults below. store always writes the units, text,
 * justification and anchor-visibility elements. It writes each coordinate pair only when both of
 * its values are non-negative, so the -1 defaults behave as "unset" and stay absent through a
 * load-then-store cycle.
 */
package elrono.model2;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.FloatElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UnlimitedTextElement;

public class GraphicAnnotation {
    
    
    private PresentationState2 parent = null;
    private String annotationUnits = "PIXEL";
    private String textUnits = "PIXEL";
    private String textValue = "";
    /**
     * A value of -1 marks an unset corner; store leaves out a pair when either of its two values
     * is negative.
     */
    private float boundingTopLeftX = -1;
    private float boundingTopLeftY = -1;
    private float boundingBottomRightX = -1;
    private float boundingBottomRightY = -1;
    private String justification = "LEFT";
    /**
     * Uses the same -1 convention as the bounding box corners.
     */
    private float anchorX = -1;
    private float anchorY = -1;
    /**
     * Visible by default; load replaces this only when the Y/N element is present.
     */
    private boolean anchorVisible = true;
    
    
    public GraphicAnnotation(PresentationState2 parent) {
        this.parent=parent;
    }
    
    
    /**
     * Each element found in the item is copied into its field, and a missing element leaves the
     * field unchanged. Calling load on an object that already holds values therefore merges into
     * it rather than resetting it.
     */
    public void load(SequenceItem dataset) {
        DataElement de = dataset.getElement("0070,0003");
        if (de!=null) annotationUnits = de.getValue();
        de = dataset.getElement("0070,0004");
        if (de!=null) textUnits = de.getValue();
        de = dataset.getElement("0070,0006");
        if (de!=null) textValue = de.getValue();
        // A coordinate pair is taken only when it has exactly two values. For example, [12.5, 40]
        // sets X=12.5 and Y=40, while a single value or three values leave both fields as they
        // were.
        FloatElement xy = (FloatElement)dataset.getElement("0070,0010");
        if (xy!=null) {
            float[] xyValues = xy.getValues();
            if (xyValues!=null && xyValues.length==2) {
                boundingTopLeftX=xyValues[0];
                boundingTopLeftY=xyValues[1];
            }
        }
        xy = (FloatElement)dataset.getElement("0070,0011");
        if (xy!=null) {
            float[] xyValues = xy.getValues();
            if (xyValues!=null && xyValues.length==2) {
                boundingBottomRightX=xyValues[0];
                boundingBottomRightY=xyValues[1];
            }
        }
        de = dataset.getElement("0070,0012");
        if (de!=null) justification = de.getValue();
        xy = (FloatElement)dataset.getElement("0070,0014");
        if (xy!=null) {
            float[] xyValues = xy.getValues();
            if (xyValues!=null && xyValues.length==2) {
                anchorX=xyValues[0];
                anchorY=xyValues[1];
            }
        }
        de = dataset.getElement("0070,0015");
        if (de!=null) {
            // Only Y means visible, compared without regard to case and after trimming spaces. Any
            // other value that is present, such as N, hides the anchor.
            if (de.getValue().trim().equalsIgnoreCase("Y")) anchorVisible=true;
            else anchorVisible=false;
        }
    }
    
    
    /**
     * Appends the elements to the item in ascending tag order. charset goes to every element,
     * while the Specific Character Set value is read from the whole data set and, when it is
     * non-empty, given to the text element only.
     */
    public void store(SequenceItem dataset, int charset, DataSet set) {
        String characterset = "";
        DataElement de = set.getElement("0008,0005");
        if (de!=null && de.getLength()!=0L) characterset = de.getValue();
        CodeStringElement cse = new CodeStringElement();
        cse.setTag("0070,0003");
        cse.setValue(annotationUnits);
        cse.setCharset(charset);
        dataset.addElement(cse);
        cse = new CodeStringElement();
        cse.setTag("0070,0004");
        cse.setValue(textUnits);
        cse.setCharset(charset);
        dataset.addElement(cse);
        UnlimitedTextElement lse = new UnlimitedTextElement();
        lse.setTag("0070,0006");
        lse.setSpecificCharacterSet(characterset);
        lse.setValue(textValue);
        lse.setCharset(charset);
        dataset.addElement(lse);
        // negative coordinates mean the value is not set
        if (boundingTopLeftX>=0 && boundingTopLeftY>=0) {
            FloatElement xy = new FloatElement();
            xy.setTag("0070,0010");
            float[] xyValues = new float[2];
            xyValues[0]=boundingTopLeftX;
            xyValues[1]=boundingTopLeftY;
            xy.setValues(xyValues);
            xy.setCharset(charset);
            dataset.addElement(xy);
        }
        // Each corner is checked on its own, so a box with only its top-left set writes 0070,0010
        // and no 0070,0011.
        if (boundingBottomRightX>=0 && boundingBottomRightY>=0) {
            FloatElement xy = new FloatElement();
            xy.setTag("0070,0011");
            float[] xyValues = new float[2];
            xyValues[0]=boundingBottomRightX;
            xyValues[1]=boundingBottomRightY;
            xy.setValues(xyValues);
            xy.setCharset(charset);
            dataset.addElement(xy);
        }
        cse = new CodeStringElement();
        cse.setTag("0070,0012");
        cse.setValue(justification);
        cse.setCharset(charset);
        dataset.addElement(cse);
        // Zero counts as set, so an anchor at (0,0) is written, while (-1,5) is dropped as a
        // whole.
        if (anchorX>=0 && anchorY>=0) {
            FloatElement xy = new FloatElement();
            xy.setTag("0070,0014");
            float[] xyValues = new float[2];
            xyValues[0]=anchorX;
            xyValues[1]=anchorY;
            xy.setValues(xyValues);
            xy.setCharset(charset);
            dataset.addElement(xy);
        }
        cse = new CodeStringElement();
        cse.setTag("0070,0015");
        // The flag is written back as either Y or N, so any loaded value other than Y comes out as
        // N.
        if (anchorVisible) cse.setValue("Y");
        else cse.setValue("N");
        cse.setCharset(charset);
        dataset.addElement(cse);
    }
    
    
    public String getAnnotationUnits() {
        return annotationUnits;
    }
    
    
    public String getTextUnits() {
        return textUnits;
    }
    
    
    public String getTextValue() {
        return textValue;
    }
    
    
    public float getBoundingTopLeftX() {
        return boundingTopLeftX;
    }
    
    
    public float getBoundingTopLeftY() {
        return boundingTopLeftY;
    }
    
    
    public float getBoundingBottomRightX() {
        return boundingBottomRightX;
    }
    
    
    public float getBoundingBottomRightY() {
        return boundingBottomRightY;
    }
    
    
    public float getAnchorX() {
        return anchorX;
    }
    
    
    public float getAnchorY() {
        return anchorY;
    }
    
    
    public boolean isAnchorVisible() {
        return anchorVisible;
    }
    
    
    public void setAnnotationUnits(String value) {
        annotationUnits=value;
    }
    
    
    public void setTextUnits(String value) {
        textUnits=value;
    }
    
    
    public void setTextValue(String value) {
        textValue=value;
    }
    
    
    /**
     * No range check is made; passing a negative coordinate here makes store skip the whole pair.
     */
    public void setBoundingTopLeft(float x, float y) {
        boundingTopLeftX=x;
        boundingTopLeftY=y;
    }
    
    
    public void setBoundingBottomRight(float x, float y) {
        boundingBottomRightX=x;
        boundingBottomRightY=y;
    }
    
    
    public void setAnchor(float x, float y) {
        anchorX=x;
        anchorY=y;
    }
    
    
    public void setAnchorVisible(boolean value) {
        anchorVisible=value;
    }
    
}
