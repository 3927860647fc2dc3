/*
 * Checks that every overlay field key the panel returns for ids 0 to 4999 has a string in the
 * shipped table. Ids with no field give null and are skipped.
 */
package imageviewer.hangingprotocol;

import static org.junit.Assert.assertNotNull;

import imageviewer.render.StreamFileLoader;

import org.junit.Test;

public class HangingProtocolFramePanelTest {

    @Test
    public void everyOverlayFieldNameIsInTheShippedStringTable() throws Exception {
        StreamFileLoader table = new StreamFileLoader("src/main/resources/StringTable.properties");
        for (int id = 0; id < 5000; id++) {
            String key = HangingProtocolFramePanel.getFieldKey(id);
            if (key != null) {
                assertNotNull(key, table.getString(key));
            }
        }
    }
}
