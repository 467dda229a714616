package app.api;

/**
 * Subclass of RecordException, declared by openRecordStore, setRecord and addRecord.
 */
public final class RecordStoreFullException extends RecordException {

}
