/*
 * A checked exception with no members of its own, so only its type distinguishes it.
 */
package me.zennovex.galaxy.util;

public class CheaterException extends Exception {}
