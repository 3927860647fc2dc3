/*
 * Holds an N-ACTION response: its status, its action type, and the class and instance UIDs it
 * reports. NActionRequest.createResponse fills it through the setters and also gives it a ready
 * command set. parseCommand fills the same fields from a received command set. toString gives a
 * one-line summary of the message and status.
 */
package elrono.protocol.command;

import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

/**
 * N-ACTION-RSP DIMSE 消息实现。
 */
public class NActionResponse extends DimseMessage {
    /**
     * Filled from tag 0000,0002 or setAffectedClassUid; NActionRequest passes the UID it read from
     * tag 0000,0003.
     */
    private String affectedClassUid;
    /**
     * Filled from tag 0000,1000 or setAffectedInstanceUid; it names the instance the action was
     * run on.
     */
    private String affectedInstanceUid;
    /**
     * Keeps the full int from setStatus or tag 0000,0900; only the copy in the command set is
     * masked to 16 bits.
     */
    private int status = 0;
    private int actionTypeId = 0;

    /**
     * 创建 N-ACTION-RSP 消息。
     */
    public NActionResponse() {
        super();
        this.commandField = 0x8130;
        this.commandName = "N-ACTION-RSP";
    }

    /**
     * 解析命令集。
     *
     * @return 解析结果，成功为 0，失败为 -1
     */
    public int parseCommand() {
        // The command field (0100), message ID (0120) and status (0900) are required. A missing
        // one returns -1 after the fields read before it have already been overwritten. The other
        // tags are optional and leave their fields as they were. Each attribute found is assumed
        // to be of the cast type with at least one value.
        if (this.commandSet == null)
            return -1;
        DicomAttribute a1 = null;

        a1 = this.commandSet.getAttribute("0000,0100");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.commandField = values[0];
        } else
            return -1;

        a1 = this.commandSet.getAttribute("0000,0000");
        if (a1 != null) {
            UnsignedLongAttribute attr = (UnsignedLongAttribute) a1;
            long[] values = attr.getValues();
            this.commandGroupLength = values[0];
        }

        a1 = this.commandSet.getAttribute("0000,0002");
        if (a1 != null) {
            StringAttribute attr = (StringAttribute) a1;
            this.affectedClassUid = attr.getValue();
        }

        a1 = this.commandSet.getAttribute("0000,0120");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            // Responses carry the message ID under 0000,0120, the tag createResponse writes, so a
            // missing one fails the parse.
            this.messageId = values[0];
        } else
            return -1;

        a1 = this.commandSet.getAttribute("0000,0800");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.dataSetType = values[0];
        }

        a1 = this.commandSet.getAttribute("0000,0900");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            // The value is read as an unsigned short, so a parsed status always lies between 0 and
            // 0xFFFF.
            this.status = values[0];
        } else
            return -1;

        a1 = this.commandSet.getAttribute("0000,1000");
        if (a1 != null) {
            StringAttribute attr = (StringAttribute) a1;
            this.affectedInstanceUid = attr.getValue();
        }

        a1 = this.commandSet.getAttribute("0000,1008");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.actionTypeId = values[0];
        }
        return 0;
    }

    /**
     * 返回命令名称和关键标识。
     *
     * @return 用于调试或日志输出的命令描述
     */
    @Override
    public String toString()
    {
        String strPrefix = this.getCommandName();
        // senderId takes precedence over receiverId, and -1 in either one means it is not set. For
        // example, with senderId 3, messageId 7 and status 0, the command name is followed by "
        // [MsgID = 7, SndID = 3, Status = 0]".
        if (this.senderId != -1)
            strPrefix += " [MsgID = " + this.messageId + ", SndID = " + this.senderId + ", Status = " + this.status + "]";
        else if (this.receiverId != -1)
            strPrefix += " [MsgID = " + this.messageId + ", RcvID = " + this.receiverId + ", Status = " + this.status
                    + "]";
        else
            strPrefix += " [MsgID = " + this.messageId + ", Status = " + this.status + "]";
        return strPrefix;
    }

    /**
     * 设置受影响类 UID。
     *
     * @param strUid 类 UID
     */
    public void setAffectedClassUid(String strUid) {
        this.affectedClassUid = strUid;
    }

    /**
     * 设置受影响实例 UID。
     *
     * @param strUid 实例 UID
     */
    public void setAffectedInstanceUid(String strUid) {
        this.affectedInstanceUid = strUid;
    }

    /**
     * 返回状态码。
     *
     * @return DIMSE 状态码
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * 设置状态码。
     *
     * @param value 状态码
     */
    public void setStatus(int value) {
        this.status = value;
    }

    /**
     * 设置动作类型标识。
     *
     * @param value 动作类型标识
     */
    public void setActionTypeId(int value) {
        this.actionTypeId = value;
    }
}
