/*
 * Reads the viewer's startup properties through viewer.localEye.getProperty and copies them into
 * the UserSettings, ServerSettings, ClientSettings, AppSettings and ViewerSession singletons, and
 * into static settings of the sharing, Dropbox, crypto-key and rebranding classes. load() first
 * walks a long flat list of keys. It then reads indexed key families ("name_0", "name_1", …) for
 * custom buttons, window/level presets, DICOM directory URLs, filesets, purge jobs and periodic
 * calls. Each family ends at the first index whose required keys are missing. The getBoolean,
 * getInt and getPercentValue helpers fall back to a supplied default, usually the setting's
 * current value, so an absent key leaves that setting as it was. Purge jobs and periodic calls are
 * started as they are read, so load() does more than assign fields.
 */
package imageviewer.utility;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.background2.OldFileCleaner;
import imageviewer.rebranding.RebrandingManager;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.ConfigItemBase;
import imageviewer.hanging.CryptoKeyProvider;
import elrono.resources.ServiceLocator;
import imageviewer.hanging.FilterValue;
import imageviewer.hanging.TimeoutSettings;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.storage.SharingClient;
import imageviewer.dropbox.DropboxClient;
import imageviewer.dropbox.ServerUrlRequestor;

import com.dropbox.core.DbxHost;

import java.util.StringTokenizer;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dictionary.VrTable;
import elrono.util.DicomGroup;

/**
 * Each instance reads through the viewer passed to its constructor, but every value is written
 * into global singletons or static fields, so two loaders calling load() act on the same shared
 * state.
 */
public class StartupConfigLoader {

	/**
	 * The only source of property text; every helper and loader calls getProperty on its localEye.
	 */
	private ImageViewer viewer = null;

	public StartupConfigLoader(ImageViewer view) {
		viewer = view;
	}

