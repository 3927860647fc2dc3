/*
 * Describes one image box of a printed film and sends its pixels to the peer. The constructor's
 * color flag fixes the SOP class, photometric interpretation and samples per pixel. The same flag
 * later chooses the presentation context, the image sequence tag and whether planar configuration
 * is written. buildDataSet puts the box position, polarity and a one-item image sequence, holding
 * the pixel description and raw bytes, into a dataset encoded with the negotiated transfer syntax.
 * sendImageBox wraps that dataset in a SetRequest for this box's class and instance and waits for
 * it on the association's Sender.
 */
package elrono.protocol.sop;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.OtherByteValue;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.protocol.association.Association;
import elrono.protocol.command.SetRequest;
import elrono.protocol.session.Sender;

public class ImageBoxSop extends SopBase {
    /**
     * Sent as the single value of the position element; defaults to 1.
     */
    private int imageBoxPosition = 1;
    private String polarity = "NORMAL";
    private String requestedResolutionId = "";
    private String printPriority = "";
    private String annotationDisplayFormat = "";
    private int samplesPerPixel = 1; // 1 for grayscale, 3 for color
    private String photometricInterpretation = "MONOCHROME2"; // MONOCHROME2 for grayscale, RGB for color
    /**
     * Only written for color images, and stays 0 since no setter changes it.
     */
    private int planarConfig = 0;
    private int rows = 0;
    private int columns = 0;
    /**
     * Fixed 8-bit layout with no setters: high bit 7 is bitsStored minus one, and
     * pixelRepresentation 0 marks unsigned samples.
     */
    private int bitsAllocated = 8;
    private int bitsStored = 8;
    private int highBit = 7;
    private int pixelRepresentation = 0;
    /**
     * The Java literal holds one backslash, giving the two values 1 and 1 in the aspect ratio.
     */
    private String pixelAspectRatio = "1\\1";
    /**
     * Passed to the pixel element unchanged, so its length must equal rows × columns ×
     * samplesPerPixel at 8 bits. For example, 512 × 512 grayscale needs 262144 bytes, and the same
     * size in RGB needs 786432.
     */
    private byte[] pixelData = null;

    private boolean color = false;
    private String label;
    private String refFilmBoxUid;

    /**
     * Color cannot be changed after construction, so choose color or grayscale here; the choice
     * also decides which context every request of this object uses.
     */
    public ImageBoxSop(boolean value) {
        this.color = value;
        if (this.color) {
            this.sopClassUid = "1.2.840.10008.5.1.1.4.1";
            this.photometricInterpretation = "RGB";
            this.samplesPerPixel = 3;
        } else {
            this.sopClassUid = "1.2.840.10008.5.1.1.4";
            this.photometricInterpretation = "MONOCHROME2";
            this.samplesPerPixel = 1;
        }
        // A new UID per box, reused as the requested instance in sendImageBox.
        this.sopInstanceUid = UidValue.generateUid();
    }
    
