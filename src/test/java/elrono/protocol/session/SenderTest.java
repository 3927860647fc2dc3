/*
 * Checks that waiting on a PDU queued after the sender thread has ended returns -1 rather than
 * blocking.
 */
package elrono.protocol.session;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

import org.junit.Test;

import elrono.AppSettings;
import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;
import elrono.protocol.pdu.AbortPdu;
import elrono.protocol.sop.SopList;

public class SenderTest {

    /** A PDU queued after the sender has exited is awaited without limit and gives -1. */
    @Test(timeout = 10000)
    public void awaitAfterSenderExitedGivesMinusOne() throws Exception {
        DimseManager manager = new DimseManager(new SopList());
        Association association = new Association(AppSettings.getInstance(), manager, false);
        Sender sender = new Sender(new Socket(), association, manager);
        // The association holds no socket, so the sender thread ends at once
        Thread thread = new Thread(sender);
        thread.start();
        // Joining first ensures the PDU is queued only after the sender is gone.
        thread.join();

        AbortPdu abort = new AbortPdu(association);
        abort.initialize();
        // enqueuePdu returns what awaitPdu waits on; the test timeout turns a wait that never ends
        // into a failure.
        assertEquals(-1, sender.awaitPdu(sender.enqueuePdu(abort, true)));
    }
}
