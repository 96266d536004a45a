/*
 * Generates random 16-character tokens from the 62 ASCII digits and letters, using one
 * java.util.Random per instance.
 */
package app.chat3;

import java.util.Random;

public final class RandomIdGenerator {
    private static final char[] ALPHABET = new char[62];
    private final Random random = new Random();
    private final char[] buffer = new char[16];

    // Digits, then upper-case letters, then lower-case letters
    static {
        for (int i = 0; i < 26; i++) {
            ALPHABET[i] = (char) (i + 48);
        }
        for (int i2 = 10; i2 < 36; i2++) {
            ALPHABET[i2] = (char) ((i2 + 65) - 10);
        }
        for (int i3 = 36; i3 < 62; i3++) {
            ALPHABET[i3] = (char) ((i3 + 97) - 36);
        }
    }

    public final String nextToken() {
        // Each call refills the same buffer, and new String copies it, so earlier tokens keep
        // their value.
        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = ALPHABET[this.random.nextInt(62)];
        }
        return new String(this.buffer);
    }
}
