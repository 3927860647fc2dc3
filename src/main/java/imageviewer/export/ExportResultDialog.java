/*
 * Reports how an export job ended, judged from the finished FileExporter's state, with every
 * message parented on the owning callback's panel. Success with at least one exported item gives
 * an information message. Success with a count of zero gives a nothing-to-export warning, and
 * failure gives an error.
 */
package imageviewer.export;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class ExportResultDialog implements Runnable
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    ExportResultDialog(ExportCallback owner, FileExporter job)
    {
        this.owner = owner;
        this.job   = job;
    }

    @Override
    public void  run()
    {
        if (job.isSucceeded())
        {
            if (job.getExportedCount() > 0)
            {
                GUIUtil.showMessageDialog(owner.panel,
                               ServiceLocator.getResources().getString("export.exportCompletedOK.msg"),
                               ServiceLocator.getResources().getString("msg.dlg.generic.title"), JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                GUIUtil.showMessageDialog(owner.panel,
                               ServiceLocator.getResources().getString("warn.nothingToExport.msg"),
                               ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
            }
        }
        else
        {
            // A failed job with, say, a getStageCount() of 3 shows two error dialogs in turn:
            // first the text of getCurrentStage(), then the generic export error. With no stages,
            // only the generic one appears.
            if (job.getStageCount() > 0)
            {
                GUIUtil.showMessageDialog(owner.panel,
                               job.getCurrentStage(),
                               ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            }
            GUIUtil.showMessageDialog(owner.panel,
                           ServiceLocator.getResources().getString("export.exportError.msg"),
                           ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
        }

    } //end run()


    /*------------------------------------------------------------------------------------------
                                    FIELDS
    ------------------------------------------------------------------------------------------*/

    final FileExporter  job;

    /**
     * Only the callback's panel is read from the owner, as the parent component for each message.
     */
    final ExportCallback owner;

} //end class ExportResultDialog
