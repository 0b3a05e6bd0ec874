/*
 * Supplies one string value; the event enums implement it for dispatchEvent.
 */
package contract;

public interface NamedValue {

    String getValue();
}
