/*
 * A dialog that lists menu entries from a MenuAdapter and has two tabs; the second tab opens group
 * 29. onAttach reads bundle arguments to build the adapter, choose the starting group and the
 * pending dismiss action, and find the menu controller. onCreateView then wires the tabs, the list
 * and the cancel button. Item clicks go through MenuItemClickListener2, which may trim
 * pendingAction, and a top-level instance passes pendingAction to the planet activity when
 * dismissed.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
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
import app.menu.MenuItemListener;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import ui.planet.DismissActionListener;

public class TabbedMenuFragment extends DialogFragment implements DismissActionListener {
    MenuAdapter adapter;
    MenuItemListener menuController;
    String pendingAction;
    TextView tab1;
    TextView tab2;
    private Activity activity;
    int tabLevel = 0;

    @Override
    public final void onAttach(Activity context) {
        super.onAttach(context);
        this.activity = context;
        Bundle args = this.getArguments();
        if (args != null) {
            // The userId argument is stored as tabLevel, which the item listener passes to the
            // controller with each selection.
            this.tabLevel = args.getInt("userId", 0);
        }
        // An adapter set earlier through setAdapter is kept; only a missing one is built from the
        // adapter and user arguments.
        if (this.adapter == null) {
            this.adapter = new MenuAdapter(1, context, args.getParcelableArrayList("adapter"), args.getString("user"));
            // tab2 is still null before onCreateView, so this check applies only on a later
            // attach.
            if (this.tab2 != null && !this.adapter.enterGroup(29)) {
                this.tab2.setVisibility(View.GONE);
            }
        }
        int requestedTabLevel;
        if (args != null) {
            // Without a tabLevel argument the menu opens group 12.
            requestedTabLevel = args.getInt("tabLevel", 12);
        } else {
            requestedTabLevel = 12;
        }
        this.adapter.enterGroup(requestedTabLevel);
        this.pendingAction = args != null ? args.getString("ondismiss") : null;
        // A controller set through setMenuController takes precedence. Otherwise the parent
        // fragment is used, or an AcGalaxyPlanet host when there is no parent.
        if (this.menuController == null) {
            Fragment parent = this.getParentFragment();
            if (parent == null) {
                if (context instanceof AcGalaxyPlanet) {
                    this.menuController = (AcGalaxyPlanet) context;
                }
            } else {
                this.menuController = (MenuItemListener) parent;
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.activity.getSystemService("window");
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.GalaxyDialogMat);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_tabbed_menu, null);
        this.tab1 = (TextView) root.findViewById(R.id.tabbed_menu_tab1);
        this.tab1.setOnClickListener(new ToolbarClickListener(2, this));
        this.tab2 = (TextView) root.findViewById(R.id.tabbed_menu_tab2);
        this.tab2.setOnClickListener(new TabClickListener(3, this));
        // If the menu already starts on group 29, the second tab is drawn as selected from the
        // start.
        if (this.adapter.currentGroup == 29) {
            this.tab1.setBackgroundResource(0);
            this.tab1.setTextColor(-1275068417);
            this.tab2.setBackgroundResource(R.drawable.fr_tabbed_menu_selected);
            this.tab2.setTextColor(-1);
        }

        // enterGroup(29) serves as a test. A false result hides the second tab; a true one takes
        // the first entry of groupHistory back as the current group and refreshes the list.
        if (!this.adapter.enterGroup(29)) {
            this.tab2.setVisibility(View.GONE);
        } else if (!this.adapter.groupHistory.isEmpty()) {
            this.adapter.currentGroup = (Integer) this.adapter.groupHistory.removeFirst();
            this.adapter.notifyDataSetChanged();
        }

        ListView lv = (ListView) root.findViewById(R.id.menulist);
        lv.setAdapter(this.adapter);
        lv.setOnItemClickListener(new MenuItemClickListener2(this));
        root.findViewById(R.id.menu_cancel).setOnClickListener(new DialogButtonClickListener(2, this));
        return root;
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
    public final void addDismissAction(String action) {
        if (this.pendingAction != null) {
            // Actions accumulate, separated by semicolons: adding b to a gives a;b.
            this.pendingAction = this.pendingAction + ";" + action;
        } else {
            this.pendingAction = action;
        }
    }

    public final void setAdapter(MenuAdapter adapter) {
        this.adapter = adapter;
        // Once the view exists, an adapter that cannot enter group 29 hides the second tab.
        if (this.tab2 != null && !adapter.enterGroup(29)) {
            this.tab2.setVisibility(View.GONE);
        }
    }

    public final void setMenuController(MenuItemListener menuController) {
        this.menuController = menuController;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a dialog with a pending action and no parent fragment reports to the activity.
        if (this.pendingAction != null && this.getParentFragment() == null) {
            FragmentActivity act = this.getActivity();
            if (act instanceof AcGalaxyPlanet) {
                ((AcGalaxyPlanet) act).onDialogDismissed(this.pendingAction);
            }
        }
    }
}
