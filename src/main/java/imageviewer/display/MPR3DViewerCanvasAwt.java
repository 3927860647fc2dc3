/*
 * Shows a 3D overview in a VTK canvas in which three image plane widgets cut through one image
 * volume, and keeps the 2D views in step with those planes. initializeView runs once and does the
 * setup: it reads the series bounds and window/level, builds a shared reslice transform, creates
 * the widgets and sets their default placement. After that, the move, spin, rotate, flip, resize
 * and reset operations change a widget's corner points, push the slab settings into its reslicer,
 * and tell weakly held listeners which plane changed. Rendering in this canvas happens only when
 * MprFrame.showOverview is set, but listeners are notified either way.
 */
package imageviewer.display;

import imageviewer.display.natives.VtkImageVolume;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.renderable.ParameterBlock;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.Timer;

import elrono.model.DicomImage;

import vtk.vtkAnnotatedCubeActor;
import vtk.vtkCamera;
import vtk.vtkCanvas;
import vtk.vtkGenericRenderWindowInteractor;
import vtk.vtkImageReslice;
import vtk.vtkMatrix4x4;
import vtk.vtkNeoImagePlaneWidget;
import vtk.vtkOrientationMarkerWidget;
import vtk.vtkProperty;
import vtk.vtkRenderer;
import vtk.vtkTransform;

/**
 * This class is the 3D viewer canvas.
 * It is responsible for displaying 3 planes in 3D space.
 */
public class MPR3DViewerCanvasAwt extends vtkCanvas implements MPR3DViewerCanvas, ComponentListener {
	
	/**
	 * Source volume for all three widgets; its spacing, diagonal, scale and offset feed plane
	 * moves, resizing and window/level.
	 */
	private VtkImageVolume srcNeoVTKImgData = null;
	private MprCanvasPanel parentViewerPanel = null;
	/**
	 * Six values filled by initializeView from the series: x min, x max, y min, y max, z min, z
	 * max, as the plane resets index them. The plane resets depend on it, so they need
	 * initializeView to have run first.
	 */
	private double[] bounds = null;
	/**
	 * One widget per plane index; resetCutPlanes makes index 0 sagittal, 1 coronal and 2 axial,
	 * and each index matches the 2D image panel with the same index.
	 */
	private vtkNeoImagePlaneWidget[] planeWidgets = new vtkNeoImagePlaneWidget[3];
	/**
	 * -1 means no plane is selected yet; rotate, spin and flip do nothing until selectPlaneWidget
	 * has set a real index.
	 */
	private int selectedPlaneIndex = -1;
	
	private vtkOrientationMarkerWidget orientationMarkerWidget = null;
	
	/**
	 * The three slab values below are only stored here and reach a reslicer when
	 * applySlabSettingsToPlaneWidget runs for that widget.
	 */
	protected int slabMode = 2;
	
	protected double slabSlicesZSpacing = 2.0;
	
	protected int slabNumOfSlices = 1;
	
	/**
	 * Set at the end of initializeView so the setup runs only once.
	 */
	private boolean viewInited = false;
	
	/**
	 * A list of viewer listeners.
	 * Each entry in the list is a weak reference. 
	 */
	protected final ArrayList listeners = new ArrayList(); 
	
	
	/**
	 * Standard constructor.
	 */
	public MPR3DViewerCanvasAwt(MprCanvasPanel parentViewerPanel, VtkImageVolume srcNeoVTKImgData) {
		// The constructor only stores references; no VTK objects are built until initializeView.
		super();
		this.parentViewerPanel = parentViewerPanel;
		this.srcNeoVTKImgData = srcNeoVTKImgData;
	}
	
	@Override
	public void initialize() {
		// Registers this canvas as its own component listener; all four callbacks at the end of
		// the class are empty.
		addComponentListener(this);
	}
	
	/**
	 * Ends the usage of this object.
	 */
	@Override
	public void usageEnded() {
		//delete the native objects on the event thread
		if (planeWidgets != null) {
			// Each native delete is queued on the event thread, and the array slot is cleared at
			// once, so later code here sees the widget as gone even before the delete has run.
			for (int i = 0; i < planeWidgets.length; i++) {
				if (planeWidgets[i] != null) {
					final vtkNeoImagePlaneWidget widget = planeWidgets[i];
					GUIUtil.runOnEventThread(new Runnable() {
						@Override
						public void run() {
							try {
								widget.Delete();
							}
							catch (Throwable t) {
								//ignore
							}
						}
					}, false);
					// Clearing the slot keeps a second usageEnded call from queuing another delete
					// for the same widget.
					planeWidgets[i] = null;
				}
			}
		}
		if (orientationMarkerWidget != null) {
			final vtkOrientationMarkerWidget widget = orientationMarkerWidget;
			GUIUtil.runOnEventThread(new Runnable() {
				@Override
				public void run() {
					try {
						widget.Delete();
					}
					catch (Throwable t) {
						//ignore
					}
				}
			}, false);
			orientationMarkerWidget = null;
		}
		// The canvas's own delete is queued after the widget deletes, so on the event thread it
		// runs after them.
		GUIUtil.runOnEventThread(new Runnable() {
			@Override
			public void run() {
				try {
					MPR3DViewerCanvasAwt.this.Delete();
				}
				catch (Throwable t) {
					//ignore
				}
			}
		}, false);
		// Only the Java reference is dropped; the volume itself is not released here.
		if (srcNeoVTKImgData != null) {
			srcNeoVTKImgData = null;
		}
	}
	
	@Override
	public VtkImageVolume getSrcNeoVTKImgData() {
		return this.srcNeoVTKImgData;
	}
	
	@Override
	public MprCanvasPanel getParentViewerPanel() {
		return this.parentViewerPanel;
	}
	
	@Override
	public Component getAwtComponent() {
		return MPR3DViewerCanvasAwt.this;
	}
	
	@Override
	public int getSlabMode() {
		return this.slabMode;
	}
	
	@Override
	public int getSlabNumOfSlices() {
		return this.slabNumOfSlices;
	}
	
	@Override
	public double getSlabSlicesZSpacing() {
		return this.slabSlicesZSpacing;
	}
	
	/**
	 * Sets the slab mode.
	 */
	@Override
	public void setSlabMode(int slabMode) {
		// Setting the value it already has does nothing; a real change fires a translate
		// notification for planes 0, 1 and 2, so listeners refresh all three views.
		if (this.slabMode != slabMode) {
			this.slabMode = slabMode;
			//signal the listeners so every plane is refreshed
			fireImagePlaneTranslated(0);
			fireImagePlaneTranslated(1);
			fireImagePlaneTranslated(2);
		}
	}
	
	/**
	 * Sets the number of slices present in a slab.
	 */
	@Override
	public void setSlabNumOfSlices(int slabNumOfSlices) {
		// As with setSlabMode, an equal value is ignored and a change notifies listeners for all
		// three planes.
		if (this.slabNumOfSlices != slabNumOfSlices) {
			this.slabNumOfSlices = slabNumOfSlices;
			//signal the listeners so every plane is refreshed
			fireImagePlaneTranslated(0);
			fireImagePlaneTranslated(1);
			fireImagePlaneTranslated(2);
		}
	}
	
	/**
	 * Sets the distance between slices in a slab.
	 */
	@Override
	public void setSlabSlicesZSpacing(double slabSlicesZSpacing) { 
		// Compares doubles exactly, so any different value, however small the gap, counts as a
		// change and notifies all three planes.
		if (this.slabSlicesZSpacing != slabSlicesZSpacing) {
			this.slabSlicesZSpacing = slabSlicesZSpacing;
			//signal the listeners so every plane is refreshed
			fireImagePlaneTranslated(0);
			fireImagePlaneTranslated(1);
			fireImagePlaneTranslated(2);
		}
	}
	
