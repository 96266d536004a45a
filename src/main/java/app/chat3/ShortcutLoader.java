/*
 * Maps a list of PlanetItem objects to launcher shortcut definitions for RxJava. For the first
 * four items at most, it fetches the image through Glide, blocking until it loads or fails, then
 * builds a long-lived shortcut whose intent opens AcGalaxyPlanet with the item's url and whose id
 * is the item id. ShortcutRefresher runs it on the io scheduler and hands the list to
 * ShortcutObserver.
 */
package app.chat3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class ShortcutLoader implements Function<Object, Object> {
    public final ShortcutRefresher owner;
    public final Context context;

    public ShortcutLoader(ShortcutRefresher refresher, Context context) {
        this.owner = refresher;
        this.context = context;
    }

    @Override
    public final Object apply(Object obj) {
        List planets = (List) obj;
        // Throws NullPointerException at once if owner is null.
        owner.getClass();
        HashSet category = new HashSet();
        category.add("me.zennovex.galaxy.category.IMAGE_SHARE_TARGET");

        // Filled with at most four entries: ten planets give four shortcuts, two planets give two.
        ArrayList result = new ArrayList();

        // at most four shortcuts
        for (int i = 0; i < 4 && i < planets.size(); i++) {
            PlanetItem planet =
                    (PlanetItem) planets.get(i);
            Context context = this.context;
            String title = planet.title;
            String imageUrl = planet.imageUrl;
            String url = planet.url;
            int num = planet.id;

            // submit starts the load and get blocks this thread until it ends; interruption or
            // load failure is only printed, and the shortcut is still built.
            FutureTarget<Bitmap> load = Glide.with(context).asBitmap().load(imageUrl).submit();
            try {
                Bitmap bitmap = load.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context, AcGalaxyPlanet.class);
            intent.setAction("browser");
            intent.putExtra("action", "browser");
            intent.putExtra("url", url);

            // The planet id in decimal is the shortcut id, so the same planet always maps to the
            // same shortcut id.
            ShortcutInfoCompat.Builder shortcut = new ShortcutInfoCompat.Builder(context, Integer.toString(num));
            shortcut.setShortLabel(title);
            // The icon is a fixed drawable resource, the same for every shortcut.
            shortcut.setIcon(IconCompat.createWithResource(context, R.drawable.action_d));
            shortcut.setLongLived(true);
            shortcut.setIntent(intent);
            shortcut.setCategories(category);

            result.add(shortcut.build());
        }

        return result;
    }
}
