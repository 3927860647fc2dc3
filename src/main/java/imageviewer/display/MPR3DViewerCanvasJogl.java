/*
 * Shows a VTK 3D scene in a JOGL canvas: three image-plane widgets reslice one image volume, and
 * an orientation cube sits in the corner. The first resize calls initializeView, which runs once.
 * It loads the series' images, computes the volume bounds and an axes transform, builds the
 * widgets, then resets the planes and the camera. Moves, rotations, flips, resets and widget
 * interaction callbacks change the widgets in the shared planeWidgets array. They render only when
 * MprFrame.showOverview is set and notify weakly held listeners. usageEnded queues deletion of the
 * widgets, the marker and the canvas on the event thread.
 */
package imageviewer.display;

import imageviewer.display.natives.VtkImageVolume;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLCanvas;

import elrono.model.DicomImage;

import vtk.rendering.jogl.vtkJoglCanvasComponent;
import vtk.vtkAnnotatedCubeActor;
import vtk.vtkCamera;
import vtk.vtkGenericRenderWindowInteractor;
import vtk.vtkImageReslice;
import vtk.vtkMatrix4x4;
import vtk.vtkNeoImagePlaneWidget;
import vtk.vtkOrientationMarkerWidget;
import vtk.vtkProperty;
import vtk.vtkRenderer;
import vtk.vtkTransform;

