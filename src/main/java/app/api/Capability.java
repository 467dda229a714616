/*
 * Marker interface with no methods, used as the return type of RecordStore.getInfo.
 */
package app.api;

public interface Capability {

}
