/*
 * Stand-in for the commercial JIDE balloon shape (not served): the outline of a balloon tip
 * and the insets it leaves around the content.
 */
package com.jidesoft.tooltip;

import java.awt.Insets;
import java.awt.Shape;

public interface BalloonShape {
    Shape createShape(int width, int height);

    Insets getInsets();
}
