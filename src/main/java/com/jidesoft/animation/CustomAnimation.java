/*
 * Holds the shared easing state and ready-made easing functions. Each function takes a step and a
 * duration.
 */
package com.jidesoft.animation;

import java.io.Serializable;

public class CustomAnimation
  implements Serializable, Cloneable
{
  /**
   * Static, so it is shared by every function. Only the value 0 turns on the bounce and vibrate
   * curves.
   */
  public static int easingMode;
  /**
   * Shared instances; none of these functions keeps per-call state.
   */
  public static Function FUNC_LINEAR = new LinearFunction();
  public static Function FUNC_POW_HALF = new PowHalfFunction();
  public static Function FUNC_POW2 = new Pow2Function();
  public static Function FUNC_POW3 = new Pow3Function();
  public static Function FUNC_LOG = new LogFunction();
  public static Function FUNC_BOUNCE = new BounceFunction();
  public static Function FUNC_VIBRATE = new VibrateFunction();

  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
    }
    return null;
  }
}
