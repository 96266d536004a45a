/*
 * Adapter for MenuAddonItem rows. Each row shows a smiley-rendered label and an icon chosen from
 * the item's numeric icon value, a local smiley drawable, or a hint image. The constructor decides
 * once whether any row needs icon space and loads the smiley drawable array. getView then reuses
 * recycled rows through a MenuItemViewState tag. It clears the old image and picks the icon source
 * by value range: above 10000 a remote URI built from AcGalaxyPlanet.R1 and S1, 1000 to 10000 a
 * smiley drawable, otherwise the hint.
 */
package app.chat;

import android.content.Context;
import android.content.res.TypedArray;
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
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.planet.MenuAddonItem;

public final class MenuAddonAdapter extends BaseAdapter {
    private final com.bumptech.glide.RequestManager requestManager;
    public Context context;
    public ArrayList items;
    private boolean showIcons=false;
    /**
     * Obtained once in the constructor and held for the adapter's lifetime; the index into it is
     * the icon value minus 1000.
     */
    private TypedArray smileyArray;

    public MenuAddonAdapter(Context context, ArrayList items) {
        this.context = context;
        this.requestManager = com.bumptech.glide.Glide.with(context);
        this.items = items;
        //set showIcons flag
        Iterator<MenuAddonItem> it = items.iterator();
        while(it.hasNext()){
            MenuAddonItem item = it.next();
            // Any single match turns icon space on for every row; an empty hint does not count,
            // but a parentId of 12 or 29 or a type of 100 does even without an icon.
            if (item.icon!=0 || (item.hint!=null && !item.hint.isEmpty())
                    || item.parentId==12 || item.parentId==29 ||  item.type==100){
                showIcons=true;
            }
        }

        // Loaded after the scan; getView reads from it only when an item's icon value is between
        // 1000 and 10000.
        smileyArray = context.getResources().obtainTypedArray(R.array.smilies);
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int i) {
        return true;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // Uses the item's own id, so ids stay tied to items rather than positions.
        return (long) ((MenuAddonItem)items.get(i)).id;
    }

    /**
     * With a single view type, every recycled row comes from the same simple layout, so the tag
     * cast in getView always matches.
     */
    public int getItemViewType(int i) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        MenuAddonItem item = (MenuAddonItem)items.get(position);
        MenuItemViewState mitemholder;
        int margin;
        if(view==null){
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int rId = R.layout.item_simple_common;
            mitemholder = new MenuItemViewState();
            view = li.inflate(rId, null);

            mitemholder.imageView = (ImageView)view.findViewById(R.id.item_simple_icon);
            mitemholder.titleView = (TextView)view.findViewById(R.id.item_simple_text);

            // The text view's parent must be a FrameLayout; the margin is set only at inflation,
            // which is enough because showIcons never changes.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mitemholder.titleView.getLayoutParams();
            if (showIcons) margin = (int) context.getResources().getDimension(R.dimen.menu_item_margin_left);
            else margin = (int) context.getResources().getDimension(R.dimen.menu_item_wo_icons_margin_left);
            lp.leftMargin =  margin;
            mitemholder.titleView.setLayoutParams(lp);

            String action = item.action;
            mitemholder.imageView.setFocusable(false);
            mitemholder.titleView.setFocusable(false);
            view.setTag(mitemholder);
        } else {
            mitemholder = (MenuItemViewState)view.getTag();
        }
        //prepare text to show
        final String labelText = item.text;
        if (labelText!=null) {
            Spannable spannable = SmileyReplacer.applySmileys(new SpannableString(labelText),context);
            mitemholder.titleView.setText(spannable);
        }

        mitemholder.item = item;

        // Cancels any Glide request left from the row's earlier item and blanks the image before
        // one of the three icon sources is applied.
        requestManager.clear(mitemholder.imageView);
        mitemholder.imageView.setImageBitmap(null);

        final int imageId = item.icon;
        // Example: an icon value of 10050 loads R1 + "10050" + S1, 1005 shows the smiley at index
        // 5, and 999 falls through to the hint; a value of exactly 10000 takes the smiley branch
        // with index 9000.
        if (imageId > 10000) {
            String iconUri = AcGalaxyPlanet.R1 + item.icon + AcGalaxyPlanet.S1;
            requestManager
                    .asBitmap()
                    .load(iconUri)
                    .dontAnimate()
                    .listener(glideListener)
                    .into(mitemholder.imageView);
            mitemholder.imageView.setVisibility(View.VISIBLE);
        } else {
            if (imageId>999) {
                // Set directly rather than through Glide, so no listener runs and density is not
                // adjusted.
                mitemholder.imageView.setImageDrawable(smileyArray.getDrawable((imageId - 1000)));
                mitemholder.imageView.setVisibility(View.VISIBLE);
            } else {
                // A non-null hint is loaded even when empty, though an empty hint does not turn on
                // icon space in the constructor.
                if (item.hint!=null) {
                    requestManager
                            .asBitmap()
                            .load(item.hint)
                            .dontAnimate()
                            .listener(glideListener)
                            .into(mitemholder.imageView);
                    mitemholder.imageView.setVisibility(View.VISIBLE);
                } else {
                    mitemholder.imageView.setImageBitmap(null);
                    // INVISIBLE keeps the icon's width so labels align with rows that have icons;
                    // GONE is used only when no row has one.
                    mitemholder.imageView.setVisibility(showIcons ? View.INVISIBLE : View.GONE);
                }
            }
        }
        return view;
    }
    /**
     * Shared by all remote and hint loads; it sets each loaded bitmap to 160 dpi before display.
     */
    com.bumptech.glide.request.RequestListener glideListener = new BitmapDensityListener();

}
