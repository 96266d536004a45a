/*
 * Holds the views of the navigation menu's profile row and routes its clicks to the owning
 * NavMenuAdapter's listener. The balance panel, emotion text and settings icon each get their own
 * listener, which calls onBalanceClick, onEmotionClick or onSettingsClick. A click elsewhere on
 * the row reports its adapter position through onItemClick. The listener is checked for null only
 * at click time, so one set later still receives events.
 */
package app.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.zennovex.galachat.R;

public final class ProfileHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener
{
	final NavMenuAdapter adapter;
	public View itemView;
	public TextView nick;
	public TextView emotion;
	public ImageView avatar;
	public TextView balance;
	public ImageView backdrop;
	public View backdropDark;

	public ProfileHolder(NavMenuAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;

		this.itemView = itemView;
		nick = (TextView)itemView.findViewById(R.id.nav_item_profile_nick);
		emotion = (TextView)itemView.findViewById(R.id.nav_item_profile_emotion);
		avatar = (ImageView)itemView.findViewById(R.id.nav_item_profile_avatar);
		balance = (TextView)itemView.findViewById(R.id.nav_item_profile_balance);
		backdrop = (ImageView)itemView.findViewById(R.id.backdrop);
		backdropDark = itemView.findViewById(R.id.backdrop_dark);
		ImageView winterBackdrop = (ImageView)itemView.findViewById(R.id.winter_backdrop);

		LinearLayout balancePanel = (LinearLayout)itemView.findViewById(R.id.nav_item_profile_balance_panel);
		// Each sub-listener keeps this holder and reads adapter.listener only when clicked.
		balancePanel.setOnClickListener( new BalanceClickListener(this));

		emotion.setOnClickListener( new EmotionClickListener(this));

		ImageView settings = (ImageView)itemView.findViewById(R.id.nav_item_profile_settings);
		settings.setOnClickListener( new SettingsClickListener(this));

		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Clicks are ignored while the row has no adapter position, as during its removal.
		final int position = getAdapterPosition();
		if ( adapter.listener != null && position != RecyclerView.NO_POSITION)
			adapter.listener.onItemClick(position);
	}
}
