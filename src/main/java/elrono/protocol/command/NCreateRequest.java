/*
 * Carries an N-CREATE request through three stages: building its command set, creating the new SOP
 * instance, and building the NCreateResponse. A sender sets the class and instance UIDs and calls
 * buildCommand. A receiver calls parseCommand, then execute, then createResponse. execute makes a
 * new handler through the SOP factory and registers it with the association only when the handler
 * returns status 0. When the request names no instance, parseCommand generates a UID, so later
 * steps have one to check and report.
 */
package elrono.protocol.command;

import elrono.resources.ServiceLocator;
import elrono.dataset.DataSet;
import elrono.dicom.UidValue;
import elrono.protocol.attribute.AttributeSet2;
import elrono.protocol.attribute.DicomAttribute;
import elrono.protocol.attribute.StringAttribute;
import elrono.protocol.attribute.UnsignedLongAttribute;
import elrono.protocol.attribute.UnsignedShortAttribute;
import elrono.protocol.sop.SopBase;

/**
 * N-CREATE-RQ DIMSE 消息实现。
 */
public class NCreateRequest extends DimseMessage {
    /**
     * The SOP class UID. execute asks the SOP factory for a handler of this class, and
     * createResponse echoes it under tag 0000,0002.
     */
    private String affectedClassUid;
    /**
     * The UID of the instance to create. After parseCommand it holds either the received non-empty
     * value or a newly generated one.
     */
    private String affectedInstanceUid;

    /**
     * 创建 N-CREATE-RQ 消息。
     */
    public NCreateRequest() {
        super();
        this.commandField = 0x0140;
        this.commandName = "N-CREATE-RQ";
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
     * 使用给定数据集构建命令集。
     *
     * @param dataSet 数据集
     */
    public void buildCommand(DataSet dataSet) {
        // Requires association to be set, since the message ID comes from it. Each call takes a
        // new ID and replaces the whole command set.
        this.dataSet = dataSet;

        StringAttribute a1 = new StringAttribute();
        a1.setValue(this.affectedClassUid);
        a1.setTag("0000,0002");

        UnsignedShortAttribute a2 = new UnsignedShortAttribute();
        int[] values2 = new int[1];
        values2[0] = this.commandField & 0xFFFF;
        a2.setValues(values2);
        a2.setTag("0000,0100");

        this.messageId = this.association.nextMessageId();
        UnsignedShortAttribute a3 = new UnsignedShortAttribute();
        int[] values3 = new int[1];
        values3[0] = this.messageId;
        a3.setValues(values3);
        a3.setTag("0000,0110");

        UnsignedShortAttribute a4 = new UnsignedShortAttribute();
        int[] values4 = new int[1];
        // 0x0102 when a data set goes with the request, and 0x0101 when dataSet is null.
        if (dataSet != null) {
            values4[0] = 0x0102;
        } else {
            values4[0] = 0x0101;
        }
        a4.setValues(values4);
        a4.setTag("0000,0800");

        // Added even when affectedInstanceUid is null or empty. An empty value makes parseCommand
        // on the receiving side generate a fresh UID.
        StringAttribute a7 = new StringAttribute();
        a7.setValue(this.affectedInstanceUid);
        a7.setTag("0000,1000");

        this.commandSet = new AttributeSet2();
        this.commandSet.addAttribute(a1);
        this.commandSet.addAttribute(a2);
        this.commandSet.addAttribute(a3);
        this.commandSet.addAttribute(a4);
        this.commandSet.addAttribute(a7);
    }

    /**
     * 解析命令集。
     *
     * @return 解析结果，成功为 0，失败为 -1
     */
    public int parseCommand() {
        if (this.commandSet == null)
            return -1;
        DicomAttribute a1 = null;

        // The command field, class UID (0002) and message ID (0110) are required. Each missing one
        // returns -1 after the earlier fields have already been updated.
        a1 = this.commandSet.getAttribute("0000,0100");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.commandField = values[0];
        } else
            return -1;

        a1 = this.commandSet.getAttribute("0000,0002");
        if (a1 != null) {
            StringAttribute attr = (StringAttribute) a1;
            this.affectedClassUid = attr.getValue();
        } else
            return -1;

        a1 = this.commandSet.getAttribute("0000,0110");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.messageId = values[0];
        } else
            return -1;

        // An empty string and a missing tag both lead to a new UID from UidValue.generateUid. The
        // duplicate check in execute then runs against that new UID.
        a1 = this.commandSet.getAttribute("0000,1000");
        if (a1 != null) {
            StringAttribute attr = (StringAttribute) a1;
            this.affectedInstanceUid = attr.getValue();

            if ("".equals(this.affectedInstanceUid)) // 对于Service
                // Class用户来说，这里创建一个新的SOP instance UID
                this.affectedInstanceUid = UidValue.generateUid();
        } else {
            this.affectedInstanceUid = UidValue.generateUid(); // 对于Service
            // Class用户来说，这里创建一个新的SOP instance UID
        }

