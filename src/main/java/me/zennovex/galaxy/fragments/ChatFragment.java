/*
 * Shows the planet screen's chat: a ListView fed by a MessageAdapter, an input line with a reply
 * mode, a scroll-to-end button with an indicator, and a join/leave notice panel. Messages added
 * before onAttach are buffered in pendingMessages and moved into the adapter once it exists.
 * onCreateView then wires the views and listeners and calls applyTheme, so methods that touch
 * views need both steps done. Reply state lives in replyPrefix and replyUserId, kept in step with
 * the input by setReplyTarget, startReply, replyTo and onTextEntered. Join/leave notices go
 * through a queue, a busy flag and a Handler message that fades the panel out.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.chat.ItemClickListener;
import app.chat.MessageAdapter;
import app.config.ChatMessage;
import app.config.RefreshListener;
import browser.ui.FragmentClickListener;
import listeners.InputDialogListener;
import listeners.PageActionHandler;
import listeners.TextInsertListener;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

/**
 * This Fragment holds the chat panel "inside" the planet activity
 */
public class ChatFragment extends Fragment implements InputDialogListener, TextInsertListener, Handler.Callback {

    /**
     * Theme index 0 picks the light resources in applyTheme and updateSmileIcon, and any other
     * value picks the dark ones.
     */
    public static final int INITIAL_THEME = 0;
    /**
     * This is the what code of the Handler message that starts the fade-out of the join/leave
     * panel, and handleMessage reacts only to it.
     */
    private static final int MESSAGE_HIDE_JOIN_PANEL = 4344;
    Context context;
    MessageAdapter chatAdapter;
    private int themeIndex = INITIAL_THEME;
    private View rootView;
    private ListView chatList;
    EditText inputField;
    View replyClearButton;
    private ImageView joinPartIcon;
    private TextView joinPartName;
    private ImageView smileButton;

    View scrollToEndButton;
    View scrollToEndIndicator;
    private ImageView scrollToEndIcon;

