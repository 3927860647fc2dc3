/*
 * Gives the dcmtk-backed tests a running peer: the constructor picks a port, writes the config,
 * starts the process in a folder and blocks until the port accepts a connection, and stop ends the
 * process; dump2dcm turns dump text into the DICOM files the tests send or serve.
 */
package elrono.protocol.scus;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Assume;

/**
 * Starts a dcmtk program as the peer of a test on a free loopback port; a test is skipped when
 * the program is not installed.
 */
final class DcmtkPeer {
    final int port;
    final Process process;

    /**
     * Writes the configuration file (when given) and runs cmd in dir, with the port number put in
     * place of "PORT" in both, then waits until the peer listens.
     */
    DcmtkPeer(File dir, String config, String configText, String... cmd) throws Exception {
        // Only /usr/bin is checked; if the program is elsewhere, the test is skipped rather than
        // failed.
        Assume.assumeTrue(new File("/usr/bin/" + cmd[0]).canExecute());
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port the system just handed out is closed again so that the peer can bind it.
            port = probe.getLocalPort();
        }
        if (config != null)
            Files.write(new File(dir, config).toPath(), configText.replace("PORT", "" + port).getBytes());
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = cmd[i].replace("PORT", "" + port);
        process = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
        // Connects every 50 ms; the attempt after the 101st pause, about five seconds in, rethrows
        // its failure.
        for (int tries = 0; ; tries++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException notYet) {
                if (tries > 100)
                    throw notYet;
                Thread.sleep(50);
            }
        }
    }

    /** Writes a DICOM file from dcmtk dump text. */
    static File dump2dcm(File dir, String name, String dump) throws Exception {
        Assume.assumeTrue(new File("/usr/bin/dump2dcm").canExecute());
        File text = new File(dir, name + ".dump");
        Files.write(text.toPath(), dump.getBytes("ISO-8859-1"));
        File out = new File(dir, name);
        // A non-zero exit from dump2dcm fails the test rather than skipping it.
        if (new ProcessBuilder("dump2dcm", text.getPath(), out.getPath()).inheritIO().start().waitFor() != 0)
            throw new IOException("dump2dcm failed");
        return out;
    }

    void stop() {
        process.destroy();
    }
}
