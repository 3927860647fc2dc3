package elrono.protocol.command;

import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

/**
 * N-SET-RSP command message. Answers an N-SET-RQ message.
 */
public class SetResponse extends DimseMessage {

	private String affectedClassUid;
	private String affectedInstanceUid;
	private int status;

	public SetResponse() {
		super();
		status = 0;
		// 33056 is 0x8120, the N-SET-RSP command field.
		commandField = 33056; // N-SET-RSP
		commandName = "N-SET-RSP";
	}

	public int getStatus() {
		return status;
	}

	/** Initialize typed fields from the command set */
	public int parseCommand() {
		if (commandSet == null)
			return -1;

		DicomAttribute a = null;

		a = commandSet.getAttribute("0000,0100"); // Command Field
		if (a != null) {
			commandField = ((UnsignedShortAttribute) a).getValues()[0];
		} else
			return -1;

		a = commandSet.getAttribute("0000,0002"); // Affected SOP Class UID
		if (a != null)
			affectedClassUid = ((StringAttribute) a).getValue();

		a = commandSet.getAttribute("0000,0120"); // Message ID Being Responded To
		if (a != null)
			messageId = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		a = commandSet.getAttribute("0000,1000"); // Affected SOP Instance UID
		if (a != null)
			affectedInstanceUid = ((StringAttribute) a).getValue();

		a = commandSet.getAttribute("0000,0800"); // Data Set Type
		if (a != null)
			dataSetType = ((UnsignedShortAttribute) a).getValues()[0];

		a = commandSet.getAttribute("0000,0000"); // Command Group Length
		if (a != null)
			commandGroupLength = ((UnsignedLongAttribute) a).getValues()[0];

		a = commandSet.getAttribute("0000,0900"); // Status
		if (a != null)
			status = ((UnsignedShortAttribute) a).getValues()[0];
		else
			return -1;

		return 0;
	}
}
