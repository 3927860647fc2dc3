package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.graphics.AnnotationFactory;
import imageviewer.display.ImageDisplayPanelMPR2D;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.print.AnnotationManager;
import imageviewer.settings.UserSettings;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Vector;

import elrono.model.DicomImage;
import elrono.model.Study;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.Combination;
import elrono.model.cadmarker.DrawingShape;
import elrono.model.cadmarker.Measurement;
import elrono.model.cadmarker.PointAnnotation;
import elrono.cadmarker.ViewController;
import elrono.util.StringUtil;

/**
 * Tool that creates, edits and selects shape annotations on an image panel. Across mouse events it
 * keeps at most one handle, which is the annotation being drawn or edited.
 */
public class ShapeTool extends Tool
{
    /**
     * Null means no shape is in progress. onActivate, bindCanvas, commitHandle, selection presses
     * and some wheel events reset it.
     */
    private Annotation2 handle = null;
    private boolean extendSelection = false;

    /**
     * Only the tool named "Zoom" receives wheel events.
     */
    public ShapeTool(ImageViewer viewer, String name)
    {
        super(viewer, name);

        // shape zoom
        if (toolName.equals("Zoom"))
        {
            wheelEnabled = true;
        }
    }

	public void setHandle(Annotation2 handle)
	{
		this.handle = handle;
	}

    @Override
    public void onActivate()
    {
    	super.onActivate();
    	// A freshly activated tool starts without a handle, so the next press creates a new shape.
    	this.handle = null;
    }

