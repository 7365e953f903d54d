package com.allevan.android.goevent.modules.ar;

/**
 * Circle given by its centre and radius, in view pixels.
 */
public class Circle implements Shape {

    private int centerX;
    private int centerY;
    private int radius;

    public Circle(int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    /**
     * A point exactly on the edge counts as inside.
     */
    @Override
    public boolean contains(int x, int y) {
        // The values are long so squaring cannot overflow an int: a dx of 50000 squared is 2.5e9,
        // above Integer.MAX_VALUE.
        long dx = x - centerX;
        long dy = y - centerY;
        return dx * dx + dy * dy <= (long) radius * radius;
    }

}