        // The data set type and group length are optional and are read only after the UID step, so
        // a parse that fails earlier leaves them unchanged.
        a1 = this.commandSet.getAttribute("0000,0800");
        if (a1 != null) {
            UnsignedShortAttribute attr = (UnsignedShortAttribute) a1;
            int[] values = attr.getValues();
            this.dataSetType = values[0];
        }

        a1 = this.commandSet.getAttribute("0000,0000");
        if (a1 != null) {
            UnsignedLongAttribute attr = (UnsignedLongAttribute) a1;
            long[] values = attr.getValues();
            this.commandGroupLength = values[0];
        }
        return 0;
    }

    /**
     * 执行请求命令并返回状态码。
     *
     * @return DIMSE 状态码（如成功则为 0）
     */
    public int execute() {
        int iStatus = 0;
        SopBase ibrkSop = null;

        // 首先检查SOP instance是否已经存在了
        ibrkSop = association.getSopClass().findSopByInstanceUid(affectedInstanceUid);
        if (ibrkSop != null) // 说明SOP instance已经存在了
        {
            return 0x0111;
        }

        // 根据SOP Class Uid，生成SOP实例（由SOP Factory创建）
        ibrkSop = ServiceLocator.getSopFactory().createHandler(this.affectedClassUid);
        // When the factory gives no handler for this class UID, the status is 0x0122, and nothing
        // is registered.
        if (ibrkSop == null) {
            return 0x0122;
        }

        // 将Connection赋予SOP实例
        ibrkSop.setConnection(this.association);

        // 通知SOP实例关于N-CREATE-RQ信息的到达（将N-CREATE-RQ的信息传递给SOP，由SOP具体处理）
        iStatus = ibrkSop.handleNCreate(this);
        // Only a handler that returns 0 is added to the association's registry, where later
        // lookups by instance UID, such as those in the N-ACTION and N-DELETE requests, can find
        // it. Its data set becomes the response's data set.
        if (iStatus == 0) {
            // 如果SOP实例处理N-CREATE-RQ成功，则将其加入到SOP Registry中
            association.getSopClass().addSop(ibrkSop);
            receivedDataSet = ibrkSop.getDataSet();
        } else {
            // A failed handler is not registered and is dropped. receivedDataSet keeps its
            // previous value.
            ibrkSop = null; // 不关心SOP实例了...
        }
        return iStatus;
    }

    /**
     * 根据执行结果生成对应的响应消息。
     *
     * @param status DIMSE 状态码
     * @return 响应消息
     */
    public NCreateResponse createResponse(int status) {
        NCreateResponse response = new NCreateResponse();

        StringAttribute a1 = new StringAttribute();
        a1.setValue(this.affectedClassUid);
        a1.setTag("0000,0002");
        response.setAffectedClassUid(this.affectedClassUid);

        UnsignedShortAttribute a2 = new UnsignedShortAttribute();
        int[] values2 = new int[1];
        // 0x0140 | 0x8000 = 0x8140, the response form of the request's command field.
        values2[0] = 0x8140;
        a2.setValues(values2);
        a2.setTag("0000,0100");

        UnsignedShortAttribute a3 = new UnsignedShortAttribute();
        int[] values3 = new int[1];
        values3[0] = this.messageId;
        a3.setValues(values3);
        a3.setTag("0000,0120");
        response.setMessageId(this.messageId);

        UnsignedShortAttribute a4 = new UnsignedShortAttribute();
        int[] values4 = new int[1];
        if (this.receivedDataSet == null) { // 没有DataSet返回
            values4[0] = 0x0101;
        } else {
            values4[0] = 0x0000;
        }
        a4.setValues(values4);
        a4.setTag("0000,0800");
        response.setDataSetType(values4[0]);

        UnsignedShortAttribute a6 = new UnsignedShortAttribute();
        int[] values6 = new int[1];
        // Masked to 16 bits: for example 0x10111 goes out as 0x0111, while setStatus receives the
        // unmasked int.
        values6[0] = (status & 0xFFFF);
        a6.setValues(values6);
        a6.setTag("0000,0900");
        response.setStatus(status);

        // 只有在create好了的情况下才返回Affected
        // Instance UID
        StringAttribute a7 = null;
        if (status == 0) // CREATED
        {
            a7 = new StringAttribute();
            a7.setValue(this.affectedInstanceUid);
            a7.setTag("0000,1000");
            // On any nonzero status the response's affectedInstanceUid field is left unset, as
            // well as the tag.
            response.setAffectedInstanceUid(this.affectedInstanceUid);
        }

        AttributeSet2 attrSet = new AttributeSet2();
        attrSet.addAttribute(a1);
        attrSet.addAttribute(a2);
        attrSet.addAttribute(a3);
        attrSet.addAttribute(a4);
        attrSet.addAttribute(a6);
        // a7 is null unless the status is 0, so this guard keeps a null attribute out of the set.
        if (status == 0) // CREATED
            attrSet.addAttribute(a7);
        response.setCommandSet(attrSet);

        response.setDataSet(this.receivedDataSet);

        response.setPresentationContextId(this.presentationContextId);
        response.setAssociation(this.association);
        return response;
    }
}
