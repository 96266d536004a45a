/*
 * Grid of byte cells addressed as (x, y) and stored row-major as cells[y][x], so each row is one
 * array. clear sets every cell to -1, and set or setBit write values such as 0 or 1. toString
 * prints 0 and 1 and leaves any other value blank. getCells exposes the live array, so scanners
 * can read it without copying.
 */
package qrcode;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ByteMatrix {
   private final byte[][] cells;
   private final int height;
   private final int width;

   public ByteMatrix(int width, int height) {
      // Array.newInstance with {height, width} allocates height rows of width bytes each, all zero
      // until clear or set changes them.
      byte[][] rows = (byte[][])Array.newInstance(Byte.TYPE, new int[]{height, width});
      this.cells = rows;
      this.width = width;
      this.height = height;
   }

   public final void clear() {
      byte[][] rows = this.cells;
      int count = rows.length;

      for(int i = 0; i < count; ++i) {
         // Fills each row with -1, the value that toString prints as two spaces.
         Arrays.fill(rows[i], (byte)-1);
      }

   }

   public final byte get(int x, int y) {
      return this.cells[y][x];
   }

   public final byte[][] getCells() {
      return this.cells;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void set(int x, int y, int value) {
      this.cells[y][x] = (byte)value;
   }

   public final void setBit(int x, int y, boolean value) {
      byte[] row = this.cells[y];
      byte bit;
      if (value) {
         bit = 1;
      } else {
         bit = 0;
      }

      row[x] = bit;
   }

   @Override
   public final String toString() {
      // Presizes the builder at two characters per cell plus 2; for example, width 3 and height 2
      // give 14, and the builder grows past that if needed.
      StringBuilder builder = new StringBuilder(this.width * 2 * this.height + 2);

      for(int y = 0; y < this.height; ++y) {
         byte[] row = this.cells[y];
         int rowWidth = this.width;

         for(int x = 0; x < rowWidth; ++x) {
            byte cell = row[x];
            if (cell != 0) {
               if (cell != 1) {
                  builder.append("  ");
               } else {
                  builder.append(" 1");
               }
            } else {
               builder.append(" 0");
            }
         }

         builder.append('\n');
      }

      return builder.toString();
   }
}
