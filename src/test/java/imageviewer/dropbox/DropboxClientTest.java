/*
 * Before each test, a local HTTP server started from stubs/servers/dropbox stores uploaded files
 * under a fresh temp folder. The viewer's objects are built with a start argument that points the
 * Dropbox SDK at that server. The tests upload random files through DropboxClient. They then
 * compare the stored bytes with the originals, as they are or after decrypting with the same keys.
 * After each test the server is closed and the client's HTTP requestor is reset to null.
 */
package imageviewer.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.hanging.CryptoKeys;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.StandInServer;
import imageviewer.utility.StartupConfigLoader;

import elrono.io.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Upload job: a study's files go to Dropbox through the SDK, here to the plain HTTP stand-in of
 * stubs/servers/dropbox on loopback, and the shared link of the tree is made.
 */
public class DropboxClientTest {

    private File store;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        store = Files.createTempDirectory("dbx").toFile();
        server = new StandInServer("stubs/servers/dropbox/DropboxServer.java", store.getPath());
        // the start argument that points the SDK at the stand-in
        LocalEye localEye = new LocalEye();
        localEye.parseArgs(new String[] { "dropboxURL=" + server.url("") });
        ImageViewer viewer = new ImageViewer(localEye);
        // Built on the viewer that carries the parsed start arguments, and before any
        // DropboxClient is made in a test.
        new ViewerSession(viewer);
        new UserSettings(viewer);
        new StartupConfigLoader(viewer).load();
    }

    @After
    public void stopServer() {
        server.close();
        DropboxClient.setHttpRequestor(null);
    }

    /**
     * A fixed seed makes the content repeatable: the same size and seed always give the same
     * bytes.
     */
    private static File tempFile(int size, int seed) throws Exception {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        File f = File.createTempFile("img", ".dcm");
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void uploadsStudyFiles() throws Exception {
        ShareSettings settings = new ShareSettings();
        settings.setAccessToken("linked-token");
        DropboxClient client = new DropboxClient(settings);

        // one file under 1 MiB goes in one request, one over it through an upload session
        File a = tempFile(1000, 1);
        // 2621440 is 2.5 x 1048576, so this file is well over the 1 MiB line; the extra 17 bytes
        // keep its length off any whole number of MiB.
        File b = tempFile(2621440 + 17, 2);
        client.uploadFile(a, "/SharedStudies/ShareOp_1/1.dcm", null, 0, 2);
        client.uploadFile(b, "/SharedStudies/ShareOp_1/2.dcm", null, 1, 2);

        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(store, "SharedStudies/ShareOp_1/1.dcm").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(store, "SharedStudies/ShareOp_1/2.dcm").toPath()));
        String link = client.createSharedLink("/SharedStudies/ShareOp_1/1.dcm");
        assertTrue(link, link.startsWith("https://dl.dropboxusercontent.com/"));
    }

    @Test
    public void authorizedUploadIsEncrypted() throws Exception {
        ShareSettings settings = new ShareSettings();
        settings.setAccessToken("linked-token");
        // With authorized set and crypto info given, the stored copy must be ciphertext. The check
        // below decrypts it with the same key and IV and compares it with the original.
        settings.setAuthorized(true);
        CryptoKeys keys = new CryptoKeys();
        keys.setPassword("sharepass");
        keys.setSalt(Crypto.newSalt());
        keys.setIv(Crypto.newIv());
        settings.setCryptoInfo(keys);
        DropboxClient client = new DropboxClient(settings);

        File a = tempFile(5000, 3);
        client.uploadFile(a, "/SharedStudies/ShareOp_2/1.dcm", null, 0, 1);
        client.uploadCryptoInfo("/SharedStudies/ShareOp_2/CriptoKeys_DoNotShare.txt");

        File stored = new File(store, "SharedStudies/ShareOp_2/1.dcm");
        try (InputStream in = Crypto.wrapInputStream(new FileInputStream(stored), Cipher.DECRYPT_MODE, keys.getKey(), keys.getIv())) {
            assertArrayEquals(Files.readAllBytes(a.toPath()), in.readAllBytes());
        }
        // The key file is only checked to exist, not read.
        assertTrue(new File(store, "SharedStudies/ShareOp_2/CriptoKeys_DoNotShare.txt").isFile());
    }
}
