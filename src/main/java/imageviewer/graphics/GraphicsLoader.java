/*
 * Turns a presentation state's shutter, display area and graphic layers into annotations added to
 * one image. addShutter adds at most one shutter, depending on the shutter shape.
 * addGraphicAnnotations finds the display area and layers for the image by its DICOM SOP Instance
 * UID and stack position. It turns each layer either into a measurement annotation (pixel space
 * only) or into poly, ellipse and text annotations filtered by units. Both methods return at once
 * on a null presentation state.
 */
package imageviewer.graphics;

import imageviewer.ImageViewer;

import java.awt.image.RenderedImage;
import java.util.StringTokenizer;
import java.util.Vector;

import elrono.dicom.DataElement;
import elrono.model.DicomImage;
import elrono.model.cadmarker.AngleMeasure;
import elrono.model.cadmarker.AreaEllipse;
import elrono.model.cadmarker.EllipseAnnotation;
import elrono.model.cadmarker.HvDistance;
import elrono.model.cadmarker.PolyAnnotation;
import elrono.model.cadmarker.ShutterAnnotation;
import elrono.model.cadmarker.TextAnnotation;
import elrono.cadmarker.ViewController;
import elrono.cadmarker.ViewEvent;
import elrono.cadmarker.ViewState;
import elrono.model2.GraphicAnnotation;
import elrono.model2.GraphicLayer;
import elrono.model2.GraphicObject;
import elrono.model2.PresentationState;
import elrono.model2.PresentationState2;

public class GraphicsLoader {
    public static void addShutter(ImageViewer imageViewer, PresentationState2 ps, DicomImage img) {
    	if (ps==null) return;
        // The shape passes if it equals RECTANGULAR, CIRCULAR or POLYGONAL ignoring case, or
        // starts with one of them plus a backslash, as in a multi-valued RECTANGULAR\CIRCULAR; the
        // prefix test is case-sensitive, and BITMAP fails.
        if ((ps != null) &&
                (ps.getShutterShape().equalsIgnoreCase("RECTANGULAR") ||
                ps.getShutterShape().startsWith("RECTANGULAR\\") ||
                ps.getShutterShape().equalsIgnoreCase("CIRCULAR") ||
                ps.getShutterShape().startsWith("CIRCULAR\\") ||
                ps.getShutterShape().equalsIgnoreCase("POLYGONAL") ||
                ps.getShutterShape().startsWith("POLYGONAL\\"))) {

            // The shutter is set up against the image's current display image before it is
            // attached.
            RenderedImage buImage = img.getDisplayImage();
            ShutterAnnotation shutter = new ShutterAnnotation(img);
            shutter.setFromPresentation(ps, buImage);
            img.addAnnotation(shutter);
        }
    }

