/*
 * Dismisses the owner's dialog if one exists, then drops the owner's reference to it.
 */
package browser.ui

class DismissDialogAction(private val owner: SimpleOfferDialog) : Function0<Unit> {
    override fun invoke() {
        owner.getDialog()?.dismiss()
        owner.clearDialog()
    }
}
