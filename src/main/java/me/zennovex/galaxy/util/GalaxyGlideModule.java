package me.zennovex.galaxy.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import j1.x;

import java.io.InputStream;

import app.chat3.PlayServicesChecker;

import r1.a_2;

public class GalaxyGlideModule extends a_2 {

    @Override
    public final void b() {
        // This method always throws a NullPointerException when it is called.
        throw null;
    }

    @Override
    public final void a(Context context, Glide glide, Registry registry) {
        // Registers a loader that reads x models as InputStreams for this Glide instance.
        registry.d(x.class, InputStream.class, new PlayServicesChecker(context));
    }
}
