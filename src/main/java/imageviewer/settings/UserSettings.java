package imageviewer.settings;

import imageviewer.ImageViewer;
import imageviewer.commands.actions.ScreenActionsManager;
import imageviewer.commands.actions.StudyActionsManager;
import imageviewer.commands.actions.ViewerActionsManager;
import imageviewer.hanging.AnonymizationSettings;
import imageviewer.hanging.ConfigItemBase;
import imageviewer.hanging.DicomPrinter;
import imageviewer.hanging.DicomPrinterTableModel;
import imageviewer.hanging.KeyBindingTableModel;
import imageviewer.hanging.OverlayTextTableModel;
import imageviewer.hanging.StudyFilter;
import imageviewer.hanging.ViewerOptions;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.hanging.WindowLevelPresetList;
import imageviewer.storage.SharingClient;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import elrono.model.SplitSettings;
import elrono.cadmarker.FormSection;
import elrono.cadmarker.HangingProtocolFrame;
import elrono.cadmarker.TextLine;
import elrono.cadmarker.TextOverlayGroup;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages and handles default user settings. This class consists of properties representing the
 * user's choices and preferences.
 *
 * @see ImageViewer
 */
public class UserSettings {

	///////////////////////////////////////////////////////////////////////////
	// load settings

	// url of script to be called to load XML file with user settings
	public static String loadUrl = "";

	// url of script to be called to save XML file with user settings
	public static String saveUrl = "";

	// managed ImageViewer instance
	private ImageViewer imageViewer = null;

	// true once the settings were loaded from the file, the URL or the start arguments
	public boolean settingsLoaded = false;

	public boolean expertDisplayMode = false;

	public boolean inProcessDatasetProcessing = false;

	private boolean showExpertOptions = true;

	public boolean useBestImageDecoder = false;

	public boolean useClientDequantization = true;

	public int bufferKb = 64;

	private boolean showExitFromFullScreenButton = false;

	private boolean autoSyncScrollEnabledByDefaultCtmr = false;

	private boolean frameScrollOverflowToOtherSeries = false;

	private SplitSettings viewSeriesSplitCriteria = new SplitSettings();

	public String cacheMode = "disabled";
	public int cacheIndex = 0;

	public String selectionMode = "allSeries";

	///////////////////////////////////////////////////////////////////////////
	// load settings

	// default URL to load shown in submit form
	public String defaultLoadUrl = "http://";

	// prefix prepended to URL entered by the user
	public String autoPrependUrlPrefix = "";

	// suffix appended to URL entered by the user
	public String autoAppendUrlSuffix = "";

	public boolean enableRemoteFilesetsLoad = false;

	public boolean enableLocalFileLoad = false;

	public boolean enableLoadByUrl = false;

	private boolean reqImgsAsLossyFirst = false;

	private boolean reqImgsAsOrigAfterLossyAuto = false;

	private int combineNewStudyPolicy = 3;

	private int closeStudyPolicy = 3;

	public int threadCount = 4;
	public int decoderThreadCount = 2;
	public int tileCacheSizeMegabytes = 128;

	// startup: scan folder, initial tree and non DICOM folder
	public String scanFolderPath = "";
	public boolean autoDeleteScanFolder = false;
	public boolean autoDeleteInitialTreeFile = false;
	public String nonDicomFolderPath = "";
	public boolean autoExitOnStartup = false;
	// "" (nothing), or what to load once started, e.g. "firstSeries", "allSets", "studyUID_<uid>"
	public String startupSelection = "";
	// 0 = as received, 1 = first series first
	public int loadingOrder = 0;
	// "disabled", "reuseExisting" or "openNew"
	public String singleInstanceBehavior = "disabled";
	public boolean includeNonDcmRepsOnMedia = false;
	public boolean enableClientAuthentication = false;
	public boolean enableLogOnConsole = false;
	public boolean debugLogging = false;
	public boolean fixedConfigDisabled = false;

	// late decoding per transfer syntax
	public boolean lateDecodeNative = true;
	public boolean lateDecodeRle = true;
	public boolean lateDecodeJpeg2000 = true;
	public boolean lateDecodeJpegLs = true;
	public boolean lateDecodeJpegLossy = true;
	public boolean lateDecodeJpegLossless = true;

	// raw files usage per transfer syntax
	public boolean useRawFilesWithNative = false;
	public boolean useRawFilesWithRle = false;
	public boolean useRawFilesWithJpeg2000 = true;
	public boolean useRawFilesWithJpegLs = false;
	public boolean useRawFilesWithJpegLossy = false;
	public boolean useRawFilesWithJpegLossless = false;

	// background decoding per transfer syntax
	public boolean backgroundDecodeNative = false;
	public boolean backgroundDecodeRle = false;
	public boolean backgroundDecodeJpeg2000 = true;
	public boolean backgroundDecodeJpegLs = false;
	public boolean backgroundDecodeJpegLossy = false;
	public boolean backgroundDecodeJpegLossless = false;

	///////////////////////////////////////////////////////////////////////////
	// export settings
	//

	public boolean enableExportDcmToServer = false;
	public boolean enableExportDcmToLocal = true;
	public boolean enableExportJpg = true;
	public boolean enableExportJpgToServer = false;
	public boolean enableExportPng = false;
	public boolean enableExportPngToServer = false;
	public boolean enableExportJ2k = false;
	public boolean enableExportJ2kToServer = false;
	public boolean enableExportAvi = true;
	public boolean enableExportAviToServer = false;
	public boolean enableCopyToClipboard = true;

	public String dcmExportSelection = "SelStudy";
	public boolean dcmSaveOrigFilesEnabled = true;
	public boolean dcmSavePsEnabled = false;
	public boolean dcmSaveKiEnabled = false;
	public boolean dcmStreamCompEnabled = false;
	public boolean dcmAnonymizeOnExpEnabled = false;
	public String dcmExportDestAeTitle = "";

	public String jpgExportSelection = "SelImage";
	public int jpgExportDpi = 300;
	public int jpgExportQuality = 80;

	public String j2kExportSelection = "SelImage";
	public String j2kExportCompType = "Lossless";
	public int j2kExportDpi = 300;
	public int j2kExportCompression = 5;
	public int j2kQuality = 100;

	public String pngExportSelection = "SelImage";
	public int pngExportDpi = 300;
	public int pngExportCompression = 5;
	public int pngQuality = 100;

	public String aviExportSelection = "SelSeries";
	public int aviExportQuality = 80;

	public boolean enableClientBurning = false;
	public boolean enableServerBurning = false;
	public boolean includeCdViewer = true;
	public boolean winViewer = true;
	public boolean linuxViewer = false;
	public boolean macOsxViewer = false;
	public boolean includeDicomDir = true;
	public boolean dcmAnonymizeOnBurnEnabled = false;
	public String serverBurningDeviceId = "";

	private int saveUserSettingsOnExitPolicy = 3;

	public AnonymizationSettings dcmAnonymPreferences = null;

	private boolean sharingAllowed = false;
	private boolean shareThroughDbxEnabled = true;
	private boolean shareThroughDbxOnMediaEnabled = true;

	private boolean shareByLinkEnabled = true;

	///////////////////////////////////////////////////////////////////////////
	// display settings
	//

	public boolean showImageInfo = true;
	public boolean showMetaInfo = true;
	public boolean showPatientInfo = true;
	public boolean showStudyInfo = true;
	public boolean showSeriesInfo = true;
	public boolean showEquipmentInfo = true;
	public boolean showClinicalTrialInfo = true;

	// cine navigation buttons
	public boolean showFrameNavigation = true;
	public boolean showSceneNavigation = true;

	// find (patients/studies) panel: filter pane, search parameters and status columns
	public boolean showFilterPane = true;
	public boolean showCallingAESearchParam = false;
	public boolean showCalledAESearchParam = false;
	public boolean showReadStatus = false;
	public boolean showDictatedStatus = false;
	public boolean showTranscribedStatus = false;
	public boolean showRepPresentStatus = false;
	public boolean showRepCompleteStatus = false;
	public boolean showVerifiedStatus = false;

	public boolean showInNewFrame = false;
	public boolean showWinLevelPresetsSettings = true;
	public boolean showLocalStorageSettings = true;
	public boolean showMultiFramesAsSeparateViewSeries = false;
	public boolean enableTilingOnZoom = false;
	public int maxThumbImagesPerSeries = 10;

	// overlay text parts drawn on the images
	private boolean labelVisible = true;
	private boolean shapeVisible = true;
	private boolean subLabelVisible = true;
	private boolean sizeVisible = true;
	private boolean topVisible = false;
	private boolean bottomVisible = false;
	private boolean sideVisible = false;

	private boolean toolbarsDockable = true;
	private boolean panelsDockable = true;
	private boolean showDestAeOnDicomExport = false;
	/**
	 * Uses the ids of interpolationName: 0 is nearest, 1 is bilinear, 2 is bicubic. The default 1
	 * therefore persists as "bilinear".
	 */
	public int zoomInterpolation = 1;
	public int magnifierPixelSize = 300;
	public float magnifierZoomFactor = 3.0f;
	public String shutterShape = "RECTANGULAR";

	private boolean overlayEnabledOnStartup = true;
	private boolean overlayHqTextEnabled = true;
	private boolean annotationsEnabledOnStartup = true;

	private boolean cadSrMarkersEnabled = true;

	///////////////////////////////////////////////////////////////////////////
	// CAD SR markers settings
	protected boolean cadSrMarkersDrawCenters = true;
	protected boolean cadSrMarkersDrawContours = true;
	protected boolean cadSrMarkersDrawLegend = true;

	private boolean orientMarkersEnabled = true;
	private boolean rulersEnabled = true;
	private boolean stackWidgetEnabled = true;
	public boolean overlayAllowUserSelection = true;

	// custom overlay settings
	private OverlayTextTableModel overlayTexts = null;

	private boolean curRefLineEnabledOnStartup = true;
	private boolean firstLastRefLinesEnabledOnStartup = true;
	private boolean allRefLinesEnabledOnStartup = false;

	public boolean autoWinOnLoad = false;

	public boolean autoAutoWin = false;

	public int zoomOpsApplyTo = 1;

	public boolean autoSetDispModeOnStudyLoad = false;

	// every screen gets its own top-level frame, also when running inside an applet
	public boolean useSeparateFrames = false;

	public boolean showThumbnails = true;

	private boolean syncThumbSelWithImgSel = false;

	public int thumbnailsType = 0;

	public int thumbnailsOpacity = 50;

	private boolean showOnScreenImgsOnThumbs = true;

	private boolean showSelImgOnThumbs = true;

	public boolean showMetaInfoPanel = true;
	public boolean showPatientInfoPanel = true;
	public boolean showStudyInfoPanel = true;
	public boolean showSeriesInfoPanel = true;
	public boolean showEquipInfoPanel = true;
	public boolean showImageInfoPanel = true;
	public boolean showClinicalTrialInfoPanel = false;
	public boolean showSettings = false;

	public boolean showKeyImageThumbs = true;

	// placement of the study panels tabs
	private int studyPanelsTabPlac = 1;

	private boolean autoStartPlayOnSeriesHang = true;

	///////////////////////////////////////////////////////////////////////////
	// tools settings

	public String leftTool = "SelectStack";
	public String rightTool = "WindowLevel";
	public String wheelTool = "SelectStack";
	public boolean enableMagnifierTool = false;
	public boolean enableCineTool = false;
	public boolean enableMeasTools = true;
	public boolean enableCursor3DTools = true;
	public boolean enableSpineLabelTools = true;
	public boolean enableAnnotTools = false;
	public boolean enableMarkKeyImages = false;
	public boolean enableViewKeyImages = true;
	public boolean enableReset = true;

	///////////////////////////////////////////////////////////////////////////
	// contrast settings

	public int contrOpsApplyTo = 1;
	public boolean enablePseudoColoring = false;
	public boolean enableInvert = true;
	public boolean enableWinLevelPresets = true;
	/**
	 * Used as an exponent of ten by getWinLevelSensitivityFactor. 0 gives a factor of 1.0, 10
	 * gives 10.0, -10 gives 0.1, and 3 gives about 1.995.
	 */
	public int winLevelSensitivity = 0;
	private WindowLevelPresetList windowLevelPresets = null;

	///////////////////////////////////////////////////////////////////////////
	// geometry settings

	public boolean enableGeomOps = true;

	public int geomOpsApplyTo = 1;

	///////////////////////////////////////////////////////////////////////////
	// enhancement settings
	//

	public boolean enableEnhancOps = false;

	public int enhanceOpsApplyTo = 1;

	///////////////////////////////////////////////////////////////////////////
	// key image settings
	//

	private String toggleKeyImageAction = "imageToggleKeyImageOnSelImage";

	///////////////////////////////////////////////////////////////////////////
	// reset settings
	//

	private String resetAction = "imageResetSelSeries";

	///////////////////////////////////////////////////////////////////////////
	// measurement settings
	//

	private boolean applyToWholeSeriesEnabledOnStartup = false;
	private boolean createAnnotEnabledOnStartup = true;
	private boolean showOnScreenMeasEnabledOnStartup = true;
	private String measUnitOnStartup = "cm";
	private int measHvDistDefaultMode = 0;
	/**
	 * Defaults to -1. This value is persisted as is and passed back unchanged by its getter.
	 */
	private int measDistAndAnglesNumOfSegm = -1;
	private boolean measDistAndAnglesIntersAnglesOnly = false;

	///////////////////////////////////////////////////////////////////////////
	// annotation settings
	//

	private boolean annotApplyToWholeSeries = false;

	private boolean annotShowLabels = false;
	private boolean annotShowArrows = false;
	private boolean annotShowShapes = false;
	private boolean annotShowFreehand = false;
	private boolean annotShowTextBoxes = false;
	private boolean annotShowMeasurements = false;
	private boolean annotShowAuthor = false;
	private boolean annotShowDate = false;
	private boolean annotShowOnExport = true;

	///////////////////////////////////////////////////////////////////////////
	// find settings
	//

	private ArrayList searchFilters = new ArrayList(); // contains objects of class StudyFilter
	public boolean showFindFrameOnStartup = false;
	public boolean showAccNumSearchParam = true;
	public boolean showRefPhysSearchParam = true;
	public boolean showStudyDescSearchParam = false;
	public boolean showModalitySearchParam = false;
	public boolean showInstitutionSearchParam = false;
	public boolean showBodyPartSearchParam = false;
	public boolean showStationSearchParam = false;
	public boolean showPerfPhysSearchParam = false;
	public boolean showBirthDateSearchParam = false;
	public boolean showSexSearchParam = false;
	public boolean showStudyDateSearchParam = true;
	public boolean autoCloseFindFrame = true;
	public boolean enableFind = true;
	public boolean enableQueryByClick = true;
	public String findTreeViewType = "StudyRoot";
	private ViewerOptions worklistPrefs;

	///////////////////////////////////////////////////////////////////////////
	// reporting settings
	//

	public boolean enableReporting = true;
	public boolean enableDictate = true;
	public boolean enableTranscribe = true;
	public boolean enableMarkAsVerified = false;
	public boolean enableViewReport = true;
	public boolean enableListenToReport = true;

	public String selSrTemplateName = "";

	private String verifyingObsFirstName = "";
	private String verifyingObsFamName = "";
	private String verifyingObsOrg = "";

	private String espLanguage = "awt";

	///////////////////////////////////////////////////////////////////////////
	// printing settings
	//

	public boolean enablePrint = false;
	public boolean enableDicomPrint = false;

	// defaults for booklet print
	protected double bookletMarginTopMm = 5.0;
	/**
	 * With the 5 mm defaults, the 210 × 297 mm sheet leaves a 200 × 287 mm area inside the
	 * margins.
	 */
	protected double bookletMarginBottomMm = 5.0;
	protected double bookletMarginLeftMm = 5.0;
	protected double bookletMarginRightMm = 5.0;
	protected int bookletSheetSizeId = 10;
	protected double bookletSheetWidthMm = 210.0; // A4 width
	protected double bookletSheetHeightMm = 297.0; // A4 height
	protected Color bookletSheetBkgColor = Color.WHITE;
	protected Color bookletEmptyImgBkgColor = Color.WHITE;
	/**
	 * The default grid is 3 rows by 2 columns, which gives 6 images per booklet sheet.
	 */
	protected int bookletImageRows = 3;
	protected int bookletImageCols = 2;
	protected boolean bookletHeaderTextEnabled = false;
	protected Font bookletHeaderTextFont = new Font("Dialog", Font.PLAIN, 12);
	protected Color bookletHeaderTextColor = Color.BLACK;
	protected String bookletHeaderText = "Sample sheet header (please modify)";
	protected boolean bookletHeaderImageEnabled = false;
	protected double bookletHeaderImageHeightMm = 10.0;
	protected String bookletHeaderImagePathname = "";
	protected boolean bookletFooterTextEnabled = false;
	protected Font bookletFooterTextFont = new Font("Dialog", Font.PLAIN, 12);
	protected Color bookletFooterTextColor = Color.BLACK;
	protected String bookletFooterText = "Sample sheet footer (please modify)";
	protected boolean bookletFooterImageEnabled = false;
	protected double bookletFooterImageHeightMm = 10.0;
	protected String bookletFooterImagePathname = "";

	// printer selection
	public String dicomPrintSelPrinter = "";
	public String dicomPrintLevel = "FilmSession";
	public boolean dicomPrintInColor = false;

	// default settings for printing structured report text

	public boolean srHeaderImgEnabled = false;
	public String srHeaderImgPathname = "";
	public int srHeaderImgHeight = 10;
	public boolean srHeaderTextEnabled = false;
	public String srHeaderText = "";
	public String srHeaderFontFamily = "Dialog";
	public int srHeaderFontSize = 12;
	public boolean srHeaderFontBold = false;
	public boolean srHeaderFontItalic = false;
	public Color srHeaderTextColor = Color.BLACK;

	public boolean srFooterImgEnabled = false;
	public String srFooterImgPathname = "";
	public int srFooterImgHeight = 10;
	public boolean srFooterTextEnabled = false;
	public String srFooterText = "";
	public String srFooterFontFamily = "Dialog";
	public int srFooterFontSize = 12;
	public boolean srFooterFontBold = false;
	public boolean srFooterFontItalic = false;
	public Color srFooterTextColor = Color.BLACK;

	// print dialog settings
	public String srPrnDlgPrinterName = "";
	public float srPrnDlgPrintableAreaX = 0.0f;
	public float srPrnDlgPrintableAreaY = 0.0f;
	public float srPrnDlgPrintableAreaWidth = 1000.0f;
	public float srPrnDlgPrintableAreaHeight = 1000.0f;
	public int srPrnDlgPrintableAreaUnit = 1000;
	public int srPrnDlgSheetOrientation = 3;
	public int srPrnDlgCopies = 1;
	public int srPrnDlgPrintQuality = 5;
	public String srPrnDlgJobName = "Ki Pro Print Job";
	public int srPrnDlgChromaticity = 1;
	public int srPrnDlgSides = 0;
	public int srPrnDlgMediaSize = -1; // not set
	public int srPrnDlgMediaTray = -1; // not set

	// DICOM printers list
	public DicomPrinterTableModel dicomPrinters = null;

	public boolean showToolsHint = false;
	public boolean showThumbnailsHint = false;

	///////////////////////////////////////////////////////////////////////////
	// key bindings
	//
	private KeyBindingTableModel viewerKeyBindings = new KeyBindingTableModel();
	private KeyBindingTableModel screenKeyBindings = new KeyBindingTableModel();
	private KeyBindingTableModel studyKeyBindings = new KeyBindingTableModel();

	///////////////////////////////////////////////////////////////////////////
	// upload parameters
	public String uploadUrl = "";
	public boolean uploadEnabled = false;
	public boolean uploadAnonymized = false;
	public String uploadDestination = "";

	///////////////////////////////////////////////////////////////////////////
	// internal fields
	//

	// singleton instance
	private static UserSettings instance = null;

	// list of listeners
	private final ArrayList listeners = new ArrayList();

	/**
	 * Class constructor.
	 *
	 * @param newImageViewer The ImageViewer to which these default settings apply.
	 */
	public UserSettings(ImageViewer newImageViewer)
	{
		// keep passed parameters
		imageViewer = newImageViewer;

		// create overlay table model
		overlayTexts = new OverlayTextTableModel();

		// create printers table model
		dicomPrinters = new DicomPrinterTableModel();

		// create w/l presets list
		windowLevelPresets = new WindowLevelPresetList();

		// create anonymization settings object
		dcmAnonymPreferences = new AnonymizationSettings();

		// Every helper object is created here, so none of them is null after construction. Loading
		// then fills these same objects in place rather than replacing them.
		worklistPrefs = new ViewerOptions();
		worklistPrefs.setWorklistEnabled(false);
		worklistPrefs.setPurgePolicy(0);

		// add default key bindings
		ViewerActionsManager.addDefaultKeyBindings(viewerKeyBindings);
		// Default key bindings are installed before any load. A later load then starts from these
		// defaults.
		ScreenActionsManager.addDefaultKeyBindings(screenKeyBindings);
		// After the bindings are in place, this object becomes the singleton. getInstance returns
		// null until a UserSettings has been constructed, and after a second construction it
		// returns the newer object.
		StudyActionsManager.addDefaultKeyBindings(studyKeyBindings);

		// keep singleton reference
		instance = this;
	}

