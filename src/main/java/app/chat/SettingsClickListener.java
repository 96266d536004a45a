/*
 * Forwards a click on the profile row's settings icon to the adapter's listener, when one is set.
 */
package app.chat;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener
{
	final ProfileHolder holder;

	SettingsClickListener( ProfileHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View v)
	{
		if ( holder.adapter.listener != null)
			holder.adapter.listener.onSettingsClick();
	}
}
