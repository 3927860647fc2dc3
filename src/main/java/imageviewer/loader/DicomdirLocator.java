package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.ObservableWorker;
import imageviewer.settings.ServerSettings;
import elrono.platform.NioSupport;
import elrono.resources.ServiceLocator;

import java.io.File;
import java.net.URL;

//
//	Searches for a DICOMDIR in the local folder and its
//	parents and, on macOS, in the mounted volumes.
//
public class DicomdirLocator extends ObservableWorker {

	private ImageViewer viewer = null;
	
	private long startTime = 0;
	/**
	 * run resets this flag, so a cancel issued before run starts is forgotten.
	 */
	private boolean cancelled = false;
	
	//
	//	Constructor
	//
	public DicomdirLocator(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public String getName() {
		return "DICOMDIRLocator";
	}

	@Override
	public boolean isBusy() {
		// Always reports busy and never finished; the end is signalled only by the finished event
		// from run.
		return true;
	}

	@Override
	public void cancel() {
		cancelled = true;
		
		// should wake up thread if waiting
		try {
			Thread t = this.getThread();
			if(t != null && t.isAlive()) {
				t.interrupt();
			}
		}
		catch (Throwable e) { }	
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public long getStartTime() {
		// Milliseconds since run started; before run this is the whole current clock value.
		return System.currentTimeMillis() - startTime;
	}

	@Override
	public long getElapsedTime() {
		return -1;
	}

	@Override
	public int getProgress() {
		// Same value as the one sent with the start progress event in run.
		return 999999999;
	}

	@Override
	public boolean isFinished() {
		return false;
	}
	
	//
	//	Do the nitty gritty of DICOMDIR location
	//
	private void searchForDicomdir() {		
		 
		// First try the quick way: walk up until we hit a DICOMDIR
		File dicomdirPath = null;
		// Walks up one directory per step until getParentFile returns null at the root. Example:
		// /a/b checks /a/b/DICOMDIR, then /a/DICOMDIR, then /DICOMDIR.
		File searchPath = new File(viewer.localEye.getJarDirectory());
		while(searchPath != null) {
			
			// try current
			dicomdirPath = new File(searchPath.getAbsolutePath() + "/DICOMDIR");
			
			System.out.println("Searching for DICOMDIR in " + dicomdirPath.getAbsolutePath() + "...");
			
			if(dicomdirPath != null && dicomdirPath.exists()) {
				
				// successfully found. Time to get out.
				System.out.println("DICOMDIR found in " + dicomdirPath.getAbsolutePath() + ".");

				URL url = null;
				try {
					url = dicomdirPath.toURI().toURL();
				}
				catch (Exception mue) {
					dicomdirPath = null;
				}

				if(url != null) {
					// The first hit is queued as a file URL and ends the whole search, including
					// the volume scan.
					ServerSettings.getInstance().pendingTransfers.addElement(url.toString());
					return;
				}
				continue;
			}
		
			if(dicomdirPath != null) {

				// new path: parent directory
				searchPath = dicomdirPath.getParentFile().getParentFile();
				dicomdirPath = null;
				continue;
			}
			searchPath = searchPath.getParentFile();			
		}
		
		// on macOS also check the root of every mounted volume
		if (NioSupport.isMacOs()) {
			try{
				File volumeRoot = new File("/Volumes");
				File[] volumes = volumeRoot.listFiles();
				// Stops at the first volume with a DICOMDIR; any failure, such as a missing
				// /Volumes folder, is printed.
				for(int i = 0; i < volumes.length; i++) {
					
					File voluemDicomdir = new File(volumes[i], "DICOMDIR");
					
					System.out.println("Searching for DICOMDIR in " + voluemDicomdir.getAbsolutePath() + "...");
					
					if(voluemDicomdir.exists()) {
						
						// successfully found. Time to get out.
						System.out.println("DICOMDIR found in " + voluemDicomdir.getAbsolutePath() + ".");
						
						URL url = null;
						try {
							url = voluemDicomdir.toURI().toURL();
						}
						catch (Exception mue) { }
						
						if(url != null) {
							ServerSettings.getInstance().pendingTransfers.addElement(url.toString());
							break;
						}						
					}					
				}
			}
			catch (Throwable err) {
				err.printStackTrace();
			}			
		}
	}
	
	//
	//	Run method
	//
	@Override
	public void run() {
	
		startTime = System.currentTimeMillis();
		
		// Kept so cancel can find and interrupt this thread.
		this.thread = Thread.currentThread();
				
		// reset cancellation flag
		cancelled = false;
				
		// The finished event fires even when the search throws.
		try {
			
			// report start of search
			fireProgressEvent(this, 999999999, ServiceLocator.getInstance().getString("mainStatusAndProgrPanel.status.scanning"));
			
			// do the lengthy DICOMDIR location
			this.searchForDicomdir();
		}
		catch (Exception en) {
			en.printStackTrace();
		}
		finally {
			// inform viewer that we're done
			fireFinishedEvent(this, ServiceLocator.getInstance().getString("mainStatusAndProgrPanel.status.scanning"));
		}
	}
}
