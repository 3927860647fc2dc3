/*
 * Linear easing: 3 of 10 steps gives 0.3.
 */
package com.jidesoft.animation;

final class LinearFunction implements Function {
  @Override
  public double calculate(int step, int duration) {
    return (double) step / duration;
  }
}
