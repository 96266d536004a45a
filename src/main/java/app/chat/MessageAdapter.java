/*
 * Backs a chat list view with an in-memory linked list of ChatMessage objects kept in insertion
 * order. Mutators such as addMessage, removeMessage and clear change the list and call
 * notifyDataSetChanged so the attached view rebinds. getItemViewType sorts each message into one
 * of four row kinds. getView then inflates the matching layout and styles it from the message's
 * type, direction, style, flags and the current theme. Avatars load through Glide as circular
 * crops, and flag bit 4 marks messages that indexOfMarked can find until their row is first bound.
 */
package app.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;

import java.util.Iterator;
import java.util.LinkedList;

import app.config.ChatMessage;
import me.zennovex.galachat.R;

public final class MessageAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Zero-saturation color matrix filter, applied to the avatar and the access icon of messages
	 * with flag 8 so they render in grayscale.
	 */
	ColorMatrixColorFilter grayFilter;
	/**
	 * Smiley drawables from R.array.smilies; type-6 messages index it with smileyIndex minus 1000.
	 */
	private TypedArray smilies;

	/**
	 * Raw LinkedList of ChatMessage; a message's index here is both its adapter position and its
	 * item id.
	 */
	private LinkedList messages;
	/**
	 * Enforced only when trimToLimit is called; adding messages never trims on its own.
	 */
	private int maxMessages = 200;

	/**
	 * Must cover every value getItemViewType returns (0 to 3), because ListView requires each view
	 * type to be below this count.
	 */
	private static final int VIEWS_COUNT = 4;

	/**
	 * Set through setListener; nothing in this class reads it.
	 */
	ItemClickListener listener;
	/**
	 * 0 selects the light resources; any other value selects the dark variants throughout getView.
	 */
	private int theme = 0;
	private final RequestManager glide;
	/**
	 * Attached to every avatar load by URL or asset path, but not to the default-picture load.
	 */
	RequestListener imageListener = new BitmapDensityListener();

	/**
	 * Builds the grayscale filter, loads the smiley array and binds a Glide request manager to the
	 * given context.
	 */
	public MessageAdapter(final Context con) {
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(m);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		smilies = con.getResources().obtainTypedArray(R.array.smilies);

		messages = new LinkedList();
		context = con;
		glide = Glide.with(con);
	}

	/**
	 * Appends at the tail, so the newest message becomes the last row; no size limit is applied
	 * here.
	 */
	public final void addMessage(final ChatMessage m) {
		// message.avatarUrl为头像地址
		messages.add(m);
		notifyDataSetChanged();
	}

	/**
	 * Duplicate detection relies on ChatMessage.equals; observers are notified even when nothing
	 * was added.
	 */
	public final void addMessageIfAbsent(final ChatMessage m) {
		if (!messages.contains(m)) {
			messages.add(m);
		}
		notifyDataSetChanged();
	}

	public final void trimToLimit() {
		// Drops head entries until the size is at most maxMessages. With 203 messages and the
		// limit of 200, three removals run, and each fires its own notifyDataSetChanged through
		// removeMessage.
		while (messages.size() > maxMessages) {
			removeMessage((ChatMessage) messages.get(0));
		}
	}
	
	/** Shows exactly these messages, oldest first. */
	public final void setItems(final java.util.List<ChatMessage> items) {
		// Replaces the contents in the given order without notifying observers. A null list makes
		// addAll throw after the old contents are already gone.
		messages.clear();
		messages.addAll(items);
	}

	public final void clear() {
		messages.clear();
		notifyDataSetChanged();
	}

	// returns the last message still awaiting confirmation
	public final ChatMessage findLastPending() {
		// Walks from the newest end, so the most recent message with a null confirmation wins.
		// Observers are notified only when such a message is found; an empty list or a fully
		// confirmed one returns null.
		for (int i = messages.size() - 1; i >= 0; --i) {
			ChatMessage m = (ChatMessage) messages.get(i);

			if (m.confirmation == null) {
				notifyDataSetChanged();
				return m;
			}
		}
		return null;
	}

	public final int getCount() {
		return messages.size();
	}

	public final long getItemId(final int arg0) {
		// Ids are positions, so they shift whenever an earlier message is removed.
		return arg0;
	}

	public final int getItemViewType(final int position) {
		// Types 0 and 6 give 2 when direction is 1 and 0 otherwise. Type 1 gives 3 or 1 the same
		// way, and every other type gives 0; getView picks the layout from this value.
		ChatMessage msg = (ChatMessage) messages.get(position);
		// A null entry falls back to the plain message kind.
		if (msg == null) return 0;

		// user message
		if (msg.type == 0 || msg.type == 6) {
			// my message
			return (msg.direction == 1) ? 2 : 0;
		}

		if (msg.type == 1) {
			return (msg.direction == 1) ? 3 : 1;
		}

		// any other message type
		return 0;
	}

	public final View getView(final int position, View view, final ViewGroup parent) {
		// Every visual property is reset on each call, because a recycled convert view keeps the
		// styles of whatever message it showed before.
		final int type = getItemViewType(position);
		final Context con = context;
		ItemViewHolder h;

		if (view == null) {
			final LayoutInflater vi = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Kind 1 uses the action layout, 2 the own-message layout, 3 the own-action layout and
			// 0 the standard one; for example an outgoing type-1 message (kind 3) gets
			// chat_myactionview.
			view = vi.inflate(type == 1 ? R.layout.chat_actionview : (type == 2 ?
					R.layout.chat_mymessageview2 : (type == 3 ?
					R.layout.chat_myactionview : R.layout.chat_messageview)), parent, false);

			// Views are looked up once and kept in the tag so recycled rows skip findViewById.
			// Holder fields can be null where a layout lacks that view, hence the null checks on
			// icon, title and badge below.
			h = new ItemViewHolder();
			h.root = view.findViewById(R.id.message_box);
			h.icon = (ImageView) view.findViewById(R.id.message_userpic);

			h.separator = view.findViewById(R.id.message_userpic_panel);
			// The listener is created once per inflated row, while separator's tag is updated to
			// the current message on every bind.
			h.separator.setOnClickListener(new MenuClickListener(this));

			h.arrow = (ImageView) view.findViewById(R.id.message_access);
			h.title = (TextView) view.findViewById(R.id.nickname);
			h.subtitle = (TextView) view.findViewById(R.id.timestamp);
			h.detail = (TextView) view.findViewById(R.id.message_text);
			h.badge = (ImageView) view.findViewById(R.id.message_icon);
			view.setTag(h);
		} else {
			h = (ItemViewHolder) view.getTag();
			if (h.badge != null) {
				h.badge.setVisibility(View.GONE);
			}
		}

		final ChatMessage message = (ChatMessage) messages.get(position);
		// Clearing bit 4 once the row is bound means indexOfMarked stops reporting this message.
		message.flags &= ~4; // remove mark
		h.separator.setTag(message);
		if (h.badge != null) {
			h.badge.setVisibility(View.GONE);
		}
		if (h.icon != null) {
			// Flag 8 grays both the avatar and the access icon. The else branch resets the filter
			// because a recycled row may still carry the gray filter from another message.
			if ((message.flags & 8) != 0) {
				h.icon.setColorFilter(grayFilter);
				h.arrow.setColorFilter(grayFilter);
			} else {
				h.icon.setColorFilter(null);
				h.arrow.setColorFilter(null);
			}
		}
		// Body font size enlarged by 35%: a 20 px text size gives 27 px, which sets the smiley
		// bounds and is passed to getText.
		final float textSize = h.detail.getTextSize() * 1.35f;

		String uri = message.avatarUrl;
		// Without an avatar URL, topics (type 7) and system messages (flag 0x10 or sender id 0)
		// get bundled asset images. The _d file is used for any non-zero theme, and style 1 picks
		// the advert variant. Everything else keeps uri null and falls back to default_userpic.
		if (uri == null) {
			if (message.type == 7) {
				uri = "file:///android_asset/" + (theme == 0 ? "topic.png" : "topic_d.png");
			} else if ((message.flags & 0x10) != 0 || message.senderId == 0) {
				uri = message.style == 1 ? "file:///android_asset/" + (theme == 0 ? "system_adv.png" : "system_adv_d.png") : "file:///android_asset/" + (theme == 0 ? "system.png" : "system_d.png");
			}
		}
		int resources = R.drawable.default_userpic;
		RequestManager requestManager = glide;
		if(uri!=null) {
			// URL and asset avatars load as bitmaps without animation and pass through
			// imageListener; both branches crop to a circle so all avatars match.
			RequestBuilder requestBuilder = (RequestBuilder) requestManager.asBitmap().load(uri).dontAnimate();
			((RequestBuilder) requestBuilder.listener(imageListener).circleCrop()).into(h.icon);
		}else{
			((RequestBuilder) requestManager.load(resources).circleCrop()).into(h.icon);
		}
		// Styles 2 and 1 replace the per-type colors entirely; only other style values reach the
		// switch on type.
		if(message.style==2) {
			h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_srv_selector : R.drawable.chat_srv_selector_dark);
			h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_srv : R.color.msg_font_srv_dark));
			h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_srv_nick : R.color.msg_font_srv_nick_dark));
			h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_srv_time : R.color.msg_font_srv_time_dark));
		} else if(message.style==1) {
			h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_adv_selector : R.drawable.chat_adv_selector_dark);
			h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_adv : R.color.msg_font_adv_dark));
			h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_adv_nick : R.color.msg_font_adv_nick_dark));
			h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_adv_time : R.color.msg_font_adv_time_dark));
		} else {// go standard layout
			switch (message.type) {
				case 7:
					h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_adv_selector : R.drawable.chat_adv_selector_dark);
					h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_topic : R.color.msg_font_topic_dark));
					h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_topic_nick : R.color.msg_font_topic_nick_dark));
					h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_topic_time : R.color.msg_font_topic_time_dark));
					break;
					// Types 2, 3, 4 and 8 share the plain row background and the join/part body
					// color.
					case 2:
						case 3:
							case 4:
								case 8:
									h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_item_selector : R.drawable.chat_item_selector_dark);
									h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_nick : R.color.msg_font_nick_dark));
									h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_join_part : R.color.msg_join_part_dark));
									h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_time : R.color.msg_font_time_dark));
									break;
									case 1:
										// action
										if(message.direction==1) {
											h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_my_act_time : R.color.msg_font_my_act_time_dark));
											h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_my_act : R.color.msg_font_my_act_dark));
											h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_action_my_selector : R.drawable.chat_action_my_selector_dark);
										} else if(message.direction==2) {
											h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_act_to_me : R.color.msg_font_act_to_me_dark));
											h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_action_to_me_selector : R.drawable.chat_action_to_me_selector_dark);
											h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_act_to_me_nick : R.color.msg_font_act_to_me_nick_dark));
											h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_act_to_me_time : R.color.msg_font_act_to_me_time_dark));
										} else {
											h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_act : R.color.msg_font_act_dark));
											h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_action_to_all_selector : R.drawable.chat_action_to_all_selector_dark);
											h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_act_nick : R.color.msg_font_act_nick_dark));
											h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_act_time : R.color.msg_font_act_time_dark));
										}
										break;
										case 6:
											// emo
											if(message.direction==1) {
												h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_emo_my_selector : R.drawable.chat_emo_my_selector_dark);
											} else {
												h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_emo_selector : R.drawable.chat_emo_selector_dark);
												h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_emo_nick : R.color.msg_font_emo_nick_dark));
											}
											h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_emo : R.color.msg_font_emo_dark));
											h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_emo_time : R.color.msg_font_emo_time_dark));
											break;
											case 0:
												// Direction 2 marks a message addressed to the user
												// and 1 the user's own message. In the own case the
												// badge shows until delivered is true, and badge is
												// used without a null check, so the own-message
												// layout must contain message_icon.
												if(message.direction==2) {
													h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_to_me_selector : R.drawable.chat_to_me_selector_dark);
													h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_to_me : R.color.msg_font_to_me_dark));
													h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_to_me_nick : R.color.msg_font_to_me_nick_dark));
													h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_to_me_time : R.color.msg_font_to_me_time_dark));
												} else if(message.direction==1) {
													h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_my_msg_selector : R.drawable.chat_my_msg_selector_dark);
													h.badge.setVisibility(message.delivered ? View.GONE : View.VISIBLE);
													h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_my : R.color.msg_font_my_dark));
													h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_my_time : R.color.msg_font_my_time_dark));
												} else {
													h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_item_selector : R.drawable.chat_item_selector_dark);
													h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font : R.color.msg_font_dark));
													h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_nick : R.color.msg_font_nick_dark));
													h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_time : R.color.msg_font_time_dark));
												}
												// Reached only when style is neither 1 nor 2, so any
												// other non-zero style is applied directly as the
												// body text color value.
												if(message.style!=0) {
													h.detail.setTextColor(message.style);
												}
												break;
				default:
					h.detail.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font : R.color.msg_font_dark));
					h.root.setBackgroundResource(theme == 0 ? R.drawable.chat_item_selector : R.drawable.chat_item_selector_dark);
					h.title.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_nick : R.color.msg_font_nick_dark));
					h.subtitle.setTextColor(con.getResources().getColor(theme == 0 ? R.color.msg_font_time : R.color.msg_font_time_dark));
					break;
			}
		}

		final int msgType = message.type;
		String nick = message.nick;
		if (msgType == 6) {
			// The image span below replaces the first character of this prefix, giving the smiley
			// image followed by a space before the text.
			SpannableString plus = new SpannableString("+ ");
			// smileyIndex is offset by 1000, so an index of 1003 selects drawable 3 of
			// R.array.smilies.
			Drawable drawable = smilies.getDrawable(message.smileyIndex - 1000);
			int s = (int) textSize;
			drawable.setBounds(0, 0, s, s);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			plus.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// An empty nick marks the user's own emote, which is shown with a blank title and
			// without the smiley prefix.
			if (nick == null || nick.length() == 0) {// myemo
				h.title.setText("");
				h.detail.setText(message.getText(con, textSize));
			} else {
				if (h.title != null) {
					h.title.setText(nick);
				}
				h.detail.setText(TextUtils.concat(plus, message.getText(con, textSize)));
			}

		} else if (msgType == 1) {
			if (h.title != null) {
				h.title.setText(nick);
			}
			final Spannable msg = message.getText(con, textSize);
			// The italic span covers the whole Spannable returned by getText, so action rows
			// render in italics.
			msg.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, msg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			h.detail.setText(msg);
		} else {
			if (msgType == 0) {// message
				if (h.title != null) {
					h.title.setText(nick);
				}
				h.detail.setText(message.getText(con, textSize));
			} else {
				// Non-message types without a sender name are titled Galachat.
				if (nick == null || nick.length() == 0) {
					nick = "Galachat";
				}
				h.title.setText(nick);
				h.detail.setText(message.getText(con, textSize));
			}
		}
		h.subtitle.setText(message.getTimeText());

		// Flag 1 shows a crown and takes precedence over flag 2's star. The access icon's
		// background must be a GradientDrawable for the tint cast to succeed.
		if ((message.flags & 1) != 0) {
			h.arrow.setVisibility(View.VISIBLE);
			h.arrow.setImageResource(R.drawable.crown_2);
			((GradientDrawable) h.arrow.getBackground()).setColor(con.getResources().getColor(theme == 0 ? R.color.msg_access_bg : R.color.msg_access_bg_dark));
		} else if ((message.flags & 2) != 0) {
			h.arrow.setVisibility(View.VISIBLE);
			h.arrow.setImageResource(R.drawable.star_2);
			((GradientDrawable) h.arrow.getBackground()).setColor(con.getResources().getColor(theme == 0 ? R.color.msg_access_bg : R.color.msg_access_bg_dark));
		} else {
			// Hidden explicitly so a recycled row does not keep another message's crown or star.
			h.arrow.setVisibility(View.GONE);
		}
		return view;
	}

	public final int getViewTypeCount() {
		return VIEWS_COUNT;
	}

	public final ChatMessage getItem(final int position) {
		return (ChatMessage) messages.get(position);
	}

	public final int indexOfMarked(final int startsFromPosition) {
		// Returns the first position at or after the start whose message is incoming (direction 2)
		// and still has bit 4 set; a start of -1 or no match gives -1. Starting at 5 in a 10-row
		// list checks positions 5 to 9.
		if (startsFromPosition == -1) return -1;
		for (int i = startsFromPosition; i < getCount(); i++) {
			final ChatMessage item = getItem(i);
			if (item.direction == 2 && (item.flags & 4) != 0) {
				return i;
			}
		}
		return -1;
	}

	public final boolean isEnabled(final int position) {
		// Every row, including system and topic rows, reports itself as clickable.
		return true;
	}

	public final void clearReferences() {
		// Nulls each message's cache field and leaves the list itself unchanged.
		final Iterator iter = messages.iterator();

		while (iter.hasNext()) {
			((ChatMessage) iter.next()).cache = null;
		}
	}

	public void removeMessage(ChatMessage message) {
		// Removes the first element equal to message by ChatMessage.equals, then notifies
		// observers even if nothing matched.
		messages.remove(message);
		notifyDataSetChanged();
	}

	public final void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Bindings depend on the theme, so every row is redrawn.
	 */
	public final void setTheme(int theme) {
		this.theme = theme;
		notifyDataSetChanged();
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		// The framework's Observable throws IllegalArgumentException on a null observer, so a null
		// is ignored here instead.
		if (observer == null) return;
		super.unregisterDataSetObserver(observer);
	}

}
