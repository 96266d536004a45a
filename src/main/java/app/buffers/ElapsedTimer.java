/*
 * Converts the time passed since an elapsed-realtime nanosecond stamp into milliseconds.
 */
package app.buffers;

import android.os.SystemClock;

public final class ElapsedTimer {

  public static final int DEFAULT_VALUE = 0;

  private static final double millisPerNano = 1. / Math.pow(10, 6);

  public static double elapsedMillis(long timeNanos) {
    long now = SystemClock.elapsedRealtimeNanos();
    // For example, a difference of 5,000,000 ns gives 5.0 ms.
    return (now - timeNanos) * millisPerNano;
  }

}
