/*
 * Checked base exception for record store errors, with and without a message.
 */
package app.api;

public class RecordException extends Exception {
	
	public RecordException() {
		super();
	}

	public RecordException(String s) {
		super(s);
	}
}
