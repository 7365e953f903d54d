package com.allevan.android.goevent;

/**
 * Holds CSS text meant for web content; the shown value is an empty string.
 */
public final class AppFont {

	/* @formatter:off */
    /** Use '@font-face' to declare your fonts for your web content. */
    public static final String FONT_FACE_CSS =
            ""
    ;

}
