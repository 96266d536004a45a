package me.zennovex.galaxy.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppUser;
import me.zennovex.galachat.R;

/**
 * Holder for one saved-user row; tapping the row joins with that user's credentials.
 */
public final class LoginUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final LoginUserAdapter adapter;
    public View root;
    public ImageView pic;
    public TextView name;

    public LoginUserViewHolder(LoginUserAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        root = view;
        pic = root.findViewById(R.id.login_user_pic);
        name = root.findViewById(R.id.login_user_name);
        root.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // This is the holder's current adapter position, which is used to index the adapter's item
        // list. Clicks that arrive while the holder has no valid position are ignored.
        int pos = getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        LoginUserAdapter adapter = this.adapter;
        AppUser user = (AppUser) adapter.items.get(pos);
        adapter.login.joinPlanet(user.id, user.password, user.name);
    }
}
