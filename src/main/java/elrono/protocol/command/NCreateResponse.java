/*
 * Holds an N-CREATE response with its status and the class and instance UIDs.
 * NCreateRequest.createResponse fills it through the setters, and parseCommand fills the same
 * fields from a received command set. The instance UID is present only when the creation returned
 * status 0.
 */
package elrono.protocol.command;

import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;

/**
 * N-CREATE-RSP DIMSE 消息实现。
 */
public class NCreateResponse extends DimseMessage {
    private String affectedClassUid;
    /**
     * Set only when tag 0000,1000 is present or setAffectedInstanceUid is called; NCreateRequest
     * sends it only with status 0.
     */
    private String affectedInstanceUid;
    /**
     * Keeps the full int from setStatus or tag 0000,0900; only the copy in the command set is
     * masked to 16 bits.
     */
    private int status = 0;

    /**
     * 创建 N-CREATE-RSP 消息。
     */
    public NCreateResponse() {
        super();
        this.commandField = 0x8140;
        this.commandName = "N-CREATE-RSP";
    }

    /**
     * 解析命令集。
     *
     * @return 解析结果，成功为 0，失败为 -1
     */
    public int parseCommand() {
        // Tags 0100, 0120 and 0900 are required. A missing one returns -1 after the earlier fields
        // have been updated.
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

        // The message ID is read from the response tag 0000,0120, which echoes the request's ID.
        a1 = this.commandSet.getAttribute("0000,0120");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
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
            this.status = values[0];
        } else
            return -1;

        // Tag 1000 is optional because the sender includes it only after a successful creation;
        // when it is absent, the field keeps its previous value.
        a1 = this.commandSet.getAttribute("0000,1000");
        if (a1 != null) {
            StringAttribute attr = (StringAttribute) a1;
            this.affectedInstanceUid = attr.getValue();
        }
        return 0;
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
}
