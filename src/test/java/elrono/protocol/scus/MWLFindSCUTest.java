/*
 * Serves one worklist item from a folder with dcmtk's wlmscpfs, queries it with the worklist find
 * SCU on a worker thread, then checks the text of the single result.
 */
package elrono.protocol.scus;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.AppSettings;
import elrono.protocol.scus.worklist.ProcStepInfo;

public class MWLFindSCUTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The worklist of dcmtk's wlmscpfs comes back as one procedure step. */
    @Test
    public void findsWorklistItem() throws Exception {
        // wlmscpfs looks for a folder named after the called AE title, so this name must match the
        // title set on the SCU.
        File aeFolder = tmp.newFolder("WORKLIST");
        // wlmscpfs expects a lockfile in the AE folder.
        new File(aeFolder, "lockfile").createNewFile();
        DcmtkPeer.dump2dcm(aeFolder, "item.wl",
                "(0008,0050) SH [ACC001]\n(0010,0010) PN [Doe^Jane]\n(0010,0020) LO [PID42]\n"
                + "(0020,000d) UI [1.2.3.4.9]\n(0032,1032) PN [SMITH]\n(0032,1060) LO [EXAM6]\n"
                + "(0040,0100) SQ\n(fffe,e000) -\n(0008,0060) CS [CT]\n(0040,0001) AE [SCANNER]\n"
                + "(0040,0002) DA [20261214]\n(0040,0003) TM [0930]\n(0040,0006) PN [JOHNSON]\n"
                + "(0040,0007) LO [EXAM74]\n(0040,0009) SH [SPS7]\n(0040,0010) SH [STN1]\n(fffe,e00d) -\n"
                + "(fffe,e0dd) -\n(0040,1001) SH [RP1]\n(0040,1003) SH [LOW]\n");
        DcmtkPeer wlmscpfs = new DcmtkPeer(tmp.getRoot(), null, null, "wlmscpfs", "-dfp", ".", "PORT");
        try {
            MWLFindSCU scu = new MWLFindSCU(AppSettings.getInstance());
            scu.setHost("127.0.0.1");
            scu.setPort(wlmscpfs.port);
            scu.setCalledAeTitle("WORKLIST");
            Thread worker = new Thread(scu);
            worker.start();
            // If the query has not ended within 60 seconds, the join returns anyway and the result
            // count decides the test.
            worker.join(60000);
            ArrayList results = scu.getResults();
            assertEquals(1, results.size());
            String step = results.get(0).toString();
            // The string shows which item fields ProcStepInfo prints; fields left empty give the
            // blank slots, and the other dumped fields do not appear.
            assertEquals("[Doe^Jane  PID42] ProcStepId: SPS7 / CT [20261214, 0930, ] /  / 1.2.3.4.9"
                    + " / AE: SCANNER", step);
        } finally {
            wlmscpfs.stop();
        }
    }
}
