package elrono.model2;

import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.overlay.OverlayFilterBinding;

// Contains a collection of graphic items and other annotation eligible for
// superimposition on stored images. The list of references identifies the
// images of which this graphic layer is a set of overlays of other annotations.
public class GraphicLayer {
    // PresentationState2 this GraphicLayer belongs to.
    private PresentationState2 owner = null;
    
    // List with ImageReference instances.
    private Vector imageReferences = new Vector();

    // Unique name of this layer.
    private String layerName = "";
    
    // List with GraphicAnnotation objects.
    private Vector textObjects = new Vector();

    // List with GraphicObject objects.
    private Vector graphicObjects = new Vector();

    // The overlay filter and layer index this layer is shown for, or null.
    private OverlayFilterBinding binding = null;
    
    // Constructor.
    public GraphicLayer(PresentationState2 owner) {
        // Save parameters.
        this.owner = owner;
    }
    
    // Populate instance for attributes from given dataset.
    public void load(SequenceItem item) {
        // Read sequence of image references.
        SequenceElement sequence =
                (SequenceElement)item.getElement("0008,1140");
        // References are appended, so a second load keeps those read earlier.
        if (sequence != null) {
            // Read item 
            Vector items = sequence.getItems();
            for (int i = 0; i < items.size(); i++) {
                // Read item.
                SequenceItem item2 = (SequenceItem)items.elementAt(i);
                if (item2 != null) {
                    // Read value.
                    ImageReference temp = new ImageReference(owner);
                    temp.load(item2);
        
                    // Append value to list.
                    imageReferences.addElement(temp);
                }
            }
        }
        
        // Read graphic layer name.
        DataElement layerNameElement = item.getElement("0070,0002");
        // An absent name keeps the current one, which is empty on a fresh instance.
        if (layerNameElement != null) {
            // Read value.
            layerName = layerNameElement.getText();
        }
       
        // Read sequence of text objects.
        sequence = (SequenceElement)item.getElement("0070,0008");
        // Text items become GraphicAnnotation instances, kept in file order.
        if (sequence != null) {
            // Read item 
            Vector items = sequence.getItems();
            for (int i = 0; i < items.size(); i++) {
                // Read item.
                SequenceItem item2 = (SequenceItem)items.elementAt(i);
                if (item2 != null) {
                    // Read value.
                    GraphicAnnotation temp = new GraphicAnnotation(owner);
                    temp.load(item2);
                    
                    // Append annotation to list.
                    textObjects.addElement(temp);
                }
            }
        }
        
        // Read sequence of graphic objects.
        sequence = (SequenceElement)item.getElement("0070,0009");
        // Graphic items become GraphicObject instances, kept in file order.
        if (sequence != null) {
            // Read item 
            Vector items = sequence.getItems();
            for (int i = 0; i < items.size(); i++) {
                // Read item.
                SequenceItem item2 = (SequenceItem)items.elementAt(i);
                if (item2 != null) {
                    // Read value.
                    GraphicObject temp = new GraphicObject(owner);
                    temp.load(item2);
        
                    // Append annotation to list.
                    graphicObjects.addElement(temp);
                }
            }
        }
    }
    
