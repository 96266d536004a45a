/*
 * Click handler keyed by action code. 0 shows a PlanetActionPanel's primary bar and then calls
 * show on its callbacks. Any other code passes the text of an InputDialogFragment's input box to
 * its callback and then dismisses the dialog.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;
import android.widget.EditText;

import me.zennovex.galachat.R;

final class DialogClickListener implements View.OnClickListener {

    public final int action;
    final Object target;

    public DialogClickListener(int value, Object o) {
        action = value;
        target = o;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                PlanetActionPanel panel = (PlanetActionPanel) target;
                PlanetActionPanel.showPrimaryBar(panel);
                panel.callbacks.show();
                break;
            }
            default: {
                InputDialogFragment fragment = (InputDialogFragment) target;
                // Without a callback the dialog is dismissed and the text dropped; the text is
                // read before dismiss runs.
                if (fragment.callback != null) {
                    EditText text = (EditText) fragment.rootView.findViewById(R.id.dialog_input);
                    fragment.callback.accept(text.getText().toString());
                }
                fragment.dismiss();
                break;
            }
        }
    }

}
