package app.api;

/**
 * Subclass of RecordException, with or without a message.
 */
public final class InvalidRecordException extends RecordException {
	
	public InvalidRecordException() {
		super();
	}

	public InvalidRecordException(String s) {
		super(s);
	}
}
