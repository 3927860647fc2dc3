/*
 * Fetches the list of Structured Reporting templates from the server's data source path on a
 * background thread and keeps them for the caller to read afterwards. start launches run on a
 * named thread; run shows a progress dialog, posts the session credentials, parses the XML reply
 * into SrTemplate objects and records success, notifying an optional MessageSink at the start and
 * at the end.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.hanging.SrTemplate;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.XmlUtil;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Retrieves a list of available Structured Reporting templates from HTTP data source.
 */
public class SrTemplateQuerier implements Runnable
{
  private ImageViewer viewer = null;
  
  private ScreenPanel parentFrame = null;
  private Dialog owner = null;

  /**
   * Filled by run through addTemplate; read with getTemplateCount and getTemplate once the thread
   * has finished.
   */
  private Vector templates = new Vector();
  private MessageSink listener = null;
  private boolean showProgress = true;
  /**
   * Stays false until a request is made and its reply parses, and remains false when no data
   * source path is set.
   */
  private boolean success = false;
  
  public SrTemplateQuerier(ImageViewer viewer, ScreenPanel parentFrame, Dialog owner)
  {
    this.viewer = viewer;
    this.parentFrame = parentFrame;
    this.owner = owner;
  }
  
  public boolean isSuccess()
  {
    return success;
  }
  
  /**
   * Returns the started thread so a caller can join it before reading success and the templates.
   */
  public Thread start()
  {
    Thread t = new Thread(this);
    t.setPriority(Thread.NORM_PRIORITY);
    t.setName("SR_TEMPLATES_QUERIER");
    t.start();
    return t;
  }
  
  public int getTemplateCount()
  {
    return templates.size();
  }

  public SrTemplate getTemplate(int index)
  {
    // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getTemplateCount() - 1.
    return (SrTemplate)templates.elementAt(index);
  }

  public void clearTemplates()
  {
    templates.removeAllElements();
  }
  
  public void addTemplate(SrTemplate template)
  {
    templates.addElement(template);
  }
  
  public void setListener(MessageSink listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void run()
  {
    // Both listener calls pass the string that start also uses as the thread name: showError here
    // at the start, and showMessage at the end.
    if (listener != null)
    {
      listener.showError("SR_TEMPLATES_QUERIER");
    }
    
    // Cleared and reset on every run, so a second run does not add to the previous list.
    clearTemplates();
    success = false;
    
    ProgressDialog pd = null;
    // The owner dialog is preferred; parentFrame is used only when owner is null and must then be
    // non-null.
    if (owner != null)
    {
      pd = new ProgressDialog(owner, ServiceLocator.getResources().getString("queryServerProgrFrame.title"), 
        ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"), false, ServiceLocator.getResources().getString("frame.generic.stopCaption"));
    }
    else
    {
      pd = new ProgressDialog( parentFrame.getOwnerFrame(), ServiceLocator.getResources().getString("queryServerProgrFrame.title"), 
        ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"), false, ServiceLocator.getResources().getString("frame.generic.stopCaption"));
    }
    
    if (showProgress)
    {
      pd.progressStarted(this, 999999999, "");
    }
    
    // With an empty data source path no request is sent, success stays false, and the listener is
    // still told the task finished.
    if (ServerSettings.getInstance().dataSourcePath.length() > 0)
    {
      Properties properties = new Properties();
      // Add credentials:
      properties.setProperty("AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
      properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());

      // Send request to server and parse response:
      try
      {
        byte[] xmlResponse = Strings.postRequest(ServerSettings.getInstance().dataSourcePath, properties);
        // An exception from the post or the parse is caught below and leaves success false without
        // showing any dialog.
        success = parseTemplates(xmlResponse);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        success = false;
      }
    }

    if (showProgress)
    {
      pd.progressFinished(this, "");
    }
    
    // Notify listener that task is finished:
    if (listener != null)
    {
      listener.showMessage("SR_TEMPLATES_QUERIER");
    }
  }
  
  /**
   * Parses the server's template list response and adds each template found.
   * @param xmlDoc XML response of the server
   * @return false if the response could not be parsed
   */
  private boolean parseTemplates(byte[] xmlDoc)
  {
    try
    {
      DocumentBuilder builder = XmlUtil.getDocumentBuilder();
      InputStream is = new ByteArrayInputStream(xmlDoc);
      Document xmlDocument = builder.parse(is);

      NodeList nodes = xmlDocument.getElementsByTagName("QuerySRTemplatesResponse");
      // The reply must contain exactly one QuerySRTemplatesResponse element; otherwise nothing is
      // added.
      if (nodes.getLength() != 1)
      {
        return false;
      }
      
      // Retrieve list of SRTemplate nodes:
      nodes = xmlDocument.getElementsByTagName("SRTemplate");
      // SRTemplate elements are collected from the whole document, not only from under the
      // response element; finding none still returns true with an empty list.
      for (int i=0; i<nodes.getLength(); i++)
      {
        Node n = nodes.item(i);
        
        // Check/parse node data:
        String name = XmlUtil.getElementText(n, "Name", "");
        // A missing Name or URL yields an empty string instead of skipping the template.
        String url = XmlUtil.getElementText(n, "URL", "");
        
        // Add template to list:
        SrTemplate t = new SrTemplate(viewer, name);
        t.setUrl(url);
        
        addTemplate(t);
      }
    }
    catch (Exception e)
    {
      // Templates added before an exception stay in the list even though false is returned.
      e.printStackTrace();
      return false;
    }
    
    return true;
  }
}
