/*
 * Plain field holder that caches a row's text, image and container views so findViewById runs once
 * per inflation.
 */
package app.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    public TextView title;
    public TextView detail;
    public TextView subtitle;
    public ImageView arrow;
    public ImageView badge;
    public ImageView icon;
    public View root;
    public View separator;
}
