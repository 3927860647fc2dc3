package elrono.protocol.command;

import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

/**
 * N-GET-RSP command message. Answers an N-GET-RQ with the requested
 * attributes.
 */
public class GetResponse extends DimseMessage {

	/** Requested SOP Class UID */
	private String requestedClassUid;
	/** Requested SOP Instance UID */
	private String requestedInstanceUid;
	private int status;

	public GetResponse() {
		super();
		status = 0;
		// 33040 is 0x8110, the N-GET-RSP command field.
		commandField = 33040; // N-GET-RSP
		commandName = "N-GET-RSP";
	}

	/** Parse command set attributes into typed fields */
	public int parseCommand() {
		if (commandSet == null)
			return -1;

		AttributeSet2 attrSet = commandSet;
		DicomAttribute a = null;

		a = attrSet.getAttribute("0000,0100"); // Command Field
		if (a != null)
			commandField = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		// Stored as the requested UID although it is read from the affected tag, matching
		// GetRequest.createResponse.
		a = attrSet.getAttribute("0000,0002"); // Requested SOP Class UID
		if (a != null)
			requestedClassUid = ((StringAttribute) a).getValue();

		a = attrSet.getAttribute("0000,0120"); // Message ID Being Responded To
		if (a != null)
			messageId = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		a = attrSet.getAttribute("0000,1000"); // Requested SOP Instance UID
		if (a != null)
			requestedInstanceUid = ((StringAttribute) a).getValue();

		a = attrSet.getAttribute("0000,0800"); // Data Set Type
		if (a != null)
			dataSetType = ((UnsignedShortAttribute) a).getValues()[0];

		a = attrSet.getAttribute("0000,0000"); // Command Group Length
		if (a != null)
			commandGroupLength = ((UnsignedLongAttribute) a).getValues()[0];

		a = attrSet.getAttribute("0000,0900"); // Status
		if (a != null)
			status = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		return 0;
	}

	public void setRequestedClassUid(String uid) {
		requestedClassUid = uid;
	}

	public void setRequestedInstanceUid(String uid) {
		requestedInstanceUid = uid;
	}

	public void setStatus(int s) {
		status = s;
	}
}
