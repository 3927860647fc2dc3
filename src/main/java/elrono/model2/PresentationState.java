package elrono.model2;

import java.awt.image.RenderedImage;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.FloatElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.SignedLongElement;
import elrono.model.DicomImage;

// Display area settings (bounding box, size mode and magnification) for the
// referenced images.
public class PresentationState {
    // PresentationState2 this PresentationState belongs to.
    private PresentationState2 owner = null;
    
    // List with ImageReference instances.
    private Vector imageReferences = new Vector();
    
    // If set, the coordinates of the upper left and lower right corner of the
    // bounding box within which the presented image should be displayed.
    private int topLeftX = 0;
    private int topLeftY = 0;
    private int bottomRightX = 0;
    private int bottomRightY = 0;
    
    // Indicates whats happens when the bounding box and presented image don't
    // match. Defaults to SCALE TO FIT.
    private String sizeMode = "SCALE TO FIT";
    
    // Together with 'zoom' and 'labelUnit' this defines the magnification
    // between the output on a soft copy or hard copy medium and the original
    // medium.
    private String label = "";
    
    // Together with 'zoom' and 'label' this defines the magnification
    // between the output on a soft copy or hard copy medium and the original
    // medium. If no label and unit are available, a value of '1\\1' is used.
    private String labelUnit = "";
    
    // Magnification factor.
    private float zoom = 0f;
    
    // Rotation in degrees applied to the image, in steps of 90.
    private int rotation = 0;
    
    // If TRUE, image is mirrored horizontally.
    private boolean flipped = false;

    // Constructor.
    public PresentationState(PresentationState2 owner) {
        // Save parameters.
        this.owner = owner;
    }
    
    // Populate instance for attributes from given dataset.
    public void load(SequenceItem item) {
        // Read sequence of image references.
        SequenceElement sequence =
                (SequenceElement)item.getElement("0008,1140");
        // Each referenced item is appended to the current list, so loading into an instance that
        // already holds references keeps the old ones as well.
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
        
        // Read upper left X/Y coordinates.
        SignedLongElement element = (SignedLongElement)item.getElement(
                "0070,0052");
        if (element != null) {
            // Copy values.
            int[] values = element.getValues();
            // Only exactly two values are taken. Any other count leaves the previous corner, which
            // is (0,0) on a fresh instance.
            if (values != null && values.length == 2) {
                // Copy values.
                topLeftX = values[0];
                topLeftY = values[1];
            }
        }
        
        // Read lower right X/Y coordinates.
        element = (SignedLongElement)item.getElement("0070,0053");
        // Same rule as the top left corner: two values, or no change.
        if (element != null) {
            // Copy values.
            int[] values = element.getValues();
            if (values != null && values.length == 2) {
                // Copy values.
                bottomRightX = values[0];
                bottomRightY = values[1];
            }
        }
        
        // Read size mode.
        DataElement element2 = item.getElement("0070,0100");
        // Absent text elements leave the current value, so a fresh instance keeps "SCALE TO FIT"
        // and empty label and unit.
        if (element2 != null) {
            // Read value
            sizeMode = element2.getText();
        }
        
        // Read presentation label.
        element2 = item.getElement("0070,0101");
        if (element2 != null) {
            // Read value
            label = element2.getText();
        }
        
        // Read unit of type 2C for presentation label.
        element2 = item.getElement("0070,0102");
        if (element2 != null) {
            // Read value
            labelUnit = element2.getText();
        }
        
        // Read magification ratio.
        FloatElement element3 = (FloatElement)item.getElement("0070,0103");
        if (element3 != null) {
            // Copy values.
            float[] values = element3.getValues();
            // Exactly one value is required. Otherwise zero stays, which save treats as no
            // magnification ratio.
            if (values != null && values.length == 1) {
                // Copy value.
                zoom = values[0];
            }
        }
    }
    
    // Save all data attributes to data set.
    public void save(SequenceItem item, int syntaxMode, DataSet owner) {
        // Save image references sequence.
        SequenceElement sequence = new SequenceElement();
        // The reference sequence is always written, even when the list is empty.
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
        
        // Save upper X/Y coordinates.
        int[] coordinates = new int[2];
        // Both corners are always written, including the default (0,0) when no bounds were set.
        coordinates[0] = topLeftX;
        coordinates[1] = topLeftY;
        SignedLongElement element = new SignedLongElement();
        element.setTag("0070,0052");
        element.setValues(coordinates);
        element.setSyntaxMode(syntaxMode);
        item.addElement(element);
        
        // Save lower right X/Y coordinates.
        coordinates = new int[2];
        coordinates[0] = bottomRightX;
        coordinates[1] = bottomRightY;
        element = new SignedLongElement();
        element.setTag("0070,0053");
        element.setValues(coordinates);
        element.setSyntaxMode(syntaxMode);
        item.addElement(element);
        
        // Save size mode.
        CodeStringElement element2 = new CodeStringElement();
        element2.setTag("0070,0100");
        element2.setText(sizeMode);
        element2.setSyntaxMode(syntaxMode);
        item.addElement(element2);
        
        // Save presentation label, if not empty.
        if (label != null && label.length() > 0) {
            DecimalStringElement element3 = new DecimalStringElement();
            element3.setTag("0070,0101");
            element3.setText(label);
            element3.setSyntaxMode(syntaxMode);
            item.addElement(element3);
        }
        
        // Save unit, if not empty.
        if (labelUnit != null && labelUnit.length() > 0) {
            IntegerStringElement element5 = new IntegerStringElement();
            element5.setTag("0070,0102");
            element5.setText(labelUnit);
            element5.setSyntaxMode(syntaxMode);
            item.addElement(element5);
        }
        
        // Save magnification ratio, if greater than 0.
        if (zoom > 0f) {
            float[] values = new float[1];
            values[0] = zoom;
            FloatElement element6 = new FloatElement();
            element6.setTag("0070,0103");
            element6.setValues(values);
            element6.setSyntaxMode(syntaxMode);
            item.addElement(element6);
        }
    }
    
