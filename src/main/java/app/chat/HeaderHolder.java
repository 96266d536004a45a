/*
 * Holds a RecyclerView header row, keeping its root view in a public field.
 */
package app.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderHolder extends RecyclerView.ViewHolder
{
	public View itemView;

	public HeaderHolder( View itemView)
	{
		super(itemView);
		this.itemView = itemView;
	}
}
