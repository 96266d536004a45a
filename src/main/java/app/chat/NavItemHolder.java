/*
 * Holds one navigation row's icon, text and tag views, and reports a click on the row as its
 * adapter position to the NavMenuAdapter listener.
 */
package app.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.zennovex.galachat.R;

public final class NavItemHolder extends RecyclerView.ViewHolder
	implements View.OnClickListener
{
	final NavMenuAdapter adapter;
	public View itemView;
	public ImageView icon;
	public TextView text;
	public TextView tag;

	public NavItemHolder( NavMenuAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;

		this.itemView = itemView;
		icon = (ImageView)itemView.findViewById(R.id.nav_item_icon);
		text = (TextView)itemView.findViewById(R.id.nav_item_text);
		tag = (TextView)itemView.findViewById(R.id.nav_item_tag);
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// The position is read at click time, not bind time, so it stays current after rows move;
		// clicks on rows with NO_POSITION are dropped.
		final int position = getAdapterPosition();
		if ( adapter.listener != null && position != RecyclerView.NO_POSITION)
			adapter.listener.onItemClick(position);
	}
}
