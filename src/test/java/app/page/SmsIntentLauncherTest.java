/*
 * Checks that SmsIntentLauncher.sendSms opens the SMS app through an ACTION_VIEW intent carrying
 * the number, body and exit flag, and passes the code to its report callback.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class SmsIntentLauncherTest {

    @Test
    public void smsCodeOpensTheSmsAppAndIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> reported = new ArrayList<>();
        // Arguments are the number, the message body, then the code to report.
        new SmsIntentLauncher(activity, code -> { reported.add(code); return Unit.INSTANCE; })
                .sendSms("+15550100", "CODE 1234", "1234");

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The intent's data is "sms:" followed by the number exactly as given, plus sign included.
        assertEquals("sms:+15550100", sms.getDataString());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("CODE 1234", sms.getStringExtra("sms_body"));
        // getBooleanExtra defaults to false here, so a missing exit_on_sent extra fails this
        // check.
        assertEquals(true, sms.getBooleanExtra("exit_on_sent", false));
        // The code is reported once, on its own, apart from the body text.
        assertEquals(List.of("1234"), reported);
    }
}
