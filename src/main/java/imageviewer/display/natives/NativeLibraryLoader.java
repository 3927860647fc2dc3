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
	 * Set only after every library and the log file are ready, so any failure leaves it false and
	 * the next call starts over from the beginning.
	 */
	private static boolean loaded = false;
	
	/**
	 * Loads the VTK native libraries once, in dependency order. Errors are printed, not thrown, so
	 * callers cannot tell from the call itself whether loading succeeded.
	 */
	public static void loadNativeLibraries()
	{
		if (!loaded)
		{
		  try
		  {
			// Suffix added to every VTK library name. For example, "vtksys-" + "6.1.1" becomes
			// vtksys-6.1.1, which System.loadLibrary maps to the platform file name
			// (vtksys-6.1.1.dll on Windows).
			String libVer = "6.1";
			if (NioSupport.isNewerVtkBuild())
				libVer = "6.1.1";
			
			// A failure here is only printed and loading goes on; the VTK libraries below are
			// still attempted.
			try
			{
				System.loadLibrary("jawt");
			}
			catch (Throwable th){th.printStackTrace();}
			
			if (NioSupport.needsVcRuntime())
			{
				// Each runtime is tried on its own, so a missing one neither stops the other nor
				// stops VTK loading.
				try{ System.loadLibrary("msvcr100"); }catch(Throwable ex){ ex.printStackTrace(); }
				try{ System.loadLibrary("msvcp100"); }catch(Throwable ex){ ex.printStackTrace(); }
			}
	        
		  	// Third-party support libraries come first, before the VTK modules that are loaded
		  	// after them.
		  	System.loadLibrary("vtksys-" + libVer);
		  	System.loadLibrary("vtkalglib-" + libVer);
		  	System.loadLibrary("vtkzlib-" + libVer);
		  	System.loadLibrary("vtkmetaio-" + libVer);
		  	System.loadLibrary("vtkpng-" + libVer);
		  	System.loadLibrary("vtkjpeg-" + libVer);
		  	System.loadLibrary("vtktiff-" + libVer);
		  	System.loadLibrary("vtkexpat-" + libVer);
		  	System.loadLibrary("vtkfreetype-" + libVer);
		  	System.loadLibrary("vtkftgl-" + libVer);

			// vtkWrappingJava is loaded before the first Java wrapper module is loaded.
			System.loadLibrary("vtkCommonCore-" + libVer);
			System.loadLibrary("vtkWrappingJava-" + libVer);
			// Each module's native library is loaded through System.loadLibrary first, then its
			// Java wrapper through vtkNativeLibrary; this pair order repeats for every module
			// below.
			vtkNativeLibrary.vtkCommonCore.LoadLibrary();

			System.loadLibrary("vtkCommonMath-" + libVer);
		    vtkNativeLibrary.vtkCommonMath.LoadLibrary(); 

		    System.loadLibrary("vtkCommonMisc-" + libVer);
		    vtkNativeLibrary.vtkCommonMisc.LoadLibrary(); 

		    System.loadLibrary("vtkCommonSystem-" + libVer);
		    vtkNativeLibrary.vtkCommonSystem.LoadLibrary(); 

		    System.loadLibrary("vtkCommonTransforms-" + libVer);
		    vtkNativeLibrary.vtkCommonTransforms.LoadLibrary(); 

		    System.loadLibrary("vtkCommonDataModel-" + libVer);
		    vtkNativeLibrary.vtkCommonDataModel.LoadLibrary(); 

		    System.loadLibrary("vtkCommonExecutionModel-" + libVer);
		    vtkNativeLibrary.vtkCommonExecutionModel.LoadLibrary(); 

		    System.loadLibrary("vtkCommonComputationalGeometry-" + libVer);
		    vtkNativeLibrary.vtkCommonComputationalGeometry.LoadLibrary();

		    System.loadLibrary("vtkImagingCore-" + libVer);
		    vtkNativeLibrary.vtkImagingCore.LoadLibrary(); 

		    System.loadLibrary("vtkImagingFourier-" + libVer);
		    vtkNativeLibrary.vtkImagingFourier.LoadLibrary(); 

		    // Loaded only natively; it has no vtkNativeLibrary entry here.
		    System.loadLibrary("vtkDICOMParser-" + libVer);

		    System.loadLibrary("vtkIOCore-" + libVer);
		    vtkNativeLibrary.vtkIOCore.LoadLibrary(); 

		    System.loadLibrary("vtkIOImage-" + libVer);
		    vtkNativeLibrary.vtkIOImage.LoadLibrary(); 

		    System.loadLibrary("vtkIOXMLParser-" + libVer);
		    vtkNativeLibrary.vtkIOXMLParser.LoadLibrary(); 

		    System.loadLibrary("vtkImagingHybrid-" + libVer);
		    vtkNativeLibrary.vtkImagingHybrid.LoadLibrary(); 

		    System.loadLibrary("vtkImagingSources-" + libVer);
		    vtkNativeLibrary.vtkImagingSources.LoadLibrary(); 

		    System.loadLibrary("vtkImagingGeneral-" + libVer);
		    vtkNativeLibrary.vtkImagingGeneral.LoadLibrary(); 

		    System.loadLibrary("vtkImagingColor-" + libVer);
		    vtkNativeLibrary.vtkImagingColor.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersCore-" + libVer);
		    vtkNativeLibrary.vtkFiltersCore.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersGeneral-" + libVer);
		    vtkNativeLibrary.vtkFiltersGeneral.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersSources-" + libVer);
		    vtkNativeLibrary.vtkFiltersSources.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersStatistics-" + libVer);
		    vtkNativeLibrary.vtkFiltersStatistics.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersExtraction-" + libVer);
		    vtkNativeLibrary.vtkFiltersExtraction.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersGeometry-" + libVer);
		    vtkNativeLibrary.vtkFiltersGeometry.LoadLibrary(); 

		    System.loadLibrary("vtkRenderingCore-" + libVer);
		    vtkNativeLibrary.vtkRenderingCore.LoadLibrary(); 

		    System.loadLibrary("vtkRenderingOpenGL-" + libVer);
		    vtkNativeLibrary.vtkRenderingOpenGL2.LoadLibrary(); 

		    System.loadLibrary("vtkRenderingFreeType-" + libVer);
		    vtkNativeLibrary.vtkRenderingFreeType.LoadLibrary(); 

		    System.loadLibrary("vtkRenderingFreeTypeOpenGL-" + libVer);
		    vtkNativeLibrary.vtkRenderingFreeType.LoadLibrary(); 

		    System.loadLibrary("vtkRenderingVolume-" + libVer);
		    vtkNativeLibrary.vtkRenderingVolume.LoadLibrary(); 

		    System.loadLibrary("vtkRenderingAnnotation-" + libVer);
		    vtkNativeLibrary.vtkRenderingAnnotation.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersHybrid-" + libVer);
		    vtkNativeLibrary.vtkFiltersHybrid.LoadLibrary(); 

		    System.loadLibrary("vtkFiltersModeling-" + libVer);
		    vtkNativeLibrary.vtkFiltersModeling.LoadLibrary(); 

		    System.loadLibrary("vtkInteractionStyle-" + libVer);
		    vtkNativeLibrary.vtkInteractionStyle.LoadLibrary(); 

		    System.loadLibrary("vtkInteractionWidgets-" + libVer);
		    vtkNativeLibrary.vtkInteractionWidgets.LoadLibrary(); 

		    System.loadLibrary("RemotEyeVTKBaseJava");
            
			// On retry after a failure, System.loadLibrary returns without reloading libraries
			// already loaded in this class loader.
			File log = new File(System.getProperty("user.home") + "/.RemotEye/logs/VTKLog.txt");
			
			File logDir = log.getParentFile();
			if (!logDir.exists()) {
				logDir.mkdirs();
				// Only the logs directory gets the extra access grant, and only when this call
				// created it.
				FileUtil.grantEveryoneAccess(logDir);
			}
			
			if (!log.exists())
			{
				// An IOException here reaches the outer catch and leaves loaded false.
				log.createNewFile();
				FileUtil.grantEveryoneAccess(log);
			}
	
			// Sends VTK output window messages to this file instead of a window.
			vtkNativeLibrary.DisableOutputWindow(log);

			loaded = true;
		}
		catch(Throwable tx) {
			tx.printStackTrace();
		}
		}
	}
}