	/**
	 * Returns a strong list of the listeners that still exist, or null when none are left, which
	 * is why every fire method checks for null. Callbacks then run outside the lock, so a listener
	 * may add or remove listeners while it is being notified.
	 */
	protected ArrayList getListenersSnapshot() {
		ArrayList listenersSnapshot = null;
		// Listeners that have been garbage collected are removed from the shared list while it is
		// being read, so the list does not keep growing with dead references.
		synchronized (this.listeners) {
			//see if we have any listeners
			if (this.listeners.isEmpty() == false) {
				//yes, collect all live listeners
				Iterator listenersIter = this.listeners.iterator();
				while (listenersIter.hasNext()) {
					//resolve the weak reference
					MPR3DViewerCanvasListener listener = (MPR3DViewerCanvasListener)((WeakReference)listenersIter.next()).get();
					//see if the listener was garbage collected
					if (listener != null) {
						//nope, good
						//see if we should create the snapshot list
						if (listenersSnapshot == null) {
							listenersSnapshot = new ArrayList();
						}
						//add the listener to the snapshot
						listenersSnapshot.add(listener);
					}
					else {
						//yup, remove the reference
						listenersIter.remove();
					}
				}
			}
		}
		// Null, not an empty list, when nothing is registered or every reference has been cleared.
		return listenersSnapshot;
	}
	
	/**
	 * Adds a listener which will be notified of changes within this object.
	 */
	@Override
	public void addListener(MPR3DViewerCanvasListener viewerListener) {
		synchronized (this.listeners) {
			// Duplicates are not checked, so adding the same listener twice gives two entries and
			// two notifications per event.
			this.listeners.add(new WeakReference(viewerListener));
		}
	}
	
