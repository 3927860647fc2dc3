/*
 * Holds the viewer's per-user client preferences in a lazily created singleton and moves them to
 * and from an XML file in a hidden folder under the user's home directory. Loading goes from
 * loadFromFile to loadFromDocument to loadFromNode, which hands each named child section (sender
 * account, local storage, hanging protocols, load, export, display, find worklist, reporting) to a
 * matching load method. buildDocument writes the same sections in the same order through the save
 * methods. Display and find-worklist saving first pull current layouts and table preferences from
 * the live ImageViewer, so saving also refreshes those fields. CD-burning settings come from a
 * separate properties file read in the constructor, and buildDocument does not write them.
 */
package imageviewer.settings;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.dialogs.CreateEditSRDialog;
import imageviewer.hanging.CacheSettings;
import imageviewer.hanging.HangingProtocolTableModel;
import imageviewer.hanging.PanelLayout;
import imageviewer.hanging.PatientsStudiesPanelData;
import imageviewer.jobs.PatientsStudiesPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.utility.GUIUtil;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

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

public class ClientSettings
{
	//
	// key material
	//
	public static final byte keyMaterialOne[] = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	public static final byte keyMaterialTwo[] = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	//
	private static ClientSettings instance = null;
	
	//
	// fields
	//
	private CloudAccountInfo		senderUserAccount = new CloudAccountInfo();
	/**
	 * Always non-null, since it is initialised here and has no setter. Its own loadFrom and saveTo
	 * handle the LocalStoragePrefs section.
	 */
	private CacheSettings			localStoragePrefs = new CacheSettings();
	/**
	 * Assigned in the constructor, and read and written only when license flag 16 is set.
	 */
	private HangingProtocolTableModel	hangingProtocols = null;
	//
	private String		defaultLocalLoadPath = "";
	/**
	 * Load and export paths default to empty. A load keeps the current value when the matching XML
	 * element is missing.
	 */
	private String		dcmExportPathname = "";
	private String		jpgExportPathname = "";
	private String		j2kExportPathname = "";
	private String		pngExportPathname = "";
	private String		aviExportPathname = "";
	private String		localBurningDeviceId = "";
	
	/**
	 * Filled only from the burn properties file. It stays 0.0 when the file or key is absent, and
	 * it is reset to 0.0 when reading fails.
	 */
	private double		clientBurnCompVersion = 0.0d;
	private String		cdViewerFolderPath = "";

	/**
	 * Burn tool paths come from the properties file, not from the user XML, and buildDocument does
	 * not save them.
	 */
	private String		getBurnersAppPathname = "";
	private String		burnFolderAppPathname = "";
	/**
	 * Sized to the number of consecutive burnFolderAppArgN keys found, and empty when none exist
	 * or loading fails.
	 */
	private String[]	burnFolderAppArgs = new String[0];

	// flag determining whether display screen panel settings should be ignored
	private boolean suppressPanelBinding = false;
	// display layouts of all viewer screen panels
	private ArrayList viewerScreenPanels = new ArrayList();
	// desktop device indexes of various windows
	private int[] mainWinDevIndexes = new int[] { 0 };
	/**
	 * -1 is the unset default. Negative values skip screen remapping on load and pass unchanged
	 * through getFindWinDevIndex.
	 */
	private int findWinDevIndex = -1;
	private int repWinsDevIndex = -1;
	private int guiFontSize = 1;
	private int guiIconsSize = 1;
	private int thumbnailsSize = 100;
	private boolean tooltipsEnabled = true;
	// fields used for manipulation with patients' studies
	private Dimension patientsStudiesDlgSize = null;
	/**
	 * Opaque strings obtained from the find frame on save and stored verbatim in the XML.
	 */
	private String patientsStudiesFindTablePrefsDescr = "";
	private String patientsStudiesWLTablePrefsDescr = "";
	/**
	 * Null until it is loaded from XML or refreshed from the find frame by
	 * saveFindWorklistSettings.
	 */
	private PatientsStudiesPanelData patientsStudiesPanelData = null;
	// dimension of Create/Edit SR window
	private Dimension createEditSRDlgSize = null;

	//--------------------------------------------------------------------------
	/**
	 *	ClientSettings
	 */
	//--------------------------------------------------------------------------
	public ClientSettings()
	{
		// The user XML file is not read here, so settings keep their field defaults until
		// loadUserFile or another load method runs.
		hangingProtocols = new HangingProtocolTableModel();
		// Reads the burn properties file each time an object is built. Through getInstance this
		// happens once per process.
		loadClientBurnProperties();
	}

