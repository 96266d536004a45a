/*
 * Single-method callback that receives a piece of text.
 */
package galaxy.planet.bridge;

public interface InputCallback {
   void accept(String text);
}
