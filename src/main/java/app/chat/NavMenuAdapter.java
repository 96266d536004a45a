/*
 * Feeds a RecyclerView navigation menu built from a list of MenuAddonItem objects, including an
 * optional profile entry with id 10 whose balance and avatar URL come from SharedPreferences.
 * sortItems gives every item a sortOrder and sorts the list, and that sortOrder, together with
 * priority and the expanded flag, decides which items getItemCount and getItemAt expose.
 * getItemViewType maps each visible item to one of four view types, onCreateViewHolder inflates a
 * matching holder, and onBindViewHolder paints it for light or dark mode. The setters change
 * shared item state and then call notifyDataSetChanged to redraw.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.chat3.SmileyReplacer;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.planet.MenuAddonItem;

public final class NavMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final com.bumptech.glide.RequestManager glide;
	/**
	 * When true, every item except type 108 is shown; when false, low-sortOrder items are hidden
	 * and the type-108 entry appears only if something was hidden.
	 */
	private       boolean expanded;
	/**
	 * Text substituted for every %s in item text, and the profile name fallback in setItems.
	 */
	private       String  placeholder;

	private MenuAddonItem profileItem;
	/**
	 * Raw list whose elements are all cast to MenuAddonItem; sortItems reorders this same list
	 * object in place, so any caller holding the reference sees the new order.
	 */
	public  ArrayList     items;
	public  Context       context;
	/**
	 * Smiley drawables indexed by item.icon - 1000 in onBindViewHolder.
	 */
	private TypedArray    smilies;
	NavCallback listener;
	private SharedPreferences prefs;
	/**
	 * 0 selects light resources; any other value selects the dark ones.
	 */
	private int nightMode;

	public NavMenuAdapter(Context context, ArrayList items, String placeholder) {
		new HashMap<>();
		new Handler();
		nightMode = 0;
		imageListener = new BitmapDensityListener();
		this.context = context;
		glide = com.bumptech.glide.Glide.with(context);


		this.items = items;
		// the profile entry is the item with id 10
		for (Object o : items) {
			MenuAddonItem item = (MenuAddonItem) o;
			if (item.id == 10) {
				profileItem = item;
				break;
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (profileItem != null) {
			// The profile row shows the balance from tag and the avatar URL from hint; these
			// defaults hold until setProfileInfo or setItems overwrites them.
			profileItem.tag = prefs.getString("profile_balance", "0.0");
			profileItem.hint = prefs.getString("profile_image", "https://images.example/user_pics/000/0000____0000____0000____0000____2.png");
		}
		this.placeholder = placeholder;
		// Must run before any position lookup, because visibility depends on the sortOrder it
		// assigns.
		sortItems();

		smilies = context.getResources().obtainTypedArray(me.zennovex.galachat.R.array.smilies);
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		context.getResources().getDimension(me.zennovex.galachat.R.dimen.nav_tag_size);
	}

	public void setProfileName(String name) {
		if (this.profileItem != null) {
			this.profileItem.text = name;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		int count;
		if (this.expanded) {
			// Expanded getItemAt skips type-108 items, so size minus one matches it only when the
			// list holds exactly one such item.
			count = this.items.size() - 1;
		} else {
			int more = this.countHiddenItems();
			count = 0;

			for (int i = 0; i < this.items.size(); ++i) {
				MenuAddonItem obj = (MenuAddonItem) this.items.get(i);
				// When collapsed, items with priority above 10 and sortOrder at most 8900 are
				// hidden, which means priority 11 to 89 unless sortItems promoted the item to
				// 8996-8998 (priority 89 of type 104/108 gets 8901 and stays). The type-108 entry
				// is also dropped when nothing is hidden. Example: priority 50 gives 5000 and is
				// hidden; priority 10 gives 1000 but is kept because its priority is not above 10.
				if ((obj.type == 108 && more == 0) || (obj.sortOrder <= 8900 && obj.priority > 10)) {
					continue;
				}

				++count;
			}
		}

		return count;
	}

	@Override
	public long getItemId(int position) {
		// getItemAt returns null only for an empty list, so any position yields an item here while
		// the list is non-empty.
		long id = this.getItemAt(position).id;
		return id;
	}

	@Override
	public int getItemViewType(int position) {
		MenuAddonItem menuAddonItem = this.getItemAt(position);
		if (menuAddonItem == null) return 0;
		int type;
		// Type 104 becomes header 4; type 107 or priority below 10 becomes 2; otherwise id 10
		// becomes profile 6 and anything else 0. Example: id 10 at priority 10 gives 6, and the
		// same item at priority 9 gives 2.
		if (menuAddonItem.type == 104) {
			type = 4;
		} else if (menuAddonItem.type != 107 && menuAddonItem.priority >= 10) {
			if (menuAddonItem.id == 10) {
				type = 6;
			} else {
				type = 0;
			}
		} else {
			type = 2;
		}

		return type;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		MenuAddonItem item = this.getItemAt(i);

		String cs = "";
		if (item.text != null)
			cs = item.text;

		// replaceAll treats %s as a regex and placeholder as a replacement string, so a $ or
		// backslash in placeholder is interpreted by the regex engine.
		cs = cs.replaceAll("%s", this.placeholder);
		SpannableString spannableString = null;
		if (null != cs) spannableString = new SpannableString(cs);

		// View types: 0 and 2 are common rows, 4 is a header, 6 is the profile row; onCreateViewHolder must build
		// a matching holder for each.
		int type = this.getItemViewType(i);
		if (type != 0 && type != 2) {
			if (type == 4) {
				HeaderHolder header = (HeaderHolder) viewHolder;
				header.itemView.setBackgroundResource(nightMode == 0 ? R.drawable.nav_header_shape : R.drawable.nav_header_shape_dark);
			} else if (type == 6) {
				ProfileHolder profile = (ProfileHolder) viewHolder;
				profile.itemView.setBackgroundResource(nightMode == 0 ? android.R.color.white : R.color.nav_background_dark);
				profile.nick.setText(item.text);
				// Falls back to the CLIENT_TEXT_441 string until setProfileStatus supplies a
				// status.
				profile.emotion.setText((CharSequence) (item.styledText == null ? this.context.getString(R.string.CLIENT_TEXT_441) : item.styledText));
				profile.emotion.setTextColor(this.context.getResources().getColor(nightMode == 0 ? R.color.nav_profile_emo : R.color.nav_profile_emo_dark));
				profile.balance.setText(item.tag);
				profile.balance.setTextColor(this.context.getResources().getColor(nightMode == 0 ? R.color.nav_profile_balance : R.color.nav_profile_balance_dark));
				// On the profile row, icon is a drawable resource id, unlike common rows where it
				// encodes a remote id or a smiley index.
				profile.backdrop.setImageResource(item.icon);

				profile.backdropDark.setVisibility(nightMode == 0 ? View.GONE : View.VISIBLE);

				if (profile.avatar != null && item.hint != null)
					glide.load(item.hint).into(profile.avatar);
			}
		} else {
			NavItemHolder holder = (NavItemHolder) viewHolder;
			// The background reflects both night mode and the enabled flag that selectItem sets.
			holder.itemView.setBackgroundResource(nightMode == 0 ? (item.enabled ? R.drawable.nav_menu_item_selected : R.drawable.nav_menu_item) : (item.enabled ? R.drawable.nav_menu_item_dark_selected : R.drawable.nav_menu_item_dark));

			int color;
			// Smiley images are sized at 1.25 times the row's text size.
			SmileyReplacer.replaceSmileys(spannableString, this.context, holder.text.getTextSize() * 1.25f);
			holder.text.setText(spannableString);


			color = nightMode == 0 ? R.color.nav_text : R.color.nav_text_dark;
			// Type-2 rows and the type-108 entry get the secondary text colour; both branches
			// apply the same typeface.
			if (type != 2 && item.type != 108) {
				holder.text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			} else {
				color = nightMode == 0 ? R.color.nav_text_more : R.color.nav_text_more_dark;
				holder.text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			}
			holder.text.setTextColor(this.context.getResources().getColor(color));


			// Holders are recycled, so any pending Glide load and the previous bitmap are cleared
			// first; otherwise an earlier request could finish into this row.
			glide.clear(holder.icon);
			holder.icon.setImageBitmap(null);

			if (nightMode == 0) {
				holder.icon.setColorFilter(null);
			} else {
				// In dark mode SRC_IN keeps the icon's shape and replaces its colours with the
				// tint.
				color = type != 2 && item.type != 108 ? R.color.nav_icon_dark : R.color.nav_bottom_icon_dark;
				holder.icon.setColorFilter(this.context.getResources().getColor(color), PorterDuff.Mode.SRC_IN);
			}

			// An icon above 10000 is a remote id turned into a URL; 1000 to 10000 indexes the
			// smiley array (1005 gives index 5); the type-108 entry uses a fixed drawable;
			// otherwise hint is loaded as a URL.
			if (item.icon > 10000) {
				glide.asBitmap().load(AcGalaxyPlanet.iconUrlPrefix + item.icon + AcGalaxyPlanet.iconUrlSuffix).dontAnimate().listener(imageListener).into(holder.icon);
				holder.icon.setVisibility(View.VISIBLE);
			} else if (item.icon > 999) {
				holder.icon.setImageDrawable(smilies.getDrawable(item.icon - 1000));
				holder.icon.setVisibility(View.VISIBLE);
			} else if (item.type == 108) {
				holder.icon.setImageResource(R.drawable.nav_menu_more);
				holder.icon.setVisibility(View.VISIBLE);
			} else if (item.hint != null) {
				glide.asBitmap().load(item.hint).dontAnimate().listener(imageListener).into(holder.icon);
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's layout space.
				holder.icon.setVisibility(View.INVISIBLE);
			}




			// A null tag hides the badge, an empty tag shows a text-less circle, and any other
			// text shows a text badge. The badge colour is then made opaque by OR-ing 0xFF000000
			// into tagColor, which needs both badge backgrounds to be GradientDrawables.
			if (item.tag != null) {
				holder.tag.setVisibility(View.VISIBLE);
				if (item.tag.length() == 0) {
					holder.tag.setText(null);
					holder.tag.setTextSize(0f);
					holder.tag.setBackgroundResource(R.drawable.nav_item_tag_circle);
				} else {
					holder.tag.setText(item.tag);
					holder.tag.setTextSize(11f);
					holder.tag.setBackgroundResource(R.drawable.nav_item_tag_bg);
				}
				((GradientDrawable) holder.tag.getBackground()).setColor(0xFF000000 | item.tagColor);
			} else {
				holder.tag.setVisibility(View.GONE);
			}
		}


	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
		RecyclerView.ViewHolder viewHolder = null;

		if (type != 0 && type != 2) {
			if (type != 4) {
				if (type != 6) {
					// Any unknown view type returns null here, so getItemViewType must only yield 0, 2, 4 or
					// 6.
					return viewHolder;
				} else {
					viewHolder = new ProfileHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_nav_item_profile, parent, false));
				}
			} else {
				viewHolder = new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_nav_item_header, parent, false));
			}
		} else {
			// Types 0 and 2 share one layout; binding tells them apart only by colour.
			viewHolder = new NavItemHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_nav_item_common, parent, false));
		}


		return viewHolder;
	}

	/**
	 * Counts the items getItemCount hides while collapsed; a result of zero also hides the
	 * type-108 entry.
	 */
	public int countHiddenItems() {
		int count = 0;

		for (int i = 0; i < this.items.size(); ++i) {
			MenuAddonItem item = (MenuAddonItem) this.items.get(i);
			if (item.sortOrder <= 8900 && item.priority > 10) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Walks the list, counting only visible items, until the counter reaches position. Past the
	 * last visible item the loop ends on the list's final element, so null comes back only for an
	 * empty list.
	 */
	public MenuAddonItem getItemAt(int position) {
		MenuAddonItem ret = null;

		int i;
		if (this.expanded) {
			int j = 0;

			for (i = 0; i < this.items.size(); ++i) {
				ret = (MenuAddonItem) this.items.get(i);
				if (ret.type != 108) {
					if (j == position)
						break;
					++j;
				}
			}
		} else {
			int more = this.countHiddenItems();
			int j = 0;

			for (i = 0; i < this.items.size(); ++i) {
				ret = (MenuAddonItem) this.items.get(i);
				// Inverse of the filter in getItemCount(); keep the two in step when editing either.
				if ((ret.type != 108 || more != 0) && (ret.sortOrder > 8900 || ret.priority <= 10)) {
					if (j == position)
						break;
					++j;
				}
			}
		}

		return ret;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		notifyDataSetChanged();
	}

	public void setListener(NavCallback listener) {
		this.listener = listener;
	}

	/**
	 * Enables the first item whose subtitle equals the argument and disables every other item, so
	 * later duplicates stay disabled; a null argument disables all items because found starts
	 * true.
	 */
	public void selectItem(String subtitle) {
		boolean found = subtitle == null;

		int i;
		for (i = 0; i < this.items.size(); ++i) {
			MenuAddonItem item = (MenuAddonItem) this.items.get(i);
			if (found) {
				item.enabled = false;
			} else if (item.subtitle != null && item.subtitle.equals(subtitle)) {
				item.enabled = true;
				found = true;
			} else {
				item.enabled = false;
			}
		}

		notifyDataSetChanged();
	}

	public void setNightMode(int mode) {
		nightMode = mode;
		notifyDataSetChanged();
	}

	public void sortItems() {
		MenuAddonItem[] buf = new MenuAddonItem[3];

		int i;
		for (i = 0; i < items.size(); ++i) {
			MenuAddonItem item = (MenuAddonItem) items.get(i);
			// The base rank is priority × 100; for example, priority 50 gives 5000.
			int rank = item.priority * 100;
			item.sortOrder = rank;

			// For priority 11 to 89, type 104 and 108 items get rank + 1, and other items with
			// extraFlags of at least 5 compete for three promoted slots.
			if (item.priority < 90 && item.priority > 10) {
				if (item.type != 108 && item.type != 104) {
					// keep up to three items with the highest extraFlags (at least 5), highest first
					if (item.extraFlags >= 5) {
						// Keeps buf sorted by descending extraFlags: a larger item swaps in and
						// the displaced one moves on, and whatever is still held after slot 2 is
						// dropped; ties keep the earlier item first. Example: flags 5, 7, 6, 9 end
						// as [9, 7, 6].
						for (int j = 0; j < 3; ++j) {
							if (buf[j] == null) {
								buf[j] = item;
								break;
							}

							if (buf[j].extraFlags < item.extraFlags) {
								MenuAddonItem t = buf[j];
								buf[j] = item;
								item = t;
							}
						}
					}
				} else {
					item.sortOrder = rank + 1;
				}
			}
		}

		for (i = 0; i < 3; ++i) {
			if (buf[i] == null)
				break;
			// Promoted items get 8998, 8997 and 8996, above the 8900 cut-off, so they stay visible
			// when collapsed.
			buf[i].sortOrder = 9000 - i - 2;
		}

		for (i = 0; i < items.size(); ++i) {
			MenuAddonItem item = (MenuAddonItem) items.get(i);
		}

		// The comparator sets the final order, which getItemAt and getItemCount then walk.
		Collections.sort(items, new ItemRankComparator());


	}

	/**
	 * Copies the new entries into the existing list object rather than replacing the reference.
	 */
	public void setItems(ArrayList list) {
		this.items.clear();
		this.items.addAll(list);

		for (Object o : list) {
			MenuAddonItem item = (MenuAddonItem) o;
			if (item.id == 10) {
				profileItem = item;
				// An empty profile name falls back to placeholder.
				if (profileItem.text == null || profileItem.text.isEmpty())
					profileItem.text = placeholder;
				break;
			}
		}

		// Reads balance and avatar from the sp_main_cache file with resource-named keys, not from
		// the default preferences the constructor reads.
		this.prefs = context.getSharedPreferences(context.getString(R.string.sp_main_cache), Context.MODE_PRIVATE);

		// If the new list has no id-10 item, profileItem still refers to the previous one.
		if (this.profileItem != null) {
			this.profileItem.tag = this.prefs.getString(this.context.getString(R.string.sp_main_cache_balance), "0.0");
			this.profileItem.hint = this.prefs.getString(this.context.getString(R.string.sp_main_cache_userpic), "https://images.example/user_pics/000/0000____0000____0000____0000____2.png");
		}

		// Re-sorts so visibility reflects the new items before the redraw.
		sortItems();
		notifyDataSetChanged();
	}

	/**
	 * Like the other profile setters, this does nothing when no id-10 item has been found.
	 */
	public void setProfileInfo(String balance, String avatar) {
		if (this.profileItem != null) {
			profileItem.tag = balance;
			profileItem.hint = avatar;
			notifyDataSetChanged();
		}
	}

	public void setProfileIcon(int icon) {
		if (this.profileItem != null) {
			profileItem.icon = icon;
			notifyDataSetChanged();
		}
	}

	public void setProfileStatus(SpannableString status) {
		if (this.profileItem != null) {
			profileItem.styledText = status;
			notifyDataSetChanged();
		}
	}

	/**
	 * Assigned in the constructor and passed to every Glide bitmap load for row icons.
	 */
	com.bumptech.glide.request.RequestListener imageListener;

}
