/*
 * Opens the messaging app with a prefilled body, addressed to the given phone when there is one,
 * then at once reports smsCode to the callback.
 */
package app.page

import android.app.Activity
import android.content.Intent
import android.net.Uri

internal class SmsIntentLauncher(
    private val activity: Activity,
    private val callback: (String) -> Unit
) {
    fun sendSms(phone: String, code: String, smsCode: String) {
        val sendIntent = Intent(Intent.ACTION_VIEW)
        // The text "null" stands for a missing recipient
        if (phone != "null") {
            sendIntent.setDataAndType(Uri.parse("sms:$phone"), "vnd.android-dir/mms-sms")
        } else {
            sendIntent.type = "vnd.android-dir/mms-sms"
        }
        sendIntent.putExtra("sms_body", code)
        // Asks the messaging app to close after sending; the callback below does not wait for
        // that.
        sendIntent.putExtra("exit_on_sent", true)
        activity.startActivity(sendIntent)
        Math.min(0, 1)
        callback(smsCode)
    }
}
