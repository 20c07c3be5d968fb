/*
 * Checked exception that hands its message straight to Exception.
 */
package com.velverel.mp3player.modle;

public final class ContextException extends Exception {
	private String msg;

	public ContextException(String msg) {
		super(msg);
	}

}