    /**
     * ColorStateList takes the first spec that matches the view's state, so the order of these
     * rows decides which color is used.
     */
    int[][] colorStates = new int[][]{
            new int[]{android.R.attr.state_enabled}, // enabled
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_pressed}  // pressed
    };

    int[] disabledColors = new int[]{
            0xFFBEDD75,
            0xFFBEDD75,
            0xFFBEDD75,
            0xFFAECD65
    };
    int[] enabledColors = new int[]{
            0xFF313540,
            0xFF313540,
            0xFF313540,
            0xFF212530
    };
    /**
     * Each list pairs the four state specs with one of the two color arrays, entry by entry.
     */
    ColorStateList disabledColorList = new ColorStateList(
            colorStates, enabledColors
    );
    ColorStateList enabledColorList = new ColorStateList(
            colorStates, disabledColors
    );
    PageActionHandler chatHost;
    /**
     * Holds the text the input starts with while replying, e.g. "Ann, ", and is null when not
     * replying.
     */
    String replyPrefix;
    /**
     * This user id is sent with each line, and 0 means the line is not a reply.
     */
    int replyUserId;
    /**
     * Holds messages that arrive before onAttach creates the adapter; onAttach copies them in
     * order and then clears the list.
     */
    ArrayList pendingMessages = new ArrayList();
    /**
     * Set when a notice is shown; the join/leave methods use it to keep a notice up for at least
     * one second.
     */
    private long lastNoticeTime;
    /**
     * Holds notices that wait while another is on screen, taken in arrival order by
     * showNextNotice.
     */
    private ConcurrentLinkedQueue pendingNotices = new ConcurrentLinkedQueue();
    /**
     * True from showNotice until showNextNotice finds the queue empty or the fragment pauses.
     */
    private boolean noticeShowing = false;
    SearchTextWatcher textWatcher;
    ItemClickListener adapterListener = new ListItemSelectionListener(this);
    /**
     * Built with this fragment as its callback, so delayed messages reach handleMessage on the
     * thread that created the fragment.
     */
    private Handler handler = new Handler(this);
    /**
     * UI handlers
     */
    private final View.OnKeyListener keyListener = new ChatInputKeyListener(this);
    private final AbsListView.OnScrollListener scrollListener = new ChatScrollListener(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new PageItemLongClickListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new PageItemClickListener(this);
    private final RefreshListener messageListener = new SettingsSyncListener(this);
    private PlanetActionPanel chatController;

    /**
     * Shows the next queued join/leave notice, or marks the notice panel as free.
     */
    static void showNextNotice(ChatFragment fragment) {
        // With nothing queued the panel is marked free, so the next join or leave notice is shown
        // at once instead of queued.
        if (fragment.pendingNotices.isEmpty()) {
            fragment.noticeShowing = false;
        } else {
            fragment.showNotice((CodeMessage) fragment.pendingNotices.poll());
        }
    }

    /**
     * Example with replyPrefix "Ann, ": the line "Ann, hi" keeps replyUserId, but "hi" fails the
     * startsWith check on "Ann," and sends 0. Nothing is sent when no host is set.
     */
    final void onTextEntered(String str) {
        if (chatHost != null) {
            if (replyPrefix == null || !str.startsWith(replyPrefix.trim()))
                replyUserId = 0;
            chatHost.onInputChanged(replyUserId, str);
        }
    }

    /**
     * Fades the panel in and schedules its fade-out: after 3 s if nothing else waits, or after 1 s
     * if more notices are queued, so a backlog moves faster.
     */
    private void showNotice(CodeMessage msg) {
        noticeShowing = true;
        lastNoticeTime = System.currentTimeMillis();
        // The message's code is used directly as a drawable resource id; the join/leave methods
        // pass R.drawable.join or R.drawable.leave.
        joinPartIcon.setImageResource(msg.code);
        joinPartName.setText(msg.message);
        joinPartPanel.setAlpha(0);
        joinPartPanel.setVisibility(View.VISIBLE);
        // setListener(null) drops any end listener left on the view's animator by an earlier
        // fade-out, so this fade-in does not trigger it.
        joinPartPanel.animate().setListener(null).alpha(1).setDuration(300).setInterpolator(new DecelerateInterpolator());
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_JOIN_PANEL, pendingNotices.isEmpty() ? 3000 : 1000);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 60065 is handled; a cancelled result or a missing Intent leaves the
        // input unchanged.
        if (requestCode == 60065) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (data == null)
                    return;
                // Insert dialog input text in the chat box
                String addition = data.getStringExtra("textbox.text");
                insertText(addition);
            }
        }
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
        // The host must be an AcGalaxyPlanet, otherwise the cast throws.
        AcGalaxyPlanet planet = (AcGalaxyPlanet) context;
        chatController = planet.getChatController();
        // The adapter is created here, before any view exists, so from now on addMessage feeds it
        // directly.
        chatAdapter = new MessageAdapter(context);
        chatAdapter.setListener(adapterListener);
        // Buffered messages are added in arrival order, with one notifyDataSetChanged for the
        // whole batch.
        if (!pendingMessages.isEmpty()) {
            for (Object o : pendingMessages) {
                chatAdapter.addMessage((ChatMessage) o);
            }
            chatAdapter.notifyDataSetChanged();
            pendingMessages.clear();
        }
        // If the host does not implement PageActionHandler, the exception is swallowed and
        // chatHost keeps any value given through setChatHost. onCreateView calls attachChat on it.
        try {
            chatHost = (PageActionHandler) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        AcGalaxyPlanet planet = (AcGalaxyPlanet) context;
        chatController = planet.getChatController();
        PreferenceManager.getDefaultSharedPreferences(context);
        // The view is inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fr_chat_list, null);
        replyClearButton = view.findViewById(R.id.reply_clear_button);
        replyClearButton.setOnClickListener(new PanelClickListener(0, this));
        chatList = (ListView) view.findViewById(R.id.chat);
        chatList.setOnTouchListener(new PlanetTouchListener(this));
        scrollToEndButton = view.findViewById(R.id.chat_to_end);
        scrollToEndButton.setOnClickListener(new FragmentClickListener(1, this));
        scrollToEndIndicator = view.findViewById(R.id.chat_to_end_ind);
        scrollToEndIcon = (ImageView) view.findViewById(R.id.chat_to_end_icon);
        chatList.setOnItemClickListener(itemClickListener);
        chatList.setOnItemLongClickListener(itemLongClickListener);
        chatList.setOnScrollListener(scrollListener);
        chatList.setAdapter(chatAdapter);
        inputField = (EditText) view.findViewById(R.id.input);
        // The watcher is kept in textWatcher so the reply methods can set its suppressNext flag
        // before they call setText.
        inputField.addTextChangedListener(textWatcher = new SearchTextWatcher(new OwnerRef(this)));
        inputField.setOnKeyListener(keyListener);
        inputField.setOnTouchListener(new PlanetTouchListener(this));
        inputField.setOnFocusChangeListener(new FocusChangeListener(this));
        smileButton = (ImageView) view.findViewById(R.id.smile_button);
        smileButton.setOnClickListener(new ToolbarClickListener(0, this));
        ImageView sendButton = (ImageView) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new TabClickListener(0, this));
        joinPartPanel = view.findViewById(R.id.join_part_panel);
        joinPartPanel.setOnClickListener(new DialogClickListener2(1, this));
        joinPartIcon = (ImageView) view.findViewById(R.id.join_part_icon);
        joinPartName = (TextView) view.findViewById(R.id.join_part_name);
        // rootView must be set before applyTheme, which finds the chat and input panels through
        // it.
        rootView = view;
        applyTheme();
        // Hands this fragment to the host only after every view and listener above is wired.
        chatHost.attachChat(this);
        return view;
    }

    @Override
    public final void onPause() {
        // Pending hide messages are removed and the panel is hidden, so no fade runs while paused;
        // queued notices stay in pendingNotices.
        chatAdapter.clearReferences();
        handler.removeCallbacksAndMessages(null);
        joinPartPanel.setVisibility(View.GONE);
        // With the flag cleared, the first join or leave notice after resume is shown at once.
        noticeShowing = false;
        super.onPause();

    }

    @Override
    public final void onResume() {
        super.onResume();
        if (chatController == null) {
            AcGalaxyPlanet planet = (AcGalaxyPlanet) context;
            chatController = planet.getChatController();
        }
        // The theme is reread on every resume, so a change made in settings applies when the
        // fragment comes back.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        String nextTheme = sp.getString("pref_key_theme", "0");
        // Reset first, so a non-numeric preference value falls back to the light theme.
        themeIndex = 0;
        try {
            themeIndex = Integer.parseInt(nextTheme);
        } catch (NumberFormatException e) {
        }
        applyTheme();
    }

    public final void addMessage(ChatMessage remote) {
        if (remote == null)
            return;
        // Before onAttach there is no adapter, so the message waits in pendingMessages.
        if (chatAdapter != null) {
            // Each message gets the fragment's refresh listener before the adapter receives it.
            remote.refreshListener = messageListener;
            chatAdapter.addMessageIfAbsent(remote);
            // The indicator is raised only while the scroll-to-end button is visible, meaning the
            // last row is off screen. It also needs a type 2 message with bit value 4 set in
            // flags.
            if (scrollToEndButton.getVisibility() == View.VISIBLE && (remote.type == 2)) {
                if ((remote.flags & 4) != 0) {
                    scrollToEndIndicator.setVisibility(View.VISIBLE);
                }
            }
        } else
            pendingMessages.add(remote);
    }

    @Override
    public final void insertText(String text) {
        // Text goes in at the start of the selection and replaces nothing.
        int cursorPos = inputField.getSelectionStart();
        Editable editable = inputField.getText();
        editable.insert(cursorPos, text);
    }

    public final void refreshAdapter() {
        if (chatAdapter != null)
            chatAdapter.trimToLimit();
    }

    public final void clearPendingNotices() {
        pendingNotices.clear();
    }

    /**
     * Call this to remove all messages
     */
    public final void clearChat() {
        // Both scroll buttons are hidden because an empty list has nothing to scroll to.
        chatAdapter.clear();
        scrollToEndButton.setVisibility(View.GONE);
        scrollToEndIndicator.setVisibility(View.GONE);
    }

    public final void clearReply() {
        // TextWatcher callbacks run inside setText, so the flag is set first for the watcher to
        // see. Only the field and the clear button change; replyPrefix and replyUserId are left to
        // replyTo or onTextEntered.
        textWatcher.suppressNext = true;
        inputField.setText("");
        replyClearButton.setVisibility(View.GONE);
    }

    /** Leaves reply mode after a sent line that no longer starts with the reply prefix. */
    final void replyTo() {
        replyPrefix = null;
        replyUserId = 0;
        replyClearButton.setVisibility(View.GONE);
    }

    public final ChatMessage removeMessageAt(int position) {
        ChatMessage markedMsg = null;
        // Returns null without an adapter, for INVALID_POSITION, or for a position past the end;
        // otherwise it removes the message and returns it.
        if ((chatAdapter != null) && (position != AdapterView.INVALID_POSITION)) {
            if (position < chatAdapter.getCount()) {
                markedMsg = chatAdapter.getItem(position);
                chatAdapter.removeMessage(markedMsg);
            }
        }
        return markedMsg;
    }

    public final void removeMessage(ChatMessage deleteMessage) {
        if (chatAdapter != null)
            chatAdapter.removeMessage(deleteMessage);
    }

    @Override
    public final void updateSmileIcon(boolean showingKeyboard) {
        smileButton.setImageResource(showingKeyboard ? R.drawable.keyboard : R.drawable.smile);
        // The tint follows the theme as in applyTheme, so the swapped icon keeps the same color.
        smileButton.setColorFilter(context.getResources().getColor(themeIndex == 0 ?
                        R.color.send_icon : R.color.send_icon_dark
                )
                , PorterDuff.Mode.SRC_IN
        );

    }

    public final View getChatView() {
        return chatController.getFlyButton();
    }

    public final void scrollToEnd() {
        // Does nothing on an empty list, where count - 1 would be -1.
        if (chatAdapter.getCount() > 0) {
            // setSelection jumps to the last row first, and smoothScrollToPosition then also
            // animates to it.
            chatList.setSelection(chatAdapter.getCount() - 1);
            chatList.smoothScrollToPosition(chatAdapter.getCount() - 1);
            scrollToEndButton.setVisibility(View.GONE);
            scrollToEndIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Only starts the fade-out, with an AnimatorEndListener attached to this animation; other
        // what codes return false.
        if (msg.what == MESSAGE_HIDE_JOIN_PANEL) {
            AnimatorEndListener s = new AnimatorEndListener(this);
            // Alpha is reset to 1 so the fade always runs from fully visible.
            joinPartPanel.setAlpha(1);
            joinPartPanel.animate().setListener(s).alpha(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
            return true;
        }
        return false;
    }

    public final void updateScrollButtons() {
        if (chatAdapter.getCount() > 0) {
            // The branches below treat -1 from indexOfMarked as no marked message.
            int unscrolledPosition = chatAdapter.indexOfMarked(0);
            int newPosition = unscrolledPosition;
            // With no marked message, or with the marked one in the last row, the list jumps to
            // the end. Example with 10 rows: marked index 9 or -1 gives newPosition 9.
            if ((chatAdapter.getCount() == unscrolledPosition + 1) || (unscrolledPosition == -1)) {
                newPosition = chatAdapter.getCount() - 1;
                chatList.setSelection(newPosition);
                chatList.smoothScrollBy(0, 0);
            } else {
                View first = chatList.getChildAt(0);
                if (first != null) {
                    // The offset from the top is the list height minus one row height, which puts
                    // the marked row near the bottom. Example: a 1200 px list with a 200 px first
                    // child gives 1000.
                    int padding = chatList.getHeight() - first.getHeight();
                    chatList.setSelectionFromTop(unscrolledPosition, padding);
                    chatList.smoothScrollBy(0, 0);
                } else {
                    // With no child laid out the offset cannot be computed, so both scroll buttons
                    // are hidden instead.
                    scrollToEndButton.setVisibility(View.GONE);
                    scrollToEndIndicator.setVisibility(View.GONE);
                }
            }
            // When the last row is off screen the button is shown. The indicator is shown only if
            // another marked message exists after newPosition.
            if (chatList.getLastVisiblePosition() < chatAdapter.getCount() - 1) {
                if (View.VISIBLE != scrollToEndButton.getVisibility())
                    scrollToEndButton.setVisibility(View.VISIBLE);
                if ((View.VISIBLE == scrollToEndButton.getVisibility()) && (chatAdapter.indexOfMarked(newPosition + 1) != -1)) {
                    scrollToEndIndicator.setVisibility(View.VISIBLE);
                } else
                    scrollToEndIndicator.setVisibility(View.GONE);
            } else {
                // The last row is visible, so both are hidden; the button is checked first so its
                // state changes only when needed.
                if (View.VISIBLE == scrollToEndButton.getVisibility()) {
                    scrollToEndButton.setVisibility(View.GONE);
                    scrollToEndIndicator.setVisibility(View.GONE);
                }

            }
        }

    }

    public final void setAutoScroll(boolean enabled) {
        // Enabling scrolls to the marked or last message, and disabling jumps to the top.
        // TRANSCRIPT_MODE_NORMAL lets the list follow new items only when the last one is already
        // in view.
        if (enabled)
            updateScrollButtons();
        else
            chatList.setSelection(0);

        chatList.setTranscriptMode((enabled ? ListView.TRANSCRIPT_MODE_NORMAL : ListView.TRANSCRIPT_MODE_DISABLED));
    }

    /**
     * This is the join/leave notice panel, faded in by showNotice and faded out by handleMessage.
     */
    View joinPartPanel;

    /**
     * Needs rootView, chatList, inputField and chatAdapter set, so it works only after both
     * onAttach and onCreateView.
     */
    public final void applyTheme() {
        rootView.findViewById(R.id.chat_panel).setBackgroundColor(getResources().getColor(
                themeIndex == 0 ?
                        R.color.msg_bg_standard : R.color.msg_bg_standard_dark));
        chatList.setBackgroundResource(themeIndex == 0 ?
                R.drawable.bg_tile : R.drawable.bg_tile_dark);
        scrollToEndButton.setBackgroundResource(themeIndex == 0 ?
                R.drawable.fab_new_msg : R.drawable.fab_new_msg_dark);
        scrollToEndIcon.setColorFilter(context.getResources().getColor(themeIndex == 0 ?
                R.color.chat_to_end_icon : R.color.chat_to_end_icon_dark), PorterDuff.Mode.SRC_IN);
        View panel = rootView.findViewById(R.id.mid_input_panel);
        panel.setBackgroundResource(themeIndex == 0 ?
                R.drawable.mid_white_line : R.drawable.mid_white_line_dark);
        // Elevation is set through ViewCompat, which applies it only where the platform supports
        // it.
        ViewCompat.setElevation(panel, getResources().getDimension(R.dimen.elevation_app_bar_planet));
        ImageView image = ((ImageView) panel.findViewById(R.id.smile_button));
        image.setColorFilter(context.getResources().getColor(themeIndex == 0 ?
                R.color.send_icon : R.color.send_icon_dark), PorterDuff.Mode.SRC_IN);
        image = (ImageView) panel.findViewById(R.id.send_button);
        image.setColorFilter(context.getResources().getColor(themeIndex == 0 ?
                R.color.send_icon : R.color.send_icon_dark), PorterDuff.Mode.SRC_IN);
        inputField.setTextColor(getResources().getColor(themeIndex == 0 ?
                android.R.color.black : android.R.color.white));
        inputField.setHintTextColor(getResources().getColor(themeIndex == 0 ?
                R.color.mid_input_hint : R.color.mid_input_hint_dark));
        // The adapter receives the same index, so message rows use the same light or dark choice.
        chatAdapter.setTheme(themeIndex);

    }

    public final void setChatHost(PageActionHandler handler) {
        chatHost = handler;
    }

    /**
     * A null replyName turns reply mode off, and any other name turns it on with the prefix name +
     * ", ". In both cases, typed text that does not match a reply pattern is left untouched.
     */
    public final void setReplyTarget(int who, String replyName) {
        String prefix = null;
        String text = inputField.getText().toString();
        if (replyName != null)
            prefix = replyName + ", ";

        if (prefix == null) {
            // Turn off reply mode
            if (replyPrefix != null) {
                // Example: with replyPrefix "Ann, ", the input "Ann," clears the field, while the
                // input "Ann, hi" returns and keeps reply mode.
                if (!text.trim().equals(replyPrefix.trim()))
                    // Current input doesn't match the reply pattern, do not clear
                    return;
            } else if (text.length() > 0)
                return;
            // Reached only when the input equals the old prefix, or when it is empty and no reply
            // is active.
            replyClearButton.setVisibility(View.GONE);
            replyPrefix = null;
            textWatcher.suppressNext = true;
            inputField.setText("");
            replyUserId = 0;
        } else {
            // Turn on reply mode, but only if the input is empty or holds a reply pattern
            if (replyPrefix == null) {
                // Example: for the name "Bob", an input of "Bob, " or an empty input passes, while
                // "hello" returns with nothing changed.
                if ((text.length() > 0) && !text.trim().equals(prefix.trim()))
                    return;
            } else {
                // Already replying: the target switches only when the input is empty or holds
                // nothing but the old prefix.
                if (text.length() > 0 && !text.trim().equals(replyPrefix.trim()))
                    return;
            }
            replyClearButton.setVisibility(View.VISIBLE);
            replyPrefix = prefix;
            replyUserId = who;
            // An input that already starts with "Bob," is left as typed, and only the reply state
            // is updated.
            if (text.startsWith(prefix.trim()))
                return;
            textWatcher.suppressNext = true;
            inputField.setText(prefix);
            // The cursor goes after the prefix so typing continues the reply.
            inputField.setSelection(prefix.length());
        }
    }

    public final void startReply(int who, String replyName) {
        // Unlike setReplyTarget, this always takes over the reply state and replaces any typed
        // text that does not start with the prefix.
        replyPrefix = replyName + ", ";
        replyUserId = who;
        if (replyPrefix == null)
            return;

        String text = inputField.getText().toString();
        // Returns without showing the clear button or keyboard when the input already starts with
        // the trimmed prefix.
        if (text.startsWith(replyPrefix.trim()))
            return;

        replyClearButton.setVisibility(View.VISIBLE);
        textWatcher.suppressNext = true;
        inputField.setText(replyPrefix);
        inputField.setSelection(inputField.getText().length());
        // Focus comes first so the soft keyboard has a view to attach to.
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);

    }

    public final void setPanelState(int state) {
        chatController.updateHomeButtons(state);
    }

    public final void resetPanel() {
        chatController.showInfo();
    }

    public final ChatMessage pollLastMessage() {
        ChatMessage last = null;
        if (chatAdapter != null) {
            // Returns the adapter's last pending message, or null without an adapter.
            last = chatAdapter.findLastPending();
            // Scrolls only when the last row is already in view, so a list that has been scrolled
            // up stays where it is.
            if (((chatList.getLastVisiblePosition() == chatAdapter.getCount() - 1)
                    && chatAdapter.getCount() > 0)) {
                // Force scroll to end if we are at the end of the list
                scrollToEnd();
            }
        }
        return last;
    }

    public final void showJoinNotice(String name) {
        chatAdapter.notifyDataSetChanged();
        // Join and leave notices share the same panel and queue and differ only in the icon.
        CodeMessage joinMsg = new CodeMessage(
                R.drawable.join,
                name);
        if (!noticeShowing) {
            showNotice(joinMsg);
        } else {
            // This is the time left of the current notice's one-second minimum. Example: shown at
            // t=0 and this notice arrives at t=400, giving 0 - 400 + 1000 = 600 ms; at t=1500 it
            // is -500 and the hide message is sent at once.
            long minDelay = (lastNoticeTime - System.currentTimeMillis()) + 1000;
            // Only the first queued notice moves the hide message forward. Later ones just wait,
            // since showNotice schedules 1 s while more remain.
            if (pendingNotices.isEmpty()) {
                // Show this notice as soon as it is possible
                handler.removeMessages(MESSAGE_HIDE_JOIN_PANEL);
                if (minDelay > 0) {
                    handler.sendEmptyMessageDelayed(MESSAGE_HIDE_JOIN_PANEL, minDelay);
                } else handler.sendEmptyMessage(MESSAGE_HIDE_JOIN_PANEL);
            }
            // Added after rescheduling, so the queue was still empty for the check above.
            pendingNotices.add(joinMsg);
        }
    }

    public final void showLeaveNotice(String name) {
        chatAdapter.notifyDataSetChanged();
        CodeMessage leaveMsg = new CodeMessage(R.drawable.leave,
                name
        );
        if (!noticeShowing)
            showNotice(leaveMsg);
        else {
            // Same timing as showJoinNotice: the notice on screen gets at least one second before
            // this one takes over.
            long minDelay = (lastNoticeTime - System.currentTimeMillis()) + 1000;
            if (pendingNotices.isEmpty()) {
                handler.removeMessages(MESSAGE_HIDE_JOIN_PANEL);
                if (minDelay > 0) {
                    handler.sendEmptyMessageDelayed(MESSAGE_HIDE_JOIN_PANEL, minDelay);
                } else handler.sendEmptyMessage(MESSAGE_HIDE_JOIN_PANEL);
            }
            pendingNotices.add(leaveMsg);
        }
    }

}
