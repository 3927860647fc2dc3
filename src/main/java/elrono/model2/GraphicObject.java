package elrono.model2;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.FloatElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UnsignedShortElement;

// Contains one of the graphic items of graphic annotations to be layered
// together. The term 'graphic' is used to differentiate the functionality of
// GraphicAnnotationSequence from TextObjectSequence, that is, the inclusion of
// only text-related items. Each instance of this IOD contains a single item of
// the sequence of graphics.
public class GraphicObject {
    // PresentationState2 this GraphicObject belongs to.
    private PresentationState2 owner = null;
    
    // Specifies the units in which the points are specified.
    private String units = "PIXEL";
    
    // Number of dimensions defined for the points of this graphic.
    private int dimensionCount = 2;
    
    // Specifies the number of graphic points that need be specified to define
    // the graphic object.
    private int pointCount = 0;
    
    // Points as points from a graphic object, defined by (x,y) values
    // whose origin is the top left pixel of the (full) image.
    private float[] points = null;
    
    // Contains the text string to be added to the document.
    private String text = "";
    
    // 'true' if graphic is filled.
    private boolean filled = false;

    // Constructor.
    public GraphicObject(PresentationState2 owner) {
        // Save parameters.
        this.owner = owner;
    }
    
    // Populate instance for attributes from given dataset.
    public void load(SequenceItem item) {
        // Read units.
        DataElement element = item.getElement("0070,0005");
        // An absent units element keeps the current value, "PIXEL" on a fresh instance.
        if (element != null) {
            // Read value
            units = element.getText();
        }
        
        // Read dimension count.
        UnsignedShortElement element2 = (UnsignedShortElement)item
                .getElement("0070,0020");
        if (element2 != null) {
            // Get values array.
            int[] values = element2.getValues();
            // Exactly one value is required; otherwise the count stays unchanged.
            if (values != null && values.length == 1) {
                // Copy value.
                dimensionCount = values[0];
            }
        }

        // Read point count.
        element2 = (UnsignedShortElement)item.getElement("0070,0021");
        if (element2 != null) {
            // Get values array.
            int[] values = element2.getValues();
            // The point count must be read before the points, because it sizes the array below.
            if (values != null && values.length == 1) {
                // Copy value.
                pointCount = values[0];
            }
        }
        
        // Read points.
        points = new float[pointCount * 2];
        // The array is always replaced and sized at two floats per point, whatever dimensionCount
        // holds. 3 points give 6 values, x0,y0,x1,y1,x2,y2. A missing element or a different count
        // leaves it all zeros.
        FloatElement element3 = (FloatElement)item.getElement("0070,0022");
        if (element3 != null) {
            // Get values array.
            float[] values = element3.getValues();
        
            // Check if the right amount of point are provided.
            if (values != null && values.length == (pointCount * 2)) {
                // Copy points.
                for (int i = 0; i < values.length; i++) {
                    // Copy value
                    points[i] = values[i];
                }
            }
        }
        
        // Read text value.
        element = item.getElement("0070,0023");
        if (element != null) {
            // Read value
            text = element.getText();
        }

        // Read filled flag.
        element = item.getElement("0070,0024");
        if (element != null) {
            // Copy flag.
            if (element.getText().trim().equalsIgnoreCase("Y")) {
                filled = true;
            } else {
                filled = false;
            }
        }
    }
    
    // Save all data attributes to data set.
    public void save(SequenceItem item, int syntaxMode, DataSet owner) {
        // Save units.
        CodeStringElement element = new CodeStringElement();
        element.setTag("0070,0005");
        element.setText(units);
        element.setSyntaxMode(syntaxMode);
        item.addElement(element);
        
        // Save dimension count.
        int[] values = new int[1];
        values[0] = dimensionCount;
        UnsignedShortElement element2 = new UnsignedShortElement();
        element2.setTag("0070,0020");
        element2.setValues(values);
        element2.setSyntaxMode(syntaxMode);
        item.addElement(element2);
        
        // Save point count.
        values = new int[1];
        values[0] = pointCount;
        element2 = new UnsignedShortElement();
        element2.setTag("0070,0021");
        element2.setValues(values);
        element2.setSyntaxMode(syntaxMode);
        item.addElement(element2);
        
        // Save points.
        FloatElement element3 = new FloatElement();
        element3.setTag("0070,0022");
        // The points are written as held, so this is null if nothing was loaded or set.
        element3.setValues(points);
        element3.setSyntaxMode(syntaxMode);
        item.addElement(element3);
        
        // Save text value.
        element = new CodeStringElement();
        element.setTag("0070,0023");
        element.setText(text);
        element.setSyntaxMode(syntaxMode);
        item.addElement(element);
        
        // Save filled flag.
        element = new CodeStringElement();
        element.setTag("0070,0024");
        // The flag is always written, as "Y" or "N".
        if (filled) {
            element.setText("Y");
        } else {
            element.setText("N");
        }
        element.setSyntaxMode(syntaxMode);
        item.addElement(element);
    }
    
    // Get text.
    public String getText() {
        return text;
    }
    
    // Get units.
    public String getUnits() {
        return units;
    }
    
    // Get dimension count.
    public int getDimensionCount() {
        return dimensionCount;
    }
    
    // Get points.
    public float[] getPoints() {
        // Returns the internal array; changes to it are saved.
        return points;
    }
        
    // Check if filled.
    public boolean isFilled() {
        return filled;
    }

    // Set text.
    public void setText(String value) {
        text = value;
    }
    
    // Set units.
    public void setUnits(String value) {
        units = value;
    }
    
    // Set dimension count.
    public void setDimensionCount(int value) {
        dimensionCount = value;
    }
    
    // Set points.
    public void setPoints(float[] array) {
        // Keeps the caller's array itself, not a copy. The point count follows it, at two floats
        // per point as load() reads them.
        points = array;
        pointCount = array.length / 2;
    }

    // Set filled flag.
    public void setFilled(boolean value) {
        filled = value;
    }
}
