/*
 * Builds and sends the film box object of a print session over an existing association. Its
 * settings start from the field defaults and are changed through setters. buildDataSet turns them
 * into DICOM elements encoded with the transfer syntax negotiated for the color or grayscale
 * presentation context, and sendFilmBox wraps that dataset in an N-CREATE. queryFilmBox sends an
 * N-ACTION with no dataset for the same instance. Both send paths queue the request on the
 * association's Sender and block in awaitDimse on its message id. The connection field inherited
 * from SopBase must be set before any of these calls.
 */
package elrono.protocol.sop;

import java.util.Vector;

import elrono.dicom.CodeStringElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;
import elrono.dicom.ShortTextElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.dataset.DataSet;
import elrono.protocol.association.Association;
import elrono.protocol.command.NActionRequest;
import elrono.protocol.command.NCreateRequest;
import elrono.protocol.session.Sender;

public class FilmBoxSop extends SopBase {

    /**
     * The Java literal holds a single backslash, so the value sent is STANDARD\1,1.
     */
    private String imageDisplayFormat = "STANDARD\\1,1";
    private String filmOrientation = "PORTRAIT";
    private String filmSizeId = "A4";
    private String magnificationType = "CUBIC";
    private String smoothingType = "SMOOTH";
    private String borderDensity = "BLACK";
    private String emptyImageDensity = "BLACK";
    /**
     * Minimum and maximum density go out as single-value unsigned short elements; the defaults
     * send 0 and 300.
     */
    private int minDensity = 0;
    private int maxDensity = 300;
    private String trim = "NO";
    /**
     * Empty by default, which keeps the optional config element out of the dataset.
     */
    private String configInfo = "";
    /**
     * Chooses which of two abstract syntaxes is looked up for the presentation context in
     * buildDataSet, sendFilmBox and queryFilmBox.
     */
    private boolean color = false;
    /**
     * Must be set before buildDataSet; these two values fill the single item of the referenced
     * film session sequence.
     */
    private String refFilmSessionClass;
    private String refFilmSessionInstance;

    /**
     * Parallel lists filled only by addImageBox, so index i of the names pairs with index i of the
     * positions.
     */
    private Vector imageBoxNames = new Vector();
    private Vector imageBoxPositions = new Vector();

    public FilmBoxSop() {
        this.sopClassUid = "1.2.840.10008.5.1.1.2";
        // Each film box gets its own generated UID, which SopBase.equals and SopList compare and
        // which every request of this object names.
        this.sopInstanceUid = UidValue.generateUid();
    }
    
    /**
     * Summarises the settings for logging. Color and the image box names are left out, and the box
     * count comes from the positions list.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        
        str.append("imageDisplayFormat = ");
        str.append(imageDisplayFormat);
        str.append(", ");
        str.append("filmOrientation = ");
        str.append(filmOrientation);
        str.append(", ");
        str.append("filmSizeID = ");
        str.append(filmSizeId);
        str.append(", ");
        str.append("magnificationType = ");
        str.append(magnificationType);
        str.append(", ");
        str.append("smoothingType = ");
        str.append(smoothingType);
        str.append(", ");
        str.append("borderDensity = ");
        str.append(borderDensity);
        str.append(", ");
        str.append("emptyImageDensity = ");
        str.append(emptyImageDensity);
        str.append(", ");
        str.append("minDensity = ");
        str.append(minDensity);
        str.append(", ");
        str.append("maxDensity = ");
        str.append(maxDensity);
        str.append(", ");
        str.append("trim = ");
        str.append(trim);
        str.append(", ");
        str.append("configInfo = ");
        str.append(configInfo);
        str.append(", ");
        str.append("refFilmSessionSOPClass = ");
        str.append(refFilmSessionClass);
        str.append(", ");
        str.append("refFilmSessionSOPInst = ");
        str.append(refFilmSessionInstance);
        str.append(", ");
        str.append("numOfImgBoxes = ");
        str.append(getImageBoxCount());

        return str.toString();
    }

    public int getImageBoxCount() {
        // Counts positions. addImageBox keeps both lists the same length, so this also equals the
        // number of names.
        return imageBoxPositions.size();
    }

    /**
     * Sets the Image Display Format
     * @param imageDisplayFormat
     */
    public void setImageDisplayFormat(String imageDisplayFormat) {
        this.imageDisplayFormat = imageDisplayFormat;
    }

