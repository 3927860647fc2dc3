/*
 * Tells the user how an export ended, in dialogs owned by the export panel. A failed job shows the
 * current stage text as an error when it has any stages, then always shows the generic export
 * error, so a failure can bring up two dialogs in a row. A successful job shows a completion
 * message if it exported at least one file; otherwise it shows a "nothing to export" warning.
 * JOptionPane.OK_OPTION is 0, so each OR leaves only the message type.
 */
package imageviewer.export;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class ExportResultTask3 implements Runnable {
    final FileExporter result;
    final ExportProgressListener3 pl;
 
    ExportResultTask3( ExportProgressListener3 pl, FileExporter result ) {
        this.pl = pl;
        this.result = result;
    }
        
    @Override
    public void run() {
        if (!result.isSucceeded()) {
           // The stage text is only shown when the job reached at least one stage.
           if (result.getStageCount() > 0) {
               GUIUtil.showMessageDialog(pl.expp,
                    result.getCurrentStage(),
                   ServiceLocator.getResources().getString("err.dlg.generic.title"),
                           JOptionPane.OK_OPTION | JOptionPane.ERROR_MESSAGE);
           }
           GUIUtil.showMessageDialog(pl.expp,
                    ServiceLocator.getResources().getString("export.exportError.msg"),
               ServiceLocator.getResources().getString("err.dlg.generic.title"),
                       JOptionPane.OK_OPTION | JOptionPane.ERROR_MESSAGE);
        }
        else   {
           // Success with a count of zero, as in an empty selection, is reported as a warning and
           // not as a completion.
           if (result.getExportedCount() > 0) {
               GUIUtil.showMessageDialog(pl.expp,
                      ServiceLocator.getResources().getString("export.exportCompletedOK.msg"),
                   ServiceLocator.getResources().getString("msg.dlg.generic.title"),
                        JOptionPane.OK_OPTION | JOptionPane.INFORMATION_MESSAGE);
           }
           else {
                GUIUtil.showMessageDialog(pl.expp,
                        ServiceLocator.getResources().getString("warn.nothingToExport.msg"),
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                        JOptionPane.OK_OPTION | JOptionPane.WARNING_MESSAGE );
           }
        }
    }
}
