package imageviewer.export;

import imageviewer.dialogs.ProgressDialog;
import imageviewer.utility.GUIUtil;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

//******************************************************************************************************************************
//*** Forwards export progress to the progress dialog and reports the export result
//******************************************************************************************************************************
class ExportProgressListener2 implements ProgressListener
{ 
  //*** CONSTRUCTOR ***
  /** Construct listener with given owner and progress dialog
   * @param dialog owner dialog
   * @param dlg associated progress dialog
   */
  ExportProgressListener2(ExportDialog dialog,ProgressDialog dlg)
  { owner=dialog;
    // Callbacks are not assumed to arrive on the event thread: the export button is switched
    // through setExportEnabled, which posts to that thread, and the result message is queued there
    // too. Label arguments from the exporter are ignored; the dialog always shows the same
    // resource text. In taskDone the source must be a FileExporter or the cast throws; on failure
    // the current stage is shown first when stages exist, then the generic error.
    progressDialog=dlg;
  } // constructor()
  
  //**** START OF TASK ****
  @Override
  public void progressStarted(Object source,int stepCount,String label)
  { FileExporter exporter = (FileExporter) source;
    // Disable export button
    owner.setExportEnabled(false);
    // Set initial step count
    progressDialog.progressStarted(source,stepCount,ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
  } // taskStarted()

  //**** STEP DONE ****
  @Override
  public void progressChanged(Object source,int step,String label)
  { progressDialog.progressChanged(source,step,ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
  } // stepDone()

  //**** TASK DONE ****
  @Override
  public void progressFinished(Object source,String label)
  { final FileExporter exporter = (FileExporter) source;
    // Display export result
    GUIUtil.runOnEventThread(new Runnable()
    { @Override
      public void run()
      { if (exporter.isSucceeded()) 
        { if (exporter.getExportedCount()>0)
          { GUIUtil.showMessageDialog(owner, 
                                      ServiceLocator.getResources().getString("export.exportCompletedOK.msg"), 
                                      ServiceLocator.getResources().getString("msg.dlg.generic.title"), 
                                      JOptionPane.INFORMATION_MESSAGE);
          } // if
          else
          { GUIUtil.showMessageDialog(owner, 
                                      ServiceLocator.getResources().getString("warn.nothingToExport.msg"), 
                                      ServiceLocator.getResources().getString("warn.dlg.generic.title"), 
                                      JOptionPane.WARNING_MESSAGE);
          } // else
        } // if
        else
        { if (exporter.getStageCount()>0)
          { GUIUtil.showMessageDialog(owner, 
                                      exporter.getCurrentStage(), 
                                      ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                                      JOptionPane.ERROR_MESSAGE);
          } // if
          // Display export error
          GUIUtil.showMessageDialog(owner, 
                                    ServiceLocator.getResources().getString("export.exportError.msg"), 
                                    ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                                    JOptionPane.ERROR_MESSAGE);
        } // else
      } // run()
    }, false);
    // Enable export button
    owner.setExportEnabled(true);
    // Finalize progress dialog
    progressDialog.progressFinished(source, ServiceLocator.getResources().getString("filesExportProgrFrame.instProgressLabel"));
  } // taskDone()
  
  //*** PRIVATE VARIABLES ***
  final ExportDialog          owner;
  /**
   * Receives every forwarded start, step and done callback; the button is re-enabled and this
   * dialog finalized after the result message has been handed to runOnEventThread.
   */
  final ProgressDialog  progressDialog;
} // class ExportProgressListener2