	/**
	 * Applies every startup property in one fixed sequence inside a single try block, so the first
	 * Exception stops all later steps while keeping what was already assigned. A key's absence
	 * affects only its own setting, except for the few keys noted below that are reset to a fixed
	 * value when missing.
	 */
	public boolean load() {
		try {

			String val;

			// Path keys like this one are copied as given, without trimming, and only when
			// present; an empty value still replaces the current path.
			val = viewer.localEye.getProperty("scanFolderPath");
			if (val != null)
				UserSettings.getInstance().scanFolderPath = val;
			
			// Booleans read this way keep their current value when the key is absent; getBoolean
			// decides how a present but unrecognised text resolves against that current value.
			UserSettings.getInstance().autoDeleteScanFolder = getBoolean("autoDeleteScanFolder", UserSettings.getInstance().autoDeleteScanFolder);
			UserSettings.getInstance().autoDeleteInitialTreeFile = getBoolean("autoDeleteInitialTreeFile", UserSettings.getInstance().autoDeleteInitialTreeFile);
			val = viewer.localEye.getProperty("nonDicomFolderPath");
			if (val != null)
				UserSettings.getInstance().nonDicomFolderPath = val;

			UserSettings.getInstance().autoExitOnStartup = getBoolean("autoExitOnStartup", UserSettings.getInstance().autoExitOnStartup);
			// The key clearExistingFilesetsOnNewAct sets ServerSettings.compressTransfers, and
			// clearExistingStudiesOnNewAct on the next line sets allowAnonymous.
			ServerSettings.getInstance().compressTransfers = getBoolean("clearExistingFilesetsOnNewAct", ServerSettings.getInstance().compressTransfers);
			ServerSettings.getInstance().allowAnonymous = getBoolean("clearExistingStudiesOnNewAct", ServerSettings.getInstance().allowAnonymous);

			// A value containing '%' anywhere sizes the tile cache as a share of the JVM's maximum
			// heap. Any other value goes through getInt as a plain megabyte count and keeps the
			// current size when it is absent or not an integer.
			val = viewer.localEye.getProperty("tileCacheSizeMegabytes");
			String propName = "tileCacheSizeMegabytes";
			if (val != null && val.indexOf('%') >= 0) {
				// A malformed or out-of-range percentage, such as "150%" or "%", makes
				// getPercentValue return 30.0, not the current cache size.
				double percentValue = getPercentValue(propName, 30.0);
				long availMemory = Runtime.getRuntime().maxMemory();
				// Bytes are scaled by the percentage, converted to megabytes, and rounded half up
				// by adding 0.5 before truncation. With a 1073741824-byte heap and "25%":
				// 1073741824 × 25 / 100 / 1048576 = 256.0, and adding 0.5 truncates to 256. A
				// result above Integer.MAX_VALUE is clamped to that value by the double-to-int
				// cast.
				UserSettings.getInstance().tileCacheSizeMegabytes = (int) (availMemory * percentValue / 100 / (1024 * 1024) + 0.5);
			} else
				UserSettings.getInstance().tileCacheSizeMegabytes = getInt(propName, UserSettings.getInstance().tileCacheSizeMegabytes);

			// Only "query" (trimmed, any case) selects query mode; any other present value selects
			// "push", and an absent key leaves the mode unchanged.
			val = viewer.localEye.getProperty("integrationModel");
			if (val != null) {
				if (val.trim().equalsIgnoreCase("query"))
					ServerSettings.getInstance().transferMode = "query";
				else
					ServerSettings.getInstance().transferMode = "push";
			}

			// Same pattern: "PatientRoot" in any case selects PatientRoot, and every other present
			// value falls back to StudyRoot.
			val = viewer.localEye.getProperty("findQueryModel");
			if (val != null) {
				if (val.trim().equalsIgnoreCase("PatientRoot"))
					ServerSettings.getInstance().queryRetrieveLevel = "PatientRoot";
				else
					ServerSettings.getInstance().queryRetrieveLevel = "StudyRoot";
			}

			// The value goes into the static FilterValue.defaultValue rather than into a settings
			// singleton.
			val = viewer.localEye.getProperty("authenticationURL");
			if (val != null)
				FilterValue.defaultValue = val;

			// The token is set on the object returned by getSessionInfo(), which must be non-null
			// by the time load() runs.
			val = viewer.localEye.getProperty("authenticationToken");
			if (val != null)
				ViewerSession.getInstance().getSessionInfo().setAuthToken(val);

			// Each URL key from here down to retrieveStudyInfoURL is copied into the
			// ServerSettings field on its line, whose name differs from the key. Values are stored
			// untrimmed, and an empty string is stored as well.
			val = viewer.localEye.getProperty("retrieveCryptoKeysURL");
			if (val != null)
				ServerSettings.getInstance().localAeTitle = val;

			val = viewer.localEye.getProperty("queryPatientsURL");
			if (val != null)
				ServerSettings.getInstance().remoteAeTitle = val;

			val = viewer.localEye.getProperty("queryStudiesURL");
			if (val != null)
				ServerSettings.getInstance().remoteHostName = val;

			val = viewer.localEye.getProperty("querySeriesURL");
			if (val != null)
				ServerSettings.getInstance().remoteHostAddress = val;

			val = viewer.localEye.getProperty("queryInstancesURL");
			if (val != null)
				ServerSettings.getInstance().localHostName = val;

			val = viewer.localEye.getProperty("initialTreeURL");
			if (val != null)
				ServerSettings.getInstance().localHostAddress = val;

			val = viewer.localEye.getProperty("queryAETitlesURL");
			if (val != null)
				ServerSettings.getInstance().storageCommitAeTitle = val;

			val = viewer.localEye.getProperty("retrieveInstanceURL");
			if (val != null)
				ServerSettings.getInstance().moveDestinationAeTitle = val;

			val = viewer.localEye.getProperty("retrieveInstArchiveURL");
			if (val != null)
				ServerSettings.getInstance().qrDefaultAeTitle = val;

			val = viewer.localEye.getProperty("storeSOPInstanceURL");
			if (val != null)
				ServerSettings.getInstance().proxyHost = val;

			val = viewer.localEye.getProperty("storeNonDICOMFileURL");
			if (val != null)
				ServerSettings.getInstance().proxyPort = val;

			val = viewer.localEye.getProperty("updateStudyInfoURL");
			if (val != null)
				ServerSettings.getInstance().proxyUser = val;

			val = viewer.localEye.getProperty("retrieveStudyInfoURL");
			if (val != null)
				ServerSettings.getInstance().proxyPassword = val;

			// These two URLs go into static UserSettings fields, not into the singleton instance.
			val = viewer.localEye.getProperty("storeUserSettingsURL");
			if (val != null)
				UserSettings.saveUrl = val;

			val = viewer.localEye.getProperty("retrieveUserSettingsURL");
			if (val != null)
				UserSettings.loadUrl = val;

			// Both flags default to true, so with neither key set the policy becomes 3. Worked
			// cases: saveUserSettingsOnExit=false gives 2 whatever the confirm key says; true with
			// saveUserSettingsConfirmOnExit=false gives 1; true with confirm true or absent gives
			// 3.
			boolean saveUserSettingsOnExit = getBoolean("saveUserSettingsOnExit", true);
			boolean saveUserSettingsConfirmOnExit = getBoolean("saveUserSettingsConfirmOnExit", true);
			// save modes: 2 = never, 1 = without asking, 3 = ask to confirm
			if (!saveUserSettingsOnExit)
				UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(2);
			else {
				if (saveUserSettingsOnExit && !saveUserSettingsConfirmOnExit)
					UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(1);
				else
					UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(3);
			}

			UserSettings.getInstance().enableClientAuthentication = getBoolean("enableClientAuthentication", UserSettings.getInstance().enableClientAuthentication);
			UserSettings.getInstance().showLocalStorageSettings = getBoolean("showLocalStorageSettings", UserSettings.getInstance().showLocalStorageSettings);
			UserSettings.getInstance().enableQueryByClick = getBoolean("enableQueryByClick", UserSettings.getInstance().enableQueryByClick);
			UserSettings.getInstance().enableFind = getBoolean("enableFind", UserSettings.getInstance().enableFind);

			// The worklist preferences are reached only through getters and setters, so the
			// current value is read first and passed as the default, which keeps it when the key
			// is absent.
			boolean rWlEnabled = UserSettings.getInstance().getWorklistPrefs().getWorklistEnabled();
			UserSettings.getInstance().getWorklistPrefs().setWorklistEnabled(getBoolean("enableRadiologistWorklist", rWlEnabled));
			
			UserSettings.getInstance().getWorklistPrefs().setPrefetchEnabled(getBoolean("enableWorklistStudiesPrefetch", 
					UserSettings.getInstance().getWorklistPrefs().getPrefetchEnabled()));
			
			// The integer from worklistAutoUpdatePeriod is stored through setPurgePolicy; a
			// non-integer text keeps the current policy.
			int wlUpdatePeriod = UserSettings.getInstance().getWorklistPrefs().getPurgePolicy();
			UserSettings.getInstance().getWorklistPrefs().setPurgePolicy(getInt("worklistAutoUpdatePeriod", wlUpdatePeriod));

			boolean wlAutoUpdClearExisting = UserSettings.getInstance().getWorklistPrefs().getAutoRefresh();
			UserSettings.getInstance().getWorklistPrefs().setAutoRefresh(getBoolean("worklistAutoUpdateClearExisting", wlAutoUpdClearExisting));

			// Unlike findQueryModel, this value is not trimmed, and a match stores the text as
			// given. So "patientroot" is kept in lower case, while " PatientRoot" with a leading
			// space fails the match and becomes "StudyRoot".
			val = viewer.localEye.getProperty("findTreeViewType");
			if (val != null) {
				if (val.equalsIgnoreCase("PatientRoot"))
					UserSettings.getInstance().findTreeViewType = val;
				else
					UserSettings.getInstance().findTreeViewType = "StudyRoot";
			}
			UserSettings.getInstance().showInNewFrame = getBoolean("showInNewFrame", UserSettings.getInstance().showInNewFrame);

			ServerSettings.getInstance().verifyOnConnect = getBoolean("startAsJavaWS", ServerSettings.getInstance().verifyOnConnect);
			ServerSettings.getInstance().debugLogging = getBoolean("startAsNewGenApplet", ServerSettings.getInstance().debugLogging);

			UserSettings.getInstance().setOverlayEnabledOnStartup(getBoolean("overlayEnabledOnStartup", UserSettings.getInstance().isOverlayEnabledOnStartup()));
			UserSettings.getInstance().setToolbarsDockable(getBoolean("mainToolbarsDockable", UserSettings.getInstance().isToolbarsDockable()));
			UserSettings.getInstance().setPanelsDockable(getBoolean("mainPanelsDockable", UserSettings.getInstance().isPanelsDockable()));

			UserSettings.getInstance().overlayAllowUserSelection = getBoolean("overlayAllowUserSelection", UserSettings.getInstance().overlayAllowUserSelection);

			UserSettings.getInstance().overlayAllowUserSelection = getBoolean("overlayAllowUserSelection", UserSettings.getInstance().overlayAllowUserSelection);
			UserSettings.getInstance().setAnnotationsEnabledOnStartup(getBoolean("annotationsEnabledOnStartup", UserSettings.getInstance().isAnnotationsEnabledOnStartup()));
			UserSettings.getInstance().setOrientMarkersEnabled(getBoolean("orientMarkersEnabled", UserSettings.getInstance().isOrientMarkersEnabled()));
			// The *ApplyTo values here and below are taken as plain integers with no range check;
			// a non-integer keeps the current value.
			UserSettings.getInstance().contrOpsApplyTo = getInt("ContrOpsApplyTo", UserSettings.getInstance().contrOpsApplyTo);
			UserSettings.getInstance().enablePseudoColoring = getBoolean("enablePseudoColoring", UserSettings.getInstance().enablePseudoColoring);
			UserSettings.getInstance().enableInvert = getBoolean("enableInvert", UserSettings.getInstance().enableInvert);
			UserSettings.getInstance().showWinLevelPresetsSettings = getBoolean("showWinLevelPresetsSettings", UserSettings.getInstance().showWinLevelPresetsSettings);

			UserSettings.getInstance().geomOpsApplyTo = getInt("GeomOpsApplyTo", UserSettings.getInstance().geomOpsApplyTo);

			UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(getBoolean("applyToWholeSeriesMeasEnabledOnStartup",
					UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup()));
			UserSettings.getInstance().setAnnotApplyToWholeSeries(getBoolean("applyToWholeSeriesAnnotEnabledOnStartup",
					UserSettings.getInstance().isAnnotApplyToWholeSeries()));

			UserSettings.getInstance().enhanceOpsApplyTo = getInt("EnhanceOpsApplyTo", UserSettings.getInstance().enhanceOpsApplyTo);

			UserSettings.getInstance().showMetaInfo = getBoolean("showMetaInfoTab", UserSettings.getInstance().showMetaInfo);
			
			UserSettings.getInstance().showPatientInfo = getBoolean("showPatientInfoTab", UserSettings.getInstance().showPatientInfo);
			UserSettings.getInstance().showStudyInfo = getBoolean("showStudyInfoTab", UserSettings.getInstance().showStudyInfo);
			UserSettings.getInstance().showSeriesInfo = getBoolean("showSeriesInfoTab", UserSettings.getInstance().showSeriesInfo);
			UserSettings.getInstance().showEquipmentInfo = getBoolean("showEquipmentInfoTab", UserSettings.getInstance().showEquipmentInfo);
			UserSettings.getInstance().showImageInfo = getBoolean("showImageInfoTab", UserSettings.getInstance().showImageInfo);
			UserSettings.getInstance().showClinicalTrialInfo = getBoolean("showClinicalTrialInfoTab", UserSettings.getInstance().showClinicalTrialInfo);

			UserSettings.getInstance().showSettings = getBoolean("showSettings", UserSettings.getInstance().showSettings);

			UserSettings.getInstance().enableTilingOnZoom = getBoolean("enableTilingOnZoom", UserSettings.getInstance().enableTilingOnZoom);

			UserSettings.getInstance().enableMeasTools = getBoolean("enableMeasTools", UserSettings.getInstance().enableMeasTools);
			UserSettings.getInstance().enableAnnotTools = getBoolean("enableAnnotTools", UserSettings.getInstance().enableAnnotTools);
			UserSettings.getInstance().enableMarkKeyImages = getBoolean("enableMarkKeyImages", UserSettings.getInstance().enableMarkKeyImages);
			UserSettings.getInstance().enableViewKeyImages = getBoolean("enableViewKeyImages", UserSettings.getInstance().enableViewKeyImages);
			UserSettings.getInstance().enableReset = getBoolean("enableReset", UserSettings.getInstance().enableReset);
			UserSettings.getInstance().enableGeomOps = getBoolean("enableGeomOps", UserSettings.getInstance().enableGeomOps);
			UserSettings.getInstance().enableEnhancOps = getBoolean("enableEnhancOps", UserSettings.getInstance().enableEnhancOps);
			UserSettings.getInstance().autoAutoWin = getBoolean("autoAutoWin", UserSettings.getInstance().autoAutoWin);
			UserSettings.getInstance().autoCloseFindFrame = getBoolean("autoCloseFindFrame", UserSettings.getInstance().autoCloseFindFrame);
			// numOfDownloaderThreads is stored without bounds, so zero or negative counts pass
			// through unchanged.
			UserSettings.getInstance().threadCount = getInt("numOfDownloaderThreads", UserSettings.getInstance().threadCount);

			// Three parallel groups follow, one key per image encoding for each of late decoding,
			// background decoding and raw-file use; each keeps its current field value when its
			// key is absent.
			UserSettings.getInstance().lateDecodeNative = getBoolean("lateDecodeNative", UserSettings.getInstance().lateDecodeNative);
			UserSettings.getInstance().lateDecodeRle = getBoolean("lateDecodeRLE", UserSettings.getInstance().lateDecodeRle);
			UserSettings.getInstance().lateDecodeJpeg2000 = getBoolean("lateDecodeJPEG2000", UserSettings.getInstance().lateDecodeJpeg2000);
			UserSettings.getInstance().lateDecodeJpegLs = getBoolean("lateDecodeJPEGLS", UserSettings.getInstance().lateDecodeJpegLs);
			UserSettings.getInstance().lateDecodeJpegLossless = getBoolean("lateDecodeJPEGLossless", UserSettings.getInstance().lateDecodeJpegLossless);
			UserSettings.getInstance().lateDecodeJpegLossy = getBoolean("lateDecodeJPEGLossy", UserSettings.getInstance().lateDecodeJpegLossy);

			UserSettings.getInstance().backgroundDecodeNative = getBoolean("backgroundDecodeNative", UserSettings.getInstance().backgroundDecodeNative);
			UserSettings.getInstance().backgroundDecodeRle = getBoolean("backgroundDecodeRLE", UserSettings.getInstance().backgroundDecodeRle);
			UserSettings.getInstance().backgroundDecodeJpeg2000 = getBoolean("backgroundDecodeJPEG2000", UserSettings.getInstance().backgroundDecodeJpeg2000);
			UserSettings.getInstance().backgroundDecodeJpegLs = getBoolean("backgroundDecodeJPEGLS", UserSettings.getInstance().backgroundDecodeJpegLs);
			UserSettings.getInstance().backgroundDecodeJpegLossy = getBoolean("backgroundDecodeJPEGLossy", UserSettings.getInstance().backgroundDecodeJpegLossy);
			UserSettings.getInstance().backgroundDecodeJpegLossless = getBoolean("backgroundDecodeJPEGLossless", UserSettings.getInstance().backgroundDecodeJpegLossless);

			UserSettings.getInstance().useRawFilesWithNative = getBoolean("useRawFilesWithNative", UserSettings.getInstance().useRawFilesWithNative);
			UserSettings.getInstance().useRawFilesWithRle = getBoolean("useRawFilesWithRLE", UserSettings.getInstance().useRawFilesWithRle);
			UserSettings.getInstance().useRawFilesWithJpeg2000 = getBoolean("useRawFilesWithJPEG2000", UserSettings.getInstance().useRawFilesWithJpeg2000);
			UserSettings.getInstance().useRawFilesWithJpegLs = getBoolean("useRawFilesWithJPEGLS", UserSettings.getInstance().useRawFilesWithJpegLs);
			UserSettings.getInstance().useRawFilesWithJpegLossy = getBoolean("useRawFilesWithJPEGLossy", UserSettings.getInstance().useRawFilesWithJpegLossy);
			UserSettings.getInstance().useRawFilesWithJpegLossless = getBoolean("useRawFilesWithJPEGLossless", UserSettings.getInstance().useRawFilesWithJpegLossless);

			// This flag is kept in AppSettings rather than UserSettings.
			AppSettings.getInstance().setCp246Enabled(getBoolean("cp246Enabled", AppSettings.getInstance().isCp246Enabled()));

			UserSettings.getInstance().showCallingAESearchParam = getBoolean("showCallingAESearchParam", UserSettings.getInstance().showCallingAESearchParam);
			UserSettings.getInstance().showCalledAESearchParam = getBoolean("showCalledAESearchParam", UserSettings.getInstance().showCalledAESearchParam);

			UserSettings.getInstance().showReadStatus = getBoolean("showStatusReadSearchParam", UserSettings.getInstance().showReadStatus);
			UserSettings.getInstance().showDictatedStatus = getBoolean("showStatusDictatedSearchParam", UserSettings.getInstance().showDictatedStatus);
			UserSettings.getInstance().showTranscribedStatus = getBoolean("showStatusTranscribedSearchParam", UserSettings.getInstance().showTranscribedStatus);
			UserSettings.getInstance().showRepPresentStatus = getBoolean("showStatusRepPresentSearchParam", UserSettings.getInstance().showRepPresentStatus);
			UserSettings.getInstance().showRepCompleteStatus = getBoolean("showStatusRepCompleteSearchParam", UserSettings.getInstance().showRepCompleteStatus);
			UserSettings.getInstance().showVerifiedStatus = getBoolean("showStatusVerifiedSearchParam", UserSettings.getInstance().showVerifiedStatus);

			UserSettings.getInstance().setShowDestAEOnDICOMExport(getBoolean("showDestAEOnDICOMExport", UserSettings.getInstance().isShowDestAEOnDICOMExport()));

			UserSettings.getInstance().showFindFrameOnStartup = getBoolean("showFindFrameOnStartup", UserSettings.getInstance().showFindFrameOnStartup);
			UserSettings.getInstance().showFilterPane = getBoolean("showFilterInFind", UserSettings.getInstance().showFilterPane);
			UserSettings.getInstance().showFrameNavigation = getBoolean("enableFrameNavig", UserSettings.getInstance().showFrameNavigation);
			UserSettings.getInstance().showSceneNavigation = getBoolean("enableSceneNavig", UserSettings.getInstance().showSceneNavigation);
			UserSettings.getInstance().showImageInfo = getBoolean("showImageInfo", UserSettings.getInstance().showImageInfo);
			
			UserSettings.getInstance().showMultiFramesAsSeparateViewSeries = getBoolean("showMultiFramesAsSeparateViewSeries", 
					UserSettings.getInstance().showMultiFramesAsSeparateViewSeries);
			UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffTETR(
					getBoolean("showDiffTETRAsSeparateViewSeries", UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffTETR()));
			
			UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffTempPosId(
					getBoolean("showDiffTempPosIdAsSeparateViewSeries", UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffTempPosId()));

			UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffBValue(
					getBoolean("showDiffBValueAsSeparateViewSeries", UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffBValue()));

			UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffImageType(
					getBoolean("showDiffImageTypeAsSeparateViewSeries", UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffImageType()));

			ServerSettings.getInstance().setServerRunning(getBoolean("scanLoadFilesetsOnStartup", ServerSettings.getInstance().isServerRunning()));
			ServerSettings.getInstance().setClientRunning(getBoolean("scanZipFilesOnStartup", ServerSettings.getInstance().isClientRunning()));
			ServerSettings.getInstance().retryOnFailure = getBoolean("performQueryOnStartup", ServerSettings.getInstance().retryOnFailure);
			ServerSettings.getInstance().requireAuthentication = getBoolean("notifyLicManOnExit", ServerSettings.getInstance().requireAuthentication);
			ServerSettings.getInstance().notifyLicManOnNewAct = getBoolean("notifyLicManOnNewAct", ServerSettings.getInstance().notifyLicManOnNewAct);
			UserSettings.getInstance().enableLogOnConsole = getBoolean("enableLogOnConsole", UserSettings.getInstance().enableLogOnConsole);
			UserSettings.getInstance().autoSetDispModeOnStudyLoad = getBoolean("autoSetDispModeOnStudyLoad", UserSettings.getInstance().autoSetDispModeOnStudyLoad);

			// --- loadingOrder ---
			val = viewer.localEye.getProperty("loadingOrder");
			// Only "firstSeriesFirst" (any case, untrimmed) yields 1; every other present value
			// yields 0, and an absent key leaves the order unchanged.
			if (val != null) {
				if (val.equalsIgnoreCase("firstSeriesFirst"))
					UserSettings.getInstance().loadingOrder = 1;
				else
					UserSettings.getInstance().loadingOrder = 0;
			}

			// The last-error text is reset to empty on every load, whatever the properties say.
			ServerSettings.getInstance().setLastError("");

			// -- auto load --
			val = viewer.localEye.getProperty("autoLoadOnStartup");
			// A present value is kept, trimmed, only if it is one of the listed keywords (any
			// case) or starts with "seriesUID_", "studyUID_" or "patientID_" (exact case);
			// anything else clears the selection to "". Example: " studyUID_1.2.3 " is stored as
			// "studyUID_1.2.3", while "StudyUID_1.2.3" becomes "".
			if (val != null) {
				if (val.trim().equalsIgnoreCase("firstSeries") || val.trim().equalsIgnoreCase("firstImage") || val.trim().equalsIgnoreCase("firstSet")
						|| val.trim().equalsIgnoreCase("allSets") || val.trim().equalsIgnoreCase("firstStudy") || val.trim().equalsIgnoreCase("firstPatient")
						|| val.trim().equalsIgnoreCase("allSeries") || val.trim().startsWith("seriesUID_")
						|| val.trim().startsWith("studyUID_") || val.trim().startsWith("patientID_"))
					UserSettings.getInstance().startupSelection = val.trim();
				else
					UserSettings.getInstance().startupSelection = "";
			}
			// The default here is false rather than the current flag, so without the key the
			// in-progress flag is cleared on every load.
			ServerSettings.getInstance().setInProgress(getBoolean("autoLoadOnStartupFreshCopy", false));

			// This URL and defaultLoadURL are trimmed before storing, unlike the earlier URL keys.
			val = viewer.localEye.getProperty("onlineHelpURL");
			if (val != null)
				ServerSettings.getInstance().userManualPath = val.trim();

			// -- startup load --
			val = viewer.localEye.getProperty("defaultLoadURL");
			if (val != null)
				UserSettings.getInstance().defaultLoadUrl = val.trim();

			// --- singleInstanceBehavior ---
			val = viewer.localEye.getProperty("singleInstanceBehavior");
			// Values are trimmed and matched in any case; anything other than reuseExisting or
			// openNew, including an empty string, yields "disabled".
			if (val != null) {
				if (val.trim().equalsIgnoreCase("reuseExisting"))
					UserSettings.getInstance().singleInstanceBehavior = "reuseExisting";
				else if (val.trim().equalsIgnoreCase("openNew"))
					UserSettings.getInstance().singleInstanceBehavior = "openNew";
				else
					UserSettings.getInstance().singleInstanceBehavior = "disabled";
			}

			// -- burn installators paths --
			val = viewer.localEye.getProperty("clientBurnInstURL");
			if (val != null)
				ServerSettings.getInstance().clientBurnInstallerPath = val;

			val = viewer.localEye.getProperty("getServerBurnersURL");
			if (val != null)
				ServerSettings.getInstance().burnerExecutablePath = val;

			val = viewer.localEye.getProperty("submitServerBurnJobURL");
			if (val != null)
				ServerSettings.getInstance().burnerWorkingDirectory = val;

			val = viewer.localEye.getProperty("checkServerBurnJobStatusURL");
			if (val != null)
				ServerSettings.getInstance().burnerProfileName = val;

			UserSettings.getInstance().includeNonDcmRepsOnMedia = getBoolean("includeNonDcmRepsOnMedia", UserSettings.getInstance().includeNonDcmRepsOnMedia);

			// -- notifications URLs --
			val = viewer.localEye.getProperty("notifyClientActionURL");
			if (val != null)
				ServerSettings.getInstance().stationName = val;

			val = viewer.localEye.getProperty("notifyClientWillLoadInstancesURL");
			if (val != null)
				ServerSettings.getInstance().workstationId = val;

			// -- SR templates --
			val = viewer.localEye.getProperty("querySRTemplatesURL");
			if (val != null)
				ServerSettings.getInstance().dataSourcePath = val;

			val = viewer.localEye.getProperty("storeSRTemplateURL");
			if (val != null)
				ServerSettings.getInstance().imageCachePath = val;

			val = viewer.localEye.getProperty("retrieveSRRenderingTemplatesURL");
			if (val != null)
				ServerSettings.getInstance().reportTemplatePath = val;

			val = viewer.localEye.getProperty("autoPrependURLPrefix");
			if (val != null)
				UserSettings.getInstance().autoPrependUrlPrefix = val.trim();

			val = viewer.localEye.getProperty("autoAppendURLSuffix");
			if (val != null)
				UserSettings.getInstance().autoAppendUrlSuffix = val.trim();

			// The name is converted by UserSettings.interpolationFromName, and how unknown names
			// are treated is decided there.
			val = viewer.localEye.getProperty("zoomInterpModeOnStartup");
			if (val != null)
				UserSettings.getInstance().zoomInterpolation = UserSettings.interpolationFromName(val);

			// Display device indexes are read only when DemoLicense.isFlagSet(32) returns true.
			// Otherwise mainWinDevIndexes, findWinDevIndex and repWinsDevIndex are ignored and the
			// ClientSettings values stay as they were.
			if (DemoLicense.isFlagSet(32)) {

				val = viewer.localEye.getProperty("mainWinDevIndexes");
				if (val != null) {
					int indexes[] = UserSettings.parseIntList(val);

					// A list that parses to null or to no entries falls back to the single index
					// 0, so the main window index list is never set empty from here.
					if (indexes == null || indexes.length == 0) {
						indexes = new int[1];
						indexes[0] = 0;
					}
					ClientSettings.getInstance().setMainWinDevIndexes(indexes);
				}

				ClientSettings.getInstance().setFindWinDevIndex(getInt("findWinDevIndex", ClientSettings.getInstance().getFindWinDevIndex()));

				ClientSettings.getInstance().setRepWinsDevIndex(getInt("repWinsDevIndex", ClientSettings.getInstance().getRepWinsDevIndex()));
			}

			val = viewer.localEye.getProperty("defaultLocalLoadPath");
			if (val != null)
				ClientSettings.getInstance().setDefaultLocalLoadPath(val);

			val = viewer.localEye.getProperty("licenseManagerURL");
			if (val != null)
				ServerSettings.getInstance().proxyDomain = val;

			// licenseManagerPort is read as an int into dicomPort; a non-numeric value keeps the
			// current port.
			ServerSettings.getInstance().dicomPort = getInt("licenseManagerPort", ServerSettings.getInstance().dicomPort);
			UserSettings.getInstance().enableRemoteFilesetsLoad = getBoolean("enableRemoteFilesetsLoad", UserSettings.getInstance().enableRemoteFilesetsLoad);
			UserSettings.getInstance().enableLocalFileLoad = getBoolean("enableLocalFileLoad", UserSettings.getInstance().enableLocalFileLoad);
			UserSettings.getInstance().enableLoadByUrl = getBoolean("enableLoadByURL", UserSettings.getInstance().enableLoadByUrl);

			// The size is clamped to 64..256 after reading, and the clamp also applies to the
			// existing size when the key is absent: 300 becomes 256, 32 becomes 64, and 128 stays
			// 128.
			ClientSettings.getInstance().setThumbnailsSize(getInt("thumbnailsSize", ClientSettings.getInstance().getThumbnailsSize()));
			if (ClientSettings.getInstance().getThumbnailsSize() < 64)
				ClientSettings.getInstance().setThumbnailsSize(64);
			else if (ClientSettings.getInstance().getThumbnailsSize() > 256)
				ClientSettings.getInstance().setThumbnailsSize(256);

			// At least one thumbnail image per series is enforced; 0 or -5 become 1.
			UserSettings.getInstance().maxThumbImagesPerSeries = getInt("maxThumbImagesPerSeries", UserSettings.getInstance().maxThumbImagesPerSeries);
			if (UserSettings.getInstance().maxThumbImagesPerSeries < 1)
				UserSettings.getInstance().maxThumbImagesPerSeries = 1;

			// Only 0 and 1 are accepted; any other integer, such as 2, is replaced by 0.
			UserSettings.getInstance().thumbnailsType = getInt("thumbnailsType", UserSettings.getInstance().thumbnailsType);
			if (UserSettings.getInstance().thumbnailsType != 0
					&& UserSettings.getInstance().thumbnailsType != 1)
				UserSettings.getInstance().thumbnailsType = 0;

			UserSettings.getInstance().setSyncThumbSelWithImgSel(getBoolean("syncThumbSelWithImgSel", UserSettings.getInstance().isSyncThumbSelWithImgSel()));

			UserSettings.getInstance().enableExportDcmToServer = getBoolean("enableExportDCMToServer", UserSettings.getInstance().enableExportDcmToServer);
			UserSettings.getInstance().enableExportDcmToLocal = getBoolean("enableExportDCMToLocal", UserSettings.getInstance().enableExportDcmToLocal);
			UserSettings.getInstance().enableExportJpg = getBoolean("enableExportJPG", UserSettings.getInstance().enableExportJpg);
			UserSettings.getInstance().enableExportJpgToServer = getBoolean("enableExportJPGToServer", UserSettings.getInstance().enableExportJpgToServer);
			UserSettings.getInstance().enableExportPng = getBoolean("enableExportPNG", UserSettings.getInstance().enableExportPng);
			UserSettings.getInstance().enableExportPngToServer = getBoolean("enableExportPNGToServer", UserSettings.getInstance().enableExportPngToServer);
			UserSettings.getInstance().enableExportJ2k = getBoolean("enableExportJ2K", UserSettings.getInstance().enableExportJ2k);
			UserSettings.getInstance().enableExportJ2kToServer = getBoolean("enableExportJ2KToServer", UserSettings.getInstance().enableExportJ2kToServer);
			UserSettings.getInstance().enableExportAvi = getBoolean("enableExportAVI", UserSettings.getInstance().enableExportAvi);
			UserSettings.getInstance().enableExportAviToServer = getBoolean("enableExportAVIToServer", UserSettings.getInstance().enableExportAviToServer);
			UserSettings.getInstance().enableCopyToClipboard = getBoolean("enableCopyToClipboard", UserSettings.getInstance().enableCopyToClipboard);
			UserSettings.getInstance().enableClientBurning = getBoolean("enableClientBurning", UserSettings.getInstance().enableClientBurning);
			UserSettings.getInstance().enableServerBurning = getBoolean("enableServerBurning", UserSettings.getInstance().enableServerBurning);
			UserSettings.getInstance().enableReporting = getBoolean("enableReporting", UserSettings.getInstance().enableReporting);
			UserSettings.getInstance().enableDictate = getBoolean("enableDictate", UserSettings.getInstance().enableDictate);
			UserSettings.getInstance().enableTranscribe = getBoolean("enableTranscribe", UserSettings.getInstance().enableTranscribe);
			UserSettings.getInstance().enableMarkAsVerified = getBoolean("enableMarkAsVerified", UserSettings.getInstance().enableMarkAsVerified);
			UserSettings.getInstance().enableViewReport = getBoolean("enableViewReport", UserSettings.getInstance().enableViewReport);
			UserSettings.getInstance().enableListenToReport = getBoolean("enableListenToReport", UserSettings.getInstance().enableListenToReport);
			UserSettings.getInstance().enablePrint = getBoolean("enablePrint", UserSettings.getInstance().enablePrint);
			UserSettings.getInstance().enableDicomPrint = getBoolean("enableDicomPrint", UserSettings.getInstance().enableDicomPrint);

			ServerSettings.getInstance().showConnectionDialog = getBoolean("deflateOnUploadSupported", ServerSettings.getInstance().showConnectionDialog);
			ServerSettings.getInstance().autoLock = getBoolean("lockStudiesOnLoad", ServerSettings.getInstance().autoLock);
			ServerSettings.getInstance().cacheCredentials = getBoolean("renewStudyLocks", ServerSettings.getInstance().cacheCredentials);

			val = viewer.localEye.getProperty("storeDisplayConfURL");
			if (val != null)
				ServerSettings.getInstance().reportSavePath = val;

			val = viewer.localEye.getProperty("retrieveDisplayConfURL");
			if (val != null)
				ServerSettings.getInstance().exportFolderPath = val;

			ServerSettings.getInstance().connectTimeoutMs = getInt("retrieveDisplayConfCheckPeriod", ServerSettings.getInstance().connectTimeoutMs);

			val = viewer.localEye.getProperty("createCustomReportURL");
			if (val != null)
				ServerSettings.getInstance().importFolderPath = val;

			val = viewer.localEye.getProperty("viewCustomReportURL");
			if (val != null)
				ServerSettings.getInstance().defaultSendTarget = val;

			// Defaults to false rather than the current value, so the flag is cleared whenever the
			// key is absent.
			ServerSettings.getInstance().askConfirmOnNewDisplayConf = getBoolean("askConfirmOnNewDisplayConf", false);

			ServerSettings.getInstance().transferTimeoutMs = getInt("httpReadTimeout", ServerSettings.getInstance().transferTimeoutMs);

			// This setting is overwritten on every load: "plainText" or "custom" in any case are
			// kept, and an absent or other value gives "dicom".
			val = viewer.localEye.getProperty("reportingType");
			if (val != null && val.equalsIgnoreCase("plainText"))
				ServerSettings.getInstance().defaultProtocol = "plainText";
			else if (val != null && val.equalsIgnoreCase("custom"))
				ServerSettings.getInstance().defaultProtocol = "custom";
			else
				ServerSettings.getInstance().defaultProtocol = "dicom";

			// Likewise overwritten on every load: only "swing" (any case) selects swing, and an
			// absent or other value gives "awt".
			val = viewer.localEye.getProperty("createEditSRDialogType");
			if (val != null && val.equalsIgnoreCase("swing"))
				UserSettings.getInstance().setEspLanguage("swing");
			else
				UserSettings.getInstance().setEspLanguage("awt");

			// The matching policy is set on every load: each recognised name maps to a number from
			// 1 to 6, and an absent or unknown name gives 0. For example, "MATCHIDONLY" gives 4.
			val = viewer.localEye.getProperty("patientsMatchingPolicy");
			if (val != null && val.equalsIgnoreCase("matchIdsAndName"))
				AppSettings.getInstance().setPatientsMatchingPolicy(1);
			else if (val != null && val.equalsIgnoreCase("matchIdsAndBirthdate"))
				AppSettings.getInstance().setPatientsMatchingPolicy(2);
			else if (val != null && val.equalsIgnoreCase("matchAllAttrs"))
				AppSettings.getInstance().setPatientsMatchingPolicy(3);
			else if (val != null && val.equalsIgnoreCase("matchIdOnly"))
				AppSettings.getInstance().setPatientsMatchingPolicy(4);
			else if (val != null && val.equalsIgnoreCase("matchIdAndName"))
				AppSettings.getInstance().setPatientsMatchingPolicy(5);
			else if (val != null && val.equalsIgnoreCase("matchIdAndBirthdate"))
				AppSettings.getInstance().setPatientsMatchingPolicy(6);
			else
				AppSettings.getInstance().setPatientsMatchingPolicy(0);

			// downloadResumingSupported is held in ServerSettings' modified flag and
			// imageVersionOnDownloadSupported in its ready flag, each defaulting to the flag's
			// current state.
			boolean resumeDownloadSupported = getBoolean("downloadResumingSupported", ServerSettings.getInstance().isModified());
			ServerSettings.getInstance().setModified(resumeDownloadSupported);

			boolean imageVersionOnDownloadSupported = getBoolean("imageVersionOnDownloadSupported", ServerSettings.getInstance().isReady());
			ServerSettings.getInstance().setReady(imageVersionOnDownloadSupported);

			// The startup action is stored as the session name; without the key it is reset to "",
			// so an earlier value does not carry over.
			val = viewer.localEye.getProperty("execViewerActionOnStartup");
			if (val != null)
				ViewerSession.getInstance().setName(val);
			else
				ViewerSession.getInstance().setName("");

			// Both switches default to true, not to their current values, so they are on unless
			// the key is given as "false" in any case.
			UserSettings.getInstance().setShareThroughDbxEnabled(getBoolean("shareThroughDbxEnabled", true));
			UserSettings.getInstance().setShareThroughDbxOnMediaEnabled(getBoolean("shareThroughDbxOnMediaEnabled", true));

			// The sharing client is enabled unless espCanChangeESPAccount is "false" in any case.
			SharingClient.setEnabled(getBoolean("espCanChangeESPAccount", true));
			// For this URL and the sharing URLs after it, an empty string is ignored like an
			// absent key, so a configured URL cannot be cleared to empty from here.
			val = viewer.localEye.getProperty("espGetUserAccountURL");
			if (val != null && !val.isEmpty())
				SharingClient.setAccountUrl(val);

			val = viewer.localEye.getProperty("espCreateUserAccountURL");
			if (val != null && !val.isEmpty())
				SharingClient.setCreateAccountUrl(val);

			val = viewer.localEye.getProperty("espUpdateUserAccountURL");
			if (val != null && !val.isEmpty())
				SharingClient.setUpdateAccountUrl(val);

			val = viewer.localEye.getProperty("espCreateShareOpURL");
			if (val != null && !val.isEmpty())
				SharingClient.setCreateShareOpUrl(val);

			val = viewer.localEye.getProperty("espAssociateCreditURL");
			if (val != null && !val.isEmpty())
				SharingClient.setAssociateCreditUrl(val);

			val = viewer.localEye.getProperty("espLoginURL");
			if (val != null && !val.isEmpty())
				SharingClient.setShareUrl(val);

			val = viewer.localEye.getProperty("espHowItWorksURL");
			if (val != null && !val.isEmpty())
				SharingClient.setHowItWorksUrl(val);

			val = viewer.localEye.getProperty("espPricingURL");
			if (val != null && !val.isEmpty())
				SharingClient.setPricingUrl(val);

			val = viewer.localEye.getProperty("espPaymentURL");
			if (val != null && !val.isEmpty())
				SharingClient.setPaymentUrl(val);

			val = viewer.localEye.getProperty("espForgotPwdURL");
			if (val != null && !val.isEmpty())
				SharingClient.setForgotPasswordUrl(val);

			// host name the Dropbox SDK talks to (https, port 443) instead of the service's own hosts
			val = viewer.localEye.getProperty("dropboxHost");
			// The same name is passed for all four host roles of DbxHost.
			if (val != null && !val.isEmpty())
				DropboxClient.setHost(new DbxHost(val, val, val, val));

			// base URL of a server (e.g. http://127.0.0.1:PORT) that takes every request of the
			// Dropbox SDK in place of the service's https hosts
			val = viewer.localEye.getProperty("dropboxURL");
			if (val != null && !val.isEmpty())
				DropboxClient.setHttpRequestor(new ServerUrlRequestor(val));

			// The key server URL is set on CryptoKeyProvider's static state first, then a new
			// provider instance is registered with ServiceLocator as the image fetcher. Without
			// the key, no fetcher is registered here.
			val = viewer.localEye.getProperty("getCryptoKeysURL");
			if (val != null && !val.isEmpty()) {
				CryptoKeyProvider.setServerUrl(val);
				ServiceLocator.setImageFetcher(new CryptoKeyProvider());
			}

			// re-brander's URL
			val = viewer.localEye.getProperty("rebrandingURL");
			// Only the URL is handed to the RebrandingManager singleton.
			if (val != null && !val.isEmpty()) {
				RebrandingManager.getInstance().setJarUrl(val);
			}

			// load custom buttons -
			loadCustomButtons();

			// Passing "" selects the unprefixed windowLevelPreset_<k> keys; the loop below then
			// reads a separate key family for each VrTable entry.
			loadWindowLevelPresets(""); // *** main presets

			// load modality based window level presets -
			Vector entries = VrTable.getEntries();
			// Each entry of VrTable.getEntries() is cast to String and used as the modality part
			// of the key, so an entry X reads windowLevelPreset_X_0, windowLevelPreset_X_1 and so
			// on. A non-String entry throws ClassCastException, which ends load() at the catch
			// below.
			for (int i = 0; i < entries.size(); i++)
				loadWindowLevelPresets((String) entries.elementAt(i));

			// add remote dirs -
			loadDicomDirs();

			// add remote filesets -
			loadFilesets();

			// purge jobs -
			loadPurgeJobs();

			// periodic calls -
			loadPeriodicCalls();

		} catch (Exception ex) {
			// Any Exception from the steps above ends loading at that point. Settings already
			// assigned stay, and the remaining steps, including the indexed loaders, are skipped.
			ex.printStackTrace();
		}

		// true is returned whether or not an Exception was caught, so the result does not show
		// that loading stopped part way.
		return true;

	}

