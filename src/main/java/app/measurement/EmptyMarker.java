/*
 * A marker interface with no methods that types can implement to tag themselves.
 */
package app.measurement;

public interface EmptyMarker {
}
