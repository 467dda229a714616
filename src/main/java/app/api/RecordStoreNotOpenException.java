/*
 * RecordException subtype with no members, declared by every RecordStore instance method except
 * setListener.
 */
package app.api;

public final class RecordStoreNotOpenException extends RecordException {

}
