/*
 * Checked exception that adds nothing to Exception. Callers recognise it by type alone.
 */
package me.zennovex.galaxy.network.utils;

public class ErrorConnectionException extends Exception {

}
