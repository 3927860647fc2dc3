/*
 * A single round-trip routine builds a pane with documents a and b, activates a, saves the layout
 * to memory in the chosen format, removes every document, loads the bytes back, and checks the
 * document count, pane count, active name and order. Each test runs the routine for one format
 * inside invokeAndWait.
 */
package com.jidesoft.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jidesoft.swing.AbstractLayoutPersistence;
import com.jidesoft.swing.LayoutPersistence;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Saves a document pane's layout and loads it into an emptied pane, in both formats; needs a display (Xvfb). */
public class DocumentPanePersistenceTest {
    @Before
    public void needsDisplay() {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
    }

    private void roundTrip(boolean xml) throws Exception {
        DocumentPane pane = new DocumentPane();
        pane.openDocument(new DocumentComponent(new JLabel("a"), "a"));
        pane.openDocument(new DocumentComponent(new JLabel("b"), "b"));
        pane.setActiveDocument("a");
        LayoutPersistence persistence = pane.getLayoutPersistence();
        ((AbstractLayoutPersistence) persistence).setXmlFormat(xml);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        persistence.saveLayoutTo(out);

        // Removing all documents first ensures that the counts checked below can only come from
        // the loaded data.
        pane.removeAllDocuments(true);
        assertEquals(0, pane.getDocumentCount());
        assertTrue(persistence.loadLayoutFrom(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(2, pane.getDocumentCount());
        assertEquals(1, pane.getPaneCount());
        assertEquals("a", pane.getActiveDocumentName());
        // Finding b at index 1 shows that the opening order survived the round trip.
        assertEquals("b", pane.getDocumentAt(1).getName());
    }

    /** Restoring runs on the event thread, as in a running program. */
    private void roundTripOnEventThread(boolean xml) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                roundTrip(xml);
            } catch (Exception e) {
                // Checked exceptions cannot leave the Runnable, so they are wrapped in an
                // AssertionError, which invokeAndWait passes on wrapped in an
                // InvocationTargetException.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void binaryLayoutIsRestored() throws Exception {
        roundTripOnEventThread(false);
    }

    @Test
    public void xmlLayoutIsRestored() throws Exception {
        roundTripOnEventThread(true);
    }
}
