/*
 * Checks two things. Each fire method must reach the listener callback for its node type, with the
 * callbacks recorded in call order. A mouse press below the rows must leave nothing selected.
 */
package imageviewer.widgets.hierarchy;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;

/**
 * The table hands double and right clicks to its selection listeners by node type: a study goes
 * to the study callbacks, other nodes to press (double click) and release (right click).
 */
public class PatientStudyTableTest {

    /**
     * Records one label per callback, so the test sees both which overload ran and in what order.
     */
    static class Recorder implements SelectionListener {
        final List<String> calls = new ArrayList<>();
        public void mousePressed(MouseEvent e, PatientNode node, ArrayList l) { calls.add("pressed patient"); }
        public void studyDoubleClicked(MouseEvent e, Study study, ArrayList l) { calls.add("double study"); }
        public void mousePressed(MouseEvent e, Series series, ArrayList l) { calls.add("pressed series"); }
        public void mousePressed(MouseEvent e, Record record, ArrayList l) { calls.add("pressed record"); }
        public void mouseReleased(MouseEvent e, PatientNode node, ArrayList l) { calls.add("released patient"); }
        public void studyRightClicked(MouseEvent e, Study study, ArrayList l) { calls.add("right study"); }
        public void mouseReleased(MouseEvent e, Series series, ArrayList l) { calls.add("released series"); }
        public void mouseReleased(MouseEvent e, Record record, ArrayList l) { calls.add("released record"); }
        public void itemSelected(PatientNode patient) { calls.add("selected patient"); }
        public void itemSelected(Study study) { calls.add("selected study"); }
        public void itemSelected(Series series) { calls.add("selected series"); }
    }

    @Test
    public void clicksReachTheCallbackOfTheirNodeType() {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        PatientStudyTable table = new PatientStudyTable(null, 1);
        Recorder r = new Recorder();
        // One registration receives the study, series and patient callbacks alike.
        table.addDoubleClickListener(r);

        Study study = new Study("CT head", "1.2.3", null);
        Series series = new Series("CT", "1", "1.2.3.1", "axial", null);
        PatientNode patient = new PatientNode("DOE^JOHN", "P1", null);
        ArrayList sel = new ArrayList();

        table.fireDoubleClickedStudy(null, study, sel);
        table.fireRightClickedStudy(null, study, sel);
        table.fireDoubleClickedSeries(null, series, sel);
        table.fireRightClickedSeries(null, series, sel);
        table.fireRightClickedPatient(null, patient, sel);
        table.fireExpandedStudy(study);

        // There is no "pressed patient" because no patient double click is fired; expanding a
        // study ends in itemSelected(Study).
        assertEquals(List.of("double study", "right study", "pressed series", "released series",
                "released patient", "selected study"), r.calls);
    }

    @Test
    public void pressBelowTheLastRowSelectsNothing() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        // The table is built and pressed on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> {
            PatientStudyTable table = new PatientStudyTable(null, 1);
            table.setSize(400, 200);
            // A single button-1 press at (20, 150); the table has no rows, so the point lies below
            // any last row.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0L, 0, 20, 150, 1, false,
                    MouseEvent.BUTTON1));
            assertEquals(0, table.getSelectedRowCount());
        });
    }
}
