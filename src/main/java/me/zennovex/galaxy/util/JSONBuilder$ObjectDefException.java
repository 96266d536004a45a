package me.zennovex.galaxy.util;

/**
 * Checked exception whose message gives the reason an object definition failed.
 */
public class JSONBuilder$ObjectDefException extends Exception {

    public JSONBuilder$ObjectDefException(String reason) {
        super(reason);
    }
}
