package elrono.model2;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UnsignedShortElement;

// Contains meta information about layers within GrayscaleSoftCopyPresentation
// instances.
public class LayerInfo {
    // PresentationState2 this LayerInfo belongs to.
    private PresentationState2 owner = null;
    
    // Identifies the layer this meta information is about.
    private String layerName = "";

    // Order which to display the layers.
    private int layerOrder = 0;
    
    // Pixel value with which to display in monochrome images.
    private int displayValue = 65535;
    
    // Defines the display color in the first, second, and third component of
    // the RGB color triplet, as unsigned 16-bit values.
    private int red = 65535;
    private int green = 65535;
    private int blue = 65535;
    
    // Layer description.
    private String description = "";
    
    // Constructor.
    public LayerInfo(PresentationState2 owner) {
        // Save parameters.
        this.owner = owner;
    }

    // Populate instance for attributes from given dataset.
    public void load(SequenceItem item) {
        // Read layer name.
        DataElement layerNameElement = item.getElement("0070,0002");
        // An absent name keeps the current one.
        if (layerNameElement != null) {
            // Read layer name.
            layerName = layerNameElement.getText();
            
        }
        
        // Read order index.
        IntegerStringElement element = (IntegerStringElement)item.getElement(
                "0070,0062");
        // An empty element is skipped. Non-numeric text makes parseInt throw
        // NumberFormatException.
        if (element != null && element.getLength() != 0) {
            // Read value.
            layerOrder = Integer.parseInt(element.getText());
            
        }
        
        // Read display value.
        UnsignedShortElement element2 = (UnsignedShortElement)item.getElement(
                "0070,0066");
        // Only the first value is used; any further values are ignored.
        if (element2 != null && element2.getLength() != 0) {
            // Read value.
            int[] values = element2.getValues();
            displayValue = values[0];
        }
            
        // Read color.
        element2 = (UnsignedShortElement)item.getElement("0070,0067");
        // Only a length of exactly 6 is accepted, i.e. three 16-bit components. Otherwise the
        // white default of 65535 per component stays.
        if (element2 != null && element2.getLength() == 6) {
            // Read values.
            int[] values = element2.getValues();
            red = values[0];
            green = values[1];
            blue = values[2];
        }
            
        // Read description.
        DataElement element3 = item.getElement("0070,0068");
        if (element3 != null) {
            // Read value.
            description = element3.getText();
        }
    }
    
    // Save all data attributes to data set.
    public void save(SequenceItem item, int syntaxMode, DataSet owner) {
        // Read character set.
        String set = "";
        // The description is written in the character set of the owning data set, or with an empty
        // set name when that element is absent or empty.
        DataElement element = owner.getElement("0008,0005");
        if (element != null && element.getLength() != 0) {
            // Read value.
            set = element.getText();
        }

        // Save layer name.
        CodeStringElement element2 = new CodeStringElement();
        // Every field is always written, defaults included, e.g. display value 65535 and a white
        // color.
        element2.setTag("0070,0002");
        element2.setText(layerName);
        element2.setSyntaxMode(syntaxMode);
        item.addElement(element2);
        
        // Save layer order.
        IntegerStringElement element5 = new IntegerStringElement();
        element5.setTag("0070,0062");
        // The order is written as decimal text, e.g. 3 becomes "3".
        element5.setText("" + layerOrder);
        element5.setSyntaxMode(syntaxMode);
        item.addElement(element5);
        
        // Save display value.
        int[] values = new int[1];
        values[0] = displayValue;
        UnsignedShortElement element6 = new UnsignedShortElement();
        element6.setTag("0070,0066");
        element6.setValues(values);
        element6.setSyntaxMode(syntaxMode);
        item.addElement(element6);

        // Save display color.
        values = new int[3];
        values[0] = red;
        values[1] = green;
        values[2] = blue;
        element6 = new UnsignedShortElement();
        element6.setTag("0070,0067");
        element6.setValues(values);
        element6.setSyntaxMode(syntaxMode);
        item.addElement(element6);
        
        // Save description.
        LongStringElement element7 = new LongStringElement();
        element7.setTag("0070,0068");
        element7.setCharacterSet(set);
        element7.setText(description);
        element7.setSyntaxMode(syntaxMode);
        item.addElement(element7);
    }
    
    // Get layer name.
    public String getLayerName() {
        // Return layer name.
        return layerName;
    }

    // Get layer order.
    public int getLayerOrder() {
        // Return layer order.
        return layerOrder;
    }
    
    // Set layer name.
    public void setLayerName(String name) {
        // Save layer name.
        layerName = name;
    }
    
    // Set layer order.
    public void setLayerOrder(int order) {
        // Save layer order.
        layerOrder = order;
    }
    
    // Set description.
    public void setDescription(String text) {
        // Save description.
        description = text;
    }
    
}
