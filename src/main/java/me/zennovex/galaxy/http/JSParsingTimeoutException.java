/*
 * Checked exception that carries nothing beyond its type. Catch blocks can match on it directly.
 */
package me.zennovex.galaxy.http;

public class JSParsingTimeoutException extends Exception {

}
