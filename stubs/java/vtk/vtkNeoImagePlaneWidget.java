/*
 * Stand-in for the custom VTK widget vtk.vtkNeoImagePlaneWidget (not served), built on VTK's own
 * vtkImagePlaneWidget. It adds what the MPR views call: RotateAroundAxisAtPoint, and GetState,
 * the interaction under way (3 pushing, 4 spinning, 5 rotating, 6 moving, 0 none), which it
 * works out from how the plane changed since the interaction started.
 */
package vtk;

public class vtkNeoImagePlaneWidget extends vtkImagePlaneWidget
{
    public static final int START = 0;
    public static final int PUSHING = 3;
    public static final int SPINNING = 4;
    public static final int ROTATING = 5;
    public static final int MOVING = 6;

    private double[] startOrigin;
    private double[] startNormal;
    private double[] startPoint1;

    public vtkNeoImagePlaneWidget()
    {
        super();
        AddObserver("StartInteractionEvent", this, "interactionStarted");
        AddObserver("EndInteractionEvent", this, "interactionEnded");
    }

    /** Observer: remembers the plane as the interaction starts. */
    public void interactionStarted()
    {
        startOrigin = GetOrigin().clone();
        startNormal = GetNormal().clone();
        startPoint1 = GetPoint1().clone();
    }

    /** Observer: no interaction is under way any more. */
    public void interactionEnded()
    {
        startOrigin = null;
    }

    /**
     * VTK's vtkImagePlaneWidget sets its state as it handles events and also has cursoring (1),
     * window-levelling (2) and scaling (7); this one works the state out from geometry, so it
     * never answers those, and a change that only lengthens Point1 about a fixed origin answers 0.
     */
    public int GetState()
    {
        if (startOrigin == null)
            return START;
        double[] n = GetNormal();
        if (Math.abs(dot(n, startNormal)) < 1.0 - 1e-9)
            return ROTATING;
        double[] d1 = sub(GetPoint1(), GetOrigin());
        double[] s1 = sub(startPoint1, startOrigin);
        if (Math.abs(dot(unit(d1), unit(s1))) < 1.0 - 1e-9)
            return SPINNING;
        double[] moved = sub(GetOrigin(), startOrigin);
        if (Math.abs(dot(moved, n)) > 1e-9)
            return PUSHING;
        return dot(moved, moved) > 1e-18 ? MOVING : START;
    }

    /** Turns the plane by angle degrees about the axis through point, and updates it. */
    public void RotateAroundAxisAtPoint(double[] axis, double[] point, double angle)
    {
        double[] k = unit(axis);
        double a = Math.toRadians(angle);
        SetOrigin(rotate(GetOrigin(), k, point, a));
        SetPoint1(rotate(GetPoint1(), k, point, a));
        SetPoint2(rotate(GetPoint2(), k, point, a));
        UpdatePlacement();
    }

    /** Rodrigues' rotation of p about the unit axis k through c. */
    private static double[] rotate(double[] p, double[] k, double[] c, double a)
    {
        double[] v = sub(p, c);
        double cos = Math.cos(a), sin = Math.sin(a), kv = dot(k, v);
        double[] kxv = { k[1] * v[2] - k[2] * v[1], k[2] * v[0] - k[0] * v[2], k[0] * v[1] - k[1] * v[0] };
        double[] r = new double[3];
        for (int i = 0; i < 3; i++)
            r[i] = c[i] + v[i] * cos + kxv[i] * sin + k[i] * kv * (1 - cos);
        return r;
    }

    private static double[] sub(double[] a, double[] b)
    {
        return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    private static double dot(double[] a, double[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] unit(double[] a)
    {
        double l = Math.sqrt(dot(a, a));
        return l == 0 ? new double[] { 0, 0, 1 } : new double[] { a[0] / l, a[1] / l, a[2] / l };
    }
}
