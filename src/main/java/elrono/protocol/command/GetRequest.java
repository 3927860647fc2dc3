package elrono.protocol.command;

import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.TagListAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;
import elrono.protocol.sop.SopBase;
import elrono.protocol.sop.SopList;

/**
 * N-GET-RQ command message. Requests attributes of an SOP instance.
 */
public class GetRequest extends DimseMessage {

	/** Requested SOP Class UID */
	private String requestedClassUid;
	/** Requested SOP Instance UID */
	private String requestedInstanceUid;

	/** Tag list from the Attribute List (0000,1005) */
	private int[] attrTagList = null;
	/** Value list from the Attribute List (0000,1005) */
	private int[] attrValueList = null;
	/** Number of attribute tags in the list */
	private int nbrAttrs = 0;

	public GetRequest() {
		super();
		// 272 is 0x0110, the N-GET-RQ command field.
		commandField = 272; // N-GET-RQ
		commandName = "N-GET-RQ";
	}

	/**
	 * Parse raw command set into typed fields
	 */
	public int parseCommand() {
		if (commandSet == null)
			return -1;

		AttributeSet2 attrSet = commandSet;
		DicomAttribute a = null;

		/*** (0000,0000) UL Command Group Length ***/
		a = attrSet.getAttribute("0000,0000");
		if (a != null)
			commandGroupLength = ((UnsignedLongAttribute) a).getValues()[0];

		/*** (0000,0003) UI Requested SOP Class UID ***/
		a = attrSet.getAttribute("0000,0003"); // required
		if (a != null)
			requestedClassUid = ((StringAttribute) a).getValue();
		else
			return -1;

		/*** (0000,0100) US Command Field ***/
		a = attrSet.getAttribute("0000,0100"); // required
		if (a != null)
			commandField = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		/*** (0000,0110) US Message ID ***/
		a = attrSet.getAttribute("0000,0110"); // required
		if (a != null)
			messageId = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		/*** (0000,0800) US Data Set Type ***/
		a = attrSet.getAttribute("0000,0800");
		if (a != null)
			dataSetType = ((UnsignedShortAttribute) a).getValues()[0];

		/*** (0000,1001) UI Requested SOP Instance UID ***/
		a = attrSet.getAttribute("0000,1001");
		if (a != null)
			requestedInstanceUid = ((StringAttribute) a).getValue();

		/*** (0000,1005) AT Attribute List – get request list ***/
		a = attrSet.getAttribute("0000,1005");
		// A present but empty list leaves the three list fields unchanged, which is null/0 on a
		// new object. The copy assumes getTags and getValues each hold at least getCount entries.
		if (a != null) {
			int[] tagList = ((TagListAttribute) a).getTags();
			int[] valList = ((TagListAttribute) a).getValues();
			if (((TagListAttribute) a).getCount() > 0) {
				nbrAttrs = ((TagListAttribute) a).getCount();
				attrTagList = new int[nbrAttrs];
				attrValueList = new int[nbrAttrs];
				for (int i = 0; i < nbrAttrs; ++i) {
					attrTagList[i] = tagList[i];
					attrValueList[i] = valList[i];
				}
			}
		} else {
			// An absent list clears the fields so a repeated parse keeps no earlier list.
			nbrAttrs = 0;
			attrTagList = null;
			attrValueList = null;
		}

		return 0;
	}

	/**
	 * Execute the N-GET against the SOP SCP. Returns the status code and the
	 * "receivedDataSet" variable may contain the get result.
	 */
	public int execute() {
		int status = 0;
		SopList sopList = association.getSopClass();
		SopBase sopInstance = null;

		sopInstance = sopList.findSopByInstanceUid(requestedInstanceUid);
		if (sopInstance == null) // instance not found
			status = 274; // 0x0112
		else {
			// The association is handed to the SOP before handleNGet runs.
			sopInstance.setConnection(association);
			status = sopInstance.handleNGet(this);
			if (status == 0)
				receivedDataSet = sopInstance.getDataSet();
		}
		return status;
	}

	/** Create a typed N-GET-RSP response message, with optional error status */
	public GetResponse createResponse(int status) {
		GetResponse response = new GetResponse();
		StringAttribute a = new StringAttribute();
		a.setValue(requestedClassUid);
		// The response carries the class UID under Affected SOP Class UID (0000,0002), whereas the
		// request used (0000,0003).
		a.setTag("0000,0002");
		response.setRequestedClassUid(requestedClassUid);

		UnsignedShortAttribute ua = new UnsignedShortAttribute();
		ua.setValues(new int[] { 33040 }); // N-GET-RSP
		ua.setTag("0000,0100"); // Command Field

		UnsignedShortAttribute messageIdAttr = new UnsignedShortAttribute();
		messageIdAttr.setValues(new int[] { messageId });
		messageIdAttr.setTag("0000,0120");
		response.setMessageId(messageId); // Message ID Being Responded To

		UnsignedShortAttribute dataSetTypeAttr = new UnsignedShortAttribute();
		// 257 (0x0101) means no data set follows
		dataSetTypeAttr.setValues(new int[] { (receivedDataSet == null) ? 257 : 0 });
		dataSetTypeAttr.setTag("0000,0800");
		response.setDataSetType(dataSetTypeAttr.getValues()[0]); // Data Set Type

		UnsignedShortAttribute statusAttr = new UnsignedShortAttribute();
		// Only the status is masked to 16 bits; messageId is written as parsed.
		statusAttr.setValues(new int[] { (0xffff & status) });
		statusAttr.setTag("0000,0900");
		response.setStatus(status); // Status

		StringAttribute instanceUidAttr = new StringAttribute();
		instanceUidAttr.setValue(requestedInstanceUid);
		instanceUidAttr.setTag("0000,1000");
		response.setRequestedInstanceUid(requestedInstanceUid); // SOP Instance UID

		AttributeSet2 attrSet = new AttributeSet2();
		attrSet.addAttribute(a);
		attrSet.addAttribute(ua);
		attrSet.addAttribute(messageIdAttr);
		attrSet.addAttribute(dataSetTypeAttr);
		attrSet.addAttribute(statusAttr);
		attrSet.addAttribute(instanceUidAttr);

		response.setCommandSet(attrSet);

		response.setDataSet(receivedDataSet);
		// set contextId
		response.setPresentationContextId(this.presentationContextId);
		response.setAssociation(this.association);
		return response;
	}
}
