/*
 * Submits a burn job for a media content model's studies to a server by HTTP POST, then polls the
 * server about that job until it completes or fails. run does all of this on the calling thread:
 * it posts the comma-joined study UIDs, parses the XML reply for a job ID, handles the model's
 * items, then posts the job ID repeatedly and parses each status reply. Dialog runnables read the
 * package-visible jobId, errorCode, errorDetails and parentFrame through invokeAndWait, which
 * blocks this thread until each dialog returns.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.burn.MediaContentModel;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dicom2.Study;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Performs burning of a media content model using remote resources of data source.
 */
public class ServerBurnTask implements Runnable
{
  // Local definitions:
  private ImageViewer viewer = null;

  /**
   * Owner of every dialog; getOwnerFrame is called on it at the start of run, so it must not be
   * null.
   */
  ScreenPanel parentFrame = null;
  private MediaContentModel studies = null;
  private String deviceId = "";
  private boolean success = true;
  private boolean pollSuccess = true;

  /**
   * Sent as JobID in every status poll; stays empty if the submit fails before any reply is
   * parsed.
   */
  String jobId = "";
  private String jobStatus = ""; // status reported by the server, or FailedParsing
  
  /**
   * Filled from ErrorCode and ErrorDetails only when a submit or status reply reports a failure
   * other than ABORTED; otherwise they keep their earlier values, which start empty.
   */
  String errorCode = "";
  String errorDetails = "";
  
  public ServerBurnTask(ImageViewer viewer, ScreenPanel parentFrame, MediaContentModel studies, String deviceId)
  {
    this.viewer = viewer;
    this.parentFrame = parentFrame;
    this.studies = studies;
    this.deviceId = deviceId;
  }

  @Override
  public void run()
  {
    // Open 'burn media' dialog:
    ProgressDialog pd = new ProgressDialog(parentFrame.getOwnerFrame(), ServiceLocator.getResources().getString("burnMediaProgrFrame.title"), 
      ServiceLocator.getResources().getString("burnMediaProgrFrame.submitToServerLabel"), false, null);
    // The progress dialog spans only the submit request and is finished before the reply is
    // parsed, so nothing shows progress while polling.
    pd.progressStarted(this, 999999999, ServiceLocator.getResources().getString("burnMediaProgrFrame.submitToServerLabel"));
    
    // Compose list of selected Study Instance UIDs:
    StringBuffer studyInstanceUids = new StringBuffer();
    // Joins the UIDs with commas and no spaces, so three studies give "uidA,uidB,uidC"; an empty
    // model gives an empty string, which is still submitted.
    Vector v = studies.getStudies();
    
    for (int i=0; i<v.size(); i++)
    {
      if (i > 0)
      {
        studyInstanceUids.append(",");
      }
      studyInstanceUids.append( ((Study)v.elementAt(i)).getStudyInstanceUid() );
    }
    System.out.println("List of Study Instance UIDs for burning: " + studyInstanceUids.toString());
    
    // Submit job to HTTP server:
    success = true;
    byte[] xmlResponse = null;
    try
    {
      Properties properties = new Properties();
      // Add credentials:
      properties.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
      properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
      properties.setProperty("StudyInstanceUIDs", studyInstanceUids.toString());
      properties.setProperty("DeviceID", deviceId);

      xmlResponse = Strings.postRequest(ServerSettings.getInstance().burnerWorkingDirectory, properties);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      success = false;
    }
    
    pd.progressFinished(this, ServiceLocator.getResources().getString("burnMediaProgrFrame.submitToServerLabel"));
    
    // A thrown exception, a null reply or a zero-length reply all count as failure; the dialog is
    // shown here because parseSubmitResponse, which shows its own, is never reached.
    if (!success || xmlResponse == null || xmlResponse.length == 0)
    {
      success = false;
      showSubmitError();
      
      if (studies.isBusy())
      {
        studies.clearItems();
      }
      return;
    }

    // On a false result parseSubmitResponse has already shown its dialog, so only the model is
    // handled before returning and no polling starts.
    success &= parseSubmitResponse(xmlResponse);
    if (!success)
    {
      if (studies.isBusy())
      {
        studies.clearItems();
      }
      return;
    }

    // After a successful submit a busy model is cleared at once, while an idle one is left to the
    // user through the prompt in finishStudySelection.
    if (studies.isBusy())
    {
      studies.clearItems();
    }
    else
    {
      finishStudySelection();
    }
    
    boolean keepPolling = true;
    // Polling runs only while burnerProfileName is non-empty, since it is the post target; when it
    // is empty, run ends right after the submit.
    while (keepPolling && ServerSettings.getInstance().burnerProfileName.length() > 0)
    {
      pollSuccess = true;
      xmlResponse = null;
      try
      {
        Properties properties = new Properties();
        // Add credentials:
        properties.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
        properties.setProperty("JobID", jobId);

        xmlResponse = Strings.postRequest(ServerSettings.getInstance().burnerProfileName, properties);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        pollSuccess = false;
      }
      
      // Any failed, null or empty poll stops polling for good after a single status error dialog;
      // no retry is made.
      if (!pollSuccess || xmlResponse == null || xmlResponse.length == 0)
      {
        pollSuccess = false;
        showStatusError();
        return;
      }
      
      // A false result means parseStatusResponse has already shown an aborted, failed or
      // parse-error dialog.
      pollSuccess &= parseStatusResponse(xmlResponse);
      if (!pollSuccess)
      {
        return;
      }
      else
      {
        // Only INPROCESS loops again; COMPLETE, the only other true result, ends the loop. For
        // example, three INPROCESS replies followed by COMPLETE mean four polls and about 30
        // seconds of sleeping.
        if (jobStatus.equalsIgnoreCase("INPROCESS")) // just wait then call server again
        {
          // An interrupt during the wait is ignored, and the next poll follows at once.
          try
          {
            // Wait 10 seconds:
            Thread.sleep(10000);
          }
          catch (Exception exc) {/*IGNORE*/}
        }
        else
        {
          // This stops the while-loop:
          keepPolling = false;
        }
      }
    }
  }

