/*
 * Thrown when a named record store does not exist. RecordDriver passes the store name as the
 * message.
 */
package app.api;

public final class RecordStoreNotFoundException extends RecordException {
	
	public RecordStoreNotFoundException() {
		super();
	}

	public RecordStoreNotFoundException(String s) {
		super(s);
	}
}
