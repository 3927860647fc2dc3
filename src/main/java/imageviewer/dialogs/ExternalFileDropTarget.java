/*
 * Lets a file dragged in from the file system be dumped into a text area. When a drop carries a
 * file list, the first file is read into a new DataSet. Its element dump then replaces the area's
 * text, headed by the file's absolute path. The drop is accepted before its data is checked, so a
 * drop without files is accepted but changes nothing. A failure while reading the file clears the
 * text area; any other failure is printed.
 */
package imageviewer.dialogs;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.JTextArea;

import elrono.dataset.DataSet;

/**
 * Drop handler for drops from outside the application.
 *
 */
class ExternalFileDropTarget extends DropTarget {
    final JTextArea textArea;
    final ImageInfoDialog dialog;

    /**
     * Package constructor.
     */
    ExternalFileDropTarget(
            final ImageInfoDialog imageInfoDialog,
            final JTextArea textArea) {
        // No component is passed to the base constructor; ImageInfoDialog ties this target to the
        // text area with setDropTarget.
        super();

        this.dialog = imageInfoDialog;
        this.textArea = textArea;
    }

    public synchronized void drop(final DropTargetDropEvent event) {
        try {
            // Accept and handle copy or move action.
            event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            // Check DataFlavors.
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                Transferable droppedData = event.getTransferable();

                // Get the dropped data value list.
                List droppedValues =
                        (List) droppedData.getTransferData(DataFlavor.javaFileListFlavor);

                // Only the first of several dropped files is dumped, and an empty list leaves the
                // text untouched.
                if (droppedValues != null && droppedValues.size() > 0) {
                    // Create and show the dump of the first dropped file.
                    try {
                        File targetFile = (File) droppedValues.get(0);

                        DataSet externalSet = new DataSet(
                                targetFile.getAbsolutePath(),
                                false);

                        // An exception at any of these steps skips the rest and clears the area,
                        // so no partial dump is shown.
                        externalSet.openStream();
                        externalSet.readFile(
                                true, 3);
                        externalSet.closeInput();

                        textArea.setText(
                                "Dump of external file <" +
                                targetFile.getAbsolutePath() +
                                ">:\r\n\r\n" +
                                externalSet.dumpElements());
                    }
                    catch (Exception ex) {
                        textArea.setText("");
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
