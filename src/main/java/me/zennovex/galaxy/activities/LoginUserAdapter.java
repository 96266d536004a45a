/*
 * RecyclerView adapter for the login screen's list of saved users; each row shows an AppUser's
 * name and a circle-cropped picture loaded by Glide. The items are copied into the adapter's own
 * list when it is constructed. LoginUserViewHolder reads that same list to find the user a click
 * belongs to.
 */
package me.zennovex.galaxy.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppUser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import me.zennovex.galachat.R;

final class LoginUserAdapter extends RecyclerView.Adapter {

    final AcGalaxyLogin login;
    /**
     * Holds a copy of the constructor's list, and a null list leaves it empty. Later changes to
     * the caller's list are not seen here.
     */
    final ArrayList items = new ArrayList();

    public LoginUserAdapter(AcGalaxyLogin login, List list) {
        super();
        this.login = login;
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        View root = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.login_user_item, recyclerView, false);
        return new LoginUserViewHolder(this, root);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppUser user = (AppUser) items.get(position);
        LoginUserViewHolder viewHolder = (LoginUserViewHolder) holder;
        viewHolder.name.setText(user.name);
        // Users without a picture never start a load, so the row's image is cleared instead.
        if (user.pic != null && !user.pic.isEmpty()) {
            RequestBuilder request = Glide.with(login).load(user.pic).circleCrop();
            request.into(viewHolder.pic);
        } else {
            // clear() cancels any load still running for a recycled row, so an earlier user's
            // picture cannot land on this row after the launcher icon is set.
            Glide.with(login).clear(viewHolder.pic);
            viewHolder.pic.setImageResource(R.drawable.ic_launcher);
        }
    }
}
