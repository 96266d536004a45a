package app.chat3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class ShortcutLoader implements t7.b_2 {
    public final ShortcutRefresher owner;
    public final Context context;

    public ShortcutLoader(ShortcutRefresher refresher, Context context) {
        this.owner = refresher;
        this.context = context;
    }

    @Override
    public final Object apply(Object obj) {
        List planets = (List) obj;
        owner.getClass();
        HashSet category = new HashSet();
        category.add("me.zennovex.galaxy.category.IMAGE_SHARE_TARGET");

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

            t1.g_2 load = com.bumptech.glide.d_2.n(context).h().k0(imageUrl).n0();
            try {
                Bitmap bitmap = (Bitmap) load.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context, AcGalaxyPlanet.class);
            intent.setAction("browser");
            intent.putExtra("action", "browser");
            intent.putExtra("url", url);

            z.m shortcut = new z.m(context, Integer.toString(num));
            shortcut.k(title);
            shortcut.e(IconCompat.createWithResource(context, R.drawable.action_d));
            shortcut.i();
            shortcut.f(intent);
            shortcut.c(category);

            result.add(shortcut.a());
        }

        return result;
    }
}
