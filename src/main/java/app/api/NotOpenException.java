package app.api;

/**
 * Subclass of RecordException, declared by open, write and getLength.
 */
public final class NotOpenException extends RecordException {

}