    /**
     * Every mouse handler stores modifier bit 0x200 in extendSelection, which selectCursor reads.
     */
    @Override
    public void mouseEntered(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);
    }

    @Override
    public void mouseExited(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);
    }

    /**
     * A press either starts or continues a shape, or selects the topmost annotation under the
     * pointer. It selects for the SelMeasShape and SelAnnotShape tools, or whenever modifier bit
     * 0x200 is held.
     */
    @Override
    public void mousePressed(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
    	// bind canvas to model
    	bindCanvas(canvas);

    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);

    	// get zoom factor
    	float zoom = canvas.getZoom();

    	// get image
    	DicomImage image = canvas.getImage();
    	// Without an image there is nothing to draw on or select. The canvas is still bound at
    	// this point.
    	if (image == null)
    	{
    		return;
    	}

    	// get series
    	Study series = canvas.getSeries();
    	if (series != null)
    	{
    		// Clears any series-level selection before the press acts.
    		series.selectItem((Combination) null);
		}

    	// create or edit a shape unless selecting
    	if (!toolName.equalsIgnoreCase("SelMeasShape") && !toolName.equalsIgnoreCase("SelAnnotShape") &&
			((modifiers & 0x200) == 0))
    	{
    		// change the cursor
	        this.cursor = Annotation2.CROSSHAIR_CURSOR;

    		boolean handleModified = false;

    		Annotation2 tempHandle = null;
	        // With no handle, a shape of the tool's type is built. An unfinished overlay of the
	        // same type is resumed instead, so shapes placed over several clicks keep their
	        // earlier points.
	        if (this.handle == null)
	        {
	            // creates new handle of specified type
	            tempHandle = AnnotationFactory.create(viewer, image, toolName);

	        	// on creation, temporarily set handle to annotation in progress (if any)
	        	Annotation2 annotation = canvas.getOverlay();
	        	if ((annotation != null) &&
	        		tempHandle.getType().equals(annotation.getType()) &&
	        		!annotation.isFinished())
	        	{
		        	this.handle = annotation;
	        	}
	        }

	        // Still null here means no overlay was resumed. The image state is reset and the new
	        // shape becomes the handle and the canvas overlay.
	        if (this.handle == null)
	        {
	        	// reset image state to zero (ensure drawing of shape)
	        	canvas.resetImageState();

	        	// start
	        	this.handle = tempHandle;
	        	// add Graphics object to Graphics 2D object provided
	        	attachGraphicTo(this.handle, canvas);

	        	// select the new annotation
		        if (this.handle != null)
		        {
	            	// The new shape is selected before its first mouse event. Presses pass 1 as
	            	// the event kind, while moves pass 2.
	            	this.handle.setSelected(true);
	            	handleModified = this.handle.handleMouse(	                	    leftOffset, topOffset,
		                							canvas.getOffsetX(),
													canvas.getOffsetY(),
	                	    						modifiers,
	                	    						1,
	                	    						zoom, canvas);
		            // set the cursor
	            	this.cursor = this.handle.getCursor();
	            	// set Annotation object of canvas
	                canvas.setOverlay(this.handle);
	            }
	        }
		    else
		    {
		    	// add Graphics object to Graphics 2D object provided
	        	attachGraphicTo(this.handle, canvas);

	        	// handle provided, continue
	            handleModified = this.handle.handleMouse(
	                			            leftOffset, topOffset,
	            		                    canvas.getOffsetX(),
											canvas.getOffsetY(),
	            		                    modifiers,
	                			            1,
	                			            zoom,
	            		                    canvas);
	        	// set the cursor
	            this.cursor = this.handle.getCursor();
	        }

	        // is the handle modified by the press action?
	        if (handleModified)
	        {
	        	// A shape that reports a change on press is committed, and the handle is cleared.
	        	commitHandle();
	    	}
	    }
    	else
    	{
    		// change the cursor
    		this.cursor = Annotation2.SELECT_CURSOR;

    		// deselect shape currently in progress
            canvas.setOverlay((Annotation2) null);
            // Selecting drops any shape in progress, both from the canvas and from this tool.
            this.handle = null;

            // select annotation
            Vector annotations = image.getAnnotations();
	        if (annotations != null)
	        {
				boolean selected = false;
		        // Walks from the last-added annotation down, so the latest one under the pointer
		        // wins. Only the first hit is selected, and all others are deselected.
		        for (int index = annotations.size() - 1; index >= 0; index--)
		        {
		            Annotation2 annotation = (Annotation2) annotations.elementAt(index);

		        	if (!selected &&
		        	    annotation.contains(leftOffset, topOffset,
		                        canvas.getOffsetX(),
								canvas.getOffsetY(),
		                        zoom))
		            {
		            	annotation.setSelected(true);

		            	// Only a hitTest hit makes the annotation the handle for later drags and
		            	// moves. A contains hit alone only selects it and sets the cursor.
		            	if (annotation.hitTest(
		            				leftOffset, topOffset,
		            	            canvas.getOffsetX(),
									canvas.getOffsetY(),
		                			modifiers, zoom,
		            			canvas))
		            	{
		            		// store accepted annotation
		            		this.handle = annotation;

		            		// add Graphics object to Graphics 2D object provided
		            		attachGraphicTo(this.handle, canvas);

		            		this.handle.handleMouse(
		                                leftOffset, topOffset,
		                                canvas.getOffsetX(),
										canvas.getOffsetY(),
		                                modifiers,
		                                1,
		                                zoom,
		                                canvas);
		        		}
		        		// store cursor
		        		this.cursor = annotation.getCursor();

		            	selected = true;
		        	}
		        	else
		        	{
		            	annotation.setSelected(false);
		            }
		        }
    		}
		}
    }

    @Override
    public void mouseMoved(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
    	// bind canvas to model
    	bindCanvas(canvas);

    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);

    	// get image
    	canvas.getImage();

    	// get zoom factor
    	float zoom = canvas.getZoom();

    	if (!toolName.equalsIgnoreCase("SelMeasShape") && !toolName.equalsIgnoreCase("SelAnnotShape") &&
            ((modifiers & 0x200) == 0))
    	{
    		// While drawing, only measurement types 1 and 2, polygonal drawing shapes and view
    		// controllers follow plain moves. Other shapes change only on press, drag and release.
    		if ((handle != null) &&
    			((handle instanceof Measurement) &&
    			 ((((Measurement) handle).getMeasurementType() == 1) ||
    			  (((Measurement) handle).getMeasurementType() == 2)) ||
    			 (handle instanceof DrawingShape) &&
    			 ((DrawingShape) handle).getShapeType().equals("POLYGONAL") ||
			    (handle instanceof ViewController)))
    		{
	    		// add Graphics object to Graphics 2D object provided
        		attachGraphicTo(handle, canvas);

        		boolean handleModified =
            		handle.handleMouse(
                        	    leftOffset, topOffset,
                        	    canvas.getOffsetX(),
								canvas.getOffsetY(),
                        	    modifiers,
                        	    2,
                        	    zoom, canvas);

        		// store cursor
        		this.cursor = handle.getCursor();

        		// is the handle modified by the move action?
		        if (handleModified)
		        {
		        	commitHandle();
		    	}
		    }
		}
    	else
    	{
    		// change the cursor
    		this.cursor = Annotation2.SELECT_CURSOR;

    		// move point
    		if (this.handle != null &&
				this.handle.hasSelectedPoint())
        	{
    			// add Graphics object to Graphics 2D object provided
        		attachGraphicTo(this.handle, canvas);

        		// In selection mode, a move only drags the selected point of the current handle,
        		// and nothing is committed.
        		this.handle.handleMouse(
	                			leftOffset, topOffset,
								canvas.getOffsetX(),
								canvas.getOffsetY(),
	                			modifiers,
	                			2,
					        	zoom, canvas);
        	}
		}
    }

    /**
     * A release may finish the handle and commit it. With no handle, only the cursor changes.
     */
    @Override
    public void mouseReleased(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
    	// bind canvas to model
    	bindCanvas(canvas);

    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);

    	// get image
    	canvas.getImage();

    	// get zoom factor
    	float zoom = canvas.getZoom();

    	if (this.handle != null)
        {
    		// add Graphics object to Graphics 2D object provided
    		attachGraphicTo(this.handle, canvas);

    		boolean handleModified =
            		this.handle.handleRelease(
		                leftOffset, topOffset,
		                canvas.getOffsetX(),
						canvas.getOffsetY(),
		                modifiers,
		                zoom, canvas);

    		// store cursor
    		this.cursor = this.handle.getCursor();

			// is the handle modified by the release action?
	        if (handleModified)
	        {
	        	commitHandle();
	    	}
		}
    	else
    	{
    		// use hand cursor
    		this.cursor = selectCursor();
    	}
    }

    /**
     * Offsets and zoom come from the bound display, so wheel events from any other canvas are
     * ignored. This handler never rebinds.
     */
    @Override
    public void mouseWheelMoved(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
    	if (this.display == null ||
    		!StringUtil.areEqual(this.display, canvas))
    	{
    		return;
    	}

    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);

    	// get image
    	DicomImage image = this.display.getImage();

    	// get zoom factor
    	float zoom = this.display.getZoom();

		// check the shape currently in progress
       	if (this.handle != null)
       	{
    		// add Graphics object to Graphics 2D object provided
    		attachGraphicTo(this.handle, canvas);

			boolean flag =
        		this.handle.hitTest(
		                leftOffset, topOffset,
		                this.display.getOffsetX(),
						this.display.getOffsetY(),
		                modifiers,
		                zoom, this.display);
			// change the cursor
			this.cursor = this.handle.getCursor();

        	// A finished shape no longer under the pointer is dropped, so the next wheel event
        	// searches again. An unfinished shape stays the handle.
        	if (!flag &&
	        	this.handle.isFinished())
        	{
				this.handle = null;

				// use hand cursor
    			this.cursor = selectCursor();
    		}
    	}
    	else
    	{
    		if (image != null)
    		{
				// find the annotation under the mouse
				Vector annotations = image.getAnnotations();
				boolean selected = false;
				if (annotations != null)
				{
			        // Tests the last-added annotation first. Once one hits, the rest are skipped
			        // without a hit test.
			        for (int index = annotations.size() - 1; index >= 0; index--)
			        {
						if (!selected)
		        		{
        			        Annotation2 annotation = (Annotation2) annotations.elementAt(index);

        			        // add Graphics object to Graphics 2D object provided
		               		attachGraphicTo(annotation, canvas);

        			        selected = annotation.hitTest(
		                                leftOffset, topOffset,
		                                this.display.getOffsetX(),
										this.display.getOffsetY(),
		                                modifiers,
		                                zoom, this.display);

        					if (selected)
        					{
								this.handle = annotation;
        						// change the cursor
        						this.cursor = this.handle.getCursor();
        					}
        		        }
			        }
				}

				// When no annotation is hit, point annotations are tested first and then contours.
				// The hand cursor is restored either way.
				if (!selected)
				{
					Tool tool = this;
					hitTestPoints(tool, canvas, leftOffset, topOffset, modifiers);
					hitTestShapes(tool, canvas, leftOffset, topOffset, modifiers);

					// use hand cursor
	    			this.cursor = selectCursor();
				}
    		}
		}
    }

    @Override
    public void mouseDragged(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
    	// bind canvas to model
    	bindCanvas(canvas);

    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);

    	// change the cursor
        this.cursor = selectCursor();

    	// get image
    	canvas.getImage();

    	// get zoom factor
    	float zoom = canvas.getZoom();

    	if (this.handle != null)
        {
    		// add Graphics object to Graphics 2D object provided
    		attachGraphicTo(this.handle, canvas);

			// A drag never commits. Commits happen only on press, move or release, when the handle
			// reports a change.
			this.handle.handleDrag(
		                leftOffset, topOffset,
		                canvas.getOffsetX(),
						canvas.getOffsetY(),
		                modifiers,
		                zoom, canvas);

    		// store cursor
    		this.cursor = this.handle.getCursor();

    		// show label of a finished shape
			if (this.handle.isFinished())
			{
				this.handle.setShowLabel(true);
			}
		}
    }

    /**
     * Acts only for the tool named "Zoom". A positive rotation calls the zoom step with false and
     * a negative one with true, while zero does nothing. Standard panels zoom through their study
     * panel using the zoomOpsApplyTo setting. Annotation managers and MPR 2D panels zoom
     * themselves.
     */
    @Override
    public void mouseClicked(ImagePanel canvas, int rotation, int modifiers)
    {
    	if (!toolName.equals("Zoom"))
    	{
    		return;
    	}

    	// extend selection?
    	extendSelection = ((modifiers & 0x200) != 0);

    	// use hand cursor
        this.cursor = selectCursor();

    	// bind canvas to model
    	bindCanvas(canvas);

    	if (canvas instanceof ImageDisplayPanelStd)
    	{
    		// get series panel
    		StudyDisplayPanel studyPanel = ((ImageDisplayPanelStd) canvas).getDisplayModel().getStudyPanel();

    		// get user settings
    		int zoomOpsApplyTo = UserSettings.getInstance().zoomOpsApplyTo;

            // get image
            DicomImage image = canvas.getImage();
            if (image != null)
            {
            	if (rotation > 0)
				{
					studyPanel.applyResetTool(false, zoomOpsApplyTo);
				}
				else
				if (rotation < 0)
				{
					studyPanel.applyResetTool(true, zoomOpsApplyTo);
				}
			}
    	}
    	else
    	if (canvas instanceof AnnotationManager)
    	{
            // get image
            DicomImage image = canvas.getImage();
            if (image != null)
            {
            	if (rotation > 0)
				{
					canvas.zoomStep(false);
				}
				else
				if (rotation < 0)
				{
					canvas.zoomStep(true);
				}
			}
    	}
    	else
    	if (canvas instanceof ImageDisplayPanelMPR2D)
    	{
            // get image
            DicomImage image = canvas.getImage();
            if (image != null)
            {
            	if (rotation > 0)
				{
					canvas.zoomStep(false);
				}
				else
				if (rotation < 0)
				{
					canvas.zoomStep(true);
				}
			}
	    }
    }

    /**
     * Commits a handle in a canvas.
     */
    private void commitHandle()
    {
		// get image to add annotation to
		DicomImage image = this.display.getImage();

		// get image stack if not null
		if (image != null)
		{
			image.getImageStack();
		}

		// remove overlay object of canvas
		this.display.setOverlay((Annotation2) null);

		// Requires a bound display and a non-null handle. Drawing shapes always go to the series
		// and skip the size and discard checks.
		if ((handle instanceof DrawingShape))
		{
			// copy annotation to series
			image.copyAnnotationToSeries(handle);
			// flag series has been modified
			image.setSelectedSeries(true);
		}
		else
		if (!handle.isTooSmall(
			            this.display.getOffsetX(),
						this.display.getOffsetY(),
		            	this.display.getZoom(),
     					this.display))
        {
       		// Shapes that are too small are dropped. Measurements, whose type starts with "MEAS_",
       		// are kept only when creating annotations is enabled. Other annotations are kept unless
       		// discarded.
       		if ((!handle.isDiscarded() &&
        		 handle.getType().startsWith("MEAS_") &&
           		 UserSettings.getInstance().isCreateAnnotEnabledOnStartup()) ||
        	   	(!handle.isDiscarded() &&
        	   	 !handle.getType().startsWith("MEAS_")))
        	{
        		// Separate settings decide whether measurements and other annotations are copied
        		// to the whole series or added to this image only. Each path sets its own modified
        		// flag.
        		if ((handle.getType().startsWith("MEAS_") &&
                	 UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup()) ||
                	(!handle.getType().startsWith("MEAS_") &&
                   	 UserSettings.getInstance().isAnnotApplyToWholeSeries()))
            	{
					// copy annotation to series
					image.copyAnnotationToSeries(handle);
					// flag series has been modified
					image.setSelectedSeries(true);
				}
				else
				{
					// copy annotation to image
					image.addAnnotation(handle);
					// flag image has been modified
					image.setModified(true);
				}
			}
		}

		// reset shape handle for next measurement
		this.handle = null;
    }

    /**
     * Binds the tool to a canvas, dropping the handle when the canvas changes.
     */
    private void bindCanvas(ImagePanel canvas)
    {
    	// Moving to another canvas clears the old canvas overlay and the handle, so a shape in
    	// progress never continues on a different image.
    	if ((this.display != null) &&
            !StringUtil.areEqual(this.display, canvas))
		{
		    this.display.setOverlay((Annotation2) null);
		    handle = null;
		}
    	this.display = canvas;
    }

    /**
     * Selects a points annotation in a image canvas.
     *
     * @param tool the tool to use
     * @param canvas the canvas to select the measurement on
     * @param leftOffset mouse X location
     * @param topOffset mouse Y location
     * @param modifiers modifier keys
     */
    public static void hitTestPoints(Tool tool, ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
		// get image
		DicomImage image = canvas.getImage();

		// get zoom factor
		float zoom = canvas.getZoom();

		// get point annotations
		Vector overlaps = image.getPresentationStates();

		// select annotation
		if (overlaps != null)
		{
			// newly selected point
			PointAnnotation selectedOverlap = null;
	        // Requires a canvas with an image whose presentation states are PointAnnotation
	        // objects. Tests the last-added point first, and a later hit replaces the pick only
	        // when the current pick is overlapped by it.
	        for (int index = overlaps.size() - 1; index >= 0; index--)
	        {
	            PointAnnotation annotation = (PointAnnotation) overlaps.elementAt(index);

				// add Graphics object to Graphics 2D object provided
        		tool.attachGraphicTo(annotation, canvas);

        		if (annotation.hitTest(
		                leftOffset, topOffset,
		                canvas.getOffsetX(),
						canvas.getOffsetY(),
		                modifiers,
		                zoom, canvas) &&
		            (selectedOverlap == null ||
        			selectedOverlap != null && selectedOverlap.isOverlappedBy(annotation)))
    			{
		        	// select overlap
	    			selectedOverlap = annotation;

					// change the cursor
		    		tool.cursor = Annotation2.SELECT_CURSOR;
       			}

        		// Every point is deselected, including the pick, so afterwards at most the pick is
        		// selected.
        		annotation.setSelected(false);
	        }

	        // select overlap
	        if (selectedOverlap != null)
	        {
       			selectedOverlap.setSelected(true);
	        }
		}
	}

    /**
     * Selects a contour annotation in a image canvas.
     *
     * @param tool the tool to use
     * @param canvas the canvas to select a contour annotation on
     * @param leftOffset mouse X location
     * @param topOffset mouse Y location
     * @param modifiers modifier keys
     */
	public static void hitTestShapes(Tool tool, ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
	{
		// get image
		DicomImage image = canvas.getImage();

		// get zoom factor
		float zoom = canvas.getZoom();

		// get contours
		ArrayList overlaps = image.getContours();

		// select annotation
		if (overlaps != null)
		{
			// newly selected shape
			Annotation2 selectedOverlap = null;
	        // Same rule as for points, applied to the image contours. Requires a canvas with an
	        // image.
	        for (int index = overlaps.size() - 1; index >= 0; index--)
	        {
	            Annotation2 annotation = (Annotation2) overlaps.get(index);

				// add Graphics object to Graphics 2D object provided
        		tool.attachGraphicTo(annotation, canvas);

	            if (annotation.hitTest(
		                leftOffset, topOffset,
		                canvas.getOffsetX(),
						canvas.getOffsetY(),
	                	modifiers,
					    zoom, canvas) &&
	            	(selectedOverlap == null ||
		        	selectedOverlap != null && selectedOverlap.isOverlappedBy(annotation)))
        		{
        			selectedOverlap = annotation;
		        	// change the cursor
	        		tool.cursor = Annotation2.SELECT_CURSOR;
        		}

        		annotation.setSelected(false);
	        }

	        // select overlap
	        if (selectedOverlap != null)
	        {
        		selectedOverlap.setSelected(true);
	        }
		}
	}

    /**
     * Modifier bit 0x200 forces the select cursor. Otherwise the base tool chooses.
     */
    @Override
    public Cursor selectCursor()
    {
    	if (extendSelection)
    	{
        	return Annotation2.SELECT_CURSOR;
    	}
	    return super.selectCursor();
    }
}
