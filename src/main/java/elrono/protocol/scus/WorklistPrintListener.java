/*
 * Prints the results of a Modality Worklist query once it ends, ignoring start and change events.
 */
package elrono.protocol.scus;

import java.util.ArrayList;

import elrono.progress.ProgressListener;
import elrono.protocol.scus.worklist.ProcStepInfo;

final class WorklistPrintListener
        implements ProgressListener
{
    final MWLFindSCU scu;

    WorklistPrintListener(MWLFindSCU scu)
    {
        this.scu = scu;
    }

    @Override
    public void progressStarted(Object sender, int maximum, String message){}

    @Override
    public void progressChanged(Object sender, int current, String message){}

    @Override
    public void progressFinished(Object sender, String message)
    {
        // Results are read only at finish; each entry is cast to ProcStepInfo, so an entry of any
        // other type throws ClassCastException.
        ArrayList results = scu.getResults();

        // Numbering starts at 1, so index 0 prints as "1)   ".
        for (int i = 0 ; i < results.size() ;i++)
            System.out.println((i+1) + ")   " + ((ProcStepInfo)results.get(i)).toString());

        System.out.println(" ");
        System.out.println("Finished with Modality Worklist SCU.");
    }
}
