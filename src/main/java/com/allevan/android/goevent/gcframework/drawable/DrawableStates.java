package com.allevan.android.goevent.gcframework.drawable;

/**
 * State sets that the auto-colouring drawables match against their current state.
 */
public final class DrawableStates {

    /** Enabled and pressed. */
    public static final int[] ENABLED_PRESSED_STATE_SET = { android.R.attr.state_enabled, android.R.attr.state_pressed };

    /** Not enabled. */
    public static final int[] DISABLED_SET = { -android.R.attr.state_enabled };

    /**
     * No instances. The arrays are public and shared, so their contents must not be changed.
     */
    private DrawableStates() {
    }
}
