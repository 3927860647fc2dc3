/*
 * Checks that SeriesList.addSeries returns the new row index for a study and -1 when that study is
 * already listed. Adding a study leaves it under its patient with no children.
 */
package imageviewer.hanging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;

import org.junit.Test;

/** Worklist job: "Copy selected to WL" adds the selected study to the session's SeriesList. */
public class SeriesListTest {

    @Test
    public void copyingTheSameStudyTwiceKeepsOneRowUnderItsPatient() {
        ExportContext context = new ExportContext();
        PatientNode patient = new PatientNode("Doe^John", "PID7", context);
        Study study = new Study("CT head", "1.2.3.4", context);
        patient.addChild(study);

        SeriesList list = new SeriesList();
        // The first add gives row 0; the repeat gives -1 and adds no row.
        assertEquals(0, list.addSeries(study));
        assertEquals(-1, list.addSeries(study));

        assertEquals(1, list.getSeriesCount());
        assertSame(study, list.getSeries(0));
        assertSame(patient, study.getParent());
        // Listing the study's children with false and null gives nothing, so adding it created no
        // child nodes.
        assertEquals(0, study.getChildren(false, null).size());
    }
}
