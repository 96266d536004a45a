/*
 * Feeds a BaseAdapter menu. The constructor splits a flat list of MenuAddonItem entries into
 * groups keyed by parentId, and the adapter then shows only the group in currentGroup. enterGroup
 * moves into another group, pushing the previous one onto groupHistory, and refuses empty groups.
 * getView picks one of three layouts: header, conference toggle or regular row. For regular rows
 * it picks the icon from the item's icon number, hint, parentId or type. hasIcons is fixed at
 * construction and decides whether rows without an icon still reserve icon space.
 */
package app.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.LinkedList;

import app.chat3.SmileyReplacer;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.planet.MenuAddonItem;

public final class MenuAdapter extends BaseAdapter
{
	public Context context;
	private int menuType;
	public ArrayList items;
	/**
	 * Maps each parentId to an ArrayList of its items in input order; SparseArray keeps the keys
	 * sorted ascending.
	 */
	private SparseArray itemsByGroup;
	private String nickname;
	private TypedArray smileyIcons; // smiley drawables for icon ids above 999
	/**
	 * True when any item can draw an icon; it is set only in the constructor, so it also fixes the
	 * text margin of every row inflated later.
	 */
	private boolean hasIcons = false;
	private final com.bumptech.glide.RequestManager glideManager;
	/**
	 * Passed to every Glide bitmap load that getView starts.
	 */
	com.bumptech.glide.request.RequestListener requestListener;

	/**
	 * Key of the group now shown; getCount, getItem and getView all read it.
	 */
	public int currentGroup = 0;
	public LinkedList groupHistory = new LinkedList(); // store previous groups numbers that we used to enter current group

	// the type argument is not used, this form always builds a type 1 menu
	public MenuAdapter(Context context, ArrayList items, String nickname, int type)
	{
		this(1, context, items, nickname);
	}