    /**
     * Sets the Film Orientation
     * @param value
     */
    public void setFilmOrientation(String value) {
        this.filmOrientation = value;
    }

    /**
     * Sets the Film Size ID
     * @param value
     */
    public void setFilmSizeId(String value) {
        this.filmSizeId = value;
    }
    
    /**
     * Sets the Magnification Type
     * @param magnificationType
     */
    public void setMagnificationType(String magnificationType) {
        this.magnificationType = magnificationType;
    }
    
    /**
     * Sets the Smoothing Type
     * @param smoothingType
     */
    public void setSmoothingType(String smoothingType) {
        this.smoothingType = smoothingType;
    }
    
    /**
     * Sets the Border Density
     * @param borderDensity
     */
    public void setBorderDensity(String borderDensity) {
        this.borderDensity = borderDensity;
    }

    /**
     * Sets the Empty Image Density
     * @param emptyDensity
     */
    public void setEmptyImageDensity(String emptyDensity) {
        this.emptyImageDensity = emptyDensity;
    }
    
    /**
     * Sets the Minimum Density
     * @param minDensity
     */
    public void setMinDensity(int minDensity) {
        this.minDensity = minDensity;
    }
    
    /**
     * Sets the Maximum Density
     * @param maxDensity
     */
    public void setMaxDensity(int maxDensity) {
        this.maxDensity = maxDensity;
    }

    /**
     * Sets the Trim
     * @param trim
     */
    public void setTrim(String trim) {
        this.trim = trim;
    }

    public void setConfigInfo(String info) {
        this.configInfo = info;
    }

    public void setRefFilmSessionClass(String filmSessionClass) {
        this.refFilmSessionClass = filmSessionClass;
    }
    
    public void setRefFilmSessionInstance(String filmSessionInstance) {
        this.refFilmSessionInstance = filmSessionInstance;
    }

    /**
     * Sets whether or not this is a color Film Box
     * @param value
     */
    public void setColor(boolean value) {
        this.color = value;
    }

    /**
     * There is no duplicate check: adding the same box twice records it twice and raises the count
     * by two.
     */
    public void addImageBox(String imageBoxName, String position) {
        imageBoxNames.addElement(imageBoxName);
        imageBoxPositions.addElement(position);
    }

