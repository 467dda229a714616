package app.api;

/**
 * Subclass of RecordException, caught wherever a RecordException is caught.
 */
public final class DeviceException extends RecordException {

}