    // Fill label and unit values from the given image and data set.
    public void setFromImage(DataSet dataSet, DicomImage image) {
        // Read probe info.
        if (image.hasProbeOverride() && image.getProbeX(0, 0) > 0.0 &&
                image.getProbeY(0, 0) > 0.0) {
            // Read coordinates.
            label = "" + image.getProbeY(0, 0) + "\\" +
                    image.getProbeX(0, 0);
        }
        
        // Read unit.
        DataElement unitElement = dataSet.getElement("0028,0034");
        // The unit counts only when present with a non-zero length. Nulling the reference lets the
        // next check treat an empty element as missing. A probe label, when set above, is the Y
        // value first, then X, joined by a backslash. Without a probe the previous label is kept.
        if (unitElement != null && unitElement.getLength() > 0) {
            // Read value.
            labelUnit = unitElement.getText();
        } else {
            // Clear flag.
            unitElement = null;
        }
        
        // Use default values if neither label nor unit is set.
        if (label.length() == 0 && unitElement == null) {
            // With neither label nor unit, the ratio falls back to "1\1" in the unit field and the
            // label stays empty.
            label = "";
            labelUnit = "1\\1";
        }
    }
    
    // Get reference list.
    public Vector getImageReferences() {
        // Returns the live list; changes made through it show up in the next save or merge.
        return imageReferences;
    }
    
    // Get label name.
    public String getLabel() {
        return label;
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
                        // sides list frames. addFrameNumber skips duplicates and inserts in order,
                        // e.g. [2,5] merged with [3,5] gives [2,3,5].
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
    
    // Set upper left X/Y coordinates.
    public void setTopLeft(int x, int y) {
        // Copy coordinates.
        topLeftX = x;
        topLeftY = y;
    }
    
    // Set lower right X/Y coordinates.
    public void setBottomRight(int x, int y) {
        // Copy coordinates.
        bottomRightX = x;
        bottomRightY = y;
    }

    // Applies the supplied rotation and flipping to existing bounds
    // coordinates.
    public void applyTransform(int newRotation, boolean newFlipped,
            RenderedImage image) {
        // Save rotation mode.
        rotation = newRotation;
        
        // Save flip mode.
        flipped = newFlipped;
            
        // Local variables.
        int tempValue = 0;
            
        // Get image width and height.
        int width = image.getWidth();
        // The transform works on the bounds as they are now, so a second call applies rotation and
        // flip again on top of the first.
        int height = image.getHeight();
    
        // Apply rotation and mirroring to coordinates.
        for (int j = 0; j < rotation; j += 90) {
            // Rotate image 90 degrees to the right.
            tempValue = topLeftX;
            // One clockwise quarter turn per 90 degrees: (x, y) becomes (height - y - 1, x). 270
            // runs three steps, 45 still runs one, 0 or negative runs none.
            topLeftX = height - topLeftY - 1;
            topLeftY = tempValue;
            tempValue = bottomRightX;
            bottomRightX = height - bottomRightY - 1;
            bottomRightY = tempValue;
                
            // Swap left and right X coordinates.
            tempValue = topLeftX;
            // After the turn the old top left lies on the right, so the X values are swapped to
            // keep topLeftX the smaller. Example: height 50, box (10,5)-(20,15) turns into
            // (44,10)-(34,20), then (34,10)-(44,20).
            topLeftX = bottomRightX;
            bottomRightX = tempValue;
                
            // Swap height with width.
            tempValue = height;
            // Later steps and the mirror use the rotated dimensions.
            height = width;
            width = tempValue;
        }
    
        // Check if image needs to be mirrored.
        if (flipped) {
            // Flip upper left X coordinate.
            tempValue = topLeftX;
            // Mirroring uses the width after rotation. Example: width 100, X values 34 and 44
            // become 65 and 55. They are not swapped back, so mapX then runs from right to left.
            topLeftX = width - tempValue - 1;
                
            // Flip lower right X coordinate.
            tempValue = bottomRightX;
            bottomRightX = width - tempValue - 1;
        }
    }
    
    // Maps a relative X coordinate (ranging from 0.0 to 1.0) to absolute
    // coordinates.
    public float mapX(float x) {
        // Return absolute coordinate.
        return topLeftX + (x * (bottomRightX - topLeftX));
    }

    // Maps a relative Y coordinate (ranging from 0.0 to 1.0) to absolute
    // coordinates.
    public float mapY(float y) {
        // Return absolute coordinate.
        return topLeftY + (y * (bottomRightY - topLeftY));
    }
}