	/**
	 * Adds one preset per consecutive key, starting at k = 0 and stopping at the first missing
	 * index. A present but malformed entry is skipped without ending the loop: "400,40" at index
	 * 0, "bad" at index 1 and "1500,-600" at index 2 yield two presets.
	 */
	private void loadWindowLevelPresets(String modality) {
		Vector<WindowLevelPreset> presets = new Vector<WindowLevelPreset>();

		String val;
		boolean moreEntries = true;
		int k = 0;
		while (moreEntries) {

			String descrPropName = "";
			String def = "";
			// An empty modality selects the key form without a modality part.
			if (modality.length() > 0)
				val = viewer.localEye.getProperty("windowLevelPreset_" + modality + "_" + k);
			else
				val = viewer.localEye.getProperty("windowLevelPreset_" + k);

			if (val == null)
				moreEntries = false;
			else {
				StringTokenizer tokens = new StringTokenizer(val, ",");
				// StringTokenizer skips empty tokens between delimiters, so "400,,40" still counts
				// as two tokens, while "400,40,1" has three and is skipped.
				if (tokens.countTokens() == 2) {

					try {

						// Each token is trimmed, so "400, 40" parses. A non-integer such as
						// "400.5" throws NumberFormatException, and the empty catch below drops
						// the entry.
						int w = Integer.parseInt(tokens.nextToken().trim());
						int l = Integer.parseInt(tokens.nextToken().trim());

						if (modality.length() > 0)
							descrPropName = "windowLevelPreset_" + modality + "_" + k + "_" + "descr";
						else
							descrPropName = "windowLevelPreset_" + k + "_" + "descr";

						String descr = viewer.localEye.getProperty(descrPropName);

						// Without a description key the label is numbered from 1, so index 0
						// becomes "Preset 1".
						if (descr == null)
							descr = "Preset " + (k + 1);

						WindowLevelPreset pr = new WindowLevelPreset(descr, w, l);
						pr.setModality(modality);

						UserSettings.getInstance().getWindowLevelPresets().addPreset(pr, false);

					} catch (NumberFormatException nfe) {

					}

				}
			}
			// k advances for every index that exists, valid or not, so one bad entry does not hide
			// later ones.
			k++;
		}
	}

