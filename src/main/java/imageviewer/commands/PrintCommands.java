package imageviewer.commands;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.print.PrintComposerPanel;
import imageviewer.print.PrintDialog;
import imageviewer.print.PrintLayoutPanel2;
import imageviewer.print.PrinterLookup;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;

import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

/**
 * Implements the image print commands.
 */
public class PrintCommands {

  private ImageViewer viewer = null;

  /**
   * Constructs an instance of the PrintCommands object.
   *
   * @param viewer the main viewer
   */
  public PrintCommands(ImageViewer viewer) {
    super();
    this.viewer = viewer;
  }

  /**
   * Adds the print menu items to a context menu
   * @param menu the context menu to which to add the items
   * @param view a ScreenPanel object
   */
  public void addPrintItems(JPopupMenu menu, ScreenPanel view) {
    JMenuItem printNormal = new JMenuItem();
    JMenuItem printDicom = new JMenuItem();
    // The items take shared actions by name from the view's manager, so enabling or disabling an
    // action also changes its item.
    printNormal.setAction(view.getActionsManager().getAction("genericNormalPrintShowComposer"));
    printDicom.setAction(view.getActionsManager().getAction("genericDICOMPrintShowComposer"));

    // Each item is added only when its user setting allows it. The DICOM item also needs
    // DemoLicense flag 4.
    if (UserSettings.getInstance().enablePrint) {
      menu.add(printNormal);
    }

    if (UserSettings.getInstance().enableDicomPrint && DemoLicense.isFlagSet(4)) {
      menu.add(printDicom);
    }
  }

  /**
   * Builds a context menu for the View Panel.
   *
   * @param view a ScreenPanel object
   */
  public JPopupMenu createPrintMenu(ScreenPanel view) {
    JPopupMenu contextMenu = new JPopupMenu();
    addPrintItems(contextMenu, view);
    return contextMenu;
  }

  /**
   * Ask for confirmation to print view if we have lossy images.
   *
   * @param view a ScreenPanel instance
   */
  public boolean confirmLossyPrint(ScreenPanel view) {
    // Only the current image's study is checked. With no image, image stack or study, printing
    // goes ahead without asking.
    DicomImage img = view.getDisplayPanel().getSelectedImageData();
    if (img != null && img.getImageStack() != null) {
      Study parent = img.getImageStack().getStudy();
      if (parent != null && parent.hasChanges()) {
          int option = GUIUtil.showQuestionDialog(view,
            ServiceLocator.getResources().getString("warn.dlg.studyTmpLossyImgsPrint.msg"),
            ServiceLocator.getResources().getString("warn.dlg.generic.title"),
            JOptionPane.YES_NO_OPTION);
          // Closing the dialog counts as yes; only an explicit No cancels the print.
          return (option != JOptionPane.NO_OPTION);
      }
    }
    return true;
  }

  /**
   * Prepares Normal Printer related components and requires user input for operation.
   *
   * @param view the screen panel to print
   */
  public void printNormal(ScreenPanel view) {
    if (!confirmLossyPrint(view)) {
      return;
    }
    PrintComposerPanel composer = new PrintComposerPanel(viewer, view.getDisplayPanel(), 0);
    composer.buildUI();
    view.getDisplayPanel().addComposerPanel(composer, true);
    // Print actions are disabled once the composer is added, and nothing in this class enables
    // them again.
    viewer.getActionsManager().enablePrintActions(false);
  }

  /**
   * Prepares Dicom Printer related components and requires user input for operation.
   *
   * @param view the screen panel to print
   */
  public void printDicom(ScreenPanel view) {
    if (!confirmLossyPrint(view)) {
      return;
    }
    PrintComposerPanel composer = new PrintComposerPanel(viewer, view.getDisplayPanel(), 1);
    composer.buildUI();
    view.getDisplayPanel().addComposerPanel(composer, true);
    viewer.getActionsManager().enablePrintActions(false);
  }

  /**
   * Prepares printing according to the options filtered through layout.
   *
   * @param displayPanel the screen panel being printed
   * @param layout the print layout to print
   * @param listener notified of the print progress, may be null
   */
  public void print(ScreenPanel displayPanel, PrintLayoutPanel2 layout, ProgressListener listener) {
    try {
      PrinterJob printJob = PrinterJob.getPrinterJob();

      // A service found for the job name preselects the printer; otherwise the job keeps its
      // default printer.
      PrintService svc = PrinterLookup.findService(layout.getJobName());
      if (svc != null) {
        printJob.setPrintService(svc);
      }
      printJob.setJobName(layout.buildJobName());
      // Printing starts only if the user confirms the print dialog. On cancel the listener is
      // never called.
      if (printJob.printDialog()) {
        printJob.setPageable(layout);

        PrintJobTask doPrint = new PrintJobTask(this, listener, printJob);
        // The print runs on its own thread so the caller isn't blocked, and a new thread starts
        // for each job.
        Thread t = new Thread(doPrint, "PrintThread");
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();

      }

    } catch (Exception e) {
      // Failures before the thread starts are only printed, and the listener is not told.
      e.printStackTrace();
    }
  }

  /**
   * Prepares printer selection and related components.
   *
   * @param displayPanel the screen panel being printed
   * @param layout the print layout to print
   */
  public void showPrinterSelection(ScreenPanel displayPanel, PrintLayoutPanel2 layout) {
    // With no DICOM printers configured, only a warning is shown and no selection dialog opens.
    if (UserSettings.getInstance().dicomPrinters.getPrinterCount() == 0) {
        GUIUtil.showMessageDialog(layout.getContext(),
          ServiceLocator.getResources().getString("warn.dlg.noDicomPrintersWarn.msg"),
          ServiceLocator.getResources().getString("warn.dlg.generic.title"),
          JOptionPane.WARNING_MESSAGE);
    } else {
      PrintDialog pSelector = new PrintDialog(layout, true);
      pSelector.setVisible(true);
    }
  }
}
