package imageviewer.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LicenseInfo
{
	/**
	 * Defaults are empty strings and zero, which also remain when a loaded document lacks a value.
	 */
	private String generatingApp = "";
    private String generatingAppVer = "";
    private String serialNumber = "";
    private int licOptions = 0;

	public String getGeneratingApp() { return generatingApp; }

	public String getGeneratingAppVer()
    {
		return generatingAppVer;
	}

	public String getSerialNumber()
    {
		return serialNumber;
	}

	public int getLicOptions()
    {
		return licOptions;
	}

	public void setGeneratingApp(String generatingApp)
    {
        this.generatingApp = generatingApp;
    }

	public void setGeneratingAppVer(String generatingAppVer) {
		this.generatingAppVer = generatingAppVer;
	}

	public void setSerialNumber(String serialNumber)
    {
		this.serialNumber = serialNumber;
	}

	public void setLicOptions(int licOptions)
    {
		this.licOptions = licOptions;
	}


    /**
     * The document is left unread unless it has exactly one License element. getElementsByTagName
     * searches the whole tree, so a second License anywhere, even nested, makes the count 2 and
     * nothing is read.
     */
    public void loadFromDocument(Document document)
    {
        NodeList data = document.getElementsByTagName("License");

        if (data.getLength() != 1)
            return;

        Node item = data.item(0);

        if (item != null)
            readNode(item);
    }

    /**
     * Public, so callers can also read from a node that sits inside a larger document.
     */
    public void readNode(Node data)
    {
        this.generatingApp = XmlUtil.readString(data, "GeneratingApp", this.generatingApp);
        this.generatingAppVer = XmlUtil.readString(data, "GeneratingAppVer", this.generatingAppVer);
        this.serialNumber = XmlUtil.readString(data, "GeneratingAppSerialNum", this.serialNumber);
			this.licOptions = XmlUtil.readInt(data, "LicOptions", this.licOptions);
    }

    public Document toDocument()
    {
        Document doc = XmlUtil.newDocument();

        // The FormatVersion attribute is written here but readNode never reads it.
        Element root = doc.createElement("License");
            root.setAttribute("FormatVersion", "1.0");
        doc.appendChild(root);

        XmlUtil.appendElement(doc, root, "GeneratingApp", this.generatingApp);
        XmlUtil.appendElement(doc, root, "GeneratingAppVer", this.generatingAppVer);
        XmlUtil.appendElement(doc, root, "GeneratingAppSerialNum", this.serialNumber);
        // The int is written as decimal text, for example 5 becomes "5", which is the form readInt
        // reads back under the same tag.
        XmlUtil.appendElement(doc, root, "LicOptions", "" + this.licOptions);

        return doc;
    }

    /**
     * A missing file returns quietly and leaves the fields unchanged. Malformed XML surfaces as
     * SAXException.
     */
    public synchronized void load(File path) throws IOException, SAXException {
        if (!path.exists())
            return;

        InputStream stream = null;

        try
        {
            stream = new FileInputStream(path);
            DocumentBuilder docBuilder = XmlUtil.getDocumentBuilder();
            Document doc = docBuilder.parse (stream);

            loadFromDocument(doc);
        }
        finally
        {
            // Closing in finally releases the file handle even when parsing throws.
            if (stream != null)
                stream.close();
        }
    }

    /**
     * Replaces any existing file at path with the current field values.
     */
    public synchronized void save(File path) throws IOException, TransformerException
    {
        Document doc = toDocument();

        FileOutputStream stream = null;

        try
        {
            stream = new FileOutputStream(path);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // Both keys set a two-space indent, each in a different XSLT processor's extension
            // namespace, alongside the standard INDENT flag.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(stream));
       }
        finally
        {
            if (stream != null)
                stream.close();
        }
    }
}
