/*
 * Square-root progress, starting fast: 1 of 4 steps gives 0.5.
 */
package com.jidesoft.animation;

final class PowHalfFunction implements Function {
  @Override
  public double calculate(int step, int duration) {
    return Math.pow((double) step / duration, 0.5D);
  }
}