	/**
	 * Removes a listener from the listeners list.
	 */
	@Override
	public void removeListener(MPR3DViewerCanvasListener viewerListener) {
		// Matches with equals and stops at the first match, so a listener added twice needs two
		// calls to be fully removed; dead references found before that match are pruned on the
		// way.
		synchronized (this.listeners) {
			//see if we have any listeners
			if (this.listeners.isEmpty() == false) {
				//yes, loop over all listeners
				Iterator listenersIter = this.listeners.iterator();
				while (listenersIter.hasNext()) {
					//resolve the weak reference
					MPR3DViewerCanvasListener listener = (MPR3DViewerCanvasListener)((WeakReference)listenersIter.next()).get();
					//see if the listener was garbage collected
					if (listener != null) {
						//nope, good, do the compare
						if (listener.equals(viewerListener)) {
							//we found our listener, remove it and bail
							listenersIter.remove();
							// Entries after the match are not scanned, so dead references further
							// down stay until the next snapshot or removal.
							break;
						}
					}
					else {
						//yup, remove the reference
						listenersIter.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Removes all listeners from the listeners list.
	 */
	@Override
	public void removeAllListeners() {
		synchronized (this.listeners) {
			//empty the list
			this.listeners.clear();
		}
	}
	
	/**
	 * Fires a notification using the imagePlaneTranslated method for each registered listener.
	 */
	public void fireImagePlaneTranslated(int planeId) {
		//get the snapshot
		ArrayList listenersSnapshot = getListenersSnapshot();
		//loop over all of listeners and notify them if available
		for (int index = 0; listenersSnapshot != null && index < listenersSnapshot.size(); index++) {
			//notify
			((MPR3DViewerCanvasListener)listenersSnapshot.get(index)).imagePlaneTranslated(this, planeId);
		}
	}
	
	/**
	 * Fires a notification using the imagePlaneSpinned method for each registered listener.
	 */
	public void fireImagePlaneSpinned(int planeId) {
		//get the snapshot
		ArrayList listenersSnapshot = getListenersSnapshot();
		//loop over all of listeners and notify them if available
		for (int index = 0; listenersSnapshot != null && index < listenersSnapshot.size(); index++) {
			//notify
			((MPR3DViewerCanvasListener)listenersSnapshot.get(index)).imagePlaneSpinned(this, planeId);
		}
	}
	
	/**
	 * Fires a notification using the imagePlaneRotated method for each registered listener.
	 */
	public void fireImagePlaneRotated(int planeId, boolean posForAllPanes) {
		//get the snapshot
		ArrayList listenersSnapshot = getListenersSnapshot();
		//loop over all of listeners and notify them if available
		for (int index = 0; listenersSnapshot != null && index < listenersSnapshot.size(); index++) {
			//notify
			((MPR3DViewerCanvasListener)listenersSnapshot.get(index)).imagePlaneRotated(this, planeId, posForAllPanes);
		}
	}
	
	/**
	 * Fires a notification using the imagePlaneReset method for each registered listener.
	 */
	public void fireImagePlaneReset(int planeId) {
		//get the snapshot
		ArrayList listenersSnapshot = getListenersSnapshot();
		//loop over all of listeners and notify them if available
		for (int index = 0; listenersSnapshot != null && index < listenersSnapshot.size(); index++) {
			//notify
			((MPR3DViewerCanvasListener)listenersSnapshot.get(index)).imagePlaneReset(this, planeId);
		}
	}
	
	/**
	 * Fires a notification using the imagePlaneExtendedShrinked method for each registered listener.
	 */
	public void fireImagePlaneExtendedShrinked(int planeId) {
		//get the snapshot
		ArrayList listenersSnapshot = getListenersSnapshot();
		//loop over all of listeners and notify them if available
		for (int index = 0; listenersSnapshot != null && index < listenersSnapshot.size(); index++) {
			//notify
			((MPR3DViewerCanvasListener)listenersSnapshot.get(index)).imagePlaneExtendedShrinked(this, planeId);
		}
	}
	
	
	/**
	 * Forwards the AWT enter event to the VTK interactor.
	 */
	public void mouseEntered(MouseEvent e) {
		// The FlipY variant converts the AWT y coordinate, which counts from the top, into VTK's
		// bottom-origin display coordinate before the enter event fires.
		iren.SetEventInformationFlipY(e.getX(), e.getY(), 0, 0, '0', 0, "0");
		iren.EnterEvent();
	}
	
	/**
	 * Moves the plane along its normal by a multiple of the smallest voxel spacing.
	 */
	@Override
	public void movePlane(int pIdx, int direction) {
		// Absolute values are used because a spacing can be stored with a negative sign.
		double pixelSimilarMoveIncfX = Math.abs(srcNeoVTKImgData.getSpacingX());
		double pixelSimilarMoveIncfY = Math.abs(srcNeoVTKImgData.getSpacingY());
		double pixelSimilarMoveIncfZ = Math.abs(srcNeoVTKImgData.getSpacingZ());
		// One step is the finest spacing of the volume. Example: spacings 0.7, 0.7 and 2.5 with
		// direction -1 give a move of -0.7 along the normal.
		double minSpacing = Math.min(Math.min(pixelSimilarMoveIncfX, pixelSimilarMoveIncfY), pixelSimilarMoveIncfZ);
		// The product is a double, so this calls the double overload, which does the actual
		// translation.
		movePlane(pIdx, minSpacing * direction);
	}
	
	@Override
	public void movePlane(int pIdx, double direction) {
		// Moves the whole plane along its current normal by the given distance, so all three
		// corner points shift by the same vector and the plane keeps its size and tilt. Example:
		// normal (0,0,1) and distance 1.5 raise the origin and both points by 1.5 in z.
		double[] origin = planeWidgets[pIdx].GetOrigin();
		double[] pt1 = planeWidgets[pIdx].GetPoint1();
		double[] pt2 = planeWidgets[pIdx].GetPoint2();
		double[] norm = planeWidgets[pIdx].GetNormal();
		
		// New arrays are filled rather than changing the returned ones, and the widget is then
		// given the new points through its setters.
		double[] newOrigin = new double[3];
		newOrigin[0] = origin[0] + norm[0] * direction;
		newOrigin[1] = origin[1] + norm[1] * direction;
		newOrigin[2] = origin[2] + norm[2] * direction;
		
		double[] newPt1 = new double[3];
		newPt1[0] = pt1[0] + norm[0] * direction;
		newPt1[1] = pt1[1] + norm[1] * direction;
		newPt1[2] = pt1[2] + norm[2] * direction;
		
		double[] newPt2 = new double[3];
		newPt2[0] = pt2[0] + norm[0] * direction;
		newPt2[1] = pt2[1] + norm[1] * direction;
		newPt2[2] = pt2[2] + norm[2] * direction;
		
		// All three points must be set before UpdatePlacement, otherwise the widget would be
		// placed with a mix of old and new corners.
		planeWidgets[pIdx].SetOrigin(newOrigin);
		planeWidgets[pIdx].SetPoint1(newPt1);
		planeWidgets[pIdx].SetPoint2(newPt2);
		
		// Rebuilding the placement also rebuilds the reslicer, so the slab settings are applied
		// again afterwards.
		planeWidgets[pIdx].Modified();
		planeWidgets[pIdx].UpdatePlacement();
		applySlabSettingsToPlaneWidget(planeWidgets[pIdx], false);
		// Listeners are notified even when the overview is hidden, so the 2D views still follow
		// the move.
		if (MprFrame.showOverview) {
			Render();
		}
		//signal to the viewer's listeners that the plane was moved/translated
		fireImagePlaneTranslated(pIdx);
	}
	
	@Override
	public void movePlane(int pIdx, double[] dir) {
		// Same steps as the distance overload, but the offset is the caller's world vector, so the
		// plane may also slide within its own surface, not only along its normal.
		double[] origin = planeWidgets[pIdx].GetOrigin();
		double[] pt1 = planeWidgets[pIdx].GetPoint1();
		double[] pt2 = planeWidgets[pIdx].GetPoint2();
		planeWidgets[pIdx].GetNormal();
		
		// Adding one vector to every corner translates the plane and keeps its shape.
		double[] newOrigin = new double[3];
		newOrigin[0] = origin[0] + dir[0];
		newOrigin[1] = origin[1] + dir[1];
		newOrigin[2] = origin[2] + dir[2];
		
		double[] newPt1 = new double[3];
		newPt1[0] = pt1[0] + dir[0];
		newPt1[1] = pt1[1] + dir[1];
		newPt1[2] = pt1[2] + dir[2];
		
		double[] newPt2 = new double[3];
		newPt2[0] = pt2[0] + dir[0];
		newPt2[1] = pt2[1] + dir[1];
		newPt2[2] = pt2[2] + dir[2];
		
		planeWidgets[pIdx].SetOrigin(newOrigin);
		planeWidgets[pIdx].SetPoint1(newPt1);
		planeWidgets[pIdx].SetPoint2(newPt2);
		
		planeWidgets[pIdx].Modified();
		planeWidgets[pIdx].UpdatePlacement();
		applySlabSettingsToPlaneWidget(planeWidgets[pIdx], false);
		if (MprFrame.showOverview) {
			Render();
		}
		//signal to the viewer's listeners that the plane was moved/translated
		fireImagePlaneTranslated(pIdx);
	}
	
	@Override
	public void moveSelectedPlane(int direction) {
		// Uses the int overload, so a selected plane moves by whole steps of the smallest voxel
		// spacing.
		if (this.selectedPlaneIndex == -1) {
			return;
		}
		movePlane(this.selectedPlaneIndex, direction);
	}
	
	@Override
	public void selectPlaneWidget(int pIdx) {
		// Selecting the plane that is already selected does nothing, so neither the line widths
		// nor the 2D panel selection are touched again.
		if (this.selectedPlaneIndex != pIdx){
			if (MprFrame.showOverview) {
				if (planeWidgets != null) {
					for (int i = 0; i < planeWidgets.length; i++) {
						if (planeWidgets[i] == null) {
							continue;
						}
						
						// In the overview the selected plane's outline is drawn 3 wide and the
						// other two 1 wide; empty slots are skipped.
						vtkProperty planeProp = planeWidgets[i].GetPlaneProperty();
						if (i == pIdx) {
							planeProp.SetLineWidth(3);
						}
						else {
							planeProp.SetLineWidth(1);
						}
						planeWidgets[i].SetPlaneProperty(planeProp);
						planeWidgets[i].Modified();
					}
				}
			}
			
			// The index is stored before the 2D panel is selected, so any code called from
			// setSelectedPanel already sees the new selection.
			this.selectedPlaneIndex = pIdx;
			//get the selected image panel
			MprFrame mprFrame = getParentViewerPanel().getMprFrame();
			// Plane index and image panel index are the same, so selecting a plane here selects
			// its matching 2D panel in the frame's parent panel.
			ImageDisplayPanelMPR2D selectedImageDisplayPanelMPR2D = mprFrame.getImagePanel(pIdx);
			//set the panel as selected
			mprFrame.getParentPanel().setSelectedPanel(selectedImageDisplayPanelMPR2D);
		}
	}
	
	public void planeWidgetStartInteractionEvent(int pIdx) {
		// Renders first so the grabbed plane is drawn at once, then selects the plane that the
		// user started to drag.
		this.Render();
		selectPlaneWidget(pIdx);
	}
	
	public void planeWidgetInteractionEvent(int pIdx) {
		this.Render();
		//handle translate, spin and rotate notifications
		switch (planeWidgets[pIdx].GetState()) {
			// The widget's states 3, 4 and 5 are sent out as translate, spin and rotate
			// notifications; any other state sends nothing. A rotation from the mouse always
			// passes true for posForAllPanes.
			case 3: {
				//update the 2D viewer with this plane's position
				fireImagePlaneTranslated(pIdx);
			}
			break;
			case 4: {
				//update the 2D viewer with this plane's spin
				fireImagePlaneSpinned(pIdx);
			}
			break;
			case 5: {
				//update the 2D viewer with this plane's rotation
				fireImagePlaneRotated(pIdx, true);
			}
			break;
			default: {
				//not handling a plane move/rotate/etc.
			}
			break;
		}
	}
	
	public void planeWidgetEndInteractionEvent(int pIdx) {
		this.Render();
		//not handling a plane move/rotate/etc.
	}
	
	public void planeWidgetStartWindowLevelEvent(int pIdx) {
		// Starting a window/level drag on a plane also selects it; the window/level events
		// themselves are not handled in this class.
		selectPlaneWidget(pIdx);
		//not handling a window/level
	}
	
	public void planeWidgetWindowLevelEvent(int pIdx) {
		//not handling a window/level
	}
	
	public void planeWidgetEndWindowLevelEvent(int pIdx) {
		//not handling a window/level
	}
	
	public void planeWidgetResetWindowLevelEvent(int pIdx) {
		//not handling a window/level
	}
	
	/**
	 * These per-index methods are found by name: initializePlaneWidget registers them as observers
	 * with the string "planeWidget" + i + event name, so renaming any of them breaks that
	 * registration without a compile error.
	 */
	public void planeWidget0StartInteractionEvent() {
		planeWidgetStartInteractionEvent(0);
	}
	
	public void planeWidget0InteractionEvent() {
		planeWidgetInteractionEvent(0);
	}
	
	public void planeWidget0EndInteractionEvent() {
		planeWidgetEndInteractionEvent(0);
	}
	
	public void planeWidget0StartWindowLevelEvent() {
		planeWidgetStartWindowLevelEvent(0);
	}
	
	public void planeWidget0WindowLevelEvent() {
		planeWidgetWindowLevelEvent(0);
	}
	
	public void planeWidget0EndWindowLevelEvent() {
		planeWidgetEndWindowLevelEvent(0);
	}
	
	public void planeWidget0ResetWindowLevelEvent() {
		planeWidgetResetWindowLevelEvent(0);
	}
	
	public void planeWidget1StartInteractionEvent() {
		planeWidgetStartInteractionEvent(1);
	}
	
	public void planeWidget1InteractionEvent() {
		planeWidgetInteractionEvent(1);
	}
	
	public void planeWidget1EndInteractionEvent() {
		planeWidgetEndInteractionEvent(1);
	}
	
	public void planeWidget1StartWindowLevelEvent() {
		planeWidgetStartWindowLevelEvent(1);
	}
	
	public void planeWidget1WindowLevelEvent() {
		planeWidgetWindowLevelEvent(1);
	}
	
	public void planeWidget1EndWindowLevelEvent() {
		planeWidgetEndWindowLevelEvent(1);
	}
	
	public void planeWidget1ResetWindowLevelEvent() {
		planeWidgetResetWindowLevelEvent(1);
	}
	
	public void planeWidget2StartInteractionEvent() {
		planeWidgetStartInteractionEvent(2);
	}
	
	public void planeWidget2InteractionEvent() {
		planeWidgetInteractionEvent(2);
	}
	
	public void planeWidget2EndInteractionEvent() {
		planeWidgetEndInteractionEvent(2);
	}
	
	public void planeWidget2StartWindowLevelEvent() {
		planeWidgetStartWindowLevelEvent(2);
	}
	
	public void planeWidget2WindowLevelEvent() {
		planeWidgetWindowLevelEvent(2);
	}
	
	public void planeWidget2EndWindowLevelEvent() {
		planeWidgetEndWindowLevelEvent(2);
	}
	
	public void planeWidget2ResetWindowLevelEvent() {
		planeWidgetResetWindowLevelEvent(2);
	}
	
	@Override
	public vtkNeoImagePlaneWidget getPlaneWidget(int index) {
		return this.planeWidgets[index];
	}
	
	/**
	 * Builds an HTML string with the active camera's position, focal point and view-up, one per
	 * line; it returns an empty string when the overview is off.
	 */
	public String getCamInfo() {
		String camPosition = "";
		if (MprFrame.showOverview) {
			vtkRenderer ren1 = this.GetRenderer();
			vtkCamera vtkcam = ren1.GetActiveCamera();
			// The html tags let a Swing label show the br line breaks.
			camPosition += "<html>";
			double[] position = vtkcam.GetPosition();
			double press = position[0];
			double eulf = position[1];
			double phiF = position[2];
			camPosition += "Pos: " + "[" + press + "," + eulf + "," + phiF + "]" + " - ";
			camPosition += "<br/>";
			double[] focalPoint = vtkcam.GetFocalPoint();
			double presFo = focalPoint[0];
			double eulfFo = focalPoint[1];
			double phiFou = focalPoint[2];
			camPosition += "Focal point: " + "[" + presFo + "," + eulfFo + "," + phiFou + "]" + " - ";
			camPosition += "<br/>";
			double[] viewUp = vtkcam.GetViewUp();
			double presVU = viewUp[0];
			double eulfVU = viewUp[1];
			double phiFVU = viewUp[2];
			camPosition += "View up: " + "[" + presVU + "," + eulfVU + "," + phiFVU + "]";
			camPosition += "<br/>";
			camPosition += "</html>";
		}
		return camPosition;
	}
	
	@Override
	public void resetToDefaultView(boolean doRepaint) {
		// Every camera method below does nothing when the overview is off.
		if (MprFrame.showOverview) {
			// Starts from the coronal front view and tilts it, so the default is a view from above
			// and to one side rather than a flat front view.
			resetToCoronalView(false);
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			// Raises the camera by 20 degrees and then turns it 45 degrees about the view-up axis.
			cam.Elevation(20);
			cam.Azimuth(45);
			// After moving the camera the clipping range is reset so the planes are not cut off by
			// the old near and far limits.
			ren.ResetCameraClippingRange();
			// The viewport is updated and the canvas repainted only when the caller asks for it;
			// initializeView passes false and leaves showing to its timer.
			if (doRepaint) {
				cam.UpdateViewport(ren);
				this.repaint();
			}
		}
	}
	
	@Override
	public void resetToCoronalView(boolean doRepaint) {
		if (MprFrame.showOverview) {
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			// The first ResetCamera centers the focal point on the visible props, so the next
			// lines can keep that focal point's x and z values.
			ren.ResetCamera();
			double[] fp = cam.GetFocalPoint();
			cam.SetViewUp(0, 0, 1);
			// Placing the camera far out on -y makes it look along +y; with z as view-up the plane
			// appears upright.
			cam.SetPosition(fp[0], -10000, fp[2]);
			// The second ResetCamera keeps the new view direction but pulls the camera in to fit
			// the scene, then the zoom of 1.3 enlarges it a little beyond that fit.
			ren.ResetCamera();
			cam.Zoom(1.3);
			if (doRepaint) {
				cam.UpdateViewport(ren);
				this.repaint();
			}
		}
	}
	
	@Override
	public void resetToAxialView(boolean doRepaint) {
		if (MprFrame.showOverview) {
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			ren.ResetCamera();
			double[] fp = cam.GetFocalPoint();
			// Here the camera sits far out on -z looking along +z, with -y as view-up.
			cam.SetViewUp(0, -1, 0);
			cam.SetPosition(fp[0], fp[1], -10000);
			ren.ResetCamera();
			cam.Zoom(1.3);
			if (doRepaint) {
				this.repaint();
			}
		}
	}
	
	@Override
	public void resetToSagittalView(boolean doRepaint) {
		if (MprFrame.showOverview) {
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			ren.ResetCamera();
			double[] fp = cam.GetFocalPoint();
			cam.SetViewUp(0, 0, 1);
			// The camera is placed far out on +x, looking back along -x, with z as view-up.
			cam.SetPosition(10000, fp[1], fp[2]);
			ren.ResetCamera();
			cam.Zoom(1.3);
			if (doRepaint) {
				this.repaint();
			}
		}
	}
	
	@Override
	public void azimuthCamera(double angle) {
		if (MprFrame.showOverview) {
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			cam.Azimuth(angle);
			this.repaint();
		}
	}
	
	@Override
	public void rollCamera(double angle) {
		if (MprFrame.showOverview) {
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			cam.Roll(angle);
			this.repaint();
		}
	}
	
	@Override
	public void elevateCamera(double angle) {
		if (MprFrame.showOverview) {
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			cam.Elevation(angle);
			// Elevation turns the camera about an axis that can leave the view-up no longer at
			// right angles to the view direction, so it is squared again here.
			cam.OrthogonalizeViewUp();
			this.repaint();
		}
	}
	
	@Override
	public void zoomCamera(double factor) {
		if (MprFrame.showOverview) {
			vtkRenderer ren = this.GetRenderer();
			vtkCamera cam = ren.GetActiveCamera();
			cam.Zoom(factor);
			this.repaint();
		}
	}
	
	@Override
	public void extendShrinkPlane(int pIndex, double m) {
		// Scales the plane by m about its center and keeps its edge directions. The shorter new
		// edge is held between 20 and the volume diagonal, and the other edge is scaled by the
		// same ratio, so the aspect ratio never changes.
		double[] pt3 = this.planeWidgets[pIndex].GetOrigin();
		double[] pt1 = planeWidgets[pIndex].GetPoint1();
		double[] pt2 = planeWidgets[pIndex].GetPoint2();
		
		//scale the plane by m around its center, keeping the edge directions
		double[] vec1 = { pt1[0] - pt3[0], pt1[1] - pt3[1], pt1[2] - pt3[2] };
		// Both edges need non-zero length, since each is normalized by dividing by its length.
		double[] vec2 = { pt2[0] - pt3[0], pt2[1] - pt3[1], pt2[2] - pt3[2] };
		
		// The edge lengths are kept so the two new lengths can be compared with them and the
		// origin shifted by half of each change.
		double culp1 = Math.sqrt(vec1[0] * vec1[0] + vec1[1] * vec1[1] + vec1[2] * vec1[2]);
		vec1[0] /= culp1;
		vec1[1] /= culp1;
		vec1[2] /= culp1;
		
		double culp2 = Math.sqrt(vec2[0] * vec2[0] + vec2[1] * vec2[1] + vec2[2] * vec2[2]);
		vec2[0] /= culp2;
		vec2[1] /= culp2;
		vec2[2] /= culp2;
		
		// Example: edges 100 and 50 with m = 0.3 give 30 and 15; the shorter edge, 15, is raised
		// to 20, so the other becomes 100 * 20 / 50 = 40.
		double culp1New = culp1 * m;
		double culp2New = culp2 * m;
		
		// The lower limit of 20 is in the same world units as the plane points.
		double min20 = 20;
		// The limit is applied to the shorter new edge; the longer edge then follows from the
		// ratio of old and new lengths.
		if (culp1New < culp2New) {
			if (culp1New < min20) {
				culp1New = min20;
			}
			if (culp1New > srcNeoVTKImgData.getDiagonal()) {
				culp1New = srcNeoVTKImgData.getDiagonal();
			}
			// Scaling by the clamped ratio, not by m, keeps both edges in proportion after
			// clamping.
			culp2New = culp2 * (culp1New / culp1);
		}
		else {
			if (culp2New < min20) {
				culp2New = min20;
			}
			if (culp2New > srcNeoVTKImgData.getDiagonal()) {
				culp2New = srcNeoVTKImgData.getDiagonal();
			}
			culp1New = culp1 * (culp2New / culp2);
		}
		
		double[] newPt3 = new double[3];
		double[] newPt1 = new double[3];
		double[] newPt2 = new double[3];
		// The origin moves back by half of each length change, so the center stays fixed. In the
		// example the edges change by -60 and -30, so the origin moves forward 30 along edge 1 and
		// 15 along edge 2.
		newPt3[0] = pt3[0] - (culp1New - culp1) / 2 * vec1[0];
		newPt3[1] = pt3[1] - (culp1New - culp1) / 2 * vec1[1];
		newPt3[2] = pt3[2] - (culp1New - culp1) / 2 * vec1[2];
		newPt3[0] -= (culp2New - culp2) / 2 * vec2[0];
		newPt3[1] -= (culp2New - culp2) / 2 * vec2[1];
		newPt3[2] -= (culp2New - culp2) / 2 * vec2[2];
		
		// set new p1/p2
		newPt1[0] = newPt3[0] + vec1[0] * culp1New;
		// Each corner point is rebuilt from the new origin along its unit edge, at the new length.
		newPt1[1] = newPt3[1] + vec1[1] * culp1New;
		newPt1[2] = newPt3[2] + vec1[2] * culp1New;
		newPt2[0] = newPt3[0] + vec2[0] * culp2New;
		newPt2[1] = newPt3[1] + vec2[1] * culp2New;
		newPt2[2] = newPt3[2] + vec2[2] * culp2New;
		
		// UpdatePlacement follows the three setters, and slab settings are applied again
		// afterwards because the reslicer may have been rebuilt.
		planeWidgets[pIndex].SetOrigin(newPt3);
		planeWidgets[pIndex].SetPoint1(newPt1);
		planeWidgets[pIndex].SetPoint2(newPt2);
		planeWidgets[pIndex].UpdatePlacement();
		applySlabSettingsToPlaneWidget(planeWidgets[pIndex], false);
		if (MprFrame.showOverview) {
			Render();
		}
		//signal to the viewer's listeners that the plane was extended/shrinked
		fireImagePlaneExtendedShrinked(pIndex);
	}
	
	@Override
	public void setPlanePoints(int pIdx, double[] pt3, double[] pt1, double[] pt2) {
		// Places the plane at exactly the caller's corners, with no clamping, and sends the same
		// extend/shrink notification as a resize.
		planeWidgets[pIdx].SetOrigin(pt3);
		planeWidgets[pIdx].SetPoint1(pt1);
		planeWidgets[pIdx].SetPoint2(pt2);
		planeWidgets[pIdx].UpdatePlacement();
		applySlabSettingsToPlaneWidget(planeWidgets[pIdx], false);
		if (MprFrame.showOverview) {
			Render();
		}
		//signal to the viewer's listeners that the plane was extended/shrinked
		fireImagePlaneExtendedShrinked(pIdx);
	}
	
	@Override
	public void resetPlaneToAxial(int pIdx, boolean doRepaint) {
		// Puts the plane through the volume's middle z and fits the x-y extent to the aspect ratio
		// of the matching 2D panel. The plane is only ever enlarged, so the whole volume section
		// stays in view.
		double dx0 = bounds[0];
		double dx1 = bounds[1];
		double dy0 = bounds[2];
		double dy1 = bounds[3];
		double dz0 = bounds[4];
		double dz1 = bounds[5];
		double xCenter = (dx0 + dx1) / 2;
		double yCenter = (dy0 + dy1) / 2;
		double zCenter = (dz0 + dz1) / 2;
		
		// The matching 2D panel's view rectangle gives the aspect ratio; a zero height or a zero
		// volume extent would make the ratios below infinite or NaN.
		Rectangle vr = this.getParentViewerPanel().getMprFrame().getImagePanel(pIdx).getViewRect2();
		// vrr is the panel's width divided by its height.
		double vrr = vr.getWidth() / vr.getHeight();
		double ddx = Math.abs(dx1 - dx0);
		double ddy = Math.abs(dy1 - dy0);
		double ner1 = ddx;
		double ner2 = ddy;
		// If the panel is narrower for this section, the height grows to width / vrr; if not, the
		// width grows to height * vrr. Example: extents 200 by 100 in a 400x400 panel give 2 < 4,
		// so the y extent becomes 200.
		if (vr.getWidth() / ddx < vr.getHeight() / ddy) {
			ddy = ddx / vrr;
		}
		else {
			ddx = ddy * vrr;
		}
		
		// Since ddx and ddy are at least the real extents, (ner - dd) / 2 is zero or negative and
		// the plane spreads evenly beyond the bounds. In the example the corners become (0,-50),
		// (200,-50) and (0,150), a 200 by 200 square centered on (100,50).
		double[] pt3 = new double[] { dx0 + (ner1 - ddx) / 2, dy0 + (ner2 - ddy) / 2, zCenter };
		double[] pt1 = new double[] { dx1 - (ner1 - ddx) / 2, dy0 + (ner2 - ddy) / 2, zCenter };
		double[] pt2 = new double[] { dx0 + (ner1 - ddx) / 2, dy1 - (ner2 - ddy) / 2, zCenter };
		planeWidgets[pIdx].SetOrigin(pt3);
		planeWidgets[pIdx].SetPoint1(pt1);
		planeWidgets[pIdx].SetPoint2(pt2);
		planeWidgets[pIdx].UpdatePlacement();
		applySlabSettingsToPlaneWidget(planeWidgets[pIdx], false);
		// The reset plane is repainted only when asked for and when the overview is shown; the
		// reset notification below is always sent.
		if (doRepaint) {
			if (MprFrame.showOverview) {
				this.repaint();
			}
		}
		// Listeners get a reset notification, not a translate one, so they can treat a full reset
		// apart from a move.
		fireImagePlaneReset(pIdx);
	}
	
	@Override
	public void resetPlaneToCoronal(int pIdx, boolean doRepaint) {
		double dx0 = bounds[0];
		double dx1 = bounds[1];
		double dy0 = bounds[2];
		double dy1 = bounds[3];
		double dz0 = bounds[4];
		double dz1 = bounds[5];
		double xCenter = (dx0 + dx1) / 2;
		double yCenter = (dy0 + dy1) / 2;
		double zCenter = (dz0 + dz1) / 2;
		
		Rectangle vr = this.getParentViewerPanel().getMprFrame().getImagePanel(pIdx).getViewRect2();
		double vrr = vr.getWidth() / vr.getHeight();
		
		// For the coronal plane the horizontal extent is x and the vertical extent is z, and the
		// plane sits at the volume's middle y.
		double ddx = Math.abs(dx1 - dx0);
		double ddy = Math.abs(dz1 - dz0);
		double ner1 = ddx;
		double ner2 = ddy;
		if (vr.getWidth() / ddx < vr.getHeight() / ddy) {
			ddy = ddx / vrr;
		}
		else {
			ddx = ddy * vrr;
		}
		
		// The origin and point 1 sit on the upper z edge and point 2 on the lower one, so the
		// plane's second axis runs from top to bottom.
		double[] pt3 = new double[] { dx0 + (ner1 - ddx) / 2, yCenter, dz1 - (ner2 - ddy) / 2 };
		double[] pt1 = new double[] { dx1 - (ner1 - ddx) / 2, yCenter, dz1 - (ner2 - ddy) / 2 };
		double[] pt2 = new double[] { dx0 + (ner1 - ddx) / 2, yCenter, dz0 + (ner2 - ddy) / 2 };
		planeWidgets[pIdx].SetOrigin(pt3);
		planeWidgets[pIdx].SetPoint1(pt1);
		planeWidgets[pIdx].SetPoint2(pt2);
		planeWidgets[pIdx].UpdatePlacement();
		applySlabSettingsToPlaneWidget(planeWidgets[pIdx], false);
		if (doRepaint) {
			if (MprFrame.showOverview) {
				this.repaint();
			}
		}
		fireImagePlaneReset(pIdx);
	}
	
	@Override
	public void resetPlaneToSagittal(int pIdx, boolean doRepaint) {
		double dx0 = bounds[0];
		double dx1 = bounds[1];
		double dy0 = bounds[2];
		double dy1 = bounds[3];
		double dz0 = bounds[4];
		double dz1 = bounds[5];
		double xCenter = (dx0 + dx1) / 2;
		double yCenter = (dy0 + dy1) / 2;
		double zCenter = (dz0 + dz1) / 2;
		
		Rectangle vr = this.getParentViewerPanel().getMprFrame().getImagePanel(pIdx).getViewRect2();
		double vrr = vr.getWidth() / vr.getHeight();
		
		// For the sagittal plane y is horizontal and z vertical; the same aspect fit is applied,
		// at the volume's middle x.
		double ddx = Math.abs(dy1 - dy0);
		double ddy = Math.abs(dz1 - dz0);
		double ner1 = ddx;
		double ner2 = ddy;
		if (vr.getWidth() / ddx < vr.getHeight() / ddy) {
			ddy = ddx / vrr;
		}
		else {
			ddx = ddy * vrr;
		}
		
		// As for coronal, the origin is at the upper z edge and point 2 at the lower one.
		double[] pt3 = new double[] { xCenter, dy0 + (ner1 - ddx) / 2, dz1 - (ner2 - ddy) / 2 };
		double[] pt1 = new double[] { xCenter, dy1 - (ner1 - ddx) / 2, dz1 - (ner2 - ddy) / 2 };
		double[] pt2 = new double[] { xCenter, dy0 + (ner1 - ddx) / 2, dz0 + (ner2 - ddy) / 2 };
		planeWidgets[pIdx].SetOrigin(pt3);
		planeWidgets[pIdx].SetPoint1(pt1);
		planeWidgets[pIdx].SetPoint2(pt2);
		planeWidgets[pIdx].UpdatePlacement();
		applySlabSettingsToPlaneWidget(planeWidgets[pIdx], false);
		if (doRepaint) {
			if (MprFrame.showOverview) {
				this.repaint();
			}
		}
		fireImagePlaneReset(pIdx);
	}
	
	@Override
	public void resetCutPlanes(boolean doRepaint) {
		// Only the last reset passes doRepaint, so the canvas repaints at most once for all three
		// planes; each reset still notifies listeners.
		resetPlaneToSagittal(0, false);
		resetPlaneToCoronal(1, false);
		resetPlaneToAxial(2, doRepaint);
	}
	
	@Override
	public boolean isViewInited() {
		return this.viewInited;
	}
	
	@Override
	public synchronized void initializeView() {
		// synchronized together with the viewInited check makes sure the setup runs only once even
		// if several threads call it.
		if (this.viewInited == false) {
			vtkGenericRenderWindowInteractor rwi = this.getRenderWindowInteractor();
			// Rendering is turned off and the canvas hidden while the widgets are built, so
			// half-built states are never drawn; the timer at the end shows the canvas again.
			rwi.EnableRenderOff();
			this.setVisible(false);
			
			super.getSize();
			
			this.ren.SetBackground(0.3, 0.3, 0.3);
			
			// Index of the middle image, clamped at 0. Example: 120 images give 59; a single image
			// gives max(0, -1) = 0.
			int midSliceBaseIndex = Math.max(0, this.srcNeoVTKImgData.getSeries().getImageCount() / 2 - 1);
			DicomImage mid3DRiImage = this.srcNeoVTKImgData.getSeries().getImage(midSliceBaseIndex);
			// Called on the middle and the first image before their window, origin, spacing and
			// direction values are read below.
			mid3DRiImage.getRenderedImage(true);
			
			DicomImage first3DRiImage = this.srcNeoVTKImgData.getSeries().getImage(0);
			first3DRiImage.getRenderedImage(true);
			
			// Bounds must be set before the widgets are placed and before resetCutPlanes, which
			// read them.
			this.bounds = this.srcNeoVTKImgData.getSeries().computeBounds();
			
			// A 4x4 matrix is built from the first image's spacing, direction and origin, then
			// inverted; the same transform object is given to the reslicer of every plane.
			vtkMatrix4x4 m = new vtkMatrix4x4();
			vtkTransform transform = new vtkTransform();
			
			double x = first3DRiImage.getOriginX();
			double y = first3DRiImage.getOriginY();
			double z = first3DRiImage.getOriginZ();
			
			double spi0 = first3DRiImage.getPixelSpacingX();
			double spi1 = first3DRiImage.getPixelSpacingY();
			double spi2 = first3DRiImage.getSliceThickness();
			
			double vi00 = first3DRiImage.getDirectionX();
			double vi10 = first3DRiImage.getDirectionY();
			double vi20 = first3DRiImage.getDirectionZ();
			
			// Calculate the third vector as the cross product of the first two
			double vi01 = spi1 * vi20 - spi2 * vi10;
			double vi11 = -(spi0 * vi20 - spi2 * vi00);
			double vi21 = spi0 * vi10 - spi1 * vi00;
			
			m.Identity();
			m.SetElement(0, 0, spi0);
			m.SetElement(1, 0, spi1);
			m.SetElement(2, 0, spi2);
			
			m.SetElement(0, 1, vi00);
			m.SetElement(1, 1, vi10);
			m.SetElement(2, 1, vi20);
			
			m.SetElement(0, 2, vi01);
			m.SetElement(1, 2, vi11);
			m.SetElement(2, 2, vi21);
			
			m.SetElement(0, 3, x);
			m.SetElement(1, 3, y);
			m.SetElement(2, 3, z);
			
			// Inverted because the reslicer maps output points back into input space.
			m.Invert();
			transform.SetMatrix(m);
			
			// Every plane gets the same window and level, computed from the middle image.
			for (int i = 0; i < this.planeWidgets.length; i++) {
				double windowVal = 0;
				double levelVal = 0;
				// With a window operation the window and level come from the real pixel range of
				// that operation's source image, found with the JAI "extrema" operation.
				if (mid3DRiImage.getWindowOp() != null) {
					double[][] range = null;
					RenderedOp rendOp = null;
					Object inputBufferOb = null;
					Object image = mid3DRiImage.getWindowOp().getSourceObject(0);
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(image); // The source image
					pb.add(null); // The region of the image to scan default.
					pb.add(1); // The horizontal sampling rate. default.
					pb.add(1); // The vertical sampling rate.
					// The extrema property is a double[2][bands] array: row 0 holds each band's
					// minimum and row 1 each band's maximum.
					rendOp = JAI.create("extrema", pb);
					inputBufferOb = rendOp.getProperty("extrema");
					range = (double[][]) inputBufferOb;
					// MONOCHROME photometric interpretations are read as one band; any other is
					// read as three.
					int numChannels = 1;
					if (mid3DRiImage.getDataSet().getPhotometricInterpretation().startsWith("MONOCHROME") == false) {
						numChannels = 3;
					}
					// The minimum starts high and the maximum at 0, so the loop keeps the lowest
					// minimum and the highest maximum over all bands.
					double lowerBoundVal = 65535;
					double upperBoundVal = 0.0;
					for (int k2 = 0; k2 < numChannels; k2++) {
						if ((range[0][k2] < lowerBoundVal)) {
							lowerBoundVal = range[0][k2];
						}
						if ((range[1][k2] > upperBoundVal)) {
							upperBoundVal = range[1][k2];
						}
					}
					// Window is the full range and level its midpoint. Example: minimum 0 and
					// maximum 4000 give window 4000 and level 2000.
					windowVal = upperBoundVal - lowerBoundVal;
					levelVal = (upperBoundVal + lowerBoundVal) / 2;
					// The values are converted back with the image's own scale and offset: window
					// / scale and (level - offset) / scale.
					windowVal = windowVal / mid3DRiImage.getScale();
					levelVal = (levelVal - mid3DRiImage.getOffset()) / mid3DRiImage.getScale();
				}
				else {
					// Without a window operation, getPanX and getPanY are used as window and
					// level, with the same scale and offset conversion.
					windowVal = mid3DRiImage.getPanX() / mid3DRiImage.getScale();
					levelVal = (mid3DRiImage.getPanY() - mid3DRiImage.getOffset()) / mid3DRiImage.getScale();
				}
				// The values are then converted to the volume's range: window * scale and level *
				// scale + offset. Example: window 4000 and level 2000 with volume scale 2 and
				// offset -1000 give 8000 and 3000.
				initializePlaneWidget(i, transform, windowVal * this.srcNeoVTKImgData.getScale(), levelVal * this.srcNeoVTKImgData.getScale() + this.srcNeoVTKImgData.getOffset());
				
			}
			// Selecting plane 2 here makes sure a plane is selected, since selectedPlaneIndex
			// starts at -1 and rotate, spin and flip need a selection.
			this.selectPlaneWidget(2);
			// The cube's faces carry the patient direction letters, so the cube shows how the
			// volume is turned.
			orientationMarkerWidget = new vtkOrientationMarkerWidget();
			vtkAnnotatedCubeActor cube = new vtkAnnotatedCubeActor();
			cube.SetXMinusFaceText("R");
			cube.SetXPlusFaceText("L");
			cube.SetYMinusFaceText("A");
			cube.SetYPlusFaceText("P");
			cube.SetZMinusFaceText("I");
			cube.SetZPlusFaceText("S");
			
			orientationMarkerWidget.SetOutlineColor(0.93, 0.57, 0.13);
			orientationMarkerWidget.SetOrientationMarker(cube);
			orientationMarkerWidget.SetInteractor(this.getRenderWindowInteractor());
			// The marker takes the top-right part of the viewport, from 0.7 to 1.0 on both axes;
			// it cannot be dragged because interaction is off.
			orientationMarkerWidget.SetViewport(0.7, 0.7, 1.0, 1.0);
			orientationMarkerWidget.SetEnabled(1);
			orientationMarkerWidget.InteractiveOff();
			
			this.setMinimumSize(new Dimension(100, 100));
			
			// The default planes and camera are set while rendering is still off; both calls pass
			// false because the timer repaints later.
			this.resetCutPlanes(false);
			this.resetToDefaultView(false);
			
			//start a timer so the interaction is enabled after a short delay
			Timer interactionEnableTimer = new Timer(500, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					//enable RenderWindowInteractor's interaction
					MPR3DViewerCanvasAwt.this.setVisible(true);
					rwi.EnableRenderOn();
					MPR3DViewerCanvasAwt.this.repaint();
				}
			});
			// Fires once, 500 ms later; a Swing Timer runs its action on the event thread, where
			// the canvas is shown and rendering turned on again.
			interactionEnableTimer.setRepeats(false);
			interactionEnableTimer.start();
			
			// Set only after all setup, so isViewInited reports false while the widgets are being
			// built.
			viewInited = true;
		}
	}
	
	private void initializePlaneWidget(int i, vtkTransform transform, double window, double level) {
		// A widget is created only when its slot is empty, so an existing widget is configured
		// again rather than replaced.
		if (this.planeWidgets[i] == null) {
			this.planeWidgets[i] = new vtkNeoImagePlaneWidget();
		}
		// Every plane's reslicer gets the shared inverted transform and cubic interpolation.
		vtkImageReslice rs = this.planeWidgets[i].GetReslice();
		rs.SetResliceTransform(transform);
		rs.SetInterpolationModeToCubic();
		
		vtkGenericRenderWindowInteractor rwi = this.getRenderWindowInteractor();
		
		// Plane movement is not limited to the volume, which lets the aspect-fitted resets and
		// resizes place planes beyond the bounds.
		this.planeWidgets[i].RestrictPlaneToVolumeOff();
		this.planeWidgets[i].SetInteractor(rwi);
		this.planeWidgets[i].DisplayTextOn();
		this.planeWidgets[i].TextureInterpolateOn();
		this.planeWidgets[i].UserControlledLookupTableOff();
		this.planeWidgets[i].SetResliceInterpolateToCubic();
		this.planeWidgets[i].KeyPressActivationOff();
		this.planeWidgets[i].GetPlaneProperty().SetColor(MprFrame.PANE_COLOR_RATIOS[i]);
		this.planeWidgets[i].GetSelectedPlaneProperty().SetColor(1, 1, 1);
		this.planeWidgets[i].GetSelectedPlaneProperty().SetLineWidth(3);
		// The volume's image data is used when present; otherwise the widget is connected to the
		// reader's output port. With neither, no input is set.
		if (this.srcNeoVTKImgData.getImageData() != null) {
			this.planeWidgets[i].SetInputData(this.srcNeoVTKImgData.getImageData());
		}
		else if (this.srcNeoVTKImgData.getImageReader() != null) {
			this.planeWidgets[i].SetInputConnection(this.srcNeoVTKImgData.getImageReader().GetOutputPort());
		}
		// The window and level given here are already in the volume's value range.
		this.planeWidgets[i].SetWindowLevel(window, level, 0);
		
		// The orientation follows the index, so widget i starts with orientation i.
		this.planeWidgets[i].SetPlaneOrientation(i);
		// Slab settings are applied before placement, so the reslicer has them from the start.
		applySlabSettingsToPlaneWidget(this.planeWidgets[i], false);
		
		// Widgets are always created and configured, but they are placed, turned on and observed
		// only when the overview is shown.
		if (MprFrame.showOverview) {
			this.planeWidgets[i].PlaceWidget(this.bounds);
			this.planeWidgets[i].On();
			this.planeWidgets[i].SetEnabled(1);
			
			// Each observer names a method by string, "planeWidget" + i + event, so these strings
			// must match the per-index methods above.
			this.planeWidgets[i].AddObserver("StartInteractionEvent", this, "planeWidget" + i + "StartInteractionEvent");
			this.planeWidgets[i].AddObserver("InteractionEvent", this, "planeWidget" + i + "InteractionEvent");
			this.planeWidgets[i].AddObserver("EndInteractionEvent", this, "planeWidget" + i + "EndInteractionEvent");
			this.planeWidgets[i].AddObserver("StartWindowLevelEvent", this, "planeWidget" + i + "StartWindowLevelEvent");
			this.planeWidgets[i].AddObserver("WindowLevelEvent", this, "planeWidget" + i + "WindowLevelEvent");
			this.planeWidgets[i].AddObserver("EndWindowLevelEvent", this, "planeWidget" + i + "EndWindowLevelEvent");
			this.planeWidgets[i].AddObserver("ResetWindowLevelEvent", this, "planeWidget" + i + "ResetWindowLevelEvent");
		}
	}
	
	/**
	 * Applies the slab settings to the given plane widget.
	 */
	@Override
	public void applySlabSettingsToPlaneWidget(vtkNeoImagePlaneWidget planeWidget, boolean doRepaint) {
		// The current in-plane output spacing is kept; only the z spacing is replaced by the slab
		// spacing, along with the slab mode and slice count.
		double[] spacing = planeWidget.GetReslice().GetOutputSpacing();
		vtkImageReslice reslicer = planeWidget.GetReslice();
		// Example: output spacing (0.5, 0.5, 1) with a slab spacing of 2.0 becomes (0.5, 0.5,
		// 2.0).
		reslicer.SetOutputSpacing(spacing[0], spacing[1], slabSlicesZSpacing);
		reslicer.SetSlabMode(slabMode);
		reslicer.SetSlabNumberOfSlices(slabNumOfSlices);
		if (doRepaint && MprFrame.showOverview) {
			Render();
		}
	}
	
	/**
	 * Rotates the plane by the given angle around the given axis through the given point.
	 */
	@Override
	public void rotatePlaneAroundAxisAtPoint(int pIdx, double[] axis, double[] point, double angle, boolean posForAllPanes) {
		// The check is on whether any plane is selected, but the rotation acts on pIdx, which may
		// be a different plane.
		if (this.selectedPlaneIndex == -1) {
			return;
		}
		// posForAllPanes decides whether this canvas renders now; listeners always receive the
		// flag with the notification.
		vtkNeoImagePlaneWidget planeWidget = this.planeWidgets[pIdx];
		planeWidget.RotateAroundAxisAtPoint(axis, point, angle);
		applySlabSettingsToPlaneWidget(planeWidget, false);
		// Render is called only when posForAllPanes is true and the overview is shown.
		if (posForAllPanes && MprFrame.showOverview) {
			Render();
		}
		//signal to the viewer's listeners that the plane was rotated
		fireImagePlaneRotated(pIdx, posForAllPanes);
	}
	
	// SPIN = rotate the plane around its own normal through its center
	@Override
	public void spinPlaneAroundCenterPoint(int pIdx, double angle, boolean posForAllPanes) {
		if (this.selectedPlaneIndex == -1) {
			return;
		}
		vtkNeoImagePlaneWidget planeWidget = this.planeWidgets[pIdx];
		// A spin turns the plane about its own normal through its center, so the center stays put
		// and only the in-plane axes turn.
		double[] center = planeWidget.GetCenter();
		planeWidget.RotateAroundAxisAtPoint(planeWidget.GetNormal(), center, angle);
		applySlabSettingsToPlaneWidget(planeWidget, false);
		if (posForAllPanes && MprFrame.showOverview) {
			Render();
		}
		//signal to the viewer's listeners that the plane was rotated
		fireImagePlaneRotated(pIdx, posForAllPanes);
	}
	
	@Override
	public void flipPlaneHorizontally(int pIdx, boolean posForAllPanes) {
		if (this.selectedPlaneIndex == -1) {
			return;
		}
		vtkNeoImagePlaneWidget planeWidget = this.planeWidgets[pIdx];
		double[] center = planeWidget.GetCenter();
		double[] axis = new double[3];
		// Turning 180 degrees about the plane's second axis through the center reverses its first
		// axis and its normal, which mirrors the image left to right.
		planeWidget.GetVector2(axis);
		planeWidget.RotateAroundAxisAtPoint(axis, center, 180.0);
		applySlabSettingsToPlaneWidget(planeWidget, false);
		if (posForAllPanes && MprFrame.showOverview) {
			this.repaint();
		}
		//signal to the viewer's listeners that the plane was rotated
		fireImagePlaneRotated(pIdx, posForAllPanes);
	}
	
	@Override
	public void flipPlaneVertically(int pIdx, boolean posForAllPanes) {
		if (this.selectedPlaneIndex == -1) {
			return;
		}
		vtkNeoImagePlaneWidget planeWidget = this.planeWidgets[pIdx];
		double[] center = planeWidget.GetCenter();
		double[] axis = new double[3];
		// Turning 180 degrees about the first axis reverses the second axis, which mirrors the
		// image top to bottom.
		planeWidget.GetVector1(axis);
		planeWidget.RotateAroundAxisAtPoint(axis, center, 180.0);
		applySlabSettingsToPlaneWidget(planeWidget, false);
		if (posForAllPanes && MprFrame.showOverview) {
			this.repaint();
		}
		//signal to the viewer's listeners that the plane was rotated
		fireImagePlaneRotated(pIdx, posForAllPanes);
	}
	
	@Override
	public void loadWinLevelFrom2DView(int defaultSelectedIndex) {
		MPR3DViewerCanvasAwt slabViewerRenderer3D = this;
		DicomImage image2DPlane = slabViewerRenderer3D.getParentViewerPanel().getMprFrame().getImagePanel(defaultSelectedIndex).getImage();
		boolean doRepaint = false;
		// The loop is skipped when the chosen 2D panel has no image; otherwise each widget is
		// compared with that image's window width and center.
		for (int i = 0; image2DPlane != null && i < slabViewerRenderer3D.planeWidgets.length; i++) {
			// Adding 0.5 before the int cast rounds non-negative values to the nearest whole
			// number. Example: a window of 399.6 becomes 400 and matches a 2D width of 400.
			int currWin = (int) (slabViewerRenderer3D.planeWidgets[i].GetWindow() + 0.5);
			int currLev = (int) (slabViewerRenderer3D.planeWidgets[i].GetLevel() + 0.5);
			if (currWin != image2DPlane.getWindowWidth() || currLev != image2DPlane.getWindowCenter()) {
				slabViewerRenderer3D.planeWidgets[i].SetWindowLevel(image2DPlane.getWindowWidth(), image2DPlane.getWindowCenter(), 0);
				doRepaint = true;
			}
		}
		// Renders once after the loop if any widget changed, and not once per widget.
		if (doRepaint) {
			this.Render();
		}
	}
	
	/**
	 * Invoked when the component's size changes.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		// Does nothing.
	}
	
	/**
	 * Invoked when the component's position changes.
	 */
	@Override
	public void componentMoved(ComponentEvent e) {
		// Does nothing.
	}
	
	/**
	 * Invoked when the component has been made visible.
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		// Does nothing.
	}
	
	/**
	 * Invoked when the component has been made invisible.
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
		// Does nothing.
	}
	
}