    /**
     * Returns -1 without touching dataset when the chosen context has no transfer syntax;
     * otherwise it fills dataset and returns 0. Elements go in the order shown, and each gets the
     * same transfer syntax as the dataset so all are encoded alike.
     */
    public int buildDataSet(DataSet dataset) {
        CodeStringElement codeElem;
        ShortStringElement string_elem;
        UnsignedShortElement ushort_elem;
        SequenceElement seq_elem;
        SequenceItem seq_item;
        UidValue uid_elem;
        int contextid = -1;
        int transfer_syntax = -1;

        Association assoc = connection.getAssociation();

        // Color picks one abstract syntax and grayscale the other. sendFilmBox and queryFilmBox
        // repeat the same choice, so the request travels on the context whose transfer syntax
        // encoded this dataset.
        if (this.color) {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.9");
        }

        transfer_syntax = assoc.getTransferSyntaxId(contextid);
        
        // no transfer syntax for the presentation context
        if (transfer_syntax == -1) {
            return -1;
        }

        // Set only after the check, so a failed build leaves the dataset's mode unchanged.
        dataset.setTransferSyntaxMode(transfer_syntax);

        // Image Display Format has VR ST, whose backslash is text and not a value separator
        ShortTextElement text_elem = new ShortTextElement();
        text_elem.setTag("2010,0010");
        text_elem.setTransferSyntax(transfer_syntax);
        text_elem.setValue(this.imageDisplayFormat);
        dataset.insertElement(text_elem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2010,0040");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.filmOrientation);
        dataset.insertElement(codeElem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2010,0050");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.filmSizeId);
        dataset.insertElement(codeElem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2010,0060");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.magnificationType);
        dataset.insertElement(codeElem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2010,0080");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.smoothingType);
        dataset.insertElement(codeElem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2010,0100");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.borderDensity);
        dataset.insertElement(codeElem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2010,0110");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.emptyImageDensity);
        dataset.insertElement(codeElem);

        // Each density is wrapped in a one-element array because the element takes a list of
        // values.
        ushort_elem = new UnsignedShortElement();
        ushort_elem.setTag("2010,0120");
        ushort_elem.setTransferSyntax(transfer_syntax);
        ushort_elem.setValues(new int[] { this.minDensity });
        dataset.insertElement(ushort_elem);

        ushort_elem = new UnsignedShortElement();
        ushort_elem.setTag("2010,0130");
        ushort_elem.setTransferSyntax(transfer_syntax);
        ushort_elem.setValues(new int[] { this.maxDensity });
        dataset.insertElement(ushort_elem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2010,0140");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.trim);
        dataset.insertElement(codeElem);

        // This tag is OPTIONAL
        if (configInfo != null && configInfo.length() > 0) {
            // A null or empty configInfo skips the element entirely rather than sending an empty
            // value.
            string_elem = new ShortStringElement();
            string_elem.setTag("2010,0150");
            string_elem.setTransferSyntax(transfer_syntax);
            string_elem.setValue(this.configInfo);
            dataset.insertElement(string_elem);
        }

        // ---------------------------
        // Referenced Film Session
        // ---------------------------
        seq_elem = new SequenceElement();
        seq_elem.setTag("2010,0500");
        seq_elem.setTransferSyntax(transfer_syntax);

        // Holds the class and instance UIDs set through setRefFilmSessionClass and
        // setRefFilmSessionInstance, linking this film box to its film session.
        seq_item = new SequenceItem();
        {
            uid_elem = new UidValue();
            uid_elem.setTag("0008,1150");
            uid_elem.setTransferSyntax(transfer_syntax);
            uid_elem.setValue(this.refFilmSessionClass);

            seq_item.addElement(uid_elem);

            uid_elem = new UidValue();
            uid_elem.setTag("0008,1155");
            uid_elem.setTransferSyntax(transfer_syntax);
            uid_elem.setValue(this.refFilmSessionInstance);

            seq_item.addElement(uid_elem);
        }
        seq_elem.addItem(seq_item);
        dataset.insertElement(seq_elem);

        return 0;
    }

    /**
     * Attempts to send this Film Box to the connected server.
     * @return
     */
    public int sendFilmBox() {
        int contextid = -1;
        int bytesSent = -1;
        DataSet dataset = null;
        NCreateRequest req = null;
        Association assoc = this.connection.getAssociation();
        dataset = new DataSet();
        // A failed build returns -1 before any request is queued. Otherwise the method returns
        // whatever awaitDimse reports for the queued message.
        int status = this.buildDataSet(dataset);
        if (status == -1) {
            dataset = null;
            return -1;
        }

        req = new NCreateRequest();
        req.setAssociation(connection);
        req.setAffectedClassUid("1.2.840.10008.5.1.1.2");
        // The affected instance is this object's UID, so later requests for the same film box,
        // such as queryFilmBox, name the same sopInstanceUid.
        req.setAffectedInstanceUid(this.sopInstanceUid);

        if (this.color) {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.9");
        }

        req.setPresentationContextId(contextid);
        req.buildCommand(dataset);

        Sender data = assoc.getDataListener();
        // The id returned by enqueueDimse is the handle awaitDimse uses to block until this
        // particular request is done.
        int msgid = data.enqueueDimse(req, true);
        bytesSent = data.awaitDimse(msgid);

        return bytesSent;
    }

    /**
     * Sends an N-ACTION with action type 1 for this film box's class and instance. No transfer
     * syntax lookup is made because there is no dataset to encode.
     */
    public int queryFilmBox() {
        int msgid = -1;
        int contextid = -1;
        Association assoc = connection.getAssociation();
        NActionRequest request = new NActionRequest();

        request.setAssociation(this.connection);
        request.setRequestedClassUid("1.2.840.10008.5.1.1.2");
        request.setRequestedInstanceUid(this.sopInstanceUid);

        if (color) {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.9");
        }
        
        request.setPresentationContextId(contextid);
        request.setActionTypeId(1);
        // The cast selects the DataSet overload of buildCommand while passing null, so the command
        // carries no dataset.
        request.buildCommand((DataSet)null);

        Sender data = assoc.getDataListener();
        msgid = data.enqueueDimse(request, true);
        int bytesSent = data.awaitDimse(msgid);

        return bytesSent;
    }
}