    /**
     * displaySpace selects which units are loaded: true takes DISPLAY-unit objects, false takes
     * PIXEL-unit objects and measurement layers.
     */
    public static void addGraphicAnnotations(ImageViewer imageViewer, PresentationState2 ps, DicomImage img, boolean displaySpace) {
    	if (ps==null) return;
        // Tag 0008,0018 is the SOP Instance UID; if it is absent, the lookups below still run with
        // the empty default.
        DataElement dataElement = img.getDataSet().getElement("0008,0018");
        String sopInstanceUID = "";
        if (dataElement != null)
            sopInstanceUID = dataElement.getValue();

        // The lookups receive the stack index plus one, so an image at stack index 0 is looked up
        // as 1.
        int stackIdx = img.getStackIndex()+1;
        
        if (ps != null) {
            // find the display area for this image
            Vector tmpDisp = ps.findDisplayAreas(sopInstanceUID, stackIdx);
            PresentationState disp = null;
            if (tmpDisp != null && tmpDisp.size() > 0) {
                // Only the first matching display area is used; it may stay null and is still
                // passed to setFromGraphic and setFromAnnotation.
                disp = (PresentationState) tmpDisp.elementAt(0);
            }

            if (disp != null && disp.getLabel().length()>0) {
                // a label with two backslash-separated values overrides the probe
                StringTokenizer s = new StringTokenizer(disp.getLabel(), "\\");
                // Only a label of exactly two backslash-separated tokens applies, e.g. 0.5\0.25
                // gives setProbeOverride(0.5, 0.25); a non-numeric token throws
                // NumberFormatException out of this method.
                if (s.countTokens()==2){
                    img.setProbeOverride(Double.parseDouble(s.nextToken()),Double.parseDouble(s.nextToken()));
                }
            }

            Vector tmpGra = ps.findGraphicAnnotations(sopInstanceUID, stackIdx);
            for (int i = 0; i < tmpGra.size(); i++) {
                GraphicLayer gl = (GraphicLayer) tmpGra.elementAt(i);
                // Measurement layers are recognized by name prefix only when displaySpace is
                // false; with displaySpace true every layer, measurement ones included, goes to
                // the generic branch below.
                if (gl.getLayerName().startsWith("RE_MS_DISTANCE") && !displaySpace) {
                    ViewEvent a = new ViewEvent(img);
                    a.setShowLabel(false);
                    // A layer that loadFromLayer rejects is dropped without adding an annotation;
                    // the same pattern repeats for each measurement type.
                    if (a.loadFromLayer(gl)) {
                        img.addAnnotation(a);
                    }
                } else if (gl.getLayerName().startsWith("RE_MS_HVDISTANCE") && !displaySpace) {
                    HvDistance a = new HvDistance(img);
                    a.setShowLabel(false);
                    if (a.loadFromLayer(gl)) {
                        img.addAnnotation(a);
                    }
                } else if (gl.getLayerName().startsWith("RE_MS_DISTANDANGLES") && !displaySpace) {
                    ViewController a = new ViewController(img);
                    a.setShowLabel(false);
                    if (a.loadFromLayer(gl)) {
                        img.addAnnotation(a);
                    }
                } else if (gl.getLayerName().startsWith("RE_MS_RAREA") && !displaySpace) {
                    ViewState a = new ViewState(img);
                    a.setShowLabel(false);
                    if (a.loadFromLayer(gl)) {
                        img.addAnnotation(a);
                    }
                } else if (gl.getLayerName().startsWith("RE_MS_EAREA") && !displaySpace) {
                    AreaEllipse a = new AreaEllipse(img);
                    a.setShowLabel(false);
                    if (a.loadFromLayer(gl)) {
                        img.addAnnotation(a);
                    }
                } else if (gl.getLayerName().startsWith("RE_MS_ANGLE") && !displaySpace) {
                    AngleMeasure a = new AngleMeasure(img);
                    a.setShowLabel(false);
                    if (a.loadFromLayer(gl)) {
                        img.addAnnotation(a);
                    }
                } else {
                    // else insert graphic annotations
                    Vector g = gl.getGraphicObjects();
                    for (int k = 0; k < g.size(); k++) {
                        GraphicObject go = (GraphicObject) g.elementAt(k);
                        // Objects whose units match neither the selected space nor the other are
                        // skipped in both passes.
                        if ((displaySpace && go.getUnits().equalsIgnoreCase("DISPLAY")) ||
                                (!displaySpace && go.getUnits().equalsIgnoreCase("PIXEL"))) {
                            RenderedImage buImage = img.getDisplayImage();
                            // POLYLINE and INTERPOLATED objects become PolyAnnotation, and CIRCLE,
                            // ELLIPSE and POINT become EllipseAnnotation; any other graphic type
                            // is ignored.
                            if (go.getText().equalsIgnoreCase("POLYLINE") ||
                                    go.getText().equalsIgnoreCase("INTERPOLATED")) {
                                PolyAnnotation poly = new PolyAnnotation(img);
                                poly.setFromGraphic(go, buImage, disp);
                                // A _FREEHAND_ marker anywhere in the layer name sets type 4 after
                                // setFromGraphic, overriding the type that call chose.
                                if (gl.getLayerName().indexOf("_FREEHAND_") != -1) {
                                    poly.setType(4);
                                }
                                img.addAnnotation(poly);

                            } else if (go.getText().equalsIgnoreCase("CIRCLE") ||
                                    go.getText().equalsIgnoreCase("ELLIPSE") ||
                                    go.getText().equalsIgnoreCase("POINT")) {

                                EllipseAnnotation ell = new EllipseAnnotation(img);
                                ell.setFromGraphic(go, buImage, disp);
                                img.addAnnotation(ell);
                            }
                        }
                    }

                    // insert text objects
                    Vector t = gl.getTextObjects();
                    // Text objects follow the same units filter as the graphics, and each adds one
                    // TextAnnotation.
                    for (int k = 0; k < t.size(); k++) {
                        GraphicAnnotation a = (GraphicAnnotation) t.elementAt(k);
                        if ((displaySpace && a.getAnnotationUnits().equalsIgnoreCase("DISPLAY")) ||
                                (!displaySpace && a.getAnnotationUnits().equalsIgnoreCase("PIXEL"))) {
                            RenderedImage buImage = img.getDisplayImage();
                            TextAnnotation txt = new TextAnnotation(img);
                            txt.setFromAnnotation(a, buImage, disp);
                            img.addAnnotation(txt);
                        }
                    }
                }

            }   // for all graphic layers

        }
    }
}
