/*
 * Natural log of the progress fraction: 5 of 10 steps gives about -0.693.
 */
package com.jidesoft.animation;

final class LogFunction implements Function {
  @Override
  public double calculate(int step, int duration) {
    return Math.log((double) step / duration);
  }
}
