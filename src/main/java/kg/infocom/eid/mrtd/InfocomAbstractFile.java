/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package kg.infocom.eid.mrtd;

public interface InfocomAbstractFile {
}
