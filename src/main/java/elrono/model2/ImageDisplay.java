/*
 * Keeps the display settings of a presentation state and converts them to and from a sequence
 * item. These are the images they apply to, a window center and width with an explanation, and an
 * optional lookup table. load appends referenced images to the list already held and fills only
 * the values whose elements it finds. store writes the image reference sequence, then either the
 * LUT sequence when lutData is set or the three window elements. addReferencedImage merges a new
 * reference into an existing entry for the same SOP class and instance instead of adding a second
 * one.
 */
package elrono.model2;

import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.DicomShortElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UnsignedShortElement;

public class ImageDisplay {
    
    
    private PresentationState2 parent = null;
    /**
     * Holds ImageReference objects; load and addReferencedImage append here, and
     * getReferencedImages returns this same Vector.
     */
    private Vector referencedImages = new Vector();
    private double windowCenter = 0;
    private double windowWidth = 0;
    private String windowExplanation = "";
    /**
     * In memory this holds 65536 wherever the stored descriptor holds 0.
     */
    private int lutEntryCount = 0;
    private int lutFirstValue = 0;
    private int lutBits = 8;
    /**
     * null means there is no LUT, and whether it is null decides which branch store takes.
     */
    private int[] lutData = null;
    private String lutExplanation = "";
    
    
    
