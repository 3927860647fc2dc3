/*
 * Prints the progress of a Store SCU run to standard output: a start line showing the count passed
 * as msgID, then one line per file. At the end it prints the success, failure, pending and warning
 * counts read from the StoreSCU given to the constructor.
 */
package elrono.protocol.scus;

import elrono.progress.ProgressListener;

/**
 * Handle events on the DICOM Basic Store SCU
 *
 */
final class StoreScuListener implements ProgressListener {
    final StoreSCU scu;

    StoreScuListener(StoreSCU scu) {
        this.scu = scu;
    }


    @Override
    public void progressStarted(Object caller, int msgID, String value) {
        System.out.println("** Starting to send " + msgID + " DICOM files...");
    }

    @Override
    public void progressChanged(Object caller, int cur, String value) {
        // cur is zero-based, so cur 0 prints file #1.
        System.out.println("** Sending DICOM file #"  + (cur + 1) +  "...");
    }

    @Override
    public void progressFinished(Object caller, String value) {
        System.out.println(" ");
        System.out.println("Finished with Store SCU. ");
        System.out.println("  > Num of COMPLETE sub-ops: " + scu.getSuccessCount());
        System.out.println("  > Num of FAILED sub-ops: " + scu.getFailureCount());
        System.out.println("  > Num of REMAINING sub-ops: " + scu.getPendingCount());
        System.out.println("  > Num of WARNING sub-ops: " + scu.getWarningCount());
    }
}
