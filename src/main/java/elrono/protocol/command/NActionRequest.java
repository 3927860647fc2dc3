/*
 * Builds, parses and runs an N-ACTION request and turns its outcome into a matching
 * NActionResponse. On the sending side, the setters fill the UID and action type fields, and
 * buildCommand turns them into a command set together with a fresh message ID from the
 * association. On the receiving side, parseCommand copies a received command set back into those
 * same fields. execute then looks up the target SOP instance in the association's registry and
 * passes this message to it. createResponse echoes the parsed IDs with the status, so execute must
 * run before it, because the response's data set and data set type come from what execute stored.
 */
package elrono.protocol.command;

import elrono.dataset.DataSet;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;
import elrono.protocol.sop.SopBase;

/**
 * N-ACTION-RQ DIMSE 消息实现。
 */
public class NActionRequest extends DimseMessage {
    /**
     * Holds the UID written under and read from tag 0000,0003. setRequestedClassUid also stores
     * into it, and createResponse returns it as the class UID under tag 0000,0002.
     */
    private String affectedInstanceUid;
    /**
     * Identifies the SOP instance the action targets. execute looks it up in the association's SOP
     * registry, and the response returns it under tag 0000,1008's neighbour 0000,1000.
     */
    private String requestedInstanceUid;
    /**
     * Package-private, so other classes in this package can read or set it directly. It goes out
     * and comes back under tag 0000,1008.
     */
    int actionTypeId = 0;

    /**
     * 创建 N-ACTION-RQ 消息。
     */
    public NActionRequest() {
        super();
        this.commandField = 0x0130;
        this.commandName = "N-ACTION-RQ";
    }

    /**
     * 设置受影响实例 UID。
     *
     * @param strUid 实例 UID
     */
    public void setRequestedClassUid(String strUid) {
        // The value is kept in affectedInstanceUid, which buildCommand sends under tag 0000,0003.
        this.affectedInstanceUid = strUid;
    }

    /**
     * 设置请求处理实例 UID。
     *
     * @param strUid 实例 UID
     */
    public void setRequestedInstanceUid(String strUid) {
        this.requestedInstanceUid = strUid;
    }

    /**
     * 设置动作类型标识。
     *
     * @param value 动作类型标识
     */
    public void setActionTypeId(int value) {
        this.actionTypeId = value;
    }

    /**
     * 使用给定数据集构建命令集。
     *
     * @param dataSet 数据集
     */
    public void buildCommand(DataSet dataSet) {
        // Requires association to be set, since the message ID is drawn from it. Each call
        // replaces the whole command set and keeps the given data set, which may be null.
        this.dataSet = dataSet;

        StringAttribute a1 = new StringAttribute();
        a1.setValue(this.affectedInstanceUid);
        a1.setTag("0000,0003");

        UnsignedShortAttribute a2 = new UnsignedShortAttribute();
        int[] values2 = new int[1];
        // The value is masked to the low 16 bits because the attribute holds an unsigned short;
        // for 0x0130 the mask changes nothing.
        values2[0] = this.commandField & 0xFFFF;
        a2.setValues(values2);
        a2.setTag("0000,0100");

        // Every build takes the next ID from the association, so building the same request twice
        // gives it two different message IDs.
        this.messageId = this.association.nextMessageId();
        UnsignedShortAttribute a3 = new UnsignedShortAttribute();
        int[] values3 = new int[1];
        values3[0] = this.messageId;
        a3.setValues(values3);
        a3.setTag("0000,0110");

        UnsignedShortAttribute a4 = new UnsignedShortAttribute();
        int[] values4 = new int[1];
        // Any non-null data set gives 0x0102; a null data set gives 0x0101, the same value
        // createResponse uses when there is no data set to return.
        if (dataSet != null) {
            values4[0] = 0x0102;
        } else {
            values4[0] = 0x0101;
        }
        a4.setValues(values4);
        a4.setTag("0000,0800");

        StringAttribute a5 = new StringAttribute();
        a5.setValue(this.requestedInstanceUid);
        a5.setTag("0000,1001");

        UnsignedShortAttribute a6 = new UnsignedShortAttribute();
        int[] values6 = new int[1];
        values6[0] = this.actionTypeId;
        a6.setValues(values6);
        a6.setTag("0000,1008");

        // Attributes are added in ascending tag order: 0003, 0100, 0110, 0800, 1001, 1008.
        this.commandSet = new AttributeSet2();
        this.commandSet.addAttribute(a1);
        this.commandSet.addAttribute(a2);
        this.commandSet.addAttribute(a3);
        this.commandSet.addAttribute(a4);
        this.commandSet.addAttribute(a5);
        this.commandSet.addAttribute(a6);
    }

    /**
     * 解析命令集。
     *
     * @return 解析结果，成功为 0，失败为 -1
     */
    public int parseCommand() {
        // With no command set there is nothing to read, so the parse fails without touching any
        // field.
        if (this.commandSet == null) {
            return -1;
        }

        // The tags 0003, 0100 and 0110 are required, and a missing one returns -1 at once. Fields
        // read before that point keep their new values, so a failed parse can leave the message
        // partly updated. Each attribute found is assumed to be of the cast type with at least one
        // value. The group length, data set type, requested instance UID and action type are
        // optional and keep their previous values when absent.
        DicomAttribute a1 = null;

        a1 = this.commandSet.getAttribute("0000,0000");
        if (a1 != null) {
            UnsignedLongAttribute attr = (UnsignedLongAttribute) a1;
            long[] values = attr.getValues();
            this.commandGroupLength = values[0];
        }

        a1 = this.commandSet.getAttribute("0000,0003");
        if (a1 != null) {
            StringAttribute attr = (StringAttribute) a1;
            this.affectedInstanceUid = attr.getValue();
        } else {
            return -1;
        }

        a1 = this.commandSet.getAttribute("0000,0100");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.commandField = values[0];
        } else {
            return -1;
        }

