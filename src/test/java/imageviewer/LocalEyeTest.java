/*
 * Tests LocalEye's key=value argument parsing and that the shipped string table holds the keys
 * read on the startup path.
 */
package imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import imageviewer.render.StreamFileLoader;

import org.junit.Test;

public class LocalEyeTest {

    @Test
    public void parsesKeyValueArguments() {
        LocalEye eye = new LocalEye();
        // Keys and values are trimmed, and the later mode wins. Only the first = splits, so the
        // URL keeps its own. Entries without a key or without = are dropped, and an empty value
        // stays an empty string.
        eye.parseArgs(new String[] { " mode = fast", "noEquals", "=skipped", "empty=", "mode=slow", "url=http://h/a?b=c" });
        assertEquals("slow", eye.getProperty("mode"));
        assertEquals("", eye.getProperty("empty"));
        assertEquals("http://h/a?b=c", eye.getProperty("url"));
        assertNull(eye.getProperty("noEquals"));
        assertNull(eye.getProperty(""));
    }

    @Test
    public void shippedStringTableHoldsTheStartKeys() throws Exception {
        // outside LocalEyeViewer.jar the table is read from the working folder
        assertEquals("", new LocalEye().getJarDirectory());
        StreamFileLoader table = new StreamFileLoader("src/main/resources/StringTable.properties");
        assertNotNull(table.getString("err.dlg.unableToRetrieveUserSettings.msg"));
        assertNotNull(table.getString("warn.dlg.wrongJREVersionErr.msg"));
        assertNotNull(table.getString("findFrame.frameTitle"));
        assertNotNull(table.getString("action.genericExitFromApplication.name"));
    }
}
