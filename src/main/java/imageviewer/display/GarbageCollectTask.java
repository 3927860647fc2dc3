/*
 * Runnable that runs a garbage-collection pass of VTK's Java object manager.
 */
package imageviewer.display;

import vtk.vtkObject;

class GarbageCollectTask implements Runnable{
	final ScreenDisplayPanel owner;
	
	GarbageCollectTask(ScreenDisplayPanel owner){
		this.owner = owner;
	}
	
	public void run(){
		vtkObject.JAVA_OBJECT_MANAGER.gc(true);
	}
}
