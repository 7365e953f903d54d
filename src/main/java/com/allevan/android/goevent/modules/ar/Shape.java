package com.allevan.android.goevent.modules.ar;

/**
 * Touch area of a drawn element, in view pixels.
 */
public interface Shape {

    /**
     * True when the point (x, y) lies inside the shape.
     */
    boolean contains(int x, int y);
}
