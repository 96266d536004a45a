package app.chat;

import android.view.View;

import androidx.recyclerview.widget.t0_2;

/**
 * Holder for a header row; it holds only the view and handles no clicks.
 */
public final class HeaderHolder extends t0_2
{
	public View itemView;

	public HeaderHolder( View itemView)
	{
		super(itemView);
		this.itemView = itemView;
	}
}
