/*
 * Prints a prepared printer job as a Runnable, which PrintCommands starts on its own
 * "PrintThread". The print is bracketed by progress start and finish notices to an optional
 * listener.
 */
package imageviewer.commands;

import java.awt.print.PrinterJob;

import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

class PrintJobTask implements Runnable {

  final ProgressListener listener;
  final PrinterJob printerJob;
  final PrintCommands owner;

  PrintJobTask(PrintCommands owner, ProgressListener listener, PrinterJob printerJob) {
    this.owner = owner;
    this.listener = listener;
    this.printerJob = printerJob;
  }

  @Override
  public void run() {
    try {
      if (listener != null) {
        listener.progressStarted(printerJob, 999999999, ServiceLocator.getResources().getString("normalPrint.progrStatus"));
      }
      printerJob.print();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Finish is reported in the finally block, so a listener that got progressStarted also gets
      // progressFinished even when print() throws. A null listener skips both notices.
      if (listener != null) {
        listener.progressFinished(printerJob, "");
      }
    }
  }
}
