/*
 * Follows an image upload from pick to server. ImagePicker starts a GET_CONTENT request for
 * images, takes the chosen file's Uri in onActivityResult, and hands the upload URL and form parts
 * to its second callback. The test then posts those parts through AsyncHttpRequester over a
 * NetworkClient built from a scheme source, a StaticPart and a DeviceInfoProvider. The local
 * WebServer is expected to reply with a page reporting the uploaded bytes.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.device.DeviceInfoProvider;
import app.ktml.KtmlDefaults;
import app.ktml.KtmlSource;
import app.menu.FilePart;
import app.menu.KeyValuePart;
import app.menu.Part;
import app.network.NetworkClient;
import app.network.StaticPart;
import app.parts.CombinedParts;
import app.webview.SuccessResult;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import net.rentarex.AsyncHttpRequester;
import scheme.cache.SharedPrefsSchemeCache;
import webserver.WebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class ImagePickerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    @Test
    public void pickedImageIsUploadedWithThePageForm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Part> parts = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // The first callback ignores its code. The second records the upload URL and every part it
        // receives, which the form post below reuses.
        ImagePicker picker = new ImagePicker(activity, code -> Unit.INSTANCE,
                (url, list) -> { urls.add(url); parts.addAll(list); return Unit.INSTANCE; });
        String upload = "https://portal.example/services/photo?a=upload";
        picker.pickImage(upload, Collections.singletonList(new KeyValuePart("album", "1")), true);
        // The picker must have started an activity for a result; its intent is checked for action
        // and MIME type.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = new File(activity.getCacheDir(), "photo.png");
        // Writes eight bytes to the cache dir as the picked image; the picker is given only its
        // file Uri.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        picker.onActivityResult(668, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload callback runs once, with the URL passed to pickImage.
        assertEquals(List.of(upload), urls);
        // The second part handed over is the file itself.
        assertTrue(parts.get(1) instanceof FilePart);

        // The same StaticPart feeds both the scheme source, through CombinedParts with the device
        // provider, and the NetworkClient.
        StaticPart staticPart = new StaticPart("433", "Pixel 7", "14", "ru", "Carrier");
        DeviceInfoProvider device = new DeviceInfoProvider();
        KtmlSource schemes = new KtmlSource(new SharedPrefsSchemeCache(activity), new CombinedParts(staticPart, device), KtmlDefaults.DEFAULT);
        CompletableFuture<Object> result = new CompletableFuture<>();
        new AsyncHttpRequester(new NetworkClient(schemes, Schedulers.io(), staticPart, device))
                .submitForm(urls.get(0), parts, Collections.emptyMap(), r -> { result.complete(r); return Unit.INSTANCE; });
        // Waits up to 20 s for the form reply; the cast fails if the post did not succeed.
        SuccessResult page = (SuccessResult) result.get(20, TimeUnit.SECONDS);
        assertTrue(page.getPage().getText().contains("upload_bytes="));
    }
}
