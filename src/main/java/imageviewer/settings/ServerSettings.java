/*
 * Holds DICOM connection, proxy, transfer and path settings as mostly public fields, plus private
 * lists of servers and display sets and runtime status flags, behind a lazily created singleton.
 * addServer, insertServer and clearServers each call notifyListeners. That method walks a list of
 * weak references and calls settingsChanged on each SettingsObserver still reachable. Public field
 * writes, display-set additions and the status setters change state without notifying anyone.
 */
package imageviewer.settings;

import imageviewer.hanging.ConfigItemBase;
import imageviewer.hanging.TimeoutSettings;
import elrono.util.DicomGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Server connection settings
 */
public class ServerSettings
{
	//
	// fields (public)
	//

	// transfer mode
	public String		transferMode = "push";
	// query/retrieve level
	public String		queryRetrieveLevel = "StudyRoot";

	public String		localAeTitle = "";
	public String		remoteAeTitle = "";
	public String		remoteHostName = "";
	public String		remoteHostAddress = "";
	public String		localHostName = "";
	public String		localHostAddress = "";
	public String		storageCommitAeTitle = "";
	public String		moveDestinationAeTitle = "";
	public String		qrDefaultAeTitle = "";
	public String		proxyHost = "";
	public String		proxyPort = "";
	public String		proxyUser = "";
	public String		proxyPassword = "";
	public String		proxyDomain = "";
	public int			dicomPort = 7400;
	public String		userManualPath = "Docs/UserManual_EN.pdf";
	public String		clientBurnInstallerPath = "Installers/ClientBurn/install.htm";
	public String		burnerExecutablePath = "";
	public String		burnerWorkingDirectory = "";
	public String		burnerProfileName = "";
	public String		stationName = "";
	public String		workstationId = "";

	public String		dataSourcePath = "";
	public String		imageCachePath = "";
	public String		reportTemplatePath = "";
	public String		reportSavePath = "";
	public String		exportFolderPath = "";
	public String		importFolderPath = "";

	public String		defaultSendTarget = "";

	public String		defaultProtocol = "dicom";
	/**
	 * Holds DicomGroup entries. Callers read them through getServer, findServerByName or
	 * getServersCopy.
	 */
	private Vector		servers = new Vector();
	public Vector		pendingTransfers = new Vector();
	public Vector		failedTransfers = new Vector();
	private Vector		displaySets = new Vector();

	// other settings
	public boolean		verifyOnConnect = true;
	public boolean		debugLogging = false;

	// flags indicating runtime status
	private boolean		serverRunning = false;
	private boolean		clientRunning = false;
	private String		lastError = "";
	public boolean		secureConnection = false;
	private boolean		inProgress = false;
	//
	public boolean		retryOnFailure = true;
	public boolean		requireAuthentication = false;
	public boolean		sendSynchronously = false;
	public boolean		compressTransfers = true;
	public boolean		allowAnonymous = false;
	public boolean		showConnectionDialog = false;
	public boolean		autoReconnect = false;
	public boolean		cacheCredentials = false;
	/**
	 * Timeouts are in milliseconds: by default, 2 seconds to connect and 30 seconds per transfer.
	 */
	public int			connectTimeoutMs = 2000;
	public int			transferTimeoutMs = 30000;
	public boolean		autoLock = false;
	// study status updates (lock, read, verified) are sent to the server only when this is on
	public boolean		remoteEnabled = true;
	public boolean		notifyLicManOnNewAct = false;
	public boolean		askConfirmOnNewDisplayConf = false;

	//
	// fields (internal)
	//

	// modification state
	private boolean		modified = false;
	private boolean		ready = false;
	private ArrayList settingsChangeListeners = new ArrayList();
	private static ServerSettings instance = null;
	// weak references to observers notified on change
	private final ArrayList listeners = new ArrayList();

	//
	// construction
	//

