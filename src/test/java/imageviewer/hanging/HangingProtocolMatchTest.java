/*
 * Checks how HangingProtocol.matches applies its study description and modality rules to a data
 * set with study description CT Head and modality CT.
 */
package imageviewer.hanging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import elrono.dataset.DataSet;

import org.junit.Test;

public class HangingProtocolMatchTest {

    private static DataSet ctHead() {
        DataSet ds = new DataSet();
        ds.setStudyDescription("CT Head");
        ds.setModality("CT");
        return ds;
    }

    @Test
    public void studyDescriptionRulesFollowTheMatchType() {
        HangingProtocol hp = new HangingProtocol("Head");
        hp.setStudyDescription("head");
        // As traced here: type 1 accepts head inside CT Head despite the case, type 2 rejects it
        // because the whole value differs, and type 3 rejects it until the pattern .*Head.* is
        // set.
        hp.setStudyDescrMatchType(1);
        assertTrue(hp.matches(ctHead()));
        hp.setStudyDescrMatchType(2);
        assertFalse(hp.matches(ctHead()));
        hp.setStudyDescrMatchType(3);
        assertFalse(hp.matches(ctHead()));
        hp.setStudyDescription(".*Head.*");
        assertTrue(hp.matches(ctHead()));
    }

    @Test
    public void everyCriterionMustPass() {
        HangingProtocol hp = new HangingProtocol("MR");
        // With type 0 the description is not checked, so only the modality rule decides.
        hp.setStudyDescrMatchType(0);
        hp.setModality("mr");
        hp.setModalityMatchType(2);
        assertFalse(hp.matches(ctHead()));
        // Type 2 ignores case, so ct matches CT.
        hp.setModality("ct");
        assertTrue(hp.matches(ctHead()));
    }
}