	/**
	 * Apply default overlays (generic and modality-specific).
	 */
	public void applyDefaultOverlays()
	{
		// add generic overlay
		overlayTexts.addOverlayText(createGenericOverlay());

		// add CT overlay
		overlayTexts.addOverlayText(createCtOverlay());

		// add MG overlay
		overlayTexts.addOverlayText(createMgOverlay());

		// add MR overlay
		overlayTexts.addOverlayText(createMrOverlay());

		// add US overlay
		overlayTexts.addOverlayText(createUsOverlay());
	}

	/**
	 * Get singleton instance.
	 *
	 * @return Singleton instance.
	 */
	public static synchronized UserSettings getInstance()
	{
		// return singleton instance
		return instance;
	}

	/**
	 * Build default user settings XML.
	 *
	 * @return Document object containing XML.
	 */
	private Document buildSettingsXml()
	{
		// create DOM document
		Document userSettingsXml = XmlUtil.newDocument();

		// create root node and add it to document
		Element rootNode = userSettingsXml.createElement("UserSettings");
		// The format version is written but never checked when loading.
		rootNode.setAttribute("FormatVersion", "1.0");
		userSettingsXml.appendChild(rootNode);

		// create load settings node
		Element loadSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "LoadSettings", (String) null);

		// save load settings
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "DefaultLoadURL", defaultLoadUrl);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "AutoPrependURLPrefix", autoPrependUrlPrefix);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "AutoAppendURLSuffix", autoAppendUrlSuffix);
		// Booleans and numbers are stored as their Java string forms, such as "true" or "3.0", and
		// the typed XmlUtil.getValue overloads used in loadFromXml read them back.
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "EnableRemoteFilesetsLoad",
				"" + enableRemoteFilesetsLoad);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "EnableLocalFileLoad", "" + enableLocalFileLoad);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "EnableLoadByURL", "" + enableLoadByUrl);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "ReqImgsAsLossyFirst", "" + reqImgsAsLossyFirst);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "ReqImgsAsOrigAfterLossyAuto",
				"" + reqImgsAsOrigAfterLossyAuto);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "CombineNewStudyPolicy", "" + combineNewStudyPolicy);
		XmlUtil.addChild(userSettingsXml, loadSettingsNode, "CloseStudyPolicy", "" + closeStudyPolicy);

		// create export settings node
		Element exportSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "ExportSettings", (String) null);

		// save export settings
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportDCMToServer",
				"" + enableExportDcmToServer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportDCMToLocal", "" + enableExportDcmToLocal);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportJPG", "" + enableExportJpg);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportJPGToServer", "" + enableExportJpgToServer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportPNG", "" + enableExportPng);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportPNGToServer", "" + enableExportPngToServer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportJ2K", "" + enableExportJ2k);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportJ2KToServer", "" + enableExportJ2kToServer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportAVI", "" + enableExportAvi);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableExportAVIToServer", "" + enableExportAviToServer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableCopyToClipboard", "" + enableCopyToClipboard);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmExportSelection", dcmExportSelection);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmSaveOrigFilesEnabled",
				"" + dcmSaveOrigFilesEnabled);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmSavePSEnabled", "" + dcmSavePsEnabled);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmSaveKIEnabled", "" + dcmSaveKiEnabled);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmStreamCompEnabled", "" + dcmStreamCompEnabled);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmAnonymizeOnExpEnabled",
				"" + dcmAnonymizeOnExpEnabled);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmExportDestAETitle", dcmExportDestAeTitle);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "JpgExportSelection", jpgExportSelection);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "JpgExportDpi", "" + jpgExportDpi);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "JpgExportQuality", "" + jpgExportQuality);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "J2KExportSelection", j2kExportSelection);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "J2KExportCompType", j2kExportCompType);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "J2KExportDpi", "" + j2kExportDpi);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "J2KExportCompression", "" + j2kExportCompression);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "PngExportSelection", pngExportSelection);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "PngExportDpi", "" + pngExportDpi);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "PngExportCompression", "" + pngExportCompression);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "AviExportSelection", aviExportSelection);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "AviExportQuality", "" + aviExportQuality);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableClientBurning", "" + enableClientBurning);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "EnableServerBurning", "" + enableServerBurning);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "IncludeCDViewer", "" + includeCdViewer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "WinViewer", "" + winViewer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "LinuxViewer", "" + linuxViewer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "MacOSXViewer", "" + macOsxViewer);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "DcmAnonymizeOnBurnEnabled",
				"" + dcmAnonymizeOnBurnEnabled);
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "ServerBurningDeviceID", serverBurningDeviceId);
		// This policy is saved and loaded under ExportSettings, not under a section of its own.
		XmlUtil.addChild(userSettingsXml, exportSettingsNode, "SaveUserSettingsOnExitPolicy",
				"" + saveUserSettingsOnExitPolicy);

		// save anonymization preferences
		Element anonymPreferencesNode = XmlUtil.addChild(userSettingsXml, exportSettingsNode,
				"DcmAnonymPreferences", (String) null);
		dcmAnonymPreferences.saveToXml(userSettingsXml, anonymPreferencesNode);

		// create display settings node
		Element displaySettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "DisplaySettings", (String) null);

		// save display settings
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowImageInfo", "" + showImageInfo);
		// Interpolation is stored by name, not by number. An id other than 0, 1 or 2 is written as
		// "bilinear" and comes back as 1.
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ZoomInterpolation",
				interpolationName(zoomInterpolation));
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "MagnifierPixelSize", "" + magnifierPixelSize);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "MagnifierZoomFactor", "" + magnifierZoomFactor);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShutterShape", shutterShape);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "OverlayEnabledOnStartup",
				"" + overlayEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "OverlayAllowUserSelection",
				"" + overlayAllowUserSelection);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "OverlayHQTextEnabled", "" + overlayHqTextEnabled);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "AnnotationsEnabledOnStartup",
				"" + annotationsEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "CADSRMarkersDrawCenters",
				"" + cadSrMarkersDrawCenters);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "CADSRMarkersDrawContours",
				"" + cadSrMarkersDrawContours);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "CADSRMarkersDrawLegend", "" + cadSrMarkersDrawLegend);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "OrientMarkersEnabled", "" + orientMarkersEnabled);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "RulersEnabled", "" + rulersEnabled);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "StackWidgetEnabled", "" + stackWidgetEnabled);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "CurRefLineEnabledOnStartup",
				"" + curRefLineEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "FirstLastRefLinesEnabledOnStartup",
				"" + firstLastRefLinesEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "AllRefLinesEnabledOnStartup",
				"" + allRefLinesEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "AutoAutoWin", "" + autoAutoWin);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ZoomOpsApplyTo", "" + zoomOpsApplyTo);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "AutoSetDispModeOnStudyLoad",
				"" + autoSetDispModeOnStudyLoad);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "StudyPanelsTabPlac", "" + studyPanelsTabPlac);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "AutoStartPlayOnSeriesHang",
				"" + autoStartPlayOnSeriesHang);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "SyncThumbSelWithImgSel",
				"" + syncThumbSelWithImgSel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ThumbnailsType", "" + thumbnailsType);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowOnScreenImgsOnThumbs",
				"" + showOnScreenImgsOnThumbs);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowSelImgOnThumbs", "" + showSelImgOnThumbs);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowMetaInfoPanel", "" + showMetaInfoPanel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowPatientInfoPanel", "" + showPatientInfoPanel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowStudyInfoPanel", "" + showStudyInfoPanel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowSeriesInfoPanel", "" + showSeriesInfoPanel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowEquipInfoPanel", "" + showEquipInfoPanel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowImageInfoPanel", "" + showImageInfoPanel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowClinicalTrialInfoPanel",
				"" + showClinicalTrialInfoPanel);
		XmlUtil.addChild(userSettingsXml, displaySettingsNode, "ShowSettings", "" + showSettings);

		// create overlay labels node
		Element overlayLabelsNode = XmlUtil.addChild(userSettingsXml, displaySettingsNode, "OverlayTexts", (String) null);

		// save overlay lines info to it
		overlayTexts.saveTo(userSettingsXml, overlayLabelsNode);

		// create other behaviors settings node
		Element otherBehaviorsNode = XmlUtil.addChild(userSettingsXml, rootNode, "OtherBehaviors", (String) null);

		// save other behaviors settings
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "AutoSyncScrollEnabledByDefaultCTMR", ""
				+ autoSyncScrollEnabledByDefaultCtmr);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "FrameScrollOverflowToOtherSeries", ""
				+ frameScrollOverflowToOtherSeries);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "DeferredLoading", "" + deferredLoading);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "TimedRepaintEnabled", "" + timedRepaintEnabled);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "StatusTextEnabled", "" + statusTextEnabled);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "SlabSliderEnabled", "" + slabSliderEnabled);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "StatusRefreshEnabled", "" + statusRefreshEnabled);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "RefreshOnSelect", "" + refreshOnSelect);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "SyncSelection", "" + syncSelection);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "SyncStartMarkers", "" + syncStartMarkers);
		XmlUtil.addChild(userSettingsXml, otherBehaviorsNode, "SyncEndMarkers", "" + syncEndMarkers);

		// create view series criteria node
		Element viewSeriesSplitCriteriaNode = XmlUtil.addChild(userSettingsXml, otherBehaviorsNode,
				"ViewSeriesSplitCriteria", (String) null);
		viewSeriesSplitCriteria.writeXml(userSettingsXml, viewSeriesSplitCriteriaNode);

		// update tools settings from current tool assignments
		leftTool = imageViewer.getLayoutManager().getLeftButtonTool().getToolName();
		rightTool = imageViewer.getLayoutManager().getRightButtonTool().getToolName();
		wheelTool = imageViewer.getLayoutManager().getWheelTool().getToolName();

		// create tools settings node
		Element toolsSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "ToolsSettings", (String) null);

		// save tools settings
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "LeftTool", leftTool);
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "RightTool", rightTool);
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "WheelTool", wheelTool);
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "EnableMeasTools", "" + enableMeasTools);
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "EnableAnnotTools", "" + enableAnnotTools);
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "EnableMarkKeyImages", "" + enableMarkKeyImages);
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "EnableViewKeyImages", "" + enableViewKeyImages);
		XmlUtil.addChild(userSettingsXml, toolsSettingsNode, "EnableReset", "" + enableReset);

		// create contrast settings node
		Element contrastSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "ContrastSettings", (String) null);

		// save contrast settings
		XmlUtil.addChild(userSettingsXml, contrastSettingsNode, "ContrOpsApplyTo", "" + contrOpsApplyTo);
		XmlUtil.addChild(userSettingsXml, contrastSettingsNode, "EnablePseudoColoring",
				"" + enablePseudoColoring);
		XmlUtil.addChild(userSettingsXml, contrastSettingsNode, "EnableInvert", "" + enableInvert);
		XmlUtil.addChild(userSettingsXml, contrastSettingsNode, "WinLevelSensitivity", "" + winLevelSensitivity);

		// create window/level presets node
		Element presetsSettingsNode = XmlUtil.addChild(userSettingsXml, contrastSettingsNode,
				"WindowLevelPresets", (String) null);

		// Each preset gets its own WindowLevelPreset element in list order. Loading appends them
		// in the same order.
		for (int i = 0; i < windowLevelPresets.getPresetCount(); i++)
			windowLevelPresets.getPreset(i).toXml(userSettingsXml,
				XmlUtil.addChild(userSettingsXml, presetsSettingsNode, "WindowLevelPreset", (String) null));

		// create geometry settings node
		Element geomSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "GeometrySettings", (String) null);

		// save geometry settings
		XmlUtil.addChild(userSettingsXml, geomSettingsNode, "EnableGeomOps", "" + enableGeomOps);
		XmlUtil.addChild(userSettingsXml, geomSettingsNode, "GeomOpsApplyTo", "" + geomOpsApplyTo);

		// create enhancement settings node
		Element enhanceSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "EnhancementSettings", (String) null);

		// save enhancement settings
		XmlUtil.addChild(userSettingsXml, enhanceSettingsNode, "EnableEnhancOps", "" + enableEnhancOps);
		XmlUtil.addChild(userSettingsXml, enhanceSettingsNode, "EnhanceOpsApplyTo", "" + enhanceOpsApplyTo);

		// create key image settings node
		Element keyImageSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "KeyImageSettings", (String) null);

		// save key image settings
		XmlUtil.addChild(userSettingsXml, keyImageSettingsNode, "ToggleKeyImageAction", ""
				+ toggleKeyImageAction);

		// create measurement settings node
		Element measSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "MeasurementSettings", (String) null);

		// save measurement settings
		XmlUtil.addChild(userSettingsXml, measSettingsNode, "ApplyToWholeSeriesEnabledOnStartup", ""
				+ applyToWholeSeriesEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, measSettingsNode, "CreateAnnotEnabledOnStartup", ""
				+ createAnnotEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, measSettingsNode, "ShowOnScreenMeasEnabledOnStartup", ""
				+ showOnScreenMeasEnabledOnStartup);
		XmlUtil.addChild(userSettingsXml, measSettingsNode, "MeasUnitOnStartup", measUnitOnStartup);
		XmlUtil.addChild(userSettingsXml, measSettingsNode, "MeasHVDistDefaultMode", "" + measHvDistDefaultMode);
		XmlUtil.addChild(userSettingsXml, measSettingsNode, "MeasDistAndAnglesNumOfSegm", "" + measDistAndAnglesNumOfSegm);
		XmlUtil.addChild(userSettingsXml, measSettingsNode, "MeasDistAndAnglesIntersAnglesOnly", ""
				+ measDistAndAnglesIntersAnglesOnly);

		// create annotations settings node
		Element annotSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "AnnotationSettings", (String) null);

		// save annotations settings
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "ApplyToWholeSeriesEnabledOnStartup", ""
				+ annotApplyToWholeSeries);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "PolylineFilled", "" + polylineFilled);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "PolylineClosed", "" + polylineClosed);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "InterpolatedFilled", "" + interpolatedFilled);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "InterpolatedClosed", "" + interpolatedClosed);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "FreeHandFilled", "" + freeHandFilled);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "FreeHandClosed", "" + freeHandClosed);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "RectangleFilled", "" + rectangleFilled);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "EllipseFilled", "" + ellipseFilled);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "TextAnchorShown", "" + textAnchorShown);
		XmlUtil.addChild(userSettingsXml, annotSettingsNode, "TextAutoWindow", "" + textAutoWindow);

		// create FindWorklist settings node
		Element findWorklistNode = XmlUtil.addChild(userSettingsXml, rootNode, "FindWorklistSettings", (String) null);

		// create presets search filters list
		Element filters = XmlUtil.addChild(userSettingsXml, findWorklistNode, "PresetSearchFilters", (String) null);

		// Filters are written in list order, with one Filter element each.
		for (int i = 0; i < searchFilters.size(); i++) {
			Element filterNode = XmlUtil.addChild(userSettingsXml, filters, "Filter", (String) null);
			((StudyFilter) searchFilters.get(i)).writeXml(userSettingsXml, filterNode);
		}

		// save FindWorklist settings
		XmlUtil.addChild(userSettingsXml, findWorklistNode, "ShowFindFrameOnStartup",
				"" + showFindFrameOnStartup);
		XmlUtil.addChild(userSettingsXml, findWorklistNode, "ShowAccNumSearchParam", "" + showAccNumSearchParam);
		XmlUtil.addChild(userSettingsXml, findWorklistNode, "ShowRefPhysSearchParam", "" + showRefPhysSearchParam);
		XmlUtil.addChild(userSettingsXml, findWorklistNode, "AutoCloseFindFrame", "" + autoCloseFindFrame);
		XmlUtil.addChild(userSettingsXml, findWorklistNode, "EnableFind", "" + enableFind);
		XmlUtil.addChild(userSettingsXml, findWorklistNode, "EnableQueryByClick", "" + enableQueryByClick);
		XmlUtil.addChild(userSettingsXml, findWorklistNode, "FindTreeViewType", findTreeViewType);

		// create server worklist settings node
		Element worklistPrefsNode = XmlUtil.addChild(userSettingsXml, findWorklistNode, "WorklistPrefs", (String) null);

		// save worklist settings
		worklistPrefs.toXml(userSettingsXml, worklistPrefsNode);

		// create reporting settings node
		Element reportingSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "ReportingSettings", (String) null);

		// save reporting settings
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "EnableReporting", "" + enableReporting);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "EnableDictate", "" + enableDictate);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "EnableTranscribe", "" + enableTranscribe);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "EnableMarkAsVerified", "" + enableMarkAsVerified);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "EnableViewReport", "" + enableViewReport);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "EnableListenToReport", "" + enableListenToReport);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "SelSRTemplateName", selSrTemplateName);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "VerifyingObsFirstName", verifyingObsFirstName);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "VerifyingObsFamName", verifyingObsFamName);
		XmlUtil.addChild(userSettingsXml, reportingSettingsNode, "VerifyingObsOrg", verifyingObsOrg);

		// create printing settings node
		Element printSettingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "PrintSettings", (String) null);

		// save printing settings
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "EnablePrint", "" + enablePrint);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "EnableDICOMPrint", "" + enableDicomPrint);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefMarginTopMm", "" + bookletMarginTopMm);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefMarginBottomMm", "" + bookletMarginBottomMm);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefMarginLeftMm", "" + bookletMarginLeftMm);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefMarginRightMm", "" + bookletMarginRightMm);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefSheetSizeId", "" + bookletSheetSizeId);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefSheetWidthMm", "" + bookletSheetWidthMm);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefSheetHeightMm", "" + bookletSheetHeightMm);
		// The Color and Font values go through XmlUtil.addChild overloads, so their text form is
		// set there and must match the overloads of getValue used in loadFromXml.
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefSheetBkgColor", bookletSheetBkgColor);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefEmptyImgBkgColor", bookletEmptyImgBkgColor);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefImageRows", "" + bookletImageRows);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefImageCols", "" + bookletImageCols);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefHeaderTextEnabled", ""
				+ bookletHeaderTextEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefHeaderTextFont", bookletHeaderTextFont);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefHeaderTextColor", bookletHeaderTextColor);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefHeaderText", bookletHeaderText);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefHeaderImageEnabled", ""
				+ bookletHeaderImageEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefHeaderImageHeightMm", ""
				+ bookletHeaderImageHeightMm);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefHeaderImagePathname",
				bookletHeaderImagePathname);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefFooterTextEnabled", ""
				+ bookletFooterTextEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefFooterTextFont", bookletFooterTextFont);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefFooterTextColor", bookletFooterTextColor);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefFooterText", bookletFooterText);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefFooterImageEnabled", ""
				+ bookletFooterImageEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefFooterImageHeightMm", ""
				+ bookletFooterImageHeightMm);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "BookletDefFooterImagePathname",
				bookletFooterImagePathname);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "DICOMPrintSelPrinter", dicomPrintSelPrinter);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "DICOMPrintLevel", dicomPrintLevel);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "DICOMPrintInColor", "" + dicomPrintInColor);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRHeaderImgEnabled", "" + srHeaderImgEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRHeaderImgPathname", srHeaderImgPathname);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRHeaderImgHeight", "" + srHeaderImgHeight);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRHeaderTextEnabled", "" + srHeaderTextEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRHeaderText", srHeaderText);

		// create SRHeaderTextFont node
		Element headerFontNode = XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRHeaderTextFont", (String) null);
		XmlUtil.addChild(userSettingsXml, headerFontNode, "Family", srHeaderFontFamily);
		XmlUtil.addChild(userSettingsXml, headerFontNode, "Size", "" + srHeaderFontSize);
		XmlUtil.addChild(userSettingsXml, headerFontNode, "Bold", "" + srHeaderFontBold);
		XmlUtil.addChild(userSettingsXml, headerFontNode, "Italic", "" + srHeaderFontItalic);

		// create SRHeaderTextColor node
		Element headerTextColorNode = XmlUtil.addChild(userSettingsXml, headerFontNode, "Color", (String) null);
		// The header colour is stored as separate Red, Green and Blue children inside the font
		// element. Alpha is not saved.
		XmlUtil.addChild(userSettingsXml, headerTextColorNode, "Red", "" + srHeaderTextColor.getRed());
		XmlUtil.addChild(userSettingsXml, headerTextColorNode, "Green", "" + srHeaderTextColor.getGreen());
		XmlUtil.addChild(userSettingsXml, headerTextColorNode, "Blue", "" + srHeaderTextColor.getBlue());

		// save footer settings continued
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRFooterImgEnabled", "" + srFooterImgEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRFooterImgPathname", srFooterImgPathname);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRFooterImgHeight", "" + srFooterImgHeight);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRFooterTextEnabled", "" + srFooterTextEnabled);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRFooterText", srFooterText);

		// create SRFooterTextFont node
		Element footerFontNode = XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRFooterTextFont", (String) null);
		XmlUtil.addChild(userSettingsXml, footerFontNode, "Family", srFooterFontFamily);
		XmlUtil.addChild(userSettingsXml, footerFontNode, "Size", "" + srFooterFontSize);
		XmlUtil.addChild(userSettingsXml, footerFontNode, "Bold", "" + srFooterFontBold);
		XmlUtil.addChild(userSettingsXml, footerFontNode, "Italic", "" + srFooterFontItalic);

		// create SRFooterTextColor node
		Element footerTextColorNode = XmlUtil.addChild(userSettingsXml, footerFontNode, "Color", (String) null);
		XmlUtil.addChild(userSettingsXml, footerTextColorNode, "Red", "" + srFooterTextColor.getRed());
		XmlUtil.addChild(userSettingsXml, footerTextColorNode, "Green", "" + srFooterTextColor.getGreen());
		XmlUtil.addChild(userSettingsXml, footerTextColorNode, "Blue", "" + srFooterTextColor.getBlue());

		// save print dialog settings
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgPrinterName", srPrnDlgPrinterName);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgPrintableAreaX", ""
				+ srPrnDlgPrintableAreaX);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgPrintableAreaY", ""
				+ srPrnDlgPrintableAreaY);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgPrintableAreaWidth", ""
				+ srPrnDlgPrintableAreaWidth);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgPrintableAreaHeight", ""
				+ srPrnDlgPrintableAreaHeight);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgPrintableAreaUnit", ""
				+ srPrnDlgPrintableAreaUnit);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgSheetOrientation", ""
				+ srPrnDlgSheetOrientation);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgCopies", "" + srPrnDlgCopies);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgPrintQuality", "" + srPrnDlgPrintQuality);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgJobName", srPrnDlgJobName);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgChromaticity", "" + srPrnDlgChromaticity);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgSides", "" + srPrnDlgSides);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgMediaSize", "" + srPrnDlgMediaSize);
		XmlUtil.addChild(userSettingsXml, printSettingsNode, "SRPrnDlgMediaTray", "" + srPrnDlgMediaTray);

		// create DICOM printers list
		Element dicomPrintersNode = XmlUtil.addChild(userSettingsXml, printSettingsNode, "DICOMPrinters", (String) null);

		// save DICOM printers list
		for (int i = 0; i < dicomPrinters.getPrinterCount(); i++)
			dicomPrinters.getPrinter(i).writeXml(userSettingsXml,
				XmlUtil.addChild(userSettingsXml, dicomPrintersNode, "DICOMPrinter", (String) null));

		// create reset settings node
		Element resetNode = XmlUtil.addChild(userSettingsXml, rootNode, "ResetSettings", (String) null);
		XmlUtil.addChild(userSettingsXml, resetNode, "ResetAction", "" + resetAction);

		// create key bindings node
		Element keyBindingsNode = XmlUtil.addChild(userSettingsXml, rootNode, "KeyBindings", (String) null);

		// create viewer, screen and study level key binding nodes
		Element viewerKeyBindingsNode = XmlUtil.addChild(userSettingsXml, keyBindingsNode, "ViewerKeyBindings", (String) null);
		viewerKeyBindings.saveTo(userSettingsXml, viewerKeyBindingsNode);
		Element screenKeyBindingsNode = XmlUtil.addChild(userSettingsXml, keyBindingsNode, "ScreenKeyBindings", (String) null);
		screenKeyBindings.saveTo(userSettingsXml, screenKeyBindingsNode);
		Element studyKeyBindingsNode = XmlUtil.addChild(userSettingsXml, keyBindingsNode, "StudyKeyBindings", (String) null);
		studyKeyBindings.saveTo(userSettingsXml, studyKeyBindingsNode);

		// return document
		return userSettingsXml;
	}

	/**
	 * Load settings from XML object.
	 *
	 * @param userSettingsXml The XML object to be loaded from.
	 *
	 * @return True if loaded successfully, false otherwise.
	 */
	private boolean loadFromXml(Document userSettingsXml)
	{
		// get all user settings nodes
		NodeList userSettingsNodes = userSettingsXml.getElementsByTagName("UserSettings");

		// expect one node exactly
		if (userSettingsNodes.getLength() != 1)
			return false;

		// get the first item
		Node userSettingsNode = userSettingsNodes.item(0);

		// load client settings
		ClientSettings.getInstance().loadFromNode(userSettingsNode);

		// get load settings node (and it exists)
		Node loadSettingsNode = XmlUtil.findChild(userSettingsNode, "LoadSettings");
		// Reading starts only after the caller's checks pass: the whole document, not just the
		// root, must hold exactly one UserSettings element, and client settings are then loaded
		// from that same element. From here on every read passes the current field value as its
		// default. A missing section or element therefore leaves that setting unchanged rather
		// than resetting it.
		if (loadSettingsNode != null) {
			// get load settings
			defaultLoadUrl = XmlUtil.getValue(loadSettingsNode, "DefaultLoadURL", defaultLoadUrl);
			autoPrependUrlPrefix = XmlUtil.getValue(loadSettingsNode, "AutoPrependURLPrefix",
					autoPrependUrlPrefix);
			autoAppendUrlSuffix = XmlUtil.getValue(loadSettingsNode, "AutoAppendURLSuffix",
					autoAppendUrlSuffix);
			enableRemoteFilesetsLoad = XmlUtil.getValue(loadSettingsNode, "EnableRemoteFilesetsLoad",
					enableRemoteFilesetsLoad);
			enableLocalFileLoad = XmlUtil.getValue(loadSettingsNode, "EnableLocalFileLoad", enableLocalFileLoad);
			enableLoadByUrl = XmlUtil.getValue(loadSettingsNode, "EnableLoadByURL", enableLoadByUrl);
			reqImgsAsLossyFirst = XmlUtil.getValue(loadSettingsNode, "ReqImgsAsLossyFirst", reqImgsAsLossyFirst);
			reqImgsAsOrigAfterLossyAuto = XmlUtil.getValue(loadSettingsNode, "ReqImgsAsOrigAfterLossyAuto",
					reqImgsAsOrigAfterLossyAuto);
			combineNewStudyPolicy = XmlUtil.getValue(loadSettingsNode, "CombineNewStudyPolicy",
					combineNewStudyPolicy);
			closeStudyPolicy = XmlUtil.getValue(loadSettingsNode, "CloseStudyPolicy", closeStudyPolicy);
			lateDecodeNative = XmlUtil.getValue(loadSettingsNode, "LateDecodeNative", lateDecodeNative);
			lateDecodeRle = XmlUtil.getValue(loadSettingsNode, "LateDecodeRLE", lateDecodeRle);
			lateDecodeJpeg2000 = XmlUtil.getValue(loadSettingsNode, "LateDecodeJPEG2000", lateDecodeJpeg2000);
			lateDecodeJpegLs = XmlUtil.getValue(loadSettingsNode, "LateDecodeJPEGLS", lateDecodeJpegLs);
			lateDecodeJpegLossy = XmlUtil.getValue(loadSettingsNode, "LateDecodeJPEGLossy", lateDecodeJpegLossy);
			lateDecodeJpegLossless = XmlUtil.getValue(loadSettingsNode, "LateDecodeJPEGLossless",
					lateDecodeJpegLossless);
			useRawFilesWithNative = XmlUtil.getValue(loadSettingsNode, "UseRawFilesWithNative",
					useRawFilesWithNative);
			useRawFilesWithRle = XmlUtil.getValue(loadSettingsNode, "UseRawFilesWithRLE", useRawFilesWithRle);
			useRawFilesWithJpeg2000 = XmlUtil.getValue(loadSettingsNode, "UseRawFilesWithJPEG2000",
					useRawFilesWithJpeg2000);
			useRawFilesWithJpegLs = XmlUtil.getValue(loadSettingsNode, "UseRawFilesWithJPEGLS",
					useRawFilesWithJpegLs);
			useRawFilesWithJpegLossy = XmlUtil.getValue(loadSettingsNode, "UseRawFilesWithJPEGLossy",
					useRawFilesWithJpegLossy);
			useRawFilesWithJpegLossless = XmlUtil.getValue(loadSettingsNode, "UseRawFilesWithJPEGLossless",
					useRawFilesWithJpegLossless);
			backgroundDecodeNative = XmlUtil.getValue(loadSettingsNode, "BackgroundDecodeNative",
					backgroundDecodeNative);
			backgroundDecodeRle = XmlUtil.getValue(loadSettingsNode, "BackgroundDecodeRLE", backgroundDecodeRle);
			backgroundDecodeJpeg2000 = XmlUtil.getValue(loadSettingsNode, "BackgroundDecodeJPEG2000",
					backgroundDecodeJpeg2000);
			backgroundDecodeJpegLs = XmlUtil.getValue(loadSettingsNode, "BackgroundDecodeJPEGLS",
					backgroundDecodeJpegLs);
			backgroundDecodeJpegLossy = XmlUtil.getValue(loadSettingsNode, "BackgroundDecodeJPEGLossy",
					backgroundDecodeJpegLossy);
			backgroundDecodeJpegLossless = XmlUtil.getValue(loadSettingsNode, "BackgroundDecodeJPEGLossless",
					backgroundDecodeJpegLossless);
		}

		// get export settings node (and it exists)
		Node exportSettingsNode = XmlUtil.findChild(userSettingsNode, "ExportSettings");
		if (exportSettingsNode != null) {
			// get export settings
			enableExportDcmToServer = XmlUtil.getValue(exportSettingsNode, "EnableExportDCMToServer",
					enableExportDcmToServer);
			enableExportDcmToLocal = XmlUtil.getValue(exportSettingsNode, "EnableExportDCMToLocal",
					enableExportDcmToLocal);
			enableExportJpg = XmlUtil.getValue(exportSettingsNode, "EnableExportJPG", enableExportJpg);
			enableExportJpgToServer = XmlUtil.getValue(exportSettingsNode, "EnableExportJPGToServer",
					enableExportJpgToServer);
			enableExportPng = XmlUtil.getValue(exportSettingsNode, "EnableExportPNG", enableExportPng);
			enableExportPngToServer = XmlUtil.getValue(exportSettingsNode, "EnableExportPNGToServer",
					enableExportPngToServer);
			enableExportJ2k = XmlUtil.getValue(exportSettingsNode, "EnableExportJ2K", enableExportJ2k);
			enableExportJ2kToServer = XmlUtil.getValue(exportSettingsNode, "EnableExportJ2KToServer",
					enableExportJ2kToServer);
			enableExportAvi = XmlUtil.getValue(exportSettingsNode, "EnableExportAVI", enableExportAvi);
			enableExportAviToServer = XmlUtil.getValue(exportSettingsNode, "EnableExportAVIToServer",
					enableExportAviToServer);
			enableCopyToClipboard = XmlUtil.getValue(exportSettingsNode, "EnableCopyToClipboard",
					enableCopyToClipboard);
			dcmExportSelection = XmlUtil
					.getValue(exportSettingsNode, "DcmExportSelection", dcmExportSelection);
			dcmSaveOrigFilesEnabled = XmlUtil.getValue(exportSettingsNode, "DcmSaveOrigFilesEnabled",
					dcmSaveOrigFilesEnabled);
			dcmSavePsEnabled = XmlUtil.getValue(exportSettingsNode, "DcmSavePSEnabled", dcmSavePsEnabled);
			dcmSaveKiEnabled = XmlUtil.getValue(exportSettingsNode, "DcmSaveKIEnabled", dcmSaveKiEnabled);
			dcmStreamCompEnabled = XmlUtil.getValue(exportSettingsNode, "DcmStreamCompEnabled",
					dcmStreamCompEnabled);
			dcmAnonymizeOnExpEnabled = XmlUtil.getValue(exportSettingsNode, "DcmAnonymizeOnExpEnabled",
					dcmAnonymizeOnExpEnabled);
			dcmExportDestAeTitle = XmlUtil.getValue(exportSettingsNode, "DcmExportDestAETitle",
					dcmExportDestAeTitle);
			jpgExportSelection = XmlUtil.getValue(exportSettingsNode, "JpgExportSelection", jpgExportSelection);
			jpgExportDpi = XmlUtil.getValue(exportSettingsNode, "JpgExportDpi", jpgExportDpi);
			jpgExportQuality = XmlUtil.getValue(exportSettingsNode, "JpgExportQuality", jpgExportQuality);
			j2kExportSelection = XmlUtil.getValue(exportSettingsNode, "J2KExportSelection", j2kExportSelection);
			j2kExportCompType = XmlUtil.getValue(exportSettingsNode, "J2KExportCompType", j2kExportCompType);
			j2kExportDpi = XmlUtil.getValue(exportSettingsNode, "J2KExportDpi", j2kExportDpi);
			j2kExportCompression = XmlUtil.getValue(exportSettingsNode, "J2KExportCompression",
					j2kExportCompression);
			pngExportSelection = XmlUtil.getValue(exportSettingsNode, "PngExportSelection", pngExportSelection);
			pngExportDpi = XmlUtil.getValue(exportSettingsNode, "PngExportDpi", pngExportDpi);
			pngExportCompression = XmlUtil.getValue(exportSettingsNode, "PngExportCompression",
					pngExportCompression);
			aviExportSelection = XmlUtil.getValue(exportSettingsNode, "AviExportSelection", aviExportSelection);
			aviExportQuality = XmlUtil.getValue(exportSettingsNode, "AviExportQuality", aviExportQuality);

			saveUserSettingsOnExitPolicy = XmlUtil.getValue(exportSettingsNode,
					"SaveUserSettingsOnExitPolicy", saveUserSettingsOnExitPolicy);

			// get anonymization preferences node (and it exists)
			Node anonymPreferencesNode = XmlUtil.findChild(exportSettingsNode, "DcmAnonymPreferences");
			if (anonymPreferencesNode != null)
				dcmAnonymPreferences.loadFromXml(anonymPreferencesNode);

			// get sharing related settings
			shareThroughDbxEnabled = XmlUtil.getValue(exportSettingsNode, "ShareThroughDbxEnabled",
					shareThroughDbxEnabled);
			shareThroughDbxOnMediaEnabled = XmlUtil.getValue(exportSettingsNode,
					"ShareThroughDbxOnMediaEnabled", shareThroughDbxOnMediaEnabled);
			// Each URL defaults to the value SharingClient already holds, so a missing tag keeps
			// the current URL. The setters below write into SharingClient's static state, which is
			// shared by everything that uses it, not only by this object.
			String getUserAccountUrl = XmlUtil.getValue(exportSettingsNode, "EspGetUserAccountURL",
					SharingClient.getAccountUrl());
			String createUserAccountUrl = XmlUtil.getValue(exportSettingsNode, "EspCreateUserAccountURL",
					SharingClient.getCreateAccountUrl());
			String updateUserAccountUrl = XmlUtil.getValue(exportSettingsNode, "EspUpdateUserAccountURL",
					SharingClient.getUpdateAccountUrl());
			String createShareOpurl = XmlUtil.getValue(exportSettingsNode, "EspCreateShareOpURL",
					SharingClient.getCreateShareOpUrl());
			String associateCreditUrl = XmlUtil.getValue(exportSettingsNode, "EspAssociateCreditURL",
					SharingClient.getAssociateCreditUrl());
			String espLoginUrl = XmlUtil.getValue(exportSettingsNode, "EspLoginURL", SharingClient.getShareUrl());
			String howItWorksUrl = XmlUtil.getValue(exportSettingsNode, "EspHowItWorksURL",
					SharingClient.getHowItWorksUrl());
			String espPricingUrl = XmlUtil.getValue(exportSettingsNode, "EspPricingURL", SharingClient.getPricingUrl());
			String espPaymentUrl = XmlUtil.getValue(exportSettingsNode, "EspPaymentURL", SharingClient.getPaymentUrl());
			String espForgotPwdUrl = XmlUtil.getValue(exportSettingsNode, "EspForgotEspPwdURL",
					SharingClient.getForgotPasswordUrl());
			SharingClient.setAccountUrl(getUserAccountUrl);
			SharingClient.setCreateAccountUrl(createUserAccountUrl);
			SharingClient.setUpdateAccountUrl(updateUserAccountUrl);
			SharingClient.setCreateShareOpUrl(createShareOpurl);
			SharingClient.setAssociateCreditUrl(associateCreditUrl);
			SharingClient.setShareUrl(espLoginUrl);
			SharingClient.setHowItWorksUrl(howItWorksUrl);
			SharingClient.setPricingUrl(espPricingUrl);
			SharingClient.setPaymentUrl(espPaymentUrl);
			SharingClient.setForgotPasswordUrl(espForgotPwdUrl);
		}

		// get display settings node (and it exists)
		Node displaySettingsNode = XmlUtil.findChild(userSettingsNode, "DisplaySettings");
		if (displaySettingsNode != null) {
			// get display settings
			showImageInfo = XmlUtil.getValue(displaySettingsNode, "ShowImageInfo", showImageInfo);
			// The default is the name of the current id, so a missing element keeps the current
			// interpolation. An unrecognised name becomes 1, for example "Lanczos" gives 1.
			zoomInterpolation = interpolationFromName(XmlUtil.getValue(displaySettingsNode,
					"ZoomInterpolation", interpolationName(zoomInterpolation)));
			magnifierPixelSize = XmlUtil.getValue(displaySettingsNode, "MagnifierPixelSize", magnifierPixelSize);
			magnifierZoomFactor = XmlUtil.getValue(displaySettingsNode, "MagnifierZoomFactor",
					magnifierZoomFactor);
			shutterShape = XmlUtil.getValue(displaySettingsNode, "ShutterShape", shutterShape);
			overlayEnabledOnStartup = XmlUtil.getValue(displaySettingsNode, "OverlayEnabledOnStartup",
					overlayEnabledOnStartup);
			overlayAllowUserSelection = XmlUtil.getValue(displaySettingsNode, "OverlayAllowUserSelection",
					overlayAllowUserSelection);
			overlayHqTextEnabled = XmlUtil.getValue(displaySettingsNode, "OverlayHQTextEnabled",
					overlayHqTextEnabled);
			annotationsEnabledOnStartup = XmlUtil.getValue(displaySettingsNode, "AnnotationsEnabledOnStartup",
					annotationsEnabledOnStartup);
			cadSrMarkersDrawCenters = XmlUtil.getValue(displaySettingsNode, "CADSRMarkersDrawCenters",
					cadSrMarkersDrawCenters);
			cadSrMarkersDrawContours = XmlUtil.getValue(displaySettingsNode, "CADSRMarkersDrawContours",
					cadSrMarkersDrawContours);
			cadSrMarkersDrawLegend = XmlUtil.getValue(displaySettingsNode, "CADSRMarkersDrawLegend",
					cadSrMarkersDrawLegend);
			orientMarkersEnabled = XmlUtil.getValue(displaySettingsNode, "OrientMarkersEnabled",
					orientMarkersEnabled);
			rulersEnabled = XmlUtil.getValue(displaySettingsNode, "RulersEnabled", rulersEnabled);
			stackWidgetEnabled = XmlUtil.getValue(displaySettingsNode, "StackWidgetEnabled",
					stackWidgetEnabled);
			curRefLineEnabledOnStartup = XmlUtil.getValue(displaySettingsNode, "CurRefLineEnabledOnStartup",
					curRefLineEnabledOnStartup);
			firstLastRefLinesEnabledOnStartup = XmlUtil.getValue(displaySettingsNode,
					"FirstLastRefLinesEnabledOnStartup", firstLastRefLinesEnabledOnStartup);
			allRefLinesEnabledOnStartup = XmlUtil.getValue(displaySettingsNode, "AllRefLinesEnabledOnStartup",
					allRefLinesEnabledOnStartup);
			autoAutoWin = XmlUtil.getValue(displaySettingsNode, "AutoAutoWin", autoAutoWin);
			zoomOpsApplyTo = XmlUtil.getValue(displaySettingsNode, "ZoomOpsApplyTo", zoomOpsApplyTo);
			autoSetDispModeOnStudyLoad = XmlUtil.getValue(displaySettingsNode, "AutoSetDispModeOnStudyLoad",
					autoSetDispModeOnStudyLoad);
			studyPanelsTabPlac = XmlUtil.getValue(displaySettingsNode, "StudyPanelsTabPlac", studyPanelsTabPlac);
			autoStartPlayOnSeriesHang = XmlUtil.getValue(displaySettingsNode, "AutoStartPlayOnSeriesHang",
					autoStartPlayOnSeriesHang);
			syncThumbSelWithImgSel = XmlUtil.getValue(displaySettingsNode, "SyncThumbSelWithImgSel",
					syncThumbSelWithImgSel);
			thumbnailsType = XmlUtil.getValue(displaySettingsNode, "ThumbnailsType", thumbnailsType);
			showOnScreenImgsOnThumbs = XmlUtil.getValue(displaySettingsNode, "ShowOnScreenImgsOnThumbs",
					showOnScreenImgsOnThumbs);
			showSelImgOnThumbs = XmlUtil.getValue(displaySettingsNode, "ShowSelImgOnThumbs", showSelImgOnThumbs);
			showMetaInfoPanel = XmlUtil.getValue(displaySettingsNode, "ShowMetaInfoPanel", showMetaInfoPanel);
			showPatientInfoPanel = XmlUtil.getValue(displaySettingsNode, "ShowPatientInfoPanel",
					showPatientInfoPanel);
			showStudyInfoPanel = XmlUtil
					.getValue(displaySettingsNode, "ShowStudyInfoPanel", showStudyInfoPanel);
			showSeriesInfoPanel = XmlUtil.getValue(displaySettingsNode, "ShowSeriesInfoPanel",
					showSeriesInfoPanel);
			showEquipInfoPanel = XmlUtil.getValue(displaySettingsNode, "ShowEquipInfoPanel", showEquipInfoPanel);
			showImageInfoPanel = XmlUtil
					.getValue(displaySettingsNode, "ShowImageInfoPanel", showImageInfoPanel);
			showClinicalTrialInfoPanel = XmlUtil.getValue(displaySettingsNode, "ShowClinicalTrialInfoPanel",
					showClinicalTrialInfoPanel);
			showSettings = XmlUtil.getValue(displaySettingsNode, "ShowSettings", showSettings);
			showExitFromFullScreenButton = XmlUtil.getValue(displaySettingsNode, "ShowExitFromFullScreenButton",
					showExitFromFullScreenButton);

			// get overlay labels node (and it exists)
			Node overlayLabelsNode = XmlUtil.findChild(displaySettingsNode, "OverlayTexts");
			if (overlayLabelsNode != null)
				overlayTexts.loadFrom(overlayLabelsNode);

			// get toolbar buttons node (and it exists)
			Node buttonsNode = XmlUtil.findChild(displaySettingsNode, "CustomToolbarButtons");
			if (buttonsNode != null) {
				// read buttons sub-nodes
				NodeList buttonNodes = buttonsNode.getChildNodes();
				// Only element children named Button are read. Text nodes and other elements
				// between them are skipped.
				for (int i = 0; i < buttonNodes.getLength(); i++) {
					// get node
					Node buttonNode = (Node) buttonNodes.item(i);

					// check node if a button one
					if (buttonNode.getNodeName().equals("Button")) {
						// get node items
						String label = XmlUtil.getValue(buttonNode, "Label", "");
						String tooltip = XmlUtil.getValue(buttonNode, "Tooltip", "");
						String actionUrl = XmlUtil.getValue(buttonNode, "ActionURL", "");
						String iconUrl = XmlUtil.getValue(buttonNode, "IconURL", "");
						// Missing Label, Tooltip, ActionURL or IconURL values become empty
						// strings, and a missing SilentCall becomes false.
						boolean silentCall = XmlUtil.getValue(buttonNode, "SilentCall", false);

						// create button and add it to global space
						ConfigItemBase button = new ConfigItemBase(actionUrl, label, tooltip, iconUrl,
								silentCall);
						// Each Button element adds an item to the ServerSettings singleton.
						// Loading the settings therefore also changes state held outside this
						// object.
						ServerSettings.getInstance().addDisplaySet(button);
					}
				}
			}
		}

		// get other behaviors settings node (and it exists)
		Node otherBehaviorsNode = XmlUtil.findChild(userSettingsNode, "OtherBehaviors");
		if (otherBehaviorsNode != null) {
			// get other behaviors settings
			autoSyncScrollEnabledByDefaultCtmr = XmlUtil.getValue(otherBehaviorsNode,
					"AutoSyncScrollEnabledByDefaultCTMR", autoSyncScrollEnabledByDefaultCtmr);
			frameScrollOverflowToOtherSeries = XmlUtil.getValue(otherBehaviorsNode,
					"FrameScrollOverflowToOtherSeries", frameScrollOverflowToOtherSeries);
			deferredLoading = XmlUtil.getValue(otherBehaviorsNode, "DeferredLoading", deferredLoading);
			timedRepaintEnabled = XmlUtil.getValue(otherBehaviorsNode, "TimedRepaintEnabled", timedRepaintEnabled);
			statusTextEnabled = XmlUtil.getValue(otherBehaviorsNode, "StatusTextEnabled", statusTextEnabled);
			slabSliderEnabled = XmlUtil.getValue(otherBehaviorsNode, "SlabSliderEnabled", slabSliderEnabled);
			statusRefreshEnabled = XmlUtil.getValue(otherBehaviorsNode, "StatusRefreshEnabled", statusRefreshEnabled);
			refreshOnSelect = XmlUtil.getValue(otherBehaviorsNode, "RefreshOnSelect", refreshOnSelect);
			syncSelection = XmlUtil.getValue(otherBehaviorsNode, "SyncSelection", syncSelection);
			syncStartMarkers = XmlUtil.getValue(otherBehaviorsNode, "SyncStartMarkers", syncStartMarkers);
			syncEndMarkers = XmlUtil.getValue(otherBehaviorsNode, "SyncEndMarkers", syncEndMarkers);

			// get view series criteria node
			Node viewSeriesSplitCriteriaNode = XmlUtil.findChild(otherBehaviorsNode,
					"ViewSeriesSplitCriteria");
			if (viewSeriesSplitCriteriaNode != null) {
				// load split criteria from node
				viewSeriesSplitCriteria.readXml(viewSeriesSplitCriteriaNode);
			}
		}

		// get tools settings node (and it exists)
		Node toolsSettingsNode = XmlUtil.findChild(userSettingsNode, "ToolsSettings");
		if (toolsSettingsNode != null) {
			// get tools settings
			leftTool = XmlUtil.getValue(toolsSettingsNode, "LeftTool", leftTool);
			rightTool = XmlUtil.getValue(toolsSettingsNode, "RightTool", rightTool);
			wheelTool = XmlUtil.getValue(toolsSettingsNode, "WheelTool", wheelTool);
			enableMeasTools = XmlUtil.getValue(toolsSettingsNode, "EnableMeasTools", enableMeasTools);
			enableAnnotTools = XmlUtil.getValue(toolsSettingsNode, "EnableAnnotTools", enableAnnotTools);
			enableMarkKeyImages = XmlUtil.getValue(toolsSettingsNode, "EnableMarkKeyImages", enableMarkKeyImages);
			enableViewKeyImages = XmlUtil.getValue(toolsSettingsNode, "EnableViewKeyImages", enableViewKeyImages);
			enableReset = XmlUtil.getValue(toolsSettingsNode, "EnableReset", enableReset);
		}

		// get contrast settings node (and it exists)
		Node contrastSettingsNode = XmlUtil.findChild(userSettingsNode, "ContrastSettings");
		if (contrastSettingsNode != null) {
			// get contrast settings
			contrOpsApplyTo = XmlUtil.getValue(contrastSettingsNode, "ContrOpsApplyTo", contrOpsApplyTo);
			enablePseudoColoring = XmlUtil.getValue(contrastSettingsNode, "EnablePseudoColoring",
					enablePseudoColoring);
			enableInvert = XmlUtil.getValue(contrastSettingsNode, "EnableInvert", enableInvert);
			winLevelSensitivity = XmlUtil.getValue(contrastSettingsNode, "WinLevelSensitivity",
					winLevelSensitivity);

			// get window/level presets settings node (and it exists)
			Node presetsSettingsNode = XmlUtil.findChild(contrastSettingsNode, "WindowLevelPresets");
			// Presets are appended to the existing list, which is not cleared first. An entry is
			// kept only when neither its window width nor its window center equals
			// Integer.MAX_VALUE. Child nodes not named WindowLevelPreset, such as whitespace text
			// nodes, are skipped.
			if (presetsSettingsNode != null) {
				// get all nodes under presets node
				NodeList presetsSettingsSubnodes = presetsSettingsNode.getChildNodes();

				// read preset entries, one by one
				for (int i = 0; i < presetsSettingsSubnodes.getLength(); i++) {
					// get preset node item
					Node presetNode = (Node) presetsSettingsSubnodes.item(i);

					// handle only "WindowLevelPreset" nodes
					if (presetNode.getNodeName().equals("WindowLevelPreset")) {
						// create new object
						WindowLevelPreset newPreset = new WindowLevelPreset();

						// load preset settings
						newPreset.fromXml(presetNode);

						// check validity of the entry
						if (newPreset.getWindowWidth() != Integer.MAX_VALUE
								&& newPreset.getWindowCenter() != Integer.MAX_VALUE)
							windowLevelPresets.addPreset(newPreset, true);
					}
				}
			}
		}

		// get geometry settings node (and it exists)
		Node geomSettingsNode = XmlUtil.findChild(userSettingsNode, "GeometrySettings");
		if (geomSettingsNode != null) {
			// get geometry settings
			enableGeomOps = XmlUtil.getValue(geomSettingsNode, "EnableGeomOps", enableGeomOps);
			geomOpsApplyTo = XmlUtil.getValue(geomSettingsNode, "GeomOpsApplyTo", geomOpsApplyTo);
		}

		// get enhancement settings node (and it exists)
		Node enhanceSettingsNode = XmlUtil.findChild(userSettingsNode, "EnhancementSettings");
		if (enhanceSettingsNode != null) {
			// get enhancement settings
			enableEnhancOps = XmlUtil.getValue(enhanceSettingsNode, "EnableEnhancOps", enableEnhancOps);
			enhanceOpsApplyTo = XmlUtil.getValue(enhanceSettingsNode, "EnhanceOpsApplyTo", enhanceOpsApplyTo);
		}

		// get key image settings node (and it exists)
		Node keyImageSettingsNode = XmlUtil.findChild(userSettingsNode, "KeyImageSettings");
		if (keyImageSettingsNode != null) {
			// get key image settings
			toggleKeyImageAction = XmlUtil.getValue(keyImageSettingsNode, "ToggleKeyImageAction",
					toggleKeyImageAction);
		}

		// get measurement settings node (and it exists)
		Node measSettingsNode = XmlUtil.findChild(userSettingsNode, "MeasurementSettings");
		if (measSettingsNode != null) {
			// get measurement settings
			applyToWholeSeriesEnabledOnStartup = XmlUtil.getValue(measSettingsNode,
					"ApplyToWholeSeriesEnabledOnStartup", applyToWholeSeriesEnabledOnStartup);
			createAnnotEnabledOnStartup = XmlUtil.getValue(measSettingsNode, "CreateAnnotEnabledOnStartup",
					createAnnotEnabledOnStartup);
			showOnScreenMeasEnabledOnStartup = XmlUtil.getValue(measSettingsNode,
					"ShowOnScreenMeasEnabledOnStartup", showOnScreenMeasEnabledOnStartup);
			measUnitOnStartup = XmlUtil.getValue(measSettingsNode, "MeasUnitOnStartup", measUnitOnStartup);
			measHvDistDefaultMode = XmlUtil.getValue(measSettingsNode, "MeasHVDistDefaultMode",
					measHvDistDefaultMode);
			measDistAndAnglesNumOfSegm = XmlUtil.getValue(measSettingsNode, "MeasDistAndAnglesNumOfSegm",
					measDistAndAnglesNumOfSegm);
			measDistAndAnglesIntersAnglesOnly = XmlUtil.getValue(measSettingsNode,
					"MeasDistAndAnglesIntersAnglesOnly", measDistAndAnglesIntersAnglesOnly);
		}

		// get annotation settings node (and it exists)
		Node annotSettingsNode = XmlUtil.findChild(userSettingsNode, "AnnotationSettings");
		if (annotSettingsNode != null) {
			// get annotations settings
			annotApplyToWholeSeries = XmlUtil.getValue(annotSettingsNode,
					"ApplyToWholeSeriesEnabledOnStartup", annotApplyToWholeSeries);
			polylineFilled = XmlUtil.getValue(annotSettingsNode, "PolylineFilled", polylineFilled);
			polylineClosed = XmlUtil.getValue(annotSettingsNode, "PolylineClosed", polylineClosed);
			interpolatedFilled = XmlUtil.getValue(annotSettingsNode, "InterpolatedFilled", interpolatedFilled);
			interpolatedClosed = XmlUtil.getValue(annotSettingsNode, "InterpolatedClosed", interpolatedClosed);
			freeHandFilled = XmlUtil.getValue(annotSettingsNode, "FreeHandFilled", freeHandFilled);
			freeHandClosed = XmlUtil.getValue(annotSettingsNode, "FreeHandClosed", freeHandClosed);
			rectangleFilled = XmlUtil.getValue(annotSettingsNode, "RectangleFilled", rectangleFilled);
			ellipseFilled = XmlUtil.getValue(annotSettingsNode, "EllipseFilled", ellipseFilled);
			textAnchorShown = XmlUtil.getValue(annotSettingsNode, "TextAnchorShown", textAnchorShown);
			textAutoWindow = XmlUtil.getValue(annotSettingsNode, "TextAutoWindow", textAutoWindow);
		}

		// get FindWorklist settings node (and it exists)
		Node findWorklistNode = XmlUtil.findChild(userSettingsNode, "FindWorklistSettings");
		if (findWorklistNode != null) {
			// This list is cleared only when a FindWorklistSettings section is present. Without
			// that section the existing filters are kept.
			searchFilters.clear();

			// read filters list
			Node filtersListNode = XmlUtil.findChild(findWorklistNode, "PresetSearchFilters");
			if (filtersListNode != null) {
				NodeList filters = filtersListNode.getChildNodes();
				for (int i = 0; i < filters.getLength(); i++) {
					Node filterNode = filters.item(i);
					if (filterNode.getNodeName().equals("Filter")) {
						StudyFilter newFilter = new StudyFilter();
						newFilter.readXml(filterNode);
						// addSearchFilter refuses a name already in the list, so when the XML
						// repeats a filter name, only the first occurrence is loaded.
						addSearchFilter(newFilter);
					}
				}
			}

			// get settings
			showFindFrameOnStartup = XmlUtil.getValue(findWorklistNode, "ShowFindFrameOnStartup",
					showFindFrameOnStartup);
			showAccNumSearchParam = XmlUtil.getValue(findWorklistNode, "ShowAccNumSearchParam",
					showAccNumSearchParam);
			showRefPhysSearchParam = XmlUtil.getValue(findWorklistNode, "ShowRefPhysSearchParam",
					showRefPhysSearchParam);
			autoCloseFindFrame = XmlUtil.getValue(findWorklistNode, "AutoCloseFindFrame", autoCloseFindFrame);
			enableFind = XmlUtil.getValue(findWorklistNode, "EnableFind", enableFind);
			enableQueryByClick = XmlUtil.getValue(findWorklistNode, "EnableQueryByClick", enableQueryByClick);
			findTreeViewType = XmlUtil.getValue(findWorklistNode, "FindTreeViewType", findTreeViewType);
		}

		// get reporting settings node (and it exists)
		Node reportingSettingsNode = XmlUtil.findChild(userSettingsNode, "ReportingSettings");
		if (reportingSettingsNode != null) {
			// get reporting settings
			enableReporting = XmlUtil.getValue(reportingSettingsNode, "EnableReporting", enableReporting);
			enableDictate = XmlUtil.getValue(reportingSettingsNode, "EnableDictate", enableDictate);
			enableTranscribe = XmlUtil.getValue(reportingSettingsNode, "EnableTranscribe", enableTranscribe);
			enableMarkAsVerified = XmlUtil.getValue(reportingSettingsNode, "EnableMarkAsVerified",
					enableMarkAsVerified);
			enableViewReport = XmlUtil.getValue(reportingSettingsNode, "EnableViewReport", enableViewReport);
			enableListenToReport = XmlUtil.getValue(reportingSettingsNode, "EnableListenToReport",
					enableListenToReport);
			selSrTemplateName = XmlUtil.getValue(reportingSettingsNode, "SelSRTemplateName", selSrTemplateName);
			verifyingObsFirstName = XmlUtil.getValue(reportingSettingsNode, "VerifyingObsFirstName",
					verifyingObsFirstName);
			verifyingObsFamName = XmlUtil.getValue(reportingSettingsNode, "VerifyingObsFamName",
					verifyingObsFamName);
			verifyingObsOrg = XmlUtil.getValue(reportingSettingsNode, "VerifyingObsOrg", verifyingObsOrg);
		}

		// get printing settings node (and it exists)
		Node printSettingsNode = XmlUtil.findChild(userSettingsNode, "PrintSettings");
		if (printSettingsNode != null) {
			// get printing settings
			enablePrint = XmlUtil.getValue(printSettingsNode, "EnablePrint", enablePrint);
			enableDicomPrint = XmlUtil.getValue(printSettingsNode, "EnableDICOMPrint", enableDicomPrint);
			bookletMarginTopMm = XmlUtil.getValue(printSettingsNode, "BookletDefMarginTopMm", bookletMarginTopMm);
			bookletMarginBottomMm = XmlUtil.getValue(printSettingsNode, "BookletDefMarginBottomMm",
					bookletMarginBottomMm);
			bookletMarginLeftMm = XmlUtil.getValue(printSettingsNode, "BookletDefMarginLeftMm", bookletMarginLeftMm);
			bookletMarginRightMm = XmlUtil.getValue(printSettingsNode, "BookletDefMarginRightMm",
					bookletMarginRightMm);
			bookletSheetSizeId = XmlUtil
					.getValue(printSettingsNode, "BookletDefSheetSizeId", bookletSheetSizeId);
			bookletSheetWidthMm = XmlUtil.getValue(printSettingsNode, "BookletDefSheetWidthMm",
					bookletSheetWidthMm);
			bookletSheetHeightMm = XmlUtil.getValue(printSettingsNode, "BookletDefSheetHeightMm",
					bookletSheetHeightMm);
			bookletSheetBkgColor = XmlUtil.getValue(printSettingsNode, "BookletDefSheetBkgColor",
					bookletSheetBkgColor);
			bookletEmptyImgBkgColor = XmlUtil.getValue(printSettingsNode, "BookletDefEmptyImgBkgColor",
					bookletEmptyImgBkgColor);
			bookletImageRows = XmlUtil.getValue(printSettingsNode, "BookletDefImageRows", bookletImageRows);
			bookletImageCols = XmlUtil.getValue(printSettingsNode, "BookletDefImageCols", bookletImageCols);
			bookletHeaderTextEnabled = XmlUtil.getValue(printSettingsNode, "BookletDefHeaderTextEnabled",
					bookletHeaderTextEnabled);
			bookletHeaderTextFont = XmlUtil.getValue(printSettingsNode, "BookletDefHeaderTextFont",
					bookletHeaderTextFont);
			bookletHeaderTextColor = XmlUtil.getValue(printSettingsNode, "BookletDefHeaderTextColor",
					bookletHeaderTextColor);
			bookletHeaderText = XmlUtil.getValue(printSettingsNode, "BookletDefHeaderText", bookletHeaderText);
			bookletHeaderImageEnabled = XmlUtil.getValue(printSettingsNode, "BookletDefHeaderImageEnabled",
					bookletHeaderImageEnabled);
			bookletHeaderImageHeightMm = XmlUtil.getValue(printSettingsNode, "BookletDefHeaderImageHeightMm",
					bookletHeaderImageHeightMm);
			bookletHeaderImagePathname = XmlUtil.getValue(printSettingsNode, "BookletDefHeaderImagePathname",
					bookletHeaderImagePathname);
			bookletFooterTextEnabled = XmlUtil.getValue(printSettingsNode, "BookletDefFooterTextEnabled",
					bookletFooterTextEnabled);
			bookletFooterTextFont = XmlUtil.getValue(printSettingsNode, "BookletDefFooterTextFont",
					bookletFooterTextFont);
			bookletFooterTextColor = XmlUtil.getValue(printSettingsNode, "BookletDefFooterTextColor",
					bookletFooterTextColor);
			bookletFooterText = XmlUtil.getValue(printSettingsNode, "BookletDefFooterText", bookletFooterText);
			bookletFooterImageEnabled = XmlUtil.getValue(printSettingsNode, "BookletDefFooterImageEnabled",
					bookletFooterImageEnabled);
			bookletFooterImageHeightMm = XmlUtil.getValue(printSettingsNode, "BookletDefFooterImageHeightMm",
					bookletFooterImageHeightMm);
			bookletFooterImagePathname = XmlUtil.getValue(printSettingsNode, "BookletDefFooterImagePathname",
					bookletFooterImagePathname);
			dicomPrintSelPrinter = XmlUtil.getValue(printSettingsNode, "DICOMPrintSelPrinter", dicomPrintSelPrinter);
			dicomPrintLevel = XmlUtil.getValue(printSettingsNode, "DICOMPrintLevel", dicomPrintLevel);
			dicomPrintInColor = XmlUtil.getValue(printSettingsNode, "DICOMPrintInColor", dicomPrintInColor);
			srHeaderImgEnabled = XmlUtil.getValue(printSettingsNode, "SRHeaderImgEnabled", srHeaderImgEnabled);
			srHeaderImgPathname = XmlUtil.getValue(printSettingsNode, "SRHeaderImgPathname", srHeaderImgPathname);
			srHeaderImgHeight = XmlUtil.getValue(printSettingsNode, "SRHeaderImgHeight", srHeaderImgHeight);
			srHeaderTextEnabled = XmlUtil.getValue(printSettingsNode, "SRHeaderTextEnabled", srHeaderTextEnabled);
			srHeaderText = XmlUtil.getValue(printSettingsNode, "SRHeaderText", srHeaderText);

			// get SRHeaderTextFont node
			Node headerFontNode = XmlUtil.findChild(printSettingsNode, "SRHeaderTextFont");
			if (headerFontNode != null) {
				srHeaderFontFamily = XmlUtil.getValue(headerFontNode, "Family", srHeaderFontFamily);
				srHeaderFontSize = XmlUtil.getValue(headerFontNode, "Size", srHeaderFontSize);
				srHeaderFontBold = XmlUtil.getValue(headerFontNode, "Bold", srHeaderFontBold);
				srHeaderFontItalic = XmlUtil.getValue(headerFontNode, "Italic", srHeaderFontItalic);

				// get SRHeaderTextColor node
				Node headerTextColorNode = XmlUtil.findChild(headerFontNode, "Color");
				if (headerTextColorNode != null) {
					// Each component defaults to the current colour, so a partial Color element
					// changes only the channels it names. java.awt.Color rejects components
					// outside 0–255 with an IllegalArgumentException, which aborts the rest of the
					// load. Alpha is neither written nor read, so the rebuilt colour is always
					// opaque.
					int redComponent = XmlUtil.getValue(headerTextColorNode, "Red", srHeaderTextColor.getRed());
					int greenComponent = XmlUtil.getValue(headerTextColorNode, "Green",
							srHeaderTextColor.getGreen());
					int blueComponent = XmlUtil.getValue(headerTextColorNode, "Blue", srHeaderTextColor.getBlue());

					// create color object
					srHeaderTextColor = new Color(redComponent, greenComponent, blueComponent);
				}
			}

			// load footer settings continued
			srFooterImgEnabled = XmlUtil.getValue(printSettingsNode, "SRFooterImgEnabled", srFooterImgEnabled);
			srFooterImgPathname = XmlUtil.getValue(printSettingsNode, "SRFooterImgPathname", srFooterImgPathname);
			srFooterImgHeight = XmlUtil.getValue(printSettingsNode, "SRFooterImgHeight", srFooterImgHeight);
			srFooterTextEnabled = XmlUtil.getValue(printSettingsNode, "SRFooterTextEnabled", srFooterTextEnabled);
			srFooterText = XmlUtil.getValue(printSettingsNode, "SRFooterText", srFooterText);

			// get SRFooterTextFont node
			Node footerFontNode = XmlUtil.findChild(printSettingsNode, "SRFooterTextFont");
			if (footerFontNode != null) {
				srFooterFontFamily = XmlUtil.getValue(footerFontNode, "Family", srFooterFontFamily);
				srFooterFontSize = XmlUtil.getValue(footerFontNode, "Size", srFooterFontSize);
				srFooterFontBold = XmlUtil.getValue(footerFontNode, "Bold", srFooterFontBold);
				srFooterFontItalic = XmlUtil.getValue(footerFontNode, "Italic", srFooterFontItalic);

				// get SRFooterTextColor node
				Node footerTextColorNode = XmlUtil.findChild(footerFontNode, "Color");
				if (footerTextColorNode != null) {
					// Same rules as the header colour: missing channels keep their current value,
					// values outside 0–255 throw and stop the load, and the result is always
					// opaque.
					int redComponent = XmlUtil.getValue(footerTextColorNode, "Red", srFooterTextColor.getRed());
					int greenComponent = XmlUtil.getValue(footerTextColorNode, "Green",
							srFooterTextColor.getGreen());
					int blueComponent = XmlUtil.getValue(footerTextColorNode, "Blue", srFooterTextColor.getBlue());

					// create color object
					srFooterTextColor = new Color(redComponent, greenComponent, blueComponent);
				}
			}

			// load settings of print dialog
			srPrnDlgPrinterName = XmlUtil.getValue(printSettingsNode, "SRPrnDlgPrinterName", srPrnDlgPrinterName);
			srPrnDlgPrintableAreaX = XmlUtil.getValue(printSettingsNode, "SRPrnDlgPrintableAreaX",
					srPrnDlgPrintableAreaX);
			srPrnDlgPrintableAreaY = XmlUtil.getValue(printSettingsNode, "SRPrnDlgPrintableAreaY",
					srPrnDlgPrintableAreaY);
			srPrnDlgPrintableAreaWidth = XmlUtil.getValue(printSettingsNode,
					"SRPrnDlgPrintableAreaWidth", srPrnDlgPrintableAreaWidth);
			srPrnDlgPrintableAreaHeight = XmlUtil.getValue(printSettingsNode,
					"SRPrnDlgPrintableAreaHeight", srPrnDlgPrintableAreaHeight);
			srPrnDlgPrintableAreaUnit = XmlUtil.getValue(printSettingsNode,
					"SRPrnDlgPrintableAreaUnit", srPrnDlgPrintableAreaUnit);
			srPrnDlgSheetOrientation = XmlUtil.getValue(printSettingsNode, "SRPrnDlgSheetOrientation",
					srPrnDlgSheetOrientation);
			srPrnDlgCopies = XmlUtil.getValue(printSettingsNode, "SRPrnDlgCopies", srPrnDlgCopies);
			srPrnDlgPrintQuality = XmlUtil.getValue(printSettingsNode, "SRPrnDlgPrintQuality",
					srPrnDlgPrintQuality);
			srPrnDlgJobName = XmlUtil.getValue(printSettingsNode, "SRPrnDlgJobName", srPrnDlgJobName);
			srPrnDlgChromaticity = XmlUtil.getValue(printSettingsNode, "SRPrnDlgChromaticity",
					srPrnDlgChromaticity);
			srPrnDlgSides = XmlUtil.getValue(printSettingsNode, "SRPrnDlgSides", srPrnDlgSides);
			srPrnDlgMediaSize = XmlUtil.getValue(printSettingsNode, "SRPrnDlgMediaSize", srPrnDlgMediaSize);
			srPrnDlgMediaTray = XmlUtil.getValue(printSettingsNode, "SRPrnDlgMediaTray", srPrnDlgMediaTray);

			// clear printers list
			dicomPrinters.removeAllPrinters();

			// get DICOMPrinters node
			Node dicomPrintersNode = XmlUtil.findChild(printSettingsNode, "DICOMPrinters");
			// The printer list was cleared just above whenever a PrintSettings section exists. A
			// PrintSettings section with no DICOMPrinters element therefore leaves the list empty.
			// When PrintSettings is absent, the existing printers are kept.
			if (dicomPrintersNode != null) {
				// get all nodes under printers node
				NodeList dicomPrinterNodes = dicomPrintersNode.getChildNodes();

				// read printer entries, one by one
				for (int i = 0; i < dicomPrinterNodes.getLength(); i++) {
					// get printer node item
					Node dicomPrinterNode = (Node) dicomPrinterNodes.item(i);

					// handle only "DICOMPrinter" nodes
					if (dicomPrinterNode.getNodeName().equals("DICOMPrinter")) {
						// create new object
						DicomPrinter newPrinter = new DicomPrinter();

						// load printer
						newPrinter.readXml(dicomPrinterNode);

						// add printer to the list
						dicomPrinters.addPrinter(newPrinter);
					}
				}
			}
		}

		// get reset settings node (and it exists)
		Node resetNode = XmlUtil.findChild(userSettingsNode, "ResetSettings");
		if (resetNode != null)
			resetAction = XmlUtil.getValue(resetNode, "ResetAction", resetAction);

		// get key bindings settings node (and it exists)
		Node keyBindingsNode = XmlUtil.findChild(userSettingsNode, "KeyBindings");
		if (keyBindingsNode != null) {
			// get node with viewer key bindings (and check it)
			Node viewerKeyBindingsNode = XmlUtil.findChild(keyBindingsNode, "ViewerKeyBindings");
			if (viewerKeyBindingsNode != null)
				viewerKeyBindings.loadFrom(viewerKeyBindingsNode);

			// get node with screen key bindings (and check it)
			Node screenKeyBindingsNode = XmlUtil.findChild(keyBindingsNode, "ScreenKeyBindings");
			if (screenKeyBindingsNode != null)
				screenKeyBindings.loadFrom(screenKeyBindingsNode);

			// get node with study key bindings (and check it)
			Node studyKeyBindingsNode = XmlUtil.findChild(keyBindingsNode, "StudyKeyBindings");
			if (studyKeyBindingsNode != null)
				studyKeyBindings.loadFrom(studyKeyBindingsNode);
		}

		// get node with ESP location settings (and it exists)
		Node espSettingsNode = XmlUtil.findChild(userSettingsNode, "ESPSettings");
		// This section is read after ExportSettings. When both carry a URL, the value here wins,
		// because it replaces whatever ExportSettings already set. The associate-credit and
		// pricing URLs are read only from ExportSettings, so this block leaves them as they are.
		if (espSettingsNode != null) {
			// get Esp node items
			String getUserAccountUrl = XmlUtil.getValue(espSettingsNode, "GetUserAccountURL",
					SharingClient.getAccountUrl());
			String createUserAccountUrl = XmlUtil.getValue(espSettingsNode, "CreateUserAccountURL",
					SharingClient.getCreateAccountUrl());
			String updateUserAccountUrl = XmlUtil.getValue(espSettingsNode, "UpdateUserAccountURL",
					SharingClient.getUpdateAccountUrl());
			String createShareOpurl = XmlUtil.getValue(espSettingsNode, "CreateShareOpURL",
					SharingClient.getCreateShareOpUrl());
			String espLoginUrl = XmlUtil.getValue(espSettingsNode, "LoginURL", SharingClient.getShareUrl());
			String howItWorksUrl = XmlUtil.getValue(espSettingsNode, "HowItWorksURL", SharingClient.getHowItWorksUrl());
			String espPaymentUrl = XmlUtil.getValue(espSettingsNode, "PaymentURL", SharingClient.getPaymentUrl());
			String espForgotPwdUrl = XmlUtil.getValue(espSettingsNode, "ForgotEspPwdURL",
					SharingClient.getForgotPasswordUrl());
			SharingClient.setAccountUrl(getUserAccountUrl);
			SharingClient.setCreateAccountUrl(createUserAccountUrl);
			SharingClient.setUpdateAccountUrl(updateUserAccountUrl);
			SharingClient.setCreateShareOpUrl(createShareOpurl);
			SharingClient.setShareUrl(espLoginUrl);
			SharingClient.setHowItWorksUrl(howItWorksUrl);
			SharingClient.setPaymentUrl(espPaymentUrl);
			SharingClient.setForgotPasswordUrl(espForgotPwdUrl);
		}

		// settings successfully loaded
		return true;
	}

	/**
	 * Load user settings from byte buffer.
	 *
	 * @param xmlBuffer Byte buffer with XML document containing the settings.
	 *
	 * @return True if loaded successfully, false otherwise.
	 */
	public boolean loadFromBytes(byte[] xmlBuffer)
	{
		// The stream is closed only on the success path. A ByteArrayInputStream holds no system
		// resource, so closing it has no effect.
		try {
			// create document builder
			DocumentBuilder docBuilder = XmlUtil.getDocumentBuilder();

			// create byte stream from the buffer
			ByteArrayInputStream userSettingsXmlStream = new ByteArrayInputStream(xmlBuffer);

			// load settings from XML object and return result
			boolean result = loadFromXml(docBuilder.parse(userSettingsXmlStream));
			userSettingsXmlStream.close();
			return result;
		} catch (Exception e) {
			// Parse errors, I/O errors and runtime errors raised inside loadFromXml all end here
			// as false. Loading is not atomic. Sections applied before the error keep their new
			// values. For example, a colour component of 300 fails only after the load, export and
			// display sections have already been applied.
			e.printStackTrace();
		}

		// in case of exception, return false
		return false;
	}

	/**
	 * Load user settings from XML object stored on server.
	 *
	 * @return True if loaded successfully, false otherwise.
	 */
	public boolean loadFromServer()
	{
		// check settings loading URL
		if (loadUrl == null || loadUrl.isEmpty())
			return false;

		// prepare properties
		Properties properties = new Properties();
		// The session info and its token and session id must be non-null. java.util.Properties
		// rejects null values with a NullPointerException, and these calls sit outside the try
		// block below, so such an exception reaches the caller.
		properties.setProperty("AuthenticationToken",
				ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());

		// try to load XML script from server
		boolean settingsLoaded = false;
		// Network failures are caught here and reported as false. Parse and load failures are
		// already turned into false by loadFromBytes.
		try {
			// call XML loading script URL
			settingsLoaded = loadFromBytes(Strings.post(loadUrl, properties));
		} catch (Exception e) {
			e.printStackTrace();
			settingsLoaded = false;
		}

		// return result
		return settingsLoaded;
	}

	/**
	 * Load settings from file.
	 *
	 * @param settingsFile The file object containing the settings.
	 *
	 * @return True if loaded successfully, false otherwise.
	 */
	public boolean loadFromFile(File settingsFile)
	{
		// create stream
		FileInputStream inputStream = null;

		// stream parse XML file
		try {
			inputStream = new FileInputStream(settingsFile);
			boolean result = loadFromXml(XmlUtil.getDocumentBuilder().parse(inputStream));
			inputStream.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// The stream can still be null here if the FileInputStream constructor itself failed,
			// for example because the file is missing. Errors from close are ignored so that the
			// method still returns false.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e1) {
				}
			}
		}

		// in case of failure
		return false;
	}

	/**
	 * Save settings to XML string.
	 *
	 * @return The XML string on success, empty string otherwise.
	 */
	public String toXmlString()
	{
		// Any failure while building or serialising yields an empty string. saveToServer treats an
		// empty string as nothing to send.
		try {
			// build XML
			Document xmlDoc = buildSettingsXml();

			// get transformer to output Xml to a simple string
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			Transformer aTransformer = TransformerFactory.newInstance().newTransformer();
			aTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
			aTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// Both namespaced indent keys are set, so the two-space indent applies with either
			// transformer implementation. A transformer ignores a namespace-qualified key it does
			// not recognise.
			aTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			aTransformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			aTransformer.transform(new DOMSource(xmlDoc), new StreamResult(byteStream));

			// close stream
			byteStream.close();

			// return the resultant XML string (in UTF-8 encoding)
			return byteStream.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// in case of exception
		return "";
	}

	/**
	 * Save user settings to server.
	 *
	 * @return True if saved successfully, false otherwise.
	 */
	public boolean saveToServer()
	{
		// check settings saving URL
		if (saveUrl == null || saveUrl.isEmpty())
			return false;

		// build XML with settings
		String userSettingsXml = toXmlString();

		// check if XML string is not empty
		if (userSettingsXml.length() == 0)
			return false;

		// prepare properties
		Properties properties = new Properties();
		// The same preconditions as in loadFromServer apply. A null token or session id throws
		// from setProperty before the try block is reached.
		properties.setProperty("AuthenticationToken",
				ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
		properties.setProperty("CliSessID", ViewerSession.getInstance().getSessionInfo().getClientSessionId());
		// The whole settings document travels as a single posted property.
		properties.setProperty("UserSettings", userSettingsXml);

		// try to load answer from server
		boolean settingsSaved = false;
		try {
			byte[] response = Strings.post(saveUrl, properties);
			Document responseXml = XmlUtil.getDocumentBuilder().parse(
					new ByteArrayInputStream(response));

			// get store user settings response nodes (and check their amount)
			NodeList storeUserSettingsResponseNodes = responseXml
					.getElementsByTagName("StoreUserSettingsResponse");
			// The response must contain exactly one StoreUserSettingsResponse element. Zero or
			// several count as failure, and returning here leaves settingsSaved false.
			if (storeUserSettingsResponseNodes.getLength() != 1)
				return false;

			// get store status node from response and check it
			String storeStatus = XmlUtil.getValue(storeUserSettingsResponseNodes.item(0),
					"StoreStatus", "Failure");
			// A missing StoreStatus defaults to "Failure". The comparison ignores case, so
			// "success" and "SUCCESS" are also accepted.
			if (!storeStatus.equalsIgnoreCase("Success"))
				return false;

			// server answer parsed successfully
			settingsSaved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// return result
		return settingsSaved;
	}

	/**
	 * Get winLevelSensitivityFactor field value.
	 *
	 * @return The winLevelSensitivityFactor field value.
	 */
	public double getWinLevelSensitivityFactor()
	{
		// return exponential value of the winLevelSensitivity field
		return Math.pow(10.0, (double) winLevelSensitivity / 10.0);
	}

	/**
	 * Parse string for semicolon- or comma-separated int list.
	 *
	 * @param intListString String to be parsed.
	 *
	 * @return Resultant int array or empty one in case of failure.
	 */
	public static int[] parseIntList(String intListString)
	{
		// create tokenizer and numbers array
		StringTokenizer tokenizer = new StringTokenizer(intListString, ";,");
		// The array is sized from countTokens before parsing. StringTokenizer skips empty tokens,
		// so "1,,2" gives [1, 2] and "3;5,7" gives [3, 5, 7]. A null argument throws a
		// NullPointerException from the tokenizer.
		int[] resultantArray = new int[tokenizer.countTokens()];

		// read all tokens one by one
		for (int i = 0; tokenizer.hasMoreTokens(); i++)
			try {
				// Tokens are not trimmed, and Integer.parseInt rejects surrounding spaces. A
				// single bad token, as in "1, 2" where the second token is " 2", makes the whole
				// result an empty array rather than a partial one.
				resultantArray[i] = Integer.parseInt(tokenizer.nextToken());
			} catch (Exception e) {
				e.printStackTrace();

				// return empty array in case of exception
				return new int[0];
			}

		// return resultant array
		return resultantArray;
	}

	public AnonymizationSettings getDcmAnonymPreferences()
	{
		return dcmAnonymPreferences;
	}

	public boolean isLabelVisible()
	{
		return labelVisible;
	}

	public boolean isShapeVisible()
	{
		return shapeVisible;
	}

	public boolean isSubLabelVisible()
	{
		return subLabelVisible;
	}

	public boolean isSizeVisible()
	{
		return sizeVisible;
	}

	public boolean isTopVisible()
	{
		return topVisible;
	}

	public boolean isBottomVisible()
	{
		return bottomVisible;
	}

	public boolean isSideVisible()
	{
		return sideVisible;
	}

	public boolean isToolbarsDockable()
	{
		return toolbarsDockable;
	}

	public void setToolbarsDockable(boolean toolbarsDockable)
	{
		this.toolbarsDockable = toolbarsDockable;
	}

	public boolean isPanelsDockable()
	{
		return panelsDockable;
	}

	public void setPanelsDockable(boolean panelsDockable)
	{
		this.panelsDockable = panelsDockable;
	}

	public boolean isShowDestAEOnDICOMExport()
	{
		return showDestAeOnDicomExport;
	}

	public void setShowDestAEOnDICOMExport(boolean showDestAeOnDicomExport)
	{
		this.showDestAeOnDicomExport = showDestAeOnDicomExport;
	}

	/**
	 * Get interpolation ID (0 - nearest, 1 - bilinear, 2 - bicubic) based on string representation
	 * of the interpolation type.
	 *
	 * @param typeName String representation of the interpolation type.
	 *
	 * @return Interpolation ID or bilinear interpolation in case of unknown type.
	 */
	public static int interpolationFromName(String typeName)
	{
		// compare type name with known types
		if (typeName.equalsIgnoreCase("nearest"))
			return 0;
		else if (typeName.equalsIgnoreCase("bilinear"))
			return 1;
		else if (typeName.equalsIgnoreCase("bicubic"))
			return 2;

		// in case of unknown type
		return 1;
	}

	/**
	 * Get string name of an interpolation type based on interpolation type ID (0 - nearest,
	 * 1 - bilinear, 2 - bicubic).
	 *
	 * @param typeId Interpolation type ID.
	 *
	 * @return String name of an interpolation type or "bilinear" in case of unknown method.
	 */
	public static String interpolationName(int typeId)
	{
		// compare interpolation type ID with known types
		if (typeId == 0)
			return "nearest";
		else if (typeId == 1)
			return "bilinear";
		else if (typeId == 2)
			return "bicubic";

		// in case of unknown ID
		return "bilinear";
	}

	/**
	 * Get table model containing viewer key bindings.
	 *
	 * @return KeyBindingTableModel containing viewer key bindings.
	 */
	public KeyBindingTableModel getViewerKeyBindings()
	{
		return viewerKeyBindings;
	}

	/**
	 * Get table model containing screen key bindings.
	 *
	 * @return KeyBindingTableModel containing screen key bindings.
	 */
	public KeyBindingTableModel getScreenKeyBindings()
	{
		return screenKeyBindings;
	}

	/**
	 * Get table model containing study key bindings.
	 *
	 * @return KeyBindingTableModel containing study key bindings.
	 */
	public KeyBindingTableModel getStudyKeyBindings()
	{
		return studyKeyBindings;
	}

	/**
	 * Get bookletMarginTopMm field value.
	 *
	 * @return The bookletMarginTopMm field value.
	 */
	public double getBookletMarginTopMm()
	{
		return bookletMarginTopMm;
	}

	/**
	 * Get bookletMarginBottomMm field value.
	 *
	 * @return The bookletMarginBottomMm field value.
	 */
	public double getBookletMarginBottomMm()
	{
		return bookletMarginBottomMm;
	}

	/**
	 * Get bookletMarginLeftMm field value.
	 *
	 * @return The bookletMarginLeftMm field value.
	 */
	public double getBookletMarginLeftMm()
	{
		return bookletMarginLeftMm;
	}

	/**
	 * Get bookletMarginRightMm field value.
	 *
	 * @return The bookletMarginRightMm field value.
	 */
	public double getBookletMarginRightMm()
	{
		return bookletMarginRightMm;
	}

	/**
	 * Get bookletSheetSizeId field value.
	 *
	 * @return The bookletSheetSizeId field value.
	 */
	public int getBookletSheetSizeId()
	{
		return bookletSheetSizeId;
	}

	/**
	 * Get bookletSheetWidthMm field value.
	 *
	 * @return The bookletSheetWidthMm field value.
	 */
	public double getBookletSheetWidthMm()
	{
		return bookletSheetWidthMm;
	}

	/**
	 * Get bookletSheetHeightMm field value.
	 *
	 * @return The bookletSheetHeightMm field value.
	 */
	public double getBookletSheetHeightMm()
	{
		return bookletSheetHeightMm;
	}

	/**
	 * Get bookletSheetBkgColor field value.
	 *
	 * @return The bookletSheetBkgColor field value.
	 */
	public Color getBookletSheetBkgColor()
	{
		return bookletSheetBkgColor;
	}

	/**
	 * Get bookletEmptyImgBkgColor field value.
	 *
	 * @return The bookletEmptyImgBkgColor field value.
	 */
	public Color getBookletEmptyImgBkgColor()
	{
		return bookletEmptyImgBkgColor;
	}

	/**
	 * Get bookletImageRows field value.
	 *
	 * @return The bookletImageRows field value.
	 */
	public int getBookletImageRows()
	{
		return bookletImageRows;
	}

	/**
	 * Get bookletImageCols field value.
	 *
	 * @return The bookletImageCols field value.
	 */
	public int getBookletImageCols()
	{
		return bookletImageCols;
	}

	/**
	 * Get bookletHeaderTextEnabled field value.
	 *
	 * @return The bookletHeaderTextEnabled field value.
	 */
	public boolean isBookletHeaderTextEnabled()
	{
		return bookletHeaderTextEnabled;
	}

	/**
	 * Get bookletHeaderTextFont field value.
	 *
	 * @return The bookletHeaderTextFont field value.
	 */
	public Font getBookletHeaderTextFont()
	{
		return bookletHeaderTextFont;
	}

	/**
	 * Get bookletHeaderTextColor field value.
	 *
	 * @return The bookletHeaderTextColor field value.
	 */
	public Color getBookletHeaderTextColor()
	{
		return bookletHeaderTextColor;
	}

	/**
	 * Get bookletHeaderText field value.
	 *
	 * @return The bookletHeaderText field value.
	 */
	public String getBookletHeaderText()
	{
		return bookletHeaderText;
	}

	/**
	 * Get bookletHeaderImageEnabled field value.
	 *
	 * @return The bookletHeaderImageEnabled field value.
	 */
	public boolean isBookletHeaderImageEnabled()
	{
		return bookletHeaderImageEnabled;
	}

	/**
	 * Get bookletHeaderImageHeightMm field value.
	 *
	 * @return The bookletHeaderImageHeightMm field value.
	 */
	public double getBookletHeaderImageHeightMm()
	{
		return bookletHeaderImageHeightMm;
	}

	/**
	 * Get bookletHeaderImagePathname field value.
	 *
	 * @return The bookletHeaderImagePathname field value.
	 */
	public String getBookletHeaderImagePathname()
	{
		return bookletHeaderImagePathname;
	}

	/**
	 * Get bookletFooterTextEnabled field value.
	 *
	 * @return The bookletFooterTextEnabled field value.
	 */
	public boolean isBookletFooterTextEnabled()
	{
		return bookletFooterTextEnabled;
	}

	/**
	 * Get bookletFooterTextFont field value.
	 *
	 * @return The bookletFooterTextFont field value.
	 */
	public Font getBookletFooterTextFont()
	{
		return bookletFooterTextFont;
	}

	/**
	 * Get bookletFooterTextColor field value.
	 *
	 * @return The bookletFooterTextColor field value.
	 */
	public Color getBookletFooterTextColor()
	{
		return bookletFooterTextColor;
	}

	/**
	 * Get bookletFooterText field value.
	 *
	 * @return The bookletFooterText field value.
	 */
	public String getBookletFooterText()
	{
		return bookletFooterText;
	}

	/**
	 * Get bookletFooterImageEnabled field value.
	 *
	 * @return The bookletFooterImageEnabled field value.
	 */
	public boolean isBookletFooterImageEnabled()
	{
		return bookletFooterImageEnabled;
	}

	/**
	 * Get bookletFooterImageHeightMm field value.
	 *
	 * @return The bookletFooterImageHeightMm field value.
	 */
	public double getBookletFooterImageHeightMm()
	{
		return bookletFooterImageHeightMm;
	}

	/**
	 * Get bookletFooterImagePathname field value.
	 *
	 * @return The bookletFooterImagePathname field value.
	 */
	public String getBookletFooterImagePathname()
	{
		return bookletFooterImagePathname;
	}

	/**
	 * Get verifyingObsFirstName field value.
	 *
	 * @return The verifyingObsFirstName field value.
	 */
	public String getVerifyingObsFirstName()
	{
		return verifyingObsFirstName;
	}

	/**
	 * Get verifyingObsFamName field value.
	 *
	 * @return The verifyingObsFamName field value.
	 */
	public String getVerifyingObsFamName()
	{
		return verifyingObsFamName;
	}

	/**
	 * Get verifyingObsOrg field value.
	 *
	 * @return The verifyingObsOrg field value.
	 */
	public String getVerifyingObsOrg()
	{
		return verifyingObsOrg;
	}

	/**
	 * Get espLanguage field value.
	 *
	 * @return The espLanguage field value.
	 */
	public String getEspLanguage()
	{
		return espLanguage;
	}

	public void setEspLanguage(String espLanguage)
	{
		this.espLanguage = espLanguage;
	}

	/**
	 * Get sharingAllowed field value.
	 *
	 * @return The sharingAllowed field value.
	 */
	public boolean isSharingAllowed()
	{
		return sharingAllowed;
	}

	public boolean isShareThroughDbxEnabled()
	{
		return shareThroughDbxEnabled;
	}

	public boolean isShareThroughDbxOnMediaEnabled()
	{
		return shareThroughDbxOnMediaEnabled;
	}

	public int getSaveUserSettingsOnExitPolicy()
	{
		return saveUserSettingsOnExitPolicy;
	}

	/**
	 * Get showExpertOptions field value.
	 *
	 * @return The showExpertOptions field value.
	 */
	public boolean isShowExpertOptions()
	{
		return showExpertOptions;
	}

	public boolean isShareByLinkEnabled()
	{
		return shareByLinkEnabled;
	}

	public boolean isAnnotationsEnabledOnStartup()
	{
		return annotationsEnabledOnStartup;
	}

	public boolean isCadSrMarkersEnabled()
	{
		return cadSrMarkersEnabled;
	}

	public boolean isCadSrMarkersDrawCenters()
	{
		return cadSrMarkersDrawCenters;
	}

	public boolean isCadSrMarkersDrawContours()
	{
		return cadSrMarkersDrawContours;
	}

	public boolean isCadSrMarkersDrawLegend()
	{
		return cadSrMarkersDrawLegend;
	}

	public boolean isOrientMarkersEnabled()
	{
		return orientMarkersEnabled;
	}

	public boolean isOverlayEnabledOnStartup()
	{
		return overlayEnabledOnStartup;
	}

	public boolean isOverlayHqTextEnabled()
	{
		return overlayHqTextEnabled;
	}

	public boolean isRulersEnabled()
	{
		return rulersEnabled;
	}

	public boolean isStackWidgetEnabled()
	{
		return stackWidgetEnabled;
	}

	public OverlayTextTableModel getOverlayTexts()
	{
		return overlayTexts;
	}

	public boolean isAllRefLinesEnabledOnStartup()
	{
		return allRefLinesEnabledOnStartup;
	}

	public boolean isCurRefLineEnabledOnStartup()
	{
		return curRefLineEnabledOnStartup;
	}

	public boolean isFirstLastRefLinesEnabledOnStartup()
	{
		return firstLastRefLinesEnabledOnStartup;
	}

	public boolean isSyncThumbSelWithImgSel()
	{
		return syncThumbSelWithImgSel;
	}

	public boolean isShowOnScreenImgsOnThumbs()
	{
		return showOnScreenImgsOnThumbs;
	}

	public boolean isShowSelImgOnThumbs()
	{
		return showSelImgOnThumbs;
	}

	public int getStudyPanelsTabPlac()
	{
		return studyPanelsTabPlac;
	}

	public boolean isAutoStartPlayOnSeriesHang()
	{
		return autoStartPlayOnSeriesHang;
	}

	public boolean isShowExitFromFullScreenButton()
	{
		return showExitFromFullScreenButton;
	}

	public boolean isAutoSyncScrollEnabledByDefaultCtmr()
	{
		return autoSyncScrollEnabledByDefaultCtmr;
	}

	public boolean isFrameScrollOverflowToOtherSeries()
	{
		return frameScrollOverflowToOtherSeries;
	}

	public SplitSettings getViewSeriesSplitCriteria()
	{
		return viewSeriesSplitCriteria;
	}

	/**
	 * @param autoSyncScrollEnabledByDefaultCtmr The autoSyncScrollEnabledByDefaultCtmr value to set.
	 */
	public void setAutoSyncScrollEnabledByDefaultCtmr(boolean autoSyncScrollEnabledByDefaultCtmr)
	{
		this.autoSyncScrollEnabledByDefaultCtmr = autoSyncScrollEnabledByDefaultCtmr;
	}

	/**
	 * @param frameScrollOverflowToOtherSeries The frameScrollOverflowToOtherSeries value to set.
	 */
	public void setFrameScrollOverflowToOtherSeries(boolean frameScrollOverflowToOtherSeries)
	{
		this.frameScrollOverflowToOtherSeries = frameScrollOverflowToOtherSeries;
	}

	public String getToggleKeyImageAction()
	{
		return toggleKeyImageAction;
	}

	/**
	 * Set toggleKeyImageAction field value. If field is different from a current one, fires changed
	 * event.
	 *
	 * @param toggleKeyImageAction The new toggleKeyImageAction value to set.
	 */
	public void recordToggle(String toggleKeyImageAction)
	{
		// set field only if it value is different from provided one
		if (!StringUtil.areEqual(this.toggleKeyImageAction, toggleKeyImageAction)) {
			// The change event fires only when the value really changes. Setting the same action
			// again notifies no one.
			this.toggleKeyImageAction = toggleKeyImageAction;

			// fire change event
			fireToggleKeyImageActionChanged();
		}
	}

	/**
	 * Get resetAction field value.
	 *
	 * @return The resetAction field value.
	 */
	public String getResetAction()
	{
		return resetAction;
	}

	/**
	 * Set resetAction field value. If field is different from a current one, fires changed event.
	 *
	 * @param resetAction The new resetAction value to set.
	 */
	public void recordReset(String resetAction)
	{
		// set field only if it value is different from provided one
		if (!StringUtil.areEqual(this.resetAction, resetAction)) {
			// As with the toggle action, listeners hear about the reset action only on a real
			// change.
			this.resetAction = resetAction;

			// fire change event
			fireResetActionChanged();
		}
	}

	/**
	 * Get applyToWholeSeriesEnabledOnStartup field value.
	 *
	 * @return The applyToWholeSeriesEnabledOnStartup field value.
	 */
	public boolean isApplyToWholeSeriesEnabledOnStartup()
	{
		return applyToWholeSeriesEnabledOnStartup;
	}

	/**
	 * Get createAnnotEnabledOnStartup field value.
	 *
	 * @return The createAnnotEnabledOnStartup field value.
	 */
	public boolean isCreateAnnotEnabledOnStartup()
	{
		return createAnnotEnabledOnStartup;
	}

	/**
	 * Get showOnScreenMeasEnabledOnStartup field value.
	 *
	 * @return The showOnScreenMeasEnabledOnStartup field value.
	 */
	public boolean isShowOnScreenMeasEnabledOnStartup()
	{
		return showOnScreenMeasEnabledOnStartup;
	}

	/**
	 * Get measUnitOnStartup field value.
	 *
	 * @return The measUnitOnStartup field value.
	 */
	public String getMeasUnitOnStartup()
	{
		return measUnitOnStartup;
	}

	/**
	 * Get measHvDistDefaultMode field value.
	 *
	 * @return The measHvDistDefaultMode field value.
	 */
	public int getMeasHvDistDefaultMode()
	{
		return measHvDistDefaultMode;
	}

	/**
	 * Get measDistAndAnglesNumOfSegm field value.
	 *
	 * @return The measDistAndAnglesNumOfSegm field value.
	 */
	public int getMeasDistAndAnglesNumOfSegm()
	{
		return measDistAndAnglesNumOfSegm;
	}

	/**
	 * Get measDistAndAnglesIntersAnglesOnly field value.
	 *
	 * @return The measDistAndAnglesIntersAnglesOnly field value.
	 */
	public boolean isMeasDistAndAnglesIntersAnglesOnly()
	{
		return measDistAndAnglesIntersAnglesOnly;
	}

	/**
	 * Get annotApplyToWholeSeries field value.
	 *
	 * @return The annotApplyToWholeSeries field value.
	 */
	public boolean isAnnotApplyToWholeSeries()
	{
		return annotApplyToWholeSeries;
	}

	public boolean isAnnotShowLabels()
	{
		return annotShowLabels;
	}

	public boolean isAnnotShowArrows()
	{
		return annotShowArrows;
	}

	public boolean isAnnotShowShapes()
	{
		return annotShowShapes;
	}

	public boolean isAnnotShowFreehand()
	{
		return annotShowFreehand;
	}

	public boolean isAnnotShowTextBoxes()
	{
		return annotShowTextBoxes;
	}

	public boolean isAnnotShowMeasurements()
	{
		return annotShowMeasurements;
	}

	public boolean isAnnotShowAuthor()
	{
		return annotShowAuthor;
	}

	public boolean isAnnotShowDate()
	{
		return annotShowDate;
	}

	public boolean isAnnotShowOnExport()
	{
		return annotShowOnExport;
	}

	/**
	 * Get worklistPrefs field value.
	 *
	 * @return The worklistPrefs field value.
	 */
	public ViewerOptions getWorklistPrefs()
	{
		return worklistPrefs;
	}

	/**
	 * Get windowLevelPresets field value.
	 *
	 * @return The windowLevelPresets field value.
	 */
	public WindowLevelPresetList getWindowLevelPresets()
	{
		return windowLevelPresets;
	}

	/**
	 * Get reqImgsAsLossyFirst field value.
	 *
	 * @return The reqImgsAsLossyFirst field value.
	 */
	public boolean isReqImgsAsLossyFirst()
	{
		return reqImgsAsLossyFirst;
	}

	/**
	 * Set reqImgsAsLossyFirst field value.
	 *
	 * @param reqImgsAsLossyFirst The reqImgsAsLossyFirst value to set.
	 */
	public void setReqImgsAsLossyFirst(boolean reqImgsAsLossyFirst)
	{
		this.reqImgsAsLossyFirst = reqImgsAsLossyFirst;
	}

	/**
	 * Get reqImgsAsOrigAfterLossyAuto field value.
	 *
	 * @return The reqImgsAsOrigAfterLossyAuto field value.
	 */
	public boolean isReqImgsAsOrigAfterLossyAuto()
	{
		return reqImgsAsOrigAfterLossyAuto;
	}

	/**
	 * Set reqImgsAsOrigAfterLossyAuto field value.
	 *
	 * @param reqImgsAsOrigAfterLossyAuto The reqImgsAsOrigAfterLossyAuto value to set.
	 */
	public void setReqImgsAsOrigAfterLossyAuto(boolean reqImgsAsOrigAfterLossyAuto)
	{
		this.reqImgsAsOrigAfterLossyAuto = reqImgsAsOrigAfterLossyAuto;
	}

	/**
	 * Get combineNewStudyPolicy field value.
	 *
	 * @return The combineNewStudyPolicy field value.
	 */
	public int getCombineNewStudyPolicy()
	{
		return combineNewStudyPolicy;
	}

	/**
	 * Set combineNewStudyPolicy field value.
	 *
	 * @param combineNewStudyPolicy The combineNewStudyPolicy value to set.
	 */
	public void setCombineNewStudyPolicy(int combineNewStudyPolicy)
	{
		this.combineNewStudyPolicy = combineNewStudyPolicy;
	}

	/**
	 * Get closeStudyPolicy field value.
	 *
	 * @return The closeStudyPolicy field value.
	 */
	public int getCloseStudyPolicy()
	{
		return closeStudyPolicy;
	}

	/**
	 * Set closeStudyPolicy field value.
	 *
	 * @param closeStudyPolicy The closeStudyPolicy value to set.
	 */
	public void setCloseStudyPolicy(int closeStudyPolicy)
	{
		this.closeStudyPolicy = closeStudyPolicy;
	}

	/**
	 * Get size of searchFilters array field.
	 *
	 * @return The size of searchFilters array field.
	 */
	public int getSearchFilterCount()
	{
		return searchFilters.size();
	}

	/**
	 * Get search filter at specified index.
	 *
	 * @return The search filter or null if index is out of range.
	 */
	public StudyFilter getSearchFilter(int index)
	{
		// Any index at or past the end returns null instead of throwing.
		if (index < searchFilters.size())
			return (StudyFilter) searchFilters.get(index);
		else
			return null;
	}

	/**
	 * Find study filter by specified name and return it.
	 *
	 * @param filterName Name of the filter to be found.
	 *
	 * @return Found study filter or null in case of filter not found.
	 */
	public StudyFilter findSearchFilter(String filterName)
	{
		// iterate through all study filters searching the specified one
		for (int i = 0; i < searchFilters.size(); i++)
			if (((StudyFilter) searchFilters.get(i)).getFilterName().equals(filterName))
				return (StudyFilter) searchFilters.get(i);

		// filter not found
		return null;
	}

	/**
	 * Adds new search filter to search filters array.
	 *
	 * @param newFilter The new search filter to be added.
	 *
	 * @return True if study filter was not present on list and was added successfully; false
	 *         otherwise.
	 */
	public boolean addSearchFilter(StudyFilter newFilter)
	{
		// check if a filter with specified name exists
		if (findSearchFilter(newFilter.getFilterName()) != null)
			return false;

		// add filter to the list
		searchFilters.add(newFilter);

		// return success
		return true;
	}

	/**
	 * Select specified (by filter name) search filter and deselect all other ones.
	 *
	 * @param filterName Name of the filter to be selected.
	 */
	public void selectSearchFilter(String filterName)
	{
		// iterate through all study filters
		for (int i = 0; i < searchFilters.size(); i++)
			if (StringUtil.areEqual(((StudyFilter) searchFilters.get(i)).getFilterName(),
					filterName))
				((StudyFilter) searchFilters.get(i)).setDefaultFilter(true);
			else
				((StudyFilter) searchFilters.get(i)).setDefaultFilter(false);
	}

	/**
	 * Get selected (as default filter) search filter.
	 *
	 * @return Selected filter or null if there is none selected.
	 */
	public StudyFilter getSelectedSearchFilter()
	{
		// iterate through all study filters
		for (int i = 0; i < searchFilters.size(); i++)
			if (((StudyFilter) searchFilters.get(i)).isDefaultFilter())
				return (StudyFilter) searchFilters.get(i);

		// there is no selected filter
		return null;
	}

	/**
	 * Remove search filter specified by a name.
	 *
	 * @param filterName Name of the filter to be removed.
	 *
	 * @return True if study filter was removed, false otherwise.
	 */
	public boolean removeSearchFilter(String filterName)
	{
		// iterate through all study filters
		for (int i = 0; i < searchFilters.size(); i++)
			if (((StudyFilter) searchFilters.get(i)).getFilterName().equals(filterName))
			{
				// Returning right after the removal means a later index is never read after the
				// list has shifted. Names are kept unique by addSearchFilter, so there is at most
				// one match.
				searchFilters.remove(i);
				return true;
			}

		// filter not found
		return false;
	}

	/**
	 * Set showExpertOptions field value.
	 *
	 * @param showExpertOptions The showExpertOptions value.
	 */
	public void setShowExpertOptions(boolean showExpertOptions)
	{
		this.showExpertOptions = showExpertOptions;
	}

	/**
	 * Set shareByLinkEnabled field value.
	 *
	 * @param shareByLinkEnabled The shareByLinkEnabled value.
	 */
	public void setShareByLinkEnabled(boolean shareByLinkEnabled)
	{
		this.shareByLinkEnabled = shareByLinkEnabled;
	}

	/**
	 * Set annotationsEnabledOnStartup field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param annotationsEnabledOnStartup The annotationsEnabledOnStartup value.
	 */
	public void setAnnotationsEnabledOnStartup(boolean annotationsEnabledOnStartup)
	{
		// if value is different from current one, update field and fire change event
		if (this.annotationsEnabledOnStartup != annotationsEnabledOnStartup) {
			// This and the display setters that follow fire the image-display event only on an
			// actual change, so redundant calls do not cause repaints.
			this.annotationsEnabledOnStartup = annotationsEnabledOnStartup;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set cadSrMarkersEnabled field value. If passed value is different from the current one, fires
	 * change event.
	 *
	 * @param cadSrMarkersEnabled The cadSrMarkersEnabled value.
	 */
	public void setCadSrMarkersEnabled(boolean cadSrMarkersEnabled)
	{
		// if value is different from current one, update field and fire change event
		if (this.cadSrMarkersEnabled != cadSrMarkersEnabled) {
			this.cadSrMarkersEnabled = cadSrMarkersEnabled;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set cadSrMarkersDrawCenters field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param cadSrMarkersDrawCenters The cadSrMarkersDrawCenters value.
	 */
	public void setCadSrMarkersDrawCenters(boolean cadSrMarkersDrawCenters)
	{
		if (this.cadSrMarkersDrawCenters != cadSrMarkersDrawCenters) {
			this.cadSrMarkersDrawCenters = cadSrMarkersDrawCenters;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set cadSrMarkersDrawContours field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param cadSrMarkersDrawContours The cadSrMarkersDrawContours value.
	 */
	public void setCadSrMarkersDrawContours(boolean cadSrMarkersDrawContours)
	{
		if (this.cadSrMarkersDrawContours != cadSrMarkersDrawContours) {
			this.cadSrMarkersDrawContours = cadSrMarkersDrawContours;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set cadSrMarkersDrawLegend field value. If passed value is different from the current one, fires
	 * change event.
	 *
	 * @param cadSrMarkersDrawLegend The cadSrMarkersDrawLegend value.
	 */
	public void setCadSrMarkersDrawLegend(boolean cadSrMarkersDrawLegend)
	{
		if (this.cadSrMarkersDrawLegend != cadSrMarkersDrawLegend) {
			this.cadSrMarkersDrawLegend = cadSrMarkersDrawLegend;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set orientMarkersEnabled field value. If passed value is different from the current one, fires
	 * change event.
	 *
	 * @param orientMarkersEnabled The orientMarkersEnabled value.
	 */
	public void setOrientMarkersEnabled(boolean orientMarkersEnabled)
	{
		if (this.orientMarkersEnabled != orientMarkersEnabled) {
			this.orientMarkersEnabled = orientMarkersEnabled;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set overlayEnabledOnStartup field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param overlayEnabledOnStartup The overlayEnabledOnStartup value.
	 */
	public void setOverlayEnabledOnStartup(boolean overlayEnabledOnStartup)
	{
		if (this.overlayEnabledOnStartup != overlayEnabledOnStartup) {
			this.overlayEnabledOnStartup = overlayEnabledOnStartup;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set overlayHqTextEnabled field value. If passed value is different from the current one, fires
	 * change event.
	 *
	 * @param overlayHqTextEnabled The overlayHqTextEnabled value.
	 */
	public void setOverlayHqTextEnabled(boolean overlayHqTextEnabled)
	{
		if (this.overlayHqTextEnabled != overlayHqTextEnabled) {
			this.overlayHqTextEnabled = overlayHqTextEnabled;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set rulersEnabled field value. If passed value is different from the current one, fires change
	 * event.
	 *
	 * @param rulersEnabled The rulersEnabled value.
	 */
	public void setRulersEnabled(boolean rulersEnabled)
	{
		if (this.rulersEnabled != rulersEnabled) {
			this.rulersEnabled = rulersEnabled;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set stackWidgetEnabled field value. If passed value is different from the current one, fires
	 * change event.
	 *
	 * @param stackWidgetEnabled The stackWidgetEnabled value.
	 */
	public void setStackWidgetEnabled(boolean stackWidgetEnabled)
	{
		if (this.stackWidgetEnabled != stackWidgetEnabled) {
			this.stackWidgetEnabled = stackWidgetEnabled;

			// fire change event
			fireImageDisplaySettingsChanged();
		}
	}

	/**
	 * Set allRefLinesEnabledOnStartup field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param allRefLinesEnabledOnStartup The allRefLinesEnabledOnStartup value.
	 */
	public void setAllRefLinesEnabledOnStartup(boolean allRefLinesEnabledOnStartup)
	{
		if (this.allRefLinesEnabledOnStartup != allRefLinesEnabledOnStartup) {
			// The three reference-line setters share one event. A listener cannot tell from the
			// event which of the three flags changed.
			this.allRefLinesEnabledOnStartup = allRefLinesEnabledOnStartup;

			// fire change event
			fireRefLinesSettingsChanged();
		}
	}

	/**
	 * Set curRefLineEnabledOnStartup field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param curRefLineEnabledOnStartup The curRefLineEnabledOnStartup value.
	 */
	public void setCurRefLineEnabledOnStartup(boolean curRefLineEnabledOnStartup)
	{
		if (this.curRefLineEnabledOnStartup != curRefLineEnabledOnStartup) {
			this.curRefLineEnabledOnStartup = curRefLineEnabledOnStartup;

			// fire change event
			fireRefLinesSettingsChanged();
		}
	}

	/**
	 * Set firstLastRefLinesEnabledOnStartup field value. If passed value is different from the current
	 * one, fires change event.
	 *
	 * @param firstLastRefLinesEnabledOnStartup The firstLastRefLinesEnabledOnStartup value.
	 */
	public void setFirstLastRefLinesEnabledOnStartup(boolean firstLastRefLinesEnabledOnStartup)
	{
		if (this.firstLastRefLinesEnabledOnStartup != firstLastRefLinesEnabledOnStartup) {
			this.firstLastRefLinesEnabledOnStartup = firstLastRefLinesEnabledOnStartup;

			// fire change event
			fireRefLinesSettingsChanged();
		}
	}

	/**
	 * Set syncThumbSelWithImgSel field value.
	 *
	 * @param syncThumbSelWithImgSel The syncThumbSelWithImgSel value.
	 */
	public void setSyncThumbSelWithImgSel(boolean syncThumbSelWithImgSel)
	{
		this.syncThumbSelWithImgSel = syncThumbSelWithImgSel;
	}

	/**
	 * Set showOnScreenImgsOnThumbs field value.
	 *
	 * @param showOnScreenImgsOnThumbs The showOnScreenImgsOnThumbs value.
	 */
	public void setShowOnScreenImgsOnThumbs(boolean showOnScreenImgsOnThumbs)
	{
		this.showOnScreenImgsOnThumbs = showOnScreenImgsOnThumbs;
	}

	/**
	 * Set showSelImgOnThumbs field value.
	 *
	 * @param showSelImgOnThumbs The showSelImgOnThumbs value.
	 */
	public void setShowSelImgOnThumbs(boolean showSelImgOnThumbs)
	{
		this.showSelImgOnThumbs = showSelImgOnThumbs;
	}

	/**
	 * Set studyPanelsTabPlac field value.
	 *
	 * @param studyPanelsTabPlac The studyPanelsTabPlac value to set.
	 */
	public void setStudyPanelsTabPlac(int studyPanelsTabPlac)
	{
		this.studyPanelsTabPlac = studyPanelsTabPlac;
	}

	/**
	 * Set autoStartPlayOnSeriesHang field value.
	 *
	 * @param autoStartPlayOnSeriesHang The autoStartPlayOnSeriesHang value to set.
	 */
	public void setAutoStartPlayOnSeriesHang(boolean autoStartPlayOnSeriesHang)
	{
		this.autoStartPlayOnSeriesHang = autoStartPlayOnSeriesHang;
	}

	/**
	 * Set applyToWholeSeriesEnabledOnStartup field value. If passed value is different from the current
	 * one, fires change event.
	 *
	 * @param applyToWholeSeriesEnabledOnStartup The applyToWholeSeriesEnabledOnStartup value.
	 */
	public void setApplyToWholeSeriesEnabledOnStartup(boolean applyToWholeSeriesEnabledOnStartup)
	{
		if (applyToWholeSeriesEnabledOnStartup != this.applyToWholeSeriesEnabledOnStartup) {
			// The measurement setters that fire an event all share the same measurement event.
			this.applyToWholeSeriesEnabledOnStartup = applyToWholeSeriesEnabledOnStartup;

			// fire change event
			fireMeasSettingsChanged();
		}
	}

	/**
	 * Set createAnnotEnabledOnStartup field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param createAnnotEnabledOnStartup The createAnnotEnabledOnStartup value.
	 */
	public void setCreateAnnotEnabledOnStartup(boolean createAnnotEnabledOnStartup)
	{
		if (createAnnotEnabledOnStartup != this.createAnnotEnabledOnStartup) {
			this.createAnnotEnabledOnStartup = createAnnotEnabledOnStartup;

			// fire change event
			fireMeasSettingsChanged();
		}
	}

	/**
	 * Set showOnScreenMeasEnabledOnStartup field value. If passed value is different from the current
	 * one, fires change event.
	 *
	 * @param showOnScreenMeasEnabledOnStartup The showOnScreenMeasEnabledOnStartup value.
	 */
	public void setShowOnScreenMeasEnabledOnStartup(boolean showOnScreenMeasEnabledOnStartup)
	{
		if (showOnScreenMeasEnabledOnStartup != this.showOnScreenMeasEnabledOnStartup) {
			this.showOnScreenMeasEnabledOnStartup = showOnScreenMeasEnabledOnStartup;

			// fire change event
			fireMeasSettingsChanged();
		}
	}

	/**
	 * Set measUnitOnStartup field value. If passed value is different from the current one, fires
	 * change event.
	 *
	 * @param measUnitOnStartup The measUnitOnStartup value.
	 */
	public void setMeasUnitOnStartup(String measUnitOnStartup)
	{
		// The argument must be non-null, because equals is called on it. Setting the unit it
		// already has fires no event.
		if (!measUnitOnStartup.equals(this.measUnitOnStartup)) {
			this.measUnitOnStartup = measUnitOnStartup;

			// fire change event
			fireMeasSettingsChanged();
		}
	}

	/**
	 * Set measHvDistDefaultMode field value.
	 *
	 * @param measHvDistDefaultMode The measHvDistDefaultMode value.
	 */
	public void setMeasHvDistDefaultMode(int measHvDistDefaultMode)
	{
		// This setter stores the value without firing any change event.
		if (this.measHvDistDefaultMode != measHvDistDefaultMode) {
			this.measHvDistDefaultMode = measHvDistDefaultMode;
		}
	}

	/**
	 * Set measDistAndAnglesNumOfSegm.
	 */
	public void setMeasDistAndAnglesNumOfSegm(int measDistAndAnglesNumOfSegm)
	{
		// Like the mode setter above, this stores the value without notifying listeners.
		if (this.measDistAndAnglesNumOfSegm != measDistAndAnglesNumOfSegm) {
			this.measDistAndAnglesNumOfSegm = measDistAndAnglesNumOfSegm;
		}
	}

	/**
	 * Set measDistAndAnglesIntersAnglesOnly field value. If passed value is different from the
	 * current one, fires change event.
	 *
	 * @param measDistAndAnglesIntersAnglesOnly The measDistAndAnglesIntersAnglesOnly value.
	 */
	public void setMeasDistAndAnglesIntersAnglesOnly(boolean measDistAndAnglesIntersAnglesOnly)
	{
		if (this.measDistAndAnglesIntersAnglesOnly != measDistAndAnglesIntersAnglesOnly) {
			this.measDistAndAnglesIntersAnglesOnly = measDistAndAnglesIntersAnglesOnly;

			// fire change event
			fireMeasSettingsChanged();
		}
	}

	/**
	 * Set sharingAllowed field value.
	 *
	 * @param sharingAllowed The sharingAllowed value.
	 */
	public void setSharingAllowed(boolean sharingAllowed)
	{
		this.sharingAllowed = sharingAllowed;
	}

	public void setShareThroughDbxEnabled(boolean shareThroughDbxEnabled)
	{
		this.shareThroughDbxEnabled = shareThroughDbxEnabled;
	}

	public void setShareThroughDbxOnMediaEnabled(boolean shareThroughDbxOnMediaEnabled)
	{
		this.shareThroughDbxOnMediaEnabled = shareThroughDbxOnMediaEnabled;
	}

	public void setSaveUserSettingsOnExitPolicy(int saveUserSettingsOnExitPolicy)
	{
		this.saveUserSettingsOnExitPolicy = saveUserSettingsOnExitPolicy;
	}

	/**
	 * Set annotApplyToWholeSeries field value. If passed value is different from the current one,
	 * fires change event.
	 *
	 * @param annotApplyToWholeSeries The annotApplyToWholeSeries value.
	 */
	public void setAnnotApplyToWholeSeries(boolean annotApplyToWholeSeries)
	{
		if (annotApplyToWholeSeries != this.annotApplyToWholeSeries) {
			// Every annotation flag setter fires the same annotation event, and only on an actual
			// change.
			this.annotApplyToWholeSeries = annotApplyToWholeSeries;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowLabels(boolean annotShowLabels)
	{
		if (annotShowLabels != this.annotShowLabels) {
			this.annotShowLabels = annotShowLabels;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowArrows(boolean annotShowArrows)
	{
		if (annotShowArrows != this.annotShowArrows) {
			this.annotShowArrows = annotShowArrows;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowShapes(boolean annotShowShapes)
	{
		if (annotShowShapes != this.annotShowShapes) {
			this.annotShowShapes = annotShowShapes;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowFreehand(boolean annotShowFreehand)
	{
		if (annotShowFreehand != this.annotShowFreehand) {
			this.annotShowFreehand = annotShowFreehand;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowTextBoxes(boolean annotShowTextBoxes)
	{
		if (annotShowTextBoxes != this.annotShowTextBoxes) {
			this.annotShowTextBoxes = annotShowTextBoxes;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowMeasurements(boolean annotShowMeasurements)
	{
		if (annotShowMeasurements != this.annotShowMeasurements) {
			this.annotShowMeasurements = annotShowMeasurements;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowAuthor(boolean annotShowAuthor)
	{
		if (annotShowAuthor != this.annotShowAuthor) {
			this.annotShowAuthor = annotShowAuthor;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowDate(boolean annotShowDate)
	{
		if (annotShowDate != this.annotShowDate) {
			this.annotShowDate = annotShowDate;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	public void setAnnotShowOnExport(boolean annotShowOnExport)
	{
		if (annotShowOnExport != this.annotShowOnExport) {
			this.annotShowOnExport = annotShowOnExport;

			// fire change event
			fireAnnotSettingsChanged();
		}
	}

	/**
	 * Set booklet page margins.
	 *
	 * @param marginLeftMm Left margin in mm.
	 * @param marginRightMm Right margin in mm.
	 * @param marginTopMm Top margin in mm.
	 * @param marginBottomMm Bottom margin in mm.
	 */
	public void setBookletMargins(double marginLeftMm, double marginRightMm, double marginTopMm,
			double marginBottomMm)
	{
		// change settings only if it values are different from current ones
		if (this.bookletMarginLeftMm != marginLeftMm || this.bookletMarginRightMm != marginRightMm
				|| this.bookletMarginTopMm != marginTopMm
				|| this.bookletMarginBottomMm != marginBottomMm) {
			// keep new values
			this.bookletMarginLeftMm = marginLeftMm;
			// The parameter order is left, right, top, bottom, which differs from the field order.
			// No change event is fired.
			this.bookletMarginRightMm = marginRightMm;
			this.bookletMarginTopMm = marginTopMm;
			this.bookletMarginBottomMm = marginBottomMm;
		}
	}

	/**
	 * Set bookletSheetSizeId field value.
	 *
	 * @param bookletSheetSizeId The bookletSheetSizeId value.
	 */
	public void setBookletSheetSizeId(int bookletSheetSizeId)
	{
		this.bookletSheetSizeId = bookletSheetSizeId;
	}

	/**
	 * Set booklet page size.
	 *
	 * @param sheetWidthMm Sheet width in mm.
	 * @param sheetHeightMm Sheet height in mm.
	 */
	public void setBookletSheetSize(double sheetWidthMm, double sheetHeightMm)
	{
		// Width and height are stored independently of bookletSheetSizeId, and neither setter
		// updates the other.
		this.bookletSheetWidthMm = sheetWidthMm;
		this.bookletSheetHeightMm = sheetHeightMm;
	}

	/**
	 * Set bookletSheetBkgColor field value.
	 *
	 * @param bookletSheetBkgColor The bookletSheetBkgColor value.
	 */
	public void setBookletSheetBkgColor(Color bookletSheetBkgColor)
	{
		this.bookletSheetBkgColor = bookletSheetBkgColor;
	}

	/**
	 * Set bookletEmptyImgBkgColor field value.
	 *
	 * @param bookletEmptyImgBkgColor The bookletEmptyImgBkgColor value.
	 */
	public void setBookletEmptyImgBkgColor(Color bookletEmptyImgBkgColor)
	{
		this.bookletEmptyImgBkgColor = bookletEmptyImgBkgColor;
	}

	/**
	 * Set count of rows and columns of booklet grid sheet.
	 *
	 * @param imageRows Sheet image rows count.
	 * @param imageCols Sheet image columns count.
	 */
	public void setBookletImageGrid(int imageRows, int imageCols)
	{
		// keep new values
		this.bookletImageRows = imageRows;
		this.bookletImageCols = imageCols;
	}

	/**
	 * Set bookletHeaderTextEnabled field value.
	 *
	 * @param bookletHeaderTextEnabled The bookletHeaderTextEnabled value.
	 */
	public void setBookletHeaderTextEnabled(boolean bookletHeaderTextEnabled)
	{
		this.bookletHeaderTextEnabled = bookletHeaderTextEnabled;
	}

	/**
	 * Set bookletHeaderTextFont field value.
	 *
	 * @param bookletHeaderTextFont The bookletHeaderTextFont value.
	 */
	public void setBookletHeaderTextFont(Font bookletHeaderTextFont)
	{
		this.bookletHeaderTextFont = bookletHeaderTextFont;
	}

	/**
	 * Set bookletHeaderTextColor field value.
	 *
	 * @param bookletHeaderTextColor The bookletHeaderTextColor value.
	 */
	public void setBookletHeaderTextColor(Color bookletHeaderTextColor)
	{
		this.bookletHeaderTextColor = bookletHeaderTextColor;
	}

	/**
	 * Set bookletHeaderText field value.
	 *
	 * @param bookletHeaderText The bookletHeaderText value.
	 */
	public void setBookletHeaderText(String bookletHeaderText)
	{
		this.bookletHeaderText = bookletHeaderText;
	}

	/**
	 * Set bookletHeaderImageEnabled field value.
	 *
	 * @param bookletHeaderImageEnabled The bookletHeaderImageEnabled value.
	 */
	public void setBookletHeaderImageEnabled(boolean bookletHeaderImageEnabled)
	{
		this.bookletHeaderImageEnabled = bookletHeaderImageEnabled;
	}

	/**
	 * Set bookletHeaderImageHeightMm field value.
	 *
	 * @param bookletHeaderImageHeightMm The bookletHeaderImageHeightMm value.
	 */
	public void setBookletHeaderImageHeightMm(double bookletHeaderImageHeightMm)
	{
		this.bookletHeaderImageHeightMm = bookletHeaderImageHeightMm;
	}

	/**
	 * Set bookletHeaderImagePathname field value.
	 *
	 * @param bookletHeaderImagePathname The bookletHeaderImagePathname value.
	 */
	public void setBookletHeaderImagePathname(String bookletHeaderImagePathname)
	{
		this.bookletHeaderImagePathname = bookletHeaderImagePathname;
	}

	/**
	 * Set bookletFooterTextEnabled field value.
	 *
	 * @param bookletFooterTextEnabled The bookletFooterTextEnabled value.
	 */
	public void setBookletFooterTextEnabled(boolean bookletFooterTextEnabled)
	{
		this.bookletFooterTextEnabled = bookletFooterTextEnabled;
	}

	/**
	 * Set bookletFooterTextFont field value.
	 *
	 * @param bookletFooterTextFont The bookletFooterTextFont value.
	 */
	public void setBookletFooterTextFont(Font bookletFooterTextFont)
	{
		this.bookletFooterTextFont = bookletFooterTextFont;
	}

	/**
	 * Set bookletFooterTextColor field value.
	 *
	 * @param bookletFooterTextColor The bookletFooterTextColor value.
	 */
	public void setBookletFooterTextColor(Color bookletFooterTextColor)
	{
		this.bookletFooterTextColor = bookletFooterTextColor;
	}

	/**
	 * Set bookletFooterText field value.
	 *
	 * @param bookletFooterText The bookletFooterText value.
	 */
	public void setBookletFooterText(String bookletFooterText)
	{
		this.bookletFooterText = bookletFooterText;
	}

	/**
	 * Set bookletFooterImageEnabled field value.
	 *
	 * @param bookletFooterImageEnabled The bookletFooterImageEnabled value.
	 */
	public void setBookletFooterImageEnabled(boolean bookletFooterImageEnabled)
	{
		this.bookletFooterImageEnabled = bookletFooterImageEnabled;
	}

	/**
	 * Set bookletFooterImageHeightMm field value.
	 *
	 * @param bookletFooterImageHeightMm The bookletFooterImageHeightMm value.
	 */
	public void setBookletFooterImageHeightMm(double bookletFooterImageHeightMm)
	{
		this.bookletFooterImageHeightMm = bookletFooterImageHeightMm;
	}

	/**
	 * Set bookletFooterImagePathname field value.
	 *
	 * @param bookletFooterImagePathname The bookletFooterImagePathname value.
	 */
	public void setBookletFooterImagePathname(String bookletFooterImagePathname)
	{
		this.bookletFooterImagePathname = bookletFooterImagePathname;
	}

	/**
	 * Creates default generic overlay (overlay for all modalities).
	 *
	 * @return Default generic overlay.
	 */
	public static HangingProtocolFrame createGenericOverlay()
	{
		// The generic overlay serves as the base for every modality overlay. The CT, MG, MR and US
		// builders start from a fresh copy of it and replace only its bottom-right lines.
		HangingProtocolFrame genericOverlay = new HangingProtocolFrame("Generic overlay", "");
		FormSection newSection;

		// create top-left overlay
		newSection = new FormSection("Patient's Name line");
		newSection.addItem(new TextLine(1000, "0010,0010"));
		genericOverlay.addTopLeftOverlay(newSection);

		newSection = new FormSection("Patient ID line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.patientIDLabel") + " "));
		newSection.addItem(new TextLine(1000, "0010,0020"));
		genericOverlay.addTopLeftOverlay(newSection);

		newSection = new FormSection("Patient Birthdate line");
		newSection
				.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.patientBirthDateLabel")
						+ " "));
		newSection.addItem(new TextLine(1000, "0010,0030"));
		newSection.addItem(new TextLine(0, " ("));
		newSection.addItem(new TextLine(1205, null));
		newSection.addItem(new TextLine(0, ")"));
		genericOverlay.addTopLeftOverlay(newSection);

		newSection = new FormSection("Patient's Sex line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.patientSexLabel") + " "));
		newSection.addItem(new TextLine(1000, "0010,0040"));
		genericOverlay.addTopLeftOverlay(newSection);

		newSection = new FormSection("Patient Comments line");
		// A multi-line section may show the value over several lines instead of one.
		newSection.setMultiLine(true);
		newSection.addItem(new TextLine(1000, "0010,4000"));
		genericOverlay.addTopLeftOverlay(newSection);

		newSection = new FormSection("Image # in series line");
		newSection.addItem(new TextLine(1203, null));
		genericOverlay.addTopLeftOverlay(newSection);

		newSection = new FormSection("Zoom factor line");
		newSection.addItem(new TextLine(0, "Zoom: "));
		newSection.addItem(new TextLine(2000, null));
		genericOverlay.addTopLeftOverlay(newSection);

		newSection = new FormSection("Cine playback FPS line");
		newSection.addItem(new TextLine(3000, null));
		genericOverlay.addTopLeftOverlay(newSection);

		// create top-right overlay
		newSection = new FormSection("Institution Name line");
		newSection.addItem(new TextLine(1000, "0008,0080"));
		genericOverlay.addTopRightOverlay(newSection);

		newSection = new FormSection("Accession Number line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.accNumLabel") + " "));
		newSection.addItem(new TextLine(1000, "0008,0050"));
		genericOverlay.addTopRightOverlay(newSection);

		newSection = new FormSection("Modality line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.modalityLabel") + " "));
		newSection.addItem(new TextLine(1000, "0008,0060"));
		genericOverlay.addTopRightOverlay(newSection);

		newSection = new FormSection("Image smart date line");
		newSection.addItem(new TextLine(1200, null));
		genericOverlay.addTopRightOverlay(newSection);

		newSection = new FormSection("Image smart time line");
		newSection.addItem(new TextLine(1201, null));
		genericOverlay.addTopRightOverlay(newSection);

		// create bottom-left overlay
		newSection = new FormSection("Referring Physician's Name line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.refPhysicianNameLabel")
				+ " "));
		newSection.addItem(new TextLine(1000, "0008,0090"));
		genericOverlay.addBottomLeftOverlay(newSection);

		newSection = new FormSection("Study Description line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.studyDescriptionLabel")
				+ " "));
		newSection.addItem(new TextLine(1000, "0008,1030"));
		genericOverlay.addBottomLeftOverlay(newSection);

		newSection = new FormSection("Study Comments line");
		newSection.addItem(new TextLine(1000, "0032,4000"));
		genericOverlay.addBottomLeftOverlay(newSection);

		newSection = new FormSection("Series Description line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.seriesDescriptionLabel")
				+ " [# "));
		newSection.addItem(new TextLine(1000, "0020,0011"));
		newSection.addItem(new TextLine(0, "] "));
		newSection.addItem(new TextLine(1000, "0008,103E"));
		genericOverlay.addBottomLeftOverlay(newSection);

		newSection = new FormSection("WW / WL line");
		newSection.addItem(new TextLine(1204, null));
		genericOverlay.addBottomLeftOverlay(newSection);

		// create bottom-right overlay
		newSection = new FormSection("Contrast / bolus agent line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.contrastAgentLabel")
				+ " "));
		newSection.addItem(new TextLine(1307, null));
		genericOverlay.addBottomRightOverlay(newSection);

		// add warnings
		addWarningLines(genericOverlay.getBottomRightLines());

		return genericOverlay;
	}

	/**
	 * Creates default overlay for MG modality.
	 *
	 * @return Default overlay for MG modality.
	 */
	public static HangingProtocolFrame createMgOverlay()
	{
		// create generic overlay, reconfigure it to fit specified modality
		HangingProtocolFrame mgOverlay = createGenericOverlay();
		mgOverlay.setDescription("MG overlay");
		// The bottom-right lines, including the warning lines, are cleared just below. The MG
		// lines are added in their place and the warnings are appended again at the end, so the
		// warnings always come last.
		mgOverlay.setModality("MG");
		mgOverlay.setModalityMatchType(2);

		// clear bottom-right lines
		mgOverlay.getBottomRightLines().clear();

		// add lines specific to MG modality
		FormSection newSection;

		// add first line of acquisition details
		newSection = new FormSection("Acquisition details line 1");
		newSection.addItem(new TextLine(1300, null));
		newSection.addItem(new TextLine(0, ", "));
		newSection.addItem(new TextLine(1302, null));
		newSection.addItem(new TextLine(0, ", "));
		newSection.addItem(new TextLine(1303, null));
		mgOverlay.addBottomRightOverlay(newSection);

		// add second line of acquisition details
		newSection = new FormSection("Acquisition details line 2");
		newSection.addItem(new TextLine(1500, null));
		newSection.addItem(new TextLine(0, ", "));
		newSection.addItem(new TextLine(1501, null));
		newSection.addItem(new TextLine(0, ", "));
		newSection.addItem(new TextLine(1502, null));
		mgOverlay.addBottomRightOverlay(newSection);

		// add laterality / view position line
		newSection = new FormSection("Laterality / view position line");
		newSection.addItem(new TextLine(1202, null));
		mgOverlay.addBottomRightOverlay(newSection);

		// add ref by CAD SR indication line
		newSection = new FormSection("Ref by CAD SR indication line");
		newSection.addItem(new TextLine(1503, null));
		mgOverlay.addBottomRightOverlay(newSection);

		// add warnings
		addWarningLines(mgOverlay.getBottomRightLines());

		return mgOverlay;
	}

	/**
	 * Creates default overlay for CT modality.
	 *
	 * @return Default overlay for CT modality.
	 */
	public static HangingProtocolFrame createCtOverlay()
	{
		// create generic overlay, reconfigure it to fit specified modality
		HangingProtocolFrame ctOverlay = createGenericOverlay();
		ctOverlay.setDescription("CT overlay");
		ctOverlay.setModality("CT");
		ctOverlay.setModalityMatchType(2);

		// clear bottom-right lines
		ctOverlay.getBottomRightLines().clear();

		// add lines specific to CT modality
		FormSection newSection;

		// add contrast / bolus agent line
		newSection = new FormSection("Contrast / bolus agent line");
		// CT adds the contrast line again because the clear above removed it. The MG, MR and US
		// overlays do not show this line.
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.contrastAgentLabel")
				+ " "));
		newSection.addItem(new TextLine(1307, null));
		ctOverlay.addBottomRightOverlay(newSection);

		// add acquisition details line
		newSection = new FormSection("Acquisition details line");
		newSection.addItem(new TextLine(1300, null));
		newSection.addItem(new TextLine(0, ", "));
		newSection.addItem(new TextLine(1301, null));
		newSection.addItem(new TextLine(0, ", "));
		newSection.addItem(new TextLine(1302, null));
		ctOverlay.addBottomRightOverlay(newSection);

		// add DFOV line
		newSection = new FormSection("DFOV line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.dFOVLabel") + " "));
		newSection.addItem(new TextLine(2001, null));
		ctOverlay.addBottomRightOverlay(newSection);

		// add slice thickness line
		newSection = new FormSection("Slice thickness line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance()
				.getString("textOverlay.sliceThicknessLabel") + " "));
		newSection.addItem(new TextLine(1305, null));
		ctOverlay.addBottomRightOverlay(newSection);

		// add slice location line
		newSection = new FormSection("Slice location line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.sliceLocationLabel")
				+ " "));
		newSection.addItem(new TextLine(1304, null));
		ctOverlay.addBottomRightOverlay(newSection);

		// add image position line
		newSection = new FormSection("Image position line");
		newSection.addItem(new TextLine(1306, null));
		ctOverlay.addBottomRightOverlay(newSection);

		// add warnings
		addWarningLines(ctOverlay.getBottomRightLines());

		return ctOverlay;
	}

	/**
	 * Creates default overlay for US modality.
	 *
	 * @return Default overlay for US modality.
	 */
	public static HangingProtocolFrame createUsOverlay()
	{
		// create generic overlay, reconfigure it to fit specified modality
		HangingProtocolFrame usOverlay = createGenericOverlay();
		usOverlay.setDescription("US overlay");
		usOverlay.setModality("US");
		usOverlay.setModalityMatchType(2);

		// clear bottom-right lines
		usOverlay.getBottomRightLines().clear();

		// add lines specific to US modality
		FormSection newSection;

		// add stage / view line
		newSection = new FormSection("Stage / view line");
		// After the clear, US keeps only this line plus the warning lines in its bottom-right
		// corner.
		newSection.addItem(new TextLine(1600, null));
		usOverlay.addBottomRightOverlay(newSection);

		// add warnings
		addWarningLines(usOverlay.getBottomRightLines());

		return usOverlay;
	}

	/**
	 * Creates default overlay for MR modality.
	 *
	 * @return Default overlay for MR modality.
	 */
	public static HangingProtocolFrame createMrOverlay()
	{
		// create generic overlay, reconfigure it to fit specified modality
		HangingProtocolFrame mrOverlay = createGenericOverlay();
		mrOverlay.setDescription("MR overlay");
		mrOverlay.setModality("MR");
		mrOverlay.setModalityMatchType(2);

		// clear bottom-right lines
		mrOverlay.getBottomRightLines().clear();

		// add lines specific to MR modality
		FormSection newSection;

		// add TE / TR line
		newSection = new FormSection("TE / TR line");
		// The labels come from ServiceLocator resources, so the displayed text depends on the
		// loaded resource bundle. Each label gets a trailing space before its value.
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.echoTimeLabel") + " "));
		newSection.addItem(new TextLine(1400, null));
		newSection.addItem(new TextLine(0, ", "
				+ ServiceLocator.getInstance().getString("textOverlay.repetitionTimeLabel") + " "));
		newSection.addItem(new TextLine(1401, null));
		mrOverlay.addBottomRightOverlay(newSection);

		// add NEX / Matrix line
		newSection = new FormSection("NEX / Matrix line");
		newSection.addItem(new TextLine(0, "NEX: "));
		newSection.addItem(new TextLine(1402, null));
		newSection.addItem(new TextLine(0, ", Matrix: "));
		newSection.addItem(new TextLine(1403, null));
		mrOverlay.addBottomRightOverlay(newSection);

		// add DFOV line
		newSection = new FormSection("DFOV line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.dFOVLabel") + " "));
		newSection.addItem(new TextLine(2001, null));
		mrOverlay.addBottomRightOverlay(newSection);

		// add slice thickness line
		newSection = new FormSection("Slice thickness line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance()
				.getString("textOverlay.sliceThicknessLabel") + " "));
		newSection.addItem(new TextLine(1305, null));
		mrOverlay.addBottomRightOverlay(newSection);

		// add slice location line
		newSection = new FormSection("Slice location line");
		newSection.addItem(new TextLine(0, ServiceLocator.getInstance().getString("textOverlay.sliceLocationLabel")
				+ " "));
		newSection.addItem(new TextLine(1304, null));
		mrOverlay.addBottomRightOverlay(newSection);

		// add image position line
		newSection = new FormSection("Image position line");
		newSection.addItem(new TextLine(1306, null));
		mrOverlay.addBottomRightOverlay(newSection);

		// add warnings
		addWarningLines(mrOverlay.getBottomRightLines());

		return mrOverlay;
	}

	/**
	 * Adds warning lines to specified overlay lines container.
	 *
	 * @param addTo Overlay lines container to which the lines should be added.
	 */
	private static void addWarningLines(TextOverlayGroup addTo)
	{
		// add warnings separately
		FormSection newSection;

		newSection = new FormSection("Size warnings line");
		// Warning sections cannot be edited by the user. Every overlay builder appends them as the
		// last bottom-right lines.
		newSection.setUserEditable(false);
		newSection.addItem(new TextLine(1100, null));
		addTo.addOverlay(newSection);

		newSection = new FormSection("Enhanced / modified warning line");
		newSection.setUserEditable(false);
		newSection.addItem(new TextLine(1101, null));
		newSection.addItem(new TextLine(0, " "));
		newSection.addItem(new TextLine(1102, null));
		addTo.addOverlay(newSection);

		newSection = new FormSection("Lossy warning line");
		newSection.setUserEditable(false);
		newSection.addItem(new TextLine(1103, null));
		addTo.addOverlay(newSection);
	}

	/**
	 * Create a local copy of the listeners list, removing also no longer existing objects from it
	 * and rewriting remaining ones to new list.
	 *
	 * @return New list with up to date listeners or null in case of no entries.
	 */
	protected ArrayList getLiveListeners()
	{
		// local object to be returned
		ArrayList liveListeners = null;

		// create local instance of listeners references array
		synchronized (listeners) {
			// The live listeners are copied under the lock, and the fire methods call them outside
			// it. A listener may therefore add or remove listeners while an event is being
			// delivered. Cleared references are pruned during the copy. The result is null rather
			// than empty when no listener is alive.
			if (!listeners.isEmpty()) {
				// iterate through references
				Iterator it = listeners.iterator();
				while (it.hasNext()) {
					// get live object reference and check it
					SettingsListener2 objRef = ((WeakReference<SettingsListener2>) it.next()).get();
					if (objRef != null) {
						// create local collection if it not exists
						if (liveListeners == null)
							liveListeners = new ArrayList();

						// keep global reference in local collection
						liveListeners.add(objRef);
					} else
						// object instance object no longer exists, remove it from list
						it.remove();
				}
			}
		}

		// return result
		return liveListeners;
	}

	/**
	 * Add listener object.
	 *
	 * @param listener Settings listener to be added.
	 */
	public void addListener(SettingsListener2 listener)
	{
		// add listener to listeners list
		synchronized (listeners) {
			// Duplicates are not checked. A listener added twice is notified twice per event, and
			// one removeListener call removes only one of its entries.
			listeners.add(new WeakReference(listener));
		}
	}

	/**
	 * Remove listener object. If given listener object is not registered, this method does nothing.
	 *
	 * @param listener Settings listener to be removed.
	 */
	public void removeListener(SettingsListener2 listener)
	{
		// remove the first reference to the specified listener
		synchronized (listeners) {
			// Removal stops at the first matching entry, and cleared references met along the way
			// are pruned. An unregistered listener leaves the list unchanged apart from that
			// pruning.
			if (!listeners.isEmpty()) {
				// iterate through references
				Iterator it = listeners.iterator();
				while (it.hasNext()) {
					// get live object reference and check it
					SettingsListener2 objRef = ((WeakReference<SettingsListener2>) it.next()).get();
					if (objRef != null) {
						// Matching uses equals, so a listener that overrides equals may match
						// another registered object.
						if (objRef.equals(listener)) {
							it.remove();
							break;
						}
					} else
						// object instance object no longer exists, remove it from list
						it.remove();
				}
			}
		}
	}

	/**
	 * Fires event to notify all listeners that display-related setting has been changed (e.g.
	 * overlay, annotation, orientation marker, ruler).
	 */
	public void fireImageDisplaySettingsChanged()
	{
		// get live listeners and check them
		ArrayList liveListeners = getLiveListeners();

		// notify all listeners that image display settings were changed
		for (int i = 0; liveListeners != null && i < liveListeners.size(); i++)
			((SettingsListener2) liveListeners.get(i)).imageDisplaySettingsChanged();
	}

	/**
	 * Fires event to notify all listeners that reference lines-related setting has been changed.
	 */
	public void fireRefLinesSettingsChanged()
	{
		// get live listeners and check them
		ArrayList liveListeners = getLiveListeners();

		// notify all listeners that reference lines settings were changed
		for (int i = 0; liveListeners != null && i < liveListeners.size(); i++)
			((SettingsListener2) liveListeners.get(i)).refLinesSettingsChanged();
	}

	/**
	 * Fires event to notify all listeners that measurement settings has been changed.
	 */
	public void fireMeasSettingsChanged()
	{
		// get live listeners and check them
		ArrayList liveListeners = getLiveListeners();

		// notify all listeners that measurement settings has been changed
		for (int i = 0; liveListeners != null && i < liveListeners.size(); i++)
			((SettingsListener2) liveListeners.get(i)).measSettingsChanged();
	}

	/**
	 * Fires event to notify all listeners that annotation settings has been changed.
	 */
	public void fireAnnotSettingsChanged()
	{
		// get live listeners and check them
		ArrayList liveListeners = getLiveListeners();

		// notify all listeners that annotation settings has been changed
		for (int i = 0; liveListeners != null && i < liveListeners.size(); i++)
			((SettingsListener2) liveListeners.get(i)).annotSettingsChanged();
	}

	/**
	 * Fires event to notify all listeners that toggle key image action setting has been changed.
	 */
	public void fireToggleKeyImageActionChanged()
	{
		// get live listeners and check them
		ArrayList liveListeners = getLiveListeners();

		// notify all listeners that toggle key image action setting has been changed
		for (int i = 0; liveListeners != null && i < liveListeners.size(); i++)
			((SettingsListener2) liveListeners.get(i)).toggleKeyImageActionChanged();
	}

	/**
	 * Fires event to notify all listeners that reset action setting has been changed.
	 */
	public void fireResetActionChanged()
	{
		// get live listeners and check them
		ArrayList liveListeners = getLiveListeners();

		// notify all listeners that reset action setting has been changed
		for (int i = 0; liveListeners != null && i < liveListeners.size(); i++)
			((SettingsListener2) liveListeners.get(i)).resetActionChanged();
	}

	// true while the next prior study load may go on without asking the user
	private boolean skipPrompt = false;

	///////////////////////////////////////////////////////////////////////////
	// other behaviors, saved in the OtherBehaviors section

	private boolean deferredLoading = false;
	private boolean timedRepaintEnabled = true;
	private boolean statusTextEnabled = true;
	private boolean slabSliderEnabled = true;
	private boolean statusRefreshEnabled = false;
	private boolean refreshOnSelect = false;
	private boolean syncSelection = false;
	private boolean syncStartMarkers = false;
	private boolean syncEndMarkers = false;

	///////////////////////////////////////////////////////////////////////////
	// annotation tool options, saved in the AnnotationSettings section

	private boolean polylineFilled = false;
	private boolean polylineClosed = false;
	private boolean interpolatedFilled = false;
	private boolean interpolatedClosed = false;
	private boolean freeHandFilled = false;
	private boolean freeHandClosed = false;
	private boolean rectangleFilled = false;
	private boolean ellipseFilled = false;
	private boolean textAnchorShown = false;
	private boolean textAutoWindow = false;

	public void setSkipPrompt(boolean skipPrompt)
	{
		this.skipPrompt = skipPrompt;
	}

	public boolean isDeferredLoading()
	{
		return deferredLoading;
	}

	public boolean isTimedRepaintEnabled()
	{
		return timedRepaintEnabled;
	}

	public boolean isStatusTextEnabled()
	{
		return statusTextEnabled;
	}

	public boolean isSlabSliderEnabled()
	{
		return slabSliderEnabled;
	}

	public boolean isStatusRefreshEnabled()
	{
		return statusRefreshEnabled;
	}

	public boolean isRefreshOnSelect()
	{
		return refreshOnSelect;
	}

	public boolean isSyncSelection()
	{
		return syncSelection;
	}

	public boolean isSyncStartMarkers()
	{
		return syncStartMarkers;
	}

	public boolean isSyncEndMarkers()
	{
		return syncEndMarkers;
	}

	public boolean isPolylineFilled()
	{
		return polylineFilled;
	}

	public void setPolylineFilled(boolean polylineFilled)
	{
		this.polylineFilled = polylineFilled;
	}

	public boolean isPolylineClosed()
	{
		return polylineClosed;
	}

	public void setPolylineClosed(boolean polylineClosed)
	{
		this.polylineClosed = polylineClosed;
	}

	public boolean isInterpolatedFilled()
	{
		return interpolatedFilled;
	}

	public void setInterpolatedFilled(boolean interpolatedFilled)
	{
		this.interpolatedFilled = interpolatedFilled;
	}

	public boolean isInterpolatedClosed()
	{
		return interpolatedClosed;
	}

	public void setInterpolatedClosed(boolean interpolatedClosed)
	{
		this.interpolatedClosed = interpolatedClosed;
	}

	public boolean isFreeHandFilled()
	{
		return freeHandFilled;
	}

	public void setFreeHandFilled(boolean freeHandFilled)
	{
		this.freeHandFilled = freeHandFilled;
	}

	public boolean isFreeHandClosed()
	{
		return freeHandClosed;
	}

	public void setFreeHandClosed(boolean freeHandClosed)
	{
		this.freeHandClosed = freeHandClosed;
	}

	public boolean isRectangleFilled()
	{
		return rectangleFilled;
	}

	public void setRectangleFilled(boolean rectangleFilled)
	{
		this.rectangleFilled = rectangleFilled;
	}

	public boolean isEllipseFilled()
	{
		return ellipseFilled;
	}

	public void setEllipseFilled(boolean ellipseFilled)
	{
		this.ellipseFilled = ellipseFilled;
	}

	public boolean isTextAnchorShown()
	{
		return textAnchorShown;
	}

	public void setTextAnchorShown(boolean textAnchorShown)
	{
		this.textAnchorShown = textAnchorShown;
	}

	public boolean getTextAutoWindow()
	{
		return textAutoWindow;
	}

	/**
	 * The styles new annotations start with: 1 where the tool options ask for a closed outline
	 * (line style) or a filled shape (fill style), else 0. A rectangle is always closed.
	 */
	public int getPolylineLineStyle()
	{
		return polylineClosed ? 1 : 0;
	}

	public int getPolylineFillStyle()
	{
		return polylineFilled ? 1 : 0;
	}

	public int getInterpolatedLineStyle()
	{
		return interpolatedClosed ? 1 : 0;
	}

	public int getInterpolatedFillStyle()
	{
		return interpolatedFilled ? 1 : 0;
	}

	public int getFreeHandLineStyle()
	{
		return freeHandClosed ? 1 : 0;
	}

	public int getFreeHandFillStyle()
	{
		return freeHandFilled ? 1 : 0;
	}

	public int getRectangleLineStyle()
	{
		return 1;
	}

	public int getEllipseFillMode()
	{
		return ellipseFilled ? 1 : 0;
	}

	/**
	 * The distance and angles measurement starts with the configured number of segments (-1 when
	 * not set), and with angle style 1 when only the angles at intersections are measured.
	 */
	public int getDistAndAnglesStyle()
	{
		return measDistAndAnglesNumOfSegm;
	}

	public int getDistAndAnglesAngleStyle()
	{
		return measDistAndAnglesIntersAnglesOnly ? 1 : 0;
	}
}
