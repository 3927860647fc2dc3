/*
 * Stateless operations that read only indexes 0 to 2 of each array. cross and subtract return new
 * arrays, while normalize changes its argument.
 */
package elrono.util;

/**
 * Small vector operations on double[3] vectors.
 */
public final class VectorMath
{
  private VectorMath()
  {
  }

  public static double dot(double[] a, double[] b)
  {
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
  }

  public static double[] cross(double[] a, double[] b)
  {
    // Right-handed: (1,0,0) cross (0,1,0) gives (0,0,1).
    return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
  }

  /** a - b */
  public static double[] subtract(double[] a, double[] b)
  {
    return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
  }

  /**
   * Scales v in place to unit length; a zero vector is left as it is.
   */
  public static void normalize(double[] v)
  {
    double len = Math.sqrt(dot(v, v));
    // Returning early keeps 0/0 from turning the vector into NaN.
    if (len == 0)
      return;
    v[0] /= len;
    v[1] /= len;
    v[2] /= len;
  }
}
