/*
 * Forwards a click on the profile row's emotion text to the adapter's listener, when one is set.
 */
package app.chat;

import android.view.View;

final class EmotionClickListener implements View.OnClickListener
{
	final ProfileHolder holder;

	EmotionClickListener( ProfileHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onClick(View v)
	{
		if ( holder.adapter.listener != null)
			holder.adapter.listener.onEmotionClick();
	}
}
