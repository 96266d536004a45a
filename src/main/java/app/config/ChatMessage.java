package app.config;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import app.chat3.SmileyReplacer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the chat. type: 0 message, 1 action, 2/3/4/8 join or part, 6 emotion, 7 topic;
 * direction: 1 mine, 2 to me; flags: 1 crown, 2 star, 4 new, 8 gray, 0x10 system; style: 0, 1
 * adv, 2 srv, or an ARGB colour.
 */
public final class ChatMessage {
    public int type;
    public int direction;
    public int flags;
    public int style;
    public int status;
    public int userId;
    public int senderId;
    public int smileyIndex;
    public String nick;
    public String text;
    public String altText;
    public String avatarUrl;
    public String userpic;
    public String confirmation;
    public boolean delivered;
    public long time = System.currentTimeMillis();
    public Spannable cache;
    public RefreshListener refreshListener;

    /**
     * The text as shown, its smiley codes drawn at textSize; built once and kept in cache until
     * the adapter clears it.
     */
    public final Spannable getText(Context context, float textSize) {
        // Built only once: changing text later keeps the old cache until cache is set to null.
        if (this.cache == null) {
            // A null text shows as an empty line.
            SpannableString shown = new SpannableString(this.text == null ? "" : this.text);
            SmileyReplacer.replaceSmileys(shown, context, textSize);
            this.cache = shown;
        }
        return this.cache;
    }

    public final String getTimeText() {
        // A new SimpleDateFormat each call, since one instance must not be shared across threads.
        // The time uses the device locale and time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(this.time));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage m = (ChatMessage) o;
        // Equal lines share type, sender, time and text. hashCode uses only text and sender, which
        // this test includes, so equal lines hash alike.
        return m.type == type && m.senderId == senderId && m.time == time
                && (text == null ? m.text == null : text.equals(m.text));
    }

    @Override
    public int hashCode() {
        return (text == null ? 0 : text.hashCode()) * 31 + senderId;
    }
}
