/*
 * Shows a confirm dialog built from bundle arguments: newInstance packs the title, text, checkable
 * flag, OK label and id, and onCreate reads them back. onCreateView fills the layout, hides empty
 * parts and falls back to string resources for missing button labels. Clicks go to small listener
 * objects that receive this fragment. The host context is kept as a toggle listener only while
 * attached, and a top-level instance tells the planet activity to show its stacked message when
 * dismissed.
 */
package me.zennovex.galaxy.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import ui.planet.TaggedClickListener;
import ui.planet.ToggleListener;

public class ConfirmDialogFragment extends DialogFragment {
    CheckBox checkBox;
    ToggleListener listener;
    private String cancelText;
    private boolean checkable;
    private String okText;
    private String text;
    private String title;
    int dialogId;

    /**
     * Flips the check box; it works only after onCreateView has set checkBox.
     */
    public static void toggleCheck(ConfirmDialogFragment dlg) {
        dlg.checkBox.toggle();
    }

    public static ConfirmDialogFragment newInstance(String title, String text, boolean checkable, String okText, int id) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_text", text);
        args.putBoolean("arg_checkable", checkable);
        // Check and cancel labels are always stored as null here, so the cancel button falls back
        // to its resource string.
        args.putString("arg_check", null);
        args.putString("arg_cancel", null);
        args.putString("arg_ok", okText);
        args.putInt("arg_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement ToggleListener leaves listener null.
        if (context instanceof ToggleListener) {
            this.listener = (ToggleListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field keeps its default: null texts, checkable false and id 0.
        if (args != null) {
            this.title = args.getString("arg_title");
            this.text = args.getString("arg_text");
            this.checkable = args.getBoolean("arg_checkable");
            this.cancelText = args.getString("arg_cancel");
            this.okText = args.getString("arg_ok");
            this.dialogId = args.getInt("arg_id");
        }
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.GalaxyDialogMat);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_confirm2, container, false);
        TextView textView = (TextView) view.findViewById(R.id.dialog_confirm_title);
        // A null or empty title hides the title view instead of showing a blank line.
        if (this.title == null || this.title.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(this.title);
        }
        TextView contentText = (TextView) view.findViewById(R.id.dialog_confirm_text);
        contentText.setText(this.text);
        if (this.text == null || this.text.isEmpty()) {
            contentText.setVisibility(View.GONE);
        }
        TextView cancelButton = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        // Only a null cancel text uses the string resource; an empty non-null one is shown as it
        // is.
        cancelButton.setText(this.cancelText == null ? getResources().getText(R.string.CLIENT_TEXT_109) : this.cancelText);
        cancelButton.setOnClickListener(new PanelClickListener(2, this));
        TextView okButton = (TextView) view.findViewById(R.id.dialog_confirm_ok);
        okButton.setText(this.okText == null ? getResources().getText(R.string.CLIENT_TEXT_92) : this.okText);
        okButton.setOnClickListener(new HomeLeftClickListener(1, this));
        this.checkBox = (CheckBox) view.findViewById(R.id.dialog_confirm_check);
        TextView checkText = (TextView) view.findViewById(R.id.dialog_confirm_check_text);
        if (checkText != null) {
            checkText.setOnClickListener(new TaggedClickListener(1, this));
        }
        if (!this.checkable) {
            this.checkBox.setVisibility(View.GONE);
            checkText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Clearing the reference on detach stops the dialog from calling a context it no longer
        // belongs to.
        this.listener = null;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a dialog shown directly by the activity reports its dismissal; one nested in a
        // parent fragment stays silent.
        if (getParentFragment() == null) {
            FragmentActivity act = getActivity();
            if (act instanceof AcGalaxyPlanet) {
                ((AcGalaxyPlanet) act).onDialogDismissed("showStackMsg");
            }
        }
    }
}
