/*
 * Checks which ReportCommands method each of two reporting actions calls. The viewer is made with
 * the BarePanels helpers and gets only a viewers list and an overriding ReportCommands. Each
 * override adds a word to a shared buffer, and both actions run on the event thread. The expected
 * string shows that reportingDictate reaches viewReport and reportingViewReport reaches
 * listenToTranscript, in that order.
 */
package imageviewer.commands.actions;

import static imageviewer.display.BarePanels.allocate;
import static imageviewer.display.BarePanels.set;
import static org.junit.Assert.assertEquals;

import imageviewer.ImageViewer;
import imageviewer.commands.ReportCommands;
import imageviewer.jobs.ScreenPanel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The reporting commands: dictate opens the dictation to record, view report opens the transcribed
 * report read-only.
 */
public class ViewerActionTest {

    @Test
    public void dictateAndViewReportOpenDifferentDialogs() throws Exception {
        StringBuilder calls = new StringBuilder();
        ImageViewer viewer = allocate(ImageViewer.class);
        set(ImageViewer.class, viewer, "viewers", new ArrayList());
        set(ImageViewer.class, viewer, "helpCommands", new ReportCommands(viewer) {
            @Override
            public void viewReport(ScreenPanel screenPanel) {
                calls.append("dictation ");
            }

            @Override
            public void listenToTranscript(ScreenPanel screenPanel) {
                calls.append("transcript ");
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            // invokeAndWait returns only after both actions have run, so calls is complete when it
            // is checked.
            new ViewerAction("reportingDictate", viewer).actionPerformed(new ActionEvent(viewer, 0, null));
            new ViewerAction("reportingViewReport", viewer).actionPerformed(new ActionEvent(viewer, 0, null));
        });
        assertEquals("dictation transcript ", calls.toString());
    }
}
