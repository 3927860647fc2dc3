/*
 * Bounce easing: the progress fraction is mapped to a damped, rectified sine that settles just
 * below 1.0.
 */
package com.jidesoft.animation;

final class BounceFunction implements Function {
  @Override
  public double calculate(int step, int duration) {
    double ratio = (double) step / duration; double result = ratio; double afterAdjust = 0.0D;
    // Any easingMode other than 0 returns the plain linear ratio.
    if (CustomAnimation.easingMode == 0) {
      if (result == 0.0D) return 0.0D;
      // rectified damped sine, bouncing below 1.0
      result = 1.0D;
      // At ratio 0.5, |sin(4.7)| / 5 ≈ 0.2, so the result is ≈ 0.8.
      afterAdjust = Math.abs(Math.sin(ratio * 9.4D) / (ratio * 10.0D));
    }
    return result - afterAdjust;
  }
}
