/*
 * Mutable holder for two strings, first and second, with public fields.
 */
package app.chat2;

/**
 * Объект на 2 поля
 */
public final class StringPair {

    public String first;

    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
