/*
 * Checks that date preset 0 of StudyFilter accepts a study dated today and rejects one dated
 * yesterday.
 */
package imageviewer.hanging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import elrono.dicom2.ExportContext;
import elrono.dicom2.Study;

import org.junit.Test;

/** Find window: the "today" date preset lists the studies dated today and none older. */
public class StudyFilterTest {

    @Test
    public void todayPresetMatchesStudiesOfToday() {
        // Study dates are written as yyyyMMdd text, taken from the current calendar.
        SimpleDateFormat dicomDate = new SimpleDateFormat("yyyyMMdd");
        Calendar day = Calendar.getInstance();
        Study study = new Study("CT head", "1.2.3.4", new ExportContext());
        study.setStudyDate(dicomDate.format(day.getTime()));

        StudyFilter filter = new StudyFilter();
        filter.setStudyDatePreset(0);
        assertTrue(filter.matchesStudy(study, true));

        // Calendar.add also rolls the month and year fields, so yesterday is right on the first
        // day of a month.
        day.add(Calendar.DATE, -1);
        study.setStudyDate(dicomDate.format(day.getTime()));
        assertFalse(filter.matchesStudy(study, true));
    }
}
