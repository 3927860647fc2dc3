/*
 * Connects an association to a plain loopback server socket, sends 40000 bytes of data on context
 * 3, and reads the P-DATA-TF PDUs back from the accepted socket to check how the data was split.
 */
package elrono.protocol.association;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import elrono.AppSettings;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.pdu.DataTfPdu;
import elrono.protocol.pdu.PresentationDataValue;
import elrono.protocol.sop.SopList;

public class AssociationTest {

    /** Data longer than the peer's PDU limit goes out in fragments, only the last one marked so. */
    @Test
    public void sendDataFragmentsByPeerPduLength() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Association association = new Association(AppSettings.getInstance(), new DimseManager(new SopList()), false);
            association.connect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                byte[] data = new byte[40000];
                data[39999] = 7;
                association.sendData(data, 3);
                RecordingInputStream in = new RecordingInputStream(peer.getInputStream());
                // 32762 + 7238 = 40000; the first fragment plus its 6-byte item header fills a
                // 32768-byte PDU body.
                int[] sizes = {32762, 7238};
                for (int i = 0; i < 2; i++) {
                    DataTfPdu pdu = new DataTfPdu(association);
                    // Each read counts the 6-byte PDU header, the 6-byte item header (length,
                    // context id, control byte) and the data.
                    assertEquals(6 + 6 + sizes[i], pdu.readFrom(in));
                    PresentationDataValue pdv = pdu.getItem(0);
                    assertEquals(3, pdv.getContextId());
                    assertEquals(sizes[i], pdv.getDataLength());
                    // Only the second fragment may carry the last-fragment flag.
                    assertEquals(i == 1, pdv.isLast());
                    assertEquals(false, pdv.isCommand());
                }
            }
            association.closeSocket();
        }
    }
}