    // Save all data attributes to data set.
    public void save(SequenceItem item, int syntaxMode, DataSet owner) {
        // Save image references sequence.
        SequenceElement sequence = new SequenceElement();
        // The reference sequence is always written, even with no references.
        sequence.setTag("0008,1140");
        sequence.setSyntaxMode(syntaxMode);
        item.addElement((DataElement)sequence);
        
        // Add sequence items to image reference sequence.
        for (int i = 0; i < imageReferences.size(); i++) {
            // Save item.
            ImageReference temp = (ImageReference)imageReferences.elementAt(i);
            if (temp != null) {
                // Save value.
                SequenceItem item2 = new SequenceItem(owner);
                temp.save(item2, syntaxMode, owner);
                
                // Append item to sequence.
                sequence.addItem(item2);
            }
        }
        
        // Save layer name.
        CodeStringElement element = new CodeStringElement();
        // The layer name is always written, even when empty.
        element.setTag("0070,0002");
        element.setText(layerName);
        element.setSyntaxMode(syntaxMode);
        item.addElement(element);
        
        // Save text annotation sequence.
        sequence = new SequenceElement();
        // The text sequence is written even when there are no text objects.
        sequence.setTag("0070,0008");
        sequence.setSyntaxMode(syntaxMode);
        item.addElement((DataElement)sequence);
        
        // Add sequence items to text annotation sequence.
        for (int i = 0; i < textObjects.size(); i++) {
            // Save item.
            GraphicAnnotation temp = (GraphicAnnotation)textObjects
                    .elementAt(i);
            if (temp != null) {
                // Save value.
                SequenceItem item2 = new SequenceItem(owner);
                temp.store(item2, syntaxMode, owner);
                
                // Append item to sequence.
                sequence.addItem(item2);
            }
        }
       
        // Save graphic object sequence.
        sequence = new SequenceElement();
        // The graphic sequence is written even when there are no graphic objects.
        sequence.setTag("0070,0009");
        sequence.setSyntaxMode(syntaxMode);
        item.addElement((DataElement)sequence);
        
        // Add sequence items to graphic object sequence.
        for (int i = 0; i < graphicObjects.size(); i++) {
            // Save item.
            GraphicObject temp = (GraphicObject)graphicObjects.elementAt(i);
            if (temp != null) {
                // Save value.
                SequenceItem item2 = new SequenceItem(owner);
                temp.save(item2, syntaxMode, owner);
                
                // Append item to sequence.
                sequence.addItem(item2);
            }
        }
    }
    
    // Get annotation list.
    public Vector getTextObjects() {
        // Returns the live list, so changes made through it are saved.
        return textObjects;
    }
    
    // Get graphic object list.
    public Vector getGraphicObjects() {
        return graphicObjects;
    }
    
    // Get reference list.
    public Vector getImageReferences() {
        return imageReferences;
    }
    
    // Get layer name.
    public OverlayFilterBinding getBinding() {
        return binding;
    }

    public void setBinding(OverlayFilterBinding binding) {
        this.binding = binding;
    }

    public String getLayerName() {
        return layerName;
    }
    
    // This function allow other classes to add text annotations without
    // bothering to replace instance in array.
    public void addTextObject(GraphicAnnotation annotation) {
        // Add annotation to list.
        textObjects.addElement(annotation);
    }
    
    // This function allow other classes to add a graphic object without
    // bothering to replace instance in array.
    public void addGraphicObject(GraphicObject object) {
        // Add graphic object to list.
        graphicObjects.addElement(object);
    }
    
    // Adds the given reference to the reference list, if the series doesn't
    // already exists, otherwise it selects the series the reference is located
    // in.
    public ImageReference mergeReference(ImageReference reference) {
        // Loop through reference list.
        for (int i = 0; i < imageReferences.size(); i++) {
            // Read value.
            ImageReference temp = (ImageReference)imageReferences.elementAt(i);
            
            // Check if the given series belongs to the one of the given
            // reference.
            if (reference.getSopClassUid().equalsIgnoreCase(
                    temp.getSopClassUid()) && reference.getSopInstanceUid()
                    .equalsIgnoreCase(temp.getSopInstanceUid())) {
                // Check if frame range isn't supplied.
                if (temp.getFrameNumbers() == null) {
                    // All frames are handled. Nothing to do.
                } else {
                    // Check if given range is also all frames. 
                    if (reference.getFrameNumbers() == null) {
                        // All frames should be handled. So, clear current
                        // range.
                        temp.setFrameNumbers(null);
                    } else {
                        // Check if the current series contains any of the
                        // frames specified in the given reference.
                        int[] frames = reference.getFrameNumbers();
                        // A null frame list means all frames, so this is only reached when both
                        // sides list frames. addFrameNumber skips duplicates and keeps ascending
                        // order.
                        for (int j = 0; j < frames.length; j++) {
                            // Add frame to series reference.
                            temp.addFrameNumber(frames[j]);
                        }
                    }
                }
                
                // Exit function.
                return temp;
            }
        }
        
        // Add reference to list.
        imageReferences.addElement(reference);
        
        // Return reference.
        return reference;
    }
    
    // Set layer name.
    public void setLayerName(String text) {
        // Copy name.
        layerName = text;
    }
}
