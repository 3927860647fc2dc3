/*
 * Vibrate easing: output oscillates above and below 1.0 with shrinking swings.
 */
package com.jidesoft.animation;

final class VibrateFunction implements Function {
  @Override
  public double calculate(int step, int duration) {
    double ratio = (double) step / duration; double result = ratio; double afterAdjust = 0.0D;
    // Any easingMode other than 0 returns the plain linear ratio.
    if (CustomAnimation.easingMode == 0) {
      if (result == 0.0D) return 0.0D;
      // damped sine oscillation around 1.0
      result = 1.0D;
      // Unlike bounce, the sign is kept: at ratio 0.5 this is ≈ -0.2, giving ≈ 1.2.
      afterAdjust = Math.sin(ratio * 9.4D) / (ratio * 10.0D);
    }
    return result - afterAdjust;
  }
}
