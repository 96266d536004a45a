/*
 * Click events that the navigation menu's rows and profile controls send out.
 */
package app.chat;

public interface NavCallback
{
	void onItemClick( int position);
	void onBalanceClick();
	void onSettingsClick();
	void onEmotionClick();
}
