/*
 * Receives the text of a smiley chosen on the keyboard grid.
 */
package app.chat;

public interface SmileyListener {

	public abstract void onSmileyPicked(String smiley);
}
