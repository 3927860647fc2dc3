/*
 * Checks how the transformer maps a remote object URL to a file in its cache folder, and how an
 * explicit URL mapping overrides that and can be dropped again.
 */
package elrono.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class DefaultTransformerTest {

    /** A remote object resolves to its local copy while the copy exists, else to itself. */
    @Test
    public void resolvesRemoteObjectsToLocalCopies() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        DefaultTransformer t = new DefaultTransformer();
        t.setCacheFolder(dir.getPath());
        URL remote = new URL("http://127.0.0.1:1/wado?obj=1");
        // With nothing in the cache folder, the remote URL comes back unchanged.
        assertEquals(remote, t.resolve(remote, "1.2.3", 1));
        assertFalse(t.isCached("1.2.3", 1));

        File copy = new File(t.cacheFileName("1.2.3", 1, true));
        assertEquals(new File(dir, "1.2.3.dcm"), copy);
        Files.write(copy.toPath(), new byte[] { 1 });
        // The cache file is named from the UID alone, so a different number still finds it.
        assertTrue(t.isCached("1.2.3", 999));
        assertEquals(copy.toURI().toURL(), t.getCacheUrl(remote, "1.2.3", 999));

        File other = new File(dir, "x.dcm");
        Files.write(other.toPath(), new byte[] { 2 });
        t.mapUrl(remote, other.toURI().toURL());
        assertEquals(other.toURI().toURL(), t.transform(remote, null, 999));
        t.prepare(remote);
        // After prepare, the mapping no longer applies, and with a null UID the cached copy is not
        // used, so the remote URL comes back.
        assertEquals(remote, t.transform(remote, null, 999));
        copy.delete();
        other.delete();
        dir.delete();
    }
}
