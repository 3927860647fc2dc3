/*
 * Creates, acts on and deletes a film session on the peer over an existing association.
 * buildDataSet encodes copy count, priority, medium, destination and label with the transfer
 * syntax negotiated for the color or grayscale context, and sendFilmSession sends them in an
 * N-CREATE. queryFilmSession sends an N-ACTION of type 1 and sendFilmSessionSet sends an N-DELETE,
 * both without a dataset. Each request is queued on the association's Sender, and the call blocks
 * in awaitDimse. The inherited connection must be set first, and the constructor's instance UID
 * ties all three requests to one session.
 */
package elrono.protocol.sop;

import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.UidValue;
import elrono.protocol.association.Association;
import elrono.protocol.command.NActionRequest;
import elrono.protocol.command.NCreateRequest;
import elrono.protocol.command.NDeleteRequest;
import elrono.protocol.session.Sender;

public class FilmSessionSop extends SopBase {
    private int numberOfCopies = 1;
    /**
     * These four start null and go into the dataset as given, so set them before buildDataSet.
     */
    private String printPriority;
    private String mediumType;
    private String filmDestination;
    private String filmSessionLabel;
    private boolean color = false;
    /**
     * Kept free of duplicates by addFilmBoxUid.
     */
    private Vector filmBoxUids = new Vector();

    public FilmSessionSop() {
        this.sopClassUid = "1.2.840.10008.5.1.1.1";
        // Generated once here and reused as the affected or requested instance in every request
        // this object sends.
        this.sopInstanceUid = UidValue.generateUid();
    }

    public void setColor(boolean value) {
        this.color = value;
    }

    public void setNumberOfCopies(int value) {
        this.numberOfCopies = value;
    }

    public void setPrintPriority(String value) {
        this.printPriority = value;
    }

    public void setMediumType(String value) {
        this.mediumType = value;
    }

    public void setFilmDestination(String value) {
        this.filmDestination = value;
    }

    public void setFilmSessionLabel(String value) {
        this.filmSessionLabel = value;
    }

    public void addFilmBoxUid(String value) {
        // Vector.contains compares with equals, so adding the UID string "1.2" twice leaves a
        // single entry and size 1.
        if (!filmBoxUids.contains(value)) {
            filmBoxUids.addElement(value);
        }
    }

    /**
     * Returns -1 before touching dataset if the chosen context has no transfer syntax. Otherwise
     * it inserts five elements in the order shown and returns 0.
     */
    public int buildDataSet(DataSet dataset) {
        int contextid = -1;
        int transfer_syntax = -1;

        IntegerStringElement intStr;
        CodeStringElement codeElem;
        LongStringElement longStr;

        Association assoc = this.connection.getAssociation();

        if (color) {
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

        dataset.setTransferSyntaxMode(transfer_syntax);

        intStr = new IntegerStringElement();
        intStr.setTag("2000,0010");
        intStr.setTransferSyntax(transfer_syntax);
        // Appending an empty string turns the int into its decimal text, so 2 copies become "2" in
        // the integer string element.
        intStr.setValue(this.numberOfCopies + "");
        dataset.insertElement(intStr);

        codeElem = new CodeStringElement();
        codeElem.setTag("2000,0020");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.printPriority);
        dataset.insertElement(codeElem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2000,0030");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.mediumType);
        dataset.insertElement(codeElem);

        codeElem = new CodeStringElement();
        codeElem.setTag("2000,0040");
        codeElem.setTransferSyntax(transfer_syntax);
        codeElem.setValue(this.filmDestination);
        dataset.insertElement(codeElem);

        longStr = new LongStringElement();
        longStr.setTag("2000,0050");
        longStr.setTransferSyntax(transfer_syntax);
        longStr.setValue(this.filmSessionLabel);
        dataset.insertElement(longStr);
        return 0;
    }

    public int sendFilmSession() {
        int msgid = -1;
        int bytesSent = -1;
        DataSet dataset = null;
        NCreateRequest request = null;
        Association assoc = this.connection.getAssociation();

        dataset = new DataSet();
        int status = buildDataSet(dataset);
        // A failed build stops here, so no request is queued and the caller gets -1.
        if (status==-1){ dataset=null; return -1;}

        request = new NCreateRequest();
        request.setAssociation(connection);
        request.setAffectedClassUid("1.2.840.10008.5.1.1.1");
        request.setAffectedInstanceUid(this.sopInstanceUid);

        int contextid = -1;
        // Repeats the color choice made in buildDataSet, so the request travels on the context
        // whose transfer syntax encoded the dataset.
        if (color) {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.9");
        }
        request.setPresentationContextId(contextid);
        request.buildCommand(dataset);

        Sender data = assoc.getDataListener();
        msgid = data.enqueueDimse(request, true);
        bytesSent = data.awaitDimse(msgid);

        return bytesSent;
    }

    /**
     * Sends an N-DELETE naming this session's class and instance UIDs. The dataset is set to null
     * before buildCommand, so the command carries none.
     */
    public int sendFilmSessionSet() {
        int msgid = -1;
        int bytesSent = -1;
        Association assoc = connection.getAssociation();
        NDeleteRequest request = new NDeleteRequest();

        request.setAssociation(this.connection);
        request.setRequestedClassUid("1.2.840.10008.5.1.1.1");
        request.setRequestedInstanceUid(this.sopInstanceUid);
        int contextid = -1;
        if (color) {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.9");
        }
        request.setPresentationContextId(contextid);
        request.setDataSet((DataSet)null);
        request.buildCommand();

        Sender data = assoc.getDataListener();
        msgid = data.enqueueDimse(request, true);
        bytesSent = data.awaitDimse(msgid);

        return bytesSent;
    }

    public int queryFilmSession() {
        int msgid = -1;
        int bytesSent = -1;
        Association assoc = connection.getAssociation();
        NActionRequest request = new NActionRequest();

        request.setAssociation(this.connection);
        request.setRequestedClassUid("1.2.840.10008.5.1.1.1");
        request.setRequestedInstanceUid(this.sopInstanceUid);

        int contextid = -1;
        if (color) {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.18");
        } else {
            contextid = assoc.findContextIdForAbstractSyntax
                ("1.2.840.10008.5.1.1.9");
        }
        request.setPresentationContextId(contextid);

        request.setActionTypeId(1);
        // No dataset is encoded here, so unlike sendFilmSession there is no transfer syntax check.
        request.buildCommand((DataSet) null);

        Sender append = assoc.getDataListener();
        msgid = append.enqueueDimse(request, true);
        bytesSent = append.awaitDimse(msgid);

        return bytesSent;
    }

}