	//--------------------------------------------------------------------------
	/**
	 *	getInstance
	 */
	//--------------------------------------------------------------------------
	public synchronized static ClientSettings getInstance()
	{
		// The lazy check runs inside a synchronized static method, so threads calling it at the
		// same moment for the first time still share one instance.
		if (instance == null)
		{
			instance = new ClientSettings();
		}
		return instance;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getSenderUserAccount
	 */
	//--------------------------------------------------------------------------
	public CloudAccountInfo getSenderUserAccount()
	{
		// Returns the stored object itself, which loadSenderUserAccount fills in place.
		return senderUserAccount;
	}

	//--------------------------------------------------------------------------
	/**
	 *	Imports settings from XML document
	 */
	//--------------------------------------------------------------------------
	public void loadFromDocument(Document doc)
	{
			// There should be one Client VIEWER definition!
			NodeList viewerNodes = doc.getElementsByTagName("ClientData");
			// Zero or several ClientData elements make the whole load a no-op, leaving every
			// current setting untouched.
			if (viewerNodes.getLength() != 1)
				return;
			Node viewerNode = viewerNodes.item(0);
			
			if (viewerNode != null)
				loadFromNode(viewerNode);
	}

	//--------------------------------------------------------------------------
	/**
	 *	Imports settings from XML node
	 */
	//--------------------------------------------------------------------------
	public void loadFromNode(Node viewerParentNode)
	{
		//
		// Load Sender's User Account info
		//
		Node espParentNode = XmlUtil.findChild(viewerParentNode, "EspData");
		// loadSenderUserAccount tolerates a null node, so a missing EspData section is skipped
		// rather than failing.
		loadSenderUserAccount(espParentNode);
		
		//
		// load local storage settings
		//
		Node childNode = XmlUtil.findChild(viewerParentNode, "LocalStoragePrefs");
		// Without a LocalStoragePrefs section, the cache settings keep their current values.
		if (childNode != null)
			localStoragePrefs.loadFrom(childNode);
		
		//
		// load hanging protocols
		//
		if (DemoLicense.isFlagSet(16))
		{
			// Hanging protocols are read only under license flag 16. buildDocument writes them
			// under the same check, so the section is handled consistently both ways.
			childNode = XmlUtil.findChild(viewerParentNode, "HangingProtocols");
			if (childNode != null)
				hangingProtocols.loadFromXml(childNode);
		}
		
		//
		// Load Default LOAD path
		//
		childNode = XmlUtil.findChild(viewerParentNode, "LoadSettings");
		// loadLoadSettings and loadExportSettings return at once on a null node, keeping current
		// values.
		loadLoadSettings(childNode);
		
		//
		// Load Default EXPORT path
		//
		childNode = XmlUtil.findChild(viewerParentNode, "ExportSettings");
		loadExportSettings(childNode);

		//
		// Load Display Settings
		//
		childNode = XmlUtil.findChild(viewerParentNode, "DisplaySettings");
		// Unlike the other section loaders, loadDisplaySettings empties the stored panel layouts
		// even when DisplaySettings is absent.
		loadDisplaySettings(childNode);
		
		//
		// Load Find worklist Settings
		//
		childNode = XmlUtil.findChild(viewerParentNode, "FindWorklistSettings");
		loadFindWorklistSettings(childNode);

		//
		// load reporting settings
		//
		childNode = XmlUtil.findChild(viewerParentNode, "ReportingSettings");
		loadReportingSettings(childNode);
	}

		
	//--------------------------------------------------------------------------
	/**
	 *	Exports settings to XML document
	 */
	//--------------------------------------------------------------------------
	public Document buildDocument()
	{
			// Sections are written in the same order that loadFromNode reads them.
			Document doc = XmlUtil.newDocument();

			// create a main parent tag and add it to the document
			Element viewerData = doc.createElement("ClientData");
			// add 'FormatVersion' attribute to this tag
			viewerData.setAttribute("FormatVersion", "1.0");
			doc.appendChild(viewerData);

			Element parentNode;
			//
			// create the EspData tag for the sender account data
			//
			parentNode = XmlUtil.addChild(doc, viewerData, "EspData", (String) null);
			// saveSenderUserAccount always adds the SenderUserAccount element, even when the
			// account is null, so the section layout stays stable.
			saveSenderUserAccount(doc, parentNode);

			//
			// save local storage settings
			//
			parentNode = XmlUtil.addChild(doc, viewerData, "LocalStoragePrefs", (String) null);
			localStoragePrefs.saveTo(doc, parentNode);

			//
			// save hanging protocols, under the same feature flag that loads them
			//
			if (DemoLicense.isFlagSet(16))
			{
				parentNode = XmlUtil.addChild(doc, viewerData, "HangingProtocols", (String) null);
				hangingProtocols.saveToXml(doc, parentNode);
			}

			//
			// create the LoadSettings tag for Default Local Load Path
			//
			parentNode = XmlUtil.addChild(doc, viewerData, "LoadSettings", (String) null);
			saveLoadSettings(doc, parentNode);

			//
			// create the ExportSettings tag for Default Export Path
			//
			parentNode = XmlUtil.addChild(doc, viewerData, "ExportSettings", (String) null);
			saveExportSettings(doc, parentNode);

			//
			// create the DisplaySettings tag for the Display Settings
			//
			parentNode = XmlUtil.addChild(doc, viewerData, "DisplaySettings", (String) null);
			saveDisplaySettings(doc, parentNode);
			
			//
			// create the FindWorklistSettings tag for the find worklist Settings
			//
			parentNode = XmlUtil.addChild(doc, viewerData, "FindWorklistSettings", (String) null);
			saveFindWorklistSettings(doc, parentNode);

			//
			// save reporting settings
			//
			parentNode = XmlUtil.addChild(doc, viewerData, "ReportingSettings", (String) null);
			saveReportingSettings(doc, parentNode);
			
			return doc;
	}

	//--------------------------------------------------------------------------
	/**
	 *	loadFromFile
	 */
	//--------------------------------------------------------------------------
	public synchronized void loadFromFile(File file) throws IOException, SAXException
	{
		// A missing file is not an error: nothing is thrown and settings keep their current
		// values.
		if (file.exists())
		{			
			InputStream is0 = null;
			try
			{

				is0 = new FileInputStream(file);
				DocumentBuilder dBuilder = XmlUtil.getDocumentBuilder();
				// Parse failures reach the caller as SAXException, and the finally block still
				// closes the stream.
				Document doc = dBuilder.parse(is0);
				loadFromDocument(doc);
			}
			finally
			{
				if (is0 != null)
				{
					is0.close();
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	saveToFile
	 */
	//--------------------------------------------------------------------------
	public synchronized void saveToFile(File file) throws IOException, TransformerException
	{
		// The document is built before the output stream is opened, so an exception while building
		// leaves the existing file untouched.
		Document doc = buildDocument();				
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			// The transformer serialises the DOM as indented XML.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			// The indent amount is set under two processor property namespaces so that either
			// transformer implementation the factory returns indents by two spaces.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			
			t.transform(new DOMSource(doc), new StreamResult(fos));
		}
		finally
		{
			if (fos != null)
			{
				fos.close();
			}
		}
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	loadUserFile
	 */
	//--------------------------------------------------------------------------
	public void loadUserFile() throws IOException, SAXException
	{
		// Goes through the synchronized loadFromFile, so on the same instance it cannot overlap
		// with saveUserFile.
		loadFromFile(getUserClientDataFile());
	}

	//--------------------------------------------------------------------------
	/**
	 *	saveUserFile
	 */
	//--------------------------------------------------------------------------
	public void saveUserFile() throws IOException, TransformerException
	{	
		// Each call rebuilds the whole document from current state, including live viewer layouts,
		// and overwrites the file.
		saveToFile(getUserClientDataFile());
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getUserClientDataFile
	 */
	//--------------------------------------------------------------------------
	private File getUserClientDataFile()
	{
			// Setup file with user's stored preferences(defaults)
			String configPath = System.getProperty("user.home") + "/.LocalEye/";
			// The path is built with forward slashes, which java.io.File also accepts on Windows.
			String fileName = configPath + "UserClientData.xml";
			File dataFile = new File(fileName);
			// If needed, create not existing path
			if ( (dataFile.getParentFile() != null) && (!dataFile.getParentFile().exists()) )
			{
				// Both load and save create the folder here as a side effect. The result of mkdirs
				// is ignored, so a failure shows up only when the output stream is opened.
				dataFile.getParentFile().mkdirs();
			}
		
			return dataFile;
	}

	//--------------------------------------------------------------------------
	/**
	 *	loadSenderUserAccount
	 */
	//--------------------------------------------------------------------------
	public void loadSenderUserAccount(Node espParentNode)
	{
			if (espParentNode == null)
				return;
		
			Node childNode = XmlUtil.findChild(espParentNode, "SenderUserAccount");
			// A missing EspData or SenderUserAccount element leaves the current account unchanged.
			// Otherwise the account is created if it is null and then filled from XML.
			if (childNode == null)
				return ;
			if (senderUserAccount == null)
				senderUserAccount = new CloudAccountInfo();
			senderUserAccount.loadFromXml(childNode, true);
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	loadLoadSettings
	 */
	//--------------------------------------------------------------------------
	public void loadLoadSettings(Node childNode)
	{
			if (childNode == null)
				return ;
			
			// The current value is passed as the fallback, so a missing DefaultLocalLoadPath child
			// keeps the existing path instead of clearing it.
			defaultLocalLoadPath = XmlUtil.readString(childNode, "DefaultLocalLoadPath", defaultLocalLoadPath);
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	loadExportSettings
	 */
	//--------------------------------------------------------------------------
	public void loadExportSettings(Node childNode)
	{
			if (childNode == null)
				return ;
			
			// Each read falls back to the current value, so a partial ExportSettings section
			// updates only the elements it contains.
			dcmExportPathname = XmlUtil.readString(childNode, "DcmExportPathname", dcmExportPathname);
			jpgExportPathname = XmlUtil.readString(childNode, "JpgExportPathname", jpgExportPathname);
			j2kExportPathname = XmlUtil.readString(childNode, "J2KExportPathname", j2kExportPathname);
			pngExportPathname = XmlUtil.readString(childNode, "PngExportPathname", pngExportPathname);
			aviExportPathname = XmlUtil.readString(childNode, "AviExportPathname", aviExportPathname);
			
			localBurningDeviceId = XmlUtil.readString(childNode, "LocalBurningDeviceID", localBurningDeviceId);
	}

	//--------------------------------------------------------------------------
	/**
	 *	loadDisplaySettings
	 */
	//--------------------------------------------------------------------------
	public void loadDisplaySettings(Node childNode)
	{
		// Clearing happens before the null check, so a null node still discards all stored
		// layouts. Layouts are rebuilt only from ViewerScreenPanelData children.
		viewerScreenPanels.clear();
		if (childNode == null)
			return ;
					
		Node panelsNode = XmlUtil.findChild(childNode, "ViewerScreenPanelsData");
		if (panelsNode != null)
		{
			NodeList nodes = panelsNode.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				// Other children, such as whitespace text nodes, are skipped. Each match becomes a
				// PanelLayout appended in document order.
				if (node.getNodeName().equals("ViewerScreenPanelData"))
				{
					PanelLayout dispRect = new PanelLayout();
					dispRect.fromXml((Element) node);
					viewerScreenPanels.add(dispRect);
				}
			}
		}
		// Screen assignments are read only under license flag 32, and saveDisplaySettings writes
		// them under the same flag.
		if (DemoLicense.isFlagSet(32))
		{
			// The current array is joined into the fallback string, so a missing element reparses
			// to the same values. A malformed list yields an empty array, which
			// getMainWinDevIndexes later replaces with {0}.
			mainWinDevIndexes = parseIntList(XmlUtil.readString(childNode, "MainWinDevIndexes", joinIntList(mainWinDevIndexes)));
			// ensure backward compatibility
			Node node = XmlUtil.findChild(childNode, "MainWinDevIndexes");
			// Elements written by this class carry SortedByX="true". Values from an element
			// without that mark go through GUIUtil.resolveScreenIndex, while negative entries stay
			// as they are.
			if (node != null && !XmlUtil.readBooleanAttribute(node, "SortedByX", false))
			{
				// ensure new sorting order
				for (int i = 0; i < mainWinDevIndexes.length; i++)
					if (mainWinDevIndexes[i] >= 0)
						mainWinDevIndexes[i] = GUIUtil.resolveScreenIndex(mainWinDevIndexes[i]);
			}
			
			//
			findWinDevIndex = XmlUtil.readInt(childNode, "FindWinDevIndex", findWinDevIndex);
			// If the element is absent, the fallback kept the current value and node1 is null, so
			// an already mapped index is not mapped a second time. Negative indexes skip mapping.
			if (findWinDevIndex >= 0)
			{
				Node node1 = XmlUtil.findChild(childNode, "FindWinDevIndex");
				if (node1 != null)
				{
					if (!XmlUtil.readBooleanAttribute(node1, "SortedByX", false))
						findWinDevIndex = GUIUtil.resolveScreenIndex(findWinDevIndex);
				}
			}
			//
			repWinsDevIndex = XmlUtil.readInt(childNode, "RepWinsDevIndex", repWinsDevIndex);
			// Follows the same rules as FindWinDevIndex: remapped only when non-negative and read
			// from an unmarked element.
			if (repWinsDevIndex >= 0)
			{
				Node node2 = XmlUtil.findChild(childNode, "RepWinsDevIndex");
				if (node2 != null)
				{
					if (!XmlUtil.readBooleanAttribute(node2, "SortedByX", false))
						repWinsDevIndex = GUIUtil.resolveScreenIndex(repWinsDevIndex);
				}
			}
		}
		// These four are read regardless of the license flag, and each falls back to its current
		// value when absent.
		guiFontSize = XmlUtil.readInt(childNode, "GuiFontSize", guiFontSize);
		guiIconsSize = XmlUtil.readInt(childNode, "GuiIconsSize", guiIconsSize);
		thumbnailsSize = XmlUtil.readInt(childNode, "ThumbnailsSize", thumbnailsSize);
		tooltipsEnabled = XmlUtil.readBoolean(childNode, "TooltipsEnabled", tooltipsEnabled);
	}

	//--------------------------------------------------------------------------
	/**
	 *	loadFindWorklistSettings
	 */
	//--------------------------------------------------------------------------
	public void loadFindWorklistSettings(Node childNode)
	{
		if (childNode == null)
			return ;
		
		// Reset first, so a section without PatientsStudiesPanelData leaves the panel data null
		// rather than keeping the previous one.
		patientsStudiesPanelData = null;
		
		// The 0 fallback marks a missing value. The size changes only when both values are
		// positive; for example, 800 by 0 leaves it unchanged. getPatientsStudiesDlgSize creates
		// the preset first and setSize then overwrites it in place.
		int width = XmlUtil.readInt(childNode, "PatientsStudiesDlgWidth", 0);
		int height = XmlUtil.readInt(childNode, "PatientsStudiesDlgHeight", 0);
		if (width > 0	&&	height > 0)
			getPatientsStudiesDlgSize().setSize(width, height);
		
		patientsStudiesFindTablePrefsDescr = XmlUtil.readString(childNode, "PatientsStudiesFindTablePrefsDescr", patientsStudiesFindTablePrefsDescr);
		patientsStudiesWLTablePrefsDescr = XmlUtil.readString(childNode, "PatientsStudiesWLTablePrefsDescr", patientsStudiesWLTablePrefsDescr);
			
		Node node = XmlUtil.findChild(childNode, "PatientsStudiesPanelData");
		if (node != null)
		{
			patientsStudiesPanelData = new PatientsStudiesPanelData();
			patientsStudiesPanelData.loadFrom((Element)node);
		}
	}

	//--------------------------------------------------------------------------
	/**
	 *	loadReportingSettings
	 */
	//--------------------------------------------------------------------------
	public void loadReportingSettings(Node childNode)
	{
		if (childNode == null)
			return ;
			
		// Same rule as the find dialog: both values must be positive, or the lazily created preset
		// size is kept.
		int width = XmlUtil.readInt(childNode, "CreateEditSRDlgWidth", 0);
		int height = XmlUtil.readInt(childNode, "CreateEditSRDlgHeight", 0);
		if (width > 0	&&	height > 0)
			getCreateEditSRDlgSize().setSize(width, height);
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	loadClientBurnProperties
	 */
	//--------------------------------------------------------------------------
	public void loadClientBurnProperties()
	{
		// os.name is lowercased so the substring checks below match regardless of capitalisation.
		String osName = System.getProperty("os.name").toLowerCase();
		String[] possiblePaths =
		{
			"", "", "", ""
		};
		// Four candidates are tried in order: a hidden folder under user.home, a shared hidden
		// folder, user.home itself, then the shared folder directly. The first existing file wins.
		possiblePaths[0] = System.getProperty("user.home") + "/.RemotEye/" + "REClientBurn.properties";
		
		possiblePaths[1] = "";
		// On Windows the shared location comes from the AllUsersProfile environment variable. When
		// the OS name matches none of the three checks, slots 1 and 3 stay empty.
		if (osName.indexOf("win") != -1)
			possiblePaths[1] = System.getenv("AllUsersProfile") + "/.RemotEye/" + "REClientBurn.properties";
		else if (osName.indexOf("mac os") != -1)
			possiblePaths[1] = "/Users/Shared/.RemotEye/REClientBurn.properties";
		else if (osName.indexOf("linux") != -1)
			possiblePaths[1] = "/opt/.RemotEye/REClientBurn.properties";
		//
		possiblePaths[2] = System.getProperty("user.home") + "/" + "REClientBurn.properties";
		
		possiblePaths[3] = "";
		if (osName.indexOf("win") != -1)
			possiblePaths[3] = System.getenv("AllUsersProfile") + "/" + "REClientBurn.properties";
		else if (osName.indexOf("mac os") != -1)
			possiblePaths[3] = "/Users/Shared/REClientBurn.properties";
		else if (osName.indexOf("linux") != -1)
			possiblePaths[3] = "/opt/REClientBurn.properties";

		
		File file = null;
		// file is reset to null after each miss, so after the loop it holds either the first
		// existing candidate or null.
		for (int i = 0; i < possiblePaths.length; i++)
		{
			file = new File(possiblePaths[i]);
			if (file.exists())
				break;
			file = null;
		}
				
		// With no file found, the burn fields keep their initial defaults.
		if (file == null)
			return;
		
		Properties props = new Properties();
		try
		{
			FileInputStream fis0 = new FileInputStream(file);
			props.load(fis0);
			fis0.close();
			
			cdViewerFolderPath = props.getProperty("cdViewerFolderPath", "");
			getBurnersAppPathname = props.getProperty("getBurnersAppPathname", "");
			
			burnFolderAppPathname = props.getProperty("burnFolderAppPathname", "");

			// Counts consecutive burnFolderAppArgN keys from 0 and stops at the first missing or
			// empty one. For example, with Arg0 and Arg1 set, Arg2 empty and Arg3 set, n is 2 and
			// Arg3 is ignored.
			int n = 0;
			boolean again = true;
			while (again)
			{
				String arg = props.getProperty("burnFolderAppArg" + n, null);
				if (arg != null  &&  arg.length() != 0)
					n++;
				else
					again = false;
			}
			// A second pass copies exactly the n counted arguments in index order.
			burnFolderAppArgs = new String[n];
			for (int i = 0; i < n; i++)
			{
				burnFolderAppArgs[i] = props.getProperty("burnFolderAppArg" + i, "");
			}

			// A non-numeric version throws NumberFormatException, which the catch below handles.
			clientBurnCompVersion = Double.parseDouble(props.getProperty("clientBurnCompVersion", "0.0"));
			
		}
		catch (Exception ex)
		{
			// Any failure, including a bad version number read last, resets every burn field and
			// discards values already read from the same file.
			cdViewerFolderPath = "";
			getBurnersAppPathname = "";
			burnFolderAppPathname = "";
			burnFolderAppArgs = new String[] {};
			clientBurnCompVersion = 0.0d;
		}
	}

	//--------------------------------------------------------------------------
	/**
	 *	saveSenderUserAccount
	 */
	//--------------------------------------------------------------------------
	public void saveSenderUserAccount(Document doc, Element parentNode)
	{
		// The element is added even when the account is null, leaving it empty.
		Element node = XmlUtil.addChild(doc, parentNode, "SenderUserAccount", (String) null);
		if (senderUserAccount != null)
			senderUserAccount.saveToXml(doc, node, true);
	}
							
	//--------------------------------------------------------------------------
	/**
	 *	saveLoadSettings
	 */
	//--------------------------------------------------------------------------
	public void saveLoadSettings(Document doc, Element parentNode)
	{
			// The element name must match the one loadLoadSettings reads, or saved values will not
			// load back.
			XmlUtil.addChild(doc, parentNode, "DefaultLocalLoadPath", defaultLocalLoadPath);
	}
							
	//--------------------------------------------------------------------------
	/**
	 *	saveExportSettings
	 */
	//--------------------------------------------------------------------------
	public void saveExportSettings(Document doc, Element parentNode)
	{
			// Element names must match those in loadExportSettings, including the J2K and ID
			// capitalisation. Renaming only one side leaves saved paths unread.
			XmlUtil.addChild(doc, parentNode, "DcmExportPathname", dcmExportPathname);
			XmlUtil.addChild(doc, parentNode, "JpgExportPathname", jpgExportPathname);
			XmlUtil.addChild(doc, parentNode, "J2KExportPathname", j2kExportPathname);
			XmlUtil.addChild(doc, parentNode, "PngExportPathname", pngExportPathname);
			XmlUtil.addChild(doc, parentNode, "AviExportPathname", aviExportPathname);
			XmlUtil.addChild(doc, parentNode, "LocalBurningDeviceID", localBurningDeviceId);
	}

	//--------------------------------------------------------------------------
	/**
	 *	saveDisplaySettings
	 */
	//--------------------------------------------------------------------------
	public void saveDisplaySettings(Document doc, Element parentNode)
	{
		Element panelsNode = XmlUtil.addChild(doc, parentNode, "ViewerScreenPanelsData", (String) null);
		// Walks the live viewers from ImageViewer and saves only the dockable ones.
		for (int i = 0; i < ImageViewer.getInstance().getViewerCount(); i++)
		{
			ScreenPanel viewerPanel = ImageViewer.getInstance().getViewerAt(i);
			if (!viewerPanel.isDockable())
				continue;
			
			// Layouts are keyed by screen id. An existing entry is reused; otherwise a new
			// PanelLayout is registered in viewerScreenPanels so later saves and lookups find it.
			PanelLayout panelData = findViewerPanel(viewerPanel.getScreenId());
			if (panelData == null)
			{
				panelData = new PanelLayout();
				addViewerScreenPanel(panelData);
			}
			// With binding suppressed, the live layout is not copied in, so stored data, or a
			// default PanelLayout for a new entry, is written unchanged.
			if (!suppressPanelBinding)
				viewerPanel.saveLayout(panelData);
			// Entries for closed viewers are pruned only after this loop. Pruning changes the
			// in-memory list, not the XML just written.
			panelData.toXml(doc, panelsNode);
		}
		//
		// remove viewer screen panels which no longer exist
		removeClosedPanels();
		//
		if (DemoLicense.isFlagSet(32))
		{
			// Each index element is marked SortedByX so the next load does not remap it. The main
			// window list is comma-joined; for example, {0,2} is written as 0,2.
			Element node1 = XmlUtil.addChild(doc, parentNode, "MainWinDevIndexes", joinIntList(mainWinDevIndexes));
			node1.setAttribute("SortedByX", "true");
		
			Element node2 = XmlUtil.addChild(doc, parentNode, "FindWinDevIndex", "" + findWinDevIndex);
			node2.setAttribute("SortedByX", "true");
		
			Element node3 = XmlUtil.addChild(doc, parentNode, "RepWinsDevIndex", "" + repWinsDevIndex);
			node3.setAttribute("SortedByX", "true");
		}
		
		// Values are written through string concatenation, for example 100 or true.
		XmlUtil.addChild(doc, parentNode, "GuiFontSize", "" + guiFontSize);
		XmlUtil.addChild(doc, parentNode, "GuiIconsSize", "" + guiIconsSize);
		XmlUtil.addChild(doc, parentNode, "ThumbnailsSize", "" + thumbnailsSize);
		XmlUtil.addChild(doc, parentNode, "TooltipsEnabled", "" + tooltipsEnabled);
	}

	//--------------------------------------------------------------------------
	/**
	 *	saveFindWorklistSettings
	 */
	//--------------------------------------------------------------------------
	public void saveFindWorklistSettings(Document doc, Element parentNode)
	{
		// Saving first overwrites these fields from the live find frame, so afterwards the getters
		// return what was last saved rather than what was loaded.
		patientsStudiesPanelData = ImageViewer.getInstance().getFindFrame().createLayoutData();
		
		patientsStudiesFindTablePrefsDescr = ImageViewer.getInstance().getFindFrame().getResultsTablePreference();
		patientsStudiesWLTablePrefsDescr = ImageViewer.getInstance().getFindFrame().getWorklistTablePreference();

		// The getter creates the font-based preset when no size was loaded, so a width and height
		// are always written.
		XmlUtil.addChild(doc, parentNode, "PatientsStudiesDlgWidth", "" + getPatientsStudiesDlgSize().width);	
		XmlUtil.addChild(doc, parentNode, "PatientsStudiesDlgHeight", "" + getPatientsStudiesDlgSize().height);
		XmlUtil.addChild(doc, parentNode, "PatientsStudiesFindTablePrefsDescr", patientsStudiesFindTablePrefsDescr);	
		XmlUtil.addChild(doc, parentNode, "PatientsStudiesWLTablePrefsDescr", patientsStudiesWLTablePrefsDescr);	

		// Panel data is written into this same FindWorklistSettings element, and the loader looks
		// for it there.
		patientsStudiesPanelData.saveTo(doc, parentNode);
	}

	//--------------------------------------------------------------------------
	/**
	 *	saveReportingSettings
	 */
	//--------------------------------------------------------------------------
	public void saveReportingSettings(Document doc, Element parentNode)
	{
		// As with the find dialog, the lazily created preset is written when no size was loaded.
		XmlUtil.addChild(doc, parentNode, "CreateEditSRDlgWidth", "" + getCreateEditSRDlgSize().width);	
		XmlUtil.addChild(doc, parentNode, "CreateEditSRDlgHeight", "" + getCreateEditSRDlgSize().height);
	}

	
	//--------------------------------------------------------------------------
	/**
	 *	parseIntList
	 */
	//--------------------------------------------------------------------------
	public static int[] parseIntList(String str)
	{
		// Semicolons and commas both separate values, and StringTokenizer skips empty tokens. For
		// example, "1;2,,3" gives {1,2,3}, and an empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(str, ";,");
		int[] list = new int[st.countTokens()];
		int index = 0;
		try
		{
			// Any unparsable token abandons the whole list. Tokens are not trimmed, so "1,a" and
			// "1, 2" both return an empty array rather than a partial one.
			while (st.hasMoreTokens())
				list[index++] = Integer.parseInt(st.nextToken());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return new int[] { };
		}
		return list;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	joinIntList
	 */
	//--------------------------------------------------------------------------
	public static String joinIntList(int[] list)
	{
		// Always joins with commas, which parseIntList accepts. For example, {0,2,1} gives
		// "0,2,1", and an empty array gives an empty string.
		String retVal = "";
		for (int i = 0; i < list.length; i++)
		{
			if (i > 0)
				retVal += ",";
			retVal += list[i];
		}
		return retVal;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	findViewerPanel
	 */
	//--------------------------------------------------------------------------
	public PanelLayout findViewerPanel(int panelId)
	{
      	// Linear search that returns the first layout whose panel id matches, or null. With
      	// duplicate ids, the later entries are never returned.
      	for (int i = 0; i < viewerScreenPanels.size(); i++)
       	{
      		if ( ((PanelLayout)viewerScreenPanels.get(i)).getPanelId() == panelId)
       			return (PanelLayout)viewerScreenPanels.get(i);
      	}

      	return null;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getPatientsStudiesFindTablePrefsDescr
	 */
	//--------------------------------------------------------------------------
	public String getPatientsStudiesFindTablePrefsDescr()
	{
		return patientsStudiesFindTablePrefsDescr;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getPatientsStudiesWLTablePrefsDescr
	 */
	//--------------------------------------------------------------------------
	public String getPatientsStudiesWLTablePrefsDescr()
	{
		return patientsStudiesWLTablePrefsDescr;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getPatientsStudiesPanelData
	 */
	//--------------------------------------------------------------------------
	public PatientsStudiesPanelData getPatientsStudiesPanelData()
	{
		return patientsStudiesPanelData;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getPatientsStudiesDlgSize
	 */
	//--------------------------------------------------------------------------
	public Dimension getPatientsStudiesDlgSize()
	{
		// Created on first use from presets indexed by the current GUI font index. Later font
		// changes do not resize it, and callers get this same mutable object.
		if (patientsStudiesDlgSize == null)
			patientsStudiesDlgSize = new Dimension(PatientsStudiesPanel.WINDOW_WIDTHS[GUIUtil.getFontIndex()], PatientsStudiesPanel.WINDOW_HEIGHTS[GUIUtil.getFontIndex()]);
		return patientsStudiesDlgSize;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getCreateEditSRDlgSize
	 */
	//--------------------------------------------------------------------------
	public Dimension getCreateEditSRDlgSize()
	{
		if (createEditSRDlgSize == null)
		{
			// Lazily built the same way as the find dialog size, using the dialog's own width and
			// height presets.
			createEditSRDlgSize = new Dimension
			(
				CreateEditSRDialog.widthPresets[GUIUtil.getFontIndex()],
				CreateEditSRDialog.heightPresets[GUIUtil.getFontIndex()]
			);
		}
		return createEditSRDlgSize;
	}
	
	
	//--------------------------------------------------------------------------
	/**
	 *	getMainWinDevIndexes
	 */
	//--------------------------------------------------------------------------
	public int[] getMainWinDevIndexes()
	{
		// The stored array is returned only if it is non-empty and every entry lies in [0, screen
		// count); otherwise a fresh {0} is returned. For example, with 2 screens, {1} is returned
		// as is, while {0,2} or {-1} become {0}.
		boolean ok = true;
		if (mainWinDevIndexes != null)
		{
			int screenCount = GUIUtil.getScreenCount();
			for (int i = 0; i < mainWinDevIndexes.length; i++)
			{
				if (mainWinDevIndexes[i] < 0  ||  mainWinDevIndexes[i] >= screenCount)
				{
					ok = false;
					break;
				}
			}
		}
		// In the valid case the field itself is returned, so changes a caller makes to that array
		// change the stored setting.
		return (mainWinDevIndexes == null  ||  mainWinDevIndexes.length == 0  ||  !ok) ? new int[] { 0 } : mainWinDevIndexes;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getFindWinDevIndex
	 */
	//--------------------------------------------------------------------------
	public int getFindWinDevIndex()
	{
		// Indexes at or past the screen count fall back to 0, but negative values pass through.
		// For example, with two screens 3 becomes 0 and -1 stays -1.
		return findWinDevIndex >= GUIUtil.getScreenCount() ? 0 : findWinDevIndex;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getRepWinsDevIndex
	 */
	//--------------------------------------------------------------------------
	public int getRepWinsDevIndex()
	{
		// Applies the same clamping as getFindWinDevIndex.
		return repWinsDevIndex >= GUIUtil.getScreenCount() ? 0 : repWinsDevIndex;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	isMainWinDevSelected
	 */
	//--------------------------------------------------------------------------
	public boolean isMainWinDevSelected(int devIndex)
	{
		// Checks the raw stored array, not the validated result of getMainWinDevIndexes, so an
		// index beyond the current screen count can still report selected.
		for (int i = 0; i < mainWinDevIndexes.length; i++)
			if (mainWinDevIndexes[i] == devIndex)
				return true;
		return false;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	isFindWinDevSelected
	 */
	//--------------------------------------------------------------------------
	public boolean isFindWinDevSelected(int devIndex)
	{
		// Compares the raw stored value, before the clamping that getFindWinDevIndex applies.
		return findWinDevIndex == devIndex;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	isRepWinsDevSelected
	 */
	//--------------------------------------------------------------------------
	public boolean isRepWinsDevSelected(int devIndex)
	{
		return repWinsDevIndex == devIndex;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getGuiFontSize
	 */
	//--------------------------------------------------------------------------
	public int getGuiFontSize()
	{
		return guiFontSize;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getGuiIconsSize
	 */
	//--------------------------------------------------------------------------
	public int getGuiIconsSize()
	{
		return guiIconsSize;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getThumbnailsSize
	 */
	//--------------------------------------------------------------------------
	public int getThumbnailsSize()
	{
		return thumbnailsSize;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	isTooltipsEnabled
	 */
	//--------------------------------------------------------------------------
	public boolean isTooltipsEnabled()
	{
		return tooltipsEnabled;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getClientBurnCompVersion
	 */
	//--------------------------------------------------------------------------
	public double getClientBurnCompVersion()
	{
		return clientBurnCompVersion;
	}

	//--------------------------------------------------------------------------
	/**
	 *	getCdViewerFolderPath
	 */
	//--------------------------------------------------------------------------
	public String getCdViewerFolderPath()
	{
		return cdViewerFolderPath;
	}

	//--------------------------------------------------------------------------
	/**
	 *	getBurnersAppPathname
	 */
	//--------------------------------------------------------------------------
	public String getBurnersAppPathname()
	{
		return getBurnersAppPathname;
	}

	//--------------------------------------------------------------------------
	/**
	 *	getBurnFolderAppPathname
	 */
	//--------------------------------------------------------------------------
	public String getBurnFolderAppPathname()
	{
		return burnFolderAppPathname;
	}

	//--------------------------------------------------------------------------
	/**
	 *	getBurnFolderAppArgs
	 */
	//--------------------------------------------------------------------------
	public String[] getBurnFolderAppArgs()
	{
		// Returns the stored array itself, which is empty when no argument keys were found or
		// loading failed.
		return burnFolderAppArgs;
	}

	//--------------------------------------------------------------------------
	/**
	 *	getLocalStoragePrefs
	 */
	//--------------------------------------------------------------------------
	public CacheSettings getLocalStoragePrefs()
	{
		return localStoragePrefs;
	}

	//--------------------------------------------------------------------------
	/**
	 *	getHangingProtocols
	 */
	//--------------------------------------------------------------------------
	public HangingProtocolTableModel getHangingProtocols()
	{
		return hangingProtocols;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getDefaultLocalLoadPath
	 */
	//--------------------------------------------------------------------------
	public String getDefaultLocalLoadPath()
	{
		return defaultLocalLoadPath;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getDcmExportPathname
	 */
	//--------------------------------------------------------------------------
	public String getDcmExportPathname()
	{
		return dcmExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getJpgExportPathname
	 */
	//--------------------------------------------------------------------------
	public String getJpgExportPathname()
	{
		return jpgExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getJ2KExportPathname
	 */
	//--------------------------------------------------------------------------
	public String getJ2KExportPathname()
	{
		return j2kExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getPngExportPathname
	 */
	//--------------------------------------------------------------------------
	public String getPngExportPathname()
	{
		return pngExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getAviExportPathname
	 */
	//--------------------------------------------------------------------------
	public String getAviExportPathname()
	{
		return aviExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getLocalBurningDeviceId
	 */
	//--------------------------------------------------------------------------
	public String getLocalBurningDeviceId()
	{
		return localBurningDeviceId;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	getViewerScreenPanels
	 */
	//--------------------------------------------------------------------------
	public ArrayList getViewerScreenPanels()
	{
		// Returns the live list, so changes a caller makes alter what findViewerPanel and
		// saveDisplaySettings see.
		return viewerScreenPanels;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	addViewerScreenPanel
	 */
	//--------------------------------------------------------------------------
	public void addViewerScreenPanel(PanelLayout panelData)
	{
		// There is no duplicate check. If a layout with an existing panel id is added,
		// findViewerPanel keeps returning the first one.
		viewerScreenPanels.add(panelData);
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	removeClosedPanels - remove viewer screen panels which no longer exist 
	 */
	//--------------------------------------------------------------------------
	public void removeClosedPanels()
	{
		// i advances only when the entry is kept, because a removal shifts the next entry into
		// slot i. For example, [A, gone, gone, B] removes both middle entries.
		for (int i = 0;  i < viewerScreenPanels.size(); )
		{
			PanelLayout panelLayout = (PanelLayout)viewerScreenPanels.get(i);
			ScreenPanel viewerPanel = ImageViewer.getInstance().findViewerByScreenId(panelLayout.getPanelId());
			if (viewerPanel == null)
				viewerScreenPanels.remove(i);
			else
				i++;
		}
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setSuppressPanelBinding
	 */
	//--------------------------------------------------------------------------
	public void setSuppressPanelBinding(boolean value)
	{
		// When true, saveDisplaySettings writes the stored layouts without copying the live viewer
		// layouts into them.
		suppressPanelBinding = value;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setMainWinDevIndexes
	 */
	//--------------------------------------------------------------------------
	public void setMainWinDevIndexes(int[] mainWinDevIndexes)
	{
		// The array is stored as given. getMainWinDevIndexes screens out invalid values when
		// reading, but isMainWinDevSelected does not.
		this.mainWinDevIndexes = mainWinDevIndexes;
	}

	//--------------------------------------------------------------------------
	/**
	 *	setFindWinDevIndex
	 */
	//--------------------------------------------------------------------------
	public void setFindWinDevIndex(int findWinDevIndex)
	{
		// Values set here are saved marked SortedByX, so the next load does not remap them.
		this.findWinDevIndex = findWinDevIndex;
	}

	//--------------------------------------------------------------------------
	/**
	 *	setRepWinsDevIndex
	 */
	//--------------------------------------------------------------------------
	public void setRepWinsDevIndex(int repWinsDevIndex)
	{
		this.repWinsDevIndex = repWinsDevIndex;
	}

	//--------------------------------------------------------------------------
	/**
	 *	setGuiFontSize
	 */
	//--------------------------------------------------------------------------
	public void setGuiFontSize(int fontSize)
	{
		if (this.guiFontSize != fontSize)
		{
			this.guiFontSize = fontSize;
		}
	}

	//--------------------------------------------------------------------------
	/**
	 *	setGuiIconsSize
	 */
	//--------------------------------------------------------------------------
	public void setGuiIconsSize(int iconsSize)
	{
		if (this.guiIconsSize != iconsSize)
			this.guiIconsSize = iconsSize;
		
	}

	
	//--------------------------------------------------------------------------
	/**
	 *	setThumbnailsSize
	 */
	//--------------------------------------------------------------------------
	public void setThumbnailsSize(int thumbnailsSize)
	{
		this.thumbnailsSize = thumbnailsSize;
	}


	//--------------------------------------------------------------------------
	/**
	 *	setDefaultLocalLoadPath
	 */
	//--------------------------------------------------------------------------
	public void setDefaultLocalLoadPath(String defaultLocalLoadPath)
	{
		this.defaultLocalLoadPath = defaultLocalLoadPath;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setDcmExportPathname
	 */
	//--------------------------------------------------------------------------
	public void setDcmExportPathname(String dcmExportPathname)
	{
		this.dcmExportPathname = dcmExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setJpgExportPathname
	 */
	//--------------------------------------------------------------------------
	public void setJpgExportPathname(String jpgExportPathname)
	{
		this.jpgExportPathname = jpgExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setJ2KExportPathname
	 */
	//--------------------------------------------------------------------------
	public void setJ2KExportPathname(String j2kExportPathname)
	{
		this.j2kExportPathname = j2kExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setPngExportPathname
	 */
	//--------------------------------------------------------------------------
	public void setPngExportPathname(String pngExportPathname)
	{
		this.pngExportPathname = pngExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setAviExportPathname
	 */
	//--------------------------------------------------------------------------
	public void setAviExportPathname(String aviExportPathname)
	{
		this.aviExportPathname = aviExportPathname;
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	setLocalBurningDeviceId
	 */
	//--------------------------------------------------------------------------
	public void setLocalBurningDeviceId(String localBurningDeviceId)
	{
		this.localBurningDeviceId = localBurningDeviceId;
	}
}
