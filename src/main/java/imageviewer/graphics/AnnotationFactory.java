/*
 * Builds a new annotation bound to one image from a tool-type string, and sets it up with mode
 * flags and default styles read from the user settings singleton. Each recognized string creates
 * one annotation class and applies that type's setters. Some classes serve more than one type and
 * are told apart only by the flags or indexes set here. An unknown string or a null image yields
 * null.
 */
package imageviewer.graphics;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;

import elrono.model.DicomImage;
import elrono.model.cadmarker.AngleMeasure;
import elrono.cadmarker.Annotation2;
import elrono.model.cadmarker.AreaEllipse;
import elrono.model.cadmarker.EllipseAnnotation;
import elrono.model.cadmarker.HvDistance;
import elrono.model.cadmarker.PolyAnnotation;
import elrono.model.cadmarker.ShutterAnnotation;
import elrono.model.cadmarker.TextAnnotation;
import elrono.cadmarker.ViewController;
import elrono.cadmarker.ViewEvent;
import elrono.cadmarker.ViewState;

public class AnnotationFactory {

    /**
     * Matching uses exact, case-sensitive equals calls on type, so type must be non-null once an
     * image is given.
     */
    public static Annotation2 create(ImageViewer imageV, DicomImage dcmImage, String type) {
        // A null image returns null before the type string is looked at.
        if (dcmImage==null) return null;
        Annotation2 a = null;

        if (type.equals("MeasDistance")) {
            // MeasDistance and MeasCalibrate both create a ViewEvent; only the calibrate branch
            // adds the persistent and calibrate flags.
            a = new ViewEvent(dcmImage);
        } else if (type.equals("MeasHVDistance")) {
            a = new HvDistance(dcmImage);
            ((HvDistance)a).setStyle(UserSettings.getInstance().getMeasHvDistDefaultMode());
        } else if (type.equals("MeasDistAndAngles")) {
            a = new ViewController(dcmImage);
            ((ViewController)a).setStyle(UserSettings.getInstance().getDistAndAnglesStyle());
            ((ViewController)a).setAngleStyle(UserSettings.getInstance().getDistAndAnglesAngleStyle());
        } else if (type.equals("MeasCalibrate")) {
            a = new ViewEvent(dcmImage);
            a.setPersistent(true);
            ((ViewEvent)a).setCalibrate(true);
        } else if (type.equals("MeasArea")) {
            a = new ViewState(dcmImage);
        } else if (type.equals("MeasAreaEllipse")) {
            a = new AreaEllipse(dcmImage);
        } else if (type.equals("Zoom")) {
            // Zoom reuses the ViewState class that MeasArea creates, told apart by the persistent
            // and zoom flags.
            a = new ViewState(dcmImage);
            a.setPersistent(true);
            ((ViewState)a).setZoom(true);
        } else if (type.equals("MeasAngleA")) {
            // Both angle types share AngleMeasure and differ only by angle index, 0 for A and 1
            // for B.
            a = new AngleMeasure(dcmImage);
            ((AngleMeasure)a).setAngleIndex(0);
        } else if (type.equals("MeasAngleB")) {
            a = new AngleMeasure(dcmImage);
            ((AngleMeasure)a).setAngleIndex(1);
        } else if (type.equals("AnnotLine")) {
            // PolyAnnotation type codes set here are 0 line, 1 polyline, 2 interpolated, 4
            // freehand and 3 rectangle; a line gets no styles, and a rectangle gets a line style
            // but no fill style.
            a = new PolyAnnotation(dcmImage);
            ((PolyAnnotation)a).setType(0);
        } else if (type.equals("AnnotPolyline")) {
            a = new PolyAnnotation(dcmImage);
            ((PolyAnnotation)a).setType(1);
            ((PolyAnnotation)a).setLineStyle(UserSettings.getInstance().getPolylineLineStyle());
            ((PolyAnnotation)a).setFillStyle(UserSettings.getInstance().getPolylineFillStyle());
        } else if (type.equals("AnnotInterpolated")) {
            a = new PolyAnnotation(dcmImage);
            ((PolyAnnotation)a).setType(2);
            ((PolyAnnotation)a).setLineStyle(UserSettings.getInstance().getInterpolatedLineStyle());
            ((PolyAnnotation)a).setFillStyle(UserSettings.getInstance().getInterpolatedFillStyle());
        } else if (type.equals("AnnotFreeHand")) {
            a = new PolyAnnotation(dcmImage);
            ((PolyAnnotation)a).setType(4);
            ((PolyAnnotation)a).setLineStyle(UserSettings.getInstance().getFreeHandLineStyle());
            ((PolyAnnotation)a).setFillStyle(UserSettings.getInstance().getFreeHandFillStyle());
        } else if (type.equals("AnnotRectangle")) {
            a = new PolyAnnotation(dcmImage);
            ((PolyAnnotation)a).setType(3);
            ((PolyAnnotation)a).setLineStyle(UserSettings.getInstance().getRectangleLineStyle());
        } else if (type.equals("AnnotEllipse")) {
            a = new EllipseAnnotation(dcmImage);
            ((EllipseAnnotation)a).setShape("ELLIPSE");
            ((EllipseAnnotation)a).setFillMode(UserSettings.getInstance().getEllipseFillMode());
        } else if (type.equals("AnnotText")) {
            a = new TextAnnotation(dcmImage);
            ((TextAnnotation)a).setAutoWindow(UserSettings.getInstance().getTextAutoWindow());
        } else if (type.equals("Shutter")) {
            // The shutter shape comes from user settings here, whereas GraphicsLoader.addShutter
            // fills a shutter from a presentation state.
            a = new ShutterAnnotation(dcmImage);
            ((ShutterAnnotation)a).setShape(UserSettings.getInstance().shutterShape);
        }

        // Null here means the type string matched none of the branches.
        return a;
    }
}