	public MenuAdapter(int type, Context context, ArrayList items, String nickname)
	{
		super();
		Handler handler = new Handler();
		this.requestListener = new BitmapDensityListener();

		menuType = type; // 3 - popup
		this.items = items;
		this.context = context;
		this.glideManager = com.bumptech.glide.Glide.with( context);
		this.nickname = nickname;
		itemsByGroup = new SparseArray();
		smileyIcons = context.getResources().obtainTypedArray(R.array.smilies);

		currentGroup = 0;

		// With no items, no group exists, currentGroup stays 0 and getCount returns 0.
		if ( items.isEmpty())
			return;

		for ( MenuAddonItem item : (ArrayList<MenuAddonItem>)items) { // built their groups, by parentIds
			// These tests follow the getView branches that can show an icon: a nonzero icon, a
			// hint, parentId 12 or 29, or type 100.
			if ( item.icon == 0) { // if icons are empty - check by other parameters
				if ( (item.hint != null && !item.hint.isEmpty()) || item.parentId == 12 || item.parentId == 29 || item.type == 100)
					hasIcons = true;
			} else
				hasIcons = true; // if there are any menu items with icon - display icon for all
			// This local list shadows the field currentGroup only inside the loop; after the loop
			// the name means the field again.
			ArrayList currentGroup = (ArrayList)itemsByGroup.get(item.parentId);
			if ( currentGroup == null) {
				currentGroup = new ArrayList();
				itemsByGroup.put(item.parentId, currentGroup);
			}
			currentGroup.add(item);
		}

		// SparseArray keys are sorted, so the menu opens on the smallest parentId; for example,
		// parents 12, 0 and 5 start on group 0.
		currentGroup = itemsByGroup.keyAt(0);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	public int groupCount()
	{
		return itemsByGroup.size();
	}

	/**
	 * Returns false and leaves the menu as it was if the group has no items; otherwise it shows
	 * the group and notifies the view.
	 */
	public boolean enterGroup( int group)
	{
		groupHistory.addFirst(currentGroup);
		currentGroup = group;

		if ( getCount() == 0) {
			// Undoes the push above, so the history holds only groups that were actually left.
			currentGroup = (Integer)groupHistory.removeFirst();
			return false;
		}
		notifyDataSetChanged();

		return true;
	}

	@Override
	public int getCount()
	{
		return (itemsByGroup.get(currentGroup) != null ? ((ArrayList)itemsByGroup.get(currentGroup)).size() : 0);
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for a missing group or for a position past its end, instead of throwing.
		if ( itemsByGroup.get(currentGroup) != null && ((ArrayList)itemsByGroup.get(currentGroup)).size() > position)
			return ((ArrayList)itemsByGroup.get(currentGroup)).get(position);
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return -1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Covers every value getItemViewType returns: 0 for regular rows, 1 for headers and 2 for
		// the toggle.
		return 3;
	}

	@Override
	public int getItemViewType( int position)
	{
		MenuAddonItem item = (MenuAddonItem)getItem(position);
		if ( item == null)
			return 0;

		if ( item.type == 104) // header
			return 1;

		if ( item.id == 27) // conference toggle item
			return 2;

		return 0;
	}

	@Override
	public boolean isEnabled( int position)
	{
		// Header rows are not clickable; because areAllItemsEnabled returns false, the list asks
		// this for each row.
		return getItemViewType(position) != 1;
	}

	public View getView( int position, View convertView, ViewGroup parent)
	{
		// Reads the current group's list directly, so callers must pass a position below getCount.
		MenuAddonItem item = (MenuAddonItem)((ArrayList)itemsByGroup.get(currentGroup)).get(position);

		if ( item.type == 104) {
			// Header rows get no holder; a recycled header view is reused as it is.
			if ( convertView == null) { // use special layout for header
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.ad_slidemenuitem_header, null);
			}
		} else if ( item.id == 27 && item.type == 101) { // layout for conference toggle menu item
			MenuItemHolder2 holder;
			if ( convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.ad_slidemenuitem_beseda, null);

				holder = new MenuItemHolder2();
				holder.titleView = (TextView)convertView.findViewById(R.id.slidemenuitem_text);
				holder.toggle = (SwitchCompat)convertView.findViewById(R.id.slidemenuitem_switch);
				holder.titleView.setFocusable(false);
				holder.toggle.setFocusable(false);

				convertView.setTag(holder);
			} else
				holder = (MenuItemHolder2)convertView.getTag();

			SpannableString ss = SmileyReplacer.applySmileys(new SpannableString(item.text), context);
			holder.titleView.setText(ss);

			holder.addon = items != null ? item : null;
			// The switch is on whenever tag is non-null, whatever text it holds.
			boolean checked = (item.tag == null ? false : true);
			holder.toggle.setChecked(checked);
		} else { // regular layout with icons
			MenuItemHolder2 holder;
			if ( convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Type 3 menus use the popup row layout; all others use the slide menu layout.
				convertView = inflater.inflate(menuType == 3 ? R.layout.ad_popupmenuitem_view : R.layout.ad_slidemenuitem_view, null);

				holder = new MenuItemHolder2();
				holder.iconView = (ImageView)convertView.findViewById(R.id.slidemenuitem_icon);
				holder.titleView = (TextView)convertView.findViewById(R.id.slidemenuitem_text);
				{
					// The margin is set once per inflated view, which stays valid because hasIcons
					// never changes after construction.
					float margin_left = hasIcons ? context.getResources().getDimension(R.dimen.menu_item_margin_left) : context.getResources().getDimension(R.dimen.menu_item_wo_icons_margin_left);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.titleView.getLayoutParams();
					lp.leftMargin = (int)margin_left;
					holder.titleView.setLayoutParams(lp);
				}
				holder.arrowView = (ImageView)convertView.findViewById(R.id.slidemenuitem_arrow);
				holder.summaryView = (TextView)convertView.findViewById(R.id.slidemenuitem_tag);
				holder.iconView.setFocusable(false);
				holder.titleView.setFocusable(false);

				convertView.setTag(holder);
			} else
				holder = (MenuItemHolder2)convertView.getTag();

			// Each %s in the text is replaced with the nickname passed to the constructor.
			String text = item.text.replace("%s", nickname);

			boolean isAnimated = false;
			// A leading "[A] " flags the item: "[A] Dance" becomes "Dance" with isAnimated true,
			// which only changes the type 100 icon below.
			if (text.startsWith("[A] ")) {
				isAnimated = true;
				text = text.substring(4);
			}

			if ( text != null) {
				SpannableString ss = SmileyReplacer.applySmileys(new SpannableString(text), context);
				holder.titleView.setText(ss);
			}

			holder.addon = items != null ? item : null;

			// icon setup
			int icon = 0;
			// Cancels any Glide load still bound to a recycled view, so a late image cannot land
			// on this item, and then blanks the view.
			glideManager.clear(holder.iconView);
			holder.iconView.setImageBitmap(null);
			// Order matters: values above 10000 must be tested before the smiley range, which
			// would also match them.
			if ( item.icon > 10000) {
				// image by id, loaded with glide
				String url = AcGalaxyPlanet.R1 + item.icon + AcGalaxyPlanet.S1;
				// The address is the icon number placed between the AcGalaxyPlanet.R1 and S1
				// strings.
				glideManager.asBitmap().load(url).dontAnimate().listener(requestListener).into(holder.iconView);
				holder.iconView.setVisibility(View.VISIBLE);
			} else if ( item.icon > 999) {
				// smiley drawable
				icon = item.icon - 1000;
				// Icons from 1000 to 10000 index the smilies array from zero: icon 1005 shows
				// entry 5.
				holder.iconView.setImageDrawable(smileyIcons.getDrawable(icon));
				holder.iconView.setVisibility(View.VISIBLE);
			} else if (item.hint != null) { // image url
				glideManager.asBitmap().load(item.hint).dontAnimate().listener(requestListener).into(holder.iconView);
				holder.iconView.setVisibility(View.VISIBLE);
			} else if ( item.parentId == 12) {
				// In group 12, icon 1 is a crown and icon 2 a star; any other value leaves a blank
				// slot.
				if ( item.icon == 1)
					icon = R.drawable.crown;
				else
				if ( item.icon == 2)
					icon = R.drawable.star;

				if ( icon != 0) {
					holder.iconView.setImageResource(icon);
					holder.iconView.setVisibility(View.VISIBLE);
				} else
					holder.iconView.setVisibility(View.INVISIBLE); // keep the empty space
			} else if ( item.parentId == 29) {
				// In group 29, icon 1 shows join and icons 2 or 3 show leave.
				if ( item.icon == 1)
					icon = R.drawable.join;
				else if ( item.icon == 2 || item.icon == 3)
					icon = R.drawable.leave;

				if ( icon != 0) {
					holder.iconView.setImageResource(icon);
					holder.iconView.setVisibility(View.VISIBLE);
				} else
					holder.iconView.setVisibility(View.INVISIBLE); // keep the empty space
			} else if ( item.type == 100) { // action
				if ( isAnimated)
					holder.iconView.setImageResource(R.drawable.action_anim_d);
				else
					holder.iconView.setImageResource(R.drawable.action_d); // show action icon if its an action item

				holder.iconView.setVisibility(View.VISIBLE);
			} else { // clear image if cached instance was used for this view
				holder.iconView.setImageBitmap(null);
				holder.iconView.setVisibility(hasIcons ? View.INVISIBLE : View.GONE); // show wide empty space if other view-s have icons
			}

			// folder arrow for type 0 items and for item 217 of type 4
			if ( item.type == 0 || (item.type == 4 && item.id == 217) ) {
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.arrowView.setImageResource(R.drawable.menu_folder);
			} else
				holder.arrowView.setVisibility(View.GONE);

			// Non-empty tag text is shown in the summary view; a null or empty tag hides it.
			if ( item.tag != null && !item.tag.isEmpty()) {
				holder.summaryView.setVisibility(View.VISIBLE);
				holder.summaryView.setText(item.tag);
			} else
				holder.summaryView.setVisibility(View.GONE);
		}

		return convertView;
	}
};
