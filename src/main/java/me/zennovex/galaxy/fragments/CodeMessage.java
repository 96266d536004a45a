/*
 * Pairs a numeric code with a message; both fields stay mutable.
 */
package me.zennovex.galaxy.fragments;

final class CodeMessage {
    public int code;
    public String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
