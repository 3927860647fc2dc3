/*
 * Sends a small secondary capture file made with dump2dcm to dcmtk's storescp, then checks for one
 * success, no failure and one received file.
 */
package elrono.protocol.scus;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.AppSettings;

public class StoreSCUTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A file is sent with C-STORE to dcmtk's storescp, which writes it to its folder. */
    @Test
    public void storesFileOnStorescp() throws Exception {
        // dump2dcm resolves the class name after "=" to its UID; the image is 2x2 with 8-bit
        // pixels, so the four bytes fill it.
        File file = DcmtkPeer.dump2dcm(tmp.getRoot(), "sc.dcm",
                "(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI [1.2.3.4.5.6]\n"
                + "(0008,0060) CS [OT]\n(0010,0010) PN [Test^Patient]\n(0010,0020) LO [ID1]\n"
                + "(0020,000d) UI [1.2.3.4.5]\n(0020,000e) UI [1.2.3.4.5.1]\n(0028,0002) US 1\n"
                + "(0028,0004) CS [MONOCHROME2]\n(0028,0010) US 2\n(0028,0011) US 2\n(0028,0100) US 8\n"
                + "(0028,0101) US 8\n(0028,0102) US 7\n(0028,0103) US 0\n(7fe0,0010) OB 00\\01\\02\\03\n");
        File received = tmp.newFolder("received");
        // storescp runs in the received folder and, with -od ., writes incoming objects there.
        DcmtkPeer storescp = new DcmtkPeer(received, null, null, "storescp", "-od", ".", "PORT");
        try {
            StoreSCU scu = new StoreSCU(AppSettings.getInstance());
            scu.setCallingAe("STORESCU");
            scu.setHost("127.0.0.1");
            scu.setPort(storescp.port);
            scu.setCalledAeTitle("STORESCP");
            scu.addFile(file.getPath());
            // startThread returns the worker, so the test can wait up to 60 seconds for the send
            // to end.
            scu.startThread().join(60000);
            assertEquals(1, scu.getSuccessCount());
            assertEquals(0, scu.getFailureCount());
            assertEquals(1, received.list().length);
        } finally {
            storescp.stop();
        }
    }
}
