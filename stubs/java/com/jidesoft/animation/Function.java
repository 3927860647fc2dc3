/*
 * Stand-in for the commercial JIDE animation Function (not served): an easing curve, the share
 * of the way done at a step of an animation of the given duration.
 */
package com.jidesoft.animation;

public interface Function {
    double calculate(int step, int duration);
}
