/*
 * RecordException subtype with no members, declared by RecordStore's record access methods.
 */
package app.api;

public final class InvalidRecordIDException extends RecordException {

}
