/*
 * Mutable holder pairing a name string with an integer count.
 */
package app.chat2;

/**
 * Объект на 2 поля
 */
public final class NameCountPair {

    public String name;

    public int count;

    public NameCountPair(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
