/*
 * Dismisses its SmileDialogFragment; it is attached to the emoticon dialog's cancel button.
 */
package ui.planet;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final SmileDialogFragment owner;

	@Override
	final public void onClick(View view)
	{
		owner.dismiss();
	}


	CloseClickListener(SmileDialogFragment owner) {
		this.owner = owner;
	}	
}
