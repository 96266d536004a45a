/*
 * Single-line text input dialog. onAttach stores the host activity and the optional ondismiss
 * action. onCreateView applies optional arguments: inputtext prefills the field with the cursor at
 * the end, title sets the heading, and maxlen caps the length. It also wires the input field and
 * the cancel and ok buttons to their listeners. insertText adds text at the cursor, so it needs
 * onCreateView to have run. On dismiss, the action goes to an AcGalaxyPlanet host, but only when
 * this dialog has no parent fragment.
 */
package me.zennovex.galaxy.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import listeners.InputDialogListener;
import galaxy.planet.bridge.InputCallback;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public class InputDialogFragment extends androidx.fragment.app.DialogFragment implements InputDialogListener {
    /**
     * Read by InputFieldClickListener to forward taps on the field to the host.
     */
    Activity hostActivity;
    InputCallback callback;
    View rootView;
    private EditText inputField;
    private String onDismissAction;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        BaseBundle b = getArguments();
        if (b != null) {
            this.onDismissAction = b.getString("ondismiss");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.GalaxyDialogMat);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fr_input_text, null);
        BaseBundle b = getArguments();
        this.inputField = (EditText) this.rootView.findViewById(R.id.dialog_input);
        if (b != null) {
            if (b.containsKey("inputtext")) {
                this.inputField.setText(b.getString("inputtext"));
                // Moving the selection to the text length puts the cursor after the prefilled
                // text.
                this.inputField.setSelection(this.inputField.getText().length());
            }
            if (b.containsKey("title")) {
                ((TextView) this.rootView.findViewById(R.id.dialog_title_text)).setText(b.getString("title"));
            }
            if (b.containsKey("maxlen")) {
                // Replaces any existing filters with a single length limit. With maxlen 20, typing
                // or pasting past 20 characters is cut off.
                this.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(b.getInt("maxlen"))});
            }
        }
        this.inputField.setOnClickListener(new InputFieldClickListener(this));
        ((TextView) this.rootView.findViewById(R.id.dialog_confirm_cancel)).setOnClickListener(new ActionClickListener2(1, this));
        ((TextView) this.rootView.findViewById(R.id.dialog_confirm_ok)).setOnClickListener(new DialogClickListener(1, this));
        return this.rootView;
    }

    @Override
    public final void insertText(String content) {
        this.inputField.getText().insert(this.inputField.getSelectionStart(), content);
    }

    /**
     * Full-screen mode has no effect on this dialog.
     */
    @Override
    public final void setFullScreen(boolean isFullScreen) {
        //NO-OP
    }

    public final void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog nested under a parent fragment never runs the dismiss action here.
        if (this.onDismissAction != null && getParentFragment() == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AcGalaxyPlanet) {
                ((AcGalaxyPlanet) activity).runDismissAction(this.onDismissAction);
            }
        }
    }
}
