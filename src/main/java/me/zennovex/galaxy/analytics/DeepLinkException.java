/*
 * Checked exception type that adds no fields or constructors of its own.
 */
package me.zennovex.galaxy.analytics;

public class DeepLinkException extends Exception {
}