  /**
   * Parses the server's response to a submitted burn job.
   * @param xmlDoc XML response of the server
   * @return true if the job was submitted successfully
   */
  private boolean parseSubmitResponse(byte[] xmlDoc)
  {
    try
    {
      DocumentBuilder builder = XmlUtil.getDocumentBuilder();
      InputStream is = new ByteArrayInputStream(xmlDoc);
      Document xmlDocument = builder.parse(is);

      NodeList nodes = xmlDocument.getElementsByTagName("SubmitBurnJobResponse");
      if (nodes.getLength() != 1)
      {
        showSubmitError();
        return false;
      }
      
      Node root = nodes.item(0);
      
      String submitStatus = XmlUtil.getElementText(root, "SubmitStatus", "");
      // Read before the status check, so a failed submit still shows the server's job ID in its
      // dialog.
      jobId = XmlUtil.getElementText(root, "JobID", "");
      // The match ignores case, so "success" also passes; any other value, including an empty or
      // missing SubmitStatus, is treated as failure.
      if (submitStatus.equalsIgnoreCase("SUCCESS"))
      {
        return true;
      }
      else if (submitStatus.equalsIgnoreCase("FAILURE"))
      {
        errorCode = XmlUtil.getElementText(root, "ErrorCode", "");
        errorDetails = XmlUtil.getElementText(root, "ErrorDetails", "");
        
        showSubmitError();
        return false;
      }
      else
      {
        errorCode = XmlUtil.getElementText(root, "ErrorCode", "");
        errorDetails = XmlUtil.getElementText(root, "ErrorDetails", "");
        
        showSubmitError();
        return false;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      showSubmitError();
      return false;
    }
  }
  
  /**
   * Parses one status reply, sets jobStatus and shows the matching dialog: COMPLETE shows the
   * success notice and INPROCESS shows nothing, both returning true; ABORTED, any other status and
   * unparseable replies show their dialogs and return false.
   */
  private boolean parseStatusResponse(byte[] xmlDoc)
  {
    try
    {
      DocumentBuilder builder = XmlUtil.getDocumentBuilder();
      InputStream is = new ByteArrayInputStream(xmlDoc);
      Document xmlDocument = builder.parse(is);

      NodeList nodes = xmlDocument.getElementsByTagName("ServerBurnJobStatusResponse");
      if (nodes.getLength() != 1)
      {
        jobStatus = "FailedParsing";
        showStatusError();
        return false;
      }
      
      Node root = nodes.item(0);
      
      jobStatus = XmlUtil.getElementText(root, "JobStatus", "");
      XmlUtil.getElementText(root, "JobID", "");
      
      if (jobStatus.equalsIgnoreCase("COMPLETE"))
      {
        showJobComplete();
        return true;
      }
      else if (jobStatus.equalsIgnoreCase("INPROCESS"))
      {
        return true;
      }
      else
      {
        if (jobStatus.equalsIgnoreCase("ABORTED"))
        {
          showJobAborted();
          return false;
        }
        else
        {
          // Only statuses other than COMPLETE, INPROCESS and ABORTED carry ErrorCode and
          // ErrorDetails into the job error dialog; an aborted job leaves those fields as they
          // were.
          errorCode = XmlUtil.getElementText(root, "ErrorCode", "");
          errorDetails = XmlUtil.getElementText(root, "ErrorDetails", "");
          
          showJobError();
          return false;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      jobStatus = "FailedParsing";
      showStatusError();
      return false;
    }
  }
  
  // Show error in EDT:
  private void showSubmitError()
  {
    // invokeAndWait blocks until the dialog code finishes on the event thread, so the fields it
    // reads cannot change meanwhile; any exception from it is discarded and the task carries on.
    try
    {
      SwingUtilities.invokeAndWait(new BurnSubmitErrorDialog(this));
    }
    catch (Exception x) { }
  }

  // Show error in EDT:
  private void showStatusError()
  {
    try
    {
      SwingUtilities.invokeAndWait(new BurnStatusErrorDialog(this));
    }
    catch (Exception x) { }
  }

  // Show error in EDT:
  private void showJobError()
  {
    try
    {
      SwingUtilities.invokeAndWait(new BurnJobErrorDialog(this));
    }
    catch (Exception x) { }
  }
  private void showJobAborted()
  {
    try
    {
      SwingUtilities.invokeAndWait(new BurnJobAbortedDialog(this));
    }
    catch (Exception x) { }
  }
  // Show result in EDT:
  private void showJobComplete()
  {
    try
    {
      SwingUtilities.invokeAndWait(new ServerBurnSuccessNotifier(this));
    }
    catch (Exception x) { }
  }

  private void finishStudySelection()
  {
    try
    {
      // A one-element array lets the prompt runnable hand its answer back from the event thread;
      // it starts at 0, so an answer that is never written clears the compilation.
      final int[] result = new int[1];
      SwingUtilities.invokeAndWait(new ClearCompilationPrompt(this, result));

      // Answer 0 clears the compilation; any other answer leaves it as is.
      if (result[0] == 0)
      {
        studies.clearItems();
      }
    }
    catch (Exception x)
    { }
  }
}
