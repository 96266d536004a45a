/*
 * Forwards a click on the profile row's balance panel to the adapter's listener, when one is set.
 */
package app.chat;

import android.view.View;

final class BalanceClickListener implements View.OnClickListener
{
	final ProfileHolder holder;

	BalanceClickListener( ProfileHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View v)
	{
		if ( holder.adapter.listener != null)
			holder.adapter.listener.onBalanceClick();
	}
}
