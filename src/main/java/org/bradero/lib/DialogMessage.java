package org.bradero.lib;

/**
 * The title and message of a dialog posted to GF2Activity.m_Handler.
 */
public class DialogMessage {
	public String title;
	public String message;

	/**
	 * Either value may be null; both are stored as given.
	 */
	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
