/*
 * Checked exception type that adds no fields or constructors of its own.
 */
package me.zennovex.galaxy.billing;

public class GooglePlayBillingException extends Exception {
}