        a1 = this.commandSet.getAttribute("0000,0110");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.messageId = values[0];
        } else {
            return -1;
        }

        a1 = this.commandSet.getAttribute("0000,0800");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.dataSetType = values[0];
        }

        a1 = this.commandSet.getAttribute("0000,1001");
        if (a1 != null) {
            StringAttribute attr = (StringAttribute) a1;
            this.requestedInstanceUid = attr.getValue();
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
     * 执行请求命令并返回状态码。
     *
     * @return DIMSE 状态码（如成功则为 0）
     */
    public int execute() {
        // The lookup below uses requestedInstanceUid, so parseCommand or setRequestedInstanceUid
        // must have filled it first.
        int iStatus = 0;
        SopBase ibrkSop = null;

        // 获取指定的SOP实例，到SOP Registry找
        ibrkSop = this.association.getSopClass().findSopByInstanceUid(this.requestedInstanceUid);
        // When no registered instance matches that UID, the method returns 0x0112 without calling
        // any handler.
        if (ibrkSop == null) {
            iStatus = 0x0112;
            return iStatus;
        }

        // 将Connection赋予SOP实例
        ibrkSop.setConnection(this.association);

        // 通知SOP实例关于N-ACTION-RQ信息的到达（将N-ACTION-RQ的信息传递给SOP，由SOP具体处理）
        iStatus = ibrkSop.handleNAction(this);
        // Only a zero status copies the SOP's data set into receivedDataSet. On any other status
        // the field keeps whatever value it had, and createResponse reports that value.
        if (iStatus == 0) {
            this.receivedDataSet = ibrkSop.getDataSet();
        }
        return iStatus;
    }

    /**
     * 根据执行结果生成对应的响应消息。
     *
     * @param status DIMSE 状态码
     * @return 响应消息
     */
    public NActionResponse createResponse(int status) {
        // The response's command set is built here directly rather than through a build method.
        // Each value is also copied into the response's own fields through its setters.
        NActionResponse response = new NActionResponse();

        StringAttribute a1 = new StringAttribute();
        a1.setValue(this.affectedInstanceUid);
        // The UID kept from tag 0000,0003 is returned under tag 0000,0002.
        a1.setTag("0000,0002");
        response.setAffectedClassUid(this.affectedInstanceUid);

        UnsignedShortAttribute a2 = new UnsignedShortAttribute();
        int[] values2 = new int[1];
        // The response command field is the request's 0x0130 with the high bit 0x8000 set: 0x0130
        // | 0x8000 = 0x8130.
        values2[0] = 0x8130;
        a2.setValues(values2);
        a2.setTag("0000,0100");

        UnsignedShortAttribute a3 = new UnsignedShortAttribute();
        int[] values3 = new int[1];
        // The request's message ID is echoed under 0000,0120, the tag that responses use, rather
        // than under the request tag 0000,0110.
        values3[0] = this.messageId;
        a3.setValues(values3);
        a3.setTag("0000,0120");
        response.setMessageId(this.messageId);

        UnsignedShortAttribute a4 = new UnsignedShortAttribute();
        int[] values4 = new int[1];
        if (this.receivedDataSet == null) { // 没有DataSet返回
            values4[0] = 0x0101;
        } else {
            // 0x0000 is sent when execute stored a data set, and that data set is attached at the
            // end of this method.
            values4[0] = 0x0000;
        }
        a4.setValues(values4);
        a4.setTag("0000,0800");
        response.setDataSetType(values4[0]);

        UnsignedShortAttribute a6 = new UnsignedShortAttribute();
        int[] values6 = new int[1];
        // Only the low 16 bits are written, so a status of 0x10112 goes out as 0x0112, while
        // response.setStatus keeps the full int.
        values6[0] = (status & 0xFFFF);
        a6.setValues(values6);
        a6.setTag("0000,0900");
        response.setStatus(status);

        StringAttribute a7 = new StringAttribute();
        a7.setValue(this.requestedInstanceUid);
        a7.setTag("0000,1000");
        response.setAffectedInstanceUid(this.requestedInstanceUid);

        UnsignedShortAttribute a8 = new UnsignedShortAttribute();
        int[] values8 = new int[1];
        // The action type is masked to 16 bits here, as the command field was in buildCommand.
        values8[0] = this.actionTypeId & 0xFFFF;
        a8.setValues(values8);
        a8.setTag("0000,1008");
        response.setActionTypeId(this.actionTypeId);

        AttributeSet2 attrSet = new AttributeSet2();
        attrSet.addAttribute(a1);
        attrSet.addAttribute(a2);
        attrSet.addAttribute(a3);
        attrSet.addAttribute(a4);
        attrSet.addAttribute(a6);
        attrSet.addAttribute(a7);
        attrSet.addAttribute(a8);
        response.setCommandSet(attrSet);

        response.setDataSet(this.receivedDataSet);

        // The response carries the request's presentation context ID and association.
        response.setPresentationContextId(this.presentationContextId);
        response.setAssociation(this.association);
        return response;
    }
}
