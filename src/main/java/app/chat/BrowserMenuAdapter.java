/*
 * Adapter that shows a list of BrowserMenuItem rows, each with a label whose smiley codes become
 * images and an optional icon that Glide loads from the item's summary. The constructor scans the
 * items once, and if any item has a summary, every row reserves icon space. In that case icon-less
 * rows hide the icon as INVISIBLE rather than GONE so all labels line up. Rows are recycled
 * through a MenuItemHolder stored as the view tag, so each bind resets the icon before it loads or
 * clears it.
 */
package app.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.chat3.SmileyReplacer;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.http.BrowserMenuItem;

public final class BrowserMenuAdapter extends BaseAdapter {
    private final com.bumptech.glide.RequestManager requestManager;
    public Context context;
    public ArrayList items;
    /**
     * Set only in the constructor, so it reflects the items present at construction; the list is
     * read live by getCount and getView.
     */
    private boolean showIcons=false;
    /**
     * Only the value 3 has an effect: it selects the popup row layout.
     */
    private int layoutMode;

    public BrowserMenuAdapter(int layoutMode, Context context, ArrayList items) {
        this.layoutMode = layoutMode;
        this.context = context;
        this.requestManager = com.bumptech.glide.Glide.with(context);
        this.items = items;
        //set showIcons flag
        Iterator<BrowserMenuItem> it = items.iterator();
        while(it.hasNext()){
            BrowserMenuItem item = it.next();
            if (item.summary!=null){
                showIcons=true;
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // The position is the id, so ids are not stable if the list is reordered.
        return i;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        BrowserMenuItem item = (BrowserMenuItem)items.get(position);
        MenuItemHolder mitemholder;
        int margin;
        if(view==null){
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int rId;//get resource id
            // mode 3 uses the popup layout, every other mode the simple one
            rId = (layoutMode!=3)?(R.layout.item_simple_common):(R.layout.item_popup_common);
            mitemholder = new MenuItemHolder();
            //getting the view from resources
            view = li.inflate(rId, null);

            mitemholder.icon = (ImageView)view.findViewById(R.id.item_simple_icon);
            mitemholder.text = (TextView)view.findViewById(R.id.item_simple_text);

            // The text view's parent in both row layouts must be a FrameLayout, or this cast
            // throws.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mitemholder.text.getLayoutParams();
            // The margin is applied only when a row is inflated; because showIcons never changes,
            // recycled rows keep the correct offset.
            if (showIcons) margin = (int) context.getResources().getDimension(R.dimen.menu_item_margin_left);
            else margin = (int) context.getResources().getDimension(R.dimen.menu_item_wo_icons_margin_left);
            lp.leftMargin =  margin;
            mitemholder.text.setLayoutParams(lp);

            // Non-focusable children keep the list row itself receiving clicks and focus.
            mitemholder.icon.setFocusable(false);
            mitemholder.text.setFocusable(false);
            view.setTag(mitemholder);
        } else {
            mitemholder = (MenuItemHolder)view.getTag();
        }
        //prepare text to show
        final String labelText = item.label;
        if (labelText!=null) {
            Spannable spannable = SmileyReplacer.applySmileys(new SpannableString(labelText),context);
            mitemholder.text.setText(spannable);
        }

        mitemholder.item = item;

        // Blanks a recycled row's previous icon so it is not shown while the new load runs.
        mitemholder.icon.setImageBitmap(null);

        if (item.summary!=null) {
            // Glide's into() cancels any earlier request bound to this ImageView, so a slow load
            // for a previous item cannot overwrite this one.
            requestManager
                    .asBitmap()
                    .load(item.summary)
                    .dontAnimate()
                    .listener(glideListener)
                    .into(mitemholder.icon);
            mitemholder.icon.setVisibility(View.VISIBLE);
        } else {
            // Cancels a pending load from the row's earlier item, so no late bitmap lands on an
            // icon-less row.
            requestManager.clear(mitemholder.icon);
            mitemholder.icon.setImageBitmap(null);
            mitemholder.icon.setVisibility(showIcons ? View.INVISIBLE : View.GONE);
        }
        return view;
    }
    /**
     * One listener instance is shared by every row's request; it only changes the bitmap density.
     */
    com.bumptech.glide.request.RequestListener glideListener = new BitmapDensityListener();

}
