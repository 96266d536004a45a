/*
 * Checked exception with no members, fields or extra behaviour of its own.
 */
package me.zennovex.galaxy;

public class LowMemoryException extends Exception {
}
