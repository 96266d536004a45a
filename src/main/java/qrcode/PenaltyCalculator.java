/*
 * Scores a ByteMatrix under two separate rules. calculatePenalty sums run penalties over all rows
 * and all columns. penaltyFinderPatterns counts 1:0:1:1:1:0:1 sequences with light neighbours and
 * charges 40 for each. Both scan the raw cell array. Runs compare raw byte values, so -1 cells
 * form runs as well. The border checks treat any value other than 1 as light.
 */
package qrcode;

final class PenaltyCalculator {
   static int calculatePenalty(ByteMatrix matrix) {
      return penaltyRuns(matrix, true) + penaltyRuns(matrix, false);
   }

   // Each run of five or more equal cells in a line costs 3 plus one per cell beyond five.
   private static int penaltyRuns(ByteMatrix matrix, boolean horizontal) {
      // For rows, the number of lines is the height and each line is width cells long; for columns
      // the two roles swap.
      int lineCount;
      if (horizontal) {
         lineCount = matrix.getHeight();
      } else {
         lineCount = matrix.getWidth();
      }

      int fixedSize;
      if (horizontal) {
         fixedSize = matrix.getWidth();
      } else {
         fixedSize = matrix.getHeight();
      }

      byte[][] cells = matrix.getCells();
      int penalty = 0;

      for(int line = 0; line < lineCount; ++line) {
         // previous starts at -1 with a length of 0, so the first cell gets a run length of 1
         // whether or not it holds -1.
         byte previous = -1;
         int runLength = 0;

         for(int i = 0; i < fixedSize; ++i) {
            byte cell;
            if (horizontal) {
               cell = cells[line][i];
            } else {
               cell = cells[i][line];
            }

            if (cell == previous) {
               ++runLength;
            } else {
               if (runLength >= 5) {
                  // A run is scored when a different cell closes it. Example: 7 equal cells add 7
                  // - 5 + 3 = 5, while 4 equal cells add nothing.
                  penalty += runLength - 5 + 3;
               }

               previous = cell;
               runLength = 1;
            }
         }

         // A run that reaches the end of the line has no differing cell to close it, so it is
         // scored here.
         if (runLength >= 5) {
            penalty += runLength - 5 + 3;
         }
      }

      return penalty;
   }

   // Counts 1:0:1:1:1:0:1 patterns with four light cells on at least one side, in rows and columns.
   static int penaltyFinderPatterns(ByteMatrix matrix) {
      byte[][] cells = matrix.getCells();
      int width = matrix.getWidth();
      int height = matrix.getHeight();
      int count = 0;

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            byte[] row = cells[y];
            // x + 6 < width keeps the seven-cell window inside the row before any cell is read.
            if (x + 6 < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1) {
               boolean whiteBefore = true;
               // Checks up to four cells left of the pattern, clipped at the row start. At x = 0
               // the range is empty, so whiteBefore stays true and the match counts. At x = 2 only
               // cells 0 and 1 are checked.
               int end = Math.min(x, row.length);
               for(int i = Math.max(x - 4, 0); i < end; ++i) {
                  if (row[i] == 1) {
                     whiteBefore = false;
                     break;
                  }
               }

               if (whiteBefore) {
                  ++count;
               } else {
                  boolean whiteAfter = true;
                  // Reached only when the left side holds a 1. It checks cells x + 7 to x + 10,
                  // clipped at the row end, so a match counts once if either side is light.
                  int afterEnd = Math.min(x + 11, row.length);
                  for(int i = Math.max(x + 7, 0); i < afterEnd; ++i) {
                     if (row[i] == 1) {
                        whiteAfter = false;
                        break;
                     }
                  }

                  if (whiteAfter) {
                     ++count;
                  }
               }
            }

            // Runs the same test down column x from row y, independently of the row test, so one
            // (x, y) can add two matches.
            if (y + 6 < height && cells[y][x] == 1 && cells[y + 1][x] == 0 && cells[y + 2][x] == 1 && cells[y + 3][x] == 1 && cells[y + 4][x] == 1 && cells[y + 5][x] == 0 && cells[y + 6][x] == 1) {
               boolean whiteBefore = true;
               int end = Math.min(y, cells.length);
               for(int i = Math.max(y - 4, 0); i < end; ++i) {
                  if (cells[i][x] == 1) {
                     whiteBefore = false;
                     break;
                  }
               }

               // The column test inverts the logic: it continues to the next x only when both
               // sides contain a 1, and otherwise falls through to the increment.
               if (!whiteBefore) {
                  boolean whiteAfter = true;
                  int afterEnd = Math.min(y + 11, cells.length);
                  for(int i = Math.max(y + 7, 0); i < afterEnd; ++i) {
                     if (cells[i][x] == 1) {
                        whiteAfter = false;
                        break;
                     }
                  }

                  if (!whiteAfter) {
                     continue;
                  }
               }

               ++count;
            }
         }
      }

      // Each qualifying pattern costs 40; for example, three matches give 120.
      return count * 40;
   }
}
