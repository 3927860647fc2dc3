/*
 * Holds a structured-report template, a name plus flag, code and text fields, and converts it to
 * and from an SRTemplate XML document. buildDocument and toXmlString serialize the fields.
 * parseDocument, loadFromBytes and load fill them back in, with load fetching the bytes from the
 * template's url. store and delete post requests carrying the session's authentication token and
 * client session id to the image cache path from ServerSettings, then read a status from the XML
 * reply. Errors caught in toXmlString, store, delete, loadFromBytes and load are printed and
 * turned into an empty string or false.
 */
package imageviewer.hanging;

import imageviewer.ImageViewer;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.util.XmlUtil;
import elrono.net.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SrTemplate
{
  protected ImageViewer  viewer                       = null;
  protected String       url                          = "";
  /**
   * Set only through setParsed, or by load, which stores whether the last fetch and parse
   * succeeded.
   */
  protected boolean      parsed                       = false;
  protected String       templateName                 = "";
  protected String       specCharset                  = "";
  protected String       documentTitleCode            = "";
  protected String       findingsText                 = "";
  protected String       subjectCode                  = "";
  protected String       completionFlag               = "";
  protected String       verificationFlag             = "";
  protected String       verifyingObserverName        = "";
  protected String       verifyingObserverOrganization= "";

  /**
   * Only the viewer and the name are set here; every other field keeps its empty default until it
   * is parsed or set.
   */
  public SrTemplate( ImageViewer app, String templateName )
  {
    viewer = app;
    this.templateName = templateName;
  }

  @Override
  public String toString()
  {
    return getTemplateName();
  }

  public int compareByName( SrTemplate t )
  {
    return this.getTemplateName().compareTo( t.getTemplateName() );
  }

  public Document buildDocument()
  {
    Document doc = XmlUtil.newDocument();
    Element root;

    root = doc.createElement( "SRTemplate" );
    root.setAttribute( "FormatVersion", "1.0" );
    doc.appendChild( root );

    XmlUtil.appendElement( doc, root, "SRTemplateName", templateName );

    appendTemplateData( doc, root );

    return doc;
  }

  private Element appendTemplateData( Document doc, Element root )
  {
    Element e;

    e = XmlUtil.appendElement( doc, root, "SRTemplateData", (String)null );
    XmlUtil.appendElement( doc, e, "SpecCharset", specCharset );
    XmlUtil.appendElement( doc, e, "DocumentTitleCodeValue", documentTitleCode );
    XmlUtil.appendElement( doc, e, "FindingsText", findingsText );
    XmlUtil.appendElement( doc, e, "SubjectCodeValue", subjectCode );
    XmlUtil.appendElement( doc, e, "CompletionFlag", completionFlag );
    XmlUtil.appendElement( doc, e, "VerificationFlag", verificationFlag );
    XmlUtil.appendElement( doc, e, "VerifyingObserverName", verifyingObserverName );
    XmlUtil.appendElement( doc, e, "VerifyingObserverOrganization", verifyingObserverOrganization );

    return e;
  }

  public boolean parseDocument( Document doc )
  {
    NodeList nl;
    Node root, child;

    nl = doc.getElementsByTagName( "SRTemplate" );
    if ( nl.getLength() != 1 )
    {
      return false;
    }
    root = nl.item(0);

    templateName = XmlUtil.readString( root, "SRTemplateName", "" );

    child = XmlUtil.findChild( root, "SRTemplateData" );
    if ( child != null )
    {
      readTemplateData( (Element) child );
    }

    return true;
  }

  private void readTemplateData( Element e )
  {
    if ( e != null )
    {
      specCharset = XmlUtil.readString( e, "SpecCharset", "" );
      documentTitleCode = XmlUtil.readString( e, "DocumentTitleCodeValue", "18748-4" );
      findingsText = XmlUtil.readString( e, "FindingsText", "" ); 
      subjectCode = XmlUtil.readString( e, "SubjectCodeValue", "121025" );
      completionFlag = XmlUtil.readString( e, "CompletionFlag", "PARTIAL" );
      verificationFlag = XmlUtil.readString( e, "VerificationFlag", "UNVERIFIED" );
      verifyingObserverName = XmlUtil.readString( e, "VerifyingObserverName", "" );
      verifyingObserverOrganization = XmlUtil.readString( e, "VerifyingObserverOrganization", "" );
    }
  }

  public String getUrl()
  {
    return url;
  }

  public boolean getParsed()
  {
    return parsed;
  }

  public String getTemplateName()
  {
    return templateName;
  }

  public String getDocumentTitleCode()
  {
    return documentTitleCode;
  }

  public String getFindingsText()
  {
    return findingsText;
  }

  public String getSubjectCode()
  {
    return subjectCode;
  }

  public String getCompletionFlag()
  {
    return completionFlag;
  }

  public String getVerificationFlag()
  {
    return verificationFlag;
  }

  public String getVerifyingObserverName()
  {
    return verifyingObserverName;
  }

  public String getVerifyingObserverOrganization()
  {
    return verifyingObserverOrganization;
  }
 
  public void setUrl( String url )
  {
    this.url = url;
  }

  public void setParsed( boolean parsed )
  {
    this.parsed = parsed;
  }

  public void setDocumentTitleCode( String titleCode )
  {
    documentTitleCode = titleCode;
  }

  public void setFindingsText( String findingsText )
  {
    this.findingsText = findingsText;
  }

  public void setSubjectCode( String subjectCode )
  {
    this.subjectCode = subjectCode;
  }

  public void setCompletionFlag( String completionFlag )
  {
    this.completionFlag = completionFlag;
  }

  public void setVerificationFlag( String verificationFlag )
  {
    this.verificationFlag = verificationFlag;
  }

  public void setVerifyingObserverName( String verifyingObserverName )
  {
    this.verifyingObserverName = verifyingObserverName;
  }

  public void setVerifyingObserverOrganization( String verifyingObserverOrganization )
  {
    this.verifyingObserverOrganization = verifyingObserverOrganization;
  }


  public String toXmlString()
  {
    try
    {
      Document doc = buildDocument();
      ByteArrayOutputStream out;
      Transformer transformer;

      out = new ByteArrayOutputStream();

      transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
      transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
      transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "2" );

      transformer.setOutputProperty( "{http://xml.apache.org/xalan}indent-amount", "2" );

      transformer.transform( new DOMSource( doc ), new StreamResult( out ) );
      out.close();

      return out.toString( "UTF-8" );
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      return "";
    }
  }

  public boolean store()
  {
    String data;
    Properties post;

    data = toXmlString();
    if ( data.length() == 0 ) return false;

    post = new Properties();
    post.setProperty( "AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken() );
    post.setProperty( "CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId() );
    post.setProperty( "SRTemplateName", getTemplateName() );
    post.setProperty( "Operation", "Store" );
    post.setProperty( "SRTemplate", data );

    try
    {
      byte[] response;
      DocumentBuilder p;
      Document doc;
      ByteArrayInputStream in;
      NodeList nl;
      Node root;

      response = Strings.post( ServerSettings.getInstance().imageCachePath, post );

      p = XmlUtil.getDocumentBuilder();
      in = new ByteArrayInputStream( response );
      doc = p.parse(in);
      nl = doc.getElementsByTagName( "StoreSRTemplateResponse" );
      if ( nl.getLength() != 1 ) return false;
      root = nl.item(0);

      if ( !XmlUtil.readString( root, "StoreStatus", "Failure" ).equalsIgnoreCase("Success") )
      {
        return false;
      }

      return true;
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      return false;
    }
  }

  public boolean delete()
  {
    String data;
    Properties post;

    data = toXmlString();
    if ( data.length() == 0 ) return false;

    post = new Properties();
    post.setProperty( "AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken() );
    post.setProperty( "CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId() );
    post.setProperty( "SRTemplateName", getTemplateName() );
    post.setProperty( "Operation", "Delete" );

    try
    {
      byte[] response;
      DocumentBuilder p;
      Document doc;
      ByteArrayInputStream in;
      NodeList nl;
      Node root;

      response = Strings.post( ServerSettings.getInstance().imageCachePath, post );

      p = XmlUtil.getDocumentBuilder();
      in = new ByteArrayInputStream( response );
      doc = p.parse(in);
      nl = doc.getElementsByTagName( "StoreSRTemplateResponse" );
      if ( nl.getLength() != 1 ) return false;
      root = nl.item(0);

      if ( !XmlUtil.readString( root, "StoreStatus", "Failure" ).equalsIgnoreCase("Success") )
      {
        return false;
      }

      return true;
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      return false;
    }
  }

  public boolean loadFromBytes( byte[] data )
  {
    DocumentBuilder p;
    Document doc;
    ByteArrayInputStream in;
    boolean result;

    try
    {
      p = XmlUtil.getDocumentBuilder();
      in = new ByteArrayInputStream( data );
      doc = p.parse(in);
      result = parseDocument( doc );
      in.close();

      return result;
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      return false;
    }
  }

  public boolean load()
  {
    byte[]     response;
    Properties post;

    parsed = false;

    post = new Properties();
    post.setProperty( "AuthenticationToken", ViewerSession.getInstance().getSessionInfo().getAuthenticationToken() );
    post.setProperty( "CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId() );
    
    try
    {
      response = Strings.post( url, post );
      parsed = loadFromBytes( response );
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      parsed = false;
    }

    return parsed;
  }
}
