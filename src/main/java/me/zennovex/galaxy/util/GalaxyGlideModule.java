package me.zennovex.galaxy.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import app.chat3.PlayServicesChecker;

public class GalaxyGlideModule extends AppGlideModule {

    public final void b() {
        // This method always throws a NullPointerException when it is called.
        throw null;
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // Registers a loader that reads GlideUrl models as InputStreams for this Glide instance.
        registry.replace(GlideUrl.class, InputStream.class, new PlayServicesChecker(context));
    }
}
