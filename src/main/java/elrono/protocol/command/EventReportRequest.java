/*
 * Parses an N-EVENT-REPORT request's command set into typed fields and builds the matching
 * response message from them. parseCommand reads the inherited commandSet and returns -1 when it
 * is null or a required tag is absent, and 0 otherwise. createMessage reads the class UID,
 * instance UID, message ID and event type that parseCommand stored, so parseCommand has to run
 * first or those values go out as null or 0. The response shares this request's presentation
 * context ID and association.
 */
package elrono.protocol.command;

import elrono.dataset.DataSet;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

/**
 * N-EVENT-REPORT-RQ command message. Reports an event related to an SOP
 * instance.
 */
public class EventReportRequest extends DimseMessage {

	/** Affected SOP Class UID */
	private String affectedClassUid;
	/** Affected SOP Instance UID */
	private String affectedInstanceUid;
	/** Event Type ID */
	private int eventTypeId;

	public EventReportRequest() {
		super();
		// Stays 0 until parseCommand finds tag 0000,1002.
		eventTypeId = 0;
		// 256 is 0x0100; parseCommand replaces it with whatever the received command set carries.
		commandField = 256; // N-EVENT-REPORT-RQ
		commandName = "N-EVENT-REPORT-RQ";
	}

	/** Parse command set attributes into typed fields */
	public int parseCommand() {
		if (commandSet == null)
			return -1;

		DicomAttribute a = null;

		// Group length is optional, and only the first value of the attribute is kept.
		a = commandSet.getAttribute("0000,0000");
		if (a != null)
			commandGroupLength = ((UnsignedLongAttribute) a).getValues()[0];

		// An early return of -1 leaves the fields already parsed above it assigned.
		a = commandSet.getAttribute("0000,0002"); // Affected SOP Class UID
		if (a != null)
			affectedClassUid = ((StringAttribute) a).getValue();
		else
			return -1;

		a = commandSet.getAttribute("0000,0100"); // Command Field
		if (a != null)
			commandField = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		a = commandSet.getAttribute("0000,0110"); // Message ID
		if (a != null)
			messageId = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		// Optional; when absent, dataSetType keeps its earlier value.
		a = commandSet.getAttribute("0000,0800"); // Data Set Type
		if (a != null)
			dataSetType = ((UnsignedShortAttribute) a).getValues()[0];

		a = commandSet.getAttribute("0000,1000"); // Affected SOP Instance UID
		if (a != null)
			affectedInstanceUid = ((StringAttribute) a).getValue();
		else
			return -1;

		a = commandSet.getAttribute("0000,1002"); // Event Type ID
		if (a != null)
			eventTypeId = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		return 0;
	}

	/** Create N-EVENT-REPORT-RSP response and attach the data set if provided */
	public EventReportResponse createMessage(int eventStatus, DataSet responseDataSet) {
		EventReportResponse response = new EventReportResponse();

		StringAttribute a = new StringAttribute();
		a.setValue(affectedClassUid);
		a.setTag("0000,0002");
		response.setAffectedClassUid(affectedClassUid);

		UnsignedShortAttribute ua = new UnsignedShortAttribute();
		// 33024 is 0x8100, the request's 0x0100 with the high bit set.
		ua.setValues(new int[] { 33024 }); // N-EVENT-REPORT-RSP
		ua.setTag("0000,0100");

		UnsignedShortAttribute messageIdAttr = new UnsignedShortAttribute();
		// The mask keeps the low 16 bits, so a messageId of 65537 (0x10001) is encoded as 1, while
		// setMessageId below gets the unmasked value.
		messageIdAttr.setValues(new int[] { (0xffff & messageId) });
		messageIdAttr.setTag("0000,0120");
		response.setMessageId(messageId);

		UnsignedShortAttribute dataSetTypeAttr = new UnsignedShortAttribute();
		// 257 (0x0101) means no data set follows
		dataSetTypeAttr.setValues(new int[] { (responseDataSet == null) ? 257 : 258 });
		dataSetTypeAttr.setTag("0000,0800");
		// Read back from the attribute so the typed field and the encoded value agree: 257 when no
		// data set is given, 258 otherwise.
		response.setDataSetType(dataSetTypeAttr.getValues()[0]);

		UnsignedShortAttribute statusAttr = new UnsignedShortAttribute();
		statusAttr.setValues(new int[] { (0xffff & eventStatus) });
		statusAttr.setTag("0000,0900");
		response.setStatus(eventStatus);

		StringAttribute instanceUidAttr = new StringAttribute();
		instanceUidAttr.setValue(affectedInstanceUid);
		instanceUidAttr.setTag("0000,1000");
		response.setAffectedInstanceUid(affectedInstanceUid);

		UnsignedShortAttribute eventTypeAttr = new UnsignedShortAttribute();
		// Unlike the message ID and status, the event type is not masked.
		eventTypeAttr.setValues(new int[] { eventTypeId });
		eventTypeAttr.setTag("0000,1002");
		response.setEventTypeId(eventTypeId);

		// Attributes are added in ascending tag order: 0002, 0100, 0120, 0800, 0900, 1000, 1002.
		AttributeSet2 attrSet = new AttributeSet2();
		attrSet.addAttribute(a);
		attrSet.addAttribute(ua);
		attrSet.addAttribute(messageIdAttr);
		attrSet.addAttribute(dataSetTypeAttr);
		attrSet.addAttribute(statusAttr);
		attrSet.addAttribute(instanceUidAttr);
		attrSet.addAttribute(eventTypeAttr);
		response.setCommandSet(attrSet);
		response.setDataSet(responseDataSet);
		// set contextId
		response.setPresentationContextId(this.presentationContextId);
		response.setAssociation(this.association);
		return response;
	}

}
