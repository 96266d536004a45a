/*
 * A no-argument function that reports a fold of false to the dialog's listener and then dismisses
 * the dialog.
 */
package browser.ui

internal class CancelDismissAction(private val fragment: ConfirmationDialogFragment) :
	Function0<Unit> {
	override fun invoke() {
		ConfirmationDialogFragment.getListener(fragment).onFolded(false)
		fragment.dismiss()
	}
}
