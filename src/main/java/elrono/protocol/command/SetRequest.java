package elrono.protocol.command;

import elrono.dataset.DataSet;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;
import elrono.protocol.sop.SopBase;
import elrono.protocol.sop.SopList;

/**
 * N-SET-RQ command message. Requests that attributes of an SOP instance be
 * set.
 */
public class SetRequest extends DimseMessage {

	/** Requested SOP Class UID */
	private String requestedClassUid;
	/** Requested SOP Instance UID */
	private String requestedInstanceUid;

	public SetRequest() {
		super();
		// 288 is 0x0120, the N-SET-RQ command field.
		commandField = 288; // N-SET-RQ
		commandName = "N-SET-RQ";
	}

	public void setRequestedClassUid(String uid) {
		requestedClassUid = uid;
	}

	public void setRequestedInstanceUid(String uid) {
		requestedInstanceUid = uid;
	}

	/** Build the command set for the given data set (null for none) */
	public void prepareRequest(DataSet ds) {
		dataSet = ds;

		StringAttribute a = new StringAttribute();
		a.setValue(requestedClassUid);
		a.setTag("0000,0003");

		UnsignedShortAttribute ua = new UnsignedShortAttribute();
		// commandField is 288 unless a parse replaced it.
		ua.setValues(new int[] { (0xffff & commandField) });
		ua.setTag("0000,0100");

		messageId = association.nextMessageId();
		UnsignedShortAttribute messageIdAttr = new UnsignedShortAttribute();
		messageIdAttr.setValues(new int[] { messageId });
		messageIdAttr.setTag("0000,0110");

		UnsignedShortAttribute dataSetTypeAttr = new UnsignedShortAttribute();
		// 257 (0x0101) means no data set follows
		dataSetTypeAttr.setValues(new int[] { (dataSet != null) ? 258 : 257 });
		dataSetTypeAttr.setTag("0000,0800");

		StringAttribute sa = new StringAttribute();
		sa.setValue(requestedInstanceUid);
		sa.setTag("0000,1001");

		commandSet = new AttributeSet2();
		commandSet.addAttribute(a);
		commandSet.addAttribute(ua);
		commandSet.addAttribute(messageIdAttr);
		commandSet.addAttribute(dataSetTypeAttr);
		commandSet.addAttribute(sa);
	}

	/** Parse command set attributes into typed fields */
	public int parseCommand() {
		if (commandSet == null)
			return -1;

		DicomAttribute a = null;

		a = commandSet.getAttribute("0000,0000"); // command group length
		if (a != null)
			commandGroupLength = ((UnsignedLongAttribute) a).getValues()[0];

		a = commandSet.getAttribute("0000,0003"); // Requested SOP Class UID
		if (a != null)
			requestedClassUid = ((StringAttribute) a).getValue();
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

		a = commandSet.getAttribute("0000,0800"); // Data Set Type
		if (a != null)
			dataSetType = ((UnsignedShortAttribute) a).getValues()[0];

		a = commandSet.getAttribute("0000,1001"); // Requested SOP Instance UID
		if (a != null)
			requestedInstanceUid = ((StringAttribute) a).getValue();

		return 0;
	}

	/** Execute the N-SET against the SOP SCP and return the status code */
	public int execute() {
		int status = 0;
		SopList sopList = association.getSopClass();
		SopBase sopInstance = null;

		// 274 (0x0112) is returned when no SOP in the association's list has this instance UID.
		sopInstance = sopList.findSopByInstanceUid(requestedInstanceUid);
		if (sopInstance == null) // instance not found
			status = 274; // 0x0112
		else {
			sopInstance.setConnection(association);
			status = sopInstance.handleNSet(this);
			// receivedDataSet is replaced only on success.
			if (status == 0) // check status
				receivedDataSet = sopInstance.getDataSet();
		}
		return status;
	}

	/** Create a typed N-SET-RSP response message with the given status */
	public SetResponse createResponse(int status) {
		StringAttribute a = new StringAttribute();
		a.setValue(requestedClassUid);
		// The response uses Affected SOP Class UID (0000,0002) rather than the request's
		// (0000,0003).
		a.setTag("0000,0002");

		UnsignedShortAttribute ua = new UnsignedShortAttribute();
		ua.setValues(new int[] { 33056 }); // N-SET-RSP
		ua.setTag("0000,0100");

		UnsignedShortAttribute messageIdAttr = new UnsignedShortAttribute();
		messageIdAttr.setValues(new int[] { messageId });
		messageIdAttr.setTag("0000,0120");

		UnsignedShortAttribute dataSetTypeAttr = new UnsignedShortAttribute();
		// The response never carries a data set, consistent with setDataSet(null) below.
		dataSetTypeAttr.setValues(new int[] { 257 }); // no data set
		dataSetTypeAttr.setTag("0000,0800");

		UnsignedShortAttribute statusAttr = new UnsignedShortAttribute();
		statusAttr.setValues(new int[] { (0xffff & status) });
		statusAttr.setTag("0000,0900");

		StringAttribute sa = new StringAttribute();
		sa.setValue(requestedInstanceUid);
		sa.setTag("0000,1000");

		AttributeSet2 attrSet = new AttributeSet2();
		attrSet.addAttribute(a);
		attrSet.addAttribute(ua);
		attrSet.addAttribute(messageIdAttr);
		attrSet.addAttribute(dataSetTypeAttr);
		attrSet.addAttribute(statusAttr);
		attrSet.addAttribute(sa);

		SetResponse response = new SetResponse();
		response.setCommandSet(attrSet);
		response.setDataSet(null);
		// set contextId
		response.setPresentationContextId(this.presentationContextId);
		response.setAssociation(this.association);
		return response;
	}
}
