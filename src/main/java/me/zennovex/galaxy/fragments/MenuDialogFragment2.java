/*
 * Shows a dialog listing menu items with an optional title, and hands the chosen item's action to
 * a host. newInstance stores the title and items in the arguments. onAttach reads them, builds the
 * adapter once, and finds the host: the parent fragment, or else the attaching context, if it
 * implements ActionProvider. onCreateView binds the list to that adapter and to a
 * MenuItemClickListener3, which performs the item's action and dismisses. It also binds a cancel
 * view that only dismisses. Because of this, onAttach must run before the view is built, which the
 * fragment lifecycle ensures.
 */
package me.zennovex.galaxy.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import actions.ActionProvider;
import app.chat.BrowserMenuAdapter;
import app.chat3.SmileyReplacer;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.http.BrowserMenuItem;
import ui.planet.DismissActionListener;

import java.util.ArrayList;

public class MenuDialogFragment2 extends androidx.fragment.app.DialogFragment implements DismissActionListener {

    private BrowserMenuAdapter menuAdapter;
    /**
     * Package-visible so MenuItemClickListener3 can call it. Stays null if neither the parent
     * fragment nor the context is an ActionProvider, and an item click would then throw.
     */
    ActionProvider host;
    private Context context;
    private TextView titleView;
    private String title;

    public static MenuDialogFragment2 newInstance(String title, ArrayList<BrowserMenuItem> menuItems) {
        MenuDialogFragment2 fragment = new MenuDialogFragment2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelableArrayList("menu", menuItems);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required by DismissActionListener; any action passed here is ignored.
     */
    @Override
    public final void addDismissAction(String action) {

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Bundle args = getArguments();
        if(args != null) {
            title = args.getString("title");
            // The adapter survives re-attachment, so it is built only on the first attach that has
            // arguments, while the title is re-read on each attach.
            if(menuAdapter == null) {
                ArrayList<BrowserMenuItem> menuItems =  args.getParcelableArrayList("menu");
                menuAdapter = new BrowserMenuAdapter(1, context, menuItems);
            }
        }
        // Once found, the host is kept. A dialog inside a parent fragment checks only that parent
        // and never falls back to the context.
        if(host == null) {
            androidx.fragment.app.Fragment t = getParentFragment();
            if(t == null) {
                if(context instanceof ActionProvider)
                    host = (ActionProvider)context;
            } else if(t instanceof ActionProvider) {
                host = (ActionProvider)t;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.GalaxyDialogMat);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is not measured against a container here.
        View v = inflater.inflate(R.layout.fr_simple_menu, null);
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.menu_title);
        // A null or empty title hides the whole title row.
        if (title != null && !title.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            titleView = (TextView) v.findViewById(R.id.menu_title_text);
            titleView.setVisibility(View.VISIBLE);
            SpannableString span = new SpannableString(title);
            // Smileys in the title are drawn at 1.25 times the text size; for example, 16px text
            // gives 20px smileys.
            SmileyReplacer.replaceSmileys(span, context, 1.25f * titleView.getTextSize());
            titleView.setText(span);
        } else {
            layout.setVisibility(View.GONE);
        }


        ListView list = (ListView)v.findViewById(R.id.menulist);
        // If onAttach saw no arguments, menuAdapter is null and the list shows nothing.
        list.setAdapter(menuAdapter);
        list.setOnItemClickListener(new MenuItemClickListener3(this));

        ((TextView) v.findViewById(R.id.menu_cancel)).setOnClickListener(new DialogClickListener2(0, this));
        return v;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
