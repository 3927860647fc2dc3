/*
 * Contract for a 3D multiplanar view canvas. It exposes its AWT component and source image volume,
 * notifies registered listeners, and offers operations on per-axis plane widgets, the camera,
 * whole-view resets and slab settings. Most plane methods pick their plane widget with an int
 * axisAlignment.
 */
package imageviewer.display;

import imageviewer.display.natives.VtkImageVolume;

import java.awt.Component;

import vtk.vtkNeoImagePlaneWidget;

public interface MPR3DViewerCanvas {

	void usageEnded();
	
	void addListener(MPR3DViewerCanvasListener listener);
	
	void removeListener(MPR3DViewerCanvasListener listener);

	void removeAllListeners();
	
	Component getAwtComponent();

	void Render();
	
	VtkImageVolume getSrcNeoVTKImgData();
	
	MprCanvasPanel getParentViewerPanel();
	
	/**
	 * The three movePlane overloads differ only in how the target is given: an int step count, a
	 * double slice location or a position array. Java picks the overload from the argument type,
	 * so an int passed where a location is meant reaches the step version.
	 */
	void movePlane(int axisAlignment, int slicesSteps);
	
	void movePlane(int axisAlignment, double slicesLoc);
	
	void movePlane(int axisAlignment, double[] pos);
	
	void moveSelectedPlane(int slicesSteps);
	
	void extendShrinkPlane(int axisAlignment, double sliceSize);
	
	void setPlanePoints(int axisAlignment, double[] P0, double[] P1, double[] P2);

	void selectPlaneWidget(int axisAlignment);
	
	vtkNeoImagePlaneWidget getPlaneWidget(int axisAlignment);
	
	/**
	 * View resets, plane resets, rotations and flips all take a reverseRendering flag alongside
	 * their own arguments.
	 */
	void resetToDefaultView(boolean reverseRendering);
	void resetToCoronalView(boolean reverseRendering);
	void resetToAxialView(boolean reverseRendering);
	void resetToSagittalView(boolean reverseRendering);
//	camera 
	void azimuthCamera(double offsetAngle);
	void rollCamera(double offsetAngle);
	void elevateCamera(double offsetAngle);
	void zoomCamera(double offsetAngle);
	
	void resetPlaneToAxial(int axisAlignment, boolean reverseRendering);
	
	void resetPlaneToCoronal(int axisAlignment, boolean reverseRendering);
	
	void resetPlaneToSagittal(int axisAlignment, boolean reverseRendering);
	
	void resetCutPlanes(boolean reverseRendering);
	
	void initialize();
	
	void initializeView();
	
	boolean isViewInited();
	
	void rotatePlaneAroundAxisAtPoint(int axisAlignment, double[] axisP1, double[] axisP2, double offsetAngle, boolean reverseRendering);
	
	void spinPlaneAroundCenterPoint(int axisAlignment, double offsetAngle, boolean reverseRendering);
	
	void flipPlaneHorizontally(int axisAlignment, boolean reverseRendering);
	
	void flipPlaneVertically(int axisAlignment, boolean reverseRendering);
	
	void loadWinLevelFrom2DView(int axisAlignment);
	
	void applySlabSettingsToPlaneWidget(vtkNeoImagePlaneWidget planeWidget, boolean reverseRendering);
	
//	getters setters
	int getSlabMode();
	int getSlabNumOfSlices();
	double getSlabSlicesZSpacing();
	
	void setSlabMode(int slabMode);
	void setSlabNumOfSlices(int slabSlicesNum);
	void setSlabSlicesZSpacing(double slabSlicesZSpacingInMm);
		
}
