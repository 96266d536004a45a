/*
 * Immutable holder for two byte arrays. The getters return the stored arrays themselves, so
 * callers share and can change their contents.
 */
package qrcode;

final class ByteArrayPair {
   private final byte[] first;
   private final byte[] second;

   ByteArrayPair(byte[] first, byte[] second) {
      this.first = first;
      this.second = second;
   }

   public final byte[] getFirst() {
      return this.first;
   }

   public final byte[] getSecond() {
      return this.second;
   }
}
