/*
 * Starts a viewer from given start arguments and checks that the background jobs they name do
 * their work. The load helper parses the arguments, builds the viewer with its session and user
 * settings, and returns StartupConfigLoader.load(). Since the jobs run after load returns, each
 * test polls for up to 5 seconds (100 × 50 ms). The tests cover a purge job, a periodic URL call
 * and the decryption of a file with keys fetched from a key URL, and the last two use small
 * loopback HttpServer instances.
 */
package imageviewer.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

import elrono.io.Crypto;
import elrono.net.Connection;
import elrono.util.Base64Codec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * The background jobs that the start arguments name run once the startup configuration is loaded.
 */
public class StartupConfigLoaderTest {

    private static boolean load(String... args) {
        LocalEye eye = new LocalEye();
        eye.parseArgs(args);
        ImageViewer viewer = new ImageViewer(eye);
        new ViewerSession(viewer);
        new UserSettings(viewer);
        // Session and user settings are built before the loader, which gets the same viewer.
        return new StartupConfigLoader(viewer).load();
    }

    @Test
    public void purgeJobDeletesFilesOlderThanItsMaxAge() throws Exception {
        File folder = Files.createTempDirectory("purge").toFile();
        File old = new File(folder, "old.txt");
        File recent = new File(folder, "recent.txt");
        Files.write(old.toPath(), new byte[] { 1 });
        Files.write(recent.toPath(), new byte[] { 2 });
        // One day is 86,400,000 ms, computed as a long; the old file is 20 days old and the recent
        // one 2 days old.
        long day = 24L * 60 * 60 * 1000;
        old.setLastModified(System.currentTimeMillis() - 20 * day);
        recent.setLastModified(System.currentTimeMillis() - 2 * day);

        // With a 10-day limit, the 20-day-old file must go and the 2-day-old file must stay.
        assertTrue(load("purgeFolderPath_0=" + folder.getPath(), "purgeMaxAgeDays_0=10"));
        for (int i = 0; i < 100 && old.exists(); i++)
            Thread.sleep(50);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void periodicCallReachesItsUrlAtThePeriod() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // left running: the call goes on for the life of the program
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request increments the counter and is answered 200 with length -1, meaning no body.
        server.createContext("/keepAlive", exchange -> {
            calls.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();

        // The start time is taken before load(), so the elapsed time includes the startup itself.
        long start = System.currentTimeMillis();
        assertTrue(load("periodicCallURL_0=http://127.0.0.1:" + server.getAddress().getPort() + "/keepAlive",
                "periodicCallPeriodMillis_0=200"));
        for (int i = 0; i < 100 && calls.get() < 4; i++)
            Thread.sleep(50);
        assertTrue(calls.get() >= 4);
        // four calls take three periods
        assertTrue(System.currentTimeMillis() - start >= 600);
    }

    /** A file whose URL asks for decryption is read with the key and IV that getCryptoKeysURL answers. */
    @Test
    public void encryptedFileIsReadWithTheKeysOfTheKeyServer() throws Exception {
        // The key comes from Crypto.deriveKey on a passphrase and the IV is 16 bytes; the plain
        // text is short so the round trip is easy to compare.
        byte[] key = Crypto.deriveKey("sharepass1", new byte[16], 1024), iv = new byte[16], plain = "DICM-IMAGE-BYTES".getBytes("US-ASCII");
        // The key server's reply is XML with Base64 Key and IV elements.
        byte[] keys = ("<CryptoKeys><Key>" + Base64Codec.encode(key) + "</Key><IV>" + Base64Codec.encode(iv) + "</IV></CryptoKeys>").getBytes("UTF-8");
        byte[] encrypted;
        // The file body is made by reading the plain bytes through Crypto's encrypting stream with
        // the same key and IV.
        try (InputStream in = Crypto.wrapInputStream(new ByteArrayInputStream(plain), Cipher.ENCRYPT_MODE, key, iv)) {
            encrypted = in.readAllBytes();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // as the integration server, it answers a signed-in session only
        server.createContext("/getCryptoKeys", exchange -> send(exchange,
            new String(exchange.getRequestBody().readAllBytes(), "UTF-8").contains("AuthenticationToken=token") ? keys : new byte[0]));
        server.createContext("/image.dcm", exchange -> send(exchange, encrypted));
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // The token from the start arguments must reach the key request; otherwise the server
            // returns an empty body and no keys.
            assertTrue(load("authenticationToken=token", "getCryptoKeysURL=" + url + "/getCryptoKeys"));
            // The nldecryptwith parameter asks Connection to decrypt what it reads with the
            // fetched keys.
            Connection connection = new Connection(new URL(url + "/image.dcm?nldecryptwith=aes128&nlloadopid=op1"));
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buf = new byte[64];
            // Reads until read() returns a negative count, which marks the end of the stream.
            for (int n; (n = connection.read(buf)) >= 0; )
                read.write(buf, 0, n);
            assertArrayEquals(plain, read.toByteArray());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The response length is sent before the body, and closing the stream ends the exchange.
     */
    private static void send(HttpExchange exchange, byte[] reply) throws IOException {
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }
}