    public boolean getColor() {
        return this.color;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setRefFilmBoxUid(String value) {
        this.refFilmBoxUid = value;
    }

    public void setImageBoxPosition(int value) {
        this.imageBoxPosition = value;
    }

    public void setRows(int value) {
        this.rows = value;
    }

    public void setColumns(int value) {
        this.columns = value;
    }
    
    public void setPixelData(byte[] data) {
        this.pixelData = data;
    }

    /**
     * Returns -1 before touching dataset if the chosen context has no transfer syntax, otherwise
     * 0. Every element gets the same transfer syntax as the dataset.
     */
    public int buildDataSet(DataSet dataset) {
        int contextid = -1;
        int transfer_syntax = -1;

        UnsignedShortElement ushort_elem;
        SequenceElement seq_elem;
        SequenceItem seq_item;
        CodeStringElement codeElem;
        OtherByteValue byteValueElem;
        IntegerStringElement intString;
        DecimalStringElement decString;

        Association assoc = this.connection.getAssociation();

        if (this.color) {
            contextid = assoc.findContextIdForAbstractSyntax("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax("1.2.840.10008.5.1.1.9");
        }

        transfer_syntax = assoc.getTransferSyntaxId(contextid);
        
        // no transfer syntax for the presentation context
        if (transfer_syntax == -1) {
            return -1;
        }

        dataset.setTransferSyntaxMode(transfer_syntax);

        if (printPriority != "") {
            codeElem = new CodeStringElement();
            codeElem.setTag("2010,0060");
            codeElem.setTransferSyntax(transfer_syntax);
            codeElem.setValue(this.printPriority);
            dataset.insertElement(codeElem);
        }

        if (this.annotationDisplayFormat != "") {
            codeElem = new CodeStringElement();
            codeElem.setTag("2010,0080");
            codeElem.setTransferSyntax(transfer_syntax);
            codeElem.setValue(this.annotationDisplayFormat);
            dataset.insertElement(codeElem);
       }

        ushort_elem = new UnsignedShortElement();
        ushort_elem.setTag("2020,0010");
        ushort_elem.setTransferSyntax(transfer_syntax);
        // Elements take an array of values, so each single number is wrapped in a one-element
        // array.
        int[] placement = new int[1];
        placement[0] = this.imageBoxPosition;
        ushort_elem.setValues(placement);
        dataset.insertElement(ushort_elem);

        // Polarity has no setter, so the default NORMAL is what gets sent.
        codeElem = new CodeStringElement();
        codeElem.setTag("2020,0020");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.polarity);
        dataset.insertElement(codeElem);

        if (this.requestedResolutionId != "") {
            decString = new DecimalStringElement();
            decString.setTag("2020,0030");
            decString.setTransferSyntax(transfer_syntax);
            decString.setValue(this.requestedResolutionId);
            dataset.insertElement(decString);
        }

        seq_elem = new SequenceElement();
        // ------------------------------------
        // Basic Color or Basic Grayscale Image Sequence
        // ------------------------------------
        if (this.color) {
            // Color and grayscale use different sequence tags, matching the SOP class picked in
            // the constructor.
            seq_elem.setTag("2020,0111");
        } else {
            seq_elem.setTag("2020,0110");
        }
        seq_elem.setTransferSyntax(transfer_syntax);

        seq_item = new SequenceItem();
        seq_item.setTransferSyntax(transfer_syntax);
        {

            ushort_elem = new UnsignedShortElement();
            ushort_elem.setTag("0028,0002");
            ushort_elem.setTransferSyntax(transfer_syntax);
            int[] samples = new int[1];
            samples[0] = this.samplesPerPixel;
            ushort_elem.setValues(samples);
            seq_item.addElement(ushort_elem);
           
            codeElem = new CodeStringElement();
            codeElem.setTag("0028,0004");
            codeElem.setTransferSyntax(transfer_syntax);
            codeElem.setValue(this.photometricInterpretation);
            seq_item.addElement(codeElem);

            // only insert tag if the image has colors
            if (this.color) {
                ushort_elem = new UnsignedShortElement();
                ushort_elem.setTag("0028,0006");
                ushort_elem.setTransferSyntax(transfer_syntax);
                int[] planar = new int[1];
                planar[0] = this.planarConfig;
                ushort_elem.setValues(planar);
                seq_item.addElement(ushort_elem);
            }

            // Rows and columns default to 0 and must be set before sending so the pixel
            // description matches the bytes in pixelData.
            ushort_elem = new UnsignedShortElement();
            ushort_elem.setTag("0028,0010");
            ushort_elem.setTransferSyntax(transfer_syntax);
            int[] rows_value = new int[1];
            rows_value[0] = this.rows;
            ushort_elem.setValues(rows_value);
            seq_item.addElement(ushort_elem);
            
            ushort_elem = new UnsignedShortElement();
            ushort_elem.setTag("0028,0011");
            ushort_elem.setTransferSyntax(transfer_syntax);
            int[] cols_value = new int[1];
            cols_value[0] = this.columns;
            ushort_elem.setValues(cols_value);
            seq_item.addElement(ushort_elem);

            intString = new IntegerStringElement();
            intString.setTag("0028,0034");
            intString.setTransferSyntax(transfer_syntax);
            // Written as an integer string holding both ratio values.
            intString.setValue(this.pixelAspectRatio);
            seq_item.addElement(intString);

            ushort_elem = new UnsignedShortElement();
            ushort_elem.setTag("0028,0100");
            ushort_elem.setTransferSyntax(transfer_syntax);
            int[] bitsallocated_value = new int[1];
            bitsallocated_value[0] = this.bitsAllocated;
            ushort_elem.setValues(bitsallocated_value);
            seq_item.addElement(ushort_elem);

            ushort_elem = new UnsignedShortElement();
            ushort_elem.setTag("0028,0101");
            ushort_elem.setTransferSyntax(transfer_syntax);
            int[] bitstored_value = new int[1];
            bitstored_value[0] = this.bitsStored;
            ushort_elem.setValues(bitstored_value);
            seq_item.addElement(ushort_elem);

            ushort_elem = new UnsignedShortElement();
            ushort_elem.setTag("0028,0102");
            ushort_elem.setTransferSyntax(transfer_syntax);
            int[] highbit_value = new int[1];
            highbit_value[0] = this.highBit;
            ushort_elem.setValues(highbit_value);
            seq_item.addElement(ushort_elem);

            ushort_elem = new UnsignedShortElement();
            ushort_elem.setTag("0028,0103");
            ushort_elem.setTransferSyntax(transfer_syntax);
            int[] pixelrep_value = new int[1];
            pixelrep_value[0] = this.pixelRepresentation;
            ushort_elem.setValues(pixelrep_value);
            seq_item.addElement(ushort_elem);

            // now, the actual bitmap data
            byteValueElem = new OtherByteValue();
            byteValueElem.setTag("7FE0,0010");
            byteValueElem.setTransferSyntax(transfer_syntax);
            byteValueElem.setBytes(this.pixelData, false);
            seq_item.addElement(byteValueElem);
        }
        seq_elem.addItem(seq_item);
        dataset.insertElement(seq_elem);

        return 0;
    }

    public int sendImageBox() {
        int msgid = -1;
        int bytesSent = -1;
        DataSet dataset = null;
        SetRequest req = null;
        Association assoc = this.connection.getAssociation();
        dataset = new DataSet();
        
        // A failed build returns -1 without sending. Otherwise the method returns the value
        // awaitDimse gives for the queued request.
        int status = buildDataSet(dataset);
        if (status == -1) {
            dataset = null;
            return -1;
        }

        req = new SetRequest();
        req.setAssociation(this.connection);
        // Uses the class UID chosen in the constructor, so by default it agrees with the sequence
        // tag written in the dataset.
        req.setRequestedClassUid(this.sopClassUid);
        req.setRequestedInstanceUid(this.sopInstanceUid);

        int contextid = -1;
        // Repeats buildDataSet's color choice, so the request travels on the context whose
        // transfer syntax encoded the dataset.
        if (color) {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.9");
        }

        req.setPresentationContextId(contextid);
        req.prepareRequest(dataset);

        Sender data = assoc.getDataListener();
        // Blocks in awaitDimse until the Sender reports on this message id.
        msgid = data.enqueueDimse(req, true);
        bytesSent = data.awaitDimse(msgid);

        return bytesSent;
      
    }
    
}
