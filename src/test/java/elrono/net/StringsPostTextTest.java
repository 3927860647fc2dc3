/*
 * Starts a local HTTP server that records the request body, posts a form with a plain field and a
 * "file."-prefixed field to it, and checks that the reply comes back and the file's content goes
 * out as a named part.
 */
package elrono.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class StringsPostTextTest {

    /** A saved report is posted with postText: its "file." field must upload the file's bytes, not its path. */
    @Test
    public void postTextUploadsFileFields() throws Exception {
        File dcm = File.createTempFile("report", ".dcm");
        dcm.deleteOnExit();
        Files.write(dcm.toPath(), "DICM-REPORT-BYTES".getBytes(StandardCharsets.US_ASCII));
        // A one-element array lets the handler lambda pass the body back to the test thread.
        final String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store", ex -> {
            // ISO-8859-1 maps every byte to one char, so the file's bytes can be searched for as
            // text.
            body[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] reply = "SUCCESS\n".getBytes(StandardCharsets.US_ASCII);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        try {
            Properties form = new Properties();
            form.setProperty("IsSaveSR", "true");
            // The value is a path; the part is expected under the name without the "file." prefix.
            form.setProperty("file.UploadedDICOMFile", dcm.getAbsolutePath());
            String reply = Strings.postText("http://127.0.0.1:" + server.getAddress().getPort() + "/store", form);
            // The reply is trimmed because the server sends a trailing newline.
            assertEquals("SUCCESS", reply.trim());
            assertTrue(body[0].contains("name=\"UploadedDICOMFile\""));
            assertTrue(body[0].contains("DICM-REPORT-BYTES"));
        } finally {
            server.stop(0);
        }
    }
}