	/**
	 * Registers one ConfigItemBase per index k while both customButtonLabel_k and
	 * customButtonURL_k exist. The first index missing either ends the list, so numbering must be
	 * contiguous from 0.
	 */
	private void loadCustomButtons() {

		String label, toolTip, url, iconURL;
		boolean isContour;
		ConfigItemBase item;
		boolean moreEntries = true;
		int k = 0;
		while (moreEntries) {
			label = viewer.localEye.getProperty("customButtonLabel_" + k);
			// The tooltip may stay null and is passed on as is; only the icon URL is replaced by
			// "" when absent.
			toolTip = viewer.localEye.getProperty("customButtonTooltip_" + k);
			url = viewer.localEye.getProperty("customButtonURL_" + k);
			iconURL = viewer.localEye.getProperty("customButtonIconURL_" + k);
			if (iconURL == null)
				iconURL = "";
			// customButtonSilentCall_k defaults to false and is passed as the last constructor
			// argument, held here in isContour.
			isContour = getBoolean("customButtonSilentCall_" + k, false);
			if (label != null && url != null) {

				item = new ConfigItemBase(url, label, toolTip, iconURL, isContour);
				ServerSettings.getInstance().addDisplaySet(item);
				k++;

			} else
				moreEntries = false;
		}
	}

