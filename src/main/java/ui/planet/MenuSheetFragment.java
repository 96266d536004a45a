/*
 * Shows menu items in a dialog whose panel is a hideable bottom sheet, with an optional title
 * built from text and a smiley icon. onAttach reads the arguments to build the adapter and title
 * state. onViewCreated wires the sheet behavior, title and list, and onResume collapses the sheet
 * so it rises from hidden. MenuSheetCallback and MenuItemClickListener read and write peekApplied,
 * lastState, targetState and dismissAction to coordinate closing. On dismiss, the accumulated
 * dismissAction string goes to the hosting activity when the sheet has no parent fragment.
 */
package ui.planet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chat.MenuAdapter;
import app.chat3.SmileyReplacer;
import app.menu.MenuItemListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.planet.MenuAddonItem;

public class MenuSheetFragment extends DialogFragment implements DismissActionListener {

    private View bottomSheetPanel;
    private TypedArray smileyIcons;
    Context context;
    View rootView;
    BottomSheetBehavior behavior;

    private TextView titleView;
    private String titleText;
    private int titleEmotion = 0;
    /**
     * Semicolon-separated actions reported to the activity on dismiss, seeded from the ondismiss
     * argument and extended by addDismissAction.
     */
    String dismissAction;
    MenuItemListener actionHandler;
    MenuAdapter adapter;
    int userId = 0;

    boolean peekApplied = false;
    /**
     * lastState remembers the last resting state, and targetState becomes hidden once a close is
     * requested, so a later resting state hides the sheet instead of staying.
     */
    int lastState = BottomSheetBehavior.STATE_HIDDEN;
    int targetState = BottomSheetBehavior.STATE_COLLAPSED;

    public static void collapseAndRefresh(MenuSheetFragment menuSheetFragment) {
        menuSheetFragment.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        menuSheetFragment.adapter.notifyDataSetInvalidated();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean("title")) {
                this.titleText = args.getString("titleText");
                this.titleEmotion = args.getInt("titleEmotion", 0);
            }
            this.userId = args.getInt("userId", 0);
        }
        // The adapter is built here only when none was injected through setAdapter; this path
        // requires the adapter list and user arguments to be present.
        if (this.adapter == null) {
            ArrayList<MenuAddonItem> mi = args.getParcelableArrayList("adapter");
            String u = args.getString("user");
            this.adapter = new MenuAdapter(context, mi, u, this.userId);
            // This peek counts one extra row for a non-empty user and caps at four, e.g. 3 items
            // plus a user give 4 rows; it applies only if a behavior already exists, since
            // onViewCreated creates it later.
            int dimension = (int) this.context.getResources().getDimension(R.dimen.bottom_sheet_peek_size);

            if (dimension > 0) {
                int i = mi.size();

                if (!u.isEmpty()){
                    i++;
                }

                if (i > 4) {
                    i = 4;
                }
                if (this.behavior != null) {
                    this.behavior.setPeekHeight(i * dimension, false);
                }
            }
        }
        this.dismissAction = args != null ? args.getString("ondismiss") : null;
        // A handler set through setActionHandler wins; otherwise the parent fragment is used, and
        // the activity context only when there is no parent fragment.
        if (this.actionHandler == null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                if (parentFragment instanceof MenuItemListener) {
                    this.actionHandler = (MenuItemListener) parentFragment;
                }
            } else if (context instanceof MenuItemListener) {
                this.actionHandler = (MenuItemListener) context;
            }
        }
        DisplayMetrics met = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(met);
        if (this.titleEmotion > 0) {
            this.smileyIcons = this.context.getResources().obtainTypedArray(R.array.smilies);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.GalaxyDialogMat);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.bottom_sheet_menu_v2, null);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posting defers the collapse until after layout, so the sheet animates up from the hidden
        // state set in onViewCreated.
        rootView.post(() -> collapseAndRefresh(this));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        bottomSheetPanel = view.findViewById(R.id.bottom_sheet_panel);
        titleView = (TextView) view.findViewById(R.id.menu_title_text);
        BottomSheetBehavior newBehavior = BottomSheetBehavior.from(bottomSheetPanel);
        behavior = newBehavior;
        newBehavior.setFitToContents(true);
        behavior.setHideable(true);
        // Starting hidden lets onResume's collapse bring the sheet into view and gives
        // MenuSheetCallback a settling transition to size the peek on.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.addBottomSheetCallback(new MenuSheetCallback(this));
        Bundle args = getArguments();

        if (args != null && args.getBoolean("title")) {
            titleView.setVisibility(View.VISIBLE);
            TextView textView = titleView;
            CharSequence spannableString = null;

            if (titleText != null) {
                SpannableString spannableString2 = new SpannableString(titleText);
                SmileyReplacer.replaceSmileys(spannableString2, context, this.titleView.getTextSize() * 1.25F);
                spannableString = spannableString2;
            }

            int emotion = titleEmotion;
            SpannableString spannableString3 = null;

            if (emotion > 0) {
                // emotion ids start at 1000
                Drawable drawable = smileyIcons.getDrawable(emotion - 1000);

                if (drawable != null) {
                    spannableString3 = new SpannableString("+ ");
                    drawable.setBounds(0, 0, (int) titleView.getTextSize(), (int) titleView.getTextSize());
                    // The icon is square at the title's text size and is drawn over the first
                    // character, leaving the space before the title text.
                    spannableString3.setSpan(new ImageSpan(drawable, 1), 0, 1, 17);
                }
            }

            if (spannableString3 != null) {
                spannableString = TextUtils.concat(spannableString3, spannableString);
            }

            textView.setText(spannableString);
        } else {
            titleView.setVisibility(View.GONE);
        }

        ListView listView = (ListView) view.findViewById(R.id.menulist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener(this));

    }

    @Override
    public final void addDismissAction(String action) {
        if (dismissAction != null) {
            // Appends with a semicolon, e.g. "a" then "b" gives "a;b"; MenuItemClickListener looks
            // for showStackMsg as a substring of this list.
            dismissAction += ";" + action;
        } else {
            dismissAction = action;
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Actions reach the activity only for a top-level sheet; a sheet hosted in a parent
        // fragment reports nothing here.
        if (dismissAction != null && getParentFragment() == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AcGalaxyPlanet) {
                ((AcGalaxyPlanet) activity).onMenuDismissed(dismissAction);
            }
        }
    }

    public final void setAdapter(MenuAdapter adapter) {
        this.adapter = adapter;
    }
    public final void setActionHandler(MenuItemListener listener) {
        this.actionHandler = listener;
    }
}
