/*
 * Round-trips association PDUs through byte streams: a request with two presentation contexts is
 * written, read back and answered with an accept built from it, and the accept is read back; a
 * second test does the same for a P-DATA-TF PDU holding a command item and a data item.
 */
package elrono.protocol.pdu;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import elrono.AppSettings;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;
import elrono.protocol.sop.SopList;

public class AssociatePduTest {

    private static RecordingInputStream afterType(byte[] bytes) {
        // the reader of the association takes the PDU type byte before the PDU reads the rest
        return new RecordingInputStream(new ByteArrayInputStream(bytes, 1, bytes.length - 1));
    }

    /**
     * Builds a presentation context item of type 0x20 with one abstract syntax and one transfer
     * syntax under the given id.
     */
    private static PresentationContextItem context(int id, String abstractSyntax, String transferSyntax) {
        PresentationContextItem ctx = new PresentationContextItem();
        ctx.initialize();
        ctx.setItemType(0x20);
        ctx.setContextId(id);
        AbstractSyntaxItem abs = new AbstractSyntaxItem();
        abs.setAbstractSyntaxType();
        abs.setUid(abstractSyntax);
        ctx.setAbstractSyntax(abs);
        TransferSyntaxItem syn = new TransferSyntaxItem();
        syn.initialize();
        syn.setUid(transferSyntax);
        ctx.addTransferSyntax(syn);
        return ctx;
    }

    /**
     * A request is read back as written; the accept answers each context under its own id, with
     * result 0 for verification and 3 (abstract syntax not supported) for an unknown class.
     */
    @Test
    public void requestAndAcceptRoundTrip() throws Exception {
        Association association = new Association(AppSettings.getInstance(), new DimseManager(new SopList()), true);
        AssociateRqPdu rq = new AssociateRqPdu(association);
        rq.initialize();
        rq.setCalledAeTitle("PEER");
        rq.setCallingAeTitle("ME");
        ApplicationContextItem app = new ApplicationContextItem();
        app.initialize();
        app.setName("1.2.840.10008.3.1.1.1");
        rq.setApplicationContext(app);
        rq.addPresentationContext(context(1, "1.2.840.10008.1.1", "1.2.840.10008.1.2"));
        rq.addPresentationContext(context(3, "1.2.3.4", "1.2.840.10008.1.2"));
        UserInfoItem user = new UserInfoItem();
        user.reset();
        MaxLengthItem max = new MaxLengthItem();
        max.initialize();
        // 16384 is read back from the request, while the accept later carries its own 32768
        // instead.
        max.setMaxLength(16384);
        user.setMaxLengthItem(max);
        rq.setUserInfo(user);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int written = rq.writeTo(out);
        assertEquals(out.size(), written);
        // getLength leaves out the 6-byte PDU header: the type, a reserved byte and the 4-byte
        // length.
        assertEquals(written - 6, rq.getLength());

        AssociateRqPdu read = new AssociateRqPdu(association, 0x01);
        // readFrom counts the whole PDU, including the type byte that was never in its stream, so
        // it equals the number of bytes written.
        assertEquals(written, read.readFrom(afterType(out.toByteArray())));
        // The AE title comes back padded, hence the trim.
        assertEquals("PEER", read.getCalledAeTitle().trim());
        assertEquals(2, read.getPresentationContextCount());
        // Index 1 is the second context, the one with id 3 and the unknown class.
        assertEquals("1.2.3.4", read.getPresentationContext(1).getAbstractSyntax().getUid());
        assertEquals(16384, read.getUserInfo().getMaxLengthItem().getMaxLength());

        // As the asserts below show, the accept takes its 32768 max length and its version name
        // TEST from these arguments.
        AssociateAcPdu ac = read.createAcceptResponse("1.2.840.10008.3.1.1.1", 32768, "2.25.1", "TEST");
        out.reset();
        written = ac.writeTo(out);
        assertEquals(written - 6, ac.getLength());
        AssociateAcPdu acRead = new AssociateAcPdu(association, 0x02);
        assertEquals(written, acRead.readFrom(afterType(out.toByteArray())));
        assertEquals(1, acRead.getPresentationContext(0).getContextId());
        // Contexts keep the request's order and ids, and the accepted context echoes the transfer
        // syntax it was offered.
        assertEquals(0, acRead.getPresentationContext(0).getResult());
        assertEquals("1.2.840.10008.1.2", acRead.getPresentationContext(0).getTransferSyntax(0).getUid());
        assertEquals(3, acRead.getPresentationContext(1).getContextId());
        assertEquals(3, acRead.getPresentationContext(1).getResult());
        assertEquals(32768, acRead.getUserInfo().getMaxLengthItem().getMaxLength());
        assertEquals("TEST", acRead.getUserInfo().getImplementationVersionItem().getName());
    }

    /** Data values keep their context, command and last-fragment flags through a P-DATA-TF PDU. */
    @Test
    public void dataTfRoundTrip() throws Exception {
        // No association is needed to write or read this PDU.
        DataTfPdu pdu = new DataTfPdu(null);
        pdu.initialize();
        PresentationDataValue command = new PresentationDataValue();
        command.setContextId(5);
        // The first data byte is the control header: 0x03 sets both the command bit and the
        // last-fragment bit, and it is not counted in the data length of 3.
        command.setData(new byte[] {0x03, 1, 2, 3});
        PresentationDataValue data = new PresentationDataValue();
        data.setContextId(5);
        data.setData(new byte[] {0x00, 9});
        pdu.addItem(command);
        pdu.addItem(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each item adds a 4-byte length and a context id to its bytes, control byte included, so
        // 4 + 1 + 4 = 9 and 4 + 1 + 2 = 7, plus the 6-byte PDU header.
        assertEquals(6 + 9 + 7, pdu.writeTo(out));

        DataTfPdu read = new DataTfPdu(null, 0x04);
        assertEquals(22, read.readFrom(afterType(out.toByteArray())));
        assertEquals(2, read.getItemCount());
        PresentationDataValue first = read.getItem(0);
        assertEquals(5, first.getContextId());
        assertEquals(true, first.isCommand() && first.isLast());
        assertEquals(3, first.getDataLength());
        // 0x00 makes the second item a data fragment that is not the last.
        assertEquals(false, read.getItem(1).isCommand() || read.getItem(1).isLast());
    }
}