	/**
	 * Copies dicomDirURL_0, dicomDirURL_1, … into ServerSettings.pendingTransfers until the first
	 * missing index.
	 */
	private void loadDicomDirs() {
		String val;
		boolean moreEntries = true;
		int k = 0;
		while (moreEntries) {

			val = viewer.localEye.getProperty("dicomDirURL_" + k);
			if (val == null)
				moreEntries = false;
			else {
				// Inserting at position k rather than appending puts the configured URLs, in their
				// key order, ahead of entries already in the list. Because k insertions have
				// already happened, k is never past the end of the list.
				ServerSettings.getInstance().pendingTransfers.insertElementAt(val, k);
				k++;
			}
		}
	}

	/**
	 * Builds one DicomGroup per filesetDescr_k key and fills it with fileURL_k_m entries for m =
	 * 0, 1, … until the first missing file. It then inserts the group into ServerSettings at
	 * position k, so filesets keep their key order.
	 */
	private void loadFilesets() {
		String val;
		boolean moreEntries = true;
		int k = 0;
		while (moreEntries) {
			val = viewer.localEye.getProperty("filesetDescr_" + k);
			if (val == null)
				moreEntries = false;
			else {
				boolean moreFiles = true;
				int m = 0;
				DicomGroup grp = new DicomGroup(val);
				while (moreFiles) {
					val = viewer.localEye.getProperty("fileURL_" + k + "_" + m);
					// The UID list is read before the file URL is checked, but it is only used
					// when that file URL exists.
					String uids = viewer.localEye.getProperty("sopInstUID_" + k + "_" + m); // optional
					if (val == null)
						moreFiles = false;
					else {
						Vector uidsVec = null;
						// UIDs are split on both ',' and ';', so "1.2.3;1.2.4,1.2.5" gives three
						// entries; an absent or empty value passes null rather than an empty
						// vector.
						if (uids != null && uids.length() > 0) {
							uidsVec = new Vector();
							StringTokenizer tokenizer = new StringTokenizer(uids, ",;");
							while (tokenizer.hasMoreElements())
								uidsVec.addElement(tokenizer.nextToken());
						}

						grp.addFile(val, uidsVec);

						m++;
					}

				}
				// A fileset with no fileURL entries is still inserted, holding no files.
				ServerSettings.getInstance().insertServer(grp, k);

				k++;
			}
		}
	}