public class MPR3DViewerCanvasJogl extends vtkJoglCanvasComponent implements MPR3DViewerCanvas,
                                                                             ComponentListener {

    /**
     * Source volume. Its series supplies the bounds and the images that seed window/level, and it
     * provides either image data or a reader used as widget input.
     */
    private VtkImageVolume srcNeoVTKImgData = null;
    private MprCanvasPanel parentViewerPanel = null;
    /**
     * Six values ordered xMin, xMax, yMin, yMax, zMin, zMax, as indexed by the resetPlaneTo*
     * methods. Null until initializeView runs, so those methods need initializeView to have run
     * first.
     */
    private double[] bounds = null;
    /**
     * Three widgets, one per index 0..2. resetCutPlanes makes 0 sagittal, 1 coronal and 2 axial.
     * Slots are null before initializeView and again after usageEnded.
     */
    private vtkNeoImagePlaneWidget[] planeWidgets = new vtkNeoImagePlaneWidget[3];
    /**
     * -1 means nothing selected. moveSelectedPlane and the rotate, spin and flip methods return
     * early while it is -1.
     */
    private int selectedPlane = -1;
    private vtkOrientationMarkerWidget orientationMarker = null;
    
    /**
     * Slab settings copied into a widget's reslice by applySlabSettingsToPlaneWidget. Defaults are
     * mode 2, z spacing 2.0 and a single slice.
     */
    protected int slabMode = 2;
    protected double slabZSpacing = 2.0;
    protected int slabNumOfSlices = 1;
    
    /**
     * Set only at the very end of initializeView. If that method throws partway, it stays false
     * and the next resize tries again.
     */
    private boolean viewInited = false;
    
    /**
     * References are weak, so registering does not keep a listener alive. Cleared entries are
     * pruned during the fire and remove walks, and all access locks on the list itself.
     */
    protected final ArrayList<WeakReference<MPR3DViewerCanvasListener>> listeners = new ArrayList<WeakReference<MPR3DViewerCanvasListener>>(); 

    /**
     * Only stores references; no VTK objects are created here.
     */
    public MPR3DViewerCanvasJogl(MprCanvasPanel parent, VtkImageVolume srcNeoVTKImgData) {
        this.parentViewerPanel = parent;
        this.srcNeoVTKImgData = srcNeoVTKImgData;
    }
    
    @Override
    public void initialize() {
        // Listening to its own AWT component lets componentResized start initializeView lazily,
        // once the canvas is laid out.
        getAwtComponent().addComponentListener(this);
        
        ((GLCanvas)getComponent()).addGLEventListener(new GLEventListener() {
            
            // The GL listener keeps the GL viewport covering the whole drawable, both on first
            // init and on every reshape.
            @Override
            public void init(GLAutoDrawable drawable) {
                // First, initialize the viewport
                int width = (((GLCanvas)getComponent()).getWidth());
                int height = (((GLCanvas)getComponent()).getHeight());
                drawable.getGL().glViewport(0, 0, width, height);
            }
            
            @Override
            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
                drawable.getGL().glViewport(0, 0, width, height);
            }
            
            @Override
            public void display(GLAutoDrawable drawable) {
                int windowWidth = drawable.getWidth();
                int windowHeight = drawable.getHeight();
                int[] size = getRenderWindow().GetSize(); 
                System.out.println("display()ing...");
            }
            
            @Override
            public void dispose(GLAutoDrawable drawable) {
            }
        });
    }

    @Override
    public void usageEnded() {
        // Each slot is cleared at once on the calling thread, so the widget is captured in a final
        // local for the queued delete. Throwables are swallowed, so one failing Delete does not
        // stop the others.
        if (planeWidgets != null) {
            for (int i = 0; i < planeWidgets.length; i++) {
                if (planeWidgets[i] != null) {
                    final vtkNeoImagePlaneWidget widget = planeWidgets[i];
                    GUIUtil.runOnEventThread(new Runnable() {
                        public void run() {
                            try {widget.Delete();} catch (Throwable t) {}
                        }
                    }, false);
                    planeWidgets[i] = null;
                }
            }
        }
        
        // The orientation marker gets the same handling: a deferred delete on the event thread,
        // with the field cleared immediately.
        if (orientationMarker != null) {
            final vtkOrientationMarkerWidget w = orientationMarker;
            GUIUtil.runOnEventThread(new Runnable() {
                public void run() {
                    try {w.Delete();} catch (Throwable t) {}
                }
            }, false);
        
            orientationMarker = null;
        }
        
        // The canvas's own Delete is requested last, after the widget and marker deletions have
        // been handed to runOnEventThread.
        GUIUtil.runOnEventThread(new Runnable() {
            public void run() {
                try {Delete();} catch (Throwable t) {}
            }
        }, false);
    }
    
    @Override
    public int getSlabMode() {
        return slabMode;
    }
    
    @Override
    public int getSlabNumOfSlices() {
        return slabNumOfSlices;
    }
    
    @Override
    public double getSlabSlicesZSpacing() {
        return slabZSpacing;
    }

    @Override
    public void setSlabMode(int slabMode) {
        this.slabMode = slabMode;
    }

    @Override
    public void setSlabNumOfSlices(int slabNumOfSlices) {
        this.slabNumOfSlices = slabNumOfSlices;
    }

    @Override
    public void setSlabSlicesZSpacing(double slabSlicesZSpacing) {
        this.slabZSpacing = slabSlicesZSpacing;
    }
    
    @Override
    public void applySlabSettingsToPlaneWidget(vtkNeoImagePlaneWidget planeWidget, boolean shouldRender) {
        // Keeps the reslice's current in-plane x and y output spacing and replaces only z. For
        // example, spacing (0.5, 0.5, 1.0) with slabZSpacing 2.0 becomes (0.5, 0.5, 2.0).
        double[] spacing = planeWidget.GetReslice().GetOutputSpacing();
        vtkImageReslice reslice = planeWidget.GetReslice();
        reslice.SetOutputSpacing(spacing[0], spacing[1], slabZSpacing);
        reslice.SetSlabMode(slabMode);
        reslice.SetSlabNumberOfSlices(slabNumOfSlices);
        // Renders only when the caller asks for it and the overview is shown. Otherwise the new
        // reslice settings take effect on the next render.
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
    }
    
    @Override
    public VtkImageVolume getSrcNeoVTKImgData() {
      return srcNeoVTKImgData;
    }
    
    @Override
    public MprCanvasPanel getParentViewerPanel() {
        return parentViewerPanel;
    }    
    
    @Override
    public Component getAwtComponent() {
        return (Component)getComponent();
    }
    
    @Override
    public void addListener(MPR3DViewerCanvasListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<MPR3DViewerCanvasListener>(listener));
        }
    }

    @Override
    public void removeListener(MPR3DViewerCanvasListener listener) {
        // Takes the lock once per step and removes the first live entry equal to listener, then
        // stops. A cleared reference is removed without advancing i, because the next entry shifts
        // into slot i. addListener accepts duplicates, so a listener added twice needs two calls
        // here.
        boolean notFound = true;
        int i = 0;
        while (notFound) {
            MPR3DViewerCanvasListener l = null;
            synchronized (listeners) {
                if (i < listeners.size()) {
                   l = listeners.get(i).get();
                   if (l != null) {
                       if (l.equals(listener)) {
                           listeners.remove(i);
                           notFound = false;
                       }
                       i++;
                   }
                   else listeners.remove(i);//evicting...
                }
                else {
                    notFound = false;
                }
            }
        }
    }

    @Override
    public void removeAllListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
    
    /**
     * Holds the lock only while reading the i-th referent. The callback runs outside it, so a
     * listener may call addListener or removeListener without blocking on this monitor. Cleared
     * references are evicted without advancing i. The walk ends when i reaches the current size.
     */
    public void fireImagePlaneTranslated(int plane) {
        boolean notDone = true;
        int i = 0;
        while (notDone) {
            MPR3DViewerCanvasListener l = null;
            synchronized (listeners) {
                if (i < listeners.size()) {
                   l = listeners.get(i).get();
                   if (l != null) {
                       i++;
                   }
                   else listeners.remove(i);//evicting...
                }
                else {
                    notDone = false;
                }
            }
            
            if (l != null) l.imagePlaneTranslated(this, plane);
        }
    }
    
    /**
     * Same walk as fireImagePlaneTranslated, delivering imagePlaneSpinned with the plane index.
     */
    public void fireImagePlaneSpinned(int plane) {
        boolean notDone = true;
        int i = 0;
        while (notDone) {
            MPR3DViewerCanvasListener l = null;
            synchronized (listeners) {
                if (i < listeners.size()) {
                   l = listeners.get(i).get();
                   if (l != null) {
                       i++;
                   }
                   else listeners.remove(i);//evicting...
                }
                else {
                    notDone = false;
                }
            }
            
            if (l != null) l.imagePlaneSpinned(this, plane);
        }
    }
    
    /**
     * Same walk again; the rotateAll flag is passed through to each listener unchanged.
     */
    public void fireImagePlaneRotated(int plane, boolean rotateAll) {
        boolean notDone = true;
        int i = 0;
        while (notDone) {
            MPR3DViewerCanvasListener l = null;
            synchronized (listeners) {
                if (i < listeners.size()) {
                   l = listeners.get(i).get();
                   if (l != null) {
                       i++;
                   }
                   else listeners.remove(i);//evicting...
                }
                else {
                    notDone = false;
                }
            }
            
            if (l != null) l.imagePlaneRotated(this, plane, rotateAll);
        }
    }
    
    /**
     * Same walk, delivering imagePlaneReset. It is called by each resetPlaneTo* method.
     */
    public void fireImagePlaneReset(int plane) {
        boolean notDone = true;
        int i = 0;
        while (notDone) {
            MPR3DViewerCanvasListener l = null;
            synchronized (listeners) {
                if (i < listeners.size()) {
                   l = listeners.get(i).get();
                   if (l != null) {
                       i++;
                   }
                   else listeners.remove(i);//evicting...
                }
                else {
                    notDone = false;
                }
            }
            
            if (l != null) l.imagePlaneReset(this, plane);
        }
    }

    @Override
    public void movePlane(int planeIdx, int steps) {
        // The integer overload doubles the count. Three steps move the plane by 6.0 times its
        // normal vector.
        movePlane(planeIdx, 2.0 * steps);//fixed step multiplier of 2
    }
    
    @Override
    public void movePlane(int planeIdx, double steps) {
        // Origin, point1 and point2 are all shifted by the same offset, normal times steps, so the
        // plane keeps its size and orientation and only translates. With normal (0,0,1) and steps
        // 2.5, origin (0,0,10) becomes (0,0,12.5).
        double[] origin  = planeWidgets[planeIdx].GetOrigin();
        double[] point1 = planeWidgets[planeIdx].GetPoint1();
        double[] point2 = planeWidgets[planeIdx].GetPoint2();
        double[] normal   = planeWidgets[planeIdx].GetNormal();
                
        double[] newOrigin = new double[]{origin[0] + normal[0] * steps, origin[1] + normal[1] * steps, origin[2] + normal[2] * steps};
        double[] newPoint1 = new double[]{point1[0] + normal[0] * steps, point1[1] + normal[1] * steps, point1[2] + normal[2] * steps};
        double[] newPoint2 = new double[]{point2[0] + normal[0] * steps, point2[1] + normal[1] * steps, point2[2] + normal[2] * steps};
        
        planeWidgets[planeIdx].SetOrigin(newOrigin);
        planeWidgets[planeIdx].SetPoint1(newPoint1);
        planeWidgets[planeIdx].SetPoint2(newPoint2);
        planeWidgets[planeIdx].Modified();//make sure to inform the plane about the transformations we perform
        planeWidgets[planeIdx].UpdatePlacement();//make sure to explicitly say we are finished
        
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        // Listeners hear about the translation even when no render happens here, so dependent
        // views follow the plane whether or not the overview is visible.
        fireImagePlaneTranslated(planeIdx);
    }
    
    @Override
    public void movePlane(int planeIdx, double[] steps) {
        double[] origin  = planeWidgets[planeIdx].GetOrigin();
        double[] point1 = planeWidgets[planeIdx].GetPoint1();
        double[] point2 = planeWidgets[planeIdx].GetPoint2();
        double[] normal   = planeWidgets[planeIdx].GetNormal();
              
        // Here the offset is an explicit vector applied to all three points. For example, steps
        // {1,0,-2} moves origin (5,5,5) to (6,5,3).
        double[] newOrigin = new double[]{origin[0] + steps[0], origin[1] + steps[1], origin[2] + steps[2]};
        double[] newPoint1 = new double[]{point1[0] + steps[0], point1[1] + steps[1], point1[2] + steps[2]};
        double[] newPoint2 = new double[]{point2[0] + steps[0], point2[1] + steps[1], point2[2] + steps[2]};
        
        planeWidgets[planeIdx].SetOrigin(newOrigin);
        planeWidgets[planeIdx].SetPoint1(newPoint1);
        planeWidgets[planeIdx].SetPoint2(newPoint2);
        planeWidgets[planeIdx].Modified();//make sure to inform the plane about the transformations we perform
        planeWidgets[planeIdx].UpdatePlacement();//make sure to explicitly say we are finished
        
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        fireImagePlaneTranslated(planeIdx);
    }

    @Override
    public void moveSelectedPlane(int steps) {
        if (selectedPlane == -1) return;//no plane selected, no action
        
        movePlane(selectedPlane, steps);//move currently selected plane
    }
    
    @Override
    public void selectPlaneWidget(int index) {
        if (selectedPlane == index) return;//prevent spurious renderings and events
        
        // The selected widget gets line width 3 and the others 1. This loop reads all three slots,
        // so it needs initializeView to have created them. The selection field and panel selection
        // below are updated whether or not the overview is shown.
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            //Outline selected plane
            for (int i = 0; i < planeWidgets.length; i++) {
                vtkProperty prop = planeWidgets[i].GetPlaneProperty();
                if (i == index) {
                    prop.SetLineWidth(3);
                }
                else {
                    prop.SetLineWidth(1);
                }
                planeWidgets[i].SetPlaneProperty(prop);
                
                planeWidgets[i].Modified();
            }
        }
        
        //Set selected plane
        selectedPlane = index;
        
        //Select in frame
        MprFrame mprFrame = getParentViewerPanel().getMprFrame();
        // Widget index i corresponds to the 2D image panel with the same index in the MprFrame,
        // and that panel becomes the parent panel's selection.
        ImageDisplayPanelMPR2D selectedPanel = mprFrame.getImagePanel(index);
        mprFrame.getParentPanel().setSelectedPanel(selectedPanel);
    }
    
    /**
     * Grabbing a plane renders first, then selects it. As a result, dragging a widget also selects
     * its matching 2D panel.
     */
    public void planeWidgetStartInteractionEvent(int planeWidgetIndex) {
        System.out.println("planeWidget" + planeWidgetIndex + "StartInteractionEvent. State = " + planeWidgets[planeWidgetIndex].GetState());
        Render();        
        selectPlaneWidget(planeWidgetIndex);
    }
    public void planeWidgetInteractionEvent(int planeWidgetIndex) {
        System.out.println("planeWidget" + planeWidgetIndex + "InteractionEvent. State = " + planeWidgets[planeWidgetIndex].GetState());
        Render();
        
        // Only the three states named below produce listener events; every other state just
        // renders. Rotation is always reported with rotateAll true.
        switch (planeWidgets[planeWidgetIndex].GetState()) {
            case 3://translating
                fireImagePlaneTranslated(planeWidgetIndex);
                break;
            case 4://spinning
                fireImagePlaneSpinned(planeWidgetIndex);
                break;
            case 5://rotating
                fireImagePlaneRotated(planeWidgetIndex, true);
                break;
            default:
                break;
        }
    }
    public void planeWidgetEndInteractionEvent(int planeWidgetIndex) {
        System.out.println("planeWidget" + planeWidgetIndex + "EndInteractionEvent. State = " + planeWidgets[planeWidgetIndex].GetState());
        Render();
    }
    /**
     * Starting a window/level drag only selects the widget. The other window/level callbacks below
     * only log.
     */
    public void planeWidgetStartWindowLevelEvent(int planeWidgetIndex) {
        System.out.println("planeWidget" + planeWidgetIndex + "StartWindowLevelEvent");
        selectPlaneWidget(planeWidgetIndex);
    }
    public void planeWidgetWindowLevelEvent(int planeWidgetIndex) {
        System.out.println("planeWidget" + planeWidgetIndex + "WindowLevelEvent");
    }
    public void planeWidgetEndWindowLevelEvent(int planeWidgetIndex) {
        System.out.println("planeWidget" + planeWidgetIndex + "EndWindowLevelEvent");
    }
    public void planeWidgetResetWindowLevelEvent(int planeWidgetIndex) {
        System.out.println("planeWidget" + planeWidgetIndex + "ResetWindowLevelEvent");
    }
    
    //Observer callbacks, looked up by name through AddObserver in initializePlaneWidget
    public void planeWidget0StartInteractionEvent() {planeWidgetStartInteractionEvent(0);}
    /**
     * Each of these methods forwards its fixed widget index. Their names must keep the exact
     * pattern "planeWidget" + index + event name, because initializePlaneWidget registers them as
     * strings.
     */
    public void planeWidget0InteractionEvent() {planeWidgetInteractionEvent(0);}
    public void planeWidget0EndInteractionEvent() {planeWidgetEndInteractionEvent(0);}
    public void planeWidget0StartWindowLevelEvent() {planeWidgetStartWindowLevelEvent(0);}
    public void planeWidget0WindowLevelEvent() {planeWidgetWindowLevelEvent(0);}
    public void planeWidget0EndWindowLevelEvent() {planeWidgetEndWindowLevelEvent(0);}
    public void planeWidget0ResetWindowLevelEvent() {planeWidgetResetWindowLevelEvent(0);}
    
    public void planeWidget1StartInteractionEvent() {planeWidgetStartInteractionEvent(1);}
    public void planeWidget1InteractionEvent() {planeWidgetInteractionEvent(1);}
    public void planeWidget1EndInteractionEvent() {planeWidgetEndInteractionEvent(1);}
    public void planeWidget1StartWindowLevelEvent() {planeWidgetStartWindowLevelEvent(1);}
    public void planeWidget1WindowLevelEvent() {planeWidgetWindowLevelEvent(1);}
    public void planeWidget1EndWindowLevelEvent() {planeWidgetEndWindowLevelEvent(1);}
    public void planeWidget1ResetWindowLevelEvent() {planeWidgetResetWindowLevelEvent(1);}
    
    public void planeWidget2StartInteractionEvent() {planeWidgetStartInteractionEvent(2);}
    public void planeWidget2InteractionEvent() {planeWidgetInteractionEvent(2);}
    public void planeWidget2EndInteractionEvent() {planeWidgetEndInteractionEvent(2);}
    public void planeWidget2StartWindowLevelEvent() {planeWidgetStartWindowLevelEvent(2);}
    public void planeWidget2WindowLevelEvent() {planeWidgetWindowLevelEvent(2);}
    public void planeWidget2EndWindowLevelEvent() {planeWidgetEndWindowLevelEvent(2);}
    public void planeWidget2ResetWindowLevelEvent() {planeWidgetResetWindowLevelEvent(2);}
    
    @Override
    public vtkNeoImagePlaneWidget getPlaneWidget(int index) {
        // Returns null before initializeView or after usageEnded.
        return planeWidgets[index];
    }
    
    /**
     * Returns an empty string while the overview is hidden. Otherwise it returns HTML with the
     * camera position, focal point and view-up, each on its own line.
     */
    public String getCamInfo() {
    	String s = "";
    	
    	if (MprFrame.showOverview) {
	        // Get active camera
	        vtkCamera cam = getRenderer().GetActiveCamera();
	        
	        // Create string with camera info
	        s += "<html>";
	        
	        double[] pos = cam.GetPosition();
	        s += "Pos: [" + pos[0] + "," + pos[1] + "," + pos[2] + "] - ";
	        s += "<br/>";
	        
	        double[] focal = cam.GetFocalPoint();
	        s += ("Focal point: [" + focal[0] + "," + focal[1] + "," + focal[2] + "] - ");
	        s += "<br/>";
	        
	        double[] up = cam.GetViewUp();
	        s += ("View up: [" + up[0] + "," + up[1] + "," + up[2] + "]");
	        s += "<br/>";
	        
	        s += "</html>";
    	}
        
        return s;
    }

    @Override
    public void resetToDefaultView(boolean shouldRender) {
        // Builds on the coronal setup without rendering, then tilts 20 degrees up and turns 45
        // degrees around. The clipping range is recomputed because the camera moved. Nothing
        // happens at all while the overview is hidden.
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            resetToCoronalView(false);
            
            //Default (pretty) view
            vtkRenderer renderer = getRenderer();
            vtkCamera camera = renderer.GetActiveCamera();
            camera.Elevation(20);
            camera.Azimuth(45);
            renderer.ResetCameraClippingRange();
            
            if (shouldRender) {
                camera.UpdateViewport(renderer);
                Render();
            }
        }
    }
    
    @Override
    public void resetToCoronalView(boolean shouldRender) {
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            vtkRenderer renderer = getRenderer();
            vtkCamera camera = renderer.GetActiveCamera();
            // The first ResetCamera centres the focal point on the visible props. The camera is
            // then placed far along -y at the focal point's x and z, looking toward +y with z up.
            // The second ResetCamera refits the distance along that direction, so 10000 only picks
            // the direction. Zoom 1.2 then enlarges the view.
            renderer.ResetCamera();
            double[] fp = camera.GetFocalPoint();
            
            double distance = 10000;
            camera.SetViewUp(0, 0, 1);
            camera.SetPosition(fp[0], -distance, fp[2]);
            renderer.ResetCamera();
            camera.Zoom(1.2);
            
            if (shouldRender) {
                camera.UpdateViewport(renderer);
                Render();
            }
        }
    }
    
    @Override
    public void resetToAxialView(boolean shouldRender) {
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            // Axial: the camera sits on the -z side at the focal point's x and y, looking toward
            // +z with view-up (0,-1,0). It then gets the same refit and 1.2 zoom as the coronal
            // view.
            vtkRenderer renderer = getRenderer();
            vtkCamera camera = renderer.GetActiveCamera();
            renderer.ResetCamera();
            double[] fp = camera.GetFocalPoint();
            
            double distance = 10000;
            camera.SetViewUp(0, -1, 0);
            camera.SetPosition(fp[0], fp[1], -distance);
            renderer.ResetCamera();
            camera.Zoom(1.2);
            
            if (shouldRender) {
                Render();
            }
        }
    }
    
    @Override
    public void resetToSagittalView(boolean shouldRender) {
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            // Sagittal: the camera sits at x = +10000, looking back toward -x with z up, then gets
            // the same refit and zoom.
            vtkRenderer renderer = getRenderer();
            vtkCamera camera = renderer.GetActiveCamera();
            renderer.ResetCamera();
            double[] fp = camera.GetFocalPoint();
            
            double distance = 10000;
            camera.SetViewUp(0, 0, 1);
            camera.SetPosition(distance, fp[1], fp[2]);
            renderer.ResetCamera();
            camera.Zoom(1.2);
            
            if (shouldRender) {
                Render();
            }
        }
    }
    
    @Override
    public void azimuthCamera(double degreesToAzimuth) {
        // All camera adjustments are in degrees, or a zoom factor, and do nothing while the
        // overview is hidden.
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            getRenderer().GetActiveCamera().Azimuth(degreesToAzimuth);
            Render();
        }
    }

    @Override
    public void rollCamera(double degreesToRoll) {
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            getRenderer().GetActiveCamera().Roll(degreesToRoll);
            Render();
        }
    }

    @Override
    public void elevateCamera(double degreesToElevate) {
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            vtkCamera cam = getRenderer().GetActiveCamera();
            cam.Elevation(degreesToElevate);
            // Elevation leaves the view-up vector unchanged, so it is re-orthogonalized against
            // the new view direction before rendering.
            cam.OrthogonalizeViewUp();
            Render();
        }
    }

    @Override
    public void zoomCamera(double amountToZoom) {
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            // A factor above 1 enlarges the scene and a factor below 1 shrinks it.
            getRenderer().GetActiveCamera().Zoom(amountToZoom);
            Render();
        }
    }

    @Override
    public void extendShrinkPlane(int planeIdx, double scale) {
    }

    @Override
    public void setPlanePoints(int planeIdx, double[] origin, double[] point1, double[] point2) {
    }
    
    @Override
    public void resetPlaneToAxial(int planeIdx, boolean shouldRender) {
        // Places the plane at mid z, spanning the full x and y extent. With bounds (0,100, 0,200,
        // -50,50): origin (0,0,0), point1 (100,0,0), point2 (0,200,0).
        double xMin = bounds[0];
        double xMax = bounds[1];
        double yMin = bounds[2];
        double yMax = bounds[3];
        double zMin = bounds[4];
        double zMax = bounds[5];
        
        double midX = (xMin + xMax) / 2.0;
        double midY = (yMin + yMax) / 2.0;
        double midZ = (zMin + zMax) / 2.0;
        
        planeWidgets[planeIdx].SetOrigin(xMin, yMin, midZ);
        planeWidgets[planeIdx].SetPoint1(xMax, yMin, midZ);
        planeWidgets[planeIdx].SetPoint2(xMin, yMax, midZ);
        planeWidgets[planeIdx].UpdatePlacement();//make sure to explicitly say we are finished
                
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        // The reset event is fired even when shouldRender is false, so listeners always learn the
        // new placement.
        fireImagePlaneReset(planeIdx);
    }
    
    @Override
    public void resetPlaneToCoronal(int planeIdx, boolean shouldRender) {
        // Coronal plane at mid y, with point1 along +x and point2 running down from zMax to zMin.
        // With bounds (0,100, 0,200, -50,50): origin (0,100,50), point1 (100,100,50), point2
        // (0,100,-50).
        double xMin = bounds[0];
        double xMax = bounds[1];
        double yMin = bounds[2];
        double yMax = bounds[3];
        double zMin = bounds[4];
        double zMax = bounds[5];
        
        double midX = (xMin + xMax) / 2.0;
        double midY = (yMin + yMax) / 2.0;
        double midZ = (zMin + zMax) / 2.0;
        
        planeWidgets[planeIdx].SetOrigin(xMin, midY, zMax);
        planeWidgets[planeIdx].SetPoint1(xMax, midY, zMax);
        planeWidgets[planeIdx].SetPoint2(xMin, midY, zMin);
        planeWidgets[planeIdx].UpdatePlacement();//make sure to explicitly say we are finished
        
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        fireImagePlaneReset(planeIdx);
    }
    
    @Override
    public void resetPlaneToSagittal(int planeIdx, boolean shouldRender) {
        // Sagittal plane at mid x, with point1 along +y and point2 from zMax down to zMin. With
        // the same bounds: origin (50,0,50), point1 (50,200,50), point2 (50,0,-50).
        double xMin = bounds[0];
        double xMax = bounds[1];
        double yMin = bounds[2];
        double yMax = bounds[3];
        double zMin = bounds[4];
        double zMax = bounds[5];
        
        double midX = (xMin + xMax) / 2.0;
        double midY = (yMin + yMax) / 2.0;
        double midZ = (zMin + zMax) / 2.0;
        
        planeWidgets[planeIdx].SetOrigin(midX, yMin, zMax);
        planeWidgets[planeIdx].SetPoint1(midX, yMax, zMax);
        planeWidgets[planeIdx].SetPoint2(midX, yMin, zMin);
        planeWidgets[planeIdx].UpdatePlacement();//make sure to explicitly say we are finished
                
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        fireImagePlaneReset(planeIdx);
    }

    @Override
    public void resetCutPlanes(boolean shouldRender) {
        // Only the last reset receives shouldRender, so a full reset renders at most once while
        // still firing three reset events.
        resetPlaneToSagittal(0, false);
        resetPlaneToCoronal(1, false);
        resetPlaneToAxial(2, shouldRender);
    }
    
    @Override
    public boolean isViewInited() {
        return viewInited;
    }
    
    @Override
    public void initializeView() {
        if (!viewInited) {
            //Set background of overview
            getRenderer().SetBackground(0.3,0.3,0.3);
    
            // Index of a central image: count/2 - 1, clamped at 0. Ten images give index 4, and
            // one image gives 0. Its window width and center seed every widget.
            int centralSlice = Math.max(0, srcNeoVTKImgData.getSeries().getImageCount() / 2 - 1);
            DicomImage rep = srcNeoVTKImgData.getSeries().getImage(centralSlice);
            rep.load();
            
            // The first image supplies the position and direction cosines used to build the axes
            // matrix below.
            DicomImage firstDcmImg = srcNeoVTKImgData.getSeries().getImage(0);
            firstDcmImg.load();
            
                bounds = srcNeoVTKImgData.getSeries().computeBounds();
                
                vtkMatrix4x4 axes = new vtkMatrix4x4();
                vtkTransform axesTransform = new vtkTransform();
                
                // Create a vtk matrix from the image orientation of the first dicom slice and invert it
                double oX = firstDcmImg.getPositionX();
                double oY = firstDcmImg.getPositionY();
                double oZ = firstDcmImg.getPositionZ();
                double sX = firstDcmImg.getRowCosineX();
                double sY = firstDcmImg.getRowCosineY();
                double sZ = firstDcmImg.getRowCosineZ();
                double dirX1 = firstDcmImg.getColumnCosineX();
                double dirY1 = firstDcmImg.getColumnCosineY();
                double dirZ1 = firstDcmImg.getColumnCosineZ();
                // These three lines compute the cross product of the row and column cosines, the
                // slice normal. Row (1,0,0) and column (0,1,0) give (0,0,1).
                double dirX2 = sY*dirZ1 - sZ*dirY1;
                double dirY2 = -1*(sX*dirZ1 - sZ*dirX1);
                double dirZ2 = sX*dirY1 - sY*dirX1;
                
                // The columns hold the row cosine, column cosine and normal, and the last column
                // holds the first image's position. With identity cosines and position (10,20,30),
                // the inverse is a pure translation by (-10,-20,-30).
                axes.Identity();
                // Set x axis
                axes.SetElement(0, 0, sX);
                axes.SetElement(1, 0, sY);
                axes.SetElement(2, 0, sZ);
                // Set y axis
                axes.SetElement(0, 1, dirX1);
                axes.SetElement(1, 1, dirY1);
                axes.SetElement(2, 1, dirZ1);
                // Set z axis as the cross product of x and y
                axes.SetElement(0, 2, dirX2);
                axes.SetElement(1, 2, dirY2);
                axes.SetElement(2, 2, dirZ2);
                // Set the origin
                axes.SetElement(0, 3, oX);
                axes.SetElement(1, 3, oY);
                axes.SetElement(2, 3, oZ);
                axes.Invert();
                
                axesTransform.SetMatrix(axes);
                
                // Every widget gets the same transform and the central image's window/level.
                for (int i = 0; i < planeWidgets.length; i++) {
                    initializePlaneWidget(i, axesTransform, rep.getWindowWidth(), rep.getWindowCenter());
                }
                // Selecting plane 2 gives it the thick outline and selects 2D panel 2.
                selectPlaneWidget(2);
                
                // Initialize orientation marker widget
                orientationMarker = new vtkOrientationMarkerWidget();
                vtkAnnotatedCubeActor annCube = new vtkAnnotatedCubeActor();
                annCube.SetXMinusFaceText("R");
                annCube.SetXPlusFaceText("L");
                annCube.SetYMinusFaceText("A");
                annCube.SetYPlusFaceText("P");
                annCube.SetZMinusFaceText("I");
                annCube.SetZPlusFaceText("S");
                orientationMarker.SetOutlineColor(0.9300, 0.5700, 0.1300);
                orientationMarker.SetOrientationMarker(annCube);
                orientationMarker.SetInteractor(getRenderWindowInteractor());
                orientationMarker.SetViewport(0.7,0.7,1.0,1.0);
                orientationMarker.SetEnabled(1);
                orientationMarker.InteractiveOff();
                
                // Resetting the planes must come after the widgets and bounds exist, because it
                // indexes both.
                resetCutPlanes(false);//reset planes to their original (initial) position/frame
                resetToDefaultView(false);//reset camera and overview to the default view
                                
                viewInited = true;
        }
    }

    private void initializePlaneWidget(int plane, vtkTransform axesTransform, double windowWidth, double windowLevel) {
        // A slot that is already filled is reused, so only its settings are reapplied.
        if (planeWidgets[plane] == null) {
            planeWidgets[plane] = new vtkNeoImagePlaneWidget();
        }
        
        //Reslicing
	    vtkImageReslice reslice = planeWidgets[plane].GetReslice();
	    // All three reslices share one transform object, so changing it affects every plane.
	    reslice.SetResliceTransform(axesTransform);
	    reslice.SetInterpolationModeToCubic();
        
        vtkGenericRenderWindowInteractor interactor = getRenderWindowInteractor();
        planeWidgets[plane].RestrictPlaneToVolumeOn();
        planeWidgets[plane].SetInteractor(interactor);
        planeWidgets[plane].DisplayTextOn();
        planeWidgets[plane].TextureInterpolateOn();
        planeWidgets[plane].UserControlledLookupTableOff();
        planeWidgets[plane].SetResliceInterpolateToCubic();
        planeWidgets[plane].KeyPressActivationOff();
        // The outline colour comes from MprFrame.PANE_COLOR_RATIOS by plane index, while the
        // selected-state outline is white with width 3.
        planeWidgets[plane].GetPlaneProperty().SetColor(MprFrame.PANE_COLOR_RATIOS[plane]);//per-plane color
        planeWidgets[plane].GetSelectedPlaneProperty().SetColor(1, 1, 1);
        planeWidgets[plane].GetSelectedPlaneProperty().SetLineWidth(3);
        
        //set image data as input, falling back to the image reader's output
        if (srcNeoVTKImgData.getImageData() != null) {
            // If the volume has neither image data nor a reader, no input is set on the widget.
            planeWidgets[plane].SetInputData(srcNeoVTKImgData.getImageData());
        }
        else if (srcNeoVTKImgData.getImageReader() != null) {
            planeWidgets[plane].SetInputConnection(srcNeoVTKImgData.getImageReader().GetOutputPort());
        }
        
        planeWidgets[plane].SetWindowLevel(windowWidth, windowLevel, 0);
        // The plane index is passed directly as the widget's orientation value.
        planeWidgets[plane].SetPlaneOrientation(plane);
        
        // Placement, enabling and observer registration happen only while the overview is visible.
        // With it hidden, no interaction callbacks reach this class.
        if (MprFrame.showOverview) {//only render when necessary (overview visible)
            planeWidgets[plane].PlaceWidget(bounds);
            planeWidgets[plane].On();
            planeWidgets[plane].SetEnabled(1);
            
            // The method name is built from the index. Plane 1 with "InteractionEvent" calls
            // planeWidget1InteractionEvent.
            planeWidgets[plane].AddObserver("StartInteractionEvent", this, "planeWidget" + plane + "StartInteractionEvent");
            planeWidgets[plane].AddObserver("InteractionEvent", this, "planeWidget" + plane + "InteractionEvent");
            planeWidgets[plane].AddObserver("EndInteractionEvent", this, "planeWidget" + plane + "EndInteractionEvent");
            planeWidgets[plane].AddObserver("StartWindowLevelEvent", this, "planeWidget" + plane + "StartWindowLevelEvent");
            planeWidgets[plane].AddObserver("WindowLevelEvent", this, "planeWidget" + plane + "WindowLevelEvent");
            planeWidgets[plane].AddObserver("EndWindowLevelEvent", this, "planeWidget" + plane + "EndWindowLevelEvent");
            planeWidgets[plane].AddObserver("ResetWindowLevelEvent", this, "planeWidget" + plane + "ResetWindowLevelEvent");
        }
    }

    @Override
    public void rotatePlaneAroundAxisAtPoint(int index, double[] normal, double[] pCenter, double angle, boolean shouldRender) {
        if (selectedPlane == -1) return;//no plane selected, no action
        
        // The widget rotated is the one given by index, turned by angle about the normal axis
        // through pCenter.
        planeWidgets[index].RotateAroundAxisAtPoint(normal, pCenter, angle);
        
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        fireImagePlaneRotated(index, shouldRender);
    }

    @Override
    public void spinPlaneAroundCenterPoint(int index, double angle, boolean shouldRender) {
        if (selectedPlane == -1) return;//no plane selected, no action
        
        vtkNeoImagePlaneWidget planeWidget = planeWidgets[index];
        // Rotating about the plane's own normal through its own center spins the image within the
        // plane, leaving the plane itself in place.
        double[] pCenter = planeWidget.GetCenter();
        planeWidget.RotateAroundAxisAtPoint(planeWidget.GetNormal(), pCenter, angle);
        
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        fireImagePlaneRotated(index, shouldRender);
    }

    @Override
    public void flipPlaneHorizontally(int index, boolean shouldRender) {
        if (selectedPlane == -1) return;//no plane selected, no action
        
        vtkNeoImagePlaneWidget planeWidget = planeWidgets[index];
        // A 180-degree turn about vector2 through the center mirrors the plane along its vector1
        // direction while keeping it in the same place.
        double[] pCenter = planeWidget.GetCenter();
        double[] vector2 = new double[3];
        planeWidget.GetVector2(vector2);
        planeWidget.RotateAroundAxisAtPoint(vector2, pCenter, 180);
        
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        fireImagePlaneRotated(index, shouldRender);
    }

    @Override
    public void flipPlaneVertically(int index, boolean shouldRender) {
        if (selectedPlane == -1) return;//no plane selected, no action
        
        vtkNeoImagePlaneWidget planeWidget = planeWidgets[index];
        double[] pCenter = planeWidget.GetCenter();
        double[] vector1 = new double[3];
        planeWidget.GetVector1(vector1);
        // Same as the horizontal flip, but the turn is about vector1, mirroring along vector2.
        planeWidget.RotateAroundAxisAtPoint(vector1, pCenter, 180);
        
        if (shouldRender && MprFrame.showOverview) {//only render when necessary (overview visible)
            Render();
        }
        
        fireImagePlaneRotated(index, shouldRender);
    }

    @Override
    public void loadWinLevelFrom2DView(int index) {
        // Copies the window/level of 2D panel index into all three widgets. The current values are
        // rounded first, so 399.6 counts as 400 and matches a width of 400 without a change. A
        // single render follows only if some widget changed, and a null image changes nothing.
        DicomImage currentDcmImg = getParentViewerPanel().getMprFrame().getImagePanel(index).getImage();
        
        boolean needsRendering = false;
        if (currentDcmImg != null) {
            for (int i = 0; i < planeWidgets.length; i++) {//apply w/l to all planes
                int win = (int) (planeWidgets[i].GetWindow() + 0.5);
                int lev = (int) (planeWidgets[i].GetLevel() + 0.5);
                
                if (win != currentDcmImg.getWindowWidth() || lev != currentDcmImg.getWindowCenter()) {
                    planeWidgets[i].SetWindowLevel(currentDcmImg.getWindowWidth(), currentDcmImg.getWindowCenter(), 0);
                    needsRendering = true;
                }
            }
        }
        
        if (needsRendering) {
            Render();
        }
        else {
            System.out.println("*** No need to re-render");
        }
    }
    
    @Override
    public void componentHidden(ComponentEvent e) {
    	System.out.println("MPR3DViewerCanvas hidden");
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    	System.out.println("MPR3DViewerCanvas moved");
    }

    @Override
    public void componentResized(ComponentEvent e) {
        System.out.println("MPR3DViewerCanvas resized. Size: " + getAwtComponent().
                getSize() + ", Minimum size: " + getAwtComponent().
                getMinimumSize());
        
        // The first resize starts initializeView. Later resizes only log the sizes.
        if (!viewInited) initializeView();
        
        int[] size = getRenderWindow().GetSize(); 
        System.out.println("Render win size: " + size[0] + "," + size[1]);
    }

    @Override
    public void componentShown(ComponentEvent e) {
    	System.out.println("MPR3DViewerCanvas shown");
    }
}
