/*
 * Turns an N-EVENT-REPORT response's command set into typed fields; the setters let
 * EventReportRequest.createMessage fill the same fields directly. parseCommand returns -1 if the
 * command field, the responded-to message ID or the status is missing. The class UID, instance
 * UID, data set type and event type are optional and keep their earlier values when absent.
 */
package elrono.protocol.command;

import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

/**
 * N-EVENT-REPORT-RSP command message. Indicates that an event report has been
 * received.
 */
public class EventReportResponse extends DimseMessage {

	private String affectedClassUid;
	private String affectedInstanceUid;
	private int status;
	private int eventTypeId;

	public EventReportResponse() {
		super();
		// Both start at 0, which is what a response reports when it is built without setters or
		// parsed without these tags.
		status = 0;
		eventTypeId = 0;
		commandField = 33024; // N-EVENT-REPORT-RSP
		commandName = "N-EVENT-REPORT-RSP";
	}

	/** Parse command set attributes into typed fields */
	public int parseCommand() {
		if (commandSet == null)
			return -1;

		DicomAttribute a = null;

		a = commandSet.getAttribute("0000,0000");
		if (a != null)
			commandGroupLength = ((UnsignedLongAttribute) a).getValues()[0];

		a = commandSet.getAttribute("0000,0002"); // Affected SOP Class UID
		if (a != null)
			affectedClassUid = ((StringAttribute) a).getValue();

		a = commandSet.getAttribute("0000,0100"); // Command Field
		if (a != null) {
			commandField = ((UnsignedShortAttribute) a).getValues()[0];
		} else
			return -1;

		// A response carries its ID in 0000,0120, not 0000,0110 as in the request, but it is
		// stored in the same messageId field.
		a = commandSet.getAttribute("0000,0120"); // Message ID Being Responded To
		if (a != null)
			messageId = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		a = commandSet.getAttribute("0000,0800"); // Data Set Type
		if (a != null)
			dataSetType = ((UnsignedShortAttribute) a).getValues()[0];

		// A missing status returns -1, though the fields parsed above it stay assigned.
		a = commandSet.getAttribute("0000,0900"); // Status
		if (a != null)
			status = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		a = commandSet.getAttribute("0000,1000"); // Affected SOP Instance UID
		if (a != null)
			affectedInstanceUid = ((StringAttribute) a).getValue();

		a = commandSet.getAttribute("0000,1002"); // Event Type ID
		if (a != null)
			eventTypeId = ((UnsignedShortAttribute) a).getValues()[0];

		return 0;
	}

	public void setAffectedClassUid(String uid) {
		affectedClassUid = uid;
	}

	public void setAffectedInstanceUid(String uid) {
		affectedInstanceUid = uid;
	}

	public void setStatus(int s) {
		status = s;
	}

	public void setEventTypeId(int id) {
		eventTypeId = id;
	}
}
