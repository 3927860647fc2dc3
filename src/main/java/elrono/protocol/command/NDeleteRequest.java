/*
 * Carries an N-DELETE request: building its command set, parsing one, removing the named SOP
 * instance from the association's registry, and building the NDeleteResponse. buildCommand takes
 * no data set and clears any stored one, and the response built here carries none. On the
 * receiving side, parseCommand must fill requestedInstanceUid before execute runs. execute asks
 * the found SOP to handle the deletion and removes it from the registry only when the SOP returns
 * 0.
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
 * N-DELETE-RQ DIMSE 消息实现。
 */
public class NDeleteRequest extends DimseMessage {
    /**
     * Filled by setRequestedClassUid or from tag 0000,0003, and echoed as the class UID under
     * 0000,0002 in the response.
     */
    private String affectedInstanceUid;
    /**
     * The instance to delete; parseCommand treats its tag 0000,1001 as required.
     */
    private String requestedInstanceUid;

    /**
     * 创建 N-DELETE-RQ 消息。
     */
    public NDeleteRequest() {
        super();
        this.commandField = 0x0150;
        this.commandName = "N-DELETE-RQ";
    }

    /**
     * 设置受影响实例 UID。
     *
     * @param strUid 实例 UID
     */
    public void setRequestedClassUid(String strUid) {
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
     * 使用默认属性构建命令集。
     */
    public void buildCommand() {
        // Tag 0000,0003 carries affectedInstanceUid, so it holds whatever was passed to
        // setRequestedClassUid.
        StringAttribute attributes = new StringAttribute();
        attributes.setTag("0000,0003");
        attributes.setValue(this.affectedInstanceUid);

        UnsignedShortAttribute a2 = new UnsignedShortAttribute();
        a2.setTag("0000,0100");
        int[] values2 = new int[1];
        // 0x0150 fits in 16 bits, so it is stored without a mask.
        values2[0] = this.commandField;
        a2.setValues(values2);

        // Requires association to be set, and each call takes a new message ID from it.
        this.messageId = this.association.nextMessageId();
        UnsignedShortAttribute a3 = new UnsignedShortAttribute();
        a3.setTag("0000,0110");
        int[] values3 = new int[1];
        values3[0] = this.messageId;
        a3.setValues(values3);

        UnsignedShortAttribute a4 = new UnsignedShortAttribute();
        a4.setTag("0000,0800");
        int[] values4 = new int[1];
        // Fixed to 0x0101 because this request is built without a data set.
        values4[0] = 0x0101;
        a4.setValues(values4);

        StringAttribute a5 = new StringAttribute();
        a5.setValue(this.requestedInstanceUid);
        a5.setTag("0000,1001");

        this.commandSet = new AttributeSet2();
        this.commandSet.addAttribute(attributes);
        this.commandSet.addAttribute(a2);
        this.commandSet.addAttribute(a3);
        this.commandSet.addAttribute(a4);
        this.commandSet.addAttribute(a5);

        // Clears any data set left from earlier use of this message.
        this.dataSet = null;
    }

    /**
     * 解析命令集。
     *
     * @return 解析结果，成功为 0，失败为 -1
     */
    public int parseCommand() {
        // With no command set, the parse fails without touching any field.
        if (this.commandSet == null) {
            return -1;
        }

        // Tags 0003, 0100, 0110 and 1001 are required. The requested instance UID is read last, so
        // when it is missing, -1 comes back after all the other fields have been updated. The
        // group length and data set type are optional.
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
        } else {
            return -1;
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

        // The lookup uses the UID from tag 0000,1001. When no instance is registered under it, the
        // status is 0x0112 and no handler is called.
        ibrkSop = association.getSopClass().findSopByInstanceUid(requestedInstanceUid);
        if (ibrkSop == null) {
            iStatus = 0x0112;
            return iStatus;
        }

        iStatus = ibrkSop.handleNDelete(this);
        // Only a zero status from the handler removes the instance from the registry, after which
        // later lookups by that UID fail. On any other status the instance stays registered.
        if (iStatus == 0) {
            association.getSopClass().removeSopByInstanceUid(requestedInstanceUid);
            receivedDataSet = null;
        }
        return iStatus;
    }

    /**
     * 根据执行结果生成对应的响应消息。
     *
     * @param status DIMSE 状态码
     * @return 响应消息
     */
    public NDeleteResponse createResponse(int status) {
        NDeleteResponse response = new NDeleteResponse();

        UnsignedShortAttribute a2 = new UnsignedShortAttribute();
        int[] values2 = new int[1];
        // 0x0150 | 0x8000 = 0x8150, the response form of the request's command field.
        values2[0] = 0x8150;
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
        // Fixed to 0x0101 because the response carries no data set, as set further down.
        values4[0] = 0x0101;
        a4.setValues(values4);
        a4.setTag("0000,0800");
        response.setDataSetType(values4[0]);

        UnsignedShortAttribute a6 = new UnsignedShortAttribute();
        int[] values6 = new int[1];
        // Masked to 16 bits, while setStatus keeps the full int.
        values6[0] = (status & 0xFFFF);
        a6.setValues(values6);
        a6.setTag("0000,0900");
        response.setStatus(status);

        StringAttribute a8 = new StringAttribute();
        a8.setValue(this.requestedInstanceUid);
        a8.setTag("0000,1000");
        response.setAffectedInstanceUid(this.requestedInstanceUid);

        StringAttribute a7 = new StringAttribute();
        // The class UID tag carries affectedInstanceUid, the value taken from tag 0000,0003 or
        // setRequestedClassUid.
        a7.setValue(this.affectedInstanceUid);
        a7.setTag("0000,0002");
        response.setAffectedClassUid(this.affectedInstanceUid);

        AttributeSet2 attrSet = new AttributeSet2();
        // a7 is added first so that the tags appear in ascending order: 0002, 0100, 0120, 0800,
        // 0900, 1000.
        attrSet.addAttribute(a7);
        attrSet.addAttribute(a2);
        attrSet.addAttribute(a3);
        attrSet.addAttribute(a4);
        attrSet.addAttribute(a6);
        attrSet.addAttribute(a8);
        response.setCommandSet(attrSet);

        response.setDataSet((DataSet) null);

        response.setPresentationContextId(this.presentationContextId);
        response.setAssociation(this.association);
        return response;
    }
}
