/*
 * Loads the native libraries the viewer's rendering needs, at most once per JVM: first jawt, then
 * two C runtime libraries on platforms where NioSupport reports they are needed, then a fixed list
 * of VTK modules through vtkNativeLibrary, and finally sends VTK's output to a log file under the
 * user's home folder. The static loaded flag is set only after every step has run without
 * throwing. A failure anywhere leaves it false, so the next call repeats the whole sequence.
 */
package imageviewer.display.natives;

import java.io.File;

import elrono.fileio.FileUtil;
import elrono.platform.NioSupport;

import vtk.vtkNativeLibrary;

/**
 * Class to load VTK native libraries.
 * 
 */

public class NativeLibraryLoader {
	/**
	 * Stays false until the final step of a run that did not throw.
	 */
	private static boolean loaded = false;
	
	public static void loadNativeLibraries()
	{
		if (!loaded)
		{
		  // Failures in the VTK loads or the log setup land in the outer catch, which prints them
		  // and skips setting loaded.
		  try
		  {
			// A failed jawt load is printed but does not stop the VTK loads that follow.
			try
			{
				System.loadLibrary("jawt");
			}
			catch (Throwable th){th.printStackTrace();}
			
			// Each runtime library has its own try, so a failure of the first does not prevent the
			// second. Both are attempted before any VTK module.
			if (NioSupport.needsVcRuntime())
			{
				try{ System.loadLibrary("msvcr100"); }catch(Throwable ex){ ex.printStackTrace(); }
				try{ System.loadLibrary("msvcp100"); }catch(Throwable ex){ ex.printStackTrace(); }
			}
	        
			// Each module's Java wrapper is loaded through vtkNativeLibrary (from the folder named
			// by the vtk.lib.dir property), and pulls in its own VTK libraries.
			vtkNativeLibrary.vtkCommonCore.LoadLibrary();

		    vtkNativeLibrary.vtkCommonMath.LoadLibrary(); 

		    vtkNativeLibrary.vtkCommonMisc.LoadLibrary(); 

		    vtkNativeLibrary.vtkCommonSystem.LoadLibrary(); 

		    vtkNativeLibrary.vtkCommonTransforms.LoadLibrary(); 

		    vtkNativeLibrary.vtkCommonDataModel.LoadLibrary(); 

		    vtkNativeLibrary.vtkCommonExecutionModel.LoadLibrary(); 

		    vtkNativeLibrary.vtkCommonComputationalGeometry.LoadLibrary();

		    vtkNativeLibrary.vtkImagingCore.LoadLibrary(); 

		    vtkNativeLibrary.vtkImagingFourier.LoadLibrary(); 

		    vtkNativeLibrary.vtkIOCore.LoadLibrary(); 

		    vtkNativeLibrary.vtkIOImage.LoadLibrary(); 

		    vtkNativeLibrary.vtkIOXMLParser.LoadLibrary(); 

		    vtkNativeLibrary.vtkImagingHybrid.LoadLibrary(); 

		    vtkNativeLibrary.vtkImagingSources.LoadLibrary(); 

		    vtkNativeLibrary.vtkImagingGeneral.LoadLibrary(); 

		    vtkNativeLibrary.vtkImagingColor.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersCore.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersGeneral.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersSources.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersStatistics.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersExtraction.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersGeometry.LoadLibrary(); 

		    vtkNativeLibrary.vtkRenderingCore.LoadLibrary(); 

		    vtkNativeLibrary.vtkRenderingOpenGL2.LoadLibrary(); 

		    vtkNativeLibrary.vtkRenderingFreeType.LoadLibrary(); 

		    vtkNativeLibrary.vtkRenderingUI.LoadLibrary(); 

		    vtkNativeLibrary.vtkRenderingVolume.LoadLibrary(); 

		    vtkNativeLibrary.vtkRenderingAnnotation.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersHybrid.LoadLibrary(); 

		    vtkNativeLibrary.vtkFiltersModeling.LoadLibrary(); 

		    vtkNativeLibrary.vtkInteractionStyle.LoadLibrary(); 

		    vtkNativeLibrary.vtkInteractionWidgets.LoadLibrary(); 
            
			// The path is fixed relative to user.home.
			File log = new File(System.getProperty("user.home") + "/.RemotEye/logs/VTKLog.txt");
			
			File logDir = log.getParentFile();
			// Directories are created and opened to everyone only when missing. An existing folder
			// keeps its current permissions.
			if (!logDir.exists()) {
				logDir.mkdirs();
				FileUtil.grantEveryoneAccess(logDir);
			}
			
			// The file gets the same treatment: it is created and opened up only on first use, and
			// later runs reuse it.
			if (!log.exists())
			{
				log.createNewFile();
				FileUtil.grantEveryoneAccess(log);
			}
	
			// Sends VTK's messages to the log file, replacing VTK's output window.
			vtkNativeLibrary.DisableOutputWindow(log);

			// Reached only when no earlier step threw.
			loaded = true;
		}
		catch(Throwable tx) {
			tx.printStackTrace();
		}
		}
	}
}
