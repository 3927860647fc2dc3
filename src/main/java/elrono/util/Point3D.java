/*
 * Immutable holder of three coordinates. toString joins them using Double's default text, for
 * example "(1.0, 2.5, -3.0)".
 */
package elrono.util;

/**
 * A point in 3D (patient) space.
 */
public class Point3D
{
  private final double x;
  private final double y;
  private final double z;

  public Point3D(double x, double y, double z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  public double getZ()
  {
    return z;
  }

  public String toString()
  {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
