/*
 * A Runnable that does nothing when run.
 */
package browser.ui;

public final class NoOpRunnable implements Runnable {
  @Override
  public final void run() {
  }
}
