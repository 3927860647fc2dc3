/*
 * Cubed progress, slower start: 5 of 10 steps gives 0.125.
 */
package com.jidesoft.animation;

final class Pow3Function implements Function {
  @Override
  public double calculate(int step, int duration) {
    return Math.pow((double) step / duration, 3.0D);
  }
}