    public ImageDisplay(PresentationState2 parent) {
        this.parent=parent;
    }
    
    
    public void load(SequenceItem dataset) {
        SequenceElement imageRefSequence = (SequenceElement)dataset.getElement("0008,1140");
        if (imageRefSequence!=null) {
            Vector items = imageRefSequence.getItems();
            // Null items are skipped. Each other item becomes a new ImageReference appended after
            // any already held, so calling load twice adds the entries twice.
            for (int i=0; i<items.size(); i++) {
                SequenceItem item = (SequenceItem)items.elementAt(i);
                if (item!=null) {
                    ImageReference img = new ImageReference(parent);
                    img.load(item);
                    referencedImages.addElement(img);
                }
            }
        }
        SequenceElement lutSequence = (SequenceElement)dataset.getElement("0028,3010");
        if (lutSequence!=null) {
            Vector items = lutSequence.getItems();
            if (items.size()>0) {
                // Only the first LUT item is read; any further items are ignored.
                SequenceItem lutItem = lutSequence.getItem(0);
                DataElement de = lutItem.getElement("0028,3002");
                // the descriptor holds three 16-bit values
                if (de!=null && de.getLength()==6) {
                    // For an SS descriptor, the count and the bits are masked into 0..65535, so a
                    // stored -1 count becomes 65535. The first value is not masked, so a negative
                    // first input value keeps its sign.
                    if (de.getVr().equalsIgnoreCase("SS")) {
                        lutEntryCount=((DicomShortElement)de).getValues()[0] & 0xffff;
                        lutFirstValue=((DicomShortElement)de).getValues()[1];
                        lutBits=((DicomShortElement)de).getValues()[2] & 0xffff;
                    } else {
                        lutEntryCount=((UnsignedShortElement)de).getValues()[0];
                        lutFirstValue=((UnsignedShortElement)de).getValues()[1];
                        lutBits=((UnsignedShortElement)de).getValues()[2];
                    }
                    // an entry count of 0 stands for 65536 entries
                    if (lutEntryCount==0) lutEntryCount=65536;
                }
                LongStringElement lste = (LongStringElement)lutItem.getElement("0028,3003");
                if (lste!=null && lste.getLength()!=0L) {
                    lutExplanation = lste.getValue();
                }
                de = lutItem.getElement("0028,3006");
                // The VR of the data element selects the conversion. US arrays are used as they
                // are, SS values are widened with their sign (-2 stays -2), and OW is read through
                // getIntValues. Any other VR leaves lutData null, so store later writes window
                // values instead of a LUT.
                if (de!=null && de.getLength()!=0L) {
                    if (de.getVr().equalsIgnoreCase("US")) {
                        lutData=((UnsignedShortElement)de).getValues();
                    } else if (de.getVr().equalsIgnoreCase("SS")) {
                        short[] data = ((DicomShortElement)de).getValues();
                        lutData = new int[data.length];
                        for (int j=0; j<data.length; j++) lutData[j] = (int)data[j];
                    } else if (de.getVr().equalsIgnoreCase("OW")) {
                        lutData=((OtherWordElement)de).getIntValues();
                    }
                }
            }
        }
        DecimalStringElement dse = (DecimalStringElement)dataset.getElement("0028,1050");
        if (dse!=null && dse.getLength()!=0L) {
            // Only the first value of a multi-valued string is used; for 40\60 only 40 is kept. A
            // value that is not a number makes parseDouble throw NumberFormatException out of
            // load.
            windowCenter = Double.parseDouble(dse.getValueAt(0));
        }
        dse = (DecimalStringElement)dataset.getElement("0028,1051");
        if (dse!=null && dse.getLength()!=0L) {
            windowWidth = Double.parseDouble(dse.getValueAt(0));
        }
        LongStringElement lse = (LongStringElement)dataset.getElement("0028,1055");
        if (lse!=null && lse.getLength()!=0L) {
            windowExplanation = lse.getValue();
        }
    }
    
    
    /**
     * The image reference sequence is always written first, even when the list is empty, followed
     * by either the LUT or the window values.
     */
    public void store(SequenceItem dataset, int charset, DataSet set) {
        SequenceElement imageRefSequence = new SequenceElement();
        imageRefSequence.setTag("0008,1140");
        imageRefSequence.setCharset(charset);
        dataset.addElement((DataElement)imageRefSequence);
        for (int i=0; i<referencedImages.size(); i++) {
            ImageReference img = (ImageReference)referencedImages.elementAt(i);
            if (img!=null) {
                // Each reference gets its own new item created with set, which ImageReference.save
                // then fills.
                SequenceItem item = new SequenceItem(set);
                img.save(item,charset,set);
                imageRefSequence.addItem(item);
            }
        }
        // a LUT, when present, is written instead of the window values
        if (lutData!=null) {
            SequenceElement lutSequence = new SequenceElement();
            lutSequence.setTag("0028,3010");
            lutSequence.setCharset(charset);
            dataset.addElement((DataElement)lutSequence);
            // The LUT is written as a single item that holds the descriptor, the explanation and
            // the data.
            SequenceItem lutItem = new SequenceItem(set);
            lutSequence.addItem(lutItem);
            UnsignedShortElement lut = new UnsignedShortElement();
            lut.setTag("0028,3002");
            int[] data = new int[3];
            // Reverses the mapping done by load: 65536 entries are written as 0, and any other
            // count such as 256 is written unchanged.
            if (lutEntryCount==65536) data[0]=(int)0;
            else data[0]=(int)lutEntryCount;
            data[1]=(int)lutFirstValue;
            data[2]=(int)lutBits;
            lut.setValues(data);
            lut.setCharset(charset);
            lutItem.addElement(lut);
            LongStringElement lse = new LongStringElement();
            lse.setTag("0028,3003");
            // The explanation takes its character set from the parent presentation state, so
            // parent must be non-null whenever a LUT is stored.
            lse.setSpecificCharacterSet(parent.getCharacterSet());
            lse.setValue(lutExplanation);
            lse.setCharset(charset);
            lutItem.addElement(lse);
            UnsignedShortElement data2= new UnsignedShortElement();
            data2.setTag("0028,3006");
            // The table data is always written with the US element type, whatever VR it was loaded
            // from.
            data2.setValues(lutData);
            data2.setCharset(charset);
            lutItem.addElement(data2);
        } else {
            DecimalStringElement dse = new DecimalStringElement();
            dse.setTag("0028,1050");
            dse.setCharset(charset);
            // The doubles are turned into text by string concatenation, so a center of 40 is
            // written as 40.0.
            dse.setValue(""+windowCenter);
            dataset.addElement(dse);
            dse = new DecimalStringElement();
            dse.setTag("0028,1051");
            dse.setCharset(charset);
            dse.setValue(""+windowWidth);
            dataset.addElement(dse);
            LongStringElement lse = new LongStringElement();
            lse.setTag("0028,1055");
            lse.setCharset(charset);
            lse.setValue(windowExplanation);
            dataset.addElement(lse);
        }
    }
    
    
    public Vector getReferencedImages() {
        return referencedImages;
    }
    
    
    public double getWindowCenter() {
        return windowCenter;
    }
    
    
    public double getWindowWidth() {
        return windowWidth;
    }
    
    
    public int getLutEntryCount() {
        return lutEntryCount;
    }
    
    
    public int getLutFirstValue() {
        return lutFirstValue;
    }
    
    
    public int getLutBits() {
        return lutBits;
    }
    
    
    public int[] getLutData() {
        return lutData;
    }
    
    
    /**
     * Two references match when both their SOP class UID and SOP instance UID are equal, ignoring
     * case. The object returned is the one held in the list, which may not be the argument.
     */
    public ImageReference addReferencedImage(ImageReference newImage) {
        for (int i=0; i<referencedImages.size(); i++) {
            ImageReference oldImage = (ImageReference)referencedImages.elementAt(i);
            if (newImage.getSopClassUid().equalsIgnoreCase(oldImage.getSopClassUid()) &&
                    newImage.getSopInstanceUid().equalsIgnoreCase(oldImage.getSopInstanceUid())) {
                // no frame list means the whole image is already referenced
                if (oldImage.getFrameNumbers()==null) return oldImage;
                // The old entry listed specific frames and the new one covers the whole image.
                // Clearing the old list widens it to cover every frame.
                if (newImage.getFrameNumbers()==null) {
                    oldImage.setFrameNumbers((int[])null);
                    return(oldImage);
                }
                // Both entries list frames, so each new frame is passed to the old entry. For
                // example, old frames {1,2} with new {3} leads to addFrameNumber(3) on the old
                // entry.
                int[] frames = newImage.getFrameNumbers();
                for (int f=0; f<frames.length; f++) oldImage.addFrameNumber(frames[f]);
                return(oldImage);
            }
        }
        // No entry matched, so the argument itself is stored and returned.
        referencedImages.addElement(newImage);
        return(newImage);
    }
    
    
    public void setWindowCenter(double value) {
        windowCenter=value;
    }
    
    
    public void setWindowWidth(double value) {
        windowWidth=value;
    }
    
    
    public void setWindowExplanation(String value) {
        windowExplanation=value;
    }
    
    
    /**
     * Pass 65536 for a full-size table; store writes it as 0.
     */
    public void setLutEntryCount(int value) {
        lutEntryCount=value;
    }
    
    
    public void setLutFirstValue(int value) {
        lutFirstValue=value;
    }
    
    
    public void setLutBits(int value) {
        lutBits=value;
    }
    
    
    public void setLutData(int[] value) {
        lutData=value;
    }
    
    
    public void setLutExplanation(String value) {
        lutExplanation=value;
    }
    
}
