/*
 * Checked exception with no extra fields or message of its own, so callers can tell it apart only
 * by its type.
 */
package me.zennovex.galaxy.http;

public class GalaxyHttpErrorException extends Exception {

}
