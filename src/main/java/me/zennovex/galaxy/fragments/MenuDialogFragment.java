/*
 * Shows a popup menu dialog built from its arguments. onAttach reads the title, emotion, user id,
 * items and dismiss action, and finds the listener. onCreateView renders the optional title and
 * the list, and MenuItemClickListener passes each tap to that listener. Dismiss actions accumulate
 * as a semicolon-separated string that onDismiss hands to the host activity.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.chat.MenuAdapter;
import ui.planet.DismissActionListener;
import app.menu.MenuItemListener;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import app.chat3.SmileyReplacer;

public class MenuDialogFragment extends androidx.fragment.app.DialogFragment implements DismissActionListener{
    MenuAdapter adapter;
    private String titleText;
    MenuItemListener callbacks;
    private TextView titleView;
    /**
     * Values above 0 are smiley ids offset by 1000; 0 means no emotion image.
     */
    private int titleEmotion = 0;
    private TypedArray smilies;
    /**
     * Semicolon-separated action names that the host runs when a top-level dialog is dismissed.
     */
    String dismissAction;
    private Activity activity;
    int userId = 0;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        Bundle bundle = getArguments();
        if(bundle != null){

            // Title text and emotion are read only when the "title" flag is set; otherwise they
            // stay null and 0.
            if(bundle.getBoolean("title")){
                this.titleText = bundle.getString("titleText");
                this.titleEmotion = bundle.getInt("titleEmotion", 0);
            }
            this.userId = bundle.getInt("userId", 0);
        }

        // An adapter given through setAdapter before attach is kept; otherwise one is built from
        // the "adapter" items and "user".
        if (adapter == null) {
            ArrayList items = bundle.getParcelableArrayList("adapter");
            String user = bundle.getString("user");
            adapter = new MenuAdapter(1, activity, items, user);
        }

        if (bundle != null) {
            dismissAction = bundle.getString("ondismiss");
        }

        // A listener set through setCallbacks is kept. Otherwise a parent fragment is cast and
        // must implement MenuItemListener; with no parent, the activity is used only if it
        // implements it, else callbacks stays null.
        if (callbacks == null) {
            androidx.fragment.app.Fragment parent = getParentFragment();

            if (parent == null) {
                if (activity instanceof MenuItemListener) {
                    callbacks = (MenuItemListener) activity;
                }
            } else {
                callbacks = (MenuItemListener) parent;
            }
        }

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowmanager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
		windowmanager.getDefaultDisplay().getMetrics(metrics);

        // The smiley array is loaded only when there is an emotion, which is the same condition
        // onCreateView checks before using it.
        if(titleEmotion > 0){
            smilies = this.activity.getResources().obtainTypedArray(R.array.smilies);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The style must be set here, before the dialog is created, for it to take effect.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.GalaxyDialogMat);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		View view = layoutinflater.inflate(R.layout.dia_menu, null);

        Bundle bundle1 = getArguments();
        LinearLayout menuTitles = ((LinearLayout) view.findViewById(R.id.menu_title));
        if(bundle1 != null && bundle1.getBoolean("title")){
            menuTitles.setVisibility(View.VISIBLE);
            titleView = ((TextView) view.findViewById(R.id.menu_title_text));

            // The title text is hidden when the adapter has no groups while its current group is
            // not 0.
            if(adapter.groupCount() <= 0 && adapter.currentGroup != 0){
                titleView.setVisibility(View.GONE);
            }
            else{
                titleView.setVisibility(View.VISIBLE);
            }

            SpannableString titleString = null;
            if(titleText != null){
                SpannableString titleText = new SpannableString(this.titleText);

                // Smileys inside the title are drawn at 1.25 times the text size.
                SmileyReplacer.replaceSmileys(titleText, activity, titleView.getTextSize() * 1.25f);

                titleString = titleText;
            }

            SpannableString emotionSpannable = null;
            if(titleEmotion > 0){
                Drawable drawable = smilies.getDrawable(titleEmotion - 1000);
                if(drawable != null){
                    // The first character of "+ " is replaced by the emotion image, sized to the
                    // text height and aligned on the baseline, and this string is placed before
                    // the title.
                    String txt = "+ ";

                    SpannableString emotionString = new SpannableString(txt);
                    drawable.setBounds(0, 0, (int) titleView.getTextSize(), (int) titleView.getTextSize());
                    emotionString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    emotionSpannable = emotionString;
                }
            }

            if(emotionSpannable != null){
                titleView.setText(TextUtils.concat(emotionSpannable, titleString));
            }
            else{
                titleView.setText(titleString);
            }
        } else {
            menuTitles.setVisibility(View.GONE);
        }
        
        ListView listView = (ListView) view.findViewById(R.id.menulist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener(this));

        TextView okTextView = (TextView) view.findViewById(R.id.menu_cancel);
        okTextView.setOnClickListener(new DispatchClickListener(1, this));
		return view;
	}

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
    
    public final void setAdapter(MenuAdapter menuadapter) {
        adapter  = menuadapter;
    }

    @Override
    public final void addDismissAction(String dismissAction) {
        if(this.dismissAction != null){
            // Actions are joined with ";", so adding "b" to "a" gives "a;b".
            this.dismissAction += ";"+dismissAction;
        }else{
            this.dismissAction = dismissAction;
        }
    }

    public final void setCallbacks(MenuItemListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a dialog without a parent fragment, shown over an AcGalaxyPlanet, passes its
        // actions on.
        if(dismissAction != null){
            if(getParentFragment() == null){
            FragmentActivity activity = getActivity();
            if(activity instanceof AcGalaxyPlanet) ((AcGalaxyPlanet) activity).runDismissActions(dismissAction);
           }
        }
    }
}
