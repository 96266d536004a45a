/*
 * Dialog that shows a confirmation's text with smileys applied, plus OK and cancel buttons.
 * newInstance stores both models in the arguments Bundle, and onCreate reads them back.
 * onCreateView dereferences the confirmation, so the dialog must be created through newInstance.
 * Results go out through notifyConfirmed to a listener that is held only between onAttach and
 * onDetach.
 */
package me.zennovex.galaxy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.chat3.SmileyReplacer;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.http.ActionModel;
import me.zennovex.galaxy.http.ConfirmationModel;
import ui.planet.ActionResultListener;

public class ConfirmationDialogFragment extends DialogFragment {

	private ActionResultListener listener;

	/**
	 * Keeping the models in arguments rather than in fields lets them survive the fragment being
	 * recreated by the system.
	 */
	public static ConfirmationDialogFragment newInstance(ActionModel action, ConfirmationModel model) {
		ConfirmationDialogFragment d = new ConfirmationDialogFragment();
		Bundle b = new Bundle();
		b.putParcelable("confirmationModel", model);
		b.putParcelable("actionModel", action);
		d.setArguments(b);
		return d;
	}

	private ConfirmationModel confirmation;
	ActionModel action;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		androidx.fragment.app.Fragment host = getParentFragment();

		// A parent fragment implementing ActionResultListener takes precedence over the activity.
		// If neither implements it, listener stays null and notifyConfirmed does nothing.
		if (host instanceof ActionResultListener) {
			listener = (ActionResultListener) host;
		} else {
			if (context instanceof ActionResultListener) {
				listener = (ActionResultListener) context;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, confirmation stays null and the confirmation.ktml read in
		// onCreateView would throw.
		if (getArguments() != null) {
			confirmation = getArguments().getParcelable("confirmationModel");
			action = getArguments().getParcelable("actionModel");
		}

		setStyle(STYLE_NORMAL, R.style.GalaxyDialogMat);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_confirmation, container, false);

		TextView tv = v.findViewById(R.id.confirmation_text);

		tv.setText(SmileyReplacer.applySmileys(new SpannableString(confirmation.ktml), getContext()));

		TextView ok = v.findViewById(R.id.dialog_confirm_ok);
		TextView cancel = v.findViewById(R.id.dialog_confirm_cancel);

		cancel.setOnClickListener(new ToolbarClickListener(1, this));
		ok.setOnClickListener(new TabClickListener(1, this));

		// A null label from the model falls back to the string resource; the same rule applies to
		// the cancel label below.
		if (confirmation.okButtonText != null) {
			ok.setText(confirmation.okButtonText);
		} else {
			ok.setText(R.string.CLIENT_TEXT_206);
		}

		if (confirmation.cancelButtonText != null) {
			cancel.setText(confirmation.cancelButtonText);
		} else {
			cancel.setText(R.string.CLIENT_TEXT_207);
		}

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * This forwards the action it is given, not the stored action field, and only while the dialog
	 * is attached.
	 */
	public void notifyConfirmed(ActionModel action) {
		if (listener != null) {
			listener.onAction(action);
		}
	}
}
