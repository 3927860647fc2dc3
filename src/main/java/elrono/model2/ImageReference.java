package elrono.model2;

import java.util.StringTokenizer;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;

// Identifies the set of stored images to which one or more of the presentation
// parameter specifications in the presentation state instances apply, and
// optionally the specific image frames.
public class ImageReference {
    // PresentationState2 this ImageReference belongs to.
    private PresentationState2 owner = null;
    
    // Uniquely identifies the SOP Class of the referenced series of images or
    // graphic sets.
    private String sopClassUid = "";
    
    // Uniquely identifies the SOP Instance of the referenced series of images
    // or graphic sets.
    private String sopInstanceUid = "";
    
    // Frame number(s) of a multi-frame  image to which the presentation state
    // information applies. If not set, presentation state information applies
    // to all frames of a multi-frame image. Each value represents a single
    // frame with the 'first frame' being 1
    private int[] frameNumbers = null;
    
    // Constructor.
    public ImageReference(PresentationState2 owner) {
        // Save parameters.
        this.owner = owner;
    }
    
    // Clone.
    @Override
    public Object clone() {
        // Create clone.
        ImageReference clone = new ImageReference(owner);
        
        // Copy referenced values.
        clone.sopClassUid = sopClassUid;
        // UID strings are shared. The frame array is copied, so changing the clone's frames leaves
        // this instance unchanged.
        clone.sopInstanceUid = sopInstanceUid;
        clone.frameNumbers = frameNumbers != null
                ? (int[])frameNumbers.clone() : null;
        
        // Return clone.
        return clone;
    }
    
    // Populate instance for attributes from given dataset.
    public void load(SequenceItem item) {
        // Read SOP class UID.
        DataElement element = item.getElement("0008,1150");
        // Absent UIDs keep the previous value, which is empty on a fresh instance.
        if (element != null) { sopClassUid = element.getText(); }

        // Read SOP instance UID.
        element = item.getElement("0008,1155");
        if (element != null) { sopInstanceUid = element.getText(); }
            
        // Read frame numbers.
        IntegerStringElement element2 =
                        (IntegerStringElement)item.getElement("0008,1160");
        // Frames are backslash-separated. StringTokenizer skips empty tokens, so "1\\3" gives
        // [1,3]. Empty text gives a zero-length array, not null. A non-numeric token throws
        // NumberFormatException.
        if (element2 != null) {
            // Read value.
            String temp = element2.getText();
                
            // Tokenize string.
            StringTokenizer tokenizer = new StringTokenizer(temp, "\\");
                
            // Copy tokens to int array.
            frameNumbers = new int[tokenizer.countTokens()];
            for (int i = 0; i < frameNumbers.length; i++) {
                // Copy number.
                frameNumbers[i] = Integer.parseInt(tokenizer.nextToken());
            }
        }
    }
    
    // Save all data attributes to data set.
    public void save(SequenceItem item, int syntaxMode, DataSet owner) {
        // Save SOP class UID.
        UidValue element = new UidValue();
        element.setTag("0008,1150");
        element.setSyntaxMode(syntaxMode);
        element.setText(sopClassUid);
        item.addElement(element);
        
        // Save SOP instance UID.
        element = new UidValue();
        element.setTag("0008,1155");
        element.setSyntaxMode(syntaxMode);
        element.setText(sopInstanceUid);
        item.addElement(element);
        
        // Save frame numbers.
        if (frameNumbers != null) {
            // Build value.
            String temp = "";
            // Frames are joined with backslashes, e.g. {1,3,5} gives "1\3\5". A null list writes
            // no element, meaning all frames.
            for (int i = 0; i < frameNumbers.length; i++) {
                // Set number.
                temp += frameNumbers[i];
                
                // Check if not last.
                if (i != (frameNumbers.length - 1)) {
                    // Add frame delimiter.
                    temp += "\\";
                }
            }
            
            // Save value.
            IntegerStringElement element2 = new IntegerStringElement();
            element2.setTag("0008,1160");
            element2.setSyntaxMode(syntaxMode);
            element2.setText(temp);
            item.addElement(element2);
        }
    }
    
    // Utility functions.
    public int[] getFrameNumbers() {
        // Returns the live array; null means all frames.
        return frameNumbers;
    }
    
    public String getSopClassUid() {
        return sopClassUid;
    }
    
    public String getSopInstanceUid() {
        return sopInstanceUid;
    }
    
    public void setSopClassUid(String sopClassUid) {
        this.sopClassUid = sopClassUid;
    }
    
    public void setSopInstanceUid(String sopInstanceUid) {
        this.sopInstanceUid = sopInstanceUid;
    }
    
    public void setFrameNumbers(int[] frameNumbers) {
        // Stored without copying; null means all frames.
        this.frameNumbers = frameNumbers;
    }
    
    // Adds the specified frame to the reference set. This allows easy merging
    // of reference with the same series uid.
    public void addFrameNumber(int number) {
        // Check if no current range is set.
        if (frameNumbers == null) {
            // Setup array.
            frameNumbers = new int[1];
            // A null list, meaning all frames, becomes a list holding only this frame.
            frameNumbers[0] = number;
        } else {
            // Loop through frame numbers.
            for (int j = 0; j < frameNumbers.length; j++) {
                // Check if frame exists.
                if (frameNumbers[j] == number) {
                    // Return, nothing to do.
                    return;
                }
            }
            
            // Create new frame array.
            int[] temp = new int[frameNumbers.length + 1];
            
            // Copy current frame numbers to temporal array.
            int k = 0;
            // The new number goes before the first larger value, which keeps an ascending list
            // ascending. Example: [2,5] plus 3 gives [2,3,5], plus 9 gives [2,5,9]. Duplicates
            // returned earlier, so the array grows by exactly one.
            boolean flag = false;
            for (int j = 0; j < frameNumbers.length; j++) {
                // Check if frame number should be inserted before current
                // number.
                if (number < frameNumbers[j] && !flag) {
                    // Check if added frame number is smaller than current
                    // frame.
                    temp[k++] = number;
                    
                    // Set flag.
                    flag = true;
                }
                
                // Copy number.
                temp[k++] = frameNumbers[j];
            }
            
            // Check if flag is still false. That means that the number isn't
            // inserted yet into the array.
            if (!flag) {
                // Add frame number to end of list.
                temp[frameNumbers.length] = number;
            }
            
            // Copy temporal array to master array.
            frameNumbers = temp;
        }    
    }
}
