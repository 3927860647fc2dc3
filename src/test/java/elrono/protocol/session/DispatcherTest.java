/*
 * Lets dcmtk's echoscu call a server socket, then serves the accepted socket with this program's
 * Receiver and Sender on separate threads, and checks that echoscu exits with 0.
 */
package elrono.protocol.session;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assume;
import org.junit.Test;

import elrono.AppSettings;
import elrono.protocol.association.Association;
import elrono.protocol.association.DimseManager;
import elrono.protocol.sop.SopList;

public class DispatcherTest {

    /** An incoming association from dcmtk's echoscu is accepted, its C-ECHO answered and released. */
    @Test
    public void answersIncomingEcho() throws Exception {
        Assume.assumeTrue(new File("/usr/bin/echoscu").canExecute());
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // -aec sets the called AE title to VIEWER, and -ta limits the wait on association
            // messages to 10 seconds.
            Process echo = new ProcessBuilder("echoscu", "-ta", "10", "-aec", "VIEWER", "127.0.0.1",
                    "" + server.getLocalPort()).inheritIO().start();
            Socket socket = server.accept();
            DimseManager manager = new DimseManager(new SopList());
            Association association = new Association(AppSettings.getInstance(), manager, true);
            Sender sender = new Sender(socket, association, manager);
            Receiver receiver = new Receiver(socket, association, manager);
            new Thread(receiver).start();
            // the sender runs while the association holds the socket, which accepting sets
            while (association.getSocket() == null)
                Thread.sleep(10);
            new Thread(sender).start();
            // echoscu reports a failed association or echo with a non-zero exit.
            assertEquals(0, echo.waitFor());
            // Waiting for the receiver makes sure the release is handled before the server socket
            // closes.
            receiver.join();
        }
    }
}
