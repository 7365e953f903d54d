package com.allevan.android.goevent.gcframework.util;

/**
 * Thrown by the handlers when a downloaded stream can't be parsed or applied.
 */
public class GCHandlerException extends Exception {

	public GCHandlerException(String message) {
		super(message);
	}

	/**
	 * Keeps the parser's exception as the cause.
	 */
	public GCHandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