	public static synchronized ServerSettings getInstance()
	{
		// Lazy creation runs under the class lock, so threads calling it for the first time at
		// once share one instance.
		if (instance == null)
		{
			instance = new ServerSettings();
		}
		return instance;
	}

	//
	// access
	//

	public void notifyListeners()
	{
			int i = 0;
			boolean done = false;
			SettingsObserver target = null;
			// The lock is held only while reading one entry, and settingsChanged runs outside it,
			// so observer callbacks do not hold the list lock. Cleared references are removed
			// without advancing i; for example, [A, cleared, B] notifies A, drops the cleared
			// entry, then notifies B.
			while (!done)
			{
				target = null;
				synchronized (listeners)
				{
					if (i < listeners.size())
					{
						WeakReference<Object> weak = (WeakReference<Object>)listeners.get(i);
						target = (SettingsObserver)weak.get();
						if (target == null)
						{
							listeners.remove(i);
							continue;
						}
						else
							i++;
					}
					else
						done = true;
				}
				if (target != null)
				{
					target.settingsChanged(this);
				}
			}
	}

	public void clearListeners()
	{
		settingsChangeListeners.clear();
	}

	public void addListener(TimeoutSettings settingsChangeListener)
	{
		settingsChangeListeners.add(settingsChangeListener);
	}

	public Object getServersCopy()
	{
		// Vector.clone returns a new list that shares the same DicomGroup objects. Later additions
		// are not visible in the copy, but edits to a server are.
		return servers.clone();
	}

	public void addServer(DicomGroup server)
	{
		servers.add(server);
		notifyListeners();
	}

	public void insertServer(DicomGroup server, int index)
	{
		servers.add(index, server);
		notifyListeners();
	}

	public void clearServers()
	{
		servers.clear();
		// Clearing servers also empties the pending and failed transfer lists before listeners are
		// told.
		pendingTransfers.clear();
		failedTransfers.clear();
		notifyListeners();
	}

	public int getServerCount()
	{
		return servers.size();
	}

	public DicomGroup getServer(int index)
	{
		// An index past the end returns null. A negative index is not guarded, so elementAt
		// throws.
		if (index < servers.size())
		{
			return (DicomGroup)servers.elementAt(index);
		}
		return null;
	}

	public DicomGroup findServerByName(String serverTitle)
	{
		// The first exact, case-sensitive title match wins, and null is returned when none
		// matches.
		for (int i = 0; i < servers.size(); i++)
		{
			DicomGroup dicomServerDef = (DicomGroup)servers.elementAt(i);
			if (dicomServerDef.getTitle().equals(serverTitle))
				return dicomServerDef;
		}
		return null;
	}

	public void addDisplaySet(ConfigItemBase displaySet)
	{
		displaySets.add(displaySet);
	}

	public int getDisplaySetCount()
	{
		return displaySets.size();
	}

	public ConfigItemBase getDisplaySet(int index)
	{
		// Same bounds rule as getServer: null past the end, an exception for a negative index.
		if (index < displaySets.size())
		{
			return (ConfigItemBase)displaySets.elementAt(index);
		}
		return null;
	}

	public boolean isModified()
	{
		return modified;
	}

	public boolean isReady()
	{
		return ready;
	}

	public boolean isServerRunning()
	{
		return serverRunning;
	}

	public boolean isClientRunning()
	{
		return clientRunning;
	}

	public boolean isInProgress()
	{
		return inProgress;
	}

	public String getLastError()
	{
		return lastError;
	}

	public void setModified(boolean modifiedIn)
	{
		modified = modifiedIn;
	}

	public void setReady(boolean readyIn)
	{
		ready = readyIn;
	}

	public void setServerRunning(boolean serverRunningIn)
	{
		serverRunning = serverRunningIn;
	}

	public void setClientRunning(boolean clientRunningIn)
	{
		clientRunning = clientRunningIn;
	}

	public void setInProgress(boolean inProgressIn)
	{
		inProgress = inProgressIn;
	}

	public void setLastError(String lastErrorIn)
	{
		lastError = lastErrorIn;
	}

}