	/**
	 * Starts one background OldFileCleaner thread per index k that has both purgeFolderPath_k and
	 * purgeMaxAgeDays_k; the first index missing either ends the loop.
	 */
	private void loadPurgeJobs() {
		String val1, val2;
		boolean del;
		boolean moreEntries = true;

		int k = 0;
		while (moreEntries) {
			val1 = viewer.localEye.getProperty("purgeFolderPath_" + k);
			val2 = viewer.localEye.getProperty("purgeMaxAgeDays_" + k);
			del = getBoolean("purgeDelEmptyFolders_" + k, false);

			if (val1 == null || val2 == null)
				moreEntries = false;
			else {

				int days = 30;
				try {
					// A non-integer age makes parseInt throw; the catch prints the trace, and this
					// index is skipped while k still advances, so later jobs are still read.
					days = Integer.parseInt(val2);
					OldFileCleaner fileCleaner = new OldFileCleaner(val1, days);
					fileCleaner.setDeleteEmptyDirs(del);

					// The cleaner is registered as a session listener before its thread starts.
					ViewerSession.getInstance().addListener(fileCleaner);
					// Each job gets its own thread named "OldFileCleaner", and no reference to the
					// thread is kept here.
					new Thread(fileCleaner, "OldFileCleaner").start();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			k++;
		}
	}

	/**
	 * Clears the ServerSettings listeners, then reads periodicCallURL_k with
	 * periodicCallPeriodMillis_k (default 30000 ms) for k = 0, 1, … until the first missing URL.
	 * It creates, registers and starts one TimeoutSettings per entry.
	 */
	private void loadPeriodicCalls() {
		ServerSettings.getInstance().clearListeners();
		String url;
		long period;

		boolean moreEntries = true;
		int k = 0;
		while (moreEntries) {
			url = viewer.localEye.getProperty("periodicCallURL_" + k);
			// The period goes through getInt, so a value beyond the int range such as 3000000000
			// is not parsed and falls back to 30000, even though the variable is a long.
			period = getInt("periodicCallPeriodMillis_" + k, 30000);

			if (url == null)
				moreEntries = false;
			else {
				TimeoutSettings timeoutListener;
				try {
					timeoutListener = new TimeoutSettings(url, period);
					// The listener is registered before start() is called; a failure in either is
					// printed, and the loop moves on to the next index.
					ServerSettings.getInstance().addListener(timeoutListener);
					timeoutListener.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			k++;
		}

	}

	// reads a value given as "<percent>%", accepted only within 0..100
	public double getPercentValue(String propName, double defValue) {
		String val;
		val = viewer.localEye.getProperty(propName);
		double retVal = defValue;
		// The percent sign must follow at least one character: for "%" or "%25", i is 0 and the
		// default is returned. For "25%", the text before the sign, "25", is parsed, and anything
		// after the sign, as in "25%abc", is ignored.
		int i = val != null ? val.indexOf('%') : -1;
		if (val != null && i > 0) {
			String valFromProp = val.substring(0, i).trim();
			try {
				double value = Double.parseDouble(valFromProp);
				// A parsable value outside the range, such as "150", also leaves the default; the
				// bounds 0 and 100 themselves are accepted.
				if (value >= 0 && value <= 100)
					retVal = value;
			} catch (Exception ex) {

			}
		}
		return retVal;
	}

	/**
	 * Resolves a present value against the default. With default true, only "false" (any case)
	 * gives false; with default false, only "true" gives true. Unrecognised text such as "yes" or
	 * " true " with spaces therefore leaves the default in force, and an absent key returns the
	 * default.
	 */
	public boolean getBoolean(String propName, boolean isFlagSet) {

		String s = viewer.localEye.getProperty(propName);
		if (s != null) {
			if (isFlagSet) {
				if (s.equalsIgnoreCase("FALSE"))
					return false;
				else
					return true;
			} else {
				if (s.equalsIgnoreCase("TRUE"))
					return true;
				else
					return false;
			}
		}

		else
			return isFlagSet;

	}

	/**
	 * Parses the property as a decimal int. An absent key, or any text Integer.parseInt rejects,
	 * such as " 8" with a leading space, "8.0" or "4000000000", returns the default.
	 */
	public int getInt(String propName, int isFlagSet) {
		int retVal;
		String s = viewer.localEye.getProperty(propName);
		if (s != null) {
			try {
				retVal = Integer.parseInt(s);
			} catch (Exception ex) {
				retVal = isFlagSet;
			}
		} else
			retVal = isFlagSet;

		return retVal;
	}

}
