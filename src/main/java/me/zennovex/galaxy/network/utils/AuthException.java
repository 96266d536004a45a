/*
 * Checked exception type with no fields or message of its own, distinguished only by its class.
 */
package me.zennovex.galaxy.network.utils;

public class AuthException extends Exception {

}
