/*
 * Squared progress, starting slowly: 5 of 10 steps gives 0.25.
 */
package com.jidesoft.animation;

final class Pow2Function implements Function {
  @Override
  public double calculate(int step, int duration) {
    return Math.pow((double) step / duration, 2.0D);
  }
}
