/*
 * Shows a DecodingErrorDialog with the owning loader's errorHtml over the viewer's primary viewer;
 * showErrors runs it on the Swing event thread.
 */
package imageviewer.loader;

import imageviewer.dialogs.DecodingErrorDialog;

// uitgebreide error popup

class ErrorDialogTask implements Runnable
{
  final DicomLoader owner;

  ErrorDialogTask(DicomLoader dicomLoader)
  {
    owner=dicomLoader;
  }

  @Override
  public void run()
  {
    DecodingErrorDialog re=new DecodingErrorDialog(
        owner.viewer,
        owner.viewer.getPrimaryViewer(),
        owner.errorHtml);
    re.setVisible(true);
  }
}
